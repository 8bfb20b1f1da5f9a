/*
 * Extends the column-driven ReportBaseRow for ReportDirectorManagerFastView, adding blue
 * highlighting of one cell and a click handler on that cell that opens a detail report. The
 * handler reads the shop and staff ids from the row's data and the current date from the owning
 * view, then calls gotoDetailReport.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportDirectorManagerFastRow extends ReportBaseRow implements View.OnClickListener {
    TextView tvValueDayPlan;
    TextView newView;
    public ReportDirectorManagerFastRow(ReportDirectorManagerFastView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_kpi_month_row);
    }
    /**
     * Colours only the cell at index blue; an index outside fields changes nothing.
     */
    public void setTextBlue(int index) {
        try{
            if (fields == null) {
                return;
            }
            if (fields.size() == 0) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                if(i==index){
                    fields.get(i).setTextColor(Color.BLUE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Attaches the handler to the cell at index only; an index out of range attaches nothing.
     */
    public void setOnclickEvent(int index){
        try{
            if (fields == null) {
                return;
            }
            if (fields.size() == 0) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                if(i==index){
                    fields.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReportBaseParam param = new ReportBaseParam();
                            // data is read at click time, where positions 1 and 2 hold the shop
                            // and staff ids as text: data ["x", "12", "345"] gives shopId 12 and
                            // staffId 345.
                            param.shopId = Long.parseLong(data.get(1).toString());
                            param.staffId= Long.parseLong(data.get(2).toString());
                            // The date fields are read from the view when the cell is clicked, so
                            // a date changed after rendering is the one that gets sent.
                            param.year = ((ReportDirectorManagerFastView)context).year;
                            param.month = ((ReportDirectorManagerFastView)context).month;
                            param.day = ((ReportDirectorManagerFastView)context).day;
                            param.strDate = ((ReportDirectorManagerFastView)context).strDate;
                            ((ReportDirectorManagerFastView)context).gotoDetailReport(param);
                        }
                    });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
