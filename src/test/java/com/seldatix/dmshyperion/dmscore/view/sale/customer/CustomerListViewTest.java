package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CustomerListViewTest {
    /**
     * Today's route of nvbh lists Tạp hóa Minh Anh (every day); its name opens its information,
     * with its promoter (PG) and its promotions outside the month.
     */
    @Test
    public void listsTheRouteAndOpensACustomer() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        CustomerListView list = SaleStart.open(a, "Khách hàng", "Danh sách khách hàng", CustomerListView.class);
        awaitText(list.getView(), "Tạp hóa Minh Anh");
        SaleStart.inRow(list.getView(), "KH001", R.id.tvCustomerName).performClick();
        CustomerInfoView info = SaleStart.shown(a, CustomerInfoView.class);
        awaitText(info.getView(), "12 Lê Văn Sỹ");
        awaitText(info.getView(), "Lê Thị Thu");
        awaitText(info.getView(), "Tặng kệ trưng bày sữa quý 4");
    }
}
