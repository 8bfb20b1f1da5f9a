/*
 * Holds a list of customer rows and, for one customer, a CustomerDTO filled from the local
 * database. parseFromMessage builds lstCustomerAccept from the first DataResult of a
 * MessageResult, making one item per result row and copying its columns by name as strings.
 * initDataFromCursor instead fills the embedded aCustomer from the Cursor's current row. The two
 * paths write different fields, and neither reads what the other wrote.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import android.database.Cursor;

import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.util.CursorUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerListAcceptDTO implements Serializable {
    public String lag;
    public String lng;
    public String createUser;
    public String createDate;
    public String routingDay;
    public String channelTypeName;
    public String customerPhone;
    public String customerDiachi;
    public String customerId;
    public String customerName;
    /**
     * Holds the raw LAT column text with no numeric conversion; lng above gets the LNG text the
     * same way.
     */
    public String lat;

    public int totalCustomer;
    /**
     * Null until parseFromMessage runs. That method assigns a new list before anything else, so
     * after any call the field is non-null even when the message holds no rows.
     */
    public ArrayList<CustomerListAcceptDTO> lstCustomerAccept = null;
    /**
     * Created up front so initDataFromCursor can write straight into its fields; the items built
     * by parseFromMessage each get their own, which stays untouched.
     */
    public CustomerDTO aCustomer =new CustomerDTO();
    /**
     * serial id
     */
    private static final long serialVersionUID = 6819581830458875596L;
    public ArrayList<CustomerListAcceptDTO> getLstCustomerAccept() {
        return lstCustomerAccept;
    }
    public void setLstCustomerAccept(ArrayList<CustomerListAcceptDTO> lstCustomerAccept) {
        this.lstCustomerAccept = lstCustomerAccept;
    }
    /**
     * Items are added in row order to a fresh list, so a second call discards the earlier result.
     */
    public void parseFromMessage(MessageResult msg) {
        try {
            lstCustomerAccept = new ArrayList<CustomerListAcceptDTO>();
            List<DataResult> lstData = msg.getData();
            // A missing or empty data list, or empty result rows, returns early and leaves
            // lstCustomerAccept empty rather than null.
            if(lstData == null){
                return;
            }
            if(lstData != null && lstData.size() == 0){
                return;
            }
            // Only the first DataResult is read; any further result sets in the message are
            // ignored.
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if(lst == null){
                return;
            }
            if(lst != null && lst.size() == 0){
                return;
            }
            // Row i of the result becomes one item, and each field is the string found under the
            // named column for that row.
            for(int i = 0; i < lst.size(); i++){
                CustomerListAcceptDTO aItem = new CustomerListAcceptDTO();
                aItem.customerId = aData.getValByColName(i, "CUSTOMER_ID");
                aItem.customerName = aData.getValByColName(i, "CUSTOMER_NAME");
                aItem.createDate = aData.getValByColName(i, "CREATE_DATE");
                aItem.createUser = aData.getValByColName(i, "CREATE_USER");
                aItem.routingDay = aData.getValByColName(i, "ROUTING_DAY");
                aItem.channelTypeName = aData.getValByColName(i,"CHANNEL_TYPE_NAME");
                aItem.customerPhone = aData.getValByColName(i, "PHONE");
                aItem.customerDiachi = aData.getValByColName(i, "ADDRESS");
                aItem.lat = aData.getValByColName(i, "LAT");
                aItem.lng = aData.getValByColName(i, "LNG");
                lstCustomerAccept.add(aItem);
            }
        } catch (Exception e) {
            // An exception on any row ends the loop; rows already added stay in the list, and the
            // caller is not told.
            e.printStackTrace();
        }
    }
    /**
     * Reads only the cursor's current row, so the caller must have moved it onto a row first.
     */
    public void initDataFromCursor(Cursor cursor, double shopDistance, String currentPlan) throws Exception {
        try {
            // This exception is caught by the block below and only logged, so a null cursor leaves
            // aCustomer unchanged and nothing reaches the caller.
            if (cursor == null) {
                throw new Exception("Cursor is empty");
            }
            aCustomer.deliverID = CursorUtil.getString(cursor, "DELIVER_ID");
            aCustomer.cashierStaffID = CursorUtil.getString(cursor, "CASHIER_STAFF_ID");
            aCustomer.customerId = CursorUtil.getLong(cursor, "CUSTOMER_ID");
            aCustomer.customerCode = CursorUtil.getString(cursor, "CUSTOMER_CODE");
            aCustomer.setShortCode(CursorUtil.getString(cursor, "SHORT_CODE"));
            aCustomer.customerName = CursorUtil.getString(cursor, "CUSTOMER_NAME");
            aCustomer.tansuat = CursorUtil.getString(cursor, "TANSUAT");
            aCustomer.mobilePhone = CursorUtil.getString(cursor, "MOBIPHONE");
            aCustomer.phone = CursorUtil.getString(cursor, "PHONE");
            aCustomer.setDislay(CursorUtil.getString(cursor, "DISPLAY"));
            aCustomer.setLoyalty(CursorUtil.getString(cursor, "LOYALTY"));
            aCustomer.address = CursorUtil.getString(cursor, "ADDRESS");
            // A non-empty ADDRESS also becomes street, and STREET is read only when ADDRESS is
            // null or empty. A missing STREET then becomes "", so street is never null once this
            // point is reached.
            if (!StringUtil.isNullOrEmpty(aCustomer.address)) {
                // lay tam address
                aCustomer.street = aCustomer.address;
            } else {
                aCustomer.street = CursorUtil.getString(cursor, "STREET");
                if (StringUtil.isNullOrEmpty(aCustomer.street)) {
                    aCustomer.street = "";
                }
            }
            aCustomer.lat = CursorUtil.getDouble(cursor, "LAT");
            aCustomer.lng = CursorUtil.getDouble(cursor, "LNG");
        } catch (Exception e) {
            // Failures are logged as warnings and swallowed, so fields set before the failure keep
            // their new values while later ones keep their old values.
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
    }
}
