/*
 * Tests the daily target screen against the stub server, which starts with a target of 1500000 on
 * the route. A new amount is typed into the KH001 row and saved, then checked in two ways: once by
 * leaving and reopening the screen, and once on the screen that saved it after the server has
 * answered. Each test calls load first, so an amount saved by one test is not what the other
 * finds.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CustomerTargetViewTest {
    /** Today's targets of the route; a new target is saved and shown when the screen opens again. */
    @Test
    public void setsTodaysTarget() throws Exception {
        StubServer.start().load();
        SalesPersonActivity a = SaleStart.login();
        CustomerTargetView targets = SaleStart.open(a, "Bán hàng", "Mục tiêu ngày", CustomerTargetView.class);
        // The wait for the loaded amount comes first, so the KH001 row exists before its field is
        // found and overwritten.
        awaitText(targets.getView(), "1500000");
        ((EditText) SaleStart.inRow(targets.getView(), "KH001", R.id.edAmount)).setText("2700000");
        targets.getView().findViewById(R.id.btSave).performClick();
        // The success dialog confirms that the save was answered before the screen is left.
        SaleStart.awaitDialog("Cập nhật thành công");
        // Another menu entry is opened in between because the menu brings an entry to the front
        // only once; opening the target entry twice in a row would not reload it.
        SaleStart.open(a, "Bán hàng", "Danh sách đơn hàng", ListOrderView.class);
        CustomerTargetView again = SaleStart.open(a, "Bán hàng", "Mục tiêu ngày", CustomerTargetView.class);
        // The reopened screen fills its rows later. The check therefore polls until the KH001 row
        // exists and its field reads 2700000, and the null test keeps the cast from failing on a
        // row not yet drawn.
        SaleStart.await(() -> SaleStart.inRow(again.getView(), "KH001", R.id.edAmount) != null
                && ((EditText) SaleStart.inRow(again.getView(), "KH001", R.id.edAmount)).getText().toString().equals("2700000"));
    }

    /** Once the save is answered, the row still shows the target just saved, not the one first loaded. */
    @Test
    public void keepsTheSavedTargetShown() throws Exception {
        StubServer.start().load();
        SalesPersonActivity a = SaleStart.login();
        CustomerTargetView targets = SaleStart.open(a, "Bán hàng", "Mục tiêu ngày", CustomerTargetView.class);
        awaitText(targets.getView(), "1500000");
        ((EditText) SaleStart.inRow(targets.getView(), "KH001", R.id.edAmount)).setText("3100000");
        targets.getView().findViewById(R.id.btSave).performClick();
        SaleStart.awaitDialog("Cập nhật thành công");
        // Any answer still pending after the save is awaited, so a reload it might trigger has
        // already happened when the field is read.
        SaleStart.await(AppStart::answered);
        // Expects 3100000, the amount typed, not the 1500000 the screen first loaded.
        assertEquals("3100000", ((EditText) SaleStart.inRow(targets.getView(), "KH001", R.id.edAmount)).getText().toString());
    }
}
