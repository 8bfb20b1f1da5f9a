/*
 * Reuses the CustomerNotPSDSInMonthSaleView screen and replaces only the title and the report
 * request.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.depot;

import android.os.Bundle;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.CustomerNotPSDSInMonthSaleView;

/**
 * Thong ke tong so luong tung san pham nhan vien da ban trong ngay
 */
public class StatisticsTotalProductsView extends CustomerNotPSDSInMonthSaleView {

	public static StatisticsTotalProductsView getInstance(Bundle data) {
		StatisticsTotalProductsView f = new StatisticsTotalProductsView();
		f.setArguments(data);
		return f;
	}

	@Override
	protected String getTitle() {
		return StringUtil.getString(R.string.TITLE_STATISTICS_TOTAL_PRODUCTS);
	}

	@Override
	protected MessageResult requestReport() {
		// Parameters are positional: p1 is the managed shop id, p2 the user's inherit id and p3
		// the strDate set by the base class. The order must match what the server procedure
		// expects.
		return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.rpt_staff_product_sold",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()), strDate);
	}
}
