/*
 * Carries one product line of an order. Id, name, quantity, price, amount and total amount are all
 * strings, set once by the constructor. There are no setters, so changing a line means building a
 * new object.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

/**
 * Một dòng sản phẩm của đơn hàng (order_detail); mọi cột dạng chuỗi.
 */
public class OrderDetailEntities implements Serializable {
    private String PRODUCT_ID;
    private String PRODUCT_NAME;
    /**
     * Quantity and the money fields are text: arithmetic on them needs parsing first, and
     * formatDoubleString can format them for display.
     */
    private String QUANTITY;
    private String PRICE;
    private String AMOUNT;
    private String TOTAL_AMOUNT;

    public OrderDetailEntities(String PRODUCT_ID, String PRODUCT_NAME, String QUANTITY, String PRICE, String AMOUNT, String TOTAL_AMOUNT) {
        this.PRODUCT_ID = PRODUCT_ID;
        this.PRODUCT_NAME = PRODUCT_NAME;
        this.QUANTITY = QUANTITY;
        this.PRICE = PRICE;
        this.AMOUNT = AMOUNT;
        this.TOTAL_AMOUNT = TOTAL_AMOUNT;
    }

    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public String getQUANTITY() {
        return QUANTITY;
    }

    public String getPRICE() {
        return PRICE;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public String getTOTAL_AMOUNT() {
        return TOTAL_AMOUNT;
    }
}
