/*
 * Converts the first result set of a MessageResult into a serializable list of
 * DanhSachTrangThaiEntities, one CODE/NAME pair per row. data is always a list after construction,
 * empty when the message has no result set or no rows. Any result set after the first is ignored.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDanhSachTrangThaiEntities implements Serializable {

    private List<DanhSachTrangThaiEntities> data;

    public ListDanhSachTrangThaiEntities(MessageResult msg) {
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
        // Entries are appended in row order, and nothing here removes duplicate codes or skips
        // empty names.
        for (int i = 0; i < resultData.size(); i++){
            DanhSachTrangThaiEntities danhSachTrangThaiEntities = new DanhSachTrangThaiEntities(
                    dataResult_2.getValByColName(i, "CODE"),
                    dataResult_2.getValByColName(i, "NAME")
            );
            data.add(danhSachTrangThaiEntities);
        }
    }

    public List<DanhSachTrangThaiEntities> getData() {
        return data;
    }

    public void setData(List<DanhSachTrangThaiEntities> data) {
        this.data = data;
    }

}
