package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;

/**
 * Ket qua bao cao KPI cua nhan vien ban hang.
 */
public class ReportKPIViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
}
