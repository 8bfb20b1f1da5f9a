/*
 * Renders one staff member's row of a KPI table, or the header row, adding one
 * ReportKPISuperVisorItemRow per KPI column to lnReportKPI. renderHeader and renderLayout walk the
 * same header list with the same filter, which drops dataType 2 unless isSysShowPrice is on. As a
 * result, every data row has as many cells as the header, in the same order.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPIItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPISupervisorItemDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

import java.util.ArrayList;

public class ReportKPISuperVisorRow extends DMSTableRow implements View.OnClickListener{
	TextView tvStaffCode;
	TextView tvStaffName;
	TextView tvTittle;
	LinearLayout lnReportKPI;
	
	public ReportKPISuperVisorRow(Context context) {
		super(context, R.layout.layout_report_kpi_supervisor_row);
		setOnClickListener(this);
		tvStaffCode = (TextView) findViewById(R.id.tvStaffCode);
		tvStaffName = (TextView) findViewById(R.id.tvStaffName);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		lnReportKPI = (LinearLayout) findViewById(R.id.lnReportKPI);
	}
	
	/**
	 * renderlayout
	* @param item 
	* @return: void
	 */
	public void renderLayout(ReportKPISupervisorItemDTO item, boolean isDaily, ArrayList<ReportKPIItemDTO> lstHeader) {
		tvTittle.setVisibility(View.GONE);
		tvStaffCode.setText(item.staffCode);
		tvStaffName.setText(item.staffName);
		// hien thi view rong cho nhung kpi ko xet 
		for(ReportKPIItemDTO ite : lstHeader) {
			if(ite.dataType != 2 || GlobalInfo.getInstance().isSysShowPrice()) {
				ReportKPISuperVisorItemRow r = new ReportKPISuperVisorItemRow(context);
				boolean find = false;
				for (int j = 0, szj = item.lstReportKPI.size(); j < szj; j++) {
					ReportKPIItemDTO itSub = item.lstReportKPI.get(j);
					// A match must pass the same dataType filter and share the header's kpiId; the
					// first match wins.
					if ((itSub.dataType != 2 || GlobalInfo.getInstance().isSysShowPrice()) && ite.kpiId == itSub.kpiId) {
						r.renderLayout(itSub, isDaily);
						find = true;
						break;
					}
				}
				if(!find) {
					r.renderNoData();
				}
				lnReportKPI.addView(r);
			}
		}
	}
	
	/**
	 * init header for ReportKPISupervisorRow
	* @param lstTittle
	* @return: void
	 */
	public void renderHeader(ArrayList<ReportKPIItemDTO> lstTittle) {
		// The title view appears only on the header row; renderLayout hides it.
		tvTittle.setVisibility(View.VISIBLE);
		for (ReportKPIItemDTO item : lstTittle) {
			if(item.dataType != 2 || GlobalInfo.getInstance().isSysShowPrice()) {
				ReportKPISuperVisorItemRow r = new ReportKPISuperVisorItemRow(context);
				r.renderHeader(item);
				lnReportKPI.addView(r);
			}
		}
	}

	
}
