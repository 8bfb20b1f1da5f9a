package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;

/**
 * Order entry screen for the supervisor activity. It registers itself with the parent as a menu
 * pre-process hook in onCreate and unregisters in onDestroy, so those two calls must stay paired.
 */
public class SupervisorOrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {
    SupervisorActivity parent;
    public static final int CREATE_ORDER_FOR_PRESALE = 0;
    public static final int CREATE_ORDER_FOR_VANSALE = 1;
    public static final String DEFAULT_DELIVERY_CODE = "GN01";

    public static final String TAG = OrderView.class.getName();
    public Bundle mBundle;
    public static final double NULL_PRICE = -1;
    public static final String NEW_ORDER_TYPE = "PO";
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
    public final static int ACTION_AGRRE_BACK = 9; // ok back
    public final static int ACTION_CANCEL_BACK = 10; // cancel back
    private static final int ACTION_END_VISIT_OK = 11;
    private static final int ACTION_END_VISIT_CANCEL = 12;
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
    /**
     * Action and confirm codes are not in numeric order: 26 to 28 are declared as 28, 27, 26, and
     * 20 and 46 to 48 are unused. When adding a code, check the whole list so the value stays
     * distinct.
     */
    public final static int CONFIRM_EXIT_ORDER_VIEW_CANCEL = 19;
    private static final int CONFIRM_EXIT_ORDER_VIEW_VISIT_OK = 21;
    public final static int CONFIRM_DRAFT_ORDER_OK = 22;
    public static final int CONFIRM_PAYMENT_OK = 23;
    public final static int CONFIRM_PAYMENT_CANCEL = 24;
    public final static int CONFIRM_NOT_VALIDATE_PAYMENT_CANCEL = 25;
    public static final int CONFIRM_PAYMENT_FAIL = 28;
    public final static int ACTION_CHANGE_REAL_QUANTITY_RECEIVED = 27;
    public final static int ACTION_VIEW_ORDER_PROMOTION = 26; //xem danh sach (multi list)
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
    public final static int ACTION_CHANGE_REAL_QUANTITY_PROMOTION_IN_POPUP = 40;//change quantity

    public final static int ACTION_CHANGE_PRICE = 41;
    public final static int ACTION_CHANGE_PACKAGE_PRICE = 42;

    public static final int CONFIRM_DRAFT_ORDER_CANCEL = 43;
    public final static int ACTION_PROMOTION_PRODUCT_HAS_NO_PRICE  = 44;
    public final static int ACTION_CANCEL_PROMOTION_PRODUCT_HAS_NO_PRICE  = 45;

    public final static int ACTION_DELETE_TB_DISPLAY_REGISTED = 49;
    public final static int ACTION_CANCEL_DELETE_TB_DISPLAY_REGISTED = 50;

    private AlertDialog alertChangeNumPromotionProduct;
    AlertDialog alertDiscountPromotionList;
    AlertDialog alertOrderPromotionList;
    private AlertDialog alertProductDetail;
    private AlertDialog alertSelectPromotionProduct;
    Button btClose;
    private Button btSave;
    private Button btSaveAndSend;
    private Button btnChoseKM;
    private TextView tvDeliveryDate;
    private TextView tvDeliveryTime;
    private LinearLayout layoutParent;

    // HEADER promotion product
    private DMSTableView headerPromotionProducts;

    HashMap<Integer, Integer> oldRealOrderMap;
    HashMap<Integer, Integer> realOrderMap;

    private TextView tvTextPromotionProduct;

    public OrderViewDTO orderDTO = new OrderViewDTO();

    private boolean isEditPrice;
    private boolean isShowPrice;

    String cashierStaffId;
    private AlertDialog alertRemindDialog = null;
    /**
     * -1 marks "no position yet" until onCreateView reads the profile's GPS info.
     */
    private double lat = -1;
    private double lng = -1;
    private boolean isRequesting = false;
    private boolean isCheckStockTotal = true;
    private boolean isDraftOrder = false;
    private boolean isWrongPromotionOrder = false;

    private int orderType;

    private ArrayList<OrderDetailViewDTO> listProductChange = new ArrayList<OrderDetailViewDTO>();
    private OrderDetailViewDTO productSelected = new OrderDetailViewDTO();
    boolean isRefresh = true;

    Button btPaidDebt;
    private CheckBox cbKeyShop;
    private CheckBox cbOrder;
    private CustomerListItem customerItem;
    TextView tvKeyShopPromotion;
    boolean firstTimeGetOrder;
    LinearLayout linearLayout;

    private TextView tvDisplay_LevelDisplay;

    private String[] mArrayListDisplayLevelName;

    private String[] mArrayListDisplayLevelId;

    private Spinner spDisplayLevel;

    private ArrayList<SupervisorOrderView> mDisplayList;
    private String[] mArrayListDisplayName;
    private Spinner spinnerPriority;

