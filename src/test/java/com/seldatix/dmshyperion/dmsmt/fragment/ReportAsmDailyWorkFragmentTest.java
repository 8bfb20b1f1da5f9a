/*
 * Opens the area manager's working-day report from menu item 2 after a visit by staff 6 at
 * customer 105 has been recorded. It checks that the report shows one row per visit dated today in
 * CUSTOMER_VISIT_SPAN.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportAsmDailyWorkFragmentTest {
    /** The manager's working-day report opens on today's visits in the NPPs of his area. */
    @Test
    public void managerSeesTheWorkingDayOfHisArea() throws Exception {
        StubServer.start().load();
        StoreVisitStart.visited(6, 105);
        MainActivity main = StoreVisitStart.start("3", "3", "tbhv", "ASM");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 2);
        // The expected count has no staff or NPP filter, so every visit dated today must be
        // listed.
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE VISIT_DATE = CURRENT_DATE"),
                String.valueOf(StoreVisitStart.rows(main.findViewById(R.id.lvReport))));
    }
}
