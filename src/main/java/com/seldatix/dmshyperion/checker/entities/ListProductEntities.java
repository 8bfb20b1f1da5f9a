/*
 * Holds ProductEntities that are either parsed from the first result set of a MessageResult or
 * filled with a fixed three-item list by makeGroupProductList. The no-argument constructor leaves
 * data null, so makeGroupProductList or setData must run before getData returns a list.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductEntities implements Serializable {
    private List<ProductEntities> data;

    public ListProductEntities() {
    }

    @SuppressWarnings("WeakerAccess")
    public ListProductEntities(MessageResult message) {
        data = new ArrayList<>();
        List<DataResult> dataResult = message.getData();
        if (dataResult == null || dataResult.size() == 0) {
            return;
        }
        DataResult result = dataResult.get(0);
        List<List<Object>> resultData = result.getResultData();
        if (resultData == null || resultData.size() == 0) {
            return;
        }
        for (int j = 0; j < resultData.size(); j++) {
            // QUANTITY and MAX_QUANTITY must hold integer text in every row, for example "12"
            // gives 12. A null or non-numeric value makes Integer.parseInt throw
            // NumberFormatException, and the whole constructor fails.
            ProductEntities mResult = new ProductEntities(0, result.getValByColName(j, "PRODUCT_CODE"), result.getValByColName(j, "PRODUCT_NAME"), Integer.parseInt(result.getValByColName(j, "QUANTITY")));
            mResult.setMaxQuantity(Integer.parseInt(result.getValByColName(j, "MAX_QUANTITY")));
            data.add(mResult);
        }

    }

    /**
     * Replaces any existing list instead of appending to it, so calling it twice still leaves
     * exactly three entries.
     */
    public void makeGroupProductList() {
        data = new ArrayList<>();
        data.add(new ProductEntities(0, "PRODUCT_CODE", "HOP", 0));
        data.add(new ProductEntities(0, "PRODUCT_CODE","LOC", 0));
        data.add(new ProductEntities(0, "PRODUCT_CODE","LO", 0));
    }

    public List<ProductEntities> getData() {
        return data;
    }

    public void setData(List<ProductEntities> data) {
        this.data = data;
    }
}
