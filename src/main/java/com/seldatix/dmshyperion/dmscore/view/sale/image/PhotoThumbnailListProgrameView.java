package com.seldatix.dmshyperion.dmscore.view.sale.image;

import android.os.Bundle;

/**
 * Hinh trung bay cua khach hang theo chuong trinh trung bay ("displayProgrameId"): album loai 4
 */
public class PhotoThumbnailListProgrameView extends PhotoThumbnailListView {

	public static PhotoThumbnailListProgrameView getInstance(Bundle data) {
		PhotoThumbnailListProgrameView f = new PhotoThumbnailListProgrameView();
		if (data != null) {
			data.putInt("albumType", 4);
		}
		f.setArguments(data);
		return f;
	}
}
