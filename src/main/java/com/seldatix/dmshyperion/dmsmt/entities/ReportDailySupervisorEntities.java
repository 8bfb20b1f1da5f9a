/*
 * Holds one row pairing a staff member with a customer visit as nine text fields, set once in the
 * constructor and then read or replaced one by one. Its fields and order are the same as in
 * ReportDailyAsmEntities, but the classes share no type, so code that handles both must repeat the
 * same field-by-field copying.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class ReportDailySupervisorEntities implements Serializable {
    /**
     * The three staff fields are independent Strings; nothing checks that STAFF_CODE and
     * STAFF_NAME belong to STAFF_ID.
     */
    private String STAFF_ID;
    private String STAFF_CODE;
    private String STAFF_NAME;
    private String SHORT_CODE;
    private String CUSTOMER_NAME;
    private String CHANNEL_TYPE_CODE;
    private String ADDRESS;
    /**
     * Check-in and check-out are kept as text; nothing here compares them, and null or empty
     * values are kept.
     */
    private String CHECKIN_TIME;
    private String CHECKOUT_TIME;

    /**
     * Argument order is staff id, staff code, staff name, short code, customer name, channel type
     * code, address, check-in, check-out; because all are Strings, a misordered call still
     * compiles.
     */
    public ReportDailySupervisorEntities(String STAFF_ID, String STAFF_CODE, String STAFF_NAME, String SHORT_CODE, String CUSTOMER_NAME, String CHANNEL_TYPE_CODE, String ADDRESS, String CHECKIN_TIME, String CHECKOUT_TIME) {
        this.STAFF_ID = STAFF_ID;
        this.STAFF_CODE = STAFF_CODE;
        this.STAFF_NAME = STAFF_NAME;
        this.SHORT_CODE = SHORT_CODE;
        this.CUSTOMER_NAME = CUSTOMER_NAME;
        this.CHANNEL_TYPE_CODE = CHANNEL_TYPE_CODE;
        this.ADDRESS = ADDRESS;
        this.CHECKIN_TIME = CHECKIN_TIME;
        this.CHECKOUT_TIME = CHECKOUT_TIME;
    }

    public String getSTAFF_ID() {
        return STAFF_ID;
    }

    /**
     * Setters overwrite the field with no validation, so null or empty values are accepted and
     * read back unchanged.
     */
    public void setSTAFF_ID(String STAFF_ID) {
        this.STAFF_ID = STAFF_ID;
    }

    public String getSTAFF_CODE() {
        return STAFF_CODE;
    }

    public void setSTAFF_CODE(String STAFF_CODE) {
        this.STAFF_CODE = STAFF_CODE;
    }

    public String getSTAFF_NAME() {
        return STAFF_NAME;
    }

    public void setSTAFF_NAME(String STAFF_NAME) {
        this.STAFF_NAME = STAFF_NAME;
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
}
