package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Mot muc cua spinner loc: ten hien thi va gia tri gui di (ma nganh hang, id chuong trinh...).
 */
public class DisplayProgrameItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String value;
}
