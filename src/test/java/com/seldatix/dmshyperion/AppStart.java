package com.seldatix.dmshyperion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Starts the app as a user does, for every test that logs in: the launcher (the login screen) with
 * location on, user and password typed, "Đăng nhập" tapped, then the role screen that the login
 * opens.
 */
public final class AppStart {
    private AppStart() {
    }

    /** The activity that the manifest names as launcher, created and resumed, with location on. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types user and password on the login screen and taps "Đăng nhập" (no waiting). */
    public static void tapLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
    }

    /**
     * Logs in on the login screen and waits until it starts another screen than itself (a language
     * restart of the login screen is skipped); answers that screen's intent.
     */
    public static Intent login(Activity login, String user, String password) throws Exception {
        tapLogin(login, user, password);
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(login).getNextStartedActivity()) != null) {
                String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
                if (!cls.equals(login.getClass().getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Launches the app, logs in and answers the role screen that the login opened, created and resumed. */
    public static Activity loginAs(String user, String password) throws Exception {
        Intent intent = login(launch(), user, password);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds (the app's background HTTP answers in between); 30 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Whether the app's background requests have all answered and the main looper has shown their answers. The serial
     * executor's current task counts too: it is handed to the pool as the one before it ends, before a thread takes it.
     */
    public static boolean answered() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
                && ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
    }

    /** The first column of the first row the server replacement's database answers to sql, as text (null if none). */
    public static String query(String sql) {
        try (Connection c = StubServer.start().connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
