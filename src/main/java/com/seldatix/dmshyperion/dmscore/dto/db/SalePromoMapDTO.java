/*
 * Links one purchased order line to the program it benefits from, and builds an insert request
 * into either SALE_PROMO_MAP or PO_PROMO_MAP. updateData fills the program from a promotion line,
 * while the caller sets the order ids and status.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Dong mua duoc huong chuong trinh nao (bang SALE_PROMO_MAP). status 5: trung bay, 6: khuyen mai.
 */
public class SalePromoMapDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long saleOrderId;
    public long saleOrderDetailId;
    public long programId;
    public String programCode;
    public int status;

    /**
     * Copies only programId and programCode. The order ids and status must still be set by the
     * caller.
     */
    public void updateData(OrderDetailViewDTO promotion) {
        programId = promotion.orderDetailDTO.programeId;
        programCode = promotion.orderDetailDTO.programeCode;
    }

    public JSONObject generateInsertSql() {
        return generateSql(INSERT, "SALE_PROMO_MAP", columns("SALE_ORDER_ID", "SALE_ORDER_DETAIL_ID"), null);
    }

    public JSONObject generateInsertPOCustomerPromoMapSql() {
        return generateSql(INSERT, "PO_PROMO_MAP", columns("PO_CUSTOMER_ID", "PO_CUSTOMER_DETAIL_ID"), null);
    }

    /**
     * programId is not among the columns; only programCode and status are written with the two
     * ids.
     */
    private Object[] columns(String orderColumn, String detailColumn) {
        return new Object[]{orderColumn, saleOrderId, detailColumn, saleOrderDetailId,
                "PROGRAM_CODE", programCode, "STATUS", status};
    }
}
