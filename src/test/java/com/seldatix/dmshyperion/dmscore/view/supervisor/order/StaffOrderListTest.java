/*
 * Tests the supervisor's list of orders taken by the sales staff, opened from the menu entry "Danh
 * sách đơn hàng". The test reads the table, expects DH2001 and DH2002 with their customers and
 * staff, then opens DH2002 and reads the product lines of the order screen that is shown. The test
 * only reads data and never changes it.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.order;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.shown;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertTrue;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ListOrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StaffOrderListTest {
    /** The month's orders of the supervisor's sales staff are listed; one opens with its lines. */
    @Test
    public void staffOrdersAreListedAndOpen() throws Exception {
        SupervisorActivity a = login();
        DMSTableView table = open(a, "Danh sách đơn hàng", ListOrderView.class).getView().findViewById(R.id.tbOrder);
        // In this list the customer comes first, then order number, amount, the "Mobile" source
        // and the staff code; that order differs from the confirmation screen's rows.
        String rows = rows(table, 2);
        assertTrue(rows, rows.contains("KH001-Tạp hóa Minh Anh | DH2001 | 1.250.000 | Mobile | NVBH01 | ")
                && rows.contains("KH004-Tạp hóa Cô Ba | DH2002 | 860.000 | Mobile | NVBH02 | "));
        table.getListChildRow().stream().filter(r -> text(r).contains("DH2002")).findFirst().get()
                .findViewById(R.id.ivViewOrder).performClick();
        // The order screen is taken from the same activity once it is shown, and its table is
        // tbProducts, not tbOrder.
        String lines = rows((DMSTableView) shown(a, OrderView.class).getView().findViewById(R.id.tbProducts), 1);
        // SP002 is matched by its code alone, and SP004 by its name and its unit price of 25.000.
        assertTrue(lines, lines.contains("SP002 | ") && lines.contains("SP004 | Bánh quy bơ 200g | 25.000 | "));
    }
}
