/*
 * The director giamdoc logs in and the first menu entry, the fast report, opens. The test waits
 * until the report shows both regions.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportDirectorManagerFastView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DirectorManagerActivityTest {

    /** The director logs in and the fast report of the whole company opens, one row per region. */
    @Test
    public void loginOpensTheFastReportOfTheRegions() throws Exception {
        DirectorManagerActivity director = (DirectorManagerActivity) AppStart.loginAs("giamdoc", "123456");
        // The first menu entry's text proves that the fast report leads the director's menu.
        assertEquals("Báo cáo nhanh", director.lstMenuItems.get(0).getTextMenu());
        ReportDirectorManagerFastView report = RoleScreens.awaitScreen(director, ReportDirectorManagerFastView.class);
        Delivery.awaitText(report, "Miền Bắc");
        Delivery.awaitText(report, "Miền Nam");
    }
}
