/*
 * Reads the first result table of a server message into listDTO, with one RemainProductViewDTO per
 * row built from product id, code, name and quantity. The list is rebuilt on each call, and errors
 * are printed rather than thrown.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach san pham de kiem ton tai khach hang (stock_shop_product_list2).
 */
public class ListRemainProductDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<RemainProductViewDTO> listDTO = new ArrayList<RemainProductViewDTO>();

    public void parseFromMessage(MessageResult msg) {
        try {
            // The list is reset before the empty checks, so a reply with no data produces an empty
            // list instead of stale rows.
            listDTO = new ArrayList<RemainProductViewDTO>();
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
                // The id and quantity are parsed to long before the constructor is called, while
                // the code and name pass through as text.
                listDTO.add(new RemainProductViewDTO(
                        StringUtil.parseLong(aData.getValByColName(i, "PRODUCT_ID")),
                        aData.getValByColName(i, "PRODUCT_CODE"),
                        aData.getValByColName(i, "PRODUCT_NAME"),
                        StringUtil.parseLong(aData.getValByColName(i, "QUANTITY"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
