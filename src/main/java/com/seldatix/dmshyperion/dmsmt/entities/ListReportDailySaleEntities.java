/*
 * Builds ReportDailySaleEntities from the first data set of a MessageResult, one object per row.
 * It uses ten columns covering the customer, visit times, TOTALTIME and the display and order
 * counts. Counts and times are passed on as returned by getValByColName; no parsing happens here,
 * so any conversion is left to the entity.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListReportDailySaleEntities implements Serializable {
    private List<ReportDailySaleEntities> data;

    public ListReportDailySaleEntities(MessageResult msg) {
        data = new ArrayList<ReportDailySaleEntities>();
        List<DataResult> da = msg.getData();
        // A message without data sets, or with an empty first set, returns early with data as an
        // empty list.
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }
        // For example, two rows give two entries, the first built from row 0.
        for (int i = 0; i < resultData.size(); i++) {
            ReportDailySaleEntities customerEntities = new ReportDailySaleEntities(
                    dataResult.getValByColName(i, "CUSTOMER_ID"),
                    dataResult.getValByColName(i, "SHORT_CODE"),
                    dataResult.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult.getValByColName(i, "CHANNEL_TYPE_CODE"),
                    dataResult.getValByColName(i, "ADDRESS"),
                    dataResult.getValByColName(i, "CHECKIN_TIME"),
                    dataResult.getValByColName(i, "CHECKOUT_TIME"),
                    dataResult.getValByColName(i, "TOTALTIME"),
                    dataResult.getValByColName(i, "NO_DISPLAYS"),
                    dataResult.getValByColName(i, "NO_ORDERS")
            );
            data.add(customerEntities);
        }
    }

    public List<ReportDailySaleEntities> getData() {
        return data;
    }

    public void setData(List<ReportDailySaleEntities> data) {
        this.data = data;
    }
}
