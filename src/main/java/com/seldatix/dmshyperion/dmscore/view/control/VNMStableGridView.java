/*
 * A GridView subclass with no added behaviour; both constructors pass straight through, and the
 * two-argument one lets it be used from XML layouts.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView hien thi album anh
 */
public class VNMStableGridView extends GridView {

	public VNMStableGridView(Context context) {
		super(context);
	}

	public VNMStableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
