/*
 * Parses a MessageResult into product rows with PRODUCT_CODE, PRODUCT_NAME, CONVFACT and QUANTITY
 * values, each an instance of this class added to the container instance's list.
 * ListProductNoChangeCheckerRow renders entries of that list by index.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductNoChangeCheckerDTO implements Serializable {
    public String product_code;
    public String product_name;
    public String convfact;
    public String quantity;

    /**
     * Package-private list read directly by ListProductNoChangeCheckerRow; row instances created
     * by the parse keep it empty.
     */
    ArrayList<ListProductNoChangeCheckerDTO> ListProductNoChangeCheckerDTOS = new ArrayList<>();

    public ListProductNoChangeCheckerDTO() {
    }

    public void parseFromMessage(MessageResult mrs) {
        try {
            // Cleared before parsing so that earlier results are not mixed in.
            ListProductNoChangeCheckerDTOS = new ArrayList<>();
            List<DataResult> dataDTO = mrs.getData();
            // Only a non-null, non-empty data list is read, and only its first DataResult.
            if (dataDTO != null && (dataDTO == null || dataDTO.size() != 0)) {
                DataResult data = dataDTO.get(0);
                List<List<Object>> resultData = data.getResultData();
                // A missing or empty result set returns with the list left empty.
                if (resultData == null || (resultData != null && resultData.size() == 0)) return;
                for (int i = 0; i < resultData.size(); i++) {
                    ListProductNoChangeCheckerDTO listProductNoChangeCheckerDTO = new ListProductNoChangeCheckerDTO();
                    listProductNoChangeCheckerDTO.product_code = data.getValByColName(i, "PRODUCT_CODE");
                    listProductNoChangeCheckerDTO.product_name = data.getValByColName(i, "PRODUCT_NAME");
                    listProductNoChangeCheckerDTO.convfact = data.getValByColName(i, "CONVFACT");
                    listProductNoChangeCheckerDTO.quantity = data.getValByColName(i, "QUANTITY");
                    ListProductNoChangeCheckerDTOS.add(listProductNoChangeCheckerDTO);
                }
            }
        } catch (Exception e) {
            // On any exception parsing stops and the list keeps the rows added so far.
            e.printStackTrace();
        }
    }
}
