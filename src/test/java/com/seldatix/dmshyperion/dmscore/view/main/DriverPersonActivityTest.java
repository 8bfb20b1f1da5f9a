/*
 * Runs the delivery staff member nvgh through the order list, packages, export slips and money
 * collected. Each test works through the Delivery helpers: it taps menus and cells, feeds scans
 * and camera answers straight into fragments, and waits for screens, rows and dialogs. It then
 * reads the stub server's tables by SQL to check what was stored. Tests that change data call
 * load() first. The two that break a server table do so inside try/finally and call load() again
 * afterwards. takePhoto is shared by the package and slip tests and carries the whole camera round
 * trip from the capture button to the album.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.TakePhotoActivity;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListOrderDriver;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListPOChange;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListPOChangeDetail;
import com.seldatix.dmshyperion.dmscore.view.nvgh.OrderInfoDriver;
import com.seldatix.dmshyperion.dmscore.view.nvgh.OrderTypeAccept;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ReportCollectingMoney;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ReportRepositoryCard;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ReportRepositoryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;

import stubs.server.StubServer;

/**
 * The driver (nvgh): menu Giao hàng with the order list (opens first), the export slips and the
 * money collected.
 */
@RunWith(AppTestRunner.class)
public class DriverPersonActivityTest {

    /** Today's orders; an order's packages and what is left to pack; a package's products. */
    @Test
    public void ordersAndPackages() throws Exception {
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        // The driver's menu has a single group; the slip list and the money report are children 1
        // and 2 of group 0.
        assertEquals(1, driver.lstMenuItems.size());
        ListOrderDriver orders = Delivery.awaitScreen(driver, ListOrderDriver.class);
        Delivery.awaitRow(orders, R.id.tbOrder, "DH8001");
        // Only the order-code cell opens the order's packages; a tap elsewhere on the row is not
        // used.
        Delivery.awaitRow(orders, R.id.tbOrder, "DH8002").findViewById(R.id.tvDH).performClick();
        ListPOChange packages = Delivery.awaitScreen(driver, ListPOChange.class);
        // The products left to pack and the packages are separate tables on the same screen.
        Delivery.awaitRow(packages, R.id.tbListPOChange, "Bánh quy bơ 200g");
        Delivery.awaitRow(packages, R.id.tbListPo, "PO000003").findViewById(R.id.tvPOCode).performClick();
        Delivery.awaitRow(Delivery.awaitScreen(driver, ListPOChangeDetail.class), R.id.tbListPoDetail, "Sữa chua ăn 100g");
    }

    /** A package whose products the server fails to answer: the loading dialog closes once the request is answered. */
    @Test
    public void packageDetailFails() throws Exception {
        StubServer.start().load();
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        ListOrderDriver orders = Delivery.awaitScreen(driver, ListOrderDriver.class);
        Delivery.awaitRow(orders, R.id.tbOrder, "DH8002").findViewById(R.id.tvDH).performClick();
        ListPOChange packages = Delivery.awaitScreen(driver, ListPOChange.class);
        // The row is found while the table is still intact, so only the package detail request
        // meets the broken table.
        DMSTableRow packageRow = Delivery.awaitRow(packages, R.id.tbListPo, "PO000003");
        // Pending requests of the package list must finish first, or they too could run against
        // the renamed table.
        AppStart.await(AppStart::answered);
        try (Connection c = StubServer.start().connect()) {
            // With the detail table renamed, the server cannot answer the package's products,
            // which gives the failing request.
            c.createStatement().executeUpdate("ALTER TABLE DELIVERY_PO_DETAIL RENAME TO DELIVERY_PO_DETAIL_GONE");
        }
        try {
            packageRow.findViewById(R.id.tvPOCode).performClick();
            Delivery.awaitScreen(driver, ListPOChangeDetail.class);
            AppStart.await(AppStart::answered);
            // The loading dialog must close even though the detail request failed.
            assertFalse(driver.isShowProgressDialog());
        } finally {
            // load() runs whatever happened above, so later tests do not see the renamed table.
            StubServer.start().load();
        }
    }

