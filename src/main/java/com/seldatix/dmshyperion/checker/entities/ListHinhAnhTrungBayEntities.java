/*
 * Turns a server MessageResult into a list of HinhAnhTrungBayEntities, one per row of the first
 * result set. The constructor reads 23 named columns from each row through
 * DataResult.getValByColName. That method finds columns by name, so column order in the response
 * does not matter, and an absent column gives null for that argument. The list is built once in
 * the constructor and can then be read or replaced through getData and setData.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListHinhAnhTrungBayEntities implements Serializable{
    /**
     * Never null after the constructor runs; it is empty when the message has no data set or no
     * rows.
     */
    private List<HinhAnhTrungBayEntities> data;

    @SuppressWarnings("WeakerAccess")
    public ListHinhAnhTrungBayEntities(MessageResult message) {
        data = new ArrayList<>();
        List<DataResult> dataResult = message.getData();
        // Only the first DataResult is read, and any further result sets in the message are
        // ignored. A null message throws NullPointerException on the getData call above.
        if (dataResult == null || dataResult.size() == 0) {
            return;
        }
        DataResult result = dataResult.get(0);
        List<List<Object>> resultData = result.getResultData();
        if (resultData == null || resultData.size() == 0) {
            return;
        }
        // j is the row index passed to getValByColName. Each lookup rescans the column
        // definitions, so the work grows with rows times 23 columns.
        for (int j = 0; j < resultData.size(); j++) {
            String SHOP_ID = result.getValByColName(j, "SHOP_ID");
            String KS_ID = result.getValByColName(j, "KS_ID");
            String CUSTOMER_ID = result.getValByColName(j, "CUSTOMER_ID");
            String SHOP_CODE = result.getValByColName(j, "SHOP_CODE");
            String KS_NAME = result.getValByColName(j, "KS_NAME");
            String DISPLAY_LEVEL_ID = result.getValByColName(j, "DISPLAY_LEVEL_ID");
            String KS_LEVEL_NAME = result.getValByColName(j, "KS_LEVEL_NAME");
            String STAFF_ID = result.getValByColName(j, "STAFF_ID");
            String STAFF_CODE = result.getValByColName(j, "STAFF_CODE");
            String STAFF_NAME = result.getValByColName(j, "STAFF_NAME");
            String SHORT_CODE = result.getValByColName(j, "SHORT_CODE");
            String CUSTOMER_NAME = result.getValByColName(j, "CUSTOMER_NAME");
            String CHANNEL_TYPE_CODE = result.getValByColName(j, "CHANNEL_TYPE_CODE");
            String CHECK_DATE = result.getValByColName(j, "CHECK_DATE");
            String STATUS_SALE_TEXT = result.getValByColName(j, "STATUS_SALE_TEXT");
            String LAT = result.getValByColName(j, "LAT");
            String LNG = result.getValByColName(j, "LNG");
            String DISTANCE = result.getValByColName(j, "DISTANCE");
            String CHECK_QUANTITY = result.getValByColName(j, "CHECK_QUANTITY");
            String DISPLAY_ID = result.getValByColName(j, "DISPLAY_ID");
            String CAN_APPROVE_DISPLAY = result.getValByColName(j, "CAN_APPROVE_DISPLAY");
            String MULTIPLIER_PLAN = result.getValByColName(j, "MULTIPLIER_PLAN");
            String KS_LEVEL_ID = result.getValByColName(j, "KS_LEVEL_ID");
            // The argument order must match the HinhAnhTrungBayEntities constructor's parameter
            // order. Every value is a String, so two swapped arguments still compile.
            HinhAnhTrungBayEntities mResult = new HinhAnhTrungBayEntities(SHOP_ID, KS_ID, CUSTOMER_ID, SHOP_CODE, KS_NAME, DISPLAY_LEVEL_ID, KS_LEVEL_NAME, STAFF_ID, STAFF_CODE, STAFF_NAME, SHORT_CODE, CUSTOMER_NAME, CHANNEL_TYPE_CODE, CHECK_DATE, STATUS_SALE_TEXT, LAT, LNG, DISTANCE, CHECK_QUANTITY, DISPLAY_ID, CAN_APPROVE_DISPLAY, MULTIPLIER_PLAN, KS_LEVEL_ID);
            data.add(mResult);
        }
    }

    public List<HinhAnhTrungBayEntities> getData() {
        return data;
    }

    public void setData(List<HinhAnhTrungBayEntities> data) {
        this.data = data;
    }
}
