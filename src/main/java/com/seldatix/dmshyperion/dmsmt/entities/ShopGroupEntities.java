/*
 * Pairs a SHOP_ID with a TENMIEN as two Strings, fixed in the constructor and open to change
 * through setters.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class ShopGroupEntities implements Serializable {
    private String SHOP_ID;
    private String TENMIEN;

    /**
     * The first argument, named code, is stored in SHOP_ID, and the second, named name, in
     * TENMIEN. Callers must follow this order.
     */
    public ShopGroupEntities(String code, String name) {
        this.SHOP_ID = code;
        this.TENMIEN = name;
    }

    public String getSHOP_ID() {
        return SHOP_ID;
    }

    public void setSHOP_ID(String SHOP_ID) {
        this.SHOP_ID = SHOP_ID;
    }

    public String getTENMIEN() {
        return TENMIEN;
    }

    public void setTENMIEN(String TENMIEN) {
        this.TENMIEN = TENMIEN;
    }
}
