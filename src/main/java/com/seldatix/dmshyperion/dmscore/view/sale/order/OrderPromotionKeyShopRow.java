/*
 * Read-only row for a keyshop discount on an order: program code, program name and discount
 * amount. updatePromotionKeyShop stores the DTO and makes the code clickable; a tap sends the
 * program id as a Long to the VinamilkTableListener given to the constructor.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * Dong khuyen mai keyshop: ma, ten chuong trinh va so tien chiet khau. Cham vao ma CT gui 499
 * (xem chi tiet CT keyshop) kem id chuong trinh.
 */
public class OrderPromotionKeyShopRow extends DMSTableRow implements View.OnClickListener {
	TextView tvProgrameCode;
	TextView tvProgrameName;
	TextView tvDiscount;
	OrderDetailViewDTO myData;

	public OrderPromotionKeyShopRow(Context context, boolean isShowPrice, VinamilkTableListener listener) {
		// With prices hidden the discount column id goes to the base row constructor; otherwise
		// null is passed.
		super(context, R.layout.layout_order_promotion_keyshop_row, isShowPrice ? null : new int[] { R.id.tvDiscount });
		setListener(listener);
		tvProgrameCode = (TextView) findViewById(R.id.tvProgrameCode);
		tvProgrameName = (TextView) findViewById(R.id.tvProgrameName);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
	}

	public void updatePromotionKeyShop(OrderDetailViewDTO dto, boolean isCheckStockTotal) {
		myData = dto;
		display(tvProgrameCode, dto.orderDetailDTO.programeCode);
		display(tvProgrameName, dto.orderDetailDTO.programeName);
		display(tvDiscount, dto.orderDetailDTO.getDiscountAmount());
		// The click listener is attached only once data is set, so an unfilled row does not react.
		tvProgrameCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tvProgrameCode && listener != null && myData != null) {
			// programeId is boxed to Long so the receiver can cast the data to Long.
			listener.handleVinamilkTableRowEvent(ActionEventConstant.GET_PROMOTION_DETAIL_KEYSHOP, v, Long.valueOf(myData.orderDetailDTO.programeId));
		}
	}
}
