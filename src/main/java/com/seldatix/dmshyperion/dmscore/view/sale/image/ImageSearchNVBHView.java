/*
 * A PhotoThumbnailListView for the photos the staff member took between two dates. initSearch
 * shows the search bar and fills in default dates. requestPhotos reads the date fields on each
 * call, so edits take effect on the next request.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.image;

import android.os.Bundle;
import android.view.View;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Tim hinh anh nhan vien da chup trong khoang ngay (mac dinh tu dau thang den hom nay)
 */
public class ImageSearchNVBHView extends PhotoThumbnailListView {

	public static ImageSearchNVBHView getInstance(Bundle data) {
		ImageSearchNVBHView f = new ImageSearchNVBHView();
		f.setArguments(data);
		return f;
	}

	@Override
	protected String getTitle() {
		return StringUtil.getString(R.string.TEXT_SEARCH_IMAGE);
	}

	@Override
	protected void initSearch() {
		llSearch.setVisibility(View.VISIBLE);
		String today = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy");
		// The day part is replaced: the first two characters of today's dd/MM/yyyy become "01",
		// and month and year are kept. This gives the first day of the current month.
		etFromDate.setText("01" + today.substring(2));
		etToDate.setText(today);
	}

	@Override
	protected MessageResult requestPhotos() {
		// p1 is the inherit id, and p2 and p3 are the from and to dates as typed, trimmed. They
		// are not checked here.
		return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.staff_photo_search",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
				etFromDate.getText().toString().trim(), etToDate.getText().toString().trim());
	}
}
