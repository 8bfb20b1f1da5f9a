/*
 * Holds one display entry for a customer: customer, shop and staff details, the display name with
 * its level code and amount, a numeric status, and photo, confirmation and reward flags. The list
 * classes build it from query rows through the 19-argument constructor, while the one-argument
 * constructor sets only customerId. The STATUS_ constants are grouped in tens by phase: 10s
 * check-in, 20s display, 30s reward. ListDisplayEntities compares status against
 * STATUS_DISPLAY_PASS and STATUS_REWARD_PROCESSING with "<", so the numeric order of these values
 * is part of the logic.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;

public class DisplayEntities implements Serializable {
    private long id;
    private long customerId;
    private long displayId;
    private long displayLevelId;
    private String displayName;
    private String displayLevelCode;
    private String displayLevelAmount;
    private long shopId;
    private long distanceOrder;

    private String customerName;
    private String customerAddress;

    /**
     * This field and the public fields below it have no getters or setters; they are set by the
     * full constructor or assigned directly.
     */
    public String customerCode;

    public String shopCode;

    public String shopName;

    public String staffCode;

    public String staffName;

    public String displayType;

    public String createDate;

    public String canApproveDisplay;

    /**
     * Returns the status field declared further down. It defaults to 0, which is below every
     * STATUS_ constant, so an entity whose status was never set fails both completion checks in
     * ListDisplayEntities.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The values are compared by range rather than equality, so a new status must stay inside its
     * phase's block of ten to keep those checks correct.
     */
    public static final int STATUS_CHECKIN_NONE = 10;/*chua check in de lam keyship*/
    public static final int STATUS_CHECKIN_DONE = 11;/*da check in, can keyship*/

    public static final int STATUS_DISPLAY_PROCESSING = 20; /*dang chon keyship*/
    public static final int STATUS_DISPLAY_DONE_CAMERA = 21; /*xong keyship, vao phan chup anh*/
    /**
     * FAIL (23) is not below PASS (22), so isCheckAllDisplay counts a failed display as having
     * finished the display step.
     */
    public static final int STATUS_DISPLAY_PASS = 22;
    public static final int STATUS_DISPLAY_FAIL = 23;

    public static final int STATUS_REWARD_PROCESSING = 30;/* dang ve trung bay / xoa trung bay*/
    public static final int STATUS_REWARD_DONE_CAMERA = 31; /* ve het trung bay, vao chup anh */
    public static final int STATUS_REWARD_GIFTED = 32;/* da tang trung bay */

    /**
     * No constructor sets this field; it stays null until setDisplayCode is called.
     */
    private String displayCode;

    private boolean isPhotoTaken;
    public boolean isPhotoTaken() {
        return isPhotoTaken;
    }

    public void setPhotoTaken(boolean photoTaken) {
        isPhotoTaken = photoTaken;
    }

    private boolean isDisplayConfirmed;
    private boolean isRewared;

    private int status = 0;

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

    /**
     * Every other field keeps its default: ids and distanceOrder are 0, strings are null, status
     * is 0 and the flags are false.
     */
    public DisplayEntities(long customerId) {
        this.customerId = customerId;
    }

    /**
     * Copies each argument into its field without checks, so null strings are stored as they are;
     * the distance_order parameter fills distanceOrder.
     */
    public DisplayEntities(long customerId, long displayId, long displayLevelId, String displayName, String displayLevelCode, String displayLevelAmount, int status,
                           long shopId, long distance_order, String customerCode, String customerName, String customerAddress,
                           String shopCode, String shopName, String staffCode, String staffName,
                           String displayType, String createDate, String canApproveDisplay) {
        this.customerId = customerId;
        this.displayId = displayId;
        this.displayLevelId = displayLevelId;
        this.displayName = displayName;
        this.displayLevelCode = displayLevelCode;
        this.displayLevelAmount = displayLevelAmount;
        this.status = status;
        this.shopId = shopId;
        this.distanceOrder = distance_order;
        this.customerCode = customerCode;
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.shopCode = shopCode;
        this.shopName = shopName;
        this.staffCode = staffCode;
        this.staffName = staffName;
        this.displayType = displayType;
        this.createDate = createDate;
        this.canApproveDisplay = canApproveDisplay;
    }

    public long getDistanceOrder() {
        return distanceOrder;
    }

    public void setDistanceOrder(long distanceOrder) {
        this.distanceOrder = distanceOrder;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    /**
     * Joins the name and level code with a hyphen. Plain string concatenation turns a null into
     * the text "null", so a name "Shelf" with a null code gives "Shelf-null".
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
