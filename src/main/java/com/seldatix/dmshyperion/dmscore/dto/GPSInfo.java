package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;

/**
 * Vi tri hien tai cua thiet bi. -1 nghia la chua co vi tri; vi tri hop le cuoi cung duoc giu lai
 * trong lastLatitude / lastLongtitude.
 */
public class GPSInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private double latitude = -1;
    private double longtitude = -1;
    private double lastLatitude = -1;
    private double lastLongtitude = -1;
    /**
     * Thoi diem gui vi tri gan nhat
     */
    public String lastTimeSend;

    public double getLatitude() {
        return latitude;
    }

    public void setLattitude(double latitude) {
        this.latitude = latitude;
        if (latitude > 0) {
            this.lastLatitude = latitude;
        }
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
        if (longtitude > 0) {
            this.lastLongtitude = longtitude;
        }
    }

    public double getLastLatitude() {
        return lastLatitude;
    }

    public double getLastLongtitude() {
        return lastLongtitude;
    }
}
