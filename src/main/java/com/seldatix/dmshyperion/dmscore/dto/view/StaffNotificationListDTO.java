/*
 * Reads the notification list from the first result table of a server message. parseFromMessage
 * makes one StaffNotificationListDTO per row, carrying its NOTIFY_ID and MSG, and appends it to
 * lstStaffNotification in row order.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Thong bao gui nhan vien (staff_notification_list): id va tieu de cua moi thong bao.
 */
public class StaffNotificationListDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String notifyId;
    public String msg;
    public ArrayList<StaffNotificationListDTO> lstStaffNotification = new ArrayList<StaffNotificationListDTO>();

    /**
     * Moi dong cua bang dau tien la mot thong bao NOTIFY_ID / MSG.
     */
    public void parseFromMessage(MessageResult message) {
        try {
            // Reset first, so an empty or missing table yields an empty list, and an exception
            // keeps only the items read before it.
            lstStaffNotification = new ArrayList<StaffNotificationListDTO>();
            List<DataResult> lstData = message.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null || lst.size() == 0) {
                return;
            }
            for (int i = 0; i < lst.size(); i++) {
                StaffNotificationListDTO item = new StaffNotificationListDTO();
                // notifyId is kept as the raw string from the table and is not parsed to a number,
                // so it is passed on exactly as the server sent it.
                item.notifyId = aData.getValByColName(i, "NOTIFY_ID");
                item.msg = aData.getValByColName(i, "MSG");
                lstStaffNotification.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
