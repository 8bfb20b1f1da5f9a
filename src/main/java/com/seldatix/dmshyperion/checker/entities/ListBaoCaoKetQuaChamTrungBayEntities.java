/*
 * Converts the first result set of a MessageResult into a serializable list of
 * BaoCaoKetQuaChamTrungBayEntities, creating one entity per row. It reads the same six columns as
 * the audit report list: SHOP_CODE, CHECKER_ID, CNT, CNTDAT, CNTKHONGDAT and CNTDONGCUA. Missing
 * or empty results leave data as an empty list, and result sets after the first are ignored.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListBaoCaoKetQuaChamTrungBayEntities implements Serializable {

    private List<BaoCaoKetQuaChamTrungBayEntities> data;

    public ListBaoCaoKetQuaChamTrungBayEntities(MessageResult msg) {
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
        // Counts are handed over as read from the row, with no numeric parsing here, so a
        // non-numeric count does not fail at this point.
        for (int i = 0; i < resultData.size(); i++){
            BaoCaoKetQuaChamTrungBayEntities baoCaoKetQuaChamTrungBayEntities = new BaoCaoKetQuaChamTrungBayEntities(
                    dataResult_2.getValByColName(i, "SHOP_CODE"),
                    dataResult_2.getValByColName(i, "CHECKER_ID"),

                    dataResult_2.getValByColName(i, "CNT"),
                    dataResult_2.getValByColName(i, "CNTDAT"),
                    dataResult_2.getValByColName(i, "CNTKHONGDAT"),
                    dataResult_2.getValByColName(i, "CNTDONGCUA")
            );
            data.add(baoCaoKetQuaChamTrungBayEntities);

        }
    }

    public List<BaoCaoKetQuaChamTrungBayEntities> getData() {
        return data;
    }

    public void setData(List<BaoCaoKetQuaChamTrungBayEntities> data) {
        this.data = data;
    }

}
