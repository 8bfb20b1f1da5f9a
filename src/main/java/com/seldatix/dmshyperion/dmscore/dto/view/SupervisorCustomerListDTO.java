package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mot trang danh sach khach hang cua giam sat va tong so khach hang.
 */
public class SupervisorCustomerListDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CustomerListItem> cusList = new ArrayList<CustomerListItem>();
    public int totalCustomer;
}
