/*
 * Holds one sales order with its money totals and builds INSERT statements for it, either as a
 * SALE_ORDER row or as a PO_CUSTOMER row. Both builders share the columns helper and differ only
 * in the id column and its value, so both tables receive the same set of order columns. amount and
 * discount change through add and subtract methods, while total is set directly and is never
 * derived from them here. Callers must bring total in line before building the SQL.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;

/**
 * Don hang (bang SALE_ORDER). amount: tong tien hang, discount: chiet khau, total: phai tra.
 * approved -1: don nhap, 0: chua duyet, 2: bi tu choi. Cac truong product... dung cho dong bao cao
 * theo san pham.
 */
public class SaleOrderDTO extends AbstractTableDTO {
    private static final long serialVersionUID = 1L;
    public long saleOrderId;
    public String orderNumber;
    public long poId;
    public long fromPOCustomerId;
    public long customerId;
    public int shopId;
    public String shopCode;
    public int staffId;
    public String cashierId;
    public long routingId;
    public int isVisitPlan;
    public String orderType;
    public int type;
    public String orderDate;
    public String accountDate;
    public String deliveryDate;
    public long priority;
    public int approved;
    public int orderSource;
    public int synState;
    public String description;
    public double totalWeight;
    public long quantity;
    public boolean isRewardKS;
    public int canEdit;
    public int statusConfirmOrder;
    public String maxApproved;
    public String maxReturn;
    public String productID;
    public String productCode;
    public String productName;
    public String productInfoCode;
    public String idChecked;
    public String idDescription;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;
    /**
     * A running sum that addAmount and subtractAmount change in place. Setting 100, adding 50 and
     * subtracting 30 gives 120.
     */
    private double amount;
    private double discount;
    private double total;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void addAmount(double value) {
        this.amount += value;
    }

    public void subtractAmount(double value) {
        this.amount -= value;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Only adds to discount; resetting it needs setDiscount.
     */
    public void adddDiscount(double value) {
        this.discount += value;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * The key column SALE_ORDER_ID carries saleOrderId. poId is not sent in this statement.
     */
    public JSONObject generateCreateSql() {
        return generateSql(INSERT, "SALE_ORDER", columns("SALE_ORDER_ID", saleOrderId), null);
    }

    /**
     * The same columns as the sale order, but keyed by poId under PO_CUSTOMER_ID.
     */
    public JSONObject generateCreatePOCustomerSql() {
        return generateSql(INSERT, "PO_CUSTOMER", columns("PO_CUSTOMER_ID", poId), null);
    }

    /**
     * Builds 23 column and value pairs. Null strings, such as cashierId, orderType, the dates,
     * description or createUser, are left out of listParam. Every primitive is sent even when it
     * is 0, so description null sends 22 pairs. Fields outside this list, such as orderNumber,
     * shopCode, synState and updateDate, are never sent.
     */
    private Object[] columns(String idColumn, long id) {
        return new Object[]{idColumn, id, "CUSTOMER_ID", customerId, "SHOP_ID", shopId, "STAFF_ID", staffId,
                "CASHIER_ID", cashierId, "ROUTING_ID", routingId, "IS_VISIT_PLAN", isVisitPlan,
                "ORDER_TYPE", orderType, "ORDER_DATE", orderDate, "ACCOUNT_DATE", accountDate,
                "DELIVERY_DATE", deliveryDate, "PRIORITY", priority, "APPROVED", approved,
                "ORDER_SOURCE", orderSource, "DESCRIPTION", description, "TOTAL_WEIGHT", totalWeight,
                "QUANTITY", quantity, "AMOUNT", amount, "DISCOUNT", discount, "TOTAL", total,
                "FROM_PO_CUSTOMER_ID", fromPOCustomerId, "CREATE_DATE", createDate, "CREATE_USER", createUser};
    }
}
