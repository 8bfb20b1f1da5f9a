/*
 * Reuses the report screen of CustomerNotPSDSInMonthSaleView with its own title and a customer
 * debt request; the parent class decides when requestReport runs and how the rows are shown.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.indebtedness;

import android.os.Bundle;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.CustomerNotPSDSInMonthSaleView;

/**
 * Cong no cua cac khach hang cua nhan vien: tong tien don hang da duyet chua thanh toan
 */
public class IndebtednessListView extends CustomerNotPSDSInMonthSaleView {

	public static IndebtednessListView getInstance(Bundle data) {
		IndebtednessListView f = new IndebtednessListView();
		f.setArguments(data);
		return f;
	}

	@Override
	protected String getTitle() {
		return StringUtil.getString(R.string.TITLE_INDEBTEDNESS_LIST);
	}

	@Override
	protected MessageResult requestReport() {
		// Sends the managed shop id, the user's inherit id and strDate, a field inherited from the
		// parent view, in that order.
		return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_debit_list",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()), strDate);
	}
}
