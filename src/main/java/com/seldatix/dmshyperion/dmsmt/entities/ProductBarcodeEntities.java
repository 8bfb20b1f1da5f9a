/*
 * Holds a product found by barcode as three strings (id, code and name), fixed at construction and
 * read through getters.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

/**
 * Sản phẩm tìm theo mã vạch (product_barcode).
 */
public class ProductBarcodeEntities implements Serializable {
    /**
     * The id is text like the other fields, so comparing it with a numeric id needs a conversion.
     */
    private String PRODUCT_ID;
    private String PRODUCT_CODE;
    private String PRODUCT_NAME;

    public ProductBarcodeEntities(String PRODUCT_ID, String PRODUCT_CODE, String PRODUCT_NAME) {
        this.PRODUCT_ID = PRODUCT_ID;
        this.PRODUCT_CODE = PRODUCT_CODE;
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public String getPRODUCT_CODE() {
        return PRODUCT_CODE;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }
}
