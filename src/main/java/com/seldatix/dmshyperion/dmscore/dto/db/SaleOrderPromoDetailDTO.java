package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Phan chiet khau cua mot chuong trinh tren mot dong mua (bang SALE_ORDER_PROMO_DETAIL). isOwner 1:
 * khuyen mai cua chinh san pham, 0: cua nhom, 2: khuyen mai don hang / tich luy.
 */
public class SaleOrderPromoDetailDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long saleOrderId;
    public long saleOrderDetailId;
    public long programId;
    public String programCode;
    public String programName;
    public int programType;
    public String programTypeCode;
    public double discountPercent;
    public double discountAmount;
    public double maxAmountFree;
    public int isOwner;

    /**
     * Lay chuong trinh tu dong khuyen mai, discount la phan chiet khau chia cho dong mua nay
     */
    public void updateData(OrderDetailViewDTO promotion, double discount) {
        programId = promotion.orderDetailDTO.programeId;
        programCode = promotion.orderDetailDTO.programeCode;
        programName = promotion.orderDetailDTO.programeName;
        programType = promotion.orderDetailDTO.programeType;
        programTypeCode = promotion.orderDetailDTO.programeTypeCode;
        discountPercent = promotion.orderDetailDTO.discountPercentage;
        discountAmount = discount;
    }

    public JSONObject generateJsonSaleOrderPromoDetail() {
        return generateSql(INSERT, "SALE_ORDER_PROMO_DETAIL", columns("SALE_ORDER_ID", "SALE_ORDER_DETAIL_ID"), null);
    }

    public JSONObject generateJsonPOCustomerPromoDetail() {
        return generateSql(INSERT, "PO_CUSTOMER_PROMO_DETAIL", columns("PO_CUSTOMER_ID", "PO_CUSTOMER_DETAIL_ID"), null);
    }

    private Object[] columns(String orderColumn, String detailColumn) {
        return new Object[]{orderColumn, saleOrderId, detailColumn, saleOrderDetailId,
                "PROGRAM_CODE", programCode, "PROGRAM_TYPE", programType, "PROGRAM_TYPE_CODE", programTypeCode,
                "DISCOUNT_PERCENT", discountPercent, "DISCOUNT_AMOUNT", discountAmount,
                "MAX_AMOUNT_FREE", maxAmountFree, "IS_OWNER", isOwner};
    }
}
