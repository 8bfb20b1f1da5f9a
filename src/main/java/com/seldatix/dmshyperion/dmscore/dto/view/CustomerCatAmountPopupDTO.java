package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Doanh so / san luong cua mot nganh hang theo 4 ky: ky hien tai, 1, 2 va 3 thang truoc.
 */
public class CustomerCatAmountPopupDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String categoryCode;
    public String categoryName;
    public double[] amountArray = new double[4];
    public long[] quantitytArray = new long[4];
}
