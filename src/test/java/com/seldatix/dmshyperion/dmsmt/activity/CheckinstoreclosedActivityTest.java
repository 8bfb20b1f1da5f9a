/*
 * Reports store KH003 closed from its store screen, and the rep's position decides the outcome.
 * Near the store, the camera intent is launched, the test writes the photo itself and hands the
 * result back, and the server ends up with a checker image and a visit span already checked out.
 * Far away, a distance dialog appears instead and no visit span is written. The open helper sets
 * the position, camera permissions and camera feature before logging in, so they are in place
 * before the screen is reached.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CheckinstoreclosedActivityTest {
    /** Standing at (lat, lng), the rep reports store KH003 closed from its store screen. */
    private static CheckinstoreclosedActivity open(double lat, double lng) throws Exception {
        // The position must be set before the screen opens: the second test gets its distance
        // dialog without pressing anything after opening.
        StoreVisitStart.standAt(lat, lng);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreMainActivity store = (StoreMainActivity) StoreVisitStart.openStore(main, "KH003");
        store.findViewById(R.id.store_main_btn_storeclosed).performClick();
        return StoreVisitStart.next(store, CheckinstoreclosedActivity.class);
    }

    /** At a closed store the rep photographs it: the photo is recorded and the server holds a visit that ends at once. */
    @Test
    public void closedStoreIsPhotographedAndVisited() throws Exception {
        StubServer.start().load();
        // These coordinates are within the allowed distance of KH003, so the next activity started
        // for a result is the camera.
        CheckinstoreclosedActivity closed = open(10.7750, 106.6850);

        ShadowActivity.IntentForResult toCamera = shadowOf(closed).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        Uri picture = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs, so the test writes a small JPEG where the photo would land: the
        // app's pictures directory, under the last path segment of the EXTRA_OUTPUT URI.
        File file = new File(closed.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picture.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // A null data intent matches a camera that saved its picture to EXTRA_OUTPUT rather than
        // returning it.
        shadowOf(closed).receiveResult(toCamera.intent, Activity.RESULT_OK, null);

        // The screen finishing marks the end of its work, so the counts are read only after that.
        StoreVisitStart.await(closed::isFinishing);
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM CHECKER_IMAGE WHERE STAFF_ID = 1 AND CUSTOMER_ID = 103 AND DISPLAY_ID = 38"));
        // A set CHECKOUT_TIME on today's span is what shows that the visit was ended at once
        // rather than left open.
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND CUSTOMER_ID = 103"
                + " AND VISIT_DATE = CURRENT_DATE AND CHECKOUT_TIME IS NOT NULL"));
    }

    /** Farther than the allowed distance from the store, the camera does not open and no visit is recorded. */
    @Test
    public void tooFarFromTheStoreIsRefused() throws Exception {
        StubServer.start().load();
        // These coordinates are well past the 200 m limit that the expected dialog names.
        CheckinstoreclosedActivity closed = open(10.8010, 106.7100);
        StoreVisitStart.await(() -> "check vị trí Quá 200.0m, vui lòng thử lại".equals(StoreVisitStart.lastDialogText()));
        // Every activity started for a result is drained, so a camera intent anywhere in the queue
        // fails the test, not just one in first place.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(closed).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        // Checks that no span exists at all for today, not merely an unfinished one.
        assertEquals("0", AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND CUSTOMER_ID = 103 AND VISIT_DATE = CURRENT_DATE"));
    }
}
