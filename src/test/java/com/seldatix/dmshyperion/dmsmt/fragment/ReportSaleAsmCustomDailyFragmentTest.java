/*
 * Starts the main activity with NPP and staff extras, as a pick in the manager's report would. It
 * checks that the report list has as many rows as staff 1 has visits today.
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
public class ReportSaleAsmCustomDailyFragmentTest {
    /** A rep picked in the manager's report (NPP and staff extras) opens on that rep's visits of today in that NPP. */
    @Test
    public void managerOpensARepsDailyReport() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("3", "3", "tbhv", "ASM");
        // The FRAGMENT extras choose which rep's report the new activity shows, with
        // SHOP_ID_FRAGMENT giving NPP 10 and STAFF_ID_FRAGMENT giving staff 1.
        Intent rep = new Intent(main, MainActivity.class).putExtra("SHOP_ID_FRAGMENT", "10").putExtra("STAFF_ID_FRAGMENT", "1")
                .putExtra("STAFF_CODE_FRAGMENT", "NVBH01").putExtra("STAFF_NAME_FRAGMENT", "Nguyễn Văn Bán");
        // setup() runs create, start and resume, so the report is built straight from the intent
        // without any menu tap.
        MainActivity report = Robolectric.buildActivity(MainActivity.class, rep).setup().get();
        assertEquals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND VISIT_DATE = CURRENT_DATE"),
                String.valueOf(StoreVisitStart.rows(report.findViewById(R.id.lvReport))));
    }
}
