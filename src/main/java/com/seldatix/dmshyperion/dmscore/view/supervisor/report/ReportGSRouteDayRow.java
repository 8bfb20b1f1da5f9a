/*
 * Table row for the route-day report, drawn with its own row layout on top of ReportBaseRow. Its
 * helpers colour one column blue or make one column clickable. A click builds a ReportBaseParam
 * from the row's first two values and the owning view's period, then opens the detail report.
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
 *
 * dong cua table
 *
 */
public class ReportGSRouteDayRow extends ReportBaseRow implements View.OnClickListener{

	TextView newView;
	TextView tvValueDayPlan;
	
	public ReportGSRouteDayRow(ReportGSRouteDayView context,
			List<ColumnDefinition> colDefs) {
		super(context, colDefs, R.layout.report_gs_route_day_row);
	}

	public void setTextBlue(int col){
		try{
			// A null or empty field list returns early; a column index outside the list matches no
			// field and changes nothing.
			if(this.fields == null || (this.fields != null && this.fields.size() == 0)) return;
			for(int i = 0; i< this.fields.size(); i++){
				if(i == col){
					this.fields.get(i).setTextColor(Color.BLUE);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void setOnclickEvent(int col){
		try{
			if(this.fields == null || (this.fields != null && this.fields.size() == 0)) return;
			for(int i = 0; i< this.fields.size(); i++){
				if(i == col){
					this.fields.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ReportBaseParam p = new ReportBaseParam();
							// Values 0 and 1 of the row data are parsed as shop and staff ids at
							// click time; this try only covers adding the listener, so a parse
							// exception is not caught here.
							p.shopId = Long.parseLong(data.get(0).toString());
							p.staffId = Long.parseLong(data.get(1).toString());
							// The cast holds because the constructor accepts only a
							// ReportGSRouteDayView as context.
							p.year = ((ReportGSRouteDayView) context).year;
							p.month = ((ReportGSRouteDayView) context).month;
							p.day = ((ReportGSRouteDayView) context).day;
							p.strDate = ((ReportGSRouteDayView) context).strDate;
							((ReportGSRouteDayView) context).gotoDetailReport(p);
						}
					});
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
}
