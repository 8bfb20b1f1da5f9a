/*
 * Row for entering a customer's counted stock of one product. renderLayout fills the read-only
 * cells and prefills the quantity, while the quantity and note fields stay editable and are public
 * so outside code can read them.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.RemainProductViewDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * Dong kiem ton tai khach hang: STT, ma, ten san pham, so luong ton nhap, ghi chu
 */
public class RemainProductRow extends DMSTableRow {
	TextView tvSTT;
	TextView tvProductCode;
	TextView tvProductName;
	public EditText edRemainQuanlity;
	public EditText edDescription;

	public RemainProductRow(Context context, VinamilkTableListener listener) {
		super(context, R.layout.layout_remain_product_row);
		setListener(listener);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		edRemainQuanlity = (EditText) findViewById(R.id.edRemainQuanlity);
		edDescription = (EditText) findViewById(R.id.edDescription);
	}

	/**
	 * Code and name are shown as given. The quantity box is blank for any quantity not above zero:
	 * 0 or -1 leave it empty, and 12 shows "12". The note box is not written, so it keeps any text
	 * it already holds.
	 */
	public void renderLayout(int pos, RemainProductViewDTO dto) {
		display(tvSTT, pos);
		display(tvProductCode, dto.getPRODUCT_CODE());
		display(tvProductName, dto.getPRODUCT_NAME());
		// so luong da kiem lan truoc (0 la chua kiem)
		display(edRemainQuanlity, dto.getQUANTITY() > 0 ? String.valueOf(dto.getQUANTITY()) : "");
	}
}
