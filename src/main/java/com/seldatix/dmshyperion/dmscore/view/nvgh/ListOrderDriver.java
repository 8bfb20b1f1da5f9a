/*
 * Shows the signed-in user's delivery orders for a date range in a sortable table, and lets the
 * user open a row's map directions, delivery detail or change lists, scan a barcode to reach
 * delivery detail, and delete an order after picking a cancellation reason. onCreateView builds
 * the controls and calls getListOrderAPI, whose OrderList task posts a JSON request on a
 * background thread, stores the parsed rows in listOrderDriverDTOS and then calls renderLayout on
 * the UI thread. Deletion runs in a fixed order: a non-menu onEvent of type 1 starts
 * ListReasonDeleteOrder, its popup's delete button calls deleteOrder, and DeleteOrderList reloads
 * the list when it succeeds. The inner tasks write fields of the enclosing fragment
 * (listOrderDriverDTOS, reportTableDTO, popupWindow, the staff lists) that their onPostExecute or
 * later UI calls read, so each task's background step must finish before those fields are used.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import com.seldatix.dmshyperion.dmscore.controller.DriverController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.RoleUserDTO;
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
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fragment that is its own listener for clicks, touches on the date fields, date picker results,
 * table row and paging callbacks, sort changes and control events, so all user input on this
 * screen comes back to methods of this class.
 */
