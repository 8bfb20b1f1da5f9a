/*
 * Turns the rows of a MessageResult's first data set into CustomerEntities. CUSTOMER_ID and
 * SHOP_ID are parsed to long and AMOUNT_MONTH to BigDecimal, and the other columns are passed
 * through as strings.
 */
package com.seldatix.dmshyperion.dmscore.dto.entities;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ListCustomerEntities implements Serializable {
    private List<CustomerEntities> data;

    public ListCustomerEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> list = msg.getData();
        // Any data sets after the first are ignored. With no data set or no rows, data stays an
        // empty list.
        if (list == null || (list != null && list.size() == 0)) return;
        DataResult dataResult = list.get(0);
        List<List<Object>> resultList = dataResult.getResultData();
        if (resultList == null || (resultList != null && resultList.size() == 0)) return;
        for (int i = 0; i < resultList.size(); i++) {
            // The numeric columns are not defaulted, so a null or non-numeric CUSTOMER_ID, SHOP_ID
            // or AMOUNT_MONTH makes the constructor throw (NumberFormatException from parseLong,
            // NullPointerException or NumberFormatException from BigDecimal). Rows read before
            // that point are lost with the object.
            CustomerEntities model = new CustomerEntities(
                    Long.parseLong(dataResult.getValByColName(i, "CUSTOMER_ID")),
                    dataResult.getValByColName(i, "SHORT_CODE"),
                    dataResult.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult.getValByColName(i, "ADDRESS"),
                    dataResult.getValByColName(i, "PHONE"),
                    new BigDecimal(dataResult.getValByColName(i, "AMOUNT_MONTH")),
                    dataResult.getValByColName(i, "CHECK_STATUS"),
                    dataResult.getValByColName(i, "LAT"),
                    dataResult.getValByColName(i, "LNG"),
                    Long.parseLong(dataResult.getValByColName(i, "SHOP_ID"))
            );
            data.add(model);
        }
    }

    public List<CustomerEntities> getData() {
        return data;
    }

    public void setData(List<CustomerEntities> data) {
        this.data = data;
    }
}
