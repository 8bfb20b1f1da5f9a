/*
 * Tests the stock count at KH001 from the visit screen. A count typed for SP002 blocks Kết thúc
 * until it is saved. Saving writes the count to the server's CUSTOMER_STOCK, which count polls
 * directly, and takes the app back to the visit screen. Reopening shows the saved 24, and Kết thúc
 * with nothing unsaved moves on to the order screen.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;
import java.sql.ResultSet;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class RemainProductViewTest {
    /**
     * The last count at the customer is shown; "Kết thúc" with an unsaved count asks for the save; a
     * new count of yoghurt is kept by the server; "Kết thúc" with nothing unsaved goes on to the order.
     */
    @Test
    public void countsTheStockAtTheCustomer() throws Exception {
        StubServer.start().load();
        QuickAccessView visit = SaleStart.visitMinhAnh();
        Activity a = visit.getActivity();
        visit.getView().findViewById(R.id.btnStockCheck).performClick();
        RemainProductView remain = SaleStart.shown(a, RemainProductView.class);
        awaitText(remain.getView(), "Sữa chua ăn 100g");
        SaleStart.await(AppStart::answered); // a later answer of the list would draw its rows anew
        ((EditText) SaleStart.inRow(remain.getView(), "SP002", R.id.edRemainQuanlity)).setText("24");
        // With an unsaved count, Kết thúc shows the dialog below instead of leaving the screen.
        remain.getView().findViewById(R.id.btEnd).performClick();
        SaleStart.awaitDialog("Bạn cần lưu kiểm tồn trước");
        remain.getView().findViewById(R.id.btSave).performClick();
        // The save reaches the server asynchronously, so the test polls the server's row until it
        // reads 24.
        SaleStart.await(() -> count(1002) == 24);
        assertEquals(24, count(1002));
        // After the save, the app is back on the visit screen, where the count is opened a second
        // time.
        QuickAccessView back = SaleStart.shown(a, QuickAccessView.class);
        back.getView().findViewById(R.id.btnStockCheck).performClick();
        RemainProductView again = SaleStart.shown(a, RemainProductView.class);
        // inRow returns the SP002 quantity field, and the poll lasts until that field itself shows
        // the saved 24.
        SaleStart.await(() -> SaleStart.hasText(SaleStart.inRow(again.getView(), "SP002", R.id.edRemainQuanlity), "24"));
        again.getView().findViewById(R.id.btEnd).performClick();
        // Without unsaved changes, Kết thúc goes straight to the order screen.
        SaleStart.shown(a, OrderView.class);
    }

    /**
     * Reads the stub server's stock quantity for customer 101 and the given product. It returns -1
     * when there is no row, so a poll keeps waiting instead of failing, and it wraps any checked
     * exception in an AssertionError, so callers need no throws clause.
     */
    private static int count(int product) {
        try (Connection c = StubServer.start().connect();
             ResultSet r = c.createStatement().executeQuery(
                     "SELECT QUANTITY FROM CUSTOMER_STOCK WHERE CUSTOMER_ID = 101 AND PRODUCT_ID = " + product)) {
            return r.next() ? r.getInt(1) : -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
