package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Mot khach hang cua danh sach muc tieu ngay: cac truong mang ten cot cua staff_customer_target_list.
 */
public class CustomerTargetRowDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long CUSTOMER_ID;
    public String SHORT_CODE;
    public String CUSTOMER_NAME;
    public String ADDRESS;
    public String AMOUNT_AVERAGE;
    public String ORDER_VISIT;
    public String AMOUNT_TARGET;
}
