/*
 * Drives ChamTrungBayTrucTiepActivity, opened from home menu item 4 with the device placed at a
 * fixed point. The first test reads row texts, filters by search text and shows that a distant
 * customer's store icon opens nothing, then clears the search and opens a store. The second test
 * removes the checker's CHECKER_SHOP rows and expects an empty spinner and no list adapter. open()
 * and openStore() give both tests the shared steps of reaching the list and tapping a row's child
 * 7.
 */
package com.seldatix.dmshyperion.checker.activity;

import static com.seldatix.dmshyperion.checker.CheckerApp.at;
import static com.seldatix.dmshyperion.checker.CheckerApp.next;
import static com.seldatix.dmshyperion.checker.CheckerApp.row;
import static com.seldatix.dmshyperion.checker.CheckerApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.CheckerApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ChamTrungBayTrucTiepActivityTest {

    /** Opens, from the home's menu, the direct scoring list of the checker's first NPP. */
    static ChamTrungBayTrucTiepActivity open() throws Exception {
        // The position is set before the start, so the list judges each customer's reach from this
        // point.
        at(10.7890, 106.6780);
        ChamTrungBayTrucTiepActivity list = CheckerApp.menu(CheckerApp.start(), 4);
        ListView stores = list.findViewById(R.id.lvListStore);
        waitUntil(() -> stores.getAdapter() != null);
        return list;
    }

    /** Opens the store main screen of customer i of the list (the store icon of its row). */
    static StoreMainActivityNew openStore(ChamTrungBayTrucTiepActivity list, int i) throws Exception {
        ((ViewGroup) row(list.findViewById(R.id.lvListStore), i)).getChildAt(7).performClick();
        return next(list);
    }

    @Test
    public void listsTheNppCustomersSearchesAndOpensTheStoreInReach() throws Exception {
        ChamTrungBayTrucTiepActivity list = open();
        ListView stores = list.findViewById(R.id.lvListStore);
        // Three customers plus the list's header; in each row, child 2 holds the name and child 5
        // the scoring state.
        assertEquals(3 + 1, stores.getAdapter().getCount());
        assertEquals("Tạp hóa Minh Anh", ((TextView) ((ViewGroup) row(stores, 0)).getChildAt(2)).getText().toString());
        assertEquals("Chưa chấm", ((TextView) ((ViewGroup) row(stores, 0)).getChildAt(5)).getText().toString());

        ((EditText) list.findViewById(R.id.etKhachHang)).setText("bình minh");
        list.findViewById(R.id.ivTimKiem).performClick();
        // The search answers in the background, so the test waits until only one customer row plus
        // the header remains.
        waitUntil(() -> stores.getAdapter().getCount() == 1 + 1);

        // the customer 2.7 km away shows no store icon and opens nothing
        ((ViewGroup) row(stores, 0)).getChildAt(7).performClick();
        // Row 0 now holds the customer found by the search; tapping its child 7 starts no screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(list).getNextStartedActivity());

        ((EditText) list.findViewById(R.id.etKhachHang)).setText("");
        list.findViewById(R.id.ivTimKiem).performClick();
        waitUntil(() -> stores.getAdapter().getCount() == 3 + 1);
        StoreMainActivityNew store = openStore(list, 0);
        assertEquals("KH001-Tạp hóa Minh Anh", ((TextView) store.findViewById(R.id.store_main_header)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_main_btn_reward).getVisibility());
    }

    @Test
    public void checkerWithoutNppGetsAnEmptyList() throws Exception {
        StubServer.start().load();
        // connect() opens the stub server's database directly, so the delete takes effect before
        // the app asks the server.
        try (Connection c = StubServer.start().connect()) {
            c.createStatement().executeUpdate("DELETE FROM CHECKER_SHOP WHERE STAFF_ID = 701");
        }
        try {
            at(10.7890, 106.6780);
            ChamTrungBayTrucTiepActivity list = CheckerApp.menu(CheckerApp.start(), 4);
            Spinner npp = list.findViewById(R.id.spNPP);
            // Waiting for every background request to answer as well means the null adapter
            // checked below is the app's final answer, not a request still on its way.
            waitUntil(() -> npp.getAdapter() != null && AppStart.answered());
            assertEquals(0, npp.getAdapter().getCount());
            assertEquals(null, ((ListView) list.findViewById(R.id.lvListStore)).getAdapter());
        } finally {
            // The server is started once per JVM and shared by every test, so the data is reloaded
            // even when an assertion fails, and later tests get the deleted rows back.
            StubServer.start().load();
        }
    }
}
