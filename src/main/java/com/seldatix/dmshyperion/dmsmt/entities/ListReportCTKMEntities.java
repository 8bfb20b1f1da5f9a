/*
 * Turns the first data set of a MessageResult into ReportPromotion objects, one per row, passing
 * nineteen named columns positionally to the ReportPromotion constructor. An absent or empty data
 * set yields an empty list, not null. A null msg throws NullPointerException at getData.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListReportCTKMEntities implements Serializable {
    private List<ReportPromotion> data;

    public ListReportCTKMEntities(MessageResult msg) {
        data = new ArrayList<ReportPromotion>();
        List<DataResult> da = msg.getData();
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }
        // Each index i from 0 to resultData.size() - 1 produces one output object, so a three-row
        // set gives three ReportPromotion entries in row order.
        for (int i = 0; i < resultData.size(); i++) {
            // Arguments are matched by position, and every one comes from getValByColName.
            // Swapping two columns would still compile and would silently put values in the wrong
            // fields, so this order must follow the ReportPromotion parameter order.
            ReportPromotion customerEntities = new ReportPromotion(
                    dataResult.getValByColName(i, "HETHONG"),
                    dataResult.getValByColName(i, "SIEUTHI"),
                    dataResult.getValByColName(i, "TENCHUONGTRINH"),
                    dataResult.getValByColName(i, "NHANHANG"),
                    dataResult.getValByColName(i, "MASANPHAM"),
                    dataResult.getValByColName(i, "TENSANPHAM"),
                    dataResult.getValByColName(i, "PTGIAMGIA"),
                    dataResult.getValByColName(i, "MASANPHAMKM"),
                    dataResult.getValByColName(i, "TENSANPHAMKM"),
                    dataResult.getValByColName(i, "NGAYBDGH"),
                    dataResult.getValByColName(i, "NGAYBD"),
                    dataResult.getValByColName(i, "NGAYKT"),
                    dataResult.getValByColName(i, "TINHTRANG"),
                    dataResult.getValByColName(i, "PROID"),
                    dataResult.getValByColName(i, "XEMGHICHU"),
                    dataResult.getValByColName(i, "THEMGHICHU"),
                    dataResult.getValByColName(i, "XOAGHICHU"),
                    dataResult.getValByColName(i, "HINHTHUC"),
                    dataResult.getValByColName(i, "NGAYGHICHU")
            );
            data.add(customerEntities);
        }
    }

    public List<ReportPromotion> getData() {
        return data;
    }

    public void setData(List<ReportPromotion> data) {
        this.data = data;
    }
}
