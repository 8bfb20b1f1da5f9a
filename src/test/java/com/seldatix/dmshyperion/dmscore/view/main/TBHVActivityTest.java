package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.dmscore.view.TBHVAfterLoginFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.CustomerNotPSDSInMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPISupervisorView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSSaleDailyView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPIDayMienManagerView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportTBHVSellInView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportVipshopView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffPositionRoutedView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.TBHVTakeAttendanceView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.ImageSearchTBHVView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVGsnppNvbhPositionView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVIntroduceProductView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVPromotionProgramView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;

import java.sql.Connection;

import stubs.server.StubServer;

/**
 * The TBHV: menu Trang chủ, Giám sát (opens first), Khách hàng, Danh mục, Đổi mật khẩu, Thoát.
 */
@RunWith(AppTestRunner.class)
public class TBHVActivityTest {

    /**
     * Login opens the daily sales of Giám sát, its rows as high as their texts; Trang chủ after
     * another screen shows the home, which keeps the NPPs that its KPI tile and the sell-in report
     * list.
     */
    @Test
    public void homeThenSellIn() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        assertEquals(6, tbhv.lstMenuItems.size());
        DMSTableRow sales = Delivery.awaitRow(RoleScreens.awaitScreen(tbhv, ReportGSSaleDailyView.class), R.id.tbReport, "Nguyễn Văn Bán");
        TextView cell = (TextView) sales.getChildAt(sales.getChildCount() - 1);
        AppStart.await(() -> cell.getHeight() >= cell.getLineHeight());
        RoleScreens.tapMenu(tbhv, 0, 1);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, CustomerNotPSDSInMonthView.class), "Tạp hóa Hương Lan");
        RoleScreens.tapMenu(tbhv, 0, 0);
        RoleScreens.awaitScreen(tbhv, TBHVAfterLoginFragment.class);
        AppStart.await(() -> GlobalInfo.getPreferencesListShopIdSellin(tbhv).length > 0);
        // the home's "KPI ngày" tile
        RoleScreens.awaitScreen(tbhv, TBHVAfterLoginFragment.class).getView().findViewById(R.id.btnDisplayList).performClick();
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportKPIDayMienManagerView.class), "Nguyễn Văn Bán");
        RoleScreens.tapMenu(tbhv, 0, 4);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportTBHVSellInView.class), "Sữa tươi 180ml");
    }

    /**
     * The other screens of Trang chủ (KPI and reward reports included), Giám sát and Khách hàng each
     * show what the server holds for the TBHV's NPP.
     */
    @Test
    public void reportsPositionsAndCustomers() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        RoleScreens.tapMenu(tbhv, 0, 1);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, CustomerNotPSDSInMonthView.class), "Tạp hóa Hương Lan");
        RoleScreens.tapMenu(tbhv, 0, 2);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportGSKPIDayView.class), "Võ Thị Hàng");
        RoleScreens.tapMenu(tbhv, 0, 3);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportGSKPIMonthView.class), "105,000,000");
        RoleScreens.tapMenu(tbhv, 0, 5);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportVipshopView.class), "Keyshop Sữa tươi");
        RoleScreens.tapMenu(tbhv, 0, 6);
        RoleScreens.awaitScreen(tbhv, ReportKPIQuick.class);
        RoleScreens.tapMenu(tbhv, 0, 7);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportKPISupervisorView.class), "Võ Thị Hàng");
        RoleScreens.tapMenu(tbhv, 0, 8);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, ReportRewardFragment.class), "Thưởng trưng bày");
        RoleScreens.tapMenu(tbhv, 1, 1);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, StaffPositionRoutedView.class), "Võ Thị Hàng");
        RoleScreens.tapMenu(tbhv, 2, 0);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, CustomerSaleList.class), "Tạp hóa Minh Anh");
    }

    /**
     * Attendance of Giám sát, then the map of supervisors and sales staff (262). The map moves with
     * an animation that a paused looper never ends, so nothing idles once it is open.
     */
    @Test
    public void attendanceAndPositions() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        AppStart.await(() -> GlobalInfo.getPreferencesListShopId(tbhv).length > 0);
        RoleScreens.tapMenu(tbhv, 1, 2);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, TBHVTakeAttendanceView.class), "NVBH01");
        tbhv.handleSwitchFragment(null, 262, TBHVController.getInstance());
        tbhv.getFragmentManager().executePendingTransactions();
        assertTrue(tbhv.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TBHVGsnppNvbhPositionView);
    }

    /**
     * Danh mục: the promotion programs of the TBHV's NPPs and the search of the photos taken today,
     * which refuses an end before the start.
     */
    @Test
    public void promotionsAndImageSearch() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        RoleScreens.tapMenu(tbhv, 3, 0);
        Delivery.awaitText(RoleScreens.awaitScreen(tbhv, TBHVPromotionProgramView.class), "KM_SUA_10T1");
        RoleScreens.tapMenu(tbhv, 3, 1);
        ImageSearchTBHVView search = RoleScreens.awaitScreen(tbhv, ImageSearchTBHVView.class);
        AppStart.await(() -> search.getView() != null
                && ((GridView) search.getView().findViewById(R.id.gvImageUserAlbumView)).getAdapter() != null
                && ((GridView) search.getView().findViewById(R.id.gvImageUserAlbumView)).getAdapter().getCount() > 1);
        // the customer name is matched without accents
        ((EditText) search.getView().findViewById(R.id.edCusName)).setText("Binh Minh");
        search.getView().findViewById(R.id.btSearch).performClick();
        AppStart.await(() -> ((GridView) search.getView().findViewById(R.id.gvImageUserAlbumView)).getAdapter().getCount() == 1);
        // a to-date before the from-date is refused
        ((EditText) search.getView().findViewById(R.id.edToDate)).setText("01/01/2020");
        search.getView().findViewById(R.id.btSearch).performClick();
        assertEquals(tbhv.getString(R.string.TEXT_REMIND_SEARCH_IMAGE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A product's introduction shows its pictures. */
    @Test
    public void productIntroduction() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        Bundle product = new Bundle();
        product.putString("productId", "1001");
        product.putString("productCode", "SP001");
        product.putString("productName", "Sữa tươi 180ml");
        ActionEvent e = new ActionEvent();
        e.sender = tbhv;
        e.viewData = product;
        e.action = 108;
        TBHVController.getInstance().handleSwitchFragment(e);
        TBHVIntroduceProductView intro = RoleScreens.awaitScreen(tbhv, TBHVIntroduceProductView.class);
        Delivery.awaitText(intro, "SP001 - Sữa tươi 180ml");
        AppStart.await(() -> intro.mediaList.size() > 0);
        assertTrue(intro.mediaList.get(0).url.endsWith(".jpg"));
    }

    /** The KPI of Trang chủ for the other NPP picked shows that NPP's staff, not those of the TBHV's own shop. */
    @Test
    public void kpiFollowsThePickedNpp() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        RoleScreens.tapMenu(tbhv, 0, 7);
        ReportKPISupervisorView kpi = RoleScreens.awaitScreen(tbhv, ReportKPISupervisorView.class);
        Delivery.awaitText(kpi, "Võ Thị Hàng");
        SupervisorStart.select(kpi.getView(), "NPP002 - NPP Gia Định");
        SupervisorStart.answered();
        String table = SupervisorStart.text(kpi.getView().findViewById(R.id.tbReportKPI));
        assertTrue(table, !table.contains("Võ Thị Hàng"));
        assertEquals("0", ((TextView) kpi.getView().findViewById(R.id.tvPlanDate)).getText().toString());
    }

    /** The sell-in report of Trang chủ whose report fails on the server: its loading dialog closes all the same. */
    @Test
    public void failedSellInClosesTheLoadingDialog() throws Exception {
        TBHVActivity tbhv = RoleScreens.tbhv();
        AppStart.await(() -> GlobalInfo.getPreferencesListShopIdSellin(tbhv).length > 0);
        // the report's procedure reads the sell-in orders, which are gone: the server answers 500
        try (Connection c = StubServer.start().connect()) {
            c.createStatement().executeUpdate("DROP TABLE SELLIN_ORDER");
        }
        try {
            RoleScreens.tapMenu(tbhv, 0, 4);
            RoleScreens.awaitScreen(tbhv, ReportTBHVSellInView.class);
            AppStart.await(AppStart::answered);
            assertFalse(tbhv.isShowProgressDialog());
        } finally {
            StubServer.start().load();
        }
    }
}
