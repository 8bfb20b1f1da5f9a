/*
 * Follows a display from scoring to reward. With the photo count raised to two, one photo leaves
 * the camera screen open, and a success there leads to the gift screen. Saving that screen is
 * checked through the display status and the summed reward quantity.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.checker.CheckerApp.nextUnderCamera;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static com.seldatix.dmshyperion.checker.activity.DisplayListActivityTest.yes;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardGiftActivityTest {

    @Test
    public void passedDisplayIsRewardedWithItsLevelsProducts() throws Exception {
        StubServer.start().load();
        StoreMainActivityNew store = ChamTrungBayTrucTiepActivityTest.openStore(ChamTrungBayTrucTiepActivityTest.open(), 0);
        // two photos a display for this checker, so the scoring screen stays open after the first
        RuntimeEnvironment.getApplication().getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE).edit().putString("imageCount", "2").commit();
        // commit, unlike apply, writes the preference before returning, so the value is in place
        // before the display button is clicked.
        store.findViewById(R.id.store_main_btn_display).performClick();
        DisplayListActivity list = next(store);
        ListView displays = list.findViewById(R.id.lvDisplay);
        waitUntil(() -> displays.getAdapter() != null);
        displays.getAdapter().getView(0, null, displays).performClick();
        DisplayListCameraActivity camera = nextUnderCamera(list);
        CheckerApp.takePhoto(camera);
        // The test takes the next button becoming visible as its sign that the first photo is done
        // and more are expected; it does not wait for the screen to finish here.
        waitUntil(() -> camera.findViewById(R.id.display_camera_btn_next).getVisibility() == View.VISIBLE);

        camera.findViewById(R.id.display_camera_btn_success).performClick();
        yes();
        waitUntil(camera::isFinishing);
        RewardGiftActivity gift = next(camera);
        ListView products = gift.findViewById(R.id.lvGiftProduct);
        waitUntil(() -> products.getAdapter() != null);
        assertEquals(2, products.getAdapter().getCount());

        gift.findViewById(R.id.reward_gift_btn_save).performClick();
        yes();
        // Both checks are polled rather than read once; the quantity is summed over all
        // CUSTOMER_REWARD rows for level 201, so 36 may come from several rows.
        waitUntil(() -> "32".equals(query("SELECT STATUS FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = 101 AND DISPLAY_ID = 11")));
        waitUntil(() -> "36".equals(query("SELECT SUM(QUANTITY) FROM CUSTOMER_REWARD WHERE CUSTOMER_ID = 101 AND DISPLAY_LEVEL_ID = 201")));
    }
}
