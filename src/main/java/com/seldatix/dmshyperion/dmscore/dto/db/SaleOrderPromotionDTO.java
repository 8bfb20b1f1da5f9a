/*
 * Holds how many portions of one promotion level an order received, and builds an insert request
 * into either SALE_ORDER_PROMOTION or PO_CUSTOMER_PROMOTION from the same fields. A caller either
 * fills the fields directly or calls initHTTMQuantityReceived with a promotion detail line, then
 * sets saleOrderId, then calls one of the two builders.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * So suat khuyen mai da nhan cua mot muc (bang SALE_ORDER_PROMOTION): chuong trinh, nhom, muc va so
 * suat nhan / toi da.
 */
public class SaleOrderPromotionDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long saleOrderId;
    public long promotionProgramId;
    public String promotionProgramCode;
    public long productGroupId;
    public long groupLevelId;
    public int promotionLevel;
    /**
     * Together with quantityReceivedMax, written as QUANTITY_RECEIVED and MAX_QUANTITY_RECEIVED.
     * These are kept apart from the NUM_RECEIVED pair.
     */
    public int quantityReceived;
    public int quantityReceivedMax;
    public int numReceived;
    public int numReceivedMax;
    public double amountReceived;
    /**
     * An int flag, not a boolean; initHTTMQuantityReceived sets it to 1. Neither it nor hasMoney
     * nor isShowed is among the written columns.
     */
    public int hasProduct;
    public boolean hasMoney;
    public boolean isShowed;

    /**
     * Suat nhan cua mot dong khuyen mai hang: nhan du mot suat.
     */
    public void initHTTMQuantityReceived(OrderDetailViewDTO promotion) {
        // Copies the program, group, level and order number from the line's orderDetailDTO.
        // saleOrderId is not touched, so it must be set separately before an insert is built.
        promotionProgramId = promotion.orderDetailDTO.programeId;
        promotionProgramCode = promotion.orderDetailDTO.programeCode;
        productGroupId = promotion.orderDetailDTO.productGroupId;
        groupLevelId = promotion.orderDetailDTO.groupLevelId;
        promotionLevel = promotion.orderDetailDTO.promotionOrderNumber;
        // A product promotion line counts as exactly one full portion, so received equals the
        // maximum (1 of 1). numReceived, numReceivedMax and amountReceived keep their current
        // values, which are 0 on a new object.
        quantityReceived = 1;
        quantityReceivedMax = 1;
        hasProduct = 1;
    }

    public JSONObject generateJsonInsertSaleOrderPromotion() {
        return generateSql(INSERT, "SALE_ORDER_PROMOTION", columns("SALE_ORDER_ID"), null);
    }

    public JSONObject generateJsonInsertPoPromotion() {
        return generateSql(INSERT, "PO_CUSTOMER_PROMOTION", columns("PO_CUSTOMER_ID"), null);
    }

    /**
     * The caller's order column name is paired with saleOrderId, which therefore carries the PO id
     * for PO_CUSTOMER_PROMOTION. All other columns are identical for both tables.
     */
    private Object[] columns(String orderColumn) {
        return new Object[]{orderColumn, saleOrderId, "PROMOTION_PROGRAM_ID", promotionProgramId,
                "PROMOTION_PROGRAM_CODE", promotionProgramCode, "PRODUCT_GROUP_ID", productGroupId,
                "GROUP_LEVEL_ID", groupLevelId, "PROMOTION_LEVEL", promotionLevel,
                "QUANTITY_RECEIVED", quantityReceived, "MAX_QUANTITY_RECEIVED", quantityReceivedMax,
                "NUM_RECEIVED", numReceived, "MAX_NUM_RECEIVED", numReceivedMax,
                "AMOUNT_RECEIVED", amountReceived};
    }
}
