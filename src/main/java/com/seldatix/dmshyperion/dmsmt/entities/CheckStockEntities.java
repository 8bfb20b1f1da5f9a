/*
 * Serializable record of one stock row, with every value kept as a String exactly as read from the
 * result columns. ListCheckStockEntities builds one per row, and nothing here parses quantities or
 * dates, so callers convert QUANTITY and EXPIRY_DATE themselves.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class CheckStockEntities implements Serializable {
    private String PRODUCT_ID;
    private String PRODUCT_CODE;
    private String PRODUCT_NAME;
    private String QUANTITY;
    /**
     * Filled from the result column EXPIRYDATE, which has no underscore, by
     * ListCheckStockEntities.
     */
    private String EXPIRY_DATE;
    private String DOPHU;
    private String TILEPHU;
    private String SLSP;

    /**
     * Argument order differs from field order: SLSP comes sixth, before DOPHU and TILEPHU. Since
     * all arguments are Strings, passing them in field order would compile but store each value
     * under the wrong getter.
     */
    public CheckStockEntities(String PRODUCT_ID, String PRODUCT_CODE, String PRODUCT_NAME, String QUANTITY,
                              String EXPIRY_DATE,String SLSP, String DOPHU, String TILEPHU) {
        this.PRODUCT_ID = PRODUCT_ID;
        this.PRODUCT_CODE = PRODUCT_CODE;
        this.PRODUCT_NAME = PRODUCT_NAME;
        this.QUANTITY = QUANTITY;
        this.EXPIRY_DATE = EXPIRY_DATE;
        this.DOPHU = DOPHU;
        this.TILEPHU = TILEPHU;
        this.SLSP = SLSP;
    }

    public String getSLSP() {
        return SLSP;
    }

    public void setSLSP(String SLSP) {
        this.SLSP = SLSP;
    }

    public String getDOPHU() {
        return DOPHU;
    }

    public void setDOPHU(String DOPHU) {
        this.DOPHU = DOPHU;
    }

    public String getTILEPHU() {
        return TILEPHU;
    }

    public void setTILEPHU(String TILEPHU) {
        this.TILEPHU = TILEPHU;
    }

    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public void setPRODUCT_ID(String PRODUCT_ID) {
        this.PRODUCT_ID = PRODUCT_ID;
    }

    public String getPRODUCT_CODE() {
        return PRODUCT_CODE;
    }

    public void setPRODUCT_CODE(String PRODUCT_CODE) {
        this.PRODUCT_CODE = PRODUCT_CODE;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getQUANTITY() {
        return QUANTITY;
    }

    public void setQUANTITY(String QUANTITY) {
        this.QUANTITY = QUANTITY;
    }

    public String getEXPIRY_DATE() {
        return EXPIRY_DATE;
    }

    public void setEXPIRY_DATE(String EXPIRY_DATE) {
        this.EXPIRY_DATE = EXPIRY_DATE;
    }
}
