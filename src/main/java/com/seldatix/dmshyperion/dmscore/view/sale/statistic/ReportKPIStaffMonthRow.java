/*
 * Builds one table row from a list of column definitions. renderHeader adds a bold, centered
 * caption view for each visible column. render adds a value view for each visible column whose
 * index exists in the data list. Both methods recreate fields, which showTextBold later uses to
 * bold the views of the last call.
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

/**
 *  Row cua bao cao KPI nhan vien theo thang
 * 
 */
public class ReportKPIStaffMonthRow extends DMSTableRow implements
		View.OnClickListener {
	/**
	 * Column layout shared by header and data rows; the constructor replaces this empty list with
	 * the caller's list, which may be null.
	 */
	List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
	public List<Object> data = new ArrayList<Object>();
	public List<TextView> fields = new ArrayList<TextView>();
	TextView newView;

	TextView tvValueDayPlan;
	Context context;

	public ReportKPIStaffMonthRow(Context context,
			List<ColumnDefinition> columnDefinitions) {
		super(context, R.layout.report_staff_kpi_month_row);
		this.context = context;
		this.colDefs = columnDefinitions;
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
			TextView newView;
			ColumnDefinition d;
			for (int i = 0; i < colDefs.size(); i++) {
				d = colDefs.get(i);
				// Only columns whose visible value is exactly 1 get a view; all other values are
				// skipped.
				if (d.getVisible() == 1) {
					newView = buildTextView(context, 1);
					if (d.getWidth() > 0) {
						// The definition width is doubled and truncated to whole pixels; for
						// example, a width of 40 becomes 80.
						newView.setWidth((int) (d.getWidth() * 2.0));
					}
					newView.setText(d.getCaption());
					newView.setGravity(Gravity.CENTER);
					newView.setTypeface(null, Typeface.BOLD);
					fields.add(newView);
					addView(newView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders one data list by position: column j takes _data.get(j), so the values must follow
	 * the definition order.
	 */
	public void render(List<Object> _data) {
		try {
			if (colDefs == null) {
				return;
			}
			if (colDefs.size() <= 0) {
				return;
			}
			if (_data == null) {
				return;
			}
			if (_data.size() <= 0) {
				return;
			}
			fields = new ArrayList<TextView>();
			this.data = _data;
			TextView newView;
			ColumnDefinition d;
			for (int j = 0; j < colDefs.size(); j++) {
				d = colDefs.get(j);
				if (d.getVisible() == 1) {
					newView = buildTextView(context, 0);
					if (d.getWidth() > 0) {
						newView.setWidth((int) (d.getWidth() * 2.0));
					}
					// Columns beyond the end of the data list get no view at all, so fields can be
					// shorter than the number of visible columns.
					if (j < _data.size()) {
						newView.setText(StringUtil.toString(_data.get(j)));
						// Align R means right-aligned and M means centered; any other value keeps
						// the view's default gravity. A null align throws, and the catch keeps
						// only the views added before it.
						if (d.getAlign().equals("R"))
							newView.setGravity(Gravity.RIGHT
									| Gravity.CENTER_VERTICAL);
						if (d.getAlign().equals("M"))
							newView.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL);
						fields.add(newView);
						addView(newView);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bolds only the views from the latest renderHeader or render call, since each of those calls
	 * resets fields.
	 */
	public void showTextBold() {
		try {
			if (fields == null) {
				return;
			}
			if (fields.size() == 0) {
				return;
			}
			for (int i = 0, size = fields.size(); i < size; i++) {
				fields.get(i).setTypeface(null, Typeface.BOLD);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
