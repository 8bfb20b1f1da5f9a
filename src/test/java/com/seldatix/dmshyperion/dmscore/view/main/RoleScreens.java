package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.app.Fragment;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSSaleDailyView;

/**
 * What the managers' tests do on a role screen: tap a menu entry and wait for the screen it opens
 * (Delivery.awaitText waits for a text on it).
 */
final class RoleScreens {
    private RoleScreens() {
    }

    /** Logs in as the TBHV and waits for the start screen's report (690) to answer before going on. */
    static TBHVActivity tbhv() throws Exception {
        TBHVActivity tbhv = (TBHVActivity) AppStart.loginAs("tbhv", "123456");
        awaitScreen(tbhv, ReportGSSaleDailyView.class);
        AppStart.await(() -> tbhv.progressDlg == null || !tbhv.progressDlg.isShowing());
        return tbhv;
    }

    /** Taps child c of menu group g, as the drawer does. */
    static void tapMenu(RoleActivity role, int g, int c) {
        role.onChildClick(role.lvMenu, null, g, c, 0);
    }

    /** The screen in the fragment container once it is of type cls. */
    static <T extends Fragment> T awaitScreen(Activity act, Class<T> cls) throws Exception {
        AppStart.await(() -> cls.isInstance(act.getFragmentManager().findFragmentById(R.id.fragment_container)));
        return cls.cast(act.getFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
