/*
 * Builds a list of CustomerAlbumImageEntities from the first DataResult of a MessageResult, one
 * per row, reading four columns by name. If the message has no data or no rows, construction stops
 * early and the list stays empty.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListCustomerAlbumImageEntities implements Serializable
{
    private List<CustomerAlbumImageEntities> data = new ArrayList<>();

    public ListCustomerAlbumImageEntities(MessageResult msg)
    {
        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0)
        {
            return;
        }

        // Later DataResult entries are not read.
        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0)
        {
            return;
        }

        for (int i = 0; i < arrResultData.size(); i++)
        {
            CustomerAlbumImageEntities thisData = new CustomerAlbumImageEntities(
                    dataResult.getValByColName(i, "MEDIA_ITEM_ID")
                    , dataResult.getValByColName(i, "IMAGE_URL")
                    , dataResult.getValByColName(i, "CREATE_DATE")
                    , dataResult.getValByColName(i, "CREATE_TIME")
            );
            data.add(thisData);
        }
    }

    public List<CustomerAlbumImageEntities> getData()
    {
        // Re-creates an empty list if setData was given null, so getData never returns null. The
        // new list is stored in the field, so items added to it later are kept.
        if (data == null)
        {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(List<CustomerAlbumImageEntities> data)
    {
        this.data = data;
    }
}
