/*
 * Drives the checker kiemhang through packing order DH8003. The test opens the order, scans a
 * product code into the package screen and enters a quantity on the add-product screen. It
 * confirms the row, then finishes the order. Each step waits on the Delivery helpers and checks
 * DELIVERY_PO and DELIVERY_PO_DETAIL on the stub server by SQL. The second test shows the quantity
 * limit: 24 units of SP001 are accepted and 25 are refused on the device, so no package row is
 * created.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.checker.AddProductToPO;
import com.seldatix.dmshyperion.dmscore.view.checker.ListOrderDriverChecker;
import com.seldatix.dmshyperion.dmscore.view.checker.ListPOChangeChecker;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

/**
 * The checker who packs the orders (kiemhang): menu Kiểm hàng with the order list.
 */
@RunWith(AppTestRunner.class)
public class CheckerActivityTest {

    /** An order not yet packed: a scanned product goes into a new package, then the order is checked. */
    @Test
    public void packOrder() throws Exception {
        StubServer.start().load();
        CheckerActivity checker = (CheckerActivity) AppStart.loginAs("kiemhang", "123456");
        ListOrderDriverChecker orders = Delivery.awaitScreen(checker, ListOrderDriverChecker.class);
        Delivery.awaitRow(orders, R.id.tbOrder, "DH8003").findViewById(R.id.tvDH).performClick();
        ListPOChangeChecker packages = Delivery.awaitScreen(checker, ListPOChangeChecker.class);
        Delivery.awaitRow(packages, R.id.tbListPOChange, "Sữa tươi 180ml");
        // The scan is fed straight into the screen's result handler, and a known product code
        // opens the add-product screen.
        Delivery.scan(packages, "SP001");
        AddProductToPO add = Delivery.awaitScreen(checker, AddProductToPO.class);
        DMSTableRow row = Delivery.awaitRow(add, R.id.tbAddListProduct, "SP001");
        ((EditText) row.findViewById(R.id.edtQuanlity)).setText("24");
        // Confirming the row creates a new package for the order; the query below finds it by
        // STATUS 0 and reads its detail quantity.
        row.findViewById(R.id.ivSuccess).performClick();
        Delivery.awaitRow(add, R.id.tbListProductSuccess, "Sữa tươi 180ml");
        assertEquals("24", AppStart.query("SELECT d.QUANTITY FROM DELIVERY_PO_DETAIL d JOIN DELIVERY_PO p ON p.PO_ID = d.PO_ID"
                + " WHERE p.ORDER_ID = 8003 AND p.STATUS = 0"));
        add.getView().findViewById(R.id.btnSuccess).performClick();
        Delivery.awaitDialog("Đã kiểm xong đơn hàng DH8003");
        Delivery.awaitScreen(checker, ListPOChangeChecker.class);
        // Once the order is checked, its package status on the server is 3.
        assertEquals("3", AppStart.query("SELECT STATUS FROM DELIVERY_PO WHERE ORDER_ID = 8003"));
    }

    /** More than is left to pack is refused before anything is sent. */
    @Test
    public void quantityAboveWhatIsLeft() throws Exception {
        StubServer.start().load();
        CheckerActivity checker = (CheckerActivity) AppStart.loginAs("kiemhang", "123456");
        ListOrderDriverChecker orders = Delivery.awaitScreen(checker, ListOrderDriverChecker.class);
        Delivery.awaitRow(orders, R.id.tbOrder, "DH8003").findViewById(R.id.tvDH).performClick();
        Delivery.scan(Delivery.awaitScreen(checker, ListPOChangeChecker.class), "SP001");
        AddProductToPO add = Delivery.awaitScreen(checker, AddProductToPO.class);
        DMSTableRow row = Delivery.awaitRow(add, R.id.tbAddListProduct, "SP001");
        ((EditText) row.findViewById(R.id.edtQuanlity)).setText("25");
        row.findViewById(R.id.ivSuccess).performClick();
        Delivery.awaitDialog("Số lượng nhập chưa đúng!");
        // No DELIVERY_PO row exists for the order, so the refusal happened before any request
        // created a package.
        assertEquals("0", AppStart.query("SELECT COUNT(*) FROM DELIVERY_PO WHERE ORDER_ID = 8003"));
    }
}
