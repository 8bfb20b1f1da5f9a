/*
 * Tests the supervisor's screen of customers waiting for approval, after the stub data is loaded.
 * Both waiting customers must be in the table. Accepting one and confirming sets KH006's STATUS to
 * 1 on the server; rejecting the other and confirming sets KH007's STATUS to 0. Each row is found
 * by its text through row.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.awaitServer;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.confirm;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertTrue;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CustomerListAcceptTest {
    /** The customers the sales staff created wait for approval; one is accepted, the other rejected. */
    @Test
    public void acceptAndRejectWaitingCustomers() throws Exception {
        StubServer.start().load();
        CustomerListAccept screen = open(login(), "Khách hàng chờ duyệt", CustomerListAccept.class);
        DMSTableView table = screen.getView().findViewById(R.id.tbCusList);
        String rows = rows(table, 2);
        // rows gives the table's text with cells separated by " | ", which is printed as the
        // message if the check fails.
        assertTrue(rows, rows.contains("Tạp hóa Thu Hà | 33 Nguyễn Đình Chiểu") && rows.contains("Cửa hàng Phúc Lộc"));
        row(table, "Tạp hóa Thu Hà").findViewById(R.id.ivAccept).performClick();
        confirm();
        // Polls the server until KH006's STATUS reads 1, and only then closes the success dialog,
        // so the reject click below has no dialog left in front of it.
        awaitServer("SELECT STATUS FROM CUSTOMER WHERE CUSTOMER_CODE = 'KH006'", "1");
        confirm(); // "Duyệt thành công"
        row(table, "Cửa hàng Phúc Lộc").findViewById(R.id.ivReject).performClick();
        confirm();
        awaitServer("SELECT STATUS FROM CUSTOMER WHERE CUSTOMER_CODE = 'KH007'", "0");
    }

    private static DMSTableRow row(DMSTableView table, String text) {
        // Takes the first row whose text contains the given text; get throws
        // NoSuchElementException when none matches, which fails the test.
        return table.getListChildRow().stream().filter(r -> text(r).contains(text)).findFirst().get();
    }
}
