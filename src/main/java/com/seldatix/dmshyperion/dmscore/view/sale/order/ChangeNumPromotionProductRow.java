/*
 * Table row that shows one promotion product of an order, with an editable quantity box, and tells
 * a listener about every edit to that box. renderLayout stores the dto, fills the columns, then
 * attaches this row as the box's text watcher. afterTextChanged then sends the row and the dto
 * through the OnEventControlListener set with setOnEventControlListener. Product code and name
 * turn red while the detail quantity is above the stock.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

/**
 * Dong cua popup doi so luong hang khuyen mai: STT, ma, ten, ton kho, so luong nhan. Sua so luong
 * gui su kien 40 (control la dong nay, data la san pham).
 */
public class ChangeNumPromotionProductRow extends DMSTableRow implements TextWatcher {
	TextView tvSTT;
	TextView tvProductCode;
	TextView tvProductName;
	TextView tvRemain;
	public EditText edNumberPromotion;
	OrderDetailViewDTO myData;
	OnEventControlListener listenerEvent;

	public ChangeNumPromotionProductRow(Context context, DMSTableView table) {
		super(context, R.layout.layout_change_num_promotion_row);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
		edNumberPromotion = (EditText) findViewById(R.id.edNumberPromotion);
	}

	public void setOnEventControlListener(OnEventControlListener listener) {
		this.listenerEvent = listener;
	}

	public void renderLayout(int pos, OrderDetailViewDTO dto) {
		myData = dto;
		display(tvSTT, pos);
		display(tvProductCode, dto.productCode);
		display(tvProductName, dto.productName);
		display(tvRemain, dto.remaindStockFormat);
		// The quantity is written before the watcher is added, so filling the box here does not
		// fire an event.
		display(edNumberPromotion, GlobalUtil.formatNumberProductFlowConvfact((long) dto.orderDetailDTO.quantity, dto.convfact));
		edNumberPromotion.addTextChangedListener(this);
		checkStockTotal(dto);
	}

	public void checkStockTotal(OrderDetailViewDTO dto) {
		// Compares the detail quantity with dto.stock, and equal values stay black: quantity 12
		// with stock 10 shows red, while 10 with stock 10 shows black.
		int color = dto.orderDetailDTO.quantity > dto.stock ? ImageUtil.getColor(R.color.RED) : ImageUtil.getColor(R.color.BLACK);
		tvProductCode.setTextColor(color);
		tvProductName.setTextColor(color);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Edits made before renderLayout, or with no listener set, send nothing. The listener gets
		// the row itself as control, so it can read edNumberPromotion.
		if (listenerEvent != null && myData != null) {
			listenerEvent.onEvent(OrderView.ACTION_CHANGE_REAL_QUANTITY_PROMOTION_IN_POPUP, this, myData);
		}
	}
}
