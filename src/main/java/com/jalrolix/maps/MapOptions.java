/*
 * Holds the settings for a map: a map type number and six on/off switches for the zoom, map-type,
 * GPS and scale controls and for zoom and pan gestures. Each setter stores its value and returns
 * the same instance, so settings can be chained in one expression, and each has a matching getter.
 * copy overwrites every field from another instance, and toString builds a one-line summary for
 * logging.
 */
package com.jalrolix.maps;

import com.jalrolix.maps.util.MapConfig;

public class MapOptions {
	/**
	 * Starts at MapConfig.MAP_TYPE_DEFAULT; mapType later accepts any int without a range check.
	 */
	private int mMapType = MapConfig.MAP_TYPE_DEFAULT;

	// zoom control
	private boolean mZoomControlEnabled = false;

	// zoom by gesture
	private boolean mZoomGesturesEnabled = true;

	// move/pan by gesture
	private boolean mPanGesturesEnabled = true;

	// map type control
	private boolean mMapTypeControlEnabled = true;

	// GPS control
	private boolean mGPSControlEnabled = false;

	// control for scale viewer
	private boolean mScaleControlEnabled = false;

	/**
	 * Copies all seven fields from object into this instance and returns this, not a new object. A
	 * null argument throws NullPointerException on the first field read.
	 */
	public MapOptions copy(MapOptions object) {
		mMapType = object.mMapType;
		mZoomControlEnabled = object.mZoomControlEnabled;
		mZoomGesturesEnabled = object.mZoomGesturesEnabled;
		mPanGesturesEnabled = object.mPanGesturesEnabled;
		mMapTypeControlEnabled = object.mMapTypeControlEnabled;
		mGPSControlEnabled = object.mGPSControlEnabled;
		mScaleControlEnabled = object.mScaleControlEnabled;
		return this;
	}

	/**
	 * ********** MAP TYPE ***********
	 */
	public MapOptions mapType(int mapType) {
		mMapType = mapType;
		return this;
	}

	public int getMapType() {
		return mMapType;
	}

	/**
	 * ********** ZOOM CONTROL ***********
	 */
	public MapOptions zoomControlEnabled(boolean enabled) {
		mZoomControlEnabled = enabled;
		return this;
	}

	public boolean getZoomControlEnabled() {
		return mZoomControlEnabled;
	}

	/**
	 * ********** ZOOM GESTURES ***********
	 */
	public MapOptions zoomGesturesEnabled(boolean enabled) {
		mZoomGesturesEnabled = enabled;
		return this;
	}

	public boolean getZoomGesturesEnabled() {
		return mZoomGesturesEnabled;
	}

	/**
	 * ********** PAN GESTURES ***********
	 */
	public MapOptions panGesturesEnabled(boolean enabled) {
		mPanGesturesEnabled = enabled;
		return this;
	}

	public boolean getPanGesturesEnabled() {
		return mPanGesturesEnabled;
	}

	/**
	 * ********** MAP TYPE CONTROL ***********
	 */
	public MapOptions mapTypeControlEnabled(boolean enabled) {
		mMapTypeControlEnabled = enabled;
		return this;
	}

	public boolean getMapTypeControlEnabled() {
		return mMapTypeControlEnabled;
	}

	/**
	 * ********** GPS CONTROL ***********
	 */
	public MapOptions gpsControlEnabled(boolean enabled) {
		mGPSControlEnabled = enabled;
		return this;
	}

	public boolean getGPSControlEnabled() {
		return mGPSControlEnabled;
	}

	/**
	 * ********** SCALE CONTROL ***********
	 */
	public MapOptions scaleControlEnabled(boolean enabled) {
		mScaleControlEnabled = enabled;
		return this;
	}

	public boolean getScaleControlEnabled() {
		return mScaleControlEnabled;
	}

	@Override
	public String toString() {
		// Built by plain concatenation, with " - " between fields and the whole list inside
		// brackets.
		String strWrite = "MapOptions";
		strWrite += "[";
		strWrite += "MapType = ";
		// Only MapConfig.MapType.ADMIN prints 'Admin'; every other map type value prints 'Trans'.
		strWrite += mMapType == MapConfig.MapType.ADMIN ? "'Admin'"
				: "'Trans'";

		strWrite += " - mZoomControlEnabled = ";
		strWrite += mZoomControlEnabled ? "true" : "false";

		strWrite += " - mZoomGesturesEnabled = ";
		strWrite += mZoomGesturesEnabled ? "true" : "false";

		strWrite += " - mPanGesturesEnabled = ";
		strWrite += mPanGesturesEnabled ? "true" : "false";

		strWrite += " - mMapTypeControlEnabled = ";
		strWrite += mMapTypeControlEnabled ? "true" : "false";

		strWrite += " - mScaleControlEnabled = ";
		strWrite += mScaleControlEnabled ? "true" : "false";

		strWrite += "]";

		return strWrite;
	}
}
