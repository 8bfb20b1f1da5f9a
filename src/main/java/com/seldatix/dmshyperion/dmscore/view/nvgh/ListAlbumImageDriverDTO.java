/*
 * Turns the first result set of a server MessageResult into a list of album image entries, one per
 * row, each built from the row's media item id, image URL, creation date and creation time
 * columns.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import com.seldatix.dmshyperion.dmsmt.entities.CustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAlbumImageDriverDTO implements Serializable {
    private List<CustomerAlbumImageEntities> data = new ArrayList<CustomerAlbumImageEntities>();

    /**
     * A null or empty data list, or a null or empty first result set, leaves data empty; only the
     * first DataResult is read, and m must not be null.
     */
    public ListAlbumImageDriverDTO(MessageResult m) {
        List<DataResult> l = m.getData();
        if (l != null) {
            if (l != null && l.size() == 0) {
            } else {
                DataResult dr = l.get(0);
                List<List<Object>> obj = dr.getResultData();
                if (obj == null) {
                } else if (obj != null && obj.size() == 0) {
                } else {
                    for (int i = 0; i < obj.size(); i++) {
                        CustomerAlbumImageEntities item = new CustomerAlbumImageEntities(dr.getValByColName(i, "MEDIA_ITEM_ID"), dr.getValByColName(i, "IMAGE_URL"), dr.getValByColName(i, "CREATE_DATE"), dr.getValByColName(i, "CREATE_TIME"));
                        data.add(item);
                    }
                }
            }
        }
    }

    public List<CustomerAlbumImageEntities> getData() {
        return data;
    }

    public void setData(List<CustomerAlbumImageEntities> data) {
        this.data = data;
    }
}
