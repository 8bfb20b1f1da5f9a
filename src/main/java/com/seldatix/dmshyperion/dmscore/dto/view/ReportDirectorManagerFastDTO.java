package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;

import java.io.Serializable;

/**
 * Bang ket qua bao cao nhanh cua giam doc / quan ly mien.
 */
public class ReportDirectorManagerFastDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public DataResult dataResult;
}