    /** A from-date after the to-date is refused before the orders are asked for. */
    @Test
    public void fromDateAfterToDate() throws Exception {
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        ListOrderDriver orders = Delivery.awaitScreen(driver, ListOrderDriver.class);
        // 86400000 ms is one day, so this is tomorrow in the screen's dd/MM/yyyy format and later
        // than the to-date the screen was left with.
        String tomorrow = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        ((EditText) orders.getView().findViewById(R.id.edTN)).setText(tomorrow);
        orders.getView().findViewById(R.id.btSearch).performClick();
        // The dialog text proves that the search was refused on the device.
        Delivery.awaitDialog("Từ ngày không được lớn hơn đến ngày");
    }

    /** A scanned package the warehouse released is taken, then reported as not delivered. */
    @Test
    public void takeAndReportPackage() throws Exception {
        StubServer.start().load();
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        // Scanning a package code on the order list opens that package's order information.
        Delivery.scan(Delivery.awaitScreen(driver, ListOrderDriver.class), "PO000001");
        OrderInfoDriver info = Delivery.awaitScreen(driver, OrderInfoDriver.class);
        Delivery.awaitRow(info, R.id.tbOrder, "Sữa tươi 180ml");
        // The status section stays hidden until the package is taken, so the button below takes
        // the package rather than reporting it.
        AppStart.await(() -> info.getView().findViewById(R.id.llStatusOrder).getVisibility() == View.GONE);
        info.getView().findViewById(R.id.btSuccess).performClick();
        Delivery.awaitDialog("Đã nhận kiện hàng PO000001");
        // Taking a released package sets its status to 10.
        assertEquals("10", AppStart.query("SELECT STATUS FROM DELIVERY_PO WHERE PO_BARCODE = 'PO000001'"));

        // Switches the driver back to the order list so the same package can be scanned again, now
        // as already taken.
        driver.handleSwitchFragment(null, 718, com.seldatix.dmshyperion.dmscore.controller.DriverController.getInstance());
        Delivery.scan(Delivery.awaitScreen(driver, ListOrderDriver.class), "PO000001");
        OrderInfoDriver again = Delivery.awaitScreen(driver, OrderInfoDriver.class);
        Spinner status = again.getView().findViewById(R.id.spStatus);
        // Once the package is taken, the status spinner offers two entries; entry 1 is the
        // not-delivered choice.
        AppStart.await(() -> status.getAdapter() != null && status.getAdapter().getCount() == 2);
        status.setSelection(1);
        ((EditText) again.getView().findViewById(R.id.edtNote)).setText("Cửa hàng đóng cửa");
        Spinner reason = again.getView().findViewById(R.id.spReason);
        // The reason spinner is enabled and filled with four reasons only after the not-delivered
        // status is chosen.
        AppStart.await(() -> reason.isEnabled() && reason.getAdapter() != null && reason.getAdapter().getCount() == 4);
        reason.setSelection(1);
        AppStart.await(() -> true);
        again.getView().findViewById(R.id.btSuccess).performClick();
        Delivery.awaitDialog("Cập nhật trạng thái giao hàng thành công");
        Delivery.awaitScreen(driver, ListOrderDriver.class);
        // Reported as not delivered, the package's status is 2.
        assertEquals("2", AppStart.query("SELECT STATUS FROM DELIVERY_PO WHERE PO_BARCODE = 'PO000001'"));
        // The stored note joins the chosen reason and the typed note with " - ": "Khách hàng không
        // có nhà" + " - " + "Cửa hàng đóng cửa".
        assertEquals("Khách hàng không có nhà - Cửa hàng đóng cửa", AppStart.query("SELECT NOTE FROM DELIVERY_PO WHERE PO_BARCODE = 'PO000001'"));
    }

