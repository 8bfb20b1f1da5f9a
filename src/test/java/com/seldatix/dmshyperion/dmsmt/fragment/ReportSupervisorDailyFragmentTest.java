/*
 * Checks the supervisor's daily report from menu item 1: it lists today's visits of staff 1 and 6,
 * and tapping a store code starts the sale detail activity for that visit. A second test switches
 * to the working-day report before the daily report's answer has been shown. It expects that
 * report to list today's visits of staff 2 and of staff whose parent is 2.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;
import com.seldatix.dmshyperion.dmsmt.activity.ReportDailySaleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportSupervisorDailyFragmentTest {
    /** The supervisor's daily report lists today's visits of his reps; a store's code opens that visit's detail. */
    @Test
    public void supervisorSeesHisRepsVisits() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 1);
        ListView report = main.findViewById(R.id.lvReport);
        // Every visit dated today by staff 1 or 6 must be listed, and nothing else.
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE VISIT_DATE = CURRENT_DATE AND STAFF_ID IN (1, 6)"),
                String.valueOf(StoreVisitStart.rows(report)));

        // The click goes to the view showing KH004 inside that store's row.
        StoreVisitStart.find(StoreVisitStart.row(report, "KH004"), "KH004").performClick();
        // Robolectric records started activities instead of launching them, and the next one is
        // read back as an intent.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportDailySaleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is keyed by KH004's customer 104 and by the visiting staff, 6.
        assertEquals("104", detail.getStringExtra("CUSTOMER_ID"));
        assertEquals("6", detail.getStringExtra("STAFF_ID"));
    }

    /** Left for the working-day report before its store groups arrive, the daily report lets that report open. */
    @Test
    public void leavingBeforeTheGroupsArrive() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        // onOptionsItemSelected is called directly with ids 1 and then 2, so no menu is inflated.
        main.onOptionsItemSelected(new RoboMenuItem(1));
        // Commits the daily report's fragment now, without running the main looper.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onOptionsItemSelected(new RoboMenuItem(2)); // the main looper has not run, so the groups' answer is not shown yet
        main.getSupportFragmentManager().executePendingTransactions();
        // The expected rows are today's visits by staff 2 himself or by any staff whose
        // PARENT_STAFF_ID is 2.
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN v JOIN STAFF s ON s.STAFF_ID = v.STAFF_ID"
                        + " WHERE v.VISIT_DATE = CURRENT_DATE AND (s.PARENT_STAFF_ID = 2 OR s.STAFF_ID = 2)"),
                String.valueOf(StoreVisitStart.rows(main.findViewById(R.id.lvReport))));
    }
}
