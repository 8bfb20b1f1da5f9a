/*
 * Builds one row of a per-category table: a label cell followed by one cell created at run time
 * for each period value. Header, data and total rows share this layout and differ only in their
 * text and bold styling. Each render call appends cells to llCatList, so rendering the same row
 * twice doubles its columns. Each cell is 190 dp wide, right-aligned and set in a 1 dp margin.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerCatAmountPopupDTO;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

import java.util.ArrayList;

public class CustomerCatAmountPopupRow extends DMSTableRow implements View.OnClickListener {
	private DMSTableRow row;
	TextView tvSTT;
	/**
	 * This width is in dp and is converted to pixels by dip2Pixel in createColumns.
	 */
	int widthColumn = (int) 190;
	private LinearLayout llCatList;
	LinearLayout llInfo;
	View view;

	public CustomerCatAmountPopupRow(Context context) {
		super(context, R.layout.layout_cus_not_psds_in_3_months);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		llCatList = (LinearLayout) findViewById(R.id.llCatList);
	}

	/**
	 * A null dto leaves the row with only its empty label.
	 */
	public void render(CustomerCatAmountPopupDTO dto, boolean showQuantity) {
		if (dto != null) {
			tvSTT.setText(dto.categoryCode + " - " + dto.categoryName);
			// The length of amountArray sets the column count, so quantitytArray must be at least
			// that long when showQuantity is true, or indexing it throws.
			for (int i = 0; i < dto.amountArray.length; i++) {
				TextView tv;
				if (showQuantity) {
					tv = createColumns(widthColumn, StringUtil.formatNumber(dto.quantitytArray[i]),
							ImageUtil.getColor(R.color.BLACK), 0);
				} else {
					tv = createColumns(widthColumn, StringUtil.formatNumber(dto.amountArray[i]),
							ImageUtil.getColor(R.color.BLACK), 0);
				}

				llCatList.addView(tv);
			}

		}
	}

	public void renderTotal(CustomerCatAmountPopupDTO dto, boolean showQuantity) {
		if (dto != null) {
			// The total row shows only the code, without a name, and uses bold text.
			tvSTT.setText(dto.categoryCode);
			tvSTT.setTypeface(null, Typeface.BOLD);
			for (int i = 0; i < dto.amountArray.length; i++) {
				String total;
				if (showQuantity) {
					total = StringUtil.formatNumber(dto.quantitytArray[i]);
				} else {
					total = StringUtil.formatNumber(dto.amountArray[i]);
				}
				TextView tv = createColumns(widthColumn, total, ImageUtil.getColor(R.color.BLACK), 0);
				llCatList.addView(tv);
				tv.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	/**
	 * type is passed to setTypeface as a style, where 0 is Typeface.NORMAL and 1 is Typeface.BOLD.
	 * width is in dp.
	 */
	private TextView createColumns(int width, String text, int avgColor, int type) {
		TextView tv = new TextView(getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// TableRow.LayoutParams extends LinearLayout's params, so llCatList accepts it, and the 1
		// dp margins leave a gap between neighbouring cells.
		params.width = GlobalUtil.dip2Pixel(width);
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.setMargins(GlobalUtil.dip2Pixel(1), GlobalUtil.dip2Pixel(1), GlobalUtil.dip2Pixel(1),
				GlobalUtil.dip2Pixel(1));
		tv.setLayoutParams(params);
		// The cell copies the pressed and selected state from its parent, so the row background
		// drawable reacts together with the rest of the row.
		tv.setDuplicateParentStateEnabled(true);
		tv.setBackgroundResource(R.drawable.style_row_default);
		tv.setText(text);
		tv.setTextColor(avgColor);
		tv.setTypeface(null, type);
		tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv.setPadding(GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(0), GlobalUtil.dip2Pixel(5),
				GlobalUtil.dip2Pixel(0));
		return tv;
	}

	public void renderHeaderRow(ArrayList<String> headerTitle) {

		// The first title fills the label cell and each later one becomes a column. An empty list
		// throws on get(0).
		tvSTT.setText(headerTitle.get(0));
		tvSTT.setTypeface(null, Typeface.BOLD);

		for (int i = 1; i < headerTitle.size(); i++) {
			TextView tv = createColumns(widthColumn, headerTitle.get(i), ImageUtil.getColor(R.color.BLACK), 1);
			llCatList.addView(tv);
			tv.setTypeface(null, Typeface.BOLD);
		}

	}

	@Override
	public void onClick(View v) {
	}
}
