package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Tham so cua nha phan phoi (bang SHOP_PARAM): ma, gia tri va trang thai.
 */
public class ShopParamDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String value;
    public int status;
}
