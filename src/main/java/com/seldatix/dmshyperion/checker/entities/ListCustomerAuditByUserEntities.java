/*
 * Converts the first result set of a MessageResult into a serializable list of
 * CustomerAuditByUserEntities, one per row. Each entity takes thirteen columns, running from shop
 * and customer identity through address, coordinates and check status to DISTANCE, VISIT, VIEWMAP,
 * LOAITB and FIRST_CODE. data is created empty first, so a message without a result set or rows
 * yields an empty list rather than null.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListCustomerAuditByUserEntities implements Serializable {

    private List<CustomerAuditByUserEntities> data;

    public ListCustomerAuditByUserEntities(MessageResult msg) {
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
        // No value is parsed here, so LAT, LNG and DISTANCE reach the entity exactly as
        // getValByColName returns them. A malformed coordinate therefore does not fail
        // construction. The argument order must match the constructor's parameters, because the
        // values are positional.
        for (int i = 0; i < resultData.size(); i++){
            CustomerAuditByUserEntities customerAuditByUserEntities = new CustomerAuditByUserEntities(
                    dataResult_2.getValByColName(i, "SHOP_ID"),
                    dataResult_2.getValByColName(i, "CUSTOMER_ID"),
                    dataResult_2.getValByColName(i, "SHORT_CODE"),
                    dataResult_2.getValByColName(i, "CUSTOMER_NAME"),

                    dataResult_2.getValByColName(i, "ADDRESS"),

                    dataResult_2.getValByColName(i, "LAT"),
                    dataResult_2.getValByColName(i, "LNG"),

                    dataResult_2.getValByColName(i, "CHECK_STATUS"),
                    dataResult_2.getValByColName(i, "DISTANCE"),
                    dataResult_2.getValByColName(i, "VISIT"),
                    dataResult_2.getValByColName(i, "VIEWMAP"),
                    dataResult_2.getValByColName(i, "LOAITB"),
                    dataResult_2.getValByColName(i, "FIRST_CODE")
            );
            data.add(customerAuditByUserEntities);

        }
    }

    public List<CustomerAuditByUserEntities> getData() {
        return data;
    }

    public void setData(List<CustomerAuditByUserEntities> data) {
        this.data = data;
    }

}
