/*
 * Row for one promotion line of an order: a promoted product with an editable quantity, or a money
 * discount with no quantity. updateData links the DTO and this row both ways through dto.row and
 * sets which inputs show; edits to etTotal and etQuantityReceived, and taps on the program code,
 * change and delete icons, are sent to the listener set with setListner. The row is Serializable
 * because it is put in the quantity bundle as "tableRow"; the listener is transient and is left
 * out of serialization.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

import java.io.Serializable;

/**
 * Dong khuyen mai tren don hang: hang khuyen mai (so luong sua duoc) hoac KM/CK tien.
 * Su kien: 1 xem CTKM (16 doi CTKM don hang khi co the doi), 4 doi san pham KM, 5 xoa,
 * 13 doi so luong (Bundle indexParent, indexChild, value, tableRow).
 */
public class OrderPromotionRow extends DMSTableRow implements View.OnClickListener, TextWatcher, Serializable {
	private static final long serialVersionUID = 1L;
	TextView tvSTT;
	TextView tvProductCode;
	TextView tvProductName;
	TextView tvProgrameCode;
	TextView tvRemain;
	TextView tvDiscount;
	public EditText etTotal;
	public EditText etQuantityReceived;
	ImageView ivChange;
	ImageView ivDelete;
	OrderDetailViewDTO myData;
	transient OnEventControlListener listenerEvent;

