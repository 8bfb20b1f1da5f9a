/*
 * Wraps a list of DisplayEntities parsed from the first DataResult of a MessageResult and reports
 * whether every entry has reached the display or reward stage. Both checks compare each status
 * with a threshold constant and treat a null or empty list as complete. The no-arg constructor
 * leaves data null, so getData returns null until setData is called.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDisplayEntities implements Serializable
{
    private List<DisplayEntities> data;

    /**
     * Returns false at the first entry below STATUS_REWARD_PROCESSING (30); e.g. statuses 31 and
     * 22 give false because 22 < 30.
     */
    public boolean isCheckAllReward()
    {
        if(data==null)
        {
            return true;
        }
        if(data.size()==0)
        {
            return true;
        }
        for(int i=0;i<data.size();i++)
        {
            if(data.get(i).getStatus()<DisplayEntities.STATUS_REWARD_PROCESSING)
            {
                return false;
            }
        }

        return true;
    }
    /**
     * Same scan with threshold STATUS_DISPLAY_PASS (22): statuses 22 and 31 give true, while 21
     * and 32 give false.
     */
    public boolean isCheckAllDisplay()
    {
        if(data==null)
        {
            return true;
        }
        if(data.size()==0)
        {
            return true;
        }
        for(int i=0;i<data.size();i++)
        {
            if(data.get(i).getStatus()<DisplayEntities.STATUS_DISPLAY_PASS)
            {
                return false;
            }
        }

        return true;
    }

    public ListDisplayEntities()
    {

    }

    public ListDisplayEntities(MessageResult msg)
    {
        // Created before the early returns, so a message without rows yields an empty list rather
        // than null.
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
            // Integer.parseInt and Long.parseLong throw on a non-numeric or missing STATUS or id
            // column, which aborts the whole constructor.
            DisplayEntities thisData = new DisplayEntities(Long.parseLong(dataResult.getValByColName(i
                    , "CUSTOMER_ID"))
                    , Long.parseLong(dataResult.getValByColName(i
                    , "DISPLAY_ID"))
                    , Long.parseLong(dataResult.getValByColName(i
                    , "DISPLAY_LEVEL_ID"))
                    , (dataResult.getValByColName(i, "DISPLAY_NAME"))
                    , (dataResult.getValByColName(i, "DISPLAY_LEVEL_CODE"))
                    , (dataResult.getValByColName(i, "DISPLAY_LEVEL_AMOUNT"))
                    , Integer.parseInt(dataResult.getValByColName(i, "STATUS"))
                    , Long.parseLong(dataResult.getValByColName(i, "SHOP_ID"))
            );

            data.add(thisData);
        }
    }

    public List<DisplayEntities> getData()
    {
        return data;
    }

    public void setData(List<DisplayEntities> data)
    {
        this.data = data;
    }
}
