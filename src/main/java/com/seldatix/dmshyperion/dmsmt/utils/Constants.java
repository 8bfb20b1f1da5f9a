/*
 * Holds the project-wide constants as static fields of one class: server endpoint URLs, JSON keys
 * for API requests and responses, preference keys, location limits and a few camera values. Each
 * endpoint URL is built from ROOT_URL plus a "?r=" route, and all of them are compile-time
 * constants. A few fields are non-final statics (ROLE_CODE, STAFF_TYPE_NAME,
 * StaffCodeMainActivity, StaffNameMainActivity and others) that act as shared mutable state for
 * the whole process. LOCATION_DISTANCE_STORE is the one value computed at run time, when the class
 * is first initialized.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

/**
 * All Constants for whole project will be set here.
 */
public class Constants {

    /**
     * Base address for the API endpoints below; each one appends "?" plus a route parameter to it.
     */
    public static final String ROOT_URL = "http://dms.example:8680/thsams/web/index.php";

    /**
     * Name of the query parameter that carries the API route, so API_SEARCH_CUSTOMER expands to
     * ROOT_URL + "?r=api%2Fsearchcustomer".
     */
    public static final String API_LIST_PRODUCT_FIRST = "r";
    /**
     * Route value that is already percent-encoded, where %2F is "/"; combine it as ROOT_URL + "?"
     * + API_LIST_PRODUCT_FIRST + "=" + API_LIST_PRODUCT_LAST.
     */
    public static final String API_LIST_PRODUCT_LAST = "api%2Fviewproductslist";

    public static final String STR_BLANK = "";
    public static final String API_SEARCH_CUSTOMER = ROOT_URL + "?" + API_LIST_PRODUCT_FIRST + "=api%2Fsearchcustomer";
    public static final String API_CREATE_CUSTOMER = ROOT_URL + "?" + API_LIST_PRODUCT_FIRST + "=api%2Fcreatecustomer";
    public static final String API_LIST_GIFT_CAN_GET = ROOT_URL + "?" + API_LIST_PRODUCT_FIRST + "=api%2Fviewlistproductspromo";
    public static final String API_CHANGE_GIFT = ROOT_URL + "?" + API_LIST_PRODUCT_FIRST + "=api%2Fchangegift";
    /**
     * Unlike the other routes, this one uses a literal "/" and ends in "&data=", so the caller
     * appends the order payload directly to the end of this string.
     */
    public static final String API_CREATE_ORDER = ROOT_URL + "?" + API_LIST_PRODUCT_FIRST + "=api/" +
            "createpesorder&data=";

    public static final String PREFERENCES_NAME = "AMSTHS_PRE";
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public static final String KEY_LIST_STORE = "list_store_view";

    /**
     * Not final and empty at start, so it holds whatever value was last assigned anywhere in the
     * process.
     */
    public static String  ROLE_CODE ="";
    public static String  STAFF_TYPE_NAME ="";
    public static final String STAFF_TYPE_NAME_ROLE ="GIÁM SÁT";
    public static String ACTION_BROADCAST = "broadcast_dms_seldatix";

    /**
     * API
     */
    //Login
    public static final String PAR_SESSIONID = "sessionid";
    /**
     * Standard HTTP request header name; PAR_SESSIONID is the separate key named "sessionid".
     */
    public static final String API_PARAM_COOKIE = "Cookie";
    public static  final  String  PAR_ID ="id";
    public static final String CUSTOMER_ID = "customer_id";


