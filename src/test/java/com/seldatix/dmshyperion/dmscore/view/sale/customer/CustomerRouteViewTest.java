package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CustomerRouteViewTest {
    static void dump(android.view.View v) {
        if (v instanceof android.widget.TextView && v.isShown()) System.out.println("TXT " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i));
    }
    @Test
    public void showsTodaysVisits() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        CustomerRouteView route = SaleStart.open(a, "Khách hàng", "Lộ trình", CustomerRouteView.class);
        SaleStart.await(() -> route.dto != null); Thread.sleep(1000); SaleStart.await(() -> true);
        dump(route.getView());
        System.out.println("DTO " + route.dto);
    }
}
