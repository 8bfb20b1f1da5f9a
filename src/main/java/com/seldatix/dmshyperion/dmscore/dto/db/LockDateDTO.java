package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Khoa ngay ban hang cua nhan vien (bang LOCK_DATE). vanLock 1: da khoa; hasDP: co du lieu chua
 * dong bo.
 */
public class LockDateDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int shopId;
    public int staffId;
    public int vanLock;
    public boolean hasDP;
    public String createDate;
    public String createUser;
}
