package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter cho spinner danh sach chuoi, dung cung layout cho dong dang chon va danh sach xo xuong
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int layoutId, String[] items) {
		super(context, layoutId, items);
		setDropDownViewResource(layoutId);
	}
}
