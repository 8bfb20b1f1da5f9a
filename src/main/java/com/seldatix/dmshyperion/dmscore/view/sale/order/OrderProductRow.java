/*
 * Editable row for one sold product in an order table, also reused as the closing total row.
 * updateData copies an OrderDetailViewDTO into the views and keeps it as myData; typing a quantity
 * stores the text in myData.quantity and, when valid, reports it in single units to the listener
 * set with setListner. Once renderTotalRow switches the row into total mode, clicks and text
 * changes are ignored. setIsEdit decides whether quantity and note can be changed.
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
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

/**
 * Dong san pham ban tren don hang: STT, ma, ten, gia, ton kho, so luong (thung/le), thanh tien,
 * ghi chu, gia thay doi, ngay lo; dong cuoi cung la dong tong (renderTotalRow).
 * Su kien gui ve OrderView: 0 xem san pham, 2 xoa dong, 3 doi so luong (Bundle indexParent, value).
 */
public class OrderProductRow extends DMSTableRow implements View.OnClickListener, TextWatcher {
	TextView tvSTT;
	TextView tvProductCode;
	TextView tvProductName;
	TextView tvPrice;
	TextView tvRemain;
	TextView tvAmount;
	public EditText etRealOrder;
	public EditText edtNote;
	public EditText edtChangePrice;
	public TextView tvDate;
	ImageView ivDelete;
	OrderDetailViewDTO myData;
	OnEventControlListener listenerEvent;
	private boolean isTotalRow = false;

	public OrderProductRow(Context context, boolean isShowPrice, boolean isEditPrice, boolean isRevoke) {
		super(context, R.layout.layout_order_product_row, isShowPrice ? null : new int[] { R.id.tvPrice, R.id.tvAmount });
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		etRealOrder = (EditText) findViewById(R.id.etRealOrder);
		edtNote = (EditText) findViewById(R.id.edtNote);
		edtChangePrice = (EditText) findViewById(R.id.edtChangePrice);
		tvDate = (TextView) findViewById(R.id.tvDate);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		// doi gia chi khi duoc phep sua gia
		edtChangePrice.setEnabled(isEditPrice);
		// Only the name and the delete icon react to taps, and only on a filled, non-total row.
		tvProductName.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
	}

	public void setListner(OnEventControlListener listener) {
		this.listenerEvent = listener;
	}

	public void updateData(OrderDetailViewDTO dto, boolean isCheckStockTotal, ReportTableDTO reportTableDTO, boolean isRevoke) {
		updateData(dto, isCheckStockTotal, isRevoke);
	}

	public void updateData(OrderDetailViewDTO dto, boolean isCheckStockTotal, boolean isRevoke) {
		myData = dto;
		// indexParent is zero-based, so index 0 shows as row 1.
		display(tvSTT, dto.indexParent + 1);
		display(tvProductCode, dto.productCode);
		display(tvProductName, dto.productName);
		display(tvPrice, dto.orderDetailDTO.price);
		display(tvRemain, dto.remaindStockFormat);
		display(tvAmount, dto.orderDetailDTO.getAmount());
		// The watcher is detached while the stored quantity is written; otherwise afterTextChanged
		// would send a change event for a value that came from the data itself.
		etRealOrder.removeTextChangedListener(this);
		display(etRealOrder, dto.quantity);
		etRealOrder.addTextChangedListener(this);
		display(edtNote, dto.product_note);
		display(edtChangePrice, dto.price_change);
		display(tvDate, dto.lot_date);
		// Coloring runs only when asked; otherwise colors from an earlier call stay.
		if (isCheckStockTotal) {
			checkStockTotal(dto);
		}
	}

