/*
 * Logs in as a supervisor (GS) and as an area manager (ASM), checks the store list each sees on
 * the start screen, and checks which store screen class opens for KH003. The expected count is
 * worked out in SQL from the route days of today's date, so it follows whatever weekday the test
 * runs on.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ListStoreSupervisorFragmentTest {
    /** The supervisor sees the stores of all his reps on today's route, and a store opens his store screen. */
    @Test
    public void supervisorSeesHisRepsStores() throws Exception {
        StubServer.start().load();
        StoreVisitStart.standAt(10.7750, 106.6850);
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        int stores = StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        // ROUTE_DAYS holds comma-separated weekdays; wrapping both sides in commas makes only
        // whole entries match, e.g. day 1 matches ",1,3," but not ",13,".
        String today = AppStart.query("SELECT COUNT(*) FROM CUSTOMER c JOIN MT_CUSTOMER m ON m.CUSTOMER_ID = c.CUSTOMER_ID"
                + " WHERE c.SHOP_ID = 10 AND ',' || m.ROUTE_DAYS || ',' LIKE '%,' || DAY_OF_WEEK(CURRENT_DATE) || ',%'");
        // The rows on screen must equal the shop's customers on today's route.
        assertEquals(Integer.parseInt(today), stores);
        assertTrue(StoreVisitStart.openStore(main, "KH003") instanceof StoreMainSupervisorActivity);
    }

    /** The manager picks among the NPPs of his area and sees their stores; a search (the search box's icon) narrows them. */
    @Test
    public void managerSeesTheStoresOfHisNpps() throws Exception {
        StubServer.start().load();
        StoreVisitStart.standAt(10.7750, 106.6850);
        MainActivity main = StoreVisitStart.start("3", "3", "tbhv", "ASM");
        ListView list = main.findViewById(R.id.lvListStore);
        StoreVisitStart.rows(list);
        EditText search = main.findViewById(R.id.etSearch);
        search.setText("kh003");
        // An ACTION_UP at x = right - 1, y = 1 lands on the box's right edge, where its search
        // icon sits.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getRight() - 1, 1, 0));
        // Header views are subtracted so that only store rows are counted.
        StoreVisitStart.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertTrue(StoreVisitStart.openStore(main, "KH003") instanceof StoreMainAsmActivity);
    }
}
