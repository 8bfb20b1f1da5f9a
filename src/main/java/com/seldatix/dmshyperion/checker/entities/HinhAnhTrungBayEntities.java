/*
 * Holds twenty-three text values for one checked display entry: shop, customer and staff
 * identifiers and names, display and level ids, a check date, coordinates, a distance, a quantity,
 * and approval and multiplier values. One constructor takes them all by position, and getters and
 * setters then pass values through with no parsing, validation or copying. Nothing links one field
 * to another, so changing lat, for example, does not touch distance.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class HinhAnhTrungBayEntities implements Serializable {
    private String shopId;
    /**
     * ksId, ksName, ksLevelName and ksLevelId sit alongside displayId and displayLevelId as
     * separate fields, and the class does not keep them in step.
     */
    private String ksId;
    private String customerId;
    private String shopCode;
    private String ksName;
    private String displayLevelId;
    private String ksLevelName;
    private String staffId;
    private String staffCode;
    private String staffName;
    private String shortCode;
    private String customerName;
    private String channelTypeCode;
    /**
     * The check date is a String, so no format is enforced; compareTo orders two dates correctly
     * only if every value uses the same zero-padded layout with the most significant part first.
     */
    private String checkDate;
    private String statusSaleText;
    /**
     * Coordinates and distance are text, so turning them into numbers is left to the caller, who
     * must handle null or non-numeric input.
     */
    private String lat;
    private String lng;
    private String distance;
    /**
     * The quantity and multiplierPlan are Strings as well, so any arithmetic between them needs
     * parsing first.
     */
    private String checkQuantity;
    private String displayId;
    /**
     * Held as text, not a boolean, so its meaning rests on whatever string the caller stores. The
     * capitalisation differs from canApprovedisplay in AuditEntities, so name-based bean mapping
     * treats them as two different properties.
     */
    private String canApproveDisplay;
    private String multiplierPlan;
    private String ksLevelId;

    /**
     * Twenty-three String parameters copied one-to-one into fields in declaration order. Because
     * every type is String, a misplaced argument compiles and silently lands in the wrong field.
     */
    public HinhAnhTrungBayEntities(String shopId, String ksId, String customerId, String shopCode, String ksName, String displayLevelId, String ksLevelName, String staffId, String staffCode, String staffName, String shortCode, String customerName, String channelTypeCode, String checkDate, String statusSaleText, String lat, String lng, String distance, String checkQuantity, String displayId, String canApproveDisplay, String multiplierPlan, String ksLevelId) {
        this.shopId = shopId;
        this.ksId = ksId;
        this.customerId = customerId;
        this.shopCode = shopCode;
        this.ksName = ksName;
        this.displayLevelId = displayLevelId;
        this.ksLevelName = ksLevelName;
        this.staffId = staffId;
        this.staffCode = staffCode;
        this.staffName = staffName;
        this.shortCode = shortCode;
        this.customerName = customerName;
        this.channelTypeCode = channelTypeCode;
        this.checkDate = checkDate;
        this.statusSaleText = statusSaleText;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
        this.checkQuantity = checkQuantity;
        this.displayId = displayId;
        this.canApproveDisplay = canApproveDisplay;
        this.multiplierPlan = multiplierPlan;
        this.ksLevelId = ksLevelId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getKsId() {
        return ksId;
    }

    public void setKsId(String ksId) {
        this.ksId = ksId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getKsName() {
        return ksName;
    }

    public void setKsName(String ksName) {
        this.ksName = ksName;
    }

    public String getDisplayLevelId() {
        return displayLevelId;
    }

    public void setDisplayLevelId(String displayLevelId) {
        this.displayLevelId = displayLevelId;
    }

    public String getKsLevelName() {
        return ksLevelName;
    }

    public void setKsLevelName(String ksLevelName) {
        this.ksLevelName = ksLevelName;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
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

    public String getChannelTypeCode() {
        return channelTypeCode;
    }

    public void setChannelTypeCode(String channelTypeCode) {
        this.channelTypeCode = channelTypeCode;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getStatusSaleText() {
        return statusSaleText;
    }

    public void setStatusSaleText(String statusSaleText) {
        this.statusSaleText = statusSaleText;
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

    /**
     * Returns the stored text as is; it is never recomputed from lat and lng.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCheckQuantity() {
        return checkQuantity;
    }

    public void setCheckQuantity(String checkQuantity) {
        this.checkQuantity = checkQuantity;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getCanApproveDisplay() {
        return canApproveDisplay;
    }

    public void setCanApproveDisplay(String canApproveDisplay) {
        this.canApproveDisplay = canApproveDisplay;
    }

    public String getMultiplierPlan() {
        return multiplierPlan;
    }

    public void setMultiplierPlan(String multiplierPlan) {
        this.multiplierPlan = multiplierPlan;
    }

    public String getKsLevelId() {
        return ksLevelId;
    }

    /**
     * As with every setter here, null and empty strings are stored unchanged.
     */
    public void setKsLevelId(String ksLevelId) {
        this.ksLevelId = ksLevelId;
    }
}
