package com.seldatix.dmshyperion.dmscore.view.control.table;

import java.io.Serializable;

/**
 * Sort hien tai cua bang: cot dang sort va chieu sort
 */
public class DMSSortInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int ASC = 1;
	public static final int DESC = 2;
	public int sortAction;
	public boolean isCaseSensitive;
	public int sortType = ASC;
}