    /**
     * Customer field names as they appear in server responses; several share their strings with
     * the RESULTAPI_CREATE_CUSTOMER_ keys, for example "Pid", "HoLot" and "B2BCode".
     */
    public static final String RESULT_INFO_CUSTOMER_PID = "Pid";
    public static final String RESULT_INFO_CUSTOMER_LASTNAME = "Ten";
    public static final String RESULT_INFO_CUSTOMER_FIRSTNAME = "HoLot";
    public static final String RESULT_INFO_CUSTOMER_ADDRESS = "DiaChi";
    public static final String RESULT_INFO_CUSTOMER_PHONE = "DTDD";
    public static final String RESULT_INFO_CUSTOMER_B2B = "B2BCode";
    public static final String RESULT_INFO_CUSTOMER_KHTT_CODE ="KHTTCode";
    public static final String RESULT_INFO_CUSTOMER_CREATE_DATE = "NgayTao";
    public static final String RESULT_INFO_CUSTOMER_CREATE_BY_USER = "createbyuser";
    public static final String RESULT_INFO_CUSTOMER_HOME_PHONE = "DTBan";
    public static final String RESULT_INFO_CUSTOMER_POINTS = "Points";
    public static final String RESULT_INFO_CUSTOMER_POINTS_PRODUCT = "pointsproduct";
    public static final String RESULT_INFO_CUSTOMER_DELETE_FLG = "is_deleted";

    /**
     * Request keys for creating a customer; the phone and address keys reuse the response field
     * names, while the name is sent as "full_name".
     */
    public static final String PAR_CREATE_CUSTOMER_PHONE_NUMBER = "DTDD";
    public static final String PAR_CREATE_CUSTOMER_NAME = "full_name";
    public static final String PAR_CREATE_CUSTOMER_ADDRESS = "DiaChi";
    public static final String PAR_CREATE_CUSTOMER_GENDER = "gender";
    public static final String PAR_CREATE_CUSTOMER_EMAIL = "email";
    public static final String PAR_CREATE_CUSTOMER_CREATEBYUSER = "createbyuser";
    public static final String RESULTAPI_CREATE_CUSTOMER_FIRSTNAME = "HoLot";
    public static final String RESULTAPI_CREATE_CUSTOMER_LASTNAME = "Ten";
    public static final String RESULTAPI_CREATE_CUSTOMER_PHONE_NUMBER = "DTDD";
    public static final String RESULTAPI_CREATE_CUSTOMER_CUSTID = "CustID";
    public static final String RESULTAPI_CREATE_CUSTOMER_PID = "Pid";
    public static final String RESULTAPI_CREATE_CUSTOMER_B2BCODE = "B2BCode";
    public static final String RESULTAPI_CREATE_CUSTOMER_CREATED_DATE = "NgayTao";
    public static final String RESULTAPI_CREATE_CUSTOMER_DATA1 = "data1";
    //get List Product
    public static final String RESULTAPI_LIST_PRODUCT_ID = "id_product";
    public static final String RESULTAPI_LIST_PRODUCT_NAME = "name";
    public static final String RESULTAPI_LIST_PRODUCT_ID_CATEGORY = "id_category";
    public static final String RESULTAPI_LIST_PRODUCT_ID_TAX = "id_tax";
    public static final String RESULTAPI_LIST_PRODUCT_DESCRIPTION = "description";
    public static final String RESULTAPI_LIST_PRODUCT_BASE_PRICE = "base_price";


    public static final String PAR_EARNPOINT_CREATEODER_ID_ORDER_STATUS = "id_order_status";
    public static final String PAR_EARNPOINT_CREATEODER_ID_STORE = "id_store";
    public static final String PAR_EARNPOINT_CREATEODER_STORE_ID = "store_id";
    public static final String PAR_EARNPOINT_CREATEODER_ID_CUSTOMER = "id_customer";
    public static final String PAR_EARNPOINT_CREATEODER_GRAND_TOTAL = "grand_total";
    public static final String PAR_EARNPOINT_CREATEODER_ID_ORDER_TYPE = "id_order_type";
    public static final String PAR_EARNPOINT_CREATEODER_TOTAL_PRICE = "total_price";
    public static final String PAR_EARNPOINT_CREATEODER_TOTAL_PRICE_TAX = "total_price_tax";
    public static final String PAR_EARNPOINT_CREATEODER_UPDATE_USER = "update_user";


    /**
     * Ends in an underscore, so it is a key prefix rather than a complete key.
     */
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST="cart_list_";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_NAME="name";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_ID="id";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_ID_PRODUCT="id_product";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_ID_PRODUCT_FEATURE="id_product_feature";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_ID_CUSTOMIZATION_GROUP="id_customization_group";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_ID_CUSTOMIZATION="id_customization";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_ID_USER="id_user";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_CUSTOMIZATION_NAME="customization_name";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_QUANTITY="quantity";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_PRODUCT_NOTE="product_note";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_TAX="tax";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_PRICE="price";
    public static final String PAR_EARNPOINT_CREATEODER_CARTLIST_PRICE_TAX="price_tax";

