package com.seldatix.dmshyperion.dmscore.dto;

import java.io.Serializable;

/**
 * Mot dong cua spinner: ten va noi dung phu.
 */
public class SpinnerItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String content;
}
