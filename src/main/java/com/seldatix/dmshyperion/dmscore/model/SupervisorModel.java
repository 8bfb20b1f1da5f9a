/*
 * Serves the supervisor screens by turning each ActionEvent into one or more blocking POSTs to
 * ServerPath.API_URL and packing the returned rows into view DTOs. requestHandleModelData
 * dispatches on e.action. Each handler reads its inputs from the Bundle in e.viewData and calls
 * request with positional parameters p1, p2 and so on. It then takes the first result set through
 * first and wraps its DTO with success. Paging happens on the client: the server sends every row
 * and the handler keeps one page. Any server or network failure surfaces as an exception thrown
 * from request.
 */
package com.seldatix.dmshyperion.dmscore.model;

import android.os.Bundle;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffCustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ComboboxDisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageListItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageSearchViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPISupervisorViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SupervisorCustomerListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.VisitDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.VisitRow;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Model of the supervisor's screens (and of the driver, checker and warehouse lists that share
 * its shop and staff filter). Each request it handles asks the server for its data, builds the
 * view DTO and answers with model code 200; a failure reaches the controller as an error.
 * Requests it does not know answer nothing.
 */
public class SupervisorModel extends AbstractModelService {
    protected volatile static SupervisorModel instance = null;

    protected SupervisorModel() {
        super();
    }

    /**
     * Creates the shared instance lazily on first use.
     */
    public static SupervisorModel getInstance() {
        if (instance == null) {
            instance = new SupervisorModel();
        }
        return instance;
    }

