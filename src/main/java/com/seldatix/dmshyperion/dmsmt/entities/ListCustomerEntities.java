/*
 * Converts the first DataResult of a MessageResult into CustomerEntities, one per row, parsing
 * numeric columns along the way. CUSTOMER_ID and SHOP_ID go through Long.parseLong and
 * AMOUNT_MONTH through new BigDecimal, while the other columns are passed on as strings.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ListCustomerEntities implements Serializable {
    private List<CustomerEntities> data = new ArrayList<>();

    public ListCustomerEntities(MessageResult msg) {
        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0) {
            return;
        }

        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0) {
            return;
        }

        for (int i = 0; i < arrResultData.size(); i++) {
            // Any parse failure aborts the whole constructor. A non-numeric or null CUSTOMER_ID or
            // SHOP_ID throws NumberFormatException, and a malformed or null AMOUNT_MONTH throws
            // from the BigDecimal constructor. For example, an AMOUNT_MONTH of "1500000.50"
            // becomes a BigDecimal with scale 2.
            CustomerEntities thisData = new CustomerEntities(Long.parseLong(dataResult.getValByColName(i
                    , "CUSTOMER_ID"))
                    , (dataResult.getValByColName(i, "SHORT_CODE"))
                    , (dataResult.getValByColName(i, "CUSTOMER_NAME"))
                    , (dataResult.getValByColName(i, "ADDRESS"))
                    , (dataResult.getValByColName(i, "PHONE"))
                    , (new BigDecimal(dataResult.getValByColName(i, "AMOUNT_MONTH")))
                    , (dataResult.getValByColName(i, "CHECK_STATUS"))
                    , (dataResult.getValByColName(i, "LAT"))
                    , (dataResult.getValByColName(i, "LNG"))
                    , Long.parseLong(dataResult.getValByColName(i, "SHOP_ID"))
            );

            data.add(thisData);
        }
    }

    public List<CustomerEntities> getData() {
        return data;
    }

    public void setData(List<CustomerEntities> data) {
        this.data = data;
    }
}
