/*
 * Builds a popup body showing a product's code and name. The constructor inflates the layout and
 * wires the close button to the given fragment, and updateLayout then fills both text views from a
 * ProductDTO, so it must run after construction and before the popup is shown.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ProductDTO;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

/**
 * Popup thong tin san pham: ma, ten; nut Dong do fragment goi xu ly.
 */
public class ProductInfoDetailView extends ScrollView {
	public View viewLayout;
	public Button btCloseProductInfoDetail;
	TextView tvProductCode;
	TextView tvProductName;

	public ProductInfoDetailView(Context context, BaseFragment listener) {
		super(context);
		// The context must be a GlobalBaseActivity or this cast throws. The tree is inflated
		// without a parent and kept in the public viewLayout; it is not added to this ScrollView
		// here.
		viewLayout = ((GlobalBaseActivity) context).getLayoutInflater().inflate(R.layout.layout_product_info_detail, null);
		tvProductCode = (TextView) viewLayout.findViewById(R.id.tvProductCode);
		tvProductName = (TextView) viewLayout.findViewById(R.id.tvProductName);
		btCloseProductInfoDetail = (Button) viewLayout.findViewById(R.id.btCloseProductInfoDetail);
		btCloseProductInfoDetail.setOnClickListener(listener);
	}

	public void updateLayout(ProductDTO product) {
		tvProductCode.setText(product.productCode);
		tvProductName.setText(product.productName);
	}
}
