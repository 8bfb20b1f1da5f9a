/*
 * Table row whose cells come from a list of column definitions and that renders either a report
 * header or a data row. renderHeader adds a bold, centred caption cell for each visible column.
 * render adds a cell for each visible column that has a value at the same index in the row,
 * aligned as the definition says. Widths are twice the defined width. Each render call replaces
 * fields with the cells it added, and showTextBold bolds exactly those.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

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

public class ReportStaffMhttDayRow extends DMSTableRow implements View.OnClickListener {
	/**
	 * Replaced by the constructor argument; if that is null or empty, neither render method adds
	 * cells.
	 */
	List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
	TextView newView;
	/**
	 * The row values last passed to render.
	 */
	public List<Object> data = new ArrayList<Object>();
	/**
	 * Cells added by the latest renderHeader or render call; showTextBold acts on this list.
	 */
	public List<TextView> fields = new ArrayList<TextView>();
	
	Context context;
	TextView tvValueDayPlan;

	public ReportStaffMhttDayRow(Context context, List<ColumnDefinition> defs) {
		super(context, R.layout.report_staff_mhtt_day_row);
		this.context = context;
		colDefs = defs;
		this.setOnClickListener(this);
	}
	
	public void renderHeader() {
		try {
 
			if (colDefs == null) {
				return;
			}
			if (colDefs.size() <= 0) {
				return;
			}
			fields = new ArrayList<TextView>();
			for (int i = 0; i < colDefs.size(); i++) {
				ColumnDefinition col = colDefs.get(i);
				// chi hien thi cac cot visible = 1
				if (col.getVisible() != 1) {
					continue;
				}
				TextView v = buildTextView(context, 1);
 
				if (col.getWidth() > 0) {
					// setWidth takes pixels; a defined width of 50 becomes 100.
					v.setWidth((int)(col.getWidth() * (2.0d)));
				}
				
				v.setText(col.getCaption());
				v.setGravity(Gravity.CENTER);
				v.setTypeface(null, Typeface.BOLD);
				fields.add(v);
				addView(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void render(List<Object> row) {
		try {
			if (colDefs == null) {
				return;
			}
			if (colDefs.size() <= 0) {
				return;
			}
			if (row == null) {
				return;
			}
			if (row.size() <= 0) {
				return;
			}
			fields = new ArrayList<TextView>();
			int i = 0;
			int n = 0;
 
			data = row;
			// i indexes both colDefs and row, so row values follow column-definition order, hidden
			// columns included, and a hidden column's value is skipped.
			for (i = 0, n = colDefs.size(); i < n; i++) {
				ColumnDefinition col = colDefs.get(i);
				if (col.getVisible() != 1) {
					continue;
				}

				TextView v = buildTextView(context, 0);
 
				if (col.getWidth() > 0) {
					v.setWidth((int)(col.getWidth() * 2.0d));
				}
				// A row shorter than the definitions gets no cell at all for its trailing visible
				// columns, so it can have fewer cells than the header.
				if (i < row.size()) {
					v.setText(StringUtil.toString(row.get(i)));
					// "R" is right-aligned and vertically centred, "M" is centred, and any other
					// value keeps the default from buildTextView.
					if (col.getAlign().equals("R")) {
						v.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					if (col.getAlign().equals("M")) {
						v.setGravity(Gravity.CENTER);
					}
					fields.add(v);
					addView(v);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public void showTextBold() {
		try {
			if (fields == null) {
				return;
			}
			if (fields.size() == 0) {
				return;
			}
			for (int i = 0; i < fields.size(); i++) {
				fields.get(i).setTypeface(null, Typeface.BOLD);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
