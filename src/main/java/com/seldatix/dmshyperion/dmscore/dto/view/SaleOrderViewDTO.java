package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;

import java.io.Serializable;

/**
 * Mot dong danh sach don hang: don hang va khach hang cua don. priorityCode: ma do uu tien giao
 * hang (A, B...).
 */
public class SaleOrderViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public SaleOrderDTO saleOrder = new SaleOrderDTO();
    public CustomerDTO customer = new CustomerDTO();
    public String priorityCode;

    public long getSaleOrderId() {
        return saleOrder.saleOrderId;
    }

    public String getOrderNumber() {
        return saleOrder.orderNumber;
    }

    public String getOrderDate() {
        return saleOrder.orderDate;
    }

    public double getTotal() {
        return saleOrder.getTotal();
    }

    public String getDescription() {
        return saleOrder.description;
    }
}
