package com.jalrolix.maps.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.AppInfo;

/**
 * Marker vẽ icon với điểm giữa cạnh dưới đặt tại toạ độ. getRect là khung icon trên màn hình ở lần
 * vẽ gần nhất, dùng để bắt sự kiện chạm.
 */
public class Marker extends MapObject {
	private LatLng position;
	private final String title;
	private final String description;
	private final Bitmap icon;
	private final boolean draggable = false;
	private Rect rect = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.description = options.description;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public Rect getRect() {
		return rect;
	}

	public boolean isDraggable() {
		return draggable;
	}

	/**
	 * Hiển thị InfoWindow với tiêu đề và mô tả của marker, phía trên icon
	 * @return false nếu marker không có tiêu đề và mô tả
	 */
	public boolean showInfoWindow(MapView mapView) {
		if (isEmpty(title) && isEmpty(description)) {
			return false;
		}
		int iconHeight = rect != null ? rect.height() : 0;
		mapView.showInfoWindow(new InfoWindowOptions().position(position).title(title)
				.description(description).offsetY(iconHeight));
		return true;
	}

	@Override
	public LatLngBounds getBoundary() {
		return position == null ? null : new LatLngBounds(position, position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds boundary) {
		if (!mVisible || position == null) {
			rect = null;
			return;
		}
		Point pt = projection.toViewPixel(position);
		if (icon != null) {
			rect = new Rect(pt.x - icon.getWidth() / 2, pt.y - icon.getHeight(), pt.x + icon.getWidth() / 2, pt.y);
			canvas.drawBitmap(icon, rect.left, rect.top, paint);
		} else {
			// Không có icon: vẽ chấm tròn
			int r = (int) (8 * AppInfo.getScreenScale());
			rect = new Rect(pt.x - r, pt.y - 2 * r, pt.x + r, pt.y);
			paint.setColor(Color.RED);
			canvas.drawCircle(pt.x, pt.y - r, r, paint);
		}
	}

	@Override
	public boolean pointInObject(Point pt, LatLng latlng) {
		return mVisible && rect != null && rect.contains(pt.x, pt.y);
	}

	@Override
	public void destroy() {
		rect = null;
		super.destroy();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
