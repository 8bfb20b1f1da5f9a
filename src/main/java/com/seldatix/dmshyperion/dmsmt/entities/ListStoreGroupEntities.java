/*
 * Builds StoreGroupEntities from the first data set of a MessageResult, one per row, from the
 * CHANNEL_TYPE_CODE and CHANNEL_TYPE_NAME columns.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListStoreGroupEntities implements Serializable {
    private List<StoreGroupEntities> data;

    public ListStoreGroupEntities(MessageResult msg) {
        data = new ArrayList<StoreGroupEntities>();
        List<DataResult> da = msg.getData();
        // Without data sets, the constructor stops early and data stays an empty list.
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);

        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        // Entries follow row order; the code column is passed before the name column.
        for (int i = 0; i < resultData.size(); i++) {
            StoreGroupEntities storeGroupEntities = new StoreGroupEntities(
                    dataResult.getValByColName(i, "CHANNEL_TYPE_CODE"),
                    dataResult.getValByColName(i, "CHANNEL_TYPE_NAME")
            );
            data.add(storeGroupEntities);
        }
    }

    public List<StoreGroupEntities> getData() {
        return data;
    }

    /**
     * Replaces the whole list; the list built by the constructor is dropped.
     */
    public void setData(List<StoreGroupEntities> data) {
        this.data = data;
    }
}
