/*
 * Carries one product row tied to a customer as seven text fields, filled in one constructor call
 * and then read or overwritten field by field. Every value, PRICE included, is kept as a String,
 * so any arithmetic or comparison has to parse it first.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class OrderEntities implements Serializable {
    private String CUSTOMER_ID;
    private String PRODUCT_ID;
    private String PRODUCT_CODE;
    private String PRODUCT_NAME;
    private String UOM1;
    private String BRAND_ID;
    /**
     * Text, not a number: a value such as "12.50" is kept exactly as given, with no rounding,
     * trimming or format check.
     */
    private String PRICE;

    /**
     * Parameters are positional and all Strings, so callers must follow this exact order:
     * customer, product id, product code, product name, UOM1, brand, price. A swap compiles
     * without complaint.
     */
    public OrderEntities(String CUSTOMER_ID, String PRODUCT_ID, String PRODUCT_CODE, String PRODUCT_NAME, String UOM1, String BRAND_ID, String PRICE) {
        this.CUSTOMER_ID = CUSTOMER_ID;
        this.PRODUCT_ID = PRODUCT_ID;
        this.PRODUCT_CODE = PRODUCT_CODE;
        this.PRODUCT_NAME = PRODUCT_NAME;
        this.UOM1 = UOM1;
        this.BRAND_ID = BRAND_ID;
        this.PRICE = PRICE;
    }

    public String getCUSTOMER_ID() {
        return CUSTOMER_ID;
    }

    public void setCUSTOMER_ID(String CUSTOMER_ID) {
        this.CUSTOMER_ID = CUSTOMER_ID;
    }

    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public void setPRODUCT_ID(String PRODUCT_ID) {
        this.PRODUCT_ID = PRODUCT_ID;
    }

    public String getPRODUCT_CODE() {
        return PRODUCT_CODE;
    }

    public void setPRODUCT_CODE(String PRODUCT_CODE) {
        this.PRODUCT_CODE = PRODUCT_CODE;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getUOM1() {
        return UOM1;
    }

    /**
     * Like every setter here, this overwrites the field with no check, so null or an empty string
     * is accepted and read back unchanged.
     */
    public void setUOM1(String UOM1) {
        this.UOM1 = UOM1;
    }

    public String getBRAND_ID() {
        return BRAND_ID;
    }

    public void setBRAND_ID(String BRAND_ID) {
        this.BRAND_ID = BRAND_ID;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }
}
