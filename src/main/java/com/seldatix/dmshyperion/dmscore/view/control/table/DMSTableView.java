/*
 * Builds a vertical table: a horizontally scrollable block holding llHeader above llContent,
 * followed by a PagingControl. addHeader puts in one header row, can tag its columns and, with
 * sort info, creates a DMSColSortManager. addRow appends content rows and mirrors them in
 * listChildRow, so index-based access matches the views. setTotalSize works out the page count
 * from numItemsPage. Paging clicks update the page and call handleVinamilkTableloadMore so the
 * listener can load the new page. The paging bar is visible only when there is more than one page.
 */
package com.seldatix.dmshyperion.dmscore.view.control.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

import java.util.ArrayList;

/**
 * Bang du lieu: 1 dong header (co the sort theo cot), cac dong noi dung va thanh phan trang.
 * Doi trang thi bao cho listener (handleVinamilkTableloadMore) de lay du lieu trang moi.
 */
public class DMSTableView extends LinearLayout {
	private final LinearLayout llHeader;
	private final LinearLayout llContent;
	private final PagingControl pagingControl;
	/**
	 * Holds the same rows in the same order as llContent, except the no-content message, which
	 * lives only in llContent. removeRowAt and getRowAt rely on this order.
	 */
	private final ArrayList<DMSTableRow> listChildRow = new ArrayList<DMSTableRow>();
	private VinamilkTableListener listener;
	private DMSColSortManager sortManager;
	/**
	 * Rows per page used by setTotalSize, so it must be set before setTotalSize is called.
	 */
	private int numItemsPage = 10;
	private boolean isShowNoContent = true;

	public DMSTableView(Context context) {
		this(context, null);
	}

