/*
 * Holds one customer row of a list. All ten values are passed positionally to the constructor, and
 * only the customer id can be read back, since the class has no setters.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Mot khach hang cua danh sach, theo thu tu cot ma ListCustomerEntities truyen vao.
 */
public class CustomerEntities implements Serializable {
    private long customerId;
    private String shortCode;
    private String customerName;
    private String address;
    private String phone;
    /**
     * Kept as a BigDecimal, so the monthly amount is held without rounding.
     */
    private BigDecimal amountMonth;
    private String checkStatus;
    /**
     * lat and lng stay as strings, unparsed. Any numeric use must parse them.
     */
    private String lat;
    private String lng;
    private long shopId;

    /**
     * The arguments are assigned by position, so callers must pass them in this exact order.
     * Swapping two String arguments, such as address and phone, compiles but stores them under the
     * wrong field.
     */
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
}