    /** A photo of a scanned package reaches the server, under no order, and shows in the package's album. */
    @Test
    public void photoOfPackage() throws Exception {
        StubServer.start().load();
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        Delivery.scan(Delivery.awaitScreen(driver, ListOrderDriver.class), "PO000002");
        OrderInfoDriver info = Delivery.awaitScreen(driver, OrderInfoDriver.class);
        Delivery.awaitRow(info, R.id.tbOrder, "Nước cam 330ml");
        takePhoto(driver, info);
        String name = AppStart.query("SELECT FILE_NAME FROM DELIVERY_PO_IMAGE WHERE PO_BARCODE = 'PO000002'");
        // 801 is the staff id that the queries in these tests use for nvgh, so the file name
        // starts with the driver's id.
        assertTrue(name.startsWith("801_"));
        // An empty ORDER_NUMBER means the photo is kept for the package alone.
        assertEquals("", AppStart.query("SELECT ORDER_NUMBER FROM DELIVERY_PO_IMAGE WHERE PO_BARCODE = 'PO000002'"));
        // The uploaded file is held in STUB_FILE under the same name, so the upload as well as the
        // record reached the server.
        assertEquals(name, AppStart.query("SELECT FILE_NAME FROM STUB_FILE WHERE FILE_NAME = '" + name + "'"));
    }

    /**
     * Taps the screen's capture, saves the camera's picture, hands the camera's answer (RESULT_OK) back
     * to the screen and waits until the photo shows in the screen's album.
     */
    private static void takePhoto(DriverPersonActivity driver, Fragment screen) throws Exception {
        // The capture button only starts the camera when the device reports a camera.
        shadowOf(driver.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7890);
        here.setLongitude(106.6780);
        here.setTime(System.currentTimeMillis());
        // A fresh GPS fix is set as the last known location, so one is at hand when the photo is
        // taken.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        screen.getView().findViewById(R.id.btnCapture).performClick();
        // The capture is started for a result, and its request code is needed to hand the answer
        // back below.
        ShadowActivity.IntentForResult camera = shadowOf(driver).getNextStartedActivityForResult();
        assertNotNull(camera);
        // The camera screen is built from the very intent the capture started, so it gets the same
        // extras.
        TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, camera.intent).setup().get();
        // the camera hands over its picture; the screen offers Lưu
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The private picture callback is fetched by reflection and fed a small JPEG, as the
        // camera would deliver after a shot.
        Field taken = TakePhotoActivity.class.getDeclaredField("mPicture");
        taken.setAccessible(true);
        ((Camera.PictureCallback) taken.get(photo)).onPictureTaken(jpeg.toByteArray(), null);
        photo.findViewById(R.id.button_save).performClick();
        AppStart.await(photo::isFinishing);
        // Saving must close the camera screen with RESULT_OK before its result intent is used.
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

        // The camera's answer is handed back with the original request code, as the system would
        // deliver it.
        screen.onActivityResult(camera.requestCode, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        GridView album = screen.getView().findViewById(R.id.gvAlbumInline);
        // One photo taken gives an album of exactly one picture.
        AppStart.await(() -> album.getAdapter() != null && album.getAdapter().getCount() == 1);
    }

    /** Export slips of today; a customer's slip lines, confirmed as delivered with the money collected. */
    @Test
    public void exportSlips() throws Exception {
        StubServer.start().load();
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        Delivery.tapMenu(driver, 0, 1);
        ReportRepositoryCard slips = Delivery.awaitScreen(driver, ReportRepositoryCard.class);
        Delivery.awaitRow(slips, R.id.tbOrder, "PXK8002").findViewById(R.id.tvShortCode).performClick();
        ReportRepositoryDetail detail = Delivery.awaitScreen(driver, ReportRepositoryDetail.class);
        Delivery.awaitRow(detail, R.id.tbOrder, "Bánh quy bơ 200g");
        // The amount field is filled in with the slip's total of 826000 before Accept is tapped.
        AppStart.await(() -> "826000".equals(((EditText) detail.getView().findViewById(R.id.edtAmount)).getText().toString()));
        detail.getView().findViewById(R.id.btAccept).performClick();
        Delivery.awaitDialog("Xác nhận 1 phiếu xuất thành công");
        Delivery.awaitScreen(driver, ReportRepositoryCard.class);
        // FN_STATUS 1 marks the slip as delivered.
        assertEquals("1", AppStart.query("SELECT FN_STATUS FROM DELIVERY_ORDER WHERE SLIP_NUMBER = 'PXK8002'"));
        // The collected amount is stored with two decimals, so 826000 reads back as 826000.00.
        assertEquals("826000.00", AppStart.query("SELECT COLLECTED FROM DELIVERY_ORDER WHERE SLIP_NUMBER = 'PXK8002'"));
    }

