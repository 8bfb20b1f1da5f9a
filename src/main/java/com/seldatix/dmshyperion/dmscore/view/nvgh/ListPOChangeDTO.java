/*
 * Row model for the PO-change list that also serves as its own container. parseFromMessage fills
 * listPOChangeDTOS with one new instance per result row, and the container's own fields stay
 * unset. Column values are read by name from the first DataResult of the reply.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListPOChangeDTO implements Serializable {
    public String id_so;
    public String cusPhone;
    public String cusName;
    public String address;
    public String addressCus;
    public String shop_code;
    public String quantity;
    public String barcode;
    /**
     * Package-private so the fragment in the same package can read it. It is replaced on every
     * parse.
     */
    ArrayList<ListPOChangeDTO> listPOChangeDTOS = new ArrayList<>();

    public void parseFromMessage(MessageResult msg) {
        try {
            // The list is cleared first, so a reply with no data leaves it empty. A parse error
            // leaves only the rows added before the error.
            listPOChangeDTOS = new ArrayList<>();
            ListPOChangeDTO poChangeDTO;
            List<DataResult> listResult = msg.getData();
            if (listResult != null && (listResult == null || listResult.size() != 0)) {
                // Only the first result set is read, and any further ones are ignored.
                DataResult data = listResult.get(0);
                List<List<Object>> listData = data.getResultData();
                if (listData != null && (listData == null || listData.size() != 0)) {
                    for (int i = 0; i < listData.size(); i++) {
                        poChangeDTO = new ListPOChangeDTO();
                        // i is the row index within that result set, and each value is looked up
                        // by column name for that row.
                        poChangeDTO.id_so = data.getValByColName(i, "ORDER_NUMBER");
                        poChangeDTO.cusPhone = data.getValByColName(i, "CUSPHONE");
                        poChangeDTO.cusName = data.getValByColName(i, "CUSNAME");
                        poChangeDTO.addressCus = data.getValByColName(i, "ADDRESSCUS");
                        poChangeDTO.shop_code = data.getValByColName(i, "SHOP_CODE");
                        poChangeDTO.address = data.getValByColName(i, "ADDRESS");
                        poChangeDTO.quantity = data.getValByColName(i, "QUANTITY");
                        poChangeDTO.barcode = data.getValByColName(i, "PO_CHANGE_BARCODE");

                        listPOChangeDTOS.add(poChangeDTO);
                    }
                }

            }
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so callers still treat the parse as
            // successful.
            ex.printStackTrace();
        }
    }
}
