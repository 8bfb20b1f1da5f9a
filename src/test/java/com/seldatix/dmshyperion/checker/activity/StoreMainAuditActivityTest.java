/*
 * Tests the audit store screen reached from the home list: the list contents, check-in and
 * check-out at two positions, and the location update. setUp gives each test freshly loaded stub
 * data and a started app. CheckinstorecloseAuditActivityTest also uses the openStore and
 * showsChecked helpers.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.at;
import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.AppStart.query;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class StoreMainAuditActivityTest {
    /**
     * Set anew by setUp before each test.
     */
    private CustomerMainActivity home;

    @Before
    public void setUp() throws Exception {
        StubServer.start().load();
        home = CheckerApp.start();
    }

    /** Opens the store in row i of the home's list. */
    static StoreMainAuditActivity openStore(CustomerMainActivity home, int i) throws Exception {
        ListView stores = home.findViewById(R.id.lvListStore);
        waitUntil(() -> stores.getAdapter() != null);
        // Clicks a row view freshly built by getView, so it depends on the adapter putting a click
        // listener on the row; i must be below the adapter's count.
        stores.getAdapter().getView(i, null, stores).performClick();
        return next(home);
    }

    /** Whether row i of the home's list shows its store as checked. */
    static boolean showsChecked(CustomerMainActivity home, int i) {
        ListView stores = home.findViewById(R.id.lvListStore);
        // Returns false while the list has no adapter and builds a new row view on each call, so
        // the result reflects the adapter's current data and can be polled from waitUntil.
        return stores.getAdapter() != null
                && stores.getAdapter().getView(i, null, stores).findViewById(R.id.imgStatus).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeListsTheStoresAndTheStoreShowsItsDisplays() throws Exception {
        ListView stores = home.findViewById(R.id.lvListStore);
        waitUntil(() -> stores.getAdapter() != null);
        // Four rows, with KH005 in row 3; opening row 0 below gives the KH001 header.
        assertEquals(4, stores.getAdapter().getCount());
        View row = stores.getAdapter().getView(3, null, stores);
        assertEquals("KH005-Đại lý Phú Thọ", ((TextView) row.findViewById(R.id.tvStoreName)).getText().toString());

        StoreMainAuditActivity store = openStore(home, 0);
        assertEquals("KH001-Tạp hóa Minh Anh", ((TextView) store.findViewById(R.id.store_main_header)).getText().toString());
        ListView displays = store.findViewById(R.id.lvDisplay1);
        // Both conditions are polled together, so the count is read only once the sample image is
        // visible as well.
        waitUntil(() -> displays.getAdapter() != null && store.findViewById(R.id.ivSample).getVisibility() == View.VISIBLE);
        assertEquals(2, displays.getAdapter().getCount());
    }

    @Test
    public void checkoutAtTheStoreEndsTheVisit() throws Exception {
        StoreMainAuditActivity store = openStore(home, 0);
        at(10.7890, 106.6780);
        // Check-in is clicked just before check-out, after the position is set; the only input
        // that differs from the refused test below is the coordinates passed to at.
        store.findViewById(R.id.store_main_btn_checkin).performClick();
        store.findViewById(R.id.store_main_btn_checkout).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(store::isFinishing);
        assertEquals("1", query("SELECT COUNT(*) FROM CHECKER_VISIT WHERE STAFF_ID = 701 AND CUSTOMER_ID = 101"));

        CheckerApp.returnTo(home, store);
        waitUntil(() -> showsChecked(home, 0));
    }

    @Test
    public void checkoutFarFromTheStoreIsRefused() throws Exception {
        StoreMainAuditActivity store = openStore(home, 0);
        // Same steps as the test above with other coordinates; here the message must contain Quá
        // khoảng cách, the screen stays open and CHECKER_VISIT has no row at all.
        at(10.8500, 106.7500);
        store.findViewById(R.id.store_main_btn_checkin).performClick();
        store.findViewById(R.id.store_main_btn_checkout).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("Quá khoảng cách"));
        assertTrue(!store.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM CHECKER_VISIT"));
    }

    @Test
    public void storeLocationIsUpdatedFromTheDevice() throws Exception {
        StoreMainAuditActivity store = openStore(home, 0);
        at(10.7901, 106.6795);
        store.findViewById(R.id.store_main_btn_getgps).performClick();
        CustomerLocationActivity location = next(store);
        location.findViewById(R.id.checker_location_btn_update).performClick();
        waitUntil(location::isFinishing);
        // The stored latitude equals, as text, the latitude passed to at.
        assertEquals("10.7901", query("SELECT LAT FROM CUSTOMER WHERE CUSTOMER_ID = 101"));
        CheckerApp.returnTo(store, location);
        // The message is read after returnTo, so the store screen shows it once the location
        // screen has finished.
        waitUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .equals("Cập nhật vị trí thành công"));
    }
}
