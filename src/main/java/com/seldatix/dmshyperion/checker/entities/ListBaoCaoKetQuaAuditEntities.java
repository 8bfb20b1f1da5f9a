/*
 * Turns the first result set of a MessageResult into a serializable list of
 * BaoCaoKetQuaAuditEntities, one per row. Each entity is built from SHOP_CODE, CHECKER_ID and the
 * four count columns. data is set to an empty list before the input is checked, so a message with
 * no result set or no rows gives an empty list, never null. Result sets after the first are
 * ignored.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListBaoCaoKetQuaAuditEntities implements Serializable {

    private List<BaoCaoKetQuaAuditEntities> data;

    public ListBaoCaoKetQuaAuditEntities(MessageResult msg) {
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
        // Values are passed to the entity constructor by position, so this column order must match
        // its parameter order.
        for (int i = 0; i < resultData.size(); i++){
            BaoCaoKetQuaAuditEntities baoCaoKetQuaAuditEntities = new BaoCaoKetQuaAuditEntities(
                    dataResult_2.getValByColName(i, "SHOP_CODE"),
                    dataResult_2.getValByColName(i, "CHECKER_ID"),

                    dataResult_2.getValByColName(i, "CNT"),
                    dataResult_2.getValByColName(i, "CNTDAT"),
                    dataResult_2.getValByColName(i, "CNTKHONGDAT"),
                    dataResult_2.getValByColName(i, "CNTDONGCUA")
            );
            data.add(baoCaoKetQuaAuditEntities);

        }
    }

    public List<BaoCaoKetQuaAuditEntities> getData() {
        return data;
    }

    public void setData(List<BaoCaoKetQuaAuditEntities> data) {
        this.data = data;
    }

}
