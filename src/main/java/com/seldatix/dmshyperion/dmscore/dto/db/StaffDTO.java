/*
 * A plain serializable holder for one staff row. Its fields are public and are read and written
 * directly, with no logic.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Nhan vien (bang STAFF).
 */
public class StaffDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int staffId;
    public String staffCode;
    public String name;
    public int shopId;
    public String mobile;
    public String staffType;
}
