/*
 * Runs a whole sale at KH001 against the stub server. The device is placed at a position, KH001's
 * visit starts from the customer list, 5 cases of SP001 are added and raised to 10 cases, and
 * promotions are calculated. The promotion's detail is opened and closed, and the order is saved
 * and sent. The newest order of customer 101 is then read from the server to check its amounts and
 * free units, and its number is looked for in the order list.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionOrderView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;
import java.sql.ResultSet;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class OrderViewTest {
    /**
     * At a customer visited today: 5 cases of fresh milk, changed to 10 cases on the order screen,
     * get one case free and 5% off an order from 2,000,000 đ; the order sent is held with those
     * amounts and is in the order list.
     */
    @Test
    public void ordersWithPromotionsAndSendsTheOrder() throws Exception {
        StubServer.start().load();
        // The position is set before login so that the visit to KH001 starts from these
        // coordinates.
        SaleStart.standAt(10.7890, 106.6780);
        SalesPersonActivity a = SaleStart.login();
        CustomerListView list = SaleStart.open(a, "Khách hàng", "Danh sách khách hàng", CustomerListView.class);
        awaitText(list.getView(), "Tạp hóa Minh Anh");
        SaleStart.inRow(list.getView(), "KH001", R.id.ivVisit).performClick();
        QuickAccessView visit = SaleStart.shown(a, QuickAccessView.class);
        // The sale order button is only usable once the visit has started, so the test polls until
        // it is enabled rather than clicking at once.
        SaleStart.await(() -> visit.getView().findViewById(R.id.btnSaleOrder).isEnabled());
        visit.getView().findViewById(R.id.btnSaleOrder).performClick();

        SaleStart.shown(a, OrderView.class).getView().findViewById(R.id.btAddBill).performClick();
        FindProductAddOrderListView add = SaleStart.shown(a, FindProductAddOrderListView.class);
        awaitText(add.getView(), "Sữa tươi 180ml");
        ((EditText) SaleStart.inRow(add.getView(), "SP001", R.id.etNumber)).setText("5/0");
        add.getView().findViewById(R.id.btChoose).performClick();
        OrderView order = SaleStart.shown(a, OrderView.class);
        // 5 cases × 48 units × 7,000 đ = 1,680,000 đ for the line.
        awaitText(order.getView(), "1.680.000");
        ((EditText) SaleStart.inRow(order.getView(), "SP001", R.id.etRealOrder)).setText("10/0");
        // Raising the line to 10 cases doubles it to 3,360,000 đ, the amount the promotions work
        // from.
        awaitText(order.getView(), "3.360.000");
        order.getView().findViewById(R.id.btnCalPromotion).performClick();
        awaitText(order.getView(), "KM_SUA_10T1");
        // 5% off 3,360,000 is 168,000, which leaves 3,192,000. Totals after promotions are shown
        // with commas, unlike the dotted line amounts.
        awaitText(order.getView(), "3,192,000");
        // the promotion's code opens its products; Đóng returns to the order, which keeps its lines
        SaleStart.inRow(order.getView(), "KM_SUA_10T1", R.id.tvProgrameCode).performClick();
        SaleStart.shown(a, PromotionOrderView.class).getView().findViewById(R.id.btClose).performClick();
        // The order screen is looked up again after Đóng, and the unchanged total shows that
        // closing the promotion screen lost no line.
        awaitText(SaleStart.shown(a, OrderView.class).getView(), "3,192,000");
        order.getView().findViewById(R.id.btSaveAndSend).performClick();
        // Save-and-send asks for confirmation; after agreeing, the app returns to the visit
        // screen, which the next line waits for.
        SaleStart.answer(DialogInterface.BUTTON_POSITIVE);
        SaleStart.shown(a, QuickAccessView.class);

        // Takes the newest order of customer 101 by the highest SALE_ORDER_ID, with the summed
        // free-item quantity of product 1001 as the fifth column.
        try (Connection c = StubServer.start().connect();
             ResultSet r = c.createStatement().executeQuery("SELECT o.ORDER_NUMBER, o.AMOUNT, o.DISCOUNT, o.TOTAL,"
                     + " (SELECT SUM(d.QUANTITY) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = o.SALE_ORDER_ID"
                     + " AND d.IS_FREE_ITEM = 1 AND d.PRODUCT_ID = 1001) FROM SALE_ORDER o"
                     + " WHERE o.CUSTOMER_ID = 101 ORDER BY o.SALE_ORDER_ID DESC LIMIT 1")) {
            r.next();
            assertEquals(3360000, r.getLong(2));
            assertEquals(168000, r.getLong(3));
            assertEquals(3192000, r.getLong(4));
            // 48 free units are one free case of 48.
            assertEquals(48, r.getInt(5));
            // The order list is opened inside the try so that the ResultSet is still open when the
            // order number is read on the next line.
            ListOrderView orders = SaleStart.open(a, "Bán hàng", "Danh sách đơn hàng", ListOrderView.class);
            awaitText(orders.getView(), r.getString(1));
        }
    }
}
