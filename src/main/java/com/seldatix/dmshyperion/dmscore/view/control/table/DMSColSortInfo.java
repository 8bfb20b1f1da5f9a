package com.seldatix.dmshyperion.dmscore.view.control.table;

import java.io.Serializable;

/**
 * Thong tin sort cua 1 cot: ma sort gui len server va co phan biet hoa thuong hay khong
 */
public class DMSColSortInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int sortAction;
	public boolean isCaseSensitive;

	public DMSColSortInfo(int sortAction, boolean isCaseSensitive) {
		this.sortAction = sortAction;
		this.isCaseSensitive = isCaseSensitive;
	}
}
