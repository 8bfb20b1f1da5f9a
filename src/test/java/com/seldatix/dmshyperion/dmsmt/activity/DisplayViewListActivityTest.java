/*
 * Takes an inline display photo during a KH003 visit and follows it to three places: the counter
 * label on the screen, an MT_IMAGE row of object type 65 on the server, and the received file in
 * STUB_FILE, matched by file name. Camera and audio permissions are granted before check-in so the
 * take button can open the camera.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class DisplayViewListActivityTest {
    /** During the visit, an inline display photo: the camera writes it, the upload sends it, the server records it as kind 65. */
    @Test
    public void inlinePhotoIsUploadedAndRecorded() throws Exception {
        StubServer.start().load();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StoreMainActivity store = StoreVisitStart.checkedInAtKH003();
        store.findViewById(R.id.llDisplay).performClick();
        DisplayViewListActivity activity = StoreVisitStart.next(store, DisplayViewListActivity.class);
        TextView inline = activity.findViewById(R.id.tvInline);
        // Only the taken count before the slash is checked, going from 0 here to 1 below; the
        // total after it is left open.
        StoreVisitStart.await(() -> inline.getText().toString().startsWith("Hình inline: 0 / "));

        activity.findViewById(R.id.btnTakeInline).performClick();
        // takePhoto must follow the button press, which starts the camera request it answers.
        StoreVisitStart.takePhoto(activity);

        StoreVisitStart.await(() -> inline.getText().toString().startsWith("Hình inline: 1 / "));
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM MT_IMAGE WHERE CUSTOMER_ID = 103 AND OBJECT_TYPE = 65 AND STAFF_ID = 1"));
        // The file can arrive after the image row, so it is polled on its own; the join on
        // FIELD_NAME 'upfile' ties the received file to the recorded image.
        StoreVisitStart.await(() -> {
            try {
                return "1".equals(AppStart.query("SELECT COUNT(*) FROM STUB_FILE f JOIN MT_IMAGE i ON i.FILE_NAME = f.FILE_NAME AND f.FIELD_NAME = 'upfile'"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
