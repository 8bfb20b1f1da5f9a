/*
 * Turns the first data set of a MessageResult into DisplayEntities and offers two checks over
 * their statuses. isCheckAllDisplay reports whether every entry has reached STATUS_DISPLAY_PASS,
 * and isCheckAllReward whether every entry has reached STATUS_REWARD_PROCESSING. Numeric columns
 * are parsed without defaults, and SHORT_CODE supplies the customer code.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDisplayEntities implements Serializable {
    private List<DisplayEntities> data;

    /**
     * Leaves data null; both checks then return true.
     */
    public ListDisplayEntities() {

    }

    public ListDisplayEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> list = msg.getData();
        if (list == null || (list != null && list.size() == 0)) return;
        DataResult dataResult = list.get(0);
        List<List<Object>> resultList = dataResult.getResultData();
        if (resultList == null || (resultList != null && resultList.size() == 0)) return;
        for (int i = 0; i < resultList.size(); i++) {
            // A null or non-numeric CUSTOMER_ID, DISPLAY_ID, DISPLAY_LEVEL_ID, STATUS, SHOP_ID or
            // DISTANCE_ORDER makes parsing throw and aborts the whole constructor.
            DisplayEntities model = new DisplayEntities(
                    Long.parseLong(dataResult.getValByColName(i, "CUSTOMER_ID")),
                    Long.parseLong(dataResult.getValByColName(i, "DISPLAY_ID")),
                    Long.parseLong(dataResult.getValByColName(i, "DISPLAY_LEVEL_ID")),
                    dataResult.getValByColName(i, "DISPLAY_NAME"),
                    dataResult.getValByColName(i, "DISPLAY_LEVEL_CODE"),
                    dataResult.getValByColName(i, "DISPLAY_LEVEL_AMOUNT"),
                    Integer.parseInt(dataResult.getValByColName(i, "STATUS")),
                    Long.parseLong(dataResult.getValByColName(i, "SHOP_ID")),
                    Long.parseLong(dataResult.getValByColName(i, "DISTANCE_ORDER")),
                    dataResult.getValByColName(i, "SHORT_CODE"),
                    dataResult.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult.getValByColName(i, "ADDRESS"),
                    dataResult.getValByColName(i, "SHOP_ID"),
                    dataResult.getValByColName(i, "SHOP_CODE"),
                    dataResult.getValByColName(i, "STAFF_CODE"),
                    dataResult.getValByColName(i, "STAFF_NAME"),
                    dataResult.getValByColName(i, "DISPLAY_TYPE"),
                    dataResult.getValByColName(i, "CREATE_DATE"),
                    dataResult.getValByColName(i, "CAN_APPROVE_DISPLAY")
            );
            data.add(model);
        }
    }

    /**
     * Returns true for a null or empty list. Otherwise it returns false at the first status below
     * 30. For example, statuses 22 and 31 give false because 22 < 30, while 30 and 32 give true.
     */
    public boolean isCheckAllReward() {
        if (data == null) return true;
        if (data.size() == 0) return true;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStatus() < DisplayEntities.STATUS_REWARD_PROCESSING) return false;
        }
        return true;
    }

    /**
     * Returns true for a null or empty list, and false at the first status below 22. Statuses 23
     * and 30 give true; 21 anywhere gives false.
     */
    public boolean isCheckAllDisplay() {
        if (data == null) return true;
        if (data.size() == 0) return true;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStatus() < DisplayEntities.STATUS_DISPLAY_PASS) return false;
        }
        return true;
    }


    public List<DisplayEntities> getData() {
        return data;
    }

    public void setData(List<DisplayEntities> data) {
        this.data = data;
    }
}
