/*
 * A report table row built on ReportBaseRow from the customer_info_display_row layout and given
 * column definitions, which can recolour one of its cells blue.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.main.ReportRewardFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportRewardRow extends ReportBaseRow implements View.OnClickListener {
	TextView newView;
	TextView tvValueDayPlan;
	
	public ReportRewardRow(ReportRewardFragment context, List<ColumnDefinition> colDefs) {
		super(context, colDefs, R.layout.customer_info_display_row);
	}

	/**
	 * Colours only the cell whose index equals row; a negative or too-large index, or a null or
	 * empty fields list, changes nothing, and exceptions are printed, not thrown.
	 */
	public void setTextBlue(int row) {
		try {
			if (fields == null || fields != null && fields.size() == 0) {
				return;
			}
			for (int i = 0;i < fields.size(); i++) {
				if (i == row) {
					fields.get(i).setTextColor(Color.BLUE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setOnclickEvent(int row){

	}

}
