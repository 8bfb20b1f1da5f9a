/*
 * Row of the supervisor visit report whose cells can be coloured blue and turned into links. A
 * linked cell, when tapped, reads the row's ids, adds the date currently chosen on the owning
 * ReportSupervisorGheThamView and passes all of it to that view's gotoDetailReport.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

/**
 * Row of the supervisor visit report; columns 1 and 2 of a row hold the shop id and staff id that
 * the detail report opens with.
 */
public class ReportSupervisorGheThamRow extends ReportBaseRow implements View.OnClickListener {

    public ReportSupervisorGheThamRow(ReportSupervisorGheThamView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_kpi_month_row);
    }

    public void setTextBlue(int colIdx) {
        // A missing field list or an out-of-range index is ignored, so callers may pass any index.
        if (fields == null || colIdx < 0 || colIdx >= fields.size()) {
            return;
        }
        fields.get(colIdx).setTextColor(Color.BLUE);
    }

    public void setOnclickEvent(int colIdx) {
        // The same bounds rule as setTextBlue applies: a bad index attaches no listener.
        if (fields == null || colIdx < 0 || colIdx >= fields.size()) {
            return;
        }
        fields.get(colIdx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because the constructor only accepts a
                // ReportSupervisorGheThamView as context.
                ReportSupervisorGheThamView view = (ReportSupervisorGheThamView) context;
                ReportBaseParam param = new ReportBaseParam();
                // Both cells must hold whole numbers as text, such as "1024". They go through
                // Long.parseLong when the cell is tapped, not when the row is built.
                param.shopId = Long.parseLong(data.get(1).toString());
                param.staffId = Long.parseLong(data.get(2).toString());
                // The date fields come from the view at tap time, so a date changed after the rows
                // were drawn is the one sent.
                param.year = view.year;
                param.month = view.month;
                param.day = view.day;
                param.strDate = view.strDate;
                view.gotoDetailReport(param);
            }
        });
    }
}
