package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Khoa so cua nha phan phoi (bang SHOP_LOCK): ngay khoa (yyyy-MM-dd), shopLock 1: da khoa.
 */
public class ShopLockDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String lockDate;
    public int shopLock;
}
