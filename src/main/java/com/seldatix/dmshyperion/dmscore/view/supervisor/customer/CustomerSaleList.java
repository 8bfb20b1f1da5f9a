/*
 * Shows a supervisor's customer list for a chosen shop, staff member and route day in a paged
 * table, and lets the supervisor visit a customer, open an order, open the map or toggle a
 * customer's exception order date. Most loads go straight to the server through inner AsyncTasks
 * that post JSON to ServerPath.API_URL. On success these tasks write into the fragment's shared
 * fields (cusDto, lstStaffName and lstStaffId, listDTO, lstInfoSearch, systemDateValue) before a
 * UI method renders them. A second path sends requests through SupervisorController and
 * SaleController via handleViewEvent, with answers arriving in handleModelViewEvent or
 * handleErrorModelViewEvent. The three spinners drive reloads, and CustomerSaleListTask renders
 * the table and then checks whether the choose-staff button may be enabled.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.AbstractController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffCustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.LoginView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Acts as its own listener for spinner selections, clicks, table paging, row events and sort
 * changes, so each handler dispatches on the source view, the view id or an event code.
 */
public class CustomerSaleList extends BaseFragment implements AdapterView.OnItemSelectedListener, VinamilkTableListener,
		View.OnClickListener, DMSColSortManager.OnSortChange {

	/**
	 * Event codes handled in onEvent: MENU_IMAGE opens the image list and MENU_SEARCH_IMAGE opens
	 * the image search, while MENU_CUSTOMER tags the customer tab built in initMenuActionBar.
	 */
	private static final int MENU_CUSTOMER = 15;
	private static final int MENU_IMAGE = 17;
	private static final int MENU_SEARCH_IMAGE = 18;
	/**
	 * Dialog result codes: showConfirmedDialogAllowOrder passes ACTION_ALLOW_ORDER_OK and
	 * ACTION_ALLOW_ORDER_CANCEL, and the choose-staff confirm passes CONFIRM_OK_ACTION and
	 * CONFIRM_CANCEL_ACTION; onEvent acts on the two OK codes and leaves the rest to the base
	 * class.
	 */
	private static final int ACTION_ALLOW_ORDER_OK = 1;
	private static final int ACTION_ALLOW_ORDER_CANCEL = 2;
	public static final int CONFIRM_OK_ACTION = 50;
	public static final int CONFIRM_CANCEL_ACTION = 51;

	/**
	 * Creates the fragment with the given bundle attached through setArguments, so the arguments
	 * stay with the fragment when the framework re-creates it.
	 */
	public static CustomerSaleList getInstance(Bundle args) {
		CustomerSaleList f = new CustomerSaleList();
		f.setArguments(args);
		return f;
	}

	public static final int KEY = 2;

	Spinner spNVBH;
	Spinner spTuyen;
	private Spinner spShop;
	Button btSearch;
	Button btChooseStaff;

	VNMEditTextClearable edCustomer;
	private String textCustomer = "";
	Button btReText;

	private DMSTableView tbCusList;
	/**
	 * Current customer page. CustomerSaleListTask replaces it from its background thread, and
	 * renderLayout, the ivMap and ivAllowOrder handlers and gotoCustomerInfo read it.
	 */
	public CustomerListDTO cusDto = new CustomerListDTO();

	/**
	 * Set before leaving for the map, customer info, visit or order screens, and cleared by
	 * renderLayout on any render after the first.
	 */
	private boolean isBack = false;

	/**
	 * Route filter labels: index 0 is the all entry and indices 1 to 7 run Monday to Sunday.
	 * currentTuyen indexes this array, and getRouteIdSelected turns a position into a route id.
	 */
	private String[] arrLineChoose = {
			StringUtil.getString(R.string.TEXT_ALL),
			StringUtil.getString(R.string.TEXT_MONDAY),
			StringUtil.getString(R.string.TEXT_TUESDAY),
			StringUtil.getString(R.string.TEXT_WEDNESDAY),
			StringUtil.getString(R.string.TEXT_THURSDAY),
			StringUtil.getString(R.string.TEXT_FRIDAY),
			StringUtil.getString(R.string.TEXT_SATURDAY),
			StringUtil.getString(R.string.TEXT_SUNDAY) };

	/**
	 * True until the table asks for another page. initView combines it with combobox to pick the
	 * default route day, and getListCombobox sends it as isRequestFirst.
	 */
	private boolean isFirst = true;

	/**
	 * Selected position in spTuyen, -1 until initView sets it; it must be a valid index into
	 * arrLineChoose before getCustomerSaleList runs.
	 */
	int currentTuyen = -1;

	int currentNVBH = -1;

	/**
	 * Page shown by the table; -1 means the next renderLayout starts again at page 1 and stores
	 * the page it ends up on.
	 */
	private int currentPage = -1;

	private CustomerSaleListTask mAuthTask;

	private String textShopId = "";

	Calendar cal = Calendar.getInstance();
	/**
	 * Today's date in DateUtils.defaultDateFormat, computed once when the fragment is created. It
	 * is compared with a customer's exceptionOrderDate to decide whether ordering permission is
	 * being granted or revoked.
	 */
	String sToday = DateUtils.defaultDateFormat.format(cal.getTime());

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Caches the flag so renderLayout can tell when the global value has changed and rebuild
		// the table header.
		allowDistanceOrder = GlobalInfo.getInstance().getAllowDistanceOrder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_customer_sale_list_fragment,
				container, false);
		// The view returned by the base class, not the raw inflated layout, is what initView
		// searches and what this method returns.
		View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);

		hideHeaderview();
		parent.setTitleName(StringUtil
				.getString(R.string.TITLE_GSNPP_CUSTOMER_SALE_LIST));
		PriUtils.getInstance().genPriHashMapForForm(
				PriHashMap.PriForm.GSNPP_CUSTOMER_LIST);
		// The server date check starts before the views are set up and runs alongside them; a
		// mismatch it finds can send the user back to login.
		mSystemDateTask = new SystemDateTask(this);
		mSystemDateTask.execute((Void) null);
		// initView must run first because it finds tbCusList and spNVBH, which initHeaderTable and
		// the staff load started by initSpNVBH depend on.
		initView(view);
		initHeaderTable();
		initSpNVBH();
		return view;
	}

	private void initMenuActionBar() {
		// Builds the picture and customer tabs with their event codes and permission forms;
		// onResume calls this, so the menu is rebuilt each time the screen comes back.
		MenuTab[] listMenuTab = {
				new MenuTab(R.string.TEXT_PICTURE,
						R.drawable.menu_picture_icon, MENU_IMAGE,
						PriHashMap.PriForm.GSNPP_DSHINHANH),
				new MenuTab(R.string.TEXT_CUSTOMER,
						R.drawable.menu_customer_icon, MENU_CUSTOMER,
						PriHashMap.PriForm.GSNPP_DSKHACHHANG, 4) };
		addMenuItem(PriHashMap.PriForm.GSNPP_DSKHACHHANG, listMenuTab);
	}

	private void initView(View v) {

		PriUtils.getInstance().genPriHashMapForForm(
				PriHashMap.PriForm.GSNPP_DSKHACHHANG);

		// findViewByIdGone takes a permission control key with the view id; the spinner and its
		// label share one key, so both are handled together.
		spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
				R.id.spNVBH,
				PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvNVBH,
				PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
		PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this);

		spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
				R.id.spTuyen,
				PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_TUYEN);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvTuyen,
				PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_TUYEN);
		PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);

		PriUtils.getInstance()
				.findViewByIdGone(v, R.id.tvMaKH,
						PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_MAKH);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvCusNameAddress,
				PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_TENKH);
		edCustomer = (VNMEditTextClearable) PriUtils.getInstance()
				.findViewByIdGone(v, R.id.edCustomer,
						PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_TENKH);

		btReText = (Button) v.findViewById(R.id.btReText);
		btReText.setOnClickListener(this);

		btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v,
				R.id.btSearch, PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_TIMKIEM);

		// The choose-staff button starts disabled and dimmed to 0.4 alpha.
		// StaffSupervisorVisitTask enables it when the server reports no visit rows.
		btChooseStaff = (Button) PriUtils.getInstance().findViewByIdGone(v,
				R.id.btChooseStaff, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DONVI);
		btChooseStaff.setEnabled(false);
		btChooseStaff.setAlpha(0.4f);

		PriUtils.getInstance().setOnClickListener(btSearch, this);
		PriUtils.getInstance().setOnClickListener(btChooseStaff, this);

		tbCusList = (DMSTableView) v.findViewById(R.id.tbCusList);
		tbCusList.setListener(this);

		SpinnerAdapter lineAdapter = new SpinnerAdapter(this.parent,
				R.layout.simple_spinner_item, arrLineChoose);
		spTuyen.setAdapter(lineAdapter);

		// A default route day is chosen only on first setup when no combobox has been loaded;
		// adding one moves the selection past the all entry at index 0 of arrLineChoose.
		if (isFirst && combobox == null) {
			currentTuyen = DateUtils.getCurrentDay() + 1;
		}

		// When currentTuyen already matches the position, the onItemSelected callback that follows
		// this call sees no change and starts no load.
		spTuyen.setSelection(currentTuyen);
		PriUtils.getInstance().findViewByIdGone(v, R.id.lnSearch,
				PriHashMap.PriControl.GSNPP_DANHSACHDIEMBAN_TIMKIEM);

		spShop = (Spinner) v.findViewById(R.id.spShop);
		PriUtils.getInstance().setOnItemSelectedListener(spShop, this);

		// Fills the shop spinner from preferences and starts the first customer list request.
		renderSpShop();
	}

	/**
	 * Shop and staff lists from SupervisorController, null until GET_LIST_COMBOBOX_SHOP_STAFF
	 * answers. initSpNPP reads listShop, and getCustomerSaleList reads listStaffId.
	 */
	ListComboboxShopStaffDTO combobox;

	/**
	 * Requests the shop and staff combobox data and passes the previous combobox back in the
	 * bundle. The answer lands in handleModelViewEvent, which stores it, re-renders the shop
	 * spinner and reloads staff.
	 */
	private void getListCombobox() {
		parent.showLoadingDialog();
		Bundle b = new Bundle();
		b.putSerializable("data", combobox);
		b.putString("shopId", textShopId);
		b.putString("staffOwnerId", String
				.valueOf(GlobalInfo.getInstance().getProfile().getUserData()
						.getInheritId()));
		b.putBoolean("order", true);
		b.putBoolean("isAll", true);
		b.putBoolean("isRequestFirst", isFirst);
		b.putBoolean("isStaffOwnerId", false);
		this.handleViewEvent(b, ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF, SupervisorController.getInstance());
	}

	/**
	 * Controller-based load for the given page. currentTuyen must be in 0..7. When combobox is
	 * null, an empty listStaffId is sent. The current sort info of the table is sent
	 * with the request.
	 */
	private void getCustomerSaleList(int page) {
		parent.showLoadingDialog();
		Bundle b = new Bundle();
		b.putInt("page", page);
		b.putString("shopId", textShopId);
		// getVisitPlan converts the day label at currentTuyen, not the index itself.
		String line = arrLineChoose[currentTuyen];
		line = DateUtils.getVisitPlan(line);
		b.putString("line", line);
		b.putString("cusCode", "");
		b.putString("cusName",
				StringUtil.getEngStringFromUnicodeString(textCustomer));
		b.putLong("staffId", staffId);
		// get staff owner Id
		b.putString("userId", "" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		b.putString("lstStaffId", combobox != null ? combobox.listStaffId
				+ "" : "");
		b.putSerializable("sortData",
				tbCusList.getSortInfo());
		this.handleViewEvent(b, ActionEventConstant.ACTION_GET_CUSTOMER_SALE_LIST, SaleController.getInstance());
	}

	/**
	 * Labels each shop as code and name joined by " - ", or with whichever one is present. For
	 * example, code A1 with name Central gives "A1 - Central", a missing code gives "Central", and
	 * both missing give an empty label. With no shops it installs an empty adapter and renders an
	 * empty table. textShopId is taken from the first shop even when indexSPShop restores another
	 * selection.
	 */
	private void initSpNPP() {
		if (combobox.listShop != null && combobox.listShop.size() > 0) {
			String[] arrShopName = new String[combobox.listShop.size()];
			int i = 0;
			for (ShopDTO sh : combobox.listShop) {
				if (!StringUtil.isNullOrEmpty(sh.shopCode)
						&& !StringUtil.isNullOrEmpty(sh.shopName)) {
					arrShopName[i] = sh.shopCode + " - " + sh.shopName;
				} else if (StringUtil.isNullOrEmpty(sh.shopCode)
						&& !StringUtil.isNullOrEmpty(sh.shopName)) {
					arrShopName[i] = sh.shopName;
				} else if (!StringUtil.isNullOrEmpty(sh.shopCode)
						&& StringUtil.isNullOrEmpty(sh.shopName)) {
					arrShopName[i] = sh.shopCode;
				} else {
					arrShopName[i] = "";
				}
				i++;
			}

			SpinnerAdapter adapter = new SpinnerAdapter(this.parent,
					R.layout.simple_spinner_item, arrShopName);
			spShop.setAdapter(adapter);
			// An indexSPShop of -1 means no earlier choice, so the first shop is picked and
			// remembered.
			if (indexSPShop < 0) {
				spShop.setSelection(0);
				indexSPShop = 0;
			} else {
				spShop.setSelection(indexSPShop);
			}
			textShopId = combobox.listShop.get(0).shopId + "";
		} else {
			SpinnerAdapter adapter = new SpinnerAdapter(this.parent,
					R.layout.simple_spinner_item, new String[] {});
			spShop.setAdapter(adapter);
			cusDto.setTotalCustomer(0);
			cusDto.getCusList().clear();
			renderLayout();
		}
	}

	/**
	 * The staff spinner is filled from the staff_list server call for the current shopId, not from
	 * combobox.
	 */
	private void initSpNVBH() {
		getCustomerFromShop();
	}

	@Override
	protected void handleViewEvent(Bundle data, int action,
			@SuppressWarnings("rawtypes") AbstractController controller) {
		super.handleViewEvent(data, action, controller);
	}

	/**
	 * Remembered shop spinner position for initSpNPP; it is -1 until set and is reset to -1 on a
	 * refresh broadcast.
	 */
	private int indexSPShop = -1;

	/**
	 * currentPage == -1 marks a first render: paging restarts at page 1 and the resulting page is
	 * stored. Later renders set the new total and keep the stored page (isBack is cleared). The header
	 * is rebuilt only when allowDistanceOrder changed since the last render; otherwise only the
	 * rows are cleared.
	 */
	private void renderLayout() {
		if (currentPage == -1) {
			tbCusList.setTotalSize(cusDto.getTotalCustomer(), 1);
			currentPage = tbCusList.getPagingControl().getCurrentPage();
		} else {
			isBack = false;
			tbCusList.setTotalSize(cusDto.getTotalCustomer(), currentPage);
		}
		if (this.allowDistanceOrder != GlobalInfo.getInstance()
				.getAllowDistanceOrder()) {
			allowDistanceOrder = GlobalInfo.getInstance()
					.getAllowDistanceOrder();
			tbCusList.clearAllDataAndHeader();
			initHeaderTable();
		} else {
			tbCusList.clearAllData();
		}
		// row number of the first item on the current page (10 items per page)
		int pos = 1 + 10
				* (tbCusList.getPagingControl().getCurrentPage() - 1);
		// Page 3, for example, starts numbering at 1 + 10 * 2 = 21, and each rendered row adds
		// one.
		if (cusDto.getCusList() != null && cusDto.getCusList().size() > 0) {
			for (int i = 0, size = cusDto.getCusList().size(); i < size; i++) {
				// The map and permission icons of each row carry the row's index in cusDto's list
				// as their tag. onClick reads the tag back to find the customer, so the tag must
				// follow the list order used here.
				CustomerSaleListRow row = new CustomerSaleListRow(parent, this);
				PriUtils.getInstance().setOnClickListener(row.ivMap, this);
				PriUtils.getInstance().setOnClickListener(row.tvCusCode, this);
				row.ivMap.setTag(i);
				if (row.ivAllowOrder != null) {
					PriUtils.getInstance().setOnClickListener(row.ivAllowOrder,
							this);
					row.ivAllowOrder.setTag(i);
				}
				row.render(pos, (CustomerListItem) cusDto.getCusList().get(i));
				pos++;
				tbCusList.addRow(row);
			}

		} else {
			// A null or empty list shows the table's no-content row instead of rows.
			tbCusList.showNoContentRow();
		}
		// Closes the loading dialog opened by whichever request led to this render.
		parent.closeProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// The dialog is closed first for every model answer, including those passed on to the base
		// class.
		parent.closeProgressDialog();
		ActionEvent actionEvent = modelEvent.getActionEvent();
		switch (actionEvent.action) {
		case ActionEventConstant.ACTION_GET_CUSTOMER_SALE_LIST:
			// A controller list answer is not rendered directly. renderSpShop resets the shop
			// spinner to its first entry and starts a new request through CustomerSaleListTask,
			// which renders on success.
			renderSpShop();
			break;
		// After the exception date has been saved, the list is reloaded as the screen loads it (its
		// filters kept) so the row shows the new state, and then the pending action log is written
		// or deleted.
		case ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE:
			getCustomerSaleListAPI();
			updateActionLogCreateExceptionDate(actionEvent);
			break;
		case ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF:
			// The combobox answer replaces the stored one; a null answer renders an empty table
			// instead of reloading staff.
			combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();
			renderSpShop();
			if (combobox != null) {
				// Reloads the staff spinner for the current shopId through initSpNVBH.
				updateData();
			} else {
				// hien thi khong co du lieu
				cusDto.setTotalCustomer(0);
				cusDto.getCusList().clear();
				renderLayout();
			}
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		ActionEvent actionEvent = modelEvent.getActionEvent();
		switch (actionEvent.action) {
		// A failed exception date update shows the common error message, and no action log is
		// written or deleted in that case.
		case ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE:
			parent.showDialog(StringUtil
					.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	private void updateData() {
		initSpNVBH();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSearch:
			// Hides the keyboard before searching. The search reads edCustomer and the three
			// spinners when the request is built.
			GlobalUtil.forceHideKeyboard(parent);
			getCustomerSaleListAPI();

			break;
		case R.id.btReText:

			// Clearing the filters starts no request by itself, but the spinner callbacks reload
			// the list if the staff or route position actually changes.
			edCustomer.setText("");
			spNVBH.setSelection(0);
			currentTuyen = DateUtils.getCurrentDay() + 1;
			spTuyen.setSelection(currentTuyen);
			break;
		case R.id.ivMap:
			// The tag is the row index set in renderLayout.
			int posMap = (Integer) v.getTag();
			if (cusDto != null
					&& ((CustomerListItem) cusDto.getCusList().get(posMap)).aCustomer != null) {
				isBack = true;
				gotoCustomerSaleLocationMap(
						((CustomerListItem) cusDto.getCusList().get(posMap)).aCustomer, true);
			}
			break;
		case R.id.ivAllowOrder:
			// Changing order permission needs the network; when offline the user gets a message
			// and nothing is sent.
			if (GlobalUtil.checkNetworkAccess()) {
				int pos = (Integer) v.getTag();
				if (cusDto != null
						&& ((CustomerListItem) cusDto.getCusList().get(pos)).aCustomer != null) {
					showConfirmedDialogAllowOrder((CustomerListItem) cusDto.getCusList().get(pos));
				}
			} else {
				parent.showDialog(StringUtil
						.getString(R.string.TEXT_NETWORK_DISABLE));
			}
			break;

		case R.id.btChooseStaff: {
			
			// Confirming returns CONFIRM_OK_ACTION to onEvent, which saves the supervisor visit
			// for the staffId current at that moment.
			GlobalUtil.showDialogConfirm(this, this.parent, "Bạn có muốn chọn nhân viên này?", StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
					CONFIRM_OK_ACTION, StringUtil.getString(R.string.TEXT_BUTTON_DENY), CONFIRM_CANCEL_ACTION, null);
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Opens customer info for a customer id through SaleController. Unlike the row-event variant,
	 * it adds neither the supervisor flag nor the distance.
	 */
	public void gotoCustomerInfo(String cusID) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		Bundle b = new Bundle();
		b.putString("cusID", cusID);
		handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_INFO,
				SaleController.getInstance());
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (this.isVisible()) {
				parent.showLoadingDialog();
				currentPage = -1;
				isFirst = true;
				indexSPShop = -1;
				currentTuyen = DateUtils.getCurrentDay() + 1;
				currentNVBH = -1;
				indexStaffSelected = -1;
				textShopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
				tbCusList.resetSortInfo();
				renderSpShop();
				getListCombobox();
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	/**
	 * Last seen GlobalInfo allowDistanceOrder value; a difference makes renderLayout rebuild the
	 * header.
	 */
	int allowDistanceOrder = 0;

	/**
	 * Builds the confirm text from string resources, the staff code and name, and the customer
	 * code and name, coloured with WHITE and COLOR_USER_NAME. When the customer's exception order
	 * date equals sToday the cancel texts are used; otherwise the grant texts are used. The item
	 * is handed to the dialog so onEvent receives it with ACTION_ALLOW_ORDER_OK.
	 */
	private void showConfirmedDialogAllowOrder(CustomerListItem dto) {
		SpannableObject objSpannable = new SpannableObject();
		String title = "";
		if (dto.exceptionOrderDate != null
				&& sToday.equals(dto.exceptionOrderDate)) {
			objSpannable.addSpan(
					StringUtil.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_1),
					ImageUtil.getColor(R.color.WHITE),
					0);
			objSpannable
					.addSpan(dto.staffSale.staffCode + "-"
							+ dto.staffSale.name, ImageUtil
							.getColor(R.color.COLOR_USER_NAME),
							1);
			objSpannable.addSpan(
					StringUtil.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_2),
					ImageUtil.getColor(R.color.WHITE),
					0);
			objSpannable.addSpan(
					dto.aCustomer.customerCode + "-"
							+ dto.aCustomer.customerName,
					ImageUtil.getColor(R.color.COLOR_USER_NAME),
					1);
			objSpannable.addSpan(
					StringUtil.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_3),
					ImageUtil.getColor(R.color.WHITE),
					0);

			title = StringUtil
					.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_0);
		} else {
			objSpannable.addSpan(StringUtil
					.getString(R.string.TEXT_CONFIRM_DHTX_1), ImageUtil
					.getColor(R.color.WHITE), 0);
			objSpannable
					.addSpan(dto.staffSale.staffCode + "-"
							+ dto.staffSale.name, ImageUtil
							.getColor(R.color.COLOR_USER_NAME),
							1);
			objSpannable.addSpan(StringUtil
					.getString(R.string.TEXT_CONFIRM_DHTX_2), ImageUtil
					.getColor(R.color.WHITE), 0);
			objSpannable.addSpan(
					dto.aCustomer.customerCode + "-"
							+ dto.aCustomer.customerName,
					ImageUtil.getColor(R.color.COLOR_USER_NAME),
					1);
			objSpannable.addSpan(StringUtil
					.getString(R.string.TEXT_CONFIRM_DHTX_3), ImageUtil
					.getColor(R.color.WHITE), 0);

			title = StringUtil.getString(R.string.TEXT_CONFIRM_DHTX_0);
		}

		GlobalUtil.showDialogConfirm(this, title, objSpannable.getSpan(),
				StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
				ACTION_ALLOW_ORDER_OK, StringUtil.getString(R.string.TEXT_BUTTON_DENY),
				ACTION_ALLOW_ORDER_CANCEL, dto);
	}

	/**
	 * cap nhat cho phep dat hang
	 */
	private void updateExceptionOrderDate(CustomerListItem dto) {
		// Without staff or customer data there is nothing to send, so the method returns before
		// showing the loading dialog.
		if (dto == null || dto.staffSale == null || dto.aCustomer == null) {
			return;
		}
		Bundle bundle = new Bundle();
		parent.showLoadingDialog();
		StaffCustomerDTO staffCustomer = new StaffCustomerDTO();
		staffCustomer.staffId = dto.staffSale.staffId;
		// take shop id
		staffCustomer.shopId = dto.staffSale.shopId + "";
		// kh id
		staffCustomer.customerId = dto.aCustomer.customerId;
		staffCustomer.staffCustomerId = dto.staffCustomerId;
		// Acts as a toggle: a date equal to today is cleared to null, and anything else, null or
		// another day, is set to now. A customer granted today is revoked, while one granted
		// yesterday is granted again.
		if (dto.exceptionOrderDate != null
				&& sToday.equals(dto.exceptionOrderDate)) {
			staffCustomer.exceptionOrderDate = null;
		} else {
			staffCustomer.exceptionOrderDate = DateUtils.now();
		}
		bundle.putSerializable("staffDTO", staffCustomer);
		this.handleViewEvent(bundle,
				ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE,
				SupervisorController.getInstance());

		// The action log is prepared here but written only after the server answers, when
		// updateActionLogCreateExceptionDate reads this field; a second update before that answer
		// replaces it.
		action = new ActionLogDTO();
		action.objectId = dto.staffCustomerId + "";
		action.aCustomer = dto.aCustomer;
		action.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritShopId());
		action.objectType = "5";
		action.startTime = DateUtils.now();
		action.staffId = GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritId();

	}

	/**
	 * Pending action log for the last exception date update, null until the first one.
	 */
	ActionLogDTO action;

	/**
	 * Uses the staffDTO in the request bundle to tell a grant from a revoke. A set date inserts
	 * the log with an end time and the current GPS position; a null date asks the parent to delete
	 * it. When the row had no staff customer id, an empty value or "0", the id from the request
	 * DTO is used.
	 */
	private void updateActionLogCreateExceptionDate(ActionEvent e) {
		if (action != null && e != null) {
			StaffCustomerDTO staffCustomer = (StaffCustomerDTO) ((Bundle) e.viewData)
					.getSerializable("staffDTO");
			if (staffCustomer.exceptionOrderDate != null) {
				if (StringUtil.isNullOrEmpty(action.objectId)
						|| action.objectId.equals("0")) {
					action.objectId = staffCustomer.staffCustomerId + "";
				}
				action.endTime = DateUtils.now();
				action.lat = GlobalInfo.getInstance().getProfile()
						.getMyGPSInfo().getLatitude();
				action.lng = GlobalInfo.getInstance().getProfile()
						.getMyGPSInfo().getLongtitude();
				parent.requestInsertActionLog(action);
			} else {
				parent.requestDeleteActionLog(action);
			}
		}
	}

	/**
	 * Opens the location map screen for the customer with the current textShopId. isUpdate is
	 * passed as updatePositionCustomer, and the ivMap handler, the one caller here, passes true.
	 */
	private void gotoCustomerSaleLocationMap(CustomerDTO cusDTO,
			boolean isUpdate) {
		if (cusDTO == null) {
			return;
		}
		Bundle b = new Bundle();
		b.putSerializable("customerDTO", cusDTO);
		b.putString("shopId", textShopId);
		b.putBoolean("updatePositionCustomer", isUpdate);
		this.handleSwitchFragment(b,
				ActionEventConstant.GOTO_CUSTOMER_SALE_LOCATION_RESET,
				SupervisorController.getInstance());
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Dispatches menu and dialog results. ACTION_ALLOW_ORDER_OK receives the CustomerListItem
		// given to the confirm dialog. CONFIRM_OK_ACTION saves the supervisor visit with the
		// shopId, supervisorId and staffId current when the user confirms.
		switch (eventType) {
		case MENU_IMAGE:
			gotoImageList();
			break;
		case MENU_SEARCH_IMAGE:
			gotoSearchImage();
			break;
		case ACTION_ALLOW_ORDER_OK:
			updateExceptionOrderDate((CustomerListItem) data);
			break;
		case CONFIRM_OK_ACTION: 
			mStaffSupervisorVisitSaveTask = new StaffSupervisorVisitSaveTask(this, shopId, supervisorId, staffId);
			mStaffSupervisorVisitSaveTask.execute((Void) null);
			break;
			
		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	private void gotoSearchImage() {
		Bundle b = new Bundle();
		handleSwitchFragment(b, ActionEventConstant.GO_TO_SEARCH_IMAGE,
				SupervisorController.getInstance());
	}

	private void gotoImageList() {
		Bundle b = new Bundle();
		handleSwitchFragment(b,
				ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST,
				SupervisorController.getInstance());
	}

	public boolean isBackFromPopStack = false;
	/**
	 * Read from the global profile when the fragment is constructed, so user data must already be
	 * loaded by then; the shop spinner later overwrites shopId.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	private StaffSupervisorVisitSaveTask mStaffSupervisorVisitSaveTask;
	private StaffSupervisorVisitTask mStaffSupervisorVisitTask;
	private VisitCustomerTask visitCustomerTask;
	/**
	 * Staff filter sent to CustomerSaleListTask as p3. It is 0 after a shop change or a shop
	 * spinner refill, and getCustomerSaleListAPI sets it from lstStaffId.
	 */
	private long staffId;
	private ProductListTask mProListTask;
	private BrandListTask brandTask;
	/**
	 * Row item kept for the order flow; getApiProListTask reads its customer id.
	 */
	CustomerListItem customerItem;
	private SystemDateTask mSystemDateTask;
	private CustomerFromShopTask mCustomerFromShopTask;
	/**
	 * Route id from getRouteIdSelected, sent as p4 of the customer list request.
	 */
	public long routeId = 0;

	
	/**
	 * Each spinner reloads only when its position differs from the stored one, which also stops
	 * programmatic setSelection calls from loading a second time. A shop change also clears the
	 * staff filter and reloads the staff list for the new shop.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == spShop) {
			if (indexSelected != spShop.getSelectedItemPosition()) {
				indexSelected = spShop.getSelectedItemPosition();
				// mArrShopId is in the same order as the names shown in spShop, so the position
				// picks the matching id.
				shopId = Long.parseLong(this.mArrShopId[indexSelected]);
				staffId = 0;
				indexStaffSelected = -1;
				getCustomerSaleListAPI();
				cusDto.setCusList(cusDto.getCusList());
				getCustomerFromShop();
				
			}
		} else if (parent == spNVBH) {
			if (indexStaffSelected != spNVBH.getSelectedItemPosition()) {
				indexStaffSelected = spNVBH.getSelectedItemPosition();
				getCustomerSaleListAPI();
				cusDto.setCusList(cusDto.getCusList());
			}
		} else if (parent == spTuyen) {
			if (currentTuyen != spTuyen.getSelectedItemPosition()) {
				currentTuyen = spTuyen.getSelectedItemPosition();
				getCustomerSaleListAPI();
				cusDto.setCusList(cusDto.getCusList());
			}
		}
		return;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Shop codes, ids and names; renderSpShop fills mArrShopId and mArrShopName from preferences
	 * in matching order.
	 */
	private String[] arrMaNPP;
	public String[] mArrShopId;
	public String[] mArrShopName;

	/**
	 * Stored spinner positions compared in onItemSelected. indexStaffSelected also picks the entry
	 * of lstStaffId used as staffId, with -1 meaning none chosen yet.
	 */
	public int indexSelected = -1;
	public int indexStaffSelected = -1;

	/**
	 * Paging goes through the controller path rather than CustomerSaleListTask. The page now shown
	 * by the paging control is stored and requested, and isFirst is cleared.
	 */
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		if (control == tbCusList) {
			isFirst = false;
			currentPage = tbCusList.getPagingControl().getCurrentPage();
			getCustomerSaleList(currentPage);
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int actionType, View control,
			Object data) {
		// Every row action sets isBack before leaving or visiting. Action 727 starts the brand
		// list fetch and switches to the order view at once, so the bundle carries whatever
		// listDTO and lstInfoSearch hold at that moment.
		switch (actionType) {
		case ActionEventConstant.GO_TO_CUSTOMER_INFO:
			isBack = true;
			gotoCustomerInfo((CustomerListItem) data);
			break;
		case 142:
			isBack = true;
			visitCustomer((CustomerListItem) data);
			break;
		case 727:
			isBack = true;
			customerItem = (CustomerListItem) data;
			getApiProListTask();
			this.gotoOrderView((CustomerListItem)data);
			break;
			
		default:
			break;
		}

	}

	/**
	 * Marks the request as coming from the supervisor and passes the list's distance value
	 * together with the customer id.
	 */
	private void gotoCustomerInfo(CustomerListItem data) {
		String cusID = String.valueOf(data.aCustomer.customerId);
		Bundle b = new Bundle();
		b.putString("cusID", cusID);
		b.putBoolean("supervisor", true);
		b.putDouble("distance", cusDto.distance);
		this.handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_INFO,
				SaleController.getInstance());
	}

	/**
	 * The menu bar is re-enabled and the tabs are rebuilt every time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		enableMenuBar(this);
		initMenuActionBar();
	}

	/**
	 * Declares case-insensitive sorting through addInfoCaseUnSensitive(2, 1) and (3, 2), and uses
	 * a blank CustomerSaleListRow as the header template. renderLayout calls this again after
	 * clearing the header.
	 */
	public void initHeaderTable() {

		DMSListSortInfoBuilder lsBuilder = new DMSListSortInfoBuilder();
		SparseArray<DMSColSortInfo> lstSort = lsBuilder
				.addInfoCaseUnSensitive(2, 1)
				.addInfoCaseUnSensitive(3, 2)
				.build();
		initHeaderTable(tbCusList, new CustomerSaleListRow(parent, this),
				lstSort, this);
	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
		getCustomerSaleList(currentPage);
	}

	/**
	 * Maps the route spinner position to a route id: 0 (all) stays 0, positions 1 to 6 become the
	 * position plus one, and position 7 becomes 1. So Monday at 1 gives 2 and Sunday at 7 gives 1.
	 * It also writes the position back into currentTuyen, and any exception leaves the result at
	 * 0.
	 */
	public long getRouteIdSelected() {
		long routeId2 = 0;
		try {
			currentTuyen = spTuyen.getSelectedItemPosition();
			if (currentTuyen >= 1) {
				routeId2 = currentTuyen + 1;
			}
			if (currentTuyen == 7) {
				routeId2 = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routeId2;
	}

	/**
	 * Reads every filter from the views (route, search text and staff) and starts
	 * CustomerSaleListTask with the current shopId and supervisorId; the task's onPostExecute
	 * renders the result.
	 */
	public void getCustomerSaleListAPI() {
		try {
			routeId = getRouteIdSelected();
			textCustomer = edCustomer.getText().toString().trim();
			try {
				// lstStaffId follows the staff spinner's order, so indexStaffSelected picks the
				// matching id. With an empty list nothing changes. With an index of -1 the lookup
				// throws and is caught, and staffId keeps its previous value.
				String[] arrayStaffId = new String[lstStaffId.size()];
				if (lstStaffId.toArray(arrayStaffId).length > 0) {
					staffId = Long.parseLong(lstStaffId.toArray(arrayStaffId)[indexStaffSelected]);
				}
			} catch (Exception e) {

			}
			// Each call starts its own task, and the stored reference is replaced without
			// cancelling an earlier task.
			mAuthTask = new CustomerSaleListTask(this, shopId, supervisorId, staffId, routeId);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads shop names and ids from preferences, reselects the first shop, zeroes the staff and
	 * route ids and starts a list request. The renderLayout at the end draws whatever cusDto holds
	 * before that request answers, and CustomerSaleListTask renders again on success. Any
	 * exception, for example with no stored shop ids, is printed and the remaining steps are
	 * skipped.
	 */
	public void renderSpShop() {
		try {
			this.mArrShopName = GlobalInfo
					.getPreferencesListShopName(getActivity());
			this.mArrShopId = GlobalInfo
					.getPreferencesListShopId(getActivity());
			SpinnerAdapter adapter = new SpinnerAdapter(this.parent,
					R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapter);

			// indexSelected is set before setSelection, so the onItemSelected call that follows
			// sees no change and does not load again.
			indexSelected = 0;
			spShop.setSelection(0);
			shopId = Long.parseLong(this.mArrShopId[indexSelected]);
			staffId = 0;
			routeId = 0;

			getCustomerSaleListAPI();
			cusDto.setCusList(cusDto.getCusList());
			renderLayout();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Staff names and ids in matching order, refilled by CustomerFromShopTask; the names feed
	 * spNVBH and the ids give staffId.
	 */
	List<String> lstStaffName = new ArrayList<String>();
	List<String> lstStaffId = new ArrayList<String>();
	

	/**
	 * Fetches the staff of the current shopId for this supervisor; loadCustomerFromShop fills the
	 * spinner when the fetch succeeds.
	 */
	public void getCustomerFromShop(){
		try {
			mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, supervisorId);
			mCustomerFromShopTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the staff spinner from lstStaffName and restores indexStaffSelected, or selects the
	 * first entry when it is -1. In that case the onItemSelected callback sets indexStaffSelected
	 * to 0 and reloads the list for that staff member.
	 */
	public void loadCustomerFromShop(){
		String[] arrayStaffName = new String[lstStaffName.size()];
		spNVBH.setAdapter(null);
		SpinnerAdapter adapter2 = new SpinnerAdapter(this.parent, R.layout.simple_spinner_item, lstStaffName.toArray(arrayStaffName));
		spNVBH.setAdapter(adapter2);
		if (indexStaffSelected < 0) {
			spNVBH.setSelection(0);
		} else {
			spNVBH.setSelection(indexStaffSelected);
		}
	}
	
	
	/**
	 * Checks the customer position before recording a visit. Coordinates of exactly 0,0 are
	 * refused, and so is a distance from the current GPS position greater than the item's
	 * distanceOrder. Otherwise VisitCustomerTask posts the visit for the managed shop and the
	 * current user. The check uses getLatitude, while the task sends getLastLatitude.
	 */
	public void visitCustomer(CustomerListItem data) {
		try {
			if (data.aCustomer.lat == 0 && data.aCustomer.lng == 0) {
				parent.showDialog("Vị trí không hợp lệ");
			}else if (GlobalUtil.getDistanceBetween(new LatLng(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(), GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude()), new LatLng(data.aCustomer.lat,  data.aCustomer.lng)) > data.distanceOrder){
				parent.showDialog("Vị trí vượt quá khoảng cách cho phép");
			}else {
				visitCustomerTask = new VisitCustomerTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, 
						GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), data, 8, false);
				visitCustomerTask.execute((Void) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs the customer's ids, code, name, address, type, isOr and routing id, plus the whole
	 * item, into the bundle for the order screen; orderId and the state values are literal
	 * constants. The product and brand lists go in as the current field values.
	 */
	private void gotoOrderView (CustomerListItem item) {
		String cusId = item.aCustomer.getCustomerId();
		String cusCode = item.aCustomer.getCustomerCode();
		String cusName = item.aCustomer.getCustomerName();
		String address = item.aCustomer.getStreet();
		int cusType = item.aCustomer.getCustomerTypeId();
		int isOr = item.isOr;
		String cashierId = item.aCustomer.cashierStaffID;
		String deliveryId = item.aCustomer.deliverID;
		
		Bundle bunde = new Bundle();
		bunde.putInt("stateOrder", 5);
		bunde.putString("cusID", cusId);
		bunde.putString("cusName", cusName);
		bunde.putString("customer add", address);
		bunde.putString("cusCode", cusCode);
		bunde.putString("deliveryId", deliveryId);
		bunde.putString("cashierStaffId", cashierId);
		bunde.putSerializable("customerlistsale", item);
		bunde.putString("orderId", "0");
		bunde.putString("isOr", "" + isOr);
		bunde.putInt("cusTypeID", cusType);
		bunde.putSerializable("suggestListOrder", null);
		bunde.putBoolean("hasRemainProduct", false);
		bunde.putInt("state", 0);
		bunde.putLong("routingId", item.routingId);
		
		bunde.putSerializable("LIST_PRODUCT", listDTO);
		bunde.putSerializable("LIST_BRAND", lstInfoSearch);
		
		handleSwitchFragment(bunde, ActionEventConstant.GO_TO_ORDER_VIEW,
				SaleController.getInstance());
	}

	public List<Location> getLocations() {
		return GlobalBaseActivity.getInstance().getListLastKnowLocation();
	}
	
	/**
	 * Server date text set by SystemDateTask and checked against the phone's date in its
	 * onPostExecute.
	 */
	public String systemDateValue = "";
	
	/**
	 * Reads the SYSTEM_DATE column of the first result set, and when there are several rows it
	 * keeps the last row's value. It runs on the SystemDateTask background thread and leaves the
	 * value unchanged when the message carries no rows.
	 */
	public void parseSystemDateFromMessage(MessageResult msg) {
		try {
			List<DataResult> result = msg.getData();

			if (result != null && (result == null || result.size() != 0)) {
				DataResult dr = result.get(0);
				List<List<Object>> rows = dr.getResultData();

				if (rows != null
						&& (rows == null || rows.size() != 0)) {
					for (int i = 0; i < rows.size(); i++) {
						systemDateValue = dr.getValByColName(i, "SYSTEM_DATE");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Product and brand data handed to the order view; ProductListTask and BrandListTask replace
	 * these objects from their background threads.
	 */
	ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();
	AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
	
	private void getApiProListTask() {
		String customerId = customerItem.aCustomer.getCustomerId();
		// the product list task is created but not started; only the brand list is fetched
		mProListTask = new ProductListTask(this,
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, 
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), 
				Long.parseLong(customerId), "", "", "");
		
		brandTask = new BrandListTask(this, 
				GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, 
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		brandTask.execute((Void) null);
	}
	
	/**
	 * Posts a product_list request with the shop, staff, customer and three text filters, and on
	 * success replaces listDTO with the parsed result.
	 */
	public class ProductListTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long customerId;
		private String brandCode;
		private String productCode;
		private String productName;
		private final CustomerSaleList parent;

		ProductListTask(CustomerSaleList parent, long shopId, long staffId,
				long customerId, String brandCode, String productCode,
				String productName) {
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

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Both timeouts read the same Constants.TIMEOUT_TIME value, so which variable
				// feeds which setting makes no difference.
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				StringBuilder jsonData = new StringBuilder();
				// Null filters become empty strings so the request does not carry the literal text
				// null.
				if (brandCode == null) {
					brandCode = "";
				}
				if (productCode == null) {
					productCode = "";
				}
				if (productName == null) {
					productName = "";
				}
				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.product_list\", ");
				jsonData.append("\"PARAMS\": [{");
				jsonData.append("\"p1\":\"" + shopId + "\",");
				jsonData.append("\"p2\":\"" + staffId + "\",");
				jsonData.append("\"p3\":\"" + customerId + "\",");
				jsonData.append("\"p4\":\"" + brandCode + "\",");
				jsonData.append("\"p5\":\"" + productCode + "\",");
				jsonData.append("\"p6\":\"" + productName + "\"");
				jsonData.append("}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				// Anything other than HTTP 200, or a body that Gson parses to null, returns false;
				// exceptions are printed and also give false.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					// The response lines are joined without separators, which leaves a JSON body's
					// meaning unchanged.
					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}
					
					listDTO = new ListFindProductSaleOrderDetailViewDTO();
					listDTO.parseFromMessage(msgResult);

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				this.parent.parent.closeProgressDialog();

			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Posts staff_sup_visit_save with the shop, supervisor, staff and today's date as dd/MM/yyyy.
	 * Success disables the choose-staff button and shows a confirmation message; the response is
	 * only checked for parsing to a non-null MessageResult.
	 */
	public class StaffSupervisorVisitSaveTask extends
			AsyncTask<Void, Void, Boolean> {
		private final CustomerSaleList parent;
		private final long shopId;
		private final long supervisorId;
		private final long staffId;

		StaffSupervisorVisitSaveTask(CustomerSaleList parent, long shopId,
				long supervisorId, long staffId) {
			this.parent = parent;
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.staffId = staffId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				StringBuilder jsonData = new StringBuilder();

				// The date comes from the phone's clock in the default time zone.
				SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
				Date now = new Date();
				String strDate = sdfDate.format(now);

				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_sup_visit_save\", ");
				jsonData.append("\"PARAMS\": [{");
				jsonData.append("\"p1\":\"" + shopId + "\",");
				jsonData.append("\"p2\":\"" + supervisorId + "\",");
				jsonData.append("\"p3\":\"" + staffId + "\",");
				jsonData.append("\"p4\":\"" + strDate + "\"");
				jsonData.append("}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {

				btChooseStaff.setEnabled(false);
				btChooseStaff.setAlpha(0.4f);
				this.parent.parent
						.showDialog("Chọn nhân viên thành công");

			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Posts staff_sup_visit for the shop, the supervisor and a staff id (0 when started by
	 * CustomerSaleListTask) on today's date, and keeps the rows of the first result set. No rows
	 * enables the choose-staff button and any rows disable it; a failed request leaves the button
	 * as it was.
	 */
	public class StaffSupervisorVisitTask extends
			AsyncTask<Void, Void, Boolean> {
		private final CustomerSaleList parent;
		private final long shopId;
		private final long supervisorId;
		private final long staffId;

		List<List<Object>> visitData = null;

		StaffSupervisorVisitTask(CustomerSaleList parent, long shopId,
				long supervisorId, long staffId) {
			this.parent = parent;
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.staffId = staffId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				StringBuilder jsonData = new StringBuilder();

				SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
				Date now = new Date();
				String strDate = sdfDate.format(now);

				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_sup_visit\", ");
				jsonData.append("\"PARAMS\": [{");
				jsonData.append("\"p1\":\"" + shopId + "\",");
				jsonData.append("\"p2\":\"" + supervisorId + "\",");
				jsonData.append("\"p3\":\"" + staffId + "\",");
				jsonData.append("\"p4\":\"" + strDate + "\"");
				jsonData.append("}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}

					List<DataResult> result2 = msgResult.getData();

					// A missing or empty result set counts as failure, so onPostExecute then
					// changes nothing.
					if (result2 != null
							&& (result2 == null || result2.size() != 0)) {
						DataResult dr = result2.get(0);
						visitData = dr.getResultData();
					} else {
						return false;
					}

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {

				if (visitData.size() == 0) {
					btChooseStaff.setEnabled(true);
					btChooseStaff.setAlpha(1f);
				} else {
					btChooseStaff.setEnabled(false);
					btChooseStaff.setAlpha(0.4f);
				}

			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	
	/**
	 * Posts brand_list with an empty parameter object and, on success, replaces lstInfoSearch with
	 * the parsed result and closes the progress dialog.
	 */
	public class BrandListTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final CustomerSaleList parent;

		BrandListTask(CustomerSaleList parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				StringBuilder jsonData = new StringBuilder();

				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.brand_list\", ");
				jsonData.append("\"PARAMS\": [{}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}

					lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
					lstInfoSearch.parseFromMessage(msgResult); 

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				this.parent.parent
						.closeProgressDialog();

			}
		}
		
		@Override
		protected void onCancelled() {

		}
	}

	
	/**
	 * Fetches the server date into systemDateValue and, after a successful fetch, compares it with
	 * the phone's dd/MM/yyyy date. A mismatch shows a dialog that cannot be dismissed by touching
	 * outside it. Its button restarts at LoginView with a cleared task and finishes the activity.
	 * A failed fetch shows nothing.
	 */
	public class SystemDateTask extends AsyncTask<Void, Void, Boolean> {
		private final CustomerSaleList parent;

		SystemDateTask(CustomerSaleList parent) {
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(urlString);
				StringBuilder jsonData = new StringBuilder();
				jsonData.append("{\"MESSAGE\":\"DMS.pkg_sync_ios3.system_date\", ");
				jsonData.append("\"PARAMS\": [{}]");
				jsonData.append("}");
				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();
					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);
					if (msgResult == null) {
						return false;
					}
					parseSystemDateFromMessage(msgResult);

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				
				Date now2 = new Date();
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
				String currentDate2 = sdf2.format(now2);
				
				// This is a plain string comparison, so the server value must use the same
				// dd/MM/yyyy text to count as a match.
				if (!systemDateValue.equals(currentDate2)) {
					
					GlobalUtil
					.showDialogConfirmCannotCancelOnTouchOutside(
							this.parent.parent,
							"Ngày trên điện thoại không khớp với ngày hệ thống. Bạn cần cập nhật lại ngày trên điện thoại và đăng nhập lại",
							"Đóng",
							"", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// NEW_TASK combined with CLEAR_TASK drops the existing back
									// stack, so the user cannot navigate back to this screen.
									Intent i = new Intent(getActivity(),
											LoginView.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(i);
									getActivity().finish();
								}
							}, null);
					
				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	
	
	/**
	 * Posts customer_visit with the staff, the customer, the last known GPS position, the distance
	 * to the customer, isOr, the object type and the current time twice. On success it closes the
	 * loading dialog, reports success, marks the item as visited by the supervisor and re-renders
	 * the table.
	 */
	public class VisitCustomerTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final CustomerListItem customerItem;
		private final int objectType;
		private final CustomerSaleList parent;
		private boolean isBackToCustomerList;

		VisitCustomerTask(CustomerSaleList parent, long shopId, long staffId,
				CustomerListItem customerItem, int objectType, boolean isBackToCustomerList) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerItem = customerItem;
			this.parent = parent;
			this.objectType = objectType;
			this.isBackToCustomerList = isBackToCustomerList;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				StringBuilder jsonData = new StringBuilder();
				
				double lat = GlobalInfo.getInstance().getProfile()
						.getMyGPSInfo().getLastLatitude();
				double lng = GlobalInfo.getInstance().getProfile()
						.getMyGPSInfo().getLastLongtitude();
				// The distance is truncated to a whole number for p5, so 37.8 is sent as 37.
				double current = GlobalUtil.getDistanceBetween(new LatLng(lat, lng),
						new LatLng(customerItem.aCustomer.lat,
								customerItem.aCustomer.lng));

				SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date now = new Date();
				String strDate = sdfDate.format(now);

				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_visit\", ");
				jsonData.append("\"PARAMS\": [{");
				jsonData.append("\"p1\":\"" + staffId + "\",");
				jsonData.append("\"p2\":\"" + customerItem.aCustomer.getCustomerId() + "\",");
				jsonData.append("\"p3\":\"" + lat + "\",");
				jsonData.append("\"p4\":\"" + lng + "\",");
				jsonData.append("\"p5\":\"" + (int)current + "\",");
				jsonData.append("\"p6\":\"" + customerItem.isOr + "\",");
				jsonData.append("\"p7\":\"" + objectType + "\",");
				jsonData.append("\"p8\":\"" + strDate + "\",");
				jsonData.append("\"p9\":\"" + strDate + "\"");
				jsonData.append("}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}
					
					Log.d("SSS", "doInBackground: " + jsonData);

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				parent.parent.closeProgressDialog();
				parent.parent
						.showDialog("Ghé thăm thành công");
				// The item passed to the task is changed in place, so the redraw shows the visit
				// when that same item is in cusDto's list.
				customerItem.numVisitSupervisor = 1;
				
				parent.renderLayout();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	
	/**
	 * Posts staff_list for the shop and supervisor and refills lstStaffName and lstStaffId from
	 * the first result set on the background thread; success rebuilds the staff spinner on the UI
	 * thread. An empty result set still counts as success and leaves the old lists in place.
	 */
	public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long supervisorId;

		private final CustomerSaleList parent;

		CustomerFromShopTask(CustomerSaleList parent, long shopId,long supervisorId) {
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				StringBuilder jsonData = new StringBuilder();
				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", ");
				jsonData.append("\"PARAMS\": [{");
				jsonData.append("\"p1\":\"" + shopId + "\",");
				jsonData.append("\"p2\":\"" + supervisorId + "\"");
				jsonData.append("}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}
					List<DataResult> dataResults = msgResult.getData();
					if (dataResults != null && (dataResults == null || dataResults.size() != 0)) {
						DataResult dr = dataResults.get(0);
						List<List<Object>> staffRows = dr.getResultData();
						int sz = staffRows.size();
						// Both lists are cleared together and filled in the same loop, keeping
						// each name at the same index as its id.
						lstStaffName.clear();
						lstStaffId.clear();
						// column 3 is the staff name, column 0 the staff id
						for (int i = 0; i < sz; i++) {
							lstStaffName.add(staffRows.get(i).get(3).toString());
							lstStaffId.add(staffRows.get(i).get(0).toString());
							
						}
						
					}

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {

				if (success) {
					
					this.parent.loadCustomerFromShop();
				} else {
					System.out.println("Có lỗi xảy ra");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Posts customer_list_sup with the shop, supervisor, staff, route id and search text, and on
	 * success replaces cusDto with the parsed list. onPostExecute renders the table and then
	 * starts StaffSupervisorVisitTask with staff id 0 to refresh the choose-staff button.
	 */
	public class CustomerSaleListTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long supervisorId;
		private final long staffId;
		private final long routeId;
		

		private final CustomerSaleList parent;

		CustomerSaleListTask(CustomerSaleList parent, long shopId, long supervisorId, long staffId, long routeId) {
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.staffId = staffId;
			this.routeId = routeId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {

				String urlString = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost request = new HttpPost(urlString);

				// the search text is JSON-encoded so quotes in it cannot break the request
				String keyword = new Gson().toJson(parent.textCustomer);

				StringBuilder jsonData = new StringBuilder();
				jsonData.append("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_list_sup\", ");
				jsonData.append("\"PARAMS\": [{");
				jsonData.append("\"p1\":\"" + shopId + "\",");
				jsonData.append("\"p2\":\"" + supervisorId + "\",");
				jsonData.append("\"p3\":\"" + staffId + "\",");
				jsonData.append("\"p4\":\"" + routeId + "\",");
				// p5 has no surrounding quotes because toJson already produces a quoted JSON
				// string.
				jsonData.append(" \"p5\":" + keyword);
				jsonData.append("}]}");

				request.setEntity(new ByteArrayEntity(jsonData.toString()
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder responseMessages = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);

					while (scanner.hasNext()) {
						responseMessages.append(scanner.nextLine());
					}
					is.close();
					scanner.close();

					MessageResult msgResult = new Gson().fromJson(
							responseMessages.toString(), MessageResult.class);

					if (msgResult == null) {
						return false;
					}
					
					// Replaced on the background thread; renderLayout reads it afterwards in
					// onPostExecute on the UI thread.
					cusDto = new CustomerListDTO();
					cusDto.parseFromMessage(msgResult);
					
					
					Log.d("SSS", "doInBackground: " + jsonData);

					return true;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {

				if (success) {
					
					parent.renderLayout();
					// Uses the fragment's shopId and supervisorId rather than this task's copies,
					// together with staff id 0.
					mStaffSupervisorVisitTask = new StaffSupervisorVisitTask(parent, parent.shopId, parent.supervisorId, 0);
					mStaffSupervisorVisitTask.execute((Void) null);
				} else {
					System.out.println("Có lỗi xảy ra");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


}
