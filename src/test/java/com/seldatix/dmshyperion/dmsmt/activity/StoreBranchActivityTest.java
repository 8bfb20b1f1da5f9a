/*
 * Covers the branch screen reached from menu item 8 of the start screen: checking in and out,
 * uploading a branch photo, and the limit of two photos a day. The open helper grants camera,
 * audio and storage permissions and declares a camera before logging in, then waits for the store
 * list so the menu is used on a loaded screen. NATIVE graphics mode makes Robolectric decode and
 * draw bitmaps as a device would.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreBranchActivityTest {
    private static StoreBranchActivity open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 8);
        return StoreVisitStart.next(main, StoreBranchActivity.class);
    }

    /** At the branch the rep checks in and later out: the server keeps both times and the screen shows them. */
    @Test
    public void repChecksInAndOutAtTheBranch() throws Exception {
        StubServer.start().load();
        // Removing today's attendance row for staff 1 makes this check-in the first of the day,
        // which the success dialog below expects.
        StoreVisitStart.update("DELETE FROM STAFF_ATTENDANCE WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE");
        StoreBranchActivity branch = open();
        branch.findViewById(R.id.llCheckin).performClick();
        StoreVisitStart.await(() -> "Checkin thành công".equals(StoreVisitStart.lastDialogText()));
        // The server's check-in time, in HH:mm:ss, is the exact text the screen's check-in label
        // must show.
        String in = AppStart.query("SELECT FORMATDATETIME(CHECKIN_TIME, 'HH:mm:ss') FROM STAFF_ATTENDANCE WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE");
        StoreVisitStart.await(() -> in.contentEquals(((TextView) branch.findViewById(R.id.tvCheckinTime)).getText()));
        // The check-in dialog is closed so that the checkout's dialog becomes the latest one that
        // lastDialogText reads.
        StoreVisitStart.dialogWithText().dismiss();

        branch.findViewById(R.id.llCheckout).performClick();
        StoreVisitStart.await(() -> "Checkout thành công".equals(StoreVisitStart.lastDialogText()));
        // A count of 1 shows that today's row for staff 1 now carries a checkout time.
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM STAFF_ATTENDANCE WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE AND CHECKOUT_TIME IS NOT NULL"));
    }

    /** A photo of the branch: the server records it and receives the file, and the screen shows it. */
    @Test
    public void branchPhotoIsUploadedAndShown() throws Exception {
        StubServer.start().load();
        StoreBranchActivity branch = open();
        branch.findViewById(R.id.llDisplay).performClick();
        StoreVisitStart.takePhoto(branch);
        StoreVisitStart.await(() -> "Chụp hình thành công.".equals(StoreVisitStart.lastDialogText()));
        // The join on file name and field 'upfile' shows that the received file is the one the
        // CHECKER_IMAGE row names, with DISPLAY_ID 65 for branch photos.
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM STUB_FILE f JOIN CHECKER_IMAGE i ON i.FILE_NAME = f.FILE_NAME"
                + " AND f.FIELD_NAME = 'upfile' WHERE i.STAFF_ID = 1 AND i.DISPLAY_ID = 65"));
        // image_1 is the first photo slot and becomes visible once the photo is shown.
        StoreVisitStart.await(() -> branch.findViewById(R.id.image_1).getVisibility() == android.view.View.VISIBLE);
    }

    /** Two photos of the branch today are enough: a third is refused before the camera opens. */
    @Test
    public void thirdPhotoIsRefused() throws Exception {
        StubServer.start().load();
        // Two rows for staff 1 with DISPLAY_ID 65 mark both of today's photos as already taken.
        StoreVisitStart.update("INSERT INTO CHECKER_IMAGE (STAFF_ID, CUSTOMER_ID, DISPLAY_ID, OBJECT_TYPE, FILE_NAME) VALUES (1, 1, 65, 0, 'b1.jpg'), (1, 1, 65, 0, 'b2.jpg')");
        StoreBranchActivity branch = open();
        // image_2 being visible shows that both seeded photos are loaded, so the screen knows the
        // count before the click.
        StoreVisitStart.await(() -> branch.findViewById(R.id.image_2).getVisibility() == android.view.View.VISIBLE);
        branch.findViewById(R.id.llDisplay).performClick();
        StoreVisitStart.await(() -> "Bạn đã chụp đủ số lượng ảnh".equals(StoreVisitStart.lastDialogText()));
        // Nothing was started at all: the refusal comes before any camera intent.
        assertEquals(null, shadowOf(branch).getNextStartedActivity());
    }
}
