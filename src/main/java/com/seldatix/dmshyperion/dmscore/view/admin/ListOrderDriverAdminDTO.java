/*
 * Holds one row of the admin driver order lists as public fields and turns a server MessageResult
 * into lists of such rows. Each of the four parse methods reads only the first DataResult of the
 * message, walks its rows by index and fills a different subset of fields: order header with
 * coordinates, product lines, reasons, or statuses. The parse methods read no instance state, so
 * any instance, even a fresh empty one, can act as the parser. Each returns a new list, which is
 * empty when the message has no data or no rows.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields a parser does not fill keep Java defaults: null for strings and 0 for numbers.
 */
public class ListOrderDriverAdminDTO implements Serializable {
    public String shop_name;
    public String shop_code;
    public long shop_id;
    public String customer_code;
    public String customer_name;
    public String order_id;
    public String order_date;
    public String order_number;
    public String address;
    public int status;
    public int status_code;
    public String status_text;
    public String description;
    public String barcode;
    public double lat;
    public double lng;
    /**
     * Built in parseFromMessage only after lat and lng are parsed, so it is (0, 0) when both
     * columns are empty.
     */
    public LatLng latLng;
    public int customer_id ;
    public String addressCus;
    public String numberPhone;
    public String cusName;
    public int id_reason;

    public long code_reason;
    public String text_reason;

    public int canedit;


    public String product_code;
    public String product_name;
    public int product_id;
    public int quantity;

    /**
     * Filled from STATUS_TEXT in parseFromMessage and from VALNAME in parseStatusFromMessage, and
     * it is the field the row view shows as the status.
     */
    public String status_mes;

    /**
     * Builds order rows. Values come from getValByColName by row index; getResultData is used only
     * to count the rows.
     */
    public ArrayList<ListOrderDriverAdminDTO> parseFromMessage(MessageResult message) {
        ArrayList<ListOrderDriverAdminDTO> lo = new ArrayList<>();
        List<DataResult> listData = message.getData();
        // The condition reduces to "the data list is non-null and non-empty", and only its first
        // element is read.
        if (listData != null && (listData == null || listData.size() != 0)) {
            List<List<Object>> listRows = listData.get(0).getResultData();
            DataResult data = listData.get(0);
            if (listRows != null && (listRows == null || listRows.size() != 0)) {
                for (int i = 0; i < listRows.size(); i++) {
                    ListOrderDriverAdminDTO l = new ListOrderDriverAdminDTO();
                    l.shop_name = data.getValByColName(i, "SHOP_NAME");
                    l.shop_code = data.getValByColName(i, "SHOP_CODE");
                    l.customer_code = data.getValByColName(i, "CUSTOMER_CODE");
                    l.customer_name = data.getValByColName(i, "CUSTOMER_NAME");
                    l.order_date = data.getValByColName(i, "ORDER_DATE");
                    l.status_mes = data.getValByColName(i, "STATUS_TEXT");
                    l.address = data.getValByColName(i, "ADDRESS");
                    l.description = data.getValByColName(i, "DESCRIPTION");
                    l.order_number = data.getValByColName(i, "ORDER_NUMBER");
                    // An empty LAT or LNG leaves that coordinate at 0.0, because passing "" to
                    // parseDouble throws NumberFormatException. For example, LAT "10.8" with LNG
                    // "" gives latLng (10.8, 0.0).
                    if(!data.getValByColName(i, "LAT").equals("")) {
                        l.lat = Double.parseDouble(data.getValByColName(i, "LAT"));
                    }
                    if(!data.getValByColName(i, "LNG").equals("")) {
                        l.lng = Double.parseDouble(data.getValByColName(i, "LNG"));
                    }
                    l.latLng = new LatLng(l.lat, l.lng);
                    lo.add(l);
                }
            }
        }
        return lo;
    }

    /**
     * Builds product-line rows. PRODUCT_ID and QUANTITY go through Integer.parseInt, so an empty
     * or non-numeric value in any row throws NumberFormatException and no list is returned at all.
     */
    public ArrayList<ListOrderDriverAdminDTO> parseOrderInfoFromMessage(MessageResult message) {
        ArrayList<ListOrderDriverAdminDTO> lo = new ArrayList<>();
        List<DataResult> listData = message.getData();
        if (listData != null && (listData == null || listData.size() != 0)) {
            List<List<Object>> listRows = listData.get(0).getResultData();
            DataResult data = listData.get(0);
            if (listRows != null && (listRows == null || listRows.size() != 0)) {
                for (int i = 0; i < listRows.size(); i++) {
                    ListOrderDriverAdminDTO l = new ListOrderDriverAdminDTO();
                    l.product_id = Integer.parseInt(data.getValByColName(i, "PRODUCT_ID"));
                    l.product_code = data.getValByColName(i, "PRODUCT_CODE");
                    l.product_name = data.getValByColName(i, "PRODUCT_NAME");
                    l.quantity = Integer.parseInt(data.getValByColName(i, "QUANTITY"));
                    lo.add(l);
                }
            }
        }
        return lo;
    }

    /**
     * Builds reason rows. AP_PARAM_ID is parsed as an int and VALCODE as a long, and a non-numeric
     * value in either throws out of the whole method.
     */
    public ArrayList<ListOrderDriverAdminDTO> parseReasonFromMessage(MessageResult message) {
        ArrayList<ListOrderDriverAdminDTO> lo = new ArrayList<>();
        List<DataResult> listData = message.getData();
        if (listData != null && (listData == null || listData.size() != 0)) {
            List<List<Object>> listRows = listData.get(0).getResultData();
            DataResult data = listData.get(0);
            if (listRows != null && (listRows == null || listRows.size() != 0)) {
                for (int i = 0; i < listRows.size(); i++) {
                    ListOrderDriverAdminDTO l = new ListOrderDriverAdminDTO();
                    l.id_reason = Integer.parseInt(data.getValByColName(i, "AP_PARAM_ID"));
                    l.text_reason = data.getValByColName(i, "VALNAME");
                    l.code_reason = Long.parseLong(data.getValByColName(i, "VALCODE"));
                    lo.add(l);
                }
            }
        }
        return lo;
    }

    /**
     * Builds status rows: VALCODE becomes the numeric status_code and VALNAME the display text in
     * status_mes. The empty-data and parse-failure rules match the other parsers.
     */
    public ArrayList<ListOrderDriverAdminDTO> parseStatusFromMessage(MessageResult message) {
        ArrayList<ListOrderDriverAdminDTO> lo = new ArrayList<>();
        List<DataResult> listData = message.getData();
        if (listData != null && (listData == null || listData.size() != 0)) {
            List<List<Object>> listRows = listData.get(0).getResultData();
            DataResult data = listData.get(0);
            if (listRows != null && (listRows == null || listRows.size() != 0)) {
                for (int i = 0; i < listRows.size(); i++) {
                    ListOrderDriverAdminDTO l = new ListOrderDriverAdminDTO();
                    l.status_code = Integer.parseInt(data.getValByColName(i, "VALCODE"));
                    l.status_mes = data.getValByColName(i, "VALNAME");
                    lo.add(l);
                }
            }
        }
        return lo;
    }
}
