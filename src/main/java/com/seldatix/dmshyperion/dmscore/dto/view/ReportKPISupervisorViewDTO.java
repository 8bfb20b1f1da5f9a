/*
 * Turns the first result table of a server message into a supervisor KPI report with one row per
 * staff member and KPI. parseFromMessage groups the rows by STAFF_ID into
 * ReportKPISupervisorItemDTO objects and collects each distinct KPI_ID once into lstHeader, both
 * in order of first appearance. The unit's monthly plan, sold amount and percentage are read from
 * row 0 only, so any differing values on later rows are ignored.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Bao cao KPI ngay / luy ke cua cac nhan vien cua giam sat (rpt_gs_kpi_day_month). lstHeader la cac
 * chi tieu khac nhau theo thu tu xuat hien; ke hoach, da ban va % doanh so thang cua don vi.
 */
public class ReportKPISupervisorViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Header entries are the same ReportKPIItemDTO objects held by the first staff member who had
     * that KPI, not copies, so editing a header value also changes that staff member's figures.
     */
    public ArrayList<ReportKPIItemDTO> lstHeader = new ArrayList<ReportKPIItemDTO>();
    public ArrayList<ReportKPISupervisorItemDTO> lstReportKPISuperVisorItem = new ArrayList<ReportKPISupervisorItemDTO>();
    public long monthSalePlan;
    public long soldSalePlan;
    public double perSalePlan;

    /**
     * Moi dong la mot chi tieu cua mot nhan vien; cac dong cung STAFF_ID gop vao mot nhan vien,
     * theo thu tu xuat hien. Doanh so thang lay o dong dau tien.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // Both lists are replaced before any check, so an empty message leaves empty lists;
            // the three sales-plan numbers are not reset and keep any earlier values on that path.
            lstHeader = new ArrayList<ReportKPIItemDTO>();
            lstReportKPISuperVisorItem = new ArrayList<ReportKPISupervisorItemDTO>();
            List<DataResult> lstData = msg.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null || lst.size() == 0) {
                return;
            }
            monthSalePlan = StringUtil.parseLong(aData.getValByColName(0, "MONTH_SALE_PLAN"));
            soldSalePlan = StringUtil.parseLong(aData.getValByColName(0, "SOLD_SALE_PLAN"));
            perSalePlan = StringUtil.parseDouble(aData.getValByColName(0, "PER_SALE_PLAN"));
            // LinkedHashMap keeps first-appearance order. Rows (staff 5, KPI 1), (staff 5, KPI 2),
            // (staff 7, KPI 1) give staff 5 with two KPIs and staff 7 with one, and headers KPI 1
            // then KPI 2, with KPI 1's header taken from staff 5's row.
            LinkedHashMap<Long, ReportKPISupervisorItemDTO> staffs = new LinkedHashMap<Long, ReportKPISupervisorItemDTO>();
            LinkedHashMap<Long, ReportKPIItemDTO> headers = new LinkedHashMap<Long, ReportKPIItemDTO>();
            for (int i = 0; i < lst.size(); i++) {
                long staffId = StringUtil.parseLong(aData.getValByColName(i, "STAFF_ID"));
                ReportKPISupervisorItemDTO staff = staffs.get(staffId);
                // Code and name come from the staff member's first row; later rows with the same
                // STAFF_ID only add KPIs.
                if (staff == null) {
                    staff = new ReportKPISupervisorItemDTO();
                    staff.staffId = staffId;
                    staff.staffCode = aData.getValByColName(i, "STAFF_CODE");
                    staff.staffName = aData.getValByColName(i, "STAFF_NAME");
                    staffs.put(staffId, staff);
                }
                ReportKPIItemDTO kpi = new ReportKPIItemDTO();
                kpi.kpiId = StringUtil.parseLong(aData.getValByColName(i, "KPI_ID"));
                kpi.criteria = aData.getValByColName(i, "CRITERIA");
                kpi.dataType = StringUtil.parseInt(aData.getValByColName(i, "DATA_TYPE"));
                kpi.valueDayPlan = StringUtil.parseDouble(aData.getValByColName(i, "VALUE_DAY_PLAN"));
                kpi.valueDayDone = StringUtil.parseDouble(aData.getValByColName(i, "VALUE_DAY_DONE"));
                kpi.progressDay = StringUtil.parseDouble(aData.getValByColName(i, "PROGRESS_DAY"));
                kpi.valueCyclePlan = StringUtil.parseDouble(aData.getValByColName(i, "VALUE_CYCLE_PLAN"));
                kpi.valueCycleDone = StringUtil.parseDouble(aData.getValByColName(i, "VALUE_CYCLE_DONE"));
                kpi.progressCycle = StringUtil.parseDouble(aData.getValByColName(i, "PROGRESS_CYCLE"));
                staff.lstReportKPI.add(kpi);
                if (!headers.containsKey(kpi.kpiId)) {
                    headers.put(kpi.kpiId, kpi);
                }
            }
            // Lists are filled only after the loop, so an exception part-way through is printed
            // and leaves them empty rather than half built.
            lstHeader.addAll(headers.values());
            lstReportKPISuperVisorItem.addAll(staffs.values());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
