/*
 * Starts the main activity with only staff extras, as a pick in the supervisor's report would. It
 * checks that the report lists staff 6's visits of today, with store KH004 among them.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportSaleCustomDailyFragmentTest {
    /** A rep picked in the supervisor's report (staff extras, no date) opens on that rep's visits of today. */
    @Test
    public void supervisorOpensARepsDailyReport() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        // No SHOP_ID_FRAGMENT and no date extra are passed: the report must still open on today
        // for the given staff.
        Intent rep = new Intent(main, MainActivity.class).putExtra("STAFF_ID_FRAGMENT", "6")
                .putExtra("STAFF_CODE_FRAGMENT", "NVBH02").putExtra("STAFF_NAME_FRAGMENT", "Võ Thị Hàng");
        MainActivity report = Robolectric.buildActivity(MainActivity.class, rep).setup().get();
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 6 AND VISIT_DATE = CURRENT_DATE"),
                String.valueOf(StoreVisitStart.rows(report.findViewById(R.id.lvReport))));
        // The store's row is then looked up by its code KH004 in the same report list.
        StoreVisitStart.row(report.findViewById(R.id.lvReport), "KH004");
    }
}
