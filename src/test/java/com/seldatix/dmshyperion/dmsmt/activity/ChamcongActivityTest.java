package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;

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
        attendance.findViewById(R.id.btSaveChamcong).performClick();
        StoreVisitStart.await(() -> "Cập nhật dữ liệu thành công".equals(StoreVisitStart.lastDialogText()));
        assertEquals("8|Đi làm|Đi trễ", AppStart.query("SELECT WORK_HOUR || '|' || LEAVE_TYPE || '|' || NOTE FROM STAFF_ATTENDANCE"
                + " WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE"));
    }
}
