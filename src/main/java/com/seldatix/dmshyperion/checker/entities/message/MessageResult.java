/*
 * Top-level response envelope holding a message, a numeric code, notification text and a list of
 * DataResult sets. The list classes read only the first DataResult from getData.
 */
package com.seldatix.dmshyperion.checker.entities.message;

import java.util.ArrayList;
import java.util.List;

public class MessageResult {
    private String MESSAGE;
    private int CODE;
    private String NOTIFICATION;
    private ArrayList<DataResult> DATA;

    public String getMessage() {
        return MESSAGE;
    }

    public void setMessage(String message) {
        this.MESSAGE = message;
    }

    public int getCode() {
        return CODE;
    }

    public void setCode(int code) {
        this.CODE = code;
    }

    public String getNotification() {
        return NOTIFICATION;
    }

    public void setNotification(String notification) {
        this.NOTIFICATION = notification;
    }

    public void setNotification(int code) {
        NOTIFICATION = (new Notification().getText());
    }

    /**
     * May return null when no data was set; the list classes check for both null and empty before
     * reading.
     */
    public List<DataResult> getData() {
        return DATA;
    }

    /**
     * Requires an ArrayList here, while getData returns the same list typed as a List.
     */
    public void setData(ArrayList<DataResult> data) {
        DATA = data;
    }
}
