/*
 * Tests the supervisor's list of the customers on a sales person's route. The first test checks
 * the KH001 row, with its address and sales person, sets a position, and clicks the row's visit
 * icon; the server must then hold one CUSTOMER_VISIT for staff 2, customer 101 and OBJECT_TYPE 8.
 * The second test allows KH001 to order from afar. It checks the question's wording, agrees, and
 * then waits for one exception row for today and for the loading dialog to close.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.answered;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.at;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.await;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.awaitServer;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CustomerSaleListTest {
    /** The customers on today's route of the first sales person are listed; the supervisor visits one. */
    @Test
    public void supervisorVisitsACustomerOfTheRoute() throws Exception {
        StubServer.start().load();
        CustomerSaleList screen = open(login(), "Danh sách khách hàng", CustomerSaleList.class);
        DMSTableView table = screen.getView().findViewById(R.id.tbCusList);
        String rows = rows(table, 1);
        assertTrue(rows, rows.contains("KH001 | Tạp hóa Minh Anh | 12 Lê Văn Sỹ, Quận 3, TP.HCM | Nguyễn Văn Bán"));
        // The position is set before the visit icon is clicked, so the visit is made from these
        // coordinates.
        at(10.7891, 106.6781);
        DMSTableRow row = table.getListChildRow().stream().filter(r -> text(r).contains("KH001")).findFirst().get();
        row.findViewById(R.id.ivVisit).performClick();
        // The visit is checked under STAFF_ID 2, not the STAFF_ID 1 that the sales tests query for
        // the sales person.
        awaitServer("SELECT COUNT(*) FROM CUSTOMER_VISIT WHERE STAFF_ID = 2 AND CUSTOMER_ID = 101 AND OBJECT_TYPE = 8", "1");
    }

    /**
     * Allowing a customer's order from afar asks about the sales person and the customer, words apart; agreed, the
     * exception is saved and the list comes back without the loading dialog.
     */
    @Test
    public void allowOrderNamesTheStaffAndTheCustomer() throws Exception {
        DMSTableView table = open(login(), "Danh sách khách hàng", CustomerSaleList.class).getView().findViewById(R.id.tbCusList);
        // The returned text is unused; the call comes before the rows are searched, so that
        // KH001's row is there.
        rows(table, 1);
        table.getListChildRow().stream().filter(r -> text(r).contains("KH001")).findFirst().get()
                .findViewById(R.id.ivAllowOrder).performClick();
        // The question dialog appears after the click has been handled, so the test polls until an
        // alert exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reading the dialog's whole decor view takes in its title and message together.
        String question = text(dialog.getWindow().getDecorView());
        assertTrue(question, question.contains("cho phép nhân viên NVBH01-Nguyễn Văn Bán đặt hàng từ xa cho khách hàng KH001-")
                && question.matches("(?s).*\\S hôm nay\\?.*"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitServer("SELECT COUNT(*) FROM STAFF_CUSTOMER_EXCEPTION WHERE CUSTOMER_ID = 101 AND EXCEPTION_ORDER_DATE = CURRENT_DATE", "1");
        answered();
        // The latest dialog, the loading dialog shown while the exception was saved, must have
        // closed once the answer has come.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
