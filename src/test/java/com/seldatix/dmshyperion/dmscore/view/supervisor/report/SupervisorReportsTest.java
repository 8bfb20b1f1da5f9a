/*
 * Checks the supervisor's report screens against the stub server's data. Each test logs in, opens
 * a report from the menu or as a tab, and reads its table as text with cells joined by " | ". Some
 * expected values are fixed strings. Others are computed from the server's tables at run time,
 * such as today's sales of a staff member or the month's total. The last test drops two tables to
 * make the reports fail on the server. It restores the data in a finally block so later tests
 * still find their tables.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.answered;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.await;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.find;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.shown;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.tab;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerRouteView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.SaleChart;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;

import stubs.server.StubServer;

/** The reports of the supervisor's menu, opened from the start, show what the server holds. */
@RunWith(AppTestRunner.class)
public class SupervisorReportsTest {
    /**
     * This overload logs in anew, for tests that open a single report.
     */
    private static String report(String menu, Class<? extends android.app.Fragment> screen, int table, int n) throws Exception {
        return report(login(), menu, screen, table, n);
    }

    /**
     * Opens the menu entry on the given activity and reads the table whose id is given. This lets
     * several reports be opened in one login.
     */
    private static String report(SupervisorActivity a, String menu, Class<? extends android.app.Fragment> screen, int table, int n) throws Exception {
        return rows((DMSTableView) open(a, menu, screen).getView().findViewById(table), n);
    }

    /**
     * Turns a server amount into the comma-grouped form that the KPI reports show. Everything from
     * the first dot on is cut away, then the whole part is parsed and formatted with US grouping.
     * For example, "60000000.00" becomes "60000000" and then "60,000,000".
     */
    private static String money(String sql) throws Exception {
        return String.format(java.util.Locale.US, "%,d", Long.parseLong(query(sql).replaceAll("\\..*", "")));
    }

    @Test
    public void kpiDayShowsTodaysSalesOfEachSalesPerson() throws Exception {
        String rows = report("KPI ngày", ReportGSKPIDayView.class, R.id.tbReport, 3);
        // Today's sales of staff 1 are summed on the server and formatted by money, so the check
        // follows whatever orders the data holds for the current date.
        assertTrue(rows, rows.contains("Nguyễn Văn Bán | " ) && rows.contains(money(
                "SELECT SUM(AMOUNT) FROM SALE_ORDER WHERE STAFF_ID = 1 AND CAST(ORDER_DATE AS DATE) = CURRENT_DATE")));
        assertTrue(rows, rows.contains("Võ Thị Hàng") && rows.contains("Tổng"));
    }

    @Test
    public void kpiMonthAndRouteDayShowEachSalesPerson() throws Exception {
        SupervisorActivity a = login();
        String rows = report(a, "KPI tháng", ReportGSKPIMonthView.class, R.id.tbReport, 3);
        // The month KPI has fixed amounts. NVBH01 plans 60,000,000, and the total row reads
        // 105,000,000.
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | 60,000,000 | ") && rows.contains("Tổng | 105,000,000 | "));
        // The route report is opened in the same activity after the KPI report, so the tap below
        // opens the visits from this screen.
        DMSTableView route = open(a, "Lộ trình bán hàng", ReportGSRouteDayView.class).getView().findViewById(R.id.tbReport);
        rows = rows(route, 3);
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | ") && rows.contains("NVBH02 | Võ Thị Hàng | ") && rows.contains("Tổng | "));
        // Tapping the text view that shows NVBH01 opens that staff member's customer visits.
        find(route, TextView.class, "NVBH01").performClick();
        View visits = shown(a, CustomerRouteView.class).getView().findViewById(R.id.tbCustRouteDetail);
        await(() -> text(visits).contains(" | KH001 | Tạp hóa Minh Anh | 12 Lê Văn Sỹ, Quận 3, TP.HCM | "));
        // The pattern expects the header "STT | Mã KH | Tên khách hàng | Địa chỉ", then a row
        // number, then a code starting with KH00. So the first row right after the header must be
        // a customer visit.
        assertTrue(text(visits), text(visits).matches("STT \\| Mã KH \\| Tên khách hàng \\| Địa chỉ \\| \\d+ \\| KH00.*"));
    }

