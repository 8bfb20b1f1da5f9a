/*
 * Parses a MessageResult into rows carrying SOID, product id, code, name, CONVFACT and a summed
 * quantity. Each row is an instance of this class collected in a container instance's
 * listProductSuccessDTO. ListProductSuccessRow renders entries of that list by index. productId is
 * filled here but that row does not display it.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductSuccessDTO implements Serializable {
    public String soid;
    public String productId;
    public String productCode;
    public String productName;
    public String convfact;
    public String quantity;

    /**
     * Holds the parsed rows on the container; row instances keep this list empty.
     */
    ArrayList<ListProductSuccessDTO> listProductSuccessDTO = new ArrayList<>();

    public ListProductSuccessDTO() {
    }

    public void parseFromMessage(MessageResult mrs) {
        try {
            listProductSuccessDTO = new ArrayList<>();
            List<DataResult> dataDTO = mrs.getData();
            // Only the first DataResult of a non-null, non-empty data list is read.
            if (dataDTO != null && (dataDTO == null || dataDTO.size() != 0)) {
                DataResult data = dataDTO.get(0);
                List<List<Object>> resultData = data.getResultData();
                // An empty or missing result set returns with the list left empty.
                if (resultData == null || (resultData != null && resultData.size() == 0)) return;
                for (int i = 0; i < resultData.size(); i++) {
                    ListProductSuccessDTO listProductSuccessDTOs = new ListProductSuccessDTO();
                    listProductSuccessDTOs.soid = data.getValByColName(i, "SOID");
                    listProductSuccessDTOs.productId = data.getValByColName(i, "PRODUCT_ID");
                    listProductSuccessDTOs.productCode = data.getValByColName(i, "PRODUCT_CODE");
                    listProductSuccessDTOs.productName = data.getValByColName(i, "PRODUCT_NAME");
                    listProductSuccessDTOs.convfact = data.getValByColName(i, "CONVFACT");
                    // The column is looked up by the text SUM(PCD.QUANTITY), so this name must
                    // match the result column header exactly.
                    listProductSuccessDTOs.quantity = data.getValByColName(i, "SUM(PCD.QUANTITY)");
                    listProductSuccessDTO.add(listProductSuccessDTOs);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop; rows added before it stay in the list.
            e.printStackTrace();
        }
    }
}
