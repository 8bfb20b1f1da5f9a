/*
 * Checks the reward photo path. Choosing spinner entry 1 changes the store list, and the first
 * store is opened. Its single reward row leads to a camera screen, where one photo leaves a
 * CHECKER_IMAGE row for customer 105 and a non-empty STUB_FILE row.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.checker.CheckerApp.nextUnderCamera;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardListActivityTest {

    @Test
    public void rewardPhotoOfAPassedDisplayReachesTheServer() throws Exception {
        StubServer.start().load();
        ChamTrungBayTrucTiepActivity stores = ChamTrungBayTrucTiepActivityTest.open();
        CheckerApp.at(10.7680, 106.6560);
        ListView customers = stores.findViewById(R.id.lvListStore);
        ((Spinner) stores.findViewById(R.id.spNPP)).setSelection(1);
        // Waits for exactly two rows after the selection; the adapter must already be set here,
        // since the lambda calls getCount on it without a null check.
        waitUntil(() -> customers.getAdapter().getCount() == 1 + 1);
        StoreMainActivityNew store = ChamTrungBayTrucTiepActivityTest.openStore(stores, 0);

        store.findViewById(R.id.store_main_btn_reward).performClick();
        RewardListActivity rewards = next(store);
        ListView displays = rewards.findViewById(R.id.lvReward);
        waitUntil(() -> displays.getAdapter() != null);
        assertEquals(1, displays.getAdapter().getCount());
        displays.getAdapter().getView(0, null, displays).performClick();
        RewardListCameraActivity camera = nextUnderCamera(rewards);
        CheckerApp.takePhoto(camera);
        // One wait covers both conditions, so the DISPLAY_ID query below runs only after the
        // screen has finished and a file row with a positive size exists.
        waitUntil(() -> camera.isFinishing() && !"0".equals(query("SELECT COUNT(*) FROM STUB_FILE WHERE FILE_SIZE > 0")));
        assertEquals("201", query("SELECT DISPLAY_ID FROM CHECKER_IMAGE WHERE STAFF_ID = 701 AND CUSTOMER_ID = 105"));
    }
}
