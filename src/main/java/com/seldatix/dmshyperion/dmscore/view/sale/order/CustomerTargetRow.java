/*
 * Builds one row of the customer target table from a layout, fills its cells from a
 * CustomerTargetRowDTO and keeps an editable target amount plus the customer id, which
 * CustomerTargetView reads back when saving. Focus on the amount field, or a click on it, is
 * forwarded to the row listener as a SHOW_KEYBOARD_CUSTOM request, and a click on the row itself
 * hides the soft keyboard. The same class also serves as the table header, where renderHeader
 * swaps the amount editor for a bold label.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerTargetRowDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

public class CustomerTargetRow extends DMSTableRow implements View.OnFocusChangeListener{
	public static final int ACTION_CLICK_SDH = 0;
	public static final int ACTION_CLICK_MKH = 1;
	public static final int ACTION_CLICK_DELETE = 2;
	public static final int ACTION_CLICK_SELECT = 3;
	public static final int ACTION_CLICK_SHOW_PROMOTION_DETAIL = 4;

	TextView tvSTT;
	public TextView tvCusCode;
	TextView tvCusName;
	TextView tvOrderVisit;
	TextView tvCusAddress;
	TextView tvAmountAverage;
	EditText edAmount;
	LinearLayout llRemain;
	/**
	 * Set only by renderLayout, so it stays 0 for header rows and for rows that were never
	 * rendered.
	 */
	long customerId;
	/**
	 * Khoi tao control cho dong
	 */
	public CustomerTargetRow(Context con, VinamilkTableListener listenner) {
		super(con, R.layout.customer_target_list_row);
		setListener(listenner);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvCusCode = (TextView) findViewById(R.id.tvCusCode);
		tvCusName = (TextView) findViewById(R.id.tvCusName);
		tvOrderVisit = (TextView) findViewById(R.id.tvOrderVisit);

		tvCusAddress = (TextView) findViewById(R.id.tvCusAddress);
		tvAmountAverage = (TextView) findViewById(R.id.tvAmountAverage);
		edAmount = (EditText) findViewById(R.id.edAmount);
		// Registered before the custom-keyboard check, so focus triggers the keyboard request in
		// both input modes.
		edAmount.setOnFocusChangeListener(this);
		llRemain = (LinearLayout) findViewById(R.id.llRemain);

		// With the in-app keyboard, TYPE_NULL keeps the system keyboard from opening, and clicks
		// on the field reach onClick instead.
		if (GlobalInfo.getInstance().isUsingCustomKeyboard()) {
			edAmount.setInputType(InputType.TYPE_NULL);
			edAmount.setOnClickListener(this);
		}
	}

	/**
	 * Render layout cho dong
	 *
	 * @param pos
	 * @param item
	 */
	public void renderLayout(int pos, CustomerTargetRowDTO item) {
		// pos is printed as given; CustomerTargetView passes index + 1, so numbering starts at 1.
		tvSTT.setText("" + pos);
		tvCusCode.setText(item.SHORT_CODE);
		tvCusName.setText(item.CUSTOMER_NAME);

		// A null address, average or visit value leaves the cell's previous text in place instead
		// of writing null.
		if(item.ADDRESS != null)
			tvCusAddress.setText(item.ADDRESS);
		if(item.AMOUNT_AVERAGE != null)
			tvAmountAverage.setText(item.AMOUNT_AVERAGE);
		if(item.ORDER_VISIT != null)
			tvOrderVisit.setText(item.ORDER_VISIT);

		customerId = item.CUSTOMER_ID;
		// AMOUNT_TARGET is shown unchanged; this text is what the save parses back into a long.
		edAmount.setText(item.AMOUNT_TARGET);
	}

	/**
	 * su kien tren dong
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// A null listener, as on the header row, means a click on the field does nothing here.
		if(v == edAmount) {
			if (listener != null) {
				listener.handleVinamilkTableRowEvent(
						ActionEventConstant.SHOW_KEYBOARD_CUSTOM,
						v, null);
			}
		}

		// v equals this only when the row view itself was clicked; context must be a
		// GlobalBaseActivity or the cast fails.
		if (v == this && context != null) {
			GlobalUtil.forceHideKeyboard((GlobalBaseActivity) context);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only EditText views are handled, which in this row means edAmount.
		if (v == null || !(v instanceof EditText))
			return;
		if(hasFocus){
			EditText et = (EditText) v;
			// Puts the caret after the existing text, for example after the last digit of "150",
			// so typing appends.
			et.setSelection(et.getText().length());

			if (listener != null) {
				listener.handleVinamilkTableRowEvent(
						ActionEventConstant.SHOW_KEYBOARD_CUSTOM,
						v, null);
			}
		}
	}
	/**
	 * render header
	 */
	public void renderHeader() {
		TextView tv;
		// remove Edit Text in Remain
		llRemain.setBackgroundColor(ImageUtil.getColor(R.color.TABLE_HEADER_BG));
		llRemain.setPadding(GlobalUtil.dip2Pixel(0),
				GlobalUtil.dip2Pixel(0), GlobalUtil.dip2Pixel(0),
				GlobalUtil.dip2Pixel(0));
		// The header takes no input, so the editor is removed and replaced by a TextView with the
		// same layout params, which keeps the column width aligned with the data rows.
		llRemain.removeView(edAmount);

		tv = new TextView(context);
		tv.setLayoutParams(edAmount.getLayoutParams());
		// The field's tag, if set, supplies the header caption; without one the label stays empty.
		if (((EditText) edAmount).getTag() != null) {
			tv.setText(edAmount.getTag().toString());
		}
		// Copies the raw pixel size of the number cell so the header text matches it.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSTT.getTextSize());
		tv.setTextColor(ImageUtil.getColor(R.color.BLACK));
		tv.setTypeface(null, Typeface.BOLD);
		tv.setGravity(Gravity.CENTER);

		llRemain.addView(tv);
	}
}
