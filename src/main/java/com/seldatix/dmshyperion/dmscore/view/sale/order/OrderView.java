package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopLockDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.FindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.api.APIUtils;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * ban hang
 * OrderView.java
 *
 * Order entry screen. It runs inside either a SupervisorActivity (parentSup, when stateOrder is 5)
 * or a SalesPersonActivity (parent, in every other state), so each dialog, keyboard or picker call
 * picks its host by stateOrder.
 */
public class OrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {

    /**
     * ACTION_, CONFIRM_ and STATE_PROMOTION_ codes share one number space, and every value in it
     * is currently distinct. A new code must take an unused number so it cannot be confused with
     * an existing one.
     */
    public static final int ACTION_AGRRE_BACK = 9;
    public static final int ACTION_CANCEL_BACK = 10;
    public static final int ACTION_CANCEL_BACK_DEFAULT = 8;
    public static final int ACTION_CANCEL_CHANGE_MODE_SAVE_ORDER = 15;
    public static final int ACTION_CANCEL_DELETE_TB_DISPLAY_REGISTED = 50;
    public static final int ACTION_CANCEL_PROMOTION_CHANGE_QUANTITY = 37;
    public static final int ACTION_CANCEL_PROMOTION_MANUAL = 35;
    public static final int ACTION_CANCEL_PROMOTION_PRODUCT_HAS_NO_PRICE = 45;
    public static final int ACTION_CANCEL_SAVE_ORDER = 7;
    public static final int ACTION_CHANGE_MODE_SAVE_ORDER_OK = 14;
    public static final int ACTION_CHANGE_PACKAGE_PRICE = 42;
    public static final int ACTION_CHANGE_PRICE = 41;
    public static final int ACTION_CHANGE_PROMOTION_FOR_PROMOTION_ORDER = 16;
    public static final int ACTION_CHANGE_PROMOTION_PRODUCT = 4;
    public static final int ACTION_CHANGE_REAL_MONEY_PROMOTION = 17;
    public static final int ACTION_CHANGE_REAL_ORDER = 3;
    public static final int ACTION_CHANGE_REAL_QUANTITY_PROMOTION = 13;
    public static final int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_ACCUMULATION = 29;
    public static final int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_IN_POPUP = 40;
    public static final int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_NEW_OPEN = 33;
    public static final int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_ORDER = 18;
    public static final int ACTION_CHANGE_REAL_QUANTITY_RECEIVED = 27;
    public static final int ACTION_CHECKED_CHECKBOX = 200;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DELETE_PROMOTION = 5;
    public static final int ACTION_DELETE_PROMOTION_ACCUMULATION = 30;
    public static final int ACTION_DELETE_TB_DISPLAY_REGISTED = 49;
    private static final int ACTION_END_VISIT_CANCEL = 12;
    private static final int ACTION_END_VISIT_OK = 11;
    public static final int ACTION_OPEN_PROMOTION = 46;
    public static final int ACTION_PROMOTION_PRODUCT_HAS_NO_PRICE = 44;
    public static final int ACTION_SAVE_ORDER_OK = 6;
    public static final int ACTION_SAVE_PROMOTION_CHANGE_QUANTITY = 36;
    public static final int ACTION_SAVE_PROMOTION_MANUAL = 34;
    public static final int ACTION_SHOW_POPUP = 202;
    private static final int ACTION_SYN_PROMOTION_CANCEL = 39;
    private static final int ACTION_SYN_PROMOTION_OK = 38;
    public static final int ACTION_UNCHECKED_CHECKBOX = 201;
    public static final int ACTION_VIEW_ORDER_PROMOTION = 26;
    public static final int ACTION_VIEW_PRODUCT = 0;
    public static final int ACTION_VIEW_PROMOTION = 1;
    private static final int CONFIRM_DELETE_ACCUMULATION_CANCEL = 32;
    private static final int CONFIRM_DELETE_ACCUMULATION_OK = 31;
    public static final int CONFIRM_DRAFT_ORDER_CANCEL = 43;
    public static final int CONFIRM_DRAFT_ORDER_OK = 22;
    public static final int CONFIRM_EXIT_ORDER_VIEW_CANCEL = 19;
    private static final int CONFIRM_EXIT_ORDER_VIEW_VISIT_OK = 21;
    public static final int CONFIRM_NOT_VALIDATE_PAYMENT_CANCEL = 25;
    public static final int CONFIRM_PAYMENT_CANCEL = 24;
    public static final int CONFIRM_PAYMENT_FAIL = 28;
    public static final int CONFIRM_PAYMENT_OK = 23;
    /**
     * These two values overlap with ACTION_VIEW_PRODUCT and ACTION_VIEW_PROMOTION. Compare them
     * only against order-mode values, never against action codes.
     */
    public static final int CREATE_ORDER_FOR_PRESALE = 0;
    public static final int CREATE_ORDER_FOR_VANSALE = 1;

    public static final String DEFAULT_DELIVERY_CODE = "GN01";
    public static final String NEW_ORDER_TYPE = "PO";
    /**
     * Sentinel marking an absent price. It is negative so that it stays distinct from a real price
     * of zero.
     */
    public static final double NULL_PRICE = -1;
    public static final int STATE_PROMOTION_CHOOSE = 47;
    public static final int STATE_PROMOTION_TURN = 48;
    public static final String TAG = "com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView";
    public Bundle mBundle;
    ListTBDTO listTBDTO;
    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;
    private ReportTableDTO reportTableDTO;
    private RegisterDisplay mRegisterDisplay;
    private DisplayShop mDisplayShop;
    private CreateOrderTask mCreateOrderTask;
    private PromoComboListCustomTask mPromoComboListCustomTask;
    private CalPromotionTask mCalPromotionTask;
    private DeleteDisplay mDeleteDisplay;
    private ListDisplay mListDisplay;
    private ListDisplayLevel mListDisplayLevel;
    private PromoComboListTask mPromoComboListTask;
    private ViewOrderTask mViewOrderTask;

    LinearLayout llAllLayout;
    LinearLayout linearLayout;

    private Button btOKPopupProgrameChangeNum;
    private Button btClosePopupProgrameChangeNum;
    private Button btClosePopupPrograme;

    ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
    private CustomerListItem customerItem;
    String cashierStaffId;
    String deliveryId;

    PopupWindow popupWindow;
    PopupWindow popupWindowDisplay;

    private VNMEditTextClearable edLevelDisplay;
    private Spinner spDisplayLevel;
    VNMEditTextClearable etChietKhau;
    VNMEditTextClearable etThanhToan;
    //view parent
    SalesPersonActivity parent;
    // Supervisor
    SupervisorActivity parentSup;

    //dialog khi thay chuong trinh khuyen mai.
    // dialog thong bao
    private AlertDialog alertChangeNumPromotionProduct;
    AlertDialog alertDiscountPromotionList;
    AlertDialog alertOrderPromotionList;
    private AlertDialog alertProductDetail;
    private AlertDialog alertSelectPromotionProduct;
    private Button btAddBill;
    Button btClose;
    Button btPaidDebt;
    private Button btSaveAndSend;
    private CheckBox cbKeyShop;
    private CheckBox cbOrder;
    /**
     * Scratch counter for the popup click handler; it is zero between clicks.
     */
    private int countChecked;
    private String displayLevelId;
    private String displayLevelName = "";
    private String displayListId;
    private String displayListLevelId;
    private String displayListLevelName;
    private String displayListName;
    private String displayName = "";
    private String dispplayId;
    boolean firstTimeGetOrder;
    private DMSTableView headerPromotionProducts;
    private boolean isEditPrice;
    /**
     * Both flags are passed to every OrderProductRow this fragment builds.
     */
    private boolean isShowPrice;
    private LinearLayout layoutParent;
    private LinearLayout llButton;
    private LinearLayout llOrderPresale;
    private LinearLayout llPromotionProducts;
    private LinearLayout llTT;
    private String[] mArrayListDisplayId;
    private String[] mArrayListDisplayLevelId;
    private String[] mArrayListDisplayLevelName;
    private String[] mArrayListDisplayName;
    /**
     * Holds the data of the most recent event, whatever its code, and is replaced on every call to
     * onEvent.
     */
    private Object mData;
    /**
     * Each element is an OrderView used only as a row record. Only its displayList* fields are
     * read, and they are filled by the parse methods.
     */
    private ArrayList<OrderView> mDisplayList;
    private String mesDelDisplay;
    private String mesResgisDisplay;
    private int mutiplier;
    /**
     * Maps productId to the quantity held before the change-number popup opened. Closing that
     * popup restores these quantities.
     */
    // Map SL goc de backup lai
    HashMap<Integer, Integer> oldRealOrderMap;
    private OrderView orderView;
    // product total
    // cell so luong tong
    private OrderProductRow productTotalRow;
    /**
     * Maps productId to its int quantity while promotion products are being edited.
     *
     * This maps productId to the quantity entered for it in the change-promotion dialog. The
     * capping and the redistribution read it.
     */
    HashMap<Integer, Integer> realOrderMap;
    private boolean showBackPopup;
    private Spinner spBrandDisplay;
    private Spinner spOrderType;
    private Spinner spinnerPriority;
    private int statusDelDisplay;
    private int statusRegisDisplay;
    private DMSTableView tbProductPromotionList;
    private DMSTableView tbProductPromotionListChangeNum;
    private DMSTableView tbPromotionProducts;
    private TextView tvCTKMCode;
    private TextView tvCTKMName;
    private TextView tvDeliveryDate;
    private TextView tvDeliveryTime;
    private EditText tvDescription;
    private TextView tvDisplay_LevelDisplay;
    TextView tvKeyShopPromotion;
    private TextView tvMessageCheckQuantityReceive;
    TextView tvRemain;
    private TextView tvTextPromotionProduct;
    private TextView tvTextTime;
    private TextView tvTextTitleListProduct;
    private TextView tvThueGiaTriGiaTang;
    private TextView tvTotalAmount;
    private TextView tvTotalAmount1;
    private TextView tvTotalAmountBeforeDiscount;
    private TextView tvTotalAmountVansales;
    private TextView tvTotalDiscountAmount;
    TextView tvTotalMoney;
    /**
     * Both values are held as text and start at "0" when the bundle gives no custom value.
     *
     * Kept as strings and parsed with Double.parseDouble in initTotalPriveVAT. A non-numeric value
     * throws there.
     */
    private String khuyenMaiValue = "0";
    private String thueGiaTriGiaTangValue = "0";

    // infomation order
    private HeaderOrderInfo infoOrder;
    private Button btnCalPromotion;
    private Button btnChoseKM;
    private Button btnCalRegisDisplay;
    private Button btnCalViewDisplay;
    private Button btnOrderAgain;
    private Button btSave;
    /**
     * Promotion programs picked in the open combo popup but not yet confirmed with "Chọn".
     */
    ArrayList<SaleOrderViewDTO> dataList = new ArrayList<>();
    // Promotion Order List view
    private DMSTableView tbProducts;
    private DMSTableView tbPromotionListView;
    private DMSTableView tbListPromotionKeyShop;
    private DMSTableView tbListPromotionOrder;
    private DMSTableView tbListPromotionAccumulation;
    private DMSTableView tbListPromotionNewOpen;
    private DMSTableView tbListDisplay;
    private LinearLayout llPromotionOrder;
    private LinearLayout llPromotionKeyShop;
    private LinearLayout llPromotionNewOpen;
    private LinearLayout llPromotionAccumulation;
    /**
     * Starts as an empty string rather than null, so string comparisons against it are safe before
     * anything is checked.
     */
    private String idChecked1 = "";
    private int checkcount = 0;
    //thong tin cua don hang khi ban
    public OrderViewDTO orderDTO = new OrderViewDTO();
    /**
     * Holds the delivery date and time first shown on screen. requestCreateOrder compares the
     * fields against it to tell whether the user changed them.
     */
    public OrderViewDTO orderDTO1 = new OrderViewDTO();
    private AlertDialog alertRemindDialog = null;

    /**
     * When this is 1, processChooseNewPromotion runs its stock checks.
     */
    private int orderType;

    private boolean isDel = false;

    private boolean isRevoke = false;

    private int indexListDisplayName = 0;
    private int indexListDisplayId = 0;
    private int indexListDisplayLevelName = 0;
    private int indexListDisplayLevelId = 0;
    /**
     * The default of -1 counts as no location fix; any value <= 0 triggers relocating in action
     * 102.
     */
    private double lat = -1;
    private double lng = -1;

    /**
     * isRequesting and isClickingPromotionOrder are cleared on every success and error path of
     * actions 79, 12 and 30, so a finished request never leaves them set.
     */
    private boolean isRequesting = false;
    /**
     * Cleared by events 7, 35, 37 and 45 and by dismissDialogPromotionListener, so closing a
     * promotion dialog in any way releases it.
     */
    private boolean isClickingPromotionOrder = false;
    // Check tong ton trong kho
    private boolean isCheckStockTotal = true;
    private boolean isDraftOrder = false;
    // CHECK HOP LE CUA CTKM DA CHON CHO DON HANG (CO TRACH NHIEM PHAI KIEM TRA
    // O DAU)
    private boolean isWrongPromotionOrder = false;
    private int indexOrderType = 0;

    private boolean isCalPromotion = false;

    // Danh sach san pham NA va NB
    // danh sach sp khuyen mai de doi so luong
    private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();

    /**
     * Holds the promotion item that the popup selection replaces.
     */
    private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();

    private boolean isFirst = true;

    /**
     * Keys added by event 200 and removed by event 201. The contains check in 200 keeps each key
     * at most once.
     */
    private List<String> lstCheckbox = new ArrayList<String>();

    /**
     * Maps an event's data key to the PROMOTION_PROGRAM_ID chosen in the popup of event 202. A
     * later save for the same key replaces the earlier choice.
     *
     * Confirmed combo choices: promotion group id mapped to program id. Cleared by the popup's
     * close button.
     */
    private Map<String, String> myMap = new HashMap<String, String>();

    private boolean isEditing = false;

    boolean isViewOrder = false;
    //luu don hang thanh cong
    private boolean isOrderSuccess = false;

    boolean isRefresh = true;
    /**
     * Stays -1 until saveOrderDraft stores the menu index.
     */
    private int indexMenu = -1;

    private boolean isCheckDisplay = false;

    /**
     * indexOrderType is a position in this array, so the order of the entries decides which type
     * each saved index means.
     */
    private String[] mArrayOrderType = {"B\u00e1n h\u00e0ng",
            "\u0110\u1ed5i tr\u1ea3", StringUtil.getString(R.string.don_thu_hoi)};
    private boolean showPopupChooseProduct = true;
    private long routingId = 0;

    /**
     * Priority written on orders that are not orderType 0 (see checkOrderBeforeSave).
     */
    /** id muc uu tien co gia tri "A" */
    private long PRIORITY_NOW_VALUE = 0;