	public OrderPromotionRow(Context context, boolean isShowPrice) {
		super(context, R.layout.layout_order_promotion_row, isShowPrice ? null : new int[] { R.id.tvDiscount });
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvProgrameCode = (TextView) findViewById(R.id.tvProgrameCode);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		etTotal = (EditText) findViewById(R.id.etTotal);
		etQuantityReceived = (EditText) findViewById(R.id.etQuantityReceived);
		// This watcher is attached once and never detached, so writes from updateData also reach
		// changeQuantityReceived; an unchanged value makes that a no-op.
		etQuantityReceived.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changeQuantityReceived(s.toString().trim());
			}
		});
		ivChange = (ImageView) findViewById(R.id.ivChange);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		tvProgrameCode.setOnClickListener(this);
		ivChange.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
	}

	public void setListner(OnEventControlListener listener) {
		this.listenerEvent = listener;
	}

	/**
	 * Dong tieu de: giu chu cua layout, an cac o nhap
	 */
	public void renderHeader() {
		// The input boxes are GONE and take no space in the header, while the icons are only
		// INVISIBLE and keep theirs.
		etTotal.setVisibility(View.GONE);
		etQuantityReceived.setVisibility(View.GONE);
		ivChange.setVisibility(View.INVISIBLE);
		ivDelete.setVisibility(View.INVISIBLE);
	}

	public void updateData(OrderDetailViewDTO dto, boolean isCheckStockTotal) {
		myData = dto;
		// The back-link lets code that holds the DTO reach this row.
		dto.row = this;
		updateNumberRow();
		display(tvProductCode, dto.productCode);
		display(tvProductName, dto.productName);
		display(tvProgrameCode, dto.orderDetailDTO.programeCode);
		display(tvRemain, dto.remaindStockFormat);
		display(tvDiscount, dto.orderDetailDTO.getDiscountAmount());
		// KM tien khong co so luong
		boolean isProduct = dto.orderDetailDTO.productId > 0;
		etTotal.setVisibility(isProduct ? View.VISIBLE : View.INVISIBLE);
		updateQuantityLayout();
		// so suat da nhan chi hien voi CTKM co gioi han so suat
		boolean hasReceived = dto.isHasQuantityReceived && dto.quantityReceived != null;
		etQuantityReceived.setVisibility(hasReceived ? View.VISIBLE : View.INVISIBLE);
		if (hasReceived) {
			display(etQuantityReceived, dto.quantityReceived.quantityReceived);
		}
		// The change icon shows only when the DTO has a keyList.
		ivChange.setVisibility(dto.keyList != null ? View.VISIBLE : View.INVISIBLE);
		// isEdited equal to 1 locks the quantity box.
		etTotal.setEnabled(dto.isEdited != 1);
		if (isCheckStockTotal && isProduct) {
			checkStockTotal(dto);
		}
	}

	public void updateNumberRow() {
		if (myData != null) {
			display(tvSTT, myData.indexParent + 1);
		}
	}

	public void updateQuantityLayout() {
		if (myData != null) {
			etTotal.removeTextChangedListener(this);
			// The stored quantity is cast to long and shown in case/unit form for convfact, with
			// the watcher detached so no change event fires.
			display(etTotal, GlobalUtil.formatNumberProductFlowConvfact((long) myData.orderDetailDTO.quantity, myData.convfact));
			etTotal.addTextChangedListener(this);
		}
	}

	public void checkStockTotal(OrderDetailViewDTO dto) {
		// When a totalOrderQuantity DTO is linked, its summed quantity is compared with stock
		// instead of this line's own quantity.
		double ordered = dto.totalOrderQuantity != null ? dto.totalOrderQuantity.orderDetailDTO.quantity : dto.orderDetailDTO.quantity;
		int color = ordered > dto.stock ? ImageUtil.getColor(R.color.RED) : ImageUtil.getColor(R.color.BLACK);
		tvProductCode.setTextColor(color);
		tvProductName.setTextColor(color);
		tvRemain.setTextColor(color);
	}

	/**
	 * Nhap so suat nhan (0..toi da) thi cap nhat va bao OrderView tinh lai hang KM (su kien 27)
	 */
	void changeQuantityReceived(String text) {
		// Only plain digits pass, so "", "-1" or "2.5" are ignored.
		if (listenerEvent == null || myData == null || myData.quantityReceived == null || !text.matches("\\d+")) {
			return;
		}
		int value = Integer.parseInt(text);
		// A value above quantityReceivedMax is dropped without notice and the box keeps the typed
		// text; with max 3, typing 5 sends nothing.
		if (value != myData.quantityReceived.quantityReceived && value <= myData.quantityReceived.quantityReceivedMax) {
			myData.quantityReceived.quantityReceived = value;
			Bundle b = new Bundle();
			// The whole DTO goes in the bundle under "data", and the listener reads the new count
			// from it.
			b.putSerializable("data", myData);
			listenerEvent.onEvent(OrderView.ACTION_CHANGE_REAL_QUANTITY_RECEIVED, etQuantityReceived, b);
		}
	}

	@Override
	public void onClick(View v) {
		if (listenerEvent == null || myData == null) {
			return;
		}
		if (v == tvProgrameCode) {
			// A tap on the program code becomes a change-promotion event when
			// showChangePromotionOrder is set, otherwise a view-promotion event.
			listenerEvent.onEvent(myData.showChangePromotionOrder ? OrderView.ACTION_CHANGE_PROMOTION_FOR_PROMOTION_ORDER
					: OrderView.ACTION_VIEW_PROMOTION, this, myData);
		} else if (v == ivChange) {
			listenerEvent.onEvent(OrderView.ACTION_CHANGE_PROMOTION_PRODUCT, this, myData);
		} else if (v == ivDelete) {
			listenerEvent.onEvent(OrderView.ACTION_DELETE_PROMOTION, this, myData);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The typed text is not parsed here; the bundle carries both indexes, the DTO as "value"
		// and this row as "tableRow", with etTotal as the control.
		if (listenerEvent != null && myData != null && GlobalUtil.isValidQuantity(s.toString().trim())) {
			Bundle b = new Bundle();
			b.putInt("indexParent", myData.indexParent);
			b.putInt("indexChild", myData.indexChild);
			b.putSerializable("value", myData);
			b.putSerializable("tableRow", this);
			listenerEvent.onEvent(OrderView.ACTION_CHANGE_REAL_QUANTITY_PROMOTION, etTotal, b);
		}
	}
}
