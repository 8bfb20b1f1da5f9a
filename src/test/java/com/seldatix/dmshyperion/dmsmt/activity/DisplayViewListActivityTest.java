package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.Jobs;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@Config(application = GlobalInfo.class)
public class DisplayViewListActivityTest {
    /** An inline display photo: the camera writes it, the upload sends it, the server records it as kind 65. */
    @Test
    public void inlinePhotoIsUploadedAndRecorded() throws Exception {
        StubServer.start().load();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE).edit()
                .putString("staffId", "1").putString("shopId", "10").putString("staff", "nvbh").apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent open = new Intent(app, DisplayViewListActivity.class).putExtra("CUSTOMER_ID", "101").putExtra("SHORT_CODE", "KH001")
                .putExtra("CUSTOMER_NAME", "Tạp hóa Minh Anh").putExtra("NO_INLINE", "3").putExtra("NO_OUTLINE", "3");
        DisplayViewListActivity activity = Robolectric.buildActivity(DisplayViewListActivity.class, open).setup().get();
        TextView inline = activity.findViewById(R.id.tvInline);
        Jobs.await(() -> "Hình inline: 0 / 3".contentEquals(inline.getText()));

        activity.findViewById(R.id.btnTakeInline).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class, toCamera.intent).setup().get();
        Jobs.await(() -> true);
        camera.findViewById(R.id.image_capture_button).performClick();
        Jobs.await(camera::isFinishing);
        shadowOf(activity).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        Jobs.await(() -> "Hình inline: 1 / 3".contentEquals(inline.getText()));
        assertEquals("1", Jobs.query("SELECT COUNT(*) FROM MT_IMAGE WHERE CUSTOMER_ID = 101 AND OBJECT_TYPE = 65 AND STAFF_ID = 1"));
        Jobs.await(() -> {
            try {
                return "1".equals(Jobs.query("SELECT COUNT(*) FROM STUB_FILE f JOIN MT_IMAGE i ON i.FILE_NAME = f.FILE_NAME AND f.FIELD_NAME = 'upfile'"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
