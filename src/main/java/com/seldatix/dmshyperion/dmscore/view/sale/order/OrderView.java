package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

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
    SalesPersonActivity parent;
    SupervisorActivity parentSup;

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
    private int countChecked;
    private String displayLevelId;
    private String displayLevelName;
    private String displayListId;
    private String displayListLevelId;
    private String displayListLevelName;
    private String displayListName;
    private String displayName;
    private String dispplayId;
    boolean firstTimeGetOrder;
    private DMSTableView headerPromotionProducts;
    private boolean isEditPrice;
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
    private Object mData;
    private ArrayList<OrderView> mDisplayList;
    private String mesDelDisplay;
    private String mesResgisDisplay;
    private int mutiplier;
    HashMap<Integer, Integer> oldRealOrderMap;
    private OrderView orderView;
    private OrderProductRow productTotalRow;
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
     */
    private String khuyenMaiValue = "0";
    private String thueGiaTriGiaTangValue = "0";

    private HeaderOrderInfo infoOrder;
    private Button btnCalPromotion;
    private Button btnChoseKM;
    private Button btnCalRegisDisplay;
    private Button btnCalViewDisplay;
    private Button btnOrderAgain;
    private Button btSave;
    ArrayList<SaleOrderViewDTO> dataList = new ArrayList<>();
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
    public OrderViewDTO orderDTO = new OrderViewDTO();
    public OrderViewDTO orderDTO1 = new OrderViewDTO();
    private AlertDialog alertRemindDialog = null;

    private int orderType;

    private boolean isDel = false;

    private boolean isRevoke = false;

    private int indexListDisplayName = 0;
    private int indexListDisplayId = 0;
    private int indexListDisplayLevelName = 0;
    private int indexListDisplayLevelId = 0;
    private double lat = -1;
    private double lng = -1;

    private boolean isRequesting = false;
    private boolean isClickingPromotionOrder = false;
    // Check tong ton trong kho
    private boolean isCheckStockTotal = true;
    private boolean isDraftOrder = false;
    // CHECK HOP LE CUA CTKM DA CHON CHO DON HANG (CO TRACH NHIEM PHAI KIEM TRA
    // O DAU)
    private boolean isWrongPromotionOrder = false;
    private int indexOrderType = 0;

    private boolean isCalPromotion = false;

    private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();

    private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();

    private boolean isFirst = true;

    private List<String> lstCheckbox = new ArrayList<String>();

    private Map<String, String> myMap = new HashMap<String, String>();

    private boolean isEditing = false;

    boolean isViewOrder = false;
    private boolean isOrderSuccess = false;

    boolean isRefresh = true;
    private int indexMenu = -1;

    private boolean isCheckDisplay = false;

    private String[] mArrayOrderType = {"B\u00e1n h\u00e0ng",
            "\u0110\u1ed5i tr\u1ea3", StringUtil.getString(R.string.don_thu_hoi)};
    private boolean showPopupChooseProduct = true;
    private long routingId = 0;

    private long PRIORITY_NOW_VALUE = 0;

    private boolean isHaveKeyShop = false;
    boolean isRefreshView = false;
    private long lastClickSaveOrderTime = 0;
    private long lastClickPromotionTime = 0;
    private boolean isChoosePromo = false;
    private int stateOrder = 0;
    ArrayList<ListTBDTO> listTBDTOS = new ArrayList<>();
    // Cho phep bam lai nut khuyen mai don hang khi dong popup
    private DialogInterface.OnDismissListener dismissDialogPromotionListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The promotion-order popup can close by any route, such as back, outside touch or
            // button, and all of them reach this reset.
            OrderView.this.isClickingPromotionOrder = false;
        }
    };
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

}
