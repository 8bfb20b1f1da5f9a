/*
 * Maps each row of the first data set in a MessageResult to a ShopEntities holding the shop id,
 * code and name columns, appended in row order.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListShopEntities implements Serializable {
    private List<ShopEntities> data;

    public ListShopEntities(MessageResult msg) {
        data = new ArrayList<ShopEntities>();
        List<DataResult> da = msg.getData();
        if (da == null || da.size() == 0){
            return;
        }
        // Only this first DataResult is used; any further entries in the message's data list are
        // ignored.
        DataResult dataResult = da.get(0);

        List<List<Object>> resultData = dataResult.getResultData();
        // A null or empty row list leaves data as an empty list.
        if (resultData == null || resultData.size() == 0){
            return;
        }

        for (int i = 0; i < resultData.size(); i++) {
            ShopEntities shopEntities = new ShopEntities(
                    dataResult.getValByColName(i, "SHOP_ID"),
                    dataResult.getValByColName(i, "SHOP_CODE"),
                    dataResult.getValByColName(i, "SHOP_NAME")
            );
            data.add(shopEntities);
        }
    }

    public List<ShopEntities> getData() {
        return data;
    }

    public void setData(List<ShopEntities> data) {
        this.data = data;
    }
}
