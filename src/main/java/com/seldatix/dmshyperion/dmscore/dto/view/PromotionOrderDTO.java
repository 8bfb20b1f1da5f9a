/*
 * Parses promotion products from the first result table of a server message into lstPromotion, in
 * one of two shapes. Full rows carry stock, minimum quantity and flags for a promotion level,
 * while short rows carry only product id, code and name for products already selected. Both
 * parsers share readProduct for the common columns and firstResult for locating the table. Neither
 * parser clears lstPromotion, so each call appends, and neither catches exceptions.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * San pham khuyen mai cua mot muc khuyen mai: san pham, ton kho, so luong toi thieu cua 1 suat,
 * isRequired "1": san pham bat buoc, isEdited "0": phai nhan du so luong. lstPromotion la danh sach
 * doc tu server.
 */
public class PromotionOrderDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String productId;
    public String productCode;
    public String productName;
    public String stockQuantity;
    public String availableQuantity;
    public String minQuantity;
    public String isRequired;
    public String isEdited;
    public String dummyQuantity;
    public String promotionCode;
    public String programName;
    public int groupID;
    public ArrayList<PromotionOrderDTO> lstPromotion = new ArrayList<PromotionOrderDTO>();

    /**
     * San pham khuyen mai theo muc (get_product_promo_by_level). So luong rong thi la "0".
     */
    public void parseFromMessage(MessageResult msg) {
        DataResult aData = firstResult(msg);
        // When firstResult returns null the loop does nothing, so an empty reply adds no rows.
        for (int i = 0; aData != null && i < aData.getResultData().size(); i++) {
            PromotionOrderDTO item = readProduct(aData, i);
            item.stockQuantity = numberText(aData.getValByColName(i, "STOCK_QUANTITY"));
            item.availableQuantity = numberText(aData.getValByColName(i, "AVAILABLE_QUANTITY"));
            item.minQuantity = numberText(aData.getValByColName(i, "MIN_QUANTITY"));
            // isRequired is copied raw and can stay null or empty. The quantity fields and
            // isEdited instead default to "0", so an empty IS_EDITED reads as the
            // must-take-full-quantity case.
            item.isRequired = aData.getValByColName(i, "IS_REQUIRED");
            item.isEdited = numberText(aData.getValByColName(i, "IS_EDITED"));
            item.promotionCode = aData.getValByColName(i, "PROMOTION_PROGRAM_CODE");
            item.programName = aData.getValByColName(i, "PROMOTION_PROGRAM_NAME");
            item.groupID = StringUtil.parseInt(aData.getValByColName(i, "GROUP_ID"));
            lstPromotion.add(item);
        }
    }

    /**
     * San pham khuyen mai da chon cua chuong trinh (product_promo_selected)
     */
    public void parseFromMessageCTKM(MessageResult msg) {
        DataResult aData = firstResult(msg);
        for (int i = 0; aData != null && i < aData.getResultData().size(); i++) {
            // Rows here get only the three product columns, and stock, quantities, flags, codes
            // and groupID stay at their defaults.
            lstPromotion.add(readProduct(aData, i));
        }
    }

    private static PromotionOrderDTO readProduct(DataResult aData, int i) {
        PromotionOrderDTO item = new PromotionOrderDTO();
        item.productId = aData.getValByColName(i, "PRODUCT_ID");
        item.productCode = aData.getValByColName(i, "PRODUCT_CODE");
        item.productName = aData.getValByColName(i, "PRODUCT_NAME");
        return item;
    }

    /**
     * For example, null or "" gives "0", while "12" is returned unchanged.
     */
    private static String numberText(String value) {
        return StringUtil.isNullOrEmpty(value) ? "0" : value;
    }

    /**
     * This is the same lookup as in ListOrderMngDTO: it returns null when the reply has no tables
     * or the first table has no rows.
     */
    private static DataResult firstResult(MessageResult msg) {
        List<DataResult> lstData = msg.getData();
        if (lstData == null || lstData.isEmpty()) {
            return null;
        }
        DataResult aData = lstData.get(0);
        if (aData.getResultData() == null || aData.getResultData().isEmpty()) {
            return null;
        }
        return aData;
    }
}
