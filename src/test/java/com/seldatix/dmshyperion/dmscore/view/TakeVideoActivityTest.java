package com.seldatix.dmshyperion.dmscore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.dmscore.view.main.Delivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.seldatix.dmshyperion.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import stubs.server.StubServer;

/**
 * The video screen records a short clip with the front camera, records it on the server and uploads
 * the file, then closes with RESULT_OK for a supervisor's caller.
 */
@RunWith(AppTestRunner.class)
public class TakeVideoActivityTest {

    @Test
    public void recordAndSend() throws Exception {
        StubServer.start().load();
        Activity from = AppStart.loginAs("nvgh", "123456");
        // the device: a front camera that records 480p
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, 2, 1, 2000000, 30, 640, 480, 1, 1, 96000, 44100, 1));
        Intent intent = new Intent(from, TakeVideoActivity.class).putExtra("ACTIVITY_FRAGMENT", "SupervisorAfterLoginFragment");
        // the screen takes over every thread's uncaught exceptions; the next tests get theirs back
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            TakeVideoActivity video = Robolectric.buildActivity(TakeVideoActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            AppStart.await(video::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        String name = AppStart.query("SELECT FILE_NAME FROM CHECKER_IMAGE WHERE STAFF_ID = 801 AND OBJECT_TYPE = 2");
        assertTrue(name.startsWith("801_") && name.endsWith(".mp4"));
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM STUB_FILE WHERE FILE_NAME LIKE '" + name + "%'"));
    }
}
