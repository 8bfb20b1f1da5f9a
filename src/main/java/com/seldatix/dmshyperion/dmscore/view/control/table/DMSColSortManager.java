/*
 * Turns header columns into sort toggles. The constructor registers itself as click listener on
 * each header child whose 1-based column number is a key in lstSort. onClick maps the clicked view
 * back to that number, updates the one shared DMSSortInfo, marks the column text with a direction
 * suffix and notifies OnSortChange. Only one column shows a suffix at a time, because showArrow
 * first restores the saved text of the column marked before.
 */
package com.seldatix.dmshyperion.dmscore.view.control.table;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gan su kien sort cho cac cot cua dong header: cham vao cot co thong tin sort thi doi chieu sort
 * (lan dau tang dan) va bao cho listener
 */
public class DMSColSortManager implements View.OnClickListener {

	public interface OnSortChange {
		void onSortChange(DMSTableView tb, DMSSortInfo sortInfo);
	}

	private static final String ARROW_ASC = " \u25B2";
	private static final String ARROW_DESC = " \u25BC";

	private final DMSTableView table;
	private final ViewGroup header;
	private final SparseArray<DMSColSortInfo> lstSort;
	private final OnSortChange listener;
	private final DMSSortInfo sortInfo = new DMSSortInfo();
	private TextView sortingColumn;
	private CharSequence sortingText;

	public DMSColSortManager(DMSTableView table, ViewGroup header, SparseArray<DMSColSortInfo> lstSort,
			OnSortChange listener) {
		this.table = table;
		this.header = header;
		this.lstSort = lstSort;
		this.listener = listener;
		for (int i = 0, size = lstSort.size(); i < size; i++) {
			int col = lstSort.keyAt(i);
			// Keys outside 1 to childCount are skipped, so sort info for a column that does not
			// exist has no effect.
			if (col >= 1 && col <= header.getChildCount()) {
				header.getChildAt(col - 1).setOnClickListener(this);
			}
		}
	}

	public DMSSortInfo getSortInfo() {
		return sortInfo;
	}

	public void resetSortInfo() {
		// Removes the suffix from the marked column. With sortAction 0, the next click on a column
		// that has a non-zero action starts ascending.
		showArrow(null, 0);
		sortInfo.sortAction = 0;
		sortInfo.sortType = DMSSortInfo.ASC;
	}

	@Override
	public void onClick(View v) {
		DMSColSortInfo col = lstSort.get(header.indexOfChild(v) + 1);
		// A second click on the ascending column flips it to descending; any other click sets
		// ascending. For example, A gives ASC, A again gives DESC, A again gives ASC, and then B
		// gives ASC.
		if (sortInfo.sortAction == col.sortAction && sortInfo.sortType == DMSSortInfo.ASC) {
			sortInfo.sortType = DMSSortInfo.DESC;
		} else {
			sortInfo.sortType = DMSSortInfo.ASC;
		}
		sortInfo.sortAction = col.sortAction;
		sortInfo.isCaseSensitive = col.isCaseSensitive;
		showArrow(v instanceof TextView ? (TextView) v : null, sortInfo.sortType);
		if (listener != null) {
			listener.onSortChange(table, sortInfo);
		}
	}

	/**
	 * The column's text is saved before the suffix is appended so it can be restored later. Called
	 * with null, it only restores the previous column.
	 */
	private void showArrow(TextView column, int sortType) {
		if (sortingColumn != null) {
			sortingColumn.setText(sortingText);
		}
		sortingColumn = column;
		if (column != null) {
			sortingText = column.getText();
			column.setText(sortingText + (sortType == DMSSortInfo.ASC ? ARROW_ASC : ARROW_DESC));
		}
	}
}
