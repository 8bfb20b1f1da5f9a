/*
 * Wraps one full-width Spinner in a LinearLayout with equal padding on all four sides. It forwards
 * adapter, selection and listener calls to the Spinner, and getSpiner exposes the Spinner itself
 * for anything else.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Spinner dat tren thanh cong cu cua ban do (chon tuyen, nhan vien, NPP)
 */
public class SpinerRoute extends LinearLayout {
	private final Spinner spiner;

	/**
	 * @param padding: khoang cach (dp) quanh spinner
	 */
	public SpinerRoute(Context context, int padding) {
		super(context);
		// Converts dp to pixels with the display density and truncates the result. For example, 5
		// dp at density 1.5 gives 7 px.
		int px = (int) (padding * context.getResources().getDisplayMetrics().density);
		setPadding(px, px, px, px);
		spiner = new Spinner(context);
		addView(spiner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public Spinner getSpiner() {
		return spiner;
	}

	public void setAdapter(android.widget.SpinnerAdapter adapter) {
		spiner.setAdapter(adapter);
	}

	public void setSelection(int position) {
		spiner.setSelection(position);
	}

	public int getSelectedItemPosition() {
		return spiner.getSelectedItemPosition();
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		spiner.setOnItemSelectedListener(listener);
	}
}
