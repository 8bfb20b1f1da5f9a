/*
 * Pairs a CHANNEL_TYPE_CODE with a CHANNEL_TYPE_NAME as two Strings, set in the constructor and
 * changeable through setters. Serializable lets instances be written out and restored.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class StoreGroupEntities implements Serializable {
    private String CHANNEL_TYPE_CODE;
    private String CHANNEL_TYPE_NAME;

    /**
     * The first argument is stored as CHANNEL_TYPE_CODE and the second as CHANNEL_TYPE_NAME. Both
     * are Strings, so a swapped call compiles unnoticed.
     */
    public StoreGroupEntities(String code, String name) {
        this.CHANNEL_TYPE_CODE = code;
        this.CHANNEL_TYPE_NAME = name;
    }

    public String getCHANNEL_TYPE_CODE() {
        return CHANNEL_TYPE_CODE;
    }

    public void setCHANNEL_TYPE_CODE(String CHANNEL_TYPE_CODE) {
        this.CHANNEL_TYPE_CODE = CHANNEL_TYPE_CODE;
    }

    public String getCHANNEL_TYPE_NAME() {
        return CHANNEL_TYPE_NAME;
    }

    public void setCHANNEL_TYPE_NAME(String CHANNEL_TYPE_NAME) {
        this.CHANNEL_TYPE_NAME = CHANNEL_TYPE_NAME;
    }
}
