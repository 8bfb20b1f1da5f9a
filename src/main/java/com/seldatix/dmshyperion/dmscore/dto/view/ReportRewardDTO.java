/*
 * Reads the reward report's program titles from the first result table of a server message.
 * parseFromMessage builds one ReportRewardDTO per row holding that row's three PROTITLE values,
 * and gathers them into lstReportReward in row order; any later tables are ignored.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ten 3 chuong trinh thuong cua bao cao thuong nhan vien (rpt_staff_reward); lstReportReward co
 * mot dong moi dong ket qua.
 */
public class ReportRewardDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String protitle1;
    public String protitle2;
    public String protitle3;
    public ArrayList<ReportRewardDTO> lstReportReward = new ArrayList<ReportRewardDTO>();

    /**
     * Doc cac cot PROTITLE1..3 cua moi dong bang dau tien.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // Replaced before the checks, so an empty message leaves an empty list; an exception
            // is printed and swallowed, keeping the rows added before it.
            lstReportReward = new ArrayList<ReportRewardDTO>();
            List<DataResult> lstData = msg.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null || lst.size() == 0) {
                return;
            }
            for (int i = 0; i < lst.size(); i++) {
                // Each row item is itself a ReportRewardDTO whose own lstReportReward stays empty;
                // only the outer object's list is filled.
                ReportRewardDTO item = new ReportRewardDTO();
                item.protitle1 = aData.getValByColName(i, "PROTITLE1");
                item.protitle2 = aData.getValByColName(i, "PROTITLE2");
                item.protitle3 = aData.getValByColName(i, "PROTITLE3");
                lstReportReward.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
