/*
 * Holds one product's id, code, name and counted quantity. The constructor sets all four and the
 * class exposes only getters, so the values stay fixed once the object is built.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Ton kho cua mot san pham tai khach hang: QUANTITY la so luong da kiem lan truoc.
 */
public class RemainProductViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private long PRODUCT_ID;
    private String PRODUCT_CODE;
    private String PRODUCT_NAME;
    /**
     * A long, so the count is always in whole units; no parsing or conversion happens in this
     * class.
     */
    private long QUANTITY;

    public RemainProductViewDTO(long PRODUCT_ID, String PRODUCT_CODE, String PRODUCT_NAME, long QUANTITY) {
        this.PRODUCT_ID = PRODUCT_ID;
        this.PRODUCT_CODE = PRODUCT_CODE;
        this.PRODUCT_NAME = PRODUCT_NAME;
        this.QUANTITY = QUANTITY;
    }

    public long getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public String getPRODUCT_CODE() {
        return PRODUCT_CODE;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public long getQUANTITY() {
        return QUANTITY;
    }
}
