package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /** The login hands the store-visit user over and the start shows the sales rep's stores of today's route; a search narrows them. */
    @Test
    public void salesRepSeesTheStoresOfHisRoute() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        assertEquals("NVBH", Constants.ROLE_CODE);
        assertNotNull(GlobalInfo.getContext());
        android.content.SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE);
        assertEquals("mtnvbh 123456 Nguyễn Văn Bán", user.getString("staff", "") + " " + user.getString("pass", "") + " " + user.getString("full_name", ""));
        ListView stores = main.findViewById(R.id.lvListStore);
        StoreVisitStart.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return stores.getAdapter() != null && stores.getAdapter().getCount() > 0;
        });
        // The list opens on today's route: the rep's stores visited on this weekday.
        String today = AppStart.query("SELECT COUNT(*) FROM CUSTOMER c JOIN MT_CUSTOMER m ON m.CUSTOMER_ID = c.CUSTOMER_ID"
                + " WHERE c.STAFF_ID = 1 AND ',' || m.ROUTE_DAYS || ',' LIKE '%,' || DAY_OF_WEEK(CURRENT_DATE) || ',%'");
        assertEquals(Integer.parseInt(today), stores.getAdapter().getCount() - stores.getHeaderViewsCount());
        // A search (the search box's icon) narrows the list down to the store asked for.
        android.widget.EditText search = main.findViewById(R.id.etSearch);
        search.setText("kh003");
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, search.getRight() - 1, 1, 0));
        StoreVisitStart.await(() -> stores.getAdapter().getCount() - stores.getHeaderViewsCount() == 1);
        StoreVisitStart.row(stores, "KH003");
    }

    /** Switching screens before the store list's delayed first load leaves the app running (rep's and supervisor's lists). */
    @Test
    public void switchingScreensBeforeTheStoresLoad() throws Exception {
        StubServer.start().load();
        for (String[] login : new String[][]{{"1", "nvbh", "NVBH"}, {"2", "gsnpp", "GS"}}) {
            MainActivity main = StoreVisitStart.start(login[0], "10", login[1], login[2]);
            StoreVisitStart.menu(main, 4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNotNull(main.findViewById(R.id.rcv_report));
        }
    }
}
