/*
 * Converts the first result set of a MessageResult into OrderEntities, one per row, reading seven
 * named columns for each row index. The constructor fills two lists with the same objects in the
 * same order. So getData and getDataArrayList return matching contents until setData replaces only
 * the first list.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListOrderEntities implements Serializable {
    private List<OrderEntities> data;
    /**
     * Holds the same objects as data, exposed as a concrete ArrayList; setData does not touch it,
     * so the two can hold different contents after that call.
     */
    private ArrayList<OrderEntities> dataArrayList;
    public ListOrderEntities(MessageResult msg) {
        data = new ArrayList<OrderEntities>();
        dataArrayList = new ArrayList<>();
        List<DataResult> da = msg.getData();
        // No data sets, or an empty first set, leave both lists empty rather than null.
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }
        for (int i = 0; i < resultData.size(); i++) {
            OrderEntities orderEntities = new OrderEntities(
                    dataResult.getValByColName(i, "CUSTOMER_ID"),
                    dataResult.getValByColName(i, "PRODUCT_ID"),
                    dataResult.getValByColName(i, "PRODUCT_CODE"),
                    dataResult.getValByColName(i, "PRODUCT_NAME"),
                    dataResult.getValByColName(i, "UOM1"),
                    dataResult.getValByColName(i, "BRAND_ID"),
                    dataResult.getValByColName(i, "PRICE")
            );
            data.add(orderEntities);
            this.dataArrayList.add(orderEntities);
        }
    }



    public List<OrderEntities> getData() {
        return data;
    }

    public ArrayList<OrderEntities> getDataArrayList() {
        return dataArrayList;
    }

    public void setData(List<OrderEntities> data) {
        this.data = data;
    }
}
