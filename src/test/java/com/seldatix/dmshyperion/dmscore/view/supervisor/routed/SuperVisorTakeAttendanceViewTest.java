/*
 * Tests the supervisor's attendance screen and its note dialog. After loading the server's data,
 * the test reads today's attendance table and taps the first row. In the note screen that is
 * shown, it selects three choices and saves. The test then waits until the server's attendance
 * record of staff 1 for today holds those choices.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.awaitServer;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.select;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.shown;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class SuperVisorTakeAttendanceViewTest {
    /** Today's attendance of the sales staff is listed; a note taken on one of them is saved. */
    @Test
    public void noteOnAStaffAttendanceIsSaved() throws Exception {
        StubServer.start().load();
        SupervisorActivity a = login();
        DMSTableView table = open(a, "Chấm công", SuperVisorTakeAttendanceView.class).getView().findViewById(R.id.tbAttendance);
        String rows = rows(table, 2);
        assertTrue(rows, rows.contains("NVBH01 | Nguyễn Văn Bán | 07:45") && rows.contains("NVBH02 | Võ Thị Hàng"));
        // The first row is tapped, and the server check below reads staff 1. This relies on NVBH01
        // being listed first, as the rows above show.
        table.getListChildRow().get(0).performClick();
        View note = shown(a, SuperVisorTakeAttendanceNote.class).getView();
        select(note, "Đi làm");
        select(note, "8");
        select(note, "Đi trễ");
        note.findViewById(R.id.btSave).performClick();
        // The three columns are joined with "/". So "Đi trễ/8/Đi làm" puts "Đi trễ" in NOTE, "8"
        // in WORK_HOUR and "Đi làm" in LEAVE_TYPE, which is not the order in which they were
        // selected.
        awaitServer("SELECT NOTE || '/' || WORK_HOUR || '/' || LEAVE_TYPE FROM STAFF_ATTENDANCE"
                + " WHERE STAFF_ID = 1 AND WORK_DATE = CURRENT_DATE", "Đi trễ/8/Đi làm");
    }
}
