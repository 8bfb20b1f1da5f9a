/*
 * Turns a server MessageResult into lists of ListOrderDriverCheckerDTO objects, with one flat
 * class serving several row shapes: driver orders with a location, the products and quantities of
 * an order, reasons, and statuses. Each parse method can be called on any instance, does not touch
 * that instance, reads only the first DataResult of the message and builds one new object per
 * result row. Each object gets only the fields its shape needs, and the rest keep Java defaults.
 * An empty list comes back when the message has no data or its first result has no rows.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListOrderDriverCheckerDTO implements Serializable {
    public String shop_name;
    public String shop_code;
    public String customer_code;
    public String customer_name;
    public String order_date;
    /**
     * Holds the STATUS_TEXT column in parseFromMessage but VALNAME in parseStatusFromMessage;
     * status_text is not filled by any parse method here.
     */
    public String status_mes;
    public String status_text;
    public String address;
    public String description;
    public String order_number;
    public String order_id;
    public int status;
    /**
     * Built by parseFromMessage from lat and lng after both are read, so it is (0.0, 0.0) when
     * both columns were empty.
     */
    public LatLng latLng;
    public double lat;
    public double lng;
    public long shop_id;
    public int quantity;
    public int product_id;
    public String product_code;
    public String product_name;
    public int customer_id;
    public String cusName;
    public String barcode;
    public int id_reason;
    public String text_reason;
    public long code_reason;
    public String numberPhone;
    public int status_code;
    public String addressCus;
    public int canedit;


    /**
     * Maps each row of the first result to an order entry, copying the shop, customer, date,
     * status text, address, description and order number columns as text and deriving the
     * coordinates.
     */
    public ArrayList<ListOrderDriverCheckerDTO>  parseFromMessage(MessageResult msg){
        ListOrderDriverCheckerDTO instance;
        ArrayList<ListOrderDriverCheckerDTO> list = new ArrayList<>();

        // A message with null or empty data yields the empty list instead of failing on get(0).
        List<DataResult> data = msg.getData();
        if (data == null || (data != null && data.size() == 0)) {
            return list;
        }

        DataResult dt = data.get(0);
        List<List<Object>> rs = dt.getResultData();
        // The row count comes from getResultData, while each value is fetched by column name
        // through the DataResult for row index i.
        if (rs == null || (rs != null && rs.size() == 0)) {
            return list;
        }

        for (int i = 0; i < rs.size(); i++) {
            instance=new ListOrderDriverCheckerDTO();
            instance.shop_name =(dt.getValByColName(i, "SHOP_NAME"));
            instance.shop_code =(dt.getValByColName(i, "SHOP_CODE"));
            instance.customer_code = (dt.getValByColName(i, "CUSTOMER_CODE"));
            instance.customer_name = (dt.getValByColName(i, "CUSTOMER_NAME"));
            instance.order_date = (dt.getValByColName(i, "ORDER_DATE"));
            instance.status_mes =(dt.getValByColName(i, "STATUS_TEXT"));
            instance.address = (dt.getValByColName(i, "ADDRESS"));
            instance.description = (dt.getValByColName(i, "DESCRIPTION"));
            instance.order_number = (dt.getValByColName(i, "ORDER_NUMBER"));

            // An empty LAT leaves lat at 0.0; otherwise the text is parsed, e.g. "10.75" gives
            // 10.75, and non-numeric text throws NumberFormatException out of this method with no
            // list returned.
            String latStr = dt.getValByColName(i, "LAT");
            if (!latStr.equals("")){
                instance.lat = Double.parseDouble(dt.getValByColName(i, "LAT"));
            }

            String lngStr = dt.getValByColName(i, "LNG");
            if (!lngStr.equals("")){
                instance.lng = Double.parseDouble(dt.getValByColName(i, "LNG"));
            }

            // Uses the parsed or default coordinates, e.g. empty LAT with LNG "106.6" gives (0.0,
            // 106.6).
            instance.latLng = new LatLng(instance.lat,instance.lng);
            list.add(instance);
        }


        return list;
    }

    /**
     * Builds one product entry per row with id, code, name and quantity; PRODUCT_ID and QUANTITY
     * must hold integer text or Integer.parseInt throws and no list is returned.
     */
    public ArrayList<ListOrderDriverCheckerDTO>  parseOrderInfoFromMessage(MessageResult msg){
        ListOrderDriverCheckerDTO instance;
        ArrayList<ListOrderDriverCheckerDTO> productSet = new ArrayList<>();

        List<DataResult> data = msg.getData();
        if (data == null || (data != null && data.size() == 0)) {
            return productSet;
        }

        DataResult dt = data.get(0);
        List<List<Object>> rs = dt.getResultData();
        if (rs == null || (rs != null && rs.size() == 0)) {
            return productSet;
        }

        for (int i = 0; i < rs.size(); i++) {
            instance=new ListOrderDriverCheckerDTO();
            instance.product_id = (Integer.parseInt(dt.getValByColName(i, "PRODUCT_ID")));
            instance.product_code= (dt.getValByColName(i, "PRODUCT_CODE"));
            instance.product_name = (dt.getValByColName(i, "PRODUCT_NAME"));
            instance.quantity = (Integer.parseInt(dt.getValByColName(i, "QUANTITY")));
            productSet.add(instance);
        }

        return productSet;
    }

    /**
     * Reads reason rows: AP_PARAM_ID becomes id_reason, VALNAME the reason text and VALCODE a long
     * code; non-numeric id or code text throws NumberFormatException.
     */
    public ArrayList<ListOrderDriverCheckerDTO>  parseReasonFromMessage(MessageResult msg){
        ListOrderDriverCheckerDTO instance;
        ArrayList<ListOrderDriverCheckerDTO> list = new ArrayList<>();

        List<DataResult> data = msg.getData();
        if (data == null || (data != null && data.size() == 0)) {
            return list;
        }

        DataResult dt = data.get(0);
        List<List<Object>> rs = dt.getResultData();
        if (rs == null || (rs != null && rs.size() == 0)) {
            return list;
        }

        for (int i = 0; i < rs.size(); i++) {
            instance=new ListOrderDriverCheckerDTO();
            instance.id_reason =(Integer.parseInt(dt.getValByColName(i, "AP_PARAM_ID")));
            instance.text_reason =(dt.getValByColName(i, "VALNAME"));
            instance.code_reason = (Long.parseLong(dt.getValByColName(i, "VALCODE")));
            list.add(instance);
        }

        return list;
    }

    /**
     * Reads status rows into code and label pairs; VALCODE must be integer text, e.g. "3" gives
     * status_code 3.
     */
    public ArrayList<ListOrderDriverCheckerDTO>  parseStatusFromMessage(MessageResult msg){
        ListOrderDriverCheckerDTO instance;
        ArrayList<ListOrderDriverCheckerDTO> list = new ArrayList<>();

        List<DataResult> data = msg.getData();
        if (data == null || (data != null && data.size() == 0)) {
            return list;
        }

        DataResult dt = data.get(0);
        List<List<Object>> rs = dt.getResultData();
        if (rs == null || (rs != null && rs.size() == 0)) {
            return list;
        }

        for (int i = 0; i < rs.size(); i++) {
            instance=new ListOrderDriverCheckerDTO();
            instance.status_code =(Integer.parseInt(dt.getValByColName(i, "VALCODE")));
            instance.status_mes =(dt.getValByColName(i, "VALNAME"));
            list.add(instance);
        }

        return list;
    }
}
