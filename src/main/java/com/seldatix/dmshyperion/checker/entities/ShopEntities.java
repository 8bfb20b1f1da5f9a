/*
 * Serializable record of a shop. ListShopEntities builds it from a result row with only id, code
 * and name set, and those three fields are the only ones with accessors here.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class ShopEntities implements Serializable {
    /**
     * The status codes are String constants, so compare them with equals rather than ==.
     */
    public static final String STATUS_PROCESSING = "1";
    public static final String STATUS_DONE = "2";
    private String SHOP_ID;
    private String SHOP_CODE;
    private String SHOP_NAME;
    private String NAME_TEXT;
    private String SHOP_TYPE_ID;
    private String SHOP_TYPE;
    private String PARENT_SHOP_ID;
    private String MIEN_ID;
    private String MIEN_CODE;
    private String VUNG_ID;
    private String VUNG_CODE;
    private String GS_CODE;
    private String GS_NAME;
    private String ORGANIZATION_ID;


    /**
     * The parameters map one to one onto SHOP_ID, SHOP_CODE and SHOP_NAME, and every other field
     * stays null.
     */
    public ShopEntities(String shop_id, String shop_code, String shop_name) {
        this.SHOP_ID = shop_id;
        this.SHOP_CODE = shop_code;
        this.SHOP_NAME = shop_name;
    }

    public String getSHOP_ID() {
        return SHOP_ID;
    }

    public void setSHOP_ID(String SHOP_ID) {
        this.SHOP_ID = SHOP_ID;
    }

    public String getSHOP_CODE() {
        return SHOP_CODE;
    }

    public void setSHOP_CODE(String SHOP_CODE) {
        this.SHOP_CODE = SHOP_CODE;
    }

    public String getSHOP_NAME() {
        return SHOP_NAME;
    }

    public void setSHOP_NAME(String SHOP_NAME) {
        this.SHOP_NAME = SHOP_NAME;
    }
}
