/*
 * Fills and outlines a closed area through points copied from the options at construction, so
 * later adds to the options do not change it. Fewer than three points draws nothing and never
 * hits. Taps are tested on the coordinate's longitude and latitude with an even-odd ray cast, not
 * on screen pixels.
 */
package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

import java.util.ArrayList;

/**
 * Vùng khép kín tô màu. Điểm được chạm nằm trong vùng khi một tia từ điểm đó cắt biên một số lẻ
 * lần.
 */
public class Polygon extends MapObject {
	private final ArrayList<LatLng> points;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Polygon(PolygonOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(options.fillColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(options.strokeWidth);
		strokePaint.setColor(options.strokeColor);
	}

	@Override
	public LatLngBounds getBoundary() {
		LatLngBounds bounds = new LatLngBounds();
		for (LatLng point : points) {
			bounds.extend(point);
		}
		return bounds;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds boundary) {
		if (!mVisible || points.size() < 3) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point pt = projection.toViewPixel(points.get(i));
			if (i == 0) {
				path.moveTo(pt.x, pt.y);
			} else {
				path.lineTo(pt.x, pt.y);
			}
		}
		// Closing joins the last point back to the first, so the options need not repeat the first
		// point.
		path.close();
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}

	@Override
	public boolean pointInObject(Point pt, LatLng latlng) {
		if (!mVisible || latlng == null || points.size() < 3) {
			return false;
		}
		boolean inside = false;
		double x = latlng.getLongitude(), y = latlng.getLatitude();
		// j trails i and starts at the last point, so every edge, the closing one included, is
		// checked once.
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			double xi = points.get(i).getLongitude(), yi = points.get(i).getLatitude();
			double xj = points.get(j).getLongitude(), yj = points.get(j).getLatitude();
			// The first test keeps only edges that cross the point's latitude, which also rules
			// out a zero divisor; the second asks whether that crossing lies east of the point.
			// Example: square (0,0),(0,10),(10,10),(10,0) as (lon,lat) and point (5,5): only the
			// lon 10 crossing lies east, one toggle, inside.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}
}
