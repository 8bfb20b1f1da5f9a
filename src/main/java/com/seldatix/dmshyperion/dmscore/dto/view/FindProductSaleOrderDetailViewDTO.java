package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;

import java.io.Serializable;

/**
 * Mot san pham tim duoc de dat hang: gia (saleOrderDetail), ton kho, quy cach va chuong trinh
 * khuyen mai / mat hang trong tam (mhTT 1) cua san pham.
 */
public class FindProductSaleOrderDetailViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public SaleOrderDetailDTO saleOrderDetail = new SaleOrderDetailDTO();
    public long productId;
    public String productCode;
    public String productName;
    public int convfact;
    public String uom2;
    public double grossWeight;
    public String price;
    public String amount;
    /**
     * Ton thuc te / ton co the ban (le) va ton co the ban dang thung/le
     */
    public long quantity;
    public long available_quantity;
    public String available_quantity_format;
    public String numProduct;
    public String number_thung;
    public String number_le;
    public int mhTT;
    public int gsnppRequest;
    public String promotionProgrameId;
    public String promotionProgrameCode;
    public String programTypeCode;
    public boolean hasPromotionProgrameCode;
    public boolean hasSelectPrograme;
}
