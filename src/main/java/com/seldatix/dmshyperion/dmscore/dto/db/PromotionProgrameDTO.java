/*
 * Wraps a single promotion program code behind a getter and a setter.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Chuong trinh khuyen mai (bang PROMOTION_PROGRAM).
 */
public class PromotionProgrameDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The field and its accessors keep the upper-case column spelling exactly as it stands.
     */
    private String PROMOTION_PROGRAM_CODE;

    public String getPROMOTION_PROGRAM_CODE() {
        return PROMOTION_PROGRAM_CODE;
    }

    public void setPROMOTION_PROGRAM_CODE(String PROMOTION_PROGRAM_CODE) {
        this.PROMOTION_PROGRAM_CODE = PROMOTION_PROGRAM_CODE;
    }
}
