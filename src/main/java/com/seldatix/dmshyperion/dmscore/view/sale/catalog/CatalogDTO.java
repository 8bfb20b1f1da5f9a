/*
 * Holds one catalog entry's title and media link and, on a container instance, the list of entries
 * parsed from the first result set of a server reply. parseFromMessage rebuilds that list each
 * time it is called.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.catalog;

import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogDTO implements Serializable {
    public String  name = "", url = "";
    public ArrayList<CatalogDTO> lstCatalog = new ArrayList<CatalogDTO>();


    public void parseFromMessage(MessageResult msg) {
        try {
            // The list is replaced before any check, so a reply with no result sets or no rows
            // leaves an empty list rather than entries from an earlier load.
            lstCatalog = new ArrayList<CatalogDTO>();
            List<DataResult> results = msg.getData();
            if (results == null || (results != null && results.size() == 0)) {
                return;
            }
            DataResult result = results.get(0);

            List<List<Object>> datas = result.getResultData();
            if (datas == null || (datas != null && datas.size() == 0)) {
                return;
            }
            // Each data row i becomes one entry, with column TITLE copied into name and URL into
            // url.
            for (int i = 0, s = datas.size(); i < s; i++) {
                CatalogDTO dto = new CatalogDTO();

                dto.name = result.getValByColName(i, "TITLE");

                dto.url = result.getValByColName(i, "URL");

                lstCatalog.add(dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
