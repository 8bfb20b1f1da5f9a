/*
 * Builds a serializable list of DisplayEntities from the first result set of a MessageResult and
 * reports whether every entry's integer status has reached a DisplayEntities threshold. The
 * message constructor always leaves data as a list, empty when there is no result set or no rows.
 * The no-argument constructor leaves data null until setData is called. Both checks treat a null
 * or empty list as passing.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDisplayEntities implements Serializable {

    private List<DisplayEntities> data;

    public ListDisplayEntities() {

    }

    public ListDisplayEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> dataResult = msg.getData();
        if (dataResult==null || (dataResult != null && dataResult.size() == 0)) {
            return;
        }
        DataResult dataResult_2 = dataResult.get(0);
        List<List<Object>> resultData = dataResult_2.getResultData();
        if(resultData==null || (resultData != null && resultData.size() == 0)){
            return;
        }
        for (int i = 0; i < resultData.size(); i++){
            // The three ids and SHOP_ID are parsed with Long.parseLong, and STATUS with
            // Integer.parseInt. A non-numeric value in any of them throws NumberFormatException
            // and aborts the whole constructor, so one bad row loses the entire list.
            DisplayEntities displayEntities = new DisplayEntities(
                    Long.parseLong(dataResult_2.getValByColName(i, "CUSTOMER_ID")),
                    Long.parseLong(dataResult_2.getValByColName(i, "DISPLAY_ID")),
                    Long.parseLong(dataResult_2.getValByColName(i, "DISPLAY_LEVEL_ID")),

                    dataResult_2.getValByColName(i, "DISPLAY_NAME"),
                    dataResult_2.getValByColName(i, "DISPLAY_LEVEL_CODE"),
                    dataResult_2.getValByColName(i, "DISPLAY_LEVEL_AMOUNT"),

                    Integer.parseInt(dataResult_2.getValByColName(i, "STATUS")),
                    Long.parseLong(dataResult_2.getValByColName(i, "SHOP_ID"))
            );
            // Shop code, short code and customer name are not constructor parameters, so they are
            // applied through setters after the entity is built.
            displayEntities.setShopCode(dataResult_2.getValByColName(i, "SHOP_CODE"));
            displayEntities.setShortCode(dataResult_2.getValByColName(i, "SHORT_CODE"));
            displayEntities.setCustomerName(dataResult_2.getValByColName(i, "CUSTOMER_NAME"));
            data.add(displayEntities);

        }
    }

    /**
     * Returns false at the first entry whose status is below
     * DisplayEntities.STATUS_REWARD_PROCESSING. Unlike the string-based audit check, no entry is
     * skipped, because status here is always a parsed integer.
     */
    public boolean isCheckAllReward(){
        if(data==null){
            return true;
        }
        if(data.size()==0){
            return true;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStatus() < DisplayEntities.STATUS_REWARD_PROCESSING){return false;}
        }
        return true;
    }

    /**
     * Same scan as isCheckAllReward, using DisplayEntities.STATUS_DISPLAY_PASS as the bound.
     */
    public boolean isCheckAllDisplay(){
        if(data==null){
            return true;
        }
        if(data.size()==0){
            return true;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStatus() < DisplayEntities.STATUS_DISPLAY_PASS){return false;}
        }
        return true;
    }

    public List<DisplayEntities> getData() {
        return data;
    }

    public void setData(List<DisplayEntities> data) {
        this.data = data;
    }

}
