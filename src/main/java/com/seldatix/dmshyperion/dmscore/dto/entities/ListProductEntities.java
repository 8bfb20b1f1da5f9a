/*
 * Turns the first data set of a MessageResult into ProductEntities, one per row, taking
 * PRODUCT_CODE, BRAND_CODE and an integer QUANTITY.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductEntities implements Serializable {
    private List<ProductEntities> data;

    /**
     * Leaves data null until setData is called.
     */
    public ListProductEntities() {

    }

    public ListProductEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> list = msg.getData();
        // With no data set or no rows, data stays an empty list.
        if (list == null || (list != null && list.size() == 0)) return;
        DataResult dataResult = list.get(0);
        List<List<Object>> resultList = dataResult.getResultData();
        if (resultList == null || (resultList != null && resultList.size() == 0)) return;
        //create data
        for (int i = 0; i < resultList.size(); i++) {
            // The first argument is always 0L because the row carries no id column. A null or
            // non-integer QUANTITY makes Integer.parseInt throw and aborts the constructor.
            ProductEntities model = new ProductEntities(
                    0L,
                    dataResult.getValByColName(i, "PRODUCT_CODE"),
                    dataResult.getValByColName(i, "BRAND_CODE"),
                    Integer.parseInt(dataResult.getValByColName(i, "QUANTITY"))
            );
            data.add(model);
        }
    }

    public List<ProductEntities> getData() {
        return data;
    }

    public void setData(List<ProductEntities> data) {
        this.data = data;
    }
}
