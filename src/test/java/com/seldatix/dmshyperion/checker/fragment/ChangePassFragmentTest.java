/*
 * Tests the password form opened from the home menu. A wrong old password or a mismatched
 * confirmation is refused with a field error and leaves STAFF unchanged. A correct change is
 * stored and reported with an alert, and when the server's staff no longer holds the login, no
 * alert appears.
 */
package com.seldatix.dmshyperion.checker.fragment;

import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;
import com.seldatix.dmshyperion.checker.activity.CustomerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Connection;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ChangePassFragmentTest {

    /**
     * Fills all three fields and clicks save; each call overwrites the previous values, so one
     * form can be tried several times.
     */
    private static void fill(CustomerMainActivity home, String oldPass, String newPass, String confirm) {
        ((EditText) home.findViewById(R.id.edOldPassword)).setText(oldPass);
        ((EditText) home.findViewById(R.id.edNewPassword)).setText(newPass);
        ((EditText) home.findViewById(R.id.edConfirmNewPassword)).setText(confirm);
        home.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void newPasswordIsSavedOnlyWithTheRightOldOne() throws Exception {
        StubServer.start().load();
        CustomerMainActivity home = CheckerApp.start();
        home.onOptionsItemSelected(new RoboMenuItem(6));
        // Waits for the save button to exist, which shows the form is in place in the home screen.
        waitUntil(() -> home.findViewById(R.id.btnSave) != null);

        fill(home, "654321", "abc123", "abc123");
        // Checked right after the click with no wait, so the error must be set during the click;
        // String.valueOf turns a missing error into the text null, giving a plain mismatch.
        assertEquals("Mật khẩu cũ không chính xác", String.valueOf(((EditText) home.findViewById(R.id.edOldPassword)).getError()));
        fill(home, "123456", "abc123", "abc124");
        assertEquals("Mật khẩu mới không trùng với xác nhận mật khẩu", String.valueOf(((EditText) home.findViewById(R.id.edNewPassword)).getError()));
        assertEquals("123456", query("SELECT PASSWORD FROM STAFF WHERE USER_NAME = 'checker'"));

        fill(home, "123456", "abc123", "abc123");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("abc123", query("SELECT PASSWORD FROM STAFF WHERE USER_NAME = 'checker'"));
    }

    /** The server changes no account (the login is gone from its staff): no "saved" message. */
    @Test
    public void newPasswordIsNotReportedSavedWhenTheServerChangesNone() throws Exception {
        StubServer.start().load();
        try {
            CustomerMainActivity home = CheckerApp.start();
            home.onOptionsItemSelected(new RoboMenuItem(6));
            waitUntil(() -> home.findViewById(R.id.btnSave) != null);
            // The rename happens after start and after the form opens, so startup still sees the
            // checker account; the try block closes the connection.
            try (Connection c = StubServer.start().connect()) {
                c.createStatement().executeUpdate("UPDATE STAFF SET USER_NAME = 'checker_old' WHERE USER_NAME = 'checker'");
            }

            fill(home, "123456", "abc123", "abc123");
            // Waits for the answer instead of a dialog, since the expected outcome is that no
            // dialog ever appears.
            AppStart.await(AppStart::answered);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Reloads the stub data even if an assertion fails, undoing the rename.
            StubServer.start().load();
        }
    }
}