    /**
     * Numeric values paired with the RESULTAPI_STATUS key: 1 for success and 0 for failure.
     */
    public static final int RESULTAPI_SUCCESS = 1;
    public static final int RESULTAPI_FAIL = 0;
    public static final String RESULT_CREATE_ORDER_ID_ORDER = "id_order";
    public static final String RESULTAPI_DATA ="data";
    public static final String RESULTAPI_STATUS ="status";

    public static final String RESULTAPI_LIST_GIFT_PRODUCT_ID = "product_id";
    public static final String RESULTAPI_LIST_GIFT_NAME = "name";
    public static final String RESULTAPI_LIST_GIFT_CUSTOMER_NAME = "Ten";
    public static final String RESULTAPI_LIST_GIF_PID = "Pid";
    public static final String RESULTAPI_LIST_GIFT_STORE_ID = "store_id";
    public static final String RESULTAPI_LIST_GIFT_POINT_TO_PRODUCT = "point_to_product";
    public static final String RESULTAPI_LIST_GIFT_TOTALPOINT ="totalpoint";
    public static final String RESULTAPI_LIST_GIFT_QUANTITY ="quantity";

    //LatLong
    public static final int LOCATION_REFRESH_TIME = 1000 * 60 * 5; // 5'
    public static final int LOCATION_REFRESH_DISTANCE = 10; // 10m
    /**
     * Evaluated once, during class initialization, from whatever GlobalInfo returns at that
     * moment, and fixed afterward. Reading a compile-time constant such as a URL is inlined and
     * does not initialize the class, but reading a non-constant field such as ROLE_CODE or
     * INVALID_LAT does.
     */
    public static final float LOCATION_DISTANCE_STORE = GlobalInfo.getDistanceAfterLogin(GlobalInfo.getContext());
    /**
     * The sentinel -9999.0 lies outside the valid latitude range of -90 to 90, so it cannot match
     * a real position. Because String.valueOf(-9999.0) gives "-9999.0", string comparisons must
     * use INVALID_LAT_STR ("-9999") instead.
     */
    public static  double INVALID_LAT = -9999.0;
    public static  String INVALID_LAT_STR = "-9999";
    /**
     * The 200 m in this text is fixed and does not follow LOCATION_DISTANCE_STORE.
     */
    public static String LOCATION_DISTANCE_FAIL ="Fail due to over 200m";

    /**
     * Keys for order history records; "Ten" is the same key used for a customer's last name.
     */
    public static final String RESULT_HISTORY_ORDER_NAME="Ten";
    public static final String RESULT_HISTORY_ORDER_PRODUCT_NAME = "product_name";
    public static final String RESULT_HISTORY_ORDER_QUANTITY="quantity";
    public static final String RESULT_HISTORY_ORDER_DATE = "order_date";
    public static final String RESULT_HISTORY_ORDER_TOTAL_PRICE = "total_price";
    public static final String RESULT_HISTORY_ORDER_CHANNEL_CODE = "channel_code";
    public static final String RESULT_HISTORY_ORDER_PARENT_CHANNEL_CODE = "parent_channel_code";
    public static final String RESULT_HISTORY_ORDER_TEAM_CODE ="team_code";
    public static final String RESULT_HISTORY_ORDER_MIEN_CODE ="mien_code";
    public static final String RESULT_HISTORY_ORDER_TEAM_NAME = "team_name";

    /**
     * Shared mutable state that starts empty and keeps the last value assigned to it.
     */
    public static  String StaffCodeMainActivity ="";
    public static  String StaffNameMainActivity = "";

    // Camera
    public static int REQUEST_TAKE_PHOTO_ACTIVITY = 105;
    /**
     * Points to a different host than ROOT_URL and uses a literal "/" in its route, so it is
     * written out in full instead of being built from ROOT_URL.
     */
    public static String UPLOAD_URL ="http://upload.example/web/index.php?r=api/uploadimagefilechecker";

}
