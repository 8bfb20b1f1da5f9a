package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Doanh so / san luong cua khach hang theo nganh hang va dong tong (catSum).
 */
public class CustomerCatAmountPopupViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CustomerCatAmountPopupDTO> listCatAmount = new ArrayList<CustomerCatAmountPopupDTO>();
    public CustomerCatAmountPopupDTO catSum = new CustomerCatAmountPopupDTO();
}
