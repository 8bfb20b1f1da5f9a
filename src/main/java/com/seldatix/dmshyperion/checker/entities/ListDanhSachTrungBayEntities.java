/*
 * Converts the first result set of a MessageResult into a serializable list of
 * DanhSachTrungBayEntities, one CODE/NAME pair per row. data is initialised empty, so the list is
 * never null after this constructor, even for an empty message. Result sets after the first are
 * ignored.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDanhSachTrungBayEntities implements Serializable {

    private List<DanhSachTrungBayEntities> data;

    public ListDanhSachTrungBayEntities(MessageResult msg) {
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
        // Row order from resultData is preserved, and each row is added whether or not its code
        // repeats an earlier one.
        for (int i = 0; i < resultData.size(); i++){
            DanhSachTrungBayEntities danhSachTrungBayEntities = new DanhSachTrungBayEntities(
                    dataResult_2.getValByColName(i, "CODE"),
                    dataResult_2.getValByColName(i, "NAME")
            );
            data.add(danhSachTrungBayEntities);
        }
    }

    public List<DanhSachTrungBayEntities> getData() {
        return data;
    }

    public void setData(List<DanhSachTrungBayEntities> data) {
        this.data = data;
    }

}
