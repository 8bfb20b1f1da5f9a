/*
 * Converts the first result set of a MessageResult into a serializable list of
 * DanhSachHinhAnhTrungBayEntities. Each row gives one entity built from IMAGE_URL and CREATE_DATE.
 * data is set to an empty list first, so a message with no result set or no rows yields an empty
 * list, never null.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDanhSachHinhAnhTrungBayEntities implements Serializable {

    private List<DanhSachHinhAnhTrungBayEntities> data;

    public ListDanhSachHinhAnhTrungBayEntities(MessageResult msg) {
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
        // Both values are passed as strings exactly as read; CREATE_DATE is not parsed or
        // validated here.
        for (int i = 0; i < resultData.size(); i++){
            DanhSachHinhAnhTrungBayEntities danhSachHinhAnhTrungBayEntities = new DanhSachHinhAnhTrungBayEntities(
                    dataResult_2.getValByColName(i, "IMAGE_URL"),
                    dataResult_2.getValByColName(i, "CREATE_DATE")
            );
            data.add(danhSachHinhAnhTrungBayEntities);
        }
    }

    public List<DanhSachHinhAnhTrungBayEntities> getData() {
        return data;
    }

    public void setData(List<DanhSachHinhAnhTrungBayEntities> data) {
        this.data = data;
    }

}
