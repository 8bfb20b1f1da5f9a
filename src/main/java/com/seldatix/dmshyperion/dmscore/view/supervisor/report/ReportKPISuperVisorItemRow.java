/*
 * Renders one KPI cell block of the supervisor report. A header instance shows only the criteria
 * text, while a data instance shows the plan, done and progress values. renderLayout chooses the
 * day or cycle fields by isDaily, and renderNoData fills zeros when a staff member has no entry
 * for that KPI.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPIItemDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

public class ReportKPISuperVisorItemRow extends DMSTableRow implements View.OnClickListener{
	TextView tvCriteria;
	TextView tvValuePlan;
	TextView tvValueDone;
	TextView tvProgress;
	
	public ReportKPISuperVisorItemRow(Context context) {
		super(context, R.layout.layout_report_kpi_supervisor_item_row);
		setOnClickListener(this);
		tvCriteria = (TextView) findViewById(R.id.tvCriteria);
		tvValuePlan = (TextView) findViewById(R.id.tvValuePlan);
		tvValueDone = (TextView) findViewById(R.id.tvValueDone);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
	}
	
	/**
	 * renderlayout
	* @param item 
	* @return: void
	 */
	public void renderLayout(ReportKPIItemDTO item, boolean isDaily) {
		// isDaily picks the valueDay and progressDay fields, otherwise the valueCycle and
		// progressCycle fields; dataType 1 values go through a long cast, other types are passed
		// as they are.
		if(isDaily) {
			if(item.dataType == 1) {
				display(tvValuePlan, (long)item.valueDayPlan);
				display(tvValueDone , (long)item.valueDayDone);
				displayPercent(tvProgress , item.progressDay);
			} else {
				display(tvValuePlan, item.valueDayPlan);
				display(tvValueDone , item.valueDayDone);
				displayPercent(tvProgress , item.progressDay);
			} 
		} else {
			if(item.dataType == 1) {
				display(tvValuePlan, (long)item.valueCyclePlan);
				display(tvValueDone , (long)item.valueCycleDone);
				displayPercent(tvProgress , item.progressCycle);
			} else {
				display(tvValuePlan, item.valueCyclePlan);
				display(tvValueDone , item.valueCycleDone);
				displayPercent(tvProgress , item.progressCycle);
			}
		}
	}
	
	/**
	 * init header for ReportKPISupervisorRow
	* @param item
	* @return: void
	 */
	public void renderHeader(ReportKPIItemDTO item) {
		tvCriteria.setText(item.criteria);
 		// Made visible explicitly here; renderLayout never touches tvCriteria.
 		tvCriteria.setVisibility(View.VISIBLE);
	}

	/**
	 * reset layout
	* @return: void
	 */
	public void renderNoData() {
		// Used when a staff member lacks a header KPI, so that column still shows a value.
		display(tvValuePlan, 0);
		display(tvValueDone , 0);
		displayPercent(tvProgress , 0.0);
	}

	
}
