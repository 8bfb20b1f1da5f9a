/*
 * Converts the product search result, the first table of a server message, into
 * FindProductSaleOrderDetailViewDTO items for ordering. Each row fills the product's identity,
 * packing (convfact, uom2 and weight), stock figures and promotion program. It then copies the id,
 * convfact, price id, prices and program code into the item's nested SaleOrderDetailDTO, which is
 * what becomes an order line. listObject is rebuilt on every call, and totalObject is set to its
 * size only after every row has parsed.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach san pham tim duoc (product_list); totalObject la so san pham.
 */
public class ListFindProductSaleOrderDetailViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<FindProductSaleOrderDetailViewDTO> listObject = new ArrayList<FindProductSaleOrderDetailViewDTO>();
    public int totalObject;

    /**
     * Moi dong cua bang dau tien la mot san pham. Gia chua co (PRICE_ID rong) thi priceId la 0.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // Both outputs are reset first, so empty or failing input never leaves results from an
            // earlier call.
            listObject = new ArrayList<FindProductSaleOrderDetailViewDTO>();
            totalObject = 0;
            List<DataResult> lstData = msg.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null || lst.size() == 0) {
                return;
            }
            for (int i = 0; i < lst.size(); i++) {
                FindProductSaleOrderDetailViewDTO item = new FindProductSaleOrderDetailViewDTO();
                item.productId = StringUtil.parseLong(aData.getValByColName(i, "PRODUCT_ID"));
                item.productCode = aData.getValByColName(i, "PRODUCT_CODE");
                item.productName = aData.getValByColName(i, "PRODUCT_NAME");
                item.convfact = StringUtil.parseInt(aData.getValByColName(i, "CONVFACT"));
                item.uom2 = aData.getValByColName(i, "UOM2");
                if (item.uom2 == null) {
                    item.uom2 = "";
                }
                item.grossWeight = StringUtil.parseDouble(aData.getValByColName(i, "GROSS_WEIGHT"));
                item.quantity = StringUtil.parseLong(aData.getValByColName(i, "QUANTITY"));
                item.available_quantity = StringUtil.parseLong(aData.getValByColName(i, "AVAILABLE_QUANTITY"));
                // This must come after convfact and available_quantity are parsed, because the
                // formatted stock is derived from both of them.
                item.available_quantity_format = GlobalUtil.formatNumberProductFlowConvfact(item.available_quantity, item.convfact);
                item.mhTT = StringUtil.parseInt(aData.getValByColName(i, "MHTT"));
                item.gsnppRequest = StringUtil.parseInt(aData.getValByColName(i, "GSNPP_REQUEST"));
                item.promotionProgrameId = aData.getValByColName(i, "PROMOTION_PROGRAM_ID");
                item.promotionProgrameCode = aData.getValByColName(i, "PROMOTION_PROGRAM_CODE");
                item.programTypeCode = aData.getValByColName(i, "PROGRAM_TYPE_CODE");
                // This is true for any program code that StringUtil.isNullOrEmpty does not reject,
                // so an empty PROMOTION_PROGRAM_CODE leaves it false.
                item.hasPromotionProgrameCode = !StringUtil.isNullOrEmpty(item.promotionProgrameCode);

                // The nested order line gets its own copies of the product id, convfact and
                // program code, so later changes to the item's top-level fields do not reach it.
                item.saleOrderDetail.productId = (int) item.productId;
                item.saleOrderDetail.convfact = item.convfact;
                item.saleOrderDetail.priceId = StringUtil.parseLong(aData.getValByColName(i, "PRICE_ID"));
                item.saleOrderDetail.price = StringUtil.parseDouble(aData.getValByColName(i, "PRICE"));
                item.saleOrderDetail.packagePrice = StringUtil.parseDouble(aData.getValByColName(i, "PACKAGE_PRICE"));
                item.saleOrderDetail.programeCode = item.promotionProgrameCode;
                // The display price is formatted from the parsed double, so it has to follow the
                // PRICE assignment.
                item.price = StringUtil.formatNumber(item.saleOrderDetail.price);
                listObject.add(item);
            }
            // totalObject is counted only here: if a row throws, the catch leaves totalObject at 0
            // while listObject keeps the rows already added.
            totalObject = listObject.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
