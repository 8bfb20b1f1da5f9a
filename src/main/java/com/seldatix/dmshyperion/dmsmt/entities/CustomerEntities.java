/*
 * Holds one customer store: ids, codes, contact details, monthly amount, check status and
 * position. The constructor fills everything except shopName and the isClose flag, which start as
 * null and false. Only the check status and the coordinates can change afterwards, through their
 * setters. The class is Serializable, so a whole store can be written as one object.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Một cửa hàng (khách hàng) của nhân viên; LAT, LNG giữ dạng chuỗi như server trả về.
 */
public class CustomerEntities implements Serializable {
    private long customerId;
    private String shortCode;
    private String customerName;
    private String address;
    private String phone;
    /**
     * BigDecimal keeps the monthly amount as an exact decimal.
     */
    private BigDecimal amountMonth;
    /**
     * Changed through setCheckStatus, so a screen can update one store in place.
     */
    private String checkStatus;
    /**
     * Kept as text, just as given (including null or empty), so callers parse it themselves before
     * using it as a number.
     */
    private String lat;
    private String lng;
    private long shopId;
    private String shopName;
    // true khi cửa hàng đã được báo đóng cửa (CheckinstoreclosedActivity)
    public boolean isClose;

    public CustomerEntities(long customerId, String shortCode, String customerName, String address, String phone,
                            BigDecimal amountMonth, String checkStatus, String lat, String lng, long shopId) {
        this.customerId = customerId;
        this.shortCode = shortCode;
        this.customerName = customerName;
        this.address = address;
        this.phone = phone;
        this.amountMonth = amountMonth;
        this.checkStatus = checkStatus;
        this.lat = lat;
        this.lng = lng;
        this.shopId = shopId;
    }

    public long getCustomerId() {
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

    public BigDecimal getAmountMonth() {
        return amountMonth;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getShopName() {
        return shopName;
    }
}
