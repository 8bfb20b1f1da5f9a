/*
 * Converts the first result set in a MessageResult into ReportDailySupervisorEntities, reading the
 * same nine staff, customer and check-in/check-out columns per row as ListReportDailyAsmEntities.
 * Entries keep the row order, and an absent or empty set leaves an empty list.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListReportDailySupervisorEntities implements Serializable {
    private List<ReportDailySupervisorEntities> data;

    public ListReportDailySupervisorEntities(MessageResult msg) {
        data = new ArrayList<ReportDailySupervisorEntities>();
        List<DataResult> da = msg.getData();
        if (da == null || da.size() == 0){
            return;
        }
        // da.get(0) relies on the check above; without it, an empty list would throw
        // IndexOutOfBoundsException.
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }
        for (int i = 0; i < resultData.size(); i++) {
            // Arguments are positional; keep this order aligned with the entity constructor when
            // adding or moving columns.
            ReportDailySupervisorEntities customerEntities = new ReportDailySupervisorEntities(
                    dataResult.getValByColName(i, "STAFF_ID"),
                    dataResult.getValByColName(i, "STAFF_CODE"),
                    dataResult.getValByColName(i, "STAFF_NAME"),
                    dataResult.getValByColName(i, "SHORT_CODE"),
                    dataResult.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult.getValByColName(i, "CHANNEL_TYPE_CODE"),
                    dataResult.getValByColName(i, "ADDRESS"),
                    dataResult.getValByColName(i, "CHECKIN_TIME"),
                    dataResult.getValByColName(i, "CHECKOUT_TIME")
            );
            data.add(customerEntities);
        }
    }

    public List<ReportDailySupervisorEntities> getData() {
        return data;
    }

    /**
     * Replaces the list wholesale; the list built by the constructor is no longer referenced by
     * this object.
     */
    public void setData(List<ReportDailySupervisorEntities> data) {
        this.data = data;
    }
}
