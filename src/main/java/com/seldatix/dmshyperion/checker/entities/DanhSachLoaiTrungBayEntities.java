/*
 * Pairs a code with its name. Both are fixed at construction, and the type is Serializable so it
 * can be bundled.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

/**
 * Mot cap ma - ten
 */
public class DanhSachLoaiTrungBayEntities implements Serializable {
    private String code;
    private String name;

    public DanhSachLoaiTrungBayEntities(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
