/*
 * Checks the supervisor's NPP attendance through the main menu. A check-out before any check-in is
 * refused and writes no STAFF_ATTENDANCE row. A check-in logs the position, and a later check-out
 * sets CHECKOUT_TIME and shows that time on screen. Results are read from the last dialog text and
 * from the database.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class CheckinCheckoutInfoFragmentTest {
    /**
     * Formatted once when the class loads, as a two-digit day and month and a four-digit year in
     * the default time zone, to rebuild the prefix of the expected dialog texts.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    /** At the NPP the supervisor's check-out is refused before his check-in (which logs his position), and recorded after it. */
    @Test
    public void supervisorChecksOutOnlyAfterCheckingIn() throws Exception {
        StubServer.start().load();
        StoreVisitStart.standAt(10.8010, 106.7100);
        MainActivity main = StoreVisitStart.start("2", "10", "gsnpp", "GS");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 7);
        // Only the ending is matched, because the date and staff that come before it are not
        // pinned for the refused case.
        StoreVisitStart.await(() -> StoreVisitStart.lastDialogText() != null && StoreVisitStart.lastDialogText().endsWith(" mt_checkout không thành công"));
        assertEquals("0", AppStart.query("SELECT COUNT(*) FROM STAFF_ATTENDANCE WHERE STAFF_ID = 2"));

        // Menu item 3 leads to the check-in; its dialog names the date, the staff, the staff code
        // and the NPP.
        StoreVisitStart.menu(main, 3);
        StoreVisitStart.await(() -> (TODAY + " GS GS01 - NPP001 mt_checkin thành công").equals(StoreVisitStart.lastDialogText()));
        // 10.801 is the same value as the 10.8010 given to standAt.
        assertEquals("TRUE", AppStart.query("SELECT COUNT(*) > 0 FROM MT_POSITION_LOG WHERE STAFF_ID = 2 AND LAT = 10.801"));
        StoreVisitStart.menu(main, 7);
        StoreVisitStart.await(() -> (TODAY + " GS GS01 mt_checkout thành công").equals(StoreVisitStart.lastDialogText()));
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM STAFF_ATTENDANCE WHERE STAFF_ID = 2 AND CHECKOUT_TIME IS NOT NULL"));
        // The tvCheckinTime view shows the check-out time: a fixed label followed by the stored
        // CHECKOUT_TIME formatted as hours, minutes and seconds.
        assertEquals("Checkout NPP: " + AppStart.query("SELECT FORMATDATETIME(CHECKOUT_TIME, 'HH:mm:ss') FROM STAFF_ATTENDANCE WHERE STAFF_ID = 2"),
                ((TextView) main.findViewById(R.id.tvCheckinTime)).getText().toString());
    }
}
