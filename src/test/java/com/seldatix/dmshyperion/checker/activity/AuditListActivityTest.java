/*
 * Follows one display from the checker's start through the store's check-in, the display list, the
 * camera and the confirm screen. It checks each step against the stub server's database through
 * AppStart.query and against the intents the screens hand back. load() runs first, so the test
 * starts from the server's loaded data.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.at;
import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;
import com.seldatix.dmshyperion.checker.entities.AuditEntities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuditListActivityTest {

    @Test
    public void auditPhotoReachesTheServerAndMarksTheDisplayPhotographed() throws Exception {
        StubServer.start().load();
        StoreMainAuditActivity store = StoreMainAuditActivityTest.openStore(CheckerApp.start(), 0);
        // The device's position has to be set before check-in is tapped, because the store screen
        // reads it then.
        at(10.7890, 106.6780);
        store.findViewById(R.id.store_main_btn_checkin).performClick();
        store.findViewById(R.id.store_main_btn_display).performClick();
        AuditListActivity audit = next(store);
        ListView displays = audit.findViewById(R.id.lvDisplay);
        waitUntil(() -> displays.getAdapter() != null);
        assertEquals(2, displays.getAdapter().getCount());

        displays.getAdapter().getView(0, null, displays).performClick();
        // The camera screen starts the camera as soon as it is created, so it is built and then
        // paused, as a device would leave it.
        AuditListCameraActivity camera = CheckerApp.nextUnderCamera(audit);
        CheckerApp.takePhoto(camera);
        // Waits for both the camera screen finishing and a non-empty upload under field 'upfile';
        // COUNT answers the text "0" while none has arrived.
        waitUntil(() -> camera.isFinishing() && !"0".equals(query("SELECT COUNT(*) FROM STUB_FILE WHERE FIELD_NAME = 'upfile' AND FILE_SIZE > 0")));
        assertEquals("201", query("SELECT DISPLAY_ID FROM CHECKER_IMAGE WHERE STAFF_ID = 701 AND CUSTOMER_ID = 101"));
        // MAX takes the greatest file name by text, and it must begin with the name stored in the
        // image row, which ties that row to the uploaded file.
        assertTrue(query("SELECT MAX(FILE_NAME) FROM STUB_FILE").startsWith(query("SELECT FILE_NAME FROM CHECKER_IMAGE WHERE STAFF_ID = 701")));
        AuditEntities photographed = (AuditEntities) shadowOf(camera).getResultIntent().getSerializableExtra(AuditListActivity.DISPLAY_ENTITY);
        assertEquals("21", photographed.getStatus());

        // the photographed display is scored on the confirm screen, and the list takes its answer
        CheckerApp.returnTo(audit, camera);
        // Receiving the camera's result makes the list start the confirm screen, which next()
        // opens.
        DisplayListConfirmActivity confirm = next(audit);
        confirm.findViewById(R.id.display_confirm_btn_success).performClick();
        DisplayListActivityTest.yes();
        waitUntil(confirm::isFinishing);
        assertEquals("22", query("SELECT STATUS FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = 101 AND DISPLAY_ID = 11"));
        CheckerApp.returnTo(audit, confirm);
        // Item 0 is the display that was photographed at the first click, now carrying the status
        // that the confirm screen returned.
        assertEquals("22", audit.listEntities.getData().get(0).getStatus());
    }
}
