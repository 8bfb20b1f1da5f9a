/*
 * Table row for the monthly report that works like the daily row but uses a different layout: it
 * can turn one cell blue and make a cell open a detail report. A click builds a ReportBaseParam
 * from the row's first two data values, used as shop and staff ids, and from the year, month, day
 * and strDate of the owning ReportGSMhttMonthView. It then passes that param to the view's
 * gotoDetailReport.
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
 * Dong du lieu
 * 
 *
 */
public class ReportGSMhttMonthRow extends ReportBaseRow implements
		View.OnClickListener {
	TextView newView;
	TextView tvValueDayPlan;

	public ReportGSMhttMonthRow(ReportGSMhttMonthView context,
			List<ColumnDefinition> colDefs) {
		super(context, colDefs,
				R.layout.report_gs_kpi_month_row);
	}

	/**
	 * Only the field at the given index is colored; an index out of range matches nothing.
	 */
	public void setTextBlue(int index) {
		try {
			if(fields == null || (fields != null && fields.size() ==0)) return;
			for (int i = 0; i < fields.size(); i++) {
				if(i == index){
					TextView tv = (TextView) fields.get(i);
					tv.setTextColor(Color.BLUE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the cell at the given index gets a listener. The ids are parsed when the cell is
	 * clicked, so columns 0 and 1 must hold numeric text.
	 */
	public void setOnclickEvent(int index){
		try {
			if(fields == null || (fields != null && fields.size() ==0)) return;
			for (int i = 0; i < fields.size(); i++) {
				if(i == index){
					TextView tv = fields.get(i);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ReportBaseParam p = new ReportBaseParam();
							p.shopId = Long.parseLong(data.get(0).toString());
							p.staffId = Long.parseLong(data.get(1).toString());
							p.year = ((ReportGSMhttMonthView)context).year;
							p.month = ((ReportGSMhttMonthView)context).month;
							p.day = ((ReportGSMhttMonthView)context).day;
							p.strDate = ((ReportGSMhttMonthView)context).strDate;
							((ReportGSMhttMonthView)context).gotoDetailReport(p);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