    private String[] mArrayListDisplayId;
    private Spinner spBrandDisplay;
    private String displayListId;
    private String displayListName;
    private String displayListLevelId;
    private String displayListLevelName;
    String deliveryId;
    private String displayLevelId;
    private String displayLevelName;
    private String dispplayId;
    private String displayName;
    private VNMEditTextClearable edLevelDisplay;
    VNMEditTextClearable etChietKhau;
    VNMEditTextClearable etThanhToan;
    private HeaderOrderInfo infoOrder;
    private int indexListDisplayName = 0;
    private int indexListDisplayId = 0;
    private int indexListDisplayLevelName = 0;
    private int indexListDisplayLevelId = 0;
    private int indexMenu = -1;
    private boolean showPopupChooseProduct = true;
    private boolean showBackPopup;

	private LinearLayout llPromotionProducts;
    PopupWindow popupWindow;
    private DMSTableView tbProducts;
    private Button btAddBill;
    private Button btClosePopupPrograme;
    private DMSTableView tbPromotionProducts;
    private DMSTableView tbProductPromotionList;
    private DMSTableView tbPromotionListView;

    private Button btClosePopupProgrameChangeNum;
    private Button btOKPopupProgrameChangeNum;
    private DMSTableView tbProductPromotionListChangeNum;
    private Button btnCalPromotion;
    private long routingId = 0;
    private long PRIORITY_NOW_VALUE = 0;
    private TextView tvTextTitleListProduct;
    private boolean isHaveKeyShop = false;
    private TextView tvTextTime;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountBeforeDiscount;
    private TextView tvTotalAmountVansales;
    private TextView tvTotalDiscountAmount;
    TextView tvTotalMoney;
    TextView tvRemain;
    private TextView tvCTKMCode;
    private TextView tvCTKMName;
    private TextView tvMessageCheckQuantityReceive;
    //area promotion accumulation
    private LinearLayout llPromotionAccumulation;
    private DMSTableView tbListPromotionAccumulation;
    //area promotion order
    private LinearLayout llPromotionKeyShop;
    private LinearLayout llPromotionNewOpen;
    private LinearLayout llOrderPresale;
    private LinearLayout llPromotionOrder;
    private DMSTableView tbListPromotionOrder;
    private DMSTableView tbListPromotionKeyShop;
    private DMSTableView tbListPromotionNewOpen;

    String shopId = "";
    private Button btnCalRegisDisplay;
    private Button btnCalDelDisplay;
    private Button btnOrderAgain;
    private EditText edtNote;

    private CalPromotionTask mCalPromotionTask;
    private DeleteDisplay mDeleteDisplay;
    private DisplayShop mDisplayShop;
    private ListDisplay mListDisplay;
    private ListDisplayLevel mListDisplayLevel;
    private RegisterDisplay mRegisterDisplay;
    private ViewOrderTask mViewOrderTask;
    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;
    private String mesDelDisplay;
    private String mesResgisDisplay;
    private int statusDelDisplay;
    private int statusRegisDisplay;
    private int mutiplier;
    private OrderProductRow productTotalRow;

    ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
    boolean isRefreshView = false;
    Window keyboardWindowCurrent = null;
    TextView tvCTKMCodeChangeNum = null;
    TextView tvCTKMNameChangeNum = null;
    boolean isShowing = false;
    String ck = "";
    String tt = "";
    double chietKhau = 0.0;
    double thanhToan = 0.0;

