/*
 * Value holder for a coded notification text and its language, created either empty or fully
 * populated.
 */
package com.seldatix.dmshyperion.checker.entities.message;

public class Notification {
    private int CODE;
    private String LANGUAGE;
    private String TEXT;

    /**
     * Leaves CODE at 0 and LANGUAGE and TEXT null until the setters run.
     */
    public Notification() {
    }

    public Notification(int code, String language, String text) {
        this.CODE = code;
        this.LANGUAGE = language;
        this.TEXT = text;
    }

    public int getCode() {
        return CODE;
    }

    public void setCode(int code) {
        this.CODE = code;
    }

    public String getLanguage() {
        return LANGUAGE;
    }

    public void setLanguage(String language) {
        this.LANGUAGE = language;
    }

    public String getText() {
        return TEXT;
    }

    public void setText(String text) {
        this.TEXT = text;
    }
}