    private boolean isHaveKeyShop = false;
    boolean isRefreshView = false;
    /**
     * Set from SystemClock.elapsedRealtime(), which keeps counting even if the wall clock is
     * changed.
     */
    private long lastClickSaveOrderTime = 0;
    private long lastClickPromotionTime = 0;
    private boolean isChoosePromo = false;
    /**
     * A value of 5 routes every dialog, toast and navigation call to parentSup instead of parent.
     *
     * Separate from orderDTO.stateOrder. This value only picks the hosting activity (5 means
     * parentSup), while orderDTO.stateOrder decides whether the order can still be edited.
     *
     * Holds 5 in supervisor mode. Every branch on it picks between parentSup and parent.
     *
     * 5 routes dialogs and the action log to parentSup; every other value uses parent.
     *
     * The value 5 selects the supervisor activity as the host for dialogs.
     *
     * The value 5 routes dialogs and spinner adapters through parentSup. Any other value routes
     * them through parent. The matching activity field must be set before a task's onPostExecute
     * runs.
     */
    private int stateOrder = 0;
    ArrayList<ListTBDTO> listTBDTOS = new ArrayList<>();
    // Cho phep bam lai nut khuyen mai don hang khi dong popup
    /**
     * Clears the in-progress promotion flag whenever a promotion confirmation dialog closes.
     *
     * Huy dong dialog
     */
    private DialogInterface.OnDismissListener dismissDialogPromotionListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The promotion-order popup can close by any route, such as back, outside touch or
            // button, and all of them reach this reset.
            OrderView.this.isClickingPromotionOrder = false;
        }
    };
    /**
     * Only event 447 reads this, and that event does nothing while it is null.
     */
    Window keyboardWindowCurrent = null;
    TextView tvCTKMCodeChangeNum = null;
    TextView tvCTKMNameChangeNum = null;
    boolean isShowing = false;
    String ck = "";
    String tt = "";
    double chietKhau = 0.0;
    double thanhToan = 0.0;

    /**
     * All state comes in through the arguments bundle, which onCreate reads. An absent "cusID"
     * aborts the remaining setup.
     */
    public static OrderView newInstance(Bundle viewData) {
        OrderView view = new OrderView();

        view.setArguments(viewData);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every parse and cast below sits in one try block. The first exception, such as a missing
        // or non-numeric "cusID", stops all later steps, and the fields not yet set keep their
        // declared defaults.
        try {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps every field across configuration changes, and onCreate
            // does not run again for the retained fragment, so the bundle is read only once.
            this.setRetainInstance(true);
            Bundle b = getArguments();
            mBundle = b;
            // A stateOrder of 5 means the host is a SupervisorActivity; any other value, including
            // 0 when the key is absent, casts the host to SalesPersonActivity. A host of the other
            // type throws ClassCastException here, and the catch below then skips all bundle
            // reading that follows.
            stateOrder = b.getInt("stateOrder");
            if (stateOrder == 5) {

                parentSup = (SupervisorActivity) getActivity();
                parentSup.addPreProcessSwitchMenu(this);
            } else {
                parent = (SalesPersonActivity) getActivity();
                parent.addPreProcessSwitchMenu(this);
            }

            if (b != null) {
                // This "state" key is separate from "stateOrder" above. It defaults to 1, which
                // takes the final branch and treats "orderId" as a sale order id.
                orderDTO.stateOrder = b.getInt("state", 1);
                if (orderDTO.stateOrder == 0) {
                    // The flag is inverted: "isOr" equal to "0", or absent, gives isVisitPlan 1,
                    // and any other number gives 0.
                    orderDTO.orderInfo.isVisitPlan = Integer.parseInt(b.getString("isOr", "0")) == 0 ? 1 : 0;
                } else if (orderDTO.stateOrder == 2) {
                    // In state 2 "orderId" names the source PO customer order, not this sale
                    // order.
                    orderDTO.orderInfo.fromPOCustomerId = Long.parseLong(b.getString("orderId", "0"));
                } else {
                    orderDTO.orderInfo.saleOrderId = Long.parseLong(b.getString("orderId", "0"));
                }
                orderDTO.beginTimeVisit = DateUtils.now();
                orderDTO.customer.setCustomerId(Long.parseLong(b.getString("cusID")));
                orderDTO.customer.setCustomerName(b.getString("cusName"));
                orderDTO.customer.setAddress(b.getString("customer add"));
                orderDTO.customer.setCustomerTypeId(b.getInt("cusTypeID"));

                // getInt returns 0 for a missing key, so an absent value and an explicit 0 both
                // leave indexOrderType at 0. Negative values are ignored.
                if (b.getInt("indexOrderType") >= 0) {
                    indexOrderType = b.getInt("indexOrderType");
                }
                // Only the presence of "choosePromo" matters; its text is never read.
                if (b.getString("choosePromo") != null) {
                    isChoosePromo = true;
                }
                cashierStaffId = b.getString("cashierStaffId");
                if (!StringUtil.isNullOrEmpty(cashierStaffId)) {
                    orderDTO.customer.setCashierStaffID(cashierStaffId);
                }
                if (b.getString("customThueGTGT") != null) {
                    // Thousands separators are stripped before the value is stored, for example
                    // "1,250,000" becomes "1250000". Only commas are removed.
                    thueGiaTriGiaTangValue = b.getString("customThueGTGT").replace(",", "");
                }
                if (b.getString("customThanhToan") != null) {
                    // The "customThanhToan" value lands in khuyenMaiValue, with commas removed the
                    // same way.
                    khuyenMaiValue = b.getString("customThanhToan").replace(",", "");
                }

                deliveryId = b.getString("deliveryId");
                routingId = b.getLong("routingId");
                if (!StringUtil.isNullOrEmpty(deliveryId)) {
                    orderDTO.customer.setDeliverID(deliveryId);
                }
                String customerCode = b.getString("cusCode");
                if (customerCode != null) {
                    orderDTO.customer.setCustomerCode(customerCode);
                }
                customerItem = (CustomerListItem) b.getSerializable("CustomerListItem");
                if (customerItem != null && customerItem.aCustomer != null) {
                    orderDTO.customer.channelTypeCode = customerItem.aCustomer.channelTypeCode;
                    orderDTO.customer.channelTypeName = customerItem.aCustomer.channelTypeName;
                }

                orderDTO.isBackToRemainOrder = b.getBoolean("hasRemainProduct", false);

                // This must run after setCustomerId above, because it copies the id that is set
                // there.
                orderDTO.orderInfo.customerId = orderDTO.customer.customerId;

                // Both lists are replaced outright. If the key is absent, getSerializable returns
                // null and the empty instances created at declaration are lost.
                listDTO = (ListFindProductSaleOrderDetailViewDTO) b
                        .getSerializable("LIST_PRODUCT");
                lstInfoSearch = (AutoCompleteFindProductSaleOrderDetailViewDTO) b
                        .getSerializable("LIST_BRAND");

                // A serialized "order" replaces the whole orderDTO, so every field set above is
                // discarded, including stateOrder, beginTimeVisit and customer. This step has to
                // stay after them, or the bundle's order would be overwritten.
                if (mBundle.getSerializable("order") != null) {
                    orderDTO = (OrderViewDTO) mBundle.getSerializable("order");
                }
                if (mBundle.getSerializable("LIST_RADIO_BUTTON") != null) {
                    // The cast is unchecked, so a map with other key or value types fails only
                    // later, when an entry is used.
                    myMap = (Map<String, String>) mBundle.getSerializable("LIST_RADIO_BUTTON");
                }
                // getBoolean returns false when "IS_EDITING" is absent.
                isEditing = mBundle.getBoolean("IS_EDITING");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		try {
			ViewGroup root = (ViewGroup) inflater.inflate(
					R.layout.layout_order_view, null);
			isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
			isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
			v = super.onCreateView(inflater, root, savedInstanceState);
			layoutParent = (LinearLayout) root.findViewById(R.id.llAllLayout);
			lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			// Inherit type 2 builds the supervisor form's permission map and every other type
			// builds the salesperson form's map. This must run before initView, whose control
			// lookups go through PriUtils.
			if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
				PriUtils.getInstance().genPriHashMapForForm(
						PriHashMap.PriForm.GSNPP_DSDONHANG_TAODONHANG);
			} else {
				PriUtils.getInstance().genPriHashMapForForm(
						PriHashMap.PriForm.NVBH_BANHANG_TAODONHANG);
			}
			initView(v);
			// This must come after initView, because spOrderType is only assigned there.
			if (orderDTO.stateOrder == 1) {
				spOrderType.setVisibility(View.GONE);
			}
			hideHeaderview();
			getListDisplay();
			getDiplayShop();
			// stateOrder 5 means the host is parentSup and any other value means parent. The same
			// split is used in initView and onDestroy, so only the matching field needs to be set.
			if(stateOrder == 5){
				parentSup.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_ORDER));
			}else{
				parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_ORDER));
			}
			// stateOrder 0 starts from fresh data. States 1, 3 and 4 show the existing order and
			// load it for editing only while its delivery date is still empty. State 2 loads from
			// the PO id instead.
			if(orderDTO.stateOrder == 0){
				initData();
				showInfoOnView();
			} else{
				isRefreshView = false;
				if (orderDTO.stateOrder == 1 ||
						orderDTO.stateOrder == 3 ||
						orderDTO.stateOrder == 4) {
					showInfoOnView();
					if ("".equals(orderDTO.deliveryDate)) {
						getOrderForEdit("" + orderDTO.orderInfo.saleOrderId);
					}
				} else if (orderDTO.stateOrder == 2) {
					getPO(orderDTO.orderInfo.fromPOCustomerId + "");
				}
			}
			
			// Rows whose quantity is the text "0" are dropped from both the list and the products
			// table at the same index, so the two stay aligned. The i-- undoes the i++ so the item
			// that slides into index i is checked too. For example, quantities "2","0","0","5"
			// leave "2","5" and the second "0" is not skipped.
			if (orderDTO.listBuyOrders.size() != 0) {
				int i = 0;
				while (i < orderDTO.listBuyOrders.size()) {
					if (orderDTO.listBuyOrders.get(i).quantity.equals("0")) {
						orderDTO.listBuyOrders.remove(i);
						tbProducts.removeRowAt(i);
						i--;
					}
					i++;
				}
			}
			// The first view of a state-4 order locks the promotion, add and calculate buttons and
			// shows only the order-again button. Any other case hides order-again by making it
			// invisible and one pixel wide.
			if (orderDTO.stateOrder == 4
					&& isFirst) {
				btnChoseKM.setEnabled(false);
				btnChoseKM.setAlpha(0.5f);
				btSaveAndSend.setVisibility(View.GONE);
				btnOrderAgain.setWidth(700);
				btAddBill.setEnabled(false);
				btAddBill.setAlpha(0.5f);
				btnCalPromotion.setEnabled(false);
				btnCalPromotion.setAlpha(0.5f);
			} else {
				btnOrderAgain.setVisibility(View.INVISIBLE);
				btnOrderAgain.setWidth(1);
				btnChoseKM.setEnabled(false);
				btnChoseKM.setAlpha(0.5f);
				btSaveAndSend.setVisibility(View.GONE);
			}
			// Delivery date and time are copied into orderDTO1 only when both are empty, so values
			// already held there are never overwritten.
			if (orderDTO1.deliveryDate.equals("")
					&& orderDTO1.deliveryTime.equals("")) {
				orderDTO1.deliveryTime = orderDTO.deliveryTime;
				orderDTO1.deliveryDate = orderDTO.deliveryDate;
			}
			checkKeyShopCustomer();
			getCustomerDebit();
			getCommonData("ORDER_PIRITY", orderDTO.orderInfo.customerId);
			layoutOrder();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return v;
	}
	
	
	/**
	 *  Khi resume
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			enableMenuBar(this);
			// isFirstInit is set to true inside this block, so the unlock and refresh below run at
			// most once until something resets the flag.
			if (orderDTO.isFirstInit == false) {
				layoutOrder();
				btnChoseKM.setEnabled(true);
				btnChoseKM.setAlpha(1.0f);
				btSaveAndSend.setVisibility(View.INVISIBLE);
				btnOrderAgain.setWidth(1);
				btnOrderAgain.setVisibility(View.GONE);
				btAddBill.setEnabled(true);
				btAddBill.setAlpha(1.0f);
				btnCalPromotion.setEnabled(true);
				btnCalPromotion.setAlpha(1.0f);

				tvDeliveryDate.setText(orderDTO.deliveryDate);
				tvDeliveryTime.setText(orderDTO.deliveryTime);
				orderDTO.isFirstInit = true;
				checkEnableButton();
				openButtonSaveAndVisibleAmount();
				displayListPriority();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 *  Hien thi nut luu va tong tien khi da chon khuyen mai
	 */
	private void openButtonSaveAndVisibleAmount() {
		// The totals and the save-and-send button appear only after a promotion has been chosen.
		// Otherwise their visibility is left as it was.
		if (isChoosePromo) {
			btSaveAndSend.setVisibility(View.VISIBLE);
			tvTotalDiscountAmount.setVisibility(View.VISIBLE);
			tvTotalAmountBeforeDiscount.setVisibility(View.VISIBLE);
			tvThueGiaTriGiaTang.setVisibility(View.VISIBLE);
			tvTotalAmount.setVisibility(View.VISIBLE);
			tvTotalAmount1.setVisibility(View.VISIBLE);
			llTT.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 *  Khi destroy view
	 */
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			if(stateOrder == 5){
				// Both hosts are null-checked, so destroying the fragment before a host is set
				// does nothing beyond super.onDestroy.
				if (parentSup != null) {
					parentSup.showTitleDraftOrder();
					parentSup.removePreProcessSwitchMenu(this);
				}
			} else {
				if(parent != null){
					parent.showTitleDraftOrder();
					parent.removePreProcessSwitchMenu(this);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This undoes the lock applied to a state-4 order, enabling the buttons and collapsing
	 * order-again to one pixel.
	 */
	public void setVisibleButtonOrderAgain() {
		btnChoseKM.setEnabled(true);
		btnChoseKM.setAlpha(1.0f);
		btSaveAndSend.setVisibility(View.VISIBLE);
		btnOrderAgain.setWidth(1);
		btnOrderAgain.setVisibility(View.GONE);
		btAddBill.setEnabled(true);
		btAddBill.setAlpha(1.0f);
		btnCalPromotion.setEnabled(true);
		btnCalPromotion.setAlpha(1.0f);
	}

	/**
	 *  Khai bao control
	 */
	@SuppressWarnings("unused")
	private void initView(View v) {
		try {
			btnOrderAgain = (Button) PriUtils.getInstance().findViewById(v, R.id.btnOrderAgain, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATLAI);
			PriUtils.getInstance().setOnClickListener(btnOrderAgain, this);
			llButton = (LinearLayout) PriUtils.getInstance().findViewById(v, R.id.llButton, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LAYOUT);
			infoOrder = (HeaderOrderInfo) v.findViewById(R.id.headerOrderInfo);
			btAddBill = (Button) PriUtils.getInstance().findViewById(v, R.id.btAddBill, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THEMHANG);
			PriUtils.getInstance().setOnClickListener(btAddBill, this);
			btnChoseKM = (Button) PriUtils.getInstance().findViewById(v, R.id.btnChoseKM, PriHashMap.PriControl.NVBH_DEVICE_NEXT_INFOR_REPORT_LOST);
			PriUtils.getInstance().setOnClickListener(btnChoseKM, this);
			btnCalPromotion = (Button) PriUtils.getInstance().findViewById(v, R.id.btnCalPromotion, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TINHKHUYENMAI);
			PriUtils.getInstance().setOnClickListener(btnCalPromotion, this);
			btnCalRegisDisplay = (Button) PriUtils.getInstance().findViewById(v, R.id.btnCalRegisterDisplay, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
			PriUtils.getInstance().setOnClickListener(btnCalRegisDisplay, this);
			spOrderType = (Spinner) v.findViewById(R.id.spOrderType);
			SpinnerAdapter spinnerAdapter;
			if(stateOrder == 5){
				spinnerAdapter = new SpinnerAdapter(parentSup, R.layout.simple_spinner_item, mArrayOrderType);
			} else{
				spinnerAdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrayOrderType);
			}
			spOrderType.setAdapter(spinnerAdapter);
			// This restores the last chosen position. The listener below then sets isRevoke and
			// relays out the products.
			spOrderType.setSelection(indexOrderType);
			spOrderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View v,
										   int pos, long id) {
					indexOrderType = pos;
					// Revoke mode is detected by comparing the selected label with the revoke
					// string resource, not by position.
					if (mArrayOrderType[indexOrderType].equals(StringUtil.getString(R.string.don_thu_hoi))) {
						isRevoke = true;
					} else {
						isRevoke = false;
					}
					reLayoutBuyProducts(isRevoke);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			btnCalViewDisplay = (Button)  PriUtils.getInstance().findViewById(v, R.id.btnCalViewDisplay, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
			PriUtils.getInstance().setOnClickListener(btnCalViewDisplay, this);
			llTT = (LinearLayout) v.findViewById(R.id.llTT);
			tvThueGiaTriGiaTang = (TextView) v.findViewById(R.id.tvThueGiaTriGiaTang);
			tvTextTitleListProduct = (TextView) v.findViewById(R.id.tvTextTitleListProduct);
			llAllLayout = (LinearLayout) v.findViewById(R.id.llAllLayout);
			tbProducts = (DMSTableView) v.findViewById(R.id.tbProducts);
			tvTextPromotionProduct = (TextView) v.findViewById(R.id.tvTextPromotionProduct);
			llPromotionProducts = (LinearLayout) v.findViewById(R.id.llPromotionProducts);
			headerPromotionProducts = (DMSTableView) v.findViewById(R.id.headerPromotionProducts);
			headerPromotionProducts.setShowNoContent(false);
			tbPromotionProducts = (DMSTableView) v.findViewById(R.id.tbPromotionProducts);
			tbPromotionProducts.setShowNoContent(false);
			tvTotalAmount = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTotalAmount, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
			tvTotalAmount1 = (TextView) v.findViewById(R.id.tvTotalAmount1);
			tvTotalAmountBeforeDiscount = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTotalAmountBeforeDiscount, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
			tvTotalDiscountAmount = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTotalDiscountAmount, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
			btSaveAndSend = (Button)  PriUtils.getInstance().findViewById(v, R.id.btSaveAndSend, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUUVACHUYEN);
			tvDescription = (EditText) v.findViewById(R.id.tvDescription);
			PriUtils.getInstance().setOnClickListener(btSaveAndSend, this);
			PriUtils.getInstance().findViewById(v, R.id.tvTpriority, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);
			spinnerPriority = (Spinner) PriUtils.getInstance().findViewById(v, R.id.spinnerPriority, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);
			PriUtils.getInstance().setOnItemSelectedListener(spinnerPriority,this );
			tvTextTime = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvTextTime, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
			tvDeliveryDate = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvDeliveryDate, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
			PriUtils.getInstance().setOnClickListener(tvDeliveryDate, this);
			tvDeliveryTime = (TextView) PriUtils.getInstance().findViewById(v, R.id.tvDeliveryTime, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);;
			PriUtils.getInstance().setOnClickListener(tvDeliveryTime, this);
			tvMessageCheckQuantityReceive = (TextView) v.findViewById(R.id.tvMessageCheckQuantityReceive);
			tvTotalAmountVansales = (TextView) PriUtils.getInstance().findViewByIdGone(v, R.id.tvTotalAmountVansales, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
			btSave = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSave, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUU);
			PriUtils.getInstance().setOnClickListener(btSave, this);
			cbOrder = (CheckBox) PriUtils.getInstance().findViewById(v, R.id.cbOrder, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATHANG);
			PriUtils.getInstance().setOnClickListener(cbOrder, this);
			cbKeyShop = (CheckBox) PriUtils.getInstance().findViewById(v, R.id.cbKeyShop, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_KEYSHOP);
			PriUtils.getInstance().setOnClickListener(cbKeyShop, this);
			// isHaveKeyShop is false unless it was set before initView ran, in which case the
			// checkbox stays hidden here.
			cbKeyShop.setChecked(orderDTO.isKeyShop);
			cbKeyShop.setVisibility(isHaveKeyShop ? View.VISIBLE : View.GONE);

			llOrderPresale = (LinearLayout) v.findViewById(R.id.llOrderPresale);
			// When prices are hidden, the total fields are removed regardless of the order type
			// below.
			if (isShowPrice == false) {
				tvTotalAmount.setVisibility(View.GONE);
				tvTotalAmount1.setVisibility(View.GONE);
				tvTotalAmountVansales.setVisibility(View.GONE);
			}

			/**
			 * Moi tao don hang ban hang, thi luon hien thi dat hang cho TPBH
			 * duyet
			 */
			if(orderDTO.isFirstInit) {
				orderType = 0;
			}
			if (orderType == 0) {
				PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);
				PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
				llOrderPresale.setVisibility(View.VISIBLE);
				cbOrder.setChecked(true);
				// For an existing order whose approved value is not -1, cbOrder is given status 3
				// through PriUtils.
				if(orderDTO.stateOrder != 0 && orderDTO.orderInfo.approved != -1)
					PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
			} else {
				if (isShowPrice) {
					PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.ENABLE);
				}
				PriUtils.getInstance().setStatus(btSave, PriUtils.ENABLE);
				llOrderPresale.setVisibility(View.GONE);
			}
			llPromotionOrder = (LinearLayout) v.findViewById(R.id.llPromotionOrder);
			tbListPromotionOrder = (DMSTableView) v.findViewById(R.id.tbListPromotionOrder);
			tbListPromotionOrder.setShowNoContent(false);
			llPromotionAccumulation = (LinearLayout) v.findViewById(R.id.llPromotionAccumulation);
			tbListPromotionAccumulation = (DMSTableView) v.findViewById(R.id.tbListPromotionAccumulation);
			tbListPromotionAccumulation.setShowNoContent(false);
			llPromotionNewOpen = (LinearLayout) v.findViewById(R.id.llPromotionNewOpen);
			tbListPromotionNewOpen = (DMSTableView) v.findViewById(R.id.tbListPromotionNewOpen);
			tbListPromotionNewOpen.setShowNoContent(false);
			llPromotionKeyShop = (LinearLayout) v.findViewById(R.id.llPromotionKeyShop);
			tbListPromotionKeyShop = (DMSTableView) v.findViewById(R.id.tbListPromotionKeyShop);
			tbListPromotionKeyShop.setShowNoContent(false);
			tvKeyShopPromotion = (TextView) v.findViewById(R.id.tvKeyShopPromotion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int stateOrder = orderDTO.stateOrder;
		int stateOrder1 = orderDTO.stateOrder;
	}




	/**
	 *
	 * dialog filter ds Display
	 *
	 * */
	private void showDialogFilter() {
		LayoutInflater inflater = null;
		// State 5 takes its inflater and adapters from parentSup, and every other state uses
		// parent. Whichever activity matches stateOrder must be set before this runs.
		if(stateOrder == 5 ){
			inflater = parentSup.getLayoutInflater();
		}else{
			inflater = parent.getLayoutInflater();
		}
		View layout = (View) inflater.inflate(R.layout.dialog_register_display,
				null);
		layout.setBackgroundResource(R.color.GREY);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// The popup is 100 px narrower and 200 px shorter than the display (a 1280x800 screen
		// gives 1180x600). It is focusable, so touches outside it go to the popup and not to the
		// order screen.
		popupWindow = new PopupWindow(layout, width - 100, height - 200, true);
		linearLayout = (LinearLayout) layout.findViewById(R.id.popupFilter);
		LinearLayout linearLayoutChild = new LinearLayout(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
		linearLayoutChild.setLayoutParams(param);
		linearLayout.addView(linearLayoutChild);
		initPopup(layout);
		SpinnerAdapter adapterDS = null;
		if (stateOrder == 5) {
			adapterDS = new SpinnerAdapter(parentSup, R.layout.simple_spinner_item,
					mArrayListDisplayName);
		} else {
			adapterDS = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
					mArrayListDisplayName);
		}
		spBrandDisplay.setAdapter(adapterDS);
		// Restores the brand picked last time. indexListDisplayName must be a valid index into
		// mArrayListDisplayName.
		spBrandDisplay.setSelection(indexListDisplayName);

		Button cusOK = (Button) layout.findViewById(R.id.btnSuccess);
		cusOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The popup closes before the registration request runs, so the request's result
				// is not shown behind an open popup.
				popupWindow.dismiss();

				getRegisterDiplay();
			}
		});
		popupWindow.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
	}

	private void showDialogListDisplay() {
		LayoutInflater inflater = null;
		if(stateOrder == 5 ){
			inflater = parentSup.getLayoutInflater();
		}else{
			inflater = parent.getLayoutInflater();
		}
		View layout = (View) inflater.inflate(R.layout.layout_popup_list_register_keyshop,
				null);
		layout.setBackgroundResource(R.color.GREY);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		popupWindowDisplay = new PopupWindow(layout, width - 100, height - 200,
				true);
		linearLayout = (LinearLayout) layout.findViewById(R.id.popupFilter);
		LinearLayout linearLayoutChild = new LinearLayout(getActivity());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
		linearLayoutChild.setLayoutParams(param);
		linearLayout.addView(linearLayoutChild);
		initPopupListTB(layout);
		renderLayoutListTB();

		Button cusOK = (Button) layout.findViewById(R.id.btnClose);
		cusOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowDisplay.dismiss();
			}
		});

		popupWindowDisplay.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
	}

	

    private void renderLayoutListTB() {
        tbListDisplay.clearAllDataAndHeader();
        if (stateOrder == 5) {
            initHeaderTable(tbListDisplay, new ListTBRow(parentSup, this));
        } else {
            initHeaderTable(tbListDisplay, new ListTBRow(parent, this));
        }
        // With a null listTBDTO the table keeps only its header. With an empty list it shows the
        // no-content row.
        if (listTBDTO != null) {
            // Row numbering continues across pages of 10. Page 3 starts at pos 20.
            int pos = 10 * (tbListDisplay.getPagingControl().getCurrentPage() - 1);
            if (listTBDTO.listTBDTOS.size() > 0) {
                int size = listTBDTO.listTBDTOS.size();
                for (int i = 0; i < size; i++) {
                    ListTBRow row;
                    if (stateOrder == 5) {
                        row = new ListTBRow(parentSup, this);
                    } else {
                        row = new ListTBRow(parent, this);
                    }
                    // Every row gets the whole listTBDTO plus its own position.
                    row.renderLayout(pos, listTBDTO);
                    tbListDisplay.addRow(row);
                    pos++;
                }
            } else {
                tbListDisplay.showNoContentRow();
            }
        }
    }

    private void initPopup(View layout) {
		spBrandDisplay = (Spinner) layout
				.findViewById(R.id.spBrandDisplay);
		spBrandDisplay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The id index and the name index always follow the same spinner position, so both
				// arrays must be in the same order.
				indexListDisplayId = position;
				indexListDisplayName = position;
				spBrandDisplay.setSelection(indexListDisplayName);
				// The display levels are reloaded for the newly chosen brand.
				getDiplayLevel();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spDisplayLevel = (Spinner) layout
				.findViewById(R.id.spDisplayLevel);
		spDisplayLevel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// As with the brand spinner, the level name index and the level id index
						// share one position.
						indexListDisplayLevelName = position;
						indexListDisplayLevelId = position;

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		edLevelDisplay = (VNMEditTextClearable) layout.findViewById(R.id.edLevelDisplay);
	}
	private void initPopupListTB(View layout) {
		tbListDisplay = (DMSTableView) layout.findViewById(R.id.tbListTB);
	}

	private void initData() {
		try {
			orderDTO.orderInfo.createUser = GlobalInfo.getInstance()
					.getProfile().getUserData().getUserCode();
			orderDTO.orderInfo.approved = 0;
			orderDTO.orderInfo.orderSource = 2;
			// parseInt throws on a non-numeric shop id. The catch then skips every later
			// assignment, so staffId and the dates stay unset.
			orderDTO.orderInfo.shopId = Integer.parseInt(GlobalInfo
					.getInstance().getProfile().getUserData()
					.getInheritShopId());
			orderDTO.orderInfo.shopCode = GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritShopCode();
			orderDTO.orderInfo.staffId = GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId();
			orderDTO.staffId = orderDTO.orderInfo.staffId;
			orderDTO.orderInfo.orderDate = DateUtils.now();
			// The create and delivery dates start equal to the order date.
			orderDTO.orderInfo.createDate = orderDTO.orderInfo.orderDate;
			// The account date is the order date with its time part removed.
			orderDTO.orderInfo.accountDate = DateUtils.convertFormatDate(orderDTO.orderInfo.orderDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.orderDate;
			if (GlobalInfo.getInstance().stateSaveAndSend) {
				enableButtonSave(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void calPromotion() {
		try {
			// While a calculation is running, a second call starts no new task. It only sends a
			// log line carrying the customer code.
			if (!isRequesting) {
				if (stateOrder == 5) {
					if (parentSup != null) {
						parentSup.showProgressDialog(StringUtil.getString(R.string.loading),
								true);
					}
				} else {
					if (parent != null) {
						parent.showProgressDialog(StringUtil.getString(R.string.loading),
								true);
					}
				}
				isRequesting = true;
				Bundle b = new Bundle();
				b.putSerializable("order", orderDTO);
				// The task gets the managed shop id and the inherited staff id, not
				// orderDTO.orderInfo.shopId.
				mCalPromotionTask = new CalPromotionTask(
						this,
						GlobalInfo.getInstance().getProfile().getUserData()
								.getShopManaged().shopId,
						GlobalInfo.getInstance().getProfile().getUserData()
								.getInheritId());
				mCalPromotionTask.execute();
			} else {
				ServerLogger.sendLog("calPromotion",
						"calPromotion lan 2, KH: "
								+ orderDTO.customer.getCustomerCode(),
						2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * tinh toan lai n tu mua trong ctkm sinh ra tu khi dat hang
	 *
	 * @param listAutoPromotion
	 */
	private void calculatePromotionProduct(
			ArrayList<OrderDetailViewDTO> listAutoPromotion) {
		try {
			ArrayList<OrderDetailViewDTO> listPromoOrderTmp = new ArrayList<OrderDetailViewDTO>();
			for (OrderDetailViewDTO info : orderDTO.listPromotionOrders) {
				// Entries with programeType 0 are dropped and replaced by listAutoPromotion. All
				// other entries are kept and placed first, with the new automatic ones appended
				// after them.
				if (info.orderDetailDTO.programeType != 0) {
					listPromoOrderTmp.add(info);
					// For types 1, 3, 4 and 5 the received quota or portion count is recorded, so
					// it can be looked up again when the rows are laid out.
					if (info.orderDetailDTO.programeType == 1
							|| info.orderDetailDTO.programeType == 4
							|| info.orderDetailDTO.programeType == 3
							|| info.orderDetailDTO.programeType == 5) {
						// luu lai quota hoac so suat
						SaleOrderPromotionDTO promotionDTO =new SaleOrderPromotionDTO();
						promotionDTO
								.initHTTMQuantityReceived(info);
						orderDTO.productQuantityReceivedList
								.add(promotionDTO);
					}
				}
			}
			orderDTO.listPromotionOrders.clear();
			orderDTO.listPromotionOrders.addAll(listPromoOrderTmp);
			orderDTO.listPromotionOrders.addAll(listAutoPromotion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayPromotion() {
		try {
			// Both totals are reset here because layoutPromotionForProduct adds each row to them.
			// Laying rows out without this reset would count them twice.
			orderDTO.numSKUPromotion = 0;
			orderDTO.promotionTotalWeight = 0;
			headerPromotionProducts.clearAllDataAndHeader();
			// The header was just cleared, so this check always holds and the header is rebuilt on
			// every call.
			if (!headerPromotionProducts.isHeaderExists()) {
				OrderPromotionRow hr = null;
				if (stateOrder == 5) {
					hr = new OrderPromotionRow(parentSup, isShowPrice);
				} else {
					hr = new OrderPromotionRow(parent, isShowPrice);
				}
				headerPromotionProducts.addHeader(hr);
				hr.renderHeader();
			}

			tbPromotionProducts.clearAllData();
			tbListPromotionOrder.clearAllData();
			tbListPromotionAccumulation.clearAllData();
			tbListPromotionNewOpen.clearAllData();
			tbListPromotionKeyShop.clearAllData();

			// The isShowed flags are cleared before any row reads productQuantityReceivedList.
			for (SaleOrderPromotionDTO detailViewDTO : orderDTO.productQuantityReceivedList) {
				detailViewDTO.isShowed = false;
			}
			int sz = 0;
			
			sz = orderDTO.listPromotionOrders.size();
			if (sz > 0) {
				for (int i = 0; i < sz; i++) {
					layoutPromotionForProduct(tbPromotionProducts, i);
				}
			}
			sz = orderDTO.listPromotionOrder.size();
			if (sz > 0) {
				double total = 0;
				boolean isSetShow = false;
				for (int i = 0; i < sz; i++) {
					// Only the first order promotion can carry the "change promotion" option. It
					// is offered only when alternatives exist and the order does not have just one
					// order promotion.
					if (!isSetShow) {
						if (orderDTO.listPromotionForOrderChange.size() > 0) {
							orderDTO.listPromotionOrder.get(i).showChangePromotionOrder = !orderDTO.isHaveOneOrderPromotion;
						}
						isSetShow = true;
					}
					layoutPromotionForOrder(tbListPromotionOrder, orderDTO.listPromotionOrder.get(i), i);
					double amount = orderDTO.listPromotionOrder.get(i).orderDetailDTO.getDiscountAmount();
					total = total + amount;
				}
				// The order discount is the sum of the order-promotion discounts. For example,
				// 5000 + 3000 gives 8000.
				orderDTO.orderInfo.setDiscount(total);
				llPromotionOrder.setVisibility(View.VISIBLE);
			} else {
				llPromotionOrder.setVisibility(View.GONE);
			}

			sz = orderDTO.listPromotionNewOpen.size();
			if(sz>0){
				for (int i = 0; i < sz; i++) {
					layoutPromotionForOrder(tbListPromotionNewOpen, orderDTO.listPromotionNewOpen.get(i), i);
				}
				llPromotionNewOpen.setVisibility(View.VISIBLE);
			}else{
				llPromotionNewOpen.setVisibility(View.GONE);
			}

			sz = orderDTO.listPromotionAccumulation.size();
			if(sz>0){
				for (int i = 0; i < sz; i++) {
					OrderDetailViewDTO item1 = orderDTO.listPromotionAccumulation.get(i);
					// A type 5 accumulation can be deleted only for orderType 1 or when the order
					// is in state 3 or 4.
					if(item1.promotionType ==  5){
						if(orderType == 1 || orderDTO.stateOrder ==  3 || orderDTO.stateOrder ==  4
								){
							item1.allowDeleteAccumulation = true;
						}else{
							item1.allowDeleteAccumulation = false;
						}
					}
					layoutPromotionForOrder(tbListPromotionAccumulation, orderDTO.listPromotionAccumulation.get(i), i);
				}
				llPromotionAccumulation.setVisibility(View.VISIBLE);
			}else{
				llPromotionAccumulation.setVisibility(View.GONE);
			}

			//promation keyshop
			if (stateOrder == 5) {
				tbListPromotionKeyShop.addHeader(new OrderPromotionKeyShopRow(parentSup, isShowPrice,this));
			} else {
				tbListPromotionKeyShop.addHeader(new OrderPromotionKeyShopRow(parent, isShowPrice,this));
			}
			sz = orderDTO.listPromotionKeyShop.size();
			if (sz > 0) {
				boolean isKeyShopPromotion = false;
				for (int i = 0; i < sz; i++) {
					OrderDetailViewDTO detailViewPromotionKS = orderDTO.listPromotionKeyShop.get(i);
					// Key-shop rows are shown only if they give a positive discount or have
					// promotionType 10. If none qualify, the whole key-shop section is hidden.
					if(detailViewPromotionKS.orderDetailDTO.getDiscountAmount() > 0 || detailViewPromotionKS.promotionType == 10) {
						layoutPromotionForKeyShop(tbListPromotionKeyShop, detailViewPromotionKS, i);
						isKeyShopPromotion = true;
					}
				}
				if(isKeyShopPromotion) {
					tvKeyShopPromotion.setVisibility(View.VISIBLE);
					llPromotionKeyShop.setVisibility(View.VISIBLE);
				}else{
					tvKeyShopPromotion.setVisibility(View.GONE);
					llPromotionKeyShop.setVisibility(View.GONE);
				}
			} else {
				tvKeyShopPromotion.setVisibility(View.GONE);
				llPromotionKeyShop.setVisibility(View.GONE);
			}

			// Key-shop promotions do not count toward showing the promotion title.
			if (orderDTO.listPromotionOrders.size() == 0
					&& orderDTO.listPromotionOrder.size() == 0
					&& orderDTO.listPromotionAccumulation.size() == 0
					&& orderDTO.listPromotionNewOpen.size() == 0) {
				headerPromotionProducts.clearAllDataAndHeader();
				tvTextPromotionProduct.setVisibility(View.GONE);
			}else{
				llPromotionProducts.setVisibility(View.VISIBLE);
				tvTextPromotionProduct.setVisibility(View.VISIBLE);
			}
			// Total = amount − order discount − promotion discount. For example, 100000 − 8000 −
			// 2000 = 90000.
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
                    - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void layoutPromotionForProduct(DMSTableView tbPromotionProducts,
			int indexParent) {
		try {
			OrderPromotionRow row = null;
			// Stock and actual stock are formatted using the product's convfact.
			orderDTO.listPromotionOrders.get(indexParent).remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(
					orderDTO.listPromotionOrders.get(indexParent).stock, orderDTO.listPromotionOrders.get(indexParent).convfact);
			orderDTO.listPromotionOrders.get(indexParent).remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(
					orderDTO.listPromotionOrders.get(indexParent).stockActual, orderDTO.listPromotionOrders.get(indexParent).convfact);

			if (stateOrder == 5) {
				row = new OrderPromotionRow(parentSup, isShowPrice);
			} else {
				row = new OrderPromotionRow(parent, isShowPrice);
			}
			row.setListner(this);
			OrderDetailViewDTO orderDetailViewDTO = orderDTO.listPromotionOrders.get(indexParent);
			// indexParent records the row's position in listPromotionOrders.
			orderDetailViewDTO.indexParent = indexParent;
			orderDTO.numSKUPromotion += orderDetailViewDTO.orderDetailDTO.quantity;
			double discountAmount = orderDetailViewDTO.orderDetailDTO.getDiscountAmount();
			// The discount is rounded to a whole amount. Math.round rounds 1234.5 up to 1235.
			orderDetailViewDTO.orderDetailDTO.setDiscountAmount(Math.round(discountAmount));
			// The running weight is formatted with "#.###", which keeps at most three decimals,
			// before this row's weight is added.
			BigDecimalRound tpw = new BigDecimalRound(StringUtil.decimalFormatSymbols("#.###", Double.valueOf(orderDTO.promotionTotalWeight)))
                    .add(new BigDecimal(orderDetailViewDTO.orderDetailDTO.totalWeight)).setScale();
			orderDTO.promotionTotalWeight = tpw.toDouble();

			orderDetailViewDTO.orderType = orderDTO.orderInfo.orderType;
			orderDetailViewDTO.getQuantityReceived(orderDTO.productQuantityReceivedList);
			// isEdited is recomputed only for orderType 1 while the order is still editable (state
			// 0, 3 or 4, or approved −1).
			if ((orderDTO.stateOrder == 3
					|| orderDTO.stateOrder == 4
					|| orderDTO.stateOrder == 0
					|| orderDTO.orderInfo.approved == -1)
					&& orderType == 1) {

				// Stock is enough when it is positive and the total ordered quantity does not
				// exceed it. With stock 10, an order of 10 passes and 11 does not.
				if (orderDetailViewDTO.stock > 0
						&& !(orderDetailViewDTO.totalOrderQuantity.orderDetailDTO.quantity > orderDetailViewDTO.stock)) {
					// A quota that is fully received gets its earlier isEdited value back.
					if (orderDetailViewDTO.isHasQuantityReceived
							&& orderDetailViewDTO.quantityReceived != null
							&& orderDetailViewDTO.quantityReceived.quantityReceived ==
							orderDetailViewDTO.quantityReceived.quantityReceivedMax) {

						orderDetailViewDTO.isEdited = orderDetailViewDTO.oldIsEdited;
					}
				} else {

					// With too little stock, isEdited becomes 2 for quota-tracked items and 1 for
					// all others.
					if (orderDetailViewDTO.isHasQuantityReceived) {
						orderDetailViewDTO.isEdited = 2;
					} else {
						orderDetailViewDTO.isEdited = 1;
					}
				}

			}
			row.updateData(orderDetailViewDTO, isCheckStockTotal);
			// This is the opposite of the editable-state test above. Unlike that test it ignores
			// orderType, so the quantity field is locked in every other state.
			if (orderDTO.stateOrder != 0
					&& orderDTO.stateOrder != 3
					&& orderDTO.stateOrder != 4
					&& orderDTO.orderInfo.approved != -1) {
				row.etTotal.setEnabled(false);
			}
			tbPromotionProducts.addRow(row);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	private void layoutPromotionForOrder(DMSTableView tbListPromotionOrder,
			OrderDetailViewDTO ds, int parentPos) {
		try {
			// Types 1, 2, 4, 5, 7 and 8 get a row for the promotion itself. Types 2, 5 and 8 also
			// get one row per child below, so they produce both.
			if (ds.promotionType == 1 || ds.promotionType == 2
					|| ds.promotionType == 4 || ds.promotionType == 5
					|| ds.promotionType == 7 || ds.promotionType == 8) {
				if (StringUtil.isNullOrEmpty(ds.remaindStockFormat)) {
					ds.remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(ds.stock, ds.convfact);
				}
				if (StringUtil.isNullOrEmpty(ds.remaindStockFormatActual)) {
					ds.remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(ds.stockActual, ds.convfact);
				}
				OrderPromotionRow row;
				// The field stateOrder 5 builds rows on the supervisor activity. Any other value
				// uses the sales person activity. This field is separate from orderDTO.stateOrder.
				if(stateOrder == 5){
					row = new OrderPromotionRow(parentSup, isShowPrice);
				}else{
					row = new OrderPromotionRow(parent, isShowPrice);
				}

				row.setListner(this);
				ds.indexParent = parentPos;

				orderDTO.numSKUPromotion += ds.orderDetailDTO.quantity;

				// Both weights go through BigDecimal and are cut to 3 decimals with HALF_UP, so
				// binary noise from double does not build up. For example, 1.5 plus the double 0.1
				// (exactly 0.1000000000000000055...) becomes 1.600.
				BigDecimal value = (new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight))).add(new BigDecimal(ds.orderDetailDTO.totalWeight));
				BigDecimal temp = value.setScale(3, RoundingMode.HALF_UP);
				orderDTO.promotionTotalWeight = temp.doubleValue();

				ds.orderType = orderDTO.orderInfo.orderType;
				ds.getQuantityReceived(orderDTO.productQuantityReceivedList);

				// This also runs for types 1, 4 and 7, so listPromotionForPromo21 must not be
				// null. Otherwise size() throws, the catch below logs it, and the remaining rows
				// are skipped.
				int sizeChild = ds.listPromotionForPromo21.size();
				// Local flag that records that some child forced ds.isEdited to 2. It blocks the
				// restore below.
				int isEdited = 0;
				for (int i = 0; i < sizeChild; i++) {
					OrderDetailViewDTO dsChild = ds.listPromotionForPromo21
							.get(i);
					// The order counts as editable in states 0, 3 and 4, or when approved is -1.
					// The negated test below disables the total field for every other order.
					if ((orderDTO.stateOrder == 0
							|| orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4)
							|| orderDTO.orderInfo.approved == -1) {
						if (orderType == 1) {
							if (dsChild.stock <= 0
									|| (dsChild.totalOrderQuantity.orderDetailDTO.quantity > dsChild.stock)) {
								if ((ds.promotionType == 2 || ds.promotionType == 8)
										&& ds.isHasQuantityReceived) {
									isEdited = 1;
									ds.isEdited = 2;
								}
							}
						}
					}
				}
				// Restores the saved edit state only when no child was flagged above and the
				// received quantity has reached its maximum. Otherwise the flag set in the loop
				// stays.
				if (isEdited == 0 && ds.isHasQuantityReceived
						&& ds.quantityReceived != null
						&& ds.quantityReceived.quantityReceived == ds.quantityReceived.quantityReceivedMax){
					ds.isEdited = ds.oldIsEdited;
				}

				row.updateData(ds, isCheckStockTotal);

				if ((orderDTO.stateOrder != 0
						&& orderDTO.stateOrder != 3 && orderDTO.stateOrder != 4)
						&& orderDTO.orderInfo.approved != -1) {
					row.etTotal.setEnabled(false);
				}
				tbListPromotionOrder.addRow(row);
			}
			if (ds.promotionType == 2 || ds.promotionType == 5
					|| ds.promotionType == 8) {
				int sizeChild = ds.listPromotionForPromo21.size();
				for (int i = 0; i < sizeChild; i++) {
					OrderDetailViewDTO dsChild = ds.listPromotionForPromo21
							.get(i);
					
					if (StringUtil.isNullOrEmpty(dsChild.remaindStockFormat)) {
						dsChild.remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(dsChild.stock, dsChild.convfact);
					}
					if (StringUtil.isNullOrEmpty(dsChild.remaindStockFormatActual)) {
						dsChild.remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(dsChild.stockActual, dsChild.convfact);
					}
					
					OrderPromotionRow row;
					if(stateOrder == 5){
						row = new OrderPromotionRow(parentSup, isShowPrice);
					}else{
						row = new OrderPromotionRow(parent, isShowPrice);
					}
					row.setListner(this);
					dsChild.indexParent = parentPos;
					dsChild.indexChild = i;

					orderDTO.numSKUPromotion += dsChild.orderDetailDTO.quantity;
					// Child weights are added as plain doubles, without the BigDecimal rounding
					// used for the parent row.
					orderDTO.promotionTotalWeight += dsChild.orderDetailDTO.totalWeight;

					dsChild.orderType = orderDTO.orderInfo.orderType;

					if (((orderDTO.stateOrder == 0
							|| orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4) || orderDTO.orderInfo.approved == -1)
							&& orderType == 1) {
						if (dsChild.stock <= 0
								|| (dsChild.totalOrderQuantity.orderDetailDTO.quantity > dsChild.stock)) {
							if (dsChild.isHasQuantityReceived) {
								dsChild.isEdited = 2;
							} else {
								dsChild.isEdited = 1;
							}
						} else {
							if (dsChild.isHasQuantityReceived
									&& dsChild.quantityReceived != null && dsChild.quantityReceived.quantityReceived 
									== dsChild.quantityReceived.quantityReceivedMax){
								dsChild.isEdited = dsChild.oldIsEdited;
							}
						}
					}
					// Children of type 6 are always left with edit state 0, even after the stock
					// check above.
					if (dsChild.promotionType == 6) {
						dsChild.isEdited = 0;
					}
					// Runs after the stock checks above, so those checks see the received-quantity
					// state from before this call. The parent row makes the same call before its
					// checks.
					dsChild.getQuantityReceived(orderDTO.productQuantityReceivedList);

				
					row.updateData(dsChild, isCheckStockTotal);
					if ((orderDTO.stateOrder != 0
							&& orderDTO.stateOrder != 3 && orderDTO.stateOrder != 4)
							&& orderDTO.orderInfo.approved != -1) {
						row.etTotal.setEnabled(false);
					}
					tbListPromotionOrder.addRow(row);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lay don hang de sua
	 */
	private void getOrderForEdit(String orderNumber) {
		try {
			if (stateOrder == 5) {
				if (parentSup != null) {
					parentSup.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			} else {
				if (parent != null) {
					parent.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			}

			boolean isPreOrder = false;
			// States 3 and 4 request regenerated prices through isNeedGenPrice.
			if (orderDTO.stateOrder == 4
					|| orderDTO.stateOrder == 3) {
				isPreOrder = true;
			} else {
				isPreOrder = false;
			}

			Bundle data = new Bundle();
			data.putString("order", orderNumber);
			data.putLong("cusID", orderDTO.customer.customerId);
			data.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());
			data.putString("staffId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId()
					+ "");
			data.putBoolean("isNeedGenPrice", isPreOrder);
			data.putInt("cusTypeID", orderDTO.customer.getCustomerTypeId());

			// When editing, no task is started and the progress dialog opened above is closed at
			// once.
			if (isEditing) {
				parent.closeProgressDialog();
			} else {
				mViewOrderTask = new ViewOrderTask(this, GlobalInfo
						.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance()
						.getProfile().getUserData().getInheritId());
				mViewOrderTask.execute((Void) null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lay du lieu PO
	 *
	 */
	private void getPO(String order) {
		try {
			if (stateOrder == 5) {
				if (parentSup != null) {
					parentSup.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			} else {
				if (parent != null) {
					parent.showProgressDialog(StringUtil
							.getString(R.string.loading), true);
				}
			}
			Bundle data = new Bundle();
			data.putString("order", order);
			data.putLong("cusID", orderDTO.customer.customerId);
			data.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());
			data.putString("staffId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId()
					+ "");
			handleViewEvent(data,
					ActionEventConstant.GET_PO,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load thamm so chung len
	 *
	 */
	private void getCommonData(String priority, long cusID) {
		try {
			Bundle data = new Bundle();
			// cusID is sent as a String here but as a long in getPO. Each receiver must read it
			// with the matching type.
			data.putString("cusID", String.valueOf(cusID));
			data.putString("priorityCode", priority);
			handleViewEvent(data, ActionEventConstant.GET_COMMON_DATA_ORDER,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ham hien thi len man hinh
	 *
	 */
	private void showInfoOnView() {
		try {
			orderDTO.checkStockTotal();
			infoOrder.updateData(orderDTO);
			tbProducts.clearAllData();
			OrderProductRow row;
			if (!tbProducts.isHeaderExists()) {
				if (stateOrder == 5) {
					tbProducts
							.addHeader(new OrderProductRow(parentSup,
									isShowPrice, isEditPrice, isRevoke));
				} else {
					tbProducts
							.addHeader(new OrderProductRow(parent,
									isShowPrice, isEditPrice, isRevoke));
				}
			}

			// Quantities, weights and amounts are added onto the current values. They are not
			// reset here, so each call accumulates onto what the order already holds.
			int size = orderDTO.listBuyOrders.size();
			for (int i = 0; i < size; i++) {
				if (StringUtil.isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormat)) {
					orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(orderDTO.listBuyOrders.get(i).stock, orderDTO.listBuyOrders.get(i).convfact);
				}
				if (StringUtil.isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormatActual)) {
					orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(orderDTO.listBuyOrders.get(i).stockActual, orderDTO.listBuyOrders.get(i).convfact);
				}
				if (stateOrder == 5) {
					row = new OrderProductRow(parentSup, isShowPrice,
							isEditPrice, isRevoke);
				} else {
					row = new OrderProductRow(parent, isShowPrice,
							isEditPrice, isRevoke);
				}

				OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
				dto.indexParent = i;
				row.setListner(this);

				orderDTO.numSKU += dto.orderDetailDTO.quantity;
				// Both operands are first formatted with "#.###", so the running weight keeps at
				// most three decimals.
				BigDecimal value = (new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight))).add(new BigDecimal(StringUtil.decimalFormatSymbols("#.###",dto.orderDetailDTO.totalWeight)));
				orderDTO.orderInfo.totalWeight = value.doubleValue();

				// Each row's amount is recalculated before it is added to the order amount. The
				// total row below depends on every row having been added first.
				dto.orderDetailDTO
						.setAmount(dto.orderDetailDTO
								.calculateAmountProduct());
				orderDTO.orderInfo.addAmount(dto.orderDetailDTO.getAmount());
				
				dto.quantity = dto.quantityProductStr();
				row.updateData(dto, isCheckStockTotal, isRevoke);
				tbProducts.addRow(row);
			}

			if (stateOrder == 5) {
				productTotalRow = new OrderProductRow(parentSup, isShowPrice,
						isEditPrice, isRevoke);
			} else {
				productTotalRow = new OrderProductRow(parent, isShowPrice,
						isEditPrice, isRevoke);
			}
			// Added after every product row, so the total row is always last in the table.
			productTotalRow.renderTotalRow(orderDTO.orderInfo.getAmount(),
					orderDTO.numSKU);
			tbProducts.addRow(productTotalRow);

			initTotalPriveVAT();

			// This path hides the promotion section and shows only the bought products.
			llPromotionProducts.setVisibility(View.GONE);
			tvTextPromotionProduct.setVisibility(View.GONE);
			tvTextTitleListProduct.setVisibility(View.VISIBLE);

			setPriority(orderDTO.orderInfo.priority);
			tvDeliveryDate.setText(orderDTO.deliveryDate);
			tvDeliveryTime.setText(orderDTO.deliveryTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout lai san pham da mua
	 *
	 */
	private void reLayoutBuyProducts(boolean isRevoke) {
		try {
			// The header is removed as well, so the header check below always adds a new one.
			tbProducts.clearAllDataAndHeader();

			// Reset because the loop adds every row's quantity and weight again.
			orderDTO.numSKU = 0;
			orderDTO.orderInfo.totalWeight = 0;
			infoOrder.updateData(orderDTO);

			if (!tbProducts.isHeaderExists()) {
				if (stateOrder == 5) {
					tbProducts
							.addHeader(new OrderProductRow(parentSup,
									isShowPrice, isEditPrice, isRevoke));
				} else {
					tbProducts
							.addHeader(new OrderProductRow(parent,
									isShowPrice, isEditPrice, isRevoke));
				}
			}

			OrderProductRow row;
			for (int i = 0; i < orderDTO.listBuyOrders.size(); i++) {
				OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);

				// Stock texts are always recomputed here. showInfoOnView fills them only when
				// empty.
				orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil
						.formatNumberProductFlowConvfact(
								orderDTO.listBuyOrders.get(i).stock,
								orderDTO.listBuyOrders.get(i).convfact);
				orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil
						.formatNumberProductFlowConvfact(
								orderDTO.listBuyOrders.get(i).stockActual,
								orderDTO.listBuyOrders.get(i).convfact);

				if (stateOrder == 5) {
					row = new OrderProductRow(parentSup, isShowPrice,
							isEditPrice, isRevoke);
				} else {
					row = new OrderProductRow(parent, isShowPrice,
							isEditPrice, isRevoke);
				}
				
				dto.indexParent = i;
				
				orderDTO.numSKU += dto.orderDetailDTO.quantity;
				
				BigDecimal value = (new BigDecimal(StringUtil
						.decimalFormatSymbols("#.###",
								orderDTO.orderInfo.totalWeight)))
						.add(new BigDecimal(StringUtil.decimalFormatSymbols(
								"#.###", dto.orderDetailDTO.totalWeight)));
				orderDTO.orderInfo.totalWeight = value.doubleValue();
				
				// In states 3 and 4 the row keeps its current quantity text instead of rebuilding
				// it from the detail.
				if (orderDTO.stateOrder != 3
						&& orderDTO.stateOrder != 4) {
					dto.quantity = dto.quantityProductStr();
				}

				row.setListner(this);

				row.updateData(dto, isCheckStockTotal, isRevoke);
				// Rows are made read-only when the order is not editable, using the same test as
				// the promotion rows.
				if ((orderDTO.stateOrder != 0
						&& orderDTO.stateOrder != 3 && orderDTO.stateOrder != 4)
						&& orderDTO.orderInfo.approved != -1) {
					row.setIsEdit(false);
				}
				tbProducts.addRow(row);
			}

			for (int i = 0; i < orderDTO.listBuyOrders.size(); i++) {
				OrderDetailViewDTO orderDetail = orderDTO.listBuyOrders.get(i);

			}

			tvTextTitleListProduct.setVisibility(View.VISIBLE);

			setPriority(orderDTO.orderInfo.priority);

			tvDeliveryDate.setText(orderDTO.deliveryDate);
			tvDeliveryTime.setText(orderDTO.deliveryTime);
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
					- orderDTO.orderInfo.getDiscount()
					- orderDTO.getPromotionDiscount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Khoi tao tong gia tri don hang va don hang thuc
	 *
	 */
	private void initTotalPriveVAT() {
		try {
			// Total is amount minus order discount minus promotion discount. For example,
			// 1,000,000 - 50,000 - 20,000 = 930,000.
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
					- orderDTO.orderInfo.getDiscount()
					- orderDTO.getPromotionDiscount());
			tvTotalAmount.setText(StringUtil.formatNumber(orderDTO.orderInfo
					.getTotal()));

			tvTotalAmount1.setText(StringUtil.formatNumber(orderDTO.orderInfo
					.getTotal()));

			tvTotalAmountBeforeDiscount.setText(StringUtil
					.formatNumber(orderDTO.orderInfo.getAmount()));
			tvTotalDiscountAmount.setText(StringUtil.formatNumber(orderDTO.orderInfo
					.getDiscount() + orderDTO.getPromotionDiscount()));

			// If either string is not a number, the catch skips the visibility updates and
			// recalculateAmountOrder.
			Double vatDouble = Double.parseDouble(khuyenMaiValue);
			Double giaTriGiaTang = Double.parseDouble(thueGiaTriGiaTangValue);

			if (isCalPromotion) {
				tvTotalDiscountAmount.setVisibility(View.VISIBLE);
				tvTotalAmountBeforeDiscount.setVisibility(View.VISIBLE);
				tvThueGiaTriGiaTang.setVisibility(View.VISIBLE);
				tvTotalAmount1.setVisibility(View.VISIBLE);
			} else {
				tvTotalAmountBeforeDiscount.setVisibility(View.GONE);
				tvTotalDiscountAmount.setVisibility(View.GONE);
			}

			// Applied after the isCalPromotion branch, so viewing an order always shows every
			// total field.
			if (isViewOrder) {
				tvTotalDiscountAmount.setVisibility(View.VISIBLE);
				tvTotalAmountBeforeDiscount.setVisibility(View.VISIBLE);
				tvThueGiaTriGiaTang.setVisibility(View.VISIBLE);
				tvTotalAmount.setVisibility(View.VISIBLE);
				tvTotalAmount1.setVisibility(View.VISIBLE);
				llTT.setVisibility(View.VISIBLE);
			}

			recalculateAmountOrder();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void layoutOrder() {
		try {
			// Stock totals are checked before any rows are built. Promotions are laid out after
			// the bought products, and totals last, because the total subtracts the promotion
			// discount.
			orderDTO.checkStockTotal();

			reLayoutBuyProducts(isRevoke);

			displayPromotion();

			initTotalPriveVAT();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void layoutOrderCustom() {
		try {
			// Same order as layoutOrder, but the bought product rows already in the table are
			// kept.
			orderDTO.checkStockTotal();

			displayPromotion();

			initTotalPriveVAT();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		// Any exception thrown while handling a click is only printed, and the click does nothing
		// further.
		try {
			if (v == btAddBill) {
				isFirst = false;
				if (this.stateOrder == 5) {
					GlobalUtil.forceHideKeyboard(parentSup);
				} else {
					GlobalUtil.forceHideKeyboard(parent);
				}
				// Products can be added only in order states 0, 3 or 4, or when approved is -1.
				if (orderDTO != null && orderDTO.orderInfo != null
						&& (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4
								|| orderDTO.orderInfo.approved == -1)) {
					gotoFindProductAddToListOrder();
				}
			} else if (v == btnChoseKM) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
				mPromoComboListCustomTask = new PromoComboListCustomTask(this,
						GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
						orderDTO.customer.customerId, 0L);
				mPromoComboListCustomTask.execute((Void) null);
			} else if (v == btSave || v == btSaveAndSend) {
				// Records the press time before any check, so presses that end at a warning dialog
				// are stamped too.
				lastClickSaveOrderTime = SystemClock.elapsedRealtime();
				// kiem tra xem so luong nhan thuc te cua cac sp khuyen mai co vuot qua so luong
				// khuyen mai hay khong
				try{
					// If the missing-quantity check throws, the error is logged and saving goes on
					// with the checks below.
					orderDTO.checkQuantityReceivedFull();
					if(orderDTO.mapQuantityReceiveMissing.size() > 0){
						String s = orderDTO.generateQuantityReceiveMissingMessage();
						// The warning stops the save only when its text differs from the message
						// already on screen. A press made while the same message is showing goes
						// on to the next checks. The text is compared before the recalculation
						// hint is appended.
						if(!s.equals(tvMessageCheckQuantityReceive.getText())){
							s += StringUtil.getString(R.string.TEXT_RECALCULATE_PROMOTION);
							if (this.stateOrder == 5) {
								GlobalUtil.showDialogConfirm(parentSup, s, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
							} else {
								GlobalUtil.showDialogConfirm(parent, s, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
							}
							return;
						}
					}
				} catch (Exception e) {
					MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
				}

				// Both promotion problem lists are built up front, even when the stock check below
				// takes priority.
				String listPromotionHasProblem = orderDTO.hasProgramePromotionManual();
				String listPromotionHasProblem2 = orderDTO.hasPromotionProductChangeQuantity();
				// The stock and cancel, change or return checks apply only when orderType is 1.
				// For orderType 0 the flow starts at the changed-quantity promotion check.
				if (orderType == 1 && !orderDTO.checkStockTotalSuccess()) {
					// kiem tra co san pham khong du ton kho khong
					Collection<OrderDetailViewDTO> lackRemainProduct = orderDTO.listLackRemainProduct.values();
					ArrayList<String> productCodeList = new ArrayList<String>();
					for (OrderDetailViewDTO pro : lackRemainProduct) {
						productCodeList.add(pro.productCode);
					}
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup, StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", productCodeList)),
								StringUtil.getString(R.string.TEXT_AGREE), ACTION_CHANGE_MODE_SAVE_ORDER_OK, StringUtil.getString(R.string.TEXT_DENY), ACTION_CANCEL_CHANGE_MODE_SAVE_ORDER, null);
					} else {
						GlobalUtil.showDialogConfirm(this, parent, StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", productCodeList)),
								StringUtil.getString(R.string.TEXT_AGREE), ACTION_CHANGE_MODE_SAVE_ORDER_OK, StringUtil.getString(R.string.TEXT_DENY), ACTION_CANCEL_CHANGE_MODE_SAVE_ORDER, null);
					}
					isClickingPromotionOrder = false;
					// kiem tra chuong trinh gian tra, huy
				} else if (orderType == 1 && orderDTO.hasProgramePromotionCancelChangeReturn()) {
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(parentSup, StringUtil.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN),
								StringUtil.getString(R.string.TEXT_AGREE), null, true);
					} else {
						GlobalUtil.showDialogConfirm(parent, StringUtil.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN),
								StringUtil.getString(R.string.TEXT_AGREE), null, true);
					}
					isClickingPromotionOrder = false;
					//kiem tra chuong trinh thay doi so luong
				} else if (!StringUtil.isNullOrEmpty(listPromotionHasProblem2)) {
					Dialog d = GlobalUtil.showDialogConfirmGetDialog(this, "",
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CHANGE_QUANTITY, listPromotionHasProblem2),
							StringUtil.getString(R.string.TEXT_AGREE), ACTION_SAVE_PROMOTION_CHANGE_QUANTITY,
							StringUtil.getString(R.string.TEXT_DENY), ACTION_CANCEL_PROMOTION_CHANGE_QUANTITY, null);
					if (d != null) {
						// Dismissing the dialog in any way releases isClickingPromotionOrder.
						d.setOnDismissListener(dismissDialogPromotionListener);
					}
				} else if (!StringUtil.isNullOrEmpty(listPromotionHasProblem)) {
					Dialog d = GlobalUtil.showDialogConfirmGetDialog(this, "",
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, listPromotionHasProblem),
							StringUtil.getString(R.string.TEXT_AGREE), ACTION_SAVE_PROMOTION_MANUAL,
							StringUtil.getString(R.string.TEXT_DENY), ACTION_CANCEL_PROMOTION_MANUAL, null);
					if (d != null) {
						d.setOnDismissListener(dismissDialogPromotionListener);
					}
				} else {
					getListPromotionProductMissingPrice();
					processSaveOrder();
				}
			} else if (v == btnCalPromotion) {
				isCalPromotion = true;
				lastClickPromotionTime = SystemClock.elapsedRealtime();
				ArrayList<OrderDetailViewDTO> promotionList = new ArrayList<OrderDetailViewDTO>();
				// Drops promotion rows of program types 1 to 5 whose quantity is 0 before
				// recalculating, so they are not carried into the new result.
				for (OrderDetailViewDTO promotion : orderDTO.listPromotionOrders) {
					if ((promotion.orderDetailDTO.programeType == 1 || promotion.orderDetailDTO.programeType == 2
							|| promotion.orderDetailDTO.programeType == 4 || promotion.orderDetailDTO.programeType == 3
							|| promotion.orderDetailDTO.programeType == 5) && promotion.orderDetailDTO.quantity == 0) {
						promotionList.add(promotion);
					}
				}
				orderDTO.listPromotionOrders.removeAll(promotionList);

				btSaveAndSend.setVisibility(View.VISIBLE);
				llTT.setVisibility(View.VISIBLE);
				processCalPromotion();
				// After recalculation realOrderMap is null. Toggling cbOrder instead leaves it as
				// an empty map.
				realOrderMap = null;
				// khi tinh khuyen mai thi enable nut dang ky trung bay
				if (!displayLevelName.equals("") && !displayName.equals("")) {
					btnCalRegisDisplay.setEnabled(true);
					btnCalRegisDisplay.setAlpha(1f);
				} else {
					btnCalRegisDisplay.setEnabled(true);
					btnCalRegisDisplay.setAlpha(1f);
				}
			} else if (v == tvDeliveryDate) {
				if (this.stateOrder == 5) {
					parentSup.showDatePickerDialog(tvDeliveryDate.getText().toString(), true, this);
				} else {
					parent.showDatePickerDialog(tvDeliveryDate.getText().toString(), true, this);
				}
			} else if (v == tvDeliveryTime) {
				if (this.stateOrder == 5) {
					parentSup.showTimePickerDialog(this);
				} else {
					parent.showTimePickerDialog(this);
				}
			} else if (v.getId() == R.id.btClose) {
				alertRemindDialog.dismiss();
				if (isWrongPromotionOrder) {
					if (this.stateOrder == 5) {
						GlobalUtil.popBackStack(parentSup);
					} else {
						GlobalUtil.popBackStack(parent);
					}
				} else {
					handleAfterCreateOrder(orderDTO.customer.getCustomerId());
				}
			} else if (v == btClosePopupPrograme) {
				if (alertSelectPromotionProduct.isShowing()) {
					alertSelectPromotionProduct.dismiss();
				}
			} else if (v == btClosePopupProgrameChangeNum) {
				if (alertChangeNumPromotionProduct.isShowing()) {
					if (this.stateOrder == 5) {
						parentSup.hideKeyboardCustom();
					} else {
						parent.hideKeyboardCustom();
					}
					alertChangeNumPromotionProduct.dismiss();
				}
				// Only products with an entry in oldRealOrderMap get their quantity back. Stock is
				// rechecked afterwards because quantities may have changed.
				for (OrderDetailViewDTO od : listProductChange) {
					if (oldRealOrderMap.containsKey(od.orderDetailDTO.productId)) {
						int tmp = oldRealOrderMap.get(od.orderDetailDTO.productId);
						od.orderDetailDTO.quantity = tmp;
					}
				}

				// Runs whether or not the popup was showing.
				orderDTO.checkStockTotal();
			} else if (v == btOKPopupProgrameChangeNum) {
				if (alertChangeNumPromotionProduct.isShowing()) {
					if (this.stateOrder == 5) {
						parentSup.hideKeyboardCustom();
					} else {
						parent.hideKeyboardCustom();
					}
					alertChangeNumPromotionProduct.dismiss();
				}
				processChooseNewPromotion();
			} else if (v == cbOrder) {
				boolean isAccept = true;
				if (cbOrder.isChecked()) {
					PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);
					PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
					llOrderPresale.setVisibility(View.VISIBLE);
					orderType = 0;

				} else {
					// Leaving cbOrder unchecked needs checkLockDateValsale to pass. Otherwise the
					// box is checked again, orderType keeps its value and no recalculation runs.
					if (!checkLockDateValsale()) {
						if (this.stateOrder == 5) {
							GlobalUtil.showDialogConfirm(parentSup, StringUtil.getString(R.string.TEXT_LOCK_DATE_VALSALE), "OK", null, true);
						} else {
							GlobalUtil.showDialogConfirm(parent, StringUtil.getString(R.string.TEXT_LOCK_DATE_VALSALE), "OK", null, true);
						}
						isAccept = false;
						cbOrder.setChecked(true);
					} else {
						if (isShowPrice) {
							PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.ENABLE);
						}
						PriUtils.getInstance().setStatus(btSave, PriUtils.ENABLE);
						llOrderPresale.setVisibility(View.GONE);
						orderType = 1;
					}
				}
				if (isAccept) {
					// Hides the choose-product error for this one recalculation.
					// processCalPromotion sets the flag back to true when it finishes normally.
					showPopupChooseProduct = false;
					processCalPromotion();
					realOrderMap = new HashMap<>();
				}
			} else if (v == btClose) {
				if (alertProductDetail != null) {
					alertProductDetail.dismiss();
				}
				handleAfterCreateOrder(orderDTO.customer.getCustomerId());
			} else if (v == btPaidDebt) {
				// Both fields are formatted and calRemain runs before chietKhau and thanhToan are
				// tested. When neither is above zero, a validation message is shown in place of
				// the payment confirmation.
				formatSetextPayment(etThanhToan);
				formatSetextPayment(etChietKhau);
				calRemain();
				if (chietKhau <= 0 && thanhToan <= 0) {
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup, StringUtil.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
								StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_NOT_VALIDATE_PAYMENT_CANCEL, null, true);
					} else {
						GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
								StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_NOT_VALIDATE_PAYMENT_CANCEL, null, true);
					}
				} else {
					if (this.stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup, StringUtil.getString(R.string.TEXT_PAYMENT_CONFIRM), StringUtil.getString(R.string.TEXT_AGREE),
								CONFIRM_PAYMENT_OK, StringUtil.getString(R.string.TEXT_DENY), CONFIRM_PAYMENT_CANCEL, null);
					} else {
						GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_PAYMENT_CONFIRM), StringUtil.getString(R.string.TEXT_AGREE),
								CONFIRM_PAYMENT_OK, StringUtil.getString(R.string.TEXT_DENY), CONFIRM_PAYMENT_CANCEL, null);
					}
				}

			} else if (v == etChietKhau || v == etThanhToan) {
				// Either payment field sends the same event with etChietKhau as the source.
				onEvent(ActionEventConstant.SHOW_KEYBOARD_CUSTOM_UPPER_VIEW, etChietKhau, null);
			} else if (v == cbKeyShop) {
				orderDTO.isKeyShop = cbKeyShop.isChecked();
				processCalPromotion();
				realOrderMap = null;

			} else if (v == btnOrderAgain) {
				setVisibleButtonOrderAgain();
			} else if (v == btnCalViewDisplay) {
				showDialogListDisplay();
			} else if (v == btnCalRegisDisplay) {
				isDel = false;
				showDialogFilter();
			} else {
				super.onClick(v);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * Xu ly tinh toan khuyen mai
	 *
	 */
	private void processCalPromotion() {
		try {
			// Applies the focused row's pending quantity first, so the calculation sees it.
			changeQuantityProductByConfig();
			if (this.stateOrder == 5) {
				GlobalUtil.forceHideKeyboard(parentSup);
			} else {
				GlobalUtil.forceHideKeyboard(parent);
			}
			btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE_SEND));

			// Clears results left from the previous calculation. listPromotionOrders is not
			// cleared here, only filtered below.
			resetValueBeforeCalculatePromotion();

			orderDTO.isCalculatePromotion = true;
			// With no purchased products, program type 0 promotion rows are removed. If no
			// promotion rows remain, an error is shown (unless suppressed) and the calculation
			// stops.
			if (orderDTO.listBuyOrders.size() == 0) {
				ArrayList<OrderDetailViewDTO> promotionList = new ArrayList<OrderDetailViewDTO>();
				for (OrderDetailViewDTO promotion : orderDTO.listPromotionOrders) {
					if (promotion.orderDetailDTO.programeType == 0) {
						promotionList.add(promotion);
					}
				}
				orderDTO.listPromotionOrders.removeAll(promotionList);
				boolean isEmpty = false;
				if (orderDTO.listPromotionOrders.size() == 0) {
					isEmpty = true;
				}
				if (isEmpty) {
					if (showPopupChooseProduct) {
						if (this.stateOrder == 5) {
							parentSup.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
						} else {
							parent.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
						}
					}
					isClickingPromotionOrder = false;
				} else {
					recalculateAmountOrder();
					calPromotion();
					enableButtonSave(true);
					// Save is enabled and stateSaveAndSend is set only on the path with no
					// purchased products. The path below leaves both unchanged.
					GlobalInfo.getInstance().stateSaveAndSend = true;
				}
			} else {
				int errorCode = validateOrder();
				// validateOrder returns -1 when the order is valid. Any other code stops the
				// calculation and releases the click flag.
				if (errorCode == -1) {
					recalculateAmountOrder();
					calPromotion();
				} else {
					isClickingPromotionOrder = false;
				}
			}
			// Not reached if an exception is thrown above, so a suppressed popup stays suppressed
			// in that case.
			showPopupChooseProduct = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * thay doi so luong neu mac dinh config khong co loi.
	 *
	 * */
	private void changeQuantityProductByConfig() {
		try {
			// Row i of tbProducts is taken to match listBuyOrders item i. A missing row is
			// skipped.
			int n = orderDTO.listBuyOrders.size();
			for (int i = 0; i < n; i++) {
				OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(i);
				// Only the row whose quantity field is focused and enabled is adjusted.
				if (row != null && row.etRealOrder.isFocused() && row.etRealOrder.isEnabled()) {
					row.changeQuantityProductByConfig();
				}
			}
		} catch (Exception e) {
			try {
				MyLog.e("changeQuantityProductByConfig", e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reset lai gia tri produc khi tinh toan khuyen mai
	 *
	 */
	public void resetValueBeforeCalculatePromotion() {
		try {
			// Every list cleared here is rebuilt by the next promotion calculation. A list left
			// uncleared would mix the old results with the new ones.
			orderDTO.listPromotionChange.clear();
			orderDTO.productQuantityReceivedList.clear();
			orderDTO.orderQuantityReceivedList.clear();
			orderDTO.listPromotionOrder.clear(); // xoa promotion of order
			orderDTO.listPromotionAccumulation.clear(); // xoa promotion of
			// cumulation
			orderDTO.listPromotionAccumulationTemp.clear(); // xoa promotion of
			// cumulation
			orderDTO.listPromotionNewOpen.clear();
			orderDTO.listLackRemainAccumulationProduct.clear();
			orderDTO.listPromotionKeyShop.clear();
			orderDTO.listPromotionOrdersMoney.clear();
			orderDTO.listPromotionNewOpenMoney.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs three checks in order and stops at the first failure: lines chosen, manual promotions
	 * filled in, then total and prices. If all pass, it shows a confirm dialog using actions 6
	 * (agree) and 7 (deny).
	 */
	private void processSaveOrder() {
		boolean isSave = true;
		try {
			// With no bought lines, the order still passes if it has promotion lines and none of
			// them has programeType 0. An empty promotion list also fails.
			if (orderDTO.listBuyOrders.size() == 0) {
				boolean isChoosePromotionProductWrong = true;
				if (orderDTO.listPromotionOrders.size() != 0) {
					isChoosePromotionProductWrong = false;
					for (int i = 0, n = orderDTO.listPromotionOrders.size(); i < n; i++) {
						if (orderDTO.listPromotionOrders.get(i).orderDetailDTO.programeType == 0) {
							isChoosePromotionProductWrong = true;
							break;
						}
					}
				}
				if (isChoosePromotionProductWrong) {
					isSave = false;
					if (stateOrder == 5) {
						parentSup.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_PRODUCT));
					} else {
						parent.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_PRODUCT));
					}
				}				
			}
			if (isSave) {
				StringBuilder mStrBuilPromotionProductForOrderWrong = new StringBuilder();
				boolean isChoosePromotionProductWrong = false;
				boolean isChoosePromotionProductForOrder = false;
				for (int i = 0, n = orderDTO.listPromotionOrders.size(); i < n; i++) {
					OrderDetailViewDTO orderDetailViewDTO = orderDTO.listPromotionOrders
							.get(i);
					// kiem tra neu co SP KM hoac CTHT thi bat chon tay
					if (orderDetailViewDTO.orderDetailDTO.programeType == 1
							|| orderDetailViewDTO.orderDetailDTO.programeType == 2
							|| orderDetailViewDTO.orderDetailDTO.programeType == 4
							|| orderDetailViewDTO.orderDetailDTO.programeType == 3
							|| orderDetailViewDTO.orderDetailDTO.programeType == 5) {
						isChoosePromotionProductForOrder = true;
						// neu chua nhap so luong
						if (orderDetailViewDTO.orderDetailDTO.quantity == 0) {
							isChoosePromotionProductWrong = true;
							// them ma KM
							if ((!StringUtil.isNullOrEmpty(orderDetailViewDTO.orderDetailDTO.programeCode))
								&& mStrBuilPromotionProductForOrderWrong
									.indexOf(orderDetailViewDTO.orderDetailDTO.programeCode) < 0) {
								mStrBuilPromotionProductForOrderWrong
										.append(orderDetailViewDTO.orderDetailDTO.programeCode)
										.append(", ");
							}
						}
					}
				}
				if (isChoosePromotionProductForOrder
						&& isChoosePromotionProductWrong) {
					isSave = false;
					// xoa ký tu cuoi
					if (mStrBuilPromotionProductForOrderWrong.length() > 0)
						mStrBuilPromotionProductForOrderWrong.delete(
								mStrBuilPromotionProductForOrderWrong.length() - 2,
								mStrBuilPromotionProductForOrderWrong.length() - 1);
					if (stateOrder == 5) {
						parentSup.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_MANUAL_PROMOTION)
								+ " " + mStrBuilPromotionProductForOrderWrong.toString());
					} else {
						parent.showDialog(StringUtil
								.getString(R.string.ERROR_CHOOSE_MANUAL_PROMOTION)
								+ " " + mStrBuilPromotionProductForOrderWrong.toString());
					}
				} else {
					// A negative total blocks saving. The message depends on whether prices are
					// shown.
					if (orderDTO.orderInfo.getTotal() < 0) {
						isSave = false;
						if (isShowPrice) {
							if (stateOrder == 5) {
								parentSup
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
							} else {
								parent
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
							}
						} else {
							if (stateOrder == 5) {
								parentSup
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
							} else {
								parent
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
							}
						}
					} else if (isShowPrice) {
						OrderDetailViewDTO orderDetailDTO;
						boolean isShow = true;
						boolean isFirst = true;
						String productCodeNameList = "";
						for (int i = 0, size = orderDTO.listBuyOrders.size(); i < size; i++) {
							orderDetailDTO = orderDTO.listBuyOrders.get(i);
							// san pham co so luong nhung chua co gia
							if (orderDetailDTO.orderDetailDTO.quantityRetail > 0
									&& orderDetailDTO.orderDetailDTO.isPriceNull
									|| orderDetailDTO.orderDetailDTO.quantityPackage > 0
									&& orderDetailDTO.orderDetailDTO.isPackagePriceNull) {
								productCodeNameList += (!isFirst ? ", " : "")
										+ orderDetailDTO.productCode 
										+ " - " + orderDetailDTO.productName; 
								isFirst = false;
								isShow = false;
							}
						}
						if (!isShow) {
							isSave = false;
							if (stateOrder == 5) {
								parentSup
										.showDialog(StringUtil
												.getString(
														R.string.TEXT_VALIDATE_PRICE_ORDER,
														productCodeNameList));
							} else {
								parent
										.showDialog(StringUtil
												.getString(
														R.string.TEXT_VALIDATE_PRICE_ORDER,
														productCodeNameList));
							}
						}
					}
				}
			}
			if (isSave) {

				// Only orderType 0 carries a delivery date to check.
				if (orderType == 0 && !validateDeliveryDate()) {
					if (parent != null) {
						if (stateOrder == 5) {
							if (parentSup != null)
								parentSup
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
						} else {
							if (parent != null)
								parent
										.showDialog(StringUtil
												.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
						}
					}
				} else {
					String str = null;
					// Debit-limit confirmation applies only to orderType 1 customers with
					// applyDebitLimited 1. A maxDebitAmount of -1 means no amount limit.
					if (orderType == 1
							&& orderDTO.customer.applyDebitLimited == 1) {
						int maxDebitDate = 0;
						try {
							maxDebitDate = Integer
									.parseInt(orderDTO.customer.maxDebitDate);
						} catch (Exception e) {
							// ngay no khong hop le thi de 0
						}
						if (orderDTO.customer.maxDebitAmount != -1
								&& !StringUtil
										.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
							// "xxx" is replaced by the formatted amount and "yyy" by the raw
							// maxDebitDate text.
							str = StringUtil
									.getString(R.string.TEXT_MAX_DEBIT_AMOUNT_DATE_CONFIRM)
									.replace(
											"xxx",
											StringUtil
													.formatNumber(orderDTO.customer.maxDebitAmount))
									.replace("yyy", ""
											+ orderDTO.customer.maxDebitDate);
						} else {
							if (orderDTO.customer.maxDebitAmount != -1) {
								str = StringUtil
										.getStringAndReplace(
												R.string.TEXT_MAX_DEBIT_AMOUNT_CONFIRM,
												StringUtil
														.formatNumber(orderDTO.customer.maxDebitAmount));
							} else {
								if (!StringUtil
										.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
									str = StringUtil
											.getStringAndReplace(
													R.string.TEXT_MAX_DEBIT_DATE_CONFIRM,
													""
															+ maxDebitDate);
								}
							}
						}
					}
					if (!StringUtil.isNullOrEmpty(str)) {
						Dialog dialog;
						if (stateOrder == 5) {
							dialog = GlobalUtil.showDialogConfirm(OrderView.this,
									parentSup, str, StringUtil
											.getString(R.string.TEXT_AGREE),
									ACTION_SAVE_ORDER_OK, StringUtil
											.getString(R.string.TEXT_DENY),
									ACTION_CANCEL_SAVE_ORDER, null);
						} else {
							dialog = GlobalUtil.showDialogConfirm(OrderView.this,
									parent, str, StringUtil
											.getString(R.string.TEXT_AGREE),
									ACTION_SAVE_ORDER_OK, StringUtil
											.getString(R.string.TEXT_DENY),
									ACTION_CANCEL_SAVE_ORDER, null);
						}
						// Dismissing the dialog clears isClickingPromotionOrder.
						if (dialog != null) {
							dialog
									.setOnDismissListener(dismissDialogPromotionListener);
						}
					} else {
						String cusName = "";
						if (orderDTO.customer != null
								&& !StringUtil.isNullOrEmpty(orderDTO.customer
										.getCustomerName())) {
							cusName = orderDTO.customer.getCustomerName()
									.trim();
						}
						Dialog dialog;
						if (stateOrder == 5) {
							dialog = GlobalUtil
									.showDialogConfirm(
											OrderView.this,
											parentSup,
											StringUtil
													.getStringAndReplace(
															R.string.TEXT_CONFIRM_SAVE_ORDER,
															cusName),
											StringUtil
													.getString(R.string.TEXT_AGREE),
											ACTION_SAVE_ORDER_OK,
											StringUtil
													.getString(R.string.TEXT_DENY),
											ACTION_CANCEL_SAVE_ORDER, null);
						} else {
							dialog = GlobalUtil
									.showDialogConfirm(
											OrderView.this,
											parent,
											StringUtil
													.getStringAndReplace(
															R.string.TEXT_CONFIRM_SAVE_ORDER,
															cusName),
											StringUtil
													.getString(R.string.TEXT_AGREE),
											ACTION_SAVE_ORDER_OK,
											StringUtil
													.getString(R.string.TEXT_DENY),
											ACTION_CANCEL_SAVE_ORDER, null);
						}
						if (dialog != null) {
							dialog
									.setOnDismissListener(dismissDialogPromotionListener);
						}
					}
				}
			} else {
				// Cleared on a failed check so the next tap runs the checks again.
				isClickingPromotionOrder = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * xử lý khi chấp nhân quay lại màn hình đã lưu đơn hàng
	 */
	private void handleAgreeBack() {
		try {
			ActionLogDTO lastCus = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			// Ends the visit action log only while the last visit is still open (isOr 1 and no
			// endTime).
			if (lastCus != null && lastCus.isOr == 1
					&& StringUtil.isNullOrEmpty(lastCus.endTime)) {
				if (stateOrder == 5) {
					parentSup.requestUpdateActionLog("0", "0", null, OrderView.this);
				} else {
					parent.requestUpdateActionLog("0", "0", null, OrderView.this);
				}
			}
			// Returning to the remaining-product screen notifies that fragment before popping the
			// back stack.
			if (orderDTO.isBackToRemainOrder) {
				RemainProductView remainView = (RemainProductView) findFragmentByTag(GlobalUtil
						.getTag(RemainProductView.class));
				if (remainView != null) {
					remainView.receiveBroadcast(ActionEventConstant.BROADCAST_ORDER_VIEW, null);
				}
				if (stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			} else if (orderDTO.isChangeData) {
				if (stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}

			// Runs in every case, after any pop.
			gotoQuickAccessView(customerItem, "");

			for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
			   String nameBf = getFragmentManager().getBackStackEntryAt(i).getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * enable/disable button save
	 * 
	 * @param isEnable
	 */
	private void enableButtonSave(boolean isEnable) {
		try {
			orderDTO.isEnableButton = isEnable;
			GlobalUtil.setEnableButton(btSave, isEnable);
			GlobalUtil.setEnableButton(btSaveAndSend, isEnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * enable/disable all button
	 * 
	 * @param isEnable
	 */
	private void enableAllButton(boolean isEnable) {
		try {

			GlobalUtil.setEnableButton(btnCalPromotion, isEnable);
			GlobalUtil.setEnableButton(btAddBill, isEnable);
			// When disabled, the click listeners on the delivery date and time are removed, so the
			// pickers cannot open.
			if (isEnable) {
				PriUtils.getInstance().setOnClickListener(tvDeliveryDate,
						OrderView.this);
				PriUtils.getInstance().setOnClickListener(tvDeliveryTime,
						OrderView.this);
				PriUtils.getInstance().setStatus(spinnerPriority,
						PriUtils.ENABLE);
			} else {
				PriUtils.getInstance().setStatus(spinnerPriority,
						PriUtils.DISABLE);
				tvDeliveryDate.setOnClickListener(null);
				tvDeliveryTime.setOnClickListener(null);
			}
			enableButtonSave(isEnable);

			// Mirrors the enable state into GlobalInfo.stateSaveAndSend for use outside this
			// fragment.
			GlobalInfo.getInstance().stateSaveAndSend = isEnable;
			if (orderDTO.stateOrder != 0) {
				if (isEnable) {
					PriUtils.getInstance().setStatus(cbOrder,
							PriUtils.ENABLE);				
					cbKeyShop.setEnabled(true);
				} else {
					PriUtils.getInstance().setStatus(cbOrder,
							PriUtils.DISABLE);				
					cbKeyShop.setEnabled(false);
				}
				// For orderType 0 the checkbox is always checked. It stays locked once approved is
				// anything other than -1.
				if (orderType == 0) {
					cbOrder.setChecked(true);
					if (orderDTO.orderInfo.approved != -1) {
						PriUtils.getInstance().setStatus(cbOrder,
								PriUtils.DISABLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kiem tra enable btn
	 * 
	 */
	private void checkEnableButton() {
		try {
			if (orderDTO.stateOrder == 2) {
				enableAllButton(false);
				if(orderDTO.orderInfo.approved == 1) {
					isCheckStockTotal = false;
				}
			} else if (orderDTO.stateOrder == 0
					|| orderDTO.stateOrder == 3
					|| orderDTO.stateOrder == 4
					|| (orderDTO.orderInfo.approved == -1
							&& DateUtils.compareWithNow(
									orderDTO.orderInfo.createDate, "yyyy-MM-dd") == 0)) {
				if (!orderDTO.isEnableButton) {
					enableButtonSave(false);
					GlobalInfo.getInstance().stateSaveAndSend = false;
				} else {
					enableAllButton(true);
				}
			} else {
				enableAllButton(false);
				if(orderDTO.orderInfo.approved == 1) {
					isCheckStockTotal = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tao don hang
	 */
	private void requestCreateOrder() {
		try {
			if (tvDescription.getText() != null
					&& tvDescription.getText().toString().trim().length() > 0) {
				// Strips quotes, commas and apostrophes, turns newlines into ". - " and drops
				// carriage returns. Example: "a,b\nc" becomes "ab. - c".
				orderDTO.description = tvDescription.getText().toString()
					.trim().replace("\"", "").replace("\n", ". - ").replace("\r", "")
					.replace(",", "").replace("'", "");
			} else {
				orderDTO.description = "";
			}
			if (tvDeliveryDate.getText() != null
					&& tvDeliveryTime.getText() != null
					&& tvDeliveryDate.getText().toString().trim().length() > 0) {
				// If the user left the date and time as first shown, the current date and time are
				// used instead.
				if (tvDeliveryTime.getText().toString().trim().equals(
						orderDTO1.deliveryTime)
						&& tvDeliveryDate.getText().toString().trim().equals(
								orderDTO1.deliveryDate)) {
					Calendar dateNow = Calendar.getInstance(TimeZone
							.getTimeZone("GMT+7"));
					SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
					SimpleDateFormat format2 = new SimpleDateFormat(
							"dd/MM/yyyy");
					dateNow.add(Calendar.DAY_OF_YEAR, 0);
					orderDTO.deliveryTime = format1.format(dateNow.getTime());
					orderDTO.deliveryDate = format2.format(dateNow.getTime());
				} else {
					orderDTO.deliveryTime = tvDeliveryTime.getText().toString()
							.trim();
					orderDTO.deliveryDate = tvDeliveryDate.getText().toString()
							.trim();
				}
			} else {
				// With no delivery date entered, delivery defaults to 08:00 tomorrow. Example: on
				// 14/03/2024 it becomes 15/03/2024 08:00.
				Calendar dateNow = Calendar.getInstance(TimeZone
						.getTimeZone("GMT+7"));
				SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
				SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
				dateNow.add(Calendar.DAY_OF_YEAR, 1);
				orderDTO.deliveryTime = "08:00";
				orderDTO.deliveryDate = format2.format(dateNow.getTime());
			}
			// The progress dialog is not cancelable while CreateOrderTask runs.
			if (stateOrder == 5) {
				parentSup.showProgressDialog(StringUtil.getString(R.string.loading), false);
			} else {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);	
			}
			
			mCreateOrderTask = new CreateOrderTask(OrderView.this,
					GlobalInfo.getInstance().getProfile().getUserData()
							.getShopManaged().shopId, GlobalInfo.getInstance()
							.getProfile().getUserData().getInheritId());
			mCreateOrderTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kiem tra du lieu truoc khi goi sent
	 * 
	 */
	private void checkOrderBeforeSave() {
		try {
			// orderType 0 stores date and time combined. Other types clear the delivery date and
			// use PRIORITY_NOW_VALUE.
			if (orderType == 0) {
				String deliveryDate = DateUtils
						.getDateTimeStringFromDateAndTime(orderDTO.deliveryDate, orderDTO.deliveryTime);
				orderDTO.orderInfo.deliveryDate = deliveryDate;
			} else {
				orderDTO.orderInfo.deliveryDate = "";
				orderDTO.orderInfo.priority = PRIORITY_NOW_VALUE;
			}
			// The order quantity is the SKU count, not the sum of units.
			orderDTO.orderInfo.quantity = orderDTO.numSKU;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tính tổng tiền
	 * 
	 */
	private void recalculateAmountOrder() {
		try {
			// Totals are rebuilt from scratch each time, and the promotion discount is reset to 0
			// before use. So total = sum of buy line amounts minus sum of discount amounts.
			// Example: 100000 - 15000 gives 85000. A negative result blocks saving in
			// processSaveOrder.
			orderDTO.orderInfo.setAmount(0);
			orderDTO.orderInfo.setTotal(0);
			double amount = 0.0;
			double total = 0.0;
			orderDTO.orderInfo.setDiscount(0);
			orderDTO.setPromotionDiscount(0);
			if (orderDTO != null && orderDTO.listBuyOrders != null
					&& orderDTO.listBuyOrders.size() > 0) {
				OrderDetailViewDTO odv;
				int size = orderDTO.listBuyOrders.size();
				for (int j = 0; j < size; j++) {
					odv = orderDTO.listBuyOrders.get(j);
					amount += odv.orderDetailDTO.getAmount();
				}
			}
			// Discounts come from listPromotionOrder, which is a different list from
			// listPromotionOrders used in the save checks.
			if (orderDTO != null && orderDTO.listPromotionOrder != null
					&& orderDTO.listPromotionOrder.size() > 0) {
				for (int j = 0, szP = orderDTO.listPromotionOrder.size(); j < szP; j++) {
					total += orderDTO.listPromotionOrder.get(j).orderDetailDTO
							.getDiscountAmount();
				}
			}
			orderDTO.orderInfo.setDiscount(total);
			orderDTO.orderInfo.setAmount(amount);
			orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
					- orderDTO.orderInfo.getDiscount()
					- orderDTO.getPromotionDiscount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hardcode du lieu
	 * 
	 */
	private void hardcode() {
		try {
			ApParamDTO dto;
			int n = orderDTO.listPriority.size();
			for (int i = 0; i < n; i++) {
				dto = orderDTO.listPriority.get(i);
				// Takes the first priority whose value is "A". If none matches, the priority is
				// left unchanged.
				if ("A".equals(dto.getValue())) {
					orderDTO.orderInfo.priority = dto.getApParamId();
					break;
				}
			}
			// The delivery date is set to the creation date.
			orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * kiem tra ngay giao hang
     *
     * @return boolean
     */
    private boolean validateDeliveryDate() {
        // Returns false only for a priority C delivery earlier than creation. Any exception also
        // returns true.
        boolean flag = true;
        try {
            String priorityType = "";
            // The priority code is found by matching the stored priority id against the ap_param
            // ids. With no match, priorityType stays empty and neither the A nor the C rule
            // applies.
            for (ApParamDTO apParamDTO : orderDTO.listPriority) {
                if (apParamDTO.getApParamId() == orderDTO.orderInfo.priority) {
                    priorityType = apParamDTO.getValue();
                    break;
                }
            }
            // Priority A forces the delivery date to the creation date. Every other value,
            // including no matching priority, builds the date from the entered date and time
            // fields.
            if ("A".equals(priorityType)) {
                orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
                recalculateDeliveryDateAndTime();
            } else {
                String deliveryDate = DateUtils.getDateTimeStringFromDateAndTime(
                        orderDTO.deliveryDate, orderDTO.deliveryTime);
                orderDTO.orderInfo.deliveryDate = deliveryDate;
            }
            // Only priority C must not deliver before the order was created. A parse failure is
            // logged and the date still counts as valid.
            if ("C".equals(priorityType)) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    Date dp = dateFormatter.parse(orderDTO.orderInfo.createDate);
                    Date dc = dateFormatter.parse(orderDTO.orderInfo.deliveryDate);
                    if (dc.compareTo(dp) == -1) {
                        flag = false;
                    }
                } catch (ParseException e) {
                    MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * yeu cau them moi don hang
     */
    private void requestEditOrder() {
        try {
            // Guards against a second submission while the create task runs. The flag is set after
            // checkOrderBeforeSave and cleared only in renderLayoutAfterCalPromotion.
            if (!isRequesting) {
                checkOrderBeforeSave();
                isRequesting = true;
                // An empty date, or one that is only ":00", counts as missing.
                if (StringUtil.isNullOrEmpty(orderDTO.orderInfo.deliveryDate) || ":00".equals(orderDTO.orderInfo.deliveryDate)) {
                    hardcode();
                }
                if (parent != null) {
                    parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
                }
                parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
                mCreateOrderTask = new CreateOrderTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
                mCreateOrderTask.execute((Void) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * kiem tra so luong cua cac mat hang
     *
     * @return vi tri mat hang sai, -1 neu hop le
     */
    private int validateOrder() {
        // Returns the position of the first invalid line, or -1 when all are valid. Only that
        // first error is shown.
        int index = -1;
        try {
            int size = orderDTO.listBuyOrders.size();
            for (int i = 0; i < size; i++) {
                OrderDetailViewDTO orderDetailViewDTO = orderDTO.listBuyOrders
                        .get(i);
                // There are three rejected cases: non-empty text that is not a valid quantity, a
                // zero quantity with empty text, and a zero quantity with text present.
                if (!GlobalUtil
                        .isValidQuantity(orderDetailViewDTO.quantity)
                        && !StringUtil
                        .isNullOrEmpty(orderDetailViewDTO.quantity
                                .trim())) {
                    // Orders opened with stateOrder 5 belong to the supervisor activity, so
                    // dialogs go to parentSup and otherwise to parent. The same split is used in
                    // the render methods.
                    if (stateOrder == 5) {
                        parentSup
                                .showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
                    } else {
                        parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
                    }
                    index = i;
                    break;
                } else if (orderDetailViewDTO.orderDetailDTO.quantity == 0) {
                    if (StringUtil
                            .isNullOrEmpty(orderDetailViewDTO.quantity
                                    .trim())) {
                        if (stateOrder == 5) {
                            parentSup
                                    .showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
                            index = i;
                            break;

                        } else {
                            parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
                            index = i;
                            break;
                        }

                    } else {
                        if (stateOrder == 5) {
                            parentSup
                                    .showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_0));
                            index = i;
                            break;
                        } else {
                            parent.showDialog(StringUtil
                                    .getString(R.string.ERROR_INVALID_REAL_ORDER_0));
                            index = i;
                            break;
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        try {
            // parent here is the AdapterView argument, which shadows the SalesPersonActivity field
            // of the same name.
            if (parent == spinnerPriority) {
                ApParamDTO item = getPriority(spinnerPriority
                        .getSelectedItemPosition());
                if (item != null) {
                    orderDTO.orderInfo.priority = item.getApParamId();
                    Calendar c = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+7"));
                    SimpleDateFormat hh = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dd = new SimpleDateFormat(
                            "dd/MM/yyyy");

                    // Priority A uses the current time and today, with the date and time fields at
                    // status 1.
                    if ("A".equals(item.getValue())) {
                        tvDeliveryTime.setText(hh.format(c.getTime()));
                        PriUtils.getInstance().setStatus(tvTextTime, PriUtils.INVISIBLE);
                        PriUtils.getInstance().setStatus(tvDeliveryDate, PriUtils.INVISIBLE);
                        PriUtils.getInstance().setStatus(tvDeliveryTime, PriUtils.INVISIBLE);
                    } else if ("B".equals(item.getValue())) {
                        PriUtils.getInstance().setStatus(tvTextTime, PriUtils.ENABLE);
                        PriUtils.getInstance().setStatus(tvDeliveryDate, PriUtils.DISABLE);
                        PriUtils.getInstance().setStatus(tvDeliveryTime, PriUtils.ENABLE);
                        tvDeliveryTime.setText(hh.format(c.getTime()));
                        tvDeliveryDate.setTextColor(Color.GRAY);
                    } else if ("C".equals(item.getValue())) {
                        PriUtils.getInstance().setStatus(tvTextTime, PriUtils.ENABLE);
                        PriUtils.getInstance().setStatus(tvDeliveryDate, PriUtils.ENABLE);
                        PriUtils.getInstance().setStatus(tvDeliveryTime, PriUtils.ENABLE);
                        // add them 1 ngay den ngay giao hang
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        tvDeliveryTime.setText("08:00");
                        tvDeliveryDate.setTextColor(Color.BLACK);
                    }
                    // This runs after the branches, so priority C shows tomorrow and A and B show
                    // today. An unrecognised value also shows today and leaves the time text
                    // unchanged.
                    tvDeliveryDate.setText(dd.format(c.getTime()));
                    tvDeliveryTime.setTextColor(Color.BLACK);

                    // The first selection after renderLayoutViewOrder loads an order restores that
                    // order's stored date and time over the defaults set above. Every later
                    // selection copies the displayed defaults into orderDTO instead.
                    if (firstTimeGetOrder) {
                        firstTimeGetOrder = false;
                        tvDeliveryDate.setText(orderDTO.deliveryDate);
                        tvDeliveryTime.setText(orderDTO.deliveryTime);
                    } else {
                        orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
                        orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * go to find product
     */
    private void gotoFindProductAddToListOrder() {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("listProductNotIn", orderDTO.listBuyOrders);
            bundle.putString("cusID", orderDTO.customer.getCustomerId());
            bundle.putInt("cusTypeID", orderDTO.customer.getCustomerTypeId());
            bundle.putString("ORDER_TYPE", orderDTO.orderInfo.orderType);
            mBundle.putInt("indexOrderType", indexOrderType);
            bundle.putSerializable("LIST_PRODUCT", listDTO);
            bundle.putSerializable("LIST_BRAND", lstInfoSearch);
            bundle.putSerializable("LIST_RADIO_BUTTON", (Serializable) myMap);
            ActionEvent e = new ActionEvent();
            e.sender = this;
            e.viewData = bundle;
            mBundle.putSerializable("order", orderDTO);

            // Only stateOrder 3 opens the product search in editing mode.
            if (orderDTO.stateOrder == 3) {
                mBundle.putBoolean("IS_EDITING", true);
            } else {
                mBundle.putBoolean("IS_EDITING", false);
            }
            e.viewData = mBundle;
            e.action = ActionEventConstant.GO_TO_LIST_PRODUCTS_ADD_ORDER_LIST;
            UserController.getInstance().handleSwitchFragment(e);
            // Cleared after switching so the order is not treated as freshly initialised when this
            // screen returns.
            orderDTO.isFirstInit = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xử lý sau khi tạo hoặc cập nhật đơn hàng thanh cong
     *
     * @return : void
     */
    private void handleAfterCreateOrder(String customerId) {
        try {
            gotoCustomerInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void renderLayoutAfterCalPromotion() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            if (stateOrder == 5) {
                parentSup.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            } else {
                parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            }
            // Reset before calculatePromotionProduct runs again, so counts from a previous
            // calculation are not carried over.
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                // Key 1 holds the automatic promotions. It may be missing, in which case null is
                // passed on.
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                // Key 20 holds the bought lines. If it is missing, the check further down throws
                // and the dialog stays open.
                orderDTO.listBuyOrders = mSortListOutPut
                        .get(20L);

                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listPromotionAccumulationTemp = mSortListOutPut
                        .get(3L);
                orderDTO.listPromotionNewOpen = mSortListOutPut
                        .get(4L);
                orderDTO.listPromotionKeyShop = mSortListOutPut
                        .get(5L);

                orderDTO.listPromotionOrdersMoney = mSortListOutPut
                        .get(11L);

                // The new-open money list and listPromotionNewOpen both read key 4.
                orderDTO.listPromotionNewOpenMoney = mSortListOutPut
                        .get(4L);

                // Cac chuong trinh doi SP~
                if (mSortListOutPut.size() > 7) {
                    // The map is sorted by key, so this skips the seven fixed lists (keys 1, 2, 3,
                    // 4, 5, 11 and 20) and treats every later key as a product exchange program.
                    // This holds only when all seven are present and every exchange key is above
                    // 20. For example, keys {1, 2, 3, 4, 5, 11, 20, 21, 22} put 21 and 22 into
                    // listPromotionChange.
                    Iterator<Long> iter = mSortListOutPut.keySet().iterator();
                    for (int i = 0; i < 7; i++) {
                        iter.next();
                    }
                    while (iter.hasNext()) {
                        Long key = iter.next();
                        ArrayList<OrderDetailViewDTO> arrPromotion = mSortListOutPut
                                .get(key);
                        orderDTO.listPromotionChange.put(key, arrPromotion);
                    }
                }
                validatePromotionQuantityReceived();
                if (orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4) {
                    layoutOrder();
                } else {
                    layoutOrder();
                }
            }
            // With no bought products, saving is enabled only when listPromotionOrders is
            // non-empty and none of its entries has programeType 0. One type 0 entry anywhere, or
            // an empty list, leaves the button as it was.
            if (orderDTO.listBuyOrders.size() <= 0) {
                // Neu khong co san pham mua
                boolean isGotNormalDetail = false;
                boolean isGotPromotionDetail = false;
                for (OrderDetailViewDTO order : orderDTO.listPromotionOrders) {
                    if (order.orderDetailDTO.programeType == 0) {
                        // Co SP ban
                        isGotNormalDetail = true;
                        break;
                    }
                    isGotPromotionDetail = true;
                }
                if (!isGotNormalDetail && isGotPromotionDetail) {
                    enableButtonSave(true);
                    GlobalInfo.getInstance().stateSaveAndSend = true;
                }

            } else { // neu co san pham mua
                enableButtonSave(true);
                GlobalInfo.getInstance().stateSaveAndSend = true;
            }
            if (stateOrder == 5) {
                parentSup.hideKeyboardCustom();
                parentSup.closeProgressDialog();
            } else {
                parent.hideKeyboardCustom();
                parent.closeProgressDialog();
            }
            // This releases the guard set in requestEditOrder. If an exception is thrown before
            // this line, isRequesting stays true and later save requests are ignored.
            isRequesting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renderLayoutViewOrder() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            if (stateOrder == 5) {
                parentSup.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            } else {
                parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            }
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listBuyOrders = mSortListOutPut
                        .get(20L);
                // Dua vao listBuyOrder tim typeOrder
                indexOrderType = orderDTO.listBuyOrders.get(0).order_type - 1;

                spOrderType.setSelection(indexOrderType);
                // The order type cannot be changed while an existing order is shown.
                spOrderType.setEnabled(false);
                // Makes the next priority selection restore this order's delivery date and time.
                firstTimeGetOrder = true;
                orderDTO.isChangeData = false;
                orderDTO.isEnableButton = false;
                // set lai ngay giao hang va thoi gian giao hang khi cap nhat
                // don hang.
                recalculateDeliveryDateAndTime();
                orderType = 0;
                PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);
                PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
                llOrderPresale.setVisibility(View.VISIBLE);

                // A saved order (stateOrder not 0) shows the order check box ticked.
                if (orderDTO.stateOrder != 0) {
                    cbOrder.setChecked(true);
                    // A rejected order (approved == -1) gets status 2 and any other gets status 3.
                    if (orderDTO.orderInfo.approved != -1) {
                        PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
                    } else if (orderDTO.orderInfo.approved == -1) {
                        PriUtils.getInstance().setStatus(cbOrder, PriUtils.ENABLE);
                    }
                }

                ArrayList<OrderDetailViewDTO> listOrder = mSortListOutPut
                        .get(2L);
                if (listOrder != null && listOrder.size() > 0) {
                    // set note
                    orderDTO.description = listOrder.get(0).description;
                    if (listOrder.get(0).deliverydatestr != null) {
                        // tach chuoi thanh ngay va gio giao hang
                        String strDate = listOrder.get(0).deliverydatestr;
                        // Text before the first space becomes the date and the token after it
                        // becomes the time. With no space, deliveryTime keeps its previous value.
                        String arrDate[] = strDate.split(" ");
                        orderDTO.deliveryDate = arrDate[0];
                        if (arrDate.length > 1) {
                            // set time
                            orderDTO.deliveryTime = arrDate[1];
                        }
                    }
                    // The stored note uses ". - " between lines, and this turns each one back into
                    // a line break.
                    tvDescription.setText(orderDTO.description.replace(". - ", "\n"));
                    tvDeliveryDate.setText(orderDTO.deliveryDate);
                    tvDeliveryTime.setText(orderDTO.deliveryTime);

                }
                recalculateAmountOrder();
                checkEnableButton();
                layoutOrder();
                if (stateOrder == 5) {
                    parentSup.closeProgressDialog();
                } else {
                    parent.closeProgressDialog();
                }
            }
            if (parent != null) {
                if (stateOrder == 5) {
                    if (parentSup != null) {
                        parentSup.closeProgressDialog();
                    }
                } else {
                    parent.closeProgressDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 
     * xu ly ket qua tra ve tu model
     */
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
    	try {
			int action = modelEvent.getActionEvent().action;
				switch (action) {
				case ActionEventConstant.GET_PROMOTION_PRODUCT_FROM_SALE_PRODUCT:
				{
					if (stateOrder == 5) {
						if(parentSup!=null)
							parentSup.closeProgressDialog();
					} else {
						if(parent!=null)
							parent.closeProgressDialog();
					}

					isClickingPromotionOrder = false;
					isRequesting = false;
					renderLayoutAfterCalPromotion();
					break;
				}
				case ActionEventConstant.GET_ORDER_FOR_EDIT:
				case ActionEventConstant.GET_PO:
				case ActionEventConstant.ACTION_GET_CUSTOMER_DEBIT:
					break;
				case ActionEventConstant.GET_COMMON_DATA_ORDER:
				{
					ArrayList<Object> data = (ArrayList<Object>) modelEvent.getModelData();
					if (data != null) {
						// Element 0 of the payload must be the priority list; a wrong type throws
						// here and the whole event is dropped by the outer catch.
						orderDTO.listPriority = (ArrayList<ApParamDTO>) data.get(0);
						for (ApParamDTO item : orderDTO.listPriority) {
							if("A".equals(item.getValue())) {
								PRIORITY_NOW_VALUE = item.getApParamId();
								break;
							}
						}
						// A new order (orderDTO.stateOrder 0) defaults to the second priority
						// entry, but only when the list has at least two entries.
						if (orderDTO.listPriority.size() > 1 && orderDTO.stateOrder == 0) {
							orderDTO.orderInfo.priority = orderDTO.listPriority.get(1).getApParamId();
						}
						displayListPriority();
						// Relocates only on the first init of an in-plan visit. Connection mode 1
						// uses the variant that waits.
						if ((lat <= 0 || lng <= 0) && orderDTO.isFirstInit && orderDTO.orderInfo.isVisitPlan == 1) {
							if(GlobalInfo.getInstance().getStateConnectionMode() == 1) {
								//chua co toa do, dinh vi lai
								if (stateOrder == 5) {
									parentSup.reStartLocatingWithWaiting();
								} else {
									parent.reStartLocatingWithWaiting();
								}
							} else {
								if (stateOrder == 5) {
									parentSup.reStartLocating();
								} else {
									parent.reStartLocating();
								}
							}
							
						}
					}
					break;
				}
				case ActionEventConstant.CREATE_NEW_ORDER: { // Thuc hien tao order
					requestInsertLogKPI(HashMapKPI.NVBH_LUUDONHANG, modelEvent.getActionEvent());
					// An approved value of -1 marks a draft save. Drafts skip payment and only
					// refresh the draft and finish any pending navigation.
					if(orderDTO.orderInfo.approved != -1) {
						isClickingPromotionOrder = false;
						isRequesting = false;
						
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parentSup.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								}
							}
						} else {
							if(parent!=null){
								parent.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parent.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								}
							}
						}
						// With orderType 0 the order completes at once. Other types ask for
						// payment only when the total is above 0, approved is not 2 and prices are
						// shown.
						if (this.orderType == 0) {
							handleAfterCreateOrder(orderDTO.customer.getCustomerId());
						} else {
							if (stateOrder == 5) {
								if(parentSup!=null){
									parentSup.closeProgressDialog();
								}
							} else {
								if(parent!=null){
									parent.closeProgressDialog();
								}
							}
							if(orderDTO.orderInfo.getTotal() > 0 && orderDTO.orderInfo.approved != 2 && isShowPrice){
								showPopUpPayment();
							} else {
								handleAfterCreateOrder(orderDTO.customer.getCustomerId());
							}
						}
					} else {
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.getOrderDraft(orderDTO.customer.getCustomerId());
								parentSup.closeProgressDialog();
							}
						} else {
							if(parent!=null){
								parent.getOrderDraft(orderDTO.customer.getCustomerId());
								parent.closeProgressDialog();
							}
						}
						// The flag is cleared before handleAgreeBack runs, so the deferred back
						// navigation runs once. Otherwise the remembered menu switch runs when
						// indexMenu is set.
						if(showBackPopup) {
							showBackPopup = false;
							handleAgreeBack();
						} else if(indexMenu >= 0){
							if (stateOrder == 5) {
								parentSup.switchMenuLastSaveAction();
							} else {
								parent.switchMenuLastSaveAction();
							}
						}
					}
					break;
				}
				case ActionEventConstant.EDIT_AND_SEND_ORDER: { // Thuc hien sua don hang
					requestInsertLogKPI(HashMapKPI.NVBH_SUADONHANG, modelEvent.getActionEvent());
					if(orderDTO.orderInfo.approved != -1) {
						//notify order review
						String orderId = String.valueOf(orderDTO.orderInfo.saleOrderId);
						// The order id is added only once, so repeated edits never duplicate it.
						if(!GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId.contains(orderId)) {
							GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId.add(orderId);
						}
						
						isRequesting = false;
						isClickingPromotionOrder = false;
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("editOrder", orderDTO);
						ListOrderView fragment = null;
						if(stateOrder == 5) {
							fragment = (ListOrderView) parentSup.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(ListOrderView.class));
						}else {
							fragment = (ListOrderView) parent.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(ListOrderView.class));
						}
						if(fragment != null) {
							// Action 114 passes the edited order to the order list, if that list
							// is still in the fragment manager.
							fragment.receiveBroadcast(ActionEventConstant.BROADCAST_UPDATE_EDIT_ORDER, bundle);
						}
						
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parentSup.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								} 
								parentSup.getOrderInLogForNotify();
							}
						} else {
							if(parent!=null){
								parent.closeProgressDialog();
								if(!GlobalUtil.checkNetworkAccess()) {
									parent.showToastMessage(StringUtil.getString(R.string.TEXT_NETWORK_DISABLE));
								}
								parent.getOrderInLogForNotify();
							}
						}
						// Editing a draft clears draftOrderId and restores the visiting status bar
						// before the order completes like a new one.
						if(isDraftOrder) {
							if (stateOrder == 5) {
								parentSup.draftOrderId = "";
								StringBuilder visitDes = new StringBuilder();
								visitDes.append(StringUtil.getString(R.string.TEXT_VISITING)).append(" : ").append(orderDTO.customer.customerName).append(" - ").append(orderDTO.customer.customerCode).append(" ");
								parentSup.setStatusVisible(visitDes.toString(), View.VISIBLE);
							} else {
								parent.draftOrderId = "";
								StringBuilder visitDes = new StringBuilder();
								visitDes.append(StringUtil.getString(R.string.TEXT_VISITING)).append(" : ").append(orderDTO.customer.customerName).append(" - ").append(orderDTO.customer.customerCode).append(" ");
								parent.setStatusVisible(visitDes.toString(), View.VISIBLE);
							}
							
							if (this.orderType == 0) {
								handleAfterCreateOrder(orderDTO.customer.getCustomerId());
							} else {
								if(orderDTO.orderInfo.getTotal() > 0 && orderDTO.orderInfo.approved != 2 && isShowPrice){
									showPopUpPayment();
								} else {
									handleAfterCreateOrder(orderDTO.customer.getCustomerId());
								}
							}
						} else {
							if (this.orderType == 1) {
								if(orderDTO.orderInfo.getTotal() > 0  && orderDTO.orderInfo.approved != 2 && isShowPrice){
									showPopUpPayment();
								} else {
									if (stateOrder == 5) {
										GlobalUtil.popBackStack(parentSup);
									} else {
										GlobalUtil.popBackStack(parent);
									}
								}
							} else {
								if (stateOrder == 5) {
									GlobalUtil.popBackStack(parentSup);
								} else {
									GlobalUtil.popBackStack(parent);
								}
							}
						}
					} else {
						if (stateOrder == 5) {
							if(parentSup!=null){
								parentSup.closeProgressDialog();
							}
						} else {
							if(parent!=null){
								parent.closeProgressDialog();
							}
						}
						if(showBackPopup) {
							showBackPopup = false;
							handleAgreeBack();
						} else if(indexMenu >= 0){
							if (stateOrder == 5) {
								parentSup.switchMenuLastSaveAction();
							} else {
								parent.switchMenuLastSaveAction();
							}
						}
					}
					break;
				}
				case ActionEventConstant.PAYMENT_VANSALE: {
					if (stateOrder == 5) {
						if(parentSup!=null){
							parentSup.closeProgressDialog();
						}
					} else {
						if(parent!=null){
							parent.closeProgressDialog();
						}
					}
					// A wrong-promotion order leaves the screen; any other order goes through the
					// normal after-create handling.
					if (isWrongPromotionOrder) {
						if (stateOrder == 5) {
							GlobalUtil.popBackStack(parentSup);
						} else {
							GlobalUtil.popBackStack(parent);
						}
					} else {
						handleAfterCreateOrder(orderDTO.customer.getCustomerId());
					}
					break;
				}
				case ActionEventConstant.ACTION_CHECK_KEYSHOP_CUSTOMER: {
					// The payload must be a Boolean. A null throws on unboxing and is dropped by
					// the outer catch, leaving the checkbox unchanged.
					isHaveKeyShop = (Boolean) modelEvent.getModelData();
					cbKeyShop.setVisibility(isHaveKeyShop? View.VISIBLE : View.GONE);
					break;
				}
				default:
					super.handleModelViewEvent(modelEvent);
					break;
				}

		} catch (Exception ex) {
			// Any exception, including a bad cast of model data, is only printed and the rest of
			// the event is skipped.
			ex.printStackTrace();
		}
    }

    private void validatePromotionQuantityReceived() {
    	try {
			// This must run before the map is read, since it fills mapQuantityReceiveMissing.
			orderDTO.checkQuantityReceivedFull();
			String msgCheckHMPM = "";
			if(orderDTO.mapQuantityReceiveMissing.size() > 0) {
				msgCheckHMPM = orderDTO.generateQuantityReceiveMissingMessage();
			}
			// The warning is shown only for a non-empty message and is hidden otherwise.
			if (!StringUtil.isNullOrEmpty(msgCheckHMPM)) {
				tvMessageCheckQuantityReceive.setText(msgCheckHMPM);
				tvMessageCheckQuantityReceive.setVisibility(View.VISIBLE);
			} else {
				tvMessageCheckQuantityReceive.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
    }

    /**
	 * Get List promotion product missing price
	 * @return product codes joined by ", "
	 */
	private String getListPromotionProductMissingPrice(){
		StringBuilder builder = new StringBuilder();
		try {
			// Returns an empty string when prices are hidden.
			if (isShowPrice) {
				HashMap<String, String> promotionMissing = new HashMap<String, String>();
				ArrayList<OrderDetailViewDTO> listPromotion = new ArrayList<OrderDetailViewDTO>();
				for (OrderDetailViewDTO dto : orderDTO.listPromotionOrders) {
					// Only promotion lines whose programeType is outside 1 to 5 are checked, plus
					// the nested lines of the order, accumulation and new-open promotions.
					if (dto.orderDetailDTO.programeType != 1 && dto.orderDetailDTO.programeType != 2
							&& dto.orderDetailDTO.programeType != 4 && dto.orderDetailDTO.programeType != 3 && dto.orderDetailDTO.programeType != 5) {
						
						listPromotion.add(dto);
					}
				}
				for (OrderDetailViewDTO item : orderDTO.listPromotionOrder) {
					if(item.listPromotionForPromo21.size()>0){
						listPromotion.addAll(item.listPromotionForPromo21);		
					}						
				}
				for (OrderDetailViewDTO item : orderDTO.listPromotionAccumulation) {
					if(item.listPromotionForPromo21.size()>0){
						listPromotion.addAll(item.listPromotionForPromo21);						
					}						
				}
				for (OrderDetailViewDTO item : orderDTO.listPromotionNewOpen) {
					if(item.listPromotionForPromo21.size()>0){
						listPromotion.addAll(item.listPromotionForPromo21);						
					}						
				}
				
				for (OrderDetailViewDTO dto : listPromotion) {
					// A product is missing a price only when it has an id but neither a positive
					// price nor a positive priceId.
					if (dto.orderDetailDTO.productId > 0
							&& dto.orderDetailDTO.price <= 0
							&& dto.orderDetailDTO.priceId <= 0) {
						// Each product code appears once. The output order follows HashMap
						// iteration, not the order of the lines.
						if (!promotionMissing.containsValue(dto.productCode)) {
							promotionMissing.put(dto.productCode, dto.productCode);
						}
					}
				}
				for (String productId : promotionMissing.values()) {
					builder.append(productId + ", ");
				}
				if (builder.length() >= 2) {
					builder.replace(builder.length() - 2, builder.length() - 1, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
    
    /**
     * Splits "yyyy-MM-dd HH:mm:ss" into deliveryDate "dd/MM/yyyy" and deliveryTime "HH:mm", e.g.
     * time "08:30:00" gives "08:30". A null source changes nothing.
     */
    private void recalculateDeliveryDateAndTime() {
    	try {
    		if(orderDTO.orderInfo.deliveryDate!=null){
		    	String tmp = orderDTO.orderInfo.deliveryDate;
		    	String temp[] = tmp.split(" ");
		    	if(temp.length>=1){
		    		String[] date = temp[0].trim().split("-");
		    		if(date.length>=3){
		    			StringBuilder b = new StringBuilder();
			    		b.append(date[2]).append("/");
			    		b.append(date[1]).append("/");
			    		b.append(date[0]);
			    		orderDTO.deliveryDate = b.toString();
		    		}
		    	}
		    	// A date with no time part sets the time to "00:00". A time with fewer than three
		    	// fields leaves deliveryTime unchanged.
		    	if(temp.length>=2){
		    		String[] time = temp[1].trim().split(":");
		    		if(time.length>=3){
		    			StringBuilder b = new StringBuilder();
			    		b.append(time[0]).append(":");
			    		b.append(time[1]);
			    		orderDTO.deliveryTime = b.toString();
		    		}
		    	}else{
		    		orderDTO.deliveryTime="00:00";
		    	}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void displayListPriority () {
    	try {
			if (orderDTO.listPriority != null) {
				// Spinner positions match listPriority indexes, so a position can be mapped back
				// to an ApParamDTO.
				String[] lstPriority = new String[orderDTO.listPriority.size()];
				for (int i = 0, sz = orderDTO.listPriority.size(); i < sz; i++) {
					lstPriority[i] = orderDTO.listPriority.get(i).getApParamName();
				}
				ArrayAdapter<String> adapter;
				if (stateOrder == 5) {
					adapter = new ArrayAdapter<String>(parentSup,
							R.layout.simple_spinner_item, lstPriority);
				} else {
					adapter = new ArrayAdapter<String>(parent, R.layout.simple_spinner_item, lstPriority);
				}
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
				spinnerPriority.setAdapter(adapter);
				// The selection is set after the adapter, so it applies to the new items.
				setPriority(39L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		try {
			int action = modelEvent.getActionEvent().action;
			switch (action) {
			case ActionEventConstant.GET_PROMOTION_PRODUCT_FROM_SALE_PRODUCT:
				if (stateOrder == 5) {
					if(parentSup!=null)
						parentSup.closeProgressDialog();
				} else {
					if(parent!=null)
						parent.closeProgressDialog();
				}
				// Re-enables save-and-send after a failed promotion calculation.
				GlobalInfo.getInstance().stateSaveAndSend = true;
				isClickingPromotionOrder = false;
				isRequesting = false;
				break;
			case ActionEventConstant.CREATE_NEW_ORDER: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
				}
				// A failed draft save reverts approved to -1, so the order stays a draft on retry.
				if(isDraftOrder){
					orderDTO.orderInfo.approved = -1;
				}
				isClickingPromotionOrder = false;
				isRequesting = false;
				//activate button save
				enableButtonSave(true);
				GlobalInfo.getInstance().stateSaveAndSend = true;
				if (stateOrder == 5) {
					parentSup.showDialog(modelEvent.getModelMessage());
				} else {
					parent.showDialog(modelEvent.getModelMessage());
				}
				break;
			}
			case ActionEventConstant.EDIT_AND_SEND_ORDER: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
				}
				if(isDraftOrder){
					orderDTO.orderInfo.approved = -1;
				}
				isClickingPromotionOrder = false;
				isRequesting = false;
				//activate button save
				enableButtonSave(true);
				GlobalInfo.getInstance().stateSaveAndSend = true;
				if (stateOrder == 5) {
					parentSup.showDialog(modelEvent.getModelMessage());
				} else {
					parent.showDialog(modelEvent.getModelMessage());
				}
				break;
			}
			case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
				}
				//activate button save
				enableButtonSave(true);
				GlobalInfo.getInstance().stateSaveAndSend = true;
				super.handleErrorModelViewEvent(modelEvent);
				break;
			}
			case ActionEventConstant.PAYMENT_VANSALE: {
				if (stateOrder == 5) {
					if(parentSup!=null){
						parentSup.closeProgressDialog();
					}
					// Shows the error with a single agree button. Its result comes back as action
					// 28.
					GlobalUtil.showDialogConfirm(this, parentSup, modelEvent.getModelMessage(), StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_PAYMENT_FAIL, null, true);
				} else {
					if(parent!=null){
						parent.closeProgressDialog();
					}
					GlobalUtil.showDialogConfirm(this, parent, modelEvent.getModelMessage(), StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_PAYMENT_FAIL, null, true);
				}
				break;
			}
			case ActionEventConstant.ACTION_GET_CUSTOMER_DEBIT:
				break;
			case ActionEventConstant.ACTION_CHECK_KEYSHOP_CUSTOMER: {
				if (stateOrder == 5) {
					// Only the progress dialog is closed; the key shop checkbox keeps its current
					// visibility.
					parentSup.closeProgressDialog();
				} else {
					parent.closeProgressDialog();
				}
				break;
			}
			default:
				super.handleErrorModelViewEvent(modelEvent);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
 // whether the price may be edited

    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            // Action 84 is consumed here and deliberately not passed on to the superclass.
            case ActionEventConstant.BROADCAST_CHOOSE_PRODUCT_ADD_ORDER_LIST:
                // ignored here
                break;
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                // refresh data
                try {
                    if (isVisible()) {
                        // The price flags are re-read from GlobalInfo on every refresh, so system
                        // setting changes take effect before the order reloads. Nothing runs while
                        // the fragment is not visible.
                        isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
                        isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
                        if (orderDTO.stateOrder != 0) {
                            // refresh view
                            isRefreshView = true;
                            // States 1, 3 and 4 reload the order by its saleOrderId, and state 2
                            // reloads by fromPOCustomerId. Any other non-zero state only sets
                            // isRefreshView, and state 0 skips the reload entirely.
                            if (orderDTO.stateOrder == 3
                                    || orderDTO.stateOrder == 4
                                    || orderDTO.stateOrder == 1) {
                                this.getOrderForEdit("" + orderDTO.orderInfo.saleOrderId);
                            } else if (orderDTO.stateOrder == 2) {
                                this.getPO("" + orderDTO.orderInfo.fromPOCustomerId);
                            }
                        }
                        getCustomerDebit();
                        // After a refresh the save button starts disabled and the global
                        // save-and-send flag is cleared, whatever the order state.
                        enableButtonSave(false);
                        GlobalInfo.getInstance().stateSaveAndSend = false;
                        checkKeyShopCustomer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // All other actions go to the superclass, and any exception it throws is only
                // logged.
                try {
                    super.receiveBroadcast(action, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * If a step throws, the remaining fields keep their old values, because the exception is only
     * logged.
     */
    public void updateChoosenProductInfo(OrderDetailViewDTO _orderDetailViewDTO, SaleOrderDetailDTO orderDetailDTO, FindProductSaleOrderDetailViewDTO fpSODetailViewDTO) {
        try {
            // The caller's detail object is attached by reference, so the fields set below change
            // that same object.
            _orderDetailViewDTO.orderDetailDTO = orderDetailDTO;
            // A priceId of zero or less marks the price as missing, and the package-price flag
            // always mirrors it.
            _orderDetailViewDTO.orderDetailDTO.isPriceNull = _orderDetailViewDTO.orderDetailDTO.priceId <= 0 ? true : false;
            _orderDetailViewDTO.orderDetailDTO.isPackagePriceNull = _orderDetailViewDTO.orderDetailDTO.isPriceNull;

            _orderDetailViewDTO.orderDetailDTO.updateUser = orderDTO.orderInfo.updateUser;
            _orderDetailViewDTO.orderDetailDTO.createUser = orderDTO.orderInfo.createUser;

            // info
            _orderDetailViewDTO.quantity = fpSODetailViewDTO.numProduct;
            // convfact must be set before the conversion below, which splits the quantity into
            // total, retail and package counts.
            _orderDetailViewDTO.convfact = fpSODetailViewDTO.convfact;
            _orderDetailViewDTO.orderDetailDTO.convfact = fpSODetailViewDTO.convfact;

            GlobalUtil.QuantityInfo qInfo = GlobalUtil.calQuantityFromOrderStr(_orderDetailViewDTO.quantity, _orderDetailViewDTO.convfact);
            _orderDetailViewDTO.orderDetailDTO.quantity = qInfo.quantityTotal;
            _orderDetailViewDTO.orderDetailDTO.quantityRetail = qInfo.quantitySingle;
            _orderDetailViewDTO.orderDetailDTO.quantityPackage = qInfo.quantityPackage;

            _orderDetailViewDTO.productCode = fpSODetailViewDTO.productCode;
            _orderDetailViewDTO.productName = fpSODetailViewDTO.productName;
            _orderDetailViewDTO.isFocus = fpSODetailViewDTO.mhTT;
            _orderDetailViewDTO.stock = fpSODetailViewDTO.available_quantity;
            _orderDetailViewDTO.stockActual = fpSODetailViewDTO.quantity;

            _orderDetailViewDTO.grossWeight = fpSODetailViewDTO.grossWeight;

            // format stock...
            _orderDetailViewDTO.remaindStockFormat = GlobalUtil
                    .formatNumberProductFlowConvfact(_orderDetailViewDTO.stock,
                            _orderDetailViewDTO.convfact);

            // Available and actual stock are formatted with the same convfact, so they show in the
            // same units.
            _orderDetailViewDTO.remaindStockFormatActual = GlobalUtil
                    .formatNumberProductFlowConvfact(
                            _orderDetailViewDTO.stockActual,
                            _orderDetailViewDTO.convfact);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * check xem sanr pham da ton tai trong don hang hay chua
     */
    private int checkExistProducts(int productId) {
        int pos = -1;
        try {
            // Returns the index of the first line with this productId, or -1 when none matches or
            // the list access throws.
            for (int i = 0, size = orderDTO.listBuyOrders.size(); i < size; i++) {
                OrderDetailViewDTO orderDetailViewDTO = orderDTO.listBuyOrders
                        .get(i);
                if (orderDetailViewDTO.orderDetailDTO.productId == productId) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * kiem tra san pham khuyen mai
     */
    private int checkExistPromotions(int productId, int programeType, String programeCode) {
        int pos = -1;
        try {
            // A promotion line matches only when product, program type and program code all agree,
            // so one product can appear once per program.
            for (int i = 0, size = orderDTO.listPromotionOrders.size(); i < size; i++) {
                SaleOrderDetailDTO orderDetailDTO = orderDTO.listPromotionOrders.get(i).orderDetailDTO;
                if (orderDetailDTO.productId == productId
                        && orderDetailDTO.programeType == programeType
                        && orderDetailDTO.programeCode.equals(programeCode)) {
                    return i;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * chuyen sang man hinh ghi chu
     */
    public void gotoNoteListView() {
        Bundle bundle = new Bundle();
        // 56: note list screen
        handleSwitchFragment(bundle, ActionEventConstant.NOTE_LIST_VIEW, SaleController.getInstance());
    }


    @Override
    public void onEvent(int eventType, final View control, final Object data) {
        // Stored before the switch, so even codes that are ignored below replace the previous
        // value.
        mData = data;
        OrderDetailViewDTO dto;
        switch (eventType) {
            case ACTION_CANCEL_DELETE_TB_DISPLAY_REGISTED:
                break;
            case ActionEventConstant.SHOW_KEYBOARD_CUSTOM:
                try {
                    if (stateOrder == 5) {
                        parentSup.showKeyboardCustom(control);
                    } else {
                        parent.showKeyboardCustom(control);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ActionEventConstant.SHOW_KEYBOARD_CUSTOM_UPPER_VIEW:
                try {
                    if (keyboardWindowCurrent != null) {
                        if (stateOrder == 5) {
                            parentSup.showKeyboardCustom(keyboardWindowCurrent, control);
                        } else {
                            parent.showKeyboardCustom(keyboardWindowCurrent, control);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_VIEW_PRODUCT:
                try {
                    dto = (OrderDetailViewDTO) data;
                    // Requests product details by the row's product id; a null row is ignored.
                    if (dto != null) {
                        requestGetProductInfoDetail(String.valueOf(dto.orderDetailDTO.productId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_VIEW_PROMOTION:
                try {
                    dto = (OrderDetailViewDTO) data;
                    int numberPromotion = 0;
                    // Example: two promotion rows of the same program with quantities 2 and 3 give
                    // numberPromotion 5, which is passed on as "5".
                    for (int i = 0; i < this.orderDTO.listPromotionOrders.size(); i++) {
                        // sum the promotion quantity already given by the same program
                        if (dto.orderDetailDTO.programeId == this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.programeId) {
                            numberPromotion += this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.quantity;
                        }
                    }
                    if (dto != null) {
                        // A non-empty programeIdBuyView is used as the program key in place of
                        // programeId. Both branches otherwise pass identical arguments, including
                        // the current number of promotion rows.
                        if (!StringUtil.isNullOrEmpty(dto.orderDetailDTO.programeIdBuyView)) {
                            getPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    dto.orderDetailDTO.programeIdBuyView,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    47,
                                    indexOrderType);
                        } else {
                            getPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    "" + dto.orderDetailDTO.programeId,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    47,
                                    indexOrderType);
                        }
                        // Cleared only after a detail request was made for a non-null row.
                        this.orderDTO.isFirstInit = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_DELETE:
                try {
                    // Product rows can be deleted only while the order is in state 0, 3 or 4, or
                    // is still unapproved (approved == -1); otherwise the event is ignored.
                    if (this.orderDTO.orderInfo != null && (this.orderDTO.stateOrder == 0
                            || this.orderDTO.stateOrder == 3
                            || this.orderDTO.stateOrder == 4
                            || this.orderDTO.orderInfo.approved == -1)) {
                        dto = (OrderDetailViewDTO) data;
                        if (dto == null) {
                            return;
                        }
                        // Totals are recomputed as if the row's quantity were zero before anything
                        // is removed. A negative result stops the deletion and leaves the list and
                        // table unchanged.
                        double total = this.reCalTotalPrice(dto.indexParent,
                                new GlobalUtil.QuantityInfo());
                        if (total < 0) {
                            return;
                        }
                        // The data list and the table are shrunk at the same index so that
                        // positions keep matching. The loop below then moves indexParent of every
                        // later row down by one so it stays equal to its position. For example,
                        // deleting index 1 of four rows renumbers the former rows 2 and 3 to 1 and
                        // 2.
                        this.orderDTO.listBuyOrders.remove(dto.indexParent);

                        this.tbProducts.removeRowAt(dto.indexParent);
                        // cap nhat lai STT in tren hoa don
                        OrderProductRow row;
                        for (int i = dto.indexParent,
                             size = this.orderDTO.listBuyOrders.size(); i < size; i++) {
                            row = (OrderProductRow) this.tbProducts.getRowAt(i);
                            if (row != null) {
                                this.orderDTO.listBuyOrders.get(i).indexParent = i;
                                row.updateOrderNumber();
                            }
                        }
                        // kiem tra xem tong so luong san pham con san pham nao ko, neu ko co~ thi cap nhat
                        // tong tien = 0
                        if (this.orderDTO.listBuyOrders.size() == 0) {
                            this.orderDTO.numSKU = 0L;
                            this.orderDTO.orderInfo.setAmount(0.0);
                            productTotalRow.updateTotalValue(this.orderDTO.orderInfo.getAmount(),
                                    this.orderDTO.numSKU);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CHANGE_REAL_ORDER: {
                try {
                    Bundle bundle = (Bundle) data;
                    // The bundle carries the row index under "indexParent" and a QuantityInfo
                    // under "value".
                    int indexParent = bundle.getInt("indexParent");
                    GlobalUtil.QuantityInfo quan = (GlobalUtil.QuantityInfo) bundle
                            .getSerializable("value");

                    // Totals are recomputed only once the total row and the product table exist,
                    // but the new quantity is written to the row below in every case.
                    if (this.productTotalRow != null && this.tbProducts != null) {
                        this.reCalTotalPrice(indexParent, quan);
                    }
                    try {
                        // The same single-unit quantity is kept in three places: as text, on the
                        // detail record and as the edited value.
                        this.orderDTO.listBuyOrders.get(indexParent).quantity = Long
                                .toString(quan.quantitySingle);
                        this.orderDTO.listBuyOrders.get(indexParent).orderDetailDTO.quantity = quan.quantitySingle;
                        this.orderDTO.listBuyOrders.get(indexParent).quantityEdit = quan.quantitySingle;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_PROMOTION_PRODUCT: {
                try {
                    // Promotion change groups are matched through the keyList of their first
                    // entry. The first matching group opens the swap popup and ends the handler;
                    // if nothing matches, nothing happens.
                    dto = (OrderDetailViewDTO) data;
                    // find the change list whose first item has the same key as the selected item
                    for (Long key : this.orderDTO.listPromotionChange.keySet()) {
                        ArrayList<OrderDetailViewDTO> list = this.orderDTO.listPromotionChange.get(key);
                        if (list.size() > 0
                                && list.get(0).keyList.longValue() == dto.keyList.longValue()) {
                            this.showPopupChangePromotionProduct(list, dto);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_DELETE_PROMOTION:
                try {
                    dto = (OrderDetailViewDTO) data;
                    // Same editable-state rule as for deleting a product row in event 2.
                    if (dto != null && (this.orderDTO.stateOrder == 0
                            || this.orderDTO.stateOrder == 3
                            || this.orderDTO.stateOrder == 4
                            || this.orderDTO.orderInfo.approved == -1)) {

                        this.orderDTO.numSKUPromotion -= dto.orderDetailDTO.quantity;
                        if (dto.indexParent >= 0
                                && dto.indexParent < this.orderDTO.listPromotionOrders
                                .size()) {
                            // The row is removed from the list and the table at one index, and the
                            // rows after it are renumbered, so each row's indexParent stays equal
                            // to its position, as with product rows.
                            this.orderDTO.listPromotionOrders.remove(dto.indexParent);

                            this.tbPromotionProducts.removeRowAt(dto.indexParent);
                            OrderPromotionRow row;
                            for (int i = dto.indexParent,
                                 size = this.orderDTO.listPromotionOrders.size(); i < size; i++) {
                                row = (OrderPromotionRow) this.tbPromotionProducts
                                        .getRowAt(i);
                                if (row != null) {
                                    this.orderDTO.listPromotionOrders.get(i).indexParent = i;
                                    row.updateNumberRow();
                                }
                            }

                            // For program types 1, 3, 4 and 5, the received-quantity entry with
                            // the same program code is dropped as well. Only the first match is
                            // removed. The break is required, because continuing a for-each after
                            // removing from its list throws ConcurrentModificationException.
                            if (dto.orderDetailDTO.programeType == 1
                                    || dto.orderDetailDTO.programeType == 4
                                    || dto.orderDetailDTO.programeType == 3
                                    || dto.orderDetailDTO.programeType == 5) {
                                for (SaleOrderPromotionDTO itemOrderPromotion : this.orderDTO.productQuantityReceivedList) {
                                    if (dto.orderDetailDTO.programeCode.equals(itemOrderPromotion.promotionProgramCode)) {
                                        this.orderDTO.productQuantityReceivedList.remove(itemOrderPromotion);
                                        break;
                                    }
                                }
                            }
                        }

                        // After a promotion row is removed, the order must be saved again. Totals
                        // including VAT are rebuilt, saving is disabled, the global save-and-send
                        // state is reset and the order is marked as changed.
                        this.initTotalPriveVAT();

                        this.enableButtonSave(false);
                        GlobalInfo.getInstance().stateSaveAndSend = false;
                        this.orderDTO.isChangeData = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_SAVE_ORDER_OK:
                try {
                    this.enableButtonSave(false);
                    GlobalInfo.getInstance().stateSaveAndSend = false;
                    // Must be read before approved is set to 0 below. An order that arrives with
                    // approved == -1 is treated as a draft, which also skips setting the update
                    // date and user.
                    if (this.orderDTO.orderInfo.approved == -1) {
                        isDraftOrder = true;
                    }
                    // Type, promotion weight, promotion discount and approval are set on the order
                    // header just before the create request. Weight and discount are added to the
                    // current values rather than assigned.
                    this.orderDTO.orderInfo.type = 1;
                    this.orderDTO.orderInfo.totalWeight += this.orderDTO.promotionTotalWeight;
                    this.orderDTO.orderInfo.adddDiscount(this.orderDTO.getPromotionDiscount());
                    this.orderDTO.orderInfo.approved = 0;

                    this.orderDTO.listProduct.clear();

                    if (!isDraftOrder) {
                        this.orderDTO.orderInfo.updateDate = DateUtils.now();
                        this.orderDTO.orderInfo.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
                    }

                    // States 0, 3 and 4 all send the create request. In any other state the header
                    // is changed but nothing is sent.
                    if (this.orderDTO.stateOrder == 3
                            || this.orderDTO.stateOrder == 4) {
                        this.requestCreateOrder();
                    } else if (this.orderDTO.stateOrder == 0) {
                        this.requestCreateOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CANCEL_SAVE_ORDER:
            // Close events of promotion dialogs; 35 is the deny button of the manual-promotion
            // confirm in event 36. Clearing the flag here does the same as
            // dismissDialogPromotionListener does on dismiss.
            case ACTION_CANCEL_PROMOTION_MANUAL:
            case ACTION_CANCEL_PROMOTION_CHANGE_QUANTITY:
            case ACTION_CANCEL_PROMOTION_PRODUCT_HAS_NO_PRICE:
                try {
                    isClickingPromotionOrder = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_AGRRE_BACK:
                try {
                    // A visit log flagged isOr == 1 that has no end time is closed before the
                    // screen is left.
                    ActionLogDTO logDTO = GlobalInfo.getInstance()
                            .getProfile().getActionLogVisitCustomer();
                    if (logDTO != null && logDTO.isOr == 1
                            && StringUtil.isNullOrEmpty(logDTO.endTime)) {
                        if (stateOrder == 5) {
                            parentSup.requestUpdateActionLog("0", "0", null, this);
                        } else {
                            parent.requestUpdateActionLog("0", "0", null, this);
                        }
                    }
                    // Return path to the remaining-products screen. That screen is sent code 141
                    // if it is still in the back stack, then this screen is popped and the handler
                    // ends.
                    if (orderDTO.isBackToRemainOrder) {
                        RemainProductView remainFrag = null;
                        if (stateOrder == 5) {
                            remainFrag = (RemainProductView) parentSup.getFragmentManager()
                                    .findFragmentByTag(
                                            GlobalUtil.getTag(RemainProductView.class));
                        } else {
                            remainFrag = (RemainProductView) parent
                                    .getFragmentManager().findFragmentByTag(
                                            GlobalUtil.getTag(RemainProductView.class));
                        }
                        if (remainFrag != null) {
                            remainFrag.receiveBroadcast(ActionEventConstant.BROADCAST_ORDER_VIEW, null);
                        }
                        if (stateOrder == 5) {
                            GlobalUtil.popBackStack(parentSup);
                        } else {
                            GlobalUtil.popBackStack(parent);
                        }
                        return;
                    }
                    // Otherwise the screen is popped only when the order data changed; with no
                    // change it stays open.
                    if (this.orderDTO.isChangeData) {
                        if (stateOrder == 5) {
                            GlobalUtil.popBackStack(parentSup);
                        } else {
                            GlobalUtil.popBackStack(parent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Codes that need no action here. Listing them keeps them from reaching super.onEvent.
            // 32 is the cancel button of the confirm shown in event 30.
            case ACTION_CANCEL_BACK:
            case ACTION_CANCEL_CHANGE_MODE_SAVE_ORDER:
            case ACTION_CHANGE_REAL_MONEY_PROMOTION:
            case CONFIRM_EXIT_ORDER_VIEW_CANCEL:
            case CONFIRM_PAYMENT_CANCEL:
            case CONFIRM_NOT_VALIDATE_PAYMENT_CANCEL:
            case CONFIRM_DELETE_ACCUMULATION_CANCEL:
                break;
            case ACTION_END_VISIT_OK:
                try {
                    if (stateOrder == 5) {
                        // Both callbacks end the customer visit. Going to customer info also opens
                        // the note list, after the visit has ended.
                        parentSup.showPopupProblemsFeedBack(new SalesPersonActivity.PopupProblemsListener() {
                            @Override
                            public void closePopup() {
                                OrderView.this.endVisitCustomer();
                            }

                            @Override
                            public void gotoCustomerInfo() {
                                OrderView.this.endVisitCustomer();
                                OrderView.this.gotoNoteListView();
                            }
                        });
                    } else {
                        parent.showPopupProblemsFeedBack(new SalesPersonActivity.PopupProblemsListener() {
                            @Override
                            public void closePopup() {
                                OrderView.this.endVisitCustomer();
                            }

                            @Override
                            public void gotoCustomerInfo() {
                                OrderView.this.endVisitCustomer();
                                OrderView.this.gotoNoteListView();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_END_VISIT_CANCEL:
                try {
                    this.gotoCustomerInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CHANGE_REAL_QUANTITY_PROMOTION: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b
                            .getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    // A row in a change group has its quantity computed over the whole group. If
                    // that group is missing or empty, quan stays a fresh QuantityInfo. A row with
                    // no keyList is computed on its own.
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange
                                .get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    // Applies only once the table exists. For a new order of orderType 1 that
                    // touches an accumulation program, the layout is rebuilt and focus returns to
                    // the row's total field. Events 18, 29 and 33 repeat this for the
                    // promotion-order, accumulation and new-open tables.
                    if (this.productTotalRow != null && this.tbPromotionProducts != null) {
                        this.reCalQuantityPromotion(tableRow, indexParent, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_MODE_SAVE_ORDER_OK: {
                try {
                    // Toggling the checkbox and then calling onClick runs the same handling as a
                    // tap on it.
                    cbOrder.setChecked(!cbOrder.isChecked());
                    this.onClick(cbOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_PROMOTION_FOR_PROMOTION_ORDER: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    this.showPopupChangePromotionForPromotionTypeOrder(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_REAL_QUANTITY_PROMOTION_ORDER: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    int indexChild = b.getInt("indexChild");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b
                            .getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange
                                .get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    if (this.productTotalRow != null && this.tbListPromotionOrder != null) {
                        this.reCalQuantityPromotionOrder(tableRow, indexParent, indexChild, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case CONFIRM_EXIT_ORDER_VIEW_VISIT_OK:
                try {
                    this.handleAgreeBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONFIRM_DRAFT_ORDER_OK:
                try {
                    // Only an Integer payload is accepted; null and other types fail the
                    // instanceof check and are ignored.
                    if (data != null && data instanceof Integer) {
                        Integer orderFlows = (Integer) data;
                        this.saveOrderDraft(orderFlows);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONFIRM_PAYMENT_OK: {
                try {
                    // The product detail dialog is closed before the progress dialog is shown and
                    // payment is computed.
                    if (alertProductDetail != null) {
                        alertProductDetail.dismiss();
                    }
                    if (stateOrder == 5) {
                        parentSup.showProgressDialog(StringUtil.getString(R.string.TEXT_SAVING_OWE));
                    } else {
                        parent.showProgressDialog(StringUtil.getString(R.string.TEXT_SAVING_OWE));
                    }
                    this.calPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_VIEW_ORDER_PROMOTION: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    this.showPopupPromotionHasDiscount(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_REAL_QUANTITY_RECEIVED: {
                try {
                    OrderDetailViewDTO orderDetail = (OrderDetailViewDTO) ((Bundle) data).getSerializable("data");
                    orderDetail.quantityReceived.isShowed = false;

                    // The row is looked up in all three promotion lists. When it is found in more
                    // than one, the later check wins: new-open over promotion-order over the
                    // order's own promotion rows. If it is found in none, listSP stays empty and
                    // the loop below does nothing.
                    int indexInListOrder = isContainOldProduct(orderDetail, orderDTO.listPromotionOrders);
                    int indexInListOpen = isContainOldProduct(orderDetail, orderDTO.listPromotionOrder);
                    int indexInListPopup = isContainOldProduct(orderDetail, orderDTO.listPromotionNewOpen);

                    ArrayList<OrderDetailViewDTO> listSP = new ArrayList<OrderDetailViewDTO>();
                    if (indexInListOrder >= 0) {
                        listSP = orderDTO.listPromotionOrders;
                    }
                    if (indexInListOpen >= 0) {
                        listSP = orderDTO.listPromotionOrder.get(indexInListOpen).listPromotionForPromo21;
                    }
                    if (indexInListPopup >= 0) {
                        listSP = orderDTO.listPromotionNewOpen.get(indexInListPopup).listPromotionForPromo21;
                    }
                    ArrayList<OrderDetailViewDTO> listTmp = new ArrayList<OrderDetailViewDTO>();
                    ArrayList<OrderDetailViewDTO> listPackage = new ArrayList<OrderDetailViewDTO>();
                    int indexInsert = -1;

                    for (OrderDetailViewDTO item : listSP) {

                        if (item.orderDetailDTO.programeCode.equals(orderDetail.quantityReceived.promotionProgramCode)
                                && item.orderDetailDTO.productGroupId == orderDetail.quantityReceived.productGroupId
                                && item.orderDetailDTO.groupLevelId == orderDetail.quantityReceived.groupLevelId) {
                            GlobalUtil.QuantityInfo quantityInfo = new GlobalUtil.QuantityInfo();
                            // Free quantity scales with the received amount using integer
                            // division. Received 2, maxQuantityFree 10 and quantityReceivedMax 4
                            // give 20 / 4 = 5, while received 1 gives 10 / 4 = 2. A
                            // quantityReceivedMax of 0 throws ArithmeticException, and the catch
                            // below ends the handler.
                            int quanTmp = item.quantityReceived.quantityReceived * item.orderDetailDTO.maxQuantityFree / item.quantityReceived.quantityReceivedMax;
                            quantityInfo.quantityPackage = 0L;
                            quantityInfo.quantityTotal = quantityInfo.quantitySingle = quanTmp;

                            // The three index checks are independent, so a row found in several
                            // lists is recalculated in each matching table.
                            if (indexInListOrder >= 0) {
                                this.reCalQuantityPromotion(item.row, item.indexParent, quantityInfo);
                            }
                            if (indexInListOpen >= 0) {
                                this.reCalQuantityPromotionOrder(item.row, item.indexParent, item.indexChild, quantityInfo);
                            }
                            if (indexInListPopup >= 0) {
                                this.reCalQuantityPromotionNewOpen(item.row,
                                        item.indexParent, item.indexChild, quantityInfo);
                            }

                            // Every member of the row's change group has its received quantity
                            // refreshed and its quantity recomputed with the same formula.
                            if (item.keyList != null) {
                                ArrayList<OrderDetailViewDTO> list = orderDTO.listPromotionChange
                                        .get(item.keyList);

                                if (list != null && list.size() > 0) {
                                    for (OrderDetailViewDTO supItem : list) {
                                        supItem.getQuantityReceived(orderDTO.productQuantityReceivedList);
                                        int supQuan = supItem.quantityReceived.quantityReceived * supItem.orderDetailDTO.maxQuantityFree / supItem.quantityReceived.quantityReceivedMax;
                                        supItem.orderDetailDTO.quantity = supQuan;

                                        // Only the first change group reached is recorded: its
                                        // position in listSP, all of its members and the matching
                                        // item.
                                        if (indexInsert == -1) {
                                            indexInsert = listSP.indexOf(item);
                                            listPackage.addAll(list);
                                            listTmp.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The list is changed only after the loop, because changing it while iterating
                    // would throw ConcurrentModificationException. removeAll drops every member of
                    // the group, the matching item included, and that item alone is put back at
                    // the recorded index.
                    if (indexInsert >= 0) {
                        listSP.removeAll(listPackage);
                        listSP.addAll(indexInsert, listTmp);
                    }

                    // layoutOrder rebuilds the rows, so focus is set afterwards on the edited
                    // row's received-quantity field.
                    this.layoutOrder();
                    orderDetail.row.etQuantityReceived.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case CONFIRM_PAYMENT_FAIL:
                try {
                    // When the order carried a wrong promotion, the screen only goes back and the
                    // after-create steps are skipped.
                    if (isWrongPromotionOrder) {
                        if (stateOrder == 5) {
                            GlobalUtil.popBackStack(parentSup);
                        } else {
                            GlobalUtil.popBackStack(parent);
                        }
                        return;
                    }
                    handleAfterCreateOrder(orderDTO.customer.getCustomerId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CHANGE_REAL_QUANTITY_PROMOTION_ACCUMULATION: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    int indexChild = b.getInt("indexChild");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b.getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange.get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    if (this.productTotalRow != null && this.tbListPromotionAccumulation != null) {
                        this.reCalQuantityPromotionAccumulation(tableRow, indexParent, indexChild, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_DELETE_PROMOTION_ACCUMULATION: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    if (dto != null) {
                        if (this.orderDTO.stateOrder == 0
                                || this.orderDTO.stateOrder == 3
                                || this.orderDTO.stateOrder == 4
                                || this.orderDTO.orderInfo.approved == -1) {
                            // Deleting an accumulation promotion needs confirmation. Agree raises
                            // event 31 and cancel raises event 32, both with the same dto as data.
                            if (stateOrder == 5) {
                                GlobalUtil.showDialogConfirm(this, parentSup,
                                        StringUtil.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                                        StringUtil.getString(R.string.TEXT_AGREE),
                                        CONFIRM_DELETE_ACCUMULATION_OK,
                                        StringUtil.getString(R.string.TEXT_CANCEL),
                                        CONFIRM_DELETE_ACCUMULATION_CANCEL,
                                        dto);
                            } else {
                                GlobalUtil.showDialogConfirm(this, parent,
                                        StringUtil.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                                        StringUtil.getString(R.string.TEXT_AGREE),
                                        CONFIRM_DELETE_ACCUMULATION_OK,
                                        StringUtil.getString(R.string.TEXT_CANCEL),
                                        CONFIRM_DELETE_ACCUMULATION_CANCEL,
                                        dto);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case CONFIRM_DELETE_ACCUMULATION_OK: {
                try {
                    dto = (OrderDetailViewDTO) data;
                    // Out-of-range indexes are ignored. After removal, the key-shop price is
                    // recalculated before the layout is rebuilt, and success is reported.
                    if (dto.indexParent >= 0
                            && dto.indexParent < this.orderDTO.listPromotionAccumulation
                            .size()) {
                        this.orderDTO.listPromotionAccumulation.remove(dto.indexParent);
                        this.calPriceKeyShop();
                        this.layoutOrder();
                        if (stateOrder == 5) {
                            parentSup.showDialog(StringUtil.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                        } else {
                            parent.showDialog(StringUtil.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_REAL_QUANTITY_PROMOTION_NEW_OPEN: {
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    int indexChild = b.getInt("indexChild");
                    GlobalUtil.QuantityInfo quan = new GlobalUtil.QuantityInfo();
                    dto = (OrderDetailViewDTO) b
                            .getSerializable("value");
                    OrderPromotionRow tableRow = (OrderPromotionRow) b.getSerializable("tableRow");
                    ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                    if (dto.keyList != null) {
                        list = this.orderDTO.listPromotionChange
                                .get(dto.keyList);
                        if (list != null && list.size() > 0) {
                            quan = calculateQuantity(list, dto, tableRow);
                        }
                    } else {
                        list.add(dto);
                        quan = calculateQuantity(list, dto, tableRow);
                    }

                    if (this.productTotalRow != null && this.tbListPromotionNewOpen != null) {
                        this.reCalQuantityPromotionNewOpen(tableRow,
                                indexParent, indexChild, quan);
                        if (this.orderType == 1) {
                            if (this.orderDTO.stateOrder == 0) {
                                if (existInAccumulationOrder(dto)) {
                                    layoutOrder();
                                    dto.row.etTotal.requestFocus();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_SAVE_PROMOTION_MANUAL:
            case ACTION_PROMOTION_PRODUCT_HAS_NO_PRICE:
                try {
                    this.processSaveOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_SAVE_PROMOTION_CHANGE_QUANTITY: {
                try {
                    // When a manual-promotion group exists, saving waits for confirmation: agree
                    // raises 34 and deny raises 35. The dismiss listener clears
                    // isClickingPromotionOrder however the dialog closes.
                    String groupName = this.orderDTO
                            .hasProgramePromotionManual();
                    if (!StringUtil.isNullOrEmpty(groupName)) {
                        Dialog dialog = GlobalUtil.showDialogConfirmGetDialog(this, "", StringUtil
                                        .getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, groupName),
                                StringUtil.getString(R.string.TEXT_AGREE),
                                ACTION_SAVE_PROMOTION_MANUAL,
                                StringUtil.getString(R.string.TEXT_DENY),
                                ACTION_CANCEL_PROMOTION_MANUAL,
                                null);
                        if (dialog != null) {
                            dialog.setOnDismissListener(dismissDialogPromotionListener);
                        }
                    } else {
                        this.processSaveOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_SYN_PROMOTION_OK: {
                try {
                    // Only the first id in the wrong-program list is synced.
                    if (stateOrder == 5) {
                        parentSup.showProgressDialog(
                                StringUtil.getString(R.string.PROMOTION_SYN), false);
                        parentSup.requestSynProgrameData(
                                GlobalInfo.getInstance()
                                        .getLstWrongProgrameId().get(0));
                    } else {
                        parent.showProgressDialog(
                                StringUtil.getString(R.string.PROMOTION_SYN), false);
                        parent.requestSynProgrameData(
                                GlobalInfo.getInstance()
                                        .getLstWrongProgrameId().get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_SYN_PROMOTION_CANCEL: {
                try {
                    // Re-enables saving and turns the save-and-send button into a plain save
                    // button.
                    enableButtonSave(true);
                    GlobalInfo.getInstance().stateSaveAndSend = true;
                    btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_REAL_QUANTITY_PROMOTION_IN_POPUP: {
                try {
                    final ChangeNumPromotionProductRow mTableRow = ((ChangeNumPromotionProductRow) control);

                    dto = (OrderDetailViewDTO) data;
                    int totalNumber = 0;
                    // For orderType 1, promotion type 6 uses the accumulation quantity check;
                    // every other case uses the total from checkAndGetQuantity, narrowed to int.
                    // The popup totals are recalculated before the new quantity is stored on the
                    // row, and the stock check runs last.
                    if (orderType == 1
                            && dto.promotionType == 6) {
                        totalNumber = checkAndGetQuantityAcumulation(mTableRow.edNumberPromotion, dto);
                    } else {
                        totalNumber = (int) checkAndGetQuantity(mTableRow.edNumberPromotion, dto).quantityTotal;
                    }
                    calculateTotalQuantityUsingWhenChangeValueInPopup(dto);
                    dto.orderDetailDTO.quantity = totalNumber;
                    mTableRow.checkStockTotal(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_CHANGE_PRICE:
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    double value = b.getDouble("value");
                    // Events 41 and 42 differ only in the flag passed to reCalPrice. Both apply
                    // only once the total row and the product table exist.
                    if (this.productTotalRow != null && this.tbProducts != null) {
                        this.reCalPrice(indexParent, value, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CHANGE_PACKAGE_PRICE:
                try {
                    Bundle b = (Bundle) data;
                    int indexParent = b.getInt("indexParent");
                    double value = b.getDouble("value");
                    if (this.productTotalRow != null && this.tbProducts != null) {
                        this.reCalPrice(indexParent, value, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CONFIRM_DRAFT_ORDER_CANCEL:
                try {
                    if (data != null && data instanceof Integer) {
                        // A payload of -1 confirms going back; any other integer returns to the
                        // menu of the last save action.
                        if (((Integer) data).intValue() == -1) {
                            this.handleAgreeBack();
                        } else if (stateOrder == 5) {
                            parentSup.switchMenuLastSaveAction();
                        } else {
                            parent.switchMenuLastSaveAction();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_OPEN_PROMOTION:
                try {
                    // Same as event 1, but requests open-promotion detail with the constant 48 and
                    // without indexOrderType.
                    dto = (OrderDetailViewDTO) data;
                    int numberPromotion = 0;
                    for (int i = 0; i < this.orderDTO.listPromotionOrders.size(); i++) {
                        if (dto.orderDetailDTO.programeId == this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.programeId) {
                            numberPromotion += this.orderDTO.listPromotionOrders.get(i).orderDetailDTO.quantity;
                        }
                    }
                    if (dto != null) {
                        if (!StringUtil.isNullOrEmpty(dto.orderDetailDTO.programeIdBuyView)) {
                            getOpenPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    dto.orderDetailDTO.programeIdBuyView,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    48);
                        } else {
                            getOpenPromotionDetail(String.valueOf(dto.orderDetailDTO.productId),
                                    dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeName,
                                    "" + dto.orderDetailDTO.programeId,
                                    String.valueOf(dto.orderDetailDTO.groupLevelId),
                                    String.valueOf(numberPromotion),
                                    dto.orderDetailDTO,
                                    this.orderDTO,
                                    String.valueOf(this.orderDTO.listPromotionOrders.size()),
                                    customerItem,
                                    48);
                        }
                        this.orderDTO.isFirstInit = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CHECKED_CHECKBOX:
                try {
                    // Keys are compared as strings. Because each key is stored at most once, a
                    // single remove in event 201 clears it fully.
                    if (!lstCheckbox.contains(data.toString())) {
                        lstCheckbox.add(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_UNCHECKED_CHECKBOX:
                try {
                    lstCheckbox.remove(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_SHOW_POPUP: {
                try {
                    // popup listing the programs to choose one for the given item
                    View view = parent.getLayoutInflater().inflate(R.layout.popup_window, null);
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and false leaves the popup
                    // non-focusable.
                    popupWindow = new PopupWindow(view, -2, -2, false);
                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.popupLayout);
                    float density = getActivity().getResources().getDisplayMetrics().density;
                    final RadioGroup radioGroup = new RadioGroup(getActivity());
                    RadioButton checkedButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.setMargins(100, 100, 100, 100);
                    // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, which
                    // centres the group in the popup.
                    params.addRule(13, -1);
                    radioGroup.setLayoutParams(params);
                    // One radio button per result row. Its id is the row index, its text is the
                    // program name and its hint is the program id, which is the value that gets
                    // saved. A button starts checked when myMap already holds this key's program
                    // id.
                    for (int i = 0; i < reportTableDTO.dataResult.getResultData().size(); i++) {
                        final RadioButton radioButton = new RadioButton(getActivity());
                        radioButton.setLayoutParams(new WindowManager.LayoutParams(-2, -2));
                        radioButton.setId(i);
                        radioButton.setTextColor(-16777216);
                        radioButton.setText(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_PROGRAM_NAME"));
                        radioButton.setHint(reportTableDTO.dataResult.getValByColName(i, "PROMOTION_PROGRAM_ID"));
                        // The size scales with screen density; for example, a density of 2.0 gives
                        // 8.
                        radioButton.setTextSize((int) (4.0F * density));
                        if (myMap.size() > 0
                                && myMap.containsKey(data.toString())
                                && radioButton.getHint().toString().equals(myMap.get(data.toString()).toString())) {
                            radioButton.setChecked(true);
                        }
                        // Clearing the group first leaves only the tapped button checked.
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioGroup.clearCheck();
                                radioButton.setChecked(true);
                            }
                        });
                        radioGroup.addView(radioButton);
                    }
                    LinearLayout buttonLayout = new LinearLayout(getActivity());
                    buttonLayout.setLayoutParams(new WindowManager.LayoutParams(-2, -2));
                    Button closeButton = new Button(getActivity());
                    closeButton.setText("\u0110\u00f3ng");
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderView.this.popupWindow.dismiss();
                        }
                    });
                    Button saveButton = new Button(getActivity());
                    saveButton.setText("L\u01b0u");
                    // Saving stores the selected program id under this event's key and closes the
                    // popup. With nothing selected the popup stays open. The close button
                    // dismisses without saving.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                            RadioButton selected = (RadioButton) radioGroup.findViewById(checkedRadioButtonId);
                            if (selected != null) {
                                OrderView.this.myMap.put(data.toString(), selected.getHint().toString());
                                OrderView.this.popupWindow.dismiss();
                            }
                        }
                    });
                    buttonLayout.addView(closeButton);
                    buttonLayout.addView(saveButton);
                    // The button row sits inside the radio group, after the options.
                    radioGroup.addView(buttonLayout);
                    layout.addView(radioGroup);
                    // 17 is Gravity.CENTER, so the popup is centred over llAllLayout.
                    popupWindow.showAtLocation(llAllLayout, 17, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                try {
                    // Codes not handled above go to the base fragment.
                    super.onEvent(eventType, control, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


	/**
	 * Kiem tra san pham co nam trong danh sach KM tich luy hay khong
	 * 
	 * @param orderDetailDto
	 * @return
	 */
	private boolean existInAccumulationOrder(OrderDetailViewDTO orderDetailDto) {
		boolean isExist = false;
		try {
			// Looks for the product id in the promo-21 products of every accumulation promotion.
			// Returns true on the first match, and false when the list is empty or an exception is
			// thrown.
			for (OrderDetailViewDTO promotion : orderDTO.listPromotionAccumulation) {
				for (OrderDetailViewDTO product : promotion.listPromotionForPromo21) {
					if (orderDetailDto.orderDetailDTO.productId == product.orderDetailDTO.productId) {
						isExist = true;
						break;
					}
				}
				if (isExist) {
					return isExist;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Tinh lai thanh tien cua dong san pham khi thay doi gia
	 * 
	 * @param indexRow
	 * @param newPrice gia moi, -1 la gia rong
	 * @param isPackagePrice
	 * @return chi so dong, -1 neu dong khong hop le
	 */
	private int reCalPrice(int indexRow, double newPrice, boolean isPackagePrice) {
		OrderDetailViewDTO dto;
		try {
			// An index outside listBuyOrders returns -1 and changes nothing.
			if (indexRow < 0 || indexRow >= orderDTO.listBuyOrders.size()) {
				return -1;
			}
			dto = orderDTO.listBuyOrders.get(indexRow);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		try {
			// The -1 sentinel is compared through BigDecimal so that -1.0 matches exactly. A match
			// records "no price" in the flag for the edited field, and the price is then stored
			// and priced as 0.
			boolean isPriceNull = BigDecimal.valueOf(newPrice).compareTo(
					BigDecimal.valueOf(-1.0)) == 0;
			if (isPackagePrice) {
				dto.orderDetailDTO.isPackagePriceNull = isPriceNull;
			} else {
				dto.orderDetailDTO.isPriceNull = isPriceNull;
			}
			if (isPriceNull) {
				newPrice = 0.0;
			}
			// Any price edit clears the order discount, so the discount must be computed again
			// after the change.
			orderDTO.orderInfo.setDiscount(0.0);
			if (dto != null) {
				double oldAmount = dto.orderDetailDTO.getAmount();
				if (isPackagePrice) {
					dto.isModifyPackagePrice = true;
					dto.orderDetailDTO.packagePrice = newPrice;
				} else {
					dto.isModifyPrice = true;
					dto.orderDetailDTO.price = newPrice;
				}
				double newAmount = dto.orderDetailDTO.calculateAmountProduct();
				dto.orderDetailDTO.setAmount(newAmount);
				// The old line amount is taken off the order total before the new one is added, so
				// the total stays the sum of the lines. For example, a total of 500 with a line
				// going from 200 to 300 gives 500 - 200 + 300 = 600.
				orderDTO.orderInfo.subtractAmount(oldAmount);
				orderDTO.orderInfo.addAmount(newAmount);
				productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);
				OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(indexRow);
				// If the table has no row at this index, only the totals are refreshed.
				if (row != null) {
					row.updateAmount(newAmount);
				}
				initTotalPriveVAT();
				// After any price change, saving is disabled and the save-and-send state is reset.
				// The order is also marked as changed.
				enableButtonSave(false);
				GlobalInfo.getInstance().stateSaveAndSend = false;
				orderDTO.isChangeData = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Once the row is found, indexRow is returned even if a later step threw.
		return indexRow;
	}

	/**
	 * Luu nhap don hang
	 * 
	 * @param index
	 */
	public void saveOrderDraft(int index) {
		try {
			indexMenu = index;
			// Sets approved to -1 before the request so the order is stored as a draft.
			orderDTO.orderInfo.approved = -1;
			// A request is sent only when orderDTO.stateOrder is 0, 3 or 4. In other states,
			// approved and indexMenu are still updated.
			if (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3
					|| orderDTO.stateOrder == 4) {
				requestCreateOrder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hien thi popup chon chuong trinh KM cho KM loai don hang
	 * 
	 * @param currentData
	 */
	public void showPopupChangePromotionForPromotionTypeOrder(OrderDetailViewDTO currentData) {
		try {
			View view = (stateOrder == 5 ? parentSup.getLayoutInflater() : parent.getLayoutInflater())
					.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);
			((TextView) view.findViewById(R.id.tvHeaderTitle))
					.setText(StringUtil.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));
			tbPromotionListView = (DMSTableView) view.findViewById(R.id.tbPromotionListView);
			tbPromotionListView.setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btClosePopupPromotion)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertOrderPromotionList.isShowing()) {
						alertOrderPromotionList.dismiss();
					}
				}
			});
			if (stateOrder == 5) {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parentSup, this));
			} else {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
			}
			tbPromotionListView.setNumItemsPage(10);
			AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
			builder.setView(view);
			alertOrderPromotionList = builder.create();
			Window window = alertOrderPromotionList.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			// When isRefresh is false, the dialog is shown with only its header and no rows.
			if (isRefresh) {
				// moi chuong trinh chi hien thi mot dong
				HashMap<String, String> programeMap = new HashMap<String, String>();
				Iterator<OrderDetailViewDTO> iterator = orderDTO.listPromotionForOrderChange.iterator();
				int index = 1;
				while (iterator.hasNext()) {
					OrderDetailViewDTO dto = iterator.next();
					// Only promotion types 1 and 2 are listed, and only the first entry for each
					// program code is shown.
					if (StringUtil.isNullOrEmpty(programeMap.get(dto.orderDetailDTO.programeCode))
							&& (dto.promotionType == 1 || dto.promotionType == 2)) {
						programeMap.put(dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeCode);
						SelectPromotionForPromotionTypeOrder row;
						if (stateOrder == 5) {
							row = new SelectPromotionForPromotionTypeOrder(parentSup, this);
						} else {
							row = new SelectPromotionForPromotionTypeOrder(parent, this);
						}
						row.setClickable(true);
						row.setTag(dto);
						row.renderLayout(index, dto);
						// The row whose program code matches currentData is shown as selected.
						if (currentData.orderDetailDTO.programeCode.equals(dto.orderDetailDTO.programeCode)) {
							row.updateLayoutSelected();
						}
						// The index grows only for rows that were added, so numbering stays 1..n
						// with no gaps.
						index++;
						tbPromotionListView.addRow(row);
					}
				}
				if (orderDTO.listPromotionForOrderChange.size() == 0) {
					StringUtil.getString(R.string.TEXT_NOTIFY_NOT_HAVE_PROGRAME);
					SelectProgrameForProduct emptyRow;
					if (stateOrder == 5) {
						emptyRow = new SelectProgrameForProduct(parentSup, tbPromotionListView);
					} else {
						emptyRow = new SelectProgrameForProduct(parent, tbPromotionListView);
					}
					emptyRow.setClickable(true);
					tbPromotionListView.addRow(emptyRow);
				}
			}
			if (!alertOrderPromotionList.isShowing()) {
				alertOrderPromotionList.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hien thi popup danh sach chuong trinh KM duoc chiet khau
	 * 
	 * @param currentData
	 */
	public void showPopupPromotionHasDiscount(OrderDetailViewDTO currentData) {
		try {
			View view = (stateOrder == 5 ? parentSup.getLayoutInflater() : parent.getLayoutInflater())
					.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);
			((TextView) view.findViewById(R.id.tvHeaderTitle))
					.setText(StringUtil.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));
			tbPromotionListView = (DMSTableView) view.findViewById(R.id.tbPromotionListView);
			tbPromotionListView.setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btClosePopupPromotion)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDiscountPromotionList.isShowing()) {
						alertDiscountPromotionList.dismiss();
					}
				}
			});
			if (stateOrder == 5) {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parentSup, this));
			} else {
				initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
			}
			tbPromotionListView.setNumItemsPage(10);
			AlertDialog.Builder builder;
			if (stateOrder == 5) {
				builder = new AlertDialog.Builder(parentSup, R.style.CustomDialogTheme);
			} else {
				builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
			}
			builder.setView(view);
			alertDiscountPromotionList = builder.create();
			Window window = alertDiscountPromotionList.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			if (isRefresh) {
				// cong don tien chiet khau theo tung chuong trinh
				HashMap<String, SaleOrderPromoDetailDTO> programeMap = new HashMap<String, SaleOrderPromoDetailDTO>();
				// Sums discounts per program code into new copies, so the entries in
				// listPromoDetail are never changed. For example, two details for one code with
				// 1000 and 500 give a single row showing 1500.
				for (SaleOrderPromoDetailDTO promoDetail : currentData.listPromoDetail) {
					SaleOrderPromoDetailDTO existing = programeMap.get(promoDetail.programCode);
					if (existing != null) {
						existing.discountAmount += promoDetail.discountAmount;
						continue;
					}
					SaleOrderPromoDetailDTO newDetail = new SaleOrderPromoDetailDTO();
					newDetail.programCode = promoDetail.programCode;
					newDetail.programName = promoDetail.programName;
					newDetail.discountAmount = promoDetail.discountAmount;
					programeMap.put(promoDetail.programCode, newDetail);
				}
				// Rows follow HashMap iteration order, not the order of listPromoDetail.
				Iterator<SaleOrderPromoDetailDTO> iterator = programeMap.values().iterator();
				int index = 1;
				while (iterator.hasNext()) {
					SaleOrderPromoDetailDTO promoDetail = iterator.next();
					SelectPromotionForPromotionTypeOrder row;
					if (stateOrder == 5) {
						row = new SelectPromotionForPromotionTypeOrder(parentSup, this);
					} else {
						row = new SelectPromotionForPromotionTypeOrder(parent, this);
					}
					row.renderLayout(index, promoDetail);
					index++;
					tbPromotionListView.addRow(row);
				}
			}
			if (!alertDiscountPromotionList.isShowing()) {
				alertDiscountPromotionList.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void endVisitCustomer() {
		try {
			if (this.stateOrder == 5) {
				parentSup.requestUpdateActionLog("0", null, null, parentSup);
			} else {
				parent.requestUpdateActionLog("0", null, null, parent);
			}
			// When isBackToRemainOrder is set, the back stack is popped twice. Otherwise it is
			// popped once.
			if (orderDTO.isBackToRemainOrder) {
				// ve Customer Info
				if (this.stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}
			// De ve tu Disposition OK
			if (this.stateOrder == 5) {
				GlobalUtil.popBackStack(parentSup);
			} else {
				GlobalUtil.popBackStack(parent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void gotoCustomerInfo() {
		try {
			if (orderDTO.isBackToRemainOrder) {
				// ve Customer Info
				if (this.stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}

			// De ve tu Disposition OK
			CustomerListView cusListView = null;
			CustomerSaleList cusSaleListView = null;
			if (this.stateOrder != 5) {
				cusListView = (CustomerListView) parent.getFragmentManager()
						.findFragmentByTag(
								GlobalUtil.getTag(CustomerListView.class));
			} else {
				cusSaleListView = (CustomerSaleList) parentSup
						.getFragmentManager().findFragmentByTag(
								GlobalUtil.getTag(CustomerSaleList.class));
			}
			// The list view is flagged before the pop so it can tell it was reached by popping
			// back.
			if (cusListView != null) {
				cusListView.isBackFromPopStack = true;
			}
			if (cusSaleListView != null) {
				cusSaleListView.isBackFromPopStack = true;
			}
			// De ve tu Disposition OK
			if (this.stateOrder == 5) {
				GlobalUtil.popBackStack(parentSup);
			} else {
				GlobalUtil.popBackStack(parent);
			}

			ActionEvent e = new ActionEvent();
			e.sender = this;
			Bundle b = new Bundle();

			b.putString("cusID",
					orderDTO.customer.getCustomerId());
			b.putBoolean("isordersuccess",
					isOrderSuccess);
			e.viewData = b;
			e.action = ActionEventConstant.GO_TO_CUSTOMER_INFO;

			// Supervisor mode (stateOrder 5) goes to the customer sale list. Any other state goes
			// to the quick-access view.
			if (this.stateOrder == 5) {
				gotoCustomerSaleList();
			} else {
				// In sales mode customerItem must be set. The customer is marked as having an
				// order before the quick-access screen opens.
				customerItem.isHaveSaleOrder = true;
				gotoQuickAccessView(customerItem, "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void gotoCustomerSaleList() {
		// Opens screen 667 through the supervisor controller with no arguments.
		handleSwitchFragment(null,
				ActionEventConstant.SUP_CUSTOMER_LIST,
				SupervisorController.getInstance());
	}

	private void gotoListOrderView() {
		try {
			if (orderDTO.isBackToRemainOrder) {
				// ve Customer Info
				if (this.stateOrder == 5) {
					GlobalUtil.popBackStack(parentSup);
				} else {
					GlobalUtil.popBackStack(parent);
				}
			}

			// Disposition
			CustomerListView cusListView = (CustomerListView) parent
					.getFragmentManager().findFragmentByTag(
							GlobalUtil.getTag(CustomerListView.class));
			if (cusListView != null) {
				cusListView.isBackFromPopStack = true;
			}

			// De ve tu Disposition OK
			if (this.stateOrder == 5) {
				GlobalUtil.popBackStack(parentSup);
			} else {
				GlobalUtil.popBackStack(parent);
			}

			ActionEvent e = new ActionEvent();
			e.sender = this;
			Bundle b = new Bundle();
			b.putString("cusID",
					orderDTO.customer.getCustomerId());
			e.viewData = b;
			// Opens screen 14 with the customer id. The controller used depends on stateOrder.
			e.action = ActionEventConstant.GO_TO_LIST_ORDER;

			if (this.stateOrder == 5) {
				SupervisorController.getInstance().handleSwitchFragment(e);
			} else {
				SaleController.getInstance().handleSwitchFragment(e);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void gotoQuickAccessView(CustomerListItem customerItem, String msg) {
		try {
			Bundle b = new Bundle();
			b.putString("message", msg);
			b.putSerializable("CustomerListItem", customerItem);
			// Opens screen 613 with the message and the customer item in the bundle.
			this.handleSwitchFragment(b,ActionEventConstant.GO_TO_CUSTOMER_QUICK_ACCESS,SaleController.getInstance());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * kiem tra va thay doi san pham khi la NA va NB
	 * 
	 * @return: void
	 */
	private void showPopupChangePromotionProduct(
			ArrayList<OrderDetailViewDTO> listProductChange,
			OrderDetailViewDTO productSelected) {
		try {
			// Kept in fields so the popups opened next can use the same list and selection.
			this.listProductChange = listProductChange;
			this.productSelected = productSelected;
			// Non-NA/NB products open the plain selection popup. NA/NB products first build the
			// quantity maps and then open the quantity popup.
			if (!isPromotionNAorNB(listProductChange)) {// Khong phai la NA va
															// NB
				showPopupSelectPromotionProduct();
			} else {
				// copy sl goc
				realOrderMap = new HashMap<Integer, Integer>();
				oldRealOrderMap = new HashMap<Integer, Integer>();
				for (OrderDetailViewDTO myData : listProductChange) {
					int haveInSaleOrderPromotionDetail = isContainOldProduct(
							myData, orderDTO.listPromotionOrders);
					int haveInPromotionOrder = isContainOldProduct(myData,
							orderDTO.listPromotionOrder);
					int haveInPromotionAccumulation = isContainOldProduct(
							myData, orderDTO.listPromotionAccumulation);
					int haveInPromotionNewOpen = isContainOldProduct(myData,
							orderDTO.listPromotionNewOpen);

					myData.getQuantityReceived(orderDTO.productQuantityReceivedList);
					
					// check san pham nhan khong nam trong cac list => sl = 0
					if (haveInSaleOrderPromotionDetail < 0
							&& haveInPromotionOrder < 0
							&& haveInPromotionAccumulation < 0
							&& haveInPromotionNewOpen < 0) {
						myData.orderDetailDTO.quantity = 0.0;
					} else if (myData.orderDetailDTO.productId == productSelected.orderDetailDTO.productId 
							&& productSelected.row.etTotal.getText().toString().length() > 0) {
						// lay sl khi chon san pham co sl >
						try {
							// Only the selected product with a non-empty total field takes the
							// typed value, converted with convfact. If conversion throws, the
							// previous quantity is kept.
							int total = GlobalUtil.calRealOrder(
									productSelected.row.etTotal.getText()
											.toString(),
									productSelected.convfact);
							myData.orderDetailDTO.quantity = total;
						} catch (Exception ex) {}
					}

					// Quantities are cast to int, so any fraction is dropped. The map is keyed by
					// productId, so a duplicate product in the list overwrites the earlier entry
					// and the last one wins.
					realOrderMap.put(myData.orderDetailDTO.productId,
							(int) myData.orderDetailDTO.quantity);
					// Starts with the same values as realOrderMap so the original quantities can
					// be restored if the edited ones are thrown away.
					oldRealOrderMap.put(myData.orderDetailDTO.productId,
							(int) myData.orderDetailDTO.quantity);
				}
				showPopupSetNumPromotionProduct();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * calculateQuantity
	 * @param listProductChange
	 * @param productSelected
	 * @param row
	 * @return
	 * @return: GlobalUtil.QuantityInfo
	 */
	public GlobalUtil.QuantityInfo calculateQuantity(
			ArrayList<OrderDetailViewDTO> listProductChange,
			OrderDetailViewDTO productSelected, OrderPromotionRow row) {
		// return list
		GlobalUtil.QuantityInfo quantityInfo = new GlobalUtil.QuantityInfo();

		try {
			this.listProductChange = listProductChange;
			this.productSelected = productSelected;
			// copy sl goc
			realOrderMap = new HashMap<Integer, Integer>();
			// Rebuilds realOrderMap but leaves oldRealOrderMap as it is, so the earlier backup
			// survives.
			for (OrderDetailViewDTO myData : listProductChange) {
				int haveInSaleOrderPromotionDetail = isContainOldProduct(myData,
						orderDTO.listPromotionOrders);
				int haveInPromotionOrder = isContainOldProduct(myData,
						orderDTO.listPromotionOrder);
				int haveInPromotionAccumulation = isContainOldProduct(myData,
						orderDTO.listPromotionAccumulation);
				int haveInPromotionNewOpen = isContainOldProduct(myData,
						orderDTO.listPromotionNewOpen);

				// lay sl khi chon san pham co sl >
				if (haveInSaleOrderPromotionDetail < 0
						&& haveInPromotionOrder < 0
						&& haveInPromotionAccumulation < 0
						&& haveInPromotionNewOpen < 0) {
					myData.orderDetailDTO.quantity = 0.0;
					// Package and retail counts are cleared along with the total, so all three
					// stay consistent.
					myData.orderDetailDTO.quantityPackage = 0L;
					myData.orderDetailDTO.quantityRetail = 0L;
				} else if (myData.orderDetailDTO.productId == productSelected.orderDetailDTO.productId
						&& productSelected.row.etTotal.getText().toString().length() > 0) {
					try {
						GlobalUtil.QuantityInfo quantity = GlobalUtil
								.calQuantityFromOrderStr(
										productSelected.row.etTotal.getText()
												.toString(),
										productSelected.convfact);
						// The typed text is split into package and single counts using convfact.
						// If this throws, the old values are kept.
						myData.orderDetailDTO.quantity = quantity.quantityTotal;
						myData.orderDetailDTO.quantityPackage = quantity.quantityPackage;
						myData.orderDetailDTO.quantityRetail = quantity.quantitySingle;
					} catch (Exception ex) {
					}
				}
				realOrderMap.put(myData.orderDetailDTO.productId,
						(int) myData.orderDetailDTO.quantity);
			}
			
			// return 
			quantityInfo = checkAndGetQuantity(row.etTotal, productSelected);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns an empty QuantityInfo if any step throws.
		return quantityInfo;
	}


	private int reCalTotalPrice(int position, GlobalUtil.QuantityInfo newQuantity){
		int quantity = -1;
		try {
			if (position >= 0 && position < orderDTO.listBuyOrders.size()) {
				// The order discount is cleared on every buy-quantity change, before the amounts
				// are recomputed.
				orderDTO.orderInfo.setDiscount(0);
				OrderDetailViewDTO item = orderDTO.listBuyOrders.get(position);
				if (item != null) {
					try {
						// These old amount, quantity and weight values must be read before the
						// fields are overwritten, because the order totals below are adjusted by
						// old-to-new deltas rather than summed again.
						double amountDetailOld = item.orderDetailDTO.getAmount();
						double quantityOld = item.orderDetailDTO.quantity;
						double grossWeightOld = item.orderDetailDTO.totalWeight;

						item.orderDetailDTO.quantity = newQuantity.quantityTotal;
						item.orderDetailDTO.quantityRetail = newQuantity.quantitySingle;
						item.orderDetailDTO.quantityPackage = newQuantity.quantityPackage;
						BigDecimal bigGrossWeight = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", item.grossWeight));
						// The weight is the gross weight string in the "#.###" pattern times the
						// quantity, kept at 3 decimals with half-up rounding. For example, 0.2 ×
						// 12 gives 2.400, stored as the double 2.4.
						bigGrossWeight = (bigGrossWeight.multiply(new BigDecimal(item.orderDetailDTO.quantity))).setScale(3, BigDecimal.ROUND_HALF_UP);
						item.orderDetailDTO.totalWeight = bigGrossWeight.doubleValue();
						// The shared total for this product moves by the delta only, so other
						// rows' share is kept. For example, old 5 and new 8 adds 3.
						item.totalOrderQuantity.orderDetailDTO.quantity += -quantityOld + item.orderDetailDTO.quantity;
						item.quantity = item.quantityProductStr();
						double amountDetailNew = item.orderDetailDTO.calculateAmountProduct();
						item.orderDetailDTO.setAmount(amountDetailNew);
						orderDTO.orderInfo.subtractAmount(amountDetailOld);
						orderDTO.orderInfo.addAmount(amountDetailNew);
						// numSKU is a running sum of buy quantities. The casts drop any fraction
						// before the delta is applied.
						orderDTO.numSKU = orderDTO.numSKU - (long) quantityOld + (long) item.orderDetailDTO.quantity;
						orderDTO.orderInfo.totalWeight = orderDTO.orderInfo.totalWeight - grossWeightOld + item.orderDetailDTO.totalWeight;
						// tong so luong , thanh tien
						productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);

						// cap nhat thanh tien
						OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(position);
						if (row != null) {
							row.updateAmount(amountDetailNew);
						}
						initTotalPriveVAT();
						// Any change disables saving, clears the save-and-send state and marks the
						// order as changed, which checkChangeData reads.
						enableButtonSave(false);
						GlobalInfo.getInstance().stateSaveAndSend = false;
						orderDTO.isChangeData = true;
						quantity = position;
					} catch (Exception e) {
						e.printStackTrace();
						// A failure inside the update still returns the position, even if totals
						// were only partly updated.
						return position;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is the position on success and -1 when the position is out of range or the
		// item is null.
		return quantity;
	}

	private void reCalQuantityPromotion(OrderPromotionRow row, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (position >= 0 && position < orderDTO.listPromotionOrders.size()) {
				OrderDetailViewDTO item = orderDTO.listPromotionOrders.get(position);
				if (item != null) {
					updateQuantityForPromotionProduct(item, row, newQuantity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateQuantityForPromotionProduct(OrderDetailViewDTO selectOrderDetail, OrderPromotionRow row, GlobalUtil.QuantityInfo newQuantity){
		try {
			// The old quantity is truncated to int, and numSKUPromotion and the shared total below
			// move by new minus this value.
			int oldValue = (int) selectOrderDetail.orderDetailDTO.quantity;
			double oldGrossWeight = selectOrderDetail.orderDetailDTO.totalWeight;
			selectOrderDetail.orderDetailDTO.quantity = newQuantity.quantityTotal;
			selectOrderDetail.orderDetailDTO.quantityPackage = newQuantity.quantityPackage;
			selectOrderDetail.orderDetailDTO.quantityRetail = newQuantity.quantitySingle;
			// Stock is checked across the whole order after the new quantity is stored and before
			// the row is checked.
			orderDTO.checkStockTotal();

			BigDecimal bigGrossWeight = new BigDecimal(
					StringUtil.decimalFormatSymbols("#.###", selectOrderDetail.grossWeight));
			bigGrossWeight = bigGrossWeight.multiply(new BigDecimal(selectOrderDetail.orderDetailDTO.quantity))
					.setScale(3, BigDecimal.ROUND_HALF_UP);
			selectOrderDetail.orderDetailDTO.totalWeight = bigGrossWeight.doubleValue();

			if (isCheckStockTotal) {
				// A row may be null, for callers without a visible row. The data is still updated.
				if (row != null) {
					row.checkStockTotal(selectOrderDetail);
				}
			}
			// The quantity layout is refreshed only for rows not marked isEdited == 1.
			if (selectOrderDetail.isEdited != 1) {
				if (row != null) {
					row.updateQuantityLayout();
				}
			}
			// The order weight is adjusted in BigDecimal from the "#.###" strings so repeated
			// edits do not gather double error. For example, 10.5 − 2.4 + 3.6 gives 11.7.
			BigDecimal totalWeight = new BigDecimal(
					StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight));
			totalWeight = totalWeight.subtract(
					new BigDecimal(StringUtil.decimalFormatSymbols("#.###",oldGrossWeight)))
					.add(new BigDecimal(
							StringUtil.decimalFormatSymbols("#.###",
									selectOrderDetail.orderDetailDTO.totalWeight)));
			orderDTO.orderInfo.totalWeight = totalWeight.doubleValue();

			orderDTO.numSKUPromotion = orderDTO.numSKUPromotion - oldValue + newQuantity.quantityTotal;
			selectOrderDetail.totalOrderQuantity.orderDetailDTO.quantity += newQuantity.quantityTotal - oldValue;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This finds the item in the parent order-promotion row's listPromotionForPromo21. Both
	 * indexes must be in range, or nothing changes.
	 */
	private void reCalQuantityPromotionOrder(OrderPromotionRow row, int parentPosition, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (parentPosition >= 0 && parentPosition < orderDTO.listPromotionOrder.size()) {
				OrderDetailViewDTO parentItem = orderDTO.listPromotionOrder.get(parentPosition);
				if (position >= 0 && position < parentItem.listPromotionForPromo21.size()) {
					OrderDetailViewDTO item = parentItem.listPromotionForPromo21.get(position);
					if (item != null) {
						updateQuantityForPromotionProduct(item, row, newQuantity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This works like reCalQuantityPromotionOrder, but on listPromotionAccumulation.
	 */
	private void reCalQuantityPromotionAccumulation(OrderPromotionRow row, int parentPosition, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (parentPosition >= 0 && parentPosition < orderDTO.listPromotionAccumulation.size()) {
				OrderDetailViewDTO parentItem = orderDTO.listPromotionAccumulation.get(parentPosition);
				if (position >= 0 && position < parentItem.listPromotionForPromo21.size()) {
					OrderDetailViewDTO item = parentItem.listPromotionForPromo21.get(position);
					if (item != null) {
						updateQuantityForPromotionProduct(item, row, newQuantity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This works like reCalQuantityPromotionOrder, but on listPromotionNewOpen.
	 */
	private void reCalQuantityPromotionNewOpen(OrderPromotionRow row, int parentPosition, int position, GlobalUtil.QuantityInfo newQuantity){
		try {
			if (parentPosition >= 0 && parentPosition < orderDTO.listPromotionNewOpen.size()) {
				OrderDetailViewDTO parentItem = orderDTO.listPromotionNewOpen.get(parentPosition);
				if (position >= 0 && position < parentItem.listPromotionForPromo21.size()) {
					OrderDetailViewDTO item = parentItem.listPromotionForPromo21.get(position);
					if (item != null) {
						updateQuantityForPromotionProduct(item, row, newQuantity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Update ngay giao */
	public void updateDate(int day, int month, int year) {
		try {
			// The picker month is 0-based. For example, day 5 and month 2 give "05/03/" followed
			// by the year.
			int realMonth = month + 1;
			String strDay = "" + day;
			String strMonth = "" + realMonth;
			if (day < 10) {
				strDay = "0" + day;
			}
			if (realMonth < 10) {
				strMonth = "0" + realMonth;
			}
			tvDeliveryDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
			tvDeliveryDate.setText(new StringBuilder().append(strDay)
					.append("/").append(strMonth).append("/").append(year)
					.append(" "));
			// The trailing space appended to the label is trimmed before it is stored.
			orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Update gio giao */
	public void updateTime(int hourOfDay, int minute) {
		try {
			String strHour = "" + hourOfDay;
			String strMin = "" + minute;
			// For example, 9 and 5 give "09:05".
			if (hourOfDay < 10) {
				strHour = "0" + hourOfDay;
			}
			if (minute < 10) {
				strMin = "0" + minute;
			}
			tvDeliveryTime.setTextColor(ImageUtil.getColor(R.color.BLACK));
			tvDeliveryTime.setText(strHour + ":" + strMin);
			orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This returns null for an out-of-range position.
	 */
	private ApParamDTO getPriority(int position){
		ApParamDTO priority = null;
		try {
			if (position >= 0 && position < orderDTO.listPriority.size()) {
				priority = orderDTO.listPriority.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priority;
	}

	private void setPriority(long priority) {
		try {
			// A priority of 0 or less leaves the spinner as it is. With no break, the last
			// matching entry wins.
			if (priority > 0) {
				int size = orderDTO.listPriority.size();
				for (int i = 0; i < size; i++) {
					if (orderDTO.listPriority.get(i).getApParamId() == priority) {
						spinnerPriority.setSelection(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int onBackPressed() {
		int code = -1;
		try {

			// The popup is closed first so it does not stay over the screen that handles the back
			// action.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			showBackPopup = handleBackPressed(-1);
			// The result is 8 when handleBackPressed asks for the back popup, otherwise -1.
			if (showBackPopup) {
				// hien thi popup quay ve man hinh visit
				code = 8;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	@Override
	public int checkChangeData() {
		int isChange = 0;
		try {
			ActionLogDTO log = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
			// 0: no change, 1: changed while the visit log of this customer is open, 2: changed
			int changeState = 2;
			// A new order reached by going back to the remaining order is always treated as
			// changed, even when isChangeData is false.
			if (orderDTO.stateOrder == 0) {
				if (orderDTO.isBackToRemainOrder) {
					// The result is 1 only when the open, unfinished visit log is for this same
					// customer and the order is not synced. Otherwise it stays 2.
					if (log != null && log.isOr==0 && log.objectType.equals("0")
							&& StringUtil.isNullOrEmpty(log.endTime)
							&& log.aCustomer.customerId == orderDTO.customer.customerId
							&& orderDTO.orderInfo.synState == 0) {
						changeState = 1;
					}
				} else {
					if (orderDTO.isChangeData) {
						if (log != null && log.isOr==0 && log.objectType.equals("0")
								&& StringUtil.isNullOrEmpty(log.endTime)
								&& log.aCustomer.customerId == orderDTO.customer.customerId
								&& orderDTO.orderInfo.synState == 0) {
							changeState = 1;
						}
					} else {
						changeState = 0;
					}
				}
			} else {
				if (orderDTO.isChangeData) {
					if (log != null && log.isOr==0 && log.objectType.equals("0")
							&& StringUtil.isNullOrEmpty(log.endTime)
							&& log.aCustomer.customerId == orderDTO.customer.customerId
							&& orderDTO.orderInfo.synState == 0) {
						changeState = 1;
					}
				} else {
					changeState = 0;
				}
			}
			isChange = changeState;

			boolean isCheckList = true;
			// With no buy rows, the result is forced to 0 when there are no promotion rows or any
			// has programeType 0. The state is kept only when every promotion row has another
			// program type.
			if (orderDTO.listBuyOrders.size() == 0) {
				boolean isCheckListPromotion = true;
				if (orderDTO.listPromotionOrders.size() != 0) {
					isCheckListPromotion = false;
					for (OrderDetailViewDTO detailViewDTO : orderDTO.listPromotionOrders) {
						if (detailViewDTO.orderDetailDTO.programeType == 0) {
							isCheckListPromotion = true;
							break;
						}
					}
				}
				isCheckList = (!isCheckListPromotion);
			}
			if (!isCheckList) {
				isChange = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChange;
	}

	private void showPopupSelectPromotionProduct(){
		try {
			// The dialog and its views are built once and reused. Later calls only refresh the
			// header and rows.
			if (alertSelectPromotionProduct == null) {
				AlertDialog.Builder builder;
				// State 5 builds with the supervisor activity, and all other states use the sales
				// person activity. The same rule is repeated for the inflater and the rows.
				if(stateOrder == 5){
					builder = new AlertDialog.Builder(parentSup, R.style.CustomDialogTheme);
				} else {
					builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
				}

				LayoutInflater inflater;
				if(stateOrder == 5){
					inflater = parentSup.getLayoutInflater();
				} else {
					inflater = parent.getLayoutInflater();
				}
				View viewlayout = inflater.inflate(R.layout.layout_select_product_promotion_view, null);
				tbProductPromotionList = (DMSTableView) viewlayout.findViewById(R.id.tbProductPromotionList);
				tbProductPromotionList.setListener(this);

				tvCTKMCode = (TextView) viewlayout.findViewById(R.id.tvCTKMCode);
				tvCTKMName = (TextView) viewlayout.findViewById(R.id.tvCTKMName);

				btClosePopupPrograme = (Button) viewlayout.findViewById(R.id.btClosePopupPrograme);
				btClosePopupPrograme.setOnClickListener(this);

				if(stateOrder == 5){
					initHeaderTable(tbProductPromotionList, new SelectPromotionProductRow(parentSup, tbProductPromotionList));
				} else {
					initHeaderTable(tbProductPromotionList, new SelectPromotionProductRow(parent, tbProductPromotionList));
				}
				tbProductPromotionList.getPagingControl().setVisibility(View.GONE);
				tbProductPromotionList.getPagingControl().setVisibility(View.GONE);
				builder.setView(viewlayout);
				alertSelectPromotionProduct = builder.create();

				Window window = alertSelectPromotionProduct.getWindow();

				// A fully transparent window background lets the layout draw its own frame. The
				// height is fixed at 600dp.
				window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
				window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, GlobalUtil.dip2Pixel(600));
				window.setGravity(Gravity.CENTER);
			}
			tvCTKMCode.setText(productSelected.orderDetailDTO.programeCode);
			tvCTKMName.setText(productSelected.orderDetailDTO.programeName);
			tbProductPromotionList.clearAllData();
			if (listProductChange.size() > 0) {
				// Row numbers and tags are 1-based.
				int i = 1;
				for (OrderDetailViewDTO item : listProductChange) {
					calculateTotalQuantityUsingPopupSelectPromotion(item);
					item.getQuantityReceived((orderDTO.productQuantityReceivedList));
					SelectPromotionProductRow row;
					if(stateOrder == 5){
						row = new SelectPromotionProductRow(parentSup, tbProductPromotionList);
					} else {
						row = new SelectPromotionProductRow(parent, tbProductPromotionList);
					}
					row.setClickable(true);
					row.setTag(i);
					row.renderLayout(i, item);
					// The current selection is matched by product code, so equal codes are all
					// highlighted.
					if (productSelected.productCode.equals(item.productCode)) {
						row.updateLayoutSelected();
					}
					row.setListener(this);
					tbProductPromotionList.addRow(row);
					i++;
				}
			} else{
				tbProductPromotionList.showNoContentRow();
			}
			// Showing the dialog only when it is hidden avoids reopening it when it is already
			// visible.
			if (!alertSelectPromotionProduct.isShowing()) {
				alertSelectPromotionProduct.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		try {
			if (action == ActionEventConstant.BROADCAST_CHANGE_PROMOTION_PRODUCT) {
				updatePromotionProductAfterSelectInPopup((OrderDetailViewDTO) data, productSelected);
				if (alertSelectPromotionProduct.isShowing()) {
					alertSelectPromotionProduct.dismiss();
				}
			} else if (action == ActionEventConstant.ACTION_SELECT_PROMOTION_TYPE_PROMOTION_ORDER) {
				if(orderDTO.listPromotionOrder.size() > 0){
					OrderDetailViewDTO dataClick = (OrderDetailViewDTO) data;
					// The first entry of listPromotionOrder is taken as the current order program.
					// It is replaced wholesale below, so this still holds after a switch.
					OrderDetailViewDTO oldChoise = orderDTO.listPromotionOrder.get(0);
					if (!oldChoise.orderDetailDTO.programeCode.equals(dataClick.orderDetailDTO.programeCode)) {
						// Only type 1 programs leave per-line discount records on the bought
						// products. They are backed out before the new program is applied, so
						// amounts do not stack.
						if (oldChoise.promotionType == 1) {
							for (OrderDetailViewDTO orderDetailItemDTO : orderDTO.listBuyOrders) {
								List<SaleOrderPromoDetailDTO> lstDel = new ArrayList<SaleOrderPromoDetailDTO>();
								for (SaleOrderPromoDetailDTO promoDetailDTO : orderDetailItemDTO.listPromoDetail) {
									if(promoDetailDTO.programCode.equals(oldChoise.orderDetailDTO.programeCode)){
										orderDetailItemDTO.orderDetailDTO.subtractDiscountAmount(promoDetailDTO.discountAmount);
										lstDel.add(promoDetailDTO);
									}
								}
								orderDetailItemDTO.listPromoDetail.removeAll(lstDel);
							}
							
						}	
						
						if(dataClick.promotionType == 1){
						// spread the new program's discount over the bought products, last one takes the remainder
						for (OrderDetailViewDTO promo : orderDTO.listPromotionForOrderChange) {
							if (promo.orderDetailDTO.programeCode.equals(dataClick.orderDetailDTO.programeCode)) {
								double amountPromoPerProduct = promo.orderDetailDTO.getDiscountAmount();
								double total = 0;
								// Walks listBuyOrders from the end. j counts the rows visited, so
								// j equals the size only at index 0.
								int i = orderDTO.listBuyOrders.size();
								double deltaPromotion = 0;
								int j = 0;
								while (i > 0) {
									OrderDetailViewDTO orderBuy = orderDTO.listBuyOrders.get(i -1);
									j++;
									new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##", promo.orderDetailDTO.discountPercentage));
									deltaPromotion = 0;
									if (0 > amountPromoPerProduct) {
										deltaPromotion = amountPromoPerProduct;
									}
									// For a positive discount no row passes the first test, so
									// every row but the last one visited gets 0 and index 0 of
									// listBuyOrders gets the whole amount. For example, 3 rows and
									// 30000 give 0, 0 and 30000. Each row still receives a promo
									// detail, even one of 0.
									if ((total + deltaPromotion > amountPromoPerProduct)
											|| (j == orderDTO.listBuyOrders.size())) {
										deltaPromotion = amountPromoPerProduct - total;
									}
									
									total += deltaPromotion;
									orderBuy.orderDetailDTO.addDiscountAmount(deltaPromotion);
									SaleOrderPromoDetailDTO promoDetail = new SaleOrderPromoDetailDTO();
									promoDetail.updateData(promo,
											deltaPromotion);
									promoDetail.isOwner = 2;
									orderBuy.listPromoDetail.add(promoDetail);
									
									i--;
								}
							}
						}
						}
						List<SaleOrderPromotionDTO> saleOrderPromotionList = new ArrayList<SaleOrderPromotionDTO>();
						// Quantity-received entries of the old program are dropped whatever its
						// type. Those of the new program are copied from
						// orderQuantityReceivedList.
						for (SaleOrderPromotionDTO saleOrderPromotionDTO : orderDTO.productQuantityReceivedList) {
							if (oldChoise.orderDetailDTO.programeCode.equals(saleOrderPromotionDTO.promotionProgramCode)) {
								saleOrderPromotionList.add(saleOrderPromotionDTO);
							}
						}
						orderDTO.productQuantityReceivedList.removeAll(saleOrderPromotionList);
						
						for (SaleOrderPromotionDTO saleOrderPromotionDTO : orderDTO.orderQuantityReceivedList) {
							if (dataClick.orderDetailDTO.programeCode.equals(saleOrderPromotionDTO.promotionProgramCode)) {
								orderDTO.productQuantityReceivedList.add(saleOrderPromotionDTO);
							}
						}
						List<OrderDetailViewDTO> saleOrderPromotionOrderList = new ArrayList<OrderDetailViewDTO>();
						for (OrderDetailViewDTO promo : orderDTO.listPromotionForOrderChange) {
							if (promo.orderDetailDTO.programeCode.equals(dataClick.orderDetailDTO.programeCode)) {
								saleOrderPromotionOrderList.add(promo);
							}
						}
						
						orderDTO.listPromotionOrder.clear();
						orderDTO.listPromotionOrder.addAll(saleOrderPromotionOrderList);
						// Set before validation and the price calculation, which both run on the
						// swapped lists before layoutOrder redraws.
						orderDTO.isCalculatePromotion = true;
						validatePromotionQuantityReceived();
						calPriceKeyShop();
						
						layoutOrder();
						

					}
				}
				// Dismissed also when the same program was clicked or no program was chosen.
				if (alertOrderPromotionList.isShowing()) {
					alertOrderPromotionList.dismiss();
				}
				
				showAcumulationDiscountRemain();
			} else if (action == ActionEventConstant.GET_PROMOTION_DETAIL_KEYSHOP) {
				requestGetPromotionDetailKeyShop("" + ((Long) data).longValue());
			}
			
			// This is a separate chain, but the action codes differ, so at most one branch runs
			// per event.
			if (action == 0) {
				OrderDetailViewDTO item = (OrderDetailViewDTO) data;
				if (item != null) {
					requestGetProductInfoDetail(String.valueOf(item.orderDetailDTO.productId));
				}
			} else if (action == ActionEventConstant.GO_DEL_DISPLAY_ORDER) {
				ListTBDTO item = (ListTBDTO) data;
				popupWindowDisplay.dismiss();
				isDel = true;
				getDeleteDiplay(item);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows up to two dialogs. The first gives the discount still available (max minus used, only
	 * when positive). The second, for orderType 1 only, lists the products lacking remaining
	 * accumulation.
	 */
	public void showAcumulationDiscountRemain() {
		try {
			if (orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount() > 0) {
				if (stateOrder == 5) {
					parentSup.showDialog(StringUtil.getStringAndReplace(R.string.MESSAGE_ACUMULATION_REMAIN,
							StringUtil.formatNumber(orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount())));
				} else {
					parent.showDialog(StringUtil.getStringAndReplace(R.string.MESSAGE_ACUMULATION_REMAIN,
							StringUtil.formatNumber(orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount())));
				}
			}
			if (orderType == 1) {
				if (!orderDTO.listLackRemainAccumulationProduct.values().isEmpty()) {
					List<String> listCode = new ArrayList<String>();
					for (OrderDetailViewDTO saleOrderDetailDTO : orderDTO.listLackRemainAccumulationProduct.values()) {
						// Codes are joined with commas, e.g. "A1,B2".
						listCode.add(saleOrderDetailDTO.productCode);
					}
					if (stateOrder == 5) {
						parentSup.showDialog(StringUtil.getStringAndReplace(R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN,
								TextUtils.join(",", listCode)));
					} else {
						parent.showDialog(StringUtil.getStringAndReplace(R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN,
								TextUtils.join(",", listCode)));
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updatePromotionProductAfterSelectInPopup(
			OrderDetailViewDTO newPromotionOrderDetailDTO,
			OrderDetailViewDTO oldPromotionOrderDetailDTO) {
		try {
			// Picking the product already selected changes nothing and skips the relayout.
			if (newPromotionOrderDetailDTO.orderDetailDTO.productId != oldPromotionOrderDetailDTO.orderDetailDTO.productId) {
				if (newPromotionOrderDetailDTO.promotionType == 0) {
					// indexOf relies on equals. If the old item is not in the list nothing is
					// replaced, but the received totals below are still adjusted.
					int offSetPosition = orderDTO.listPromotionOrders.indexOf(oldPromotionOrderDetailDTO);
					if(offSetPosition >=0){
						if (oldPromotionOrderDetailDTO.quantityReceived != null) {
							// Scales the free quantity by how much of the old item was taken,
							// multiplying before dividing. For example, 2 received of a max of 4,
							// with a new maxQuantityFree of 6, gives 2 * 6 / 4 = 3. With no
							// received data the full maxQuantityFree is given.
							newPromotionOrderDetailDTO.orderDetailDTO.quantity = 
									oldPromotionOrderDetailDTO.quantityReceived.quantityReceived 
										* newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree 
										/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
						} else {
							newPromotionOrderDetailDTO.orderDetailDTO.quantity = 1 * newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;	
						}
	
						orderDTO.listPromotionOrders.set(offSetPosition, newPromotionOrderDetailDTO);
					}					
				} else if (newPromotionOrderDetailDTO.promotionType == 3
						|| newPromotionOrderDetailDTO.promotionType == 6 
						|| newPromotionOrderDetailDTO.promotionType == 9) {
					boolean isSubFind = false;
					List<OrderDetailViewDTO> lstPromoSubCompiler = new ArrayList<OrderDetailViewDTO>();
					if(newPromotionOrderDetailDTO.promotionType == 3){
						// These are the order DTO's own lists, so the set below changes the order
						// in place.
						lstPromoSubCompiler = orderDTO.listPromotionOrder;
					}else if(newPromotionOrderDetailDTO.promotionType == 6){
						lstPromoSubCompiler = orderDTO.listPromotionAccumulation;
					}else if(newPromotionOrderDetailDTO.promotionType == 9){
						lstPromoSubCompiler = orderDTO.listPromotionNewOpen;
					}
					for (OrderDetailViewDTO promotionOrderDetailDTO : lstPromoSubCompiler) {
						int offSetPosition = promotionOrderDetailDTO.listPromotionForPromo21.indexOf(oldPromotionOrderDetailDTO);
						if (offSetPosition >= 0) {
							if(oldPromotionOrderDetailDTO.quantityReceived != null){
								newPromotionOrderDetailDTO.orderDetailDTO.quantity = 
										oldPromotionOrderDetailDTO.quantityReceived.quantityReceived 
										* newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree
										/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
							} else {
								newPromotionOrderDetailDTO.orderDetailDTO.quantity = 1 * newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;
							}
							promotionOrderDetailDTO.listPromotionForPromo21.set(offSetPosition, newPromotionOrderDetailDTO);
							isSubFind = true;
						}
						// Stops at the first group holding the old item, so later groups are not
						// searched.
						if (isSubFind) {
							break;
						}
					}
				}
				checkEnableButton();

				
				for (SaleOrderPromotionDTO itemSaleOrderPromotion : orderDTO.productQuantityReceivedList) {
					if (newPromotionOrderDetailDTO.orderDetailDTO.programeCode != null
							&& newPromotionOrderDetailDTO.orderDetailDTO.programeCode
									.equals(itemSaleOrderPromotion.promotionProgramCode)
							&& newPromotionOrderDetailDTO.orderDetailDTO.productGroupId == itemSaleOrderPromotion.productGroupId
							&& newPromotionOrderDetailDTO.orderDetailDTO.groupLevelId == itemSaleOrderPromotion.groupLevelId) {
						// Only the first matching entry is adjusted. For example, numReceivedMax
						// 10 with an old max free of 4 and a new one of 6 becomes 12.
						itemSaleOrderPromotion.numReceivedMax -= oldPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;
						itemSaleOrderPromotion.numReceivedMax += newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;
						break;
					}
				}
				
				if (newPromotionOrderDetailDTO.promotionType == 0) {
					for (OrderDetailViewDTO promotionOrderDetailDTO : orderDTO.listPromotionOrders) {
						if (newPromotionOrderDetailDTO.orderDetailDTO.programeCode != null
								&& newPromotionOrderDetailDTO.orderDetailDTO.programeCode
										.equals(promotionOrderDetailDTO.orderDetailDTO.programeCode)
								&& newPromotionOrderDetailDTO.orderDetailDTO.productGroupId == promotionOrderDetailDTO.orderDetailDTO.productGroupId
								&& newPromotionOrderDetailDTO.orderDetailDTO.groupLevelId == promotionOrderDetailDTO.orderDetailDTO.groupLevelId) {
							if (promotionOrderDetailDTO.quantityReceived != null) {
								// Every line of the same program, product group and level is reset
								// to fully received. Its quantity then equals the new
								// maxQuantityFree, e.g. 4 * 6 / 4 = 6.
								promotionOrderDetailDTO.quantityReceived.quantityReceived = oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
								promotionOrderDetailDTO.orderDetailDTO.quantity = 
										promotionOrderDetailDTO.quantityReceived.quantityReceived * newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree
										/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
							} else {
								promotionOrderDetailDTO.orderDetailDTO.quantity = 1 * promotionOrderDetailDTO.orderDetailDTO.maxQuantityFree;	
							}
						}
					}
				}else if (newPromotionOrderDetailDTO.promotionType == 3
						|| newPromotionOrderDetailDTO.promotionType == 6 
						|| newPromotionOrderDetailDTO.promotionType == 9) {
					List<OrderDetailViewDTO> lstPromoSubCompiler = new ArrayList<OrderDetailViewDTO>();
					if(newPromotionOrderDetailDTO.promotionType == 3){
						lstPromoSubCompiler = orderDTO.listPromotionOrder;
					}else if(newPromotionOrderDetailDTO.promotionType == 6){
						lstPromoSubCompiler = orderDTO.listPromotionAccumulation;
					}else if(newPromotionOrderDetailDTO.promotionType == 9){
						lstPromoSubCompiler = orderDTO.listPromotionNewOpen;
					}
					
					for (OrderDetailViewDTO promotionOrderDetailDTO : lstPromoSubCompiler) {
						// Looks up the new item placed by the loop above to find its group. Every
						// sibling in that group is reset, not only the new item.
						int offSetPosition = promotionOrderDetailDTO.listPromotionForPromo21.indexOf(newPromotionOrderDetailDTO);
						if (offSetPosition >= 0) {
							for (OrderDetailViewDTO promotionSubOrderDetailDTO : promotionOrderDetailDTO.listPromotionForPromo21) {
								if (promotionSubOrderDetailDTO.quantityReceived != null) {
									promotionSubOrderDetailDTO.quantityReceived.quantityReceived = oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
									promotionSubOrderDetailDTO.orderDetailDTO.quantity = promotionSubOrderDetailDTO.quantityReceived.quantityReceived 
											* newPromotionOrderDetailDTO.orderDetailDTO.maxQuantityFree
											/ oldPromotionOrderDetailDTO.quantityReceived.quantityReceivedMax;
								} else {
									promotionSubOrderDetailDTO.orderDetailDTO.quantity = 1 * promotionSubOrderDetailDTO.orderDetailDTO.maxQuantityFree;	
								}
							}
							break;
						}
					}
				}
				
				validatePromotionQuantityReceived();
				calPriceKeyShop();

				layoutOrder();
			
				showAcumulationDiscountRemain();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when a confirm dialog was shown, so the caller waits for the user's answer
	 * instead of leaving.
	 */
	private boolean handleBackPressed(int action) {
		boolean isNotify = false;
		try {
			int dataCheck = checkChangeData();
			if (dataCheck == 0) {
				// With no changes, if the visit log has isOr 1 and no end time, the action log is
				// updated before leaving. The method then returns false.
				ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
				if (actionLogDTO != null) {
					if (actionLogDTO.isOr == 1) {
						if (StringUtil.isNullOrEmpty(actionLogDTO.endTime)) {
							if (stateOrder == 5) {
								parentSup.requestUpdateActionLog("0", "0", null, this);
							} else {
								parent.requestUpdateActionLog("0", "0", null, this);
							}
						}
					}
				}
				return false;
			} else if (dataCheck == 1) {
				// With unsaved changes, quantities are adjusted by config first. The exit
				// confirmation then posts 22 or 43, passing the action through.
				changeQuantityProductByConfig();
				SpannableObject obj = new SpannableObject();
				obj
						.addSpan(
								StringUtil
										.getString(R.string.TEXT_CONFIRM_EXIT_ORDER),
								ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				obj.addSpan("\n");
				obj.addSpan(
						StringUtil
								.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
						ImageUtil.getColor(R.color.RED), Typeface.BOLD, 20);
				if (stateOrder == 5) {
					GlobalUtil.showDialogConfirm(this, parentSup, obj.getSpan(), StringUtil
							.getString(R.string.TEXT_AGREE),
							CONFIRM_DRAFT_ORDER_OK, StringUtil
									.getString(R.string.TEXT_DENY),
							CONFIRM_DRAFT_ORDER_CANCEL, action);
				} else {
					GlobalUtil.showDialogConfirm(this, parent, obj.getSpan(), StringUtil
							.getString(R.string.TEXT_AGREE),
							CONFIRM_DRAFT_ORDER_OK, StringUtil
									.getString(R.string.TEXT_DENY),
							CONFIRM_DRAFT_ORDER_CANCEL, action);
				}
				isNotify = true;
				
			} else if (dataCheck == 2) {
				// Only for action -1 and when this fragment holds the current tag. Otherwise no
				// dialog is shown and false is returned.
				if (action == -1 && GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
					if (stateOrder == 5) {
						GlobalUtil.showDialogConfirm(this, parentSup,
								StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
								StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_EXIT_ORDER_VIEW_VISIT_OK,
								StringUtil.getString(R.string.TEXT_CANCEL), CONFIRM_EXIT_ORDER_VIEW_CANCEL, null);
					} else {
						GlobalUtil.showDialogConfirm(this, parent,
								StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
								StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_EXIT_ORDER_VIEW_VISIT_OK,
								StringUtil.getString(R.string.TEXT_CANCEL), CONFIRM_EXIT_ORDER_VIEW_CANCEL, null);
					}
					isNotify = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNotify;
	}

	
	// start doi chuong trinh KM
	/**
	 * dialog len so luong doi chuong trinh khuyen mai
	 **/
	private void showPopupSetNumPromotionProduct() {
		try {
			// An open dialog is closed first, so a repeated call never stacks two popups.
			if (alertChangeNumPromotionProduct != null && alertChangeNumPromotionProduct.isShowing()){
				alertChangeNumPromotionProduct.dismiss();
			}
			AlertDialog.Builder alertDialogBuilder ;
			LayoutInflater li ;
			// stateOrder 5 builds the dialog and its rows on the supervisor activity, and every
			// other state builds them on the salesperson activity.
			if (stateOrder == 5) {
				alertDialogBuilder = new AlertDialog.Builder(parentSup, R.style.CustomDialogTheme);
				li = parentSup.getLayoutInflater();
			} else {
				alertDialogBuilder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
				li = parent.getLayoutInflater();
			}
			View view = li.inflate(R.layout.layout_change_num_product_promotion_view, null);
			tbProductPromotionListChangeNum = (DMSTableView) view.findViewById(R.id.tbProductPromotionList);
			tbProductPromotionListChangeNum.setListener(this);
			tvCTKMCodeChangeNum = (TextView)view.findViewById(R.id.tvCTKMCode);
			tvCTKMNameChangeNum = (TextView)view.findViewById(R.id.tvCTKMName);
			
			btClosePopupProgrameChangeNum = (Button) view.findViewById(R.id.btClosePopupPrograme);
			btClosePopupProgrameChangeNum.setOnClickListener(this);
			btOKPopupProgrameChangeNum = (Button) view.findViewById(R.id.btOKPopupProgrameChangeNum);
			btOKPopupProgrameChangeNum.setOnClickListener(this);

			// header table
			if (stateOrder == 5) {
				ChangeNumPromotionProductRow headerRow = new ChangeNumPromotionProductRow(parentSup, tbProductPromotionListChangeNum);
				tbProductPromotionListChangeNum.addHeader(headerRow);
			} else {
				ChangeNumPromotionProductRow headerRow = new ChangeNumPromotionProductRow(parent, tbProductPromotionListChangeNum);
				tbProductPromotionListChangeNum.addHeader(headerRow);
			}
			tbProductPromotionListChangeNum.getPagingControl().setVisibility(View.GONE);
			
			tbProductPromotionListChangeNum.getPagingControl().setVisibility(View.GONE);
			alertDialogBuilder.setView(view);
			alertChangeNumPromotionProduct = alertDialogBuilder.create();
			Window window = alertChangeNumPromotionProduct.getWindow();
			// The window background is made fully transparent so only the inflated layout shows.
			// The height is fixed at 600dp, converted to pixels.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(LayoutParams.WRAP_CONTENT,GlobalUtil.dip2Pixel(600));
			window.setGravity(Gravity.CENTER);
			if (tvCTKMCodeChangeNum != null) {
				tvCTKMCodeChangeNum.setText(productSelected.orderDetailDTO.programeCode);
			}
			if (tvCTKMNameChangeNum != null) {
				tvCTKMNameChangeNum.setText(productSelected.orderDetailDTO.programeName);
			}
			
			tbProductPromotionListChangeNum.clearAllData();

			// du lieu popup
			if (listProductChange.size() > 0) {
				int pos = 1;
				for (OrderDetailViewDTO itemProduct : listProductChange) {
					ChangeNumPromotionProductRow row;
					if (stateOrder == 5) {
						row = new ChangeNumPromotionProductRow(parentSup, tbProductPromotionListChangeNum);
					} else {
						row = new ChangeNumPromotionProductRow(parent, tbProductPromotionListChangeNum);
					}					
					row.setClickable(true);
					// Row tags are 1-based positions that match the numbers rendered in each row.
					row.setTag(pos);
					row.setOnEventControlListener(this);
					row.renderLayout(pos, itemProduct);
					tbProductPromotionListChangeNum.addRow(row);
					pos++;
				}
			} else {
				tbProductPromotionListChangeNum.showNoContentRow();
			}
			if (!alertChangeNumPromotionProduct.isShowing()) {
				// This remembers the dialog window as the current keyboard window before showing
				// it.
				keyboardWindowCurrent = window;
				alertChangeNumPromotionProduct.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * xet danh sach chuong trinh doi chuong trinh co cung so luong cho phep nhan
	 * 
	 * @param listProductChange
	 * @return boolean
	 */
	boolean isPromotionNAorNB(ArrayList<OrderDetailViewDTO> listProductChange) {
		boolean check = true;
		try {
			// A list with fewer than two items counts as uniform. The method also returns true if
			// an exception is thrown mid-scan.
			for(int i = 1; i < listProductChange.size(); i++){
				if(listProductChange.get(i).orderDetailDTO.maxQuantityFree != 
					listProductChange.get(i-1).orderDetailDTO.maxQuantityFree){
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return check;
	}
	
	/** 
     * verify the input of the control text box
     * assign the quantity quantity value
     */
	public GlobalUtil.QuantityInfo checkAndGetQuantity(EditText edNumberPromotion, OrderDetailViewDTO myData){
		GlobalUtil.QuantityInfo quantityInfo = new GlobalUtil.QuantityInfo();
		try{			
			//check current number can make in other view
			int quantityInOtherView = 0;
			// This sums the quantities already entered for the other products in the dialog.
			// realOrderMap must be set before this call; otherwise the iterator throws, and the
			// catch returns the fresh QuantityInfo.
			Iterator<Map.Entry<Integer, Integer>> it5 = realOrderMap.entrySet().iterator();
			while (it5.hasNext()) {
				Map.Entry<Integer, Integer> pair5 = it5.next();
				int productId5 = pair5.getKey();
				int quantity5 = pair5.getValue();
				if (productId5 != myData.orderDetailDTO.productId) {
					quantityInOtherView = quantityInOtherView + quantity5;
				}
			}
			if(edNumberPromotion.getText().toString().length() > 0){
				try  {					
					// A parse failure is ignored, so the box keeps its text while the fresh
					// QuantityInfo is used.
					quantityInfo = GlobalUtil.calQuantityFromOrderStr(edNumberPromotion.getText().toString(), myData.convfact);
				} catch (Exception e) {					
					//nothing if e
				}
			} 
		
			// check in customersave
			if(quantityInfo.quantityTotal < 0){
				// A negative entry is reset to 0 in every part and shown as "0".
				quantityInfo.quantityTotal = 0;
				quantityInfo.quantitySingle = 0;
				quantityInfo.quantityPackage = 0;
				edNumberPromotion.setText("" + quantityInfo.quantityTotal);
			}
			else if(myData != null && myData.orderDetailDTO != null){
				// Xu ly dam bao : tong cac item da nhap chinh la tong gioi han nhan khuyen mai ~
				long maxQuantityFreeAcc = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// The cap is scaled by the share already received, multiplying before dividing.
					// For example, maxQuantityFree 10, quantityReceivedMax 4 and quantityReceived 3
					// give 30 / 4 = 7. A zero quantityReceivedMax throws, and the catch returns the
					// parsed value unclamped, without a map update.
					maxQuantityFreeAcc = myData.quantityReceived.quantityReceived * myData.orderDetailDTO.maxQuantityFree
							/ myData.quantityReceived.quantityReceivedMax;
				}
				// Together with every other product's entry in realOrderMap, this one may not pass
				// the cap. Any excess is taken off this box, and the trimmed value is written back
				// into it.
				if (quantityInfo.quantityTotal + quantityInOtherView > maxQuantityFreeAcc) {
					long newQuantityTotalNumber = maxQuantityFreeAcc
							- quantityInOtherView;
					edNumberPromotion.setText(String.valueOf(newQuantityTotalNumber));
					// After trimming, the whole amount is counted as single units and the package
					// part is reset to 0.
					quantityInfo.quantityTotal = newQuantityTotalNumber;
					quantityInfo.quantitySingle = newQuantityTotalNumber;
					quantityInfo.quantityPackage = 0;
				}
				
			}
			
			if (realOrderMap != null && myData != null) {
				// This records the final total for this product so the next edit counts it as
				// "other view"; the long total is cast to int.
				realOrderMap.put(myData.orderDetailDTO.productId, (int) quantityInfo.quantityTotal);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return quantityInfo;
	}

	/** 
     * verify the input of the control text box
     * assign the quantity quantity value
     */
	public int checkAndGetQuantityAcumulation(EditText edNumberPromotion, OrderDetailViewDTO myData){
		int newQuantity = 0;
		boolean isUpdateQuantity = false;
		try{		
			
			//check current number can make in other view
			int quantityInOtherView = 0;
			Iterator<Map.Entry<Integer, Integer>> it5 = realOrderMap.entrySet().iterator();
			while (it5.hasNext()) {
				Map.Entry<Integer, Integer> pair5 = it5.next();
				int productId5 = pair5.getKey();
				int quantity5 = pair5.getValue();
				if (productId5 != myData.orderDetailDTO.productId) {
					quantityInOtherView = quantityInOtherView + quantity5;
				}
			}
			if(edNumberPromotion.getText().toString().length() > 0){
				try  {					
					newQuantity = GlobalUtil.calRealOrder(edNumberPromotion.getText().toString(), myData.convfact);
				} catch (Exception e) {					
					//nothing if e
				}
			} 
		
			// check in customersave
			if(newQuantity < 0){
				newQuantity = 0;
				edNumberPromotion.setText("" + newQuantity);
			}
			else if(myData != null && myData.orderDetailDTO != null){
				// Xu ly dam bao : tong cac item da nhap chinh la tong gioi han nhan khuyen mai ~
				int maxQuantityFreeAcc = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// This multiplies before dividing, as checkAndGetQuantity does. For example,
					// maxQuantityFree 10, quantityReceivedMax 4 and quantityReceived 3 give 30 / 4 = 7.
					maxQuantityFreeAcc = myData.quantityReceived.quantityReceived * myData.orderDetailDTO.maxQuantityFree
							/ myData.quantityReceived.quantityReceivedMax;
				}
				if (newQuantity + quantityInOtherView > maxQuantityFreeAcc) {
					newQuantity = maxQuantityFreeAcc
							- quantityInOtherView;
					isUpdateQuantity = true;
				}
				if (isUpdateQuantity) {
					edNumberPromotion.setText(String.valueOf(newQuantity));
				}
				
			}
			
			if (realOrderMap != null && myData != null) {
				realOrderMap.put(myData.orderDetailDTO.productId, newQuantity);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return newQuantity;
	}
			
	/**
	 * cap nhat lai so luong noi bo khi chon chuong trinh khuyen mai nao do
	 * 
	 * @return void
	 */
	void processChooseNewPromotion() {
		try {
			boolean isOrdered = false;
			Iterator<Map.Entry<Integer, Integer>> iteR = realOrderMap.entrySet().iterator();
			while (iteR.hasNext()) {
				Map.Entry<Integer, Integer> pair = iteR.next();
				if (pair.getValue() > 0) {
					isOrdered = true;
					break;
				}
			}	
			
			// Nothing changes unless at least one product in the dialog has a quantity above 0.
			if (isOrdered){
				if( realOrderMap != null) {
					int totalOrder = 0;
					// The first item sets the cap for the whole group. isPromotionNAorNB checks
					// that all items share the same maxQuantityFree.
					OrderDetailViewDTO paramItem = listProductChange.get(0);
					int totalGotNumberMaxPromotionProgramForThis = paramItem.orderDetailDTO.maxQuantityFree;
					if (paramItem.quantityReceived != null) {
						totalGotNumberMaxPromotionProgramForThis = paramItem.quantityReceived.quantityReceived
								* paramItem.orderDetailDTO.maxQuantityFree / paramItem.quantityReceived.quantityReceivedMax;
					}
					int editText = 0;
					for (OrderDetailViewDTO item: listProductChange) {
						if(item.promotionType == 6) {
							item.isEdited = 0;
						}
						int itemValue = 0;
						if (realOrderMap.get(item.orderDetailDTO.productId)!=null) {
							itemValue = realOrderMap.get(item.orderDetailDTO.productId);
							item.orderDetailDTO.quantity = itemValue;
							// The line weight is grossWeight at three decimals times quantity,
							// rounded HALF_UP to three places; for example, 0.25 * 4 = 1.000.
							BigDecimal b = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", item.grossWeight));
							b = b.multiply(new BigDecimal(item.orderDetailDTO.quantity)).setScale(3, RoundingMode.HALF_UP);
							item.orderDetailDTO.totalWeight = b.doubleValue();
							totalOrder += itemValue;
							if (itemValue > 0) {
								paramItem = item;
							}
						} else {
							item.orderDetailDTO.quantity = 0;
						}
						if(orderType == 1) {
							// The stock test below reads item.totalOrderQuantity, so this call has
							// to come first.
							calculateTotalQuantityUsingWhenPressOK(item);	//ghi lai so luong tong de tinh dong thoi trong popup
							// An item is left unmarked only when it has stock and the running
							// total for its product does not pass that stock.
							if (item.stock > 0 && !(item.totalOrderQuantity.orderDetailDTO.quantity > item.stock)) {
								if (item.isHasQuantityReceived && item.quantityReceived != null 
											&& item.quantityReceived.quantityReceived == item.quantityReceived.quantityReceivedMax) {
									item.isEdited = item.oldIsEdited;
								}
								continue;	
							}
							
							if (item.promotionType != 6) {
								//vuot ton kho, danh dau lai trang thai sua
								if ( item.isHasQuantityReceived) {
									item.isEdited = 2;
								} else {
									item.isEdited = 1;
								}
							}
							// editText ends up as the isEdited value of the last item that reached
							// this point. If it is non-zero, it is copied to every item in the
							// group below.
							editText = item.isEdited;
						}
					}
					if (orderType == 1 && editText != 0) {
						for (OrderDetailViewDTO item : listProductChange) {
							item.isEdited = editText;
						}
					}
					// Whatever the cap leaves after the entered total goes to paramItem, which is
					// the last item with a positive quantity. For example, a cap of 10 with 3 and
					// 4 entered adds 3 to the second item.
					totalGotNumberMaxPromotionProgramForThis = totalGotNumberMaxPromotionProgramForThis - totalOrder;
					if (paramItem.isEdited == 0) {
						// When orderType is 1, a promotionType 6 item with isEdited 0 does not
						// receive the remaining quantity.
						if (!(orderType == 1 && paramItem.promotionType == 6)) {
							paramItem.orderDetailDTO.quantity += totalGotNumberMaxPromotionProgramForThis;	
						}
					} else if (paramItem.isEdited == 2) {
						paramItem.orderDetailDTO.quantity += totalGotNumberMaxPromotionProgramForThis;
					}					
				}
				
				// cap nhat lai danh sach khuyen mai trong don hang
				showPromotionProductAfterChange(listProductChange);
			} // end hasquantity in Map
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tinh tong so luong khi mua thi chua bam Ok
	 * @return void
	 */
	public void calculateTotalQuantityUsingPopupSelectPromotion(OrderDetailViewDTO item) {
		try {
			// There is one aggregate per productId, keyed as a long, and all items of that product
			// share it. An aggregate that already exists is reused as is and is not refreshed.
			OrderDetailViewDTO dtoTemp = orderDTO.listDistinctProduct.get((long)item.orderDetailDTO.productId);
			if (dtoTemp == null) {
				dtoTemp = new OrderDetailViewDTO();
				orderDTO.listDistinctProduct.put(
						(long)item.orderDetailDTO.productId, dtoTemp);
				SaleOrderDetailDTO saleOrderDetailDTO = new SaleOrderDetailDTO();
				saleOrderDetailDTO.quantity = item.orderDetailDTO.quantity;
				saleOrderDetailDTO.productId = item.orderDetailDTO.productId;
				dtoTemp.orderDetailDTO = saleOrderDetailDTO;
				dtoTemp.stock = item.stock;
			}
			item.totalOrderQuantity = dtoTemp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tính tổng số lượng thay đổi khi gán số lượng cho sản phẩm trong dialog PKH
	 * @return void
	 */
	public void calculateTotalQuantityUsingWhenChangeValueInPopup(OrderDetailViewDTO item) {
		try {
			OrderDetailViewDTO dtoTemp = orderDTO.listDistinctProduct.get((long)item.orderDetailDTO.productId);
			// This unboxes the map entry, so a product missing from realOrderMap throws here and
			// nothing is updated.
			int itemValue = realOrderMap.get(item.orderDetailDTO.productId);
			if (dtoTemp == null) {				
				dtoTemp = new OrderDetailViewDTO();
				orderDTO.listDistinctProduct.put((long)item.orderDetailDTO.productId, dtoTemp);
				SaleOrderDetailDTO dto = new SaleOrderDetailDTO();
				dto.quantity = itemValue;
				dto.productId = item.orderDetailDTO.productId;
				dtoTemp.orderDetailDTO = dto;
				dtoTemp.stock = item.stock;
				// promotionType 6 items do not reduce the tracked stock.
				if (item.promotionType != 6) {
					dtoTemp.stock = dtoTemp.stock - itemValue;
				}
			} else {
				// Only the change is applied: quantity rises and stock falls by the new value
				// minus the old one. For example, old 2, new 5 and stock 20 give +3 and 17.
				// item.orderDetailDTO.quantity must still hold the previous value when this runs.
				dtoTemp.orderDetailDTO.quantity = dtoTemp.orderDetailDTO.quantity + (-item.orderDetailDTO.quantity
						+ itemValue);

				if (item.promotionType != 6) {
					dtoTemp.stock = (long) (dtoTemp.stock + (item.orderDetailDTO.quantity - itemValue));
				}
			}
			item.totalOrderQuantity = dtoTemp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hien thi lai product trong gio hang sau khi thay doi chuong trinh khuyen mai
	 * 
	 * @return void
	 * @param listPromotion
	 */
	private void showPromotionProductAfterChange(ArrayList<OrderDetailViewDTO> listPromotion) {
		try {			
			//check old promotion 
			int indexOfOldPromotion = isContainOldProduct(productSelected, orderDTO.listPromotionOrders);
			int indexOfOldPromotion2 = isContainOldProduct(productSelected, orderDTO.listPromotionOrder);
			int indexOfOldPromotion3 = isContainOldProduct(productSelected, orderDTO.listPromotionAccumulation);
			int indexOfOldPromotion4 = isContainOldProduct(productSelected, orderDTO.listPromotionNewOpen);
			ArrayList<OrderDetailViewDTO> currentListPromotion = new ArrayList<OrderDetailViewDTO>();
			
			//select product is choose qty > 0
			for (OrderDetailViewDTO item : listPromotion) {
				if (item.orderDetailDTO.quantity > 0) {
					currentListPromotion.add(item);
				}
			}
					
			//replace old promotion in order list by currentListPromotion at old index position
			ArrayList<OrderDetailViewDTO> listReplace = new ArrayList<OrderDetailViewDTO>();
			//check in main promotion goes
			if(indexOfOldPromotion >= 0) {
				listReplace = orderDTO.listPromotionOrders;				
			} 	
			
			//check in old order
			if(indexOfOldPromotion2 >= 0) {
				listReplace = orderDTO.listPromotionOrder.get(indexOfOldPromotion2).listPromotionForPromo21;				
			}
			
			//check in accumlation					
			if(indexOfOldPromotion3 >= 0) {
				listReplace = orderDTO.listPromotionAccumulation.get(indexOfOldPromotion3).listPromotionForPromo21;				
			}
			
			//check in new open prom
			if(indexOfOldPromotion4 >= 0) {
				listReplace = orderDTO.listPromotionNewOpen.get(indexOfOldPromotion4).listPromotionForPromo21;
			}
			
			// When the product is found in no list, listReplace stays empty and only the
			// recalculation and redraw run.
			if(listReplace.size() > 0) {
				//tim vi tri nho nhat cua cac sp cu
				int oldIndex = -1;
				for (OrderDetailViewDTO item : listPromotion) {
					int index = listReplace.indexOf(item);
					// && binds tighter than ||, so the first item's index is taken even when it is
					// -1.
					if(index >= 0 && index < oldIndex || oldIndex == -1) {
						oldIndex = index;
					}
				}
				
				//shift old index add currentListPromotion
				listReplace.removeAll(listPromotion);
				listReplace.addAll(oldIndex, currentListPromotion);				
			}
			
			//tinh lai gia va ve lai don hang
			calPriceKeyShop();
			layoutOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * kiem tra xem co sp khuyen mai c1 chua
	 * 
	 * @param product
	 * @param listPromotion
	 * @return: int
	 */
	int isContainOldProduct(OrderDetailViewDTO product, ArrayList<OrderDetailViewDTO> listPromotion) {
		// This returns the product's index in the main list. Failing that, it returns the index of
		// the parent entry whose listPromotionForPromo21 holds the product, and -1 otherwise.
		// Matching uses equals, through indexOf.
		int indexToPosition = -1;
		
		try {
			// check ngay trong main
			indexToPosition = listPromotion.indexOf(product);
			//neu khong thi trong tang phu
			if(indexToPosition < 0) {
				for(OrderDetailViewDTO item : listPromotion) {
					if(item.listPromotionForPromo21.indexOf(product) >= 0) {
						indexToPosition = listPromotion.indexOf(item);
						break;
					}
				}
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		
		return indexToPosition;
	}
	
	/**
	* kiem tra khoa ngay cua nhan vien trong tuyen
	* 
	* @return: boolean
	*/
	boolean checkLockDateValsale(){
		boolean ok = true;
		try {
			LockDateDTO lockDateValsale = GlobalInfo.getInstance().getLockDateValsale();
			// Only a vanLock of exactly 1 blocks; a missing lock record allows the sale.
			if (lockDateValsale != null && lockDateValsale.vanLock == 1) {
				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	boolean checkLockDate() {
		boolean ok = true;
		try {
			// kiem tra khoa ngay o thong tin dang nhap
			ShopLockDTO shopLockDTO = GlobalInfo.getInstance().getShopLockDto();
			String nowStr = DateUtils.formatNow("yyyy-MM-dd");
			// This is true only when the lock date is today and shopLock is 1. If reading the lock
			// info throws, ok stays true.
			if (DateUtils.compare(nowStr, shopLockDTO.lockDate, "yyyy-MM-dd") == 0
					&& shopLockDTO.shopLock == 1) {
			} else {
				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * 
	 * lay no cua khach hang
	 * 
	 * @return void
	 */
	void getCustomerDebit() {
		try {
			String shopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
			Bundle b = new Bundle();
			b.putString("shopId",shopId);
			ActionEvent e = new ActionEvent();
			e.viewData = b;
			e.userData = orderDTO.customer;
			e.sender = this;
			e.action = ActionEventConstant.ACTION_GET_CUSTOMER_DEBIT;
			SaleController.getInstance().handleViewEvent(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void getRegisterDiplay() {
		mRegisterDisplay = new RegisterDisplay(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
				orderDTO.customer.customerId);
		mRegisterDisplay.execute((Void) null);

	}

	private void getListDisplay() {
		mListDisplay = new ListDisplay(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		mListDisplay.execute((Void) null);
	}

	private void getDiplayLevel() {
		mListDisplayLevel = new ListDisplayLevel(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		mListDisplayLevel.execute((Void) null);
	}

	private void getDiplayShop() {
		mDisplayShop = new DisplayShop(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
				orderDTO.customer.customerId);
		mDisplayShop.execute((Void) null);
	}

	private void getDeleteDiplay(ListTBDTO item) {
		mDeleteDisplay = new DeleteDisplay(
				this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
				orderDTO.customer.customerId,
				item.displayId,
				item.displayLevelId);
		mDeleteDisplay.execute((Void) null);
	}

	private void showPopUpPayment() {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShowing = false;
	}

	/**
	 * The parsed values are kept in chietKhau and thanhToan, and calPayment reads those fields, so
	 * this must run first.
	 */
	void calRemain() {
		try {
			chietKhau = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etChietKhau.getText().toString()));
			thanhToan = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etThanhToan.getText().toString()));
			// The remaining amount shown is always 0.0.
			StringUtil.display(tvRemain, 0.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void calPayment() {
		try {
			orderDTO.paymentMoney = thanhToan;
			orderDTO.discount = chietKhau;
			ActionEvent event = new ActionEvent();
			event.viewData = orderDTO;
			event.sender = this;
			event.action = ActionEventConstant.PAYMENT_VANSALE;
			SaleController.getInstance().handleViewEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			// On focus event 447 is raised. On leaving, the field that lost focus is rewritten as
			// a rounded, formatted number.
			if (v == etThanhToan || v == etChietKhau) {
				if (hasFocus) {
					onEvent(ActionEventConstant.SHOW_KEYBOARD_CUSTOM_UPPER_VIEW,
							this.etChietKhau, null);
				} else {
					if (v == etThanhToan) {
						formatSetextPayment(etThanhToan);
					} else if (v == etChietKhau) {
						formatSetextPayment(etChietKhau);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void formatSetextPayment(EditText ed) {
		try {
			ed.setText(StringUtil.formatNumber(StringUtil
					.roundPromotion(StringUtil.parseDoubleStr(ed.getText()
							.toString()))));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// updateDate takes day, month, year, which is the reverse of the callback order. The month
		// from DatePicker is zero-based.
		updateDate(day, month, year);

	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		updateTime(hour, minute);

	}

	@Override
	public boolean process(int requestCode) {
		// True means the back press was not handled here.
		return !handleBackPressed(requestCode);
	}

	private void layoutPromotionForKeyShop(
			DMSTableView tbListPromotionOrder,
			OrderDetailViewDTO dtvm,
			int indexParent) {
		try {
			// Only promotionType 11 or 10 produces a row; any other line is ignored here.
			if (dtvm.promotionType == 11
					|| dtvm.promotionType == 10)
			{
				OrderPromotionKeyShopRow row;
				// The formatted stock texts are filled only when empty, so a value already set on
				// the line is kept across repeated layouts.
				if (StringUtil.isNullOrEmpty(dtvm.remaindStockFormat)) {
					dtvm.remaindStockFormat = GlobalUtil
							.formatNumberProductFlowConvfact(dtvm.stock,
									dtvm.convfact);
				}
				if (StringUtil.isNullOrEmpty(dtvm.remaindStockFormatActual)) {
					dtvm.remaindStockFormatActual = GlobalUtil
							.formatNumberProductFlowConvfact(
									dtvm.stockActual, dtvm.convfact);
				}
				// Rows are built on parentSup when stateOrder is 5 and on parent otherwise.
				if (stateOrder == 5) {
					row = new OrderPromotionKeyShopRow(parentSup, isShowPrice, this);
				} else {
					row = new OrderPromotionKeyShopRow(parent, isShowPrice, this);
				}				dtvm.indexParent = indexParent;
				// This adds to an order-level total, so each promotion line must be laid out only
				// once per pass or its quantity and weight are counted twice.
				orderDTO.numSKUPromotion += dtvm.orderDetailDTO.quantity;
				// The running weight goes through the "#.###" format and BigDecimal before the
				// line's weight is added, so the sum is done in decimal and not in double
				// arithmetic.
				BigDecimal pro = new BigDecimal(
						StringUtil.decimalFormatSymbols(
								"#.###",
								orderDTO.promotionTotalWeight
								)).add(
								new BigDecimal(
										dtvm.orderDetailDTO.totalWeight
										)
								);
				// Rounds to 3 decimals with HALF_UP, so a running total such as 0.1 + 0.2 is
				// stored as 0.300 and not with the trailing binary error of a plain double sum.
				pro = pro.setScale(3, RoundingMode.HALF_UP);
				orderDTO.promotionTotalWeight = pro.doubleValue();
				dtvm.orderType = orderDTO.orderInfo.orderType;
				dtvm.getQuantityReceived(orderDTO.productQuantityReceivedList);
				row.updatePromotionKeyShop(dtvm,
						isCheckStockTotal);
				tbListPromotionOrder.addRow(row);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void calPriceKeyShop() {
		try {
			boolean isPromotion = false;
			double subTotal = 0;
			double discountTotal = 0;
			// For every promotionType 11 program, this first takes its earlier share off each
			// bought line and drops the matching promo details. Without it, a second run would
			// stack the same discount again.
			for (OrderDetailViewDTO item : orderDTO.listPromotionKeyShop) {
				if (item.promotionType == 11) {
					for (OrderDetailViewDTO itemOrder : orderDTO.listBuyOrders) {
						ArrayList<SaleOrderPromoDetailDTO> listDel = new ArrayList<SaleOrderPromoDetailDTO>();
						for (SaleOrderPromoDetailDTO itemPromo : itemOrder.listPromoDetail) {
							if (itemPromo.programCode
									.equals(item.orderDetailDTO.programeCode)) {
								itemOrder.orderDetailDTO.subtractDiscountAmount(itemPromo.discountAmount);
								listDel.add(itemPromo);
							}
						}
						itemOrder.listPromoDetail.removeAll(listDel);
					}
				}
			}
			// Totals are taken after that removal, so discountTotal holds only discounts from
			// other programs.
			double totalAmountBuyOrder = 0;
			for (int i = 0, z = orderDTO.listBuyOrders.size(); i < z; i++) {
				OrderDetailViewDTO item = orderDTO.listBuyOrders.get(i);
				totalAmountBuyOrder += item.orderDetailDTO.getAmount();
				discountTotal += item.orderDetailDTO.getDiscountAmount();
			}

			// pay is the most the key shop discounts of type 2 may use up together.
			double pay = orderDTO.orderInfo.getAmount()
					- discountTotal;
			if (orderDTO.listPromotionKeyShop.size() == 0) {
				llPromotionKeyShop.setVisibility(View.GONE);
			} else {
				llPromotionKeyShop.setVisibility(View.VISIBLE);
			}
			// Each line restarts from oldDiscountAmount. Type 2 lines are granted in list order
			// until one would pass pay. That line gets what is left, or 0 if subTotal is already
			// above pay, and every later type 2 line gets 0. Lines of any other type get 0.
			// Example: pay 100 and discounts 60, 50, 30 give 60, 40, 0.
			for (int i = 0, size = orderDTO.listPromotionKeyShop.size(); i < size; i++) {
				OrderDetailViewDTO it = orderDTO.listPromotionKeyShop.get(i);
				it.orderDetailDTO.setDiscountAmount(it.oldDiscountAmount);
				if(it.type == 2) {
					if(isPromotion == false) {
						if (subTotal + it.orderDetailDTO.getDiscountAmount() > pay) {
							if(pay >= subTotal) {
								it.orderDetailDTO.setDiscountAmount(pay - subTotal);
							} else {
								it.orderDetailDTO.setDiscountAmount(0);
							}
							isPromotion = true;
						} else {
							it.orderDetailDTO.setDiscountAmount(it.oldDiscountAmount);
							subTotal += it.orderDetailDTO.getDiscountAmount();
						}
					} else {
						it.orderDetailDTO.setDiscountAmount(0);
					}
				} else {
					it.orderDetailDTO.setDiscountAmount(0);
				}
				BigDecimalRound bigRound = new BigDecimalRound(
						it.orderDetailDTO.getDiscountAmount());

				if (totalAmountBuyOrder > 0) {
					it.orderDetailDTO.discountPercentage = 0;
				} else {
					it.orderDetailDTO.discountPercentage = 0;
				}
				// The earlier share is removed again just before it is handed out, so each bought
				// line holds at most one promo detail per program.
				if (it.promotionType == 11) {
					for (OrderDetailViewDTO itemOrder : orderDTO.listBuyOrders) {
						ArrayList<SaleOrderPromoDetailDTO> listDel = new ArrayList<SaleOrderPromoDetailDTO>();
						for (SaleOrderPromoDetailDTO itemPromo : itemOrder.listPromoDetail) {
							if (itemPromo.programCode
									.equals(it.orderDetailDTO.programeCode)) {
								itemOrder.orderDetailDTO.subtractDiscountAmount(itemPromo.discountAmount);
								listDel.add(itemPromo);
							}
						}
						itemOrder.listPromoDetail.removeAll(listDel);
					}
				}
				if (it.promotionType == 11) {
					double discountTotal2 = 0;
					double promoDiscount = it.orderDetailDTO.getDiscountAmount();
					// Spreading is skipped when the discount is exactly zero, so no empty promo
					// details are added.
					if (BigDecimal.valueOf(promoDiscount).compareTo(BigDecimal.ZERO) != 0) {
						double disPercentNew = 0;
						int curPos = 0;
						// spread the key shop discount over the bought lines, the last one takes the remainder
						for (int j = orderDTO.listBuyOrders.size() - 1; j >= 0; j--) {
							OrderDetailViewDTO itemOrder = orderDTO.listBuyOrders
									.get(j);
							curPos++;
							BigDecimalRound disRound = new BigDecimalRound(
									StringUtil.decimalFormatSymbols("#.##",
											it.orderDetailDTO.discountPercentage));
							disPercentNew = 0;
							double discountAmount;
							if (disPercentNew > promoDiscount) {
								discountAmount = promoDiscount;
							} else {
								discountAmount = 0;
							}
							
							if (discountTotal2 + discountAmount > promoDiscount ||
									curPos == orderDTO.listBuyOrders.size()) {
								discountAmount = promoDiscount - discountTotal2;
							}
							
							discountTotal2 += discountAmount;
							itemOrder.orderDetailDTO
							.addDiscountAmount(discountAmount);
							SaleOrderPromoDetailDTO pomotionNewProduct = new SaleOrderPromoDetailDTO();
							pomotionNewProduct.updateData(it, discountAmount);
							pomotionNewProduct.isOwner = 2;
							itemOrder.listPromoDetail
									.add(pomotionNewProduct);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// This method intentionally left blank
	}

	public void checkKeyShopCustomer() {
		try {
			String shopId = GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId();
			Bundle bunde = new Bundle();
			bunde.putString("shopId", shopId);
			// The customer id is appended to an empty string, so the bundle carries it as a
			// string.
			bunde.putString("cusID", orderDTO.orderInfo.customerId+"");
			handleViewEvent(bunde, ActionEventConstant.ACTION_CHECK_KEYSHOP_CUSTOMER,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<OrderView> parseDisplayListFromMessage(
			MessageResult msg) {
		ArrayList<OrderView> lstDisplay = new ArrayList<OrderView>();
		List<DataResult> data = msg.getData();
		// Only the first DataResult is read. A null or empty response gives an empty list.
		if (data != null && (data == null || data.size() != 0)) {
			DataResult remainResult = data.get(0);
			List<List<Object>> dataList = remainResult.getResultData();
			if (dataList != null && (dataList == null || dataList.size() != 0)) {
				for (int i = 0; i < dataList.size(); i++) {
					// A new OrderView serves only as a holder for one id and name pair per row.
					OrderView item = new OrderView();
					item.displayListId = remainResult.getValByColName(i, "DISPLAY_ID");
					item.displayListName = remainResult.getValByColName(i, "DISPLAY_NAME");
					lstDisplay.add(item);
				}
			}
		}
		return lstDisplay;
	}

	public ArrayList<OrderView> parseDisplayLevelFromMessage(
			MessageResult msg) {
		ArrayList<OrderView> lstDisplay = new ArrayList<OrderView>();
		List<DataResult> data = msg.getData();
		if (data != null && (data == null || data.size() != 0)) {

			DataResult remainResult = data.get(0);
			List<List<Object>> dataList = remainResult.getResultData();
			if (dataList != null && (dataList == null || dataList.size() != 0)) {
				for (int i = 0; i < dataList.size(); i++) {
					OrderView item = new OrderView();
					item.displayListLevelId = remainResult.getValByColName(i, "DISPLAY_LEVEL_ID");
					item.displayListLevelName = remainResult.getValByColName(i, "DISPLAY_LEVEL_NAME");
					lstDisplay.add(item);
				}
			}
		}
		return lstDisplay;
	}

	public class DisplayShop extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final OrderView parent;
		private final long customerid;

		DisplayShop(
				OrderView _context,
				long _shopId,
				long _staffId,
				long _customerid
				) {
			shopId = _shopId;
			staffId = _staffId;
			parent = _context;
			customerid = _customerid;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// The read and connect timeouts both use TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient clearClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);
				// Shop, staff and customer ids are sent as quoted strings in p1, p2 and p3.
				String mes = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_display\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\","
						+ "\"p3\":\"" + customerid + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(mes.getBytes("UTF-8")));

				HttpResponse response = clearClient.execute(httpPost);

				StringBuilder sb = new StringBuilder();
				// Only a 200 reply is parsed. Any other status, or an exception, returns false.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					// obtain data objects
					InputStream is;
					is = response.getEntity().getContent();
					Scanner sc = new Scanner(is);
					while (sc.hasNext()) {
						// nextLine drops the line breaks, so the reply is joined into one line
						// before JSON parsing.
						sb.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult result = new Gson().fromJson(sb.toString(), MessageResult.class);
					if (result != null) {
						// The parsed list replaces the outer listTBDTO.
						listTBDTO = new ListTBDTO();
						listTBDTO.parseDisplayListFromMessage(result);
						return true;
					} else {
						return false;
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
				// The list dialog opens only when the fetch succeeded and isDel is set.
				if (success && isDel) {
					showDialogListDisplay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		// This method intentionally left blank
	}

	public void calculateTotalQuantityUsingWhenPressOK(OrderDetailViewDTO item) {
		// This method intentionally left blank
	}


    /**
     * Loads the display programs for a shop and staff member into mArrayListDisplayName and
     * mArrayListDisplayId, which are parallel arrays sharing one index.
     */
    public class ListDisplay extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        ListDisplay(OrderView parent, long shopId,
                    long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                // The read and connect timeouts use the same Constants.TIMEOUT_TIME value.
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                String orderId = "" + parent.orderDTO.orderInfo.saleOrderId;
                // Every value is sent as a JSON string, and the keys are positional (p1, p2, ...).
                // For example, shopId 12 and staffId 34 give
                // {"MESSAGE":"DMS.pkg_sync_display.display_list", "PARAMS":
                // [{"p1":"12","p2":"34"}]}.
                String jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_list\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    // A status other than 200, or a null response, falls through to return false
                    // without reading the body.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        // Lines are joined with no separator. JSON can only have raw line breaks
                        // as whitespace between tokens, so the parsed result is the same.
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        // Gson returns null for an empty body, so the null check below also covers
                        // an empty 200 response.
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        // The background thread writes the result to outer fields, and
                        // onPostExecute reads them after this method returns. Another task of this
                        // class running at the same time would overwrite mDisplayList.
                        orderView = new OrderView();
                        mDisplayList = orderView.parseDisplayListFromMessage(result);
                        return true;
                    }
                }
            } catch (Exception ex) {
                // Any network, encoding or parse failure is logged and reported as false.
                // onPostExecute then does nothing.
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {

                if (success) {
                    // The arrays are rebuilt only when the list is not empty. An empty list leaves
                    // the previous names and ids in place.
                    if (mDisplayList.size() > 0) {
                        mArrayListDisplayName = new String[mDisplayList.size()];
                        mArrayListDisplayId = new String[mDisplayList.size()];
                        for (int i = 0; i < mDisplayList.size(); i++) {
                            mArrayListDisplayName[i] = mDisplayList.get(i).displayListName;
                            mArrayListDisplayId[i] = mDisplayList.get(i).displayListId;
                        }
                    }
                }

            } catch (Exception ex) {
                // UI exceptions are logged and swallowed, so a failed update leaves the fragment's
                // previous state visible.
                ex.printStackTrace();

            }

        }

        /**
         * Cancellation needs no cleanup because the task holds no open resources outside
         * doInBackground.
         */
        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Loads the levels of the display at indexListDisplayId and rebinds spDisplayLevel with their
     * names.
     */
    public class ListDisplayLevel extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        ListDisplayLevel(OrderView parent, long shopId,
                         long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                // This needs ListDisplay to have filled mArrayListDisplayId already and
                // indexListDisplayId to be in range. Otherwise the exception is caught and the
                // task reports false.
                String displayId = "" + mArrayListDisplayId[indexListDisplayId];

                String jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_level_list\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + displayId + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        orderView = new OrderView();
                        mDisplayList = new ArrayList<OrderView>();
                        mDisplayList = orderView.parseDisplayLevelFromMessage(result);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // The arrays are replaced only when rows came back. Otherwise the adapter
                    // below is rebuilt from the previous level names.
                    if (mDisplayList.size() > 0) {
                        mArrayListDisplayLevelId = new String[mDisplayList.size()];
                        mArrayListDisplayLevelName = new String[mDisplayList.size()];
                        for (int i = 0; i < mDisplayList.size(); i++) {
                            mArrayListDisplayLevelName[i] = mDisplayList.get(i).displayListLevelName;
                            mArrayListDisplayLevelId[i] = mDisplayList.get(i).displayListLevelId;

                        }
                    }
                    SpinnerAdapter adapterDisplayListLevel;
                    if (stateOrder == 5) {
                        adapterDisplayListLevel = new SpinnerAdapter(parent.parentSup, R.layout.simple_spinner_item, mArrayListDisplayLevelName);
                        spDisplayLevel.setAdapter(adapterDisplayListLevel);
                        // This restores the earlier selection. indexListDisplayLevelName must
                        // still be valid for the new name array.
                        spDisplayLevel.setSelection(indexListDisplayLevelName);
                    } else {
                        adapterDisplayListLevel = new SpinnerAdapter(parent.parent, R.layout.simple_spinner_item, mArrayListDisplayLevelName);
                        spDisplayLevel.setAdapter(adapterDisplayListLevel);
                        spDisplayLevel.setSelection(indexListDisplayLevelName);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Removes a customer's registration at a display level. The dialog shown depends on the STATUS
     * and MES values the server returns.
     */
    public class DeleteDisplay extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerid;
        private final OrderView parent;
        private final String displayId;
        private final String displayLevelId;

        DeleteDisplay(OrderView parent, long shopId,
                      long staffId, long customerId, String displayId, String displayLevelId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerid = customerId;
            this.displayId = displayId;
            this.displayLevelId = displayLevelId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                String jsonDataSend = "";
                String displayLevel = dispplayId;
                // p3 to p5 are customer, display and level, in the order the server procedure
                // expects. For example, with customer 7, display "D1" and level "L2", the params
                // are {"p1":"<shop>","p2":"<staff>","p3":"7","p4":"D1","p5":"L2"}.
                jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.del_customer_display_level\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + customerid + "\",\"p4\":\"" + displayId
                        + "\",\"p5\":\"" + displayLevelId + "\"}]}";


                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        else {
                            String statusLogin = null;
                            // The status is read from row 0 of the first DataResult. An empty data
                            // list throws, and the task reports false.
                            if (((DataResult) result.getData().get(0)).getValByColName(0,
                                    "STATUS") != null) {
                                statusLogin = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "STATUS");
                                // A STATUS that is not numeric throws here, and the task reports
                                // false. If STATUS is absent, the task still returns true and
                                // statusDelDisplay keeps its earlier value (0 at first).
                                statusDelDisplay = Integer.parseInt(statusLogin);
                                mesDelDisplay = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "MES");
                            }
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {

                if (success) {
                    // On status 1, the server's MES text is shown and the display list is
                    // reloaded. Any other status shows a fixed failure message and does not
                    // reload.
                    if (stateOrder == 5) {
                        if (statusDelDisplay == 1) {
                            parent.parentSup.showDialog(mesDelDisplay);
                            getDiplayShop();
                        } else {
                            parent.parentSup.showDialog("Xóa thất bại!");
                        }
                    } else {
                        if (statusDelDisplay == 1) {
                            parent.parent.showDialog(mesDelDisplay);
                            getDiplayShop();
                        } else {
                            parent.parent.showDialog("Xóa thất bại!");
                        }
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Registers the customer for the display and level currently selected by indexListDisplayId
     * and indexListDisplayLevelId.
     */
    public class RegisterDisplay extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerid;
        private final OrderView parent;

        RegisterDisplay(OrderView parent, long shopId,
                        long staffId, long customerId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerid = customerId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                String jsonDataSend = "";
                // Both indexes must point into arrays filled by the list tasks. A null array or an
                // out-of-range index ends in the catch and returns false.
                String displayId = mArrayListDisplayId[indexListDisplayId];
                String diplayLevelId = mArrayListDisplayLevelId[indexListDisplayLevelId];
                String displayCount = edLevelDisplay.getText().toString();
                // p6 is always sent as the literal 1.
                jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.register_customer_display_level\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + customerid + "\",\"p4\":\"" + displayId
                        + "\",\"p5\":\"" + diplayLevelId + "\",\"p6\":\"" + 1 + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        else {
                            String statusLogin = null;
                            if (((DataResult) result.getData().get(0)).getValByColName(0,
                                    "STATUS") != null) {
                                statusLogin = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "STATUS");
                                // If STATUS is absent, the task still returns true. The dialog
                                // then uses the statusRegisDisplay and mesResgisDisplay values
                                // left from any earlier run.
                                statusRegisDisplay = Integer.parseInt(statusLogin);
                                mesResgisDisplay = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "MES");
                            }
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {

                if (success) {
                    // Both outcomes show the server's MES text. Only status 1 triggers the reload.
                    if (stateOrder == 5) {
                        if (statusRegisDisplay == 1) {
                            parent.parentSup.showDialog(mesResgisDisplay);
                            getDiplayShop();
                        } else {
                            parent.parentSup.showDialog(mesResgisDisplay);
                        }
                    } else {
                        if (statusRegisDisplay == 1) {
                            parent.parent.showDialog(mesResgisDisplay);
                            getDiplayShop();
                        } else {
                            parent.parent.showDialog(mesResgisDisplay);
                        }
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Loads the combo promotion programs for one shop, staff, customer and product, then shows a
     * popup to pick programs. Confirmed picks end up in myMap.
     */
    public class PromoComboListCustomTask extends
            AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final long customerId;
        private final long productId;
        private final OrderView parent;

        /**
         * parent supplies orderDTO and, through parent.parent, the activity. The four ids are sent
         * as p1 to p4 in this order.
         */
        PromoComboListCustomTask(OrderView parent, long shopId, long staffId,
                                 long customerId, long productId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.productId = productId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                String param = "";
                HttpParams httpParams = new BasicHttpParams();
                // Both the read and the connect timeout use the same Constants.TIMEOUT_TIME, in
                // milliseconds.
                HttpConnectionParams.setSoTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                String sequenceData = parent.orderDTO.orderInfo.saleOrderId + "";
                // The request body is built by hand. Each id is written as a JSON string, for
                // example shopId 12 gives "p1":"12". Longs need no escaping.
                param = "{\"MESSAGE\":\"DMS.PKG_SYNC_KOCHIE.promo_combo_list\", \"PARAMS\": "
                        + "[{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + customerId
                        + "\",\"p4\":\""
                        + productId
                        + "\"}]}";
                ByteArrayEntity entity;

                // Encoded explicitly as UTF-8 so the body does not depend on the platform default
                // charset.
                entity = new ByteArrayEntity(param.getBytes("UTF-8"));

                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    Scanner scanner = new Scanner(inputStream);
                    // nextLine drops line breaks. The body is joined into one line, which JSON
                    // parsing ignores as whitespace.
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    inputStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult msgResult = gson.fromJson(
                            builder.toString(), MessageResult.class);
                    if (msgResult == null) {
                        return false;
                    }

                    // The DTO is replaced before the empty check. With no rows it keeps a fresh
                    // DTO without dataResult set, and the task still reports success.
                    reportTableDTO = new ReportTableDTO();
                    List<DataResult> data = msgResult.getData();
                    if (data == null || (data != null && data.size() == 0)) {
                        return true;
                    }
                    // Only the first DataResult is used; any further entries are ignored.
                    reportTableDTO.dataResult = data.get(0);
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

                    // parent.parent is the SalesPersonActivity held by the fragment's parent
                    // field.
                    LayoutInflater inflater = parent.parent
                            .getLayoutInflater();
                    View v = inflater.inflate(R.layout.popup_window, null);
                    // Not focusable. The close and choose buttons are the way out of the popup.
                    popupWindow = new PopupWindow(v,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, false);

                    RelativeLayout layoutPopup = (RelativeLayout) v
                            .findViewById(R.id.popupLayout);

                    // Label size scales with screen density, for example density 2.0 gives text
                    // size 10.
                    float dip = getActivity().getResources()
                            .getDisplayMetrics().density;

                    LinearLayout layoutBtn = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins and the padding below are raw pixels, not scaled by density.
                    params.setMargins(100, 20, 100, 100);
                    layoutBtn.setOrientation(LinearLayout.VERTICAL);
                    layoutBtn.setLayoutParams(params);

                    TextView lbl = new TextView(getActivity());
                    lbl.setTypeface(null, Typeface.BOLD);
                    lbl.setText("Chọn CTKM Combo áp dụng");
                    lbl.setTextSize((int) (dip * 5f));
                    lbl.setPadding(0, 0, 0, 50);
                    lbl.setTextColor(Color.BLACK);
                    layoutBtn.addView(lbl);

                    TableLayout.LayoutParams paramsTable = new TableLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every cell is a fixed 250 pixels wide.
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                            250, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final TableLayout tableLayout = new TableLayout(getActivity());

                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    // Header row; it has no radio, which the row scans below rely on.
                    TableRow tableRow = new TableRow(getActivity());
                    tableRow.setBackgroundResource(R.drawable.border_table_km);
                    tableRow.setLayoutParams(paramsTable);

                    TextView tvChosen = new TextView(getActivity());
                    tvChosen.setText("Chọn");
                    tvChosen.setTextColor(Color.BLACK);
                    tvChosen.setTypeface(null, Typeface.BOLD);
                    tvChosen.setPadding(10, 10, 10, 10);
                    tvChosen.setLayoutParams(rowParams);

                    TextView tv1 = new TextView(getActivity());
                    tv1.setText("Nhóm CTKM");
                    tv1.setTextColor(Color.BLACK);
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setPadding(10, 10, 10, 10);
                    tv1.setLayoutParams(rowParams);

                    TextView tv2 = new TextView(getActivity());
                    tv2.setText("Mã CTKM");
                    tv2.setTextColor(Color.BLACK);
                    tv2.setTypeface(null, Typeface.BOLD);
                    tv2.setPadding(10, 10, 10, 10);
                    tv2.setLayoutParams(rowParams);

                    TextView tv3 = new TextView(getActivity());
                    tv3.setText("Tên CTKM");
                    tv3.setTextColor(Color.BLACK);
                    tv3.setTypeface(null, Typeface.BOLD);
                    tv3.setPadding(10, 10, 10, 10);
                    tv3.setLayoutParams(rowParams);

                    tableRow.addView(tvChosen);
                    tableRow.addView(tv1);
                    tableRow.addView(tv2);
                    tableRow.addView(tv3);

                    tableLayout.addView(tableRow);

                    // Created before the loop but configured and added after the table is built.
                    Button Btn_Chon = new Button(getActivity());
                    for (int i = 0; i < reportTableDTO.dataResult.getResultData()
                            .size(); i++) {

                        TableRow row = new TableRow(getActivity());

                        row.setBackgroundResource(R.drawable.border_table_km);
                        row.setLayoutParams(paramsTable);

                        final RadioButton radioButtonChon = new RadioButton(getActivity());
                        radioButtonChon.setPadding(10, 10, 10, 10);
                        radioButtonChon.setLayoutParams(rowParams);
                        reportTableDTO.dataResult
                                .getValByColName(i, "PROMOTION_PROGRAM_ID");
                        // The hint holds the program id and the content description holds the
                        // group id. The click handlers, the preselect check and the "Chọn" button
                        // read the ids back from these, so both must stay set on every data radio.
                        radioButtonChon.setHint(reportTableDTO.dataResult
                                .getValByColName(i, "PROMOTION_PROGRAM_ID"));

                        radioButtonChon.setContentDescription(reportTableDTO.dataResult
                                .getValByColName(i, "PROMOTION_GROUP_ID"));
                        // Preselects the radio whose program id was confirmed by an earlier "Chọn"
                        // press, so reopening the popup shows the previous choice.
                        if (myMap.size() > 0) {
                            for (Map.Entry<String, String> entry2 : myMap
                                    .entrySet()) {
                                if (radioButtonChon.getHint().toString()
                                        .equals(entry2.getValue().toString())) {
                                    radioButtonChon.setChecked(true);

                                }
                            }
                        }
                        // Keeps at most one program per promotion group. The first pass unchecks
                        // every radio in this radio's group, including this one, and drops other
                        // programs of that group from dataList. The second pass toggles this
                        // program: a second click on a picked program removes it and leaves it
                        // unchecked.
                        radioButtonChon.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                // The header row has no RadioButton, so only data rows take part.
                                for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                    if (tableLayout.getChildAt(i) instanceof TableRow) {
                                        TableRow trow = (TableRow) tableLayout
                                                .getChildAt(i);
                                        for (int j = 0; j < trow
                                                .getChildCount(); j++) {

                                            if (trow.getChildAt(j) instanceof RadioButton) {
                                                final RadioButton rdo = (RadioButton) trow
                                                        .getChildAt(j);
                                                if (radioButtonChon
                                                        .getContentDescription()
                                                        .toString()
                                                        .equals(rdo
                                                                .getContentDescription()
                                                                .toString())) {
                                                    rdo.setChecked(false);

                                                    if (dataList.size() != 0) {
                                                        for (int q = 0; q < dataList
                                                                .size(); q++) {
                                                            if (!dataList
                                                                    .get(q).saleOrder.idChecked
                                                                    .equals(radioButtonChon.getHint()
                                                                            .toString())
                                                                    && (dataList
                                                                    .get(q).saleOrder.idDescription.equals(radioButtonChon
                                                                            .getContentDescription()
                                                                            .toString()))) {
                                                                dataList.remove(q);

                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                // Checked first and unchecked again at the match below. A program
                                // already in dataList ends unchecked, and a new one ends checked.
                                if (dataList.size() != 0) {
                                    radioButtonChon.setChecked(true);
                                    for (int m = 0; m < dataList.size(); m++
                                            ) {
                                        if (dataList.get(m).saleOrder.idChecked
                                                .equals(radioButtonChon
                                                        .getHint()
                                                        .toString())) {
                                            radioButtonChon.setChecked(false);
                                            dataList.remove(m);
                                            countChecked = 0;


                                            break;
                                        } else {
                                            countChecked++;


                                            continue;
                                        }

                                    }
                                    // countChecked only reaches dataList.size() when no entry has
                                    // this program id, so the program is appended only when it is
                                    // not already picked. The counter is reset to 0 after a match
                                    // or an append so the next click starts from zero.
                                    if (countChecked == dataList.size() && countChecked != 0) {
                                        SaleOrderViewDTO saleOrderDTO = new SaleOrderViewDTO();

                                        saleOrderDTO.saleOrder.idChecked = radioButtonChon.getHint().toString();
                                        saleOrderDTO.saleOrder.idDescription = radioButtonChon.getContentDescription().toString();

                                        dataList.add(saleOrderDTO);
                                        countChecked = 0;
                                    }
                                } else {
                                    radioButtonChon.setChecked(true);
                                    SaleOrderViewDTO saleOrderDTO = new SaleOrderViewDTO();

                                    saleOrderDTO.saleOrder.idChecked = radioButtonChon.getHint().toString();
                                    saleOrderDTO.saleOrder.idDescription = radioButtonChon.getContentDescription().toString();
                                    dataList.add(saleOrderDTO);
                                }
                            }
                        });

                        TextView tv7 = new TextView(getActivity());
                        tv7.setText(reportTableDTO.dataResult.getValByColName(
                                i, "PROMOTION_GROUP_NAME"));
                        tv7.setTextColor(Color.BLACK);
                        tv7.setPadding(10, 10, 10, 10);
                        tv7.setLayoutParams(rowParams);

                        TextView tv8 = new TextView(getActivity());
                        tv8.setText(reportTableDTO.dataResult.getValByColName(
                                i, "PROMOTION_PROGRAM_CODE"));
                        tv8.setTextColor(Color.BLACK);
                        tv8.setPadding(10, 10, 10, 10);
                        tv8.setLayoutParams(rowParams);

                        TextView tv9 = new TextView(getActivity());
                        tv9.setText(reportTableDTO.dataResult.getValByColName(
                                i, "PROMOTION_PROGRAM_NAME"));
                        tv9.setTextColor(Color.BLACK);
                        tv9.setPadding(10, 10, 10, 10);
                        tv9.setLayoutParams(rowParams);

                        row.addView(radioButtonChon);
                        row.addView(tv7);
                        row.addView(tv8);
                        row.addView(tv9);



                        tableLayout.addView(row);


                    }
                    layoutBtn.addView(tableLayout);
                    new RadioGroup(getActivity());

                    LinearLayout layoutBtnControl = new LinearLayout(getActivity());
                    layoutBtnControl.setLayoutParams(new WindowManager.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layoutBtnControl.setGravity(Gravity.CENTER);
                    Button Btn_Control_Hide = new Button(getActivity());
                    Btn_Control_Hide.setText("Đóng");
                    Btn_Control_Hide
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing discards everything: pending picks in dataList, the
                                    // checked state of every radio, and also the choices confirmed
                                    // earlier in myMap.
                                    while (dataList.size() > 0) {
                                        dataList.remove(0);
                                    }
                                    for (int i = 0; i < tableLayout
                                            .getChildCount(); i++) {
                                        if (tableLayout.getChildAt(i) instanceof TableRow) {
                                            TableRow trow = (TableRow) tableLayout
                                                    .getChildAt(i);
                                            for (int j = 0; j < trow
                                                    .getChildCount(); j++) {

                                                if (trow.getChildAt(j) instanceof RadioButton) {
                                                    final RadioButton rdo = (RadioButton) trow
                                                            .getChildAt(j);
                                                    rdo.setChecked(false);

                                                }

                                            }
                                        }
                                    }
                                    popupWindow.dismiss();
                                    myMap.clear();
                                }

                            });

                    Btn_Chon.setText("Chọn");

                    // Copies each checked radio into myMap keyed by group id, so a group maps to
                    // one program id. Groups with no checked radio keep any earlier entry.
                    // dataList is left as it is.
                    Btn_Chon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for (int i = 0; i < tableLayout
                                    .getChildCount(); i++) {
                                if (tableLayout.getChildAt(i) instanceof TableRow) {
                                    TableRow trow = (TableRow) tableLayout
                                            .getChildAt(i);
                                    for (int j = 0; j < trow
                                            .getChildCount(); j++) {

                                        if (trow.getChildAt(j) instanceof RadioButton) {
                                            final RadioButton rdo = (RadioButton) trow
                                                    .getChildAt(j);
                                            if (rdo.isChecked())
                                                myMap.put(rdo
                                                                .getContentDescription()
                                                                .toString(),
                                                        rdo.getHint()
                                                                .toString());

                                        }

                                    }
                                }
                            }

                            popupWindow.dismiss();
                        }
                    });

                    layoutBtnControl.addView(Btn_Chon);
                    layoutBtnControl.addView(Btn_Control_Hide);

                    layoutBtn.addView(layoutBtnControl);
                    layoutPopup.addView(layoutBtn);

                    // Shown centred over llAllLayout, which must already be laid out when the task
                    // finishes.
                    popupWindow.showAtLocation(llAllLayout, Gravity.CENTER, 0,
                            0);

                    parent.parent.closeProgressDialog();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Same server request as PromoComboListCustomTask. On success it adds the product line at
     * indexData to tbProducts, with the loaded combo data attached.
     */
    public class PromoComboListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final long customerId;
        private final long productId;
        private final OrderDetailViewDTO dto;
        private final int indexData;
        private final OrderView parent;

        /**
         * indexData indexes orderDTO.listBuyOrders; dto is the detail shown in the new row.
         */
        PromoComboListTask(OrderView parent, long shopId, long staffId,
                           long customerId, long productId, OrderDetailViewDTO dto,
                           int indexData) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.productId = productId;
            this.dto = dto;
            this.indexData = indexData;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                String param = "";
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        Constants.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(url);

                String sequenceData = parent.orderDTO.orderInfo.saleOrderId + "";
                param = "{\"MESSAGE\":\"DMS.PKG_SYNC_KOCHIE.promo_combo_list\", \"PARAMS\": "
                        + "[{\"p1\":\""
                        + shopId
                        + "\",\"p2\":\""
                        + staffId
                        + "\",\"p3\":\""
                        + customerId
                        + "\",\"p4\":\"" + productId + "\"}]}";
                ByteArrayEntity entity;

                entity = new ByteArrayEntity(param.getBytes("UTF-8"));

                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    inputStream.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult msgResult = gson.fromJson(
                            builder.toString(), MessageResult.class);
                    if (msgResult == null) {
                        return false;
                    }

                    reportTableDTO = new ReportTableDTO();
                    List<DataResult> data = msgResult.getData();
                    if (data == null || (data != null && data.size() == 0)) {
                        return true;
                    }
                    reportTableDTO.dataResult = data.get(0);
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

                    // Stock and actual stock are formatted against the product's convfact before
                    // the row reads them.
                    orderDTO.listBuyOrders.get(indexData).remaindStockFormat = GlobalUtil
                            .formatNumberProductFlowConvfact(
                                    orderDTO.listBuyOrders
                                            .get(indexData).stock,
                                    orderDTO.listBuyOrders
                                            .get(indexData).convfact);
                    orderDTO.listBuyOrders.get(indexData).remaindStockFormatActual = GlobalUtil
                            .formatNumberProductFlowConvfact(
                                    orderDTO.listBuyOrders
                                            .get(indexData).stockActual,
                                    orderDTO.listBuyOrders
                                            .get(indexData).convfact);

                    // Each row takes the fragment's price flags and revoke mode.
                    OrderProductRow row = new OrderProductRow(
                            parent.parent, isShowPrice, isEditPrice, isRevoke);

                    // Links the detail row back to its position in orderDTO.listBuyOrders.
                    dto.indexParent = indexData;
                    // numSKU grows by the line's quantity, not by one per product.
                    orderDTO.numSKU += dto.orderDetailDTO.quantity;
                    // Both weights pass through the "#.###" pattern and are added as BigDecimal,
                    // so the sum is exact decimal arithmetic. For example, strings "1.1" and "2.2"
                    // add to 3.3, not the double result 3.3000000000000003.
                    BigDecimal amount = new BigDecimal(
                            StringUtil.decimalFormatSymbols("#.###",
                                    orderDTO.orderInfo.totalWeight));
                    amount = amount.add(new BigDecimal(
                            StringUtil.decimalFormatSymbols("#.###",
                                    dto.orderDetailDTO.totalWeight)));
                    orderDTO.orderInfo.totalWeight = amount.doubleValue();


                    if (orderDTO.stateOrder != 3
                            || orderDTO.stateOrder != 4) {
                        dto.quantity = dto.quantityProductStr();

                    }

                    // The listener is set before updateData so the row can report back to this
                    // fragment.
                    row.setListner(parent);

                    // Passes the shared reportTableDTO that this task's doInBackground filled,
                    // unless another task overwrote it in between.
                    row.updateData(dto, isCheckStockTotal,
                            reportTableDTO, isRevoke);
                    // rows stay editable for states 0, 3, 4 or when approved is -1
                    if (orderDTO.stateOrder == 0
                            || orderDTO.stateOrder == 3
                            || orderDTO.stateOrder == 4
                            || (orderDTO.orderInfo.approved == -1)) {

                    } else {
                        // Any other state or approval makes the row read-only.
                        row.setIsEdit(false);
                    }
                    // The row is appended at the end of the table whatever indexData is.
                    tbProducts.addRow(row);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Posts the current order to the API as an order_create message, then routes the UI from
     * onPostExecute.
     */
    public class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        CreateOrderTask(OrderView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlValue = ServerPath.API_URL;
                HttpParams paramsConnection = new BasicHttpParams();
                // Both the connect and read timeouts use the same constant, so a stalled server
                // ends in an exception and a false result.
                HttpConnectionParams.setSoTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(paramsConnection);
                HttpPost post = new HttpPost(urlValue);
                String value = buildParamStr();
                // The body is encoded as UTF-8 so non-ASCII text in notes and descriptions keeps
                // its characters.
                byte[] data = value.getBytes("UTF-8");
                post.setEntity(new ByteArrayEntity(data));
                HttpResponse response = client.execute(post);

                StringBuilder result = new StringBuilder();
                if (response == null) {
                    return false;
                }
                // Only HTTP 200 counts. Any other status skips parsing and falls through to false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner s = new Scanner(stream);
                    while (s.hasNext()) {
                        // nextLine drops line breaks, so multi-line responses are joined into one
                        // line before Gson parses them.
                        result.append(s.nextLine());
                    }
                    stream.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult orderResult = gson.fromJson(result.toString(), MessageResult.class);
                    // Success only needs a non-null parsed result. The content of the message is
                    // not inspected.
                    if (orderResult == null) {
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
                // A false result does nothing here.
                if (success) {
                    // This checks the fragment's own stateOrder field, not orderDTO.stateOrder.
                    // Value 5 routes dialogs to the supervisor activity, and any other value to
                    // the salesperson activity.
                    if (stateOrder == 5) {
                        this.parent.parentSup.closeProgressDialog();
                        this.parent.parentSup.showDialog("L\u01b0u \u0111\u01a1n h\u00e0ng th\u00e0nh c\u00f4ng");
                    } else {
                        this.parent.parent.closeProgressDialog();
                        this.parent.parent.showDialog("L\u01b0u \u0111\u01a1n h\u00e0ng th\u00e0nh c\u00f4ng");
                    }
                    isOrderSuccess = true;
                    // Orders in state 3 or 4 go back to the order list. Other states continue with
                    // the customer of the saved order.
                    if (orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4) {
                        gotoListOrderView();
                    } else {
                        handleAfterCreateOrder(this.parent.orderDTO.customer.getCustomerId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {

        }

        /**
         * Builds the order_create request as JSON by string concatenation, with every value sent
         * as a JSON string. BAN is always present. KM, CHIETKHAU and CKTMCOMBO are only added when
         * they have items. Note is always the last section.
         */
        public String buildParamStr() {
            String valueParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_create\", \"PARAMS\": \n    \t{";
            // A null return makes getBytes in doInBackground throw. That exception is caught
            // there, so the task reports false without posting.
            if (parent.orderDTO == null) {
                return null;
            }

            if (parent.orderDTO.listBuyOrders == null) {
                return null;
            }

            if (parent.orderDTO.listBuyOrders.size() == 0) {
                return null;
            }
            try {
                String note = "";
                String price = "";
                String date = "";
                valueParam += "\"BAN\":[ \n ";
                int dem = 0;
                for (OrderDetailViewDTO productdto : parent.orderDTO.listBuyOrders) {

                    // The table row is read at index dem, and dem only advances for items whose
                    // orderDetailDTO is non-null, so the row index follows the count of items
                    // already written.
                    OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(dem);
                    if (!row.edtNote.getText().equals("")) {
                        // user text is escaped so it cannot break out of the JSON string
                        note = row.edtNote.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
                    } else {
                        note = "";
                    }
                    if (!row.edtChangePrice.getText().equals("")) {
                        price = row.edtChangePrice.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
                    } else {
                        price = "";
                    }
                    if (!row.tvDate.getText().equals("")) {
                        date = row.tvDate.getText().toString();
                    } else {
                        date = "";
                    }
                    if (productdto.orderDetailDTO != null) {
                        String p1 = staffId + "";
                        String p2 = productdto.orderDetailDTO.productId + "";
                        // CUSTOMER_ID falls back to "0" when there is no order info or the
                        // customer id is not positive.
                        String p3 = ""+0;
                        if (orderDTO != null
                                && orderDTO.orderInfo != null
                                && orderDTO.orderInfo.customerId > 0) {
                            p3 = orderDTO.orderInfo.customerId + "";
                        }
                        // The quantity is cast to int before formatting, so it is always sent as a
                        // whole number.
                        String p4 = (int) productdto.orderDetailDTO.quantity + "";

                        // dem counts only written items, so a comma goes before every item except
                        // the first, even when null-detail items are skipped.
                        if (dem > 0) {
                            valueParam += ",";
                        }
                        // Only state 3 sends the existing saleOrderId as ORDER_ID. Every other
                        // state sends an empty ORDER_ID.
                        if (orderDTO.stateOrder == 3) {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\""
                                    + orderDTO.orderInfo.saleOrderId + "\","
                                    + "\"STAFF_ID\":" + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + p2 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\","
                                    + "\"PRODUCT_NOTE\":" + "\"" + note + "\","
                                    + "\"LOT_DATE\":" + "\"" + date + "\","
                                    + "\"NOTE_PRICE\":" + "\"" + price + "\""
                                    + "}";
                        } else {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\"\","
                                    + "\"STAFF_ID\":"
                                    + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + p2 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\","
                                    + "\"PRODUCT_NOTE\":" + "\"" + note + "\","
                                    + "\"LOT_DATE\":" + "\"" + date + "\","
                                    + "\"NOTE_PRICE\":" + "\"" + price + "\""
                                    + "}";
                        }
                        dem++;
                    }
                }
                valueParam += " \n] ";
                if (parent.orderDTO.listPromotionOrders != null &&
                        parent.orderDTO.listPromotionOrders.size() > 0) {
                    valueParam += ",\"KM\":[ \n ";
                    int i = 0;
                    for (OrderDetailViewDTO productdto : parent.orderDTO.listPromotionOrders) {
                        if (productdto.orderDetailDTO == null) {
                            continue;
                        }
                        String p1 = staffId + "";
                        String p2 = productdto.orderDetailDTO.productId + "";
                        String p3 = "0";
                        if (orderDTO != null
                                && orderDTO.orderInfo != null
                                && orderDTO.orderInfo.customerId > 0) {
                            p3 = orderDTO.orderInfo.customerId + "";
                        }
                        String p4 = (int) productdto.orderDetailDTO.quantity + "";

                        if (i > 0) {
                            valueParam += ",";
                        }
                        if (orderDTO.stateOrder == 3) {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\""
                                    + orderDTO.orderInfo.saleOrderId
                                    + "\",\"STAFF_ID\":" + "\"" + p1
                                    + "\",\"PRODUCT_ID\":" + "\"" + p2
                                    + "\",\"PROMOTION_ID\":" + "\"" + productdto.orderDetailDTO.programeId
                                    + "\",\"CUSTOMER_ID\":" + "\"" + p3
                                    + "\",\"QUANTITY\":" + "\"" + p4 + "\""
                                    + "}";
                        } else {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\"\",\"STAFF_ID\":"
                                    + "\"" + p1 + "\",\"PRODUCT_ID\":"
                                    + "\"" + p2 + "\",\"PROMOTION_ID\":" + "\""
                                    + productdto.orderDetailDTO.programeId
                                    + "\",\"CUSTOMER_ID\":" + "\"" + p3
                                    + "\",\"QUANTITY\":" + "\"" + p4
                                    + "\""
                                    + "}";
                        }
                        i++;
                    }
                    valueParam += " \n] ";
                }

                // Every CHIETKHAU item sends PRODUCT_ID "0" and carries no PROMOTION_ID.
                if (parent.orderDTO.listPromotionOrder != null &&
                        parent.orderDTO.listPromotionOrder.size() > 0) {
                    valueParam += ",\"CHIETKHAU\":[ \n ";
                    int i = 0;
                    for (OrderDetailViewDTO productdto : parent.orderDTO.listPromotionOrder) {
                        if (productdto.orderDetailDTO == null) {
                            continue;
                        }
                        String p1 = staffId + "";
                        String p3 = "0";
                        if (orderDTO != null
                                && orderDTO.orderInfo != null
                                && orderDTO.orderInfo.customerId > 0) {
                            p3 = orderDTO.orderInfo.customerId + "";
                        }
                        String p4 = (int) productdto.orderDetailDTO.quantity + "";

                        if (i > 0) {
                            valueParam += ",";
                        }
                        if (orderDTO.stateOrder == 3) {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\""
                                    + orderDTO.orderInfo.saleOrderId + "\","
                                    + "\"STAFF_ID\":" + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + 0 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\""
                                    + "}";
                        } else {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\"\","
                                    + "\"STAFF_ID\":" + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + 0 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\""
                                    + "}";
                        }
                        i++;
                    }
                    valueParam += " \n] ";
                    // CKTMCOMBO is nested in the CHIETKHAU branch, so it is only sent when
                    // listPromotionOrder is non-empty. Only the map's values go out, each as a
                    // PROMOTION_ID; the keys are not sent.
                    if (myMap.size() > 0) {
                        valueParam += ",\"CKTMCOMBO\":[ \n ";
                        for (int demCK = 0; demCK < myMap.size(); demCK++) {
                            if (demCK > 0) {
                                valueParam += ",";
                            }
                            Object obj = myMap.keySet().toArray()[demCK];
                            valueParam += "{"
                                    + "\"PROMOTION_ID\":\""
                                    + myMap.get(obj.toString()).toString() + "\""
                                    + "}";
                        }
                        valueParam += " \n] ";
                    }
                }
                // Java string concatenation turns a null description into the text "null" inside
                // GHICHU. A non-null one is escaped the same way as the row notes.
                String description = parent.orderDTO.description;
                if (description != null) {
                    description = description.replace("\\", "\\\\").replace("\"", "\\\"");
                }
                valueParam += ",\"Note\":[ \n ";
                valueParam += "{"
                        + "\"GHICHU\":\""
                        + description
                        + "\",\"ORDER_TYPE\":\""
                        + (indexOrderType + 1)
                        + "\",\"NGAYGIAO\":\""
                        + parent.orderDTO.deliveryDate
                        + " "
                        + parent.orderDTO.deliveryTime + "\"}";
                valueParam += " \n] ";
            } catch (Exception e) {
                e.printStackTrace();
            }

            valueParam += "\t}\n}";

            return valueParam;
        }
    }

    /**
     * Loads an existing order's detail from the API and renders it in view mode.
     */
    public class ViewOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        ViewOrderTask(OrderView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlValue = ServerPath.API_URL;
                HttpParams paramsConnection = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(paramsConnection);
                HttpPost post = new HttpPost(urlValue);
                // This requires orderDTO.orderInfo to be set. If it is missing, the exception is
                // caught and the task returns false.
                String orderId = "" + parent.orderDTO.orderInfo.saleOrderId;
                // p1 is the staff, p2 is always "5", p3 is the shop and p4 is the sale order id,
                // all sent as strings.
                String value = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_view_detail\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"5\",\"p3\":\"" + shopId + "\",\"p4\":\"" + orderId + "\"}]}";
                byte[] data = value.getBytes("UTF-8");
                post.setEntity(new ByteArrayEntity(data));
                HttpResponse response = client.execute(post);

                StringBuilder result = new StringBuilder();
                if (response == null) {
                    return false;
                }
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner s = new Scanner(stream);
                    while (s.hasNext()) {
                        result.append(s.nextLine());
                    }
                    stream.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(result.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }
                    // The result is assigned on the background thread. It is only read after
                    // doInBackground returns true, in onPostExecute on the UI thread.
                    mSortListOutPut = APIUtils.parseCalPromotionMsg(messageResult, orderDTO);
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
                    isViewOrder = true;
                    parent.renderLayoutViewOrder();
                    // The delivery date and time are copied to orderDTO1 only when both are
                    // non-empty. A null in either throws and is caught below, after the layout has
                    // already been rendered.
                    if (!orderDTO.deliveryDate.equals("") && !orderDTO.deliveryTime.equals("")) {
                        orderDTO1.deliveryTime = orderDTO.deliveryTime;
                        orderDTO1.deliveryDate = orderDTO.deliveryDate;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }

    }


	// Sends the order lines to the server to calculate promotions
	public class CalPromotionTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String urlString = ServerPath.API_URL;
				final BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(urlString);
				String result = buildParamStr();
				httpPost.setEntity(new ByteArrayEntity(result.getBytes("UTF-8")));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder textBuilder = new StringBuilder();
				// Any other status, or a null response, falls through to false with msgDisplay
				// left null, so onPostExecute shows no message.
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream entity = httpResponse.getEntity().getContent();
					Scanner scanner = new Scanner(entity);
					// nextLine drops the line breaks, so a multi-line JSON body is joined into one
					// line before parsing.
					while (scanner.hasNext()) {
						textBuilder.append(scanner.nextLine());
					}
					entity.close();
					scanner.close();
					final Gson gson = new Gson();
					MessageResult msgResult = gson.fromJson(
							textBuilder.toString(), MessageResult.class);
					// Kept apart from msgResult so onPostExecute can show the server notification
					// after a negative code.
					msgDisplay = gson.fromJson(textBuilder.toString(),
							MessageResult.class);
					if (msgResult == null) {
						return false;
					} else if (msgResult.getCode() < 0) {
						return false;
					} else {
						mSortListOutPut = APIUtils.parseCalPromotionMsg(
								msgResult, orderDTO);
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				parent.renderLayoutAfterCalPromotion();
			} else {
				if (msgDisplay != null && msgDisplay.getCode() < 0) {
					// When stateOrder is 5, the dialog goes through parentSup; otherwise it goes
					// through parent.
					if (stateOrder == 5) {
						parent.parentSup.closeProgressDialog();
						parent.parentSup
								.showDialog(msgDisplay.getNotification());
					} else {
						parent.parent.closeProgressDialog();
						parent.parent
								.showDialog(msgDisplay.getNotification());
					}

					enableButtonSave(false);
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

		private MessageResult msgDisplay;
		private final long shopId;
		private final long staffId;
		private final OrderView parent;

		CalPromotionTask(OrderView parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		/**
		 * Returns null when there is no order or no buy line. Otherwise it returns one JSON object
		 * with BAN, an optional CKTMCOMBO array and a Note array.
		 */
		public String buildParamStr() {
			String result = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_cal_msg\", \"PARAMS\": \n    \t{";
			int i = 0;
			if (parent.orderDTO == null) {
				return null;
			}
			if (parent.orderDTO.listBuyOrders == null) {
				return null;
			}
			if (parent.orderDTO.listBuyOrders.size() == 0) {
				return null;
			}
			try {
				// tham so ban hang
				result += "\"BAN\":[ \n ";
				// i counts only emitted lines. It both picks the table row and decides whether a
				// comma is needed, so rows pair with orders that have detail data.
				i = 0;
				for (OrderDetailViewDTO dto : parent.orderDTO.listBuyOrders) {
					OrderProductRow row = (OrderProductRow) tbProducts
							.getRowAt(i);
					String note = "";
					if (!row.edtNote.getText().equals("")) {
						note = row.edtNote.getText().toString();
					}
					String changePrice = "";
					if (!row.edtChangePrice.getText().equals("")) {
						changePrice = row.edtChangePrice.getText().toString();
					}
					String lotDate = "";
					if (!row.tvDate.getText().equals("")) {
						lotDate = row.tvDate.getText().toString();
					}

					if (dto.orderDetailDTO != null) {
						String orderID = "";
						String staffid = "" + staffId;
						String productid = ""
								+ dto.orderDetailDTO.productId;
						String customerID = "0";
						if (orderDTO != null) {
							if (orderDTO.orderInfo != null) {
								if (orderDTO.orderInfo.customerId > 0) {
									customerID = ""
											+ orderDTO.orderInfo.customerId;
								}
							}
						}
						String quanti = ""
								+ (int) dto.orderDetailDTO.quantity;
						String notePrice = changePrice;
						if (i > 0) {
							result += ",";
						}
						result += "{\"ORDER_ID\":\"" + orderID
								+ "\",\"STAFF_ID\":\"" + staffid
								+ "\",\"PRODUCT_ID\":\"" + productid
								+ "\",\"CUSTOMER_ID\":\"" + customerID
								+ "\",\"QUANTITY\":\"" + quanti
								+ "\",\"PRODUCT_NOTE\":\"" + escapeJson(note)
								+ "\",\"LOT_DATE\":\"" + escapeJson(lotDate)
								+ "\",\"NOTE_PRICE\":\"" + escapeJson(notePrice) + "\"}";
						i++;
					}
				}

				// tham so cktmcombo
				result += " \n] ";
				// CKTMCOMBO is left out entirely when no combo is chosen. Map values are sent, not
				// keys, in HashMap iteration order.
				if (myMap.size() > 0) {
					result += ",\"CKTMCOMBO\":[ \n ";
					String order_promotion = "";
					for (int l = 0; l < myMap.size(); l++) {
						if (l > 0) {
							result += ",";
						}
						order_promotion = myMap.get(myMap.keySet()
								.toArray()[l].toString());
						order_promotion = order_promotion.toString();
						result += "{\"PROMOTION_ID\":\"" + order_promotion
								+ "\"}";
					}
					result += " \n] ";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// tham so note
			result += ",\"Note\":[ \n ";
			String orderType = "";
			// The int addition runs before the string conversion, so index 0 becomes "1", not
			// "01".
			orderType = indexOrderType + 1 + "";
			result += "{\"ORDER_TYPE\":\"" + orderType + "\"}";

			result += " \n] ";
			result += "\t}\n}";

			return result;
		}

		private String escapeJson(String value) {
			StringBuilder sb = new StringBuilder(value.length());
			for (char c : value.toCharArray()) {
				if (c == '"') {
					sb.append("\\\"");
				} else if (c == '\\') {
					sb.append("\\\\");
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}

}