	/**
	 * Dat hang vuot ton kho thi to do dong
	 */
	public void checkStockTotal(OrderDetailViewDTO dto) {
		// Red when the ordered quantity is above stock, e.g. 30 against 24; a quantity equal to
		// stock stays black.
		int color = dto.orderDetailDTO.quantity > dto.stock ? ImageUtil.getColor(R.color.RED) : ImageUtil.getColor(R.color.BLACK);
		tvProductCode.setTextColor(color);
		tvProductName.setTextColor(color);
		tvRemain.setTextColor(color);
	}

	public void setIsEdit(boolean isEdit) {
		etRealOrder.setEnabled(isEdit);
		edtNote.setEnabled(isEdit);
		ivDelete.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Dong tong: so luong va thanh tien cua ca don
	 */
	public void renderTotalRow(double amount, long numSKU) {
		// Set first and never reset, so this row stops sending events for good.
		isTotalRow = true;
		display(tvSTT, "");
		display(tvProductCode, "");
		display(tvProductName, StringUtil.getString(R.string.TEXT_TOTAL));
		display(tvPrice, "");
		display(tvRemain, "");
		etRealOrder.setVisibility(View.INVISIBLE);
		edtNote.setVisibility(View.INVISIBLE);
		edtChangePrice.setVisibility(View.INVISIBLE);
		ivDelete.setVisibility(View.INVISIBLE);
		display(tvDate, "");
		updateTotalValue(amount, numSKU);
	}

	public void updateTotalValue(double amount, long numSKU) {
		// In the total row tvRemain shows the SKU count instead of stock.
		display(tvRemain, numSKU);
		display(tvAmount, amount);
	}

	public void updateAmount(double amount) {
		display(tvAmount, amount);
	}

	public void updateOrderNumber() {
		if (myData != null) {
			// Re-reads indexParent, so numbering follows changes made to the DTO after updateData.
			display(tvSTT, myData.indexParent + 1);
		}
	}

	/**
	 * Dinh dang lai so luong dang nhap (vd "25" voi quy cach 12 thanh "2/1") va bao cho OrderView
	 */
	public void changeQuantityProductByConfig() {
		if (myData != null && GlobalUtil.isValidQuantity(etRealOrder.getText().toString())) {
			GlobalUtil.QuantityInfo quantity = GlobalUtil.calQuantityFromOrderStr(etRealOrder.getText().toString(), myData.convfact);
			// The watcher is attached at this point once updateData has run, so the formatted text
			// also goes through afterTextChanged.
			display(etRealOrder, GlobalUtil.formatNumberProductFlowConvfact(quantity.quantityTotal, myData.convfact));
		}
	}

	@Override
	public void onClick(View v) {
		if (listenerEvent == null || myData == null || isTotalRow) {
			return;
		}
		if (v == tvProductName) {
			listenerEvent.onEvent(OrderView.ACTION_VIEW_PRODUCT, this, myData);
		} else if (v == ivDelete) {
			listenerEvent.onEvent(OrderView.ACTION_DELETE, this, myData);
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
		// Text typed before updateData, or in the total row, is ignored.
		if (myData == null || isTotalRow) {
			return;
		}
		String text = s.toString().trim();
		// so luong sai giu nguyen chuoi de kiem tra khi luu don
		myData.quantity = text;
		if (listenerEvent != null && GlobalUtil.isValidQuantity(text)) {
			Bundle bundle = new Bundle();
			bundle.putInt("indexParent", myData.indexParent);
			// OrderView luu quantitySingle lam so luong cua dong: tong so le, khong tach thung
			GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
			// calRealOrder turns the typed text into single units using convfact, and both fields
			// of QuantityInfo get that number.
			quan.quantityTotal = quan.quantitySingle = GlobalUtil.calRealOrder(text, myData.convfact);
			bundle.putSerializable("value", quan);
			listenerEvent.onEvent(OrderView.ACTION_CHANGE_REAL_ORDER, etRealOrder, bundle);
			// Stock coloring uses the linked DTO that holds the summed quantity for this product,
			// when there is one.
			if (myData.totalOrderQuantity != null) {
				checkStockTotal(myData.totalOrderQuantity);
			}
		}
	}
}
