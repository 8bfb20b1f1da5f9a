package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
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
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.api.APIUtils;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil.QuantityInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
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
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import java.io.InputStream;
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
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Order entry screen for the supervisor activity. It registers itself with the parent as a menu
 * pre-process hook in onCreate and unregisters in onDestroy, so those two calls must stay paired.
 *
 * Order screen fragment for a supervisor: it builds the order form, starts promotion calculation
 * and draws every promotion section from orderDTO.
 *
 * Fragment showing an order for a supervisor: a table of bought products with a total row,
 * promotion rows, and the discount and net totals.
 *
 * Order screen for the supervisor role. It edits one OrderViewDTO, recalculates its totals and
 * sends create or edit requests through SaleController. The isRequesting flag lets only one of
 * those requests be started.
 *
 * This is the supervisor's order screen. Results from the model layer arrive by numeric action
 * code and are dispatched in handleModelViewEvent and handleErrorModelViewEvent.
 *
 * Order screen used from the supervisor flow. All control and dialog callbacks arrive in onEvent
 * as integer codes, and unhandled codes fall through to BaseFragment.
 *
 * Hien thi man hinh danh sach san pham ban order cho kh
 *
 * Supervisor screen that lists displays and display levels, registers or deletes a customer's
 * display level, and shows or recalculates an order. Each server call is its own AsyncTask that
 * posts a {"MESSAGE","PARAMS"} JSON body to ServerPath.API_URL and keeps results in this
 * fragment's fields.
 */
public class SupervisorOrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {
    // parent activity
    SupervisorActivity parent;
    public static final int CREATE_ORDER_FOR_PRESALE = 0;
    public static final int CREATE_ORDER_FOR_VANSALE = 1;
    public static final String DEFAULT_DELIVERY_CODE = "GN01";

    public static final String TAG = OrderView.class.getName();
    /**
     * Launch arguments read in onCreate. gotoFindProductAddToListOrder stores the current orderDTO
     * in this same bundle under "order" and hands the bundle to the product search screen.
     * onCreate replaces orderDTO with that entry whenever it is present, so a fragment built from
     * these arguments resumes the order as it was left.
     */
    public Bundle mBundle;// bundle kem theo
    /**
     * Marker for a missing price. reCalPrice tests incoming prices against the same value -1,
     * written there as a literal. It then sets the matching isPriceNull or isPackagePriceNull flag
     * and stores 0 as the price.
     */
    public static final double NULL_PRICE = -1;
    public static final String NEW_ORDER_TYPE = "PO";
    /**
     * The action codes below are the integers that onEvent switches on. onClick, the row classes
     * and the confirm dialogs often pass the bare numbers instead, for example 6 and 7 for the
     * save confirm or 44 and 45 for the missing-price confirm. A value changed here has to be
     * changed at those call sites too, or the dialogs will trigger a different branch.
     */
    public static final int ACTION_VIEW_PRODUCT = 0;
    public final static int ACTION_VIEW_PROMOTION = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_CHANGE_REAL_ORDER = 3;
    public final static int ACTION_CHANGE_PROMOTION_PRODUCT = 4;
    public final static int ACTION_DELETE_PROMOTION = 5; // huy chuong trinh khuyen
    // mai san pham
    public final static int ACTION_SAVE_ORDER_OK = 6;
    public final static int ACTION_CANCEL_SAVE_ORDER = 7;
    public final static int ACTION_CANCEL_BACK_DEFAULT = 8;
    /**
     * Code 9 closes an open visit log entry (isOr 1 with no end time) and then leaves the screen.
     * When isBackToRemainOrder is set it goes back to the remaining-product list, otherwise only
     * when the order was changed.
     */
    public final static int ACTION_AGRRE_BACK = 9; // ok back
    public final static int ACTION_CANCEL_BACK = 10; // cancel back
    private static final int ACTION_END_VISIT_OK = 11;
    private static final int ACTION_END_VISIT_CANCEL = 12;
    /**
     * Raised when a promotion product quantity is edited in the product promotion table. onEvent
     * caps the value against the promotion group's free quantity and then updates the promotion
     * units, weight and shared per-product totals.
     */
    public final static int ACTION_CHANGE_REAL_QUANTITY_PROMOTION = 13;
    public final static int ACTION_CHANGE_MODE_SAVE_ORDER_OK = 14;
    public final static int ACTION_CANCEL_CHANGE_MODE_SAVE_ORDER = 15;

    public final static int ACTION_CHANGE_PROMOTION_FOR_PROMOTION_ORDER = 16; // doi ct
    // tra
    // khuyen
    // mai
    public final static int ACTION_CHANGE_REAL_MONEY_PROMOTION = 17; // tra khuyen mai
    // dang tien
    public final static int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_ORDER = 18;
    public final static int CONFIRM_EXIT_ORDER_VIEW_CANCEL = 19;
    private static final int CONFIRM_EXIT_ORDER_VIEW_VISIT_OK = 21;
    /**
     * Agreeing to the exit-with-draft dialog passes the menu position, or -1 for the back key, as
     * data; onEvent then saves a draft with it through saveOrderDraft.
     */
    public final static int CONFIRM_DRAFT_ORDER_OK = 22;
    public static final int CONFIRM_PAYMENT_OK = 23;
    public final static int CONFIRM_PAYMENT_CANCEL = 24;
    public final static int CONFIRM_NOT_VALIDATE_PAYMENT_CANCEL = 25;
    public static final int CONFIRM_PAYMENT_FAIL = 28;
    public final static int ACTION_CHANGE_REAL_QUANTITY_RECEIVED = 27;
    public final static int ACTION_VIEW_ORDER_PROMOTION = 26; //xem danh sach (multi list)
    /**
     * Quantity edits in the child rows of accumulation promotions. They are handled like code 13,
     * but the row is located in listPromotionAccumulation by its parent and child index.
     */
    public final static int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_ACCUMULATION = 29;
    public final static int ACTION_DELETE_PROMOTION_ACCUMULATION = 30; //xoa bo
    private static final int CONFIRM_DELETE_ACCUMULATION_OK = 31;
    private static final int CONFIRM_DELETE_ACCUMULATION_CANCEL = 32;
    public final static int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_NEW_OPEN = 33;

    public final static int ACTION_SAVE_PROMOTION_MANUAL = 34;
    public final static int ACTION_CANCEL_PROMOTION_MANUAL = 35;
    public final static int ACTION_SAVE_PROMOTION_CHANGE_QUANTITY = 36;
    public final static int ACTION_CANCEL_PROMOTION_CHANGE_QUANTITY = 37;

    private static final int ACTION_SYN_PROMOTION_OK = 38;
    private static final int ACTION_SYN_PROMOTION_CANCEL = 39;
    /**
     * Quantity typed in the change-number popup. onEvent caps it, updates the shared per-product
     * total while the row still holds its previous quantity, and only then stores the new quantity
     * on the row.
     */
    public final static int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_IN_POPUP = 40;//change quantity

    public final static int ACTION_CHANGE_PRICE = 41;
    public final static int ACTION_CHANGE_PACKAGE_PRICE = 42;

    public static final int CONFIRM_DRAFT_ORDER_CANCEL = 43;
    public final static int ACTION_PROMOTION_PRODUCT_HAS_NO_PRICE  = 44;
    public final static int ACTION_CANCEL_PROMOTION_PRODUCT_HAS_NO_PRICE  = 45;

    /**
     * Confirm and cancel codes of the delete-registered-display dialog opened from
     * btnCalDelDisplay; 49 starts DeleteDisplay and 50 returns without any action.
     */
    public final static int ACTION_DELETE_TB_DISPLAY_REGISTED = 49;
    public final static int ACTION_CANCEL_DELETE_TB_DISPLAY_REGISTED = 50;

    /**
     * Quantity popup for a promotion group whose products share one free quantity.
     * showPopupSetNumPromotionProduct dismisses the old dialog and builds a new one on every call.
     */
    private AlertDialog alertChangeNumPromotionProduct;
    // hop thoai ds CTKM co chiet khau
    AlertDialog alertDiscountPromotionList;
    // hop thoai chon CTKM cho KM don hang
    // view for the popup select promotion program
    AlertDialog alertOrderPromotionList;
    private AlertDialog alertProductDetail;
    /**
     * Show popup to select promotion product
     */
    private AlertDialog alertSelectPromotionProduct;
    Button btClose;
    private Button btSave;
    private Button btSaveAndSend;
    private Button btnChoseKM;
    private TextView tvDeliveryDate;
    // views
    private TextView tvDeliveryTime; // label gio giao hang
    private LinearLayout layoutParent;

    // HEADER promotion product
    private DMSTableView headerPromotionProducts; // danh sach san pham duoc
    // nhan km (header)

    HashMap<Integer, Integer> oldRealOrderMap;
    /**
     * realOrderMap maps product id to the quantity currently set for each member of the promotion
     * group being edited. checkAndGetQuantity sums the other members to cap a new value, and
     * processChooseNewPromotion writes the map back onto the rows. oldRealOrderMap holds the
     * quantities from when the popup opened; closing the popup without OK copies them back onto
     * the products.
     */
    HashMap<Integer, Integer> realOrderMap;

    private TextView tvTextPromotionProduct; // text title khuyen mai cua san
    // pham

    // thong tin don hang
    /**
     * Created eagerly, so onEvent can read orderDTO flags before any order is loaded.
     */
    // du lieu don hang
    public OrderViewDTO orderDTO = new OrderViewDTO();// order DTO

    /**
     * Both flags come from the global system settings, read in onCreateView and again on a refresh
     * broadcast. isShowPrice hides the money totals and turns on the price checks before saving.
     * isEditPrice is passed on to every bought-product row.
     */
    private boolean isEditPrice;
    private boolean isShowPrice;

    /**
     * Cashier id from the launch bundle. It is copied to the customer when non-empty, and to
     * orderInfo.cashierId by requestCreateOrder.
     */
    String cashierStaffId;
    private AlertDialog alertRemindDialog = null;
    /**
     * -1 marks "no position yet" until onCreateView reads the profile's GPS info.
     * -1 means no position yet. Any value at or below 0 triggers relocating when priorities load.
     */
    private double lat = -1;
    private double lng = -1;
    // dung de chong 2 request (+_+)
    private boolean isRequesting = false;
    /**
     * Passed to every row, so all rows use the same stock-check mode.
     */
    // co kiem tra ton kho tong hay khong
    private boolean isCheckStockTotal = true;
    /**
     * Set by the final save (code 6) when the order still had approved -1, that is, a draft being
     * sent for real. On error the handlers put approved back to -1. On a successful edit the order
     * is finished like a newly created one instead of simply going back.
     */
    private boolean isDraftOrder = false;//order draft
    /**
     * Read only on the close and payment paths. When true, those paths go back one screen instead
     * of finishing the visit through handleAfterCreateOrder.
     */
    private boolean isWrongPromotionOrder = false;

    /**
     * Order mode. It is 0 when cbOrder is checked: the presale layout with delivery date and
     * priority is shown and btSave is hidden. It is 1 when the box is unchecked and the van lock
     * allows it. Mode 1 turns on the stock warnings, the debt-limit confirmation, the payment
     * popup after save and the per-row stock edit states.
     */
    private int orderType;// 0 tao don hang, 1 sua don hang

    // khi chon smart Product
    private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
    /**
     * The promotion row whose change popup or quantity popup is open; listProductChange holds the
     * products of its group. showPopupChangePromotionProduct and calculateQuantity replace both,
     * and the popups and processChooseNewPromotion read them.
     */
    private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
    /**
     * Read only by the two promotion list popups, which fill their tables when it is true.
     */
    boolean isRefresh = true;

    Button btPaidDebt;
    private CheckBox cbKeyShop;
    // Khai bao control
    private CheckBox cbOrder;
    /**
     * Customer list item from the launch bundle. onCreate copies its channel type code and name
     * onto the order's customer when it and its customer are present.
     */
    private CustomerListItem customerItem;
    TextView tvKeyShopPromotion;
    /**
     * Set when an order is loaded. The next priority selection puts the loaded delivery date and
     * time back on screen and clears the flag. Without it, that selection would overwrite
     * orderDTO's delivery with the defaults of the chosen priority.
     */
    boolean firstTimeGetOrder;
    LinearLayout linearLayout;

    private TextView tvDisplay_LevelDisplay;

    /**
     * Level names for the level spinner in the register-display popup. ListDisplayLevel fills this
     * array together with the id array below, so position i of one matches position i of the
     * other.
     */
    private String[] mArrayListDisplayLevelName;

    private String[] mArrayListDisplayLevelId;

    private Spinner spDisplayLevel;

    /**
     * Rows parsed from a display or display-level response. Each element is a bare
     * SupervisorOrderView used only to carry the id and name fields declared below, and is never
     * shown.
     */
    private ArrayList<SupervisorOrderView> mDisplayList;
    /**
     * Display names, filled by ListDisplay together with the id array at the same positions. The
     * brand spinner shows the names, and indexListDisplayId picks the id sent by RegisterDisplay
     * and ListDisplayLevel.
     */
    private String[] mArrayListDisplayName;
    private Spinner spinnerPriority;

    private String[] mArrayListDisplayId;
    private Spinner spBrandDisplay;
    /**
     * Id and name slots that are set only on the holder instances built by the two parse methods.
     */
    private String displayListId;
    private String displayListName;
    private String displayListLevelId;
    private String displayListLevelName;
    String deliveryId;
    /**
     * The customer's registered display, read by DisplayShop from the first row of its response.
     * DeleteDisplay sends dispplayId and displayLevelId, and the btnCalPromotion branch of onClick
     * reads the two names.
     */
    private String displayLevelId;
    private String displayLevelName;
    private String dispplayId;
    private String displayName;
    private VNMEditTextClearable edLevelDisplay;
    VNMEditTextClearable etChietKhau;
    VNMEditTextClearable etThanhToan;
    private HeaderOrderInfo infoOrder; // header order info
    /**
     * Spinner positions in the register popup. Each handler in initPopup sets the name index and
     * id index of a pair to the same position. They start at 0.
     */
    private int indexListDisplayName = 0;
    private int indexListDisplayId = 0;
    private int indexListDisplayLevelName = 0;
    private int indexListDisplayLevelId = 0;
    // vi tri menu khi luu don nhap
    private int indexMenu = -1;
    /**
     * Lets processCalPromotion show the choose-product message when nothing can be calculated.
     * Switching cbOrder clears it for one calculation, and processCalPromotion sets it back to
     * true when it ends.
     */
    private boolean showPopupChooseProduct = true;
    /**
     * Set by onBackPressed when a confirm dialog was opened. After a draft save succeeds, a true
     * value runs handleAgreeBack and is cleared.
     */
    private boolean showBackPopup;

	private LinearLayout llPromotionProducts;
    PopupWindow popupWindow;
    private DMSTableView tbProducts; // table listproducts
    // buttons
    private Button btAddBill;
    // button control
    private Button btClosePopupPrograme;
    private DMSTableView tbPromotionProducts; // danh sach san pham duoc
    // nhan
    // KM
    // (layout)
    private DMSTableView tbProductPromotionList;
    // Popup chon CT
    private DMSTableView tbPromotionListView;

    private Button btClosePopupProgrameChangeNum;
    private Button btOKPopupProgrameChangeNum;
    private DMSTableView tbProductPromotionListChangeNum;
    private Button btnCalPromotion;
    /**
     * Routing id from the launch bundle, written into orderInfo.routingId when a new order is
     * created.
     */
    private long routingId = 0;
    /**
     * apParamId of the priority whose value is "A", taken from the priority list in
     * GET_COMMON_DATA_ORDER. requestCreateOrder treats an order with this priority as delivered at
     * its order date, and checkOrderBeforeSave forces this priority for mode 1 orders.
     */
    private long PRIORITY_NOW_VALUE = 0;// gia tri priority == Now
    // ds san pham
    private TextView tvTextTitleListProduct; // text title ds san pham
    /**
     * Result of the key shop check for the customer. initView and that check's response use it to
     * show or hide cbKeyShop.
     */
    private boolean isHaveKeyShop = false; // don duoc khai bao se la Key Shop
    private TextView tvTextTime;
    private TextView tvTotalAmount; // tong tien
    private TextView tvTotalAmountBeforeDiscount;
    private TextView tvTotalAmountVansales;
    // tong so tien khuyen mai
    private TextView tvTotalDiscountAmount;
    TextView tvTotalMoney;
    TextView tvRemain;
    private TextView tvCTKMCode;
    private TextView tvCTKMName;
    private TextView tvMessageCheckQuantityReceive; // message cho so
    // san
    // pham
    // moi
    // duoc
    // nhan
    //area promotion accumulation
    private LinearLayout llPromotionAccumulation;
    private DMSTableView tbListPromotionAccumulation;
    //area promotion order
    private LinearLayout llPromotionKeyShop;
    private LinearLayout llPromotionNewOpen;
    private LinearLayout llOrderPresale;
    private LinearLayout llPromotionOrder; // header khuyen mai don hang
    // (quay hang)
    private DMSTableView tbListPromotionOrder; // list promotion cho order
    private DMSTableView tbListPromotionKeyShop;
    private DMSTableView tbListPromotionNewOpen;

    /**
     * Shop id string from the launch bundle, sent with the order load and promotion detail
     * requests.
     */
    String shopId = "";
    private Button btnCalRegisDisplay;
    private Button btnCalDelDisplay;
    private Button btnOrderAgain;
    private EditText edtNote;

    /**
     * Handles of the background tasks, kept so each started task stays referenced by the fragment.
     */
    private CalPromotionTask mCalPromotionTask;
    private DeleteDisplay mDeleteDisplay;
    private DisplayShop mDisplayShop;
    private ListDisplay mListDisplay;
    private ListDisplayLevel mListDisplayLevel;
    private RegisterDisplay mRegisterDisplay;
    private ViewOrderTask mViewOrderTask;
    /**
     * Promotion result map. ViewOrderTask or CalPromotionTask fill it in the background through
     * APIUtils.parseCalPromotionMsg, and the two render methods read it on the UI thread. Keys 1
     * to 5, 11 and 20 hold fixed lists. The entries after the first seven keys, in key order, are
     * changeable promotion groups.
     */
    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;
    /**
     * Outcome of the last delete or register call: STATUS parsed to an int and the MES text. Both
     * are written in doInBackground and shown in onPostExecute.
     */
    private String mesDelDisplay;
    private String mesResgisDisplay;
    private int statusDelDisplay;
    private int statusRegisDisplay;
    private int mutiplier;
    // tong ket tien
    private OrderProductRow productTotalRow;

    ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
    boolean isRefreshView = false;
    /**
     * Window of the change-number popup; the custom keyboard is shown over it for
     * SHOW_KEYBOARD_CUSTOM_UPPER_VIEW events.
     */
    Window keyboardWindowCurrent = null;
    TextView tvCTKMCodeChangeNum = null;
    TextView tvCTKMNameChangeNum = null;
    boolean isShowing = false;
    String ck = "";
    String tt = "";
    /**
     * Payment discount and paid amount, parsed and rounded from etChietKhau and etThanhToan by
     * calRemain, then copied onto orderDTO by calPayment.
     */
    double chietKhau = 0.0;
    double thanhToan = 0.0;

    /**
     * Wraps viewData as the fragment arguments, which onCreate reads back into orderDTO.
     */
    public static SupervisorOrderView newInstance(Bundle viewData) {
        SupervisorOrderView frag = new SupervisorOrderView();
        frag.setArguments(viewData);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the orderDTO it holds, when the activity is re-created.
        this.setRetainInstance(true);
        // The fragment only works inside SupervisorActivity; any other host makes this cast throw
        // ClassCastException.
        parent = (SupervisorActivity) this.getActivity();
        parent.addPreProcessSwitchMenu(this);
        mBundle = getArguments();
        if (mBundle != null) {
            // The "state" value selects how the order is opened: 0 is a new order, 2 an order
            // built from a customer PO whose id is in "orderId", and any other value an existing
            // sale order whose id is in "orderId". Without the key the state is 1.
            orderDTO.stateOrder = mBundle.getInt("state", 1);
            if (orderDTO.stateOrder == 0) {
                // isOr "0" gives isVisitPlan 1 and any other number gives 0. A non-numeric value
                // throws NumberFormatException.
                orderDTO.orderInfo.isVisitPlan = Integer.parseInt(mBundle.getString("isOr", "0")) != 0 ? 0 : 1;
            } else if (orderDTO.stateOrder == 2) {
                orderDTO.orderInfo.fromPOCustomerId = Long.parseLong(mBundle.getString("orderId", "0"));
            } else {
                orderDTO.orderInfo.saleOrderId = Long.parseLong(mBundle.getString("orderId", "0"));
            }
            orderDTO.beginTimeVisit = DateUtils.now();
            // cusID must be present and numeric, since Long.parseLong throws on null or on text.
            orderDTO.customer.setCustomerId(Long.parseLong(mBundle.getString("cusID")));
            orderDTO.customer.setCustomerName(mBundle.getString("cusName"));
            orderDTO.customer.setAddress(mBundle.getString("customer add"));
            orderDTO.customer.setCustomerTypeId(mBundle.getInt("cusTypeID"));
            // Cashier and delivery staff ids are copied onto the customer only when the bundle
            // holds a non-empty value.
            cashierStaffId = mBundle.getString("cashierStaffId");
            if (!StringUtil.isNullOrEmpty(cashierStaffId)) {
                orderDTO.customer.setCashierStaffID(cashierStaffId);
            }
            deliveryId = mBundle.getString("deliveryId");
            routingId = mBundle.getLong("routingId");
            if (!StringUtil.isNullOrEmpty(deliveryId)) {
                orderDTO.customer.setDeliverID(deliveryId);
            }

            // The customer code is set only when the bundle has one, so an absent key leaves the
            // DTO's value.
            String cusCode = mBundle.getString("cusCode");
            if (cusCode != null) {
                orderDTO.customer.setCustomerCode(cusCode);
            }
            // When true, leaving this screen sends a broadcast to the remaining-product view and
            // pops one extra screen.
            orderDTO.isBackToRemainOrder = mBundle
                    .getBoolean("hasRemainProduct", false);
            // Runs after setCustomerId, so orderInfo gets the id just parsed.
            orderDTO.orderInfo.customerId = orderDTO.customer.customerId;
            shopId = mBundle.getString("shopId");
            orderDTO.staffId = mBundle.getInt("staffId");
            // Optional extras: the customer list item, the product list and the brand search data
            // are only passed on later, so any of them may be null.
            customerItem = (CustomerListItem) mBundle
                    .getSerializable("CustomerListItem");
            if (customerItem != null && customerItem.aCustomer != null) {
                orderDTO.customer.channelTypeCode = customerItem.aCustomer.channelTypeCode;
                orderDTO.customer.channelTypeName = customerItem.aCustomer.channelTypeName;
            }

            listDTO = (ListFindProductSaleOrderDetailViewDTO) mBundle
                    .getSerializable("LIST_PRODUCT");
            lstInfoSearch = (AutoCompleteFindProductSaleOrderDetailViewDTO) mBundle
                    .getSerializable("LIST_BRAND");
            // A saved order in the arguments replaces orderDTO as a whole. Every field filled
            // above from the other keys is then dropped in favour of the saved one.
            if(mBundle.getSerializable("order") != null){
                orderDTO = (OrderViewDTO) mBundle.getSerializable("order");
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by the base class for v, not v itself, is the one initView searches
        // and the one returned to the framework.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_order_view, null);
        isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
        isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
        View view = super.onCreateView(inflater, v, savedInstanceState);
        layoutParent = (LinearLayout)v.findViewById(R.id.llAllLayout);
        // Replaces the -1 defaults with the profile's last known position. GET_COMMON_DATA_ORDER
        // restarts locating when either value is still 0 or less.
        lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
        // Builds the permission map for the supervisor order form when the inherit type is 2, and
        // for the sales staff form otherwise. This happens before initView looks up controls and
        // sets their state through PriUtils with their permission keys.
        if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
            // quyen cho button tren form
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_DSDONHANG_TAODONHANG);
        } else {
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_TAODONHANG);
        }
        initView(view);
        // Starts the display list and customer display requests. They run in the background and
        // write their results into this fragment's display fields.
        getListDisplay();
        getDiplayShop();

        hideHeaderview();
        parent.setTitleName(StringUtil
                .getString(R.string.TITLE_VIEW_ORDER));
        // isFirstInit is true on the first show. Leaving for the product search or a promotion
        // detail clears it, so coming back skips the loads below and onResume redraws from
        // orderDTO instead.
        if (orderDTO.isFirstInit) {
            if (orderDTO.stateOrder == 0) {
                // A new order gets its header fields from the profile and is drawn at once. Saved
                // orders and POs are drawn when the controller's reply reaches
                // handleModelViewEvent.
                initData();
                showInfoOnView();
            } else {
                isRefreshView = false;
                if (orderDTO.stateOrder == 1 || orderDTO.stateOrder == 3) {
                    getOrderForEdit(orderDTO.orderInfo.saleOrderId + "");
                } else if (orderDTO.stateOrder == 2) {
                    getPO(orderDTO.orderInfo.fromPOCustomerId + "");
                }
            }
            // handleModelViewEvent ignores the debit reply; the priority list reply fills the
            // spinner and sets the default priority.
            getCustomerDebit();

            getCommonData("ORDER_PIRITY", orderDTO.orderInfo.customerId);

            // thong tin khach hang dang ghe tham
            ActionLogDTO actionTime = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
            // For a new order, the menu shows the customer of a finished visit log entry. For
            // other states, the status bar shows the customer of a visit that is still open, or is
            // hidden.
            if (orderDTO.stateOrder == 0) {
                if (actionTime != null && actionTime.objectType.equals("0") && !StringUtil.isNullOrEmpty(actionTime.endTime)) {
                    parent.initCustomerNameOnMenuVisit(actionTime.aCustomer.customerCode, actionTime.aCustomer.customerName);
                }
            } else {
                if (actionTime != null && actionTime.objectType.equals("0") && StringUtil.isNullOrEmpty(actionTime.endTime)) {
                    parent.setStatusVisible(StringUtil.getString(R.string.TEXT_VISITING)
                            + " : " + actionTime.aCustomer.customerName + " - " + actionTime.aCustomer.customerCode + " ", View.VISIBLE);
                } else {
                    parent.setStatusVisible("", View.GONE);
                }
            }
        }

        // In state 4, when isFirst is set, a read-only order is shown: choosing, adding and
        // calculating are disabled, save-and-send is hidden and the reorder button is widened. In
        // every other case the reorder button is hidden and shrunk to width 1. btnChoseKM is
        // disabled either way.
        if (orderDTO.stateOrder == 4 && isFirst) {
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

        }
        // Draws whatever orderDTO holds now. The load replies and ViewOrderTask redraw again when
        // they arrive.
        layoutOrder();
        // Asks for the order view detail of orderInfo.saleOrderId, using the managed shop id and
        // the inherit staff id. On success renderLayoutViewOrder replaces the bought products and
        // promotions and redraws.
        mViewOrderTask = new ViewOrderTask(this,GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        mViewOrderTask.execute();
        return view;
    }

    @Override
    public void onResume() {
        // Runs after returning from the product search or a promotion detail, when isFirstInit is
        // false. It redraws from orderDTO, restores the delivery texts, sets isFirstInit back to
        // true and refreshes the buttons and the priority spinner.
        super.onResume();
        enableMenuBar(this);
        if (!orderDTO.isFirstInit) {
            layoutOrder();
            tvDeliveryDate.setText(orderDTO.deliveryDate);
            tvDeliveryTime.setText(orderDTO.deliveryTime);
            orderDTO.isFirstInit = true;
            checkEnableButton();
            displayListPriority();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(parent != null){
            parent.showTitleDraftOrder();
            parent.removePreProcessSwitchMenu(this);
        }
    }

    /**
     * Throwaway instance built by ListDisplay and ListDisplayLevel in the background. It is used
     * only to call the parse methods that build holder rows.
     */
    private SupervisorOrderView supervisorOrderView;


	private void initView(View v) {

		// header order info
		infoOrder = (HeaderOrderInfo) v.findViewById(R.id.headerOrderInfo);

		// Controls fetched through PriUtils carry a permission key, and their click listener is
		// also attached through PriUtils rather than directly.
		btAddBill = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btAddBill,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THEMHANG);
		PriUtils.getInstance().setOnClickListener(btAddBill, this);

		btnCalPromotion = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnCalPromotion,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TINHKHUYENMAI);
		PriUtils.getInstance().setOnClickListener(btnCalPromotion, this);


		// danh sach san pham
		tvTextTitleListProduct = (TextView) v
				.findViewById(R.id.tvTextTitleListProduct);
		tbProducts = (DMSTableView) v.findViewById(R.id.tbProducts);

		tvTextPromotionProduct = (TextView) v
				.findViewById(R.id.tvTextPromotionProduct);
		llPromotionProducts = (LinearLayout) v
				.findViewById(R.id.llPromotionProducts);
		headerPromotionProducts = (DMSTableView) v
				.findViewById(R.id.headerPromotionProducts);
		// Empty promotion tables show no placeholder row.
		headerPromotionProducts.setShowNoContent(false);
		tbPromotionProducts = (DMSTableView) v
				.findViewById(R.id.tbPromotionProducts);
		tbPromotionProducts.setShowNoContent(false);

