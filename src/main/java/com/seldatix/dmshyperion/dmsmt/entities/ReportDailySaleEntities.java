/*
 * Holds one customer visit row as ten text fields, filled in one constructor call and then read or
 * replaced one at a time. It begins with CUSTOMER_ID rather than staff fields, and adds TOTALTIME,
 * NO_DISPLAYS and NO_ORDERS after the check-in and check-out times. All values stay as the Strings
 * supplied, with no parsing.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class ReportDailySaleEntities implements Serializable {
    private String CUSTOMER_ID;
    private String SHORT_CODE;
    private String CUSTOMER_NAME;
    private String CHANNEL_TYPE_CODE;
    private String ADDRESS;
    /**
     * CHECKIN_TIME, CHECKOUT_TIME and TOTALTIME are stored separately; TOTALTIME is not computed
     * from the other two here, so changing one time leaves TOTALTIME as it was.
     */
    private String CHECKIN_TIME;
    private String CHECKOUT_TIME;
    private String TOTALTIME;
    /**
     * NO_DISPLAYS and NO_ORDERS are Strings, so a count such as "3" must be parsed before adding
     * or comparing; an empty or null value is kept as is.
     */
    private String NO_DISPLAYS;
    private String NO_ORDERS;

    /**
     * Ten positional String parameters; the last three (TOTALTIME, NO_DISPLAYS, NO_ORDERS) sit
     * side by side and compile silently if transposed.
     */
    public ReportDailySaleEntities(String CUSTOMER_ID, String SHORT_CODE, String CUSTOMER_NAME, String CHANNEL_TYPE_CODE, String ADDRESS, String CHECKIN_TIME, String CHECKOUT_TIME, String TOTALTIME, String NO_DISPLAYS, String NO_ORDERS) {
        this.CUSTOMER_ID = CUSTOMER_ID;
        this.SHORT_CODE = SHORT_CODE;
        this.CUSTOMER_NAME = CUSTOMER_NAME;
        this.CHANNEL_TYPE_CODE = CHANNEL_TYPE_CODE;
        this.ADDRESS = ADDRESS;
        this.CHECKIN_TIME = CHECKIN_TIME;
        this.CHECKOUT_TIME = CHECKOUT_TIME;
        this.TOTALTIME = TOTALTIME;
        this.NO_DISPLAYS = NO_DISPLAYS;
        this.NO_ORDERS = NO_ORDERS;
    }

    public String getCUSTOMER_ID() {
        return CUSTOMER_ID;
    }

    /**
     * Each setter replaces one field without any check, and the matching getter returns that same
     * value.
     */
    public void setCUSTOMER_ID(String CUSTOMER_ID) {
        this.CUSTOMER_ID = CUSTOMER_ID;
    }

    public String getSHORT_CODE() {
        return SHORT_CODE;
    }

    public void setSHORT_CODE(String SHORT_CODE) {
        this.SHORT_CODE = SHORT_CODE;
    }

    public String getCUSTOMER_NAME() {
        return CUSTOMER_NAME;
    }

    public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
        this.CUSTOMER_NAME = CUSTOMER_NAME;
    }

    public String getCHANNEL_TYPE_CODE() {
        return CHANNEL_TYPE_CODE;
    }

    public void setCHANNEL_TYPE_CODE(String CHANNEL_TYPE_CODE) {
        this.CHANNEL_TYPE_CODE = CHANNEL_TYPE_CODE;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getCHECKIN_TIME() {
        return CHECKIN_TIME;
    }

    public void setCHECKIN_TIME(String CHECKIN_TIME) {
        this.CHECKIN_TIME = CHECKIN_TIME;
    }

    public String getCHECKOUT_TIME() {
        return CHECKOUT_TIME;
    }

    public void setCHECKOUT_TIME(String CHECKOUT_TIME) {
        this.CHECKOUT_TIME = CHECKOUT_TIME;
    }

    public String getTOTALTIME() {
        return TOTALTIME;
    }

    public void setTOTALTIME(String TOTALTIME) {
        this.TOTALTIME = TOTALTIME;
    }

    public String getNO_DISPLAYS() {
        return NO_DISPLAYS;
    }

    public void setNO_DISPLAYS(String NO_DISPLAYS) {
        this.NO_DISPLAYS = NO_DISPLAYS;
    }

    public String getNO_ORDERS() {
        return NO_ORDERS;
    }

    public void setNO_ORDERS(String NO_ORDERS) {
        this.NO_ORDERS = NO_ORDERS;
    }
}
