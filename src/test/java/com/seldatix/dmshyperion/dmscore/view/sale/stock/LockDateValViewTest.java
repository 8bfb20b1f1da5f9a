/*
 * Tests the stock lock tab of the sales person's customer list. The tab shows the stock as not
 * locked; the lock button, once confirmed, gives a success dialog and the locked status. The test
 * also checks that the server holds VAN_LOCK 1 for staff 1 on the current date.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.stock;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class LockDateValViewTest {
    /**
     * The stock lock tab of the customer list: nvbh sold today and has not locked the stock yet; the
     * lock, once agreed, is held by the server and shown.
     */
    @Test
    public void locksTodaysStock() throws Exception {
        StubServer.start().load();
        SalesPersonActivity a = SaleStart.login();
        SaleStart.open(a, "Khách hàng", "Danh sách khách hàng", CustomerListView.class);
        // Switching to the Chốt kho tab is what brings up the lock screen that shown then returns.
        SaleStart.tab(a, "Chốt kho");
        LockDateValView lock = SaleStart.shown(a, LockDateValView.class);
        awaitText(lock.getView(), "Trạng thái kho: Chưa chốt");
        lock.getView().findViewById(R.id.btLockDate).performClick();
        // The lock asks for confirmation first, and the positive button agrees.
        SaleStart.answer(DialogInterface.BUTTON_POSITIVE);
        SaleStart.awaitDialog("Khóa ngày thành công");
        awaitText(lock.getView(), "Trạng thái kho: Đã chốt");
        // AppStart.query answers as text, so the flag is compared with "1", not the number 1.
        assertEquals("1", AppStart.query("SELECT VAN_LOCK FROM STAFF_LOCK_DATE WHERE STAFF_ID = 1 AND LOCK_DATE = CURRENT_DATE"));
    }
}
