/*
 * Holds one customer's display record with its progress status and flags for photo, confirmation
 * and reward. Status is an int whose constants are grouped in tens: 10s for check-in, 20s for
 * display and 30s for reward. ListDisplayEntities compares statuses against these constants with
 * less-than, so the numeric order of the groups carries meaning. Rows are filled through the
 * eight-argument constructor, and the other fields keep their defaults until set.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class DisplayEntities implements Serializable {
    private long id;
    private long customerId;
    private long displayId;
    private long shopId;
    private String displayCode;
    private String displayName;
    private String customerName;
    private String customerAddress;
    private long displayLevelId;
    private String displayLevelCode;
    private String displayLevelAmount;
    /**
     * Defaults to 0, below every status constant, so a record built with the no-arg constructor
     * counts as unfinished in both checks of ListDisplayEntities.
     */
    private int status = 0;
    /**
     * These three flags are independent of status; no code here keeps them in step with it.
     */
    private boolean isPhotoTaken;
    private boolean isDisplayConfirmed;
    private boolean isRewared;

    /**
     * Leaves the ids at 0, the strings null and status at 0; callers set fields afterwards.
     */
    public DisplayEntities() {
    }

    /**
     * id, displayCode, customerName and customerAddress are not parameters, so they stay at 0 or
     * null.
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

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    /**
     * Check-in statuses, both below the display range.
     */
    public static final int STATUS_CHECKIN_NONE = 10;
    public static final int STATUS_CHECKIN_DONE = 11;
    /**
     * Display statuses. ListDisplayEntities treats 22 and above as display finished, so
     * STATUS_DISPLAY_FAIL (23) also passes that check, while 20 and 21 do not.
     */
    public static final int STATUS_DISPLAY_PROCESSING = 20;
    public static final int STATUS_DISPLAY_DONE_CAMERA = 21;
    public static final int STATUS_DISPLAY_PASS = 22;
    public static final int STATUS_DISPLAY_FAIL = 23;

    /**
     * Joins name and level code with a hyphen, e.g. name "A" and code "L1" give "A-L1"; a null
     * part prints as the text null.
     */
    public String getDisplay() {
        return displayName + "-" + displayLevelCode;
    }

    public long getDisplayLevelId() {
        return displayLevelId;
    }

    public void setDisplayLevelId(long displayLevelId) {
        this.displayLevelId = displayLevelId;
    }

    /**
     * Reward statuses; ListDisplayEntities treats any status of 30 or more as having reached the
     * reward stage.
     */
    public static final int STATUS_REWARD_PROCESSING = 30;
    public static final int STATUS_REWARD_DONE_CAMERA = 31;
    public static final int STATUS_REWARD_GIFTED = 32;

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

    public void setDisplayLevelAmount(String displayLevelAmount) {
        this.displayLevelAmount = displayLevelAmount;
    }
}
