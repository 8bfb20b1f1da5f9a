/*
 * Wraps a single UOM_CODE String, set in the constructor and readable or replaceable through its
 * accessors.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class UomEntities implements Serializable {
    private String UOM_CODE;

    /**
     * Stores the argument as given, so a null code stays null until setUOM_CODE replaces it.
     */
    public UomEntities(String uomCode) {
        this.UOM_CODE= uomCode;

    }

    public String getUOM_CODE() {
        return UOM_CODE;
    }

    public void setUOM_CODE(String UOM_CODE) {
        this.UOM_CODE = UOM_CODE;
    }
}
