package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cac lua chon cham cong (chamCong): loai nghi / ly do (cot CHAMCONG) hoac ghi chu, so gio (cot
 * GHICHU).
 */
public class ListReasonTakeAttendanceDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String chamCong;
    public ArrayList<ListReasonTakeAttendanceDTO> lstReason = new ArrayList<ListReasonTakeAttendanceDTO>();

    public void parseFromMessage(MessageResult msg) {
        parse(msg, "CHAMCONG");
    }

    public void parseGhichuFromMessage(MessageResult msg) {
        parse(msg, "GHICHU");
    }

    /**
     * Moi dong cua bang dau tien la mot lua chon, lay tu cot colName.
     */
    private void parse(MessageResult msg, String colName) {
        try {
            lstReason = new ArrayList<ListReasonTakeAttendanceDTO>();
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
                ListReasonTakeAttendanceDTO item = new ListReasonTakeAttendanceDTO();
                item.chamCong = aData.getValByColName(i, colName);
                lstReason.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
