package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CustomerRouteViewTest {
    /** Today's route of nvbh on the map screen: the customers visited today, in their order. */
    @Test
    public void showsTodaysVisits() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        CustomerRouteView route = SaleStart.open(a, "Khách hàng", "Lộ trình", CustomerRouteView.class);
        awaitText(route.getView(), "Tạp hóa Minh Anh");
        awaitText(route.getView(), "Cửa hàng Bình Minh");
    }
}
