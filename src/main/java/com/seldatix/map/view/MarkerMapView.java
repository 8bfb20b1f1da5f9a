package com.seldatix.map.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Marker trên bản đồ: một icon
 */
public class MarkerMapView extends ImageView {

	public MarkerMapView(Context context, int drawableId) {
		super(context);
		setImageResource(drawableId);
	}
}
