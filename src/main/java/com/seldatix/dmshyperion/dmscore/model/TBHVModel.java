/*
 * Unlike the callback-based models, this one works synchronously: requestHandleModelData performs
 * the HTTP calls itself and returns a finished ModelEvent. Each handler reads its filters from a
 * Bundle. It then posts a JSON message naming a server procedure with positional p1, p2 parameters
 * through request, and takes the first result set with first. It maps the rows to DTOs and wraps
 * them with success. Exceptions thrown by request are not caught here and propagate to the caller
 * of requestHandleModelData.
 */
package com.seldatix.dmshyperion.dmscore.model;

import android.os.Bundle;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.StaffChoosenDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageSearchViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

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
 * Model of the TBHV, regional and director screens. Each request it handles asks the server for
 * its data, builds the view DTO and answers with model code 200 to the controller that passed the
 * event; a failure reaches that controller as an error. Requests it does not know answer nothing.
 */
public class TBHVModel extends AbstractModelService {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    protected volatile static TBHVModel instance = null;

    protected TBHVModel() {
        super();
    }

    public static TBHVModel getInstance() {
        if (instance == null) {
            instance = new TBHVModel();
        }
        return instance;
    }

    @Override
    public Object requestHandleModelData(ActionEvent e) throws Exception {
        // Stays null for actions not handled here.
        Object result = null;
        switch (e.action) {
            case ActionEventConstant.GET_TBHV_INTRODUCE_PRODUCT:
                result = getIntroduceProduct(e);
                break;
            case ActionEventConstant.GET_IMAGE_LIST_SEARCH:
                result = getImageSearch(e);
                break;
            case ActionEventConstant.GET_LIST_SHOP_RECURSIVE:
                result = getListShopRecursive(e);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Pictures and clips of product "productId"; a clip (.mp4) is media type 1.
     */
    private ModelEvent getIntroduceProduct(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        // first returns null when there is no result set, and the loop guard then yields an empty
        // list instead of failing.
        DataResult rows = first(request("DMS.PKG_SYNC_IOS2.product_image_list", data.getString("productId")));
        ArrayList<MediaItemDTO> list = new ArrayList<MediaItemDTO>();
        for (int i = 0; rows != null && i < rows.getResultData().size(); i++) {
            MediaItemDTO item = new MediaItemDTO();
            // Every item gets the same objectId, parsed from the requested productId.
            item.objectId = StringUtil.parseLong(data.getString("productId"));
            item.url = rows.getValByColName(i, "URL");
            item.thumbUrl = item.url;
            // The check ignores case: "A.MP4" becomes "a.mp4" and gets type 1, while "a.jpg" or a
            // null URL gets type 0.
            item.mediaType = item.url != null && item.url.toLowerCase().endsWith(".mp4") ? 1 : 0;
            list.add(item);
        }
        return success(e, list);
    }

    /**
     * Photos taken at the customers of the TBHV's NPPs, "max_image_per_page" at a time from page
     * "page" (counted from zero), with the display programs and the sales staff of the filters.
     * image_search answers each photo's path on the media server, which the image grid reads.
     */
    private ModelEvent getImageSearch(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        String staffOwnerId = data.getString("staffId");
        // Defaults to "", which is contained in every string, so with no name filter every photo
        // is kept.
        String cusName = data.getString("cusName", "").toLowerCase();
        ImageSearchViewDTO dto = new ImageSearchViewDTO();
        ArrayList<PhotoDTO> photos = new ArrayList<PhotoDTO>();
        // Sends one image_search and one staff_list request per shop, so n shops cost 2n requests
        // plus the shop list and the program list.
        for (ShopDTO shop : requestShops(staffOwnerId)) {
            String shopId = String.valueOf(shop.shopId);
            // Positional order matters: p1 shopId, p2 staffOwnerId, p3 staff_id (default "0"), p4
            // line, p5 cusCode, p6 display program, p7 FROM_DATE, p8 TO_DATE, p9 objectType. A
            // null or empty program id is sent as "0", and a null value becomes "" inside request.
            DataResult rows = first(request("DMS.PKG_SYNC_IOS2.image_search", shopId, staffOwnerId,
                    data.getString("staff_id", "0"), data.getString("line", ""), data.getString("cusCode", ""),
                    StringUtil.isNullOrEmpty(data.getString("displayProgramId")) ? "0" : data.getString("displayProgramId"),
                    data.getString("FROM_DATE"), data.getString("TO_DATE"), data.getString("objectType", "")));
            for (int i = 0; rows != null && i < rows.getResultData().size(); i++) {
                PhotoDTO photo = new PhotoDTO();
                photo.fullUrl = rows.getValByColName(i, "URL");
                photo.thumbUrl = photo.fullUrl;
                photo.customerCode = rows.getValByColName(i, "SHORT_CODE");
                photo.customerName = rows.getValByColName(i, "CUSTOMER_NAME");
                photo.staffCode = rows.getValByColName(i, "STAFF_CODE");
                photo.staffName = rows.getValByColName(i, "STAFF_NAME");
                photo.createdTime = rows.getValByColName(i, "CREATE_DATE");
                photo.lat = StringUtil.parseDouble(rows.getValByColName(i, "LAT"));
                photo.lng = StringUtil.parseDouble(rows.getValByColName(i, "LNG"));
                // the name filter is sent without accents
                if (String.valueOf(StringUtil.getEngStringFromUnicodeString(photo.customerName)).toLowerCase().contains(cusName)) {
                    photos.add(photo);
                }
            }
            // Staff from every shop are appended in turn, so a staff member listed under two shops
            // appears twice.
            DataResult staff = first(request("DMS.PKG_SYNC_IOS2.staff_list", shopId, staffOwnerId));
            for (int i = 0; staff != null && i < staff.getResultData().size(); i++) {
                StaffChoosenDTO item = new StaffChoosenDTO();
                item.statffId = StringUtil.parseLong(staff.getValByColName(i, "STAFF_ID"));
                item.staffCode = staff.getValByColName(i, "STAFF_CODE");
                item.staffName = staff.getValByColName(i, "STAFF_NAME");
                dto.listStaff.add(item);
            }
        }
        // Paging happens after the photos of all shops are collected. With size 20 and page 2,
        // from is 40. For 45 photos, subList(40, 45) gives the last five. A page past the end
        // clamps both bounds to the size and yields an empty page.
        int size = data.getInt("max_image_per_page", 20);
        int from = data.getInt("page", 0) * size;
        dto.albumInfo.getListPhoto().addAll(photos.subList(Math.min(from, photos.size()), Math.min(from + size, photos.size())));
        // Display programs are fetched once, using the logged-in user's inherit shop id, not once
        // per shop.
        DataResult programs = first(request("DMS.PKG_SYNC_IOS2.display_program_list",
                GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()));
        for (int i = 0; programs != null && i < programs.getResultData().size(); i++) {
            DisplayProgrameDTO item = new DisplayProgrameDTO();
            item.addAll(StringUtil.parseLong(programs.getValByColName(i, "DISPLAY_ID")),
                    programs.getValByColName(i, "DISPLAY_NAME"), programs.getValByColName(i, "DISPLAY_CODE"));
            dto.listPrograme.add(item);
        }
        return success(e, dto);
    }

    /**
     * The NPPs under shop "shopId" that the logged-in staff member sees.
     */
    private ModelEvent getListShopRecursive(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        // Sends the user's inherit id, the requested shopId and a fixed code as p1, p2 and p3.
        DataResult shops = first(request("DMS.PKG_SYNC_COMMON.shop_list_by_type2",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
                data.getString("shopId"), "1146"));
        return success(e, toShops(shops));
    }

    /**
     * Shops tied to staffId through shop_list_by_asm. An empty answer gives an empty list, so
     * getImageSearch then sends no per-shop requests.
     */
    private ArrayList<ShopDTO> requestShops(String staffId) throws Exception {
        return toShops(first(request("DMS.PKG_SYNC_IOS2.shop_list_by_asm", staffId)));
    }

    /**
     * A null result set gives an empty list. SHOP_ID is parsed to int.
     */
    private static ArrayList<ShopDTO> toShops(DataResult shops) {
        ArrayList<ShopDTO> list = new ArrayList<ShopDTO>();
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
     * Builds only successful events with code 200. Failures reach the caller as exceptions from
     * request instead.
     */
    private static ModelEvent success(ActionEvent e, Object data) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        modelEvent.setModelCode(200);
        modelEvent.setModelData(data);
        return modelEvent;
    }

    /**
     * Returns null when the answer has no data list, an empty one, or a first entry without rows.
     * Every caller checks for null before reading rows.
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
        // A LinkedHashMap keeps p1, p2 in insertion order in the JSON. Null values are sent as ""
        // so the keys are still present.
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i < params.length; i++) {
            values.put("p" + (i + 1), params[i] == null ? "" : params[i]);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("MESSAGE", message);
        // PARAMS is a one-element JSON array holding the parameter object.
        body.put("PARAMS", Collections.singletonList(values));
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Both the connect timeout and the read timeout use the same Constants.TIMEOUT_TIME.
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpPost post = new HttpPost(ServerPath.API_URL);
        post.setEntity(new ByteArrayEntity(new Gson().toJson(body).getBytes("UTF-8")));
        HttpResponse response = client.execute(post);
        // Any status other than 200 throws before the body is read, naming the procedure in the
        // message.
        if (response == null || response.getStatusLine().getStatusCode() != 200) {
            throw new Exception(message + ": no answer");
        }
        // The body is decoded as UTF-8. Gson returns null for an empty body, which is rejected
        // just below.
        MessageResult msg = new Gson().fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), MessageResult.class);
        if (msg == null) {
            throw new Exception(message + ": empty answer");
        }
        return msg;
    }
}
