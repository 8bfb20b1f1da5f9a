/*
 * Builds one table row from a list of column definitions. renderHeader fills the row with each
 * visible column's caption, and render fills it with the matching values from one data list. Both
 * replace the fields list with the views they add, and showTextBold restyles exactly those views,
 * so it has an effect only after one of the render calls. Column widths, visibility and alignment
 * all come from the definitions passed to the constructor.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic.aso;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

import java.util.ArrayList;
import java.util.List;

public class ReportASORow extends DMSTableRow implements
		View.OnClickListener {

	/**
	 * Holds the last list passed to render; it stays an empty list when render returns early.
	 */
	public List<Object> data = new ArrayList<Object>();

	TextView newView;
	Context context;
	List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
	public List<TextView> fields = new ArrayList<TextView>();

	TextView tvValueDayPlan;

	public ReportASORow(Context context, List<ColumnDefinition> cols) {
		super(context, R.layout.report_staff_kpi_month_row);
		this.context = context;
		colDefs = cols;
		setOnClickListener(this);
	}

	public void renderHeader() {
		try {
			if(colDefs == null) return;
			if(colDefs.size() <= 0) return;
			this.fields = new ArrayList<TextView>();
			TextView textView;
			for (int i = 0, size = colDefs.size(); i < size; i++) {
				ColumnDefinition colDef = colDefs.get(i);
				if (colDef.getVisible() == 1) {
					textView = this.buildTextView(context, 1);
					if (colDef.getWidth() > 0) {
						// The width is doubled and truncated, so a definition width of 37 gives
						// 74.
						textView.setWidth((int) (colDef.getWidth() * 2.0));
					}
					textView.setText(colDef.getCaption());
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
					this.fields.add(textView);
					this.addView(textView);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void render(List<Object> lstData) {
		try {
			if(colDefs == null) return;
			if(colDefs.size() <= 0) return;
			if(lstData == null) return;
			if(lstData.size() <= 0) return;
			this.fields = new ArrayList<TextView>();
			TextView textView;
			this.data = lstData;
			for (int i = 0, size = colDefs.size(); i < size; i++) {
				ColumnDefinition colDef = colDefs.get(i);
				if (colDef.getVisible() == 1) {
					textView = this.buildTextView(context, 0);
					if (colDef.getWidth() > 0) {
						textView.setWidth((int) (colDef.getWidth() * 2.0));
					}
					// A visible column past the end of the data list gets no view at all, so a
					// short data list yields fewer cells than the header has.
					if(i < lstData.size()) {
						textView.setText(StringUtil.toString(lstData.get(i)));
						// Only "R" and "M" change the gravity; any other code keeps the gravity
						// that buildTextView set.
						if (colDef.getAlign().equals("R")) {
							textView.setGravity(Gravity.RIGHT | Gravity.CENTER);
						}
						if (colDef.getAlign().equals("M")) {
							textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
						}
						this.fields.add(textView);
						this.addView(textView);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showTextBold(){
		try{
			if(fields == null) return;
			if(fields.size() == 0) return;
			for (int i = 0, size = fields.size(); i < size; i++) {
				fields.get(i).setTypeface(null, Typeface.BOLD);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
