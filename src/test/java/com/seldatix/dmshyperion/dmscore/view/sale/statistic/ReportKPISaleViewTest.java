package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.aso.ReportASOView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportKPISaleViewTest {
    /**
     * KPI of the day, of the month (the month's sales) and the quick KPI page (the month's sales
     * against the plan), and the month's active customers (a customer's sales of the month), from
     * the menu.
     */
    @Test
    public void showsKpiAndAsoReports() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        ReportKPISaleView day = SaleStart.open(a, "Báo cáo", "KPI ngày", ReportKPISaleView.class);
        awaitText(day.getView(), "Tạp hóa Minh Anh");
        ReportKPIStaffMonthView month = SaleStart.open(a, "Báo cáo", "KPI tháng", ReportKPIStaffMonthView.class);
        awaitText(month.getView(), "60000000");
        awaitText(month.getView(), monthSales(""));
        ReportKPIQuick quick = SaleStart.open(a, "Báo cáo", "KPI nhanh", ReportKPIQuick.class);
        String page = shadowOf((WebView) quick.getView().findViewById(R.id.webViewReportKPIQuick)).getLastLoadedUrl();
        assertEquals("http://downloadapp.example/hyperion/kpisale/index.html?shopid=10&userid=1", page);
        // what the web view shows: the page of nvbh with the month's sales against the plan
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<td>Doanh số</td><td>60000000</td><td>" + monthSales("") + "</td>"));
        }
        ReportASOView aso = SaleStart.open(a, "Báo cáo", "ASO khách hàng", ReportASOView.class);
        awaitText(aso.getView(), "Tạp hóa Minh Anh");
        awaitText(SaleStart.row(aso.getView(), "Tạp hóa Minh Anh"), monthSales(" AND CUSTOMER_ID = 101"));
    }

    /** nvbh's sales (orders not cancelled) of this month, as the reports show them. */
    private static String monthSales(String where) {
        return AppStart.query("SELECT CAST(COALESCE(SUM(COALESCE(TOTAL, AMOUNT)), 0) AS BIGINT) FROM SALE_ORDER"
                + " WHERE STAFF_ID = 1 AND APPROVED <> 3 AND ORDER_DATE >= DATE_TRUNC('MONTH', CURRENT_DATE)" + where);
    }

    /** The focus products (MHTT) of the day and of the month from the visit screen. */
    @Test
    public void showsFocusProductsOfTheMonth() throws Exception {
        QuickAccessView visit = SaleStart.visitMinhAnh();
        visit.getView().findViewById(R.id.btnMhttDay).performClick();
        ReportStaffMhttDayView day = SaleStart.shown(visit.getActivity(), ReportStaffMhttDayView.class);
        awaitText(day.getView(), "700000");
        visit = SaleStart.visitMinhAnh();
        visit.getView().findViewById(R.id.btnMhttMonth).performClick();
        ReportStaffMhttMonthView mhtt = SaleStart.shown(visit.getActivity(), ReportStaffMhttMonthView.class);
        awaitText(mhtt.getView(), "Sữa tươi 180ml");
    }

    /**
     * The focus products of the day (from the visit screen), the KPI of the month and the month's active customers
     * (from the menu) whose report fails on the server: each screen's loading dialog closes all the same.
     */
    @Test
    public void failedReportsCloseTheLoadingDialog() throws Exception {
        QuickAccessView visit = SaleStart.visitMinhAnh();
        SalesPersonActivity a = (SalesPersonActivity) visit.getActivity();
        // each report's procedure reads a table that is gone: the server answers 500
        try (Connection c = StubServer.start().connect()) {
            c.createStatement().executeUpdate("DROP TABLE FOCUS_PRODUCT, STAFF_PLAN, VISIT_PLAN");
        }
        try {
            visit.getView().findViewById(R.id.btnMhttDay).performClick();
            SaleStart.shown(a, ReportStaffMhttDayView.class);
            AppStart.await(AppStart::answered);
            assertFalse(a.isShowProgressDialog());
            SaleStart.open(a, "Báo cáo", "KPI tháng", ReportKPIStaffMonthView.class);
            AppStart.await(AppStart::answered);
            assertFalse(a.isShowProgressDialog());
            SaleStart.open(a, "Báo cáo", "ASO khách hàng", ReportASOView.class);
            AppStart.await(AppStart::answered);
            assertFalse(a.isShowProgressDialog());
        } finally {
            StubServer.start().load();
        }
    }
}
