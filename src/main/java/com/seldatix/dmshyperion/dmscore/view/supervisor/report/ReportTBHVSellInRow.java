/*
 * A report table row for ReportTBHVSellInView, built from column definitions on the
 * report_gs_kpi_month_row layout. It can color one column blue and make one column open a detail
 * report. The detail uses the row's values at positions 1 and 2 and the view's current date
 * fields.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportTBHVSellInRow extends ReportBaseRow implements View.OnClickListener{
	public ReportTBHVSellInRow(ReportTBHVSellInView context,
			List<ColumnDefinition> colDefs) {
		super(context, colDefs, R.layout.report_gs_kpi_month_row);
	}
	TextView tvValueDayPlan;
	TextView newView;


	
	/**
	 * To mau xanh cho cot colIdx
	 * 
	 * @param colIdx
	 * @return: void
	 */
	public void setTextBlue(int colIdx) {
		// An empty or null field list returns at once, and a colIdx outside the fields changes
		// nothing.
		try {
            if (fields == null ||
					(fields != null && fields.size() == 0)) {
                return;
            }

			for (int i=0;i<fields.size();i++) {
				if (i==colIdx) {
					fields.get(i).setTextColor(Color.BLUE);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Gan su kien mo bao cao chi tiet cho cot colIdx
	 * 
	 * @param colIdx
	 * @return: void
	 */
	public void setOnclickEvent(int colIdx) {
		try {
            if (fields == null ||
					(fields != null && fields.size() == 0)) {
                return;
            }

			for (int i=0;i<fields.size();i++) {
				if (i==colIdx) {
					// The listener reads the row data only at click time.
					fields.get(i).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ReportBaseParam p = new ReportBaseParam();
							// Row values at positions 1 and 2 are parsed as the shop id and staff
							// id. A non-numeric value throws inside the click handler.
							p.shopId = Long.parseLong(data.get(1).toString());
							p.staffId = Long.parseLong(data.get(2).toString());
							// The cast holds because the constructor only accepts a
							// ReportTBHVSellInView as context.
							p.year = ((ReportTBHVSellInView)context).year;
							p.month = ((ReportTBHVSellInView)context).month;
							p.day = ((ReportTBHVSellInView)context).day;
							p.strDate = ((ReportTBHVSellInView)context).strDate;
                            ((ReportTBHVSellInView) context).gotoDetailReport(p);
						}
					});
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
