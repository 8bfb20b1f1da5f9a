/*
 * Inflates a customer card into itself, fills it from a CustomerListItem, and turns its three
 * controls into listener events. The index set by updateInfo is the data sent with the info and
 * visit events. It stays 0 until updateInfo runs, and closing sends null.
 */
package com.seldatix.map.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

/**
 * Popup thông tin khách hàng trên bản đồ lộ trình. Báo cho listener: POP_UP_CLOSE khi đóng,
 * ACTION_VIEW_INFO (xem thông tin) và ACTION_VISIT (ghé thăm) kèm vị trí khách hàng trong danh sách.
 */
public class CustomerPopupView extends LinearLayout implements View.OnClickListener {
	/**
	 * Event codes passed as the first argument of OnEventControlListener.onEvent.
	 */
	public static final int POP_UP_CLOSE = 1001;
	public static final int ACTION_VIEW_INFO = 1002;
	public static final int ACTION_VISIT = 1003;

	TextView tvTitle;
	TextView tvCustomerName;
	TextView tvCustomerAddress;
	TextView tvVisitTime;
	Button btInfo;
	Button btVisit;
	ImageView ivClose;
	OnEventControlListener listener;
	/**
	 * Position of the shown customer in the caller's list; it is set only by updateInfo.
	 */
	int indexInList;

	/**
	 * @param title tiêu đề popup, không hiện nếu rỗng
	 * @param isViewOnly true thì không có nút ghé thăm
	 */
	public CustomerPopupView(Context context, String title, boolean isViewOnly) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Inflating with this as the root attaches the layout's views to this LinearLayout, so the
		// lookups below search inside this popup.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_customer_on_map, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
		tvCustomerAddress = (TextView) view.findViewById(R.id.tvCustomerAddress);
		tvVisitTime = (TextView) view.findViewById(R.id.tvVisitTime);
		btInfo = (Button) view.findViewById(R.id.btInfo);
		btVisit = (Button) view.findViewById(R.id.btVisit);
		ivClose = (ImageView) view.findViewById(R.id.ivClose);
		tvTitle.setText(title);
		// A null or empty title hides the title row instead of leaving a blank line.
		tvTitle.setVisibility(StringUtil.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);
		btVisit.setVisibility(isViewOnly ? View.GONE : View.VISIBLE);
		btInfo.setOnClickListener(this);
		btVisit.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	public void setListener(OnEventControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Hiện thông tin khách hàng thứ indexInList của lộ trình
	 */
	public void updateInfo(CustomerListItem item, int indexInList, int seqInPlan, int totalCustomerInVisitPlan,
			GlobalInfo.VistConfig visitConfig) {
		this.indexInList = indexInList;
		// Shown as the code, a space-hyphen-space, then the name; the address line is the
		// localised label, a colon and the street.
		tvCustomerName.setText(item.aCustomer.getCustomerCode() + " - " + item.aCustomer.getCustomerName());
		tvCustomerAddress.setText(StringUtil.getString(R.string.TEXT_CUSTOMER_ADDRESS) + ": "
				+ item.aCustomer.getStreet());
		// With no short visit start time the row is hidden; otherwise the time follows a fixed
		// label and the row is shown again.
		if (StringUtil.isNullOrEmpty(item.visitStartTimeShort)) {
			tvVisitTime.setVisibility(View.GONE);
		} else {
			tvVisitTime.setText("Ghé thăm lúc: " + item.visitStartTimeShort);
			tvVisitTime.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks made before setListener are dropped.
		if (listener == null) {
			return;
		}
		if (v == ivClose) {
			listener.onEvent(POP_UP_CLOSE, v, null);
		} else if (v == btInfo) {
			// indexInList is autoboxed to an Integer as the event data.
			listener.onEvent(ACTION_VIEW_INFO, v, indexInList);
		} else if (v == btVisit) {
			listener.onEvent(ACTION_VISIT, v, indexInList);
		}
	}
}
