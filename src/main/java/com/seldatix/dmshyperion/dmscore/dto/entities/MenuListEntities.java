/*
 * Turns the first data set of a MessageResult into MenuEntities, one per row, passing MENU_ID,
 * MENU_CODE, MENU_NAME, PARENT_MENU_ID and MENU_LEVEL as raw strings.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuListEntities implements Serializable {
    private List<MenuEntities> data;

    /**
     * Leaves data null until setData is called.
     */
    public MenuListEntities() {

    }

    public MenuListEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> list = msg.getData();
        // With no data set or no rows, data stays an empty list instead of null.
        if (list == null || (list != null && list.size() == 0)) return;
        DataResult dataResult = list.get(0);
        List<List<Object>> resultList = dataResult.getResultData();
        if (resultList == null || (resultList != null && resultList.size() == 0)) return;
        for (int i = 0; i < resultList.size(); i++) {
            // No column is converted here, so null or non-numeric values reach MenuEntities
            // unchanged and this loop never throws on parsing.
            MenuEntities model = new MenuEntities(
                    dataResult.getValByColName(i, "MENU_ID"),
                    dataResult.getValByColName(i, "MENU_CODE"),
                    dataResult.getValByColName(i, "MENU_NAME"),
                    dataResult.getValByColName(i, "PARENT_MENU_ID"),
                    dataResult.getValByColName(i, "MENU_LEVEL")
            );
            data.add(model);
        }
    }

    public List<MenuEntities> getData() {
        return data;
    }

    public void setData(List<MenuEntities> data) {
        this.data = data;
    }
}
