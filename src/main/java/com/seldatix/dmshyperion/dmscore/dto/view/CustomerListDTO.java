/*
 * Builds a customer list from a server MessageResult. parseFromMessage turns each row of the first
 * DataResult into a CustomerListItem with its own CustomerDTO, StaffDTO and ShopDTO, and derives
 * visit and order status from OBJECT_TYPE. It then passes every item through addOrUpdateToList,
 * which keeps one entry per customer id and chooses between duplicate rows, such as the same
 * customer listed under different staff. Parsing writes cusList and distance; totalCustomer and
 * curPage change only through their setters.
 */
package com.seldatix.dmshyperion.dmscore.dto.view;

import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffDTO;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  Danh sach khach hang
 */
public class CustomerListDTO implements Serializable {
    /**
     * Set to 0 by the constructor; parsing does not update it.
     */
    private int totalCustomer;
    public DataResult dataResult;
    /**
     * Overwritten by each parsed row, so after parsing it holds the DISTANCE_ORDER of the last row
     * read.
     */
    public double distance;
    /**
     * Never null from construction on; parseFromMessage replaces it only after all rows parse.
     */
    private ArrayList<CustomerListItem> cusList;
    /**
     * Starts at -1 and changes only through setCurPage.
     */
    private int curPage = -1;
    /**
     * serial id
     */
    private static final long serialVersionUID = 6819581830458875596L;
    public CustomerListDTO() {
        setTotalCustomer(0);
        setCusList(new ArrayList<CustomerListItem>());
    }
    /**
     * @return the totalCustomer
     */
    public int getTotalCustomer() {
        return totalCustomer;
    }
    /**
     * @param totalCustomer the totalCustomer to set
     */
    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }
    /**
     * @return the cusList
     */
    public ArrayList<CustomerListItem> getCusList() {
        return cusList;
    }
    /**
     * @param cusList the cusList to set
     */
    public void setCusList(ArrayList<CustomerListItem> cusList) {
        this.cusList = cusList;
    }

    public double getDistance() {
        return distance;
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getCurPage() {
        return curPage;
    }
    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }
    /**
     * Parser khach hang moi
     * @param msg
     */
    public void parseFromMessage(MessageResult msg) {
        // Rows are first collected in lstTempCus and merged into a new cusList only at the end. An
        // exception in any row therefore drops every row and keeps the previous cusList.
        try {
            ArrayList<CustomerListItem> lstTempCus = new ArrayList<CustomerListItem>();
            List<DataResult> lstData = msg.getData();
            // These early returns also keep the previous cusList rather than clearing it.
            if (lstData == null) {
                return;
            }
            if (lstData != null && lstData.size() == 0) {
                return;
            }
            DataResult aData = lstData.get(0);
            List<List<Object>> lst = aData.getResultData();
            if (lst == null) {
                return;
            }
            if (lst != null && lst.size() == 0) {
                return;
            }
            for (int i = 0; i < lst.size(); i++) {
                CustomerListItem aItem = new CustomerListItem();
                CustomerDTO cus = new CustomerDTO();
                aItem.shop_name = aData.getValByColName(i, "CUSTOMER_NAME");
                aItem.sttGheTham = aData.getValByColName(i, "STTGHETHAM");
                aItem.oldCode = aData.getValByColName(i, "OLD_CODE");
                aItem.keyShop = aData.getValByColName(i, "KEY_SHOP");
                // C_CHECK, IS_OR and OBJECT_TYPE go through Integer.parseInt only when present.
                // Non-numeric text throws NumberFormatException, which ends the whole parse.
                if (aData.getValByColName(i, "C_CHECK") != null) {
                    aItem.c_check = Integer.parseInt(aData.getValByColName(i, "C_CHECK"));
                }
                if (aData.getValByColName(i, "TYPE_CUSTOMER") != null) {
                    aItem.typeStore = aData.getValByColName(i, "TYPE_CUSTOMER");
                }

                StaffDTO staff = new StaffDTO();
                // Staff id goes through StringUtil.parseInt, while staff code and name are also
                // copied onto the item directly.
                staff.staffId = StringUtil.parseInt(aData.getValByColName(i, "STAFF_ID"));
                staff.staffCode = aData.getValByColName(i, "STAFF_CODE");
                staff.name = aData.getValByColName(i, "STAFF_NAME");
                aItem.staffSale = staff;
                aItem.staffCode = aData.getValByColName(i, "STAFF_CODE");
                aItem.staffName = aData.getValByColName(i, "STAFF_NAME");
                aItem.storeName = aData.getValByColName(i, "CUSTOMER_NAME");
                aItem.short_code = aData.getValByColName(i, "SHORT_CODE");
                // A null or empty LAT (and LNG below) becomes 0.0 instead of being parsed.
                if (aData.getValByColName(i, "LAT") != null
                        && aData.getValByColName(i, "LAT").length() > 0) {
                    cus.setLat(
                            StringUtil.parseDouble(aData.getValByColName(i, "LAT")));
                } else{
                    cus.setLat(0.0);
                }
                if (aData.getValByColName(i, "LNG") != null
                        && aData.getValByColName(i, "LNG").length() > 0) {
                    cus.setLng(
                            StringUtil.parseDouble(aData.getValByColName(i, "LNG")));
                } else{
                    cus.setLng(0.0);
                }
                // Failures here are ignored, so shopDTO may be left partly filled; code and name
                // are always the fixed text set here.
                try {
                    cus.shopDTO = new ShopDTO();
                    cus.shopDTO.shopCode = "NPP";
                    cus.shopDTO.shopName = "NPP";
                    cus.shopDTO.shopLat = StringUtil.parseDouble(aData.getValByColName(i, "SHOP_LAT"));
                    cus.shopDTO.shopLng = StringUtil.parseDouble(aData.getValByColName(i, "SHOP_LNG"));
                    cus.shopDTO.distanceOrder = StringUtil.parseDouble(aData.getValByColName(i, "DISTANCE_ORDER"));
                } catch (Exception e) {
                }

                // CUSTOMER_ID must be present and numeric, because Long.parseLong throws on null
                // or bad text and that aborts the parse. It is also the key that addOrUpdateToList
                // merges on.
                cus.customerId = Long.parseLong(aData.getValByColName(i, "CUSTOMER_ID"));
                // customerCode comes from SHORT_CODE. street copies address, phone copies PHONE,
                // and channelTypeName gets the channel code.
                cus.customerCode = aData.getValByColName(i, "SHORT_CODE");
                cus.customerName = aData.getValByColName(i, "CUSTOMER_NAME");
                cus.tansuat = aData.getValByColName(i, "TANSUAT");
                cus.address = aData.getValByColName(i,"ADDRESS");
                cus.street = cus.address;
                cus.mobilePhone = aData.getValByColName(i, "PHONE");
                cus.phone = cus.mobilePhone;
                cus.channelTypeCode = aData.getValByColName(i,"CHANNEL_TYPE_CODE");
                cus.channelTypeName = cus.channelTypeCode;
                if (aData.getValByColName(i, "IS_OR") != null) {
                    aItem.isOr = Integer.parseInt(aData.getValByColName(i, "IS_OR"));
                }
                // Defaults to 0 when the column is missing, which leads to VISITED_FINISHED and
                // not ordered.
                int objectType = 0;
                if (aData.getValByColName(i, "OBJECT_TYPE") != null) {
                    objectType = Integer.parseInt(aData.getValByColName(i, "OBJECT_TYPE"));
                }
                // Status mapping, traced from OBJECT_TYPE: 4 gives VISITED_FINISHED with
                // isTodayOrdered true; 8 gives VISITING with false; any negative value gives
                // NONE_VISIT with false; any other value, including 0, gives VISITED_FINISHED with
                // false.
                aItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_FINISHED;
                if (objectType == 4) {
                    // da tao don hang tu tuyen
                    aItem.isTodayOrdered = true;
                } else {
                    if (objectType == 8) {
                        aItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITING;
                    }
                    aItem.isTodayOrdered = false;
                }
                if (objectType < 0) {
                    // check khách hàng chưa viếng thăm.
                    aItem.visitStatus = CustomerListItem.VISIT_STATUS.NONE_VISIT;
                }
                cus.setDislay(aData.getValByColName(i, "TB"));
                cus.moMoi = aData.getValByColName(i, "MM");
                aItem.aCustomer = cus;
                aItem.distanceOrder = StringUtil.parseDouble(aData.getValByColName(i, "DISTANCE_ORDER"));
                aItem.cusPlan = aData.getValByColName(i, "ROUTING_DAY");
                // Reassigned each row, so only the last row's value remains.
                distance = aItem.distanceOrder;
                // These counts go through StringUtil.parseInt rather than Integer.parseInt, unlike
                // C_CHECK and OBJECT_TYPE above.
                aItem.numVisit = StringUtil.parseInt(aData.getValByColName(i, "NUM_VISIT"));
                aItem.numVisitSupervisor = StringUtil.parseInt(aData.getValByColName(i, "NUM_VISIT_GS"));
                aItem.numVisitSale = StringUtil.parseInt(aData.getValByColName(i, "NUM_VISIT_SALE"));
                aItem.numVisitMonth = StringUtil.parseInt(aData.getValByColName(i, "VISITED"));
                lstTempCus.add(aItem);
            }

            // merge danh sách khách hàng cho từng nhân viên.
            cusList = new ArrayList<CustomerListItem>();
            // Items are merged in row order, so with duplicate ids a later row can replace an
            // earlier one, as the rules in addOrUpdateToList decide.
            for (int i = 0; i < lstTempCus.size(); i++) {
                addOrUpdateToList(lstTempCus.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Them moi (hoac cap nhat) item vao trong danh sach
     */
    private void addOrUpdateToList(CustomerListItem aItem) {
        // Scans cusList for an entry with the same customerId. With no match the item is appended;
        // with a match it may replace that entry but never adds a second one, so each id appears
        // at most once. Exceptions are printed and the item is dropped.
        boolean isUpdate = false;
        try {
            if (cusList.size() == 0) {
                cusList.add(aItem);
            } else {
                for (int i = 0, size = cusList.size(); i < size; i++) {
                    if (cusList.get(i).aCustomer.customerId == aItem.aCustomer.customerId) { // neu cung 1 khachhang thi kiem tra
                        isUpdate = true;			 // neu co 1 khachhang co nhieu NVBH khac nhau
                        // A new row replaces the stored one if isOr is 1, if it was ordered today,
                        // or if it is VISITED_FINISHED and not ordered. Otherwise the stored row
                        // stays. Example: stored OBJECT_TYPE 4 row, new OBJECT_TYPE -1 row
                        // (NONE_VISIT) is ignored, but a new OBJECT_TYPE 0 row replaces it.
                        if (aItem.isOr == 1) {
                            // khong load khach hang khong phat sinh
                            cusList.set(i, aItem);
                        } else if (aItem.isTodayOrdered) {
                            // da ban hang cho NPP khac
                            cusList.set(i, aItem);
                        } else if (!aItem.isTodayOrdered && aItem.visitStatus == CustomerListItem.VISIT_STATUS.VISITED_FINISHED) {
                            // da den tham nhung chua ban
                            cusList.set(i, aItem);
                        }
                        // Stops at the first match; since ids are unique in the list, no later
                        // entry could match.
                        break;
                    }
                }
                if (!isUpdate) {
                    cusList.add(aItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
