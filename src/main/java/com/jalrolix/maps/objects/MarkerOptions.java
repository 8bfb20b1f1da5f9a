/*
 * Builder read by the Marker constructor; setters return this. With no icon the marker draws a red
 * dot, and with neither a title nor a description, showInfoWindow returns false.
 */
package com.jalrolix.maps.objects;

import android.graphics.Bitmap;

import com.jalrolix.maps.base.LatLng;

public class MarkerOptions {
	LatLng position;
	String title;
	String description;
	Bitmap icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions description(String description) {
		this.description = description;
		return this;
	}

	public MarkerOptions icon(Bitmap icon) {
		this.icon = icon;
		return this;
	}
}
