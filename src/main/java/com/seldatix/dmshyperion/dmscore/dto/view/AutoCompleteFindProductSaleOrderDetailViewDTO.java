package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach nganh hang de loc san pham: name la ten nganh hang, value la ma nganh hang ("KM": hang
 * khuyen mai).
 */
public class AutoCompleteFindProductSaleOrderDetailViewDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<DisplayProgrameItemDTO> lstCat = new ArrayList<DisplayProgrameItemDTO>();

    /**
     * Doc bang dau tien (brand_list...): moi dong la mot nganh hang BRAND_CODE / BRAND_NAME.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            lstCat = new ArrayList<DisplayProgrameItemDTO>();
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
                DisplayProgrameItemDTO item = new DisplayProgrameItemDTO();
                item.value = aData.getValByColName(i, "BRAND_CODE");
                item.name = aData.getValByColName(i, "BRAND_NAME");
                lstCat.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
