/*
 * Turns the first data set of a MessageResult into AreaEntities, one per row, reading the AREA_ID
 * and AREA_NAME columns by name and passing them on as strings.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAreaEntities implements Serializable {
    private List<AreaEntities> data;
    /**
     * The constructor fills this list with the same objects as data. setData replaces only data,
     * so after that call the two lists can differ.
     */
    private ArrayList<AreaEntities> dataArrayList;

    public ListAreaEntities(MessageResult msg) {
        data = new ArrayList<>();
        dataArrayList = new ArrayList<>();
        List<DataResult> list = msg.getData();
        // With no data sets or no rows, the constructor returns early and leaves both lists empty
        // rather than null.
        if (list == null || (list != null && list.size() == 0)) return;
        DataResult dataResult = list.get(0);
        List<List<Object>> resultList = dataResult.getResultData();
        if (resultList == null || (resultList != null && resultList.size() == 0)) return;
        for (int i = 0; i < resultList.size(); i++) {
            AreaEntities  model = new AreaEntities(
                    dataResult.getValByColName(i, "AREA_ID"),
                    dataResult.getValByColName(i, "AREA_NAME")
            );
            data.add(model);
            dataArrayList.add(model);
        }
    }

    public List<AreaEntities> getData() {
        return data;
    }

    public ArrayList<AreaEntities> getDataArrayList() {
        return dataArrayList;
    }

    public void setData(List<AreaEntities> data) {
        this.data = data;
    }
}
