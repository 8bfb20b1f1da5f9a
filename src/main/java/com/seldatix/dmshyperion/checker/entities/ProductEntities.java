/*
 * Holds a product or product group with a quantity. The quantity can be changed after
 * construction, and a separate upper bound is set by its own call.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

/**
 * San pham / nhom san pham tra thuong va so luong
 */
public class ProductEntities implements Serializable {
    private long productId;
    private String productCode;
    private String productName;
    private int quantity;
    /**
     * The constructor does not set this field, so it stays 0 until setMaxQuantity is called.
     */
    private int maxQuantity;

    public ProductEntities(long productId, String productCode, String productName, int quantity) {
        this.productId = productId;
        this.productCode = productCode;
        this.productName = productName;
        this.quantity = quantity;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }
}
