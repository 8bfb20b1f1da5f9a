/*
 * Converts the first result set of a MessageResult into a serializable list of
 * DanhSachLoaiTrungBayEntities, one CODE/NAME pair per row. data is created empty before the input
 * checks, so a missing or empty result gives an empty list. Result sets after the first are
 * ignored.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDanhSachLoaiTrungBayEntities implements Serializable {

    private List<DanhSachLoaiTrungBayEntities> data;

    public ListDanhSachLoaiTrungBayEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> dataResult = msg.getData();
        if (dataResult==null || (dataResult != null && dataResult.size() == 0)) {
            return;
        }
        DataResult dataResult_2 = dataResult.get(0);
        List<List<Object>> resultData = dataResult_2.getResultData();
        if(resultData==null || (resultData != null && resultData.size() == 0)){
            return;
        }
        // Rows keep the order in which they appear in resultData, and duplicate codes are added as
        // separate entries.
        for (int i = 0; i < resultData.size(); i++){
            DanhSachLoaiTrungBayEntities danhSachLoaiTrungBayEntities = new DanhSachLoaiTrungBayEntities(
                    dataResult_2.getValByColName(i, "CODE"),
                    dataResult_2.getValByColName(i, "NAME")
            );
            data.add(danhSachLoaiTrungBayEntities);
        }
    }

    public List<DanhSachLoaiTrungBayEntities> getData() {
        return data;
    }

    public void setData(List<DanhSachLoaiTrungBayEntities> data) {
        this.data = data;
    }

}
