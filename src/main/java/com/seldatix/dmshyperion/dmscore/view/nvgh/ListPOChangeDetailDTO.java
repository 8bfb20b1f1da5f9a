/*
 * Turns the first data result of a server message into a list of detail rows, and stores each row
 * as a new instance of this same class. parseFromMessage resets the list, then reads one entry per
 * result row by column name. ListPOChangeDetailRow later picks entries out of that list by index.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListPOChangeDetailDTO implements Serializable {
    public String so_code;
    public String product_code;
    public String product_name;
    public String quantity;
    public String status;
    /**
     * Package-private list of the parsed rows. parseFromMessage never sets the scalar fields of
     * the container instance itself, so they stay null.
     */
    ArrayList<ListPOChangeDetailDTO> listPOChangeDetailDTOArrayList = new ArrayList<>();

    public void parseFromMessage(MessageResult msgResult) {
        try {
            // The list is reset first, so a message with no data leaves an empty list instead of
            // rows from an earlier call.
            listPOChangeDetailDTOArrayList = new ArrayList<>();
            List<DataResult> dataResultList = msgResult.getData();
            if (dataResultList == null || dataResultList.size() == 0) {
                return;
            }
            DataResult dr = dataResultList.get(0);
            List<List<Object>> lo = dr.getResultData();
            if (lo == null || lo.size() == 0) {
                return;
            }
            ListPOChangeDetailDTO item = null;
            // Only the first DataResult is read. The loop count comes from the size of
            // getResultData, and each value is fetched by row index and column name.
            for (int i = 0; i < lo.size(); i++) {
                item = new ListPOChangeDetailDTO();
                // so_code is filled from the PO_CHANGE_ID column.
                item.so_code = dr.getValByColName(i, "PO_CHANGE_ID");
                item.product_code = dr.getValByColName(i, "PRODUCT_CODE");
                item.product_name = dr.getValByColName(i, "PRODUCT_NAME");
                item.quantity = dr.getValByColName(i, "QUANTITY");
                item.status = dr.getValByColName(i, "STATUS");
                listPOChangeDetailDTOArrayList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
