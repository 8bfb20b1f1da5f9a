/*
 * Builds a popup listing the orders in the given DTO as numbered rows of order number and order
 * date. The close button's click goes directly to the parent activity, which is set as its
 * listener. Apart from the layout, the view keeps no state.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.NoSuccessSaleOrderDto;

/**
 * Popup nhac cac don hang chua gui thanh cong len server (so don, ngay dat); nut Dong do
 * GlobalBaseActivity.onClick xu ly
 */
public class NoSuccessSaleOrderView {
	public View viewLayout;

	public NoSuccessSaleOrderView(GlobalBaseActivity parent, NoSuccessSaleOrderDto dto) {
		viewLayout = LayoutInflater.from(parent).inflate(R.layout.layout_no_success_sale_order_view, null);
		viewLayout.findViewById(R.id.btClose).setOnClickListener(parent);
		LinearLayout llList = (LinearLayout) viewLayout.findViewById(R.id.llList);
		for (int i = 0, size = dto.itemList.size(); i < size; i++) {
			SaleOrderDTO order = dto.itemList.get(i).saleOrder;
			TextView row = new TextView(parent);
			row.setPadding(0, 8, 0, 8);
			// Numbering starts at 1, so the first row reads like "1. number - date".
			row.setText((i + 1) + ". " + order.orderNumber + " - " + order.orderDate);
			llList.addView(row);
		}
	}
}
