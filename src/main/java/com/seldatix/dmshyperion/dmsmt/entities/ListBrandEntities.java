/*
 * Turns a MessageResult into a list of BrandEntities by reading the BRAND_NAME column of each row
 * in the first DataResult. If results are missing or empty, the list stays empty rather than null.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListBrandEntities implements Serializable
{
    private List<BrandEntities> data = new ArrayList<>();

    public ListBrandEntities(MessageResult msg)
    {
        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0)
        {
            return;
        }

        // Only the first DataResult is read; any further entries in msg.getData() are ignored.
        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0)
        {
            return;
        }

        // The row count comes from getResultData(), and each index i is passed to getValByColName
        // to look up the value by column name.
        for (int i = 0; i < arrResultData.size(); i++)
        {
            BrandEntities thisData = new BrandEntities(dataResult.getValByColName(i, "BRAND_NAME"));
            data.add(thisData);
        }
    }

    public List<BrandEntities> getData()
    {
        return data;
    }

    public void setData(List<BrandEntities> data)
    {
        this.data = data;
    }
}
