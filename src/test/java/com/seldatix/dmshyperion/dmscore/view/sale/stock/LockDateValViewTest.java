package com.seldatix.dmshyperion.dmscore.view.sale.stock;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LockDateValViewTest {
    /** The stock lock tab of the customer list: nvbh sold today and has not locked the stock yet. */
    @Test
    public void showsTodaysStockLockState() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        SaleStart.open(a, "Khách hàng", "Danh sách khách hàng", CustomerListView.class);
        SaleStart.tab(a, "Chốt kho");
        LockDateValView lock = SaleStart.shown(a, LockDateValView.class);
        awaitText(lock.getView(), "Trạng thái kho: Chưa chốt");
    }
}
