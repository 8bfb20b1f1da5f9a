/*
 * Maps each row of the first data set in a MessageResult to a ReportDailyAsmEntities built from
 * nine staff, customer and check-in/check-out columns. Objects are appended in row order. Without
 * a data set or rows the list stays empty but is not null.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListReportDailyAsmEntities implements Serializable {
    private List<ReportDailyAsmEntities> data;
    public ListReportDailyAsmEntities(MessageResult msg) {
        data = new ArrayList<ReportDailyAsmEntities>();
        List<DataResult> da = msg.getData();
        if (da == null || da.size() == 0) {
            return;
        }

        // Rows in any DataResult after the first are never read, so a response with several data
        // sets contributes only its first.
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }

        for(int i = 0; i < resultData.size(); i++) {
            // Values go to the constructor by position, so this order must match its parameter
            // list.
            data.add(new ReportDailyAsmEntities(
                dataResult.getValByColName(i, "STAFF_ID"),
                dataResult.getValByColName(i, "STAFF_CODE"),
                dataResult.getValByColName(i, "STAFF_NAME"),
                dataResult.getValByColName(i, "SHORT_CODE"),
                dataResult.getValByColName(i, "CUSTOMER_NAME"),
                dataResult.getValByColName(i, "CHANNEL_TYPE_CODE"),
                dataResult.getValByColName(i, "ADDRESS"),
                dataResult.getValByColName(i, "CHECKIN_TIME"),
                dataResult.getValByColName(i, "CHECKOUT_TIME")
            ));
        }
    }

    public List<ReportDailyAsmEntities> getData() {
        return data;
    }

    public void setData(List<ReportDailyAsmEntities> data) {
        this.data = data;
    }
}