    @Test
    public void displayAndKeyshopReportsShowTheCustomersPrograms() throws Exception {
        SupervisorActivity a = login();
        String rows = report(a, "Báo cáo trưng bày", ReportGSCTTBView.class, R.id.tbReport, 5);
        assertTrue(rows, rows.contains("KH005 | Đại lý Phú Thọ | 210 Lý Thường Kiệt, Quận 11, TP.HCM | Võ Thị Hàng | Trưng bày kệ sữa | Mức A - 3 kệ | Đạt | "));
        // The keyshop report is read in the same login. It expects two rows, and its reward is
        // grouped with commas like the KPI reports.
        rows = report(a, "Báo cáo keyshop", SupervisorReportVipshop.class, R.id.tbReport, 2);
        assertTrue(rows, rows.contains("KH001 | Tạp hóa Minh Anh | Nguyễn Văn Bán | Keyshop Sữa tươi | Mức A | 5,000,000 | "));
    }

    @Test
    public void visitsAndCustomersWithoutSales() throws Exception {
        SupervisorActivity a = login();
        String rows = report(a, "Báo cáo ghé thăm", ReportSupervisorGheThamView.class, R.id.tbReport, 3);
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | ") && rows.contains("Tổng | "));
        // The two customer reports without sales read table tbCustomer, not tbReport. The summary
        // lists one row per staff member plus a total.
        rows = report(a, "KH chưa PSDS trong tháng", CustomerNotPSDSInMonthView.class, R.id.tbCustomer, 1);
        assertTrue(rows, rows.contains("KH020 | Tạp hóa Hương Lan | 56 Võ Văn Tần, Quận 3, TP.HCM | Nguyễn Văn Bán | "));
        rows = report(a, "Tổng hợp KH chưa PSDS", GeneralCustomerNotPSDSInMonthView.class, R.id.tbCustomer, 2);
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | ") && rows.contains("Tổng | "));
    }

    @Test
    public void pgAttendanceOfToday() throws Exception {
        String rows = report("Chấm công PG", ReportDayAttendance.class, R.id.tbReport, 2);
        // PG attendance shows the PG's code, name, the store as code and name, and the time 08:00.
        assertTrue(rows, rows.contains("PG01 | Lý Thị Mai | KH003 - Siêu thị mini Hòa Bình | 08:00"));
    }

    @Test
    public void mhttDayAndMonthShowEachSalesPerson() throws Exception {
        SupervisorActivity a = login();
        String rows = report(a, "MHTT ngày", ReportGSMhttDayView.class, R.id.tbReport, 3);
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | ") && rows.contains("Tổng | "));
        rows = report(a, "MHTT tháng", ReportGSMhttMonthView.class, R.id.tbReport, 3);
        assertTrue(rows, rows.contains("NVBH02 | Võ Thị Hàng | ") && rows.contains("Tổng | "));
    }

