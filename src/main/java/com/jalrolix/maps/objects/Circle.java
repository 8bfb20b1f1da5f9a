/*
 * Draws a circle of a radius given in metres around one center, fill first and outline second so
 * the outline lies on top. On each draw the radius is converted to pixels from the projection and
 * the map's scale. Taps are tested by geographic distance from the center. A null center means
 * nothing is drawn, no bounds and no hits.
 */
package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.GeometryUtils;

/**
 * Hình tròn bán kính tính bằng mét quanh một toạ độ.
 */
public class Circle extends MapObject {
	private final LatLng center;
	private final double radius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(options.fillColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(options.strokeWidth);
		strokePaint.setColor(options.strokeColor);
	}

	@Override
	public LatLngBounds getBoundary() {
		// The bounds hold the center alone and do not grow with the radius.
		return center == null ? null : new LatLngBounds(center, center);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds boundary) {
		if (!mVisible || center == null) {
			return;
		}
		Point pt = projection.toViewPixel(center);
		float r = (float) projection.metersToEquatorPixels(radius) * mapView.getScaleMap();
		canvas.drawCircle(pt.x, pt.y, r, fillPaint);
		canvas.drawCircle(pt.x, pt.y, r, strokePaint);
	}

	@Override
	public boolean pointInObject(Point pt, LatLng latlng) {
		// The comparison is in metres, so a point exactly one radius away counts as inside.
		return mVisible && center != null && latlng != null && GeometryUtils.getLength(center, latlng) <= radius;
	}
}
