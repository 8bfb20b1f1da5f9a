/*
 * Parses the first data result of a server message into a list of product rows holding code, name,
 * convfact and quantity, with each row stored as a new instance of this class. parseFromMessage
 * resets the list, returns early when the data is missing or empty, and reads each row's columns
 * by name.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductNoChangeDTO implements Serializable {
    public String product_code;
    public String product_name;
    public String convfact;
    public String quantity;
    /**
     * Package-private, so ListProductNoChangeRow in the same package reads it directly.
     */
    ArrayList<ListProductNoChangeDTO> listProductNoChangeDTOS = new ArrayList<>();
    public void parseFromMessage(MessageResult msgResult) {
        try {
                // The list is reset first, so a message with no data leaves it empty.
                listProductNoChangeDTOS = new ArrayList<>();
                List<DataResult> dataResultList = msgResult.getData();
                if (dataResultList == null || dataResultList.size() == 0) {
                    return;
                }
                DataResult dr = dataResultList.get(0);
                List<List<Object>> lo = dr.getResultData();
                if (lo == null || lo.size() == 0) {
                    return;
                }
                ListProductNoChangeDTO item = null;
                // The row count comes from getResultData, while values are looked up by index and
                // column name on the same first DataResult.
                for (int i = 0; i < lo.size(); i++) {
                    item = new ListProductNoChangeDTO();
                    item.product_code = dr.getValByColName(i, "PRODUCT_CODE");
                    item.product_name = dr.getValByColName(i, "PRODUCT_NAME");
                    item.convfact = dr.getValByColName(i, "CONVFACT");
                    item.quantity = dr.getValByColName(i, "QUANTITY");
                    listProductNoChangeDTOS.add(item);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
