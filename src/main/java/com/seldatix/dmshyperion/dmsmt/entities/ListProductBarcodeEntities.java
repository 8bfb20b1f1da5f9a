/*
 * Builds ProductBarcodeEntities from the first data set in a MessageResult, taking the PRODUCT_ID,
 * PRODUCT_CODE and PRODUCT_NAME columns for each row index. It keeps two lists filled with the
 * same objects, and setData swaps only the plain List field.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductBarcodeEntities implements Serializable {
    private List<ProductBarcodeEntities> data;
    private ArrayList<ProductBarcodeEntities> dataArrayList;
    public ListProductBarcodeEntities(MessageResult msg) {
        data = new ArrayList<ProductBarcodeEntities>();
        dataArrayList = new ArrayList<>();
        List<DataResult> da = msg.getData();
        if (da == null || da.size() == 0){
            return;
        }
        // Only the first DataResult is read; any further sets in the message are ignored.
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        // The row count comes from resultData, while the values are fetched by index and column
        // name through dataResult.
        for (int i = 0; i < resultData.size(); i++) {
            ProductBarcodeEntities customerEntities = new ProductBarcodeEntities(
                    dataResult.getValByColName(i, "PRODUCT_ID"),
                    dataResult.getValByColName(i, "PRODUCT_CODE"),
                    dataResult.getValByColName(i, "PRODUCT_NAME")
            );
            data.add(customerEntities);
            dataArrayList.add(customerEntities);
        }
    }

    public List<ProductBarcodeEntities> getData() {
        return data;
    }

    public ArrayList<ProductBarcodeEntities> getDataArrayList() {
        return dataArrayList;
    }

    public void setData(List<ProductBarcodeEntities> data) {
        this.data = data;
    }
}
