package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.os.Bundle;

/**
 * The attendance screen as the TBHV opens it (632); the note it opens is the same one.
 */
public class TBHVTakeAttendanceView extends SuperVisorTakeAttendanceView {

    public static TBHVTakeAttendanceView getInstance(Bundle data) {
        TBHVTakeAttendanceView f = new TBHVTakeAttendanceView();
        f.setArguments(data);
        return f;
    }
}
