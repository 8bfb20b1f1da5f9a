/*
 * Specializes PhotoThumbnailListView for a single product. The title comes from the "productName"
 * argument and the photo request sends "productId".
 */
package com.seldatix.dmshyperion.dmscore.view.sale.depot;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;
import com.seldatix.dmshyperion.dmscore.view.sale.image.PhotoThumbnailListView;

/**
 * Hinh anh gioi thieu cua mot san pham ("productId", "productName")
 */
public class ProductImageListView extends PhotoThumbnailListView {

	public static ProductImageListView getInstance(Bundle data) {
		ProductImageListView f = new ProductImageListView();
		f.setArguments(data);
		return f;
	}

	@Override
	protected String getTitle() {
		return getArguments().getString("productName", "");
	}

	@Override
	protected MessageResult requestPhotos() {
		// "productId" is the only parameter and is sent as p1.
		return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.product_image_list", getArguments().getString("productId"));
	}
}
