/*
 * Table row for ReportGSCTTBView whose cells are the base class's fields list. It can tint one
 * column blue and make columns 0 and 1 clickable. A click copies the row values, captured when the
 * handler is set, into a new ReportBaseParam and asks the view to open one of two screens.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportGSCTTBRow extends ReportBaseRow implements View.OnClickListener {
	TextView newView;
	TextView tvValueDayPlan;
	public ReportGSCTTBRow(ReportGSCTTBView context, List<ColumnDefinition> colDefs) {
		super(context, colDefs, R.layout.report_gs_cttb_row);
	}
	
	/**
	 * Only the field whose index equals colIdx is colored. An index outside the list, or a null or
	 * empty list, changes nothing.
	 */
	public void setTextBlue(int colIdx) {
		try {
			if (fields != null) {
				if (fields != null && fields.size() == 0)
					return;
				for (int i = 0; i < fields.size(); i++) {
					if (i == colIdx) {
						fields.get(i).setTextColor(Color.BLUE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column 0 opens the album list with the customer values, display value and date. Column 1
	 * also passes lat, lng and canApproveDisplay and opens the display list. Any other index adds
	 * no handler, and an index beyond fields throws an exception that is caught and printed.
	 */
	public void setOnclickEvent(int colIdx, final String customerId,
			final String customerCode, final String customerName, final String displayValue, final String createDate, final String lat,
			final String lng, final String canApproveDisplay, final String ksId, final String ksLevelId) {
		try {
			if (colIdx == 0) {
				fields.get(colIdx).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReportBaseParam p = new ReportBaseParam();
						p.customerId = customerId;
						p.customerCode = customerCode;
						p.customerName = customerName;
						p.displayValue = displayValue;
						p.createDate = createDate;
						((ReportGSCTTBView) context).gotoListAlbumUserView(p);
					}
				});
			}
			if (colIdx == 1) {
				fields.get(colIdx).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReportBaseParam p = new ReportBaseParam();
						p.customerId = customerId;
						p.customerCode = customerCode;
						p.customerName = customerName;
						p.displayValue = displayValue;
						p.createDate = createDate;
						p.lat = lat;
						p.lng = lng;
						p.canApproveDisplay = canApproveDisplay;
						((ReportGSCTTBView) context).gotoDisplayListActivity(p);
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
