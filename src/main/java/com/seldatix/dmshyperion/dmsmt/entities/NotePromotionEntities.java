/*
 * Holds one note record as four text values, given together to the constructor and then read or
 * replaced one field at a time; nothing is parsed or checked, so CREATE_DATE keeps whatever string
 * the caller supplied.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class NotePromotionEntities implements Serializable {
    private String CREATE_DATE;
    private String NOTE;
    private String STAFF_NAME;
    private String STAFF_CODE;

    /**
     * All four parameters are Strings, so arguments passed in the wrong order still compile and
     * land in the wrong fields; null is stored as is and handed back by the matching getter.
     */
    public NotePromotionEntities(String CREATE_DATE, String NOTE, String STAFF_NAME, String STAFF_CODE) {
        this.CREATE_DATE = CREATE_DATE;
        this.NOTE = NOTE;
        this.STAFF_NAME = STAFF_NAME;
        this.STAFF_CODE = STAFF_CODE;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getNOTE() {
        return NOTE;
    }

    public void setNOTE(String NOTE) {
        this.NOTE = NOTE;
    }

    public String getSTAFF_NAME() {
        return STAFF_NAME;
    }

    public void setSTAFF_NAME(String STAFF_NAME) {
        this.STAFF_NAME = STAFF_NAME;
    }

    public String getSTAFF_CODE() {
        return STAFF_CODE;
    }

    public void setSTAFF_CODE(String STAFF_CODE) {
        this.STAFF_CODE = STAFF_CODE;
    }
}
