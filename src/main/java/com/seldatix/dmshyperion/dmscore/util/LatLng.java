/*
 * Serializable latitude/longitude pair with public mutable fields; the no-argument constructor
 * leaves both at 0.0.
 */
package com.seldatix.dmshyperion.dmscore.util;

import java.io.Serializable;

/**
 * Toa do (vi do, kinh do).
 */
public class LatLng implements Serializable {
	private static final long serialVersionUID = 1L;
	public double lat;
	public double lng;

	public LatLng() {
	}

	public LatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
