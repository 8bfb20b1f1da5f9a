/*
 * Popup content that shows a customer's amounts or quantities per category over four periods. It
 * has a header row with the category label and the four period numbers, one row per category, and
 * a bold total row. The constructor stores the period numbers, inflates the layout, picks the
 * title from showQuantity, finds the CustomerInfoView fragment by tag and renders the table. The
 * close button forwards its click to that fragment.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerCatAmountPopupViewDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.util.ArrayList;

public class CustomerCatAmountPopupView extends ScrollView implements View.OnClickListener {
	public View viewLayout;
	Context mContext;
	private GlobalBaseActivity parent;
	CustomerInfoView fragParent;
	private DMSTableView tbList;
	public int numInMonth = 0;
	public int numInOneMonthAgo = 0;
	public int numInTwoMonthAgo = 0;
	public int numInThreeMonthAgo = 0;
	private Button btClose;
	private TextView tvTitle;

	public CustomerCatAmountPopupView(Context context, CustomerCatAmountPopupViewDTO dto, boolean showQuantity,
			int numInMonth, int numInOneMonthAgo, int numInTwoMonthAgo, int numInThreeMonthAgo) {
		super(context);
		mContext = context;
		// The context must be a GlobalBaseActivity, otherwise this cast throws ClassCastException.
		this.parent = (GlobalBaseActivity) mContext;
		this.numInMonth = numInMonth;
		this.numInOneMonthAgo = numInOneMonthAgo;
		this.numInTwoMonthAgo = numInTwoMonthAgo;
		this.numInThreeMonthAgo = numInThreeMonthAgo;
		// The layout is inflated with a null root, so it is not attached to this ScrollView here,
		// and callers reach it through viewLayout.
		viewLayout = parent.getLayoutInflater().inflate(R.layout.layout_cus_sale_info_popup_view, null);
		tbList = (DMSTableView) viewLayout.findViewById(R.id.tbList);
		btClose = (Button) viewLayout.findViewById(R.id.btClose);
		tvTitle = (TextView) viewLayout.findViewById(R.id.tvTitle);
		tvTitle = (TextView) viewLayout.findViewById(R.id.tvTitle);
		if (showQuantity) {
			tvTitle.setText(StringUtil.getString(R.string.TEXT_QUANTITY_FOLLOW_CATEGORY));
		} else {
			tvTitle.setText(StringUtil.getString(R.string.TEXT_AMOUNT_FOLLOW_CATEGORY));
		}
		btClose.setOnClickListener(this);
		// The close click is forwarded to this fragment, so it must be attached under the tag of
		// the CustomerInfoView class.
		fragParent = (CustomerInfoView) parent.findFragmentByTag(GlobalUtil.getTag(CustomerInfoView.class));

		renderLayout(dto, showQuantity);

	}

	private void renderLayout(CustomerCatAmountPopupViewDTO dto, boolean showQuantity) {

		// them 1 row cho table
		ArrayList<String> list = new ArrayList<String>();
		list.add(StringUtil.getString(R.string.TEXT_LABLE_PRODUCT_INDUSTRY_2));
		// Each period header joins the label with its number, so numInMonth 5 gives the period
		// text followed by " 5". The four period headers should match the length of each data
		// row's arrays.
		list.add(StringUtil.getString(R.string.TEXT_PERIOD) + " " + this.numInMonth);
		list.add(StringUtil.getString(R.string.TEXT_PERIOD) + " " + this.numInOneMonthAgo);
		list.add(StringUtil.getString(R.string.TEXT_PERIOD) + " " + this.numInTwoMonthAgo);
		list.add(StringUtil.getString(R.string.TEXT_PERIOD) + " " + this.numInThreeMonthAgo);

		CustomerCatAmountPopupRow row = new CustomerCatAmountPopupRow(parent);
		row.renderHeaderRow(list);
		tbList.addHeader(row);

		// A null dto leaves only the header, with no category or total rows.
		if (dto != null) {
			int size = dto.listCatAmount.size();
			for (int i = 0; i < size; i++) {
				row = new CustomerCatAmountPopupRow(mContext);
				row.render(dto.listCatAmount.get(i), showQuantity);
				tbList.addRow(row);
			}

			// The total row, built from catSum, is always appended after the category rows, even
			// when the category list is empty.
			row = new CustomerCatAmountPopupRow(mContext);
			row.renderTotal(dto.catSum, showQuantity);
			tbList.addRow(row);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled, and any other view's click is ignored.
		if (v == btClose) {
			fragParent.onClick(v);
		}
	}

}
