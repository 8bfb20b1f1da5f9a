/*
 * Opens the display confirmation screen directly with a DisplayEntities extra instead of going
 * through the store flow, then presses pass or fail and checks CUSTOMER_DISPLAY on the server. The
 * open helper writes staffId and shopId to the AMSTHS_PRE preferences and gives GlobalInfo the
 * application context first, the values a login through MainActivity otherwise provides. Both
 * buttons lead to a confirmation dialog whose positive button acts; a blank reason then brings a
 * second dialog and leaves the status at 20.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class DisplayListConfirmActivityTest {
    private DisplayListConfirmActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        // apply() writes to disk in the background but updates the in-memory values at once, so
        // the activity built right after sees them.
        app.getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE).edit().putString("staffId", "1").putString("shopId", "10").apply();
        GlobalInfo.setContext(app);
        // The values 101 and 11 match the CUSTOMER_ID and DISPLAY_ID that the assertions below
        // query.
        DisplayEntities display = new DisplayEntities(101, 11, 201, "Trưng bày kệ sữa", "A", "500000", 21, 10);
        Intent intent = new Intent(app, DisplayListConfirmActivity.class).putExtra("display_entity", display).putExtra("display_entity_position", 0);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(DisplayListConfirmActivity.class, intent).setup().get();
    }

    /** Passing a photographed display, once confirmed, sets its status 22 on the server. */
    @Test
    public void passIsRecorded() throws Exception {
        StubServer.start().load();
        DisplayListConfirmActivity activity = open();
        activity.findViewById(R.id.display_confirm_btn_success).performClick();
        // The pass button only asks for confirmation; the change is sent from the dialog's
        // positive button.
        StoreVisitStart.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status is polled because it changes only once the server has answered.
        StoreVisitStart.await(() -> {
            try {
                return "22".equals(AppStart.query("SELECT STATUS FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = 101 AND DISPLAY_ID = 11"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Failing without a reason is refused and nothing changes. */
    @Test
    public void failNeedsAReason() throws Exception {
        StubServer.start().load();
        DisplayListConfirmActivity activity = open();
        ((EditText) activity.findViewById(R.id.display_confirm_reason)).setText(" ");
        activity.findViewById(R.id.display_confirm_btn_fail).performClick();
        StoreVisitStart.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal comes in a second dialog; checking isShowing avoids reading the confirmation
        // dialog that was just closed.
        StoreVisitStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Chưa nhập lý do không đạt!", message.getText().toString());
        // 20 is the status before any action, so an unchanged value shows that nothing was sent.
        assertEquals("20", AppStart.query("SELECT STATUS FROM CUSTOMER_DISPLAY WHERE CUSTOMER_ID = 101 AND DISPLAY_ID = 11"));
    }
}
