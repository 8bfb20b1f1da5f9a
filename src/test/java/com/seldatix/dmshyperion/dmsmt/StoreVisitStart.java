package com.seldatix.dmshyperion.dmsmt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;
import com.seldatix.dmshyperion.dmsmt.activity.StoreMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** What the dmsmt tests share: waiting for the app's background HTTP, and reading the server's data. */
public final class StoreVisitStart {
    private StoreVisitStart() {
    }

    /** Idles the main looper until the condition holds (background HTTP answers in between). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        AppStart.await(condition);
    }

    /**
     * Logs in on the login screen as the staff's store-visit login ("mt" + the staff's own login) and opens the
     * module's start that the login hands the user to, with the staff, shop and role code given.
     */
    public static MainActivity start(String staffId, String shopId, String userName, String roleCode) throws Exception {
        Intent next = AppStart.login(AppStart.launch(), "mt" + userName, "123456");
        android.content.SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE);
        org.junit.Assert.assertEquals(staffId + " " + shopId + " " + roleCode,
                user.getString("staffId", "") + " " + user.getString("shopId", "") + " " + user.getString("role_code", ""));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Opens entry i of the start's menu (the role's screens). */
    public static void menu(MainActivity main, int i) {
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows rows (besides its headers) and answers how many. */
    public static int rows(android.widget.ListView list) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
        });
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean shows(android.view.View view, String text) {
        return find(view, text) != null;
    }

    /** The text view, the view itself or one inside it, that shows the text (null if none). */
    public static android.widget.TextView find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the text (waiting for the list's rows first). */
    public static android.view.View row(android.widget.ListView list, String text) throws InterruptedException {
        rows(list);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Staff visited the store today, 8:00 to 8:30, as the visit screens record it (check-in 8, check-out 0). */
    public static void visited(long staffId, long customerId) throws Exception {
        update("INSERT INTO CUSTOMER_VISIT (STAFF_ID, CUSTOMER_ID, OBJECT_TYPE, START_TIME) VALUES ("
                + staffId + ", " + customerId + ", 8, DATEADD(MINUTE, 480, CAST(CURRENT_DATE AS TIMESTAMP))), ("
                + staffId + ", " + customerId + ", 0, DATEADD(MINUTE, 510, CAST(CURRENT_DATE AS TIMESTAMP)))");
    }

    /** Opens the store whose code is shown in the store list (as tapping its code does). */
    public static android.app.Activity openStore(MainActivity main, String shortCode) throws InterruptedException {
        android.widget.ListView stores = main.findViewById(com.seldatix.dmshyperion.R.id.lvListStore);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return stores.getAdapter() != null && stores.getAdapter().getCount() > stores.getHeaderViewsCount();
        });
        for (int i = stores.getHeaderViewsCount(); i < stores.getAdapter().getCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) stores.getAdapter().getView(i, null, stores);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof android.widget.TextView
                        && shortCode.contentEquals(((android.widget.TextView) row.getChildAt(c)).getText())) {
                    row.getChildAt(c).performClick();
                    Intent next = shadowOf(main).getNextStartedActivity();
                    try {
                        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no store " + shortCode);
    }

    /** The device stands at (lat, lng), location permission granted. */
    public static void standAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location location = new android.location.Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Checks in at store 103 (KH003) as the sales rep and answers the store screen. */
    public static StoreMainActivity checkedInAtKH003() throws Exception {
        standAt(10.7750, 106.6850);
        MainActivity main = start("1", "10", "nvbh", "NVBH");
        StoreMainActivity store = (StoreMainActivity) openStore(main, "KH003");
        await(() -> store.findViewById(com.seldatix.dmshyperion.R.id.llCheckin).isEnabled());
        store.findViewById(com.seldatix.dmshyperion.R.id.llCheckin).performClick();
        await(() -> store.findViewById(com.seldatix.dmshyperion.R.id.llCheckout).isEnabled());
        return store;
    }

    /** Opens the screen the activity started last (for a result or not). */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("opened " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The in-app camera that the screen started for a result takes a picture, and the screen gets it back. */
    public static void takePhoto(android.app.Activity screen) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity.IntentForResult toCamera;
        do { // the starts before the camera's are passed over
            toCamera = shadowOf(screen).getNextStartedActivityForResult();
        } while (!com.seldatix.dmshyperion.dmsmt.activity.CameraXActivity.class.getName().equals(toCamera.intent.getComponent().getClassName()));
        com.seldatix.dmshyperion.dmsmt.activity.CameraXActivity camera = Robolectric.buildActivity(
                com.seldatix.dmshyperion.dmsmt.activity.CameraXActivity.class, toCamera.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(com.seldatix.dmshyperion.R.id.image_capture_button).performClick();
        await(camera::isFinishing);
        shadowOf(screen).receiveResult(toCamera.intent, android.app.Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    }

    /** Chooses suggestion i of an autocomplete field, as tapping it does. */
    public static void choose(android.widget.AutoCompleteTextView field, int i) {
        android.widget.ListView list = new android.widget.ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, i, i);
    }

    /** The text of the showing dialog opened last that has a message (progress dialogs without one are passed over). */
    public static String lastDialogText() {
        android.app.Dialog dialog = dialogWithText();
        return dialog == null ? null : ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The showing dialog opened last that has a message. */
    public static android.app.Dialog dialogWithText() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.widget.TextView message = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && message != null && message.getText().length() > 0
                    && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Changes the server's data (arranging a test). */
    public static void update(String sql) throws Exception {
        try (Connection c = StubServer.start().connect(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }
}
