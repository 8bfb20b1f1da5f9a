/*
 * Covers the notice list that the sales person nvbh2 lands on after login. The tests read the
 * list's expandable adapter: group titles come from the list and child texts from the detail
 * requests. They then check the read flag in STAFF_NOTIFICATION by SQL. The second test adds a
 * check constraint to the server's table so that one detail request fails. It resets the data with
 * load() in a finally block, whatever the assertions do.
 */
package com.seldatix.dmshyperion.dmscore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.Delivery;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.StaffNotificationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.sql.Connection;

import stubs.server.StubServer;

/**
 * A sales person with two notices (nvbh2) lands on the notices after login, each with its own text; reading marks them read;
 * the home button opens the role's screen, whose menu lists the notices again.
 */
@RunWith(AppTestRunner.class)
public class StaffNotificationListActivityTest {

    @Test
    public void readNotice() throws Exception {
        StubServer.start().load();
        StaffNotificationListActivity notices = (StaffNotificationListActivity) AppStart.loginAs("nvbh2", "123456");
        ExpandableListView list = notices.findViewById(R.id.lvNotification);
        // The adapter is set only when the list's answer arrives, so the groups are read only
        // after it is non-null.
        AppStart.await(() -> list.getExpandableListAdapter() != null);
        assertEquals("Chương trình khuyến mãi tháng", list.getExpandableListAdapter().getGroup(0));
        assertEquals("Áp dụng chương trình mua 10 tặng 1 cho Sữa tươi 180ml.", list.getExpandableListAdapter().getChild(0, 0));
        assertEquals("Họp nhân viên bán hàng", list.getExpandableListAdapter().getGroup(1));
        assertEquals("Họp giao ban lúc 8 giờ sáng thứ Hai tại văn phòng NPP.", list.getExpandableListAdapter().getChild(1, 0));
        // Opening the list is expected to set the read flag of staff 6's notices on the server.
        assertEquals("1", AppStart.query("SELECT IS_READ FROM STAFF_NOTIFICATION WHERE STAFF_ID = 6"));

        notices.findViewById(R.id.btnHome).performClick();
        // The home button starts the next activity instead of switching fragments, so the started
        // intent is checked and then built into a real activity.
        Intent home = shadowOf(notices).getNextStartedActivity();
        assertEquals(SalesPersonActivity.class.getName(), home.getComponent().getClassName());
        SalesPersonActivity sale = Robolectric.buildActivity(SalesPersonActivity.class, home).setup().get();
        // Menu group 5 of the sales person's menu opens the notice list again.
        Delivery.tapGroup(sale, 5);
        Delivery.awaitText(Delivery.awaitScreen(sale, StaffNotificationListFragment.class), "Chương trình khuyến mãi tháng");
    }

    /** The detail request of the last (oldest) notice fails on the server: both notices still show, the first with its text. */
    @Test
    public void lastNoticeDetailFails() throws Exception {
        StubServer.start().load();
        try (Connection c = StubServer.start().connect()) {
            // The constraint forbids any read flag but 0 on the row titled "Họp nhân viên bán
            // hàng", so the server refuses to mark that notice read and its detail request fails.
            c.createStatement().executeUpdate("ALTER TABLE STAFF_NOTIFICATION ADD CONSTRAINT OLDEST_NOTICE_UNREAD"
                    + " CHECK (IS_READ = 0 OR TITLE <> 'Họp nhân viên bán hàng')");
        }
        try {
            StaffNotificationListActivity notices = (StaffNotificationListActivity) AppStart.loginAs("nvbh2", "123456");
            ExpandableListView list = notices.findViewById(R.id.lvNotification);
            // The test waits for every request to be answered rather than for the adapter, because
            // the failing detail must have come back before the counts are read.
            AppStart.await(AppStart::answered);
            assertNotNull(list.getExpandableListAdapter());
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());
            assertEquals("Chương trình khuyến mãi tháng", list.getExpandableListAdapter().getGroup(0));
            assertEquals("Áp dụng chương trình mua 10 tặng 1 cho Sữa tươi 180ml.", list.getExpandableListAdapter().getChild(0, 0));
            assertEquals("Họp nhân viên bán hàng", list.getExpandableListAdapter().getGroup(1));
            // The failed detail leaves its group with no child, while the first group keeps its
            // text.
            assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        } finally {
            // load() runs again even when an assertion fails, so the constraint added above does
            // not meet the next test.
            StubServer.start().load();
        }
    }
}
