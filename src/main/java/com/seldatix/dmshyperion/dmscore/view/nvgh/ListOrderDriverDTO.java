/*
 * Holds a driver's order data and converts server MessageResult rows into lists of it. One class
 * serves four result shapes. Each parse method reads the first result set of the message, creates
 * one new object per row and fills only the fields that shape carries, leaving the rest at Java
 * defaults. The methods use no state of the instance they are called on and return a new list on
 * each call.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListOrderDriverDTO implements Serializable {
    public long shop_id ;
    public  String shop_code ;
    public String shop_name ;
    public String order_number ;
    public String numberPhone ;
    public String description ;
    public int customer_id ;
    public String customer_code ;
    public String customer_name ;
    public String order_date ;
    /**
     * Filled from STATUS_TEXT for orders and from VALNAME for status entries, so its meaning
     * depends on which parse method created the object.
     */
    public String status_mes ;
    public String address ;
    public double lat;
    /**
     * In parseFromMessage it is built after lat and lng are parsed, so it holds the same values.
     */
    public LatLng latLng;
    public double lng;

    //chi tiết đon hàng
    public  String  product_code ;
    public String product_name ;
    public int quantity ;
    public int  product_id ;

    public  int status ;
    public  int canedit ;
    public  String order_id;
    public  String  barcode ;
    public String addressCus;
    public String cusName ;
    public int status_code ;
    public String status_text ;
    public String text_reason ;
    public long code_reason ;
    public int id_reason ;




    /**
     * Builds one order per row from named columns; a null or empty data list or result set returns
     * an empty list, and only the first DataResult is read.
     */
    public ArrayList<ListOrderDriverDTO> parseFromMessage(MessageResult m) {
        ArrayList<ListOrderDriverDTO> data = new ArrayList<ListOrderDriverDTO>();
        List<DataResult> l = m.getData();
        if (l != null) {
            if (l != null && l.size() == 0) {
            } else {
                DataResult dr = l.get(0);
                List<List<Object>> obj = dr.getResultData();
                if (obj == null) {
                } else if (obj != null && obj.size() == 0) {
                } else {
                    for (int i = 0; i < obj.size(); i++) {
                        ListOrderDriverDTO item = new ListOrderDriverDTO();
                        item.shop_name = dr.getValByColName(i, "SHOP_NAME");
                        item.shop_code = dr.getValByColName(i, "SHOP_CODE");
                        item.customer_code = dr.getValByColName(i, "CUSTOMER_CODE");
                        item.customer_name = dr.getValByColName(i, "CUSTOMER_NAME");
                        item.order_date = dr.getValByColName(i, "ORDER_DATE");
                        item.status_mes = dr.getValByColName(i, "STATUS_TEXT");
                        item.address = dr.getValByColName(i, "ADDRESS");
                        item.description = dr.getValByColName(i, "DESCRIPTION");
                        item.order_number = dr.getValByColName(i, "ORDER_NUMBER");
                        // An empty LAT leaves lat at 0.0, and a non-numeric value throws
                        // NumberFormatException out of the method. For LAT "10.5" and an empty
                        // LNG, the item gets LatLng(10.5, 0.0).
                        if (!dr.getValByColName(i, "LAT").equals("")) {
                            item.lat = Double.parseDouble(dr.getValByColName(i, "LAT"));
                        }

                        if (!dr.getValByColName(i, "LNG").equals("")) {
                            item.lng = Double.parseDouble(dr.getValByColName(i, "LNG"));
                        }
                        item.latLng = new LatLng(item.lat, item.lng);

                        data.add(item);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Reads order line items. Product id and quantity are parsed as int, so a non-numeric value
     * throws NumberFormatException and no list is returned.
     */
    public ArrayList<ListOrderDriverDTO> parseOrderInfoFromMessage(MessageResult m) {
        ArrayList<ListOrderDriverDTO> data = new ArrayList<ListOrderDriverDTO>();
        List<DataResult> l = m.getData();
        if (l != null) {
            if (l != null && l.size() == 0) {
            } else {
                DataResult dr = l.get(0);
                List<List<Object>> obj = dr.getResultData();
                if (obj == null) {
                } else if (obj != null && obj.size() == 0) {
                } else {
                    for (int i = 0; i < obj.size(); i++) {


                        ListOrderDriverDTO item = new ListOrderDriverDTO();
                        item.product_id = Integer.parseInt(dr.getValByColName(i, "PRODUCT_ID"));
                        item.product_code = dr.getValByColName(i, "PRODUCT_CODE");
                        item.product_name = dr.getValByColName(i, "PRODUCT_NAME");
                        item.quantity = Integer.parseInt(dr.getValByColName(i, "QUANTITY"));
                        data.add(item);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Reads reason entries: AP_PARAM_ID becomes id_reason as an int, VALCODE becomes code_reason
     * as a long, and VALNAME becomes the text. A non-numeric id or code throws
     * NumberFormatException.
     */
    public ArrayList<ListOrderDriverDTO> parseReasonFromMessage(MessageResult m) {
        ArrayList<ListOrderDriverDTO> data = new ArrayList<ListOrderDriverDTO>();
        List<DataResult> l = m.getData();
        if (l != null) {
            if (l != null && l.size() == 0) {
            } else {
                DataResult dr = l.get(0);
                List<List<Object>> obj = dr.getResultData();
                if (obj == null) {
                } else if (obj != null && obj.size() == 0) {
                } else {
                    for (int i = 0; i < obj.size(); i++) {


                        ListOrderDriverDTO item = new ListOrderDriverDTO();
                        item.id_reason = Integer.parseInt(dr.getValByColName(i, "AP_PARAM_ID"));
                        item.text_reason = dr.getValByColName(i, "VALNAME");
                        item.code_reason = Long.parseLong(dr.getValByColName(i, "VALCODE"));

                        data.add(item);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Reads status entries: VALCODE is parsed as an int into status_code, and VALNAME goes into
     * status_mes. A non-numeric code throws NumberFormatException.
     */
    public ArrayList<ListOrderDriverDTO> parseStatusFromMessage(MessageResult m) {
        ArrayList<ListOrderDriverDTO> data = new ArrayList<ListOrderDriverDTO>();
        List<DataResult> l = m.getData();
        if (l != null) {
            if (l != null && l.size() == 0) {
            } else {
                DataResult dr = l.get(0);
                List<List<Object>> obj = dr.getResultData();
                if (obj == null) {
                } else if (obj != null && obj.size() == 0) {
                } else {
                    for (int i = 0; i < obj.size(); i++) {


                        ListOrderDriverDTO item = new ListOrderDriverDTO();
                        item.status_code = Integer.parseInt(dr.getValByColName(i, "VALCODE"));
                        item.status_mes = dr.getValByColName(i, "VALNAME");
                        data.add(item);
                    }
                }
            }
        }
        return data;
    }

}
