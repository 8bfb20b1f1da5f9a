/*
 * Builds the customer summary shown for one customer. The constructor fixes the month numbers of
 * the current and three previous periods from today's date. parseFromMessage then fills the
 * customer, and the channel type when present, from the first row of the first result table. The
 * program list starts empty and is not filled by this class, so callers add to the list returned
 * by the getter.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Thong tin chung cua khach hang (customer_summary): khach hang, loai khach hang, cac chuong trinh
 * trung bay dang tham gia va so thu tu cua ky hien tai va 3 ky truoc.
 */
public class CustomerInfoDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private CustomerDTO customer;
    private ChannelTypeDTO customerType;
    /**
     * Never filled by parseFromMessage. The getter returns this same list, so callers add programs
     * to it directly.
     */
    private ArrayList<DisplayProgrameDTO> listCustomerPrograme = new ArrayList<DisplayProgrameDTO>();
    /**
     * Calendar month numbers 1 to 12, not counts of anything.
     */
    public int numInMonth;
    public int numInOneMonthAgo;
    public int numInTwoMonthAgo;
    public int numInThreeMonthAgo;

    /**
     * Loai khach hang (kenh)
     */
    public static class ChannelTypeDTO implements Serializable {
        private static final long serialVersionUID = 1L;
        public String channelTypeName;
    }

    /**
     * Reads the device's current date once, at construction. An object kept across a month
     * boundary keeps the old month numbers.
     */
    public CustomerInfoDTO() {
        // Ky la thang: ky hien tai va 3 thang truoc, vi du thang 2 cho 2, 1, 12, 11
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12.
        numInMonth = calendar.get(Calendar.MONTH) + 1;
        // Adding 10 mod 12 then +1 steps back one month with wrap-around. For January (1):
        // (1+10)%12+1 = 12, then (1+9)%12+1 = 11 and (1+8)%12+1 = 10.
        numInOneMonthAgo = (numInMonth + 10) % 12 + 1;
        numInTwoMonthAgo = (numInMonth + 9) % 12 + 1;
        numInThreeMonthAgo = (numInMonth + 8) % 12 + 1;
    }

    /**
     * Doc dong dau tien cua bang dau tien. Dien thoai rong thi la "" (khong null).
     */
    public void parseFromMessage(MessageResult msg) {
        // Any exception is printed and swallowed, so the caller cannot tell a failed parse from an
        // empty one.
        try {
            List<DataResult> lstData = msg.getData();
            if (lstData == null || lstData.size() == 0) {
                return;
            }
            // Only the first table and, below, only its first row are read. Any other rows are
            // ignored.
            DataResult aData = lstData.get(0);
            // With no rows, customer and customerType keep their previous values, which are null
            // on a new object.
            if (aData.getResultData() == null || aData.getResultData().size() == 0) {
                return;
            }
            // Built in a local variable and assigned only after every column has been read. If
            // reading throws partway, customer keeps its previous value instead of holding a
            // half-filled object.
            CustomerDTO cus = new CustomerDTO();
            cus.customerId = StringUtil.parseLong(aData.getValByColName(0, "CUSTOMER_ID"));
            cus.customerCode = aData.getValByColName(0, "CUSTOMER_CODE");
            cus.shortCode = aData.getValByColName(0, "SHORT_CODE");
            cus.customerName = aData.getValByColName(0, "CUSTOMER_NAME");
            cus.address = aData.getValByColName(0, "ADDRESS");
            cus.houseNumber = aData.getValByColName(0, "HOUSENUMBER");
            cus.street = aData.getValByColName(0, "STREET");
            // Both phone fields use emptyIfNull, so display code can use them without a null
            // check. The other string columns can still be null.
            cus.phone = emptyIfNull(aData.getValByColName(0, "PHONE"));
            cus.mobilePhone = emptyIfNull(aData.getValByColName(0, "MOBIPHONE"));
            cus.contactPerson = aData.getValByColName(0, "CONTACT_NAME");
            cus.lastVisitDate = aData.getValByColName(0, "LAST_VISIT_DATE");
            cus.shopId = StringUtil.parseLong(aData.getValByColName(0, "SHOP_ID"));
            cus.customerTypeId = StringUtil.parseInt(aData.getValByColName(0, "CUSTOMER_TYPE_ID"));
            cus.channelTypeName = aData.getValByColName(0, "CHANNEL_TYPE_NAME");
            cus.lat = StringUtil.parseDouble(aData.getValByColName(0, "LAT"));
            cus.lng = StringUtil.parseDouble(aData.getValByColName(0, "LNG"));
            customer = cus;
            // customerType is created only when a channel name exists. Otherwise it keeps its
            // previous value, which is null on a new object, so getCustomerType callers must
            // handle null.
            if (!StringUtil.isNullOrEmpty(cus.channelTypeName)) {
                customerType = new ChannelTypeDTO();
                customerType.channelTypeName = cus.channelTypeName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public ChannelTypeDTO getCustomerType() {
        return customerType;
    }

    public ArrayList<DisplayProgrameDTO> getListCustomerPrograme() {
        return listCustomerPrograme;
    }
}
