/*
 * Fills one list of SaleOrderViewDTO rows from three different server replies: products a customer
 * recently ordered, the customer's latest orders, and stock held at the customer per product. Each
 * parser reads only the first result table through firstResult and sets just the columns that
 * reply carries. All other fields of each SaleOrderViewDTO stay at their defaults. None of the
 * parsers clears listDTO first, so calling several of them on one instance appends rows, and total
 * is afterwards the size of the whole list.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach don hang / san pham da dat cua khach hang va bao cao ton kho khach hang. total la so
 * dong doc duoc.
 */
public class ListOrderMngDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int total;
    /**
     * The list is reachable only through getListDTO, which hands out the live list itself.
     */
    private ArrayList<SaleOrderViewDTO> listDTO = new ArrayList<SaleOrderViewDTO>();

    public ArrayList<SaleOrderViewDTO> getListDTO() {
        return listDTO;
    }

    /**
     * San pham khach hang da dat gan day (customer_last_product)
     */
    public void parseFromMessageHistory(MessageResult msg) {
        // There is no exception handling here: anything thrown while reading propagates to the
        // caller, and rows added before it remain in listDTO.
        DataResult aData = firstResult(msg);
        // The null check in the loop condition makes a missing or empty table skip the loop, which
        // leaves total equal to the rows already held.
        for (int i = 0; aData != null && i < aData.getResultData().size(); i++) {
            SaleOrderViewDTO item = new SaleOrderViewDTO();
            item.saleOrder.saleOrderId = StringUtil.parseLong(aData.getValByColName(i, "SALE_ORDER_ID"));
            item.saleOrder.staffId = StringUtil.parseInt(aData.getValByColName(i, "STAFF_ID"));
            // The product code column is stored in productID here, whereas
            // parseFromMessageReportStore puts it in productCode.
            item.saleOrder.productID = aData.getValByColName(i, "PRODUCT_CODE");
            item.saleOrder.productName = aData.getValByColName(i, "PRODUCT_NAME");
            listDTO.add(item);
        }
        total = listDTO.size();
    }

    /**
     * Cac don hang gan nhat cua khach hang (customer_last_order)
     */
    public void parseFromMessageCustomLastOrder(MessageResult msg) {
        DataResult aData = firstResult(msg);
        for (int i = 0; aData != null && i < aData.getResultData().size(); i++) {
            SaleOrderViewDTO item = new SaleOrderViewDTO();
            item.saleOrder.saleOrderId = StringUtil.parseLong(aData.getValByColName(i, "SALE_ORDER_ID"));
            item.saleOrder.orderNumber = aData.getValByColName(i, "ORDER_NUMBER");
            item.saleOrder.orderDate = aData.getValByColName(i, "ORDER_DATE");
            item.saleOrder.staffId = StringUtil.parseInt(aData.getValByColName(i, "STAFF_ID"));
            item.saleOrder.approved = StringUtil.parseInt(aData.getValByColName(i, "APPROVED"));
            item.saleOrder.description = aData.getValByColName(i, "DESCRIPTION");
            item.saleOrder.setAmount(StringUtil.parseDouble(aData.getValByColName(i, "AMOUNT")));
            item.saleOrder.setTotal(StringUtil.parseDouble(aData.getValByColName(i, "TOTAL")));
            listDTO.add(item);
        }
        total = listDTO.size();
    }

    /**
     * Ton kho tai khach hang theo san pham (rpt_customer_stock)
     */
    public void parseFromMessageReportStore(MessageResult msg) {
        DataResult aData = firstResult(msg);
        for (int i = 0; aData != null && i < aData.getResultData().size(); i++) {
            SaleOrderViewDTO item = new SaleOrderViewDTO();
            item.customer.customerCode = aData.getValByColName(i, "CUSTOMER_CODE");
            item.customer.customerName = aData.getValByColName(i, "CUSTOMER_NAME");
            item.saleOrder.productCode = aData.getValByColName(i, "PRODUCT_CODE");
            item.saleOrder.productName = aData.getValByColName(i, "PRODUCT_NAME");
            item.saleOrder.productInfoCode = aData.getValByColName(i, "PRODUCT_INFO_CODE");
            item.saleOrder.quantity = StringUtil.parseLong(aData.getValByColName(i, "QUANTITY"));
            listDTO.add(item);
        }
        total = listDTO.size();
    }

    /**
     * Bang ket qua dau tien, null neu khong co dong nao
     */
    private static DataResult firstResult(MessageResult msg) {
        // msg must be non-null. The method returns null when the reply has no tables or its first
        // table has no rows, and the callers' loops treat null as nothing to read. Only the first
        // table is used, and any further tables are ignored.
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
