/*
 * Holds the quantity of one order line taken from one lot and inserts it into SALE_ORDER_LOT or
 * PO_CUSTOMER_LOT.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * So luong cua mot dong don hang theo lo (bang SALE_ORDER_LOT).
 */
public class SaleOrderLotDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long saleOrderId;
    public long saleOrderDetailId;
    public int productId;
    public String lot;
    public long quantity;

    public JSONObject generateJsonInsertSaleOrderLot() {
        return generateSql(INSERT, "SALE_ORDER_LOT", columns("SALE_ORDER_ID", "SALE_ORDER_DETAIL_ID"), null);
    }

    public JSONObject generateJsonInsertPoLot() {
        return generateSql(INSERT, "PO_CUSTOMER_LOT", columns("PO_CUSTOMER_ID", "PO_CUSTOMER_DETAIL_ID"), null);
    }

    /**
     * Both tables receive saleOrderId and saleOrderDetailId, only under different column names.
     * For PO_CUSTOMER_LOT those two fields must already hold the PO ids. A null lot is left out of
     * listParam.
     */
    private Object[] columns(String orderColumn, String detailColumn) {
        return new Object[]{orderColumn, saleOrderId, detailColumn, saleOrderDetailId,
                "PRODUCT_ID", productId, "LOT", lot, "QUANTITY", quantity};
    }
}
