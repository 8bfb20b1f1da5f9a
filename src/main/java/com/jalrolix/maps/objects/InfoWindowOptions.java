/*
 * Builder read by the InfoWindow constructor; setters chain by returning this. offsetY defaults to
 * 0, which puts the pointer tip on the coordinate; Marker passes its icon height so the window
 * sits above the icon.
 */
package com.jalrolix.maps.objects;

import com.jalrolix.maps.base.LatLng;

public class InfoWindowOptions {
	LatLng position;
	String title;
	String description;
	/** Khoảng cách (px) từ toạ độ lên cạnh dưới của InfoWindow */
	int offsetY;

	public InfoWindowOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public InfoWindowOptions title(String title) {
		this.title = title;
		return this;
	}

	public InfoWindowOptions description(String description) {
		this.description = description;
		return this;
	}

	public InfoWindowOptions offsetY(int offsetY) {
		this.offsetY = offsetY;
		return this;
	}
}
