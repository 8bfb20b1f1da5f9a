package com.seldatix.dmshyperion.checker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.checker.activity.CustomerMainActivity;
import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The checker's start as the login makes it: log in on the server replacement and hand the user
 * to CustomerMainActivity.start; plus the device's part (GPS, camera).
 */
public final class CheckerApp {
    private CheckerApp() {
    }

    public static CustomerMainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String body = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.user_login\",\"PARAMS\":[{\"p1\":\"checker\",\"p2\":\"123456\"}]}";
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example:8580/webresources/ios").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            DataResult user = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), MessageResult.class).getData().get(0);
            CustomerMainActivity.start(app, user.getValByColName(0, "STAFF_ID"), user.getValByColName(0, "USER_NAME"), "123456");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // FileProvider keeps the folders of the first test's app; each test has folders of its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return Robolectric.buildActivity(CustomerMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The device stands at lat/lng (GPS and network agree). */
    public static void at(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /** Idles the main looper until cond holds (background HTTP included). */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        AppStart.await(cond);
    }

    /** Opens, as the system would, the screen that from started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Opens the screen that from started last, which starts the camera at once (so it pauses). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextUnderCamera(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().pause().get();
    }

    /** Opens item id of the home's menu. */
    public static <T extends Activity> T menu(CustomerMainActivity home, int id) throws Exception {
        home.onOptionsItemSelected(new RoboMenuItem(id));
        return next(home);
    }

    /** The row view of item i of a list (its header left out). */
    public static View row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(i, null, list);
    }

    /** Hands child's result back to parent, which started it for a result. */
    public static void returnTo(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
    }

    /** The camera: a picture into the file that the screen asked for, then RESULT_OK. */
    public static void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("camera not started", camera);
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        // the file behind the screen's FileProvider address (in its Pictures folder)
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
