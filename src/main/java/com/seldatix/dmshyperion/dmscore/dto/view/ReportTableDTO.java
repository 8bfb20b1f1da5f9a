package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;

import java.io.Serializable;

/**
 * Bang ket qua cua mot bao cao, hien thi nguyen cot va dong nhu server tra ve.
 */
public class ReportTableDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public DataResult dataResult;
}
