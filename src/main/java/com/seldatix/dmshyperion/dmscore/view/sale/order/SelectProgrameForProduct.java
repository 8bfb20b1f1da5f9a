/*
 * Placeholder table row carrying no data: the constructor inflates the layout and writes the fixed
 * no-program message into its message view.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

/**
 * Dong bao khong co chuong trinh khuyen mai nao de chon
 */
public class SelectProgrameForProduct extends DMSTableRow {

	public SelectProgrameForProduct(Context context, DMSTableView table) {
		super(context, R.layout.layout_select_programe_for_product_row);
		((TextView) findViewById(R.id.tvMessage)).setText(StringUtil.getString(R.string.TEXT_NOTIFY_NOT_HAVE_PROGRAME));
	}
}
