/*
 * Collects the UOM_CODE column of each row in the first data set of a MessageResult into a list of
 * UomEntities, one per row, in order.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListUomEntities implements Serializable {
    private List<UomEntities> data;
    public ListUomEntities(MessageResult msg) {
        data = new ArrayList<UomEntities>();
        List<DataResult> da = msg.getData();
        // A missing or empty data set gives an empty list rather than null.
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        for (int i = 0; i < resultData.size(); i++) {
            // Only one column is read; the other columns in the row are ignored.
            UomEntities customerEntities = new UomEntities(
                    dataResult.getValByColName(i, "UOM_CODE")
            );
            data.add(customerEntities);
        }
    }

    public List<UomEntities> getData() {
        return data;
    }

    public void setData(List<UomEntities> data) {
        this.data = data;
    }
}
