/*
 * Shows a checker's list of driver orders in a paged, sortable table for a date range, and lets
 * the user open order, customer, package or change screens from its rows or from a scanned
 * barcode. Loading runs through getListOrderAPI, which starts an OrderList task that posts a JSON
 * message to ServerPath.API_URL in the background, stores the parsed rows in
 * ListOrderDriverCheckerDTOS, and then calls renderLayout on the UI thread to rebuild the table.
 * The search button, sorting, paging, refresh broadcasts and a successful delete all reload
 * through that same path. Deleting runs in two steps: ListReasonDeleteOrder fetches cancel reasons
 * into reportTableDTO and builds a popup of radio rows, and its Delete button passes the chosen
 * reason text to deleteOrder, whose DeleteOrderList task reloads the list when it succeeds. The
 * date fields, the row list, the popup and the staff lists are fields of the fragment that these
 * background tasks and UI callbacks share.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.CheckerController;
import com.seldatix.dmshyperion.dmscore.controller.DriverController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Fragment that handles its own clicks, touches on the date fields, date picker results, table row
 * and paging events, sort changes and menu events, so every listener set in initView and
 * renderLayout points back to this instance.
 */
public class ListOrderDriverChecker  extends BaseFragment implements android.view.View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener,
        View.OnTouchListener, DatePickerDialog.OnDateSetListener, DMSColSortManager.OnSortChange{
    /**
     * Spinner whose adapter loadCustomerFromShop rebuilds from lstStaffName.
     */
    Spinner spNVBH;
    DMSTableView tbOrder;
    /**
     * Filled by ListReasonDeleteOrder in the background with the first result set of the reason
     * list, then read by that task's onPostExecute to build one radio row per reason.
     */
    private ReportTableDTO reportTableDTO;
    VNMEditTextClearable edTN;
    VNMEditTextClearable edDN;
    /**
     * Bill category codes; selectedBillCategory starts at -1, the same value as the all category.
     */
    public static final int BILL_CATEGORY_ALL = -1;
    public static final int BILL_CATEGORY_PRESALE = 0;
    public static final int BILL_CATEGORY_VANSALE = 1;
    public static final int BILL_CATEGORY_RETURN_VANSALE = 2;
    Button btSearch;
    Button btReset;
    /**
     * Menu event codes that onEvent compares against eventType when the event comes from a
     * MenuItem.
     */
    private static final int ACTION_CREATE_CUSTOMER = 100;
    private static final int ACTION_ORDER_LIST = 101;
    private static final int ACTION_PATH = 102;
    private static final int ACTION_CUS_LIST = 103;
    public static final int ACTION_IMAGE = 104;
    private static final int ACTION_LOCK_DATE = 105;
    // Trạng thái đơn hàng
    public static final int STATUS_ALL = -1;
    /**
     * Order status codes; onEvent compares saleOrder.approved against STATUS_DENY.
     */
    public static final int STATUS_WAITING_PROCESS = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DENY = 2;
    public static final int STATUS_CANCEL = 3;
    public static final int STATUS_NOT_SEND = 10;
    public static final int STATUS_OVERDATE = 10;
    /**
     * Request code that barcodeAction's integrator passes to startActivityForResult and that
     * onActivityResult matches, so the scan result comes back to this fragment.
     */
    public final int RQ_SCAN_BARCODE_QRCODE = 49374;

    /**
     * Values for currentCalender, which onTouch sets so that updateDate knows whether the picked
     * date goes into edTN or edDN.
     */
    private static final int DATE_FROM_CONTROL = 1;
    private static final int DATE_TO_CONTROL = 2;
    public static final int ACTION_DELETE = 2;
    private static final int ACTION_DELETE_ORDER_SUCCESS = 1;
    private static final int ACTION_DELETE_ORDER_FAIL = 2;
    private static final int ACTION_EDIT_ORDER_SUCCESS = 3;
    private static final int ACTION_EDIT_ORDER_FAIL = 4;
    private static final int ACTION_COPY_ORDER_SUCCESS = 5;
    private static final int ACTION_COPY_ORDER_FAIL = 6;
    //map action
    public static final int MAP_ACTION = 0;
    //note action
    public static final int NOTE_ACTION = 1;

    //detail action
    public static final int DETAIL_ACTION = 2;
    public static final int LIST_ACTION = 3;
    //refresh map action
    public static final int REFRESH_ACTION = 4;

    LinearLayout llShopStaff;

    ArrayAdapter adapterState;
    String from_date;
    String to_date;
    /**
     * Which date field opened the picker; stays 0 until the first touch, and updateDate writes
     * into neither field while it is 0.
     */
    private int currentCalender;
    TextView tvHideShowFilter;
    /**
     * References to the most recently started tasks; each start replaces the stored reference.
     */
    private OrderList mAuthTask = null;
    private CustomerFromShopTask mCustomerFromShopTask = null;
    private DeleteOrderList mDelete;
    private ListReasonDeleteOrder mListReason;
    /**
     * Last date picked; mMonth keeps the zero-based month as DatePicker reports it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Read when the reason popup is built: a radio is pre-checked when its hint equals any value
     * in this map, and the keys are ignored.
     */
    private Map<String, String> myMap = new HashMap<String, String>();
    /**
     * Parser instance, replaced with a new one on each successful OrderList load before
     * parseFromMessage is called on it.
     */
    ListOrderDriverCheckerDTO listMngDTO = new ListOrderDriverCheckerDTO();
    /**
     * Rows of the table; OrderList replaces the whole list from its background thread and
     * renderLayout then numbers and draws each entry.
     */
    ArrayList<ListOrderDriverCheckerDTO> ListOrderDriverCheckerDTOS = new ArrayList<ListOrderDriverCheckerDTO>();
    /**
     * Labels are resolved through StringUtil once, when the fragment is constructed.
     */
    private String[] arrLineChoose = {
            StringUtil.getString(R.string.TEXT_ALL),
            StringUtil.getString(R.string.TEXT_IN_ROUTE_CAP),
            StringUtil.getString(R.string.TEXT_OUT_ROUTE_CAP) };
    /**
     * -1 in these selections means no filter, matching STATUS_ALL and BILL_CATEGORY_ALL.
     */
    private int selectedState = -1;
    private int selectedLine = -1;
    private int selectedBillCategory = -1;
    /**
     * True until a GET_SALE_ORDER result arrives or the user leaves for an order or customer
     * screen; it is also sent as isRequestFirst with the combobox request.
     */
    private boolean isFirstLoad = true;
    private boolean getListLog = false;
    private boolean isVisible = false;
    /**
     * Empty until a NOTIFY_REFRESH_VIEW broadcast sets it to the profile's inherit shop id; it is
     * sent with the combobox request and with the supervisor order view.
     */
    private String textShopId = "";
    private int indexSPShop = 0;
    ListComboboxShopStaffDTO combobox;
    int currentNVBH = -1;
    /**
     * Read once when the fragment is constructed, so the profile and its user data must already be
     * present; OrderList sends it as p2 and getCustomerFromShop passes it as the staff filter.
     */
    private long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    private boolean isUpdateData = false;

    /**
     * -1 marks a fresh search; handleVinamilkTableloadMore sets it to the paging control's current
     * page.
     */
    int currentPage = -1;
    private Spinner spShop;
    View llSearch;
    LinearLayout llvgFilter;
    boolean isBack = false;
    private String[] arrMaNPP;
    private LinearLayout llBarcode;
    private ImageView ivBarcode;
    /**
     * Column sort settings, built once in onCreate and handed to initHeaderTable each time the
     * table is rebuilt.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    /**
     * Shop id read once at construction; deleteOrder and getCustomerFromShop use it, while
     * getListOrderAPI reads the shop id from the profile again on each call.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * Parallel lists filled by CustomerFromShopTask: index j of each holds the name and the id of
     * the same staff row.
     */
    List<String> lstStaffName = new ArrayList<String>();
    List<String> lstStaffId = new ArrayList<String>();
    public int indexSelected = -1;
    /**
     * Index to select after the staff spinner is rebuilt; below zero means the first entry.
     */
    public int indexStaffSelected = -1;
    /**
     * Reason popup, created anew on each successful ListReasonDeleteOrder run and dismissed by
     * either of its buttons.
     */
    PopupWindow popupWindow;
    /**
     * Reset by barcodeAction before each scan and set from the scan contents in onActivityResult.
     */
    private String barCodeResult = "";
    private int barCodeNumber = 0;
    public String[] mArrShopId;
    public String[] mArrShopName;

    /**
     * Creates the fragment with its arguments set through setArguments, so Android can restore
     * them when it recreates the fragment.
     */
    public static ListOrderDriverChecker newInstance(Bundle b) {
        ListOrderDriverChecker f = new ListOrderDriverChecker();
        f.setArguments(b);
        return f;
    }

    /**
     * Escapes a value placed inside a JSON string literal of a request body
     */
    private static String escapeJson(String value) {
        // A null value is written without quotes, so inside the body's quotes it becomes the four
        // characters null; for example a null note gives "p4":"null".
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b becomes a\"b, while the other order would give a\\"b and end
        // the JSON string early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView, so lstSortInfo is ready before any
        // table header is made; each entry pairs two numbers, and the first two use the
        // case-insensitive builder call.
        lstSortInfo =
                new DMSListSortInfoBuilder()
                        .addInfoCaseUnSensitive(2, 1)
                        .addInfoCaseUnSensitive(3, 2)
                        .addInfo(5, 23)
                        .addInfo(6, 6)
                        .addInfo(7, 5)
                        .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated unattached and passed to the base class as its container; the
        // base class's result, not this layout, is returned as the fragment's view.
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.layout_list_order_driver, container, false);
        View result = super.onCreateView(inflater, view, savedInstanceState);
        // initView must run before the date fields are read below and before getListOrderAPI,
        // because OrderList reads edTN and edDN.
        hideHeaderview();
        initView(view);
        parent.setTitleName(StringUtil.getString(R.string.TITLE_MODULE_LIST_ORDER));
        PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_DANHSACHDONHANG);
        // On the first creation, from_date and to_date take the date fields' text, which initView
        // has just set to the current date, so the first load covers only today.
        if (isFirstLoad && currentPage < 0) {
            getListLog = true;
            from_date = edTN.getText().toString().trim();
            to_date = edDN.getText().toString().trim();
        }

        // The list loads on every view creation, including when the user comes back to this
        // screen.
        getListOrderAPI();

        return result;
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * Looks up the date fields, table, search button and barcode row, sets both dates to the
     * current date and points their touch, click and table listeners at this fragment.
     */
    private void initView(View v) {
        edTN = (VNMEditTextClearable) PriUtils.getInstance()
                .findViewByIdGone(v, R.id.edTN,
                        PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUNGAY,
                        0);
        edDN = (VNMEditTextClearable) PriUtils.getInstance()
                .findViewByIdGone(v, R.id.edDN,
                        PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY,
                        0);
        // Touching a date field goes to onTouch, which opens the date picker instead of leaving
        // the text to be typed.
        PriUtils.getInstance().setOnTouchListener(edTN, this);
        edTN.setIsHandleDefault(false);
        edTN.setText(DateUtils.getCurrentDate());
        PriUtils.getInstance().setOnTouchListener(edDN, this);
        edDN.setIsHandleDefault(false);
        edDN.setText(DateUtils.getCurrentDate());
        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);
        btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v,
                R.id.btSearch, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
        PriUtils.getInstance().setOnClickListener(btSearch, this);

        llBarcode = (LinearLayout) v.findViewById(R.id.llBarcode);
        ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
        ivBarcode.setOnClickListener(this);
    }

    /**
     * Rebuilds the table from scratch: all data and the header are cleared, the header is made
     * from a template row with a null listener, and each DTO is added as a clickable row with this
     * fragment as its listener.
     */
    private void renderLayout(){
        tbOrder.clearAllDataAndHeader();
        initHeaderTable(tbOrder, new ListOrderDriverCheckerRow(parent, null), lstSortInfo, this);

        if (ListOrderDriverCheckerDTOS != null) {
            // Row numbers start at 1: three DTOs give rows numbered 1, 2 and 3.
            int pos = 1;
            for (ListOrderDriverCheckerDTO dto : ListOrderDriverCheckerDTOS) {
                ListOrderDriverCheckerRow row = new ListOrderDriverCheckerRow(parent, this);
                row.setClickable(true);
                row.renderLayout(pos, dto);
                pos++;
                tbOrder.addRow(row);
            }
        }
    }
    /**
     * Asks SupervisorController for the shop and staff combobox data; receiveBroadcast calls it
     * only when the profile's inherit specific type is 2, and the loading dialog is shown before
     * the request goes out.
     */
    private void getListCombobox() {

        parent.showLoadingDialog();
        Bundle b = new Bundle();
        b.putSerializable("data", combobox);
        b.putString("shopId", textShopId);
        // The staff owner id is read from the profile again, not from the staffId field.
        b.putString("staffOwnerId", String.valueOf(GlobalInfo
                .getInstance().getProfile().getUserData().getInheritId()));
        b.putBoolean("order", true);
        b.putBoolean("isAll", true);
        b.putBoolean("isRequestFirst", isFirstLoad);
        b.putBoolean("isStaffOwnerId", false);
        handleViewEvent(b, ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF,
                SupervisorController.getInstance());
    }


    /**
     * Handles results from controller requests: GET_SALE_ORDER reruns the search path, and
     * ACTION_CREATE_RETURN_ORDER reports success, logs the action and refreshes the screen; any
     * other action goes to the base class.
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        switch (e.action) {
            case ActionEventConstant.GET_SALE_ORDER:
                // Clearing the flags before onClick means the rerun search is not treated as a
                // first load; onClick validates the dates and reloads through OrderList.
                getListLog = false;
                isFirstLoad = false;
                onClick(btSearch);
                requestInsertLogKPI(HashMapKPI.NVBH_DANHSACHDONHANG, e);
                break;
            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER:
                Bundle b = (Bundle) e.viewData;
                // The order is the one createReturnOrder put under the key order.
                final SaleOrderViewDTO viewDTO = (SaleOrderViewDTO) b.getSerializable("order");
                // The dialogs and the action log are skipped when the fragment has no parent, but
                // the refresh broadcast below still runs.
                if (parent != null) {
                    parent.closeProgressDialog();
                    parent.showDialog(StringUtil.getString(R.string.TEXT_RETURN_ORDER_SUCCESS));
                    parent.requestInserActionLog(DateUtils.now(), "7", String.valueOf(viewDTO.saleOrder.saleOrderId), viewDTO.customer.customerId, String.valueOf(viewDTO.saleOrder.isVisitPlan), viewDTO.customer.lat, viewDTO.customer.lng, viewDTO.saleOrder.routingId);
                }
                // NOTIFY_REFRESH_VIEW reloads only if the fragment is visible, as checked in
                // receiveBroadcast.
                receiveBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, null);
                break;

            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    /**
     * Starts a ZXing scan; the anonymous subclass sends startActivityForResult through this
     * fragment with RQ_SCAN_BARCODE_QRCODE, so the result reaches this fragment's
     * onActivityResult.
     */
    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;
        IntentIntegrator integrator = new IntentIntegrator(getActivity()) {
            @Override
            protected void startActivityForResult(Intent intent, int code) {
                ListOrderDriverChecker.this.startActivityForResult(intent, RQ_SCAN_BARCODE_QRCODE);
            }
        };
        integrator.initiateScan();
    }

    /**
     * Only the scan request code is handled; other results are left to the base class call above.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RQ_SCAN_BARCODE_QRCODE:
                IntentResult result = IntentIntegrator.parseActivityResult(
                        requestCode, resultCode, data);
                // A cancelled scan or one with empty contents shows a fixed message and opens
                // nothing.
                if (result != null && result.getContents() != null && !result.getContents().equals("")) {
                    parent.showLoadingDialog();
                    barCodeResult = result.getContents();
                    Bundle b = new Bundle();
                    b.putString("barcoderesult", barCodeResult);
                    // A scan names a package, not one of the listed orders, so no order number
                    // goes with it, as with a tapped row.
                    b.putString("ordernumber", "");
                    // Opens the delivery info screen through DriverController with the scanned
                    // text under barcoderesult.
                    handleSwitchFragment(b, ActionEventConstant.GO_INFO_ORDER_DELIVERY,
                            DriverController.getInstance());
                } else {
                    parent.showDialog("Không tìm thấy sản phẩm!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the progress dialog for every failed request before choosing a message by action.
     */
    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        parent.closeProgressDialog();

        switch (e.action) {

            // A delete failure from the controller path shows the same text as a failed
            // DeleteOrderList.
            case ActionEventConstant.DELETE_SALE_ORDER: //for delete
                parent.showDialog(StringUtil.getString(R.string.TEXT_DELETE_ORDER_FAIL));
                break;
            case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER:
                if (parent != null) {
                    parent.closeProgressDialog();
                }
                super.handleErrorModelViewEvent(modelEvent);
                break;

            // A failed return order still refreshes the list, but only when the fragment has a
            // parent.
            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER:
                if (parent != null) {
                    parent.closeProgressDialog();
                    super.handleErrorModelViewEvent(modelEvent);
                    receiveBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, null);
                }
                break;

            // A failed list load shows a general error dialog and leaves the table as it was.
            case ActionEventConstant.GET_SALE_ORDER:
                parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
                break;
            default:
                super.handleErrorModelViewEvent(modelEvent);
                break;

        }
    }

    /**
     * Spinner selection changes start no request; only the search button and the other reload
     * paths load data.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view,
                               int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The search button validates both date fields and reloads the list; a click on the barcode
     * image starts a scan, and other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == btSearch) {
            // Resetting currentPage and, in updateSearchValue, the paging control to page 1 makes
            // the new search start from the first page.
            currentPage = -1;
            GlobalUtil.forceHideKeyboard(parent);
            updateSearchValue();
            Pattern pattern = Pattern.compile(StringUtil
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));
            Matcher matcherFrom = null;
            String dateFromParams = "";
            String dateToParams = "";
            // An empty field is allowed and skips its check; a non-empty field must match
            // TEXT_DATE_TIME_PATTERN and parse, or a syntax error dialog is shown and nothing is
            // sent.
            if (!StringUtil.isNullOrEmpty(edDN.getText().toString().trim())) {
                matcherFrom = pattern.matcher(edDN.getText().toString()
                        .trim());
                if (matcherFrom.matches()) {
                    try {
                        // The text is trimmed first, so the trailing space that updateDate appends
                        // does not break the match; the yyyy-MM-dd result serves only the order
                        // check below.
                        dateToParams = StringUtil.dateToString(StringUtil.stringToDate(edDN.getText()
                                .toString().trim(), ""), "yyyy-MM-dd");
                    } catch (Exception e) {
                        // khong ve server truoc
                        parent.showDialog(StringUtil
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return;
                    }
                } else {
                    // khong ve server truoc
                    parent.showDialog(StringUtil
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }

            // Same check for the from field; its converted value goes into dateFromParams.
            if (!StringUtil.isNullOrEmpty(edTN.getText().toString().trim())) {
                Matcher matcherTo = pattern.matcher(edTN.getText().toString()
                        .trim());
                if (matcherTo.matches()) {
                    try {
                        dateFromParams = StringUtil.dateToString(StringUtil.stringToDate(edTN.getText()
                                .toString().trim(), ""), "yyyy-MM-dd");
                    } catch (Exception e) {
                        // khong ve server truoc
                        parent.showDialog(StringUtil
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return;
                    }
                } else {
                    // khong ve server truoc
                    parent.showDialog(StringUtil
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }

            // The range check runs only when both dates are filled; when compareDate returns 1 for
            // from against to, a dialog with only a close button appears and no request is made.
            if (!StringUtil.isNullOrEmpty(dateToParams)
                    && !StringUtil.isNullOrEmpty(dateFromParams)
                    && DateUtils.compareDate(dateFromParams, dateToParams) == 1) {
                GlobalUtil.showDialogConfirm(this, parent,
                        StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID_2),
                        StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), 0,
                        null, false);
            } else {
                // OrderList then sends the fields' own text, not the yyyy-MM-dd values built
                // above.
                getListOrderAPI();

            }
        } else {
            if (v == ivBarcode) {
                barcodeAction();
            }
        }
    }

    /**
     * Moves paging back to page 1 and copies the trimmed date texts into from_date and to_date.
     */
    private void updateSearchValue() {
        tbOrder.getPagingControl().setCurrentPage(1);
        from_date = edTN.getText().toString().trim();
        to_date = edDN.getText().toString().trim();
    }

    /**
     * Cap nhat lai ngay
     */
    public void updateDate(int mDay, int mMonth, int mYear) {
        // The values are kept so later calls can see the last picked date.
        this.mDay = mDay;
        this.mMonth = mMonth;
        this.mYear = mYear;
        String sDay = String.valueOf(mDay);
        // The month is zero-based from DatePicker, hence the +1; day 7 with month 8 becomes
        // "07/09/" followed by the year and a trailing space.
        String sMonth = String.valueOf(mMonth + 1);
        if (this.mDay < 10) {
            sDay = "0" + sDay;
        }
        if (this.mMonth + 1 < 10) {
            sMonth = "0" + sMonth;
        }
        // Only the field recorded by onTouch is updated, and its text color is set back to black.
        if (currentCalender == DATE_FROM_CONTROL) {
            edTN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edTN.setText(new StringBuilder().append(sDay).append("/")
                    .append(sMonth).append("/").append(this.mYear).append(" "));
        }

        if (currentCalender == DATE_TO_CONTROL) {
            edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edDN.setText(new StringBuilder().append(sDay).append("/")
                    .append(sMonth).append("/").append(this.mYear).append(" "));
        }
    }

    /**
     * Paging asks for more rows: the current page is stored and the whole list is reloaded through
     * OrderList.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        if (control == tbOrder) {
            currentPage = tbOrder.getPagingControl().getCurrentPage();
            getListOrderAPI();
        }
    }

    /**
     * Menu items dispatch on the ACTION_ codes; other controls use event 1 to fetch delete
     * reasons, 3 to open an order in state 3 and 5 to open it in state 4, and then also pass the
     * event to the base class.
     */
    @Override
    public void onEvent(int eventType, View control, Object data) {
        if (control instanceof MenuItem) {
            if (ACTION_PATH == eventType) {
                gotoCustomerRouteView();
            }
            if (ACTION_CUS_LIST == eventType) {
                gotoCustomerList();
            }
            if (ACTION_CREATE_CUSTOMER == eventType) {
                gotoListCustomerCreated();
            }
            if (ACTION_LOCK_DATE == eventType) {
                handleSwitchFragment(null, ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW,
                        SaleController.getInstance());
            }
            if (ACTION_IMAGE == eventType) {
                handleSwitchFragment(null, ActionEventConstant.GO_TO_IMAGE_LIST,
                        SaleController.getInstance());
            }

        } else {
            switch (eventType) {
                case 1:
                    // The reason popup is built when ListReasonDeleteOrder finishes, and the
                    // actual delete waits for the user's choice in it.
                    getListReasonDeleteOrder((SaleOrderViewDTO) data);
                    break;
                case 3: {
                    SaleOrderViewDTO saleOrderViewDTO = (SaleOrderViewDTO) data;
                    if ((saleOrderViewDTO.saleOrder.approved != -1
                            || DateUtils.compare(
                            saleOrderViewDTO.saleOrder.orderDate,
                            DateUtils.now(), "yyyy-MM-dd") != 0)
                            && saleOrderViewDTO.saleOrder.approved == STATUS_DENY) {
                        DateUtils.compare(
                                saleOrderViewDTO.saleOrder.maxApproved,
                                DateUtils.now(), "yyyy-MM-dd");
                    }
                    // Opens the order with state 3; gotoViewOrder may replace the state with 1 for
                    // inherit specific type 2.
                    gotoViewOrder(
                            String.valueOf(saleOrderViewDTO.getSaleOrderId()),
                            saleOrderViewDTO.customer,
                            3,
                            saleOrderViewDTO.saleOrder.staffId);
                }
                break;

                case 5:
                    // Same as event 3, but the order opens with state 4.
                    SaleOrderViewDTO saleOrderViewDTO = (SaleOrderViewDTO) data;
                    gotoViewOrder(
                            String.valueOf(saleOrderViewDTO.getSaleOrderId()),
                            saleOrderViewDTO.customer,
                            4,
                            saleOrderViewDTO.saleOrder.staffId);
                    break;

                default:
                    break;
            }
            super.onEvent(eventType, control, data);
        }
    }

    /**
     * Opens the customer route map through SaleController; isShow is passed as the string true,
     * not as a boolean.
     */
    private void gotoCustomerRouteView() {
        Bundle extras = new Bundle();
        extras.putString("isShow", "true");
        extras.putString("INTENT_MAP_TITLE",
                StringUtil.getString(R.string.TEXT_POSITION));
        handleSwitchFragment(extras,
                ActionEventConstant.GO_TO_CUSTOMER_ROUTE,
                SaleController.getInstance());
    }

    /**
     * den danh sach khach hang
     *
     */

    private void gotoCustomerList() {
        // Passes no arguments, so the target screen gets a null bundle.
        handleSwitchFragment(null, ActionEventConstant.GET_CUSTOMER_LIST,
                SaleController.getInstance());
    }

    /**
     * deleteorder
     *
     * @param saleOrderViewDTO
     */
    private void deleteOrder(SaleOrderViewDTO saleOrderViewDTO, String note) {
        // A null order does nothing and shows no dialog; otherwise a non-cancelable progress
        // dialog stays up until DeleteOrderList's onPostExecute closes it.
        if (saleOrderViewDTO != null) {
            parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
            // Uses this fragment's shopId field together with the order's own staff id and sale
            // order id.
            mDelete = new DeleteOrderList(this, shopId, saleOrderViewDTO.saleOrder.staffId, saleOrderViewDTO.saleOrder.saleOrderId, note);
            mDelete.execute((Void) null);
        }
    }

    public void gotoCustomerInfo(long cusId) {
        // Clearing isFirstLoad keeps onCreateView from treating the return to this screen as a
        // first load.
        isFirstLoad = false;
        Bundle b = new Bundle();
        b.putString("cusID", String.valueOf(cusId));
        handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_INFO,
                SaleController.getInstance());
    }

    /**
     * Packs the order and customer fields into a bundle and opens either the supervisor order view
     * or the sale order view; customer must not be null, since its fields are read directly.
     */
    private void gotoViewOrder(String saleOrderId, CustomerDTO customer,
                               int state, int staffId) {
        isFirstLoad = false;
        Bundle b = new Bundle();
        b.putString("orderId", saleOrderId);
        b.putString("cusID",
                String.valueOf(customer.customerId));
        b.putString("cusCode", customer.customerCode);
        b.putString("customer add", customer.address);
        b.putString("cusName",customer.getCustomerName());
        b.putInt("cusTypeID",
                customer.getCustomerTypeId());
        b.putString("cashierStaffId", customer.cashierStaffID);
        b.putString("deliveryId", customer.deliverID);
        b.putInt("staffId",
                staffId);
        // For inherit specific type 2 the state is forced to 1 and textShopId is added; every
        // other type gets the state passed in.
        if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType()
                == 2){
            b.putInt("state", 1);
            b.putString("shopId", textShopId);
            handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW,
                    SupervisorController.getInstance());
        }else{
            b.putInt("state", state);
            handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_VIEW,
                    SaleController.getInstance());
        }
    }

    /**
     * Routes row events: the map event opens a maps intent for the row's coordinates, the info
     * event opens delivery info, and the two change events open the PO change list and its detail.
     */
    @Override
    public void handleVinamilkTableRowEvent(int actionEventCode,
                                            View control, Object data) {
        switch (actionEventCode) {
            case ActionEventConstant.GO_TO_GOOGLE_MAP_DRIVER:
                ListOrderDriverCheckerDTO dto = (ListOrderDriverCheckerDTO) data;
                // The destination is the row's lat and lng joined by a comma, so lat 10.5 and lng
                // 106.7 give daddr=10.5,106.7; the intent leaves the app for any handler of that
                // URL.
                Intent intentDetail = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + dto.latLng.lat + "," + dto.latLng.lng));
                startActivity(intentDetail);
                break;

            case ActionEventConstant.GO_INFO_ORDER_DR:
                ListOrderDriverCheckerDTO poCustomerDTO = (ListOrderDriverCheckerDTO) data;
                Bundle b = new Bundle();
                // The row's address field is sent under barcoderesult, the same key a scan fills,
                // and no ordernumber is added here.
                b.putString("barcoderesult", poCustomerDTO.address);
                handleSwitchFragment(b, ActionEventConstant.GO_INFO_ORDER_DELIVERY,
                        DriverController.getInstance());
                break;
            case ActionEventConstant.GO_LIST_PO_CHANGE:
                gotoListPo((ListOrderDriverCheckerDTO) data);
                break;
            case ActionEventConstant.GO_TO_LIST_ORDER_CHANGE:
                gotoListPOChangeDetail((String) data);
                break;
            default:
                break;
        }
    }

    /**
     * The barcode text comes straight from the row event data, cast to String.
     */
    private void gotoListPOChangeDetail(String barcode) {
        Bundle b = new Bundle();
        b.putString("barcode", barcode);
        handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, DriverController.getInstance());
    }

    /**
     * Passes the date fields' raw text and the row's order number to the checker's PO change list.
     */
    private void gotoListPo(ListOrderDriverCheckerDTO item) {
        Bundle b = new Bundle();
        b.putString("fromDate", edTN.getText().toString().trim());
        b.putString("toDate", edDN.getText().toString().trim());
        b.putString("ordernumber", item.order_number);
        handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_PO_CHANGE_CHECKER, CheckerController.getInstance());
    }

    /**
     * A refresh reloads only while the fragment is visible: paging, the back flag and sorting are
     * reset, and the shop id is read again from the profile.
     */
    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (this.isVisible()) {
                    currentPage = -1;
                    isBack = false;
                    this.textShopId = String.valueOf(GlobalInfo.getInstance()
                            .getProfile().getUserData().getInheritShopId());
                    this.isUpdateData = true;
                    tbOrder.resetSortInfo();
                    getListLog = true;
                        // Inherit specific type 2 loads the shop and staff combobox; other types
                        // load the list straight away.
                        if(GlobalInfo.getInstance()
                                .getProfile().getUserData().getInheritSpecificType()
                                == 2){
                            this.getListCombobox();
                        }else{
                            getListOrderAPI();
                        }
                    // The search path then runs as well, validating the dates and starting another
                    // OrderList load.
                    onClick(btSearch);
                }
                break;
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    /**
     * Lets the clearable field handle the touch first; if it does not consume it, records which
     * field was touched and opens the date picker seeded with that field's text.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == edTN) {
            if (edTN.onTouchEvent(event)) {
                return true;
            }
            currentCalender = DATE_FROM_CONTROL;
            parent.showDatePickerDialog(edTN.getText().toString(), true, this);
        }
        if (v == edDN) {
            if (edDN.onTouchEvent(event)) {
                return true;
            }
            currentCalender = DATE_TO_CONTROL;
            parent.showDatePickerDialog(edDN.getText().toString(), true, this);
        }
        // Returning true in every case consumes the touch, so the field gets no further handling
        // of it.
        return true;
    }

    /**
     * Asks SaleController to create a return order; the result comes back to handleModelViewEvent
     * or handleErrorModelViewEvent under ACTION_CREATE_RETURN_ORDER.
     */
    void createReturnOrder(SaleOrderViewDTO saleOrderViewDTO) {
        parent.showLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", saleOrderViewDTO);
        handleViewEvent(bundle,
                ActionEventConstant.ACTION_CREATE_RETURN_ORDER,
                SaleController.getInstance(), true);
    }


    private void gotoListCustomerCreated() {

        handleSwitchFragment(null,
                ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED,
                SaleController.getInstance());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The picker gives year, month and day, and updateDate takes them in the order day, month,
        // year.
        updateDate(dayOfMonth, monthOfYear, year);
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
        // Any sort change reloads the whole list through OrderList.
        getListOrderAPI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches the cancel reasons using the order's own shop and staff ids; a null order or
     * saleOrder ends in the caught exception, and no popup appears.
     */
    public void getListReasonDeleteOrder(SaleOrderViewDTO dataList){
        try {
            mListReason = new ListReasonDeleteOrder(this, dataList.saleOrder.shopId, dataList.saleOrder.staffId, dataList);
            mListReason.execute((Void) null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog that OrderList's onPostExecute closes; each call
     * starts a new task and replaces mAuthTask.
     */
    public void getListOrderAPI() {
        try {
            parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
            // The shop id is read from the profile on each call, and the staffId field is passed
            // as the task's supervisorId.
            mAuthTask = new OrderList(this, GlobalInfo.getInstance().getProfile()
                    .getUserData().getShopManaged().shopId, staffId);
            mAuthTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getCustomerFromShop() {
        try {
            // Uses the shopId and staffId fields; the spinner is filled when the task finishes.
            mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, staffId);
            mCustomerFromShopTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the staff spinner from lstStaffName and selects indexStaffSelected, or the first
     * entry when none is set.
     */
    public void loadCustomerFromShop() {
        String[] TNames = new String[lstStaffName.size()];

        // The old adapter is removed before the new one is set.
        spNVBH.setAdapter(null);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(parent,
                R.layout.simple_spinner_item, lstStaffName.toArray(TNames));
        spNVBH.setAdapter(spinnerAdapter);
        if (indexStaffSelected < 0) {
            spNVBH.setSelection(0);
        } else {
            spNVBH.setSelection(indexStaffSelected);
        }
    }

    /**
     * Background request for the order list; doInBackground fetches and parses, and onPostExecute
     * on the UI thread redraws the table or reports the error.
     */
    public class OrderList extends AsyncTask<Void, Void, Boolean> {

        private final ListOrderDriverChecker parent;
        private final long shopId;
        /**
         * Stored but not read; the request body takes p2 from the fragment's staffId field.
         */
        private final long supervisorId;

        OrderList(ListOrderDriverChecker parent, long sId, long supervisorId) {
            shopId = sId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        /**
         * Posts the order_list message with the shop, staff, date range and display name, and
         * returns true only for a 200 response whose body parses to a non-null MessageResult.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();

                // Both the socket and the connection timeout use Constants.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                // The date texts are read from the fields here, not from the values built and
                // checked in onClick.
                from_date = edTN.getText().toString().trim();
                to_date = edDN.getText().toString().trim();

                String staffCode = GlobalInfo.getInstance().getProfile()
                        .getUserData().getDisplayName();

                // With shopId 12 and staffId 34 the params begin "p1":"12","p2":"34"; the dates go
                // in as typed and only p7 passes through escapeJson, while p5 is empty and p6 is
                // -1.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_DELIVERY.order_list\", \"PARAMS\": [{\"p1\":\"" +
                        shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" +
                        from_date + "\",\"p4\":\"" +
                        to_date + "\",\"p5\":\"" +
                        "" + "\",\"p6\":\"" + "-1" + "\",\"p7\":\"" + escapeJson(staffCode) + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(
                        data.getBytes("UTF-8"));

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder s = new StringBuilder();

                // A null response or any status other than 200 falls through to false, as does any
                // exception.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner input = new Scanner(in);

                    // Lines are joined without separators before parsing.
                    while (input.hasNext()) {
                        s.append(input.nextLine());
                    }

                    in.close();
                    input.close();

                    Gson gson = new Gson();
                    // An empty body makes Gson return null, which is reported as a failure.
                    MessageResult messageResult = gson.fromJson(s.toString(), MessageResult.class);

                    if (messageResult == null) {
                        return false;
                    }

                    // The row list is replaced only after a successful parse, so a failed load
                    // leaves the previous rows in place.
                    listMngDTO = new ListOrderDriverCheckerDTO();
                    ListOrderDriverCheckerDTOS = listMngDTO.parseFromMessage(messageResult);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs on the UI thread: success redraws the table before closing the progress dialog, and
         * failure closes it and shows a general error; parent.parent is the host of the fragment.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    parent.renderLayout();
                    parent.parent.closeProgressDialog();
                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background request for the shop's staff list; it fills lstStaffName and lstStaffId, and
     * onPostExecute rebuilds the staff spinner from them.
     */
    public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {

        private final ListOrderDriverChecker parent;
        private final long shopId;
        private final long supervisorId;

        CustomerFromShopTask(ListOrderDriverChecker parent, long sId, long supervisorId) {
            shopId = sId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                // The body carries only the shop id and the supervisorId passed in, as p1 and p2.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\"" +
                        shopId + "\",\"p2\":\"" + supervisorId + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(
                        data.getBytes("UTF-8"));

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder s = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner input = new Scanner(in);

                    while (input.hasNext()) {
                        s.append(input.nextLine());
                    }

                    in.close();
                    input.close();

                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(s.toString(), MessageResult.class);

                    if (messageResult == null) {
                        return false;
                    }

                    List<DataResult> listData = messageResult.getData();
                    // No result sets counts as success without clearing the lists, so the spinner
                    // is rebuilt with the previous entries.
                    if ((listData == null || (listData != null && listData.size() == 0)))
                        return true;

                    // Only the first result set is read; in each row, column 0 is the id and
                    // column 3 the name, so a row ["7", a, b, "Lan"] adds id "7" and name "Lan" at
                    // the same index.
                    List resultData = listData.get(0).getResultData();
                    // The lists are cleared just before refilling so names and ids stay aligned by
                    // index.
                    lstStaffName.clear();
                    lstStaffId.clear();
                    for (int j = 0; j < resultData.size(); j++) {
                        lstStaffName.add(((List<Object>) resultData.get(j)).get(3).toString());
                        lstStaffId.add(((List<Object>) resultData.get(j)).get(0).toString());
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Success rebuilds the spinner; failure only prints a line and leaves the spinner
         * unchanged.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    parent.loadCustomerFromShop();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background request that deletes one sale order with the chosen reason as its note, then
     * reloads the list.
     */
    public class DeleteOrderList extends AsyncTask<Void, Void, Boolean> {

        private final ListOrderDriverChecker parent;
        private final long shopId;
        private final long staffId;
        private final long saleOrderId;
        private final String note;

        DeleteOrderList(ListOrderDriverChecker parent, long shopId, long staffId, long saleOrderId, String note) {
            this.saleOrderId = saleOrderId;
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.note = note;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                // The note is the reason text taken from the popup and is escaped so quotes or
                // backslashes in it keep the JSON valid; the ids are numbers and are inserted as
                // they are.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.order_delete\", \"PARAMS\": [{\"p1\":\"" +
                        shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + saleOrderId + "\",\"p4\":\"" + escapeJson(note) + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(
                        data.getBytes("UTF-8"));

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder s = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner input = new Scanner(in);

                    while (input.hasNext()) {
                        s.append(input.nextLine());
                    }

                    in.close();
                    input.close();

                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(s.toString(), MessageResult.class);

                    // Any non-null parsed response counts as success; its contents are not read.
                    if (messageResult == null) {
                        return false;
                    }


                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // On success the list reload shows its own progress dialog and redraws the
                    // table when it finishes, while the success message is shown at once.
                    parent.parent.closeProgressDialog();
                    parent.getListOrderAPI();
                    parent.parent.showDialog("Xóa đơn hàng thành công");
                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog(StringUtil.getString(R.string.TEXT_DELETE_ORDER_FAIL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the cancel reasons for an order and shows them in a popup with one radio row per
     * reason; the order is kept in dto so the Delete button can pass it to deleteOrder.
     */
    public class ListReasonDeleteOrder extends AsyncTask<Void, Void, Boolean> {

        private final ListOrderDriverChecker parent;
        private final long shopId;
        private final long staffId;
        private SaleOrderViewDTO dto;
        ListReasonDeleteOrder(ListOrderDriverChecker parent, long shopId, long staffId,  SaleOrderViewDTO dto) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.dto = dto;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(url);

                // Sends only the shop and staff ids; the reasons are not filtered by the order.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_ORDER.order_cancel_note_list\", \"PARAMS\": [{\"p1\":\"" +
                        shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(
                        data.getBytes("UTF-8"));

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                StringBuilder s = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner input = new Scanner(in);

                    while (input.hasNext()) {
                        s.append(input.nextLine());
                    }

                    in.close();
                    input.close();

                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(s.toString(), MessageResult.class);

                    if (messageResult == null) {
                        return false;
                    }
                    // A fresh ReportTableDTO is made on each run; with no result sets the task
                    // returns true and dataResult stays unset.
                    reportTableDTO = new ReportTableDTO();
                    List<DataResult> listData = messageResult.getData();

                    if ((listData == null || (listData != null && listData.size() == 0)))
                        return true;

                    // Only the first result set is kept; onPostExecute reads its rows by column
                    // name.
                    reportTableDTO.dataResult = listData.get(0);


                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * A false result shows nothing; on success the popup is built inside popup_window's
         * popupLayout and shown in the centre over the table.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    View popupView = parent.parent.getLayoutInflater().inflate(R.layout.popup_window, null);
                    popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
                    RelativeLayout popupLayout = (RelativeLayout) popupView.findViewById(R.id.popupLayout);
                    // Screen density is used to scale the title size; a density of 2.0 gives
                    // newPadding 16, which setTextSize takes as 16 sp.
                    final float scale = getActivity().getResources().getDisplayMetrics().density;
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, not density-independent units.
                    layoutParams.setMargins(100, 20, 100, 100);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(layoutParams);

                    TextView title = new TextView(getActivity());
                    title.setTypeface(null, Typeface.BOLD);
                    title.setText("Lí do hủy đơn hàng");
                    int newPadding = (int) (8.0f * scale);
                    title.setTextSize(newPadding);
                    title.setPadding(0, 0, 0, 50);
                    title.setTextColor(Color.BLACK);
                    linearLayout.addView(title);

                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    final TableLayout tableLayout = new TableLayout(getActivity());
                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

                    // Header row with the two column captions, added before the reason rows so it
                    // stays at the top.
                    TableRow row = new TableRow(getActivity());
                    row.setBackgroundResource(R.drawable.border_table_km);
                    row.setLayoutParams(params);

                    TextView productNameView = new TextView(getActivity());
                    productNameView.setText("Chọn");
                    productNameView.setTextColor(Color.BLACK);
                    productNameView.setTypeface(null, Typeface.BOLD);
                    productNameView.setPadding(10, 10, 10, 10);
                    productNameView.setLayoutParams(rowParams);

                    TextView hashTitle = new TextView(getActivity());
                    hashTitle.setText("Lí do");
                    hashTitle.setTextColor(Color.BLACK);
                    hashTitle.setTypeface(null, Typeface.BOLD);
                    hashTitle.setPadding(10, 10, 10, 10);
                    hashTitle.setLayoutParams(rowParams);

                    row.addView(productNameView);// Adding textView to tablerow.
                    row.addView(hashTitle);
                    tableLayout.addView(row);
                    // One row per reason: a radio button in the first cell and the reason text in
                    // the second.
                    for (int i = 0; i < reportTableDTO.dataResult.getResultData().size(); i++) {

                        TableRow row1 = new TableRow(getActivity());
                        row1.setBackgroundResource(R.drawable.border_table_km);
                        row1.setLayoutParams(params);

                        final RadioButton rd = new RadioButton(getActivity());
                        rd.setPadding(10, 10, 10, 10);
                        rd.setButtonDrawable(R.drawable.my_radio_button);
                        rd.setLayoutParams(rowParams);
                        // The radio's content description holds the row's PROMOTION_GROUP_ID
                        // value, which the click handler compares to tell the radios apart.
                        rd.setContentDescription(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_GROUP_ID"));

                        // Pre-checks the radio whose hint equals any value stored in myMap.
                        if (myMap.size() > 0) {
                            for (Map.Entry<String, String> entry : myMap.entrySet()) {
                                if (rd.getHint().toString().equals(entry.getValue().toString())) {
                                    rd.setChecked(true);

                                }
                            }

                        }

                        // Radios in separate TableRows are not grouped by Android, so a click
                        // clears every radio in the table and then checks the clicked one, leaving
                        // one choice at a time.
                        rd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int b = 0; b < tableLayout.getChildCount(); b++) {

                                    if (tableLayout.getChildAt(b) instanceof TableRow) {
                                        TableRow tableRow = (TableRow) tableLayout.getChildAt(b);
                                        for (int c = 0; c < tableRow.getChildCount(); c++) {
                                            if (tableRow.getChildAt(c) instanceof RadioButton) {
                                                RadioButton rdTemp = (RadioButton) tableRow.getChildAt(c);
                                                rdTemp.setChecked(false);

                                                if (rd.getContentDescription().toString().equals(rdTemp.getContentDescription().toString())) {
                                                    rdTemp.setChecked(false);
                                                }

                                            }
                                        }
                                    }


                                }
                                rd.setChecked(true);
                            }
                        });

                        TextView productNameTextView = new TextView(getActivity());
                        // The reason text comes from the GHICHU column; the Delete button later
                        // reads this TextView as the note.
                        productNameTextView.setText(reportTableDTO.dataResult.getValByColName(i, "GHICHU"));
                        productNameTextView.setTextColor(Color.BLACK);
                        productNameTextView.setPadding(10, 10, 10, 10);
                        productNameTextView.setLayoutParams(rowParams);


                        row1.addView(rd);
                        row1.addView(productNameTextView);// Adding textView to tablerow.
                        tableLayout.addView(row1); // Adding tablerow to tablelayout.
                    }

                    linearLayout.addView(tableLayout); // Adding tablelayout to linearlayout.

                    final RadioGroup rp = new RadioGroup(getActivity());

                    final LinearLayout linearLayout1 = new LinearLayout(getActivity());
                    WindowManager.LayoutParams myLayoutParams = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout1.setLayoutParams(myLayoutParams);
                    linearLayout1.setGravity(Gravity.CENTER);


                    Button dissmiss = new Button(getActivity());
                    dissmiss.setText("Đóng");
                    dissmiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    Button delete = new Button(getActivity());
                    delete.setText("Xóa đơn");
                    // Finds the checked radio and sends the text of the cell right after it as the
                    // note; this depends on each row adding the radio and then its text view, in
                    // that order.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int b = 0; b < tableLayout.getChildCount(); b++) {
                                if (tableLayout.getChildAt(b) instanceof TableRow) {
                                    TableRow tableRow = (TableRow) tableLayout.getChildAt(b);
                                    for (int c = 0; c < tableRow.getChildCount(); c++) {
                                        if (tableRow.getChildAt(c) instanceof RadioButton) {
                                            RadioButton rdTemp = (RadioButton) tableRow.getChildAt(c);
                                            TextView textName = (TextView) tableRow.getChildAt(c + 1);

                                            if (rdTemp.isChecked()) {
                                                String noteForCancelSuccess = textName.getText().toString();
                                                // Nothing is deleted when no radio is checked; the
                                                // popup is closed either way.
                                                deleteOrder(dto, noteForCancelSuccess);
                                            }
                                        }
                                    }
                                }
                            }

                            popupWindow.dismiss();

                        }
                    });

                    linearLayout1.addView(delete);
                    linearLayout1.addView(dissmiss);
                    linearLayout.addView(linearLayout1);
                    popupLayout.addView(linearLayout);
                    // The popup is not focusable and is centred over the order table.
                    popupWindow.showAtLocation(tbOrder, Gravity.CENTER, 0, 0);

                    // Closes the progress dialog once the popup is up.
                    parent.parent.closeProgressDialog();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
