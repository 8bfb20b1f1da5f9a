/*
 * Holds one keyshop level row and, on the object that does the parsing, the list of all rows read
 * from a server MessageResult. parseFromMessage turns each row of the first DataResult into a
 * child object.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListKeyshopDTO implements Serializable {
    public int idKeyshop;
    public String fromValue, toValue, levelKeyshop;
    /**
     * Filled only by parseFromMessage on the container object; child entries keep their own list
     * empty.
     */
    ArrayList<ListKeyshopDTO> lsKeyshop = new ArrayList<>();

    public void parseFromMessage(MessageResult msg) {
        try {
            // Reset first, so a repeated call replaces the rows instead of appending, and an empty
            // or missing result leaves an empty list.
            lsKeyshop = new ArrayList<>();
            List<DataResult> data;
            DataResult result;
            List<List<Object>> obList;
            data = msg.getData();
            if (data == null || data != null && data.size() == 0)
                return;
            result = data.get(0);

            obList = result.getResultData();
            if (obList == null || obList != null && obList.size() == 0)
                return;
            for (int i = 0, sz = obList.size(); i < sz; i++) {
                ListKeyshopDTO dto = new ListKeyshopDTO();
                // A non-numeric AP_PARAM_ID throws, and the catch keeps the rows added so far.
                dto.idKeyshop = Integer.parseInt(result.getValByColName(i, "AP_PARAM_ID"));
                dto.fromValue = result.getValByColName(i, "AP_PARAM_NAME");
                dto.toValue = result.getValByColName(i, "VALUE");
                dto.levelKeyshop = result.getValByColName(i, "DESCRIPTION");
                lsKeyshop.add(dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
