/*
 * Selectable customer row: renderLayout stores the CustomerListItem and shows its position, code,
 * name and address. A tap then passes that same item to the row listener with the
 * watch-product-video action, but only after renderLayout has registered the click handler.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

/**
 * Dong chon khach hang khi gioi thieu san pham: STT, ma, ten, dia chi. Cham vao dong gui 333 kem
 * khach hang.
 */
public class SelectCustomerForProductVideo extends DMSTableRow implements View.OnClickListener {
	TextView tvSTT;
	TextView tvCustomerCode;
	TextView tvCustomerName;
	TextView tvAddress;
	CustomerListItem myData;

	public SelectCustomerForProductVideo(Context context) {
		super(context, R.layout.layout_select_customer_row);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
	}

	/**
	 * Both item and item.aCustomer must be non-null. The item is kept in myData so onClick can
	 * hand back the same object.
	 */
	public void renderLayout(int pos, CustomerListItem item) {
		myData = item;
		display(tvSTT, pos);
		display(tvCustomerCode, item.aCustomer.customerCode);
		display(tvCustomerName, item.aCustomer.customerName);
		display(tvAddress, item.aCustomer.address);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This class never sets a listener, so the event is sent only if one has been set on the
		// row from outside.
		if (listener != null && myData != null) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.ACTION_WATCH_PRODUCT_VIDEO, this, myData);
		}
	}
}
