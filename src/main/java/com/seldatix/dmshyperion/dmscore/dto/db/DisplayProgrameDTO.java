/*
 * Holds the id, code and name of a display program.
 */
package com.seldatix.dmshyperion.dmscore.dto.db;

import java.io.Serializable;

/**
 * Chuong trinh trung bay (bang DISPLAY_PROGRAME).
 */
public class DisplayProgrameDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long displayProgrameId;
    public String displayProgrameCode;
    public String displayProgrameName;

    /**
     * The arguments come in the order id, name, code, unlike the field order. Swapping the two
     * strings still compiles.
     */
    public void addAll(long displayProgrameId, String displayProgrameName, String displayProgrameCode) {
        this.displayProgrameId = displayProgrameId;
        this.displayProgrameName = displayProgrameName;
        this.displayProgrameCode = displayProgrameCode;
    }
}
