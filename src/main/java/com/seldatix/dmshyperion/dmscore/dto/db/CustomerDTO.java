/*
 * Holds one customer row in public fields, most with simple accessors, and builds the single
 * server statement that stamps the last order time on that customer. generateUpdateFromOrderSql
 * goes through AbstractTableDTO.generateSql, so the result is a JSON statement that carries the
 * value apart from the SQL text. shopDTO is created together with the customer, so reading it from
 * a new object needs no null check.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;

/**
 * Khach hang (bang CUSTOMER). shopDTO giu vi tri NPP va khoang cach dat hang cho phep.
 * maxDebitAmount -1: khong gioi han no.
 */
public class CustomerDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long customerId;
    public String customerCode;
    public String customerName;
    public String shortCode;
    public String address;
    public String street;
    public String houseNumber;
    public String phone;
    public String mobilePhone;
    public String contactPerson;
    public String tansuat;
    public String dislay;
    public String loyalty;
    public String moMoi;
    public String typeKH;
    public double lat;
    public double lng;
    public long shopId;
    public int customerTypeId;
    public int channelTypeId;
    public String channelTypeCode;
    public String channelTypeName;
    public String cashierStaffID;
    public String deliverID;
    public String lastVisitDate;
    /**
     * This default is applied at construction, so a customer whose limit is never assigned keeps
     * the no-limit value.
     */
    public double maxDebitAmount = -1;
    public String maxDebitDate;
    public int applyDebitLimited;
    /**
     * Created eagerly, so a new customer always has a ShopDTO to read from, even before any shop
     * data is loaded.
     */
    public ShopDTO shopDTO = new ShopDTO();

    /**
     * Cap nhat ngay dat hang cuoi cua khach hang sau khi tao don
     */
    public JSONObject generateUpdateFromOrderSql() {
        // The time comes from DateUtils.now() when this method runs, not when the order was made.
        // customerId is a primitive long, so the CUSTOMER_ID pair is never skipped and listWhere
        // always has exactly one entry.
        return generateSql(UPDATE, "CUSTOMER",
                new Object[]{"LAST_ORDER", DateUtils.now()},
                new Object[]{"CUSTOMER_ID", customerId});
    }

    public boolean isHaveLocation() {
        // Both coordinates must be strictly above zero. The unset default of 0 counts as no
        // location, and so does any negative coordinate, so lat 10.7 with lng 0 gives false, and
        // so does lat -33.9 with lng 151.2.
        return lat > 0 && lng > 0;
    }

    /**
     * Returns the id as text, so 12 becomes "12". The matching setter takes a long, so the getter
     * and setter types differ.
     */
    public String getCustomerId() {
        return String.valueOf(customerId);
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobilephone() {
        return mobilePhone;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setTansuat(String tansuat) {
        this.tansuat = tansuat;
    }

    public String getDislay() {
        return dislay;
    }

    public void setDislay(String dislay) {
        this.dislay = dislay;
    }

    public void setLoyalty(String loyalty) {
        this.loyalty = loyalty;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getShopId() {
        return shopId;
    }

    public int getCustomerTypeId() {
        return customerTypeId;
    }

    public void setCustomerTypeId(int customerTypeId) {
        this.customerTypeId = customerTypeId;
    }

    public void setCashierStaffID(String cashierStaffID) {
        this.cashierStaffID = cashierStaffID;
    }

    public void setDeliverID(String deliverID) {
        this.deliverID = deliverID;
    }
}
