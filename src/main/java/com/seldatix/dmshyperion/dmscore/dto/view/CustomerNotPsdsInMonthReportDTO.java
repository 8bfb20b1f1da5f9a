/*
 * Loads the report of customers with no sales in the month. parseFromMessage clears the list,
 * turns each row of the first result table into one item, and only then sets totalList to the
 * number of items.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Khach hang chua phat sinh doanh so trong thang (customer_list_not_order); totalList la so khach
 * hang.
 */
public class CustomerNotPsdsInMonthReportDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<CustomerNotPsdsInMonthReportItem> arrList = new ArrayList<CustomerNotPsdsInMonthReportItem>();
    /**
     * Always the item count after a full parse, never a server total. The caller does not need to
     * set it.
     */
    public int totalList;

    /**
     * Mot khach hang: ma, ten, dia chi, nhan vien ban hang, tuyen, loai, doanh so thang truoc, ngay
     * dat hang cuoi va so lan ghe tham thuc te. lossDistribution 1: mat do phu (to do).
     */
    public static class CustomerNotPsdsInMonthReportItem implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * customerId and staffId are kept as the raw strings from the row, not parsed to numbers.
         */
        public String customerId;
        public String staffId;
        public String maKh;
        public String tenKh;
        public String diaChi;
        public String nvbh;
        public String tuyen;
        public String customerType;
        /**
         * The only numeric fields are dsThangTruoc, lossDistribution and slgtThucTe. They are
         * parsed with StringUtil, and every other field stays as text.
         */
        public double dsThangTruoc;
        public String ngayDhCuoi;
        public int lossDistribution;
        public int slgtThucTe;
    }

    public void parseFromMessage(MessageResult msg) {
        try {
            // Resetting both fields first means an empty or missing result leaves an empty list
            // and totalList 0, not the previous report.
            arrList = new ArrayList<CustomerNotPsdsInMonthReportItem>();
            totalList = 0;
            List<DataResult> lstData = msg.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null || lst.size() == 0) {
                return;
            }
            // Rows are read by index i, so items keep the server's row order.
            for (int i = 0; i < lst.size(); i++) {
                CustomerNotPsdsInMonthReportItem item = new CustomerNotPsdsInMonthReportItem();
                item.customerId = aData.getValByColName(i, "CUSTOMER_ID");
                item.staffId = aData.getValByColName(i, "STAFF_ID");
                item.maKh = aData.getValByColName(i, "SHORT_CODE");
                item.tenKh = aData.getValByColName(i, "CUSTOMER_NAME");
                item.diaChi = aData.getValByColName(i, "ADDRESS");
                item.nvbh = aData.getValByColName(i, "STAFF_NAME");
                item.tuyen = aData.getValByColName(i, "ROUTING_NAME");
                item.customerType = aData.getValByColName(i, "CUSTOMER_TYPE");
                item.dsThangTruoc = StringUtil.parseDouble(aData.getValByColName(i, "AMOUNT_LAST_MONTH"));
                item.ngayDhCuoi = aData.getValByColName(i, "LAST_ORDER_DATE");
                item.lossDistribution = StringUtil.parseInt(aData.getValByColName(i, "LOSS_DISTRIBUTION"));
                item.slgtThucTe = StringUtil.parseInt(aData.getValByColName(i, "NUM_VISIT"));
                arrList.add(item);
            }
            // Set only after the loop finishes. If a row throws, the exception is swallowed:
            // arrList keeps the items added so far, but totalList stays 0.
            totalList = arrList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
