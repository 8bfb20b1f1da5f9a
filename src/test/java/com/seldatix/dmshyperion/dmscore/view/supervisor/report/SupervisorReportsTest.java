package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.query;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static org.junit.Assert.assertTrue;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The reports of the supervisor's menu, opened from the start, show what the server holds. */
@RunWith(AppTestRunner.class)
public class SupervisorReportsTest {
    private static String report(String menu, Class<? extends android.app.Fragment> screen, int table, int n) throws Exception {
        SupervisorActivity a = login();
        return rows((DMSTableView) open(a, menu, screen).getView().findViewById(table), n);
    }

    private static String money(String sql) throws Exception {
        return String.format(java.util.Locale.US, "%,d", Long.parseLong(query(sql).replaceAll("\\..*", "")));
    }

    @Test
    public void kpiDayShowsTodaysSalesOfEachSalesPerson() throws Exception {
        String rows = report("KPI ngày", ReportGSKPIDayView.class, R.id.tbReport, 3);
        assertTrue(rows, rows.contains("Nguyễn Văn Bán | " ) && rows.contains(money(
                "SELECT SUM(AMOUNT) FROM SALE_ORDER WHERE STAFF_ID = 1 AND CAST(ORDER_DATE AS DATE) = CURRENT_DATE")));
        assertTrue(rows, rows.contains("Võ Thị Hàng") && rows.contains("Tổng"));
    }
}
