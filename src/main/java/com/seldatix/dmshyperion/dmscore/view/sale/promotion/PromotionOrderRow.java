package com.seldatix.dmshyperion.dmscore.view.sale.promotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.PromotionOrderDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

/**
 * Dong san pham khuyen mai co the chon: STT, ma, ten, ton kho, so luong nhan. San pham bat buoc
 * (isRequired "1") giu so luong da co va khong sua duoc. Sua so luong gui 643 (control la o so
 * luong, data la dong nay), cham vao dong gui 1 kem ma san pham.
 */
public class PromotionOrderRow extends DMSTableRow implements TextWatcher, View.OnClickListener {
	TextView tvSTT;
	TextView tvProductCode;
	TextView tvProductName;
	TextView tvStock;
	public EditText etNumber;
	public PromotionOrderDTO myData;
	public String isRequired;
	private final int maxQuantity;

	public PromotionOrderRow(Context context, DMSTableView table, int maxQuantity, String isRequired) {
		super(context, R.layout.layout_promotion_order_row);
		this.maxQuantity = maxQuantity;
		this.isRequired = isRequired;
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvStock = (TextView) findViewById(R.id.tvStock);
		etNumber = (EditText) findViewById(R.id.etNumber);
	}

	/**
	 * @param isOnlyOne chi co mot san pham: nhan het so luong khuyen mai
	 */
	public void renderLayout(int pos, PromotionOrderDTO dto, boolean isOnlyOne) {
		myData = dto;
		display(tvSTT, pos);
		display(tvProductCode, dto.productCode);
		display(tvProductName, dto.productName);
		display(tvStock, dto.availableQuantity);
		if ("1".equals(isRequired)) {
			display(etNumber, dto.dummyQuantity == null ? "0" : dto.dummyQuantity);
			etNumber.setEnabled(false);
		} else {
			display(etNumber, isOnlyOne ? String.valueOf(maxQuantity) : "0");
			etNumber.addTextChangedListener(this);
		}
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null && myData != null) {
			listener.handleVinamilkTableRowEvent(1, this, myData.productId);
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
		if (listener != null && s.toString().matches("\\d+")) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.CHECK_QUANTITY_PROMOTION_ORDER, etNumber, this);
		}
	}
}
