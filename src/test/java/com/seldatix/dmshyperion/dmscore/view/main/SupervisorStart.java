package com.seldatix.dmshyperion.dmscore.view.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.SpinnerItemDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The supervisor's start for the supervisor tests: log in, open a screen of the menu, read it. */
public final class SupervisorStart {
    private SupervisorStart() {
    }

    /** Logs in as the seeded supervisor (gsnpp) from the launcher and answers its role screen. */
    public static SupervisorActivity login() throws Exception {
        return (SupervisorActivity) AppStart.loginAs("gsnpp", "123456");
    }

    /**
     * Runs the main looper's due tasks, at most 500, with 5 ms of the clock between two, as a device's
     * frames would: an animation that posts itself until its time is up (the map's moves) ends, and
     * nothing that reschedules itself keeps the test idling forever.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !main.isIdle(); i++) {
            main.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
    }

    /** As AppStart.await, with bounded idling (settle): waits until the condition holds; 30 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            settle();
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
     * Taps the menu entry named name and waits until its screen (of class screen) is shown. The screen
     * shown before is left once its requests have answered, as a person reading it would.
     */
    public static <T extends Fragment> T open(SupervisorActivity a, String name, Class<T> screen) throws Exception {
        answered();
        for (int g = 0; g < a.lstMenuItems.size(); g++) {
            for (int c = 0; a.lstMenuItems.get(g).getItems() != null && c < a.lstMenuItems.get(g).getItems().size(); c++) {
                if (a.lstMenuItems.get(g).getItems().get(c).getTextMenu().equals(name)) {
                    a.onChildClick(null, null, g, c, 0);
                    return shown(a, screen);
                }
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Waits until the requests of the screen shown have answered and their answers are shown. */
    public static void answered() throws Exception {
        await(AppStart::answered);
        settle();
    }

    /** Taps the header tab (menu bar item) named name of the screen shown and waits until screen is shown. */
    public static <T extends Fragment> T tab(SupervisorActivity a, String name, Class<T> screen) throws Exception {
        View[] item = new View[1];
        await(() -> (item[0] = find(a.getWindow().getDecorView(), com.seldatix.dmshyperion.dmscore.view.control.MenuItem.class, name)) != null);
        item[0].performClick();
        return shown(a, screen);
    }

    /** The first view under v of class cls that shows text (null if none). */
    public static View find(View v, Class<? extends View> cls, String text) {
        if (cls.isInstance(v) && text(v).contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen in the activity's content is of class screen and answers it. */
    public static <T extends Fragment> T shown(SupervisorActivity a, Class<T> screen) throws Exception {
        await(() -> screen.isInstance(a.getFragmentManager().findFragmentById(R.id.fragment_container)));
        return screen.cast(a.getFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Waits until the table holds at least n rows and answers the text of each row, one a line. */
    public static String rows(DMSTableView table, int n) throws Exception {
        await(() -> table.getListChildRow().size() >= n);
        StringBuilder b = new StringBuilder();
        for (View row : table.getListChildRow()) {
            b.append(text(row)).append('\n');
        }
        return b.toString();
    }

    /** The texts the view shows, separated by " | ". */
    public static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Waits until a spinner under root offers item and selects it there. */
    public static void select(View root, String item) throws Exception {
        Spinner[] found = new Spinner[1];
        await(() -> (found[0] = offering(root, item)) != null);
        found[0].setSelection(index(found[0], item));
        settle();
    }

    private static Spinner offering(View v, String item) {
        if (v instanceof Spinner && index((Spinner) v, item) >= 0) {
            return (Spinner) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = offering(((ViewGroup) v).getChildAt(i), item);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    private static int index(Spinner spinner, String item) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            Object o = spinner.getAdapter().getItem(i);
            if (item.equals(o instanceof SpinnerItemDTO ? ((SpinnerItemDTO) o).name : String.valueOf(o))) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the device at lat, lng (the GPS answers it to the app's position listeners). */
    public static void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
        settle();
    }

    /** Waits for a dialog and taps its positive button. */
    public static void confirm() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    /** Waits until the server's database answers expected to sql (see AppStart.query). */
    public static void awaitServer(String sql, String expected) throws Exception {
        await(() -> expected.equals(AppStart.query(sql)));
    }
}
