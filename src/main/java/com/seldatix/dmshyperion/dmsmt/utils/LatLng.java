package com.seldatix.dmshyperion.dmsmt.utils;

/**
 * Một tọa độ (vĩ độ, kinh độ).
 */
public class LatLng {
    public double lat;
    public double lng;
}
