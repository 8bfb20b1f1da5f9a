package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Mot ngon ngu chon o man hinh dang nhap: ten hien thi va ma ngon ngu (vi, en...).
 */
public class LanguagesDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;

    public LanguagesDTO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
