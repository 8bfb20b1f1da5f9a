/*
 * Checks in at KH003, starts the app again as the same rep, and opens the daily report from menu
 * item 1 to check that the visit is listed.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportSaleDailyFragmentTest {
    /** After a check-in, the rep's daily report lists that visit. */
    @Test
    public void dailyReportListsTheVisit() throws Exception {
        StubServer.start().load();
        StoreVisitStart.checkedInAtKH003();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 1);
        ListView report = main.findViewById(R.id.lvReport);
        // The report must show one row for each of today's visit spans of staff 1.
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND VISIT_DATE = CURRENT_DATE"), String.valueOf(StoreVisitStart.rows(report)));
        boolean listed = false;
        // Starts past the header views so only data rows are searched for KH003; any match sets
        // listed.
        for (int i = report.getHeaderViewsCount(); i < report.getAdapter().getCount(); i++) {
            listed |= StoreVisitStart.shows(report.getAdapter().getView(i, null, report), "KH003");
        }
        assertTrue(listed);
    }
}
