/*
 * Tests the supervisor's staff map and its path to a staff member's route. After logging in and
 * opening the staff position screen, the test waits for the sales person's marker, taps it and
 * reads the popup above the route button. It then taps that button and waits for the route screen
 * to list a customer. The recursive helper finds the marker by walking the view tree.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.answered;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.await;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.shown;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.map.view.TextMarkerMapView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StaffPositionRoutedViewTest {
    /** A sales person's marker tapped on the staff map shows where and when he was seen; his route opens from there. */
    @Test
    public void staffPositionLeadsToTheRoute() throws Exception {
        SupervisorActivity a = login();
        View map = open(a, "Vị trí nhân viên", StaffPositionRoutedView.class).getView();
        answered(); // a later answer of the staff list would clear the popup of the tap
        // A one-element array holds the marker, because the lambda given to await cannot assign a
        // local variable.
        View[] marker = new View[1];
        // The search is repeated inside await, since the marker exists only after the staff
        // positions have been answered. A null result keeps the wait going.
        await(() -> (marker[0] = marker(map, "Nguyễn Văn Bán")) != null);
        marker[0].performClick();
        await(() -> map.findViewById(R.id.btViewRoute) != null);
        // The popup is taken as the route button's grandparent. Its text must name both the sales
        // person and the shop.
        String popup = text((View) map.findViewById(R.id.btViewRoute).getParent().getParent());
        assertTrue(popup, popup.contains("Nguyễn Văn Bán") && popup.contains("Cửa hàng Bình Minh"));
        map.findViewById(R.id.btViewRoute).performClick();
        View route = shown(a, GsnppRouteSupervisionMapView.class).getView();
        await(() -> text(route).contains("KH001 | Tạp hóa Minh Anh"));
    }

    /**
     * Searches depth first and returns the first TextMarkerMapView whose text contains the name,
     * or null. Views that are not groups end the loop at once, because the loop condition checks
     * for ViewGroup.
     */
    private static View marker(View v, String name) {
        if (v instanceof TextMarkerMapView && text(v).contains(name)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View m = marker(((ViewGroup) v).getChildAt(i), name);
            if (m != null) {
                return m;
            }
        }
        return null;
    }
}
