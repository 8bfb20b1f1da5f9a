package com.seldatix.dmshyperion.dmscore.view.control.table;

import android.util.SparseArray;

/**
 * Tao danh sach thong tin sort theo cot (cot dem tu 1 tren dong header)
 */
public class DMSListSortInfoBuilder {
	private final SparseArray<DMSColSortInfo> lstSortInfo = new SparseArray<DMSColSortInfo>();

	public DMSListSortInfoBuilder addInfo(int col, int sortAction) {
		lstSortInfo.put(col, new DMSColSortInfo(sortAction, true));
		return this;
	}

	public DMSListSortInfoBuilder addInfoCaseUnSensitive(int col, int sortAction) {
		lstSortInfo.put(col, new DMSColSortInfo(sortAction, false));
		return this;
	}

	public SparseArray<DMSColSortInfo> build() {
		return lstSortInfo;
	}
}
