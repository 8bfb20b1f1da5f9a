/*
 * Row for choosing an order-level promotion that can show either an OrderDetailViewDTO or a
 * SaleOrderPromoDetailDTO. Only the OrderDetailViewDTO overload stores the data and registers the
 * tap handler, which then passes that DTO to the listener with the select-promotion action.
 * updateLayoutSelected paints the row as chosen.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * Dong chuong trinh khuyen mai don hang co the chon: cham vao dong gui 296 kem chuong trinh.
 */
public class SelectPromotionForPromotionTypeOrder extends DMSTableRow implements View.OnClickListener {
	TextView tvSTT;
	TextView tvProgrameCode;
	TextView tvProgrameName;
	TextView tvDiscount;
	OrderDetailViewDTO myData;

	/**
	 * The listener given here is the one onClick reports taps to.
	 */
	public SelectPromotionForPromotionTypeOrder(Context context, VinamilkTableListener listener) {
		super(context, R.layout.layout_select_promotion_for_promotion_type_order_row);
		setListener(listener);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProgrameCode = (TextView) findViewById(R.id.tvProgrameCode);
		tvProgrameName = (TextView) findViewById(R.id.tvProgrameName);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
	}

	public void renderLayout(int pos, OrderDetailViewDTO dto) {
		myData = dto;
		display(tvSTT, pos);
		display(tvProgrameCode, dto.orderDetailDTO.programeCode);
		display(tvProgrameName, dto.orderDetailDTO.programeName);
		display(tvDiscount, dto.orderDetailDTO.getDiscountAmount());
		setOnClickListener(this);
	}

	/**
	 * This overload neither sets myData nor registers the click listener, so a row filled only
	 * this way does not report taps.
	 */
	public void renderLayout(int pos, SaleOrderPromoDetailDTO dto) {
		display(tvSTT, pos);
		display(tvProgrameCode, dto.programCode);
		display(tvProgrameName, dto.programName);
		display(tvDiscount, dto.discountAmount);
	}

	/**
	 * Only sets the background colour; this class has no method that restores the previous one.
	 */
	public void updateLayoutSelected() {
		setBackgroundResource(R.color.ROW_SELECTED);
	}

	@Override
	public void onClick(View v) {
		if (listener != null && myData != null) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.ACTION_SELECT_PROMOTION_TYPE_PROMOTION_ORDER, this, myData);
		}
	}
}