		// tong tien
		tvTotalAmount = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvTotalAmount,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);

		// Reorder and choose-promotion buttons; onCreateView sets their state once the order state
		// is known.
		btnOrderAgain = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnOrderAgain,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATLAI);

		btnChoseKM = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnChoseKM,
				PriHashMap.PriControl.NVBH_DEVICE_NEXT_INFOR_REPORT_LOST);

		btSaveAndSend = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btSaveAndSend,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUUVACHUYEN);
		PriUtils.getInstance()
				.setOnClickListener(btSaveAndSend, SupervisorOrderView.this);

		PriUtils.getInstance().findViewById(
				v, R.id.tvTpriority,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);

		spinnerPriority = (Spinner) PriUtils.getInstance().findViewById(v,
				R.id.spinnerPriority,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_MUCDOKHAN);
		PriUtils.getInstance().setOnItemSelectedListener(spinnerPriority,
				SupervisorOrderView.this);

		tvTextTime = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvTextTime,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		tvDeliveryDate = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvDeliveryDate,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		PriUtils.getInstance().setOnClickListener(tvDeliveryDate,
				SupervisorOrderView.this);
		tvDeliveryTime = (TextView) PriUtils.getInstance().findViewById(v,
				R.id.tvDeliveryTime,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		PriUtils.getInstance().setOnClickListener(tvDeliveryTime,
				SupervisorOrderView.this);

		// Both display buttons share one permission key. They start disabled at half alpha, and
		// the btnCalPromotion branch of onClick enables them.
		btnCalRegisDisplay = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnCalRegisterDisplay,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
		PriUtils.getInstance().setOnClickListener(btnCalRegisDisplay,
				SupervisorOrderView.this);

		btnCalDelDisplay = (Button) PriUtils.getInstance().findViewById(v,
				R.id.btnCalViewDisplay,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DANGKITB);
		PriUtils.getInstance().setOnClickListener(btnCalDelDisplay,
				SupervisorOrderView.this);

		// disable gian trung bay
		btnCalRegisDisplay.setAlpha(0.5f);
		btnCalRegisDisplay.setEnabled(false);
		btnCalDelDisplay.setEnabled(false);
		btnCalDelDisplay.setAlpha(0.5F);

		if (orderDTO.stateOrder == 1) {
			btnCalDelDisplay.setAlpha(0.5F);
			btnCalDelDisplay.setEnabled(false);
			btnCalRegisDisplay.setAlpha(0.5f);
			btnCalRegisDisplay.setEnabled(false);
		}

		tvTotalAmountVansales = (TextView) PriUtils.getInstance()
				.findViewByIdGone(v, R.id.tvTotalAmountVansales,
						PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);

		btSave = (Button) PriUtils.getInstance().findViewByIdGone(v,
				R.id.btSave, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_LUU);
		PriUtils.getInstance().setOnClickListener(btSave,
				SupervisorOrderView.this);

		// The order-type checkbox: checked means mode 0 and unchecked mode 1. Its click handler
		// switches the layout and recalculates promotions.
		cbOrder = (CheckBox) PriUtils.getInstance().findViewById(v,
				R.id.cbOrder, PriHashMap.PriControl.NVBH_BANHANG_DONHANG_DATHANG);
		PriUtils.getInstance().setOnClickListener(cbOrder,
				SupervisorOrderView.this);

		// The key shop box mirrors orderDTO.isKeyShop. It is visible only when isHaveKeyShop is
		// true, and on a first creation that flag is still false until the key shop check answers.
		cbKeyShop = (CheckBox) PriUtils.getInstance().findViewById(v,
				R.id.cbKeyShop,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_KEYSHOP);
		PriUtils.getInstance().setOnClickListener(cbKeyShop,
				SupervisorOrderView.this);

		cbKeyShop.setChecked(orderDTO.isKeyShop);
		cbKeyShop.setVisibility(isHaveKeyShop ? View.VISIBLE : View.GONE);

		llOrderPresale = (LinearLayout) v.findViewById(R.id.llOrderPresale);

		// hide gia tri cua don hang neu khong xem dc gia
		if (!isShowPrice) {
			// Without the price permission the net total stays hidden for the whole session. The
			// vansale total is enabled again only when isShowPrice is true.
			tvTotalAmount.setVisibility(View.GONE);
			tvTotalAmountVansales.setVisibility(View.GONE);
		}

		// set status view
		if (orderDTO.isFirstInit) {
			// don hang moi
			orderType = 0;
		}

		// Mode 0 layout: the vansale total and btSave are hidden, the presale block is shown and
		// the box is checked. A loaded order that is not a draft (approved other than -1) cannot
		// change mode, so the box is disabled.
		if (orderType == 0) {
			PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);

			PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
			llOrderPresale.setVisibility(View.VISIBLE);
			cbOrder.setChecked(true);
			

			if((orderDTO.stateOrder != 0 && orderDTO.orderInfo.approved != -1)){
				PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
			}
		} else {
			if (isShowPrice) {
				PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.ENABLE);
			}
			PriUtils.getInstance().setStatus(btSave, PriUtils.ENABLE);
			
			llOrderPresale.setVisibility(View.GONE);
		}

		// promotion custommer
		llPromotionOrder = (LinearLayout) v.findViewById(R.id.llPromotionOrder);
		// Sections for order, accumulation, new-open and key shop promotions. Each has its own
		// table, which displayPromotion clears and refills.
		tbListPromotionOrder = (DMSTableView) v
				.findViewById(R.id.tbListPromotionOrder);
		tbListPromotionOrder.setShowNoContent(false);

		llPromotionAccumulation = (LinearLayout) v
				.findViewById(R.id.llPromotionAccumulation);
		tbListPromotionAccumulation = (DMSTableView) v
				.findViewById(R.id.tbListPromotionAccumulation);
		tbListPromotionAccumulation.setShowNoContent(false);
		llPromotionNewOpen = (LinearLayout) v
				.findViewById(R.id.llPromotionNewOpen);
		tbListPromotionNewOpen = (DMSTableView) v
				.findViewById(R.id.tbListPromotionNewOpen);
		tbListPromotionNewOpen.setShowNoContent(false);

		llPromotionKeyShop = (LinearLayout) v
				.findViewById(R.id.llPromotionKeyShop);
		tbListPromotionKeyShop = (DMSTableView) v
				.findViewById(R.id.tbListPromotionKeyShop);
		tbListPromotionKeyShop.setShowNoContent(false);
		tvKeyShopPromotion = (TextView) v.findViewById(R.id.tvKeyShopPromotion);

		// them luong hien thi khuyen mai tat ca
		tvTotalAmountBeforeDiscount = (TextView) PriUtils.getInstance()
				.findViewById(v, R.id.tvTotalAmountBeforeDiscount,
						PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);
		// The before-discount and discount totals share the total amount's permission key.
		tvTotalDiscountAmount = (TextView) PriUtils.getInstance().findViewById(
				v, R.id.tvTotalDiscountAmount,
				PriHashMap.PriControl.NVBH_BANHANG_DONHANG_TONGTIEN);

		// Message line for missing received quantities, filled by
		// validatePromotionQuantityReceived after a calculation.
		tvMessageCheckQuantityReceive = (TextView) v
				.findViewById(R.id.tvMessageCheckQuantityReceive);
	}

	private void initData() {
		// Fills the header of a new order from the logged-in profile: creator, approved 0, source
		// 2, inherited shop and staff, and the order, create, account and delivery dates. The
		// account date keeps only the yyyy-MM-dd part of the order date.
		orderDTO.orderInfo.createUser = GlobalInfo.getInstance().getProfile()
				.getUserData().getUserCode();
		orderDTO.orderInfo.approved = 0;
		orderDTO.orderInfo.orderSource = 2;
		// The inherited shop id must be numeric, or Integer.parseInt throws.
		orderDTO.orderInfo.shopId = Integer.parseInt(GlobalInfo.getInstance()
				.getProfile().getUserData().getInheritShopId());
		orderDTO.orderInfo.shopCode = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopCode();
		orderDTO.orderInfo.staffId = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId();
		orderDTO.staffId = orderDTO.orderInfo.staffId;
		orderDTO.orderInfo.orderDate = DateUtils.now();
		orderDTO.orderInfo.createDate = orderDTO.orderInfo.orderDate;
		orderDTO.orderInfo.accountDate = DateUtils.convertFormatDate(
				orderDTO.orderInfo.orderDate, "yyyy-MM-dd HH:mm:ss",
				"yyyy-MM-dd");
		orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.orderDate;

		// A new order cannot be saved until a promotion calculation has run.
		enableButtonSave(false);
	}

	private void initPopup(View v) {
		// The brand spinner picks the display: both display indexes follow the position, and the
		// level list for that display is fetched again. Android also reports the initial
		// selection, so opening the popup fetches the levels of the preselected display.
		spBrandDisplay = (Spinner) v.findViewById(R.id.spBrandDisplay);
		spBrandDisplay
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						indexListDisplayName = position;
						indexListDisplayId = position;
						spBrandDisplay.setSelection(indexListDisplayName);
						getDiplayLevel();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// The level spinner only records the chosen position in both level indexes;
		// RegisterDisplay reads them when the success button is pressed.
		spDisplayLevel = (Spinner) v.findViewById(R.id.spDisplayLevel);
		spDisplayLevel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						indexListDisplayLevelName = position;
						indexListDisplayLevelId = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		edLevelDisplay = (VNMEditTextClearable) v
				.findViewById(R.id.edLevelDisplay);
	}

	/**
	 * tinh toan khuyen mai cho don hang
	 */
	private void calPromotion() {
		// Guarded by isRequesting. The first call shows the progress dialog, sets the flag and
		// starts CalPromotionTask with the managed shop id and the inherit staff id. A call made
		// while one is running only sends a server log naming the customer code.
		if (!isRequesting) {
			if (parent != null) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), true);
			}

			isRequesting = true;
			Bundle data = new Bundle();
			data.putSerializable("order", orderDTO);

			mCalPromotionTask = new CalPromotionTask(SupervisorOrderView.this,
					GlobalInfo.getInstance().getProfile().getUserData()
							.getShopManaged().shopId, GlobalInfo.getInstance()
							.getProfile().getUserData().getInheritId());
			mCalPromotionTask.execute((Void) null);
		} else {
			ServerLogger.sendLog("calPromotion",
					"calPromotion lan 2, KH: " + orderDTO.customer.getCustomerCode(),
					2);
		}
	}
	
	/**
	 * tinh khuyen mai khi co chung trinh tu dong tinh toan cho sp
	 */
	private void calculatePromotionProduct(ArrayList<OrderDetailViewDTO> autoPromotionProduct) {
		// Keeps the promotion rows already on the order whose programeType is not 0, and records a
		// received-quantity entry for each of types 1, 3, 4 and 5. It then rebuilds the list as
		// those kept rows followed by the automatic rows from the server. Example: kept A (type 1)
		// and B (type 2) with server rows C and D give A, B, C, D, plus one new entry for A.
		ArrayList<OrderDetailViewDTO> promotionNotAutomatic = new ArrayList<OrderDetailViewDTO>();
		for (OrderDetailViewDTO detail : orderDTO.listPromotionOrders) {
			if (detail.orderDetailDTO.programeType != 0) {
				promotionNotAutomatic.add(detail);
				// Entries are appended without a duplicate check.
				// resetValueBeforeCalculatePromotion clears productQuantityReceivedList before
				// each new calculation.
				if (detail.orderDetailDTO.programeType == 1
						|| detail.orderDetailDTO.programeType == 4
						|| detail.orderDetailDTO.programeType == 3 || detail.orderDetailDTO.programeType == 5) {
					{
						SaleOrderPromotionDTO productQuantityReceived = new SaleOrderPromotionDTO();
						productQuantityReceived.initHTTMQuantityReceived(detail);
						orderDTO.productQuantityReceivedList.add(productQuantityReceived);
					}
				}
			}
		}
		
		// autoPromotionProduct must not be null, since addAll throws on a null collection.
		orderDTO.listPromotionOrders.clear();
		orderDTO.listPromotionOrders.addAll(promotionNotAutomatic);
		orderDTO.listPromotionOrders.addAll(autoPromotionProduct);
	}

	/**
	 * hien thi cac khuyen mai cua don hang va cap nhat tong tien
	 */
	private void displayPromotion() {
		// numSKUPromotion and promotionTotalWeight are rebuilt from zero by the layout methods
		// called below, which add the quantity and weight of each row they draw.
		orderDTO.numSKUPromotion = 0;
		orderDTO.promotionTotalWeight = 0;
		// The header is dropped and drawn again on every call, so the promotion header always
		// matches the current isShowPrice.
		headerPromotionProducts.clearAllDataAndHeader();
		if (!headerPromotionProducts.isHeaderExists()) {
			OrderPromotionRow promotionProductRow = new OrderPromotionRow(
					parent, isShowPrice);
			promotionProductRow.renderHeader();
			headerPromotionProducts.addHeader(promotionProductRow);
		}
		tbPromotionProducts.clearAllData();
		tbListPromotionOrder.clearAllData();
		tbListPromotionAccumulation.clearAllData();
		tbListPromotionNewOpen.clearAllData();
		tbListPromotionKeyShop.clearAllData();
		// Cleared so that each drawing pass starts with no received-quantity entry marked as
		// shown.
		for (SaleOrderPromotionDTO productQuantityReceived : orderDTO.productQuantityReceivedList) {
			productQuantityReceived.isShowed = false;
		}

		// khuyen mai cho san pham
		if (orderDTO.listPromotionOrders.size() > 0) {
			int size = orderDTO.listPromotionOrders.size();
			for (int i = 0; i < size; i++) {
				layoutPromotionForProduct(tbPromotionProducts, i);
			}
		}

		// khuyen mai cho don hang
		if (orderDTO.listPromotionOrder.size() > 0) {
			// Only the first order promotion row may offer a program change. It does so only when
			// change options exist and isHaveOneOrderPromotion is false. The discounts of all rows
			// are summed into orderInfo's discount, so rows of 5,000 and 2,500 give 7,500.
			int size = orderDTO.listPromotionOrder.size();
			double totalDiscount = 0;
			for (int i = 0; i < size; i++) {
				// chi dong dau tien cho phep doi khuyen mai don hang
				if (i == 0 && orderDTO.listPromotionForOrderChange.size() > 0) {
					orderDTO.listPromotionOrder.get(i).showChangePromotionOrder = !orderDTO.isHaveOneOrderPromotion;
				}
				layoutPromotionForOrder(tbListPromotionOrder,
						orderDTO.listPromotionOrder.get(i), i);
				totalDiscount += orderDTO.listPromotionOrder.get(i).orderDetailDTO
						.getDiscountAmount();
			}
			orderDTO.orderInfo.setDiscount(totalDiscount);
			llPromotionOrder.setVisibility(View.VISIBLE);
		} else {
			llPromotionOrder.setVisibility(View.GONE);
		}

		// khuyen mai mo moi
		if (orderDTO.listPromotionNewOpen.size() > 0) {
			int size = orderDTO.listPromotionNewOpen.size();
			for (int i = 0; i < size; i++) {
				layoutPromotionForOrder(tbListPromotionNewOpen,
						orderDTO.listPromotionNewOpen.get(i), i);
			}
			llPromotionNewOpen.setVisibility(View.VISIBLE);
		} else {
			llPromotionNewOpen.setVisibility(View.GONE);
		}

		// khuyen mai tich luy
		if (orderDTO.listPromotionAccumulation.size() > 0) {
			int size = orderDTO.listPromotionAccumulation.size();
			for (int i = 0; i < size; i++) {
				OrderDetailViewDTO detail = orderDTO.listPromotionAccumulation.get(i);
				// A type 5 accumulation row can be deleted only in mode 1 or when the order is in
				// state 3.
				if (detail.promotionType == 5) {
					detail.allowDeleteAccumulation = orderType == 1
							|| orderDTO.stateOrder == 3;
				}
				layoutPromotionForOrder(tbListPromotionAccumulation,
						orderDTO.listPromotionAccumulation.get(i), i);
			}
			llPromotionAccumulation.setVisibility(View.VISIBLE);
		} else {
			llPromotionAccumulation.setVisibility(View.GONE);
		}

		// khuyen mai key shop
		if (!tbListPromotionKeyShop.isHeaderExists()) {
			tbListPromotionKeyShop.addHeader(new OrderPromotionKeyShopRow(
					parent, isShowPrice, this));
		}
		if (orderDTO.listPromotionKeyShop.size() > 0) {
			int size = orderDTO.listPromotionKeyShop.size();
			boolean hasKeyShopPromotion = false;
			for (int i = 0; i < size; i++) {
				OrderDetailViewDTO detail = orderDTO.listPromotionKeyShop.get(i);
				if (detail.orderDetailDTO.getDiscountAmount() > 0
						|| detail.promotionType == 10) {
					layoutPromotionForKeyShop(tbListPromotionKeyShop, detail, i);
					hasKeyShopPromotion = true;
				}
			}
			if (hasKeyShopPromotion) {
				tvKeyShopPromotion.setVisibility(View.VISIBLE);
				llPromotionKeyShop.setVisibility(View.VISIBLE);
			} else {
				tvKeyShopPromotion.setVisibility(View.GONE);
				llPromotionKeyShop.setVisibility(View.GONE);
			}
		} else {
			tvKeyShopPromotion.setVisibility(View.GONE);
			llPromotionKeyShop.setVisibility(View.GONE);
		}

		// The promotion title is hidden only when the product, order, accumulation and new-open
		// lists are all empty; key shop rows are not counted here.
		if (orderDTO.listPromotionOrders.size() == 0
				&& orderDTO.listPromotionOrder.size() == 0
				&& orderDTO.listPromotionAccumulation.size() == 0
				&& orderDTO.listPromotionNewOpen.size() == 0) {
			headerPromotionProducts.clearAllDataAndHeader();
			tvTextPromotionProduct.setVisibility(View.GONE);
		} else {
			llPromotionProducts.setVisibility(View.VISIBLE);
			tvTextPromotionProduct.setVisibility(View.VISIBLE);
		}

		// Net total = amount − order discount − promotion discount, so 100,000 − 7,500 − 2,000
		// gives 90,500.
		orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
				- orderDTO.orderInfo.getDiscount()
				- orderDTO.getPromotionDiscount());
	}

    private void layoutOrder() {
        // The DTO's discount and stock checks run first, so the rows drawn by reLayoutBuyProducts
        // and displayPromotion see their results. The totals are refreshed last because they read
        // the amounts those steps leave. The accumulation stock check runs only for a new order in
        // mode 1.
        this.orderDTO.calculateDiscount();
        this.orderDTO.checkStockTotal();
        this.orderDTO.checkStockTotalSuccess();
        if (orderType == 1 && orderDTO.stateOrder == 0)
            this.orderDTO.checkStockTotalAccumulationProduct();
        reLayoutBuyProducts();
        displayPromotion();
        initTotalPriveVAT();

    }


    /**
     * load danh sach product & promotion
     *
     * @param tbPromotionProducts2
     * @param i
     */
    public void layoutPromotionForProduct(DMSTableView tbPromotionProducts2,
                                          int i) {
        // Stock and actual stock are formatted with the product's conversion factor on every draw,
        // overwriting older texts.
        orderDTO.listPromotionOrders.get(i).remaindStockFormat = GlobalUtil
                .formatNumberProductFlowConvfact(
                        orderDTO.listPromotionOrders.get(i).stock,
                        orderDTO.listPromotionOrders.get(i).convfact);
        orderDTO.listPromotionOrders.get(i).remaindStockFormatActual = GlobalUtil
                .formatNumberProductFlowConvfact(
                        orderDTO.listPromotionOrders.get(i).stockActual,
                        orderDTO.listPromotionOrders.get(i).convfact);

        OrderPromotionRow row = new OrderPromotionRow(
                parent, isShowPrice);
        row.setListner(this);

        // indexParent is the row's position in listPromotionOrders. Row events send it back to
        // find the row, so it must be refreshed whenever that list changes.
        OrderDetailViewDTO dto = orderDTO.listPromotionOrders.get(i);
        dto.indexParent = i;
        orderDTO.numSKUPromotion += dto.orderDetailDTO.quantity;

        // The discount is rounded to a whole number before display and stored back on the row, so
        // 1234.5 becomes 1235.
        double roundTotal = dto.orderDetailDTO.getDiscountAmount();
        roundTotal = Math.round(roundTotal);
        dto.orderDetailDTO.setDiscountAmount(roundTotal);

        // Weight is added through a value formatted to three decimals, so 1.2 plus 0.35 gives
        // 1.55.
        BigDecimalRound bdRound = new BigDecimalRound(StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight));
        bdRound = bdRound.add(new BigDecimal(dto.orderDetailDTO.totalWeight));
        bdRound = bdRound.setScale();
        orderDTO.promotionTotalWeight = bdRound.toDouble();
        dto.orderType = orderDTO.orderInfo.orderType;
        dto.getQuantityReceived(orderDTO.productQuantityReceivedList);
        // Applies in mode 1 for new orders, state 3 or drafts. A row short on stock (stock 0 or
        // below, or the product's total ordered above stock, such as 12 against 10) is marked
        // isEdited 2 when it has a received quantity and 1 otherwise. A row with enough stock and
        // a full received quantity gets its earlier isEdited back.
        if ((orderDTO.stateOrder == 3
                || orderDTO.stateOrder == 0
                || orderDTO.orderInfo.approved == -1)
                && orderType == 1) {
            if (dto.stock <= 0
                    || dto.totalOrderQuantity.orderDetailDTO.quantity > dto.stock) {
                if (dto.isHasQuantityReceived)
                    dto.isEdited = 2;
                else
                    dto.isEdited = 1;
            } else if (dto.isHasQuantityReceived) {
                if ((dto.quantityReceived != null
                        && dto.quantityReceived.quantityReceived == dto.quantityReceived.quantityReceivedMax))
                    dto.isEdited = dto.oldIsEdited;
            }
        }
        row.updateData(dto,
                isCheckStockTotal);
        // Orders that are not new, not in state 3 and not drafts are read-only, so the quantity
        // field is disabled.
        if (orderDTO.stateOrder != 0
                && orderDTO.stateOrder != 3
                && orderDTO.orderInfo.approved != -1) {
            row.etTotal.setEnabled(false);
        }
        tbPromotionProducts2.addRow(row);
    }

    /**
     * load promotionView cho order
     *
     * @param tbListPromotionOrder2
     * @param dto
     * @param i
     */
    private void layoutPromotionForOrder(DMSTableView tbListPromotionOrder2,
                                         OrderDetailViewDTO dto, int i) {
        // Types 1, 2, 4, 5, 7 and 8 get a row of their own. Types 2, 5 and 8 also get one row per
        // child in listPromotionForPromo21, so those three show both. Each child carries
        // indexParent i and indexChild j.
        if (dto.promotionType == 1 || dto.promotionType == 2
                || dto.promotionType == 4 || dto.promotionType == 5
                || dto.promotionType == 7
                || dto.promotionType == 8) {
            if (StringUtil.isNullOrEmpty(dto.remaindStockFormat)) {
                dto.remaindStockFormat = GlobalUtil
                        .formatNumberProductFlowConvfact(dto.stock,
                                dto.convfact);
            }
            if (StringUtil.isNullOrEmpty(dto.remaindStockFormatActual)) {
                dto.remaindStockFormatActual = GlobalUtil
                        .formatNumberProductFlowConvfact(dto.stockActual,
                                dto.convfact);
            }

            OrderPromotionRow row = new OrderPromotionRow(
                    parent, isShowPrice);
            row.setListner(this);

            dto.indexParent = i;
            orderDTO.numSKUPromotion += dto.orderDetailDTO.quantity;

            // The parent's weight is added through a three-decimal BigDecimal rounded half up; the
            // children below add their weight as a plain double.
            BigDecimal bdRound = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight));
            bdRound = bdRound.add(new BigDecimal(dto.orderDetailDTO.totalWeight));
            bdRound = bdRound.setScale(3, RoundingMode.HALF_UP);
            orderDTO.promotionTotalWeight = bdRound.doubleValue();
            dto.orderType = orderDTO.orderInfo.orderType;
            dto.getQuantityReceived(orderDTO.productQuantityReceivedList);
            int size = dto.listPromotionForPromo21.size();
            boolean isFullQuantityReceiveOrder = false;

            // For type 2 or 8 with a received quantity, any child short on stock in mode 1 marks
            // the parent isEdited 2. It also skips the restore of the parent's earlier isEdited
            // below.
            for (int j = 0; j < size; j++) {
                OrderDetailViewDTO dto1 = dto.listPromotionForPromo21.get(j);
                if ((orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)
                        && orderType == 1) {
                    if (dto1.stock <= 0
                            || dto1.totalOrderQuantity.orderDetailDTO.quantity > dto1.stock) {
                        if ((dto.promotionType == 2 || dto.promotionType == 8)
                                && dto.isHasQuantityReceived) {
                            dto.isEdited = 2;
                            isFullQuantityReceiveOrder = true;
                        }
                    }
                }
            }
            if (!isFullQuantityReceiveOrder) {
                if (dto.isHasQuantityReceived) {
                    if ((dto.quantityReceived != null
                            && dto.quantityReceived.quantityReceived == dto.quantityReceived.quantityReceivedMax))
                        dto.isEdited = dto.oldIsEdited;
                }
            }
            // The stock-check mode is passed to every row, so all rows follow isCheckStockTotal.
            row.updateData(dto,
                    isCheckStockTotal);
            if (orderDTO.stateOrder != 0
                    && orderDTO.stateOrder != 3
                    && orderDTO.orderInfo.approved != -1) {
                row.etTotal.setEnabled(false);
            }
            tbListPromotionOrder2.addRow(row);
        }
        if (dto.promotionType == 2 || dto.promotionType == 5
                || dto.promotionType == 8) {

            int size = dto.listPromotionForPromo21.size();
            for (int j = 0; j < size; j++) {
                OrderDetailViewDTO dto1 = dto.listPromotionForPromo21
                        .get(j);
                if (StringUtil.isNullOrEmpty(dto1.remaindStockFormat)) {
                    dto1.remaindStockFormat = GlobalUtil
                            .formatNumberProductFlowConvfact(dto1.stock,
                                    dto1.convfact);
                }
                if (StringUtil.isNullOrEmpty(dto1.remaindStockFormatActual)) {
                    dto1.remaindStockFormatActual = GlobalUtil
                            .formatNumberProductFlowConvfact(
                                    dto1.stockActual, dto1.convfact);
                }
                OrderPromotionRow row = new OrderPromotionRow(
                        parent, isShowPrice);
                row.setListner(this);
                dto1.indexParent = i;
                dto1.indexChild = j;
                orderDTO.numSKUPromotion += dto1.orderDetailDTO.quantity;
                orderDTO.promotionTotalWeight += dto1.orderDetailDTO.totalWeight;
                dto1.orderType = orderDTO.orderInfo.orderType;

                if ((orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)
                        && orderType == 1) {
                    if (dto1.stock <= 0
                            || dto1.totalOrderQuantity.orderDetailDTO.quantity > dto1.stock) {
                        if (dto1.isHasQuantityReceived)
                            dto1.isEdited = 2;
                        else
                            dto1.isEdited = 1;
                    } else if (dto1.isHasQuantityReceived) {
                        if ((dto1.quantityReceived != null
                                && dto1.quantityReceived.quantityReceived == dto1.quantityReceived.quantityReceivedMax))
                            dto1.isEdited = dto1.oldIsEdited;
                    }
                }
                // Type 6 children always stay editable with isEdited 0, whatever the stock check
                // set.
                if (dto1.promotionType == 6) {
                    dto1.isEdited = 0;
                }
                dto1.getQuantityReceived(orderDTO.productQuantityReceivedList);
                row.updateData(dto1,
                        isCheckStockTotal);
                if (orderDTO.stateOrder != 0
                        && orderDTO.stateOrder != 3
                        && orderDTO.orderInfo.approved != -1) {
                    row.etTotal.setEnabled(false);
                }
                tbListPromotionOrder2.addRow(row);
            }
        }
    }

    /**
     * Asks SaleController for the saved order. handleModelViewEvent GET_ORDER_FOR_EDIT copies it
     * into orderDTO, redraws and closes the progress dialog.
     */
    private void getOrderForEdit(String orderId) {
        if (parent != null) {
            parent.showProgressDialog(StringUtil.getString(R.string.loading),
                    true);
        }
        Bundle bunde = new Bundle();
        bunde.putString("order", orderId);
        bunde.putLong("cusID", orderDTO.customer.customerId);
        bunde.putString("shopId", shopId);
        bunde.putString("staffId", orderDTO.staffId + "");
        handleViewEvent(bunde,
                ActionEventConstant.GET_ORDER_FOR_EDIT,
                SaleController.getInstance());
    }

    /**
     * The same request for an order built from a customer PO, answered in GET_PO.
     */
    private void getPO(String fromPOCustomerID) {
        if (parent != null) {
            parent.showProgressDialog(StringUtil.getString(R.string.loading),
                    true);
        }
        Bundle bunde = new Bundle();
        bunde.putString("order", fromPOCustomerID);
        bunde.putLong("cusID",
                orderDTO.customer.customerId);
        bunde.putString("shopId", shopId);
        bunde.putString("staffId", orderDTO.staffId + "");
        handleViewEvent(bunde,
                ActionEventConstant.GET_PO,
                SaleController.getInstance());
    }

    /**
     * Asks for common order data. The first element of the reply is the priority list used by the
     * spinner and by the "now" priority.
     */
    private void getCommonData(String code, long customerId) {
        Bundle bundle = new Bundle();
        bundle.putString("cusID", String.valueOf(customerId));
        bundle.putString("priorityCode", code);
        handleViewEvent(bundle, ActionEventConstant.GET_COMMON_DATA_ORDER,
                SaleController.getInstance());
    }

    private void showInfoOnView() {
        // Draws a new order's bought products. Unlike reLayoutBuyProducts, it adds onto numSKU,
        // totalWeight and the order amount as they stand, keeps rows with quantity 0, recomputes
        // each row's amount and hides the promotion section.
        this.orderDTO.checkStockTotal();
        this.infoOrder.updateData(orderDTO);
        tbProducts.clearAllData();
        if (!tbProducts.isHeaderExists())
            tbProducts.addHeader(new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false));

        int size = orderDTO.listBuyOrders.size();
        for (int i = 0; i < size; i++) {
            if (StringUtil
                    .isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormat)) {
                orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil
                        .formatNumberProductFlowConvfact(
                                orderDTO.listBuyOrders.get(i).stock,
                                orderDTO.listBuyOrders.get(i).convfact);
            }
            if (StringUtil
                    .isNullOrEmpty(orderDTO.listBuyOrders.get(i).remaindStockFormatActual)) {
                orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil
                        .formatNumberProductFlowConvfact(
                                orderDTO.listBuyOrders.get(i).stockActual,
                                orderDTO.listBuyOrders.get(i).convfact);
            }

            OrderProductRow row = new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false);
            OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
            dto.indexParent = i;
            row.setListner(this);
            orderDTO.numSKU += dto.orderDetailDTO.quantity;
            // Each weight is formatted to three decimals before being summed, so 2.5 plus 0.125
            // gives 2.625.
            BigDecimal bdRound = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight));
            bdRound = bdRound.add(new BigDecimal(StringUtil.decimalFormatSymbols("#.###", dto.orderDetailDTO.totalWeight)));
            orderDTO.orderInfo.totalWeight = bdRound.doubleValue();
            // The row amount is recomputed from its quantities and prices before being added to
            // the order amount.
            dto.orderDetailDTO.setAmount(dto.orderDetailDTO.calculateAmountProduct());
            orderDTO.orderInfo.addAmount(dto.orderDetailDTO.getAmount());
            dto.quantity = dto.quantityStr();
            row.updateData(dto, isCheckStockTotal,
                    false);
            tbProducts.addRow(row);
        }

        // The total row is appended last, so product row i stays at table position i for getRowAt.
        productTotalRow = new OrderProductRow(parent, isShowPrice, isEditPrice, false);
        productTotalRow.renderTotalRow(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);
        tbProducts.addRow(productTotalRow);
        // Also resets the order amount to the sum of the row amounts through
        // recalculateAmountOrder.
        initTotalPriveVAT();
        llPromotionProducts.setVisibility(View.GONE);
        tvTextPromotionProduct.setVisibility(View.GONE);
        tvTextTitleListProduct.setVisibility(View.VISIBLE);
        setPriority(orderDTO.orderInfo.priority);
        tvDeliveryDate.setText(orderDTO.deliveryDate);
        tvDeliveryTime.setText(orderDTO.deliveryTime);

    }

    private void reLayoutBuyProducts() {
        // Rebuilds the bought-product table from listBuyOrders. numSKU and the total weight
        // restart at 0 and are summed again from the rows that are kept.
        this.tbProducts.clearAllDataAndHeader();
        orderDTO.numSKU = 0;
        orderDTO.orderInfo.totalWeight = 0;
        this.infoOrder.updateData(orderDTO);
        if (!this.tbProducts.isHeaderExists())
            this.tbProducts.addHeader(new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false));
        for (int i = 0; i < orderDTO.listBuyOrders.size(); i++) {
            OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
            orderDTO.listBuyOrders.get(i).remaindStockFormat = GlobalUtil
                    .formatNumberProductFlowConvfact(
                            orderDTO.listBuyOrders.get(i).stock,
                            orderDTO.listBuyOrders.get(i).convfact);
            orderDTO.listBuyOrders.get(i).remaindStockFormatActual = GlobalUtil
                    .formatNumberProductFlowConvfact(
                            orderDTO.listBuyOrders.get(i).stockActual,
                            orderDTO.listBuyOrders.get(i).convfact);

            // products with zero quantity are dropped from the order
            if (dto.orderDetailDTO.quantity == 0) {
                // After a removal i steps back, so the element that moved into slot i is not
                // skipped. For A(2), B(0), C(3), B is dropped at i 1, and C is then read at i 1
                // and gets indexParent 1.
                orderDTO.listBuyOrders.remove(i);
                i--;
                continue;
            }
            OrderProductRow row = new OrderProductRow(
                    parent, isShowPrice, isEditPrice, false);
            dto.indexParent = i;
            orderDTO.numSKU += dto.orderDetailDTO.quantity;
            BigDecimal bdRound = new BigDecimal(StringUtil.decimalFormatSymbols("#.###", orderDTO.orderInfo.totalWeight));
            bdRound = bdRound.add(new BigDecimal(StringUtil.decimalFormatSymbols("#.###", dto.orderDetailDTO.totalWeight)));
            orderDTO.orderInfo.totalWeight = bdRound.doubleValue();
            // The quantity text is regenerated from the stored numbers so the field matches them.
            dto.quantity = dto.quantityStr();
            row.setListner(this);
            row.updateData(dto, isCheckStockTotal,
                    false);
            // Rows of read-only orders cannot be edited.
            if (orderDTO.stateOrder != 0
                    && orderDTO.stateOrder != 3
                    && orderDTO.orderInfo.approved != -1) {
                row.setIsEdit(false);
            }
            this.tbProducts.addRow(row);
        }
        // The total row is rendered from the order amount as it stands; this method does not
        // recompute row amounts.
        productTotalRow = new OrderProductRow(parent, isShowPrice, isEditPrice, false);
        productTotalRow.renderTotalRow(orderDTO.orderInfo.getAmount(), orderDTO.numSKU);
        this.tbProducts.addRow(productTotalRow);
        tvTextTitleListProduct.setVisibility(View.VISIBLE);
        setPriority(orderDTO.orderInfo.priority);
        tvDeliveryDate.setText(orderDTO.deliveryDate);
        tvDeliveryTime.setText(orderDTO.deliveryTime);

        orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
                - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
    }

    private void initTotalPriveVAT() {
        // The texts are set from the values computed here. recalculateAmountOrder at the end then
        // zeroes the order discount and promotion discount and sets the total to the sum of the
        // row amounts, so code that reads orderInfo after this call sees those reset values.
        orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount()
                - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
        tvTotalAmountBeforeDiscount
                .setText(StringUtil.formatNumber(orderDTO.orderInfo.getAmount()));
        // The discount shown is the order discount plus the promotion discount. The net total is
        // drawn in bold red in both total views.
        tvTotalDiscountAmount.setText(StringUtil
                .formatNumber(orderDTO.orderInfo.getDiscount()
                        + orderDTO.getPromotionDiscount()));
        SpannableObject object = new SpannableObject();
        object.addSpan(StringUtil.formatNumber(orderDTO.orderInfo.getTotal()), ImageUtil.getColor(R.color.RED), Typeface.BOLD);
        StringUtil.display(tvTotalAmount, object.getSpan());
        StringUtil.display(tvTotalAmountVansales, object.getSpan());
        recalculateAmountOrder();
    }

	/**
	 * Click handler for the screen's buttons and fields. Saving passes a chain of checks, and each
	 * may stop at a dialog whose codes come back to onEvent.
	 */
	@Override
	public void onClick(View v) {
		// Adding products is allowed only for new orders, state 3 and drafts.
		if(v == btAddBill){
			GlobalUtil.forceHideKeyboard(parent);
			if (orderDTO != null && orderDTO.orderInfo != null
					&& (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3 || orderDTO.orderInfo.approved == -1)) {
				gotoFindProductAddToListOrder();
			}

		}
		else if (v == btSaveAndSend
				|| v == btSave) {
			// When the distance check fails, saving stops here and the dialog names the customer
			// from the visit action log when there is one.
			if (!checkDistance()) {
						// The message names the customer of the visit log entry when there is one.
						ActionLogDTO al2 = GlobalInfo.getInstance()
								.getProfile().getActionLogVisitCustomer();
						String msg = StringUtil
				.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1)
								+ " "
								+ (al2 != null ? al2.aCustomer.customerCode
								+ " - "
								+ al2.aCustomer.customerName : "")
								+ " "
	+ StringUtil.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
						GlobalUtil
								.showDialogConfirm(
										parent,
										msg,
										StringUtil
												.getString(R.string.TEXT_BUTTON_CLOSE),
										null, false);
			} else {
				// Checks run in this order: in mode 1 a failed total stock check, then in mode 1
				// cancelled change or return promotions, then promotion products with changed
				// quantities, then manual promotions, then promotion products without a price.
				// Only the first that applies shows its dialog, and processSaveOrder runs when
				// none apply.
				String productPromotionHasQuantityManualStr = orderDTO.hasProgramePromotionManual();
				String productPromotionHasQuantityChangeStr = orderDTO.hasPromotionProductChangeQuantity();
				// canh bao vuot ton kho
				if (orderType == 1 && !orderDTO.checkStockTotalSuccess()) {
					// The codes of the products in listLackRemainProduct are joined with ", ".
					// Agreeing (14) switches the order to the other mode and recalculates; denying
					// (15) does nothing.
					Collection<OrderDetailViewDTO> lackProductList = orderDTO.listLackRemainProduct.values();
					ArrayList<String> lackProductListStr = new ArrayList<String>();
					for (OrderDetailViewDTO detailViewDto : lackProductList) {
						lackProductListStr.add(detailViewDto.productCode);
					}

					GlobalUtil.showDialogConfirm(
							this,
							parent,
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", lackProductListStr)),
							StringUtil.getString(R.string.TEXT_AGREE),
							14,
							StringUtil.getString(R.string.TEXT_DENY),
							15, null);

				} else if (orderType == 1 && orderDTO.hasProgramePromotionCancelChangeReturn()) {
					// Only an information dialog; saving stops here.
					GlobalUtil.showDialogConfirm(
							parent,
							StringUtil.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN),
							StringUtil.getString(R.string.TEXT_AGREE), null, true);
				} else if (!StringUtil.isNullOrEmpty(productPromotionHasQuantityChangeStr)) {
					// Agreeing (36) goes on with the manual-promotion and missing-price checks
					// before saving.
					GlobalUtil.showDialogConfirm(
							this,
							"",
							StringUtil.getStringAndReplace(R.string.
									TEXT_CONFIRM_ORDER_HAS_PROMOTION_CHANGE_QUANTITY, productPromotionHasQuantityChangeStr),
									StringUtil.getString(R.string.TEXT_AGREE),
									36,
									StringUtil.getString(R.string.TEXT_DENY),
									37, null);
				} else if (!StringUtil.isNullOrEmpty(productPromotionHasQuantityManualStr)) {
					// Agreeing (34) goes on with the missing-price check before saving.
					GlobalUtil.showDialogConfirm(
							this,
							"",
							StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, productPromotionHasQuantityManualStr),
							StringUtil.getString(R.string.TEXT_AGREE),
							34,
							StringUtil.getString(R.string.TEXT_DENY),
							35, null);
				}else{
					// Agreeing (44) saves anyway; denying (45) does nothing.
					String listPromotionProductMissingPrice = getListPromotionProductMissingPrice();
					if (!StringUtil.isNullOrEmpty(listPromotionProductMissingPrice)) {
						GlobalUtil.showDialogConfirm(
								this,
								"",
								StringUtil.getStringAndReplace(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, listPromotionProductMissingPrice),
								StringUtil.getString(R.string.TEXT_AGREE),
								44,
								StringUtil.getString(R.string.TEXT_DENY),
								45, null);
					}else {
						processSaveOrder();
					}
				}
			}
		} else if (v == btnCalPromotion) {
			// Tinh toan lai CTKM
			processCalPromotion();
			// Quantity maps from an earlier popup are dropped once a new calculation starts. Both
			// display buttons are then enabled, whatever the display fields hold.
			realOrderMap = null;
			if(!StringUtil.isNullOrEmpty(displayLevelName) && !StringUtil.isNullOrEmpty(displayName)){
				btnCalRegisDisplay.setEnabled(true);
				btnCalRegisDisplay.setAlpha(1);

				btnCalDelDisplay.setAlpha(1);
				btnCalDelDisplay.setEnabled(true);
			}else{
					btnCalDelDisplay.setAlpha(1);
					btnCalDelDisplay.setEnabled(true);

					btnCalRegisDisplay.setEnabled(true);
					btnCalRegisDisplay.setAlpha(1);
			}
        }else if (v == tvDeliveryDate) {
            // The picker opens at the date now shown, and onDateSet writes the picked date back
            // through updateDate.
            parent.showDatePickerDialog(tvDeliveryDate.getText().toString(), true, this);
        }
        else if (v == tvDeliveryTime) {
            parent.showTimePickerDialog(this);
        }else if (v.getId() == R.id.btClose) {
			if (alertRemindDialog != null) {
				alertRemindDialog.dismiss();
			}
			if (isWrongPromotionOrder) {
				GlobalUtil.popBackStack(parent);
			} else {
				handleAfterCreateOrder(orderDTO.customer.getCustomerId());
			}
		} else if (v == btClosePopupPrograme) {
			// The picker dialog is built once in showPopupSelectPromotionProduct and only
			// dismissed here.
			if (alertSelectPromotionProduct.isShowing()) {
				alertSelectPromotionProduct.dismiss();
			}
		} else if (v == btClosePopupProgrameChangeNum) {
			if (alertChangeNumPromotionProduct.isShowing()) {
				// Closing without OK restores the old quantities and rechecks stock for the whole
				// order.
				parent.hideKeyboardCustom();
				alertChangeNumPromotionProduct.dismiss();
			}
			// restore the previous quantities of the changed products
			for (OrderDetailViewDTO dto : listProductChange) {
				if (oldRealOrderMap.containsKey(dto.orderDetailDTO.productId)) {
					int oldRealQuantity = oldRealOrderMap.get(dto.orderDetailDTO.productId);
					dto.orderDetailDTO.quantity = oldRealQuantity;
				}
			}
			orderDTO.checkStockTotal();
		} else if (v == btOKPopupProgrameChangeNum) {
			// OK applies the quantities in realOrderMap to the group through
			// processChooseNewPromotion.
			if (alertChangeNumPromotionProduct.isShowing()) {
				parent.hideKeyboardCustom();
				alertChangeNumPromotionProduct.dismiss();
			}
			processChooseNewPromotion();
		} else if (v == cbOrder) {
			// Checking the box selects mode 0. Unchecking selects mode 1 only when
			// checkLockDateValsale allows it; otherwise a dialog is shown, the box is checked
			// again and nothing is recalculated. After a real switch, promotions are recalculated
			// without the choose-product message and a fresh quantity map is started.
			boolean isRecalculate = true;
			if (cbOrder.isChecked()) {
				PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);
				PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
				llOrderPresale.setVisibility(View.VISIBLE);
				orderType = 0;
			} else {
				if (!checkLockDateValsale()) {
					GlobalUtil
							.showDialogConfirm(
									parent,
									StringUtil.getString(R.string.TEXT_LOCK_DATE_VALSALE),
									"OK",
									null, true);
					cbOrder.setChecked(true);
					isRecalculate = false;
				} else {
					if (isShowPrice)
						PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.ENABLE);
					PriUtils.getInstance().setStatus(btSave, PriUtils.ENABLE);
					llOrderPresale.setVisibility(View.GONE);
					orderType = 1;
				}
			}
			if (isRecalculate) {
				showPopupChooseProduct = false;
				processCalPromotion();
				realOrderMap = new HashMap<Integer, Integer>();
			}
		} else if (v == btClose) {
			if (alertProductDetail != null) {
				alertProductDetail.dismiss();
			}
			handleAfterCreateOrder(orderDTO.customer.getCustomerId());
		} else if (v == btPaidDebt) {
			// Payment: both fields are reformatted and parsed. When neither amount is positive,
			// only a notice (25) is shown. Otherwise a confirm opens, whose agree code 23 sends
			// the payment.
			formatSetextPayment(etThanhToan);
			formatSetextPayment(etChietKhau);
			calRemain();
			if (chietKhau <= 0 && thanhToan <= 0) {
				GlobalUtil.showDialogConfirm(
						this,
						parent,
						StringUtil.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
						StringUtil.getString(R.string.TEXT_AGREE),
						25, null, true);
			} else {
				GlobalUtil.showDialogConfirm(
						this,
						parent,
						StringUtil.getString(R.string.TEXT_PAYMENT_CONFIRM),
						StringUtil.getString(R.string.TEXT_AGREE),
						23,
						StringUtil.getString(R.string.TEXT_DENY),
						24, null);
			}
		} else if (v == etChietKhau || v == etThanhToan) {
			// Both payment fields open the custom keyboard over the current window.
			onEvent(ActionEventConstant.SHOW_KEYBOARD_CUSTOM_UPPER_VIEW, etChietKhau, null);
		} else if (v == cbKeyShop) {
			// Toggling key shop recalculates promotions with the new flag and drops the quantity
			// map.
			orderDTO.isKeyShop = cbKeyShop.isChecked();
			processCalPromotion();
			realOrderMap = null;
		} else if (v == btnCalDelDisplay) {
			// Asks before deleting the customer's registered display; agreeing (49) starts
			// DeleteDisplay.
			GlobalUtil
					.showDialogConfirm(
							this,
							"",
							"Bạn muốn xóa trưng bày đã đăng kí!",
							StringUtil.getString(R.string.TEXT_AGREE),
							49,
							StringUtil.getString(R.string.TEXT_DENY),
							50, null);
		} else if (v == btnCalRegisDisplay) {
			// Opens the register-display popup.
			showDialogFilter();
		} else {
			super.onClick(v);
		}
	}

	private void showDialogFilter() {
		// The popup is focusable and sized from the screen, 100 pixels narrower and 200 pixels
		// shorter, so a 1080 by 1920 screen gives 980 by 1720.
		View popupView = parent.getLayoutInflater().inflate(R.layout.dialog_register_display, null);
		popupView.setBackgroundResource(R.color.GREY);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int high = size.y;
		popupWindow = new PopupWindow(popupView, width - 100, high - 200, true);
		linearLayout = (LinearLayout) popupView.findViewById(R.id.popupFilter);
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		linearLayout.addView(layout);
		initPopup(popupView);

		// The brand spinner uses mArrayListDisplayName as ListDisplay filled it. The success
		// button closes the popup and registers the chosen display and level for this customer.
		SpinnerAdapter dataAdapterDisplay = new SpinnerAdapter(
				parent, R.layout.simple_spinner_item, mArrayListDisplayName);
		spBrandDisplay.setAdapter(dataAdapterDisplay);
		spBrandDisplay.setSelection(indexListDisplayName);
		Button btSuccess = (Button) popupView.findViewById(R.id.btnSuccess);
		// set event for custom view
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				getRegisterDiplay();
			}
		};
		btSuccess.setOnClickListener(clickListener);
		popupWindow.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
	}

	private void processCalPromotion() {
		// Each calculation starts from cleared promotion lists and marks orderDTO as calculated.
		// Without bought products, automatic promotion rows (programeType 0) are dropped. If
		// nothing remains, the choose-product message is shown unless suppressed; otherwise
		// amounts are recomputed, the calculation starts and saving is enabled at once. With
		// bought products, the calculation starts only when validateOrder finds no bad quantity.
		GlobalUtil.forceHideKeyboard(parent);
		btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE_SEND));
		resetValueBeforeCalculatePromotion();
		orderDTO.isCalculatePromotion = true;
		if (orderDTO.listBuyOrders.size() == 0) {
			ArrayList<OrderDetailViewDTO> listPromotionTemp = new ArrayList<OrderDetailViewDTO>();
			for (OrderDetailViewDTO dto : orderDTO.listPromotionOrders) {
				if (dto.orderDetailDTO.programeType == 0) {
					listPromotionTemp.add(dto);
				}
			}
			orderDTO.listPromotionOrders.removeAll(listPromotionTemp);
			if (orderDTO.listPromotionOrders.size() == 0) {
				if (showPopupChooseProduct) {
					parent.showDialog(StringUtil
							.getString(R.string.ERROR_CHOOSE_PRODUCT));
				}

			} else {
				recalculateAmountOrder();
				calPromotion();
				enableButtonSave(true);
			}
		} else {
			if (validateOrder() == -1) {
				recalculateAmountOrder();
				calPromotion();
			}
		}
		showPopupChooseProduct = true;
	}

	public void resetValueBeforeCalculatePromotion() {
		// listPromotionOrders and listPromotionKeyShop are kept; calculatePromotionProduct and the
		// result handlers replace them.
		this.orderDTO.listPromotionChange.clear();
		this.orderDTO.productQuantityReceivedList.clear();
		this.orderDTO.orderQuantityReceivedList.clear();
		this.orderDTO.listPromotionOrder.clear();
		this.orderDTO.listPromotionAccumulation.clear();
		this.orderDTO.listPromotionAccumulationTemp.clear();
		this.orderDTO.listPromotionNewOpen.clear();
        this.orderDTO.listLackRemainAccumulationProduct.clear();
	}

	private void processSaveOrder() {
		// Checks, in order: something to save, a non-negative total, prices for the units ordered
		// (when prices are shown), a valid delivery date in mode 0 and the debt limit in mode 1.
		// The final confirm, or the debt confirm, returns 6 or 7 to onEvent.
		boolean canSave = true;
		String customerName;

		if (orderDTO.listBuyOrders.size() == 0) {
			// no buy product: an empty promotion list or one holding a type 0 product cannot be saved
			boolean isNoneChooseProduct = true;
			if (orderDTO.listPromotionOrders.size() != 0) {
				isNoneChooseProduct = false;
				for (OrderDetailViewDTO dto : orderDTO.listPromotionOrders) {
					if (dto.orderDetailDTO.programeType == 0) {
						isNoneChooseProduct = true;
						break;
					}
				}
			}
			if (isNoneChooseProduct) {
				parent.showDialog(StringUtil.getString(R.string.ERROR_CHOOSE_PRODUCT));
				canSave = false;
			} else {
				canSave = true;
			}
		} else {
			canSave = true;
		}
		if (canSave) {
			// A negative net total blocks the save. The message depends on whether prices are
			// shown.
			if (orderDTO.orderInfo.getTotal() < 0) {
				if (isShowPrice) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
				} else {
					parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
				}
				canSave = false;
			} else {
				if (isShowPrice) {
					boolean check = true;
					boolean isFirstError = true;
					String listStockError = "";
					// Lists "code - name" for every bought product that has retail units but no
					// unit price, or packages but no package price, joined with ", ".
					for (OrderDetailViewDTO dto : orderDTO.listBuyOrders) {
						if ((dto.orderDetailDTO.quantityRetail > 0 && dto.orderDetailDTO.isPriceNull)
								|| (dto.orderDetailDTO.quantityPackage > 0 && dto.orderDetailDTO.isPackagePriceNull)) {
							listStockError += (isFirstError ? "" : ", ")
									+ dto.productCode + " - "
									+ dto.productName;
							check = false;
							isFirstError = false;
						}
					}
					if (!check) {
						parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_PRICE_ORDER, listStockError));
						canSave = false;
					}
				}
			}
		}
		if (canSave) {
			// Only mode 0 orders need a delivery date; validateDeliveryDate also writes the chosen
			// date into orderInfo.
			if (orderType == 0 && !validateDeliveryDate()) {
				if (parent != null) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
				}
			} else {
				if (orderType == 1) {
					// kiem tra han muc cong no
					String message = null;
					// With a debit limit, the message names the amount, the days or both.
					// maxDebitAmount -1 means there is no amount limit. A maxDebitDate that does
					// not parse counts as 0 days in the days-only message. The debt confirm
					// replaces the usual one.
					if (orderDTO.customer.applyDebitLimited == 1) {
						int numberDay = 0;
						try {
							numberDay = Integer.parseInt(orderDTO.customer.maxDebitDate);
						} catch (Exception ex) {
						}
						if (orderDTO.customer.maxDebitAmount != -1 && !StringUtil.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
							message = StringUtil.getString(R.string.TEXT_MAX_DEBIT_AMOUNT_DATE_CONFIRM).replace("xxx", StringUtil.formatNumber(orderDTO.customer.
									maxDebitAmount)).replace("yyy", "" + orderDTO.customer.maxDebitDate);
						} else if (orderDTO.customer.maxDebitAmount != -1) {
							message = StringUtil.getStringAndReplace(R.string.TEXT_MAX_DEBIT_AMOUNT_CONFIRM, StringUtil.formatNumber(orderDTO.customer.maxDebitAmount));
						} else if (!StringUtil.isNullOrEmpty(orderDTO.customer.maxDebitDate)) {
							message = StringUtil.getStringAndReplace(R.string.TEXT_MAX_DEBIT_DATE_CONFIRM, "" + numberDay);
						}
					}
					if (!StringUtil.isNullOrEmpty(message)) {
						GlobalUtil.showDialogConfirm(this, parent, message, StringUtil.getString(R.string.TEXT_AGREE), 6, StringUtil.getString(R.string.TEXT_DENY), 7, null);
						return;
					}
				}
				if (canSave) {
					customerName = "";
					// Agreeing (6) builds the final order in onEvent and sends the create or edit
					// request.
					if (orderDTO.customer != null
							&& !StringUtil.isNullOrEmpty(orderDTO.customer
							.getCustomerName())) {
						customerName = orderDTO.customer.getCustomerName().trim();
					}
					GlobalUtil
							.showDialogConfirm(
									this,
									parent,
									StringUtil
											.getStringAndReplace(
													R.string.TEXT_CONFIRM_SAVE_ORDER,
													customerName),
									StringUtil
											.getString(R.string.TEXT_AGREE),
									6,
									StringUtil
											.getString(R.string.TEXT_DENY),
									7,
									null);
				}
			}
		}
	}

	private void handleAgreeBack() {
		// Ends a visit log entry with isOr 1 that has no end time. Then it goes back to the
		// remaining-product list with a broadcast when the order came from there, or one screen
		// back when the order was changed; otherwise the screen stays.
		ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (actionLog != null && actionLog.isOr == 1 && StringUtil.isNullOrEmpty(actionLog.endTime)) {
			parent.requestUpdateActionLog("0", "0", null, this);
		}
		if (orderDTO.isBackToRemainOrder) {
			RemainProductView fragment = (RemainProductView) findFragmentByTag(GlobalUtil.getTag(RemainProductView.class));
			if (fragment != null) {
				fragment.receiveBroadcast(ActionEventConstant.BROADCAST_ORDER_VIEW, null);
			}
			GlobalUtil.popBackStack(parent);
		} else if (orderDTO.isChangeData) {
			GlobalUtil.popBackStack(parent);
		}
	}

	private void enableButtonSave(boolean status) {
		// The state is also stored on orderDTO, so checkEnableButton can keep save disabled after
		// the other controls are enabled.
		orderDTO.isEnableButton = status;
		GlobalUtil.setEnableButton(btSave, status);
		GlobalUtil.setEnableButton(btSaveAndSend, status);
	}

	/**
	 * @Purpose: enable/disable all control
	 * @param isEnable
	 */
	private void enableAllButton(boolean isEnable) {
		// Turns the editing controls on or off together: calculate, add, the delivery date and
		// time clicks, the priority spinner and save. For loaded orders it also toggles cbOrder
		// and cbKeyShop, and a mode 0 order that is not a draft stays locked on mode 0.
		GlobalUtil.setEnableButton(btnCalPromotion, isEnable);
		GlobalUtil.setEnableButton(btAddBill, isEnable);
		if (isEnable) {
			PriUtils.getInstance().setOnClickListener(tvDeliveryDate, this);
			PriUtils.getInstance().setOnClickListener(tvDeliveryTime, this);
			PriUtils.getInstance().setStatus(spinnerPriority, PriUtils.ENABLE);
		} else {
			PriUtils.getInstance().setStatus(spinnerPriority, PriUtils.DISABLE);
			tvDeliveryDate.setOnClickListener(null);
			tvDeliveryTime.setOnClickListener(null);
		}
		enableButtonSave(isEnable);

		if (orderDTO.stateOrder != 0) {
			if (isEnable) {
				PriUtils.getInstance().setStatus(cbOrder, PriUtils.ENABLE);
				cbKeyShop.setEnabled(true);
			} else {
				PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
				cbKeyShop.setEnabled(false);
			}
			if (orderType == 0) {
				cbOrder.setChecked(true);
				if (orderDTO.orderInfo.approved != -1) {
					PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
				}
			}
		}
	}

	/**
	 * Kiem tra enable va disable cac nut
	 *
	 */
	private void checkEnableButton() {
		// PO orders are read-only. New orders, state 3 and drafts for which compareWithNow returns
		// 0 on the create date get the editing controls. If save was disabled, only save is
		// switched off and the rest is left as it is. Everything else is read-only, and in the
		// read-only cases an approved order (1) also turns off the rows' stock checks.
		if (orderDTO.stateOrder == 2) {
			enableAllButton(false);
			if (orderDTO.orderInfo.approved == 1) {
				isCheckStockTotal = false;
			}
		} else if (orderDTO.stateOrder == 0
				|| orderDTO.stateOrder == 3
				|| (orderDTO.orderInfo.approved == -1
						&& DateUtils.compareWithNow(orderDTO.orderInfo.createDate, "yyyy-MM-dd") == 0)) {
			if (!orderDTO.isEnableButton) {
				enableButtonSave(false);
				return;
			}
			enableAllButton(true);
		} else {
			enableAllButton(false);
			if (orderDTO.orderInfo.approved == 1) {
				isCheckStockTotal = false;
			}
		}
	}

	/**
	 * @Purpose: request create order
	 */
	private void requestCreateOrder() {
		// Sends at most one create request at a time. The order and create dates become now and
		// the update fields are emptied. An order with the "now" priority is delivered at its
		// order date, and an empty or bare ":00" delivery falls back to hardcode. The controller
		// is asked to check the server time, and the reply arrives as CREATE_NEW_ORDER.
		if (!isRequesting) {
			checkOrderBeforeSave();
			isRequesting = true;
			orderDTO.orderInfo.routingId = routingId;
			orderDTO.orderInfo.orderDate = DateUtils.now();
			orderDTO.orderInfo.createDate = orderDTO.orderInfo.orderDate;
			orderDTO.orderInfo.updateUser = "";
			orderDTO.orderInfo.updateDate = "";
			orderDTO.orderInfo.cashierId = cashierStaffId;
			if (PRIORITY_NOW_VALUE == orderDTO.orderInfo.priority) {
				orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.orderDate;
				recalculateDeliveryDateAndTime();
			}
			if (StringUtil.isNullOrEmpty(orderDTO.orderInfo.deliveryDate)
					|| (":00").equals(orderDTO.orderInfo.deliveryDate)) {
				hardcode();
			}
			if (parent != null) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
			}
			ActionEvent e = new ActionEvent();
			e.viewData = orderDTO;
			e.sender = this;
			e.action = ActionEventConstant.CREATE_NEW_ORDER;
			e.isNeedCheckTimeServer = true;
			SaleController.getInstance().handleViewEvent(e);
		}
	}

	private void checkOrderBeforeSave() {
		// Mode 0 joins the dd/MM/yyyy and HH:mm texts into orderInfo.deliveryDate. Mode 1 clears
		// it and sets the "now" priority, which requestCreateOrder then turns into a delivery at
		// the order date. The order quantity is the total unit count numSKU.
		if (orderType == 0) {
			final String dateTimeStringFromDateAndTime = DateUtils.getDateTimeStringFromDateAndTime(
					orderDTO.deliveryDate, orderDTO.deliveryTime);
			orderDTO.orderInfo.deliveryDate = dateTimeStringFromDateAndTime;

		} else {
			orderDTO.orderInfo.deliveryDate = "";
			orderDTO.orderInfo.priority = PRIORITY_NOW_VALUE;
		}

		// so don vi san pham
		orderDTO.orderInfo.quantity = orderDTO.numSKU;
	}

	/**
	 * @Purpose: recalculate amount order
	 */
	private void recalculateAmountOrder() {
		// Rebuilds the order amount from the rows and resets both discounts to 0, so the total
		// equals the amount: rows of 30,000 and 45,000 give 75,000.
		orderDTO.orderInfo.setAmount(0);
		orderDTO.orderInfo.setTotal(0);
		orderDTO.orderInfo.setDiscount(0);
		orderDTO.setPromotionDiscount(0);
		int size = orderDTO.listBuyOrders.size();
		for (int i = 0; i < size; i++) {
			OrderDetailViewDTO dto = orderDTO.listBuyOrders.get(i);
			dto.orderDetailDTO.setAmount(dto.orderDetailDTO.calculateAmountProduct());
			orderDTO.orderInfo.addAmount(dto.orderDetailDTO.getAmount());
			// Each row's quantity text is regenerated along the way.
			dto.quantity = dto.quantityStr();
		}
		// tinh lai tong tien
		double total = orderDTO.orderInfo.getAmount() - orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount();
		orderDTO.orderInfo.setTotal(total);
	}

	/**
	 *
	 * set default gia tri neu khong truyen vao thoi gian giao hang
	 *
	 */
	private void hardcode() {
		// Picks the first priority whose value is "A" and delivers at the create date. Without
		// such a priority, the priority is left as it was.
		int size = orderDTO.listPriority.size();
		for (int i = 0; i < size; i++) {
			ApParamDTO dto = orderDTO.listPriority.get(i);
			if ("A".equals(dto.getValue())) {
				orderDTO.orderInfo.priority = dto.getApParamId();
				break;
			}
		}
		orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
	}

	/**
	 *
	 * Kiem tra ngay giao hang co hop le khong
	 *
	 * @return
	 */
	private boolean validateDeliveryDate() {
		// Finds the type of the chosen priority. "A" delivers at the create date and refreshes the
		// texts from it; other types take the delivery from the texts. Only "C" is compared: a
		// delivery before the create date returns false, and dates that cannot be parsed return
		// true.
		final boolean result = true;
		int size = orderDTO.listPriority.size();
		String priorityType = "";
		for (int i = 0; i < size; i++) {
			ApParamDTO dto = orderDTO.listPriority.get(i);
			if (dto.getApParamId() == orderDTO.orderInfo.priority) {
				priorityType = dto.getValue();
				break;
			}
		}

		if ("A".equals(priorityType)) {
			orderDTO.orderInfo.deliveryDate = orderDTO.orderInfo.createDate;
			recalculateDeliveryDateAndTime();
		} else {
			final String dateTimeStringFromDateAndTime = DateUtils.getDateTimeStringFromDateAndTime(
					orderDTO.deliveryDate, orderDTO.deliveryTime);
			orderDTO.orderInfo.deliveryDate = dateTimeStringFromDateAndTime;
		}
		if ("C".equals(priorityType)) {
			// Create date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date createDate;
			try {
				createDate = sdf.parse(orderDTO.orderInfo.createDate);
				Date deliveryDate = sdf.parse(orderDTO.orderInfo.deliveryDate);
				int compareDate = deliveryDate.compareTo(createDate);
				// Date.compareTo returns -1 exactly when the delivery is earlier.
				if (compareDate == -1) {
					return false;
				}
			} catch (ParseException e) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
				return true;
			}
		}
		return result;
	}

	/**
	 * @Purpose: request edit order
	 */
	private void requestEditOrder() {
		// Like requestCreateOrder, but it leaves the order and create dates, routing, cashier and
		// update fields as they are and does not ask for a server time check. The reply arrives as
		// EDIT_AND_SEND_ORDER.
		if (!isRequesting) {
			checkOrderBeforeSave();
			isRequesting = true;// set requests alive
			if (StringUtil.isNullOrEmpty(orderDTO.orderInfo.deliveryDate)
					|| (":00").equals(orderDTO.orderInfo.deliveryDate)) {
				hardcode();
			}
			if (parent != null) {
				parent.showProgressDialog(StringUtil.getString(R.string.loading), false);
			}
			ActionEvent e = new ActionEvent();
			e.viewData = orderDTO;
			e.sender = this;
			e.action = ActionEventConstant.EDIT_AND_SEND_ORDER;
			SaleController.getInstance().handleViewEvent(e);
		}
	}

	/**
	 * @Purpose: validate order
	 * @return vi tri dong khong hop le dau tien, -1 neu hop le
	 */
	private int validateOrder() {

		// Stops at the first bought product with a bad quantity, shows one of three messages and
		// returns its index. The cases are text that is not a valid quantity, an empty field, or a
		// quantity of 0. Returns -1 when every row passes.
		OrderDetailViewDTO productDto;

		int size = orderDTO.listBuyOrders.size();
		for (int i = 0; i < size; i++) {
			productDto = orderDTO.listBuyOrders.get(i);
			// So luong khong hop le
			if (!GlobalUtil.isValidQuantity(productDto.quantity)
					&& !StringUtil.isNullOrEmpty(productDto.quantity.trim())) {
				parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER));
				return i;
			}

			// so luong thuc dat = 0
			else if (productDto.orderDetailDTO.quantity == 0) {
				// so luong ="", thong bao
				if (StringUtil.isNullOrEmpty(productDto.quantity.trim())) {
					parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
					return i;
				}

				// so luong =0, thong bao
				else {
					parent.showDialog(StringUtil.getString(R.string.ERROR_INVALID_REAL_ORDER_0));
					return i;
				}
			} else {
				continue;
			}
		}
		return -1;

	}

	/**
	 * @Purpose: handle onItemSelected
	 */
	// spinner chon priority
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
		// Applies a priority choice. "A" fills the time with now and hides the delivery fields.
		// "B" keeps today's date greyed and lets the time be edited, filled with now. "C" sets
		// tomorrow at 08:00 with both fields editable. The date field gets today's date, or
		// tomorrow's for "C", in dd/MM/yyyy.
		if (adapterView == spinnerPriority) {
			final ApParamDTO item = getPriority(spinnerPriority.getSelectedItemPosition());
			if (item != null) {
				orderDTO.orderInfo.priority = item.getApParamId();
				final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
				final SimpleDateFormat sdfTeim = new SimpleDateFormat("HH:mm");
				final SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
				if ("A".equals(item.getValue())) {
					// Ngay gio hien tai
					// Dien gio hien tai vao tvDeliveryTime
					tvDeliveryTime.setText(sdfTeim.format(cal.getTime()));
					PriUtils.getInstance().setStatus(tvTextTime, PriUtils.INVISIBLE);
					PriUtils.getInstance().setStatus(tvDeliveryDate, PriUtils.INVISIBLE);
					PriUtils.getInstance().setStatus(tvDeliveryTime, PriUtils.INVISIBLE);

				} else if ("B".equals(item.getValue())) {
					// Ngay gio hien tai
					// Dien gio hien tai vao tvDeliveryTime
					PriUtils.getInstance().setStatus(tvTextTime, PriUtils.ENABLE);
					PriUtils.getInstance().setStatus(tvDeliveryDate, PriUtils.DISABLE);
					PriUtils.getInstance().setStatus(tvDeliveryTime, PriUtils.ENABLE);

					tvDeliveryTime.setText(sdfTeim.format(cal.getTime()));
					tvDeliveryDate.setTextColor(Color.GRAY);
				} else if ("C".equals(item.getValue())) {
					// ngay hom sau, gio mac dinh la 8h
					PriUtils.getInstance().setStatus(tvTextTime, PriUtils.ENABLE);
					PriUtils.getInstance().setStatus(tvDeliveryDate, PriUtils.ENABLE);
					PriUtils.getInstance().setStatus(tvDeliveryTime, PriUtils.ENABLE);

					cal.add(Calendar.DAY_OF_YEAR, 1);
					// Dien gio mac dinh(8h) vao tvDeliveryTime
					tvDeliveryTime.setText("08:00");
					tvDeliveryDate.setTextColor(Color.BLACK);

				}

				tvDeliveryDate.setText(sdfDate.format(cal.getTime()));
				tvDeliveryTime.setTextColor(Color.BLACK);
				// The first selection after a load puts the loaded delivery back; later selections
				// copy the shown texts into orderDTO.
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
	}

	private void gotoFindProductAddToListOrder() {
		// Opens the product search with mBundle, which now carries the current order under
		// "order". Clearing isFirstInit makes onResume redraw from orderDTO on return.
		Bundle data = new Bundle();
		data.putSerializable("listProductNotIn", orderDTO.listBuyOrders);
		data.putString("cusID", orderDTO.customer.getCustomerId());
		data.putInt("cusTypeID", orderDTO.customer.getCustomerTypeId());
		data.putString("ORDER_TYPE", orderDTO.orderInfo.orderType);
		data.putSerializable("LIST_PRODUCT", listDTO);
		data.putSerializable("LIST_BRAND", lstInfoSearch);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		mBundle.putSerializable("order", orderDTO);
		e.viewData = mBundle;
		e.action = ActionEventConstant.GO_TO_LIST_PRODUCTS_ADD_ORDER_LIST;
		UserController.getInstance().handleSwitchFragment(e);
		orderDTO.isFirstInit = false;
	}

	/**
	 * Cap nhat log sau thanh cong
	 *
	 * @param orderNumber
	 */
	private void handleAfterCreateOrder(String orderNumber) {
		// isVisitPlan 0 gives position 1 and ends the visit. Any other value gives position 0 and
		// asks whether to end an open visit, or opens customer info when there is none. The action
		// log entry of type "4" with the PO id is written only when a visit log entry exists.
		int orderPos = 1;
		if (orderDTO.orderInfo.isVisitPlan == 0) {
			orderPos = 1;
		} else {
			orderPos = 0;
		}
		ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (actionLog != null) {
			parent.requestInserActionLog(orderDTO.beginTimeVisit,
					"4", "" + orderDTO.orderInfo.poId,
					orderDTO.customer.customerId, "" + orderPos,
					actionLog.aCustomer.lat, actionLog.aCustomer.lng, actionLog.routingId);
		}
		parent.getOrderInLogForNotify();
		parent.removeMenuCloseCustomer();
		if (orderPos == 1) {
			endVisitCustomer();
		} else {
			if (actionLog != null && actionLog.objectType.equals("0") && StringUtil.isNullOrEmpty(actionLog.endTime)) {
				// The question shows the customer code and name and the time spent. Code 12 opens
				// customer info.
				final String visitTime = DateUtils.getVisitEndTime(actionLog.aCustomer);
				final String visitTimeStr = DateUtils.getVisitTime(actionLog.startTime, visitTime);
				SpannableObject obj = new SpannableObject();
				obj.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				if (!StringUtil.isNullOrEmpty(actionLog.aCustomer.customerCode)) {
					obj.addSpan(" " + actionLog.aCustomer.customerCode, ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				}
				obj.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				if (!StringUtil.isNullOrEmpty(actionLog.aCustomer.customerName)) {
					obj.addSpan(actionLog.aCustomer.customerName, ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				}
				obj.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ", ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				obj.addSpan(visitTimeStr, ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
				obj.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
				GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this, parent, obj.getSpan(),
						StringUtil.getString(R.string.TEXT_AGREE), 11,
						StringUtil.getString(R.string.TEXT_CANCEL), 12, null,
						false, false);

			} else {
				gotoCustomerInfo();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * tinh lai gio giao hang va ngay giao hang
	 */
	private void recalculateDeliveryDateAndTime() {
		// Turns orderInfo.deliveryDate from yyyy-MM-dd HH:mm:ss into dd/MM/yyyy and HH:mm for
		// display: the y-m-d parts become d/m/y, and a time part of 14:30:00 becomes 14:30. A
		// value with no time part sets 00:00, and a time part with fewer than three fields leaves
		// deliveryTime unchanged.
		if (orderDTO.orderInfo.deliveryDate != null) {
			String[] deliveryDate = orderDTO.orderInfo.deliveryDate.split(" ");
			if (deliveryDate.length >= 1) {
				String[] temp = deliveryDate[0].trim().split("-");
				if (temp.length >= 3) {
					StringBuilder dateTemp = new StringBuilder();
					// day
					dateTemp.append(temp[2]);
					dateTemp.append("/");
					// month
					dateTemp.append(temp[1]);
					dateTemp.append("/");
					// year
					dateTemp.append(temp[0]);
					orderDTO.deliveryDate = dateTemp.toString();
				}
			}
			if (deliveryDate.length >= 2) {
				String[] tempTime = deliveryDate[1].trim().split(":");
				if (tempTime.length >= 3) {
					StringBuilder time = new StringBuilder();
					time.append(tempTime[0]);
					time.append(":");
					time.append(tempTime[1]);
					orderDTO.deliveryTime = time.toString();
				}
			} else {
				orderDTO.deliveryTime = "00:00";
			}
		}
	}

	/**
	 * hien thi danh sach muc do uu tien
	 */
	private void displayListPriority() {
		// Builds the spinner from the priority names in list order and selects the order's
		// priority.
		if (orderDTO.listPriority != null) {
			String[] data = new String[orderDTO.listPriority.size()];
			int length = orderDTO.listPriority.size();
			for (int i = 0; i < length; i++) {
				data[i] = orderDTO.listPriority.get(i).getApParamName();
			}

			SpinnerAdapter adapter = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, data);
			spinnerPriority.setAdapter(adapter);

			setPriority(orderDTO.orderInfo.priority);
		}
	}
	
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		switch (modelEvent.getActionEvent().action) {
		// A loaded order replaces orderDTO's header, received quantities and bought products (the
		// bought products only when present). When a refresh reloads a PO, the header being edited
		// is kept.
		case ActionEventConstant.GET_ORDER_FOR_EDIT:
		case ActionEventConstant.GET_PO: {
			OrderViewDTO order = (OrderViewDTO) modelEvent.getModelData();


			if (order.orderInfo != null
					&& !(orderDTO.stateOrder == 2 && isRefreshView)) {
				orderDTO.orderInfo = order.orderInfo;
			}
			orderDTO.productQuantityReceivedList = order.productQuantityReceivedList;

			if (order.listBuyOrders != null)
				orderDTO.listBuyOrders = order.listBuyOrders;
			// Flags the next priority selection to show the loaded delivery. It also marks the
			// order unchanged and keeps save off until a calculation.
			firstTimeGetOrder = true;
			orderDTO.isChangeData = false;
			orderDTO.isEnableButton = false;
			// cap nhat ngay giao hang
			recalculateDeliveryDateAndTime();

			// Loaded orders always open in mode 0. Drafts may switch mode; other loaded orders may
			// not.
			orderType = 0;
			PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);
			PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
			llOrderPresale.setVisibility(View.VISIBLE);
			if (orderDTO.stateOrder != 0) {
				cbOrder.setChecked(true);
				if (orderDTO.orderInfo.approved != -1) {
					PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
				} else if (orderDTO.orderInfo.approved == -1) {
					PriUtils.getInstance()
							.setStatus(
									cbOrder,
									PriUtils.ENABLE);
				}

			}

			checkEnableButton();
			// The key shop box is shown, checked, only when the order earned a key shop reward.
			if (orderDTO.orderInfo.isRewardKS) {
				cbKeyShop.setChecked(orderDTO.orderInfo.isRewardKS);
				cbKeyShop.setVisibility(View.VISIBLE);
			} else {
				cbKeyShop.setVisibility(View.GONE);
			}

			// Clearing first means calculatePromotionProduct keeps nothing, so the list becomes
			// exactly the loaded rows and no received-quantity entries are added.
			orderDTO.listPromotionOrders.clear();
			calculatePromotionProduct(order.listPromotionOrders);
			orderDTO.listPromotionOrder = order.listPromotionOrder;
			orderDTO.listPromotionAccumulation = order.listPromotionAccumulation;
			orderDTO.listPromotionNewOpen = order.listPromotionNewOpen;
			orderDTO.listPromotionKeyShop = order.listPromotionKeyShop;
			layoutOrder();

			if (parent != null) {
				parent.closeProgressDialog();

			}
			break;
		}
		case ActionEventConstant.CREATE_NEW_ORDER: {
			// Logs the KPI for saving an order before handling the result.
			requestInsertLogKPI(
					HashMapKPI.NVBH_LUUDONHANG,
					modelEvent.getActionEvent());


			// A real save (approved not -1) releases the request flag. Mode 0 finishes the visit.
			// Mode 1 shows the payment popup when the total is positive, the order is not flagged
			// 2 and prices are shown, and finishes the visit otherwise.
			if (orderDTO.orderInfo.approved != -1) {
				isRequesting = false;
				if (parent != null) {
					parent.closeProgressDialog();

					if (!GlobalUtil.checkNetworkAccess())
						parent.showToastMessage(StringUtil
								.getString(R.string.TEXT_NETWORK_DISABLE));
				}

				if (orderType == 0) {
					handleAfterCreateOrder(orderDTO.customer.getCustomerId());
				} else {
					if (parent != null)
						parent.closeProgressDialog();
					if (orderDTO.orderInfo.getTotal() > 0
							&& orderDTO.orderInfo.approved != 2 && isShowPrice) {
						showPopUpPayment();
					} else {
						handleAfterCreateOrder(orderDTO.customer
								.getCustomerId());
					}
				}
			} else {
				// A draft save refreshes the parent's draft. It then runs handleAgreeBack when the
				// save came from the back key, or switches menu when a menu position was stored.
				if (parent != null) {
					parent.getOrderDraft(orderDTO.customer.getCustomerId());
					parent.closeProgressDialog();
				}

				if (showBackPopup) {
					showBackPopup = false;
					handleAgreeBack();
				} else if (indexMenu >= 0) {
					parent.switchMenuLastSaveAction();
				}

			}
			break;
		}
		case ActionEventConstant.EDIT_AND_SEND_ORDER: {
			requestInsertLogKPI(
					HashMapKPI.NVBH_SUADONHANG,
					modelEvent.getActionEvent());



			// The saved order id is added once to the processed-order list. The order list screen,
			// if present, gets the edited order under "editOrder" with broadcast 114.
			if (orderDTO.orderInfo.approved != -1) {
				String orderId = String.valueOf(orderDTO.orderInfo.saleOrderId);
				if (!GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId
						.contains(orderId)) {
					GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId
							.add(orderId);
				}
				isRequesting = false;
				Bundle bundle = new Bundle();
				bundle.putSerializable("editOrder",
						orderDTO);
				ListOrderView fragmentListOrder = (ListOrderView) parent
						.getFragmentManager().findFragmentByTag(
								GlobalUtil.getTag(ListOrderView.class));
				if (fragmentListOrder != null) {
					fragmentListOrder
							.receiveBroadcast(
									114,
									bundle);
				}
				if (parent != null) {
					parent.closeProgressDialog();
					if (!GlobalUtil.checkNetworkAccess())
						parent.showToastMessage(StringUtil
								.getString(R.string.TEXT_NETWORK_DISABLE));
					parent.getOrderInLogForNotify();
				}

				// A draft sent for real is finished like a new order. An edited order goes back
				// one screen, or in mode 1 shows the payment popup under the same conditions as a
				// new one.
				if (isDraftOrder) {
					parent.draftOrderId = "";
					parent.setStatusVisible(
							StringUtil.getString(R.string.TEXT_VISITING) + " : "
									+ orderDTO.customer.customerName + " - "
									+ orderDTO.customer.customerCode + " ",
							View.VISIBLE);
					if (orderType == 0) {
						handleAfterCreateOrder(orderDTO.customer
								.getCustomerId());
					} else {
						if (orderDTO.orderInfo.getTotal() > 0
								&& orderDTO.orderInfo.approved != 2
								&& isShowPrice) {
							showPopUpPayment();
						} else {
							handleAfterCreateOrder(orderDTO.customer
									.getCustomerId());
						}
					}

				} else {
					if (orderType == 1) {
						if (orderDTO.orderInfo.getTotal() > 0
								&& orderDTO.orderInfo.approved != 2
								&& isShowPrice) {
							showPopUpPayment();
						} else {
							GlobalUtil.popBackStack(parent);
						}

					} else {
						GlobalUtil.popBackStack(parent);
					}
				}


			} else {
				if (parent != null) {
					parent.closeProgressDialog();

				}
				if (showBackPopup) {
					showBackPopup = false;
					handleAgreeBack();
				} else if (indexMenu >= 0) {
					parent.switchMenuLastSaveAction();
				}

			}
			break;
		}

		case ActionEventConstant.GET_PROMOTION_PRODUCT_FROM_SALE_PRODUCT: {
			if (parent != null)
				parent.closeProgressDialog();
			// Result of a controller-side promotion calculation: a sorted map whose keys 1 to 5
			// hold the auto product promotions and the order, accumulation (temporary), new-open
			// and key shop lists. Keys after the first seven in key order are changeable groups.
			// With keys 1 to 7 plus 101 and 102, only 101 and 102 become listPromotionChange
			// entries.
			isRequesting = false;
			SortedMap<Long, Object> data = (SortedMap<Long, Object>) modelEvent
					.getModelData();

			orderDTO.numSKUPromotion = 0;

			if (data != null) {
				calculatePromotionProduct((ArrayList<OrderDetailViewDTO>) data
						.get((long) 1));

				orderDTO.listPromotionOrder = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 2);
				orderDTO.listPromotionAccumulationTemp = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 3);
				orderDTO.listPromotionNewOpen = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 4);
				orderDTO.listPromotionKeyShop = (ArrayList<OrderDetailViewDTO>) data
						.get((long) 5);
				if (data.size() > 7) {
					ArrayList<OrderDetailViewDTO> lstOrder;
					long temp;
					Iterator<Long> keys = data.keySet().iterator();
					// Keys come in ascending order because the map is sorted, and the skip counts
					// positions, not key values.
					for (int i = 0; i < 7; i++) {
						// bo qua 7 phan tu trong map data
						keys.next();
					}
					while (keys.hasNext()) {
						temp = keys.next();
						lstOrder = (ArrayList<OrderDetailViewDTO>) data
								.get(temp);
						orderDTO.listPromotionChange.put(temp, lstOrder);
					}
				}

				// Key shop discounts are spread onto the bought products before the redraw shows
				// them.
				calPriceKeyShop();
				layoutOrder();
			}
			getListPromotionProductMissingPrice();
			// show hop thoai tra thuong luy ke
			showAcumulationDiscountRemain();
			// if enable save button because promotion product
			if (orderDTO.listBuyOrders.size() > 0) {
				enableButtonSave(true);
			} else {
				// Without bought products, save is enabled only when the promotion list is
				// non-empty and holds no automatic row (programeType 0). For rows of type 1 then
				// type 0, the loop stops at the second and save stays off.
				boolean isHaveZMPromoNotYet = false;
				boolean isHaveZMPromo = false;
				for (OrderDetailViewDTO orderViewDTO : orderDTO.listPromotionOrders) {
					if (orderViewDTO.orderDetailDTO.programeType == 0) {
						isHaveZMPromoNotYet = true;
						break;
					}

					isHaveZMPromo = true;
				}

				if (isHaveZMPromoNotYet == false && isHaveZMPromo == true) {
					enableButtonSave(true);
				}
			}
			parent.hideKeyboardCustom();
			break;
		}

		// The debit reply is not used on this screen.
		case ActionEventConstant.ACTION_GET_CUSTOMER_DEBIT:
			break;

		case ActionEventConstant.PAYMENT_VANSALE: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			if (isWrongPromotionOrder) {
				GlobalUtil.popBackStack(parent);
			} else {
				handleAfterCreateOrder(orderDTO.customer.getCustomerId());
			}
		}
			break;

		case ActionEventConstant.GET_COMMON_DATA_ORDER: {
			ArrayList<Object> data = (ArrayList<Object>) modelEvent
					.getModelData();

			if (data != null) {
				// The first element of the reply is the priority list, and its "A" entry gives the
				// "now" priority value.
				orderDTO.listPriority = (ArrayList<ApParamDTO>) data.get(0);

				for (ApParamDTO priorityDTO : orderDTO.listPriority) {
					if ("A".equals(priorityDTO.getValue())) {
						PRIORITY_NOW_VALUE = priorityDTO.getApParamId();
						break;
					}
				}

				if (orderDTO.listPriority.size() > 1) {
					// A new order defaults to the second priority when there are at least two.
					if (orderDTO.stateOrder == 0) {
						orderDTO.orderInfo.priority = orderDTO.listPriority
								.get(1).getApParamId();// set gia tri mac dinh -
														// khong gap
					}
				}

				// bind listPriority
				this.displayListPriority();

				// chua co vi tri hop le thi dinh vi lai
				if ((lat <= 0 || lng <= 0) && orderDTO.isFirstInit
						&& orderDTO.orderInfo.isVisitPlan == 1) {
					// start service locating
					if (GlobalInfo.getInstance().getStateConnectionMode() == 1) {
						// Locating restarts only for a planned visit on first show, when the
						// stored position is 0 or below. Connection mode 1 uses the waiting
						// variant.
						parent.reStartLocatingWithWaiting();
					} else {
						parent.reStartLocating();
					}
				}
			}
			break;
		}

		case ActionEventConstant.ACTION_CHECK_KEYSHOP_CUSTOMER: {
			// The reply is a Boolean and decides whether the key shop box is shown.
			isHaveKeyShop = (Boolean) modelEvent.getModelData();
			if (isHaveKeyShop) {
				cbKeyShop.setVisibility(View.VISIBLE);
			} else {
				cbKeyShop.setVisibility(View.GONE);
			}
			break;
		}

		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * Lay danh sach SP khuyen mai ma chua co gia
	 */
	private String getListPromotionProductMissingPrice() {
		// Only when prices are shown. It collects promotion products from listPromotionOrders
		// whose programeType is not 1 to 5, plus the children of the order, accumulation and
		// new-open promotions. It then keeps the codes of real products (id above 0) that have
		// neither a price above 0 nor a price id above 0.
		StringBuilder builder = new StringBuilder();
		if (isShowPrice) {
			HashMap<String, String> mapListProductCode = new HashMap<String, String>();
			ArrayList<OrderDetailViewDTO> productOrderViews = new ArrayList<OrderDetailViewDTO>();
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionOrders) {
				if (productOrderViewDTO.orderDetailDTO.programeType != 1
						&& productOrderViewDTO.orderDetailDTO.programeType != 2
						&& productOrderViewDTO.orderDetailDTO.programeType != 4
						&& productOrderViewDTO.orderDetailDTO.programeType != 3
						&& productOrderViewDTO.orderDetailDTO.programeType != 5) {
					productOrderViews.add(productOrderViewDTO);
				}
			}
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionOrder) {
				if (productOrderViewDTO.listPromotionForPromo21.size() > 0) {
					productOrderViews.addAll(productOrderViewDTO.listPromotionForPromo21);
				}
			}
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionAccumulation) {
				if (productOrderViewDTO.listPromotionForPromo21.size() > 0) {
					productOrderViews.addAll(productOrderViewDTO.listPromotionForPromo21);
				}
			}
			for (OrderDetailViewDTO productOrderViewDTO : orderDTO.listPromotionNewOpen) {
				if (productOrderViewDTO.listPromotionForPromo21.size() > 0) {
					productOrderViews.addAll(productOrderViewDTO.listPromotionForPromo21);
				}
			}
			// luu map list san pham ma gia bang 0
			for (OrderDetailViewDTO productOrderViewDTO : productOrderViews) {
				if (productOrderViewDTO.orderDetailDTO.productId > 0) {
					if ((productOrderViewDTO.orderDetailDTO.price <= 0)
							&& productOrderViewDTO.orderDetailDTO.priceId <= 0) {
						// Codes are keyed by themselves, so each appears once, in HashMap order
						// rather than list order.
						if (!mapListProductCode.containsValue(productOrderViewDTO.productCode)) {
							mapListProductCode.put(
									productOrderViewDTO.productCode,
									productOrderViewDTO.productCode);
						}
					}
				}
			}
			Iterator<String> iter = mapListProductCode.values().iterator();
			while (iter.hasNext()) {
				builder.append(iter.next() + ", ");
			}
			// Deletes only the last comma, so "P1, P2, " becomes "P1, P2 " with the trailing space
			// kept.
			if (builder.length() >= 2) {
				builder.replace(builder.length() - 2, builder.length() - 1, "");
			}
		}
		return builder.toString();
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		switch (modelEvent.getActionEvent().action) {
		case ActionEventConstant.CREATE_NEW_ORDER: {
			if (parent != null)
				parent.closeProgressDialog();
			// onEvent 6 added the promotion weight and discount to the header before sending. A
			// failed real save takes them off again, so a retry does not add them twice. A draft
			// being finalised goes back to approved -1, and save is enabled for another try.
			if (orderDTO.orderInfo.approved != -1) {
				orderDTO.orderInfo.totalWeight -= orderDTO.promotionTotalWeight;
				orderDTO.orderInfo.setDiscount(orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
			}
			if (isDraftOrder) {
				orderDTO.orderInfo.approved = -1;
			}

			isRequesting = false;
			enableButtonSave(true);
			parent.showDialog(modelEvent.getModelMessage());
			break;
		}
		case ActionEventConstant.EDIT_AND_SEND_ORDER: {
			if (parent != null)
				parent.closeProgressDialog();
			if (orderDTO.orderInfo.approved != -1) {
				orderDTO.orderInfo.totalWeight -= orderDTO.promotionTotalWeight;
				orderDTO.orderInfo.setDiscount(orderDTO.orderInfo.getDiscount() - orderDTO.getPromotionDiscount());
			}
			if (isDraftOrder) {
				orderDTO.orderInfo.approved = -1;
			}

			isRequesting = false;
			enableButtonSave(true);
			parent.showDialog(modelEvent.getModelMessage());
			break;
		}
		// A failed calculation only closes the dialog and releases the request flag.
		case ActionEventConstant.GET_PROMOTION_PRODUCT_FROM_SALE_PRODUCT: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			isRequesting = false;
			break;
		}
		case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			// A failed server time check re-enables save before the base class handles the error.
			enableButtonSave(true);
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
		case ActionEventConstant.ACTION_GET_CUSTOMER_DEBIT:
			break;
		case ActionEventConstant.ACTION_CHECK_KEYSHOP_CUSTOMER: {
			this.parent.closeProgressDialog();
			break;
		}
		case ActionEventConstant.PAYMENT_VANSALE: {
			if (parent != null) {
				parent.closeProgressDialog();
			}
			// Agreeing (28) leaves the screen as after a successful payment.
			GlobalUtil.showDialogConfirm(this, parent,
					modelEvent.getModelMessage(),
					StringUtil.getString(R.string.TEXT_AGREE), 28, null, true);
			break;
		}

		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}
	
	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:{
				// Only a visible screen refreshes. Price settings are read again, a saved order or
				// PO is reloaded, the debit is requested again and save is disabled until the next
				// calculation.
				if (isVisible()) {
					isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
					isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
					if (orderDTO.stateOrder != 0) {
						isRefreshView = true;
						if (orderDTO.stateOrder == 3 || orderDTO.stateOrder == 1) {
							getOrderForEdit("" + orderDTO.orderInfo.saleOrderId);
						} else if (orderDTO.stateOrder == 2) {
							getPO("" + orderDTO.orderInfo.fromPOCustomerId);
						}
					}
					getCustomerDebit();
					enableButtonSave(false);
				}
			}
			break;
			case ActionEventConstant.BROADCAST_CHOOSE_PRODUCT_ADD_ORDER_LIST: {
				// Products chosen in the search. They are walked from last to first and inserted
				// at position 0, so they end up in the chosen order ahead of the existing rows:
				// chosen P, Q gives P, Q, then the old rows.
				Object sv = bundle.getSerializable("productAddOrderList");
				if (sv != null) {
					ListFindProductSaleOrderDetailViewDTO listDTO = (ListFindProductSaleOrderDetailViewDTO) sv;
					if (listDTO != null) {
						ArrayList<FindProductSaleOrderDetailViewDTO> listObject = listDTO.listObject;
						if (listObject != null && listObject.size() > 0) {
							//tach ra de tao ra 1 sp buy 1 order view tuong ung
							int size = listObject.size();
							int postion = -1;
							boolean isNewProduct = false;
							OrderDetailViewDTO orderDetailViewDTO;
							for (int i = size - 1; i >= 0; i--) {
								orderDetailViewDTO = new OrderDetailViewDTO();
								FindProductSaleOrderDetailViewDTO productOrderInfoDTO = listObject.get(i);
								// neu hasSelectPrograme = false thi la sp ko nam
								// trong cttt
								if (!productOrderInfoDTO.hasSelectPrograme) {
									// A product without a program is matched by product id in
									// listBuyOrders. A product with a program is matched by
									// product id, program type and program code in
									// listPromotionOrders.
									postion = checkExistProducts(productOrderInfoDTO.saleOrderDetail.productId);
									isNewProduct = postion < 0;
								} else {
									//check xem co sp ban voi khuyen mai cua no ko
									postion = checkExistPromotions(
											productOrderInfoDTO.saleOrderDetail.productId,
											productOrderInfoDTO.saleOrderDetail.programeType,
											productOrderInfoDTO.saleOrderDetail.programeCode);
									isNewProduct = postion < 0;
								}
								if (!isNewProduct) {
									// For a product already bought, its old units and amount leave
									// the totals and the new ones are added. Going from 5 units at
									// 50,000 to 8 units at 80,000 adds 3 units and 30,000.
									if (!productOrderInfoDTO.hasSelectPrograme) {
										// check xem co sp ban trong cttt thi lay ra
										// roi thay vao
										orderDetailViewDTO = orderDTO.listBuyOrders.get(postion);
										// cap nhat so sku bang so sku cu tru di so sku
										// vua dat
										orderDTO.numSKU -= orderDetailViewDTO.orderDetailDTO.quantity;
										// truong hop co sp ban trong dsach sp ban
										// sua lai amount tang dang order
										orderDTO.orderInfo
												.subtractAmount(orderDetailViewDTO.orderDetailDTO.getAmount());
										updateChoosenProductInfo(orderDetailViewDTO, productOrderInfoDTO.saleOrderDetail,
												productOrderInfoDTO);
										// cap nhat lai so sku tu so san pham vua dat
										orderDTO.numSKU += orderDetailViewDTO.orderDetailDTO.quantity;
										// tinh lai cau tien thanh tien
										orderDetailViewDTO.orderDetailDTO.setAmount(orderDetailViewDTO.orderDetailDTO.calculateAmountProduct());
										orderDTO.orderInfo.addAmount(orderDetailViewDTO.orderDetailDTO.getAmount());
										orderDetailViewDTO.orderDetailDTO.programeCode = productOrderInfoDTO.promotionProgrameCode;
										orderDetailViewDTO.orderDetailDTO.programeTypeCode = productOrderInfoDTO.programTypeCode;
										orderDetailViewDTO.orderDetailDTO.programeIdBuyView = productOrderInfoDTO.promotionProgrameId;
										// A product bought under a program keeps that code and
										// gets programeType 0.
										if (!StringUtil.isNullOrEmpty(orderDetailViewDTO.orderDetailDTO.programeCode)) {
											orderDetailViewDTO.orderDetailDTO.programeType = 0;
										}
									} else {
										// check xem co sp TT trong dslist thi lay
										// ra san pham do de sua lai se nhan duoc
										// bao nhieu KM
										OrderDetailViewDTO buyProductComplementary = orderDTO.listPromotionOrders
												.get(postion);
										// update san pham KM cho them so luong
										updateChoosenProductInfo(buyProductComplementary, productOrderInfoDTO.saleOrderDetail,
												productOrderInfoDTO);
										// An existing promotion product is updated in place and
										// stays a free item.
										buyProductComplementary.orderDetailDTO.isFreeItem = 1;
									}
								}
								if (isNewProduct) {
									// truong hop ko co sp ban trong ds sp mua va
									// ds khuyen mai
									updateChoosenProductInfo(orderDetailViewDTO, productOrderInfoDTO.saleOrderDetail,
											productOrderInfoDTO);
									// A new promotion product becomes a free item of type 1 placed
									// first. Types 1, 3, 4 and 5 also get a received-quantity
									// entry.
									if (productOrderInfoDTO.hasSelectPrograme) {
										// add san pham khuyen mai
										orderDetailViewDTO.orderDetailDTO.isFreeItem = 1;
										orderDetailViewDTO.type = 1;
										orderDTO.listPromotionOrders.add(0, orderDetailViewDTO);
										// voi cac loai CTKM 1, 4, 3, 5 thi them
										// thong tin so luong nhan
										if (orderDetailViewDTO.orderDetailDTO.programeType == 1
												|| orderDetailViewDTO.orderDetailDTO.programeType == 4
												|| orderDetailViewDTO.orderDetailDTO.programeType == 3
												|| orderDetailViewDTO.orderDetailDTO.programeType == 5) {
											SaleOrderPromotionDTO htttSimple = new SaleOrderPromotionDTO();
											htttSimple.initHTTMQuantityReceived(orderDetailViewDTO);
											orderDTO.productQuantityReceivedList.add(htttSimple);
										}
									} else {
										// A new bought product takes its program from the search
										// result and is placed first, with its amount added to the
										// order.
										orderDetailViewDTO.orderDetailDTO.programeCode = productOrderInfoDTO.promotionProgrameCode;
										orderDetailViewDTO.orderDetailDTO.programeTypeCode = productOrderInfoDTO.programTypeCode;
										orderDetailViewDTO.orderDetailDTO.programeIdBuyView = productOrderInfoDTO.promotionProgrameId;
										orderDetailViewDTO.orderDetailDTO.isFreeItem = 0;
										if (!StringUtil.isNullOrEmpty(orderDetailViewDTO.orderDetailDTO.programeCode)) {
											orderDetailViewDTO.orderDetailDTO.programeType = 0;
										}
										orderDetailViewDTO.orderDetailDTO.setAmount(orderDetailViewDTO.orderDetailDTO.calculateAmountProduct());
										orderDTO.orderInfo.addAmount(orderDetailViewDTO.orderDetailDTO.getAmount());
										orderDTO.listBuyOrders.add(0, orderDetailViewDTO);
									}
								}
							}
							// Any change here needs a new calculation before saving.
							enableButtonSave(false);
							orderDTO.isChangeData = true;
						}
					}
				}
				break;
			}
		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}

	public void updateChoosenProductInfo(OrderDetailViewDTO productOrderDetail,
			SaleOrderDetailDTO orderDTO, FindProductSaleOrderDetailViewDTO productOrderInfoDTO) {
		// The row takes the search result's SaleOrderDetailDTO object itself. The parameter named
		// orderDTO shadows the field, which is why the order is reached through this.orderDTO.
		productOrderDetail.orderDetailDTO = orderDTO;
		// Both the unit price and the package price are flagged missing when the price id is 0 or
		// below.
		boolean isPriceNull = productOrderDetail.orderDetailDTO.priceId <= 0;
		productOrderDetail.orderDetailDTO.isPriceNull = isPriceNull;
		productOrderDetail.orderDetailDTO.isPackagePriceNull = isPriceNull;
		productOrderDetail.orderDetailDTO.updateUser = this.orderDTO.orderInfo.updateUser;
		productOrderDetail.orderDetailDTO.createUser = this.orderDTO.orderInfo.createUser;
		productOrderDetail.quantity = productOrderInfoDTO.numProduct;
		productOrderDetail.convfact = productOrderInfoDTO.convfact;
		productOrderDetail.orderDetailDTO.convfact = productOrderInfoDTO.convfact;
		// SL Thung va SL Le se thanh tong so luong
		GlobalUtil.QuantityInfo q = GlobalUtil.calQuantityFromOrderStr(
                productOrderDetail.quantity, productOrderDetail.convfact);
		// The typed quantity text is split with the conversion factor into total, single and
		// package units.
		productOrderDetail.orderDetailDTO.quantity = q.quantityTotal;
		productOrderDetail.orderDetailDTO.quantityRetail = q.quantitySingle;
		productOrderDetail.orderDetailDTO.quantityPackage = q.quantityPackage;
		productOrderDetail.productCode = productOrderInfoDTO.productCode;
		productOrderDetail.productName = productOrderInfoDTO.productName;
		productOrderDetail.isFocus = productOrderInfoDTO.mhTT;
		productOrderDetail.stock = productOrderInfoDTO.available_quantity;
		productOrderDetail.stockActual = productOrderInfoDTO.quantity;
		productOrderDetail.grossWeight = productOrderInfoDTO.grossWeight;
		productOrderDetail.remaindStockFormat = GlobalUtil
				.formatNumberProductFlowConvfact(productOrderDetail.stock, productOrderDetail.convfact);
		productOrderDetail.remaindStockFormatActual = GlobalUtil
				.formatNumberProductFlowConvfact(productOrderDetail.stockActual, productOrderDetail.convfact);
	}
	
	private int checkExistProducts(int productId) {
		// Returns the index of the first bought row with this product id, or -1.
		int po = -1;
		int size = orderDTO.listBuyOrders.size();
		for (int i = 0; i < size; i++) {
			OrderDetailViewDTO orderDTO = this.orderDTO.listBuyOrders.get(i);
			if (orderDTO.orderDetailDTO.productId == productId) {
				po = i;
				break;
			}
		}
		return po;
	}
	
	private int checkExistPromotions(int productId, int programeType, String programeCode) {
		// Returns the index of the first promotion row with the same product id, program type and
		// program code, or -1. Every promotion row must have a non-null program code.
		int po = -1;
		int size = orderDTO.listPromotionOrders.size();
		for (int i = 0; i < size; i++) {
			OrderDetailViewDTO orderDTO = this.orderDTO.listPromotionOrders
					.get(i);
			if (orderDTO.orderDetailDTO.productId == productId
					&& orderDTO.orderDetailDTO.programeType == programeType
					&& orderDTO.orderDetailDTO.programeCode.equals(programeCode)) {
				po = i;
				break;
			}
		}
		return po;
	}
	
	public void gotoNoteListView() {
		// Opens the note list through SaleController with an empty bundle.
		Bundle dataTmp = new Bundle();
		handleSwitchFragment(dataTmp, ActionEventConstant.NOTE_LIST_VIEW, SaleController.getInstance());
	}

    /**
     * Handles the events raised by the controls and dialogs of this view.
     *
     * @param code event code
     */
    @Override
    public void onEvent(int code, View control, Object data) {
        // Events from rows, popups and confirm dialogs. Codes not listed go to BaseFragment.
        switch (code) {
            // Same steps as handleAgreeBack, except that the remaining-product screen is found
            // through the parent's fragment manager.
            case 9: {
                // close the visit action log if it is still open
                ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
                if (action != null && action.isOr == 1 && StringUtil.isNullOrEmpty(action.endTime)) {
                    parent.requestUpdateActionLog("0", "0", null, this);
                }
                if (orderDTO.isBackToRemainOrder) {
                    RemainProductView remainProductView = (RemainProductView) parent.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(RemainProductView.class));
                    if (remainProductView != null) {
                        remainProductView.receiveBroadcast(ActionEventConstant.BROADCAST_ORDER_VIEW, null);
                    }
                    GlobalUtil.popBackStack(parent);
                } else if (orderDTO.isChangeData) {
                    GlobalUtil.popBackStack(parent);
                }
                break;
            }
            case 10:
                break;
            case 0: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null) {
                    requestGetProductInfoDetail(String.valueOf(dto.orderDetailDTO.productId));
                }
                break;
            }
            // A promotion detail opens by programeIdBuyView when set, and by programeId otherwise.
            // Clearing isFirstInit makes onResume redraw on return.
            case 1: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null) {
                    if (!StringUtil.isNullOrEmpty(dto.orderDetailDTO.programeIdBuyView)) {
                        requestGetPromotionDetail(dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeIdBuyView);
                    } else {
                        requestGetPromotionDetail(dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeId + "");
                    }
                    orderDTO.isFirstInit = false;
                }
                break;
            }
            // Deleting a bought row is allowed only for new orders, state 3 and drafts.
            case 2:
                // delete row order
                if (orderDTO.orderInfo != null && (orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)) {
                    OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                    if (dto != null) {
                        // reCalTotalPrice runs first with a new QuantityInfo while indexParent
                        // still points at the row, so the row's old amount, units and weight leave
                        // the totals before it is removed.
                        if (reCalTotalPrice(dto.indexParent, new QuantityInfo()) >= 0) {
                            orderDTO.listBuyOrders.remove(dto.indexParent);
                            tbProducts.removeRowAt(dto.indexParent);
                            OrderProductRow row;
                            // Later rows move up one place, so their indexParent and row numbers
                            // are rewritten. Deleting index 1 of four rows renumbers the old rows
                            // 2 and 3 as 1 and 2.
                            for (int i = dto.indexParent, size = orderDTO.listBuyOrders.size(); i < size; i++) {
                                row = (OrderProductRow) tbProducts.getRowAt(i);
                                if (row != null) {
                                    orderDTO.listBuyOrders.get(i).indexParent = i;
                                    row.updateOrderNumber();
                                }
                            }
                            // With the last row gone, the totals are set to zero outright.
                            if (orderDTO.listBuyOrders.size() == 0) {
                                orderDTO.numSKU = 0;
                                orderDTO.orderInfo.setAmount(0.0);
                                productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(), this.orderDTO.numSKU);
                            }
                        }
                    }
                }
                break;
            // A bought quantity edit; the row's index and the parsed quantities arrive in the
            // bundle.
            case 3: {
                final Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                QuantityInfo quantityInfo = (QuantityInfo) bundle.getSerializable("value");
                if (productTotalRow != null && tbProducts != null) {
                    reCalTotalPrice(indexParent, quantityInfo);
                }
                break;
            }
            case 4: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                // Opens the change popup for the group whose first product has the same keyList as
                // the tapped row. keyList values are compared as longs.
                for (Long promotionProductId : orderDTO.listPromotionChange.keySet()) {
                    ArrayList<OrderDetailViewDTO> listPromotion = orderDTO.listPromotionChange.get(promotionProductId);
                    if (listPromotion.size() > 0
                            && listPromotion.get(0).keyList.longValue() == dto.keyList.longValue()) {
                        showPopupChangePromotionProduct(listPromotion, dto);
                        break;
                    }
                }
                break;
            }
            case 5: {
                // delete row order
                final OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null && (orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)) {
                    // Deleting a promotion product row: its units leave the promotion count, the
                    // row leaves the list and the table, and later rows are renumbered as for
                    // bought rows.
                    orderDTO.numSKUPromotion -= dto.orderDetailDTO.quantity;
                    if (dto.indexParent >= 0 && dto.indexParent < orderDTO.listPromotionOrders.size()) {
                        orderDTO.listPromotionOrders.remove(dto.indexParent);
                        tbPromotionProducts.removeRowAt(dto.indexParent);
                        OrderPromotionRow row;
                        for (int i = dto.indexParent, size = orderDTO.listPromotionOrders.size(); i < size; i++) {
                            row = (OrderPromotionRow) tbPromotionProducts.getRowAt(i);
                            if (row != null) {
                                orderDTO.listPromotionOrders.get(i).indexParent = i;
                                row.updateNumberRow();
                            }
                        }

                        if (dto.orderDetailDTO.programeType == 1
                                || dto.orderDetailDTO.programeType == 4
                                || dto.orderDetailDTO.programeType == 3
                                || dto.orderDetailDTO.programeType == 5) {
                            // Removes only the first received-quantity entry with the row's
                            // program code. Stopping right after remove lets the loop change the
                            // list it iterates without a ConcurrentModificationException.
                            for (SaleOrderPromotionDTO saleDTO : orderDTO.productQuantityReceivedList) {
                                if (dto.orderDetailDTO.programeCode.equals(saleDTO.promotionProgramCode)) {
                                    orderDTO.productQuantityReceivedList.remove(saleDTO);
                                    break;
                                }
                            }
                        }
                    }
                    // Totals are refreshed, save needs a new calculation and the order counts as
                    // changed.
                    initTotalPriveVAT();
                    enableButtonSave(false);
                    orderDTO.isChangeData = true;
                }
                break;
            }
            case 30: {
                // delete row order
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null && (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)) {
                    // The row travels with the confirm dialog and comes back to code 31 as data.
                    GlobalUtil.showDialogConfirm(SupervisorOrderView.this, parent, StringUtil.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                            StringUtil.getString(R.string.TEXT_AGREE), 31,
                            StringUtil.getString(R.string.TEXT_CANCEL), 32, dto);
                }
                break;
            }
            case 31: {
                final OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                // Removes the accumulation row at its stored index and redraws.
                if (dto.indexParent >= 0 && dto.indexParent < orderDTO.listPromotionAccumulation.size()) {
                    orderDTO.listPromotionAccumulation.remove(dto.indexParent);
                    layoutOrder();
                    parent.showDialog(StringUtil.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                }
                break;
            }
            // Cancel and deny codes need no action.
            case 24:
            case 25:
            case 32:
            case 35:
            case 37:
                break;
            case 21:
                handleAgreeBack();
                break;
            case 7:
                break;
            // Final save after a confirm. Save is disabled at once, a draft being sent is
            // remembered, and the promotion weight and discount are added to the header; the error
            // handlers take them off again.
            case 6: {
                enableButtonSave(false);
                if (orderDTO.orderInfo.approved == -1) {
                    isDraftOrder = true;
                }
                // set order type
                orderDTO.orderInfo.type = 1;

                orderDTO.orderInfo.totalWeight += orderDTO.promotionTotalWeight;
                orderDTO.orderInfo.adddDiscount(orderDTO.getPromotionDiscount());
                // update status order
                if (!orderDTO.lstWrongProgrameId.isEmpty()) {
                    // An order that uses wrong program ids is saved with approved 2 and a fixed
                    // description; any other order gets approved 0.
                    orderDTO.orderInfo.approved = 2;
                    orderDTO.orderInfo.description = StringUtil.getString(R.string.PROMOTION_IMPORT_CODE);
                } else {
                    orderDTO.orderInfo.approved = 0;
                }

                // Non-draft saves stamp the update date and user. State 3 sends an edit and state
                // 0 a create; other states send nothing.
                this.orderDTO.listProduct.clear();
                if (!isDraftOrder) {
                    orderDTO.orderInfo.updateDate = DateUtils.now();
                    orderDTO.orderInfo.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
                }
                if (orderDTO.stateOrder == 3) {
                    requestEditOrder();
                } else if (orderDTO.stateOrder == 0) {
                    requestCreateOrder();
                }
                break;
            }
            case 22:
                // Agreeing to the exit dialog saves a draft. data is the action given to
                // handleBackPressed, -1 for the back key.
                if(data != null && data instanceof Integer){
                    saveOrderDraft((Integer) data);
                }
                break;
            case 12:
                gotoCustomerInfo();
                break;
            // Agreeing to the stock warning flips the box and runs its click handler, which
            // switches mode and recalculates.
            case 14:
                cbOrder.setChecked(!cbOrder.isChecked());
                onClick(cbOrder);
                break;
            case 15:
            case 17:
            case 19:
                break;
            // Promotion product quantity edit. When the row belongs to a changeable group, every
            // member is refreshed and the new value is capped against the group; otherwise the row
            // is capped on its own.
            case 13: {
                final Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                QuantityInfo quantityInfo = new QuantityInfo();
                OrderDetailViewDTO dto = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                if (dto.keyList != null) {
                    list = orderDTO.listPromotionChange.get(dto.keyList);
                    if (list != null && list.size() > 0) {
                        quantityInfo = calculateQuantity(list, dto, row);
                    }
                } else {
                    list.add(dto);
                    quantityInfo = calculateQuantity(list, dto, row);
                }

                if (productTotalRow != null && tbPromotionProducts != null) {
                    reCalQuantityPromotion(row, indexParent, quantityInfo);
                    // For a new mode 1 order, a product that is also an accumulation reward makes
                    // the whole order redraw, and focus goes back to the edited field.
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(dto)){
        						// refresh layout order
        						layoutOrder();
        						dto.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            // Same as 13, for a child row of an order promotion located by parent and child index.
            case 18: {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                QuantityInfo qualtityInfo = new QuantityInfo();
                OrderDetailViewDTO orderDetailViewDTO = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                if (orderDetailViewDTO.keyList != null) {
                    list = orderDTO.listPromotionChange.get(orderDetailViewDTO.keyList);
                    if (list != null && list.size() > 0) {
                        qualtityInfo = calculateQuantity(list, orderDetailViewDTO, row);
                    }
                } else {
                    list.add(orderDetailViewDTO);
                    qualtityInfo = calculateQuantity(list, orderDetailViewDTO, row);
                }
                if (productTotalRow != null && tbListPromotionOrder != null) {
                    reCalQuantityPromotionOrder(row, indexParent, indexChild, qualtityInfo);
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(orderDetailViewDTO )){
        						// refresh layout order
        						layoutOrder();
        						orderDetailViewDTO.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            // A received quantity changed. The promotion list holding the product is found, and
            // every row of the same program, group and level gets its quantity scaled as received
            // × max free ÷ received max in integers. Received 2, max free 12 and received max 3
            // gives 8.
            case 27: {
                OrderDetailViewDTO orderChangeDTO = (OrderDetailViewDTO) ((Bundle) data).getSerializable("data");
                orderChangeDTO.quantityReceived.isShowed = false;
                int indexInOrders = isContainOldProduct(orderChangeDTO, orderDTO.listPromotionOrders);
                int indexInOrder = isContainOldProduct(orderChangeDTO, orderDTO.listPromotionOrder);
                int indexInNewOpen = isContainOldProduct(orderChangeDTO, orderDTO.listPromotionNewOpen);
                // pick the promotion list that holds the changed product
                ArrayList listSrc = new ArrayList<>();
                if (indexInOrders >= 0) {
                    listSrc = orderDTO.listPromotionOrders;
                }
                if (indexInOrder >= 0) {
                    listSrc = orderDTO.listPromotionOrder.get(indexInOrder).listPromotionForPromo21;
                }
                if (indexInNewOpen >= 0) {
                    listSrc = orderDTO.listPromotionNewOpen.get(indexInNewOpen).listPromotionForPromo21;
                }
                ArrayList listDes = new ArrayList<>();
                ArrayList listRemove = new ArrayList<>();
                int desIndex = -1;
                for (OrderDetailViewDTO order : (ArrayList<OrderDetailViewDTO>) listSrc) {
                    if (order.orderDetailDTO.programeCode.equals(orderChangeDTO.quantityReceived.promotionProgramCode)
                            && order.orderDetailDTO.productGroupId == orderChangeDTO.quantityReceived.productGroupId
                            && order.orderDetailDTO.groupLevelId == orderChangeDTO.quantityReceived.groupLevelId) {
                        QuantityInfo qualtityInfo = new QuantityInfo();
                        int quantity = order.quantityReceived.quantityReceived * order.orderDetailDTO.maxQuantityFree / (order.quantityReceived.quantityReceivedMax);
                        qualtityInfo.quantityPackage = 0;
                        qualtityInfo.quantitySingle = quantity;
                        qualtityInfo.quantityTotal = quantity;
                        if (indexInOrders >= 0) {
                            reCalQuantityPromotion(order.row, order.indexParent, qualtityInfo);
                        }
                        if (indexInOrder >= 0) {
                            reCalQuantityPromotionOrder(order.row, order.indexParent, order.indexChild, qualtityInfo);
                        }
                        if (indexInNewOpen >= 0) {
                            reCalQuantityPromotionNewOpen(order.row, order.indexParent, order.indexChild, qualtityInfo);
                        }
                        // Members of the row's change group are rescaled the same way from their
                        // own received entries, and the first matching row records its position.
                        // Afterwards the whole group is removed and only that row is put back
                        // there.
                        if (order.keyList != null) {
                            ArrayList<OrderDetailViewDTO> listTmp = orderDTO.listPromotionChange.get(order.keyList);
                            if (listTmp != null && listTmp.size() > 0) {
                                for (OrderDetailViewDTO orrder : listTmp) {
                                    orrder.getQuantityReceived(orderDTO.productQuantityReceivedList);
                                    int quan = orrder.quantityReceived.quantityReceived * orrder.orderDetailDTO.maxQuantityFree / (orrder.quantityReceived.quantityReceivedMax);
                                    orrder.orderDetailDTO.quantity = quan;
                                    if (desIndex == -1) {
                                        desIndex = listSrc.indexOf(order);
                                        listRemove.addAll(listTmp);
                                        listDes.add(order);
                                    }
                                }
                            }
                        }
                    }
                }
                // replace the changeable products by the first matching row
                if (desIndex >= 0) {
                    listSrc.removeAll(listRemove);
                    listSrc.addAll(desIndex, listDes);
                }
                // The redraw rebuilds the rows, so focus is moved to the received field of the row
                // that changed.
                layoutOrder();
                orderChangeDTO.row.etQuantityReceived.requestFocus();
                break;
            }
            // Same as 13, for a child row of a new-open promotion.
            case 33: // change value of quantity
            {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                QuantityInfo quantityInfo = new QuantityInfo();
                OrderDetailViewDTO dto = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                if (dto.keyList != null) {
                    list = orderDTO.listPromotionChange.get(dto.keyList);
                    if (list != null && list.size() > 0) {
                        quantityInfo = calculateQuantity(list, dto, row);

                    }
                } else {
                    list.add(dto);
                    quantityInfo = calculateQuantity(list, dto, row);
                }
                if (productTotalRow != null && tbListPromotionNewOpen != null) {
                    reCalQuantityPromotionNewOpen(row, indexParent, indexChild, quantityInfo);
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(dto)){
        						// refresh layout order
        						layoutOrder();
        						dto.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            // Same as 13, for a child row of an accumulation promotion.
            case 29:
            {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                QuantityInfo quantityInfo = new QuantityInfo();
                OrderDetailViewDTO dto = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                if (dto.keyList != null) {
                    list = orderDTO.listPromotionChange.get(dto.keyList);
                    if (list != null && list.size() > 0) {
                        quantityInfo = calculateQuantity(list, dto, row);

                    }
                } else {
                    list.add(dto);
                    quantityInfo = calculateQuantity(list, dto, row);
                }
                if (productTotalRow != null && tbListPromotionAccumulation != null) {
                    reCalQuantityPromotionAccumulation(row, indexParent, indexChild, quantityInfo);
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(dto)){
        						// refresh layout order
        						layoutOrder();
        						dto.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            // Starts DeleteDisplay for the customer's registered display.
            case 49: {
                getDeleteDiplay();
                break;
            }
            case 50:
                return;
            // After agreeing to the changed-quantity warning, manual promotions are checked, then
            // missing prices, and then the order is saved, matching the chain in onClick.
            case 36: {
                String listPromo = orderDTO.hasProgramePromotionManual();
                if (!StringUtil.isNullOrEmpty(listPromo)) {
                    GlobalUtil.showDialogConfirm(SupervisorOrderView.this, "", StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, listPromo),
                            StringUtil.getString(R.string.TEXT_AGREE), 34,
                            StringUtil.getString(R.string.TEXT_DENY), 35, null);
                } else {
                    String promoMissPrice = getListPromotionProductMissingPrice();
                    if (!StringUtil.isNullOrEmpty(promoMissPrice)) {
                        GlobalUtil.showDialogConfirm(SupervisorOrderView.this, "", StringUtil.getStringAndReplace(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, promoMissPrice),
                                StringUtil.getString(R.string.TEXT_AGREE), 44,
                                StringUtil.getString(R.string.TEXT_DENY), 45, null);
                    } else {
                        processSaveOrder();
                    }
                }
                break;
            }
            case 34: {
                String promoMissPrice = getListPromotionProductMissingPrice();
                if (!StringUtil.isNullOrEmpty(promoMissPrice)) {
                    GlobalUtil.showDialogConfirm(SupervisorOrderView.this, "", StringUtil.getStringAndReplace(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, promoMissPrice),
                            StringUtil.getString(R.string.TEXT_AGREE), 44,
                            StringUtil.getString(R.string.TEXT_DENY), 45, null);
                } else {
                    processSaveOrder();
                }
                break;
            }
            case 44:
                processSaveOrder();
                break;
            // Shows the discount per program for the tapped row.
            case 26: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                showPopupPromotionHasDiscount(dto);
                break;
            }
            case 16: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                showPopupChangePromotionForPromotionTypeOrder(dto);
                break;
            }
            // Agreed payment: the progress dialog is shown and the payment request is sent.
            case 23: {
                if (alertProductDetail != null) {
                    alertProductDetail.dismiss();
                }
                parent.showProgressDialog(StringUtil.getString(R.string.TEXT_SAVING_OWE));
                calPayment();
                break;
            }
            // Quantity typed in the change-number popup. In mode 1, type 6 rows are capped as
            // plain units and other rows as split quantities; in mode 0 every row is capped as
            // split quantities.
            case 40: {
                ChangeNumPromotionProductRow changeNumPromotionProductRow = (ChangeNumPromotionProductRow) control;
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                int quantity = 0;
                if(orderType == 1){
                	if(dto.promotionType == 6){
                    	quantity = checkAndGetQuantityAcumulation(changeNumPromotionProductRow.edNumberPromotion, dto);
                    }
                    else{
                    	QuantityInfo quantityInfo = checkAndGetQuantity(changeNumPromotionProductRow.edNumberPromotion, dto);
                    	quantity = (int) quantityInfo.quantityTotal;
                    }
                }
                else{
                	QuantityInfo quantityInfo = checkAndGetQuantity(changeNumPromotionProductRow.edNumberPromotion, dto);
                	quantity = (int) quantityInfo.quantityTotal;
                }
                
                // The shared per-product total is updated while dto still holds its previous
                // quantity, which that method subtracts; the new quantity is stored only
                // afterwards.
                calculateTotalQuantityUsingWhenChangeValueInPopup(dto);
                dto.orderDetailDTO.quantity = quantity;
                changeNumPromotionProductRow.checkStockTotal(dto);
                break;
            }
            // Unit price (41) and package price (42) edits on a bought row.
            case 41: {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                double price = bundle.getDouble("value");
                if (productTotalRow != null && tbProducts != null) {
                    reCalPrice(indexParent, price, false);
                }
                break;
            }
            case 42: {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                double price = bundle.getDouble("value");
                if (productTotalRow != null && tbProducts != null) {
                    reCalPrice(indexParent, price, true);
                }
                break;
            }
            // Denying the exit dialog: after the back key (-1) the screen is left; otherwise the
            // menu switch that was held goes ahead.
            case 43:
                if (data != null && data instanceof Integer) {
                    if (((Integer) data).intValue() == -1) {
                        handleAgreeBack();
                    } else {
                        parent.switchMenuLastSaveAction();
                    }
                }
                break;
            case ActionEventConstant.SHOW_KEYBOARD_CUSTOM_UPPER_VIEW:
                if (this.keyboardWindowCurrent != null) {
                    parent.showKeyboardCustom(this.keyboardWindowCurrent, control);
                }
                break;
            case ActionEventConstant.SHOW_KEYBOARD_CUSTOM: {
                parent.showKeyboardCustom(control);
                break;
            }
            // Declining the program sync re-enables save and shows the plain save label.
            case 39: {
                enableButtonSave(true);
                btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE));
                break;
            }
            case 28: {
                if (isWrongPromotionOrder) {
                    // from route supervisor
                    GlobalUtil.popBackStack(parent);
                } else {
                    // return from customer route
                    handleAfterCreateOrder(this.orderDTO.customer.getCustomerId());
                }
                break;
            }
            // Agreeing syncs the first wrong program id through the parent.
            case 38: {
                parent.showProgressDialog(StringUtil.getString(R.string.PROMOTION_SYN), false);
                parent.requestSynProgrameData((Long) GlobalInfo.getInstance().getLstWrongProgrameId().get(0));
                break;
            }
            default:
                super.onEvent(code, control, data);
                break;
        }
    }

	// kiem tra san pham co trong CT tich luy
	private boolean existInAccumulationOrder(OrderDetailViewDTO orderDetailDto) {
		// True when the product appears among the children of any accumulation promotion.
		boolean isExist = false;
		for (OrderDetailViewDTO detailDTO : orderDTO.listPromotionAccumulation) {
			for (OrderDetailViewDTO detailDTOChild : detailDTO.listPromotionForPromo21) {
				if (orderDetailDto.orderDetailDTO.productId == detailDTOChild.orderDetailDTO.productId) {
					isExist = true;
					break;
				}
			}
			if (isExist) {
				break;
			}
		}
		return isExist;
	}


	/**
	 * Sets a bought row's unit or package price. A price of -1 marks the price missing and is
	 * stored as 0. The row's amount is recomputed and swapped in the order amount, so going from
	 * 20,000 to 25,000 adds 5,000. The row and total are redrawn, save needs a new calculation and
	 * the order counts as changed. Returns the index, or -1 when it is out of range.
	 */
	private int reCalPrice(int indexRow, double price, boolean isPriceTotal) {
		if (indexRow < 0 || indexRow >= orderDTO.listBuyOrders.size()) {
			return -1;
		}
		OrderDetailViewDTO myData = orderDTO.listBuyOrders.get(indexRow);
		if (isPriceTotal) {
			myData.orderDetailDTO.isPackagePriceNull = BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1)) == 0;
		} else {
			myData.orderDetailDTO.isPriceNull = BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1)) == 0;
		}
		price = BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1)) == 0 ? 0 : price;

		orderDTO.orderInfo.setDiscount(0);
		if (myData != null) {
			double currentAmount = myData.orderDetailDTO.getAmount();
			double newAmount;
			if (isPriceTotal) {
				myData.isModifyPackagePrice = true;
				myData.orderDetailDTO.packagePrice = price;

				newAmount = myData.orderDetailDTO.calculateAmountProduct();
			} else {
				myData.isModifyPrice = true;
				myData.orderDetailDTO.price = price;

				newAmount = myData.orderDetailDTO.calculateAmountProduct();
			}
			myData.orderDetailDTO.setAmount(newAmount);
			// set lai gia tri amount cua dtl
			orderDTO.orderInfo.subtractAmount(currentAmount);
			orderDTO.orderInfo.addAmount(newAmount);

			productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(),
					orderDTO.numSKU);
			// thanh tt
			OrderProductRow product = (OrderProductRow) tbProducts
					.getRowAt(indexRow);
			if (product != null) {
				product.updateAmount(newAmount);
			}
			initTotalPriveVAT();
			
			enableButtonSave(false);
			// danh dau don hang co thay doi
			orderDTO.isChangeData = true;
		}
		return indexRow;
	}

	/**
	 *
	 * luu don hang nhap
	 *
	 * @param action vi tri menu
	 */
	public void saveOrderDraft(int action) {
		indexMenu = action;
		orderDTO.orderInfo.approved = -1;
		if (orderDTO.stateOrder == 3) {
			// sua don da luu
			requestEditOrder();
		} else if (orderDTO.stateOrder == 0) {
			// tao don moi
			requestCreateOrder();
		} 
	}


	public void showPopupChangePromotionForPromotionTypeOrder(
			OrderDetailViewDTO myOrderDetailViewDTO) {
		int idx = 1;
		LayoutInflater inflater = parent.getLayoutInflater();
		View popupPromotion = inflater.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);

		TextView tvTitlePopupPromotion = (TextView) popupPromotion.findViewById(R.id.tvHeaderTitle);
		tvTitlePopupPromotion.setText(StringUtil
				.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));

		tbPromotionListView = (DMSTableView) popupPromotion.findViewById(R.id.tbPromotionListView);
		tbPromotionListView.setVisibility(View.VISIBLE);
		// nut dong
		Button btClose = (Button) popupPromotion.findViewById(R.id.btClosePopupPromotion);
		// click dong popup
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dong view
				if (alertOrderPromotionList.isShowing()) {
					alertOrderPromotionList.dismiss();
				}
			}
		});
		// khoi tao header
		initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
		tbPromotionListView.setNumItemsPage(10);
		AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
		
		
		builder.setView(popupPromotion);
		alertOrderPromotionList = builder.create();
		Window window = alertOrderPromotionList.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		
		// set don kich thuoc
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// them dong vao table
		if (isRefresh) {
			HashMap<String, String> listSelectedPromotions = new HashMap<String, String>();
			for (OrderDetailViewDTO detailDTO : orderDTO.listPromotionForOrderChange) {
				if (!StringUtil.isNullOrEmpty(listSelectedPromotions.get(detailDTO.orderDetailDTO.programeCode))
						|| (detailDTO.promotionType != 1)
						&& (detailDTO.promotionType != 2)) {
					continue;
				}
				listSelectedPromotions.put(detailDTO.orderDetailDTO.programeCode, detailDTO.orderDetailDTO.programeCode);
				
				SelectPromotionForPromotionTypeOrder rowPromotionForPromotionTypeOrder = new SelectPromotionForPromotionTypeOrder(
						parent, this);

				rowPromotionForPromotionTypeOrder.setClickable(true);
				rowPromotionForPromotionTypeOrder.setTag(detailDTO);
				rowPromotionForPromotionTypeOrder.renderLayout(idx++, detailDTO);
				if (myOrderDetailViewDTO.orderDetailDTO.programeCode
						.equals(detailDTO.orderDetailDTO.programeCode)) {
					rowPromotionForPromotionTypeOrder.updateLayoutSelected();
				}
				tbPromotionListView.addRow(rowPromotionForPromotionTypeOrder);
			}
			if (orderDTO.listPromotionForOrderChange.size() == 0) {
				String message = StringUtil.getString(R.string.TEXT_NOTIFY_NOT_HAVE_PROGRAME);
				SelectProgrameForProduct programeText = new SelectProgrameForProduct(
						parent, tbPromotionListView);
				programeText.setClickable(true);
				tbPromotionListView.addRow(productTotalRow);
			}

		}
		
		if (!alertOrderPromotionList.isShowing()) {
			alertOrderPromotionList.show();
		}
	}

	/**
	 *
	 * hien thi danh sach CTKM co chiet khau
	 *
	 * @param myOrderDetailViewDTO
	 */
	public void showPopupPromotionHasDiscount(
			OrderDetailViewDTO myOrderDetailViewDTO) {
		// prepare
		HashMap<String, SaleOrderPromoDetailDTO> mapDTO = new HashMap<String, SaleOrderPromoDetailDTO>();
		//khai bao
		LayoutInflater inflater = parent.getLayoutInflater();
		View popupPromotion = inflater.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);

		TextView tvTitlePopupPromotion = (TextView) popupPromotion.findViewById(R.id.tvHeaderTitle);
		tvTitlePopupPromotion.setText(StringUtil.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));

		tbPromotionListView = (DMSTableView) popupPromotion.findViewById(R.id.tbPromotionListView);
		tbPromotionListView.setVisibility(View.VISIBLE);
		// nut dong
		Button btClose = (Button) popupPromotion.findViewById(R.id.btClosePopupPromotion);
		// click dong popup
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dong view
				if (alertDiscountPromotionList.isShowing()) {
					alertDiscountPromotionList.dismiss();
				}
			}
		});
		// khoi tao header
		initHeaderTable(tbPromotionListView, new SelectPromotionForPromotionTypeOrder(parent, this));
		tbPromotionListView.setNumItemsPage(10);
		AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
		
		
		builder.setView(popupPromotion);
		alertDiscountPromotionList = builder.create();
		Window window = alertDiscountPromotionList.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		
		// set don kich thuoc
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		
		// them dong vao table
		if (isRefresh) {
			for (SaleOrderPromoDetailDTO dto : myOrderDetailViewDTO.listPromoDetail) {
				SaleOrderPromoDetailDTO aDto = mapDTO.get(dto.programCode);
				if (aDto != null) {
					aDto.discountAmount += dto.discountAmount;
				} else {
					aDto = new SaleOrderPromoDetailDTO();
					aDto.programCode = dto.programCode;
					aDto.programName = dto.programName;
					aDto.discountAmount = dto.discountAmount;
					mapDTO.put(dto.programCode, aDto);
				}
			}
			int idx = 1;
			for (SaleOrderPromoDetailDTO programDiscount : mapDTO.values()) {
				SelectPromotionForPromotionTypeOrder rowPromotionForPromotionTypeOrder = new SelectPromotionForPromotionTypeOrder(
						parent, this);
				rowPromotionForPromotionTypeOrder.renderLayout(idx++, programDiscount);
				tbPromotionListView.addRow(rowPromotionForPromotionTypeOrder);
			}
		}
		
		if (!alertDiscountPromotionList.isShowing()) {
			alertDiscountPromotionList.show();
		}
	}

	public void endVisitCustomer() {
		// cap nhat log action
		parent.requestUpdateActionLog("0", null, null, parent);

		if (orderDTO.isBackToRemainOrder) {
			GlobalUtil.popBackStack(parent);
		}

		GlobalUtil.popBackStack(parent);
	}

	private void gotoCustomerInfo() {
		// pop 2 level ve cus info
		if (orderDTO.isBackToRemainOrder) {
			GlobalUtil.popBackStack(parent);
		}

		CustomerListView frag = (CustomerListView) parent
				.getFragmentManager().findFragmentByTag(
						GlobalUtil.getTag(CustomerListView.class));
		if (frag != null) {
			frag.isBackFromPopStack = true;
		}
		GlobalUtil.popBackStack(parent);

		ActionEvent e = new ActionEvent();
		e.sender = this;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", orderDTO.customer.getCustomerId());
		e.viewData = bundle;
		e.action = ActionEventConstant.GO_TO_CUSTOMER_INFO;
		SaleController.getInstance().handleSwitchFragment(e);
	}


	/**
	 * show popup chuong trinh dat hang
	 *
	 * @param arrLstChange ds san pham KM co the doi
	 * @param item san pham dang chon
	 */
	private void showPopupChangePromotionProduct(
			ArrayList<OrderDetailViewDTO> arrLstChange,
			OrderDetailViewDTO item) {
		listProductChange = arrLstChange;
		productSelected = item;

		if (!isPromotionNAorNB(arrLstChange)) {
			showPopupSelectPromotionProduct();
		} else {
			realOrderMap = new HashMap<Integer, Integer>();
			oldRealOrderMap = new HashMap<Integer, Integer>();
			for (OrderDetailViewDTO dto : arrLstChange) {
				int type1 = isContainOldProduct(dto, orderDTO.listPromotionOrders);
				int type2 = isContainOldProduct(dto, orderDTO.listPromotionOrder);
				int type3 = isContainOldProduct(dto, orderDTO.listPromotionAccumulation);
				int type4 = isContainOldProduct(dto, orderDTO.listPromotionNewOpen);

				dto.getQuantityReceived(orderDTO.productQuantityReceivedList);
				if (type1 >= 0 || type2 >= 0 || type3 >= 0 || type4 >= 0) {
					if (dto.orderDetailDTO.productId == item.orderDetailDTO.productId && (item.row.etTotal.getText().toString().length() > 0)) {
						try {
							int checkQuantity = GlobalUtil.calRealOrder(
									item.row.etTotal.getText().toString(), item.convfact);
							dto.orderDetailDTO.quantity = checkQuantity ;
						} catch (Exception ex) {
						}


					}
				} else {
					dto.orderDetailDTO.quantity = 0;
				}

				realOrderMap.put(dto.orderDetailDTO.productId,
						(int) dto.orderDetailDTO.quantity);
				oldRealOrderMap.put(dto.orderDetailDTO.productId, (int) dto.orderDetailDTO.quantity);
			}
			showPopupSetNumPromotionProduct();
		}
	}

	/**
	 * @param arrLstChange
	 * @param item
	 * @param row
	 * @return
	 */
	public GlobalUtil.QuantityInfo calculateQuantity(
			ArrayList<OrderDetailViewDTO> arrLstChange, OrderDetailViewDTO item,
			OrderPromotionRow row) {
		GlobalUtil.QuantityInfo realQuantity = new GlobalUtil.QuantityInfo();
		listProductChange = arrLstChange;
		productSelected = item;
		realOrderMap = new HashMap<Integer, Integer>();
		for (OrderDetailViewDTO dto : arrLstChange) {
			int type1 = isContainOldProduct(dto, orderDTO.listPromotionOrders);
			int type2 = isContainOldProduct(dto, orderDTO.listPromotionOrder);
			int type3 = isContainOldProduct(dto, orderDTO.listPromotionAccumulation);
			int type4 = isContainOldProduct(dto, orderDTO.listPromotionNewOpen);

			if (type1 >= 0 || type2 >= 0 || type3 >= 0 || type4 >= 0) {
				if (dto.orderDetailDTO.productId == item.orderDetailDTO.productId && (item.row.etTotal.getText().toString().length() > 0)) {
					try {
						GlobalUtil.QuantityInfo checkQuantity = GlobalUtil.calQuantityFromOrderStr(
								item.row.etTotal.getText().toString(), item.convfact);
						dto.orderDetailDTO.quantity = checkQuantity.quantityTotal;
						dto.orderDetailDTO.quantityPackage = checkQuantity.quantityPackage;
						dto.orderDetailDTO.quantityRetail = checkQuantity.quantitySingle;
					} catch (Exception e1) {
					}


				}
			} else {
				dto.orderDetailDTO.quantity = 0;
				dto.orderDetailDTO.quantityPackage = 0;
				dto.orderDetailDTO.quantityRetail = 0;
			}

			realOrderMap.put(dto.orderDetailDTO.productId,
					(int) dto.orderDetailDTO.quantity);
		}
		realQuantity = checkAndGetQuantity(row.etTotal, item);
		return realQuantity;
	}

	/**
	 * Cap nhat gia tri quantity tu edit text
	 *
	 * @param indexRow
	 * @param result
	 * @return: indexRow, -1 neu khong hop le
	 */
	private int reCalTotalPrice(int indexRow, GlobalUtil.QuantityInfo result) {
		int ERROR_CURRENT_FOCUS = -1;
		if (indexRow < 0 || indexRow >= orderDTO.listBuyOrders.size()) {
			return ERROR_CURRENT_FOCUS;
		}
		orderDTO.orderInfo.setDiscount(0);
		OrderDetailViewDTO myData = orderDTO.listBuyOrders.get(indexRow);
		// mat hang dang select dieu chinh so luong
		if (myData != null) {
			double currentAmount = myData.orderDetailDTO.getAmount();
			double quantityBefore = myData.orderDetailDTO.quantity;
			double totalWeightBefore = myData.orderDetailDTO.totalWeight;
			
			myData.orderDetailDTO.quantity =  result.quantityTotal;
			myData.orderDetailDTO.quantityRetail = result.quantitySingle;
			myData.orderDetailDTO.quantityPackage = result.quantityPackage;

			BigDecimal totalWeight = (new BigDecimal(StringUtil.decimalFormatSymbols(
					"#.###", myData.grossWeight)).multiply(
							new BigDecimal(myData.orderDetailDTO.quantity))).setScale(3,
									RoundingMode.HALF_UP);
			myData.orderDetailDTO.totalWeight = totalWeight.doubleValue();
					
			//Chenh lech q la dong tong
			BigDecimal quantityDifference =  new BigDecimal(myData.orderDetailDTO.quantity).subtract(
					new BigDecimal(quantityBefore));
			myData.totalOrderQuantity.orderDetailDTO.quantity +=  quantityDifference.doubleValue();
			
			myData.quantity = myData.quantityStr();

			double newAmount = (myData.orderDetailDTO.calculateAmountProduct());

			myData.orderDetailDTO.setAmount(newAmount);
			// set lai gia tri amount cua dtl
			orderDTO.orderInfo.subtractAmount(currentAmount);
			orderDTO.orderInfo.addAmount(newAmount);

			// tong SL
			orderDTO.numSKU = orderDTO.numSKU - (long) quantityBefore + (long) myData.orderDetailDTO.quantity;
			
			// cap nhat tong KL
			orderDTO.orderInfo.totalWeight = orderDTO.orderInfo.totalWeight -totalWeightBefore 
					+myData.orderDetailDTO.totalWeight;
			
			productTotalRow
					.updateTotalValue(orderDTO.orderInfo.getAmount(),
							orderDTO.numSKU);
			// thanh tt
			OrderProductRow product = (OrderProductRow) tbProducts
					.getRowAt(indexRow);
			if (product != null) {
				product.updateAmount(newAmount);
			}
			initTotalPriveVAT();

			enableButtonSave(false);
			// danh dau don hang co thay doi
			orderDTO.isChangeData = true;
			return indexRow;
		}
		return ERROR_CURRENT_FOCUS;
	}

	/**
	 *
	 * cap nhat so luong
	 *
	 * @param row
	 * @param indexParent
	 * @param result
	 */
	private void reCalQuantityPromotion(OrderPromotionRow row, int indexParent,
			GlobalUtil.QuantityInfo result) {
		if (indexParent < 0 || indexParent >= orderDTO.listPromotionOrders.size()) {
			return;
		}
		OrderDetailViewDTO orderDetailDto;
		orderDetailDto = orderDTO.listPromotionOrders
				.get(indexParent);
		if (orderDetailDto != null) {
			updateQuantityForPromotionProduct(orderDetailDto, row, result);
		}
	}

	/**
	 *
	 * cap nhat so luong san pham KM
	 *
	 * @param orderDetailDto
	 * @param row
	 * @param result
	 */
	public void updateQuantityForPromotionProduct(OrderDetailViewDTO orderDetailDto, OrderPromotionRow row,
			GlobalUtil.QuantityInfo result) {
		int currentQuantity = (int) orderDetailDto.orderDetailDTO.quantity;
		double totalWeightbefore = orderDetailDto.orderDetailDTO.totalWeight;
		orderDetailDto.orderDetailDTO.quantity = result.quantityTotal;
		orderDetailDto.orderDetailDTO.quantityPackage = result.quantityPackage;
		orderDetailDto.orderDetailDTO.quantityRetail = result.quantitySingle;
		
		this.orderDTO.checkStockTotal();
		
		// cap nhat KL
		BigDecimal totalWeight = (new BigDecimal(StringUtil.decimalFormatSymbols(
				"#.###", orderDetailDto.grossWeight)).multiply(
						new BigDecimal(orderDetailDto.orderDetailDTO.quantity))).setScale(3,
								RoundingMode.HALF_UP);
		orderDetailDto.orderDetailDTO.totalWeight = totalWeight.doubleValue();
		if (isCheckStockTotal && row != null) {
			
			row.checkStockTotal(orderDetailDto);
		}
		if (orderDetailDto.isEdited != 1) {
				if (row != null)
				 {
					 row.updateQuantityLayout();
				}
		}
		
		/** Tinh toan lai KL dong */
		BigDecimal differenceTotalWeight = new BigDecimal(StringUtil.decimalFormatSymbols(
				"#.###", orderDTO.orderInfo.totalWeight)).subtract(
						new BigDecimal(StringUtil.decimalFormatSymbols(
								"#.###", totalWeightbefore))).add(
										new BigDecimal(StringUtil.decimalFormatSymbols(
												"#.###", orderDetailDto.orderDetailDTO.totalWeight)));
		orderDTO.orderInfo.totalWeight = differenceTotalWeight.doubleValue();
		
		//Chenh lech q la dong tong
		orderDTO.numSKUPromotion = orderDTO.numSKUPromotion - (long) currentQuantity + result.quantityTotal;
		orderDetailDto.totalOrderQuantity.orderDetailDTO.quantity += (double) (result.quantityTotal - currentQuantity);
	}

	/**
	 *
	 * cap nhat row CT KM don hang
	 *
	 * @param row
	 * @param indexP
	 * @param indexC
	 * @param result
	 */
	private void reCalQuantityPromotionOrder(OrderPromotionRow row, int indexP,
			int indexC, GlobalUtil.QuantityInfo result) {
		if (indexP < 0 || indexP >= orderDTO.listPromotionOrder.size()) {
			return;
		}
		OrderDetailViewDTO orderDetailDto = orderDTO.listPromotionOrder.get(indexP);
		if (indexC >= 0 && indexC < orderDetailDto.listPromotionForPromo21.size()) {

			OrderDetailViewDTO orderDetailDtoProduct = orderDetailDto.listPromotionForPromo21
					.get(indexC);
			if (orderDetailDtoProduct != null) {
				updateQuantityForPromotionProduct(orderDetailDtoProduct, row, result);
			}
		}
	}

	/**
	 *
	 * cap nhat row CT tich luy
	 *
	 * @param row
	 * @param indexP
	 * @param indexC
	 * @param result
	 */
	private void reCalQuantityPromotionAccumulation(OrderPromotionRow row,
			int indexP, int indexC, GlobalUtil.QuantityInfo result) {
		if (indexP < 0 || indexP >= orderDTO.listPromotionAccumulation.size()) {
			return;
		}
		OrderDetailViewDTO orderDetailDto = orderDTO.listPromotionAccumulation
				.get(indexP);
		if (indexC >= 0 && indexC < orderDetailDto.listPromotionForPromo21.size()) {
			OrderDetailViewDTO orderDetailDtoProduct = orderDetailDto.listPromotionForPromo21
					.get(indexC);
			if (orderDetailDtoProduct != null) {
				updateQuantityForPromotionProduct(orderDetailDtoProduct, row, result);
			}
		}
	}

    private void reCalQuantityPromotionNewOpen(OrderPromotionRow row, int index1, int index2, GlobalUtil.QuantityInfo quantity) {
        if (index1 >= 0
                && index1 < orderDTO.listPromotionNewOpen.size()) {
            OrderDetailViewDTO itemParent = orderDTO.listPromotionNewOpen.get(index1);
            if (index2 >= 0
                    && index2 < itemParent.listPromotionForPromo21.size()) {
                OrderDetailViewDTO item = itemParent.listPromotionForPromo21.get(index2);
                if (item != null) {
                    updateQuantityForPromotionProduct(item, row, quantity);
                }
            }
        }
    }

    /**
     * Cap nhat lai tien chiet khau cua don hang khi tien KM cua dong thay doi
     */
    private void reCalMoneyPromotion(OrderDetailViewDTO item) {
        orderDTO.orderInfo.setDiscount(orderDTO.orderInfo.getDiscount() - item.oldDiscountAmount
                + item.orderDetailDTO.getDiscountAmount());
        orderDTO.orderInfo.setTotal(orderDTO.orderInfo.getAmount() - orderDTO.orderInfo.getDiscount());
        double amount = orderDTO.orderInfo.getAmount();
        if (item.promotionType == 11) {
            if (BigDecimal.valueOf(amount).compareTo(BigDecimal.ZERO) != 0) {
                new BigDecimalRound(item.orderDetailDTO.getDiscountAmount());
                item.orderDetailDTO.discountPercentage = 0.0;
            } else {
                item.orderDetailDTO.discountPercentage = 0.0;
            }
        }
        initTotalPriveVAT();
        reLayoutBuyProducts();
    }

    /**
     * Hien thi ngay giao hang dang dd/MM/yyyy
     */
    public void updateDate(int day, int month, int year) {
        String dayText = String.valueOf(day);
        int monthValue = month + 1;
        String monthText = String.valueOf(monthValue);
        String dd = day < 10 ? "0" + dayText : dayText;
        String mm = monthValue < 10 ? "0" + monthText : monthText;
        tvDeliveryDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
        tvDeliveryDate.setText(new StringBuilder().append(dd).append("/").append(mm).append("/").append(year)
                .append(" "));
        orderDTO.deliveryDate = tvDeliveryDate.getText().toString().trim();
    }

    /**
     * Hien thi gio giao hang dang HH:mm
     */
    public void updateTime(int hourOfDay, int minute) {
        String hourText = String.valueOf(hourOfDay);
        String minuteText = String.valueOf(minute);
        String hh = hourOfDay < 10 ? "0" + hourText : hourText;
        String mm = minute < 10 ? "0" + minuteText : minuteText;
        tvDeliveryTime.setTextColor(ImageUtil.getColor(R.color.BLACK));
        tvDeliveryTime.setText(hh + ":" + mm);
        orderDTO.deliveryTime = tvDeliveryTime.getText().toString().trim();
    }

    private ApParamDTO getPriority(int pos) {
        if (pos >= 0 && pos < orderDTO.listPriority.size()) {
            return orderDTO.listPriority.get(pos);
        }
        return null;
    }

    private void setPriority(long apParamId) {
        if (apParamId > 0) {
            int size = orderDTO.listPriority.size();
            for (int i = 0; i < size; i++) {
                if (orderDTO.listPriority.get(i).getApParamId() == apParamId) {
                    spinnerPriority.setSelection(i);
                }
            }
        }
    }

    public int onBackPressed() {
        showBackPopup = handleBackPressed(-1);
        if (showBackPopup) {
            return 8;
        }
        return -1;
    }

    /**
     * Kiem tra thay doi du lieu don hang
     *
     * @return 0: khong can xac nhan, 1: xac nhan huy don hang, 2: xac nhan thoat don hang da ghe tham
     */
    public int checkChangeData() {
        int result = 2;
        ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
        //Check change data order
        if (orderDTO.stateOrder == 0) {
            if (orderDTO.isBackToRemainOrder) {
                if (action != null && action.isOr == 0
                        && action.objectType.equals("0")
                        && StringUtil.isNullOrEmpty(action.endTime)
                        && action.aCustomer.customerId == orderDTO.customer.customerId && orderDTO.orderInfo.synState == 0) {
                    result = 1;
                }
            } else {
                if (!orderDTO.isChangeData) {
                    result = 0;
                } else if (action != null && action.isOr == 0
                        && action.objectType.equals("0")
                        && StringUtil.isNullOrEmpty(action.endTime)
                        && action.aCustomer.customerId == orderDTO.customer.customerId && orderDTO.orderInfo.synState == 0) {
                    //Show cancel order
                    result = 1;
                }
            }
        } else {
            if (!orderDTO.isChangeData) {
                result = 0;
            } else if (action != null && action.isOr == 0
                    && action.objectType.equals("0")
                    && StringUtil.isNullOrEmpty(action.endTime)
                    && action.aCustomer.customerId == orderDTO.customer.customerId && orderDTO.orderInfo.synState == 0) {
                //Show cancel order
                result = 1;
            }
        }
        if (orderDTO.listBuyOrders.size() == 0) {
            boolean selectPrograme = true;
            if (orderDTO.listPromotionOrders.size() != 0) {
                selectPrograme = false;
                for (OrderDetailViewDTO item : orderDTO.listPromotionOrders) {
                    if (item.orderDetailDTO.programeType == 0) {
                        selectPrograme = true;
                        break;
                    }
                }
            }
            if (selectPrograme) {
                result = 0;
            }
        }
        return result;
    }

    private void showPopupSelectPromotionProduct() {
        if (alertSelectPromotionProduct == null) {
            AlertDialog.Builder build = new AlertDialog.Builder(parent,
                    R.style.CustomDialogTheme);
            LayoutInflater inflater = parent
                    .getLayoutInflater();
            View v = inflater.inflate(
                    R.layout.layout_select_product_promotion_view, null);
            build.setView(v);

            tbProductPromotionList = (DMSTableView) v
                    .findViewById(R.id.tbProductPromotionList);
            tbProductPromotionList.setListener(this);
            tvCTKMCode = (TextView) v.findViewById(R.id.tvCTKMCode);
            tvCTKMName = (TextView) v.findViewById(R.id.tvCTKMName);
            btClosePopupPrograme = (Button) v.findViewById(R.id.btClosePopupPrograme);
            btClosePopupPrograme.setOnClickListener(this);
            SelectPromotionProductRow headerRow = new SelectPromotionProductRow(
                    parent, tbProductPromotionList);
            initHeaderTable(tbProductPromotionList, headerRow);
            tbProductPromotionList.getPagingControl().setVisibility(View.GONE);
            alertSelectPromotionProduct = build.create();
            Window window = alertSelectPromotionProduct.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
                    255, 255)));
            window.setLayout(LayoutParams.WRAP_CONTENT,
                    GlobalUtil.dip2Pixel(600));
            window.setGravity(Gravity.CENTER);
        }
        tvCTKMCode.setText(productSelected.orderDetailDTO.programeCode); // Set ma ctkm
        tvCTKMName.setText(productSelected.orderDetailDTO.programeName); // Set ten ctkm

        if (listProductChange.size() > 0) {
            int i = 1;
            for (OrderDetailViewDTO item : listProductChange) {
                calculateTotalQuantityUsingPopupSelectPromotion(item);
                item.getQuantityReceived(orderDTO.productQuantityReceivedList);
                SelectPromotionProductRow row = new SelectPromotionProductRow(
                        parent, tbProductPromotionList);
                row.setClickable(true);
                row.setTag(i);
                row.renderLayout(i, item);
                if (productSelected.productCode.equals(item.productCode)) {
                    row.updateLayoutSelected();
                }
                row.setListener(this);
                tbProductPromotionList.addRow(row);
                i++;
            }
        } else {
            tbProductPromotionList.showNoContentRow();
        }
        if (!alertSelectPromotionProduct.isShowing()) {
            alertSelectPromotionProduct.show();
        }
    }

    /* Table row events: select promotion product, change promotion program, key shop detail, product info */
    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {
        if (action == ActionEventConstant.BROADCAST_CHANGE_PROMOTION_PRODUCT) {
            // Add & Update sp khuyen mai
            updatePromotionProductAfterSelectInPopup(
                    (OrderDetailViewDTO) data, productSelected);
            if (alertSelectPromotionProduct.isShowing()) {
                alertSelectPromotionProduct.dismiss();
            }
        } else if (action == ActionEventConstant.ACTION_SELECT_PROMOTION_TYPE_PROMOTION_ORDER) {
            if (orderDTO.listPromotionOrder.size() > 0) {
                // chuong trinh CTTL
                OrderDetailViewDTO promotionSelected = (OrderDetailViewDTO) data;
                OrderDetailViewDTO promotionOld = orderDTO.listPromotionOrder
                        .get(0);
                if (!promotionOld.orderDetailDTO.programeCode
                        .equals(promotionSelected.orderDetailDTO.programeCode)) {
                    // co su thay doi ctkm khi chon ctkm cttl
                    if (promotionOld.promotionType == 1) {
                        // xoa discount cua ctkm cu tu order detail
                        for (OrderDetailViewDTO itemOrder : orderDTO.listBuyOrders) {
                            List<SaleOrderPromoDetailDTO> listDeleteKeyshop = new ArrayList<SaleOrderPromoDetailDTO>();
                            for (SaleOrderPromoDetailDTO itemKeyShop : itemOrder.listPromoDetail) {
                                if (itemKeyShop.programCode
                                        .equals(promotionOld.orderDetailDTO.programeCode)) {
                                    itemOrder.orderDetailDTO
                                            .subtractDiscountAmount(itemKeyShop.discountAmount);
                                    listDeleteKeyshop.add(itemKeyShop);
                                }
                            }
                            itemOrder.listPromoDetail
                                    .removeAll(listDeleteKeyshop);
                        }
                    }

                    if (promotionSelected.promotionType == 1) {
                        // TH doi CTTL thi them KM Keyshop
                        for (OrderDetailViewDTO itemProgramKeyShop : orderDTO.listPromotionForOrderChange) {
                            if (itemProgramKeyShop.orderDetailDTO.programeCode
                                    .equals(promotionSelected.orderDetailDTO.programeCode)) {
                                double discountAmountKeyshop = itemProgramKeyShop.orderDetailDTO
                                        .getDiscountAmount();
                                double totalAmount = 0.0;
                                int index = 0;
                                for (int i = orderDTO.listBuyOrders.size() - 1; i >= 0; --i) {
                                    index++;
                                    OrderDetailViewDTO itemOrder = orderDTO.listBuyOrders
                                            .get(i);
                                    BigDecimalRound roundOrder = new BigDecimalRound(
                                            StringUtil
                                                    .decimalFormatSymbols(
                                                            "#.##",
                                                            Double.valueOf(itemProgramKeyShop.orderDetailDTO.discountPercentage)));
                                    double discountAmountOrder = 0.0 > discountAmountKeyshop ? discountAmountKeyshop
                                            : 0.0;
                                    // dong cuoi cung nhan phan chiet khau con lai
                                    if ((totalAmount + discountAmountOrder > discountAmountKeyshop) || index == orderDTO.listBuyOrders.size()) {
                                        discountAmountOrder = discountAmountKeyshop
                                                - totalAmount;
                                    }
                                    totalAmount += discountAmountOrder;
                                    itemOrder.orderDetailDTO
                                            .addDiscountAmount(discountAmountOrder);
                                    SaleOrderPromoDetailDTO itemDetail = new SaleOrderPromoDetailDTO();
                                    itemDetail.updateData(itemProgramKeyShop,
                                            discountAmountOrder);
                                    itemDetail.isOwner = 2;
                                    itemOrder.listPromoDetail.add(itemDetail);
                                }
                            }
                        }

                    }
                    // kiem tra xem keyshop cu co them tp khong, neu co thi xoa
                    // tp khuyen mai cua no
                    List<SaleOrderPromotionDTO> listRemovePromotionQuality = new ArrayList<SaleOrderPromotionDTO>();
                    for (SaleOrderPromotionDTO itemPromotionQuality : orderDTO.productQuantityReceivedList) {
                        if (promotionOld.orderDetailDTO.programeCode
                                .equals(itemPromotionQuality.promotionProgramCode)) {
                            listRemovePromotionQuality.add(itemPromotionQuality);
                        }
                    }
                    orderDTO.productQuantityReceivedList
                            .removeAll(listRemovePromotionQuality);

                    // Lay list KM theo chuong trinh moi
                    for (SaleOrderPromotionDTO itemQuality : orderDTO.orderQuantityReceivedList) {
                        if (promotionSelected.orderDetailDTO.programeCode
                                .equals(itemQuality.promotionProgramCode)) {
                            orderDTO.productQuantityReceivedList.add(itemQuality);
                        }
                    }

                    // Lay list CTKM theo chuong trinh moi
                    List<OrderDetailViewDTO> listPromotionOrder = new ArrayList<OrderDetailViewDTO>();
                    for (OrderDetailViewDTO i : orderDTO.listPromotionForOrderChange) {
                        if (i.orderDetailDTO.programeCode
                                .equals(promotionSelected.orderDetailDTO.programeCode)) {
                            listPromotionOrder.add(i);
                        }
                    }
                    orderDTO.listPromotionOrder.clear();
                    orderDTO.listPromotionOrder.addAll(listPromotionOrder);
                    orderDTO.isCalculatePromotion = true;
                    layoutOrder();
                }
            }
            if (alertOrderPromotionList.isShowing()) {
                alertOrderPromotionList.dismiss();
            }
            showAcumulationDiscountRemain();
        } else if (action == ActionEventConstant.GET_PROMOTION_DETAIL_KEYSHOP) {
            // get data for promotion key shop
            requestGetPromotionDetailKeyShop(((Long) data).toString());
        }
        if (action == 0) {
            OrderDetailViewDTO orderDetailViewDTO = (OrderDetailViewDTO) data;
            if (orderDetailViewDTO != null) {
                requestGetProductInfoDetail(String.valueOf(orderDetailViewDTO.orderDetailDTO.productId));
            }
        }
    }

    public void showAcumulationDiscountRemain() {
        if (orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount() > 0) {
            parent.showDialog(StringUtil.getStringAndReplace(
                    R.string.MESSAGE_ACUMULATION_REMAIN,
                    StringUtil.formatNumber(orderDTO.getPromotionMaxDiscount() - orderDTO.getPromotionDiscount())));
        }
        // kiem tra neu con km tich luy ma ko la don vanlate thi hien thong bao
        if (orderType == 1) {
            Collection<OrderDetailViewDTO> listLackRemainPromotion = orderDTO.listLackRemainAccumulationProduct.values();
            if (!listLackRemainPromotion.isEmpty()) {
                List<String> listProductCode = new ArrayList<String>();
                for (OrderDetailViewDTO item : listLackRemainPromotion) {
                    listProductCode.add(item.productCode);
                }
                parent.showDialog(StringUtil.getStringAndReplace(
                        R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN,
                        TextUtils.join(",", listProductCode)));
            }
        }
    }


    private void updatePromotionProductAfterSelectInPopup(
            OrderDetailViewDTO detailNew, OrderDetailViewDTO detailOld) {
        // kiem tra khong cho chon tiep productid trung voi id da chon truoc do.
        if (detailNew.orderDetailDTO.productId != detailOld.orderDetailDTO.productId) {
            int index = -1;
            if (detailNew.promotionType == 0) {
                // kiem tra tp khuyen mai moi co thay doi so luong khi chon o
                // popup khong
                index = orderDTO.listPromotionOrders.indexOf(detailOld);
                if (index >= 0) {
                    if (detailOld.quantityReceived != null) {
                        detailNew.orderDetailDTO.quantity = detailOld.quantityReceived.quantityReceived
                                * detailNew.orderDetailDTO.maxQuantityFree
                                / detailOld.quantityReceived.quantityReceivedMax;
                    } else {
                        detailNew.orderDetailDTO.quantity = detailNew.orderDetailDTO.maxQuantityFree;
                    }
                    orderDTO.listPromotionOrders.set(index, detailNew);
                }
            } else if (detailNew.promotionType == 3 || detailNew.promotionType == 6 || detailNew.promotionType == 9) {
                // kiem tra tp khuyen mai moi co thay doi so luong khi chon o
                // popup khong
                List<OrderDetailViewDTO> parrentList = new ArrayList<OrderDetailViewDTO>();
                if (detailNew.promotionType == 3) {
                    parrentList = orderDTO.listPromotionOrder;
                } else if (detailNew.promotionType == 6) {
                    parrentList = orderDTO.listPromotionAccumulation;
                } else if (detailNew.promotionType == 9) {
                    parrentList = orderDTO.listPromotionNewOpen;
                }
                for (OrderDetailViewDTO parent : parrentList) {
                    index = parent.listPromotionForPromo21.indexOf(detailOld);
                    if (index >= 0) {
                        if (detailOld.quantityReceived != null) {
                            detailNew.orderDetailDTO.quantity = detailOld.quantityReceived.quantityReceived
                                    * detailNew.orderDetailDTO.maxQuantityFree
                                    / detailOld.quantityReceived.quantityReceivedMax;
                        } else {
                            detailNew.orderDetailDTO.quantity = detailNew.orderDetailDTO.maxQuantityFree;
                        }
                        parent.listPromotionForPromo21.set(index, detailNew);
                        break;
                    }
                }
            }
            checkEnableButton();
            layoutOrder();
            showAcumulationDiscountRemain();
        }
    }

    private boolean handleBackPressed(int action) {
        boolean isOpen = false;
        int type = checkChangeData();
        switch (type) {
            case 1:
                SpannableObject obj = new SpannableObject();
                obj.addSpan(StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER),
                        ImageUtil.getColor(R.color.WHITE),
                        0);
                obj.addSpan("\n");
                obj.addSpan(StringUtil
                                .getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
                        ImageUtil.getColor(R.color.RED),
                        1, 20);
                GlobalUtil.showDialogConfirm(this, parent,
                        obj.getSpan(), StringUtil
                                .getString(R.string.TEXT_AGREE),
                        22,
                        StringUtil.getString(R.string.TEXT_DENY),
                        43, action);
                isOpen = true;
                break;
            case 0:
                ActionLogDTO actionAction = GlobalInfo.getInstance()
                        .getProfile().getActionLogVisitCustomer();
                if (actionAction != null && actionAction.isOr == 1
                        && StringUtil.isNullOrEmpty(actionAction.endTime)) {
                    parent.requestUpdateActionLog("0", "0", null, this);
                }
                break;
            case 2:
                if (action == -1 &&
                        GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
                    GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
                            StringUtil.getString(R.string.TEXT_AGREE), 21, StringUtil.getString(R.string.TEXT_CANCEL), 19, null);
                    isOpen = true;
                }
                break;
        }
        return isOpen;
    }
	
	/**
	* Popup set so luong CTKM
	*/
	private void showPopupSetNumPromotionProduct() {
		if (alertChangeNumPromotionProduct != null
				&& alertChangeNumPromotionProduct.isShowing()) {
			alertChangeNumPromotionProduct.dismiss();
		}
		AlertDialog.Builder build = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
		final LayoutInflater inflater = parent.getLayoutInflater();
		View v = inflater.inflate(
				R.layout.layout_change_num_product_promotion_view, null);
		tbProductPromotionListChangeNum = (DMSTableView) v
				.findViewById(R.id.tbProductPromotionList);
		tbProductPromotionListChangeNum.setListener(this);
		tvCTKMCodeChangeNum = (TextView) v
				.findViewById(R.id.tvCTKMCode);
		tvCTKMNameChangeNum = (TextView) v
				.findViewById(R.id.tvCTKMName);
		btClosePopupProgrameChangeNum = (Button) v
				.findViewById(R.id.btClosePopupPrograme);
		btClosePopupProgrameChangeNum.setOnClickListener(this);
		btOKPopupProgrameChangeNum = (Button) v
				.findViewById(R.id.btOKPopupProgrameChangeNum);
		btOKPopupProgrameChangeNum.setOnClickListener(this);
		tbProductPromotionListChangeNum.addHeader(new ChangeNumPromotionProductRow(
				parent, tbProductPromotionListChangeNum));
		tbProductPromotionListChangeNum.getPagingControl().setVisibility(
				View.GONE);
		build.setView(v);

		alertChangeNumPromotionProduct = build.create();
		Window window = alertChangeNumPromotionProduct.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				GlobalUtil.dip2Pixel(600));
		window.setGravity(Gravity.CENTER);

		if (tvCTKMCodeChangeNum != null) {
			tvCTKMCodeChangeNum.setText(productSelected.orderDetailDTO.programeCode);
		}
		if (tvCTKMNameChangeNum != null) {
			tvCTKMNameChangeNum.setText(productSelected.orderDetailDTO.programeName);
		}
		if (listProductChange.size() > 0) {
			for (int i = 0, size = listProductChange.size(); i < size; i++) {
				OrderDetailViewDTO myData = listProductChange.get(i);
				ChangeNumPromotionProductRow row = new ChangeNumPromotionProductRow(
						parent, tbProductPromotionListChangeNum);
				row.setClickable(true);
				row.setTag(i + 1);
				row.setOnEventControlListener(this);
				row.renderLayout(i+1, myData);
				tbProductPromotionListChangeNum.addRow(row);
			}
		} else {
			tbProductPromotionListChangeNum.showNoContentRow();
		}

		if (!alertChangeNumPromotionProduct.isShowing()) {
			keyboardWindowCurrent = window;
			alertChangeNumPromotionProduct.show();
		}
	}
	
