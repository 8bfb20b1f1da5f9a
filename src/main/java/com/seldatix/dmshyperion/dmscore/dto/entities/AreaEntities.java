package com.seldatix.dmshyperion.dmscore.dto.entities;

import java.io.Serializable;

/**
 * Mot khu vuc (AREA_ID, AREA_NAME) cua danh sach tu dong goi y.
 */
public class AreaEntities implements Serializable {
    private String AREA_ID;
    private String AREA_NAME;

    public AreaEntities(String AREA_ID, String AREA_NAME) {
        this.AREA_ID = AREA_ID;
        this.AREA_NAME = AREA_NAME;
    }

    public String getAREA_NAME() {
        return AREA_NAME;
    }
}
