/*
 * Converts each row of the first DataResult in a MessageResult into a NoteEntities built from the
 * VALNAME and VALCODE columns. If the data list is absent or the result is empty, the list stays
 * empty.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListNoteWorkEntities implements Serializable
{
    private List<NoteEntities> data = new ArrayList<>();

    public ListNoteWorkEntities(MessageResult msg)
    {
        List<DataResult> listDataResult = msg.getData();

        if (listDataResult == null || listDataResult.size() == 0)
        {
            return;
        }

        // Any DataResult after the first is ignored.
        DataResult dataResult = listDataResult.get(0);

        List<List<Object>> arrResultData = dataResult.getResultData();
        if (arrResultData == null || arrResultData.size() == 0)
        {
            return;
        }

        for (int i = 0; i < arrResultData.size(); i++)
        {
            // VALNAME is passed as the first argument and VALCODE as the second.
            NoteEntities thisData = new NoteEntities(dataResult.getValByColName(i, "VALNAME")
                    ,(dataResult.getValByColName(i, "VALCODE")));

            data.add(thisData);
        }
    }

    public List<NoteEntities> getData()
    {
        return data;
    }

    public void setData(List<NoteEntities> data)
    {
        this.data = data;
    }
}
