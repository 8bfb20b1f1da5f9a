/*
 * Extends DMSTableView with a header row built in code. getHeaderView creates the HeaderView on
 * its first call, installs it through addHeader and then returns that same instance. addColumns
 * fills the header with one centred TextView per title, using the given widths, colours and
 * background.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

/**
 * Bang co header tao bang code (danh sach do rong va tieu de cot) thay vi tu layout cua dong
 */
public class VinamilkTableView extends DMSTableView {
	private HeaderView headerView;

	public VinamilkTableView(Context context) {
		super(context);
	}

	public VinamilkTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderView getHeaderView() {
		if (headerView == null) {
			headerView = new HeaderView(getContext());
			// addHeader with no tags or sort info replaces anything already in the header and
			// drops any sort manager.
			addHeader(headerView);
		}
		return headerView;
	}

	/**
	 * Dong header: moi cot la 1 TextView co do rong cho truoc
	 */
	public static class HeaderView extends DMSTableRow {
		private final LinearLayout llColumns;

		HeaderView(Context context) {
			// layout_table_header must contain R.id.llHeaderColumns, or later calls to addColumns
			// fail.
			super(context, R.layout.layout_table_header);
			llColumns = (LinearLayout) findViewById(R.id.llHeaderColumns);
		}

		public void addColumns(int[] widths, String[] titles, int textColor, int bgColor) {
			// Old columns are removed first, so repeated calls replace the header instead of
			// appending to it.
			llColumns.removeAllViews();
			llColumns.setBackgroundColor(bgColor);
			for (int i = 0; i < titles.length; i++) {
				TextView tv = new TextView(getContext());
				tv.setText(titles[i]);
				tv.setTextColor(textColor);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(4, 8, 4, 8);
				// The titles decide the column count. A title with no matching width wraps its
				// content and extra widths are ignored; for example, 3 titles with 2 widths leave
				// column 3 at WRAP_CONTENT.
				llColumns.addView(tv, new LinearLayout.LayoutParams(
						i < widths.length ? widths[i] : ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
