/*
 * A server reply holding a message, a code, a notification and its DataResult tables. Only the
 * message and the tables have getters.
 */
package com.seldatix.dmshyperion.dmsmt.entities.message;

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

    public List<DataResult> getData() {
        return DATA;
    }
}
