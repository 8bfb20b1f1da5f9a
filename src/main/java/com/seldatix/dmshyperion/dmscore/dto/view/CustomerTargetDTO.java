/*
 * Loads a staff member's daily sales targets per customer. parseFromMessage clears listDTO and
 * turns each row of the first result table into one CustomerTargetRowDTO. Only CUSTOMER_ID is
 * parsed to a number.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach muc tieu doanh so ngay theo khach hang cua nhan vien.
 */
public class CustomerTargetDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CustomerTargetRowDTO> listDTO = new ArrayList<CustomerTargetRowDTO>();

    /**
     * Moi dong cua bang dau tien la mot khach hang; muc tieu rong thi AMOUNT_TARGET la "".
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // Cleared first, so an empty or missing result leaves an empty list instead of the
            // previous one.
            listDTO = new ArrayList<CustomerTargetRowDTO>();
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
                CustomerTargetRowDTO item = new CustomerTargetRowDTO();
                // The only numeric field. The remaining columns are copied as text.
                item.CUSTOMER_ID = StringUtil.parseLong(aData.getValByColName(i, "CUSTOMER_ID"));
                item.SHORT_CODE = aData.getValByColName(i, "SHORT_CODE");
                item.CUSTOMER_NAME = aData.getValByColName(i, "CUSTOMER_NAME");
                item.ADDRESS = aData.getValByColName(i, "ADDRESS");
                // AMOUNT_AVERAGE and ORDER_VISIT stay as strings exactly as received, and may be
                // null. Only AMOUNT_TARGET is replaced by "" when null.
                item.AMOUNT_AVERAGE = aData.getValByColName(i, "AMOUNT_AVERAGE");
                item.ORDER_VISIT = aData.getValByColName(i, "ORDER_VISIT");
                item.AMOUNT_TARGET = aData.getValByColName(i, "AMOUNT_TARGET");
                if (item.AMOUNT_TARGET == null) {
                    item.AMOUNT_TARGET = "";
                }
                listDTO.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