    /**
     * The bundle is only stored here. onCreate reads it.
     */
    public static SupervisorOrderView newInstance(Bundle viewData) {
        SupervisorOrderView frag = new SupervisorOrderView();
        frag.setArguments(viewData);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps orderDTO and the other fields across configuration changes
        // instead of rebuilding them from the arguments.
        this.setRetainInstance(true);
        parent = (SupervisorActivity) this.getActivity();
        // Removed again in onDestroy.
        parent.addPreProcessSwitchMenu(this);
        mBundle = getArguments();
        if (mBundle != null) {
            // A missing "state" counts as 1. State 0 is a new order, 2 starts from a PO, and any
            // other value edits an existing sale order by id.
            orderDTO.stateOrder = mBundle.getInt("state", 1);
            if (orderDTO.stateOrder == 0) {
                // Inverted flag: "isOr" of "0" or absent gives isVisitPlan 1, and any other
                // number, such as "1", gives 0. A non-numeric value throws NumberFormatException.
                orderDTO.orderInfo.isVisitPlan = Integer.parseInt(mBundle.getString("isOr", "0")) != 0 ? 0 : 1;
            } else if (orderDTO.stateOrder == 2) {
                // For state 2 the "orderId" extra is the PO id, not a sale order id.
                orderDTO.orderInfo.fromPOCustomerId = Long.parseLong(mBundle.getString("orderId", "0"));
            } else {
                orderDTO.orderInfo.saleOrderId = Long.parseLong(mBundle.getString("orderId", "0"));
            }
            orderDTO.beginTimeVisit = DateUtils.now();
            // "cusID" has no default. If it is missing, parseLong gets null and throws, so callers
            // must always supply it.
            orderDTO.customer.setCustomerId(Long.parseLong(mBundle.getString("cusID")));
            orderDTO.customer.setCustomerName(mBundle.getString("cusName"));
            orderDTO.customer.setAddress(mBundle.getString("customer add"));
            orderDTO.customer.setCustomerTypeId(mBundle.getInt("cusTypeID"));
            cashierStaffId = mBundle.getString("cashierStaffId");
            // Only a non-empty cashier or delivery id overwrites the customer's value. Empty or
            // null leaves it unchanged.
            if (!StringUtil.isNullOrEmpty(cashierStaffId)) {
                orderDTO.customer.setCashierStaffID(cashierStaffId);
            }
            deliveryId = mBundle.getString("deliveryId");
            routingId = mBundle.getLong("routingId");
            if (!StringUtil.isNullOrEmpty(deliveryId)) {
                orderDTO.customer.setDeliverID(deliveryId);
            }

            String cusCode = mBundle.getString("cusCode");
            if (cusCode != null) {
                orderDTO.customer.setCustomerCode(cusCode);
            }
            orderDTO.isBackToRemainOrder = mBundle
                    .getBoolean("hasRemainProduct", false);
            // Must follow setCustomerId above so the order header gets the parsed id.
            orderDTO.orderInfo.customerId = orderDTO.customer.customerId;
            shopId = mBundle.getString("shopId");
            orderDTO.staffId = mBundle.getInt("staffId");
            customerItem = (CustomerListItem) mBundle
                    .getSerializable("CustomerListItem");
            if (customerItem != null && customerItem.aCustomer != null) {
                orderDTO.customer.channelTypeCode = customerItem.aCustomer.channelTypeCode;
                orderDTO.customer.channelTypeName = customerItem.aCustomer.channelTypeName;
            }

            // If "LIST_PRODUCT" or "LIST_BRAND" is absent, these fields become null and replace
            // the instances created at declaration.
            listDTO = (ListFindProductSaleOrderDetailViewDTO) mBundle
                    .getSerializable("LIST_PRODUCT");
            lstInfoSearch = (AutoCompleteFindProductSaleOrderDetailViewDTO) mBundle
                    .getSerializable("LIST_BRAND");
            // A passed "order" replaces orderDTO entirely, so every value set above is discarded.
            // This step has to stay last.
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
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_order_view, null);
        // Both price flags are read before initView so the views are built with the current
        // settings.
        isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
        isEditPrice = GlobalInfo.getInstance().isSysModifyPrice();
        View view = super.onCreateView(inflater, v, savedInstanceState);
        layoutParent = (LinearLayout)v.findViewById(R.id.llAllLayout);
        lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
        // Inherit specific type 2 uses the GSNPP_DSDONHANG_TAODONHANG privilege form. Every other
        // type uses NVBH_BANHANG_TAODONHANG. The map is generated before initView.
        if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
            // quyen cho button tren form
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_DSDONHANG_TAODONHANG);
        } else {
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_TAODONHANG);
        }
        initView(view);
        getListDisplay();
        getDiplayShop();

        hideHeaderview();
        parent.setTitleName(StringUtil
                .getString(R.string.TITLE_VIEW_ORDER));
        // Data is loaded only while isFirstInit is true. When it is false, onResume restores the
        // screen instead.
        if (orderDTO.isFirstInit) {
            // A new order is built locally. States 1 and 3 load the sale order, and state 2 loads
            // the PO. Any other state loads no order here, but debit and priority data are still
            // fetched.
            if (orderDTO.stateOrder == 0) {
                initData();
                showInfoOnView();
            } else {
                isRefreshView = false;
                // isRefreshView is reset before the asynchronous load starts.
                if (orderDTO.stateOrder == 1 || orderDTO.stateOrder == 3) {
                    getOrderForEdit(orderDTO.orderInfo.saleOrderId + "");
                } else if (orderDTO.stateOrder == 2) {
                    getPO(orderDTO.orderInfo.fromPOCustomerId + "");
                }
            }
            getCustomerDebit();

            getCommonData("ORDER_PIRITY", orderDTO.orderInfo.customerId);

            // thong tin khach hang dang ghe tham
            ActionLogDTO actionTime = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
            // For a new order the customer name goes on the menu only when the visit log has an
            // end time. For other states the "visiting" status shows only while that end time is
            // empty, and is hidden otherwise.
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

        // State 4 with isFirst set leaves only "order again" usable, widened to 700 px. In every
        // other case that button is hidden and shrunk to 1 px. The promotion choice button is
        // disabled in both branches.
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
        layoutOrder();
        // Runs on every onCreateView, using the managed shop id and the inherit id from the
        // profile.
        mViewOrderTask = new ViewOrderTask(this,GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        mViewOrderTask.execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableMenuBar(this);
        // This path only redraws from the retained orderDTO. The flag is set back to true so it
        // runs once, and the next onCreateView reloads data.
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
        // parent is set in onCreate. The null check skips the title and hook cleanup if it was
        // never assigned.
        if(parent != null){
            parent.showTitleDraftOrder();
            parent.removePreProcessSwitchMenu(this);
        }
    }

    private SupervisorOrderView supervisorOrderView;

}
