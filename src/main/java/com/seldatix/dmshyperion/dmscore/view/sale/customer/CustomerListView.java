/*
 * Fragment that lists a sales person's customers for a chosen routing day, and lets the user
 * search by name, sort, page through results and start a visit. Loading runs as a chain of
 * AsyncTasks: onCreateView queues SystemDateTask and then searchCustomer, whose CustomerListTask
 * posts to ServerPath.API_URL and fills cusDto; CustomerVisitedTask then fetches today's visited
 * customers into lstVisitedCust, loadVisitedCustStatus copies their status into cusDto, and
 * renderLayout rebuilds the table. A GET_CUSTOMER_LIST result delivered through
 * handleModelViewEvent merges into cusDto and joins the same chain at CustomerVisitedTask.
 * Starting a visit goes through processOrder to the ValidVisit task, whose server STATUS chooses
 * between the quick access screen and an error dialog. The tasks write shared fields from their
 * background threads, and the UI-thread callbacks read them afterwards.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffCustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.LoginView;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomerListView extends BaseFragment
		implements OnEventControlListener, View.OnClickListener, VinamilkTableListener,
		AdapterView.OnItemSelectedListener, DMSColSortManager.OnSortChange {

	/**
	 * Action codes that onEvent switches on, so the values must stay distinct; the menu tabs added
	 * in onResume carry ACTION_IMAGE, ACTION_LOCK_DATE, ACTION_CREATE_CUSTOMER, ACTION_ORDER_LIST,
	 * ACTION_PATH and ACTION_CUS_LIST, and ACTION_CUS_LIST falls to the default branch there.
	 */
	private static final int ACTION_CANCEL = 7;
	private static final int ACTION_CUS_LIST = 1;
	private static final int ACTION_PATH = 2;
	private static final int ACTION_ORDER_LIST = 3;
	private static final int ACTION_CREATE_CUSTOMER = 4;
	private static final int ACTION_OK = 5;
	private static final int ACTION_END_VISIT_OK = 6;
	/**
	 * Public, so code outside this class can pass it; onEvent then opens general statistics and
	 * broadcasts NOTIFY_MENU with INDEX 0.
	 */
	public static final int ACTION_POS_OK = 8;
	private static final int ACTION_OK_2 = 9;
	public static final int ACTION_IMAGE = 10;
	private static final int ACTION_LOCK_DATE = 11;

	private Button btSearch;
	private Button btnCreateCustomer;

	// choose customer name and choose visit day(name of spiner)
	private VNMEditTextClearable edTKH;
	/**
	 * Table whose rows renderLayout rebuilds from cusDto; its paging control supplies currentPage
	 * on load-more and when a customer's info is opened.
	 */
	private DMSTableView tbCusList;
	/**
	 * -1 means no page chosen; a new search, spinner change, ACTION_OK_2 or a refresh broadcast
	 * puts it back to -1.
	 */
	private int currentPage = -1;
	/**
	 * Trimmed text of edTKH, set by the search button and cleared on spinner change and on
	 * resetAllValue; searchCustomer replaces null with "".
	 */
	private String textCustomer = "";

	/** day of week */
	private int currentSpinerSelectedItem = -1;

	// 1 day of week want to get
	private Spinner spinnerLine;

	/**
	 * Customer list currently shown; null until the first load. CustomerListTask replaces it from
	 * a background thread, while handleModelViewEvent either adopts or merges into it. Its
	 * distance is used by the distance checks below.
	 */
	public CustomerListDTO cusDto;
	/**
	 * Today's visited customers from CustomerVisitedTask; loadVisitedCustStatus reads it to update
	 * visit status in cusDto.
	 */
	public CustomerListDTO lstVisitedCust;

	/**
	 * Each call to getCustomerList, refreshCustVisitStatus or onCreateView overwrites these
	 * references with a fresh task, since an AsyncTask runs only once.
	 */
	private CustomerListTask mCustomerListTask = null;
	private CustomerVisitedTask mAuthTask = null;
	private SystemDateTask mSystemDateTask = null;
	/** reload requested by the day-of-month update broadcast */
	private boolean isUpdateData = false;
	/** status returned by the visit validation */
	private int statusValid = 0;
	/**
	 * ERRMSG from the last ValidVisit reply, shown in a dialog when STATUS isn't 1.
	 */
	private String errorMessenger = "";
	private ValidVisit mValidVisit = null;
	/**
	 * GPS position read once in onCreateView; getApiValidVisit reads the position again from
	 * GlobalInfo instead of using these.
	 */
	private double lat = -1;
	private double lng = -1;
	/**
	 * Set true in onPause and when a row opens customer info.
	 */
	private boolean isBack = false;
	public boolean isBackFromPopStack = false;
	/**
	 * Visit rules passed to each row's render and to isValidDistanceWhenBeginVisitation; read once
	 * in the constructor and again on NOTIFY_REFRESH_VIEW.
	 */
	private GlobalInfo.VistConfig visitConfig = null;
	// set when the search button or the spinner starts a new search
	boolean isSearchOrSelectSpiner = false;
	/**
	 * Cleared when a GET_CUSTOMER_LIST result or error arrives; ACTION_UPDATE_POSITION starts a
	 * search on an empty table only while this is false.
	 */
	private boolean isRequestCusList = false;
	/**
	 * Server date text in dd/MM/yyyy from SystemDateTask; "" means it hasn't arrived, and then
	 * CustomerVisitedTask skips the date comparison.
	 */
	public String systemDateValue;

	/**
	 * new instance
	 */
	public static CustomerListView newInstance(Bundle data) {
		CustomerListView f = new CustomerListView();
		f.setArguments(data);
		return f;
	}

	/**
	 * Takes a snapshot of the visit config and starts systemDateValue empty, so no date mismatch
	 * can be reported before the server date is known.
	 */
	public CustomerListView() {
		super();
		visitConfig = GlobalInfo.getInstance().getVisitConfig();
		systemDateValue = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		ViewGroup vg = null;
		try {
			vg = (ViewGroup) inflater.inflate(R.layout.layout_customer_list_fragment, container, false);
			v = super.onCreateView(inflater, vg, savedInstanceState);

			{
				// The permission map for this form is built before the lookups below that take a
				// PriControl key.
				PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_DSKH);
			}

			lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			LinearLayout llSearch = (LinearLayout) PriUtils.getInstance().findViewByIdGone(v, R.id.llSearch, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM);
			TextView tvPath = (TextView) PriUtils.getInstance().findViewByIdGone(v, R.id.tvTuyen, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM_TUYEN);
			TextView tvCustomer = (TextView)PriUtils.getInstance().findViewById(v, R.id.tvMKH, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
			edTKH = (VNMEditTextClearable) PriUtils.getInstance().findViewById(v, R.id.edCustomer, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
			btSearch = (Button) PriUtils.getInstance().findViewById(v, R.id.btSearch, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
			PriUtils.getInstance().setOnClickListener(btSearch, this);
			spinnerLine = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spinnerPath, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM_TUYEN);
			PriUtils.getInstance().setOnItemSelectedListener(spinnerLine, this);
			btnCreateCustomer = (Button) PriUtils.getInstance().findViewById(v, R.id.btnCreateCustomer, PriHashMap.PriControl.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
			PriUtils.getInstance().setOnClickListener(btnCreateCustomer, this);
			// The create button is made visible unless saleGroupValue is "LE" or "OTC"; in those
			// groups it keeps the layout's visibility. A null saleGroupValue throws here and the
			// outer catch skips the rest of setup.
			if (!GlobalInfo.getInstance().saleGroupValue.equals("LE")
					&& !GlobalInfo.getInstance().saleGroupValue.equals("OTC")) {
				btnCreateCustomer.setVisibility(View.VISIBLE);
			}

			// start locating
			parent.reStartLocating();
			tbCusList = (DMSTableView) vg.findViewById(R.id.tbCusList);
			tbCusList.setListener(this);

			// Columns 2 and 3 sort case-insensitively and column 8 with a plain compare;
			// onSortChange reruns the search when the user changes the sort.
			SparseArray<DMSColSortInfo> lstSort = new DMSListSortInfoBuilder()
					.addInfoCaseUnSensitive(2, 1)
					.addInfoCaseUnSensitive(3, 2)
					.addInfo(8, 3)
					.build();

			// The CustomerListRow passed here only serves to build the header; renderLayout
			// creates a new row per customer.
			initHeaderTable(tbCusList, new CustomerListRow(parent, this), lstSort, this);

			// reset tracking when in menu customer view
			parent.isInsertingActionLogVisit = false;

			// Reset ArrayAdapter for Spinner Day choose
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(parent,
					R.layout.simple_spinner_item, Constants.getArrayLineChoose());
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			spinnerLine.setAdapter(adapter);
			parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_CUSTOMER));
			// Only the first creation defaults to today's index; on re-creation the earlier choice
			// is kept. Since the field already equals the position given to setSelection, the
			// onItemSelected call this triggers passes its guard and starts no second search.
			if (currentSpinerSelectedItem < 0) {
				currentSpinerSelectedItem = DateUtils.getCurrentDay();
			}
			if (currentSpinerSelectedItem >= 0) {
				spinnerLine.setSelection(currentSpinerSelectedItem);
			}
			// Queued before the list request. With AsyncTask's default serial executor, its work
			// finishes before the list tasks queued after it start, so systemDateValue is normally
			// set by the time CustomerVisitedTask compares dates.
			mSystemDateTask = new SystemDateTask(CustomerListView.this);
			mSystemDateTask.execute((Void) null);

			searchCustomer();
			sendPositionToServer();
			parent.removeMenuCloseCustomer();
			parent.removeMenuFinishCustomer();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return v;
	}

	// send position at most every 5 minutes
	public void sendPositionToServer(){
		try{
			boolean isSend = false;
			String currTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
			String lastTimeSend = GlobalInfo.getInstance().getProfile().getMyGPSInfo().lastTimeSend;
			if (lastTimeSend == null) {
				GlobalInfo.getInstance().getProfile().getMyGPSInfo().lastTimeSend = currTime;
				isSend = true;
			}else{
				long distance = DateUtils.getDistanceMinutesFrom2Date(lastTimeSend, currTime);
				if(distance < 5){
					isSend = false;
				}else {
					isSend = true;
				}
			}
			// get(0) on an empty list throws and ends the method silently; a null location only
			// skips the send.
			Location loc = parent.getListLastKnowLocation().get(0);
			if (isSend == true && loc != null) {
				double longitude = loc.getLongitude() + 0.0001;
				double latitude = loc.getLatitude();
				parent.updatePosition(longitude, latitude, loc);
				// The timestamp advances only after a send, so a skipped call leaves the next
				// comparison measured from the last real send.
				GlobalInfo.getInstance().getProfile().getMyGPSInfo().lastTimeSend = currTime;
			}
		}catch (Exception ex){
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// the tabs whose actions onEvent handles, as the lock date screen shows them
		enableMenuBar(this);
		// Each tab pairs a label and icon with an action code that comes back through onEvent, and
		// with the form key for that screen.
		addMenuItem(PriHashMap.PriForm.NVBH_BANHANG_DSKH, new MenuTab(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon, ACTION_IMAGE, PriHashMap.PriForm.NVBH_DSHINHANH),
				new MenuTab(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock, ACTION_LOCK_DATE, PriHashMap.PriForm.NVBH_CHOTKHO),
				new MenuTab(R.string.TEXT_MENU_ADD_CUSTOMER_NEW, R.drawable.icon_add_new, ACTION_CREATE_CUSTOMER, PriHashMap.PriForm.NVBH_THEMMOIKH_DANHSACH),
				new MenuTab(R.string.TEXT_MENU_LIST_ORDER, R.drawable.icon_order, ACTION_ORDER_LIST, PriHashMap.PriForm.NVBH_DANHSACHDONHANG),
				new MenuTab(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map, ACTION_PATH, PriHashMap.PriForm.NVBH_LOTRINH),
				new MenuTab(R.string.TEXT_MENU_CUS_LIST, R.drawable.menu_customer_icon, ACTION_CUS_LIST, PriHashMap.PriForm.NVBH_BANHANG_DSKH));
	}

	/**
	 * Builds the title "customer list (in route X)", with X in bold, for a spinner index. A
	 * negative index falls back to today; an index outside getArrayLineChoose() throws.
	 */
	public  SpannableObject titleString(int currentDay){
		SpannableObject object = null;//dialog title
		//the day of current week
		int day = currentDay;
		if (day < 0) {
			day = DateUtils.getCurrentDay();
		}
		String s1 = DateUtils.getVisitPlan(Constants.getArrayLineChoose()[day]);
		String s2 = "("+StringUtil.getString(R.string.TEXT_IN_ROUTE)+" " + s1+")";
		object = new SpannableObject();
		object.addSpan(StringUtil.getString(R.string.TITLE_VIEW_CUSTOMER)+" ", ImageUtil.getColor(R.color.BLACK),Typeface.NORMAL);
		object.addSpan(s2, ImageUtil.getColor(R.color.BLACK),Typeface.BOLD);
		return object;
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
			case ActionEventConstant.GET_CUSTOMER_LIST:
				CustomerListDTO vddt = (CustomerListDTO) modelEvent.getModelData();
				if (isSearchOrSelectSpiner) {
					isSearchOrSelectSpiner = false;
					this.cusDto = null;
					this.currentPage = -1;
				}
				if (this.cusDto == null) {
					this.cusDto = vddt;
				} else {
					this.cusDto.setCusList(vddt.getCusList());
					this.cusDto.setDistance(vddt.getDistance());
				}
				if (isUpdateData) {
					isUpdateData = false;
					this.currentPage = -1;
					this.cusDto.setTotalCustomer(vddt.getTotalCustomer());
				}
				// Today's date in dd/MM/yyyy is the date parameter for the visited-customers
				// request.
				String currDate = DateUtils.formatDate(Calendar.getInstance().getTime(), "dd/MM/yyyy");
				mAuthTask = new CustomerVisitedTask(CustomerListView.this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), currDate);
				mAuthTask.execute((Void) null);

				parent.closeProgressDialog();
				isRequestCusList = false;
				break;
			case ActionEventConstant.UPDATE_ACTION_LOG:
				// Stores the returned action log as the current visit, then validates the visit
				// for the item carried in userData.
				GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer((ActionLogDTO) e.viewData);
				processOrder((CustomerListItem) e.userData);
				break;
			default:
				super.handleModelViewEvent(modelEvent);
				break;
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		if (modelEvent.getActionEvent().action == ActionEventConstant.GET_CUSTOMER_LIST) {
			isRequestCusList = false;
		}
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	public void onPause() {
		isBack = true;
		super.onPause();

	}

	/**
	 * render layout
	 */
	private void renderLayout() {
		try {
			tbCusList.clearAllData();

			if (cusDto.getCusList().size() > 0) {
				CustomerListRow row;

				int size = cusDto.getCusList().size();
				for (int i = 0; i < size; i++) {
					row = new CustomerListRow(parent, this);
					CustomerListItem item = cusDto.getCusList().get(i);
					item.updateCustomerDistance(item.distanceOrder);
					row.render(cusDto.getCusList().get(i), visitConfig);
					tbCusList.addRow(row);
				}
			} else {
				tbCusList.showNoContentRow();
			}
			parent.closeProgressDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * function to search customer for routing
	 */
	public void searchCustomer() {
		try {
			if (textCustomer == null) {
				textCustomer = "";
			}
			String day = "0";
			if (currentSpinerSelectedItem >= 0) {
				day = "" + (currentSpinerSelectedItem + 2);
			}
			if (currentSpinerSelectedItem == 7) {//Lay all khach hang
				day = "0";
			} else if (currentSpinerSelectedItem == 6) {  // Lay list khach hang OR
				day = "1";
			}
			getCustomerList(day, textCustomer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lay danh sach khach hang qua mang
	 * @param routingDay
	 * @param searchStr
	 */
	public void getCustomerList(String routingDay, String searchStr) {

		try {
			mCustomerListTask = new CustomerListTask(CustomerListView.this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), routingDay, searchStr);
			mCustomerListTask.execute((Void) null);
			parent.closeProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Starts CustomerVisitedTask for today's date; of the values passed, only staffId and the date
	 * go into its request.
	 */
	public void refreshCustVisitStatus() {
		try {
			String currDate = DateUtils.formatDate(Calendar.getInstance().getTime(), "dd/MM/yyyy");
			mAuthTask = new CustomerVisitedTask(CustomerListView.this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), currDate);
			mAuthTask.execute((Void) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * function to go customerInfoView
	 *
	 * @param customerID
	 * @param customerCode
	 * @param cltmp
	 */
	public void gotoCustomerInfo(String customerID, String customerCode, CustomerListItem cltmp) {
		Bundle data = new Bundle();
		data.putString("cusID", customerID);
		data.putString("cusCode", customerCode);
		data.putSerializable("CustomerListItem", cltmp);

		handleSwitchFragment(data, ActionEventConstant.GO_TO_CUSTOMER_INFO, SaleController.getInstance());
	}

	/**
	 * func use: Vote Display Present Product
	 */
	private void gotoVoteDisplayPresentProduct(CustomerListItem cltmp) {
		Bundle data = new Bundle();
		data.putSerializable("CustomerListItem", cltmp);
		handleSwitchFragment(data, ActionEventConstant.GOTO_VOTE_DISPLAY_PRESENT_PRODUCT,
				SaleController.getInstance());
	}

	/**
	 * func use: Take photo showcase
	 */
	private void gotoTakePhotoEquipment(CustomerListItem cltmp) {
		Bundle data = new Bundle();
		data.putSerializable("CustomerListItem", cltmp);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_TAKE_PHOTO_EQUIPMENT,
				SaleController.getInstance());
	}

	/**
	 * function to go createOrderView
	 *
	 * @param dto
	 */
	private void gotoCreateOrder(CustomerListItem dto) {
		// Opens the order screen for a new order: orderId "0" and state 0, unlike gotoViewOrder,
		// which sends an existing id with state 3. isOr travels as a string and routingId as a
		// long.
		Bundle data = new Bundle();
		data.putString("cusID", dto.aCustomer.getCustomerId());
		data.putString("cusName", dto.aCustomer.getCustomerName());
		data.putString("customer add", dto.aCustomer.address);
		data.putString("cusCode", dto.aCustomer.getCustomerCode());
		data.putString("cashierStaffId", dto.aCustomer.cashierStaffID);
		data.putString("deliveryId", dto.aCustomer.deliverID);
		data.putString("orderId", "0");
		data.putInt("cusTypeID", dto.aCustomer.getCustomerTypeId());
		data.putInt("state", 0);
		data.putSerializable("suggestListOrder", null);
		data.putString("isOr", String.valueOf(dto.isOr));
		data.putLong("routingId",dto.routingId);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());

	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			case ACTION_OK:
				CustomerListItem item = (CustomerListItem) data;
				parent.requestUpdateActionLog("0",null,item,this);
				break;
			case ACTION_END_VISIT_OK:
				// Both popup callbacks request the end-of-visit log update and start validation
				// for the same customer right away, without waiting for the update.
				// gotoCustomerInfo reads the profile's action log before that request and opens
				// feedback for that log's customer.
				final CustomerListItem cSelect = (CustomerListItem) data;
				((SalesPersonActivity) parent).showPopupProblemsFeedBack(new SalesPersonActivity.PopupProblemsListener() {
					@Override
					public void closePopup() {
						parent.requestUpdateActionLog("0","0",cSelect,CustomerListView.this);
						processOrder(cSelect);
					}

					@Override
					public void gotoCustomerInfo() {
						ActionLogDTO actionLog = (GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer());
						parent.requestUpdateActionLog("0","0",cSelect,CustomerListView.this);
						processOrder(cSelect);
						((SalesPersonActivity) parent).gotoFeedBackListOfCusOrder(actionLog.aCustomer);
					}
				});
				break;
			case ACTION_POS_OK:
				handleSwitchFragment(null, ActionEventConstant.GO_TO_GENERAL_STATISTICS, UserController.getInstance());
				Bundle bundle = new Bundle();
				bundle.putInt("INDEX", 0);
				sendBroadcast(ActionEventConstant.NOTIFY_MENU, bundle);
				break;
			case ACTION_IMAGE:
				handleSwitchFragment(null, ActionEventConstant.GO_TO_IMAGE_LIST,SaleController.getInstance());
				break;
			case ACTION_LOCK_DATE:
				handleSwitchFragment(null, ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW, SaleController.getInstance());
				break;
			case ACTION_ORDER_LIST:
				gotoListOrder();
				break;
			case ACTION_PATH:
				handleSwitchFragment(null, ActionEventConstant.GO_TO_CUSTOMER_ROUTE, UserController.getInstance());
				break;
			case ACTION_CREATE_CUSTOMER:
				gotoListCustomerCreated();
				break;
			// Drops the list and page, so the next result is adopted whole, then searches with the
			// current day and text.
			case ACTION_OK_2:
				cusDto = null;
				this.currentPage = -1;
				searchCustomer();
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btSearch) {// when user push button search
			isSearchOrSelectSpiner = true;
			textCustomer = edTKH.getText().toString().trim();
			GlobalUtil.forceHideKeyboard(parent);
			searchCustomer();
		} else if (id == R.id.btnCreateCustomer) {
			handleSwitchFragment(null, ActionEventConstant.GO_TO_CREATE_CUSTOMER, SaleController.getInstance());
		}
	}

	/**
	 * Every route into a visit ends here; the server check in ValidVisit alone decides whether
	 * quick access opens.
	 */
	private void processOrder(final CustomerListItem cSelect){
		getApiValidVisit(cSelect);
	}
	/**
	 * Sends UPDATE_EXCEPTION_ORDER_DATE to SaleController with the row's staff-customer id, the
	 * staff and shop of the current user and the customer id; isNeedCheckTimeServer false skips
	 * the server time check.
	 */
	private void requestUpdateExceptionOrderDate(CustomerListItem cSelect){
		StaffCustomerDTO staffCustomerDTO = new StaffCustomerDTO();
		staffCustomerDTO.staffCustomerId = cSelect.staffCustomerId;
		staffCustomerDTO.staffId = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId();
		staffCustomerDTO.customerId = cSelect.aCustomer.customerId;
		staffCustomerDTO.shopId = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId();
		Bundle viewData = new Bundle();
		viewData.putSerializable("staffDTO", staffCustomerDTO);

		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.action = ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE;
		e.viewData = viewData;
		e.isNeedCheckTimeServer = false;
		SaleController sale = SaleController.getInstance();
		sale.handleViewEvent(e);
	}
	/**
	 * Builds the profile's current visit log from a list row plus the current user and last GPS
	 * fix, keeping the row's visit times, isOr, routingId and distance.
	 */
	private void saveLastVisitToActionLogProfile(CustomerListItem cSelect){
		ActionLogDTO temp = new ActionLogDTO();
		temp.id = cSelect.visitActLogId;
		temp.aCustomer.customerId = cSelect.aCustomer.customerId;
		temp.aCustomer.customerName = cSelect.aCustomer.customerName;
		temp.aCustomer.customerCode = cSelect.aCustomer.customerCode;
		temp.aCustomer.address = cSelect.aCustomer.address;
		temp.aCustomer.channelTypeId = cSelect.aCustomer.channelTypeId;
		temp.aCustomer.lat = cSelect.aCustomer.lat;//set vi tri khach hang
		temp.aCustomer.lng = cSelect.aCustomer.lng;
		temp.aCustomer.shopDTO.distanceOrder = cSelect.distanceOrder;
		temp.startTime = cSelect.visitStartTime;
		temp.endTime = cSelect.visitEndTime;
		temp.isOr = cSelect.isOr;
		temp.createUser = GlobalInfo.getInstance().getProfile().getUserData()
				.getUserCode();
		temp.staffId = GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritId();
		temp.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo()
				.getLastLatitude();
		temp.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo()
				.getLastLongtitude();
		temp.objectType = "0";//type = 0
		temp.routingId = cSelect.routingId;
		GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(temp);
	}


	/**
	 * Clears isTakePhotoDisplay before opening quick access for the customer.
	 */
	public void gotoQuickAccessView(CustomerListItem cSelect){
		GlobalInfo.getInstance().isTakePhotoDisplay = false;
		Bundle data = new Bundle();
		data.putSerializable("CustomerListItem", cSelect);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_CUSTOMER_QUICK_ACCESS,	SaleController.getInstance());
	}

	/**
	 * func use: Remain Product
	 */
	private void gotoRemainProductView(CustomerListItem cltmp) {
		String customerId = cltmp.aCustomer.getCustomerId();
		String customerCode = cltmp.aCustomer.getCustomerCode();
		String customerName = cltmp.aCustomer.getCustomerName();
		String customerAddr = cltmp.aCustomer.getStreet();
		int cusTypeId = cltmp.aCustomer.getCustomerTypeId();
		int isOr = cltmp.isOr;
		String cashier = cltmp.aCustomer.cashierStaffID;
		String delivery = cltmp.aCustomer.deliverID;
		Bundle data = new Bundle();
		data.putString("cusID", customerId);
		data.putString("cusCode", customerCode);
		data.putString("cusName", customerName);
		data.putString("customer add", customerAddr);
		data.putString("cashierStaffId", cashier);
		data.putString("deliveryId", delivery);
		data.putString("isOr", String.valueOf(isOr));
		data.putInt("cusTypeID", cusTypeId);
		data.putSerializable("CustomerListItem", cltmp);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_REMAIN_PRODUCT_VIEW,
				SaleController.getInstance());
	}

	/**
	 * Reset All Value
	 */
	public void resetAllValue() {
		spinnerLine.setSelection(DateUtils.getCurrentDay());
		currentSpinerSelectedItem = spinnerLine.getSelectedItemPosition();
		textCustomer = "";
		edTKH.setText("");
		currentPage = -1;
		cusDto = null;
	}

	/**
	 * change Title
	 *
	 * @param pos
	 */
	public void changeTitleAndSearch(int pos) {
		if (pos == 7) {
			parent.setTitleName( StringUtil.getString(R.string.TITLE_VIEW_CUSTOMER_2));
		} else {
			parent.setTitleName(titleString(pos));
		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		if (control == tbCusList) {
			currentPage = tbCusList.getPagingControl().getCurrentPage();
			searchCustomer();
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		switch (action) {
		case ActionEventConstant.VISIT_CUSTOMER:
			processOrder((CustomerListItem) data);
			break;
		case ActionEventConstant.GO_TO_CUSTOMER_INFO:
			CustomerListItem item = (CustomerListItem) data;
			currentPage = tbCusList.getPagingControl()
					.getCurrentPage();
			isBack = true;
			gotoCustomerInfo(item.aCustomer.getCustomerId(), item.aCustomer.getCustomerCode(), item);
			break;
		case 651:
			onClick(btSearch);
			break;
		case ActionEventConstant.GO_TO_CUSTOMER_ROUTE_CLONE:
			CustomerListItem cltmp2 = (CustomerListItem) data;
			Bundle bundle = new Bundle();
			bundle.putLong("cusID", cltmp2.aCustomer.customerId);
			bundle.putString("order", cltmp2.sttGheTham);
			handleSwitchFragment(bundle, ActionEventConstant.GO_TO_CUSTOMER_ROUTE_CLONE, SaleController.getInstance());
			break;
		default:
			break;
		}
	}

	/**
	 * kiem tra khoang cach khi bat dau vieng them (ban hang ngoai tuyen)
	 *
	 * @param cltmp
	 * @param config
	 * @return boolean
	 */
	private boolean isValidDistanceWhenBeginVisitation(CustomerListItem cltmp, GlobalInfo.VistConfig config) {
		if (cusDto != null) {
			// kiem tra da duoc config khong check khoang cach
			if (!cltmp.canOrderException()) {
				cltmp.updateCustomerDistance(cusDto.getDistance());
				if (config == null || !config.isAllowVisit(cltmp.isTooFarShop, cltmp.isOr, cltmp.isVisit(), cltmp.aCustomer.isHaveLocation())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Kiem tra khoang cach tu nvbh toi khach hang co nho hon khoang cach cho
	 * phep
	 *
	 * @param cltmp
	 * @return: true neu khoang cach phu hop
	 */
	private boolean isValidDistanceToVoteDisplayProgAndCheckRemain(CustomerListItem cltmp) {
		cltmp.updateCustomerDistance(cusDto.getDistance());
		return !cltmp.isTooFarShop;
	}

	/**
	 * function goto listOrder
	 */
	private void gotoListOrder() {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = new Bundle();
		e.action = ActionEventConstant.GO_TO_LIST_ORDER;
		UserController sale = UserController.getInstance();
		sale.handleSwitchFragment(e);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == spinnerLine && currentSpinerSelectedItem != spinnerLine.getSelectedItemPosition()) {
				currentSpinerSelectedItem = spinnerLine.getSelectedItemPosition();
				//set lai tu khoa tim kiem theo ten khach hang the nao cung search lai
				edTKH.setText("");
				textCustomer = edTKH.getText().toString().trim();
				isSearchOrSelectSpiner = true;
				searchCustomer();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
			case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
				if (isVisible()) {//customerList
					visitConfig = GlobalInfo.getInstance().getVisitConfig();
					parent.showLoadingDialog();
					isUpdateData = true;
					resetAllValue();
					tbCusList.resetSortInfo();
					searchCustomer();
				}
				break;
			}
			case ActionEventConstant.ACTION_UPDATE_POSITION: {
				ArrayList<DMSTableRow> listChildRow = tbCusList.getListChildRow();
				if (listChildRow == null || listChildRow.isEmpty()) {
					if (!isRequestCusList) {
						searchCustomer();
					}
					return;
				}
				try {
					for (DMSTableRow row : listChildRow) {
						((CustomerListRow) row).reRenderVisitStatus(visitConfig);
					}
				} catch (Exception e) {
					MyLog.e("rerender status list cus", e.getMessage());
				}
				break;
			}
			default:
				super.receiveBroadcast(action, extras);
				break;
		}
	}

	/**
	 * open an existing order of the customer in view state
	 *
	 * @param orderId
	 * @param cltmp
	 */
	private void gotoViewOrder(String orderId, CustomerListItem cltmp) {
		Bundle data = new Bundle();

		data.putString("orderId", orderId);
		data.putString("cusID", String.valueOf(cltmp.aCustomer.customerId));
		data.putString("cusCode", cltmp.aCustomer.customerCode);
		data.putString("customer add", cltmp.aCustomer.getStreet());
		data.putString("cusName", cltmp.aCustomer.getCustomerName());
		data.putInt("cusTypeID", cltmp.aCustomer.getCustomerTypeId());
		data.putString("isOr", String.valueOf(cltmp.isOr));
		//neu xem don hang thi phai de state = 3
		data.putInt("state", 3);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
	}

	/**
	 * function goto list CustomerCreated
	 */
	private void gotoListCustomerCreated() {

		handleSwitchFragment(null,ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED, SaleController.getInstance());
	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
		searchCustomer();
	}

	/**
	 * Builds the same bundle as gotoRemainProductView and opens the key shop vote screen.
	 */
	private void goToVoteKeyShop(CustomerListItem cltmp) {
		String customerId = cltmp.aCustomer.getCustomerId();
		String customerCode = cltmp.aCustomer.getCustomerCode();
		String customerName = cltmp.aCustomer.getCustomerName();
		String customerAddr = cltmp.aCustomer.getStreet();
		int cusTypeId = cltmp.aCustomer.getCustomerTypeId();
		int isOr = cltmp.isOr;
		String cashier = cltmp.aCustomer.cashierStaffID;
		String delivery = cltmp.aCustomer.deliverID;
		Bundle data = new Bundle();
		data.putString("cusID", customerId);
		data.putString("cusCode", customerCode);
		data.putString("cusName", customerName);
		data.putString("customer add", customerAddr);
		data.putString("cashierStaffId", cashier);
		data.putString("deliveryId", delivery);
		data.putString("isOr", String.valueOf(isOr));
		data.putInt("cusTypeID", cusTypeId);
		data.putSerializable("CustomerListItem", cltmp);
		handleSwitchFragment(data, ActionEventConstant.GO_TO_VOTE_KEY_SHOP,
				SaleController.getInstance());

	}

	/** copy visit status of visited customers into the current customer list */
	private void loadVisitedCustStatus()
	{
		try
		{
			if(lstVisitedCust == null) return ;
			if(lstVisitedCust.getCusList() == null) return ;
			if(lstVisitedCust.getCusList().size() == 0) return ;

			if(cusDto == null) return ;
			if(cusDto.getCusList() == null) return ;
			if(cusDto.getCusList().size() == 0) return ;

			for(int i = 0; i < lstVisitedCust.getCusList().size(); i++)
			{
				CustomerListItem visitedCus = lstVisitedCust.getCusList().get(i);
				for(int j = 0; j < cusDto.getCusList().size(); j ++)
				{
					CustomerListItem cus = cusDto.getCusList().get(j);
					if(visitedCus.aCustomer.customerId == cus.aCustomer.customerId)
					{//gan lai gia tri
						cus.visitStatus = visitedCus.visitStatus;
						cus.isTodayOrdered = visitedCus.isTodayOrdered;
						cusDto.getCusList().set(j, cus);
						break;
                    }else if(cus.isOr == 1 && visitedCus.aCustomer.customerId == cus.aCustomer.customerId)
                    {
                    	if(cus.visitStatus == CustomerListItem.VISIT_STATUS.NONE_VISIT){
							cus.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_FINISHED;//visit vua hoan thanh
						}else{
							cus.visitStatus = CustomerListItem.VISIT_STATUS.NONE_VISIT;//chua vieng tham
						}

                    	cusDto.getCusList().set(j, cus);
                    	break;
                    }
				}//end for
			}//and for
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Reads the first result set and assigns SYSTEM_DATE for each row in turn, so the last row's
	 * value wins; an empty reply keeps the previous value. It runs on SystemDateTask's background
	 * thread.
	 */
	public void parseSystemDateFromMessage(MessageResult msg){
		try {
			List<DataResult> result = msg.getData();
			if(result == null || (result != null && result.size() == 0)){
				return;
			}
			DataResult rs = result.get(0);
			List<List<Object>> rows = rs.getResultData();
			if(rows == null || (rows != null && rows.size() == 0)){
				return;
			}

			for (int i = 0; i < rows.size(); i++) {
				systemDateValue = rs.getValByColName(i, "SYSTEM_DATE");
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the customer list of the selected routing day from the server,
	 * then refreshes the visit status of the customers.
	 */
	public class CustomerListTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Query values captured at creation, so later changes to the fragment's fields don't alter
		 * a request already queued.
		 */
		private final long shopId;
		private final long staffId;
		private final String routingDay;
		private final String searchStr;
		private final CustomerListView parent;
		CustomerListTask(CustomerListView parent, long shopId, long staffId, String routingDay, String searchStr) {
			this.shopId     = shopId;
			this.staffId    = staffId;
			this.routingDay = routingDay;
			this.searchStr  = searchStr;
			this.parent     = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				HttpParams httpParams  = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout      (httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost            = new HttpPost(url);

				//Shop ID, rep mode, staff ID, routing day, search text (escaped as a JSON string)
				String requestContent = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_list_sup\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+0+"\",\"p3\":\""+staffId+"\",\"p4\":\""+routingDay+"\",\"p5\":"+new Gson().toJson(searchStr)+"}]}";

				HttpEntity entity = new ByteArrayEntity(requestContent.getBytes("UTF-8"));
				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder responseString = new StringBuilder();
				if (response == null || response.getStatusLine().getStatusCode() != 200)
					return false;

				InputStream     is = response.getEntity().getContent();
				Scanner scanner = new Scanner(is);
				while (scanner.hasNext() ) {
					responseString.append(scanner.nextLine());
				}
				is.close();
				scanner.close();

                Gson gson = new Gson();
				MessageResult rs  = gson.fromJson(responseString.toString(), MessageResult.class);

				if (rs == null)
					return false;

				// Replaces cusDto as a whole from this background thread, so this path never
				// merges into an earlier list as handleModelViewEvent does.
				cusDto = new CustomerListDTO();
				cusDto.parseFromMessage(rs);
                return true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				parent.parent.showProgressDialog("Đang xử lý");
				parent.refreshCustVisitStatus();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Client lay danh sach cac khach hang da vieng tham
	 * */


	public class CustomerVisitedTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * shopId is kept but not sent; the request carries only staffId and the dd/MM/yyyy date.
		 */
		private final long shopId;
		private final long staffId;
		private final String date;
		private final CustomerListView parent;
		CustomerVisitedTask(CustomerListView parent,long shopId, long staffId, String date) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.date = date;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String url = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);

				String requestContent =  "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_visited_by_user\", \"PARAMS\": [{\"p1\":\""+staffId+"\",\"p2\":\""+date+"\"}]}";

				HttpEntity entity = new ByteArrayEntity(requestContent.getBytes("UTF-8"));
				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder responseString = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);
					while (scanner.hasNext() ) {
						responseString.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

                    Gson gson = new Gson();
					MessageResult rs = gson.fromJson(responseString.toString(),	MessageResult.class);
					if (rs != null) {
					    lstVisitedCust = new CustomerListDTO();
                        lstVisitedCust.parseFromMessage(rs);
						return true;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				parent.loadVisitedCustStatus();
				parent.renderLayout();
				//xu ly lech ngay
				String systemDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
				// systemDateValue is filled by SystemDateTask, which onCreateView starts before
				// the list requests. Both sides use dd/MM/yyyy, so a plain string compare detects
				// a differing day. It stays empty when the server's date didn't come, and then
				// nothing is compared.
				if(!StringUtil.isNullOrEmpty(systemDateValue) && !systemDateValue.equals(systemDate)){
					// The dialog can't be dismissed by touching outside, and its only button goes
					// back to the login screen.
					GlobalUtil.showDialogConfirmCannotCancelOnTouchOutside(parent.parent,"Ngày trên điện thoại không khớp với ngày hệ thống. "
									+"Bạn cần cập nhật lại ngày trên điện thoại và đăng nhập lại",
							"Đóng",
							"", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//logout
									Intent intent = new Intent(getActivity(),LoginView.class);
									// CLEAR_TASK with NEW_TASK empties the back stack, so the user
									// can't return to this screen without logging in again.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
									startActivity(intent);
									getActivity().finish();
								}
							}, null);

				}
			} else {
				parent.renderLayout();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Fetches the server date once per onCreateView; the parse, which sets systemDateValue, runs
	 * on the background thread, and onPostExecute does nothing further.
	 */
	public class SystemDateTask extends AsyncTask<Void, Void, Boolean> {

		private final CustomerListView parent;
		SystemDateTask(CustomerListView parent) {
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String url = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);

				// The stored procedure takes no parameters, so PARAMS holds one empty object.
				String requestContent =  "{\"MESSAGE\":\"DMS.pkg_sync_ios3.system_date\", \"PARAMS\": [{}]}";

				HttpEntity entity = new ByteArrayEntity(requestContent.getBytes("UTF-8"));
				httpPost.setEntity(entity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder responseString = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);
					while (scanner.hasNext() ) {
						responseString.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

                    Gson gson = new Gson();
					MessageResult rs = gson.fromJson(responseString.toString(),	MessageResult.class);
					if (rs != null) {
						parent.parseSystemDateFromMessage(rs);
						return true;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Reads a fresh GPS fix from the profile and takes the shop id and allowed distanceOrder from
	 * GlobalInfo's managed shop, not from the user data used by the list tasks.
	 */
	private void getApiValidVisit(CustomerListItem cSelect) {
		double latitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
		double longitude = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
		mValidVisit = new ValidVisit(CustomerListView.this, GlobalInfo.getInstance().getShopManaged().shopId,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),cSelect.aCustomer.customerId,
				latitude,longitude,cSelect.aCustomer.lat,cSelect.aCustomer.lng,cSelect.isOr,
				GlobalInfo.getInstance().getShopManaged().distanceOrder,cSelect);
		mValidVisit.execute((Void) null);
	}

	/**
	 * Asks the server whether the staff may visit the customer from the current position.
	 * */

	public class ValidVisit extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Values captured for the single validation request; item is kept so a passing check can
		 * open quick access for that same row.
		 */
		private int shopId;
		private int staffId;
		private long customerId;
		private double lat, lng,latCus,lngCus,distance;
		private int isOr;
		private final CustomerListView parent;
		private CustomerListItem item;

		ValidVisit(CustomerListView parent, int shopId, int staffId, long customerId,double lat,
				   double lng, double latCus, double lngCus, int isOr, double distance, CustomerListItem item) {
			this.parent = parent;
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.lat = lat;
			this.lng = lng;
			this.latCus = latCus;
			this.lngCus = lngCus;
			this.isOr = isOr;
			this.distance = distance;
			this.item = item;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);
				String jsonData = "{\"MESSAGE\":\"DMS.pkg_sync_visit.customer_valid_visit\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+staffId+"\",\"p3\":\""+customerId+"\",\"p4\":\""+lat+"\",\"p5\":\""+lng+"\",\"p6\":\""+latCus+"\",\"p7\":\""+lngCus+"\",\"p8\":\""+isOr+"\",\"p9\":\""+distance+"\"}]}";

				HttpEntity entity = new ByteArrayEntity(jsonData.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder responseString = new StringBuilder();
				if (response == null || response.getStatusLine().getStatusCode() != 200){
					return false;
				}
				InputStream inputStr = response.getEntity().getContent();
				Scanner scn = new Scanner(inputStr);
				while(scn.hasNext()){
					responseString.append(scn.nextLine());
				}
				inputStr.close();
				scn.close();
				Gson gson  = new Gson();
				MessageResult objMessage = gson.fromJson(responseString.toString(), MessageResult.class);
				statusValid = Integer.parseInt(objMessage.getData().get(0).getValByColName(0, "STATUS"));
				errorMessenger = objMessage.getData().get(0).getValByColName(0, "ERRMSG");
				return objMessage != null;
			}catch(Exception e)	{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				if (statusValid == 1){
					gotoQuickAccessView(item);
				}else{
					((CustomerListView) parent).parent.showDialog(CustomerListView.this.errorMessenger);
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
