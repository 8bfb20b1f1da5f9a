/*
 * Builder read by the Polygon constructor: add appends vertices in call order, which is the
 * drawing order, and the other setters chain by returning this. Defaults are a 2 px blue outline
 * and a fixed fill color.
 */
package com.jalrolix.maps.objects;

import android.graphics.Color;

import com.jalrolix.maps.base.LatLng;

import java.util.ArrayList;

public class PolygonOptions {
	final ArrayList<LatLng> points = new ArrayList<LatLng>();
	float strokeWidth = 2;
	int strokeColor = Color.BLUE;
	int fillColor = 0x330000FF;

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
