/*
 * Holds one order line and writes it to SALE_ORDER_DETAIL or to PO_CUSTOMER_DETAIL through a
 * shared column list. calculateAmountProduct works out the line value from the package and retail
 * counts but does not store it. amount is a separate field that callers set, and discountAmount
 * grows and shrinks through add and subtract calls. Only the fields named in columns are sent.
 * Promotion figures such as maxQuantityFree, amountUsed or groupLevelId are never written by these
 * methods.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Mot dong don hang (bang SALE_ORDER_DETAIL): san pham mua hoac khuyen mai. quantity la tong so le,
 * quantityPackage / quantityRetail la so thung / so le nhap; thanh tien = so thung * gia thung + so
 * le * gia le.
 */
public class SaleOrderDetailDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long salesOrderDetailId;
    public long salesOrderId;
    public long poId;
    public long poDetailId;
    public int productId;
    public int catId;
    public int convfact;
    public double quantity;
    public long quantityPackage;
    public long quantityRetail;
    public long quantityBegin;
    public long quantityUsed;
    public long priceId;
    public double price;
    public double priceNotVat;
    public double priceBegin;
    public double packagePrice;
    public double packagePriceNotVat;
    public boolean isPriceNull;
    public boolean isPackagePriceNull;
    public double vat;
    public double totalWeight;
    public double discountPercentage;
    public int isFreeItem;
    public boolean hasPromotion;
    public long programeId;
    public String programeCode;
    public String programeName;
    public int programeType;
    public String programeTypeCode;
    public String programeIdBuyView;
    public long productGroupId;
    public long groupLevelId;
    public int promotionOrderNumber;
    public int maxQuantityFree;
    public int maxQuantityFreeCK;
    public int maxQuantityFreeTemp;
    public double maxAmountFree;
    public double amountBegin;
    public double amountUsed;
    public int payingOrder;
    public String orderDate;
    public int shopId;
    public int staffId;
    public int synState;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;
    /**
     * calculateAmountProduct does not fill this field. It stays 0 until setAmount is called, and a
     * 0 is still sent as AMOUNT.
     */
    private double amount;
    /**
     * Accumulates in place. Adding 5000 and 2000, then subtracting 1000, gives 6000; it goes
     * negative if more is subtracted than added.
     */
    private double discountAmount;

    /**
     * Thanh tien cua dong: so thung * gia thung + so le * gia le
     */
    public double calculateAmountProduct() {
        // For example, 2 packages at 240000 and 3 retail units at 10000 give 480000 + 30000 =
        // 510000. The long counts are widened to double before multiplying. The result ignores
        // quantity, vat and discountAmount.
        return quantityPackage * packagePrice + quantityRetail * price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void addDiscountAmount(double value) {
        this.discountAmount += value;
    }

    public void subtractDiscountAmount(double value) {
        this.discountAmount -= value;
    }

    /**
     * The key is salesOrderId under SALE_ORDER_ID. salesOrderDetailId is not among the columns
     * sent.
     */
    public JSONObject generateCreateSql() {
        return generateSql(INSERT, "SALE_ORDER_DETAIL", columns("SALE_ORDER_ID", salesOrderId), null);
    }

    /**
     * Keyed by poId. poDetailId is not sent, just as in the sale order version.
     */
    public JSONObject generateCreatePOCustomerDetailSql() {
        return generateSql(INSERT, "PO_CUSTOMER_DETAIL", columns("PO_CUSTOMER_ID", poId), null);
    }

    /**
     * programeCode, orderDate, createDate and createUser drop out of listParam when null. Every
     * primitive is always sent, including isFreeItem 0 and programeType 0.
     */
    private Object[] columns(String orderColumn, long orderId) {
        return new Object[]{orderColumn, orderId, "PRODUCT_ID", productId, "QUANTITY", quantity,
                "QUANTITY_PACKAGE", quantityPackage, "QUANTITY_RETAIL", quantityRetail,
                "PRICE_ID", priceId, "PRICE", price, "PACKAGE_PRICE", packagePrice, "CONVFACT", convfact,
                "AMOUNT", amount, "DISCOUNT_AMOUNT", discountAmount, "DISCOUNT_PERCENT", discountPercentage,
                "IS_FREE_ITEM", isFreeItem, "PROGRAM_CODE", programeCode, "PROGRAM_TYPE", programeType,
                "TOTAL_WEIGHT", totalWeight, "ORDER_DATE", orderDate, "SHOP_ID", shopId, "STAFF_ID", staffId,
                "CREATE_DATE", createDate, "CREATE_USER", createUser};
    }
}
