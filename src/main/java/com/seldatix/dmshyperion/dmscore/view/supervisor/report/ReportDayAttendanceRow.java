/*
 * Binds the column-driven ReportBaseRow to the day-attendance row layout for a BaseFragment and
 * its column definitions; everything it does is inherited.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportDayAttendanceRow extends ReportBaseRow {
    public ReportDayAttendanceRow(BaseFragment baseActivity, List<ColumnDefinition> colDefs) {
        super(baseActivity, colDefs, R.layout.layout_report_day_attendance_row);
    }
}
