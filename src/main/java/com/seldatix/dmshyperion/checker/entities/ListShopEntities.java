/*
 * Maps each row of the first result set in a MessageResult to a ShopEntities built from SHOP_ID,
 * SHOP_CODE and SHOP_NAME. The list stays empty when the message has no data set or no rows.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListShopEntities implements Serializable {
    private List<ShopEntities> data;

    @SuppressWarnings("WeakerAccess")
    public ListShopEntities(MessageResult message) {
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
            // Columns are matched by name regardless of case, so a response column named shop_id
            // still fills the id. An absent column gives null.
            ShopEntities mResult = new ShopEntities(result.getValByColName(j, "SHOP_ID"),result.getValByColName(j, "SHOP_CODE"), result.getValByColName(j, "SHOP_NAME"));
            data.add(mResult);
        }
    }

    public List<ShopEntities> getData() {
        return data;
    }

    public void setData(List<ShopEntities> data) {
        this.data = data;
    }
}
