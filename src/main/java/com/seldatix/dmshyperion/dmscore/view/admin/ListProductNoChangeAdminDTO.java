/*
 * Turns a server MessageResult into a list of product records with code, name, convfact and
 * quantity. parseFromMessage adds one new instance per record of the first result set to the
 * container's list, reading each field by column name.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductNoChangeAdminDTO implements Serializable {
    public String product_code;
    public String product_name;
    public String convfact;
    public String quantity;

    /**
     * Replaced on every parse and read directly by ListProductNoChangeAdminRow.
     */
    ArrayList<ListProductNoChangeAdminDTO> ListProductNoChangeAdminDTOS = new ArrayList<>();

    public void parseFromMessage(MessageResult msg) {
        try {

            // Reset first, so missing data or records give an empty list rather than old entries.
            ListProductNoChangeAdminDTOS = new ArrayList<ListProductNoChangeAdminDTO>();
            List<DataResult> data = msg.getData();
            if (data == null || data.size() == 0) {
                return;
            }
            // Only the first result set is read.
            DataResult dr = data.get(0);
            List<List<Object>> lstRec = dr.getResultData();
            if (lstRec == null || lstRec.size() == 0) {
                return;
            }

            for (int i = 0; i < lstRec.size(); i++) {
                ListProductNoChangeAdminDTO item = new ListProductNoChangeAdminDTO();
                item.product_code = dr.getValByColName(i, "PRODUCT_CODE");
                item.product_name = dr.getValByColName(i, "PRODUCT_NAME");
                item.convfact = dr.getValByColName(i, "CONVFACT");
                item.quantity = dr.getValByColName(i, "QUANTITY");

                ListProductNoChangeAdminDTOS.add(item);
            }

        } catch (Exception e) {
            // Any failure stops parsing, and records added before it remain.
            e.printStackTrace();
        }
    }
}
