/*
 * Robolectric tests of the login flow: each test launches the login screen through AppStart, types
 * into it or taps it, and reads the outcome either from the latest AlertDialog (through message())
 * or from the intent of the next activity started. Server answers arrive asynchronously, so the
 * checks wait with AppStart.await polls instead of asserting at once. Tests that alter the stub
 * server's tables call StubServer load before they start and again in a finally block. Before a
 * step whose started activity is checked, the queue of recorded started activities is cleared so
 * that the check sees only what that step started.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.dmscore.dto.view.LanguagesDTO;
import com.seldatix.dmshyperion.dmscore.view.StaffNotificationListActivity;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Connection;
import java.sql.Statement;

import stubs.server.StubServer;

/**
 * The shadowOf calls below need a Robolectric environment, which this runner is expected to
 * provide.
 */
@RunWith(AppTestRunner.class)
public class LoginViewTest {

    /** The launcher is the login screen; the role screens open it again as CoreLoginActivity. */
    @Test
    public void launcherIsTheLoginScreen() throws Exception {
        Activity login = AppStart.launch();
        assertEquals(LoginView.class, login.getClass());
        // The manifest entry for CoreLoginActivity must be an alias whose targetActivity is
        // LoginView, so an intent naming CoreLoginActivity opens LoginView.
        assertEquals(LoginView.class.getName(), login.getPackageManager()
                .getActivityInfo(new ComponentName(login, CoreLoginActivity.class), 0).targetActivity);
    }

    /** A newer version that must be taken leaves one button, which closes the app and opens the store. */
    @Test
    public void newerVersionMustBeTaken() throws Exception {
        StubServer.start().load();
        try (Connection c = StubServer.start().connect(); Statement st = c.createStatement()) {
            // A CURRENT_VERSION of 2 with FORCE_DOWNLOAD set makes the server report a newer
            // version that the app cannot skip.
            st.executeUpdate("UPDATE APP_VERSION SET CURRENT_VERSION = 2, FORCE_DOWNLOAD = 1");
        }
        try {
            Activity login = AppStart.launch();
            // message() stays null until a dialog is showing, so this loop waits for the
            // asynchronous version check to finish.
            AppStart.await(() -> "Ứng dụng cần cập nhật phiên bản mới".equals(message()));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Because the download is forced, the negative button is hidden and only the positive
            // one is left to tap.
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            shadowOf(login).clearNextStartedActivities();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the work the click posted before the finishing state and the store
            // intent are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(login.isFinishing());
            assertEquals("market://details?id=com.seldatix.dms", shadowOf(login).getNextStartedActivity().getDataString());
        } finally {
            // The reload sits in finally so it runs even when an assertion above fails.
            StubServer.start().load();
        }
    }

