package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.MapLayer;

/**
 * Đối tượng vẽ trên một MapLayer. Layer gọi draw mỗi lần vẽ bản đồ và pointInObject để tìm đối
 * tượng được chạm.
 */
public abstract class MapObject {
	protected MapLayer<? extends MapObject> mLayer = null;
	protected boolean mVisible = true;

	public void setLayer(MapLayer<? extends MapObject> layer) {
		this.mLayer = layer;
	}

	/**
	 * Vùng biên của đối tượng, null nếu không có toạ độ
	 */
	public LatLngBounds getBoundary() {
		return null;
	}

	/**
	 * Ẩn/hiện đối tượng và vẽ lại bản đồ chứa nó
	 */
	public void setVisible(boolean visible) {
		this.mVisible = visible;
		if (mLayer != null && mLayer.getMapView() != null) {
			mLayer.getMapView().refresh();
		}
	}

	public void destroy() {
		mLayer = null;
	}

	public abstract void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds boundary);

	public abstract boolean pointInObject(Point pt, LatLng latlng);
}
