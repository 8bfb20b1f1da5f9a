/*
 * Checks the rep's own working-day report. It opens on today's visits of staff 1, and picking a
 * from-date two days back widens it to every visit from that day on. The rows are counted without
 * the header views.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportSaleDailyWorkFragmentTest {
    /** The rep's working-day report lists his own visits from the chosen day to today. */
    @Test
    public void repSeesHisVisitsOfTheDays() throws Exception {
        StubServer.start().load();
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 2);
        ListView report = main.findViewById(R.id.lvReport);
        String today = AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND VISIT_DATE = CURRENT_DATE");
        assertEquals(today, String.valueOf(StoreVisitStart.rows(report)));

        main.findViewById(R.id.tvFromDate).performClick();
        // Tapping the from-date shows a DatePickerDialog, taken here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so on the 1st of a month the picker gets
        // the previous month's second-to-last day.
        from.add(Calendar.DAY_OF_MONTH, -2);
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String days = AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND VISIT_DATE >= CURRENT_DATE - 2");
        // Header views count in the adapter, so they are subtracted before comparing with the SQL
        // count.
        StoreVisitStart.await(() -> days.equals(String.valueOf(report.getAdapter().getCount() - report.getHeaderViewsCount())));
    }
}
