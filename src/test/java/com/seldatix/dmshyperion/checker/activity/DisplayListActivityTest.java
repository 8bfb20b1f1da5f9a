/*
 * Covers display scoring from the store screen: the display list, the camera screen for one
 * display and the confirm screen, checked through the rows left in CHECKER_IMAGE, STUB_FILE and
 * CUSTOMER_DISPLAY. The yes helper is imported by RewardGiftActivityTest, so a change to it
 * affects both test classes.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.checker.CheckerApp.nextUnderCamera;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayListActivityTest {

    /**
     * Waits until the newest dialog is an AlertDialog that is showing before clicking its positive
     * button; clicking at once could hit an older dialog or none.
     */
    static void yes() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void photographedDisplayIsConfirmedPassed() throws Exception {
        StubServer.start().load();
        StoreMainActivityNew store = ChamTrungBayTrucTiepActivityTest.openStore(ChamTrungBayTrucTiepActivityTest.open(), 0);
        store.findViewById(R.id.store_main_btn_display).performClick();
        DisplayListActivity list = next(store);
        ListView displays = list.findViewById(R.id.lvDisplay);
        waitUntil(() -> displays.getAdapter() != null);
        assertEquals(2, displays.getAdapter().getCount());

        // getView builds a fresh row for position 0, and performClick fires only a listener set on
        // that row view, so this relies on the adapter attaching one rather than on the ListView's
        // item click.
        displays.getAdapter().getView(0, null, displays).performClick();
        DisplayListCameraActivity camera = nextUnderCamera(list);
        CheckerApp.takePhoto(camera);
        waitUntil(camera::isFinishing);
        assertEquals("201", query("SELECT DISPLAY_ID FROM CHECKER_IMAGE WHERE STAFF_ID = 701 AND CUSTOMER_ID = 101"));
        waitUntil(() -> !"0".equals(query("SELECT COUNT(*) FROM STUB_FILE WHERE FILE_SIZE > 0")));

        CheckerApp.returnTo(list, camera);
        DisplayListConfirmActivity confirm = next(list);
        confirm.findViewById(R.id.display_confirm_btn_success).performClick();
        yes();
        waitUntil(confirm::isFinishing);
        // Compare with the next test, where a refused fail leaves this same row at 20.
        assertEquals("22", query("SELECT STATUS FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = 101 AND DISPLAY_ID = 11"));
    }

    @Test
    public void failWithoutReasonIsRefused() throws Exception {
        StubServer.start().load();
        StoreMainActivityNew store = ChamTrungBayTrucTiepActivityTest.openStore(ChamTrungBayTrucTiepActivityTest.open(), 0);
        store.findViewById(R.id.store_main_btn_display).performClick();
        DisplayListActivity list = next(store);
        ListView displays = list.findViewById(R.id.lvDisplay);
        waitUntil(() -> displays.getAdapter() != null);
        displays.getAdapter().getView(0, null, displays).performClick();
        DisplayListCameraActivity camera = nextUnderCamera(list);
        // The fail button is pressed without a photo or a reason being entered; after the
        // confirmation, the screen must show the message checked below instead of moving on.
        camera.findViewById(R.id.display_camera_btn_fail).performClick();
        yes();
        waitUntil(() -> ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString().equals("Chưa nhập lý do không đạt!"));
        // The row is still at 20 after the refusal.
        assertEquals("20", query("SELECT STATUS FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = 101 AND DISPLAY_ID = 11"));
    }
}
