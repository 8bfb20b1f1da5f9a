package com.seldatix.map;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * Khung chứa bản đồ Google, giữ marker đang mở InfoWindow và view của InfoWindow đó.
 */
public class MapWrapperLayout extends RelativeLayout {
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}
}
