/*
 * Converts the first result set of a MessageResult into a serializable list of
 * BaoCaoTrungBayTheoNPPEntities, one per row. Each entity is built from SHOP_CODE, CHECKER_ID and
 * the three counts CNTTRUCTIEP, CNTAUDIT and CNTCHAMBU. data starts as an empty list and stays
 * empty when the message has no result set or no rows.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListBaoCaoTrungBayTheoNPPEntities implements Serializable {

    private List<BaoCaoTrungBayTheoNPPEntities> data;

    public ListBaoCaoTrungBayTheoNPPEntities(MessageResult msg) {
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
        // The five values go to the constructor by position and unparsed, so the argument order
        // must follow the constructor's parameters.
        for (int i = 0; i < resultData.size(); i++){
            BaoCaoTrungBayTheoNPPEntities baoCaoTrungBayTheoNPPEntities = new BaoCaoTrungBayTheoNPPEntities(
                    dataResult_2.getValByColName(i, "SHOP_CODE"),
                    dataResult_2.getValByColName(i, "CHECKER_ID"),

                    dataResult_2.getValByColName(i, "CNTTRUCTIEP"),
                    dataResult_2.getValByColName(i, "CNTAUDIT"),
                    dataResult_2.getValByColName(i, "CNTCHAMBU")
            );
            data.add(baoCaoTrungBayTheoNPPEntities);

        }
    }

    public List<BaoCaoTrungBayTheoNPPEntities> getData() {
        return data;
    }

    public void setData(List<BaoCaoTrungBayTheoNPPEntities> data) {
        this.data = data;
    }

}
