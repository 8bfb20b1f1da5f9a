/*
 * Builds the supervisor's list of staff positions from the first result table of a server message,
 * with one GsnppRouteSupervisionItem per row. Each row fills the item's StaffDTO (id, code, name,
 * mobile, shop and type) and its position fields: coordinates, update time and the customer being
 * visited. itemList is rebuilt on every call. Any exception is printed rather than thrown, so
 * callers get whatever rows parsed before a failure.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Vi tri cac nhan vien cua giam sat (staff_position_list).
 */
public class GsnppRouteSupervisionDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<GsnppRouteSupervisionItem> itemList = new ArrayList<GsnppRouteSupervisionItem>();

    /**
     * Moi dong cua bang dau tien la mot nhan vien; STAFF_TYPE la "GS" (giam sat) hoac "NV" (nhan
     * vien ban hang), rong thi la "". Chua co vi tri thi toa do la 0.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // The list is cleared before the empty checks, so a message without data yields an
            // empty list rather than the previous one.
            itemList = new ArrayList<GsnppRouteSupervisionItem>();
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
                GsnppRouteSupervisionItem item = new GsnppRouteSupervisionItem();
                // Staff and shop ids are converted to int through StringUtil, while the other
                // staff columns are copied as text.
                item.aStaff.staffId = StringUtil.parseInt(aData.getValByColName(i, "STAFF_ID"));
                item.aStaff.staffCode = aData.getValByColName(i, "STAFF_CODE");
                item.aStaff.name = aData.getValByColName(i, "STAFF_NAME");
                item.aStaff.mobile = aData.getValByColName(i, "MOBILE");
                item.aStaff.shopId = StringUtil.parseInt(aData.getValByColName(i, "SHOP_ID"));
                item.aStaff.staffType = aData.getValByColName(i, "STAFF_TYPE");
                // staffType is normalised from null to an empty string, so it is never null once
                // parsing finishes.
                if (item.aStaff.staffType == null) {
                    item.aStaff.staffType = "";
                }
                item.lat = StringUtil.parseDouble(aData.getValByColName(i, "LAT"));
                item.lng = StringUtil.parseDouble(aData.getValByColName(i, "LNG"));
                item.updateTime = aData.getValByColName(i, "UPDATE_TIME");
                item.visitingCusName = aData.getValByColName(i, "CUSTOMER_NAME");
                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
