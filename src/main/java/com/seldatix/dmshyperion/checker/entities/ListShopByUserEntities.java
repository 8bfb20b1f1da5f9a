/*
 * Converts the first result set of a MessageResult into ShopByUserEntities, one per row, taking
 * the shop id, code, name and coordinates by column name. A missing data set or missing rows leave
 * an empty list, and the list can later be swapped through setData.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListShopByUserEntities implements Serializable {
    private List<ShopByUserEntities> data;

    @SuppressWarnings("WeakerAccess")
    public ListShopByUserEntities(MessageResult mesage) {
        data = new ArrayList<>();
        List<DataResult> dataResult = mesage.getData();
        if (dataResult == null || dataResult.size() == 0) {
            return;
        }
        DataResult result = dataResult.get(0);
        List<List<Object>> resultData = result.getResultData();
        if (resultData == null || resultData.size() == 0) {
            return;
        }
        // LAT and LNG stay strings as returned by getValByColName. No numeric parsing happens
        // here, so any text in those columns is passed on as it is.
        for (int j = 0; j < resultData.size(); j++) {
            String sho_id = result.getValByColName(j, "SHOP_ID");
            String code = result.getValByColName(j, "SHOP_CODE");
            String name = result.getValByColName(j, "SHOP_NAME");
            String lat = result.getValByColName(j, "LAT");
            String lng = result.getValByColName(j, "LNG");
            ShopByUserEntities mResult = new ShopByUserEntities(sho_id, code, name, lat, lng);
            data.add(mResult);
        }
    }

    /**
     * Returns the held list itself, so changes the caller makes to it show up in this object.
     */
    public List<ShopByUserEntities> getData() {
        return data;
    }

    public void setData(List<ShopByUserEntities> data) {
        this.data = data;
    }
}
