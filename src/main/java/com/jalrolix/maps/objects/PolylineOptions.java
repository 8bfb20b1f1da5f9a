/*
 * Builder read by the Polyline constructor: add appends points in call order and setters chain by
 * returning this. Defaults are a 3 px blue line.
 */
package com.jalrolix.maps.objects;

import android.graphics.Color;

import com.jalrolix.maps.base.LatLng;

import java.util.ArrayList;

public class PolylineOptions {
	final ArrayList<LatLng> points = new ArrayList<LatLng>();
	float strokeWidth = 3;
	int strokeColor = Color.BLUE;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolylineOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
}
