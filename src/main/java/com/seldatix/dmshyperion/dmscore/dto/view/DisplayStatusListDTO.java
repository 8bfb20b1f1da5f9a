/*
 * Turns the first result table of a server message into a list of display statuses held in
 * lstDisplayStatus, with one entry per row carrying its code and name. The holder object and its
 * entries share one class, and each entry's own lstDisplayStatus is left as an empty list.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Trang thai trung bay de loc bao cao: statusCode, statusName; lstDisplayStatus doc tu
 * display_sale_status_list.
 */
public class DisplayStatusListDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String statusCode;
    public String statusName;
    public ArrayList<DisplayStatusListDTO> lstDisplayStatus = new ArrayList<DisplayStatusListDTO>();

    /**
     * Moi dong cua bang dau tien la mot trang thai STATUS_CODE / STATUS_NAME.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // The list is reset first, so repeated calls replace earlier results and an empty
            // message leaves the list empty.
            lstDisplayStatus = new ArrayList<DisplayStatusListDTO>();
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
                DisplayStatusListDTO item = new DisplayStatusListDTO();
                item.statusCode = aData.getValByColName(i, "STATUS_CODE");
                item.statusName = aData.getValByColName(i, "STATUS_NAME");
                lstDisplayStatus.add(item);
            }
        } catch (Exception e) {
            // Any failure is only printed, and rows added before it stay in the list.
            e.printStackTrace();
        }
    }
}
