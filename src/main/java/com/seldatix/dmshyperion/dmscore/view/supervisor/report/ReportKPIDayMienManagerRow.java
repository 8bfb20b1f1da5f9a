/*
 * A row of the daily KPI report that uses the monthly KPI row layout. It adds helpers that colour
 * one column blue or make one column open a detail report for the staff id in the row's first
 * value.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

/**
 * Dong trong bao cao KPI theo ngay
 */
public class ReportKPIDayMienManagerRow extends ReportBaseRow implements View.OnClickListener {

    TextView newView;
    TextView tvValueDayPlan;

    /**
     * khoi tao dong
     * 
     * @param context
     * @param colDefs
     */
    public ReportKPIDayMienManagerRow(ReportKPIDayMienManagerView context,
            List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_kpi_month_row);
    }

    /**
     * Colours only the field at index i; an index out of range, or null or empty fields, changes
     * nothing.
     */
    public void setTextBlue(int i) {

        try {
            if (fields == null || (fields != null && fields.size() == 0))
                return;
            for (int j = 0; j < fields.size(); j++) {
                if (j == i) {
                    fields.get(j).setTextColor(Color.BLUE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gan su kien click cho cot tai vi tri i
     * 
     * @param i
     */
    public void setOnclickEvent(int i) {

        try {
            if (fields == null || (fields != null && fields.size() == 0))
                return;
            for (int j = 0; j < fields.size(); j++) {
                if (j == i) {
                    fields.get(j).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            ReportBaseParam reportParam = new ReportBaseParam();
                            reportParam.staffId = Long.parseLong(data.get(0).toString());
                            ((ReportKPIDayMienManagerView)context).gotoDetailReport(reportParam);
                        }
                    });

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
