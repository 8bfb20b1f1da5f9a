/*
 * Groups one staff member's KPI entries; ReportKPISupervisorViewDTO.parseFromMessage appends to
 * lstReportKPI in the order the rows arrive.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cac chi tieu KPI cua mot nhan vien.
 */
public class ReportKPISupervisorItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public long staffId;
    public String staffCode;
    public String staffName;
    public ArrayList<ReportKPIItemDTO> lstReportKPI = new ArrayList<ReportKPIItemDTO>();
}
