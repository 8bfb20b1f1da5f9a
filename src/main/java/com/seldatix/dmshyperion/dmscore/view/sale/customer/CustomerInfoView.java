/*
 * Shows one customer's information screen as a retained fragment. It reads the customer id and
 * code from its arguments, asks SaleController for the customer record, and starts AsyncTask
 * subclasses that POST JSON messages for the summary, the product and brand lists and several
 * report tables. The tasks store parsed results in the fragment's fields from their background
 * thread, and onPostExecute then renders them. The display, Vipshop, PG and NA data passes must
 * run before their header methods, because those headers span the column widths the passes sum.
 * Clicks and menu events become Bundles for handleSwitchFragment or handleViewEvent, and replies
 * return through handleModelViewEvent.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerCatAmountPopupViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerInfoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerSaleSKUDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerInfoDisplayRow;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerInfoKeyshopRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Serves as the listener for its own menu and popup events (onEvent), table row actions and view
 * clicks. The customer record and the report payloads arrive asynchronously, so a handler can run
 * before they exist. That is why the navigation helpers check customerInfoDTO.getCustomer() and
 * the render methods check every part of their payload before use.
 */
public class CustomerInfoView extends BaseFragment implements
		OnEventControlListener, VinamilkTableListener, DMSColSortManager.OnSortChange{
	// action update information of customer
	public static final int UPDATE_LOCATION_ACTION = 1;
	// action end update information of customer
	public static final int END_UPDATE_ACTION = 2;
	// action feedback
	public static final int FEEDBACK_ACTION = 3;
	// action give promotion program
	public static final int GIVE_PROMOTION_ACTION = 4;
	// action show quantity request popup dialog
	public static final int CHECK_POINT_ACTION = 5;

	// constant for putting Bundle extra:list product
	public static final String LIST_PRODUCT = "LIST_PRODUCT";
	/**
	 * Bundle key under which gotoOrder passes lstInfoSearch, the brand list loaded by
	 * BrandListTask; LIST_PRODUCT carries listDTO the same way.
	 */
	public static final String LIST_BRAND = "LIST_BRAND";

	/**
	 * Event ids handed to onEvent. initMenuActionBar registers MENU_MAP, MENU_IMAGE and
	 * MENU_INFO_DETAIL, and onEvent has cases for MENU_IMAGE, MENU_MAP, MENU_LIST_FEEDBACKS and
	 * MENU_REVIEW.
	 */
	public static final int MENU_REVIEW = 10;
	public static final int MENU_LIST_FEEDBACKS = 11;
	public static final int MENU_MAP = 12;
	public static final int MENU_IMAGE = 13;
	public static final int MENU_INFO_DETAIL = 14;
	public static final int MENU_UPDATE_LOCAION = 15;
	public static final int MENU_CUSTOMER_SALE = 16;

	/**
	 * Keyshop screen states; handleVinamilkTableRowEvent sends 17, the value of
	 * STATE_EDIT_KEYSHOP, under the "editkeyshop" key.
	 */
	public static final int STATE_EDIT_KEYSHOP = 17;
	public static final int STATE_CREATE_KEYSHOP = 18;

	// info of customer
	CustomerInfoDTO customerInfoDTO = new CustomerInfoDTO();
	// view of info detail for customer
	TextView tvCustomerName;

	// text view of address for customer
	TextView tvCustomerAddress;
	// text view of telephone number of customer
	TextView tvCustomerPhoneNumber;

	/**
	 * Holds the mobile number after a fixed label prefix; renderData writes it only when the
	 * number is non-empty.
	 */
	TextView tvCustomerMobile;
	// text view of type of customer
	TextView tvCustomerType;
	// text view of contact person of customer
	TextView tvCustomerContact;

	/**
	 * Receives the customer's lastVisitDate string in renderData, set exactly as it arrives
	 * without any formatting.
	 */
	private TextView tvGheThamGanNhat;

	/**
	 * A click opens the customer location screen through gotoCustomerLocation, the same target as
	 * the MENU_MAP event.
	 */
	private TextView tvPosition;

	/**
	 * A click opens the customer's image album through gotoListAlbumUser, but only after the
	 * customer record has loaded.
	 */
	private TextView tvImage;

	/**
	 * Both are looked up through PriUtils with a privilege control key and hidden in
	 * initViewControl; checkRegisterKeyshop then decides whether tvRegisterKeyShop is shown.
	 */
	TextView tvRegisterKeyShop, tvInforDynamic;
	// content of customer info view
	LinearLayout llContent;
	/**
	 * Becomes visible only when customerInfoDTO holds at least one programme, through
	 * renderCustomerDisplayPrograme.
	 */
	LinearLayout llProgrameDisplay;

	TextView tvSKU;
	/**
	 * Starts a new order for customerItem, passing along the preloaded product and brand lists.
	 */
	private TextView tvQuickOrder;
	TextView tvLastSalesGroup;

	/**
	 * Handles on the background loaders; the product and brand tasks start in onCreate, the
	 * summary and report tasks in onCreateView.
	 */
	private BrandListTask brandTask;
	private ProductListTask mAuthTask;
	private OrderTask orderTask;
	private DisplayTask displayTask;
	private VipshopTask vipshopTask;
	private AmountTask amountTask;
	private ListProductNoPSDS mListProductNoPSDS;
	private PGInfoTask mPGInfoTask;
	private NAInfoTask mNAInfoTask;
	private SummaryTask mSummaryTask;
    /**
     * The one dialog shared by both popup methods; btClose dismisses whichever popup was built
     * last.
     */
    private AlertDialog alertDialog;
	/**
	 * True until the first GET_CUSTOMER_BASE_INFO reply. While true, initViewControl fetches from
	 * the controller; once false, onResume redraws the cached customerInfoDTO instead.
	 */
	private boolean isFirstInitView = true;
	// current page of paging customer list, not is paging
	int currentPage = 1;
	// number top of paging customer list, not is paging
	int numTop = 10;
	// is flag request get customer info from create order view
	public boolean isFromCreateOrder = false;
	/**
	 * Read from the "supervisor" argument. It switches the header title and is forwarded to the
	 * location, feedback and album screens.
	 */
	private boolean isFromSupervisor = false;

	/**
	 * Numeric string from "cusID". The tasks parse it with Long.parseLong, so a non-numeric value
	 * throws NumberFormatException.
	 */
	String customerId;
	/**
	 * Joined to the shop code as shopCode_customerCode for the PG and NA queries.
	 */
	private String customerCode;
	/**
	 * Passed whole to the order screen. gotoOrder reads aCustomer from it, so the quick-order
	 * button needs it to be non-null.
	 */
	private CustomerListItem customerItem;
	/**
	 * Both start as empty objects and are replaced by ProductListTask and BrandListTask. gotoOrder
	 * sends whichever object is current, so an order opened before those tasks finish gets the
	 * empty ones.
	 */
	ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
	AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
	/**
	 * Keyshop selection stored by onEvent codes 488 and 489 and replayed by getLevelOfKeyShop
	 * after an ACTION_UPDATE_LEVEL_OF_KEYSHOP reply. cycleId is a string, while the range bounds
	 * are longs.
	 */
	long ksId = 0;
	String cycleId = "0";
	private long fromCycleId;
	private long toCycleId;
	/**
	 * Set to true once a keyshop level update reply has been handled.
	 */
	boolean isUpdateRegisterKeyShop = false;
	/**
	 * Forwarded to both popup views as their show-quantity flag.
	 */
	private boolean requestShowQuantityPopup;
	// state of edit keyshop when action button to start edit
	int statekeyshop;
	// The fragment factory
	public static CustomerInfoView getInstance(Bundle data) {
		// The Bundle should carry "cusID" and "cusCode", plus "CustomerListItem" for quick order;
		// onCreate reads them.
		CustomerInfoView view = new CustomerInfoView();
		view.setArguments(data);
		return view;
	}

	/**
	 * get value from argument
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes. The fields above, and the tasks that
		// write into them, then survive a rotation instead of belonging to a discarded fragment.
		this.setRetainInstance(true);
		Bundle bundle = getArguments();
		// Without arguments, the id fields stay null and the product and brand loaders never
		// start; onCreateView then skips its own loaders because customerId is null.
		if (bundle != null) { // from customer list
			this.customerId = bundle.getString("cusID");
			this.customerCode = bundle.getString("cusCode");
			this.customerItem = (CustomerListItem) bundle.getSerializable("CustomerListItem");
			distance = bundle.getDouble("distance");
			isFromSupervisor = bundle.getBoolean("supervisor", false);
			// Product list for the order screen: shop from the managed shop, staff from
			// getInheritId, and empty brand, code and name filters, which ProductListTask sends as
			// empty strings.
			mAuthTask = new ProductListTask(this, GlobalInfo
					.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData()
							.getInheritId(), Long.parseLong(customerId), "",
					"", "");
			// AsyncTask.execute queues on the default serial executor, so this task and the brand
			// task run before the loaders queued later in onCreateView.
			mAuthTask.execute((Void) null);
			brandTask = new BrandListTask(this,	GlobalInfo
					.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			brandTask.execute((Void) null);
			MyLog.i("Customer", "Customer code : " + customerId);
		}
	}

	/**
	 * init view of fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it and handed to BaseFragment.onCreateView; the
		// view that call returns is the one searched for controls below.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_customer_info, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		llContent = (LinearLayout) view.findViewById(R.id.llContent);
		llProgrameDisplay = (LinearLayout) view.findViewById(R.id.llProgrameDisplay);
		// Each table bound here is cleared and refilled by one renderLayout method when its loader
		// finishes.
		tbOrder = (DMSTableView) view.findViewById(R.id.tbOrder);
		tbDisplay = (DMSTableView) view.findViewById(R.id.tbDisplay);
		tbAmount = (DMSTableView) view.findViewById(R.id.tbAmount);
		tbListProductNoPSDS = (DMSTableView) view.findViewById(R.id.tbListProductNotPSDS);
		tbPGInfo = (DMSTableView) view.findViewById(R.id.tbPGInfo);
		tbNAInfo = (DMSTableView) view.findViewById(R.id.tbNAInfo);
		tbTrungbayInfo = (DMSTableView) view.findViewById(R.id.tbTrungbayInfo);
		tbVipshopInfo = (DMSTableView) view.findViewById(R.id.tbVipshopInfo);
		tvAmountInfo = (TextView) view.findViewById(R.id.tvAmountInfo);
		tvAmountInfo = (TextView) view.findViewById(R.id.tvAmountInfo);
		tvGheThamGanNhat = (TextView) view.findViewById(R.id.tvGheThamGanNhat);
		hideHeaderview();

		// set privileges and title name by role of user
		int role = GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType();
		if (role == 1) {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH);
			parent.setTitleName(
					StringUtil.getString(R.string.TITLE_VIEW_CUSTOMER_INFO));
		}else if(role == 2){
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_THONGTINKH);
			parent.setTitleName(
					StringUtil.getString(R.string.TITLE_VIEW_GSNPP_CUSTOMER_INFO));
		}else if(role == 3){
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_THONGTINNV);
			parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_GSNPP_CUSTOMER_INFO));
		}

		// Needs customerId from onCreate, because it sends the customer request when the view is
		// first built.
		initViewControl(view);
		if ( isFromSupervisor ){
			setTitleHeaderView(StringUtil.getString(R.string.TITLE_VIEW_CUSTOMER_INFO_GSNPP_TBHV));
		}
		
		// The loaders are created and started one after another. An exception from parseLong or a
		// profile lookup stops every loader after it and is only printed.
		try {
			if (customerId != null) {
				mSummaryTask = new SummaryTask(this, Long.parseLong(customerId));
				mSummaryTask.execute((Void) null);
				displayTask = new DisplayTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), Long.parseLong(customerId));
				displayTask.execute((Void) null);
				vipshopTask = new VipshopTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), Long.parseLong(customerId));
				vipshopTask.execute((Void) null);
				amountTask = new AmountTask(this, Long.parseLong(customerId));
				amountTask.execute((Void) null);
				// ListProductNoPSDS is created and executed on this same line.
				mListProductNoPSDS = new ListProductNoPSDS(this, Long.parseLong(customerId),GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId);				mListProductNoPSDS.execute((Void) null);				
				orderTask = new OrderTask(this, Long.parseLong(customerId));
				orderTask.execute((Void) null);		
				// The PG and NA loaders key on the shop code joined to the customer code; for
				// example, shop code S01 and customer code C9 give S01_C9.
				mPGInfoTask = new PGInfoTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopCode +"_"+customerCode);
				mPGInfoTask.execute((Void) null);
				mNAInfoTask = new NAInfoTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopCode +"_"+customerCode);
				mNAInfoTask.execute((Void) null);		
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Report payloads written by the loaders in doInBackground and read by the renderLayout
	 * methods. Each holds the first DataResult of its reply, or a null dataResult when the reply
	 * had none.
	 */
	public ReportTableDTO dtoDisplay;
	public ReportTableDTO dtoAmount;
	public ReportTableDTO dtoOrder;
	public ReportTableDTO dtoNAInfo;
	public ReportTableDTO dtoPGInfo;
	public ReportTableDTO dtoVipshop;
	public ReportTableDTO dtoListProductNotPSDS;
	private DMSTableView tbAmount;
	private DMSTableView tbDisplay;
	private DMSTableView tbNAInfo;
	private DMSTableView tbNAInfoHeader;
	private DMSTableView tbListProductNoPSDS;

	private DMSTableView tbPGInfo;
	private DMSTableView tbPGInfoHeader;
	private DMSTableView tbTrungbayInfo;
	private DMSTableView tbTrungbayInfoHeader;
	private DMSTableView tbVipshopInfo;
	private DMSTableView tbVipshopInfoHeader;

	private DMSTableView tbOrder;
	/**
	 * Read from the "distance" argument; gotoListAlbumUser copies it into the customer's shopDTO
	 * before opening the album.
	 */
	public double distance;
	 private TextView tvAmountInfo;
	 /**
	  * Sum of the visible column widths for each table with a spanning header. Each sum is reset
	  * at the start of its data pass and read by the matching header method.
	  */
	 private int totalPGWidth = 0;
	 private int totalNAWidth = 0;
	 private int totalTrungbayWidth = 0;
	 private int totalVipshopWidth = 0;

	/**
	 * Renders dtoDisplay into tbDisplay: a header from the column definitions, then one row per
	 * data list.
	 */
	public void renderLayoutDisplay() {
		try {
			// The table is cleared before the checks, so missing data leaves an empty table rather
			// than the previous rows.
			tbDisplay.clearAllDataAndHeader();
	        // If any of the four parts is missing (dto, dataResult, data or definitions),
	        // rendering stops with the table empty.
	        if (dtoDisplay == null) {
	        	return;
	        }

			if (dtoDisplay != null
					&& dtoDisplay.dataResult == null) {
				return;
			}
			if (dtoDisplay.dataResult.getResultData() == null) {
				return;
			}
			if (dtoDisplay.dataResult.getResultDefinition() == null) {
				return;
			}

			List<List<Object>> data = dtoDisplay.dataResult.getResultData();
			// The same definition list drives the header and every data row, so each row's cells
			// line up with the header columns.
			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, dtoDisplay.dataResult.getResultDefinition());

			rowHeader.renderHeader();
			initHeaderTable(tbDisplay, rowHeader);

			// An empty data list leaves only the header.
			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this,
						dtoDisplay.dataResult.getResultDefinition());
				row.render(rowData);
				tbDisplay.addRow(row);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders dtoAmount into tbAmount and marks the final row bold.
	 */
	public void renderLayoutAmount() {
		try {
			tbAmount.clearAllDataAndHeader();

			if (dtoAmount == null) {
				return;
			}
			if (dtoAmount != null && dtoAmount.dataResult == null) {
				return;
			}

			if (dtoAmount.dataResult.getResultData() == null) {
				return;
			}
			if (dtoAmount.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoAmount.dataResult.getResultData();

			CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this, dtoAmount.dataResult.getResultDefinition());

			row.renderHeader();
			initHeaderTable(tbAmount, row);

			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow rowItem = new CustomerInfoDisplayRow(
						this, dtoAmount.dataResult.getResultDefinition());
				rowItem.render(rowData);
				// Only the last row is bolded; with five rows, index 4 gets showTextBold.
				if (i == data.size() - 1) {
					rowItem.showTextBold();
				}
				tbAmount.addRow(rowItem);


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders dtoListProductNotPSDS into tbListProductNoPSDS the same way as renderLayoutAmount,
	 * bold last row included.
	 */
	public void renderLayoutListProductNoPSDS() {
		try {
			tbListProductNoPSDS.clearAllDataAndHeader();
			
			if (dtoListProductNotPSDS == null) {
				return;
			}
			if (dtoAmount != null && dtoListProductNotPSDS.dataResult == null) {
				return;
			}

			
			if (dtoListProductNotPSDS.dataResult.getResultData() == null) {
				return;
			}
			if (dtoListProductNotPSDS.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoListProductNotPSDS.dataResult.getResultData();
			


			CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this, dtoListProductNotPSDS.dataResult.getResultDefinition());

			row.renderHeader();
			initHeaderTable(tbListProductNoPSDS, row);

			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow rowItem = new CustomerInfoDisplayRow(
						this, dtoListProductNotPSDS.dataResult.getResultDefinition());
				rowItem.render(rowData);
				if (i == data.size() - 1) {
					rowItem.showTextBold();
				}
				tbListProductNoPSDS.addRow(rowItem);

				

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders dtoOrder, the last-orders reply, into tbOrder with plain rows and no bold row.
	 */
	public void renderLayoutOrder() {
		try {
			tbOrder.clearAllDataAndHeader();

			if (dtoOrder == null) {
				return;
			}
			if (dtoOrder != null
					&& dtoOrder.dataResult == null) {
				return;
			}

			if (dtoOrder.dataResult.getResultData() == null) {
				return;
			}
			if (dtoOrder.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoOrder.dataResult.getResultData();

			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, dtoOrder.dataResult.getResultDefinition());
			rowHeader.renderHeader();
			initHeaderTable(tbOrder, rowHeader);

			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this, dtoOrder.dataResult.getResultDefinition());
				row.render(rowData);
				tbOrder.addRow(row);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders dtoDisplay into tbTrungbayInfo through the oversize header and row methods. It also
	 * sums the visible column widths into totalTrungbayWidth for renderLayoutTrungbayInfoHeader.
	 */
	public void renderLayoutTrungbayInfo() {
		try {
			// Reset first so a rerun does not add to the last total. An early return therefore
			// leaves the spanning header at width 0.
			totalTrungbayWidth = 0;
			tbTrungbayInfo.clearAllDataAndHeader();

			if (dtoDisplay == null) {
				return;
			}
			if (dtoDisplay != null && dtoDisplay.dataResult == null) {
				return;
			}

			if (dtoDisplay.dataResult.getResultData() == null) {
				return;
			}
			if (dtoDisplay.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoDisplay.dataResult.getResultData();

			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, dtoDisplay.dataResult.getResultDefinition());
			rowHeader.renderHeaderOverSize();
			initHeaderTable(tbTrungbayInfo, rowHeader);
			
			// With no rows the width is summed here; otherwise the loop sums it at row 0. Either
			// way it is counted exactly once.
			if (data.size() == 0){
				List<ColumnDefinition> cols = dtoDisplay.dataResult.getResultDefinition();
				for (int j = 0; j < cols.size(); j++) {
					// Only columns with a non-zero visible flag count; for widths 100, 50 (hidden)
					// and 80 the total is 180.
					if (cols.get(j).getVisible() != 0) {
						totalTrungbayWidth += cols.get(j).getWidth();
					}
				}
			}

			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this,
						dtoDisplay.dataResult.getResultDefinition());
				row.renderOverSize(rowData);
				
				if ( i == 0 ){
					List<ColumnDefinition> cols = dtoDisplay.dataResult.getResultDefinition();
					for (int j = 0; j < cols.size(); j++) {
						if (cols.get(j).getVisible() != 0) {
							totalTrungbayWidth += cols.get(j).getWidth();
						}
					}
				}
				
				tbTrungbayInfo.addRow(row);


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one extra header column spanning the summed width and gives it to initHeaderTable for
	 * the same table. It must follow renderLayoutTrungbayInfo, which fills totalTrungbayWidth.
	 */
	public void renderLayoutTrungbayInfoHeader() {
		try {
			// The accumulated width goes into this single column's definition, so the header
			// covers every visible data column beneath it.
			ColumnDefinition tempCol = new ColumnDefinition("Trưng bày", "STRING", "Trưng bày", 0, "", 1, totalTrungbayWidth, "C");
			List<ColumnDefinition> cols = new ArrayList<ColumnDefinition>();
			cols.add(tempCol);
			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, cols);
			rowHeader.renderHeaderOverSize();
			initHeaderTable(tbTrungbayInfo, rowHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the display table but reads dtoVipshop into tbVipshopInfo, and renders data rows
	 * as CustomerInfoKeyshopRow through renderOverSizeKeyshop.
	 */
	public void renderLayoutVipshopInfo() {
		try {
			totalVipshopWidth = 0;
			tbVipshopInfo.clearAllDataAndHeader();

			if (dtoVipshop == null) {
				return;
			}
			if (dtoVipshop != null && dtoVipshop.dataResult == null) {
				return;
			}

			if (dtoVipshop.dataResult.getResultData() == null) {
				return;
			}
			if (dtoVipshop.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoVipshop.dataResult.getResultData();

			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, dtoVipshop.dataResult.getResultDefinition());
			rowHeader.renderHeaderOverSize();
			initHeaderTable(tbVipshopInfo, rowHeader);
			
			if (data.size() == 0){
				List<ColumnDefinition> cols = dtoVipshop.dataResult.getResultDefinition();
				for (int j = 0; j < cols.size(); j++) {
					if (cols.get(j).getVisible() != 0) {
						totalVipshopWidth += cols.get(j).getWidth();
					}
				}
			}

			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoKeyshopRow row = new CustomerInfoKeyshopRow(this,
						this, dtoVipshop.dataResult
								.getResultDefinition());
				row.renderOverSizeKeyshop(rowData);
				
				if ( i == 0 ){
					List<ColumnDefinition> cols = dtoVipshop.dataResult.getResultDefinition();
					for (int j = 0; j < cols.size(); j++) {
						if (cols.get(j).getVisible() != 0) {
							totalVipshopWidth += cols.get(j).getWidth();
						}
					}
				}
				
				tbVipshopInfo.addRow(row);


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Spanning header for tbVipshopInfo, sized from totalVipshopWidth; VipshopTask calls it right
	 * after renderLayoutVipshopInfo.
	 */
	public void renderLayoutVipshopInfoHeader() {
		try {
			ColumnDefinition tempCol = new ColumnDefinition("Vipshop", "STRING", "Vipshop", 0, "", 1, totalVipshopWidth, "C");
			List<ColumnDefinition> cols = new ArrayList<ColumnDefinition>();
			cols.add(tempCol);
			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, cols);
			rowHeader.renderHeaderOverSize();
			initHeaderTable(tbVipshopInfo, rowHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PG table: normal-size header and rows, with the visible widths summed into totalPGWidth
	 * once, as in the display table.
	 */
	public void renderLayoutPGInfo() {
		try {
			totalPGWidth = 0;
			tbPGInfo.clearAllDataAndHeader();

			if (dtoPGInfo == null) {
				return;
			}
			if (dtoPGInfo != null && dtoPGInfo.dataResult == null) {
				return;
			}

			if (dtoPGInfo.dataResult.getResultData() == null) {
				return;
			}
			if (dtoPGInfo.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoPGInfo.dataResult.getResultData();

			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, dtoPGInfo.dataResult.getResultDefinition());
			rowHeader.renderHeader();
			initHeaderTable(tbPGInfo, rowHeader);
			
			if (data.size() == 0){
				List<ColumnDefinition> cols = dtoPGInfo.dataResult.getResultDefinition();
				for (int j = 0; j < cols.size(); j++) {
					if (cols.get(j).getVisible() != 0) {
						totalPGWidth += cols.get(j).getWidth();
					}
				}
			}

			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this, dtoPGInfo.dataResult.getResultDefinition());
				row.render(rowData);
				
				if ( i == 0 ){
					List<ColumnDefinition> cols = dtoPGInfo.dataResult.getResultDefinition();
					for (int j = 0; j < cols.size(); j++) {
						if (cols.get(j).getVisible() != 0) {
							totalPGWidth += cols.get(j).getWidth();
						}
					}
				}
				
				tbPGInfo.addRow(row);


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Spanning header over tbPGInfo, built with renderHeader rather than the oversize variant used
	 * for the display and Vipshop tables.
	 */
	public void renderLayoutPGInfoHeader() {
		try {
			ColumnDefinition tempCol = new ColumnDefinition("PG", "STRING", "PG", 0, "", 1, totalPGWidth, "C");
			List<ColumnDefinition> cols = new ArrayList<ColumnDefinition>();
			cols.add(tempCol);
			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, cols);
			rowHeader.renderHeader();
			initHeaderTable(tbPGInfo, rowHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * NA table, built like the PG table, with the widths summed into totalNAWidth.
	 */
	public void renderLayoutNAInfo() {
		try {
			totalNAWidth = 0;
			tbNAInfo.clearAllDataAndHeader();

			if (dtoNAInfo == null) {
				return;
			}
			if (dtoNAInfo != null && dtoNAInfo.dataResult == null) {
				return;
			}

			if (dtoNAInfo.dataResult.getResultData() == null) {
				return;
			}
			if (dtoNAInfo.dataResult.getResultDefinition() == null) {
				return;
			}

			final List<List<Object>> data = dtoNAInfo.dataResult.getResultData();

			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, dtoNAInfo.dataResult.getResultDefinition());
			rowHeader.renderHeader();
			initHeaderTable(tbNAInfo, rowHeader);

			if (data.size() == 0){
				List<ColumnDefinition> cols = dtoNAInfo.dataResult.getResultDefinition();
				for (int j = 0; j < cols.size(); j++) {
					if (cols.get(j).getVisible() != 0) {
						totalNAWidth += cols.get(j).getWidth();
					}
				}
			}
			
			for (int i = 0; i < data.size(); i++) {
				List<Object> rowData = data.get(i);
				CustomerInfoDisplayRow row = new CustomerInfoDisplayRow(this,
						dtoNAInfo.dataResult.getResultDefinition());
				row.render(rowData);
				
				if ( i == 0 ){
					List<ColumnDefinition> cols = dtoNAInfo.dataResult.getResultDefinition();
					for (int j = 0; j < cols.size(); j++) {
						if (cols.get(j).getVisible() != 0) {
							totalNAWidth += cols.get(j).getWidth();
						}
					}
				}
				
				tbNAInfo.addRow(row);


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Spanning header over tbNAInfo, sized from totalNAWidth; NAInfoTask calls it after the data
	 * pass.
	 */
	public void renderLayoutNAInfoHeader() {
		try {
			ColumnDefinition tempCol = new ColumnDefinition("PG", "STRING", "NA", 0, "", 1, totalNAWidth, "C");
			List<ColumnDefinition> cols = new ArrayList<ColumnDefinition>();
			cols.add(tempCol);
			CustomerInfoDisplayRow rowHeader = new CustomerInfoDisplayRow(this, cols);
			rowHeader.renderHeader();
			initHeaderTable(tbNAInfo, rowHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Binds the info text views and their click handlers, sends the customer request when needed,
	 * and sets the keyshop button visibility.
	 */
	private void initViewControl(View v) {
		
		tvCustomerName = (TextView) v.findViewById(R.id.tvCustomerName);

		tvCustomerAddress = (TextView) v.findViewById(R.id.tvCustomerAddressCusInfo);
		tvCustomerPhoneNumber = (TextView) v.findViewById(R.id.tvCustomerPhoneNumber);
		tvCustomerMobile = (TextView) v.findViewById(R.id.tvCustomerMobile);
		tvCustomerType = (TextView) v.findViewById(R.id.tvCustomerType);
		tvCustomerContact = (TextView) v.findViewById(R.id.tvCustomerContact);
		
		// Found through PriUtils with a privilege control key instead of plain findViewById.
		// setOnClickListener runs on the result immediately, so that lookup must return a view.
		tvInforDynamic = (TextView) PriUtils.getInstance().findViewByIdNotAllowInvisible(v, R.id.tvInforDynamic, PriHashMap.PriControl.NVBH_THONGTINKHACHHANG_THUOCTINH);
		tvInforDynamic.setOnClickListener(this);
		tvRegisterKeyShop = (TextView) PriUtils.getInstance().findViewByIdNotAllowInvisible(v, R.id.tvRegisterKeyShop, PriHashMap.PriControl.NVBH_THONGTINKHACHHANG_DANGKYKEYSHOP);
		tvRegisterKeyShop.setOnClickListener(this);
		
		tvLastSalesGroup = (TextView) v.findViewById(R.id.tvLastSalesGroup);
		// add to quick create order
		tvQuickOrder = (TextView) v.findViewById(R.id.tvQuickOrder);
		tvQuickOrder.setOnClickListener(this);

		tvImage = (TextView) v.findViewById(R.id.tvImage);
		tvImage.setOnClickListener(this);
		tvPosition = (TextView) v.findViewById(R.id.tvPosition);
		tvPosition.setOnClickListener(this);

		// On a first visit, or when GlobalInfo flags a change, this shows a loading dialog and
		// fetches fresh data; otherwise onResume redraws the cached record.
		if (isFirstInitView || GlobalInfo.isChangeInfoCurrentCustomer()) {
			parent.showLoadingDialog();
			getCustomerInfo(customerId);
		} 

		// Both views are hidden first. checkRegisterKeyshop below may show tvRegisterKeyShop
		// again, so these calls must stay in this order.
		tvRegisterKeyShop.setVisibility(View.GONE);
		
		tvInforDynamic.setVisibility(View.GONE);
		checkRegisterKeyshop();

	}

	/**
	 * init menu bar and render old data when coming back to this view
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The menu bar is rebuilt on every resume.
		initMenuActionBar();
		// Returning to the retained fragment shows the cached record without a request. A pending
		// change flag means initViewControl has already asked for fresh data.
		if (!isFirstInitView && !GlobalInfo.isChangeInfoCurrentCustomer()) {
			// render from old stack
			renderData(customerInfoDTO);
		}
	}

	/**
	 * init menu action bar of selected customer
	 */
	private void initMenuActionBar() {
		enableMenuBar(this);
		// Three tabs: position, picture and info. For roles other than 1, 2 and 3 the entries stay
		// null and addMenuItem is not called.
		BaseFragment.MenuTab[] listMenuTab = new BaseFragment.MenuTab[3];
		// Role 1 uses the NVBH privilege forms; roles 2 and 3 share the GSNPP forms.
		if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 1) {
			listMenuTab[0] = new BaseFragment.MenuTab(R.string.TEXT_POSITION,
					R.drawable.icon_map, MENU_MAP,
					PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH_VITRI);
			listMenuTab[1] = new BaseFragment.MenuTab(R.string.TEXT_PICTURE,
					R.drawable.menu_picture_icon, MENU_IMAGE,
					PriHashMap.PriForm.NVBH_DSHINHANH_HINHANHKH);
			listMenuTab[2] = new MenuTab(R.string.TEXT_INFO,
					R.drawable.icon_detail, MENU_INFO_DETAIL,
					PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH);
			addMenuItem(PriHashMap.PriForm.NVBH_BANHANG_THONGTINKH, listMenuTab);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2
				|| GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 3) {
			listMenuTab[0] = new BaseFragment.MenuTab(R.string.TEXT_POSITION,
					R.drawable.icon_map, MENU_MAP,
					PriHashMap.PriForm.GSNPP_VITRI);
			listMenuTab[1] = new BaseFragment.MenuTab(R.string.TEXT_PICTURE,
					R.drawable.menu_picture_icon, MENU_IMAGE,
					PriHashMap.PriForm.GSNPP_HINHANH);
			listMenuTab[2] = new MenuTab(R.string.TEXT_INFO,
					R.drawable.icon_detail, MENU_INFO_DETAIL,
					PriHashMap.PriForm.GSNPP_THONGTINKH);
			addMenuItem(PriHashMap.PriForm.GSNPP_THONGTINKH, listMenuTab);
		}
	}

	/**
	 * Repaint display Programe
	 * 
	 * @return: void
	 */
	private void renderCustomerDisplayPrograme() {
		// A null DTO or programme list leaves the container's visibility as it was.
		if (customerInfoDTO != null && customerInfoDTO.getListCustomerPrograme() != null) {
			if (customerInfoDTO.getListCustomerPrograme().size() > 0) {
				llProgrameDisplay.setVisibility(View.VISIBLE);
			} else {
				llProgrameDisplay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * go to order detail
	 * 
	 * @param item
	 * @return: void
	 */
	private void gotoOrderDetail(SaleOrderDTO item) {
		// Needs customerInfoDTO.getCustomer() to be non-null. It sends state 1 to the order
		// screen, whereas gotoOrder sends 0 for a new order.
		Bundle bundle = new Bundle();
		bundle.putString("orderId", "" + item.saleOrderId);
		bundle.putString("cusID", String.valueOf(customerId));
		bundle.putString("cusCode", this.customerInfoDTO.getCustomer().customerCode);
		// The address goes under "customer add" as house number and street joined by " - "; for
		// example, 12 and Main give "12 - Main".
		bundle.putString("customer add", this.customerInfoDTO.getCustomer().getHouseNumber() + " - "
				+ this.customerInfoDTO.getCustomer().getStreet());
		bundle.putString("cusName", this.customerInfoDTO.getCustomer().getCustomerName());
		bundle.putString("cusCode", this.customerInfoDTO.getCustomer().customerCode);
		bundle.putInt("state", 1);
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
	}

	/**
	 * request customer info
	 * 
	 * @param customerId
	 * @return: void
	 */
	private void getCustomerInfo(String customerId) {
		MyLog.d("CustomerInfoView", "getCustomerInfo " + customerId);
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		// The paging values are sent as strings; currentPage 1 and numTop 10 become "1" and "10".
		bundle.putString("page", "" + currentPage);
		bundle.putString("numTop", "" + numTop);
		// The reply comes back asynchronously through handleModelViewEvent under
		// GET_CUSTOMER_BASE_INFO.
		handleViewEvent(bundle, ActionEventConstant.GET_CUSTOMER_BASE_INFO, SaleController.getInstance());
	}

	/**
	 * go to customer feedback
	 * 
	 * @return: void
	 */
	private void gotoFeedBackList() {
		// The record arrives asynchronously, so until it loads this guard makes the menu action do
		// nothing.
		if (customerInfoDTO.getCustomer() == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("customerDTO", customerInfoDTO.getCustomer());
		bundle.putBoolean("supervisor", isFromSupervisor);
		handleSwitchFragment(bundle, ActionEventConstant.GET_LIST_CUS_FEED_BACK, SaleController.getInstance());
	}

	/**
	 * go to customer location
	 * 
	 * @return: void
	 */
	private void gotoCustomerLocation() {
		if (customerInfoDTO.getCustomer() == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("customerDTO", customerInfoDTO.getCustomer());
		bundle.putBoolean("supervisor", isFromSupervisor);
		handleSwitchFragment(bundle, ActionEventConstant.GOTO_CUSTOMER_LOCATION, UserController.getInstance());
	}

	/**
	 * display customer information
	 * 
	 * @param viewData
	 */
	private void renderData(CustomerInfoDTO viewData) {
		// Fills the header text views from viewData. A null DTO or null customer returns early and
		// leaves the previous text.
		try {
			if (viewData != null) {
				if (viewData.getCustomer() == null) {
					return;
				}
				// display customer infomation
				tvCustomerName.setText(viewData.getCustomer().getShortCode() + " - "+ viewData.getCustomer().getCustomerName());
				
				// Address priority: the full address field first, then house number and street
				// joined with " - ", then either one alone, and otherwise empty text.
				if(!StringUtil.isNullOrEmpty(viewData.getCustomer().address)) {
					tvCustomerAddress.setText(viewData.getCustomer().address);
				}else if (!StringUtil.isNullOrEmpty(viewData.getCustomer().getHouseNumber())
							&& !StringUtil.isNullOrEmpty(viewData.getCustomer().getStreet())) {
						tvCustomerAddress.setText(viewData.getCustomer().getHouseNumber() + " - " + viewData.getCustomer().getStreet());
				} else if (!StringUtil.isNullOrEmpty(viewData.getCustomer().getHouseNumber())) {
						tvCustomerAddress.setText(viewData.getCustomer().getHouseNumber());
				} else if (!StringUtil.isNullOrEmpty(viewData.getCustomer().getStreet())) {
						tvCustomerAddress.setText(viewData.getCustomer().getStreet());
				} else {
						tvCustomerAddress.setText("");
				}
				
				// The phone and mobile text are set only when non-empty, so an empty or null value
				// keeps the previous text.
				if (!StringUtil.isNullOrEmpty(viewData.getCustomer().getPhone())) {
					tvCustomerPhoneNumber.setText("Điện thoại : "
							+ viewData.getCustomer().getPhone());
				}
				if (!StringUtil.isNullOrEmpty(viewData.getCustomer().getMobilephone())) {
					tvCustomerMobile.setText("Di động : "
							+ viewData.getCustomer().getMobilephone());
				}
				// A missing customer type clears the field instead of keeping an old value.
				if (viewData.getCustomerType() != null) {
					tvCustomerType.setText(viewData.getCustomerType().channelTypeName);
				} else {
					tvCustomerType.setText("");
				}
				

				tvCustomerContact.setText(viewData.getCustomer().getContactPerson());

				// The content block becomes visible only after a record with a customer has been
				// rendered.
				llContent.setVisibility(View.VISIBLE);
				tvGheThamGanNhat.setText(viewData.getCustomer().lastVisitDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// Each controller reply carries its action id; unlisted ids fall to default and are
		// ignored.
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		// get customer info
		case ActionEventConstant.GET_CUSTOMER_BASE_INFO:
			// Replaces whatever SummaryTask may have stored. Both write the same field, so
			// onResume redraws whichever finished last.
			customerInfoDTO = (CustomerInfoDTO) modelEvent.getModelData();
			renderData(customerInfoDTO);
			// From this point on, onResume renders the cache instead of refetching.
			isFirstInitView = false;
			parent.closeProgressDialog();
			requestInsertLogKPI(HashMapKPI.NVBH_CHITIETKHACHHANG, modelEvent.getActionEvent());
			// reset notify customer location changed
			if (GlobalInfo.isChangeInfoCurrentCustomer()) {
				GlobalInfo.setChangeInfoCurrentCustomer(false);
				GlobalInfo.setInfoCustomerChange(customerInfoDTO.getCustomer());
			}
			break;
		// get customer category amount
		case ActionEventConstant.GET_CUSTOMER_CAT_AMOUNT_IN_NEARLY_3_MONTH:
			CustomerCatAmountPopupViewDTO dto = (CustomerCatAmountPopupViewDTO) modelEvent
					.getModelData();
			// Reply to requestGetCustomerCatAmountINNearly3Month, shown in a popup.
			showCustomerCatAmountDialog(dto, requestShowQuantityPopup);
			parent.closeProgressDialog();
			break;
		// get customer sale SKU
		case ActionEventConstant.GET_CUSTOMER_SALE_SKU:
			// Reply to requestGetSaleSKUInMonth; the model data is cast unchecked to a list of
			// CustomerSaleSKUDTO.
			showCustomerSaleSKUDialog((ArrayList<CustomerSaleSKUDTO>) modelEvent.getModelData());
			parent.closeProgressDialog();
			break;
		// register keyshop
		case ActionEventConstant.ACTION_UPDATE_LEVEL_OF_KEYSHOP:
			// A successful level update re-requests the level with the stored selection and makes
			// CustomerListView reload.
			this.isUpdateRegisterKeyShop = true;
			getLevelOfKeyShop(ksId, cycleId, fromCycleId, toCycleId);
			// request back keyshop customer list
			CustomerListView frm = (CustomerListView) findFragmentByTag(GlobalUtil.getTag(CustomerListView.class));
			// The list screen is looked up by its class-derived tag; if it is not present, nothing
			// is reset.
			if (frm != null) {
				frm.isBackFromPopStack = false;
				frm.resetAllValue();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * request customer sale SKU in month from server
	 * 
	 * @return: void
	 */
	private void requestGetSaleSKUInMonth() {
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		// The shop id comes from the loaded customer, so customerInfoDTO.getCustomer() must be
		// non-null here.
		bundle.putString("shopId", "" + customerInfoDTO.getCustomer().getShopId());
		bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		handleViewEvent(bundle, ActionEventConstant.GET_CUSTOMER_SALE_SKU, SaleController.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btClose:
			// alertDialog stays null until the first popup is built, hence the check.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			break;
		case R.id.tvImage:
			if (customerInfoDTO.getCustomer() == null) {
				break;
			}
			gotoListAlbumUser(customerInfoDTO.getCustomer());
			break;
		case R.id.tvInforDynamic:
			gotoCustomerInforDynamic();
			break;
		case R.id.tvPosition:
			gotoCustomerLocation();
			break;
		case R.id.tvQuickOrder:
			// Uses the list item from the arguments, not the loaded record.
			gotoOrder(customerItem);
			break;
		case R.id.tvRegisterKeyShop:
			getAllListKeyShop();
			break;
		default:
			break;
		}
	}

	/**
	 * go to create order for customer
	 * 
	 * @param item
	 * @return: void
	 */
	private void gotoOrder(CustomerListItem item) {
		// These locals shadow the customerId and customerCode fields, so the order screen gets the
		// item's own values.
		String customerId = item.aCustomer.getCustomerId();
		String customerCode = item.aCustomer.getCustomerCode();
		String customerName = item.aCustomer.getCustomerName();
		String street = item.aCustomer.getStreet();
		int customerTypeId = item.aCustomer.getCustomerTypeId();
		int isOr = item.isOr;
		String cashierStaffID = item.aCustomer.cashierStaffID;
		String deliverID = item.aCustomer.deliverID;
		Bundle bundle = new Bundle();
		bundle.putSerializable("CustomerListItem", customerItem);
		bundle.putString("cusID", customerId);
		bundle.putString("cusName", customerName);
		bundle.putString("customer add", street);
		bundle.putString("cusCode", customerCode);
		bundle.putString("deliveryId", deliverID);
		bundle.putString("cashierStaffId", cashierStaffID);
		// orderId "0" and state 0 open an empty new order. "isOr" is sent as text, so 1 becomes
		// "1".
		bundle.putString("orderId", "0");
		bundle.putString("isOr", "" + isOr);
		bundle.putInt("cusTypeID", customerTypeId);
		bundle.putSerializable("suggestListOrder", null);
		bundle.putBoolean("hasRemainProduct", false);
		bundle.putInt("state", 0);
		bundle.putLong("routingId", item.routingId);
		// Sends the lists loaded by ProductListTask and BrandListTask, or the empty initial
		// objects if those tasks have not finished.
		bundle.putSerializable(LIST_PRODUCT, listDTO);
		bundle.putSerializable(LIST_BRAND, lstInfoSearch);
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
	}

	/**
	 * go to dynamic attributes of customer
	 * 
	 * @return: void
	 */
	private void gotoCustomerInforDynamic() {
		Bundle bundle = new Bundle();
		bundle.putString("cusID", String.valueOf(customerId));
		// Passes the class name as "isViewAll", with isEdit false and oldCustomer true.
		bundle.putString("isViewAll", CustomerInfoView.class.getName());
		bundle.putBoolean("isEdit", false);
		bundle.putBoolean("oldCustomer", true);
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_CREATE_CUSTOMER, SaleController.getInstance());
	}

	/**
	 * request customer category amount in nearly 3 months from server
	 * 
	 * @return: void
	 */
	private void requestGetCustomerCatAmountINNearly3Month() {
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		// Like the SKU request, this needs the loaded customer for its shop id.
		bundle.putString("shopId", "" + customerInfoDTO.getCustomer().getShopId());
		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		handleViewEvent(bundle, ActionEventConstant.GET_CUSTOMER_CAT_AMOUNT_IN_NEARLY_3_MONTH, SaleController.getInstance());
	}

	/**
	 * display popup contain list SKU for customer
	 * 
	 * @param listSaleSKU
	 * @return: void
	 */
	boolean isShowingDialog = false;

	/**
	 * Builds a fullscreen-themed dialog around CustomerSaleSKUPopupView. isShowingDialog keeps a
	 * second popup from opening while one is showing.
	 */
	private void showCustomerSaleSKUDialog(ArrayList<CustomerSaleSKUDTO> listSaleSKU) {
		if (isShowingDialog) {
			return;
		}
		AlertDialog.Builder build = new AlertDialog.Builder(parent, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		build.setView(new CustomerSaleSKUPopupView(parent, listSaleSKU, requestShowQuantityPopup,customerInfoDTO.numInMonth).viewLayout);
		alertDialog = build.create();
		// Dismissal clears the flag, so the next reply can show a popup again.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				isShowingDialog = false;
			}
		});
		Window window = alertDialog.getWindow();
		// Alpha 0 makes the window background transparent, so only the popup layout is seen; the
		// window then spans the full width, wraps its height and sits centred.
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// The flag is set just before show, so a reply arriving while the dialog is up returns at
		// the early check.
		if (!isShowingDialog && !alertDialog.isShowing()) {
			isShowingDialog = true;
			alertDialog.show();
		}
	}

	/**
	 * display popup contain list category amount for customer
	 * 
	 * @param listSaleSKU
	 * @param requestShowQuantityPopup
	 *            : show quantity request
	 * @return: void
	 */
	private void showCustomerCatAmountDialog(CustomerCatAmountPopupViewDTO listSaleSKU,
			boolean requestShowQuantityPopup) {
		// Same build and guard as the SKU popup, with the four month counts from customerInfoDTO
		// passed to CustomerCatAmountPopupView.
		if (isShowingDialog) {
			return;
		}
		AlertDialog.Builder build = new AlertDialog.Builder(parent, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		build.setView(new CustomerCatAmountPopupView(parent, listSaleSKU, requestShowQuantityPopup,
				customerInfoDTO.numInMonth, customerInfoDTO.numInOneMonthAgo, customerInfoDTO.numInTwoMonthAgo,
				customerInfoDTO.numInThreeMonthAgo).viewLayout);
		alertDialog = build.create();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				isShowingDialog = false;
			}
		});
		Window window = alertDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		if (!isShowingDialog && !alertDialog.isShowing()) {
			isShowingDialog = true;
			alertDialog.show();
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the loading dialog first, then defers to the base handler.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Menu events pop the back stack before switching screens. The numbered codes come with a
		// Bundle in data.
		switch (eventType) {
		case MENU_IMAGE:
			// MENU_IMAGE returns before popping when the record has not loaded.
			if (customerInfoDTO.getCustomer() == null) {
				return;
			}
			GlobalUtil.popBackStack(getActivity());
			gotoListAlbumUser(customerInfoDTO.getCustomer());
			break;
		case MENU_MAP:
			GlobalUtil.popBackStack(getActivity());
			gotoCustomerLocation();
			break;
		case MENU_LIST_FEEDBACKS:
			GlobalUtil.popBackStack(getActivity());
			gotoFeedBackList();
			break;
		case MENU_REVIEW:
			GlobalUtil.popBackStack(getActivity());

			this.handleSwitchFragment(null, ActionEventConstant.GO_TO_REVIEWS_STAFF_VIEW, SupervisorController.getInstance());
			break;
		// close expire keyshop
		case 489:
			// Stores the selection only; no request is sent.
			Bundle extras = (Bundle) data;
			cycleId = extras.getString("cycleId");
			ksId = extras.getLong("keyShopId");
			this.fromCycleId = extras.getLong("fromCycleId");
			this.toCycleId = extras.getLong("toCycleId");
			break;
		// register keyshop
		case 488:
			// Reads the same keys as 489, then sends a level request immediately.
			extras = (Bundle) data;
			ksId = extras.getLong("keyShopId");
			cycleId = extras.getString("cycleId");
			this.fromCycleId = extras.getLong("fromCycleId");
			this.toCycleId = extras.getLong("toCycleId");
			getLevelOfKeyShop(ksId, cycleId, fromCycleId, toCycleId);
			break;
		default:
			break;
		}
	}

	private void gotoListAlbumUser(CustomerDTO customerDTO) {
		Bundle bundle = new Bundle();
		// Writes the distance into the DTO's shopDTO, so shopDTO must be non-null.
		customerDTO.shopDTO.distanceOrder = distance;
		bundle.putSerializable("customerDTO", customerDTO);
		bundle.putBoolean("supervisor", isFromSupervisor);
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_LIST_ALBUM_USER, SaleController.getInstance());
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		switch (action) {
		// Action 1 opens the keyshop registration screen in the edit state, 17.
		case 1:
			statekeyshop = 17;
			Bundle bundle = new Bundle();
			bundle.putString("cusID", String.valueOf(customerId));
			bundle.putInt("editkeyshop", statekeyshop);
			handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REGISTER_KEYSHOP, SaleController.getInstance());
			break;
		}
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// customer position updated
		case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
			// A hidden fragment or an empty id skips the refetch and its loading dialog; keyshop
			// visibility is recomputed in every case.
			if (isVisible() && !StringUtil.isNullOrEmpty(customerId)) {
				parent.showLoadingDialog();
				getCustomerInfo(customerId);
			}

			checkRegisterKeyshop();
			break;
		}
			
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

	/**
	 * get all list keyshop can be using
	 * 
	 * @return: void
	 */
	private void getAllListKeyShop() {
		// Here the shop id is getInheritShopId as a string, unlike the numeric managed shop id the
		// loaders use.
		parent.showProgressDialog(StringUtil.getString(R.string.loading));
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		bundle.putInt("registerApprovedKeyshop", GlobalInfo.getInstance().getRegisterApprovedKeyshop());
		handleViewEvent(bundle, ActionEventConstant.ACTION_GET_ALL_LIST_KEYSHOP, SaleController.getInstance());
	}

	/**
	 * get all quantity from keyshop
	 * 
	 * @param keyshopId
	 * @param cycleId
	 * @param fromCycleId
	 * @param toCycleIds
	 * @return: void
	 */
	private void getLevelOfKeyShop(long keyshopId, String cycleId, long fromCycleId, long toCycleIds) {
		// Skips a second progress dialog when one is already up, for example after
		// getAllListKeyShop or during the update reply.
		if (!parent.isShowProgressDialog()) {
			parent.showProgressDialog(StringUtil.getString(R.string.loading));
		}
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		bundle.putLong("keyShopId", keyshopId);
		bundle.putString("cycleId", cycleId);
		bundle.putLong("fromCycleId", fromCycleId);
		bundle.putLong("toCycleId", toCycleIds);
		bundle.putInt("registerApprovedKeyshop", GlobalInfo.getInstance().getRegisterApprovedKeyshop());
		handleViewEvent(bundle, ActionEventConstant.ACTION_GET_LEVEL_OF_KEYSHOP, SaleController.getInstance());
	}

	/**
	 * hien thi form dang ky keyshop
	 * 
	 * @return: void
	 */
	private void showDialogRegisterKeyShop() {
		
	}

	/*
	 * kiem tra xem co dc phep dang ky keyshop khong
	 */
	private void checkRegisterKeyshop() {
		
		// roles
		int role;
		// get roles
		role = GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType();
		// The button is shown for role 1 or when the GlobalInfo register flag is 1, and hidden
		// otherwise.
		if (role == 1
				|| GlobalInfo.getInstance().getRegisterCTHTTM() == 1) {
			tvRegisterKeyShop.setVisibility(View.VISIBLE);
		} else {
			tvRegisterKeyShop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
		
	}
	
	/**
	 * Loads the customer summary and renders it into the header views. It runs next to the
	 * controller request, and both write customerInfoDTO.
	 */
	public class SummaryTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The fragment this task writes into and renders on.
		 */
		private final CustomerInfoView parent;
		private final long customerId;

		SummaryTask(CustomerInfoView parent,long customerId) {
			this.customerId = customerId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				// Each request uses Constants.TIMEOUT_TIME for both the socket and connection
				// timeouts; a timeout lands in the catch and yields false.
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				// The request body names the server procedure in MESSAGE; PARAMS holds one object
				// with p1 set to the id, so id 42 gives "p1":"42".
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_summary\", \"PARAMS\": [{\"p1\":\""+customerId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				// A blocking call, allowed here because doInBackground runs off the UI thread.
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				// Only HTTP 200 is read; any other status falls through to false.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					// Lines are joined without separators. JSON treats the dropped newlines as
					// whitespace, so parsing is unaffected.
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					// Gson returns null for an empty body, and that counts as failure.
					if(messageResult == null){
						return false;
					}
					
					// Assigned on the background thread before onPostExecute renders it.
					parent.customerInfoDTO = new CustomerInfoDTO();
					parent.customerInfoDTO.parseFromMessage(messageResult);
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			// On failure nothing is rendered and the progress dialog is left as it is.
			if (success) {
				parent.renderData(parent.customerInfoDTO);
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads products for the shop, staff and customer, with optional brand, code and name filters,
	 * and stores them in listDTO for gotoOrder.
	 */
	public class ProductListTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private String productCode;
		private final long staffId;
		private final long shopId;
		private String productName;
		private final long customerId;
		private String brandCode;

		ProductListTask(CustomerInfoView parent, long shopId,long staffId,long customerId, String brandCode,String productCode,String productName) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.brandCode = brandCode;
			this.productCode = productCode;
			this.productName = productName;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				
				// Nulls become empty strings, so the JSON carries "" rather than the text null.
				if(brandCode == null){
					brandCode = "";
				}
				if(productCode == null){
					productCode = "";
				}
				
				if(productName == null){
					productName = "";
				}
				// Six parameters, p1 to p6, in this order: shop, staff, customer, brand code,
				// product code, product name.
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.product_list\", \"PARAMS\": [{\"p1\":\""+shopId+"\""
						+ ",\"p2\":\""+staffId+"\",\"p3\":\""+customerId+"\",\"p4\":\""+brandCode+"\",\"p5\":\""+productCode+"\",\"p6\":\""+productName+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					// Writes the enclosing fragment's listDTO directly through the inner-class
					// reference.
					listDTO = new ListFindProductSaleOrderDetailViewDTO();
					listDTO.parseFromMessage(messageResult);
					
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			// Only closes the progress dialog; nothing on screen shows the list.
			if (success) {
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the shop's brand list into lstInfoSearch, with p1 as the shop and p2 as the staff.
	 */
	public class BrandListTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		
		private final long staffId;
		private final long shopId;
		

		BrandListTask(CustomerInfoView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				
				
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.BRAND_LIST_BY_SHOP\", \"PARAMS\": [{\"p1\":\""+shopId+"\""
						+ ",\"p2\":\""+staffId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					// Replaces the initial empty object that gotoOrder reads.
					lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
					lstInfoSearch.parseFromMessage(messageResult);
					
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
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the customer's last orders into dtoOrder and renders tbOrder.
	 */
	public class OrderTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private final long customerId;
		
		OrderTask(CustomerInfoView parent,long customerId) {
			this.customerId = customerId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_summary_last_orders\", \"PARAMS\": [{\"p1\":\""+customerId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					// dtoOrder is replaced even when the reply has no data, so an empty reply
					// clears the old table when it renders.
					dtoOrder = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					// Assigns only for a non-null, non-empty list. For [] dataResult stays null,
					// and renderLayoutOrder stops after clearing tbOrder.
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoOrder.dataResult = lstDT.get(0);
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
			
			// Renders, then closes the dialog, both on the UI thread.
			if (success) {
				parent.renderLayoutOrder();
				
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the pro_out_month report for the shop and customer into dtoListProductNotPSDS.
	 */
	public class ListProductNoPSDS extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private final long customerId;
		private final long shopId;
		
		ListProductNoPSDS(CustomerInfoView parent,long customerId,long shopId) {
			this.customerId = customerId;
			this.shopId = shopId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				// p1 is the shop id and p2 the customer id, the reverse of the constructor's
				// argument order.
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.pro_out_month\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+customerId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					// Only the first DataResult is kept; any later ones are dropped.
					dtoListProductNotPSDS = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoListProductNotPSDS.dataResult = lstDT.get(0);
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
			
			if (success) {
				parent.renderLayoutListProductNoPSDS();
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the customer amount summary into dtoAmount and renders tbAmount with its bold last
	 * row.
	 */
	public class AmountTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private final long customerId;
		
		AmountTask(CustomerInfoView parent,long customerId) {
			this.customerId = customerId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_summary_amount\", \"PARAMS\": [{\"p1\":\""+customerId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					dtoAmount = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoAmount.dataResult = lstDT.get(0);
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
			
			if (success) {
				parent.renderLayoutAmount();
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the display report into dtoDisplay for tbTrungbayInfo.
	 */
	public class DisplayTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private final long customerId;
		private final long staffid;
		private final long shopId;
		

		DisplayTask(CustomerInfoView parent, long shopId,long staffid,long customerId) {
			this.customerId = customerId;
			this.shopId = shopId;
			this.staffid = staffid;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				// Three parameters: shop, staff and customer.
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_display\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+staffid+"\",\"p3\":\""+customerId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					dtoDisplay = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoDisplay.dataResult = lstDT.get(0);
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
			
			if (success) {
				// The data pass runs first, so totalTrungbayWidth is ready for the header.
				parent.renderLayoutTrungbayInfo();
				parent.renderLayoutTrungbayInfoHeader();
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the keyshop report into dtoVipshop for tbVipshopInfo, with the same shop, staff and
	 * customer parameters.
	 */
	public class VipshopTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private final long customerId;
		private final long staffid;
		private final long shopId;
		

		VipshopTask(CustomerInfoView parent, long shopId,long staffid,long customerId) {
			this.customerId = customerId;
			this.shopId = shopId;
			this.staffid = staffid;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_keyshop\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+staffid+"\",\"p3\":\""+customerId+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					dtoVipshop = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoVipshop.dataResult = lstDT.get(0);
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
			
			if (success) {
				// Same order rule: data pass first, then spanning header.
				parent.renderLayoutVipshopInfo();
				parent.renderLayoutVipshopInfoHeader();
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Loads the PG summary for the joined shop and customer code into dtoPGInfo.
	 */
	public class PGInfoTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private String shopCode;
		
		
		/**
		 * The "shopCode" argument is already the joined code from onCreateView.
		 */
		PGInfoTask(CustomerInfoView parent, String shopCode) {
			this.parent = parent;
			this.shopCode = shopCode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.pg_customer_summary\", \"PARAMS\": [{\"p1\":\""+shopCode+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					dtoPGInfo = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoPGInfo.dataResult = lstDT.get(0);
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
			
			if (success) {
				parent.renderLayoutPGInfo();
				parent.renderLayoutPGInfoHeader();
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Same as PGInfoTask, but sends asm_customer_summary and fills dtoNAInfo.
	 */
	public class NAInfoTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerInfoView parent;
		private final String shopCode;
		
		
		NAInfoTask(CustomerInfoView parent, String shopCode) {
			this.parent = parent;
			this.shopCode = shopCode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				String requestObjectString =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.asm_customer_summary\", \"PARAMS\": [{\"p1\":\""+shopCode+"\"}]}";
				
				post.setEntity(new ByteArrayEntity(requestObjectString.getBytes("UTF-8")));
				
				HttpResponse response = client.execute(post);

				// Get hold of the response entity

				StringBuilder stringData = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					
					while (scanner.hasNext()) {
						stringData.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(stringData.toString(), MessageResult.class);
					if(messageResult == null){
						return false;
					}
					
					dtoNAInfo = new ReportTableDTO();
					List<DataResult> lstDT = messageResult.getData();
					if (lstDT != null && (lstDT == null || lstDT.size() != 0)) {
						dtoNAInfo.dataResult = lstDT.get(0);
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
			
			if (success) {
				// Data pass, then header, as for the other spanning tables.
				parent.renderLayoutNAInfo();
				parent.renderLayoutNAInfoHeader();
				parent.parent.closeProgressDialog();
			} 
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}

}
