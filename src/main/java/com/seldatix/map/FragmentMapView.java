/*
 * Gives subclasses direct access to the helper's underlying MapView, plus centring on the stored
 * GPS position and clearing one overlay layer.
 */
package com.seldatix.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

/**
 * Màn hình bản đồ dùng trực tiếp MapView (mapView) và các layer của nó.
 */
public class FragmentMapView extends CustomFragmentMapView {
	protected MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Read after super.onCreateView, because that call is where mapHelper is created.
		mapView = (MapView) mapHelper.getMapView();
		return v;
	}

	public void moveToCenterMyPosition() {
		double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
		double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
		// Same positive-coordinates check as the my-position button, but this only moves the map
		// and draws no marker.
		if (lat > 0 && lng > 0) {
			mapView.moveTo(new LatLng(lat, lng));
		}
	}

	public void clearMapLayer(OverlayViewLayer layer) {
		mapHelper.clearMapLayer(layer);
	}
}
