/*
 * Builds a list of NotePromotionEntities from the first DataResult of a MessageResult, reading
 * CREATE_DATE, NOTE, STAFF_NAME and STAFF_CODE for each row. The list starts with a null entry, so
 * its size is the row count plus one and real notes begin at index 1. A message with no rows still
 * yields a list of size 1.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListNotePromotionEntities implements Serializable
{
    private List<NotePromotionEntities> data;

    public ListNotePromotionEntities(MessageResult msg)
    {
        data = new ArrayList<>();
        data.add(null);// first entry is always a null placeholder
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

            // Each row i lands at list index i + 1 because of the leading null.
            NotePromotionEntities thisData = new NotePromotionEntities(dataResult.getValByColName(i, "CREATE_DATE"),
                    dataResult.getValByColName(i, "NOTE"),
                    dataResult.getValByColName(i, "STAFF_NAME"),
                    dataResult.getValByColName(i, "STAFF_CODE")
            );
            data.add(thisData);
        }
    }

    public List<NotePromotionEntities> getData()
    {
        return data;
    }

    public void setData(List<NotePromotionEntities> data)
    {
        this.data = data;
    }
}
