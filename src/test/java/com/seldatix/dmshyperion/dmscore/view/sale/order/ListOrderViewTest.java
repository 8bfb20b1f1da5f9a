/*
 * Tests the sales person's order list and order history. In the first test, the list shows the
 * month's orders; the delete icon of the waiting order DH3003 is confirmed, and the test checks
 * both that the row disappears and the state the server keeps for order 3003. The second test
 * starts at the customer's visit screen, opens the order history there, and then opens the stock
 * report from the menu.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;
import java.sql.ResultSet;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ListOrderViewTest {
    /** The month's orders of nvbh; the waiting order DH3003 is cancelled on the server and in the list. */
    @Test
    public void listsOrdersAndCancelsAWaitingOne() throws Exception {
        StubServer.start().load();
        SalesPersonActivity a = SaleStart.login();
        ListOrderView orders = SaleStart.open(a, "Bán hàng", "Danh sách đơn hàng", ListOrderView.class);
        awaitText(orders.getView(), "DH3001");
        awaitText(orders.getView(), "DH3003");
        SaleStart.inRow(orders.getView(), "DH3003", R.id.ivDelete).performClick();
        // The delete icon asks for confirmation first; the positive button agrees to the
        // cancellation.
        SaleStart.answer(DialogInterface.BUTTON_POSITIVE);
        // Polls until no text in the list still reads DH3003.
        SaleStart.await(() -> !SaleStart.hasText(orders.getView(), "DH3003"));
        try (Connection c = StubServer.start().connect();
             ResultSet r = c.createStatement().executeQuery("SELECT APPROVED FROM SALE_ORDER WHERE SALE_ORDER_ID = 3003")) {
            // If order 3003 had no row, getInt would throw and the test would fail.
            r.next();
            // 3 is the APPROVED value that the KPI test's sales query leaves out as cancelled.
            assertEquals(3, r.getInt(1));
        }
    }

    /** The customer's last orders from the visit screen, and the stock counts at the customers. */
    @Test
    public void showsACustomersHistoryAndTheStockReport() throws Exception {
        QuickAccessView visit = SaleStart.visitMinhAnh();
        // The visit screen's activity is cast so that it can be passed to SaleStart.open, which
        // the other tests call with a SalesPersonActivity.
        SalesPersonActivity a = (SalesPersonActivity) visit.getActivity();
        visit.getView().findViewById(R.id.llHistoryList).performClick();
        OrderHistory history = SaleStart.shown(a, OrderHistory.class);
        awaitText(history.getView(), "DH3001");
        ListReportStore stock = SaleStart.open(a, "Bán hàng", "Tồn kho điểm bán", ListReportStore.class);
        awaitText(stock.getView(), "Sữa tươi 180ml");
    }
}
