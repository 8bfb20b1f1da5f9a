/*
 * Parses the first DataResult of a MessageResult into CheckStockEntities, one per result row, and
 * adds each object to two lists: data, typed as List, and dataArrayList, typed as ArrayList. Both
 * lists hold the same instances in the same order, so a change made through a setter on an element
 * of one list is also seen through the other.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListCheckStockEntities implements Serializable {
    private List<CheckStockEntities> data = new ArrayList<>();
    /**
     * setData replaces only data; dataArrayList keeps the rows the constructor parsed.
     */
    private ArrayList<CheckStockEntities> dataArrayList = new ArrayList<>();

    public ListCheckStockEntities(MessageResult msg) {
        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0) {
            return;
        }

        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0) {
            return;
        }

        for (int i = 0; i < arrResultData.size(); i++) {
            // Column EXPIRYDATE feeds EXPIRY_DATE, and SLSP is passed before DOPHU and TILEPHU to
            // match the constructor's parameter order.
            CheckStockEntities thisData = new CheckStockEntities(dataResult.getValByColName(i, "PRODUCT_ID")
                    , dataResult.getValByColName(i, "PRODUCT_CODE")
                    , dataResult.getValByColName(i, "PRODUCT_NAME")
                    , dataResult.getValByColName(i, "QUANTITY")
                    , dataResult.getValByColName(i, "EXPIRYDATE")
                    , dataResult.getValByColName(i, "SLSP")
                    , dataResult.getValByColName(i, "DOPHU")
                    , dataResult.getValByColName(i, "TILEPHU")
            );
            data.add(thisData);
            dataArrayList.add(thisData);
        }
    }

    public List<CheckStockEntities> getData() {
        return data;
    }

    public ArrayList<CheckStockEntities> getDataArrayList() {
        return dataArrayList;
    }

    public void setData(List<CheckStockEntities> data) {
        this.data = data;
    }
}
