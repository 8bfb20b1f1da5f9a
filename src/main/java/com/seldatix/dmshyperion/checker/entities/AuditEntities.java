/*
 * Holds one row of nineteen text values about a display, its level, a shop and a customer, all as
 * String fields set together by a single constructor. There is no no-argument constructor, so
 * every instance starts with all values supplied at once and is then changed field by field
 * through plain setters. No getter or setter checks, converts or copies anything: what goes in,
 * including null or an empty string, comes back out unchanged. Every field is a String and the
 * class implements Serializable, so standard Java serialization can write an instance without
 * extra handling.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class AuditEntities implements Serializable {
    /**
     * Identifier fields such as this one are kept as text rather than numbers, and no parsing is
     * done anywhere in this class.
     */
    private String displayId;
    private String displayCode;
    private String displayName;
    /**
     * The cycle range is two independent strings; nothing here checks that fromCycleId comes
     * before toCycleId or that either one is set.
     */
    private String fromCycleId;
    private String toCycleId;
    private String shopId;
    private String shopCode;
    private String customerId;
    private String shortCode;
    private String customerName;
    private String address;
    /**
     * Amounts are text too, so any arithmetic needs the caller to parse them and deal with null or
     * non-numeric values first.
     */
    private String customerAmount;
    private String displayLevelId;
    private String displayLevelCode;
    private String displayLevelName;
    private String displayLevelAmount;
    private String status;
    /**
     * Held as a String, not a boolean; any true or false reading depends entirely on the text the
     * caller stores.
     */
    private String canApprovedisplay;
    /**
     * As a String, compareTo orders it character by character, so "10" sorts before "9"; numeric
     * ordering needs parsing first.
     */
    private String distanceOrder;

    /**
     * Assigns each argument to the field of the same name, in declaration order. All nineteen
     * parameters are String, so swapping two arguments at a call site still compiles and silently
     * stores values in the wrong fields.
     */
    public AuditEntities(String displayId, String displayCode, String displayName, String fromCycleId, String toCycleId, String shopId, String shopCode, String customerId, String shortCode, String customerName, String address, String customerAmount, String displayLevelId, String displayLevelCode, String displayLevelName, String displayLevelAmount, String status, String canApprovedisplay, String distanceOrder) {
        this.displayId = displayId;
        this.displayCode = displayCode;
        this.displayName = displayName;
        this.fromCycleId = fromCycleId;
        this.toCycleId = toCycleId;
        this.shopId = shopId;
        this.shopCode = shopCode;
        this.customerId = customerId;
        this.shortCode = shortCode;
        this.customerName = customerName;
        this.address = address;
        this.customerAmount = customerAmount;
        this.displayLevelId = displayLevelId;
        this.displayLevelCode = displayLevelCode;
        this.displayLevelName = displayLevelName;
        this.displayLevelAmount = displayLevelAmount;
        this.status = status;
        this.canApprovedisplay = canApprovedisplay;
        this.distanceOrder = distanceOrder;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFromCycleId() {
        return fromCycleId;
    }

    public void setFromCycleId(String fromCycleId) {
        this.fromCycleId = fromCycleId;
    }

    public String getToCycleId() {
        return toCycleId;
    }

    public void setToCycleId(String toCycleId) {
        this.toCycleId = toCycleId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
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

    public String getCustomerAmount() {
        return customerAmount;
    }

    public void setCustomerAmount(String customerAmount) {
        this.customerAmount = customerAmount;
    }

    public String getDisplayLevelId() {
        return displayLevelId;
    }

    public void setDisplayLevelId(String displayLevelId) {
        this.displayLevelId = displayLevelId;
    }

    public String getDisplayLevelCode() {
        return displayLevelCode;
    }

    public void setDisplayLevelCode(String displayLevelCode) {
        this.displayLevelCode = displayLevelCode;
    }

    public String getDisplayLevelName() {
        return displayLevelName;
    }

    public void setDisplayLevelName(String displayLevelName) {
        this.displayLevelName = displayLevelName;
    }

    public String getDisplayLevelAmount() {
        return displayLevelAmount;
    }

    public void setDisplayLevelAmount(String displayLevelAmount) {
        this.displayLevelAmount = displayLevelAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCanApprovedisplay() {
        return canApprovedisplay;
    }

    public void setCanApprovedisplay(String canApprovedisplay) {
        this.canApprovedisplay = canApprovedisplay;
    }

    public String getDistanceOrder() {
        return distanceOrder;
    }

    /**
     * Like every setter here, stores the value exactly as given, with no validation.
     */
    public void setDistanceOrder(String distanceOrder) {
        this.distanceOrder = distanceOrder;
    }
}
