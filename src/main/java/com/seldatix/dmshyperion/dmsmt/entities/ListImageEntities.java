/*
 * Collects the URL column of each row in the first DataResult of a MessageResult into ImageEntity
 * objects held in the public data field.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListImageEntities implements Serializable
{
    public List<ImageEntity> data;

    /**
     * Leaves data null; callers must assign it before reading it.
     */
    public ListImageEntities()
    {

    }

    public ListImageEntities(MessageResult msg)
    {
        // Set before any early return, so a message without rows yields an empty list rather than
        // null.
        data = new ArrayList<>();

        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0)
        {
            return;
        }

        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0)
        {
            return;
        }

        for (int i = 0; i < arrResultData.size(); i++)
        {
            ImageEntity thisData = new ImageEntity();
            thisData.url = dataResult.getValByColName(i, "URL");
            data.add(thisData);
        }
    }
}
