package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.VisitDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

/**
 * One visit to a customer in the "Các lần ghé thăm" table of the reports of customers without
 * sales; a row made without rendering is the table's header.
 */
public class VisitRow extends DMSTableRow {
    TextView tvSTT;
    TextView tvDate;
    TextView tvStaff;
    TextView tvStartTime;
    TextView tvEndTime;

    /**
     * A visit as SupervisorModel reads it (action 126).
     */
    public static class VisitInfo extends VisitDTO.VisitItem {
        private static final long serialVersionUID = 1L;
        public String visitDate;
        public String staffName;
        public String startTime;
        public String endTime;
    }

    public VisitRow(Context context) {
        super(context, R.layout.layout_visit_row);
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvStaff = (TextView) findViewById(R.id.tvStaff);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
    }

    public void render(VisitDTO.VisitItem item) {
        display(tvSTT, item.stt);
        if (item instanceof VisitInfo) {
            VisitInfo visit = (VisitInfo) item;
            display(tvDate, visit.visitDate);
            display(tvStaff, visit.staffName);
            display(tvStartTime, visit.startTime);
            display(tvEndTime, visit.endTime);
        }
    }
}
