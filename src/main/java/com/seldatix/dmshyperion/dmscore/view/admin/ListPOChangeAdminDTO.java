/*
 * Turns a server MessageResult into a list of PO change summaries, one per record. The class plays
 * two roles. An instance used as a container has its list filled by parseFromMessage. Each list
 * element is a fresh instance whose string fields hold one record's columns, read by column name.
 * Rows such as ListPOChangeAdminRow take the container plus an index.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListPOChangeAdminDTO implements Serializable {
    public String id_so;
    public String cusPhone;
    public String cusName;
    public String addressCus;
    public String shop_code;
    public String address;
    public String quantity;
    public String poCode;

    /**
     * Filled only by parseFromMessage and package-private, so rows in this package read it
     * directly.
     */
    ArrayList<ListPOChangeAdminDTO> ListPOChangeAdminDTOS = new ArrayList<>();

    public void parseFromMessage(MessageResult msg) {
        try {

            // Reset before any check, so missing or empty data leaves an empty list, not the
            // previous results.
            ListPOChangeAdminDTOS = new ArrayList<ListPOChangeAdminDTO>();
            List<DataResult> data = msg.getData();
            if (data == null || data.size() == 0) {
                return;
            }
            // Only the first result set is read; any further ones are ignored.
            DataResult dr = data.get(0);
            List<List<Object>> lstRec = dr.getResultData();
            if (lstRec == null || lstRec.size() == 0) {
                return;
            }

            // The loop bound comes from the raw record count, while each value is looked up by row
            // index i and column name.
            for (int i = 0; i < lstRec.size(); i++) {
                ListPOChangeAdminDTO item = new ListPOChangeAdminDTO();
                item.id_so = dr.getValByColName(i, "ORDER_NUMBER");
                item.cusPhone = dr.getValByColName(i, "CUSPHONE");
                item.cusName = dr.getValByColName(i, "CUSNAME");
                item.addressCus = dr.getValByColName(i, "ADDRESSCUS");
                item.shop_code = dr.getValByColName(i, "SHOP_CODE");
                item.address = dr.getValByColName(i, "ADDRESS");
                item.quantity = dr.getValByColName(i, "QUANTITY");
                item.poCode = dr.getValByColName(i, "PO_CHANGE_BARCODE");
                ListPOChangeAdminDTOS.add(item);
            }

        } catch (Exception e) {
            // Any failure stops parsing, and records added before it stay in the list.
            e.printStackTrace();
        }
    }
}