    /** "Xác nhận" of the slip list: its photo shows in its album; every slip not yet confirmed is confirmed, here as not delivered. */
    @Test
    public void acceptAllSlips() throws Exception {
        StubServer.start().load();
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        Delivery.tapMenu(driver, 0, 1);
        ReportRepositoryCard slips = Delivery.awaitScreen(driver, ReportRepositoryCard.class);
        Delivery.awaitRow(slips, R.id.tbOrder, "PXK8001");
        // Accept on the list, not on a slip, confirms every slip still open.
        slips.getView().findViewById(R.id.btAccept).performClick();
        OrderTypeAccept accept = Delivery.awaitScreen(driver, OrderTypeAccept.class);
        takePhoto(driver, accept);
        ((Spinner) accept.getView().findViewById(R.id.spStatus)).setSelection(1);
        AppStart.await(() -> true);
        accept.getView().findViewById(R.id.btSuccess).performClick();
        // Three slips were open after load(), so the dialog reports 3.
        Delivery.awaitDialog("Xác nhận 3 phiếu xuất thành công");
        Delivery.awaitScreen(driver, ReportRepositoryCard.class);
        // No slip of the driver is left without a final status.
        assertEquals("0", AppStart.query("SELECT COUNT(*) FROM DELIVERY_ORDER WHERE DELIVERY_STAFF_ID = 801 AND FN_STATUS IS NULL"));
        // Not delivered is stored as FN_STATUS 2, unlike the 1 of a delivered slip.
        assertEquals("2", AppStart.query("SELECT FN_STATUS FROM DELIVERY_ORDER WHERE SLIP_NUMBER = 'PXK8003'"));
    }

    /** Leaving the camera of "Xác nhận" without a photo goes back to the screen; the camera does not open again. */
    @Test
    public void cameraLeftWithoutPhoto() throws Exception {
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        Delivery.tapMenu(driver, 0, 1);
        ReportRepositoryCard slips = Delivery.awaitScreen(driver, ReportRepositoryCard.class);
        Delivery.awaitRow(slips, R.id.tbOrder, "PXK8001");
        slips.getView().findViewById(R.id.btAccept).performClick();
        OrderTypeAccept accept = Delivery.awaitScreen(driver, OrderTypeAccept.class);
        shadowOf(driver.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Activities started earlier are cleared, so the check below sees only what the capture
        // starts.
        shadowOf(driver).clearNextStartedActivities();
        accept.getView().findViewById(R.id.btnCapture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(driver).getNextStartedActivityForResult();
        assertNotNull(camera);
        // A cancelled camera answers with no intent at all, and the screen must accept that.
        accept.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
        // After the cancel no second camera request is made.
        assertNull(shadowOf(driver).getNextStartedActivityForResult());
    }

    /** The money collected on the slips delivered since yesterday. */
    @Test
    public void moneyCollected() throws Exception {
        DriverPersonActivity driver = (DriverPersonActivity) AppStart.loginAs("nvgh", "123456");
        Delivery.tapMenu(driver, 0, 2);
        ReportCollectingMoney money = Delivery.awaitScreen(driver, ReportCollectingMoney.class);
        // From-date yesterday widens the search to slips delivered since then, which includes
        // PXK8004.
        String yesterday = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        ((EditText) money.getView().findViewById(R.id.edTN)).setText(yesterday);
        money.getView().findViewById(R.id.btSearch).performClick();
        Delivery.awaitRow(money, R.id.tbOrder, "PXK8004");
        // The PXK8004 row must show the 480000 collected on that slip.
        assertTrue(Delivery.texts(Delivery.awaitRow(money, R.id.tbOrder, "PXK8004")).contains("480000"));
    }
}
