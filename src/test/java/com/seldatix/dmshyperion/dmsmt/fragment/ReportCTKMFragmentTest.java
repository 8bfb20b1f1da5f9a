/*
 * Exercises the promotion report reached from menu item 4. As the rep, a note is ticked in the
 * popup on the promotion row and saved, and the test waits for the MT_PROMO_NOTE row. As the
 * supervisor, the activity is recreated and the rebuilt report must still hide the note controls.
 * Both tests measure and lay out the RecyclerView by hand so that its rows exist as child views.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportCTKMFragmentTest {
    /** Today's running promotion is listed; the rep's ticked note on it is kept on the server. */
    @Test
    public void noteOnAPromotionIsKept() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 4);
        RecyclerView promotions = main.findViewById(R.id.rcv_report);
        // The test waits for an adapter, for items and for at least one attached child, because
        // getChildAt below needs laid-out rows.
        StoreVisitStart.await(() -> promotions.getAdapter() != null && promotions.getAdapter().getItemCount() > 0 && promotions.getChildCount() > 0);
        // There are two items: the header row at 0 and the single promotion at 1.
        assertEquals(2, promotions.getAdapter().getItemCount());

        // Room for both rows (the header and the promotion) on the small test screen.
        promotions.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        promotions.layout(0, 0, 1000, 2000);
        // Child 1 is the promotion row; its add-note image opens a popup window.
        promotions.getChildAt(1).findViewById(R.id.img_add_note).performClick();
        // The popup is read from the application shadow, because a PopupWindow is not a Dialog and
        // ShadowDialog does not track it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView notes = popup.getContentView().findViewById(R.id.lvListNoteWork);
        // Position getHeaderViewsCount() is the first note below any header; its row view is built
        // from the adapter rather than taken from the list.
        View first = notes.getAdapter().getView(notes.getHeaderViewsCount(), null, notes);
        first.findViewById(R.id.llChoose).performClick();
        popup.getContentView().findViewById(R.id.btnSave).performClick();
        // Runs what the save posted to the main looper before the database is polled.
        shadowOf(Looper.getMainLooper()).idle();
        StoreVisitStart.await(() -> {
            try {
                return "1".equals(AppStart.query("SELECT COUNT(*) FROM MT_PROMO_NOTE WHERE PROID = 1 AND STAFF_ID = 1"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The saved text is the note ticked in the first row.
        assertEquals("Siêu thị chạy đúng chương trình", AppStart.query("SELECT NOTE FROM MT_PROMO_NOTE WHERE PROID = 1"));
    }

    /** Turned with the report shown, the screen opens the supervisor's report again, still without the rep's note buttons. */
    @Test
    public void reportOutlivesARotation() throws Exception {
        StubServer.start().load();
        // Logs in with the supervisor account and builds the main activity through a controller,
        // so it can be recreated later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                AppStart.login(AppStart.launch(), "mtgsnpp", "123456")).setup();
        StoreVisitStart.rows(screen.get().findViewById(R.id.lvListStore));
        StoreVisitStart.menu(screen.get(), 4);
        RecyclerView shown = screen.get().findViewById(R.id.rcv_report);
        // Recreation waits until the first report has an adapter and AppStart.answered() holds, so
        // the rotation happens while a report is shown.
        StoreVisitStart.await(() -> shown.getAdapter() != null && AppStart.answered());

        // recreate destroys this activity and builds a new one, as a rotation does.
        screen.recreate();
        // Views are looked up again on screen.get(), because the earlier reference belongs to the
        // destroyed activity.
        RecyclerView promotions = screen.get().findViewById(R.id.rcv_report);
        StoreVisitStart.await(() -> promotions.getAdapter() != null && promotions.getChildCount() > 0);
        assertEquals(2, promotions.getAdapter().getItemCount());
        promotions.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        promotions.layout(0, 0, 1000, 2000);
        // For the supervisor, the promotion row's note container is GONE after the recreation too.
        assertEquals(View.GONE, promotions.getChildAt(1).findViewById(R.id.ln_add_note).getVisibility());
    }
}
