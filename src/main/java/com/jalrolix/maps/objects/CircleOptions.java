/*
 * Builder whose package-private fields the Circle constructor reads; each setter returns this for
 * chaining. If left unset, the center stays null so the circle is not drawn, the radius is 0, the
 * stroke width is 2 and the stroke is blue.
 */
package com.jalrolix.maps.objects;

import android.graphics.Color;

import com.jalrolix.maps.base.LatLng;

public class CircleOptions {
	LatLng center;
	/** Bán kính (mét) */
	double radius;
	float strokeWidth = 2;
	int strokeColor = Color.BLUE;
	int fillColor = 0x330000FF;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
