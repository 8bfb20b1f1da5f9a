/*
 * Parses a MessageResult into product rows of an order: sale order id, order number, product code
 * and name, CONVFACT, quantity, and a status taken from column NUM. Each row is a new instance of
 * this class added to the container instance's listProductPODTO, and the container's own fields
 * stay unset.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductAddListDTO implements Serializable {
    public String id_so;
    public String productCode;
    public String productName;
    public String orderCode;
    public String convfact;
    public String quantity;
    public String status;

    /**
     * Package-private list, filled by parseFromMessage and replaced on each call.
     */
    ArrayList<ProductAddListDTO> listProductPODTO = new ArrayList<>();

    public ProductAddListDTO() {
    }

    public void parseFromMessage(MessageResult mrs) {
        try {
            listProductPODTO = new ArrayList<>();
            List<DataResult> dataDTO = mrs.getData();
            // Continues only for a non-null, non-empty data list, and reads just its first
            // DataResult.
            if (dataDTO != null && (dataDTO == null || dataDTO.size() != 0)) {
                DataResult data = dataDTO.get(0);
                List<List<Object>> resultData = data.getResultData();
                if (resultData == null || (resultData != null && resultData.size() == 0)) return;
                for (int i = 0; i < resultData.size(); i++) {
                    // This local shares its name with the field, so inside the loop the bare name
                    // means the new row and the field is reached through this.
                    ProductAddListDTO listProductPODTO = new ProductAddListDTO();
                    listProductPODTO.id_so = data.getValByColName(i, "SALE_ORDER_ID");
                    listProductPODTO.orderCode = data.getValByColName(i, "ORDER_NUMBER");
                    listProductPODTO.productCode = data.getValByColName(i, "PRODUCT_CODE");
                    listProductPODTO.productName = data.getValByColName(i, "PRODUCT_NAME");
                    listProductPODTO.convfact = data.getValByColName(i, "CONVFACT");
                    listProductPODTO.quantity = data.getValByColName(i, "QUANTITY");
                    // status holds the NUM column value as text, with no conversion.
                    listProductPODTO.status = data.getValByColName(i, "NUM");
                    // The this prefix is what adds the row to the container's list; without it the
                    // row would be added to its own empty list.
                    this.listProductPODTO.add(listProductPODTO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
