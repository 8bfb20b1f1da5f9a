/*
 * Holds one row of the point-order history. partJSON fills it from JSON, and
 * ArrayAdapterListViewSellOut reads it to build its text line.
 */
package com.seldatix.dmshyperion.dmsmt.items;

import com.seldatix.dmshyperion.dmsmt.utils.Constants;

import org.json.JSONObject;

/**
 * Một dòng lịch sử đơn tích điểm (api vieworder).
 */
public class OrderClass {
    private String str_customer_name;
    private String str_product_name;
    private int i_quantity;
    private String str_order_date;
    /**
     * Stored as a double, so the list adapter passes it through StringUtil.toString to drop a
     * trailing ".0" before adding thousands separators.
     */
    private double dou_total_price;

    /**
     * Missing keys give empty strings, a zero quantity and a zero total price. The date stays the
     * server's string and is not parsed here.
     */
    public void partJSON(JSONObject json) {
        str_customer_name = json.optString(Constants.RESULT_HISTORY_ORDER_NAME);
        str_product_name = json.optString(Constants.RESULT_HISTORY_ORDER_PRODUCT_NAME);
        i_quantity = json.optInt(Constants.RESULT_HISTORY_ORDER_QUANTITY);
        str_order_date = json.optString(Constants.RESULT_HISTORY_ORDER_DATE);
        dou_total_price = json.optDouble(Constants.RESULT_HISTORY_ORDER_TOTAL_PRICE, 0);
    }

    public String getStr_customer_name() {
        return str_customer_name;
    }

    public String getStr_product_name() {
        return str_product_name;
    }

    public int getI_quantity() {
        return i_quantity;
    }

    public String getStr_order_date() {
        return str_order_date;
    }

    public double getDou_total_price() {
        return dou_total_price;
    }
}
