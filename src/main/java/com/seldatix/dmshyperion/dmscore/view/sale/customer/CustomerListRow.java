/*
 * A table row that shows one CustomerListItem and forwards taps to its row listener. render stores
 * the item, fills the text columns, wires the click handlers and then calls reRenderVisitStatus.
 * That method can be called again on its own with a new config, because it reads the stored item.
 * onClick maps the tapped view to an action constant and passes this row and the item to the
 * listener.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * Dong danh sach khach hang: STT, ma, ten, dia chi, dien thoai, thu tu ghe tham, trang thai ghe
 * tham, khoang cach, nut ghe tham. Cham ma/ten gui 38 (thong tin), thu tu ghe tham gui 704 (ban
 * do), nut ghe tham gui 271.
 */
public class CustomerListRow extends DMSTableRow implements View.OnClickListener {
	TextView tvSTT;
	TextView tvCustomerCode;
	TextView tvCustomerName;
	TextView tvAddress;
	TextView tvPhone;
	TextView tvVisitOrder;
	TextView tvVisitStatus;
	TextView tvDistance;
	ImageView ivVisit;
	/**
	 * Set by render and null before it; reRenderVisitStatus and onClick do nothing while it is
	 * null.
	 */
	CustomerListItem item;

	public CustomerListRow(Context context, VinamilkTableListener listener) {
		super(context, R.layout.layout_customer_list_row);
		setListener(listener);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvVisitOrder = (TextView) findViewById(R.id.tvVisitOrder);
		tvVisitStatus = (TextView) findViewById(R.id.tvVisitStatus);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		ivVisit = (ImageView) findViewById(R.id.ivVisit);
	}

	public void render(CustomerListItem item, GlobalInfo.VistConfig config) {
		this.item = item;
		display(tvSTT, item.seqInDayPlan);
		display(tvCustomerCode, item.aCustomer.customerCode);
		display(tvCustomerName, item.storeName);
		display(tvAddress, item.aCustomer.address);
		// Shows mobilePhone, falling back to phone when the mobile number is null or empty.
		display(tvPhone, StringUtil.isNullOrEmpty(item.aCustomer.mobilePhone) ? item.aCustomer.phone : item.aCustomer.mobilePhone);
		display(tvVisitOrder, item.sttGheTham);
		// The distance is rounded to whole metres before formatting, so 1234.6 shows as 1235 m; a
		// negative distance shows blank.
		display(tvDistance, item.cusDistance >= 0 ? StringUtil.formatNumber(Math.round(item.cusDistance)) + " m" : "");
		// The row itself handles all four click targets; onClick tells them apart by identity.
		tvCustomerCode.setOnClickListener(this);
		tvCustomerName.setOnClickListener(this);
		tvVisitOrder.setOnClickListener(this);
		ivVisit.setOnClickListener(this);
		reRenderVisitStatus(config);
	}

	/**
	 * Trang thai ghe tham (chua, dang, da ghe tham, dong cua) va nut ghe tham theo cau hinh khoang
	 * cach; khach hang xa qua khoang cach cho phep hien chu do
	 */
	public void reRenderVisitStatus(GlobalInfo.VistConfig config) {
		if (item == null) {
			return;
		}
		switch (item.visitStatus) {
			case VISITING:
				display(tvVisitStatus, StringUtil.getString(R.string.TEXT_VISITING));
				break;
			case VISITED_FINISHED:
				display(tvVisitStatus, StringUtil.getString(R.string.TEXT_VISITED));
				break;
			case VISITED_CLOSED:
				display(tvVisitStatus, StringUtil.getString(R.string.TEXT_CLOSE_DOOR));
				break;
			// Any other status, including not yet visited, clears the text so a reused row shows
			// no stale value.
			default:
				display(tvVisitStatus, "");
				break;
		}
		// The distance turns red when the shop is flagged too far, otherwise black.
		tvDistance.setTextColor(ImageUtil.getColor(item.isTooFarShop ? R.color.RED : R.color.BLACK));
		// A null config always allows the visit; otherwise isAllowVisit decides from distance, the
		// isOr flag, whether the customer is visited and whether they have a location.
		boolean canVisit = config == null || config.isAllowVisit(item.isTooFarShop, item.isOr, item.isVisit(), item.aCustomer.isHaveLocation());
		ivVisit.setEnabled(canVisit);
		// A disabled button is dimmed to half opacity, and being disabled keeps its taps from
		// reaching onClick.
		ivVisit.setAlpha(canVisit ? 1.0f : 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Rows built without a listener, such as headers, ignore taps.
		if (listener == null || item == null) {
			return;
		}
		if (v == tvCustomerCode || v == tvCustomerName) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_CUSTOMER_INFO, this, item);
		} else if (v == tvVisitOrder) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_CUSTOMER_ROUTE_CLONE, this, item);
		} else if (v == ivVisit) {
			listener.handleVinamilkTableRowEvent(ActionEventConstant.VISIT_CUSTOMER, this, item);
		}
	}
}
