/*
 * Keeps a list of view-based map objects and puts their views into one FrameLayout, which it adds
 * to the MapView on the first attach. addItemObj both lists and attaches an item. setMapView takes
 * the container off a previous map, and destroy removes it.
 */
package com.seldatix.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.layers.MapLayer;

/**
 * Layer chứa các view đặt tại toạ độ. Các view nằm trong một khung phủ kín bản đồ, khung được gắn
 * vào MapView khi layer được thêm vào bản đồ.
 */
public class OverlayViewLayer extends MapLayer<OverlayViewItemObj> {
	private FrameLayout container = null;

	public void addItemObj(View view, OverlayViewOptions options) {
		OverlayViewItemObj item = new OverlayViewItemObj(view, options);
		// The item is listed first, then attached; with no map set yet, attach does nothing and
		// only the list holds the item.
		add(item);
		attach(item);
		if (mMapView != null) {
			mMapView.invalidate();
		}
	}

	@Override
	public void setMapView(MapView mapView) {
		// Only a different map causes removal; calling again with the same map keeps the
		// container.
		if (mMapView != null && mMapView != mapView && container != null) {
			mMapView.removeView(container);
			container = null;
		}
		super.setMapView(mapView);
		if (mapView != null && mListObjects != null) {
			for (OverlayViewItemObj item : mListObjects) {
				attach(item);
			}
		}
	}

	@Override
	public void destroy() {
		if (mMapView != null && container != null) {
			mMapView.removeView(container);
		}
		container = null;
		super.destroy();
	}

	private void attach(OverlayViewItemObj item) {
		if (mMapView == null || item.getView().getParent() != null) {
			return;
		}
		if (container == null) {
			container = new FrameLayout(mMapView.getContext());
			mMapView.addView(container);
		}
		View view = item.getView();
		// Without its own params the view gets wrap-content instead of FrameLayout's match-parent
		// default, so its measured size is its content size, which OverlayViewItemObj uses to
		// anchor it.
		if (view.getLayoutParams() == null) {
			container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			container.addView(view);
		}
	}
}
