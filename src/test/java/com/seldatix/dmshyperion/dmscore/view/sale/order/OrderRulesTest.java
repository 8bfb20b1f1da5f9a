/*
 * Tests the amount arithmetic of one order line and the refusal of a zero quantity. Quantities are
 * typed as cases/units: 10 cases of 48 are 480 units, which at 7,000 đ each give 3,360,000 đ.
 * Changing the line to 5 cases halves that to 1,680,000 đ, and a quantity of 0 stops the promotion
 * calculation with its message.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import android.app.Activity;
import android.widget.EditText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OrderRulesTest {
    /**
     * Cases/units of a line: 10 cases of 48 are 3,360,000 đ, 5 cases half of it; a quantity of 0
     * stops the promotion calculation with its message.
     */
    @Test
    public void quantityChangesTheAmountAndZeroIsRefused() throws Exception {
        QuickAccessView visit = SaleStart.visitMinhAnh();
        Activity a = visit.getActivity();
        visit.getView().findViewById(R.id.btnSaleOrder).performClick();
        SaleStart.shown(a, OrderView.class).getView().findViewById(R.id.btAddBill).performClick();
        FindProductAddOrderListView add = SaleStart.shown(a, FindProductAddOrderListView.class);
        awaitText(add.getView(), "Sữa tươi 180ml");
        ((EditText) SaleStart.inRow(add.getView(), "SP001", R.id.etNumber)).setText("10/0");
        add.getView().findViewById(R.id.btChoose).performClick();
        OrderView order = SaleStart.shown(a, OrderView.class);
        // The line amounts on this screen are shown with dots as thousand separators.
        awaitText(order.getView(), "3.360.000");
        EditText line = (EditText) SaleStart.inRow(order.getView(), "SP001", R.id.etRealOrder);
        // The line field is edited in place on the order screen, and the amount is recomputed as 5
        // × 48 × 7,000 = 1,680,000 without another click.
        line.setText("5/0");
        awaitText(order.getView(), "1.680.000");
        // The field accepts the zero; the refusal only comes when promotions are calculated.
        line.setText("0");
        order.getView().findViewById(R.id.btnCalPromotion).performClick();
        SaleStart.awaitDialog("Số lượng đặt phải lớn hơn 0");
    }
}