    @Override
    public Object requestHandleModelData(ActionEvent e) throws Exception {
        Object result = null;
        switch (e.action) {
            case ActionEventConstant.GET_LIST_VISIT:
                result = getListVisitCustomer(e);
                break;
            case ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE:
                result = updateExceptionOrderDate(e);
                break;
            case ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST:
                result = getImageList(e);
                break;
            case ActionEventConstant.GET_IMAGE_LIST_SEARCH:
                result = getImageSearch(e);
                break;
            case ActionEventConstant.ACTION_LOAD_LIST_CUSTOMER:
                result = getCustomerList(e);
                break;
            case ActionEventConstant.GET_LIST_COMBOBOX:
                result = getListShop(e);
                break;
            // Both actions share one handler; it checks e.action itself to decide whether to add
            // display programs.
            case ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF:
            case ActionEventConstant.GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR:
                result = getListComboboxShopStaff(e);
                break;
            case ActionEventConstant.GET_REPORT_KPI_SUPERVISOR:
                result = getReportKPISupervisor(e);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Shops, staff (and for the image screens the display programs) of the filter bars.
     * "staffOwnerId" is the supervisor, "shopId" the chosen shop (empty: the first shop).
     */
    private ModelEvent getListComboboxShopStaff(ActionEvent e) throws Exception {
        // e.viewData must be a Bundle; every handler below casts it the same way.
        Bundle data = (Bundle) e.viewData;
        // The default applies when the key is absent or null; it is the logged-in user's inherit
        // id.
        String staffOwnerId = data.getString("staffOwnerId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        ListComboboxShopStaffDTO dto = new ListComboboxShopStaffDTO();
        dto.listShop = requestShops(staffOwnerId);
        String shopId = data.getString("shopId");
        // Falls back to the first shop's id. With no shops, shopId stays null or empty and is sent
        // as "".
        if (StringUtil.isNullOrEmpty(shopId) && dto.listShop.size() > 0) {
            shopId = String.valueOf(dto.listShop.get(0).shopId);
        }
        // p1 is the shop and p2 the owner.
        DataResult staff = first(request("DMS.PKG_SYNC_IOS2.staff_list", shopId, staffOwnerId));
        StringBuilder ids = new StringBuilder();
        // A null result set skips the loop, which leaves an empty staff list and an empty id
        // string.
        for (int i = 0; staff != null && i < staff.getResultData().size(); i++) {
            ListComboboxShopStaffDTO.StaffItemDTO item = dto.newStaffItem();
            item.addAll(StringUtil.parseLong(staff.getValByColName(i, "STAFF_ID")),
                    staff.getValByColName(i, "STAFF_NAME"), staff.getValByColName(i, "STAFF_CODE"));
            dto.listStaff.add(item);
            // Builds a comma-joined id list; staff ids 5, 8 and 13 give "5,8,13".
            ids.append(ids.length() > 0 ? "," : "").append(item.staffId);
        }
        dto.listStaffId = ids.toString();
        // Only the image-list filter also loads display programs for the chosen shop.
        if (e.action == ActionEventConstant.GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR) {
            DataResult programs = first(request("DMS.PKG_SYNC_IOS2.display_program_list", shopId));
            for (int i = 0; programs != null && i < programs.getResultData().size(); i++) {
                DisplayProgrameDTO item = new DisplayProgrameDTO();
                item.displayProgrameId = StringUtil.parseLong(programs.getValByColName(i, "DISPLAY_ID"));
                item.displayProgrameCode = programs.getValByColName(i, "DISPLAY_CODE");
                item.displayProgrameName = programs.getValByColName(i, "DISPLAY_NAME");
                dto.listDisplayProgram.add(item);
            }
        }
        return success(e, dto);
    }

    /**
     * Shops of the staff position map.
     */
    private ModelEvent getListShop(ActionEvent e) throws Exception {
        ComboboxDisplayProgrameDTO dto = new ComboboxDisplayProgrameDTO();
        // Uses the same default owner as the shop and staff filter.
        dto.listShop = requestShops(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        return success(e, dto);
    }

    /**
     * The visits to customer "cusID" in the month, by staff "staffId" and its supervisor.
     */
    private ModelEvent getListVisitCustomer(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        // p1 is the customer id and p2 the staff id; a missing value is sent as "".
        DataResult visits = first(request("DMS.PKG_SYNC_IOS2.customer_visit_history",
                data.getString("cusID"), data.getString("staffId")));
        VisitDTO dto = new VisitDTO();
        for (int i = 0; visits != null && i < visits.getResultData().size(); i++) {
            VisitRow.VisitInfo item = new VisitRow.VisitInfo();
            item.visitDate = visits.getValByColName(i, "VISIT_DATE");
            item.staffName = visits.getValByColName(i, "STAFF_NAME");
            item.startTime = visits.getValByColName(i, "CHECKIN_TIME");
            item.endTime = visits.getValByColName(i, "CHECKOUT_TIME");
            dto.arrList.add(item);
        }
        return success(e, dto);
    }

    /**
     * Allows (a date) or no longer allows (null) sales person "staffDTO" to take orders of its
     * customer away from the store today.
     */
    private ModelEvent updateExceptionOrderDate(ActionEvent e) throws Exception {
        StaffCustomerDTO staffCustomer = (StaffCustomerDTO) ((Bundle) e.viewData).getSerializable("staffDTO");
        // exceptionOrderDate is p3; a null date is sent as "", which clears the exception.
        DataResult saved = first(request("DMS.PKG_SYNC_IOS2.staff_customer_exception_order", String.valueOf(staffCustomer.staffId),
                String.valueOf(staffCustomer.customerId), staffCustomer.exceptionOrderDate));
        // The id is taken from the first returned row only; with no rows, the DTO keeps its old
        // id.
        if (saved != null && saved.getResultData().size() > 0) {
            staffCustomer.staffCustomerId = StringUtil.parseLong(saved.getValByColName(0, "STAFF_CUSTOMER_ID"));
        }
        // The same StaffCustomerDTO taken from the Bundle is updated and returned.
        return success(e, staffCustomer);
    }

    /**
     * Customers of the supervisor with photos taken in the period, one page of ten.
     */
    private ModelEvent getImageList(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        DataResult rows = first(request("DMS.PKG_SYNC_IOS2.image_customer_list", data.getString("shopId"),
                data.getString("staffOwnerId"), staffOrAll(data.getString("staffId")), data.getString("line", ""),
                data.getString("cusCode", ""), programOrAll(data.getString("displayProgramId")),
                data.getString("FROM_DATE"), data.getString("TO_DATE")));
        ImageListDTO dto = new ImageListDTO();
        // Page numbers count from 1; 0 or negative values are treated as page 1.
        int page = Math.max(data.getInt("page", 1), 1);
        for (int i = 0; rows != null && i < rows.getResultData().size(); i++) {
            // Every row is scanned but only one page is kept; page 2 keeps rows 10 to 19.
            if (i < (page - 1) * 10 || i >= page * 10) {
                continue;
            }
            ImageListItemDTO item = new ImageListItemDTO();
            item.customerId = StringUtil.parseLong(rows.getValByColName(i, "CUSTOMER_ID"));
            item.customerCode = rows.getValByColName(i, "SHORT_CODE");
            item.customerName = rows.getValByColName(i, "CUSTOMER_NAME");
            item.street = rows.getValByColName(i, "ADDRESS");
            item.lat = StringUtil.parseDouble(rows.getValByColName(i, "LAT"));
            item.lng = StringUtil.parseDouble(rows.getValByColName(i, "LNG"));
            item.nvbhStaffId = StringUtil.parseLong(rows.getValByColName(i, "STAFF_ID"));
            item.imageNumber = StringUtil.parseInt(rows.getValByColName(i, "IMAGE_NUMBER"));
            dto.listItem.add(item);
        }
        // The total counts every row, not just the page, so the screen can work out the number of
        // pages.
        dto.totalCustomer = rows == null ? 0 : rows.getResultData().size();
        return success(e, dto);
    }

    /**
     * Photos of the image search, "max_image_per_page" at a time from page "page" (counted from
     * zero), newest first.
     */
    private ModelEvent getImageSearch(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        DataResult rows = first(request("DMS.PKG_SYNC_IOS2.image_search", data.getString("shopId"),
                data.getString("staffOwnerId"), staffOrAll(data.getString("staffId")), data.getString("line", ""),
                data.getString("cusCode", ""), programOrAll(data.getString("displayProgramId")),
                data.getString("FROM_DATE"), data.getString("TO_DATE"), data.getString("objectType", "")));
        ImageSearchViewDTO dto = new ImageSearchViewDTO();
        // Defaults to 20 photos per page, starting from page 0.
        int size = data.getInt("max_image_per_page", 20);
        int from = data.getInt("page", 0) * size;
        // Page 2 with size 20 reads rows 40 to 59, and stops early when the rows run out.
        for (int i = from; rows != null && i < rows.getResultData().size() && i < from + size; i++) {
            PhotoDTO photo = new PhotoDTO();
            photo.fullUrl = rows.getValByColName(i, "URL");
            // the screens put the thumbnail's path after their own image server
            photo.thumbUrl = new URL(photo.fullUrl).getPath();
            photo.customerCode = rows.getValByColName(i, "SHORT_CODE");
            photo.customerName = rows.getValByColName(i, "CUSTOMER_NAME");
            photo.staffCode = rows.getValByColName(i, "STAFF_CODE");
            photo.staffName = rows.getValByColName(i, "STAFF_NAME");
            // The creator is filled from the same STAFF_CODE column as staffCode.
            photo.createUser = rows.getValByColName(i, "STAFF_CODE");
            photo.createdTime = rows.getValByColName(i, "CREATE_DATE");
            photo.lat = StringUtil.parseDouble(rows.getValByColName(i, "LAT"));
            photo.lng = StringUtil.parseDouble(rows.getValByColName(i, "LNG"));
            dto.albumInfo.getListPhoto().add(photo);
        }
        return success(e, dto);
    }

    /**
     * The supervisor's customers found by code and name, one page of ten.
     */
    private ModelEvent getCustomerList(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        // Read as an int; an absent key gives 0, which is sent as "0".
        String staffId = String.valueOf(data.getInt("staffId"));
        // Code and name are joined with a space and trimmed; when both are empty the keyword is
        // "".
        String keyword = (data.getString("cusCode", "") + " " + data.getString("cusName", "")).trim();
        SupervisorCustomerListDTO dto = new SupervisorCustomerListDTO();
        // One server call per shop, with results appended in shop order.
        for (ShopDTO shop : requestShops(staffId)) {
            CustomerListDTO shopList = new CustomerListDTO();
            shopList.parseFromMessage(request("DMS.PKG_SYNC_IOS2.customer_list_sup",
                    String.valueOf(shop.shopId), staffId, "0", "0", keyword));
            dto.cusList.addAll(shopList.getCusList());
        }
        dto.totalCustomer = dto.cusList.size();
        int page = Math.max(data.getInt("page", 1), 1);
        // Both bounds are clamped to the total. With 23 customers, page 3 keeps indexes 20 to 22,
        // and page 4 gives an empty list. The copy detaches the page from the full list.
        dto.cusList = new ArrayList<>(dto.cusList.subList(Math.min((page - 1) * 10, dto.totalCustomer),
                Math.min(page * 10, dto.totalCustomer)));
        return success(e, dto);
    }

    /**
     * KPI of the supervisor's staff for today (day) or the month so far.
     */
    private ModelEvent getReportKPISupervisor(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        ReportKPISupervisorViewDTO dto = new ReportKPISupervisorViewDTO();
        // Today's date goes as p3. The DTO parses the whole MessageResult itself instead of going
        // through first.
        dto.parseFromMessage(request("DMS.PKG_SYNC_IOS.rpt_gs_kpi_day_month", data.getString("shopId"),
                data.getString("staffId"), DateUtils.getCurrentDate()));
        return success(e, dto);
    }

    /**
     * Asks for the shops under a staff id; shop ids are parsed as ints.
     */
    private ArrayList<ShopDTO> requestShops(String staffId) throws Exception {
        ArrayList<ShopDTO> list = new ArrayList<ShopDTO>();
        DataResult shops = first(request("DMS.PKG_SYNC_IOS2.shop_list_by_asm", staffId));
        for (int i = 0; shops != null && i < shops.getResultData().size(); i++) {
            ShopDTO shop = new ShopDTO();
            shop.shopId = StringUtil.parseInt(shops.getValByColName(i, "SHOP_ID"));
            shop.shopCode = shops.getValByColName(i, "SHOP_CODE");
            shop.shopName = shops.getValByColName(i, "SHOP_NAME");
            list.add(shop);
        }
        return list;
    }

    /**
     * A staff or program id of -1 or none means all (0).
     */
    private static String staffOrAll(String id) {
        // Empty, null or negative ids are replaced with "0": "-1" and "" both become "0", while
        // "7" stays "7".
        return StringUtil.isNullOrEmpty(id) || id.startsWith("-") ? "0" : id;
    }

    /**
     * Program ids follow the same rule as staff ids.
     */
    private static String programOrAll(String id) {
        return staffOrAll(id);
    }

    private static ModelEvent success(ActionEvent e, Object data) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        // Always 200; failures never reach here because request throws first.
        modelEvent.setModelCode(200);
        modelEvent.setModelData(data);
        return modelEvent;
    }

    /**
     * Returns null when there is no result set or the first one has no data, and every caller
     * guards its loop on that null. msg is non-null because request never returns null.
     */
    private static DataResult first(MessageResult msg) {
        List<DataResult> data = msg.getData();
        if (data == null || data.size() == 0 || data.get(0).getResultData() == null) {
            return null;
        }
        return data.get(0);
    }

    /**
     * Sends {"MESSAGE":message,"PARAMS":[{"p1":…}]} to the server and reads its MessageResult.
     */
    private MessageResult request(String message, String... params) throws Exception {
        // Parameters are named by position and nulls become "". For example, ("x", "12", null)
        // gives {"p1":"12","p2":""}, in that order because the map keeps insertion order.
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i < params.length; i++) {
            values.put("p" + (i + 1), params[i] == null ? "" : params[i]);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("MESSAGE", message);
        // PARAMS is a one-element array holding the parameter object.
        body.put("PARAMS", Collections.singletonList(values));
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Both timeouts use Constants.TIMEOUT_TIME rather than NetworkTimeout, and no Cookie or
        // Content-Type header is set on this request.
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpPost post = new HttpPost(ServerPath.API_URL);
        post.setEntity(new ByteArrayEntity(new Gson().toJson(body).getBytes("UTF-8")));
        HttpResponse response = client.execute(post);
        // Any status other than 200 throws, which the caller sees as a failed request.
        if (response == null || response.getStatusLine().getStatusCode() != 200) {
            throw new Exception(message + ": no answer");
        }
        MessageResult msg = new Gson().fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), MessageResult.class);
        // Gson returns null for an empty body, so that case is raised as an error.
        if (msg == null) {
            throw new Exception(message + ": empty answer");
        }
        return msg;
    }
}
