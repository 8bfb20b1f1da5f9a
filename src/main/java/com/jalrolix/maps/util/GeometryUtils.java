/*
 * Great-circle distance between two coordinates, computed with the haversine formula.
 */
package com.jalrolix.maps.util;

import com.jalrolix.maps.base.LatLng;

public class GeometryUtils {
	/**
	 * Khoảng cách (mét) giữa hai điểm trên mặt cầu bán kính EARTH_RADIUS
	 */
	public static double getLength(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Clamping to 1 keeps asin defined when rounding pushes the root slightly above 1.
		// Example: two points one degree of latitude apart on a meridian give EARTH_RADIUS times
		// pi/180.
		return 2 * MapConfig.MapConstants.EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
