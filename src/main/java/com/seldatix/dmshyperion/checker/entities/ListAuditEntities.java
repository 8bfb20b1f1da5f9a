/*
 * Builds a serializable list of AuditEntities from the first result set of a MessageResult, with
 * one entity per row, and answers whether every row's status has reached a threshold. The message
 * constructor always leaves data as a non-null list, which is empty when the message has no result
 * set or no rows. The no-argument constructor leaves data null until setData is called. Both check
 * methods treat a null or empty list as passing and skip rows whose status is an empty string.
 */
package com.seldatix.dmshyperion.checker.entities;

import com.seldatix.dmshyperion.checker.entities.message.DataResult;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAuditEntities implements Serializable {

    private List<AuditEntities> data;

    public ListAuditEntities() {

    }

    /**
     * Only the first DataResult in the message is read; any further result sets are ignored.
     */
    public ListAuditEntities(MessageResult msg) {
        data = new ArrayList<>();
        List<DataResult> dataResult = msg.getData();
        // data is assigned before these early returns, so an empty message yields an empty list
        // rather than null.
        if (dataResult==null || (dataResult != null && dataResult.size() == 0)) {
            return;
        }
        DataResult dataResult_2 = dataResult.get(0);
        List<List<Object>> resultData = dataResult_2.getResultData();
        if(resultData==null || (resultData != null && resultData.size() == 0)){
            return;
        }
        // The row count comes from resultData, and each field is fetched by column name through
        // getValByColName with the same row index i.
        for (int i = 0; i < resultData.size(); i++){
            AuditEntities auditEntities = new AuditEntities(
                    dataResult_2.getValByColName(i, "DISPLAY_ID"),
                    dataResult_2.getValByColName(i, "DISPLAY_CODE"),
                    dataResult_2.getValByColName(i, "DISPLAY_NAME"),
                    dataResult_2.getValByColName(i, "FROM_CYCLE_ID"),
                    dataResult_2.getValByColName(i, "TO_CYCLE_ID"),
                    dataResult_2.getValByColName(i, "SHOP_ID"),
                    dataResult_2.getValByColName(i, "SHOP_CODE"),

                    dataResult_2.getValByColName(i, "CUSTOMER_ID"),
                    dataResult_2.getValByColName(i, "SHORT_CODE"),
                    dataResult_2.getValByColName(i, "CUSTOMER_NAME"),
                    dataResult_2.getValByColName(i, "ADDRESS"),
                    dataResult_2.getValByColName(i, "CUSTOMER_AMOUNT"),

                    dataResult_2.getValByColName(i, "DISPLAY_LEVEL_ID"),
                    dataResult_2.getValByColName(i, "DISPLAY_LEVEL_CODE"),
                    dataResult_2.getValByColName(i, "DISPLAY_LEVEL_NAME"),
                    dataResult_2.getValByColName(i, "DISPLAY_LEVEL_AMOUNT"),

                    dataResult_2.getValByColName(i, "STATUS"),
                    dataResult_2.getValByColName(i, "CAN_APPROVE_DISPLAY"),
                    dataResult_2.getValByColName(i, "CAN_APPROVE_DISPLAY")
            );
            auditEntities.setShopCode(dataResult_2.getValByColName(i, "SHOP_CODE"));
            auditEntities.setShortCode(dataResult_2.getValByColName(i, "SHORT_CODE"));
            auditEntities.setCustomerName(dataResult_2.getValByColName(i, "CUSTOMER_NAME"));
            data.add(auditEntities);

        }
    }

    /**
     * Returns false at the first row whose status, read as an integer, is below 30. Statuses "35",
     * "" and "30" give true, and a single "29" gives false. A non-empty status that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    public boolean isCheckAllReward(){
        if(data==null){
            return true;
        }
        if(data.size()==0){
            return true;
        }
        for (int i = 0; i < data.size(); i++) {
            AuditEntities d = data.get(i);
            if(!d.getStatus().equals("")) {
                if (Integer.parseInt(d.getStatus()) < 30) {return false;}
            }
        }
        return true;
    }

    /**
     * Same scan as isCheckAllReward but with 22 as the bound, so a status of "25" passes here yet
     * fails the reward check.
     */
    public boolean isCheckAllDisplay(){
        if(data==null){
            return true;
        }
        if(data.size()==0){
            return true;
        }
        for (int i = 0; i < data.size(); i++) {
            AuditEntities d = data.get(i);
            if(!d.getStatus().equals("")) {
                if (Integer.parseInt(d.getStatus()) < 22) {return false;}
            }
        }
        return true;
    }

    public List<AuditEntities> getData() {
        return data;
    }

    public void setData(List<AuditEntities> data) {
        this.data = data;
    }

}
