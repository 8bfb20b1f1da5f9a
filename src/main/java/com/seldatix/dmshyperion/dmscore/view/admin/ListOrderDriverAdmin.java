/*
 * Shows a date-filtered list of delivery orders in a table and lets the user search it, scan a
 * package barcode, open related screens and cancel an order with a chosen reason. When the view is
 * created, both date fields are set to today and getListOrderAPI starts an OrderList task. That
 * task posts a JSON message to ServerPath.API_URL, parses the reply into ListOrderDriverAdminDTOS
 * and, back on the UI thread, calls renderLayout to rebuild tbOrder. Cancelling goes through
 * ListReasonDeleteOrder, which fills reportTableDTO and builds a popup whose delete button runs
 * DeleteOrderList; on success that task reloads the list. The background tasks write fragment
 * fields that their onPostExecute or later UI code reads.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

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
import com.seldatix.dmshyperion.dmscore.controller.AdminKhoController;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Serves as its own listener for clicks, spinner selection, control events, table row and paging
 * events, touches on the date fields, date-picker results and sort changes, so every one of those
 * callbacks below runs on this fragment.
 */
public class ListOrderDriverAdmin extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener,
        View.OnTouchListener, DatePickerDialog.OnDateSetListener, DMSColSortManager.OnSortChange {

    private Spinner spShop;
    public String[] mArrShopId;
    public String[] mArrShopName;


    /**
     * Order table: renderLayout clears and refills it, its paging control supplies currentPage on
     * load-more, and ListReasonDeleteOrder anchors its popup to it.
     */
    DMSTableView tbOrder;

    /**
     * Built once in onCreate and passed to initHeaderTable on every renderLayout, so each rebuilt
     * header gets the same sort setup.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    LinearLayout llShopStaff;
    LinearLayout llvgFilter;
    View llSearch;
    TextView tvHideShowFilter;
    private String[] arrMaNPP;
    /**
     * From-date field, set to today in initView; updateDate writes picked dates into it as
     * dd/MM/yyyy followed by a space, and readers trim that text.
     */
    VNMEditTextClearable edTN;
    /**
     * To-date field, handled the same way as edTN; onClick validates it before the from-date.
     */
    VNMEditTextClearable edDN;
    Button btReset;
    Button btSearch;
    /**
     * Set by onTouch to DATE_FROM_CONTROL or DATE_TO_CONTROL before the picker opens, so that
     * updateDate knows which field receives the chosen date.
     */
    private int currentCalender;
    /**
     * Holds the most recent OrderList task; each getListOrderAPI call replaces it with a new
     * instance, because an AsyncTask can be executed only once.
     */
    private OrderList mAuthTask = null;
    /**
     * Latest DeleteOrderList task, created by deleteOrder for each cancellation.
     */
    private DeleteOrderList mDelete = null;
    /**
     * Latest reason-list task, created by getListReasonDeleteOrder each time the cancel action is
     * chosen on a row.
     */
    private ListReasonDeleteOrder mListReason = null;
    /**
     * Cancel-reason popup created in ListReasonDeleteOrder.onPostExecute; the close and delete
     * buttons built there dismiss it through this field.
     */
    PopupWindow popupWindow;
    /**
     * Replaced with a new object each time ListReasonDeleteOrder parses a reply; its dataResult
     * holds the first result set and is what the popup loop reads reason rows from.
     */
    private ReportTableDTO reportTableDTO;
    /**
     * Request code passed to startActivityForResult by the overridden scanner launcher in
     * barcodeAction, and matched again in onActivityResult.
     */
    public final int RQ_SCAN_BARCODE_QRCODE = 49374;
    private static final int ACTION_DELETE_ORDER_SUCCESS = 1;
    private static final int ACTION_DELETE_ORDER_FAIL = 2;
    private static final int ACTION_EDIT_ORDER_SUCCESS = 3;
    private static final int ACTION_EDIT_ORDER_FAIL = 4;
    private static final int ACTION_COPY_ORDER_SUCCESS = 5;
    private static final int ACTION_COPY_ORDER_FAIL = 6;
    public static final int ACTION_DELETE = 2;
    /**
     * ACTION_PATH, ACTION_CUS_LIST, ACTION_CREATE_CUSTOMER, ACTION_IMAGE and ACTION_LOCK_DATE are
     * event types that onEvent checks when the event comes from a MenuItem.
     */
    private static final int ACTION_CREATE_CUSTOMER = 100;
    private static final int ACTION_ORDER_LIST = 101;
    private static final int ACTION_PATH = 102;
    private static final int ACTION_CUS_LIST = 103;
    public static final int ACTION_IMAGE = 104;
    private static final int ACTION_LOCK_DATE = 105;

    /**
     * Read while building the reason popup: when non-empty, a radio button whose hint equals any
     * value in this map starts checked.
     */
    private Map<String, String> myMap = new HashMap<String, String>();

    /**
     * Values for currentCalender that tell updateDate which date field to write.
     */
    private static final int DATE_FROM_CONTROL = 1;
    private static final int DATE_TO_CONTROL = 2;
    /**
     * Parser object; OrderList replaces it on each successful reply and calls parseFromMessage on
     * it to produce the list below.
     */
    ListOrderDriverAdminDTO listMngDTO = new ListOrderDriverAdminDTO();
    /**
     * Rows rendered by renderLayout, one table row per element in list order; OrderList swaps in a
     * new list on each successful load.
     */
    ArrayList<ListOrderDriverAdminDTO> ListOrderDriverAdminDTOS = new ArrayList<ListOrderDriverAdminDTO>();
    private String[] arrLineChoose = new String[]{
            StringUtil.getString(R.string.TEXT_ALL),
            StringUtil.getString(R.string.TEXT_IN_ROUTE_CAP),
            StringUtil.getString(R.string.TEXT_OUT_ROUTE_CAP)};

    public static final int MAP_ACTION = 0;
    /**
     * Row event types: onEvent opens the cancel-reason popup for NOTE_ACTION and opens the order
     * with state 3 for LIST_ACTION.
     */
    public static final int NOTE_ACTION = 1;
    public static final int DETAIL_ACTION = 2;
    public static final int LIST_ACTION = 3;
    public static final int REFRESH_ACTION = 4;

    public static final int BILL_CATEGORY_ALL = -1;
    public static final int BILL_CATEGORY_PRESALE = 0;
    public static final int BILL_CATEGORY_VANSALE = 1;
    public static final int BILL_CATEGORY_RETURN_VANSALE = 2;

    private int selectedState = -1;
    private int selectedLine = -1;
    private int selectedBillCategory = -1;
    private int mDay;
    private int mMonth;
    private int mYear;
    /**
     * True until a GET_SALE_ORDER reply or a navigation to customer or order details sets it
     * false; onCreateView checks it together with currentPage, and getListCombobox sends it as
     * isRequestFirst.
     */
    private boolean isFirstLoad = true;
    /**
     * Set true when a fresh list is requested (first creation or a refresh broadcast) and cleared
     * when the GET_SALE_ORDER reply arrives.
     */
    private boolean getListLog = false;
    private boolean isVisible = false;

    private int indexSPShop = 0;
    /**
     * Shop id as text; receiveBroadcast sets it from the profile's inherited shop id, and it goes
     * into the combobox request and into the supervisor's order-view bundle.
     */
    private String textShopId = "";
    /**
     * Read once from the profile when the fragment is constructed; sent as p2 by OrderList and
     * passed to CustomerFromShopTask.
     */
    private long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    private boolean isUpdateData = false;
    /**
     * -1 marks a fresh search (set by onClick and receiveBroadcast); handleVinamilkTableloadMore
     * stores the paging control's page here before reloading.
     */
    int currentPage = -1;
    private LinearLayout llBarcode;
    private ImageView ivBarcode;
    boolean isBack = false;
    /**
     * Managed shop id read from the profile at construction; DeleteOrderList and
     * CustomerFromShopTask use it, while OrderList rereads the profile on each call.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;

    /**
     * Parallel to lstStaffId: CustomerFromShopTask fills both in the same loop, so index i in each
     * refers to the same staff row.
     */
    List<String> lstStaffName = new ArrayList<String>();
    List<String> lstStaffId = new ArrayList<String>();
    public int indexSelected = -1;
    /**
     * Index to select in spNVBH after its adapter is rebuilt; a negative value makes
     * loadCustomerFromShop select the first entry.
     */
    public int indexStaffSelected = -1;
    private CustomerFromShopTask mCustomerFromShopTask = null;
    Spinner spNVBH;

    /**
     * Text of the last scan; barcodeAction clears it, and onActivityResult stores the new content
     * here before forwarding it.
     */
    private String barCodeResult = "";
    private int barCodeNumber = 0;
    int i = 0;

    public static final int STATUS_ALL = -1;
    public static final int STATUS_WAITING_PROCESS = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DENY = 2;
    public static final int STATUS_CANCEL = 3;
    public static final int STATUS_OVERDATE = 10;
    public static final int STATUS_NOT_SEND = 10;

    ArrayAdapter adapterState;
    /**
     * Trimmed text of the two date fields, copied in onCreateView, updateSearchValue and OrderList
     * just before the request is built.
     */
    String from_date;
    String to_date;
    int currentNVBH = -1;

    /**
     * Standard fragment factory: the bundle goes into setArguments so the system can recreate the
     * fragment with the same arguments.
     */
    public static ListOrderDriverAdmin newInstance(Bundle data) {
        ListOrderDriverAdmin f = new ListOrderDriverAdmin();
        f.setArguments(data);
        return f;
    }

    /**
     * Builds the sort configuration for five table columns, the first two added with the
     * case-insensitive variant; it runs once per instance, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DMSListSortInfoBuilder b = new DMSListSortInfoBuilder();
        b.addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2)
                .addInfo(5, 23)
                .addInfo(6, 6)
                .addInfo(7, 5);
        lstSortInfo = b.build();
    }

    /**
     * Inflates the list layout, lets BaseFragment wrap it, wires the controls and starts the first
     * load. initView has to run before getListOrderAPI, because OrderList reads the date fields
     * and renderLayout needs tbOrder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater
                .inflate(R.layout.layout_list_order_driver, container, false);
        View v = super.onCreateView(inflater, contentView, savedInstanceState);
        hideHeaderview();
        initView(contentView);
        parent.setTitleName(StringUtil
                .getString(R.string.TITLE_MODULE_LIST_ORDER));
        PriUtils.getInstance().genPriHashMapForForm(
                PriHashMap.PriForm.NVBH_DANHSACHDONHANG);

        // Only on the first creation, before any paging has happened, are the initial date texts
        // copied and the list request marked as a fresh one.
        if (isFirstLoad && currentPage < 0) {
            getListLog = true;

            from_date = edTN.getText().toString().trim();
            to_date = edDN.getText().toString().trim();

        }
        // Runs on every view creation, including a return from another screen, so the list is
        // reloaded with whatever the date fields now hold.
        getListOrderAPI();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the date fields and the search button through PriUtils with privilege control keys,
     * so these controls may be hidden for the current user. Both date fields start at today's
     * date, so the first load covers the current day.
     */
    private void initView(View v) {

        edTN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(
                v, R.id.edTN, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUNGAY,
                0);
        edDN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(
                v, R.id.edDN, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY,
                0);

        PriUtils.getInstance().setOnTouchListener(edTN, this);
        // Turns off the field's default touch handling; touches reach this fragment's onTouch,
        // which opens the date picker.
        edTN.setIsHandleDefault(false);
        edTN.setText(DateUtils.getCurrentDate());

        PriUtils.getInstance().setOnTouchListener(edDN, this);
        edDN.setIsHandleDefault(false);
        edDN.setText(DateUtils.getCurrentDate());

        // The table reports row events and load-more requests back to this fragment through
        // setListener.
        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);

        btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v,
                R.id.btSearch, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);

        PriUtils.getInstance().setOnClickListener(btSearch, this);
        llBarcode = (LinearLayout) v.findViewById(R.id.llBarcode);
        ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
        // Tapping the barcode icon goes to onClick, which starts the scanner.
        ivBarcode.setOnClickListener(this);
    }

    /**
     * Rebuilds the table from scratch: clears rows and header, re-adds the header from a data-less
     * row template, then adds one clickable row per DTO. Row numbers start at 1, so three DTOs
     * give rows 1, 2 and 3. A null list leaves only the header.
     */
    private void renderLayout() {
        tbOrder.clearAllDataAndHeader();
        initHeaderTable(tbOrder, new ListOrderDriverAdminRow(
                parent, null), lstSortInfo, this);
        if (ListOrderDriverAdminDTOS != null) {

            int i = 1;
            for (ListOrderDriverAdminDTO dto : ListOrderDriverAdminDTOS) {
                ListOrderDriverAdminRow row = new ListOrderDriverAdminRow(
                        parent, this);
                row.setClickable(true);
                row.renderLayout(i, dto);
                i++;
                tbOrder.addRow(row);
            }
        }

    }

    ListComboboxShopStaffDTO combobox;

    /**
     * Asks SupervisorController for the shop and staff combobox data for textShopId. The request
     * bundle carries the current combobox object and flags for order mode, an "all" entry and
     * first-request state. The reply has no case in handleModelViewEvent, so it is handled by the
     * base class.
     */
    private void getListCombobox() {
        parent.showLoadingDialog();

        Bundle b = new Bundle();
        b.putSerializable("data", combobox);
        b.putString("shopId", textShopId);
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance()
                .getProfile().getUserData().getInheritId()));
        b.putBoolean("order", true);
        b.putBoolean("isAll", true);
        b.putBoolean("isRequestFirst", isFirstLoad);
        b.putBoolean("isStaffOwnerId", false);

        handleViewEvent(b, ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF,
                SupervisorController.getInstance());
    }

    /**
     * Handles controller replies. A GET_SALE_ORDER reply clears the first-load flags and reruns
     * the search path through onClick(btSearch), which validates the dates before it loads again.
     * A created return order closes the progress dialog, confirms, logs the action and triggers a
     * refresh broadcast.
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        switch (e.action) {
            case ActionEventConstant.GET_SALE_ORDER: {
                getListLog = false;
                isFirstLoad = false;
                onClick(btSearch);
                requestInsertLogKPI(HashMapKPI.NVBH_DANHSACHDONHANG, e);
                break;
            }

            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER: {

                // The order travels in the event's view data under the same "order" key that
                // createReturnOrder put it under.
                SaleOrderViewDTO dto = (SaleOrderViewDTO) ((Bundle) e.viewData)
                        .getSerializable("order");
                if (parent != null) {
                    parent.closeProgressDialog();

                    parent.showDialog(StringUtil
                            .getString(R.string.TEXT_RETURN_ORDER_SUCCESS));
                    // Records an action log of type "7" with the new order's id, customer,
                    // visit-plan flag, customer coordinates and routing id.
                    parent.requestInserActionLog(DateUtils.now(), "7",
                            String.valueOf(dto.saleOrder.saleOrderId), dto.customer.customerId,
                            String.valueOf(dto.saleOrder.isVisitPlan), dto.customer.lat,
                            dto.customer.lng, dto.saleOrder.routingId);
                }

                // Update list order
                receiveBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, null);
                break;
            }
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    /**
     * Resets the scan state and starts the barcode scanner. The anonymous subclass overrides
     * startActivityForResult so the result comes back to this fragment, not to the hosting
     * activity, under RQ_SCAN_BARCODE_QRCODE.
     */
    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;

        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity()) {
            @Override
            protected void startActivityForResult(Intent intent, int code) {
                ListOrderDriverAdmin.this.startActivityForResult(intent, RQ_SCAN_BARCODE_QRCODE);
            }
        };

        intentIntegrator.initiateScan();
    }

    /**
     * Handles the scanner result. A null result, null contents or empty contents shows a not-found
     * message. Otherwise the content is stored and the delivery-info screen opens with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RQ_SCAN_BARCODE_QRCODE: {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null && scanResult.getContents() != null &&
                        !scanResult.getContents().equals("")) {
                    parent.showLoadingDialog();
                    barCodeResult = scanResult.getContents();
                    Bundle b = new Bundle();
                    b.putString("barcoderesult", barCodeResult);
                    // A scan names a package, not one of the listed orders, so no order number
                    // goes with it, as with a tapped row.
                    b.putString("ordernumber" , "");
                    // Hands the scanned content to DriverController (action 719).
                    handleSwitchFragment(b, ActionEventConstant.GO_INFO_ORDER_DELIVERY, DriverController.getInstance());
                } else {
                    parent.showDialog("Không tìm thấy sản phẩm!");
                }
                break;
            }
        }


    }

    /**
     * Closes the progress dialog before dispatching on the failed action, so each error case
     * starts with the dialog already gone. Delete and list-load failures show a fixed message, a
     * failed return order still refreshes the list, and other actions fall to the base class.
     */
    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        parent.closeProgressDialog();
        switch (e.action) {
            case ActionEventConstant.DELETE_SALE_ORDER: {
                parent.showDialog(StringUtil
                        .getString(R.string.TEXT_DELETE_ORDER_FAIL));
                break;
            }

            case ActionEventConstant.GET_SALE_ORDER:

                parent.showDialog(StringUtil
                        .getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));

                break;

            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER: {
                if (parent != null) {
                    parent.closeProgressDialog();
                    super.handleErrorModelViewEvent(modelEvent);
                    // Update list order
                    receiveBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW,
                            null);
                }
                break;
            }
            case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER: {
                if (parent != null) {
                    parent.closeProgressDialog();
                }
                super.handleErrorModelViewEvent(modelEvent);
                break;
            }
            default:
                super.handleErrorModelViewEvent(modelEvent);
                break;
        }
    }

    /**
     * The search button resets paging, hides the keyboard and copies the field texts, then checks
     * each non-empty date against the TEXT_DATE_TIME_PATTERN regex. A date that fails the pattern
     * or the parse shows a syntax error and stops. The converted yyyy-MM-dd strings are used only
     * for the order check; OrderList later sends the raw field text. The barcode icon starts the
     * scanner.
     */
    @Override
    public void onClick(View v) {
        if (v == btSearch) {
            currentPage = -1;
            GlobalUtil.forceHideKeyboard(parent);
            updateSearchValue();
            Pattern pattern = null;
            pattern = Pattern.compile(StringUtil
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));
            String tn = "";
            String dn = "";
            Date d1;

            // Check DateTo
            if (!StringUtil.isNullOrEmpty(edDN.getText().toString().trim())) {
                dn = edDN.getText().toString().trim();
                Matcher mTN = pattern.matcher(dn);
                if (!mTN.matches()) {
                    parent.showDialog(StringUtil
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                } else {
                    try {
                        d1 = StringUtil.stringToDate(dn, "");
                        // Converts to yyyy-MM-dd so that DateUtils.compareDate gets both dates in
                        // one format.
                        dn = StringUtil.dateToString(d1, "yyyy-MM-dd");
                    } catch (Exception e) {
                        parent.showDialog(StringUtil
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return;
                    }
                }
            }
            // Check DateFrom
            if (!StringUtil.isNullOrEmpty(edTN.getText().toString().trim())) {
                tn = edTN.getText().toString().trim();
                Matcher mTN = pattern.matcher(tn);
                if (!mTN.matches()) {
                    parent.showDialog(StringUtil
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                } else {
                    try {
                        d1 = StringUtil.stringToDate(tn, "");
                        tn = StringUtil.dateToString(d1, "yyyy-MM-dd");
                    } catch (Exception e) {
                        parent.showDialog(StringUtil
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return;
                    }
                }
            }
            // The range check needs both dates; if either field is empty the list loads with no
            // comparison.
            if (!StringUtil.isNullOrEmpty(dn) && !StringUtil.isNullOrEmpty(tn)) {
                int compare = DateUtils.compareDate(tn, dn);
                // A result of 1 means the from-date is after the to-date (for example from the
                // 10th to the 9th of a month), so a confirm dialog is shown and nothing loads.
                if (compare == 1) {
                    GlobalUtil.showDialogConfirm(this, parent, StringUtil
                                    .getString(R.string.TEXT_DATE_TIME_INVALID_2),
                            StringUtil
                                    .getString(R.string.TEXT_BUTTON_CLOSE),
                            0, null,
                            false);
                    return;

                } else {

                    getListOrderAPI();
                }
            } else {
                getListOrderAPI();
            }
        } else if (v == ivBarcode) {
            barcodeAction();
        }
    }

    /**
     * Sends paging back to page 1 and copies the current date texts into from_date and to_date.
     */
    private void updateSearchValue() {
        // TODO: update tieu chi search khac : thoi gian order, ....
        tbOrder.getPagingControl().setCurrentPage(1);
        from_date = edTN.getText().toString().trim();
        to_date = edDN.getText().toString().trim();
    }

    /**
     * Formats a picked date as dd/MM/yyyy with a trailing space and writes it into the field
     * chosen by currentCalender. DatePicker months are 0-based, hence the +1: day 5 with month 0
     * gives "05/01/" followed by the year. Day and month below 10 get a leading zero. The trailing
     * space is removed by the trim that every reader applies.
     */
    public void updateDate(int day, int month, int year) {
        mDay = day;
        mMonth = month;
        mYear = year;
        String sDay = String.valueOf(mDay);
        String sMonth = String.valueOf(mMonth + 1);
        if (mDay < 10) {
            sDay = "0" + sDay;
        }
        if (mMonth + 1 < 10) {
            sMonth = "0" + sMonth;
        }
        if (currentCalender == DATE_FROM_CONTROL) {
            edTN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edTN.setText(new StringBuilder().append(sDay).append("/")
                    .append(sMonth).append("/").append(mYear).append(" "));
        }
        if (currentCalender == DATE_TO_CONTROL) {
            edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edDN.setText(new StringBuilder().append(sDay).append("/")
                    .append(sMonth).append("/").append(mYear).append(" "));
        }
    }

    /**
     * Load-more on the order table stores the page the paging control now shows and reloads the
     * list.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        if (control == tbOrder) {
            currentPage = tbOrder.getPagingControl().getCurrentPage();
            getListOrderAPI();
        }
    }

    /**
     * MenuItem events open screens by event type: route map, customer list, created customers,
     * lock date or image list. Other sources are row events: NOTE_ACTION fetches cancel reasons,
     * LIST_ACTION opens the order with state 3 and event 5 with state 4. Every non-MenuItem event
     * is then also passed to the base class.
     */
    @Override
    public void onEvent(int eventType, View control, Object data) {
        if (control instanceof MenuItem) {

            if (eventType == ACTION_PATH) {
                gotoCustomerRouteView();
            }
            if (eventType == ACTION_CUS_LIST) {
                gotoCustomerList();
            }
            if (eventType == ACTION_CREATE_CUSTOMER) {
                gotoListCustomerCreated();
            }
            if (eventType == ACTION_LOCK_DATE) {
                handleSwitchFragment(null,
                        ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW,
                        SaleController.getInstance());
            } else if (eventType == ACTION_IMAGE) {
                handleSwitchFragment(null,
                        ActionEventConstant.GO_TO_IMAGE_LIST,
                        SaleController.getInstance());
            }

        } else {
            if (eventType == NOTE_ACTION) {
                SaleOrderViewDTO dto = ((SaleOrderViewDTO) data);
                getListReasonDeleteOrder(dto);
            } else if (eventType == LIST_ACTION) {
                SaleOrderViewDTO dto = ((SaleOrderViewDTO) data);
                // Every case opens the order with the same state
                if ((dto.saleOrder.approved != -1 || DateUtils.compare(
                        dto.saleOrder.orderDate, DateUtils.now(), "yyyy-MM-dd") != 0)
                        && dto.saleOrder.approved == 2) {
                    DateUtils.compare(dto.saleOrder.maxApproved, DateUtils.now(),
                            "yyyy-MM-dd");
                }
                gotoViewOrder(String.valueOf(dto.getSaleOrderId()),
                        dto.customer,
                        3,
                        dto.saleOrder.staffId);
            } else if (eventType == 5) {
                SaleOrderViewDTO dto = ((SaleOrderViewDTO) data);
                gotoViewOrder(String.valueOf(dto.getSaleOrderId()),
                        dto.customer,
                        4,
                        dto.saleOrder.staffId);
            }
            super.onEvent(eventType, control, data);
        }
    }

    /**
     * Opens the customer route map with a flag and a title for the position screen.
     */
    private void gotoCustomerRouteView() {
        Bundle b = new Bundle();
        b.putString("isShow", "true");
        b.putString("INTENT_MAP_TITLE",
                StringUtil.getString(R.string.TEXT_POSITION));
        handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_ROUTE,
                SaleController.getInstance());
    }

    private void gotoCustomerList() {
        handleSwitchFragment(null,
                ActionEventConstant.GET_CUSTOMER_LIST,
                SaleController.getInstance());
    }

    /**
     * Starts a cancellation with the chosen reason text as the note; a null order does nothing. It
     * uses the fragment's managed shopId with the order's own staff and order ids. The progress
     * dialog opened here is closed in DeleteOrderList.onPostExecute.
     */
    private void deleteOrder(SaleOrderViewDTO dto, String note) {
        if (dto != null) {
            parent.showProgressDialog(
                    StringUtil.getString(R.string.loading), false);
            mDelete = new DeleteOrderList(this, shopId,
                    dto.saleOrder.staffId, dto.saleOrder.saleOrderId, note);
            mDelete.execute((Void) null);
        }
    }

    /**
     * Go to thong tin cua KH
     *
     * @param customerID
     */
    public void gotoCustomerInfo(long customerID) {
        // Clearing isFirstLoad keeps the first-load branch of onCreateView from running again when
        // the user comes back.
        isFirstLoad = false;
        Bundle b = new Bundle();
        b.putString("cusID",
                String.valueOf(customerID));
        handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_INFO,
                SaleController.getInstance());
    }

    /**
     * Go to order detail
     */
    private void gotoViewOrder(String orderId, CustomerDTO cus,
                               int stateProcess, int staffId) {
        // Opens the order screen with the order id and customer details in the bundle. A user
        // whose inherited specific type is 2 gets state 1 and the supervisor view with textShopId;
        // everyone else gets the stateProcess argument and the sale controller's order view.
        isFirstLoad = false;
        Bundle b = new Bundle();
        b.putString("orderId", orderId);
        b.putString("cusID",
                String.valueOf(cus.customerId));
        b.putString("cusCode", cus.customerCode);
        b.putString("customer add", cus.address);
        b.putString("cusName",
                cus.getCustomerName());
        b.putInt("cusTypeID",
                cus.getCustomerTypeId());
        b.putString("cashierStaffId", cus.cashierStaffID);
        b.putString("deliveryId", cus.deliverID);
        b.putInt("staffId", staffId);

        // Check Roles Supervisor
        if (GlobalInfo.getInstance().getProfile().getUserData()
                .getInheritSpecificType() == 2) {
            b.putInt("state", 1);
            b.putString("shopId", textShopId);
            handleSwitchFragment(b,
                    ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW,
                    SupervisorController.getInstance());
        } else {
            b.putInt("state", stateProcess);

            handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_VIEW,
                    SaleController.getInstance());
        }
    }

    /**
     * Row actions: open a maps URL with the delivery's latitude and longitude, open delivery info
     * with the row's address sent as the barcode result, list the row's PO changes, or open a
     * change detail by barcode. Unknown actions are ignored.
     */
    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {
        switch (action) {
            case ActionEventConstant.GO_TO_GOOGLE_MAP_DRIVER: {
                ListOrderDriverAdminDTO dto = (ListOrderDriverAdminDTO) data;
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="
                                + dto.latLng.lat + ","
                                + dto.latLng.lng)));
                break;
            }
            case ActionEventConstant.GO_INFO_ORDER_DR: {
                ListOrderDriverAdminDTO dto = (ListOrderDriverAdminDTO) data;
                Bundle b = new Bundle();
                b.putString("barcoderesult" , dto.address);
                handleSwitchFragment(b, ActionEventConstant.GO_INFO_ORDER_DELIVERY , DriverController.getInstance());
                break;
            }
            case ActionEventConstant.GO_LIST_PO_CHANGE: {
                final ListOrderDriverAdminDTO dto = (ListOrderDriverAdminDTO) data;
                gotoListPo(dto);
                break;
            }
            case ActionEventConstant.GO_TO_LIST_ORDER_CHANGE: {
                final String dto = (String) data;
                gotoListPOChangeDetail(dto);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the PO change detail screen for one barcode through AdminKhoController.
     */
    private void gotoListPOChangeDetail(String barcode) {
        Bundle b = new Bundle();
        b.putString("barcode", barcode);
        handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, AdminKhoController.getInstance());
    }

    /**
     * Passes the raw date texts and the row's order number, so the PO change screen covers the
     * same date range as this list.
     */
    private void gotoListPo(ListOrderDriverAdminDTO item) {
        Bundle b = new Bundle();
        b.putString("fromDate", edTN.getText().toString().trim());
        b.putString("toDate", edDN.getText().toString().trim());
        b.putString("ordernumber", item.order_number);
        handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_PO_CHANGE_ADMIN, AdminKhoController.getInstance());
    }

    /**
     * Refreshes only while the fragment is visible. It resets paging, rereads the shop id, clears
     * the table's sort and marks a fresh request. A user of specific type 2 then requests the
     * combobox data, and others reload the orders. Then the search path runs, which validates the
     * dates before its own load.
     */
    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (isVisible()) {
                    currentPage = -1;

                    isBack = false;
                    textShopId = String.valueOf(GlobalInfo.getInstance()
                            .getProfile().getUserData().getInheritShopId());
                    isUpdateData = true;
                    tbOrder.resetSortInfo();
                    getListLog = true;
                    if (GlobalInfo.getInstance().getProfile().getUserData()
                            .getInheritSpecificType() == 2) {
                        getListCombobox();
                    } else {
                        getListOrderAPI();
                    }
                    onClick(btSearch);
                }
                break;
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    /**
     * A touch on a date field opens the date picker only when the field's own onTouchEvent does
     * not consume it; the picker starts from the field's current text. Returning true consumes
     * every touch delivered here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == edTN && !edTN.onTouchEvent(event)) {
            currentCalender = DATE_FROM_CONTROL;
            parent.showDatePickerDialog(edTN.getText().toString(), true, this);
        }
        if (v == edDN && !edDN.onTouchEvent(event)) {
            currentCalender = DATE_TO_CONTROL;
            parent.showDatePickerDialog(edDN.getText().toString(), true, this);
        }

        return true;
    }

    /**
     * @param item
     * @description: implement create return order
     */
    void createReturnOrder(SaleOrderViewDTO item) {
        parent.showLoadingDialog();
        Bundle b = new Bundle();
        b.putSerializable("order", item);
        handleViewEvent(b,
                ActionEventConstant.ACTION_CREATE_RETURN_ORDER,
                SaleController.getInstance(), true);
    }

    private void gotoListCustomerCreated() {
        handleSwitchFragment(null,
                ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED,
                SaleController.getInstance());

    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * The picker reports a 0-based month, which updateDate converts; currentCalender decides which
     * field gets the date.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        updateDate(dayOfMonth, monthOfYear, year);
    }

    /**
     * Handle sort table
     */
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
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
     * Fetches cancel reasons for the order's own shop and staff; if the task cannot be created or
     * started, the exception is printed and no popup appears.
     */
    public void getListReasonDeleteOrder(SaleOrderViewDTO dto) {
        try {
            mListReason = new ListReasonDeleteOrder(this, dto.saleOrder.shopId,
                    dto.saleOrder.staffId, dto);
            mListReason.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches cancel reasons in the background, then builds and shows the reason-selection popup
     * for one order. The order is kept so the popup's delete button can cancel it.
     */
    public class ListReasonDeleteOrder extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final ListOrderDriverAdmin parent;
        private SaleOrderViewDTO dto;

        ListReasonDeleteOrder(ListOrderDriverAdmin parent, long shopId,
                              long staffId, SaleOrderViewDTO dto) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.dto = dto;
        }

        /**
         * Posts the reason-list message with p1 = shop id and p2 = staff id, with both timeouts
         * set to Constants.TIMEOUT_TIME. It returns true once the body parses into a
         * MessageResult, even with no data. A null response, a non-200 status, a null parse result
         * or any exception gives false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url1 = ServerPath.API_URL;

                BasicHttpParams httpParams = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams,
                        timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url1);

                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_ORDER.order_cancel_note_list\", \"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + staffId + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(
                        json.getBytes("UTF-8"));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder responseTotalData = new StringBuilder();

                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream in = response.getEntity().getContent();
                        Scanner scan = new Scanner(in);

                        // The body is joined line by line without separators, which is harmless
                        // for JSON because its line breaks are only whitespace.
                        while (scan.hasNext()) {
                            responseTotalData.append(scan.nextLine());
                        }

                        in.close();
                        scan.close();

                        MessageResult message = new Gson().fromJson(
                                responseTotalData.toString(), MessageResult.class);
                        if (message == null) {
                            return false;
                        } else {
                            // Replaced on every successful parse; only the first result set is
                            // kept, and with no result sets dataResult is left as the new object
                            // holds it.
                            reportTableDTO = new ReportTableDTO();

                            List<DataResult> lstResult = message.getData();

                            if ((lstResult == null || (lstResult != null && lstResult
                                    .size() == 0))) {
                                return true;
                            } else {
                                reportTableDTO.dataResult = lstResult.get(0);
                                return true;
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs on the UI thread. On success it builds the popup: a bold title, a table with a
         * header row and one row per reason (radio button plus reason text), then delete and close
         * buttons. The popup is shown centred over the table and the progress dialog is closed. On
         * failure nothing is shown, and any exception while building is printed.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {


                    // Inflate the popup layout
                    View v = (View) parent.parent.getLayoutInflater().inflate(R.layout.popup_window, null);

                    // Create a PopupWindow with the inflated layout as its content view
                    popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

                    RelativeLayout pop1Layout = (RelativeLayout) v.findViewById(R.id.popupLayout);
                    // Screen density scales the title size: at a density of 2.0, 8 * scale gives
                    // 16.
                    float scale = getActivity().getResources().getDisplayMetrics().density;
                    // Create a new LinearLayout to hold the popup content
                    LinearLayout popupContainer = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams llpQuestion = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llpQuestion.setMargins(100, 20, 100, 100);
                    popupContainer.setOrientation(LinearLayout.VERTICAL);
                    popupContainer.setLayoutParams(llpQuestion);
                    // vẽ chữ lý do hủy đơn hàng
                    TextView title = new TextView(getActivity());
                    title.setTypeface(null, Typeface.BOLD);
                    title.setText("Lí do hủy đơn hàng");
                    title.setTextSize((int) (8 * scale));
                    title.setPadding(0, 0, 0, 50);
                    title.setTextColor(Color.BLACK);
                    popupContainer.addView(title);
                    // Create a new TableLayout to hold the radio buttons
                    TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TableRow.LayoutParams lp2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final TableLayout tableLayout = new TableLayout(getActivity());
                    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setLayoutParams(lp0);
                    // Header row
                    TableRow row = new TableRow(getActivity());
                    row.setBackgroundResource(R.drawable.border_table_km);
                    row.setLayoutParams(lp1);

                    // Header cells
                    TextView tv1 = new TextView(getActivity());
                    tv1.setText("Chọn");
                    tv1.setTextColor(Color.BLACK);
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setPadding(10, 10, 10, 10);
                    tv1.setLayoutParams(lp2);

                    TextView tv2 = new TextView(getActivity());
                    tv2.setText("Lí do");
                    tv2.setTextColor(Color.BLACK);
                    tv2.setTypeface(null, Typeface.BOLD);
                    tv2.setPadding(10, 10, 10, 10);
                    tv2.setLayoutParams(lp2);

                    row.addView(tv1);
                    row.addView(tv2);
                    // Add the row to the table
                    tableLayout.addView(row);

                    // One table row per row of the first result set; the loop index is also the
                    // row index used by getValByColName.
                    for (int i = 0; i < reportTableDTO.dataResult.getResultData().size(); i++) {
                        // One row per reason
                        TableRow row1 = new TableRow(getActivity());
                        row1.setBackgroundResource(R.drawable.border_table_km);
                        row1.setLayoutParams(lp1);

                        // Radio button for this reason
                        final RadioButton radioButton = new RadioButton(getActivity());
                        radioButton.setPadding(10, 10, 10, 10);
                        radioButton.setButtonDrawable(R.drawable.my_radio_button);
                        radioButton.setLayoutParams(lp2);
                        // The content description stores the PROMOTION_GROUP_ID value of this row,
                        // and the click listener compares radio buttons by it.
                        radioButton.setContentDescription(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_GROUP_ID"));
                        if (myMap.size() > 0) {
                            for (Map.Entry<String, String> entry : myMap.entrySet()) {
                                String value = entry.getValue();


                                if (radioButton.getHint().toString().equals(value.toString())) {
                                    radioButton.setChecked(true);
                                }
                            }
                        }

                        // The radio buttons sit in separate TableRows, not in one RadioGroup, so
                        // single choice is enforced by hand: every radio button in the table is
                        // unchecked, then the clicked one is checked.
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uncheck every radio button in the table
                                for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                    if (tableLayout.getChildAt(i) instanceof TableRow) {
                                        TableRow tableRow = (TableRow) tableLayout.getChildAt(i);

                                        for (int j = 0; j < tableRow.getChildCount(); j++) {
                                            if (tableRow.getChildAt(j) instanceof RadioButton) {
                                                RadioButton childRadioButton = (RadioButton) tableRow.getChildAt(j);
                                                childRadioButton.setChecked(false);
                                                if (radioButton.getContentDescription().toString().equals(childRadioButton.getContentDescription().toString())) {
                                                    childRadioButton.setChecked(false);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Check radio button đang chọn
                                radioButton.setChecked(true);
                            }
                        });
                        row1.addView(radioButton);


                        // Reason text next to the radio button
                        final TextView textView = new TextView(getActivity());
                        // The delete handler reads this text (the GHICHU column) from the cell
                        // just after the radio button and sends it as the cancellation note, so
                        // the two cells must stay in this order.
                        textView.setText(reportTableDTO.dataResult.getValByColName(i, "GHICHU"));
                        textView.setTextColor(Color.BLACK);
                        textView.setPadding(10, 10, 10, 10);
                        textView.setLayoutParams(lp2);
                        row1.addView(textView);


                        tableLayout.addView(row1);

                    }

                    popupContainer.addView(tableLayout);
                    RadioGroup radioGroup = new RadioGroup(getActivity());
                    LinearLayout layout11 = new LinearLayout(getActivity());

                    // Horizontal bar for the action buttons, centred under the reason table.
                    layout11.setLayoutParams(new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout11.setGravity(Gravity.CENTER);

                    Button close = new Button(getActivity());
                    close.setText("Đóng");
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    Button delete = new Button(getActivity());
                    delete.setText("Xóa đơn");
                    // Scans every row and, for each checked radio button, sends the reason text in
                    // the next cell to deleteOrder. With nothing checked, no request is made and
                    // the popup just closes.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                if (tableLayout.getChildAt(i) instanceof TableRow) {
                                    TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
                                    for (int j = 0; j < tableRow.getChildCount(); j++) {
                                        if (tableRow.getChildAt(j) instanceof RadioButton) {
                                            RadioButton radioButton = (RadioButton) tableRow.getChildAt(j);
                                            TextView textView = (TextView) tableRow.getChildAt(j + 1);
                                            if (radioButton.isChecked()) {
                                                String s = textView.getText().toString();
                                                deleteOrder(dto, s);

                                            }
                                        }
                                    }
                                }
                            }

                            popupWindow.dismiss();

                        }
                    });

                    layout11.addView(delete);
                    layout11.addView(close);
                    popupContainer.addView(layout11);


                    // The assembled content goes into the popup_window layout's popupLayout
                    // container.
                    pop1Layout.addView(popupContainer);


                    // Show the popup in the center
                    popupWindow.showAtLocation(tbOrder, Gravity.CENTER, 0, 0);
                    parent.parent.closeProgressDialog();
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

    }


    /**
     * Shows a non-cancelable progress dialog and starts a new OrderList task with the managed shop
     * id, read fresh from the profile, and staffId. Both outcomes in onPostExecute close the
     * dialog. An exception while starting is only printed, which leaves the dialog open.
     */
    public void getListOrderAPI() {
        try {
            parent.showProgressDialog(
                    StringUtil.getString(R.string.loading), false);
            mAuthTask = new OrderList(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, staffId);
            mAuthTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts loading the staff list for shopId; loadCustomerFromShop fills the staff spinner when
     * the task succeeds.
     */
    public void getCustomerFromShop() {
        try {
            mCustomerFromShopTask = new
                    CustomerFromShopTask(this, shopId, staffId);
            mCustomerFromShopTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the staff spinner adapter from lstStaffName and selects indexStaffSelected, or the
     * first item when that index is negative.
     */
    public void loadCustomerFromShop() {
        String[] temp = new String[lstStaffName.size()];
        spNVBH.setAdapter(null);
        SpinnerAdapter customersAdapter;
        customersAdapter = new SpinnerAdapter(parent,
                R.layout.simple_spinner_item,
                lstStaffName.toArray(temp));
        spNVBH.setAdapter(customersAdapter);
        if (indexStaffSelected < 0) {
            spNVBH.setSelection(0);
        } else {
            spNVBH.setSelection(indexStaffSelected);
        }
    }

    /**
     * Loads the staff list for a shop in the background. It fills lstStaffName and lstStaffId from
     * the first result set, then fills the spinner on success.
     */
    public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long supervisorId;
        private final ListOrderDriverAdmin parent;

        CustomerFromShopTask(ListOrderDriverAdmin parent, long shopId, long supervisorId) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url1 = ServerPath.API_URL;

                BasicHttpParams httpParams = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams,
                        timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url1);

                // Sends the staff_list message with p1 = shop id and p2 = the supervisorId given
                // to the constructor.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + supervisorId + "\"}]}";

                ByteArrayEntity entity = new ByteArrayEntity(
                        json.getBytes("UTF-8"));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder responseTotalData = new StringBuilder();

                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream in = response.getEntity().getContent();
                        Scanner scan = new Scanner(in);

                        while (scan.hasNext()) {
                            responseTotalData.append(scan.nextLine());
                        }

                        in.close();
                        scan.close();

                        MessageResult message = new Gson().fromJson(
                                responseTotalData.toString(), MessageResult.class);
                        if (message == null) {
                            return false;
                        } else {

                            List<DataResult> lstResult = message.getData();

                            if ((lstResult == null || (lstResult != null && lstResult
                                    .size() == 0))) {
                                return true;
                            } else {
                                List<List<Object>> listAds = lstResult.get(0)
                                        .getResultData();


                                // Both lists are cleared only when the reply has data; an empty
                                // reply returns true and leaves the previous entries in place.
                                lstStaffName.clear();
                                lstStaffId.clear();

                                // Column 3 of each result row is the staff name and column 0 its
                                // id, so equal indexes in the two lists describe the same staff
                                // member.
                                for (int i = 0; i < listAds.size(); i++) {
                                    lstStaffName.add(listAds.get(i).get(3)
                                            .toString());
                                    lstStaffId.add(listAds.get(i).get(0)
                                            .toString());
                                }
                                return true;
                            }

                        }
                    }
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
                    // On failure the spinner is left unchanged and only a console message is
                    // printed.
                    parent.loadCustomerFromShop();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }


    /**
     * Loads the order list in the background, stores the parsed rows in ListOrderDriverAdminDTOS,
     * and has onPostExecute render them and close the progress dialog.
     */
    public class OrderList extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long supervisorId;
        private final ListOrderDriverAdmin parent;

        OrderList(ListOrderDriverAdmin parent, long shopId, long supervisorId) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url1 = ServerPath.API_URL;

                BasicHttpParams httpParams = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams,
                        timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url1);

                // The dates sent are the trimmed field texts as typed or picked, not the
                // yyyy-MM-dd forms computed in onClick.
                from_date = edTN.getText().toString().trim();
                to_date = edDN.getText().toString().trim();
                String userName = GlobalInfo.getInstance().getProfile().getUserData().getDisplayName();
                // Text values are written as escaped JSON strings
                Gson gson = new Gson();
                // Builds the order_list request with p1 = shop id and p2 = the fragment's staffId,
                // p3 and p4 the date texts, p5 empty, p6 "-1" and p7 the user's display name.
                // Gson.toJson quotes these three text values and escapes characters such as a
                // double quote, so the body stays valid JSON.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_DELIVERY.order_list\", \"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":" + gson.toJson(String.valueOf(from_date))
                        + ",\"p4\":" + gson.toJson(String.valueOf(to_date))
                        + ",\"p5\":\"\",\"p6\":\"-1\",\"p7\":" + gson.toJson(String.valueOf(userName)) + "}]}";

                ByteArrayEntity entity = new ByteArrayEntity(
                        json.getBytes("UTF-8"));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder responseTotalData = new StringBuilder();

                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream in = response.getEntity().getContent();
                        Scanner scan = new Scanner(in);

                        while (scan.hasNext()) {
                            responseTotalData.append(scan.nextLine());
                        }

                        in.close();
                        scan.close();

                        MessageResult message = new Gson().fromJson(
                                responseTotalData.toString(), MessageResult.class);
                        if (message == null) {
                            return false;
                        } else {
                            // A fresh parser object per reply; parseFromMessage's result replaces
                            // the whole row list, not appending to it.
                            listMngDTO = new ListOrderDriverAdminDTO();

                            ListOrderDriverAdminDTOS = listMngDTO.parseFromMessage(message);
                            return true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * On success the table is rebuilt before the progress dialog closes. On failure the dialog
         * closes and a generic error message is shown.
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
                    parent.parent.showDialog(StringUtil
                            .getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends one order cancellation with its note, then reloads the list and confirms on success or
     * shows the delete-failed message otherwise.
     */
    public class DeleteOrderList extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long saleOrderId;
        private final ListOrderDriverAdmin parent;
        private final String note;

        DeleteOrderList(ListOrderDriverAdmin parent, long shopId,
                        long staffId, long saleOrderId, String note) {
            this.saleOrderId = saleOrderId;
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.note = note;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url1 = ServerPath.API_URL;

                BasicHttpParams httpParams = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams,
                        timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url1);

                // The note is written as an escaped JSON string
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.order_delete\", \"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + saleOrderId + "\",\"p4\":"
                        + new Gson().toJson(String.valueOf(note))

                        + "}]}";

                ByteArrayEntity entity = new ByteArrayEntity(
                        json.getBytes("UTF-8"));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder responseTotalData = new StringBuilder();

                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream in = response.getEntity().getContent();
                        Scanner scan = new Scanner(in);

                        while (scan.hasNext()) {
                            responseTotalData.append(scan.nextLine());
                        }

                        in.close();
                        scan.close();

                        MessageResult message = new Gson().fromJson(
                                responseTotalData.toString(), MessageResult.class);
                        // Success only means the body parsed into a MessageResult; the message
                        // content itself is not examined.
                        if (message == null) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // The dialog from deleteOrder is closed first, because getListOrderAPI opens its
                // own progress dialog for the reload; the success message is then shown.
                if (success) {
                    parent.parent.closeProgressDialog();
                    parent.getListOrderAPI();
                    parent.parent.showDialog("Xóa đơn hàng thành công");
                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog(StringUtil
                            .getString(R.string.TEXT_DELETE_ORDER_FAIL));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
