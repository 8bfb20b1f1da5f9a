/*
 * Row of a popup for picking a replacement promotion product, showing code, name, formatted
 * remaining stock and the free-quantity limit. renderLayout keeps the OrderDetailViewDTO and
 * enables taps, which pass it to the listener with the change-promotion-product action.
 * updateLayoutSelected marks the row as chosen.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

/**
 * Dong cua popup chon san pham khuyen mai thay the: cham vao dong gui 82 kem san pham.
 */
public class SelectPromotionProductRow extends DMSTableRow implements View.OnClickListener {
	TextView tvSTT;
	TextView tvProductCode;
	TextView tvProductName;
	TextView tvRemain;
	TextView tvQuantity;
	OrderDetailViewDTO myData;

	/**
	 * No listener is set here, so taps are reported only if one is set on the row elsewhere.
	 */
	public SelectPromotionProductRow(Context context, DMSTableView table) {
		super(context, R.layout.layout_select_promotion_product_row);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
		tvQuantity = (TextView) findViewById(R.id.tvQuantity);
	}

	public void renderLayout(int pos, OrderDetailViewDTO dto) {
		myData = dto;
		display(tvSTT, pos);
		display(tvProductCode, dto.productCode);
		display(tvProductName, dto.productName);
		display(tvRemain, dto.remaindStockFormat);
		// maxQuantityFree is cast to long before display, so any fractional part is dropped; for
		// example, 2.7 would show as 2.
		display(tvQuantity, (long) dto.orderDetailDTO.maxQuantityFree);
		setOnClickListener(this);
	}

	public void updateLayoutSelected() {
		setBackgroundResource(R.color.ROW_SELECTED);
	}

	@Override
	public void onClick(View v) {
		if (listener != null && myData != null) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.BROADCAST_CHANGE_PROMOTION_PRODUCT, this, myData);
		}
	}
}
