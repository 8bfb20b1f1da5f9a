package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;

/**
 * Nhan vien duoc chon tu danh sach nhan vien.
 */
public class StaffChoosenDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long statffId;
    public String staffCode;
    public String staffName;
}
