/*
 * Converts the first result set of a MessageResult into a serializable list of CustomerEntities,
 * one per row. Unlike the other list builders, it parses some columns into numeric types. data
 * starts as an empty list and stays empty when there is no result set or no rows. Result sets
 * after the first are ignored.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ListCustomerEntities implements Serializable {

    private List<CustomerEntities> data;

    public ListCustomerEntities(MessageResult msg) {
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
        // CUSTOMER_ID and SHOP_ID go through Long.parseLong, and AMOUNT_MONTH goes through new
        // BigDecimal. A non-numeric value in any of them throws NumberFormatException out of the
        // constructor, and any rows already added are lost with the object. An AMOUNT_MONTH of
        // "1500000.50" keeps its exact decimal value.
        for (int i = 0; i < resultData.size(); i++){
            CustomerEntities customerEntities = new CustomerEntities(
                    Long.parseLong(dataResult_2.getValByColName(i, "CUSTOMER_ID")),
                    dataResult_2.getValByColName(i, "SHORT_CODE"),
                    dataResult_2.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult_2.getValByColName(i, "ADDRESS"),
                    dataResult_2.getValByColName(i, "PHONE"),

                    new BigDecimal(dataResult_2.getValByColName(i, "AMOUNT_MONTH")),
                    dataResult_2.getValByColName(i, "CHECK_STATUS"),

                    dataResult_2.getValByColName(i, "LAT"),
                    dataResult_2.getValByColName(i, "LNG"),

                    Long.parseLong(dataResult_2.getValByColName(i, "SHOP_ID"))
            );
            data.add(customerEntities);

        }
    }

    public List<CustomerEntities> getData() {
        return data;
    }

    public void setData(List<CustomerEntities> data) {
        this.data = data;
    }

}
