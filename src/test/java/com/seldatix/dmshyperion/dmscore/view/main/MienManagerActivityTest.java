package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Spinner;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.chart.MienManagerFastReportBarChart;
import com.seldatix.dmshyperion.dmscore.chart.MienManagerFastReportPieChart;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.dmscore.view.MienManagerAfterLoginFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPIDayMienManagerView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportMienManagerFastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;

import stubs.server.StubServer;

/**
 * The regional manager (mien): menu Trang chủ, Báo cáo (KPI ngày, báo cáo nhanh, two charts, KPI nhanh).
 */
@RunWith(AppTestRunner.class)
public class MienManagerActivityTest {

    /**
     * Login opens the home, which keeps the region's NPPs; the KPI report of the day lists the first
     * NPP's staff; then the quick KPI report.
     */
    @Test
    public void homeThenKpiOfTheDay() throws Exception {
        MienManagerActivity mien = (MienManagerActivity) AppStart.loginAs("mien", "123456");
        RoleScreens.awaitScreen(mien, MienManagerAfterLoginFragment.class);
        AppStart.await(() -> GlobalInfo.getPreferencesListShopId(mien).length > 0);
        RoleScreens.tapMenu(mien, 1, 0);
        Delivery.awaitText(RoleScreens.awaitScreen(mien, ReportKPIDayMienManagerView.class), "Nguyễn Văn Bán");
        RoleScreens.tapMenu(mien, 1, 4);
        RoleScreens.awaitScreen(mien, ReportKPIQuick.class);
        // the quick-access screen of the region is an activity, not the home fragment
        ActionEvent e = new ActionEvent();
        e.sender = mien;
        e.action = 701;
        UserController.getInstance().handleSwitchActivity(e);
        assertEquals(MienManagerAfterLoginActivity.class.getName(),
                shadowOf(mien).getNextStartedActivity().getComponent().getClassName());
    }

    /** The fast report of the region lists its areas; the charts draw the same figures. */
    @Test
    public void fastReportAndItsCharts() throws Exception {
        MienManagerActivity mien = (MienManagerActivity) AppStart.loginAs("mien", "123456");
        RoleScreens.tapMenu(mien, 1, 1);
        ReportMienManagerFastView report = RoleScreens.awaitScreen(mien, ReportMienManagerFastView.class);
        Delivery.awaitText(report, "Khu vực Đồng Nai");
        // an area chosen: its NPPs
        ((Spinner) report.getView().findViewById(R.id.spVung)).setSelection(2);
        Delivery.awaitText(report, "NPP Biên Hòa");
        RoleScreens.tapMenu(mien, 1, 2);
        Delivery.awaitText(RoleScreens.awaitScreen(mien, MienManagerFastReportPieChart.class), "Khu vực TP.HCM: ");
        RoleScreens.tapMenu(mien, 1, 3);
        MienManagerFastReportBarChart bar = RoleScreens.awaitScreen(mien, MienManagerFastReportBarChart.class);
        Delivery.awaitText(bar, "Khu vực Đồng Nai: " + mien.getString(R.string.TEXT_FAST_REPORT_PLAN) + " 30,000,000");
    }

    /** Checked in earlier today, the manager checks out from a fresh home: the check-out is confirmed. */
    @Test
    public void checkoutAfterAnEarlierCheckin() throws Exception {
        StubServer.start().load();
        try (Connection c = StubServer.start().connect()) {
            c.createStatement().executeUpdate("INSERT INTO STAFF_ATTENDANCE (STAFF_ID, WORK_DATE, SHOP_ID, CHECKIN_TIME)"
                    + " VALUES (5, CURRENT_DATE, 10, DATEADD('MINUTE', 480, CAST(CURRENT_DATE AS TIMESTAMP)))");
        }
        MienManagerActivity mien = (MienManagerActivity) AppStart.loginAs("mien", "123456");
        MienManagerAfterLoginFragment home = RoleScreens.awaitScreen(mien, MienManagerAfterLoginFragment.class);
        home.getView().findViewById(R.id.btnCheckout).performClick();
        AppStart.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) d).getMessage()).endsWith("checkout thành công")) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The KPI of the day and the fast report whose report fails on the server: each screen's loading dialog closes
     * all the same.
     */
    @Test
    public void failedReportsCloseTheLoadingDialog() throws Exception {
        MienManagerActivity mien = (MienManagerActivity) AppStart.loginAs("mien", "123456");
        RoleScreens.awaitScreen(mien, MienManagerAfterLoginFragment.class);
        AppStart.await(() -> GlobalInfo.getPreferencesListShopId(mien).length > 0);
        AppStart.await(AppStart::answered);
        // both reports' procedures read the staff plans, which are gone: the server answers 500
        try (Connection c = StubServer.start().connect()) {
            c.createStatement().executeUpdate("DROP TABLE STAFF_PLAN");
        }
        try {
            RoleScreens.tapMenu(mien, 1, 0);
            RoleScreens.awaitScreen(mien, ReportKPIDayMienManagerView.class);
            AppStart.await(AppStart::answered);
            assertFalse(mien.isShowProgressDialog());
            RoleScreens.tapMenu(mien, 1, 1);
            RoleScreens.awaitScreen(mien, ReportMienManagerFastView.class);
            AppStart.await(AppStart::answered);
            assertFalse(mien.isShowProgressDialog());
        } finally {
            StubServer.start().load();
        }
    }
}