	public DMSTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		LinearLayout llTable = new LinearLayout(context);
		llTable.setOrientation(VERTICAL);
		llHeader = new LinearLayout(context);
		llHeader.setOrientation(VERTICAL);
		llHeader.setBackgroundResource(R.color.TABLE_HEADER_BG);
		llContent = new LinearLayout(context);
		llContent.setOrientation(VERTICAL);
		llTable.addView(llHeader);
		llTable.addView(llContent);
		// Fill viewport stretches a narrow table to the full width of the scroll view.
		scroll.setFillViewport(true);
		scroll.addView(llTable, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pagingControl = new PagingControl(context);
		addView(pagingControl, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setListener(VinamilkTableListener listener) {
		this.listener = listener;
	}

	public void addHeader(DMSTableRow row) {
		addHeader(row, null, null, null);
	}

	public void addHeader(DMSTableRow row, ArrayList<String> lstTag) {
		addHeader(row, lstTag, null, null);
	}

	/**
	 * @param lstTag: tag cua cac cot (theo thu tu cot)
	 * @param lstSort: thong tin sort theo cot (cot dem tu 1)
	 */
	public void addHeader(DMSTableRow row, ArrayList<String> lstTag, SparseArray<DMSColSortInfo> lstSort,
			DMSColSortManager.OnSortChange listener) {
		llHeader.removeAllViews();
		llHeader.addView(row);
		// Columns are the row's inflated layout when that is a ViewGroup, otherwise the row
		// itself.
		ViewGroup columns = row.rowView instanceof ViewGroup ? (ViewGroup) row.rowView : row;
		if (lstTag != null) {
			// Tags are assigned by position up to the shorter of the two lengths; extra tags or
			// extra columns are left alone.
			for (int i = 0, size = Math.min(lstTag.size(), columns.getChildCount()); i < size; i++) {
				columns.getChildAt(i).setTag(lstTag.get(i));
			}
		}
		// Without lstSort any earlier sort manager is dropped, so getSortInfo returns null after
		// that.
		sortManager = lstSort != null ? new DMSColSortManager(this, columns, lstSort, listener) : null;
	}

	public boolean isHeaderExists() {
		return llHeader.getChildCount() > 0;
	}

	public void addRow(DMSTableRow row) {
		listChildRow.add(row);
		llContent.addView(row);
	}

	public void removeRowAt(int index) {
		// Takes the row out of the list and its view out of llContent in one step; an out-of-range
		// index throws from ArrayList before any view is touched.
		llContent.removeView(listChildRow.remove(index));
	}

	public DMSTableRow getRowAt(int index) {
		return listChildRow.get(index);
	}

	public ArrayList<DMSTableRow> getListChildRow() {
		return listChildRow;
	}

	/**
	 * Header, sort state and paging are left unchanged.
	 */
	public void clearAllData() {
		listChildRow.clear();
		llContent.removeAllViews();
	}

	/**
	 * Xoa du lieu va tao lai header
	 */
	public void clearAllData(DMSTableRow header, ArrayList<String> lstTag) {
		clearAllDataAndHeader();
		addHeader(header, lstTag);
	}

	public void clearAllDataAndHeader() {
		clearAllData();
		llHeader.removeAllViews();
	}

	public void showNoContentRow() {
		showNoContentRow(getContext().getString(R.string.TEXT_TABLE_NO_DATA));
	}

	/**
	 * @param isShowNoContent: false thi bang khong hien dong "khong co du lieu"
	 */
	public void setShowNoContent(boolean isShowNoContent) {
		this.isShowNoContent = isShowNoContent;
	}

	public void showNoContentRow(String text) {
		// Existing rows are cleared even when the message is turned off, which leaves the table
		// empty.
		clearAllData();
		if (!isShowNoContent) {
			return;
		}
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		// The message view is not added to listChildRow, so getListChildRow stays empty.
		llContent.addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public DMSSortInfo getSortInfo() {
		return sortManager != null ? sortManager.getSortInfo() : null;
	}

	public void resetSortInfo() {
		if (sortManager != null) {
			sortManager.resetSortInfo();
		}
	}

	public void setNumItemsPage(int numItemsPage) {
		this.numItemsPage = numItemsPage;
	}

	/**
	 * Cap nhat tong so dong (tinh so trang) va trang hien tai
	 */
	public void setTotalSize(int totalSize, int currentPage) {
		// Ceiling division: 25 rows at 10 per page gives (25 + 9) / 10 = 3 pages, and 0 rows gives
		// 0 pages. A non-positive numItemsPage counts as one page.
		pagingControl.totalPage = numItemsPage > 0 ? (totalSize + numItemsPage - 1) / numItemsPage : 1;
		// Must come after totalPage is set, because setCurrentPage clamps to that total and
		// displays it.
		pagingControl.setCurrentPage(currentPage);
	}

	public void setTotalSize(int totalSize) {
		setTotalSize(totalSize, 1);
	}

	public PagingControl getPagingControl() {
		return pagingControl;
	}

	/**
	 * Thanh phan trang: trang truoc, "trang x/y", trang sau
	 */
	public class PagingControl extends LinearLayout implements View.OnClickListener {
		// chua tinh so trang thi < 0
		public int totalPage = -1;
		/**
		 * 1-based.
		 */
		private int currentPage = 1;
		private final Button btPrev;
		private final Button btNext;
		private final TextView tvPage;

		PagingControl(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			btPrev = new Button(context);
			btPrev.setText("<");
			btPrev.setOnClickListener(this);
			tvPage = new TextView(context);
			tvPage.setPadding(20, 0, 20, 0);
			btNext = new Button(context);
			btNext.setText(">");
			btNext.setOnClickListener(this);
			addView(btPrev);
			addView(tvPage);
			addView(btNext);
			setVisibility(View.GONE);
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int page) {
			// Clamped to the range 1 to totalPage, or only to at least 1 while totalPage is not
			// positive. For example, with totalPage 3, page 5 gives 3 and page 0 gives 1.
			currentPage = Math.max(1, totalPage > 0 ? Math.min(page, totalPage) : page);
			// The total shown is never below 1, even when totalPage is 0 or -1.
			tvPage.setText(getContext().getString(R.string.TEXT_TABLE_PAGE, currentPage, Math.max(totalPage, 1)));
			btPrev.setEnabled(currentPage > 1);
			// When totalPage is 0 or -1, the next button stays disabled.
			btNext.setEnabled(currentPage < totalPage);
			// The bar is hidden when there are zero or one pages.
			setVisibility(totalPage > 1 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// The end buttons are disabled at the limits, and setCurrentPage clamps the result
			// anyway.
			setCurrentPage(v == btPrev ? currentPage - 1 : currentPage + 1);
			if (listener != null) {
				// The page is updated before the listener runs, so the listener can read
				// getCurrentPage to know which page to load. null is passed as the data.
				listener.handleVinamilkTableloadMore(DMSTableView.this, null);
			}
		}
	}
}
