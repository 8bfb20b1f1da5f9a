/*
 * Loads the display programs used to filter reports. The same class serves as both the container
 * and the item type: parseFromMessage fills lstDisplayList with new instances that carry only ksId
 * and ksName.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chuong trinh trung bay (keyshop) de loc bao cao: ksId, ksName; lstDisplayList doc tu display_list.
 */
public class DisplayListDataDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * On the container, ksId and ksName are never set by parseFromMessage. Only the items' own
     * values are filled.
     */
    public String ksId;
    public String ksName;
    /**
     * Each item's own lstDisplayList stays empty, so the nesting is only one level deep.
     */
    public ArrayList<DisplayListDataDTO> lstDisplayList = new ArrayList<DisplayListDataDTO>();

    /**
     * Moi dong cua bang dau tien la mot chuong trinh KS_ID / KS_NAME.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // Cleared before reading, so a missing or empty first table yields an empty list.
            lstDisplayList = new ArrayList<DisplayListDataDTO>();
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
                DisplayListDataDTO item = new DisplayListDataDTO();
                item.ksId = aData.getValByColName(i, "KS_ID");
                item.ksName = aData.getValByColName(i, "KS_NAME");
                lstDisplayList.add(item);
            }
        } catch (Exception e) {
            // A row that fails ends the loop quietly. The items read before it remain in the list.
            e.printStackTrace();
        }
    }
}
