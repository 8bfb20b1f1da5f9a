/*
 * Holds the discount of one order lot and builds an insert request for it into either
 * SALE_ORDER_PROMO_LOT or PO_CUSTOMER_PROMO_LOT. Both builders write the same four field values
 * and differ only in the names of the order and lot key columns.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Chiet khau cua mot lo hang (bang SALE_ORDER_PROMO_LOT).
 */
public class SaleOrderPromoLotDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long saleOrderId;
    public long saleOrderLotId;
    public String programCode;
    public double discountAmount;

    public JSONObject generateJsonSaleOrderPromoLot() {
        return generateSql(INSERT, "SALE_ORDER_PROMO_LOT", columns("SALE_ORDER_ID", "SALE_ORDER_LOT_ID"), null);
    }

    public JSONObject generateJsonPOCustomerPromoLot() {
        return generateSql(INSERT, "PO_CUSTOMER_PROMO_LOT", columns("PO_CUSTOMER_ID", "PO_CUSTOMER_LOT_ID"), null);
    }

    /**
     * Returns column names and values in alternating pairs. The caller's key names receive
     * saleOrderId and saleOrderLotId, so for PO_CUSTOMER_PROMO_LOT these two fields carry the PO
     * and PO lot ids.
     */
    private Object[] columns(String orderColumn, String lotColumn) {
        return new Object[]{orderColumn, saleOrderId, lotColumn, saleOrderLotId,
                "PROGRAM_CODE", programCode, "DISCOUNT_AMOUNT", discountAmount};
    }
}
