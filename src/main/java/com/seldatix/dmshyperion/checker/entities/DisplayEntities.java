/*
 * Mixes numeric ids, text values, three boolean flags and an int status for one customer's display
 * entry, plus a derived label from getDisplay. It can be built empty and filled by setters, or
 * built with an eight-argument constructor covering three ids, the display name, the level code
 * and amount, the status and shopId. Fields that neither path sets keep Java defaults: 0 for long
 * and int, false for boolean, null for String.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class DisplayEntities implements Serializable {
    /**
     * Int codes grouped by tens: 10–11, 20–23 and 30–32. setStatus accepts any int without
     * checking it against them.
     */
    public static final int STATUS_CHECKIN_NONE = 10;
    public static final int STATUS_CHECKIN_DONE = 11;
    public static final int STATUS_DISPLAY_PROCESSING = 20;
    public static final int STATUS_DISPLAY_DONE_CAMERA = 21;
    public static final int STATUS_DISPLAY_PASS = 22;
    public static final int STATUS_DISPLAY_FAIL = 23;
    public static final int STATUS_REWARD_PROCESSING = 30;
    public static final int STATUS_REWARD_DONE_CAMERA = 31;
    public static final int STATUS_REWARD_GIFTED = 32;

    private long id;
    private long customerId;
    private String shortCode;
    private String shopCode;
    private long displayId;
    private String displayCode;
    private long displayLevelId;
    private String displayName;
    private String displayLevelCode;
    private String displayLevelAmount;
    private String customerName;
    private String customerAddress;
    /**
     * These flags start false and change only through their setters; neither constructor sets
     * them.
     */
    private boolean isDisplayConfirmed;
    private boolean isRewared;
    private boolean isPhotoTaken;
    /**
     * Starts at 0, which matches none of the STATUS_ constants, until a constructor argument or
     * setStatus replaces it.
     */
    private int status = 0;

    private long shopId;


    /**
     * Leaves every field at its default, so id, customerId and shopId read as 0 and all text
     * fields read as null until set.
     */
    public DisplayEntities() {
    }

    /**
     * Sets only eight fields. id, shortCode, shopCode, displayCode, customerName, customerAddress
     * and the three flags keep their defaults.
     */
    public DisplayEntities(long customerId, long displayId, long displayLevelId, String displayName, String displayLevelCode, String displayLevelAmount, int status, long shopId) {
        this.customerId = customerId;
        this.displayId = displayId;
        this.displayLevelId = displayLevelId;
        this.displayName = displayName;
        this.displayLevelCode = displayLevelCode;
        this.displayLevelAmount = displayLevelAmount;
        this.status = status;
        this.shopId = shopId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    /**
     * Builds a label by joining displayName and displayLevelCode with a hyphen, so "Shelf" and
     * "L2" give "Shelf-L2". Java string concatenation turns a null part into the text "null", so
     * an unset level code yields "Shelf-null".
     */
    public String getDisplay() {
        return this.displayName + "-" + displayLevelCode;
    }

    public long getDisplayLevelId() {
        return displayLevelId;
    }

    public void setDisplayLevelId(long displayLevelId) {
        this.displayLevelId = displayLevelId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPhotoTaken() {
        return isPhotoTaken;
    }

    public void setPhotoTaken(boolean photoTaken) {
        isPhotoTaken = photoTaken;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public boolean isDisplayConfirmed() {
        return isDisplayConfirmed;
    }

    public void setDisplayConfirmed(boolean displayConfirmd) {
        isDisplayConfirmed = displayConfirmd;
    }

    public boolean isRewared() {
        return isRewared;
    }

    public void setRewared(boolean rewared) {
        isRewared = rewared;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getDisplayId() {
        return displayId;
    }

    public void setDisplayId(long displayId) {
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

    public String getDisplayLevelCode() {
        return displayLevelCode;
    }

    public void setDisplayLevelCode(String displayLevelCode) {
        this.displayLevelCode = displayLevelCode;
    }

    public String getDisplayLevelAmount() {
        return displayLevelAmount;
    }

    /**
     * The amount is kept as text, unlike the long id fields.
     */
    public void setDisplayLevelAmount(String displayLevelAmount) {
        this.displayLevelAmount = displayLevelAmount;
    }
}