public class ListOrderDriver extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,
        OnEventControlListener, VinamilkTableListener,
        View.OnTouchListener, DatePickerDialog.OnDateSetListener,
        DMSColSortManager.OnSortChange {
    public static final int ACTION_DELETE = 2;
    public static final int BILL_CATEGORY_PRESALE = 0;
    public static final int BILL_CATEGORY_VANSALE = 1;
    public static final int BILL_CATEGORY_RETURN_VANSALE = 2;
    public static final int BILL_CATEGORY_ALL = -1;

    public static final int MAP_ACTION = 0;
    public static final int NOTE_ACTION = 1;
    public static final int DETAIL_ACTION = 2;
    public static final int LIST_ACTION = 3;
    public static final int REFRESH_ACTION = 4;
    /**
     * Status codes for the order filter; selectedState and selectedLine start at STATUS_ALL, the
     * -1 value.
     */
    public static final int STATUS_ALL = -1;
    public static final int STATUS_NOT_SEND = 10;
    public static final int STATUS_OVERDATE = 10;
    public static final int STATUS_WAITING_PROCESS = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DENY = 2;
    public static final int STATUS_CANCEL = 3;
    /**
     * Private action codes; onEvent compares the event type of a MenuItem control against
     * ACTION_PATH, ACTION_CUS_LIST, ACTION_CREATE_CUSTOMER, ACTION_LOCK_DATE and the public
     * ACTION_IMAGE to pick a destination screen.
     */
    private static final int ACTION_ORDER_LIST = 101;
    private static final int ACTION_PATH = 102;
    private static final int ACTION_DELETE_ORDER_SUCCESS = 1;
    private static final int ACTION_DELETE_ORDER_FAIL = 2;
    private static final int ACTION_EDIT_ORDER_SUCCESS = 3;
    private static final int ACTION_EDIT_ORDER_FAIL = 4;
    public static final int ACTION_IMAGE = 104;
    private static final int ACTION_COPY_ORDER_SUCCESS = 5;
    private static final int ACTION_COPY_ORDER_FAIL = 6;
    private static final int ACTION_CUS_LIST = 103;
    /**
     * Tells which date field a picker result belongs to; onTouch stores one of these in
     * currentCalender before opening the picker and updateDate reads it back.
     */
    private static final int DATE_FROM_CONTROL = 1;
    private static final int DATE_TO_CONTROL = 2;
    private static final int ACTION_CREATE_CUSTOMER = 100;
    private static final int ACTION_LOCK_DATE = 105;
    /**
     * Request code handed to the scanner activity by barcodeAction; onActivityResult ignores
     * results carrying any other code.
     */
    public final int RQ_SCAN_BARCODE_QRCODE = 49374;
    /**
     * Trimmed texts of edTN and edDN as displayed, not converted; updateSearchValue, onCreateView
     * on first load and OrderList itself refresh them, and OrderList sends them as p3 and p4.
     */
    String from_date, to_date;
    VNMEditTextClearable edTN;
    VNMEditTextClearable edDN;
    Button btSearch, btReset;
    Spinner spNVBH;
    DMSTableView tbOrder;
    LinearLayout llShopStaff, llvgFilter;
    View llSearch;
    PopupWindow popupWindow;
    TextView tvHideShowFilter;
    ListComboboxShopStaffDTO combobox;
    ArrayAdapter adapterState;
    private String[] arrMaNPP;
    /**
     * Sortable-column setup built once in onCreate and given to the table header each time
     * renderLayout rebuilds it.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    private int currentCalender;
    /**
     * Latest instance of each background task; a new call replaces the reference without touching
     * an earlier task.
     */
    private OrderList mAuthTask;
    private CustomerFromShopTask mCustomerFromShopTask;
    private DeleteOrderList mDelete;
    private ListReasonDeleteOrder mListReason;
    /**
     * Written by ListReasonDeleteOrder on its background thread and read by its onPostExecute to
     * build the reason rows.
     */
    private ReportTableDTO reportTableDTO;
    /**
     * Last date taken from the picker; mMonth keeps the picker's zero-based month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    public String[] mArrShopId, mArrShopName;
    private Spinner spShop;

    /**
     * Consulted when the reason popup builds each radio button, to pre-check earlier choices; the
     * check is skipped while the map is empty.
     */
    private Map<String, String> myMap = new HashMap<>();

    /**
     * Scan controls; tapping ivBarcode reaches onClick, which starts barcodeAction.
     */
    private LinearLayout llBarcode;
    private ImageView ivBarcode;
    /**
     * listMngDTO acts as the parser for order-list responses; listOrderDriverDTOS holds the rows
     * renderLayout shows and is replaced wholesale by each successful OrderList run.
     */
    ListOrderDriverDTO listMngDTO = new ListOrderDriverDTO();
    ArrayList<ListOrderDriverDTO> listOrderDriverDTOS = new ArrayList<>();

    private String[] arrLineChoose = {
            StringUtil.getString(R.string.TEXT_ALL),
            StringUtil.getString(R.string.TEXT_IN_ROUTE_CAP),
            StringUtil.getString(R.string.TEXT_OUT_ROUTE_CAP)};
    /**
     * Filter selections all start at -1, the "all" value of their constant sets.
     */
    private int selectedState = STATUS_ALL;
    private int selectedLine = STATUS_ALL;
    private int selectedBillCategory = BILL_CATEGORY_ALL;

    /**
     * Stays true until a GET_SALE_ORDER result arrives or the user jumps to an order or customer
     * screen; while it is true and currentPage is below 0, onCreateView reseeds from_date and
     * to_date, and getListCombobox sends it as isRequestFirst.
     */
    private boolean isFirstLoad = true;// load lan dau tien
    /**
     * Set true for the first load and for refreshes, cleared when a GET_SALE_ORDER result arrives.
     */
    private boolean getListLog = false;

    private boolean isVisible = false;
    private String textShopId = "";
    private int indexSPShop = 0;

    int currentNVBH = -1;

    // id NVBH
    private long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    private boolean isUpdateData = false;
    /**
     * Below 0 means a fresh search; the load-more callback stores the paging control's page here,
     * and search and refresh reset it to -1.
     */
    int currentPage = -1;
    boolean isBack = false;

    /**
     * No-argument constructor lets the framework recreate the fragment; callers use newInstance to
     * attach arguments.
     */
    public ListOrderDriver() {
        super();
    }

    /**
     * Stores data as the fragment's arguments, which the framework keeps across recreation.
     */
    public static ListOrderDriver newInstance(Bundle data) {
        ListOrderDriver f = new ListOrderDriver();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Five sortable columns are registered once, the first two with the case-insensitive
        // variant; the resulting list is reused for every header rebuild.
        DMSListSortInfoBuilder builder = new DMSListSortInfoBuilder();
        builder.addInfoCaseUnSensitive(2, 1);
        builder.addInfoCaseUnSensitive(3, 2);
        builder.addInfo(5, 23);
        builder.addInfo(6, 6);
        builder.addInfo(7, 5);
        lstSortInfo = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_order_driver, container, false);
        // The inflated layout is handed to the base class, whose returned view is what this method
        // returns, while controls are still looked up in v.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeaderview();
        initView(v);
        parent.setTitleName(StringUtil.getString(R.string.TITLE_MODULE_LIST_ORDER));
        PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_DANHSACHDONHANG);
        // Only on the first creation, before any page has loaded, are the defaults initView wrote
        // (today's date in both fields) copied into from_date and to_date; later recreations keep
        // the values already stored.
        if (isFirstLoad && currentPage < 0) {
            getListLog = true;
            from_date = edTN.getText().toString().trim();
            to_date = edDN.getText().toString().trim();
        }
        // Runs on every view creation, so coming back to this fragment always refetches the list
        // with the dates now in the fields.
        getListOrderAPI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Khoi tao view
    private void initView(View v) {
        // Both date fields are looked up through PriUtils with their privilege keys, default to
        // today's date, and send touches to onTouch, so a tap opens the date picker rather than
        // the keyboard path.
        edTN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edTN, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUNGAY, 0);
        edDN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edDN, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY, 0);
        PriUtils.getInstance().setOnTouchListener(edTN, this);
        edTN.setIsHandleDefault(false);
        edTN.setText(DateUtils.getCurrentDate());
        PriUtils.getInstance().setOnTouchListener(edDN, this);
        edDN.setIsHandleDefault(false);
        edDN.setText(DateUtils.getCurrentDate());
        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
        // Paging and row callbacks from the table come back to this fragment.
        tbOrder.setListener(this);
        // Search button is looked up with its privilege key; its clicks reach onClick.
        btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSearch, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
        PriUtils.getInstance().setOnClickListener(btSearch, this);

        llBarcode = (LinearLayout)v.findViewById(R.id.llBarcode);
        ivBarcode = (ImageView)v.findViewById(R.id.ivBarcode);
        ivBarcode.setOnClickListener(this);
    }

    /**
     * Rebuilds the table from listOrderDriverDTOS: clears rows and header, recreates the header
     * with the sort setup, then adds one clickable row per DTO numbered from 1, so three DTOs
     * become rows 1, 2 and 3. A null list leaves only the header.
     */
    private void renderLayout() {

        tbOrder.clearAllDataAndHeader();
        int pos = 1;
        initHeaderTable(tbOrder, new ListOrderDriverRow(parent, null), lstSortInfo, this);
        if (listOrderDriverDTOS != null) {
            for (ListOrderDriverDTO dto : listOrderDriverDTOS) {
                // Data rows get this fragment, which implements the table listener, while the
                // header template above is built without one.
                ListOrderDriverRow row = new ListOrderDriverRow(parent, this);
                row.setClickable(true);
                row.renderLayout(pos, dto);
                pos++;
                tbOrder.addRow(row);
            }
        }
    }

    /**
     * Asks SupervisorController for the shop and staff combobox of textShopId, passing the current
     * combobox DTO, the user's inherit id as staff owner and isFirstLoad as isRequestFirst; a
     * loading dialog is shown first.
     */
    private void getListCombobox() {
        parent.showLoadingDialog();
        Bundle data = new Bundle();
        data.putSerializable("data", combobox);
        data.putString("shopId", textShopId);
        data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        data.putBoolean("order", true);
        data.putBoolean("isAll", true);
        data.putBoolean("isRequestFirst", isFirstLoad);
        data.putBoolean("isStaffOwnerId", false);
        handleViewEvent(data,
                ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF,
                SupervisorController.getInstance());
    }

    /**
     * Handles controller results this screen cares about and passes every other action to the base
     * class.
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        Bundle data = null;
        switch (e.action) {
            case ActionEventConstant.GET_SALE_ORDER:
                // Marks the first load as done, then replays a search tap, which revalidates the
                // date fields and fetches; the KPI log entry is written after that tap has run.
                getListLog = false;
                isFirstLoad = false;
                onClick(btSearch);
                requestInsertLogKPI(HashMapKPI.NVBH_DANHSACHDONHANG, e);
                break;
            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER:
                data = (Bundle) e.viewData;
                // The order is read from the view data bundle under "order", the key
                // createReturnOrder sends it under; its saleOrder and customer fields feed the
                // action log below.
                SaleOrderViewDTO soDTO = (SaleOrderViewDTO) data.getSerializable("order");
                if (parent != null) {
                    parent.closeProgressDialog();
                    parent.showDialog(StringUtil.getString(R.string.TEXT_RETURN_ORDER_SUCCESS));
                    // Logs the return against the order with its customer, visit-plan flag,
                    // coordinates and routing id; the "7" is passed as it stands.
                    parent.requestInserActionLog(DateUtils.now(),
                            "7",
                            String.valueOf(soDTO.saleOrder.saleOrderId),
                            soDTO.customer.customerId,
                            String.valueOf(soDTO.saleOrder.isVisitPlan),
                            soDTO.customer.lat,
                            soDTO.customer.lng,
                            soDTO.saleOrder.routingId);
                }
                // The list is refreshed whether or not parent was available for the dialog;
                // receiveBroadcast itself only acts when the fragment is visible.
                receiveBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, null);
                break;
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    private void barcodeAction(){
        // Clears the previous scan so barCodeResult holds nothing from an earlier scan until a new
        // result arrives.
        barCodeResult = "";
        barCodeNumber = 0;
        // The anonymous subclass overrides the integrator's launch hook so the scan is started
        // from this fragment with RQ_SCAN_BARCODE_QRCODE; a fragment's startActivityForResult
        // delivers the result to this fragment's onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(getActivity()) {
            @Override
            protected void startActivityForResult(Intent intent, int requestCode) {
                ListOrderDriver.this.startActivityForResult(intent, RQ_SCAN_BARCODE_QRCODE);
            }
        };
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // super runs first for every request code; only the scanner's code is handled here.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RQ_SCAN_BARCODE_QRCODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            // A null result, null contents or empty text all fall through to the not-found dialog,
            // so only a real scan value opens the delivery detail screen.
            if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().equals("")) {
                parent.showLoadingDialog();

                barCodeResult = scanResult.getContents();
                Bundle barcodeResult = new Bundle();
                barcodeResult.putString("barcoderesult", barCodeResult);
                // A scan names a package, not one of the listed orders, so no order number goes
                // with it, as with a tapped row.
                barcodeResult.putString("ordernumber", "");
                // Same destination and key as the GO_INFO_ORDER_DR row action, which fills
                // barcoderesult from the row instead of a scan.
                handleSwitchFragment(barcodeResult, ActionEventConstant.GO_INFO_ORDER_DELIVERY, DriverController.getInstance());
            } else {
                parent.showDialog("Không tìm thấy sản phẩm!");
            }
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        // Closed before the switch, so every error case ends the loading state, including those
        // passed on to super.
        parent.closeProgressDialog();
        switch (e.action) {
            case ActionEventConstant.GET_SALE_ORDER:
                parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
                break;
            // Reports a delete failure arriving as a controller event; DeleteOrderList reports its
            // own failures in its onPostExecute with the same message.
            case ActionEventConstant.DELETE_SALE_ORDER://delete order fail
                parent.showDialog(StringUtil.getString(R.string.TEXT_DELETE_ORDER_FAIL));
                break;
            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER: {
                if (parent != null) {
                    parent.closeProgressDialog();
                    super.handleErrorModelViewEvent(modelEvent);
                    // A failed return also refreshes the list, as a successful one does in
                    // handleModelViewEvent.
                    receiveBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, null);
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
     * Handles the search button and the barcode image; clicks from other views do nothing here.
     */
    @Override
    public void onClick(View v) {
        if (v == btSearch) {
            // A new search always starts from the first page; the load-more callback is the only
            // place currentPage takes another value.
            currentPage = -1;
            GlobalUtil.forceHideKeyboard(parent);
            // Runs before validation: it resets the table's paging and copies the raw field texts
            // into from_date and to_date, so even a search rejected below leaves them updated.
            updateSearchValue();
            String toDate = "";
            String fromDate = "";
            Pattern pattern = Pattern.compile(StringUtil
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));
            /*
             * 1. kiem tra tu ngay co dung khong 2. den ngay 3. tu ngay < den
			 * ngay
			 */
            if (!StringUtil.isNullOrEmpty(edDN.getText().toString().trim())) {
                // An empty to field skips this check; a filled one must match the date pattern
                // resource and parse, otherwise an error dialog is shown and nothing is fetched.
                toDate = edDN.getText().toString().trim();
                boolean isMatch = pattern.matcher(toDate).matches();
                if (!isMatch) {
                    parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return ;
                }
                try {
                    // Converted to yyyy-MM-dd only for the order check below; the request itself
                    // sends the field text as typed. The empty format argument leaves the parsing
                    // format to StringUtil, and any parse failure stops the search.
                    toDate = StringUtil.dateToString(StringUtil.stringToDate(toDate, ""), "yyyy-MM-dd");
                } catch (Exception ex) {
                    parent.showDialog(StringUtil
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return ;
                }
            }
            // Same checks for the from field, run after those of the to field.
            if (!StringUtil.isNullOrEmpty(edTN.getText().toString().trim())) {
                // kiem tra dinh dang cua ngay
                fromDate = edTN.getText().toString().trim();
                boolean isMatch = pattern.matcher(fromDate).matches();
                if (!isMatch) {
                    parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return ;
                }
                try {
                    fromDate = StringUtil.dateToString(StringUtil.stringToDate(fromDate, ""), "yyyy-MM-dd");
                } catch (Exception ex) {
                    parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return ;
                }
            }
            // compareDate returning 1 is taken as the from day falling after the to day, which
            // shows a confirm dialog and stops; when either field is empty the order check is
            // skipped and the fetch runs.
            if (!StringUtil.isNullOrEmpty(toDate) && !StringUtil.isNullOrEmpty(fromDate) && DateUtils.compareDate(fromDate, toDate) == 1) {
                GlobalUtil.showDialogConfirm(this, parent, StringUtil.
                                getString(R.string.TEXT_DATE_TIME_INVALID_2),
                        StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
                return;
            } else {
                    getListOrderAPI();
            }
        }else if (v == ivBarcode) {
            barcodeAction();
        }
    }

    /**
     * cap nhat lai gia tri tim kiem cho presenter
     */
    private void updateSearchValue() {
        // Resets the table's paging to page 1 and snapshots the current field texts; it checks
        // nothing, so invalid text is stored as well.
        tbOrder.getPagingControl().setCurrentPage(1);
        from_date = edTN.getText().toString().trim();
        to_date = edDN.getText().toString().trim();
    }

    /**
     * Writes the picked date into the field chosen by currentCalender as zero-padded
     * day/month/year followed by a space. The month arrives zero-based from the picker, so it is
     * shifted by one: day 7, month 2 and year y give "07/03/y ". The search and request paths trim
     * the text, which drops the trailing space.
     */
    public void updateDate(int day, int month, int year) {
        mDay = day;
        mMonth = month;
        mYear = year;
        String mDayStr = String.valueOf(mDay);
        String mMonthStr = String.valueOf((mMonth + 1));
        if (mDay < 10)
            mDayStr = "0" + mDayStr;
        if ((mMonth + 1) < 10)
            mMonthStr = "0" + String.valueOf(mMonthStr);

        // The two checks are independent; with currentCalender still 0 from construction neither
        // field changes.
        if (currentCalender == DATE_FROM_CONTROL) {
            edTN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edTN.setText(new StringBuilder().append(mDayStr).append("/").append(mMonthStr).append("/").append(mYear).append(" "));
        }
        if (currentCalender == DATE_TO_CONTROL) {
            edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edDN.setText(new StringBuilder().append(mDayStr).append("/").append(mMonthStr).append("/").append(mYear).append(" "));
        }

    }

    /**
     * Remembers the page the paging control now shows and refetches; load-more events from any
     * other table are ignored.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        if (control == tbOrder) {
            currentPage = tbOrder.getPagingControl().getCurrentPage();
            getListOrderAPI();
        }
    }

    /**
     * MenuItem events pick a destination screen by event type; all other controls go through the
     * numeric switch and then on to super, so a non-menu event is handled both here and in the
     * base class.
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
                handleSwitchFragment(null, ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW, SaleController.getInstance());
            }
            if (eventType == ACTION_IMAGE) {
                handleSwitchFragment(null, ActionEventConstant.GO_TO_IMAGE_LIST, SaleController.getInstance());
            }
        } else {
            switch (eventType) {
                // Type 1 asks for a deletion: it fetches the cancellation reasons for the order
                // and shows the reason popup.
                case 1: {
                    // xoa don hang
                    getListReasonDeleteOrder((SaleOrderViewDTO) data);
                    break;
                }
                case 3: {
                    SaleOrderViewDTO dto = (SaleOrderViewDTO) data;
                    if ((dto.saleOrder.approved != -1
                            || DateUtils.compare(dto.saleOrder.orderDate, DateUtils.now(), "yyyy-MM-dd") != 0)
                            && dto.saleOrder.approved == 2) {
                        DateUtils.compare(dto.saleOrder.maxApproved, DateUtils.now(), "yyyy-MM-dd");
                    }
                    // Type 3 opens the order with state 3 and type 5 below opens it with state 4;
                    // both pass the order's own staff id.
                    gotoViewOrder(
                            String.valueOf(dto.getSaleOrderId()),
                            dto.customer, 3, dto.saleOrder.staffId);
                    break;
                }
                case 5: {
                    SaleOrderViewDTO dto = (SaleOrderViewDTO) data;
                    gotoViewOrder(
                            String.valueOf(dto.getSaleOrderId()),
                            dto.customer, 4, dto.saleOrder.staffId);
                    break;
                }
            }
            super.onEvent(eventType, control, data);
        }
    }

    /**
     * Opens the customer route screen with a show flag and the position title; none of this
     * screen's filters are passed.
     */
    private void gotoCustomerRouteView() {
        Bundle bunde = new Bundle();
        bunde.putString("isShow", "true");
        bunde.putString("INTENT_MAP_TITLE",
                StringUtil.getString(R.string.TEXT_POSITION));
        handleSwitchFragment(bunde,
                ActionEventConstant.GO_TO_CUSTOMER_ROUTE,
                SaleController.getInstance());
    }

    /**
     * go toi customer list
     *
     */
    private void gotoCustomerList() {
        handleSwitchFragment(null,
                ActionEventConstant.GET_CUSTOMER_LIST,
                SaleController.getInstance());
    }

    /**
     * xoa thong tin don hang
     *
     */
    private void deleteOrder(SaleOrderViewDTO dto, String strNote) {
        // A null dto does nothing. The request uses the fragment's shopId field with the order's
        // staff id and order id; the progress dialog shown here is closed by
        // DeleteOrderList.onPostExecute.
        if (dto != null) {
            parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
            mDelete = new DeleteOrderList(this, shopId, dto.saleOrder.staffId,dto.saleOrder.saleOrderId, strNote);
            mDelete.execute((Void) null);
        }
    }

    /**
     * Toi man hinh chi tiet
     *
     * @param customerID
     */
    public void gotoCustomerInfo(long customerID) {
        isFirstLoad = false;//!chi tiet khong nhay sang lam moi
        Bundle bundle = new Bundle();
        bundle.putString("cusID", String.valueOf(customerID));
        handleSwitchFragment(bundle,
                ActionEventConstant.GO_TO_CUSTOMER_INFO,
                SaleController.getInstance());
    }

    /**
     * @param orderId
     * @param cus
     * @param stateProcess
     */
    private void gotoViewOrder(String orderId, CustomerDTO cus, int stateProcess, int staffId) {
        isFirstLoad = false;//!nhay sang order khong lam moi lai
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        // cus must be non-null; its id, code, address, name, type, cashier and delivery ids are
        // copied into the bundle under the keys shown.
        bundle.putString("cusID", String.valueOf(cus.customerId));
        bundle.putString("cusCode", cus.customerCode);
        bundle.putString("customer add", cus.address);
        bundle.putString("cusName", cus.getCustomerName());
        bundle.putInt("cusTypeID", cus.getCustomerTypeId());
        bundle.putString("cashierStaffId", cus.cashierStaffID);
        bundle.putString("deliveryId", cus.deliverID);
        bundle.putInt("staffId", staffId);
        // Users whose inherit specific type is 2 always get the supervisor order view with state 1
        // and the current textShopId, whatever stateProcess was; everyone else gets the sale order
        // view with the caller's state.
        if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2){
            bundle.putInt("state", 1);
            bundle.putString("shopId", textShopId);
            this.handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW,  SupervisorController.getInstance());
        }else {
            bundle.putInt("state", stateProcess);
            handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
        }
    }

    /**
     * Dispatches actions raised by table rows; data is the row's ListOrderDriverDTO for three of
     * the actions and a plain string for GO_TO_LIST_ORDER_CHANGE, so each case casts to what its
     * sender passes.
     */
    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {
        switch (action) {
            case ActionEventConstant.GO_TO_GOOGLE_MAP_DRIVER:{
                ListOrderDriverDTO dto = (ListOrderDriverDTO) data;
                // Builds a view intent on a map URL with the row's lat and lng as destination,
                // leaving navigation to whatever app handles that URL.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="+dto.latLng.lat+","+dto.latLng.lng));
                startActivity(intent);
                break;
            }
            case ActionEventConstant.GO_INFO_ORDER_DR: {
                ListOrderDriverDTO dto = (ListOrderDriverDTO) data;
                Bundle barcodeResult = new Bundle();
                // The row's address field is sent under barcoderesult, the key a scan fills in
                // onActivityResult, so a row tap and a scan open the same delivery detail screen.
                barcodeResult.putString("barcoderesult", dto.address);
                handleSwitchFragment(barcodeResult, ActionEventConstant.GO_INFO_ORDER_DELIVERY, DriverController.getInstance());
                break;
            }
            case ActionEventConstant.GO_LIST_PO_CHANGE: {
                ListOrderDriverDTO dto = (ListOrderDriverDTO) data;
                gotoListPo(dto);
                break;
            }
            case ActionEventConstant.GO_TO_LIST_ORDER_CHANGE: {
                // Here data is the barcode string itself rather than a row DTO.
                String dto = (String) data;
                gotoListPOChangeDetail(dto);
                break;
            }
        }
    }

    /**
     * Opens the change detail screen for one barcode string received from a row.
     */
    private void gotoListPOChangeDetail(String barcode ) {
        Bundle barcodeResult = new Bundle();
        barcodeResult.putString("barcode", barcode);
        handleSwitchFragment(barcodeResult, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, DriverController.getInstance());
    }

    /**
     * Passes the date fields as displayed, not the last searched values, so the change list uses
     * whatever the user has entered since the last search.
     */
    private void gotoListPo(ListOrderDriverDTO item) {
        Bundle barcodeResult = new Bundle();
        barcodeResult.putString("fromDate", edTN.getText().toString().trim());
        barcodeResult.putString("toDate", edDN.getText().toString().trim());
        barcodeResult.putString("ordernumber", item.order_number);
        handleSwitchFragment(barcodeResult, ActionEventConstant.GO_TO_LIST_PO_CHANGE, DriverController.getInstance());
    }


    /**
     * Refresh only runs while the fragment is visible; otherwise the broadcast is dropped and the
     * list updates when the view is next created.
     */
    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {

            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                if (isVisible()) {
                    currentPage = -1;
                    isBack = false;
                    // The shop id is reread from the profile, so the value sent with the combobox
                    // request and to the supervisor order view follows the current profile.
                    textShopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
                    isUpdateData = true;
                    tbOrder.resetSortInfo();
                    getListLog = true;
                    // Type 2 users refresh the shop and staff combobox first, others fetch the
                    // order list directly; in both cases the onClick below then validates the date
                    // fields and, when they pass, starts a further list fetch.
                    if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
                        getListCombobox();
                    }else {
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
     * Both date fields send touches here. When the field's own touch handling does not consume the
     * event, currentCalender records which field it was and the picker opens with that field's
     * current text. Returning true consumes every touch on both fields.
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
     * The result arrives in handleModelViewEvent or handleErrorModelViewEvent under
     * ACTION_CREATE_RETURN_ORDER, and both paths refresh the list.
     */
    void createReturnOrder(SaleOrderViewDTO item) {
        parent.showLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", item);
        handleViewEvent(bundle, ActionEventConstant.ACTION_CREATE_RETURN_ORDER, SaleController.getInstance(), true);
    }

    /**
     * Opens the created-customers list; reached from the ACTION_CREATE_CUSTOMER menu event.
     */
    private void gotoListCustomerCreated() {
        handleSwitchFragment(null,
                ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED,
                SaleController.getInstance());
    }

    /**
     * The picker reports year, month, day; updateDate takes day, month, year, so the arguments are
     * reordered here.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        updateDate(dayOfMonth, monthOfYear, year);
    }

    /**
     * Any sort change refetches the whole list, and the table is rebuilt by renderLayout when the
     * fetch succeeds.
     */
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
        getListOrderAPI();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Uses the shop and staff ids stored on the order itself, not the fragment's fields. A null
     * order or missing saleOrder throws inside the try and is only printed, so no popup appears.
     */
    public void getListReasonDeleteOrder(SaleOrderViewDTO dto) {
        try {
            mListReason = new ListReasonDeleteOrder(this, dto.saleOrder.shopId, dto.saleOrder.staffId, dto);
            mListReason.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and starts OrderList with the managed shop read fresh from the
     * profile and the fragment's staffId; OrderList.onPostExecute closes the dialog on success and
     * on failure. Each call starts a new task and mAuthTask keeps only the latest.
     */
    public void getListOrderAPI() {
        try {
            parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
            mAuthTask = new OrderList(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, staffId);
            mAuthTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts CustomerFromShopTask with the fragment's shopId field and staffId; on success its
     * onPostExecute fills the staff spinner.
     */
    public void getCustomerFromShop() {
        try {
            mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, staffId);
            mCustomerFromShopTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the staff of a shop for the staff spinner. The body is JSON built by concatenation:
     * shopId 12 and supervisorId 34 give {"MESSAGE":"DMS.PKG_SYNC_IOS2.staff_list", "PARAMS":
     * [{"p1":"12","p2":"34"}]}. Each result row is a list whose element 3 becomes a name and
     * element 0 an id.
     */
    public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long supervisorId;
        private final ListOrderDriver parent;

        CustomerFromShopTask(ListOrderDriver parent, long shopId, long supervisorId) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link_domain = ServerPath.API_URL;
                // Connect and read timeouts both use Constants.TIMEOUT_TIME milliseconds, so a
                // stalled server ends in the catch below with a false result.
                HttpParams httpParameters = new BasicHttpParams();
                // Set the socket timeout (SO_TIMEOUT) in milliseconds,
                // the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(link_domain);
                String param = "{" + "\"MESSAGE\":\"DMS.PKG_SYNC_IOS2" + "." + "staff_list" + "\", " +
                        "\"PARAMS\": [{" +
                        "\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + supervisorId + "\"" +
                        "}]}";

                // The body is sent as UTF-8 bytes, so non-ASCII values keep their characters.
                HttpEntity httpEntity = new ByteArrayEntity(param.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = null;

                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    // Only status 200 reads the body; a null response or any other status falls
                    // through to return false.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        HttpEntity httpEntityResponse = httpResponse.getEntity();
                        inputStream = httpEntityResponse.getContent();
                        Scanner sc = new Scanner(inputStream);
                        // Lines are appended without separators, so line breaks in the body are
                        // dropped before parsing.
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close(); // Close stream.
                        sc.close();

                        String resultString = builder.toString();
                        Gson gson = new Gson();

                        // parse
                        MessageResult result1 = null;
                        try {
                            // Malformed JSON returns false at once instead of reaching the outer
                            // catch.
                            result1 = gson.fromJson(resultString, MessageResult.class);
                        } catch (Exception e) {
                            return false;
                        }

                        // result
                        if (result1 != null) {
                            List<DataResult> lst = result1.getData();
                            // An empty or missing data list still counts as success, and leaves
                            // lstStaffName and lstStaffId as they were.
                            if(lst == null || (lst != null && lst.size() == 0)){
                                return true;
                            }else {
                                List resultList = lst.get(0).getResultData();
                                // Both lists are cleared together and refilled in the same loop,
                                // so index k of one matches index k of the other.
                                lstStaffName.clear();
                                lstStaffId.clear();
                                for (int i = 0  ; i < resultList.size(); i++) {
                                    lstStaffName.add(((List) resultList.get(i)).get(3).toString());
                                    lstStaffId.add(((List) resultList.get(i)).get(0).toString());
                                }
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Runs on the UI thread; success fills the spinner from the lists just filled, while
         * failure only prints a message to standard output.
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
         * Fetches the order rows for the table and renders them on the UI thread. Parameters are
         * p1 the shop id given by getListOrderAPI, p2 the fragment's staffId, p3 and p4 the date
         * texts, p5 empty, p6 "-1" and p7 the first role's name; with shop 12, staff 34 and both
         * date fields empty, p1 to p4 read "12", "34", "", "".
         */
        public class OrderList extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long supervisorId;
        private final ListOrderDriver parent;

        OrderList(ListOrderDriver parent, long shopId, long supervisorId) {
            this.shopId = shopId;
            this.supervisorId = supervisorId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link_domain = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                // Set the socket timeout (SO_TIMEOUT) in milliseconds,
                // the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(link_domain);
                // The date texts are reread here, when the task runs, so the request carries the
                // fields' contents at that moment rather than when the task was created.
                from_date = edTN.getText().toString().trim();
                to_date = edDN.getText().toString().trim();
                // The role name comes from the first entry of the user's role list; an empty list
                // throws, and the outer catch makes the task return false.
                String roleName = ((RoleUserDTO) GlobalInfo.getInstance().getProfile().getUserData().getListRole().get(0)).roleName;
                String param = "{" + "\"MESSAGE\":\"DMS.PKG_SYNC_DELIVERY" + "." + "order_list" + "\", " +
                        "\"PARAMS\": [{" +
                        "\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + from_date +  "\"," +
                        "\"p4\":\"" + to_date + "\"," +
                        "\"p5\":\"" + "" + "\"," +
                        "\"p6\":\"" + "-1" +  "\"," +
                        "\"p7\":\"" + roleName + "\"" +
                        "}]}";

                HttpEntity httpEntity = new ByteArrayEntity(param.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = null;

                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    // Same read-and-parse sequence as the staff task: only a 200 body is read, its
                    // lines are joined and Gson parses it, with a parse failure returning false.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        HttpEntity httpEntityResponse = httpResponse.getEntity();
                        inputStream = httpEntityResponse.getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close(); // Close stream.
                        sc.close();

                        String resultString = builder.toString();
                        Gson gson = new Gson();

                        // parse
                        MessageResult result1 = null;
                        try {
                            result1 = gson.fromJson(resultString, MessageResult.class);
                        } catch (Exception e) {
                            return false;
                        }

                        // result
                        if (result1 != null) {
                            // A fresh parser DTO turns the message into the row list, which
                            // replaces listOrderDriverDTOS; renderLayout reads it once
                            // onPostExecute runs.
                            listMngDTO = new ListOrderDriverDTO();
                            listOrderDriverDTOS = listMngDTO.parseFromMessage(result1);
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Success rebuilds the table before closing the progress dialog; failure closes it and
         * shows the generic error. parent.parent is the task's fragment and then that fragment's
         * own parent field, which provides the dialogs.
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
     * Replaces the staff spinner adapter with one built from lstStaffName, clearing it first. The
     * selection goes to indexStaffSelected, or to the first entry while that index is still -1; an
     * empty list yields an empty spinner.
     */
    public void loadCustomerFromShop() {
        // The array sized to the list lets toArray fill it directly.
        String[] arrTyp = new String[lstStaffName.size()];
        spNVBH.setAdapter(null);
        SpinnerAdapter adapter = new SpinnerAdapter(parent,
                R.layout.simple_spinner_item, lstStaffName.toArray(arrTyp));
        spNVBH.setAdapter(adapter);
        if (indexStaffSelected < 0) {
            spNVBH.setSelection(0);
        } else {
            spNVBH.setSelection(indexStaffSelected);
        }
    }

    /**
     * Loads the cancellation reasons for one order and shows them in a popup where one reason is
     * chosen before deletion; dto is the order the popup's delete button later passes to
     * deleteOrder.
     */
    public class ListReasonDeleteOrder extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final ListOrderDriver parent;

        private SaleOrderViewDTO dto;

        ListReasonDeleteOrder(ListOrderDriver parent, long shopId, long staffId, SaleOrderViewDTO dto) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.dto = dto;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link_domain = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                // Set the socket timeout (SO_TIMEOUT) in milliseconds,
                // the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(link_domain);
                // Uses the order_cancel_note_list procedure with the order's shop and staff ids as
                // p1 and p2, in the same JSON shape as the other tasks.
                String param = "{" + "\"MESSAGE\":\"DMS.PKG_SYNC_ORDER" + "." + "order_cancel_note_list" + "\", " +
                        "\"PARAMS\": [{" +
                        "\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"" +
                        "}]}";

                HttpEntity httpEntity = new ByteArrayEntity(param.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = null;

                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        HttpEntity httpEntityResponse = httpResponse.getEntity();
                        inputStream = httpEntityResponse.getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close(); // Close stream.
                        sc.close();

                        String resultString = builder.toString();
                        Gson gson = new Gson();

                        // parse
                        MessageResult result1 = null;
                        try {
                            result1 = gson.fromJson(resultString, MessageResult.class);
                        } catch (Exception e) {
                            return false;
                        }

                        // result
                        if (result1 != null) {
                            // A new ReportTableDTO replaces the previous one on every parsed
                            // response; only the first data block becomes dataResult, and an empty
                            // data list leaves dataResult unset.
                            reportTableDTO = new ReportTableDTO();
                            List<DataResult> lst = result1.getData();
                            if(lst == null || (lst != null && lst.size() == 0)){
                                return true;
                            }else {
                                reportTableDTO.dataResult = lst.get(0);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Builds the reason popup by hand on the UI thread, only when the fetch succeeded: a bold
         * title, a table with a header row and one row per reason, and a row of delete and close
         * buttons, all placed in the inflated popup layout. Any exception while building is
         * printed and no popup appears.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {

                    final View popupView = parent.parent.getLayoutInflater().inflate(R.layout.popup_window, null);
                    // The popup is sized to its content and created with focusable set to false.
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    RelativeLayout relayoutMain = (RelativeLayout) popupView.findViewById(R.id.popupLayout);
                    final Resources r = getActivity().getResources();
                    // Title size is 8 times the display density in TextView's default sp unit, so
                    // density 2 gives 16 and density 3 gives 24.
                    final float scale = r.getDisplayMetrics().density;
                    LinearLayout llLayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixel values, not scaled by density.
                    llParam.setMargins(100, 20, 100, 100);
                    llLayout.setOrientation(LinearLayout.VERTICAL);
                    llLayout.setLayoutParams(llParam);

                    TextView tvTitle = new TextView( getActivity() );
                    tvTitle.setTypeface(null, Typeface.BOLD);
                    tvTitle.setText("Lí do hủy đơn hàng");
                    tvTitle.setTextSize(((int) (8 * scale)));
                    tvTitle.setPadding(0, 0, 0, 50);
                    tvTitle.setTextColor(Color.BLACK);
                    llLayout.addView(tvTitle);

                    TableLayout.LayoutParams paramsTb = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TableRow.LayoutParams paramsRow = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final TableLayout tableLayout = new TableLayout(getActivity());
                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TableRow tbHeader = new TableRow(getActivity());
                    tbHeader.setBackgroundResource(R.drawable.border_table_km);
                    tbHeader.setLayoutParams(paramsTb);
                    final TextView tvChon = new TextView(getActivity());
                    tvChon.setText( "Chọn" );
                    tvChon.setTextColor(Color.BLACK);
                    tvChon.setTypeface(null, Typeface.BOLD);
                    tvChon.setPadding(10,10,10,10);
                    tvChon.setLayoutParams(paramsRow);
                    final TextView tvLido = new TextView(getActivity());
                    tvLido.setText( "Lí do" );
                    tvLido.setTextColor(Color.BLACK);
                    tvLido.setTypeface(null, Typeface.BOLD);
                    tvLido.setPadding(10,10,10,10);
                    tvLido.setLayoutParams(paramsRow);
                    tbHeader.addView(tvChon);
                    tbHeader.addView(tvLido);
                    tableLayout.addView(tbHeader);
                    // One row per result row of the first data block; i indexes both the id column
                    // read for the radio button and the reason text column.
                    for( int i = 0; i < reportTableDTO.dataResult.getResultData().size(); i++ ) {
                        TableRow tbRow = new TableRow(getActivity());
                        tbRow.setBackgroundResource(R.drawable.border_table_km);
                        tbRow.setLayoutParams(paramsTb);
                        final RadioButton rbChon = new RadioButton(getActivity());
                        rbChon.setPadding(10,10,10,10);
                        rbChon.setButtonDrawable(R.drawable.my_radio_button);
                        rbChon.setLayoutParams(paramsRow);
                        // The PROMOTION_GROUP_ID value is kept in the content description and
                        // serves as the button's identity in the click handler.
                        rbChon.setContentDescription(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_GROUP_ID"));
                        // getting previous saved options
                        if (myMap.size() > 0) {
                            for (Map.Entry<String, String> entry : myMap.entrySet()) {
                                if (rbChon.getHint().toString().equals(entry.getValue().toString())) {
                                    rbChon.setChecked(true);
                                }
                            }
                        }
                        // The radio buttons sit in separate TableRows, so no RadioGroup can make
                        // them exclusive; the click handler does it by unchecking every
                        // RadioButton in the table and then checking the clicked one. With three
                        // reasons and the second checked, tapping the third unchecks all three and
                        // checks the third.
                        rbChon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // uncheck all radio buttons in the table, then check the one that is clicked
                                for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                    if (tableLayout.getChildAt(i) instanceof TableRow) {
                                        TableRow radiobuttons = (TableRow) tableLayout.getChildAt(i);
                                        for (int j = 0; j < radiobuttons.getChildCount(); j++) {
                                            if (radiobuttons.getChildAt(j) instanceof RadioButton) {
                                                RadioButton radioButton = (RadioButton) radiobuttons.getChildAt(j);
                                                radioButton.setChecked(false); // uncheck all

                                                if ( rbChon.getContentDescription().toString().equals(
                                                        radioButton.getContentDescription().toString())) {
                                                    radioButton.setChecked(false); // uncheck the one that is clicked
                                                }
                                            }
                                        }
                                    }
                                }
                                rbChon.setChecked(true);
                            }
                        });
                        // Reason text comes from the GHICHU column and is added right after its
                        // radio button; the delete handler finds it at the next child index.
                        TextView tvReason = new TextView(getActivity());
                        tvReason.setText( reportTableDTO.dataResult.getValByColName(i, "GHICHU") );
                        tvReason.setTextColor(Color.BLACK);
                        tvReason.setPadding(10,10,10,10);
                        tvReason.setLayoutParams(paramsRow);
                        tbRow.addView(rbChon);
                        tbRow.addView(tvReason);
                        tableLayout.addView(tbRow);
                    }

                    llLayout.addView(tableLayout);
                    final RadioGroup rg = new RadioGroup(getActivity());
                    LinearLayout llButton = new LinearLayout(getActivity());
                    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llButton.setLayoutParams(wmParams);
                    llButton.setGravity(Gravity.CENTER);
                    Button btDong = new Button(getActivity());
                    btDong.setText("Đóng");
                    // Close only dismisses the popup; no request is sent.
                    btDong.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    Button btXoaDon = new Button(getActivity());
                    btXoaDon.setText("Xóa đơn");
                    // Walks every table row and, for each checked radio button, reads the TextView
                    // at the next index and calls deleteOrder with that text and this task's
                    // order. With nothing checked no request is sent; the popup is dismissed in
                    // either case.
                    btXoaDon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for ( int i = 0; i < tableLayout.getChildCount(); i++ ) {
                                if ( tableLayout.getChildAt(i) instanceof TableRow ) {
                                    TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
                                    for ( int j = 0; j < tableRow.getChildCount(); j++ ) {
                                        if ( tableRow.getChildAt(j) instanceof RadioButton ) {
                                            RadioButton rb = (RadioButton) tableRow.getChildAt(j);
                                            TextView tvLydo = (TextView) tableRow.getChildAt(j+1);
                                            if ( rb.isChecked() == true ) {
                                                String strTvLd = tvLydo.getText().toString();
                                                deleteOrder(dto, strTvLd);
                                            }
                                        }
                                    }
                                }
                            }
                            popupWindow.dismiss();
                        }
                    });
                    llButton.addView(btXoaDon);
                    llButton.addView(btDong);
                    llLayout.addView(llButton);
                    // All content goes into the popup layout's RelativeLayout before the popup is
                    // shown.
                    relayoutMain.addView(llLayout);

                    // The popup is centred in the window, anchored to the order table.
                    popupWindow.showAtLocation(tbOrder, Gravity.CENTER, 0, 0);

                    parent.parent.closeProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the deletion of one order with its reason and, on success, reloads the list; p1 is the
     * shop, p2 the staff, p3 the sale order id and p4 the escaped note.
     */
    public class DeleteOrderList extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final long saleOrderId;
        private final String note;
        private final ListOrderDriver parent;

        DeleteOrderList(ListOrderDriver parent, long shopId, long staffId, long saleOrderId, String note) {
            this.saleOrderId = saleOrderId;
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.note = note;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link_domain = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                // Set the socket timeout (SO_TIMEOUT) in milliseconds,
                // the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is
                // established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(link_domain);
                // escape the note so that it cannot break the JSON body
                String escapedNote = note == null ? null : note.replace("\\", "\\\\").replace("\"", "\\\"");
                // shopId 1, staffId 2, order 3 and note Late give
                // {"MESSAGE":"DMS.PKG_SYNC_IOS4.order_delete", "PARAMS":
                // [{"p1":"1","p2":"2","p3":"3","p4":"Late"}]}; a note a"b is sent as a\"b, so the
                // quote stays inside the JSON string.
                String param = "{" + "\"MESSAGE\":\"DMS.PKG_SYNC_IOS4" + "." + "order_delete" + "\", " +
                        "\"PARAMS\": [{" +
                        "\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + saleOrderId + "\"," +
                        "\"p4\":\"" + escapedNote + "\"" +
                        "}]}";

                HttpEntity httpEntity = new ByteArrayEntity(param.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = null;

                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        HttpEntity httpEntityResponse = httpResponse.getEntity();
                        inputStream = httpEntityResponse.getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        inputStream.close(); // Close stream.
                        sc.close();

                        String resultString = builder.toString();
                        Gson gson = new Gson();

                        // parse
                        MessageResult result1 = null;
                        try {
                            result1 = gson.fromJson(resultString, MessageResult.class);
                        } catch (Exception e) {
                            return false;
                        }

                        // result
                        if (result1 != null) {
                            // Success only means a 200 response parsed to a non-null
                            // MessageResult; its contents are not inspected.
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * On success the progress dialog is closed, getListOrderAPI opens a new one while it
         * refetches, and the success message is shown; on failure the delete-fail message is shown
         * instead.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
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

    public int indexSelected = -1;
   /**
    * Stays -1 until a selection is stored; loadCustomerFromShop falls back to the first staff
    * entry while it is -1.
    */
   public int indexStaffSelected = -1;
    /**
     * Parallel name and id lists filled together by CustomerFromShopTask; the spinner shows the
     * names in this order.
     */
    List<String> lstStaffName = new ArrayList<>();
    List<String> lstStaffId = new ArrayList<>();

    /**
     * Read once when the fragment object is created; deleteOrder and getCustomerFromShop use this
     * value, while getListOrderAPI rereads the managed shop from the profile on each call.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    /**
     * Cleared by barcodeAction before each scan and set to the scan contents in onActivityResult.
     */
    private String barCodeResult = "";
    private int barCodeNumber = 0;
    int i = 0;
}
