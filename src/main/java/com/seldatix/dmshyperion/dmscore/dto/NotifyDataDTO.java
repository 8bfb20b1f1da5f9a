package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;

/**
 * Thong tin hien tren thanh trang thai: thoi gian co vi tri lan cuoi va so du lieu chua dong bo.
 */
public class NotifyDataDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String lastTimeHaveLoc;
    public int numDataNeedSync;
}
