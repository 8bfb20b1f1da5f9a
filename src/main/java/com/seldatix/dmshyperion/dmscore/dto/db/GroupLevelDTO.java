package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Muc cua nhom san pham trong chuong trinh khuyen mai (bang GROUP_LEVEL).
 */
public class GroupLevelDTO implements Serializable {
    private static final long serialVersionUID = 1L;
}
