package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.Spinner;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ChamcongActivityTest {
    /** The rep notes his day's attendance (hours, kind, note): the server keeps it for today. */
    @Test
    public void repSavesHisAttendance() throws Exception {
        StubServer.start().load();
        ChamcongActivity attendance = filledIn();
        attendance.findViewById(R.id.btSaveChamcong).performClick();
        StoreVisitStart.await(() -> "Cập nhật dữ liệu thành công".equals(StoreVisitStart.lastDialogText()));
        assertEquals("8|Đi làm|Đi trễ", AppStart.query("SELECT WORK_HOUR || '|' || LEAVE_TYPE || '|' || NOTE FROM STAFF_ATTENDANCE"
                + " WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE"));
    }

    /**
     * The rep saves and leaves the screen before the server answers: the save is kept, and the answer opens no
     * dialog on the closed screen (on a device its window is gone, and showing one there crashes the app).
     */
    @Test
    public void repLeavesBeforeTheSaveIsAnswered() throws Exception {
        StubServer.start().load();
        ChamcongActivity attendance = filledIn();
        attendance.findViewById(R.id.btSaveChamcong).performClick();
        attendance.onBackPressed();
        AppStart.await(AppStart::answered);
        assertEquals("8|Đi làm|Đi trễ", AppStart.query("SELECT WORK_HOUR || '|' || LEAVE_TYPE || '|' || NOTE FROM STAFF_ATTENDANCE"
                + " WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE"));
        assertNotEquals("Cập nhật dữ liệu thành công", StoreVisitStart.lastDialogText());
    }

    /** The rep opens his attendance from the start's menu and chooses 8 hours, "Đi làm" and "Đi trễ". */
    private static ChamcongActivity filledIn() throws Exception {
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 7);
        ChamcongActivity attendance = StoreVisitStart.next(main, ChamcongActivity.class);
        Spinner hours = attendance.findViewById(R.id.spWorkHour);
        Spinner kind = attendance.findViewById(R.id.spLeaveType);
        Spinner note = attendance.findViewById(R.id.spLeaveNote);
        StoreVisitStart.await(() -> hours.getCount() == 5 && kind.getCount() == 5 && note.getCount() == 4);
        hours.setSelection(1);
        kind.setSelection(1);
        note.setSelection(2);
        return attendance;
    }
}
