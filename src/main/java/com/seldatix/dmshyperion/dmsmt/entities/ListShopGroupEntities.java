/*
 * Creates one ShopGroupEntities per row of the first data set in a MessageResult, pairing the
 * SHOP_ID column with the TENMIEN column.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListShopGroupEntities implements Serializable {
    private List<ShopGroupEntities> data;
    public ListShopGroupEntities(MessageResult msg) {
        data = new ArrayList<ShopGroupEntities>();
        List<DataResult> da = msg.getData();
        // With no data set or no rows, the list is empty rather than null, so callers can iterate
        // getData without a null check until setData changes it.
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        for (int i = 0; i < resultData.size(); i++) {
            // The id comes first and TENMIEN second, matching the constructor's parameter order.
            ShopGroupEntities oItem = new ShopGroupEntities(
                    dataResult.getValByColName(i, "SHOP_ID"),
                    dataResult.getValByColName(i, "TENMIEN")
            );
            data.add(oItem);
        }
    }


    public List<ShopGroupEntities> getData() {
        return data;
    }

    public void setData(List<ShopGroupEntities> data) {
        this.data = data;
    }
}
