/*
 * Wraps a reply as a numeric code, a message, a notification text and a list of DataResult tables.
 * All parts are set independently through setters, with no checks linking the code to the other
 * fields.
 */
package com.seldatix.dmshyperion.dmscore.util.message;

import java.util.ArrayList;
import java.util.List;

public class MessageResult {
    private int CODE;
    private String MESSAGE;
    private String NOTIFICATION;
    private ArrayList<DataResult> DATA;

    public String getMessage() {
        return MESSAGE;
    }

    public void setMessage(String _message) {
        this.MESSAGE = _message;
    }

    public int getCode() {
        return CODE;
    }

    public void setCode(int _code) {
        this.CODE = _code;
    }

    public String getNotification() {
        return NOTIFICATION;
    }

    public void setNotification(String _notification) {
        this.NOTIFICATION = _notification;
    }

    public void setNotification(int _messageCode) {
        this.NOTIFICATION = new Notification().getText();
    }

    /**
     * Returns the stored ArrayList itself, widened to List, so changes through it alter this
     * result.
     */
    public List<DataResult> getData() {
        return DATA;
    }

    public void setData(ArrayList<DataResult>  _listData) {
        this.DATA = _listData;
    }
}
