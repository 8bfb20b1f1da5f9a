package com.seldatix.dmshyperion.dmscore.view.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the delivery roles do on a screen: tap a menu entry, wait for a screen and its
 * rows, tap a cell of a row, scan a code, read the dialog shown and the server's data.
 */
public final class Delivery {
    private Delivery() {
    }

    /** Taps child c of menu group g, as the drawer does. */
    public static void tapMenu(RoleActivity role, int g, int c) {
        role.onChildClick(role.lvMenu, null, g, c, 0);
    }

    /** Taps menu group g that opens a screen of its own. */
    public static void tapGroup(RoleActivity role, int g) {
        role.onGroupClick(role.lvMenu, null, g, 0);
    }

    /** The screen in the fragment container once it is of type cls. */
    public static <T extends Fragment> T awaitScreen(Activity act, Class<T> cls) throws Exception {
        AppStart.await(() -> cls.isInstance(act.getFragmentManager().findFragmentById(R.id.fragment_container)));
        return cls.cast(act.getFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** The first row of table id on screen whose texts hold text, once there is one. */
    public static DMSTableRow awaitRow(Fragment screen, int id, String text) throws Exception {
        DMSTableRow[] found = new DMSTableRow[1];
        AppStart.await(() -> {
            if (screen.getView() == null) {
                return false;
            }
            for (DMSTableRow row : ((DMSTableView) screen.getView().findViewById(id)).getListChildRow()) {
                if (texts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the screen shows text. */
    public static void awaitText(Fragment screen, String text) throws Exception {
        AppStart.await(() -> screen.getView() != null && texts(screen.getView()).contains(text));
    }

    /** Hands the screen the code a scan read, as the scanner's answer does. */
    public static void scan(Fragment screen, String code) {
        screen.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Waits for a message dialog that says message, and closes it. */
    public static void awaitDialog(String message) throws Exception {
        AppStart.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    d.dismiss();
                    return true;
                }
            }
            return false;
        });
    }
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
