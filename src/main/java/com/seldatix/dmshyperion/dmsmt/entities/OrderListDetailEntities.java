/*
 * Turns a MessageResult into OrderDetailEntities, one per row of the first DataResult it carries,
 * reading each row's PRODUCT_ID, PRODUCT_NAME, QUANTITY, PRICE, AMOUNT and TOTAL_AMOUNT columns by
 * name. Each object built goes into two lists, one exposed as a List and one as an ArrayList.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderListDetailEntities implements Serializable {

    private List<OrderDetailEntities> data;
    private ArrayList<OrderDetailEntities> dataArrayList;

    /**
     * msg must not be null, because getData is called on it at once. A null or empty data list, or
     * an empty first result, leaves both lists empty. Example: a first result with three rows
     * gives three objects, and both lists have size 3 and hold the same instances.
     */
    public OrderListDetailEntities(MessageResult msg) {
        data = new ArrayList<OrderDetailEntities>();
        dataArrayList = new ArrayList<OrderDetailEntities>();
        // This local shadows the field of the same name, which is why the loop writes through
        // this.data.
        List<DataResult> data = msg.getData();
        // The condition reduces to non-null and non-empty; only element 0 is read, and any later
        // results are ignored.
        if (data != null && (data == null || data.size() != 0)) {

            DataResult result = data.get(0);
            List<List<Object>> resultData = result.getResultData();
            if (resultData != null && (resultData == null || resultData.size() != 0)) {

                for (int i = 0; i < resultData.size(); i++) {


                    OrderDetailEntities o = new OrderDetailEntities(
                            result.getValByColName(i, "PRODUCT_ID"),
                            result.getValByColName(i, "PRODUCT_NAME"),
                            result.getValByColName(i, "QUANTITY"),
                            result.getValByColName(i, "PRICE"),
                            result.getValByColName(i, "AMOUNT"),
                            result.getValByColName(i, "TOTAL_AMOUNT")
                    );
                    this.data.add(o);
                    this.dataArrayList.add(o);
                }
            }
        }
    }

    public List<OrderDetailEntities> getData() {
        return data;
    }

    public ArrayList<OrderDetailEntities> getDataArrayList() {
        return dataArrayList;
    }

    /**
     * Replaces only data; getDataArrayList still returns the list built in the constructor, so the
     * two lists stop matching after this call.
     */
    public void setData(List<OrderDetailEntities> data) {
        this.data = data;
    }
}
