/*
 * Holds a shop's id, code and name as three Strings, set in the constructor and exposed through
 * getters and setters. Serializable lets instances be written out and read back.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class ShopCustomEntities implements Serializable {
    private String SHOP_ID;
    private String SHOP_CODE;
    private String SHOP_NAME;

    /**
     * Parameters are assigned by position. Because all three are Strings, passing code and name in
     * swapped order compiles and stores them in the wrong fields.
     */
    public ShopCustomEntities(String shop_id, String shop_code, String shop_name) {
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
