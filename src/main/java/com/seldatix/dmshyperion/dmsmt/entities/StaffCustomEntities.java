/*
 * Holds a staff member's id, code, name and STAFF_DISPLAY as four Strings, set in the constructor
 * and exposed through getters and setters. Values are stored exactly as passed.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class StaffCustomEntities implements Serializable {
    private String STAFF_ID;
    private String STAFF_CODE;
    private String STAFF_NAME;
    private String STAFF_DISPLAY;

    /**
     * The fourth parameter, staff_name_display, lands in STAFF_DISPLAY, and the accessors use that
     * shorter name, so getSTAFF_DISPLAY returns it. All four arguments are Strings assigned by
     * position, so swapped arguments compile silently.
     */
    public StaffCustomEntities(String staff_id, String staff_code, String staff_name, String staff_name_display) {
        this.STAFF_ID = staff_id;
        this.STAFF_CODE = staff_code;
        this.STAFF_NAME = staff_name;
        this.STAFF_DISPLAY = staff_name_display;
    }

    public String getSTAFF_ID() {
        return STAFF_ID;
    }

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

    public String getSTAFF_DISPLAY() {
        return STAFF_DISPLAY;
    }

    public void setSTAFF_DISPLAY(String STAFF_DISPLAY) {
        this.STAFF_DISPLAY = STAFF_DISPLAY;
    }
}
