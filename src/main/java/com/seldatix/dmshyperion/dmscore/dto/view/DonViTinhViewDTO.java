/*
 * Reads units of measure from the first result table of a server message into lstDVT, with one
 * entry per row. Entries are of the same class and their own lstDVT stays empty. The private code
 * and name are written only by this parser, because the class has getters but no setters.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Don vi tinh (ma, ten); lstDVT la danh sach doc tu UOM_LIST.
 */
public class DonViTinhViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String name;
    public ArrayList<DonViTinhViewDTO> lstDVT = new ArrayList<DonViTinhViewDTO>();

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Moi dong cua bang dau tien la mot don vi tinh UOM_CODE / UOM_NAME.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            // The list is replaced on each call, so a message with no tables or no rows leaves it
            // empty.
            lstDVT = new ArrayList<DonViTinhViewDTO>();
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
                DonViTinhViewDTO item = new DonViTinhViewDTO();
                item.code = aData.getValByColName(i, "UOM_CODE");
                item.name = aData.getValByColName(i, "UOM_NAME");
                lstDVT.add(item);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, and rows parsed before the failure are kept.
            e.printStackTrace();
        }
    }
}
