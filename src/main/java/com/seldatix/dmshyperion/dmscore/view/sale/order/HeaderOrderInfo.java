/*
 * Shows an order's header: customer, address, order number and order date, taken from an
 * OrderViewDTO. Both constructors inflate the layout and cache the four text views, so updateData
 * can be called any number of times afterwards to refresh them.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;

/**
 * Dau man hinh don hang: khach hang (ma - ten), dia chi, so don hang va ngay dat
 */
public class HeaderOrderInfo extends LinearLayout {
	TextView tvCustomer;
	TextView tvAddress;
	TextView tvOrderNumber;
	TextView tvOrderDate;

	public HeaderOrderInfo(Context context) {
		super(context);
		initView(context);
	}

	public HeaderOrderInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflating with this as the root puts the layout's children straight into this view, which is
	 * why findViewById on this finds them.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_header_order_info, this);
		tvCustomer = (TextView) findViewById(R.id.tvCustomer);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
	}

	public void updateData(OrderViewDTO orderDTO) {
		// Null fields become empty strings so no text view shows "null"; orderDTO, its customer
		// and its orderInfo must be non-null.
		String code = orderDTO.customer.customerCode == null ? "" : orderDTO.customer.customerCode;
		String name = orderDTO.customer.customerName == null ? "" : orderDTO.customer.customerName;
		// Code "KH01" with name "An" shows "KH01 - An"; an empty code shows only "An", without a
		// dangling dash.
		tvCustomer.setText(code.length() > 0 ? code + " - " + name : name);
		tvAddress.setText(orderDTO.customer.address == null ? "" : orderDTO.customer.address);
		tvOrderNumber.setText(orderDTO.orderInfo.orderNumber == null ? "" : orderDTO.orderInfo.orderNumber);
		tvOrderDate.setText(orderDTO.orderInfo.orderDate == null ? "" : orderDTO.orderInfo.orderDate);
	}
}
