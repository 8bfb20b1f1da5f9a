package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Mot dong cua popup so SKU khach hang da mua.
 */
public class CustomerSaleSKUDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String productCode;
    public String productName;
    public long quantity;
    public double amount;
}
