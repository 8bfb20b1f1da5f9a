/*
 * Holds fourteen text values for one customer entry: shop and customer identifiers, name and
 * address, coordinates, and several status, amount and type fields. A single constructor sets them
 * all, and getters and setters then read or replace each one without conversion or validation.
 * Nothing is derived from other fields, so changing lat or lng leaves distance as it was.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class CustomerByUserEntities implements Serializable {
    private String shopId;
    private String customerId;
    private String shortCode;
    private String customerName;
    private String address;
    /**
     * Latitude and longitude are stored as strings; using them in math needs something like
     * Double.parseDouble, which throws NumberFormatException on non-numeric text and
     * NullPointerException on null.
     */
    private String lat;
    private String lng;
    private String checkStatus;
    /**
     * Distance is a separate stored value, not computed here from lat and lng, so it stays stale
     * if only the coordinates are set.
     */
    private String distance;
    private String visit;
    private String viewMap;
    /**
     * The amount and type fields are text as well, and no parsing happens in this class.
     */
    private String amountMonth;
    private String loaiTrungBay;
    private String maKHCu;

    /**
     * Fourteen positional String parameters, each copied into the field of the same name; the
     * order must match exactly because a mix-up is not a compile error.
     */
    public CustomerByUserEntities(String shopId, String customerId, String shortCode, String customerName, String address, String lat, String lng, String checkStatus, String distance, String visit, String viewMap, String amountMonth, String loaiTrungBay, String maKHCu) {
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
        this.amountMonth = amountMonth;
        this.loaiTrungBay = loaiTrungBay;
        this.maKHCu = maKHCu;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getVisit() {
        return visit;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getViewMap() {
        return viewMap;
    }

    public void setViewMap(String viewMap) {
        this.viewMap = viewMap;
    }

    public String getAmountMonth() {
        return amountMonth;
    }

    public void setAmountMonth(String amountMonth) {
        this.amountMonth = amountMonth;
    }

    public String getLoaiTrungBay() {
        return loaiTrungBay;
    }

    public void setLoaiTrungBay(String loaiTrungBay) {
        this.loaiTrungBay = loaiTrungBay;
    }

    public String getMaKHCu() {
        return maKHCu;
    }

    /**
     * Like every other setter here, accepts and stores null.
     */
    public void setMaKHCu(String maKHCu) {
        this.maKHCu = maKHCu;
    }
}