boolean isPromotionNAorNB(ArrayList<OrderDetailViewDTO> listProductChange){
		
		
		
		for (int i = 1; i < listProductChange.size(); i++) {
			if(listProductChange.get(i).orderDetailDTO.maxQuantityFree != listProductChange.get(i-1).orderDetailDTO.maxQuantityFree)
				return false;
		}
		
		return true;
	}

	/**
	 * Kiem tra so luong dat cua sp CTKM
	 *
	 */
	public GlobalUtil.QuantityInfo checkAndGetQuantity(EditText edNumberPromotion, OrderDetailViewDTO myData) {
		GlobalUtil.QuantityInfo info = new GlobalUtil.QuantityInfo();
		int realOrder = 0;
			for (Map.Entry<Integer, Integer> e : realOrderMap.entrySet()) {
				int prdId = e.getKey();
				int qty = e.getValue();
				if (prdId != myData.orderDetailDTO.productId)
					realOrder += qty;
			}
			if (edNumberPromotion.getText().toString().length() > 0)
				try {
					info = GlobalUtil.calQuantityFromOrderStr(edNumberPromotion.getText().toString(), myData.convfact); 
				} catch (Exception e) {
				}
			if (info.quantityTotal < 0) {
				info.quantityTotal = 0;
				info.quantityPackage = 0;
				info.quantitySingle = 0;
				edNumberPromotion.setText("" + info.quantityTotal);
			} else if (myData != null && myData.orderDetailDTO != null) {
				long maxQuantityFree = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					// The multiply runs before the division. With max 10, received 2 and
					// receivedMax 4, this gives (2*10)/4 = 5. It throws if quantityReceivedMax is 0.
					maxQuantityFree = ((myData.quantityReceived.quantityReceived * myData.orderDetailDTO.maxQuantityFree) / myData.quantityReceived.quantityReceivedMax);
				}

				if (info.quantityTotal + realOrder > maxQuantityFree) {
					info.quantityTotal = maxQuantityFree - realOrder;
					edNumberPromotion.setText(String.valueOf(info.quantityTotal));
					info.quantityPackage = 0;
					info.quantitySingle = info.quantityTotal;
				}
			}
			if (realOrderMap != null && myData != null) {
				realOrderMap.put(myData.orderDetailDTO.productId, (int) info.quantityTotal);
			}
		return info;
	}
	
	/**
	 * Kiem tra so luong dat cua sp CTKM
	 */
	public int checkAndGetQuantityAcumulation(EditText edNumberPromotion, OrderDetailViewDTO myData) {
		int realOrder = 0;
		int total = 0;
		boolean isExceedMaxQuantityFree = false;
		
			for (Map.Entry<Integer, Integer> e : realOrderMap.entrySet()) {
				int prdId = e.getKey();
				int qty = e.getValue();
				if (prdId != myData.orderDetailDTO.productId)
					realOrder += qty;
			}
			if (edNumberPromotion.getText().toString().length() > 0)
				try {
					total = GlobalUtil.calRealOrder(edNumberPromotion.getText().toString(), myData.convfact);
				} catch (Exception e) {

				}
			if (total < 0) {
				total = 0;
				edNumberPromotion.setText(""+ total);
			} else if (myData != null && myData.orderDetailDTO != null) {
				int maxQuantityFree = myData.orderDetailDTO.maxQuantityFree;
				if (myData.quantityReceived != null) {
					maxQuantityFree = (myData.quantityReceived.quantityReceived * myData.orderDetailDTO.maxQuantityFree) 
							/ myData.quantityReceived.quantityReceivedMax;
				}

				if (total + realOrder > maxQuantityFree) {
					isExceedMaxQuantityFree = true;
					total = maxQuantityFree - realOrder;
				}
				if (isExceedMaxQuantityFree) {
					edNumberPromotion.setText(String.valueOf(total));
				}
			}
			if (realOrderMap != null && myData != null) {
				realOrderMap.put(myData.orderDetailDTO.productId, total);
			}
		
		return total;
	}
	
	
	/**
	 * TU DONG CHON KM NEW, ZV21
	 */
	void processChooseNewPromotion() {

		boolean allZero = true;
		for (Map.Entry<Integer, Integer> e : realOrderMap.entrySet()) {
			int qty = e.getValue();
			if (qty > 0) {
				allZero = false;
				break;
			}
		}
		if (allZero == false) {
			if (realOrderMap != null) {
				int res = 0;
				OrderDetailViewDTO od1 = listProductChange.get(0);
				int maxQuantityFree = od1.orderDetailDTO.maxQuantityFree;
				if (od1.quantityReceived != null) {
					maxQuantityFree = (od1.quantityReceived.quantityReceived
							* od1.orderDetailDTO.maxQuantityFree / od1.quantityReceived.quantityReceivedMax);
				}
				for (OrderDetailViewDTO o : listProductChange) {
					if (o.promotionType == 6)
						o.isEdited = 0;
					if (realOrderMap.get(o.orderDetailDTO.productId) != null) {
						int quantity = realOrderMap
								.get(o.orderDetailDTO.productId);
						o.orderDetailDTO.quantity = quantity;
						BigDecimal grossWeight = (new BigDecimal(
								StringUtil.decimalFormatSymbols(
										"#.###",
										o.grossWeight))).multiply(new BigDecimal(
								o.orderDetailDTO.quantity)).setScale(3,
								RoundingMode.HALF_UP);
						o.orderDetailDTO.totalWeight = grossWeight.doubleValue();
						maxQuantityFree -= quantity;
						if (quantity > 0)
							od1 = o;
					} else
						o.orderDetailDTO.quantity = 0;
					if(orderType == 1){
						calculateTotalQuantityUsingWhenPressOK(o);
						if (o.stock <= 0 || o.totalOrderQuantity.orderDetailDTO.quantity > o.stock) {
							if (o.promotionType != 6)
								if (o.isHasQuantityReceived)
									o.isEdited = 2;
								else
									o.isEdited = 1;
							res = o.isEdited;
						} else {
							if (o.isHasQuantityReceived && o.quantityReceived != null && o.quantityReceived.quantityReceived == o.quantityReceived.quantityReceivedMax) {
								o.isEdited = o.oldIsEdited;
							}
						}
					}
				}
				if(orderType == 1){
					if (res != 0) {
						for (OrderDetailViewDTO m : listProductChange)
							m.isEdited = res;
					}
				}
				if (od1.isEdited == 0) {
					if(orderType != 1 || od1.promotionType != 6){
						od1.orderDetailDTO.quantity += maxQuantityFree;
					}

				} else if (od1.isEdited == 2) {
					od1.orderDetailDTO.quantity += maxQuantityFree;
				}
			}

			showPromotionProductAfterChange(listProductChange);
		}

	}

	/**
	 * Tinh total quantity
	 *
	 */
	public void calculateTotalQuantityUsingPopupSelectPromotion(OrderDetailViewDTO od) {

		OrderDetailViewDTO total = orderDTO.listDistinctProduct.get((long)od.orderDetailDTO.productId);
		if (total == null) {
			total = new OrderDetailViewDTO();
			orderDTO.listDistinctProduct.put((long)od.orderDetailDTO.productId, total);

			total.orderDetailDTO = new SaleOrderDetailDTO();

			total.orderDetailDTO.quantity = od.orderDetailDTO.quantity;
			total.orderDetailDTO.productId = od.orderDetailDTO.productId;
			// Chi gan 1 lan khi khoi tao GOC
			total.stock = od.stock;
		} 

		od.totalOrderQuantity = total;
	}

	/**
	 * Tinh total quantity
	 *
	 */
	public void calculateTotalQuantityUsingWhenChangeValueInPopup(
			OrderDetailViewDTO od) {
		OrderDetailViewDTO total = orderDTO.listDistinctProduct.get((long)od.orderDetailDTO.productId);
		int currentRealOrder = realOrderMap.get(od.orderDetailDTO.productId);
		if (total == null) {
			total = new OrderDetailViewDTO();
			orderDTO.listDistinctProduct.put((long)od.orderDetailDTO.productId, total);

			total.orderDetailDTO = new SaleOrderDetailDTO();

			total.orderDetailDTO.quantity = currentRealOrder;
			total.orderDetailDTO.productId = od.orderDetailDTO.productId;
			// Chi gan 1 lan khi khoi tao GOC
			total.stock = od.stock;
			if(od.promotionType != 6){
				total.stock -= currentRealOrder;
			}

		} 
		else {
			// replace the previous quantity of this row with the newly entered one
			total.orderDetailDTO.quantity += -od.orderDetailDTO.quantity
					+ currentRealOrder;
			if(od.promotionType != 6){
				total.stock += od.orderDetailDTO.quantity - currentRealOrder;
			}

		}

		od.totalOrderQuantity = total;
	}

	private void showPromotionProductAfterChange(
			ArrayList<OrderDetailViewDTO> listSelected) {
		int posZV01 = isContainOldProduct(productSelected,
				orderDTO.listPromotionOrders);
		int posZV21 = isContainOldProduct(productSelected,
				orderDTO.listPromotionOrder);
		int posAccumulation = isContainOldProduct(productSelected,
				orderDTO.listPromotionAccumulation);
		int posNewOpen = isContainOldProduct(productSelected,
				orderDTO.listPromotionNewOpen);
		ArrayList<OrderDetailViewDTO> listZeroSelected=new ArrayList<OrderDetailViewDTO>();

		for (OrderDetailViewDTO o:listSelected) {
			if(o.orderDetailDTO.quantity>0)
			listZeroSelected.add(o);
		}
		ArrayList<OrderDetailViewDTO> listSize = new ArrayList<OrderDetailViewDTO>();
		if (posZV01 >= 0) {
			listSize = orderDTO.listPromotionOrders;
		}
		if (posZV21 >= 0) {
			listSize = orderDTO.listPromotionOrder.get(posZV21).listPromotionForPromo21;
		}
		if (posAccumulation >= 0) {
			listSize = orderDTO.listPromotionAccumulation.get(posAccumulation).listPromotionForPromo21;
		}
		if (posNewOpen >= 0) {
			listSize = orderDTO.listPromotionNewOpen.get(posNewOpen).listPromotionForPromo21;
		}
		if (listSize.size() > 0) {
			int insertPos = -1;
			for (OrderDetailViewDTO k : listSelected) {
				int pos = listSize.indexOf(k);
				if (pos >= 0 && pos < insertPos || insertPos == -1) {
					insertPos = pos;
				}
			}
			listSize.removeAll(listSelected);
			listSize.addAll(insertPos, listZeroSelected);
		}

		layoutOrder();
	}

	int isContainOldProduct(OrderDetailViewDTO od,
			ArrayList<OrderDetailViewDTO> listOld) {
		int i = listOld.indexOf(od);
		if (i < 0) {
			for (OrderDetailViewDTO k : listOld) {
				if (k.listPromotionForPromo21.indexOf(od) >= 0) {
					return listOld.indexOf(k);
				}
			}
		}
		return i;
	}
	/**
	 * ham kiem tra lock date valsale
	 * 
	 * @return false when van lock = 1
	 */
	boolean checkLockDateValsale() {
		LockDateDTO lockDto = GlobalInfo.getInstance().getLockDateValsale();
		if (lockDto != null && lockDto.vanLock == 1) {
			return false;
		}
		return true;
	}
	/**
	 * Ham kiem tra lock date
	 * 
	 * @return true when the lock date is today and shop lock = 1
	 */
	boolean checkLockDate() {
		ShopLockDTO lockDto = GlobalInfo.getInstance()
				.getShopLockDto();
		String mDay = DateUtils
				.formatNow("yyyy-MM-dd");

		int delta = DateUtils.compare(mDay, lockDto.lockDate,
				"yyyy-MM-dd");
		if (delta != 0 || lockDto.shopLock != 1) {
			return false;
		}
		return true;
	}

	void getCustomerDebit() {
		String shopId = GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritShopId();
		Bundle data = new Bundle();
		data.putString("shopId", shopId);

		ActionEvent e = new ActionEvent();
		e.viewData = data;

		e.userData = orderDTO.customer;
		e.sender = this;
		e.action = ActionEventConstant.ACTION_GET_CUSTOMER_DEBIT;
		SaleController.getInstance().handleViewEvent(e);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShowing = false;
	}

	void calRemain() {
		chietKhau = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etChietKhau
				.getText().toString()));
		thanhToan = StringUtil.roundPromotion(StringUtil.parseDoubleStr(etThanhToan
				.getText().toString()));
		StringUtil.display(tvRemain, 0.0);
	}

	void calPayment() {
		orderDTO.paymentMoney = thanhToan;
		orderDTO.discount = chietKhau;
		ActionEvent e = new ActionEvent();
		e.viewData = orderDTO;
		e.sender = this;
		e.action = ActionEventConstant.PAYMENT_VANSALE;
		SaleController.getInstance().handleViewEvent(e);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == etThanhToan || v == etChietKhau) {
			if (hasFocus) {
				onEvent(ActionEventConstant.SHOW_KEYBOARD_CUSTOM_UPPER_VIEW, etChietKhau, null);
			} else {
				if (v == etThanhToan) {
					formatSetextPayment(etThanhToan);
				} else {
					formatSetextPayment(etChietKhau);
				}
			}
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		updateTime(hourOfDay, minute);
	}
	
	void formatSetextPayment(EditText ed) {
		ed.setText(StringUtil.formatNumber(StringUtil.roundPromotion(StringUtil
				.parseDoubleStr(ed.getText().toString()))));
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		updateDate(dayOfMonth, monthOfYear, year);
	}

	@Override
	public boolean process(int currentTab) {
		return !handleBackPressed(currentTab);
	}

	/**
	 * kiem tra o khoang cach order
	 */
	private boolean checkDistance() {
		ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (action != null) {
			if (action.isOr == 0) {
				double distance = GlobalUtil.getDistanceBetween(
						new LatLng(GlobalInfo.getInstance().getProfile().getMyGPSInfo()
								.getLatitude(), GlobalInfo.getInstance().getProfile()
								.getMyGPSInfo().getLongtitude()), new LatLng(
								action.aCustomer.lat, action.aCustomer.lng));
				if (distance <= action.aCustomer.shopDTO.distanceOrder) {
					return true;
				}
			} else if (action.isOr == 1) {
				return true;
			}
		}
		return false;
	}

    private void layoutPromotionForKeyShop(DMSTableView tbListPromotionOrder, OrderDetailViewDTO od,
                                           int indexParent) {
        if (od.promotionType == 11
                || od.promotionType == 10) {
            if (StringUtil.isNullOrEmpty(od.remaindStockFormat)) {
                od.remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(
                        od.stock, od.convfact);
            }
            if (StringUtil.isNullOrEmpty(od.remaindStockFormatActual)) {
                od.remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(
                        od.stockActual, od.convfact);
            }
            OrderPromotionKeyShopRow mKShopRow = new OrderPromotionKeyShopRow(parent, isShowPrice,
                    this);
            od.indexParent = indexParent;
            orderDTO.numSKUPromotion += od.orderDetailDTO.quantity;
            BigDecimal sumWeight = new BigDecimal(
                    StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight))
                    .add(new BigDecimal(od.orderDetailDTO.totalWeight));
            sumWeight = sumWeight.setScale(3,
                    RoundingMode.HALF_UP);
            orderDTO.promotionTotalWeight = sumWeight.doubleValue();
            od.orderType = orderDTO.orderInfo.orderType;
            od.getQuantityReceived(orderDTO.productQuantityReceivedList);
            mKShopRow.updatePromotionKeyShop(od, isCheckStockTotal);
            tbListPromotionOrder.addRow(mKShopRow);
        }
    }

    /**
     * <p>
     * nội dung cần lấy giá xét chiết khấu key shop
     * </p>
     *
     */
    private void calPriceKeyShop() {
        double sumDiscount = 0;
        boolean isPromotionKeyShop = false;
        for (int i = 0, sz = orderDTO.listBuyOrders.size(); i < sz; i++) {
            OrderDetailViewDTO it = orderDTO.listBuyOrders.get(i);
            it.orderDetailDTO.getAmount();
            double zmCTKM = it.orderDetailDTO.getDiscountAmount();
            sumDiscount += zmCTKM;
        }

        double sumDiscountDataBase = orderDTO.orderInfo.getAmount() - sumDiscount;
        if (orderDTO.listPromotionKeyShop.size() == 0) {
            llPromotionKeyShop.setVisibility(View.GONE);
        } else {
            llPromotionKeyShop.setVisibility(View.VISIBLE);
        }
        double sumKeyShopDiscount = 0;
        for (int i = 0, sz = orderDTO.listPromotionKeyShop.size(); i < sz; i++) {
            OrderDetailViewDTO it = orderDTO.listPromotionKeyShop.get(i);
            if (it.type == 2 && !isPromotionKeyShop) {
                if ((sumKeyShopDiscount + it.orderDetailDTO.getDiscountAmount()) > sumDiscountDataBase) {
                    it.orderDetailDTO
                            .setDiscountAmount(sumDiscountDataBase - sumKeyShopDiscount);
                    isPromotionKeyShop = true;
                } else {
                    it.orderDetailDTO.setDiscountAmount(it.oldDiscountAmount);
                    sumKeyShopDiscount += it.orderDetailDTO.getDiscountAmount();
                }
            } else {
                it.orderDetailDTO.setDiscountAmount(0);
            }
            new BigDecimalRound(it.orderDetailDTO.getDiscountAmount());
            it.orderDetailDTO.discountPercentage = 0;
            if (it.promotionType == 11) {
                for (int k = 0; k < orderDTO.listBuyOrders.size(); k++) {
                    OrderDetailViewDTO buy = orderDTO.listBuyOrders.get(k);
                    ArrayList<SaleOrderPromoDetailDTO> lstForRemove = new ArrayList<SaleOrderPromoDetailDTO>();
                    for (SaleOrderPromoDetailDTO promo : buy.listPromoDetail) {
                        if (promo.programCode
                                .equals(it.orderDetailDTO.programeCode)) {
                            buy.orderDetailDTO
                                    .subtractDiscountAmount(promo.discountAmount);
                            lstForRemove.add(promo);
                        }
                    }
                    buy.listPromoDetail.removeAll(lstForRemove);
                }
            }
            if (it.promotionType == 11) {
                /**
                 * neu la KM dang tien
                 */
                double total = it.orderDetailDTO.getDiscountAmount();
                BigDecimal bTotal = BigDecimal.valueOf(total);
                if (bTotal.compareTo(BigDecimal.ZERO) != 0) {
                    double totalTemp = 0;
                    int count = 0;
                    for (int k = orderDTO.listBuyOrders.size() - 1; k >= 0; k--) {
                        OrderDetailViewDTO buy = orderDTO.listBuyOrders.get(k);
                        count++;
                        new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##",
                                it.orderDetailDTO.discountPercentage));
                        // only a negative total is spread before the last product
                        double discountAmountUpdate = 0 > total ? total : 0;
                        if (totalTemp + discountAmountUpdate > total
                                || count == orderDTO.listBuyOrders.size()) {
                            discountAmountUpdate = total - totalTemp;// tru so tong vao sp cuoi cung
                        }
                        totalTemp += discountAmountUpdate;
                        buy.orderDetailDTO.addDiscountAmount(discountAmountUpdate);
                        SaleOrderPromoDetailDTO saleOrderPromoDetail = new SaleOrderPromoDetailDTO();
                        saleOrderPromoDetail.updateData(it, discountAmountUpdate);
                        saleOrderPromoDetail.isOwner = 2;
                        buy.listPromoDetail.add(saleOrderPromoDetail);
                    }
                }
            }
        }
    }

    /**
     * Yeu cau CT khuyen mai
     *
     * @param promotionCode
     * @param promotionId
     */
    @Override
    public void requestGetPromotionDetail(String promotionCode, String promotionId) {
        parent.showProgressDialog(StringUtil.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("promotionCode", promotionCode);
        data.putString("promotionId", promotionId);
        data.putString("shopId",
                shopId);
        handleViewEvent(data, ActionEventConstant.GO_TO_PROMOTION_PROGRAME_DETAIL, SaleController
                .getInstance());
    }

    /**
     * <p>
     * Render the order layout after the promotion calculation
     * </p>
     *
     */
    public void renderLayoutAfterCalPromotion() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                /**
                 * Get list buy products for Auto promotion
                 */
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                /**
                 * Get list promotion for Auto promotion
                 */
                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listPromotionAccumulationTemp = mSortListOutPut
                        .get(3L);
                orderDTO.listPromotionNewOpen = mSortListOutPut
                        .get(4L);
                // get list promotion for KeyShop
                orderDTO.listPromotionKeyShop = mSortListOutPut
                        .get(5L);
                //list khuyen mai tien
                orderDTO.listPromotionOrdersMoney = mSortListOutPut
                        .get(11L);
                //list khuyen mai khach hang moi
                orderDTO.listPromotionNewOpenMoney = mSortListOutPut
                        .get(4L);
                if (mSortListOutPut.size() > 7) {
                    Iterator<Long> it = mSortListOutPut.keySet().iterator();
                    for (int i = 0; i < 7; i++) {
                        it.next();
                    }
                    while (it.hasNext()) {
                        Long promotion = it.next();
                        ArrayList<OrderDetailViewDTO> listZ = mSortListOutPut
                                .get(promotion);
                        orderDTO.listPromotionChange.put(promotion,
                                listZ);
                    }
                } //Quantity received promotion
                validatePromotionQuantityReceived();
                layoutOrder();

            }
            if (orderDTO.listBuyOrders.size() > 0) {
                enableButtonSave(true);
            } else {
                boolean isFoundSwitch = false;
                boolean promotionType = false;
                for (OrderDetailViewDTO it : orderDTO.listPromotionOrders) {
                    if (it.orderDetailDTO.programeType != 0) {
                        isFoundSwitch = true;
                    } else {
                        promotionType = true;
                    }
                }
                if (!promotionType && isFoundSwitch) {
                    enableButtonSave(true);
                }
            }
            parent.hideKeyboardCustom();
            parent.closeProgressDialog();
            isRequesting = false;
        } catch (Exception e) {
            e.printStackTrace();
            if (parent != null) {
                parent.closeProgressDialog();
            }
            isRequesting = false;
        }
    }

    /**
     * Validate quantity received promotion
     */
    private void validatePromotionQuantityReceived() {
        try {
            orderDTO.checkQuantityReceivedFull();
            String message = "";
            if (orderDTO.mapQuantityReceiveMissing.size() > 0) {
                message = orderDTO.generateQuantityReceiveMissingMessage();
            }
            if (!StringUtil.isNullOrEmpty(message)) {
                tvMessageCheckQuantityReceive.setText(message);
                tvMessageCheckQuantityReceive.setVisibility(View.VISIBLE);
            } else {
                tvMessageCheckQuantityReceive.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
    }

    /**
     * Draw data to control
     *
     */
    public void renderLayoutViewOrder() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                /**
                 * Get list buy products for Auto promotion
                 */
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                /**
                 * Get list promotion for Auto promotion
                 */
                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listBuyOrders = mSortListOutPut.get(20L);
                firstTimeGetOrder = true;
                orderDTO.isChangeData = false;
                orderDTO.isEnableButton = false;
                recalculateDeliveryDateAndTime();
                orderType = 0;
                PriUtils.getInstance().setStatus(tvTotalAmountVansales, PriUtils.INVISIBLE);
                PriUtils.getInstance().setStatus(btSave, PriUtils.INVISIBLE);
                llOrderPresale.setVisibility(View.VISIBLE);
                if (orderDTO.stateOrder != 0) {
                    cbOrder.setChecked(true);
                    if (orderDTO.orderInfo.approved != -1) {
                        PriUtils.getInstance().setStatus(cbOrder, PriUtils.DISABLE);
                    } else if (orderDTO.orderInfo.approved == -1) {
                        PriUtils.getInstance().setStatus(cbOrder, PriUtils.ENABLE);
                    }

                }
                recalculateAmountOrder();
                checkEnableButton();
                layoutOrder();
            }
            if (parent != null) {
                parent.closeProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getListDisplay() {
        mListDisplay = new ListDisplay(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo
                .getInstance().getProfile().getUserData().getInheritId());
        mListDisplay.execute();
    }

    public ArrayList<SupervisorOrderView> parseDisplayListFromMessage(MessageResult result) {
        ArrayList<SupervisorOrderView> viewData = new ArrayList<SupervisorOrderView>();
        List<DataResult> data = result.getData();
        if (data == null || data != null && data.size() == 0) {
            return viewData;
        }
        DataResult dataResult = data.get(0);
        List<List<Object>> listsData = dataResult.getResultData();
        if (listsData == null || listsData != null && listsData.size() == 0) {
            return viewData;
        }
        for (int i = 0, size = listsData.size(); i < size; i++) {
            SupervisorOrderView item = new SupervisorOrderView();
            item.displayListId = dataResult.getValByColName(i, "DISPLAY_ID");
            item.displayListName = dataResult.getValByColName(i, "DISPLAY_NAME");
            viewData.add(item);
        }
        return viewData;
    }

    private void getDiplayLevel() {
        mListDisplayLevel = new ListDisplayLevel(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId());
        mListDisplayLevel.execute();
    }

    public ArrayList<SupervisorOrderView> parseDisplayLevelFromMessage(MessageResult result) {
        ArrayList<SupervisorOrderView> viewData = new ArrayList<SupervisorOrderView>();
        List<DataResult> data = result.getData();
        if (data == null || data != null && data.size() == 0) {
            return viewData;
        }
        DataResult dataResult = data.get(0);
        List<List<Object>> listsData = dataResult.getResultData();
        if (listsData == null || listsData != null && listsData.size() == 0) {
            return viewData;
        }
        for (int i = 0, size = listsData.size(); i < size; i++) {
            SupervisorOrderView item = new SupervisorOrderView();
            item.displayListLevelId = dataResult.getValByColName(i, "DISPLAY_LEVEL_ID");
            item.displayListLevelName = dataResult.getValByColName(i, "DISPLAY_LEVEL_NAME");
            viewData.add(item);
        }
        return viewData;
    }

    private void getRegisterDiplay() {
        mRegisterDisplay = new RegisterDisplay(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId(), orderDTO.customer.customerId);
        mRegisterDisplay.execute();
    }

    private void getDeleteDiplay() {
        mDeleteDisplay = new DeleteDisplay(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId(), orderDTO.customer.customerId);
        mDeleteDisplay.execute();
    }

    private void getDiplayShop() {
        mDisplayShop = new DisplayShop(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId(), orderDTO.customer.customerId);
        mDisplayShop.execute();
    }

    private void showPopUpPayment() {
    }

    public void calculateTotalQuantityUsingWhenPressOK(OrderDetailViewDTO item) {
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public class DisplayShop extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId, customerid;
        private final SupervisorOrderView parent;

        DisplayShop(SupervisorOrderView parent, long shopId, long staffId, long customerid) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerid = customerid;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlTinhWebKey = ServerPath.API_URL;
                BasicHttpParams params_ = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params_, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params_, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(params_);
                HttpPost post = new HttpPost(urlTinhWebKey);
                String xml = "{\"MESSAGE\":\"DMS.pkg_sync_display.customer_display_level_list\", "
                		+ "\"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerid + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(
                        xml.getBytes("UTF-8"));
                post.setEntity(entity);
                HttpResponse res = client.execute(post);
                StringBuilder sb = new StringBuilder();
                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream content = res.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        sb.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult result = gson.fromJson(sb.toString(), MessageResult.class);
                    if (result == null) {
                        return false;
                    }
                    List<DataResult> data = result.getData();
                    DataResult dataResult = data.get(0);
                    String sMul = dataResult.getValByColName(0, "MULTIPLIER");
                    if(!sMul.equals(""))
                        mutiplier = Integer.parseInt(dataResult.getValByColName(0, "MULTIPLIER"));
                    displayLevelId = dataResult.getValByColName(0, "DISPLAY_LEVEL_ID");
                    dispplayId = dataResult.getValByColName(0, "DISPLAY_ID");
                    displayName = dataResult.getValByColName(0, "DISPLAY_NAME");
                    displayLevelName = dataResult.getValByColName(0, "DISPLAY_LEVEL_NAME");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try{
                if (success){
                    if((!displayLevelName.equals("")) && (!displayName.equals(""))) {
                        if (orderDTO.stateOrder == 1) {
                            btnCalRegisDisplay.setEnabled(false);
                            btnCalRegisDisplay.setAlpha(0.5f);
                            btnCalDelDisplay.setEnabled(false);
                            btnCalDelDisplay.setAlpha(0.5f);
                        }
                    }else {
                        if (orderDTO.stateOrder == 1) {
                            btnCalRegisDisplay.setEnabled(false);
                            btnCalRegisDisplay.setAlpha(0.5f);
                            btnCalDelDisplay.setEnabled(false);
                            btnCalDelDisplay.setAlpha(0.5f);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
	
	public class DeleteDisplay extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long customerid;
		private final  SupervisorOrderView parent;
		
		DeleteDisplay(SupervisorOrderView parent, long shopId,long staffId,long customerid) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerid = customerid;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "";
				 jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.del_customer_display_level\", \"PARAMS\": [";
		     	 String wsParamStaffId;
		     	 String wsParamShopId;
		     	 String wsParamCustomer;
		     	 String wsParamDisplay;
		     	 String wsParamDisplay_level;
		     	 wsParamShopId = String.valueOf(shopId);
		     	 wsParamStaffId = String.valueOf(staffId);
		     	 wsParamCustomer = String.valueOf(customerid);
		     	 wsParamDisplay = dispplayId;
		     	 wsParamDisplay_level =displayLevelId;
		 		 jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\",\"p3\":\"" + wsParamCustomer +"\",\"p4\":\"" + wsParamDisplay +"\",\"p5\":\"" + wsParamDisplay_level +"\"}";
				  
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);
					if (result == null)
						return false;
					if (((DataResult) result
							.getData()
							.get(0))
							.getValByColName(0,
									"STATUS") != null) {

						statusDelDisplay = Integer
								.parseInt(((DataResult) result
										.getData()
										.get(0))
										.getValByColName(
												0, "STATUS"));
						mesDelDisplay = ((DataResult) result
								.getData()
								.get(0))
								.getValByColName(0,
										"MES");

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
					if (statusDelDisplay == 1) {
						parent.parent.showDialog(mesDelDisplay);
						getDiplayShop();
						
						
					}else
					{
						parent.parent.showDialog("Xóa thất bại!");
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
	public class RegisterDisplay extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long customerid;
		private final SupervisorOrderView parent;
		
		RegisterDisplay(SupervisorOrderView parent, long shopId,long staffId,long customerid) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerid = customerid;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "";
				 jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.register_customer_display_level\", \"PARAMS\": [";
		     	 String wsParamStaffId;
		     	 String wsParamShopId;
		     	 String wsParamCustomer;
		     	 String wsParamDisplay;
		     	 String wsParamDisplay_level;
		     	 String wsParamLevel;
		     	 edLevelDisplay.getText().toString();
		     	 wsParamShopId = String.valueOf(shopId);
		     	 wsParamStaffId = String.valueOf(staffId);
		     	 wsParamCustomer = String.valueOf(customerid);
		     	 wsParamDisplay = mArrayListDisplayId[indexListDisplayId];
		     	 wsParamDisplay_level =mArrayListDisplayLevelId[indexListDisplayLevelId];
		     	 wsParamLevel = "1";
		 		 jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\",\"p3\":\"" + wsParamCustomer +"\",\"p4\":\"" + wsParamDisplay +"\",\"p5\":\"" + wsParamDisplay_level +"\",\"p6\":\"" + wsParamLevel +"\"}";
				  
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;
					if (((DataResult) result
							.getData()
							.get(0))
							.getValByColName(0,
									"STATUS") != null) {

						statusRegisDisplay = Integer
								.parseInt(((DataResult) result
										.getData()
										.get(0))
										.getValByColName(
												0, "STATUS"));
						mesResgisDisplay = ((DataResult) result
								.getData()
								.get(0))
								.getValByColName(0,
										"MES");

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
					if (statusRegisDisplay == 1) {
						parent.parent.showDialog(mesResgisDisplay);
						getDiplayShop();
					}else
					{
						parent.parent.showDialog(mesResgisDisplay);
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
	
	public class ListDisplayLevel extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		ListDisplayLevel(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "";
				 jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_level_list\", \"PARAMS\": [";
		     	 String wsParamStaffId;
		     	 String wsParamShopId;
		     	 String wsParamDisplay;
		     	 wsParamShopId = String.valueOf(shopId);
		     	 wsParamStaffId = String.valueOf(staffId);
		     	 wsParamDisplay =mArrayListDisplayId[indexListDisplayId];
		     	 
		     	  
		 		jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\",\"p3\":\"" + wsParamDisplay +"\"}";
				
		 		
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;
					supervisorOrderView = new SupervisorOrderView();
					mDisplayList = new ArrayList<SupervisorOrderView>();
					mDisplayList = supervisorOrderView.parseDisplayLevelFromMessage(result);
				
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
					if (mDisplayList.size() > 0) {
						mArrayListDisplayLevelId = new String[mDisplayList
								.size()];
						mArrayListDisplayLevelName = new String[mDisplayList.size()];
						for (int i = 0; i < mDisplayList.size(); i++) {
							mArrayListDisplayLevelName[i] = mDisplayList.get(i).displayListLevelName;
							mArrayListDisplayLevelId[i] = mDisplayList.get(i).displayListLevelId;
						}
					}
					
					SpinnerAdapter adapterShopName = new SpinnerAdapter(
							parent.parent, R.layout.simple_spinner_item,
							mArrayListDisplayLevelName);
					
					spDisplayLevel.setAdapter(adapterShopName);
					spDisplayLevel.setSelection(indexListDisplayLevelName);
					
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	public class ListDisplay extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		ListDisplay(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String orderId = parent.orderDTO.orderInfo.saleOrderId + ""; 
				String jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_list\", \"PARAMS\": [";
		     	 String wsParamStaffId = "";
		     	 String wsParamShopId = ""; 
		     	 wsParamStaffId = String.valueOf(staffId) ;
		     	 wsParamShopId  = String.valueOf(shopId);
		 		jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\"}";
				  
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;	
					supervisorOrderView = new SupervisorOrderView();
					mDisplayList = supervisorOrderView.parseDisplayListFromMessage(result);
				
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
					if (mDisplayList.size() > 0) {
						mArrayListDisplayName = new String[mDisplayList.size()];
						mArrayListDisplayId   = new String[mDisplayList.size()];
						
						for (int i = 0; i < mDisplayList.size(); i++) {
							mArrayListDisplayName[i] = mDisplayList.get(i).displayListName;
							mArrayListDisplayId[i]= mDisplayList.get(i).displayListId;
						}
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

	public class ViewOrderTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		ViewOrderTask(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String mInput = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_view_detail\", \"PARAMS\": [{";
				String orderId = parent.orderDTO.orderInfo.saleOrderId + ""; 
				
		     	 String wsParamStaffId =  String.valueOf(staffId) ;
		     	 String wsParamShopId  = String.valueOf(shopId);
		 		mInput += "\"p1\":\"" + wsParamStaffId +"\",\"p2\":\"" + "5" +"\",\"p3\":\""  +wsParamShopId+"\",\"p4\":\""+orderId+"\"}]}";
				  
				httpPost.setEntity(new ByteArrayEntity(mInput
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;

					mSortListOutPut = APIUtils
							.parseCalPromotionMsg(result,orderDTO);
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
					 parent.renderLayoutViewOrder();
					
					}
				} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	public class CalPromotionTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		CalPromotionTask(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = buildParamStr();
				httpPost.setEntity(new ByteArrayEntity(jsonParam.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);
					
					if (result == null) 
						return false;
					
					mSortListOutPut =  APIUtils.parseCalPromotionMsg(result,orderDTO);
					
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				parent.renderLayoutAfterCalPromotion();
 			} else {
				isRequesting = false;
				if (parent.parent != null) {
					parent.parent.closeProgressDialog();
				}
			}
		}
		
		
		public String buildParamStr() {
			String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_cal\", \"PARAMS\": \n    \t{";

			if (parent.orderDTO == null)
				return null;
			if (parent.orderDTO.listBuyOrders == null)
				return null;
			if (parent.orderDTO.listBuyOrders.size() == 0)
				return null;

			

			try {
				json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_cal\", \"PARAMS\": \n    \t{";
				
				json += "\"BAN\":[ \n ";
				int count = 0;
				for (OrderDetailViewDTO od : parent.orderDTO.listBuyOrders) {
					if (od.orderDetailDTO == null)
						continue;
					String orderCalID = "";
					String staffIDCal = "" + staffId;
					String productCal = "" + od.orderDetailDTO.productId;
					String customerCal = "0";
					if (orderDTO != null && orderDTO.orderInfo != null
							&& orderDTO.orderInfo.customerId > 0) {
						customerCal = "" + orderDTO.orderInfo.customerId;
					}
					String quantityCal = "" + (int) od.orderDetailDTO.quantity;
					if (count > 0) {
						json = json + ",";
					}
					json = json + "{\"ORDER_ID\":\"" + orderCalID
							+ "\",\"STAFF_ID\":\"" + staffIDCal
							+ "\",\"PRODUCT_ID\":\"" + productCal
							+ "\",\"CUSTOMER_ID\":\"" + customerCal
							+ "\",\"QUANTITY\":\"" + quantityCal + "\"}";
					count++;
				}

				json += " \n] ";


			} catch (Exception e) {
				e.printStackTrace();
			}

			json += "\t}\n}";
			return json;
		}

		@Override
		protected void onCancelled() {
			
		}
	}
}
