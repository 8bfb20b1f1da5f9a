/*
 * Pairs a message text with a numeric code and a language string. The empty constructor leaves
 * code zero and the strings null, and the three-argument constructor sets all of them.
 */
package com.seldatix.dmshyperion.dmscore.util.message;

public class Notification {
    private int CODE;
    private String LANGUAGE;
    private String TEXT;

    public Notification() {
    }

    public Notification(int _code, String _language, String _text) {
        this.CODE=_code;
        this.LANGUAGE=_language;
        this.TEXT=_text;
    }

    public int getCode() {
        return CODE;
    }

    public void setCode(int _code) {
        this.CODE=_code;
    }

    public String getLanguage() {
        return LANGUAGE;
    }

    public void setLanguage(String _language) {
        this.LANGUAGE=_language;
    }

    public String getText() {
        return TEXT;
    }

    public void setText(String _text) {
        this.TEXT=_text;
    }
}
