package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One shop of the area, domain or NPP filter (shop_list_by_type2); parseFromMessage fills lsFG
 * with one instance per row.
 */
public class FilterGlobalDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public ArrayList<FilterGlobalDTO> lsFG = new ArrayList<FilterGlobalDTO>();

    /**
     * Reads only the first result set; null or empty data leaves an empty list.
     */
    public void parseFromMessage(MessageResult msg) {
        lsFG = new ArrayList<FilterGlobalDTO>();
        try {
            List<DataResult> lstData = msg.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null) {
                return;
            }
            for (int i = 0; i < lst.size(); i++) {
                FilterGlobalDTO item = new FilterGlobalDTO();
                item.id = StringUtil.parseInt(aData.getValByColName(i, "SHOP_ID"));
                item.name = aData.getValByColName(i, "SHOP_NAME");
                lsFG.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
