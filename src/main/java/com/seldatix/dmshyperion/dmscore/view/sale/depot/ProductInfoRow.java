package com.seldatix.dmshyperion.dmscore.view.sale.depot;

import android.content.Context;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * Dong tieu de bang thong tin san pham (cung cot voi dong san pham); an cot gia khi khong hien gia
 */
public class ProductInfoRow extends DMSTableRow {

	public ProductInfoRow(Context context, VinamilkTableListener listener, String tag) {
		super(context, R.layout.layout_product_list_view_row, GlobalInfo.getInstance().isSysShowPrice() ? null
				: new int[] { R.id.tvPrice, R.id.tvPackagePrice });
		setListener(listener);
		setTag(tag);
	}
}
