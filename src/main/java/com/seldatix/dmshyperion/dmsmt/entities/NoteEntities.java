/*
 * Holds a note's name and code together with a selection flag that starts false and is changed
 * only through setChoose.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class NoteEntities implements Serializable {

    private String note_name;
    private String note_code;
    private boolean isChoose = false;

    /**
     * The constructor sets the name and code but leaves isChoose at false.
     */
    public NoteEntities(String note_name, String note_code) {
        this.note_name = note_name;
        this.note_code = note_code;
    }

    public String getNote_name() {
        return note_name;
    }

    public void setNote_name(String note_name) {
        this.note_name = note_name;
    }

    public String getNote_code() {
        return note_code;
    }

    public void setNote_code(String note_code) {
        this.note_code = note_code;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
