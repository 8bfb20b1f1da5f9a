/*
 * Reads the text parts of one notification from the first result table of a server message.
 * parseFromMessage turns each row's MSG column into a StaffNotificationDetailDTO and appends it to
 * lstStaffNotification, so the parts keep the server's row order.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Noi dung mot thong bao (staff_notification_detail): cac doan noi dung theo thu tu.
 */
public class StaffNotificationDetailDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msg;
    public ArrayList<StaffNotificationDetailDTO> lstStaffNotification = new ArrayList<StaffNotificationDetailDTO>();

    /**
     * Moi dong cua bang dau tien la mot doan noi dung MSG.
     */
    public void parseFromMessage(MessageResult message) {
        try {
            // Reset first, so an empty or missing table yields an empty list, and an exception
            // keeps only the parts read before it.
            lstStaffNotification = new ArrayList<StaffNotificationDetailDTO>();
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
                // Row items are instances of this same class; only msg is set on them, and their
                // own lists stay empty.
                StaffNotificationDetailDTO item = new StaffNotificationDetailDTO();
                item.msg = aData.getValByColName(i, "MSG");
                lstStaffNotification.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
