/*
 * Shows one row of the daily KPI report and lets its ReportGSKPIDayView highlight a column and
 * make it clickable. A click on that column builds a ReportBaseParam from the row's data and the
 * view's date, then passes it to the view's gotoDetailReport. Both methods do nothing while fields
 * is null or empty, so they only take effect once the base row has filled it.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportGSKPIDayRow extends ReportBaseRow implements View.OnClickListener {
    TextView tvValueDayPlan;
    TextView newView;
    
    public ReportGSKPIDayRow(ReportGSKPIDayView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_kpi_day_row);
    }

    public void setTextBlue(int colIdx) {
    	try {
    		if (fields == null) {
    			return;
    		}
    		if (fields != null && fields.size() == 0){
    			return;
    		}
    		// Matching by index means an out-of-range colIdx, such as 7 with five fields, changes
    		// nothing instead of throwing.
    		for (int i = 0; i < fields.size(); ++i) {
    			if (i == colIdx) {
    				fields.get(i).setTextColor(Color.BLUE);
    			}
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    }
    
   public void setOnclickEvent(int colIdx) {
    	try {
    		if (fields == null) {
    			return;
    		}
    		if (fields != null && fields.size() == 0){
    			return;
    		}
    		for (int i = 0; i < fields.size(); ++i) {
    			if (i == colIdx) {
    				fields.get(i).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							ReportBaseParam param = new ReportBaseParam();
		                    // Parsed at click time, so a non-numeric value throws from the
		                    // handler, outside the surrounding try.
		                    param.shopId = Long.parseLong(data.get(1).toString());
		                    param.staffId = Long.parseLong(data.get(2).toString());
		                    param.year = ((ReportGSKPIDayView)context).year;
		                    param.month = ((ReportGSKPIDayView)context).month;
		                    param.day = ((ReportGSKPIDayView)context).day;
		                    param.strDate = ((ReportGSKPIDayView)context).strDate;
		                    
		                    ((ReportGSKPIDayView)context).gotoDetailReport(param);
						}
	            	});
    				
    			}
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    }
  
}
