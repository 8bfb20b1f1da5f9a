/*
 * Reads the DISTRICT_NAME column of every row in the first DataResult of a MessageResult and wraps
 * each value in a DistrictEntities. If the data or rows are missing, the initial empty list stays
 * in place.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDistrictEntities implements Serializable
{
    private List<DistrictEntities> data = new ArrayList<>();

    public ListDistrictEntities(MessageResult msg)
    {
        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0)
        {
            return;
        }

        // Only index 0 is read; other DataResult entries are skipped.
        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0)
        {
            return;
        }

        // Rows are read in order, so the list keeps the row order of the result.
        for (int i = 0; i < arrResultData.size(); i++)
        {
            DistrictEntities thisData = new DistrictEntities(dataResult.getValByColName(i, "DISTRICT_NAME"));
            data.add(thisData);
        }
    }

    public List<DistrictEntities> getData()
    {
        return data;
    }

    public void setData(List<DistrictEntities> data)
    {
        this.data = data;
    }
}
