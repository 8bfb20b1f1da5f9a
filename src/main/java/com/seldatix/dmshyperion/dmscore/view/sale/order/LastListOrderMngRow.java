/*
 * One row in a table of a customer's recent orders, filled by renderLayout with its position and
 * the sale order's date, number and total. The whole row is its own click listener and passes the
 * rendered SaleOrderViewDTO to the table listener.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * Dong don hang gan nhat cua khach hang: STT, ngay, so don hang, thanh tien. Cham vao dong gui 1
 * (xem don hang).
 */
public class LastListOrderMngRow extends DMSTableRow implements View.OnClickListener {
	TextView tvSTT;
	TextView tvDay;
	TextView tvSDH;
	TextView tvTT;
	SaleOrderViewDTO myData;

	public LastListOrderMngRow(Context context, VinamilkTableListener listener) {
		super(context, R.layout.layout_last_order_row);
		// The listener is stored through DMSTableRow and read back as the inherited listener field
		// in onClick.
		setListener(listener);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvDay = (TextView) findViewById(R.id.tvDay);
		tvSDH = (TextView) findViewById(R.id.tvSDH);
		tvTT = (TextView) findViewById(R.id.tvTT);
		setOnClickListener(this);
	}

	public void renderLayout(int pos, SaleOrderViewDTO item) {
		// Kept so onClick sends the same item that was rendered; pos is shown as given, so the
		// caller picks the numbering.
		myData = item;
		display(tvSTT, pos);
		display(tvDay, item.saleOrder.orderDate);
		display(tvSDH, item.saleOrder.orderNumber);
		display(tvTT, item.saleOrder.getTotal());
	}

	@Override
	public void onClick(View v) {
		// A click before renderLayout, or with no listener, does nothing.
		if (listener != null && myData != null) {
			listener.handleVinamilkTableRowEvent(1, this, myData);
		}
	}
}
