/*
 * Turns a server MessageResult into a list of PO-change rows, and each row is another instance of
 * this same class. One instance acts as the container. parseFromMessage fills its list, while the
 * container's own row fields stay unset. The rows it creates carry the column values and keep
 * their own empty lists. ListPOChangeCheckerRow later reads this list by index.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListPOChangeCheckerDTO implements Serializable {
    public String id_so;
    public String cusPhone;
    public String cusName;
    public String addressCus;
    public String shop_code;
    public String address;
    public String quantity;
    public String barcode;


    /**
     * Package-private so ListPOChangeCheckerRow can read it directly; row instances made by the
     * parse leave it empty.
     */
    ArrayList<ListPOChangeCheckerDTO> listPOChangeCheckerDTOS = new ArrayList<>();

    public ListPOChangeCheckerDTO() {
    }

    public void parseFromMessage(MessageResult mrs) {
        try {
            // The list is replaced rather than appended to, so a repeated parse drops the rows
            // from the earlier one.
            listPOChangeCheckerDTOS = new ArrayList<>();
            List<DataResult> dataDTO = mrs.getData();
            // Goes on only when the data list is non-null and non-empty; only its first DataResult
            // is read and any later ones are ignored.
            if (dataDTO != null && (dataDTO == null || dataDTO.size() != 0)) {
                DataResult data = dataDTO.get(0);
                List<List<Object>> resultData = data.getResultData();
                if (resultData == null || (resultData != null && resultData.size() == 0)) return;
                // Index i is the row number given to getValByColName, so list order follows result
                // order.
                for (int i = 0; i < resultData.size(); i++) {
                    ListPOChangeCheckerDTO listPOChangeCheckerDTO = new ListPOChangeCheckerDTO();
                    listPOChangeCheckerDTO.id_so = data.getValByColName(i, "ORDER_NUMBER");
                    listPOChangeCheckerDTO.cusPhone = data.getValByColName(i, "CUSPHONE");
                    listPOChangeCheckerDTO.cusName = data.getValByColName(i, "CUSNAME");
                    listPOChangeCheckerDTO.addressCus = data.getValByColName(i, "ADDRESSCUS");
                    listPOChangeCheckerDTO.shop_code = data.getValByColName(i, "SHOP_CODE");
                    listPOChangeCheckerDTO.address = data.getValByColName(i, "ADDRESS");
                    listPOChangeCheckerDTO.quantity = data.getValByColName(i, "QUANTITY");
                    listPOChangeCheckerDTO.barcode = data.getValByColName(i, "PO_CHANGE_BARCODE");
                    listPOChangeCheckerDTOS.add(listPOChangeCheckerDTO);
                }
            }
        } catch (Exception e) {
            // An exception here stops the loop, leaving the list holding the rows added before it.
            e.printStackTrace();
        }
    }
}
