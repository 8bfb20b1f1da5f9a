package com.seldatix.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.objects.MapObject;

/**
 * Một view đặt tại toạ độ trên bản đồ. View là con của khung của OverlayViewLayer; mỗi lần vẽ bản
 * đồ nó được dời tới vị trí của toạ độ, nên nhận được chạm như mọi view khác.
 */
public class OverlayViewItemObj extends MapObject {
	private final View view;
	private final OverlayViewOptions options;

	public OverlayViewItemObj(View view, OverlayViewOptions options) {
		this.view = view;
		this.options = options;
	}

	public View getView() {
		return view;
	}

	@Override
	public LatLngBounds getBoundary() {
		return options.position == null ? null : new LatLngBounds(options.position, options.position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds boundary) {
		if (options.position == null) {
			return;
		}
		Point pt = projection.toViewPixel(options.position);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		int left, top;
		if (options.drawMode == 0) {
			left = pt.x - width / 2;
			top = pt.y - height;
		} else if (options.drawMode == 2) {
			left = pt.x;
			top = pt.y - height;
		} else {
			left = pt.x - width / 2;
			top = pt.y - height / 2;
		}
		view.setTranslationX(left + options.offsetWidth - view.getLeft());
		view.setTranslationY(top + options.offsetHeight - view.getTop());
	}

	@Override
	public boolean pointInObject(Point pt, LatLng latlng) {
		// Chạm vào view do chính view xử lý
		return false;
	}

	@Override
	public void destroy() {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		super.destroy();
	}
}
