/*
 * Holds one customer row that a staff member must audit. Every value is kept as text and passed in
 * by position through the constructor. It is Serializable, so it can travel in an Intent extra or
 * a Bundle. Only the coordinates and the check status can change after it is built.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

/**
 * Khach hang can audit cua nhan vien; moi gia tri la chuoi nhu server tra ve.
 */
public class CustomerAuditByUserEntities implements Serializable {
    private String shopId;
    private String customerId;
    private String shortCode;
    private String customerName;
    private String address;
    /**
     * The coordinates are text. Any caller needing a number must parse them, and a null or
     * non-numeric value makes Double.parseDouble fail.
     */
    private String lat;
    private String lng;
    private String checkStatus;
    private String distance;
    private String visit;
    private String viewMap;
    private String loaiTrungBay;
    private String maKHCu;

    /**
     * All thirteen arguments are Strings in field order. Swapping two of them still compiles, so
     * every call site must match this order exactly.
     */
    public CustomerAuditByUserEntities(String shopId, String customerId, String shortCode, String customerName, String address, String lat, String lng, String checkStatus, String distance, String visit, String viewMap, String loaiTrungBay, String maKHCu) {
        this.shopId = shopId;
        this.customerId = customerId;
        this.shortCode = shortCode;
        this.customerName = customerName;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.checkStatus = checkStatus;
        this.distance = distance;
        this.visit = visit;
        this.viewMap = viewMap;
        this.loaiTrungBay = loaiTrungBay;
        this.maKHCu = maKHCu;
    }

    public String getShopId() {
        return shopId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    /**
     * lat, lng and checkStatus are the only fields with setters. The setters let a caller update
     * the stored location or status on an existing object instead of building a new one.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * The distance is returned exactly as stored. This class neither computes nor parses it.
     */
    public String getDistance() {
        return distance;
    }

    public String getLoaiTrungBay() {
        return loaiTrungBay;
    }

    public String getMaKHCu() {
        return maKHCu;
    }
}
