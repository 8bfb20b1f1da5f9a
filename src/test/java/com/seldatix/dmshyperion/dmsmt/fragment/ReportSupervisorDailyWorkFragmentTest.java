/*
 * Checks the supervisor's working-day report from menu item 2. It opens on today's visits of staff
 * 2 and of staff whose PARENT_STAFF_ID is 2. It keeps that list when a date is confirmed before
 * any store group has been shown. Both tests compare the list's row count with the same SQL count.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportSupervisorDailyWorkFragmentTest {
    /** The supervisor's working-day report opens on today's visits of his reps. */
    @Test
    public void supervisorSeesHisRepsWorkingDay() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 2);
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID"
                        + " WHERE v.VISIT_DATE = CURRENT_DATE AND (s.PARENT_STAFF_ID = 2 OR s.STAFF_ID = 2)"),
                String.valueOf(StoreVisitStart.rows(main.findViewById(R.id.lvReport))));
    }

    /** A date confirmed before the store groups arrive keeps the report, which opens when they do. */
    @Test
    public void dateBeforeTheListsArrive() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        // The report is opened through onOptionsItemSelected and committed at once, so no
        // main-looper task has run yet.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        main.getSupportFragmentManager().executePendingTransactions();
        // Tapping the from-date shows a DatePickerDialog, taken here as the latest dialog.
        main.findViewById(R.id.tvFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE); // OK on today, before the main looper shows any list
        // The count equals the first test's, so confirming the date early neither empties nor
        // drops the report.
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID"
                        + " WHERE v.VISIT_DATE = CURRENT_DATE AND (s.PARENT_STAFF_ID = 2 OR s.STAFF_ID = 2)"),
                String.valueOf(StoreVisitStart.rows(main.findViewById(R.id.lvReport))));
    }
}
