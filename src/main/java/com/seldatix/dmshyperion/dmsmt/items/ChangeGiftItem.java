/*
 * Holds one gift exchange read from a JSON object. partJSON must run first; before that, the
 * getters return only null, 0 or 0.0.
 */
package com.seldatix.dmshyperion.dmsmt.items;

import org.json.JSONObject;

/**
 * Một lần đổi quà đã gửi (api viewgiftsent).
 */
public class ChangeGiftItem {
    private String str_customer_name;
    private String str_gift_name;
    private int i_quantity;
    private double dou_point;
    private String str_date;

    /**
     * Missing keys leave defaults: optString gives an empty string, optInt gives 0, and point
     * falls back to 0, so a partial record still renders as a history row.
     */
    public void partJSON(JSONObject json) {
        str_customer_name = json.optString("Ten");
        str_gift_name = json.optString("name");
        i_quantity = json.optInt("quantity");
        dou_point = json.optDouble("point", 0);
        str_date = json.optString("date_add");
    }

    public String getStr_customer_name() {
        return str_customer_name;
    }

    public String getStr_gift_name() {
        return str_gift_name;
    }

    public int getI_quantity() {
        return i_quantity;
    }

    public double getDou_point() {
        return dou_point;
    }

    public String getStr_date() {
        return str_date;
    }
}
