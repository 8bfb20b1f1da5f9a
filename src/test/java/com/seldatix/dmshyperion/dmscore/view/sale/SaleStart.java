package com.seldatix.dmshyperion.dmscore.view.sale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The sales person's start for the sales tests: log in as nvbh, tap entries of the sales
 * menu, wait for what the screens show.
 */
public final class SaleStart {
    private SaleStart() {
    }

    public static SalesPersonActivity login() throws Exception {
        return (SalesPersonActivity) AppStart.loginAs("nvbh", "123456");
    }

    /**
     * Logs in standing at Tạp hóa Minh Anh (visited today), opens the customer list and taps the
     * customer's visit button; answers the visit screen once its buttons for a visited customer
     * are on.
     */
    public static QuickAccessView visitMinhAnh() throws Exception {
        standAt(10.7890, 106.6780);
        SalesPersonActivity a = login();
        CustomerListView list = open(a, "Khách hàng", "Danh sách khách hàng", CustomerListView.class);
        awaitText(list.getView(), "Tạp hóa Minh Anh");
        inRow(list.getView(), "KH001", R.id.ivVisit).performClick();
        QuickAccessView visit = shown(a, QuickAccessView.class);
        await(() -> visit.getView().findViewById(R.id.btnSaleOrder).isEnabled());
        return visit;
    }

    /** Taps group {@code group} of the menu, then its entry {@code child}; answers the screen it opens. */
    public static <T extends Fragment> T open(SalesPersonActivity a, String group, String child, Class<T> screen)
            throws Exception {
        ExpandableListView menu = a.findViewById(R.id.lvMenu);
        ExpandableListAdapter items = menu.getExpandableListAdapter();
        for (int g = 0; g < items.getGroupCount(); g++) {
            if (((MenuItemDTO) items.getGroup(g)).getTextMenu().equals(group)) {
                a.onGroupClick(menu, null, g, g);
                for (int c = 0; child != null && c < items.getChildrenCount(g); c++) {
                    if (((MenuItemDTO) items.getChild(g, c)).getTextMenu().equals(child)) {
                        a.onChildClick(menu, null, g, c, c);
                    }
                }
            }
        }
        return shown(a, screen);
    }

    /** Waits until {@code screen} is the screen in front; answers it. */
    public static <T extends Fragment> T shown(Activity a, Class<T> screen) throws Exception {
        Fragment[] f = new Fragment[1];
        await(() -> {
            f[0] = a.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(screen));
            return f[0] != null && f[0].isVisible();
        });
        return screen.cast(f[0]);
    }

    /**
     * Lets the main looper run, the clock moving on (animations end), until the condition holds;
     * the app's background HTTP answers in between. 30 s at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // bounded: the map's move animation reposts itself until its clock has run on
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The device's position fix, as GPS and network give it. */
    public static void standAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, fix);
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** The shown view of {@code root} with id {@code id} inside the row that shows {@code rowText}. */
    public static View inRow(View root, String rowText, int id) {
        if (root instanceof ViewGroup) {
            View found = root.findViewById(id);
            if (found != null && root != found && hasText(root, rowText) && root instanceof DMSTableRow) {
                return found;
            }
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = inRow(((ViewGroup) root).getChildAt(i), rowText, id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the tab (a menu item of the header bar) that shows {@code text}. */
    public static void tab(Activity a, String text) {
        tab(a.getWindow().getDecorView(), text).performClick();
    }

    private static View tab(View v, String text) {
        if (v instanceof MenuItem && hasText(v, text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tab(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown table row of {@code root} that shows {@code text}. */
    public static DMSTableRow row(View root, String text) {
        if (root instanceof DMSTableRow && hasText(root, text)) {
            return (DMSTableRow) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DMSTableRow r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Waits for the dialog in front and taps its button {@code which} (DialogInterface.BUTTON_…). */
    public static void answer(int which) throws Exception {
        AlertDialog[] d = new AlertDialog[1];
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            d[0] = latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
            return d[0] != null;
        });
        d[0].getButton(which).performClick();
    }

    /** Waits until the dialog in front shows {@code text}. */
    public static void awaitDialog(String text) throws Exception {
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && hasText(d.getWindow().getDecorView(), text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Waits until a shown text of {@code v} contains {@code text}. */
    public static void awaitText(View v, String text) throws Exception {
        await(() -> hasText(v, text));
    }

    public static boolean hasText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
