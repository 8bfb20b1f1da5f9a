/*
 * Tests the supervisor's screen of orders awaiting confirmation, working against the stub server's
 * data. Each test logs in, opens the screen from the menu entry "Xác nhận đơn hàng" and reads its
 * order table as text. It then acts on the row whose text holds order DH2001. The first test taps
 * that row's accept icon and checks the server. The second taps the row's view icon and reads the
 * product lines of the order screen that is shown.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.order;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.awaitServer;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.confirm;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.shown;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ListOrderAcceptTest {
    /** The orders waiting for confirmation are listed; confirming one approves it on the server. */
    @Test
    public void confirmingAnOrderApprovesIt() throws Exception {
        // The server's data is loaded before logging in because this test changes the APPROVED
        // column of an order on the server.
        StubServer.start().load();
        ListOrderAccept screen = open(login(), "Xác nhận đơn hàng", ListOrderAccept.class);
        DMSTableView table = screen.getView().findViewById(R.id.tbOrder);
        // The number handed to rows is the count of not-yet-approved orders of shop 10 on the
        // server, so the table is read against what the server holds and not a fixed number.
        String rows = rows(table, Integer.parseInt(query("SELECT COUNT(*) FROM SALE_ORDER WHERE SHOP_ID = 10 AND APPROVED = 0")));
        // The row's columns are order number, customer code and name, staff code and amount, and
        // the amount is grouped with dots.
        assertTrue(rows, rows.contains("DH2001 | KH001-Tạp hóa Minh Anh | NVBH01 | 1.250.000"));
        // get() throws if no row's text holds DH2001, so a missing order fails the test here
        // rather than at the click.
        DMSTableRow row = table.getListChildRow().stream().filter(r -> text(r).contains("DH2001")).findFirst().get();
        row.findViewById(R.id.ivAccept).performClick();
        confirm();
        // The approval is checked on the server, waiting until the query answers "1", rather than
        // checked in the table.
        awaitServer("SELECT APPROVED FROM SALE_ORDER WHERE ORDER_NUMBER = 'DH2001'", "1");
        // DH2002 must still read "0", which shows that only the tapped order was approved and not
        // every order in the list.
        assertEquals("0", query("SELECT APPROVED FROM SALE_ORDER WHERE ORDER_NUMBER = 'DH2002'"));
    }

    /** An order of the list opens with its lines. */
    @Test
    public void anOrderOpensWithItsLines() throws Exception {
        StubServer.start().load();
        SupervisorActivity a = login();
        DMSTableView table = open(a, "Xác nhận đơn hàng", ListOrderAccept.class).getView().findViewById(R.id.tbOrder);
        rows(table, 1);
        table.getListChildRow().stream().filter(r -> text(r).contains("DH2001")).findFirst().get()
                .findViewById(R.id.ivViewOrder).performClick();
        String lines = rows((DMSTableView) shown(a, OrderView.class).getView().findViewById(R.id.tbProducts), 1);
        assertTrue(lines, lines.contains("SP001 | Sữa tươi 180ml | 7.000 | ") && lines.contains("SP004 | Bánh quy bơ 200g | 25.000 | "));
    }
}
