/*
 * Builds ShopCustomEntities from the SHOP_ID, SHOP_CODE and SHOP_NAME columns of each row in a
 * MessageResult's first data set. ListShopEntities reads the same columns but produces
 * ShopEntities instead.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListShopCustomEntities implements Serializable {
    private List<ShopCustomEntities> data;

    public ListShopCustomEntities(MessageResult msg) {
        data = new ArrayList<ShopCustomEntities>();
        List<DataResult> da = msg.getData();
        // Missing or empty data sets end the constructor with an empty list, so getData returns
        // null only if setData is given null.
        if (da == null || da.size() == 0) {
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0) {
            return;
        }

        // One entry is added per row index, in row order.
        for(int i = 0; i < resultData.size(); i++) {
            ShopCustomEntities shopCustomEntities = new ShopCustomEntities(
                    dataResult.getValByColName(i, "SHOP_ID"),
                    dataResult.getValByColName(i, "SHOP_CODE"),
                    dataResult.getValByColName(i, "SHOP_NAME")
            );
            data.add(shopCustomEntities);
        }
    }

    public List<ShopCustomEntities> getData() {
        return data;
    }

    public void setData(List<ShopCustomEntities> data) {
        this.data = data;
    }
}
