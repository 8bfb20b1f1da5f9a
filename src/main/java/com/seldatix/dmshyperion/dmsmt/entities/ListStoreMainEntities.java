/*
 * Converts each row of the first data set in a MessageResult into this package's StoreEntities.
 * Each entry carries eighteen columns from CUSTOMER_ID to IS_OR, including LAT, LNG,
 * DISTANCE_ORDER, AMOUNT, NUM_VISIT and the NO_ and MIN_NO_ counts. All values are passed on as
 * returned by getValByColName, with no parsing or range checks here.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListStoreMainEntities implements Serializable {
    private List<StoreEntities> data;
    public ListStoreMainEntities(MessageResult msg) {
        data = new ArrayList<StoreEntities>();
        List<DataResult> da = msg.getData();
        // No data sets, or no rows in the first one, leave data as an empty list.
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);

        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        for (int i = 0; i < resultData.size(); i++) {
            // With eighteen positional arguments all taken from getValByColName, a misordered
            // column still compiles, so any change here must be checked against the StoreEntities
            // constructor.
            StoreEntities storeEntities = new StoreEntities(
                    dataResult.getValByColName(i, "CUSTOMER_ID"),
                    dataResult.getValByColName(i, "SHORT_CODE"),
                    dataResult.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult.getValByColName(i, "CHANNEL_TYPE_CODE"),
                    dataResult.getValByColName(i, "ADDRESS"),
                    dataResult.getValByColName(i, "LAT"),
                    dataResult.getValByColName(i, "LNG"),
                    dataResult.getValByColName(i, "DISTRICT"),
                    dataResult.getValByColName(i, "DISTANCE_ORDER"),
                    dataResult.getValByColName(i, "AMOUNT"),
                    dataResult.getValByColName(i, "NUM_VISIT"),
                    dataResult.getValByColName(i, "NO_INLINE"),
                    dataResult.getValByColName(i, "NO_OUTLINE"),
                    dataResult.getValByColName(i, "NO_ORDER"),
                    dataResult.getValByColName(i, "MIN_NO_INLINE"),
                    dataResult.getValByColName(i, "MIN_NO_OUTLINE"),
                    dataResult.getValByColName(i, "MIN_NO_ORDER"),
                    dataResult.getValByColName(i, "IS_OR")
            );
            data.add(storeEntities);
        }
    }

    public List<StoreEntities> getData() {
        return data;
    }

    public void setData(List<StoreEntities> data) {
        this.data = data;
    }
}
