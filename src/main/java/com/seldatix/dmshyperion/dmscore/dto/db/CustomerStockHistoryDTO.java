/*
 * Records one stock count of a product at a customer and turns it into an INSERT statement for
 * CUSTOMER_STOCK_HISTORY through generateSql.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Ton kho cua khach hang do nhan vien kiem (bang CUSTOMER_STOCK_HISTORY).
 */
public class CustomerStockHistoryDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long customerId;
    public int staffId;
    public long shopId;
    public long productId;
    public long quantity;
    public String createDate;
    public String createUser;

    /**
     * Every id and the quantity are primitives, so they are always sent, including zeros.
     * createDate and createUser are dropped from listParam when null. No where list is passed, so
     * listWhere is absent.
     */
    public JSONObject generateUpdateRemainProductSql() {
        return generateSql(INSERT, "CUSTOMER_STOCK_HISTORY",
                new Object[]{"CUSTOMER_ID", customerId, "STAFF_ID", staffId, "SHOP_ID", shopId,
                        "PRODUCT_ID", productId, "QUANTITY", quantity, "CREATE_DATE", createDate,
                        "CREATE_USER", createUser}, null);
    }
}
