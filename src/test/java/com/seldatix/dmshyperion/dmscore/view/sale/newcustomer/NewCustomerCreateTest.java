package com.seldatix.dmshyperion.dmscore.view.sale.newcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.catalog.CatalogView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NewCustomerCreateTest {
    /** Two new customers saved from the customer list get codes of their own; the screen keeps what was saved. */
    @Test
    public void savesNewCustomersWithCodesOfTheirOwn() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        String first = save(a, "Tạp hóa Hoa Mai", "5 Trần Hưng Đạo", "0909000001");
        // the menu opens its entry in front only once: another entry in between
        SaleStart.open(a, "Danh mục", "Catalogue sản phẩm", CatalogView.class);
        String second = save(a, "Cửa hàng Phú Quý", "9 Nguyễn Trãi", "0909000002");
        assertNotEquals(first, second);
    }

    /** Opens the create screen from the customer list, saves a customer; answers its code. */
    private static String save(SalesPersonActivity a, String name, String address, String phone) throws Exception {
        CustomerListView list = SaleStart.open(a, "Khách hàng", "Danh sách khách hàng", CustomerListView.class);
        list.getView().findViewById(R.id.btnCreateCustomer).performClick();
        NewCustomerCreate create = SaleStart.shown(a, NewCustomerCreate.class);
        ((EditText) create.getView().findViewById(R.id.etCustomerName)).setText(name);
        ((EditText) create.getView().findViewById(R.id.etAddress)).setText(address);
        ((EditText) create.getView().findViewById(R.id.etPhone)).setText(phone);
        create.getView().findViewById(R.id.btSave).performClick();
        SaleStart.awaitDialog("Lưu khách hàng thành công");
        assertEquals(name, ((EditText) create.getView().findViewById(R.id.etCustomerName)).getText().toString());
        assertEquals(phone, ((EditText) create.getView().findViewById(R.id.etPhone)).getText().toString());
        return AppStart.query("SELECT CUSTOMER_CODE FROM CUSTOMER WHERE CUSTOMER_NAME = '" + name + "'");
    }
}