    /** Choosing English keeps it and restarts the login screen in it, with its English texts. */
    @Test
    public void languageChoice() throws Exception {
        Activity login = AppStart.launch();
        shadowOf(login).clearNextStartedActivities();
        ((Spinner) login.findViewById(R.id.spLanguages)).setSelection(1);
        // Selecting index 1 (English) restarts the login screen, and this waits until that restart
        // intent has been recorded.
        AppStart.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The recorded intent is turned into a fresh LoginView, so the checks below read the
        // restarted screen and not the old one.
        Activity again = Robolectric.buildActivity(LoginView.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("en", ((LanguagesDTO) ((Spinner) again.findViewById(R.id.spLanguages)).getSelectedItem()).getValue());
        // The locale of the new configuration shows that the language was applied, not only stored
        // as the spinner's choice.
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Log in", ((TextView) again.findViewById(R.id.btLogin)).getText().toString());
    }

    /** Login (user_login, menu_list, notifications) opens the supervisor's screen with the menu of its role. */
    @Test
    public void loginOpensTheRoleWithItsMenu() throws Exception {
        RoleActivity gs = (RoleActivity) AppStart.loginAs("gsnpp", "123456");
        assertEquals(SupervisorActivity.class, gs.getClass());
        // Index 1 is the second menu group, and its first child must be the day's KPI report.
        assertEquals("Giám sát", gs.lstMenuItems.get(1).getTextMenu());
        assertEquals("KPI ngày", gs.lstMenuItems.get(1).getItems().get(0).getTextMenu());
    }

    /** The role of the user_login answer picks the screen; a user with notices sees them first. */
    @Test
    public void eachRoleOpensItsScreen() throws Exception {
        // Each row pairs a seeded user with the class the login intent must name; nvbh2 has
        // notices, so the notification list opens in place of its role screen.
        Object[][] roles = {{"nvbh", SalesPersonActivity.class}, {"tbhv", TBHVActivity.class},
                {"giamdoc", DirectorManagerActivity.class}, {"mien", MienManagerActivity.class},
                {"nvbh2", StaffNotificationListActivity.class}};
        for (Object[] role : roles) {
            // A fresh launch for each user means every login starts from a new login screen.
            Intent next = AppStart.login(AppStart.launch(), (String) role[0], "123456");
            // The user name is the assertion message, so a failure names the role that opened the
            // wrong screen.
            assertEquals(role[0] + "", ((Class<?>) role[1]).getName(), next.getComponent().getClassName());
            assertEquals("LOGIN_COMPLETE", next.getStringExtra("loginComplete"));
        }
        // The checker opens a screen from another package, and the loginComplete extra is not
        // checked for it.
        Intent checker = AppStart.login(AppStart.launch(), "checker", "123456");
        assertEquals(CustomerMainActivity.class.getName(), checker.getComponent().getClassName());
    }

    /**
     * A password the server rejects shows its message and opens no screen.
     */
    @Test
    public void wrongPassword() throws Exception {
        Activity login = AppStart.launch();
        shadowOf(login).clearNextStartedActivities();
        AppStart.tapLogin(login, "nvbh", "654321");
        AppStart.await(() -> "Tên đăng nhập và mật khẩu không chính xác!".equals(message()));
        // The queue was cleared before the tap, so null here means the failed login started
        // nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** isValidateInput, then location: each stops the login with its message. */
    @Test
    public void emptyFieldsAndLocationOff() throws Exception {
        Activity login = AppStart.launch();
        // A name made only of spaces counts as empty; the dialog is read right after the tap, with
        // no wait, and the password check comes only after the name passes.
        AppStart.tapLogin(login, "  ", "123456");
        assertEquals(login.getString(R.string.PLS_INPUT_US_NAME), message());
        AppStart.tapLogin(login, "nvbh", "");
        assertEquals(login.getString(R.string.PLS_INPUT_PASSWORD), message());
        // Turning the GPS off after valid input lets the login reach its location check.
        shadowOf((LocationManager) login.getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppStart.tapLogin(login, "nvbh", "123456");
        assertEquals(login.getString(R.string.TEXT_CONFIRM_SETTING_GPS), message());
    }

    /** Location below high accuracy: the login asks to set it; declining still opens the role's screen. */
    @Test
    public void lowLocationAccuracyAsksFirst() throws Exception {
        Activity login = AppStart.launch();
        // Battery saving is a location mode below high accuracy, which is what triggers the
        // request to raise it.
        Settings.Secure.putInt(login.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        shadowOf(login).clearNextStartedActivities();
        AppStart.tapLogin(login, "nvbh", "123456");
        // String.valueOf turns a null message into "null", so startsWith can run before any dialog
        // appears.
        AppStart.await(() -> String.valueOf(message()).startsWith("Ứng dụng yêu cầu chế độ định vị ở độ chính xác cao"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The negative button declines the setting, yet the login still goes on to the role
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SalesPersonActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The staff header opens the password change; the server then takes the new password, and it is the old one of a
     * second change.
     */
    @Test
    public void changePassword() throws Exception {
        StubServer.start().load();
        try {
            ChangePasswordView view = changePasswordOfGsnpp();
            RoleActivity gs = (RoleActivity) view.getActivity();
            // In the second round the old password is the first round's new one, so that round
            // succeeds only if the server kept matkhau2.
            for (String[] pass : new String[][] {{"123456", "matkhau2"}, {"matkhau2", "matkhau3"}}) {
                ((VNMEditTextClearable) view.getView().findViewById(R.id.edMKcu)).setText(pass[0]);
                ((VNMEditTextClearable) view.getView().findViewById(R.id.edMKmoi)).setText(pass[1]);
                ((VNMEditTextClearable) view.getView().findViewById(R.id.edMKxacnhan)).setText(pass[1]);
                view.getView().findViewById(R.id.btLuu).performClick();
                // Save first asks for confirmation, and only the positive button sends the change.
                assertEquals(gs.getString(R.string.TEXT_CHANGE_PASS_CONFIRM), message());
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                AppStart.await(() -> "Đổi mật khẩu thành công".equals(message()));
            }
            // Logging in with the final password shows that the server stored both changes.
            Intent next = AppStart.login(AppStart.launch(), "gsnpp", "matkhau3");
            assertEquals(SupervisorActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            StubServer.start().load();
        }
    }

    /** The server changes no account (the login is gone from its staff): the change is not reported done. */
    @Test
    public void changePasswordThatTheServerChangesNone() throws Exception {
        StubServer.start().load();
        try {
            ChangePasswordView view = changePasswordOfGsnpp();
            RoleActivity gs = (RoleActivity) view.getActivity();
            try (Connection c = StubServer.start().connect(); Statement st = c.createStatement()) {
                // After the rename the app's session still exists, but the server has no gsnpp row
                // to update.
                st.executeUpdate("UPDATE STAFF SET USER_NAME = 'gsnpp_old' WHERE USER_NAME = 'gsnpp'");
            }
            ((VNMEditTextClearable) view.getView().findViewById(R.id.edMKcu)).setText("123456");
            ((VNMEditTextClearable) view.getView().findViewById(R.id.edMKmoi)).setText("matkhau2");
            ((VNMEditTextClearable) view.getView().findViewById(R.id.edMKxacnhan)).setText("matkhau2");
            view.getView().findViewById(R.id.btLuu).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The failure message has no fixed text to wait for, so the test waits until the
            // request has been answered and then reads the dialog.
            AppStart.await(AppStart::answered);
            assertEquals(gs.getString(R.string.TEXT_MESSAGE_ERROR_COMMON), message());
        } finally {
            StubServer.start().load();
        }
    }

    /** Logs in as gsnpp and opens the password change from the staff header. */
    private static ChangePasswordView changePasswordOfGsnpp() throws Exception {
        RoleActivity gs = (RoleActivity) AppStart.loginAs("gsnpp", "123456");
        // Tapping the staff header is what puts ChangePasswordView into the fragment container.
        gs.findViewById(R.id.rlInfo).performClick();
        // The fragment is swapped in asynchronously, so the test waits until the container holds
        // the password view before casting.
        AppStart.await(() -> gs.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChangePasswordView);
        return (ChangePasswordView) gs.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed or missing dialog gives null, so waits that compare the message with equals
        // stay false until the dialog they expect is showing.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