    @Test
    public void saleDailyOpensFromTheStaffMap() throws Exception {
        SupervisorActivity a = login();
        // The daily sales report is not opened from the menu. It is the "Đi tuyến" tab of the
        // staff position screen, which has to be opened first.
        open(a, "Vị trí nhân viên", com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffPositionRoutedView.class);
        String rows = rows((DMSTableView) tab(a, "Đi tuyến", ReportGSSaleDailyView.class).getView().findViewById(R.id.tbReport), 3);
        // The third column must equal the server's count of today's orders by staff 1.
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | " + query(
                "SELECT COUNT(*) FROM SALE_ORDER WHERE STAFF_ID = 1 AND CAST(ORDER_DATE AS DATE) = CURRENT_DATE") + " | "));
    }

    @Test
    public void kpiOfTheDayAndAccumulated() throws Exception {
        SupervisorActivity a = login();
        View v = open(a, "KPI ngày - lũy kế", ReportKPISupervisorView.class).getView();
        DMSTableView table = v.findViewById(R.id.tbReportKPI);
        String rows = rows(table, 2);
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | ") && rows.contains("NVBH02 | Võ Thị Hàng | "));
        // The plan is shown as plain digits, 105000000, without grouping. The sold value is only
        // required to be digits, since it depends on today's orders.
        assertEquals("105000000", ((TextView) v.findViewById(R.id.tvPlanDate)).getText().toString());
        String sold = ((TextView) v.findViewById(R.id.tvSoldDate)).getText().toString();
        assertTrue(sold, sold.matches("\\d+"));
        v.findViewById(R.id.rdAccumulate).performClick();
        // After the accumulated option is chosen, the table is reloaded and NVBH01's amount shows
        // as 60.000.000 with dots. That is the same amount the month KPI shows with commas.
        await(() -> text(table).contains("NVBH01 | Nguyễn Văn Bán | 60.000.000 | "));
    }

    @Test
    public void saleChartTotalsTheStaffsMonth() throws Exception {
        TextView total = open(login(), "Biểu đồ bán hàng", SaleChart.class).getView().findViewById(R.id.tvTotal);
        // The total is filled in only after the server answers, so the test waits until it holds
        // any text.
        await(() -> total.getText().length() > 0);
        // The displayed total is compared as digits only, with every non-digit stripped, so
        // "1.250.000" compares as "1250000". The expected sum takes TOTAL or, when TOTAL is null,
        // AMOUNT. It covers orders of NVBH01 and NVBH02 in shop 10 whose APPROVED is not 3, from
        // the first of the month through today.
        assertEquals(total.getText().toString(), query("SELECT CAST(SUM(COALESCE(o.TOTAL, o.AMOUNT)) AS BIGINT) FROM SALE_ORDER o"
                + " JOIN STAFF s ON s.STAFF_ID = o.STAFF_ID WHERE s.STAFF_CODE IN ('NVBH01', 'NVBH02') AND o.SHOP_ID = 10"
                + " AND o.APPROVED <> 3 AND o.ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)"
                + " AND CAST(o.ORDER_DATE AS DATE) <= CURRENT_DATE"), total.getText().toString().replaceAll("\\D", ""));
    }

    /**
     * The month's focus products, the day's routes and the daily sales of the staff map whose report fails on the
     * server: each screen's loading dialog closes all the same.
     */
    @Test
    public void failedReportsCloseTheLoadingDialog() throws Exception {
        SupervisorActivity a = login();
        // The pending answers are settled before the tables are dropped, so the requests made
        // while logging in do not meet the missing tables.
        answered();
        // each report's procedure reads a table that is gone: the server answers 500
        try (Connection c = StubServer.start().connect()) {
            // Both tables go in one statement, and each of the three reports below reads at least
            // one of them.
            c.createStatement().executeUpdate("DROP TABLE SALE_ORDER_DETAIL, VISIT_PLAN");
        }
        try {
            // Each report is opened, its failed answer is awaited, and the activity's progress
            // dialog must then be closed.
            open(a, "MHTT tháng", ReportGSMhttMonthView.class);
            answered();
            assertFalse(a.isShowProgressDialog());
            open(a, "Lộ trình bán hàng", ReportGSRouteDayView.class);
            answered();
            assertFalse(a.isShowProgressDialog());
            // The daily sales report again comes as a tab of the staff position screen, which is
            // opened first.
            open(a, "Vị trí nhân viên", com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffPositionRoutedView.class);
            tab(a, "Đi tuyến", ReportGSSaleDailyView.class);
            answered();
            assertFalse(a.isShowProgressDialog());
        } finally {
            // Reloading in finally brings the dropped tables back even when an assertion above
            // fails.
            StubServer.start().load();
        }
    }
}
