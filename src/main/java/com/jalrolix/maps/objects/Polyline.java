/*
 * Draws an open line through points copied from the options at construction. The screen points of
 * the latest draw are kept, so taps are tested in pixels against that draw. When the line is
 * hidden or has fewer than two points, nothing is drawn and the kept points are cleared, so no hit
 * is reported.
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
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;

import java.util.ArrayList;

/**
 * Đường nối các điểm. Các điểm màn hình của lần vẽ gần nhất được giữ lại để bắt sự kiện chạm
 * (cách đường không quá POLYLINE_TOLERANCE).
 */
public class Polyline extends MapObject {
	private final ArrayList<LatLng> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point[] screenPoints = null;

	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(options.strokeWidth);
		paint.setColor(options.strokeColor);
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
		screenPoints = null;
		if (!mVisible || points.size() < 2) {
			return;
		}
		Point[] pts = new Point[points.size()];
		Path path = new Path();
		for (int i = 0; i < pts.length; i++) {
			pts[i] = projection.toViewPixel(points.get(i));
			if (i == 0) {
				path.moveTo(pts[i].x, pts[i].y);
			} else {
				path.lineTo(pts[i].x, pts[i].y);
			}
		}
		canvas.drawPath(path, paint);
		screenPoints = pts;
	}

	@Override
	public boolean pointInObject(Point pt, LatLng latlng) {
		if (!mVisible || screenPoints == null) {
			return false;
		}
		// The tolerance is multiplied by screen density, so at density 2 it spans twice as many
		// pixels.
		double tolerance = MapConfig.POLYLINE_TOLERANCE * AppInfo.getScreenScale();
		// Segments join consecutive kept points, and the first one within tolerance ends the
		// search.
		for (int i = 1; i < screenPoints.length; i++) {
			if (distanceToSegment(pt, screenPoints[i - 1], screenPoints[i]) <= tolerance) {
				return true;
			}
		}
		return false;
	}

	private static double distanceToSegment(Point p, Point a, Point b) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		// t is where p projects onto ab as a fraction of the segment, clamped so points past an
		// end measure to that end. A zero-length segment measures to a. Example: a (0,0), b
		// (10,0), p (15,3) gives t 1.5, clamped to 1, distance about 5.83.
		double t = len2 == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
	}
}
