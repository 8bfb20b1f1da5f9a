package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Nut hinh dat tren ban do (vd: chi duong)
 */
public class ImageButtonOnMap extends ImageButton {

	public ImageButtonOnMap(Context context) {
		super(context);
	}

	public ImageButtonOnMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
