/*
 * Builds a table of SKU rows inside viewLayout, which is inflated with no parent and is not added
 * to this ScrollView here. The header reuses the row layout, so its columns line up with the data
 * rows. Close taps are sent to the CustomerInfoView fragment, which performs the closing.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerSaleSKUDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.util.ArrayList;

/**
 * Popup cac san pham (SKU) khach hang da mua trong ky: so luong hoac doanh so tung san pham.
 * Nut Dong do CustomerInfoView xu ly.
 */
public class CustomerSaleSKUPopupView extends ScrollView implements View.OnClickListener {
	public View viewLayout;
	private final GlobalBaseActivity parent;
	private final Button btClose;

	public CustomerSaleSKUPopupView(Context context, ArrayList<CustomerSaleSKUDTO> listSaleSKU, boolean showQuantity, int numInMonth) {
		super(context);
		// The context must be a GlobalBaseActivity; it is used for inflating, building rows and
		// looking up fragments.
		parent = (GlobalBaseActivity) context;
		viewLayout = parent.getLayoutInflater().inflate(R.layout.layout_cus_sale_sku_popup_view, null);
		DMSTableView tbList = (DMSTableView) viewLayout.findViewById(R.id.tbList);
		btClose = (Button) viewLayout.findViewById(R.id.btClose);
		((TextView) viewLayout.findViewById(R.id.tvTitle)).setText(StringUtil.getString(showQuantity
				? R.string.TEXT_QUANTITY_FOLLOW_SKU : R.string.TEXT_AMOUNT_FOLLOW_SKU) + " - " + StringUtil.getString(R.string.TEXT_PERIOD) + " " + numInMonth);
		btClose.setOnClickListener(this);
		tbList.addHeader(new DMSTableRow(parent, R.layout.layout_cus_sale_sku_row));
		// Numbering starts at 1 and goes up once per product in list order; an empty list leaves
		// only the header.
		int pos = 1;
		for (CustomerSaleSKUDTO dto : listSaleSKU) {
			SaleSKURow row = new SaleSKURow(parent);
			row.render(pos++, dto, showQuantity);
			tbList.addRow(row);
		}
	}

	/**
	 * Dong san pham: STT, ma, ten, so luong hoac doanh so
	 */
	static class SaleSKURow extends DMSTableRow {
		SaleSKURow(Context context) {
			super(context, R.layout.layout_cus_sale_sku_row);
		}

		void render(int pos, CustomerSaleSKUDTO dto, boolean showQuantity) {
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvProductCode), dto.productCode);
			display((TextView) findViewById(R.id.tvProductName), dto.productName);
			// A single value column is reused, and showQuantity picks whether it shows quantity or
			// amount.
			if (showQuantity) {
				display((TextView) findViewById(R.id.tvValue), dto.quantity);
			} else {
				display((TextView) findViewById(R.id.tvValue), dto.amount);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The same button is passed on so that CustomerInfoView's onClick can recognise it as the
		// close action.
		if (v == btClose) {
			((CustomerInfoView) parent.findFragmentByTag(GlobalUtil.getTag(CustomerInfoView.class))).onClick(v);
		}
	}
}
