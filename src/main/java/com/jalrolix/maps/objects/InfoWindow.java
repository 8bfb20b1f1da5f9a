/*
 * Draws a white rounded box with a gray outline, holding a bold title line and a plain description
 * line. The box is centered above a coordinate, with a pointer whose tip sits offsetY pixels above
 * that coordinate. The size is measured from the text on every draw. The screen rectangle is kept
 * for tap tests until the next draw, and is null while the window is hidden or has no position. A
 * null title or description becomes an empty string, and an empty string takes no line.
 */
package com.jalrolix.maps.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.AppInfo;

import java.util.Collections;
import java.util.Map;

/**
 * Khung thông tin (tiêu đề, mô tả) vẽ phía trên toạ độ, có mũi nhọn chỉ xuống toạ độ.
 */
public class InfoWindow extends MapObject {
	private final LatLng position;
	private final String title;
	private final String description;
	private final int offsetY;
	private Rect rect = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public InfoWindow(InfoWindowOptions options) {
		this.position = options.position;
		this.title = options.title == null ? "" : options.title;
		this.description = options.description == null ? "" : options.description;
		this.offsetY = options.offsetY;
	}

	public LatLng getPosition() {
		return position;
	}

	public Rect getRect() {
		return rect;
	}

	/**
	 * Vùng liên kết (toạ độ trong khung) và giá trị của nó; khung chỉ có chữ nên không có liên kết
	 */
	public Map<Rect, String> getMapHyperlink() {
		return Collections.emptyMap();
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
		float scale = AppInfo.getScreenScale();
		// Padding and pointer size scale with screen density: at density 2 both are 16 px.
		int pad = (int) (8 * scale);
		int arrow = (int) (8 * scale);
		paint.setTextSize(14 * scale);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		float titleWidth = paint.measureText(title);
		paint.setTypeface(Typeface.DEFAULT);
		float descWidth = paint.measureText(description);
		float lineHeight = paint.getFontSpacing();
		int lines = (title.length() > 0 ? 1 : 0) + (description.length() > 0 ? 1 : 0);
		// Example: a 100 px title and a 60 px description with 16 px padding give a 132 px wide
		// box; with both strings empty the height is only the padding.
		int width = (int) Math.max(titleWidth, descWidth) + 2 * pad;
		int height = (int) (lines * lineHeight) + 2 * pad;

		Point pt = projection.toViewPixel(position);
		// Bottom edge of the box: with the coordinate at y 500, offsetY 40 and a 16 px pointer, it
		// is 444, which puts the pointer tip at 460.
		int bottom = pt.y - offsetY - arrow;
		rect = new Rect(pt.x - width / 2, bottom - height, pt.x + width / 2, bottom);

		Path path = new Path();
		path.addRoundRect(new RectF(rect), pad / 2f, pad / 2f, Path.Direction.CW);
		// The pointer triangle goes into the same path, so the fill and the outline cover the box
		// and the pointer together.
		path.moveTo(pt.x - arrow, bottom);
		path.lineTo(pt.x, bottom + arrow);
		path.lineTo(pt.x + arrow, bottom);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// ascent is negative, so subtracting it sets the first baseline one ascent below the top
		// padding; the description moves down a line only when a title was drawn.
		float y = rect.top + pad - paint.ascent();
		if (title.length() > 0) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(title, rect.left + pad, y, paint);
			y += lineHeight;
		}
		if (description.length() > 0) {
			paint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(description, rect.left + pad, y, paint);
		}
	}

	@Override
	public boolean pointInObject(Point pt, LatLng latlng) {
		return mVisible && rect != null && rect.contains(pt.x, pt.y);
	}
}
