/*
 * Turns the first data set of a MessageResult into DisplayEntities, one per row, through the
 * 19-argument constructor. Unlike ListDisplayEntities, it treats a null numeric column as "0"
 * before parsing, and it reads the customer code from CUSTOMER_CODE. The list is exposed through
 * getData and setData.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDisplayCameraEntities implements Serializable {
    private List<DisplayEntities> data;

    /**
     * Leaves data null, so getData returns null until setData is called.
     */
    public ListDisplayCameraEntities() {

    }

    public ListDisplayCameraEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> list = msg.getData();
        // With no data set or no rows, the constructor returns with data as an empty list.
        if (list == null || (list != null && list.size() == 0)) return;
        DataResult dataResult = list.get(0);
        List<List<Object>> resultList = dataResult.getResultData();
        if (resultList == null || (resultList != null && resultList.size() == 0)) return;
        for (int i = 0; i < resultList.size(); i++) {
            // Each numeric column falls back to "0" when it is null. For example, a missing STATUS
            // becomes 0, which is below every STATUS_ constant. A value that is present but not
            // numeric still makes parseLong or parseInt throw.
            String strCustomerId = dataResult.getValByColName(i, "CUSTOMER_ID") == null ? "0" : dataResult.getValByColName(i, "CUSTOMER_ID");
            String strDisplayId = dataResult.getValByColName(i, "DISPLAY_ID") == null ? "0" : dataResult.getValByColName(i, "DISPLAY_ID");
            String strDisplayLevelId = dataResult.getValByColName(i, "DISPLAY_LEVEL_ID") == null ? "0" : dataResult.getValByColName(i, "DISPLAY_LEVEL_ID");
            String strStatus = dataResult.getValByColName(i, "STATUS") == null ? "0" : dataResult.getValByColName(i, "STATUS");
            String strShopId = dataResult.getValByColName(i, "SHOP_ID") == null ? "0" : dataResult.getValByColName(i, "SHOP_ID");
            String strDistanceOrder = dataResult.getValByColName(i, "DISTANCE_ORDER") == null ? "0" : dataResult.getValByColName(i, "DISTANCE_ORDER");

            // The string columns pass through unchanged, so they can be null; the ADDRESS column
            // becomes customerAddress.
            DisplayEntities model = new DisplayEntities(
                    Long.parseLong(strCustomerId),
                    Long.parseLong(strDisplayId),
                    Long.parseLong(strDisplayLevelId),
                    dataResult.getValByColName(i, "DISPLAY_NAME"),
                    dataResult.getValByColName(i, "DISPLAY_LEVEL_CODE"),
                    dataResult.getValByColName(i, "DISPLAY_LEVEL_AMOUNT"),
                    Integer.parseInt(strStatus),
                    Long.parseLong(strShopId),
                    Long.parseLong(strDistanceOrder),
                    dataResult.getValByColName(i, "CUSTOMER_CODE"),
                    dataResult.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult.getValByColName(i, "ADDRESS"),
                    dataResult.getValByColName(i, "SHOP_CODE"),
                    dataResult.getValByColName(i, "SHOP_NAME"),
                    dataResult.getValByColName(i, "STAFF_CODE"),
                    dataResult.getValByColName(i, "STAFF_NAME"),
                    dataResult.getValByColName(i, "DISPLAY_TYPE"),
                    dataResult.getValByColName(i, "CREATE_DATE"),
                    dataResult.getValByColName(i, "CAN_APPROVE_DISPLAY")
            );
            data.add(model);
        }
        // Assigns the same list the constructor has just filled, so the field keeps the same
        // object.
        setData(data);
    }

    public List<DisplayEntities> getData() {
        return data;
    }

    public void setData(List<DisplayEntities> data) {
        this.data = data;
    }
}
