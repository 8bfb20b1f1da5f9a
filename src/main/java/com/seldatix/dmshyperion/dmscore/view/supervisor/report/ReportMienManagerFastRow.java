/*
 * Builds one table row from the report_gs_kpi_month_row layout and a list of column definitions
 * handed to ReportBaseRow. Callers choose one column by index to show in blue and to open a detail
 * report when clicked. The click builds a ReportBaseParam from the row's data, with shop id at
 * index 1 and staff id at index 2, plus the owning view's year, month, day and strDate, and passes
 * it to that view's gotoDetailReport.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportMienManagerFastRow extends ReportBaseRow implements View.OnClickListener {

    TextView tvValueDayPlan;
    TextView newView;

    public ReportMienManagerFastRow(ReportMienManagerFastView context, List<ColumnDefinition> aDataGridColInfo) {
        super(context, aDataGridColInfo, R.layout.report_gs_kpi_month_row);
    }

    /**
     * Colors only the field at pos; a pos outside the field list changes nothing, and a null or
     * empty list returns at once.
     */
    public void setTextBlue(int pos) {
        try {
            if (fields == null || (fields != null && fields.size() == 0)) {
                return;
            }

            for (int i = 0; i < fields.size(); i++) {
                if (i == pos) {
                    fields.get(i).setTextColor(Color.BLUE);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Attaches a click handler to the field at pos only, with the same empty-list and out-of-range
     * behavior as setTextBlue.
     */
    public void setOnclickEvent(int pos) {
        try {
            if (fields == null || (fields != null && fields.size() == 0)) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                if (i == pos) {
                    fields.get(i).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ReportBaseParam params = new ReportBaseParam();
                            // data entries 1 and 2 must hold numeric text for parseLong; the
                            // surrounding try covers only attaching the listener, not this click
                            // code.
                            params.shopId = Long.parseLong(data.get(1).toString());
                            params.staffId = Long.parseLong(data.get(2).toString());
                            // The context passed to the constructor is a
                            // ReportMienManagerFastView, so the casts read its current date fields
                            // at click time.
                            params.year = ((ReportMienManagerFastView) context).year;
                            params.month = ((ReportMienManagerFastView) context).month;
                            params.day = ((ReportMienManagerFastView) context).day;
                            params.strDate = ((ReportMienManagerFastView) context).strDate;
                            ((ReportMienManagerFastView) context).gotoDetailReport(params);
                        }
                    });
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
