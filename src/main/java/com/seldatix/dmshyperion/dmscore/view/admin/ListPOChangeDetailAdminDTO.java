/*
 * Turns a server MessageResult into a list of PO change detail lines. As with the summary DTO,
 * parseFromMessage fills a container instance's list with one new instance per record of the first
 * result set. Each field of those instances is read by column name.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListPOChangeDetailAdminDTO implements Serializable {
    public String so_code;
    public String product_code;
    public String product_name;
    public String quantity;
    public String status;

    /**
     * Read directly by ListPOChangeDetailAdminRow and replaced on every parse.
     */
    ArrayList<ListPOChangeDetailAdminDTO> listPOChangeDetailAdminDTOArrayList = new ArrayList<>();

    public void parseFromMessage(MessageResult msg) {
        try {

            // Reset first, so a reply with no data or no records gives an empty list.
            listPOChangeDetailAdminDTOArrayList = new ArrayList<>();
            List<DataResult> data = msg.getData();
            if (data == null || data.size() == 0) {
                return;
            }
            DataResult dr = data.get(0);
            List<List<Object>> lstRec = dr.getResultData();
            if (lstRec == null || lstRec.size() == 0) {
                return;
            }

            for (int i = 0; i < lstRec.size(); i++) {
                ListPOChangeDetailAdminDTO item = new ListPOChangeDetailAdminDTO();
                // so_code is filled from the PO_CHANGE_ID column.
                item.so_code = dr.getValByColName(i, "PO_CHANGE_ID");
                item.product_code = dr.getValByColName(i, "PRODUCT_CODE");
                item.product_name = dr.getValByColName(i, "PRODUCT_NAME");
                item.quantity = dr.getValByColName(i, "QUANTITY");
                item.status = dr.getValByColName(i, "STATUS");
                listPOChangeDetailAdminDTOArrayList.add(item);
            }

        } catch (Exception e) {
            // A failure midway keeps the records added so far.
            e.printStackTrace();
        }
    }
}
