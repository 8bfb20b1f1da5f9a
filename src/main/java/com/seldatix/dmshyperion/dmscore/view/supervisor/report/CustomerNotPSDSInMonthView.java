/*
 * Shows a customer report, requested from the server with today's date, filtered by shop, staff
 * and route. It also lets the user pick a customer row to load that customer's visit list, and
 * offers menu jumps to other report screens. Shop choices come from saved preferences. Staff
 * choices come from a background HTTP POST that fills two parallel lists. Customer rows come from
 * a second background POST whose Gson-parsed reply replaces the shared dto field before
 * renderLayout draws tbCustomer. Spinner changes, the shop reset in renderSpShop and a refresh
 * broadcast all rewrite shopId, supervisorId, myStaffId and myRoute and then restart the report
 * task, while visits and the shop-staff combobox go through handleViewEvent and return in
 * handleModelViewEvent.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerNotPsdsInMonthReportDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.VisitDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * Acts as the spinner listener, the menu listener and the table listener at once, so each callback
 * tells its sources apart by comparing the control or action code.
 */
public class CustomerNotPSDSInMonthView extends BaseFragment implements
		AdapterView.OnItemSelectedListener, OnEventControlListener, View.OnClickListener,
		VinamilkTableListener {
	private DMSTableView tbCustomer;
	private TextView tvCacLanGheTham, tvMessageCacLanGheTham;

	private DMSTableView tbCacLanGheTham;
	/**
	 * Route spinner labels; the position chosen here is what onItemSelected turns into myRoute, so
	 * the order must match the switch there.
	 */
	private String[] arrLineChoose = {
			StringUtil.getString(R.string.TEXT_ALL),
			StringUtil.getString(R.string.TEXT_MONDAY),
			StringUtil.getString(R.string.TEXT_TUESDAY),
			StringUtil.getString(R.string.TEXT_WEDNESDAY),
			StringUtil.getString(R.string.TEXT_THURSDAY),
			StringUtil.getString(R.string.TEXT_FRIDAY),
			StringUtil.getString(R.string.TEXT_SATURDAY),
			StringUtil.getString(R.string.TEXT_SUNDAY)

	};
	/**
	 * Menu event codes checked in onEvent; ACTION_ROW_CLICK is the action each customer row is
	 * built with and reports back to handleVinamilkTableRowEvent.
	 */
	private static final int ACTION_CAT_AMOUNT = 9, ACTION_CAT_QUANTITY = 10,
			ACTION_ROW_CLICK = 6, ACTION_CTTB = 4, ACTION_MHTT = 3,
			ACTION_ACC = 2, ACTION_DATE = 1;
	/**
	 * Menu codes for the TBHV report screens, each routed through TBHVController in onEvent.
	 */
	private static final int ACTION_MONTH_TBHV = 12, ACTION_DATE_TBHV = 11,
			ACTION_CAT_AMOUNT_TBHV = 16, ACTION_CAT_QUANTITY_TBHV = 17,
			ACTION_MENU_DATE_TBHV = 7, ACTION_MENU_MONTH_TBHV = 8,
			ACTION_CTTB_TBHV = 13, ACTION_MHTT_TBHV = 15;
	/**
	 * Report data shared between the report task, which replaces it, and renderLayout, which reads
	 * arrList and totalList from it.
	 */
	private CustomerNotPsdsInMonthReportDTO dto = new CustomerNotPsdsInMonthReportDTO();

	/**
	 * Last chosen spinner positions; -1 means nothing chosen yet, so the first real selection
	 * always counts as a change in onItemSelected.
	 */
	private int indexSpTuyen = 0;
	private int indexSpNVBH = -1;
	private int indexSPShop = -1;
	private boolean isFirst = true;
	private int indexItemCustomerSelected = -1;

	private boolean isUpdateData = true;
	/**
	 * -1 tells renderLayout to rebuild the table header and paging; any other value makes it clear
	 * only the rows and keep the header.
	 */
	private int currentPage = -1;
	private VisitDTO dtoVisit;

	ListComboboxShopStaffDTO combobox = new ListComboboxShopStaffDTO();
	private Spinner spNVBH, spTuyen, spShop;
	SpinnerAdapter adapterNPP;
	SpinnerAdapter adapterNVBH;
	private String[] arrMaNPP;
	private String textShopId = "";
	/**
	 * Starting filter values taken from the profile; renderSpShop overwrites shopId with the first
	 * preference shop and sets supervisorId to 0 before the first report request.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	public long myStaffId;
	private CustomerNotPSDSInMonthTask mAuthTask;
	private CustomerFromShopTask mCustomerFromShopTask;
	private long myRoute;
	/**
	 * Parallel lists filled by CustomerFromShopTask: the name at index i labels spinner position i
	 * and the id at the same index becomes myStaffId.
	 */
	List<String> lstStaffName = new ArrayList<String>();
	List<String> lstStaffId = new ArrayList<String>();
	public int indexSelected = -1, indexStaffSelected = -1;
	private String staffId;
	/**
	 * Parallel arrays read from preferences; spinner position i in spShop maps to the id string
	 * mArrShopId[i], which is parsed to a long.
	 */
	public String[] mArrShopName, mArrShopId;
	
	/**
	 * Builds the fragment with its arguments attached through setArguments.
	 */
	public static CustomerNotPSDSInMonthView getInstance(Bundle b) {
		CustomerNotPSDSInMonthView instance = new CustomerNotPSDSInMonthView();
		instance.setArguments(b);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_customer_not_psds_in_month, container, false);
		// Picks the privilege form by the user's inherit type: 2 loads the GSNPP form, any other
		// value loads the TBHV form, and initView then uses those privileges to hide controls.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		// if user is GS
		if (GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritSpecificType() == 2) {
			PriUtils.getInstance().genPriHashMapForForm(
					PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS);
		} else {// User is TBHV
			PriUtils.getInstance().genPriHashMapForForm(
					PriHashMap.PriForm.TBHV_BAOCAOCHUAPSDS);
		}
		hideHeaderview();
		parent.setTitleName(StringUtil
				.getString(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH));
		initView(view);
		textShopId = String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());

		// The combobox request and the staff request both start here; the shop spinner and the
		// first report request were already started inside initView by renderSpShop.
		getListCombobox();
		initSpNVBH();
		return view;
	}

	/**
	 * Sends the current combobox DTO and filter flags to SupervisorController; the answer arrives
	 * as GET_LIST_COMBOBOX_SHOP_STAFF in handleModelViewEvent, which stores it and calls
	 * renderSpShop again.
	 */
	private void getListCombobox() {
		if (!parent.isShowProgressDialog()) {
			parent.showLoadingDialog();
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", combobox);

		bundle.putString("shopId", textShopId);
		bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));

		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);

		// isFirst is true only until the user changes shop or loads another page, then it is sent
		// as false.
		bundle.putBoolean("isRequestFirst", isFirst);
		bundle.putBoolean("isStaffOwnerId", false);

		handleViewEvent(bundle, ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF,
				SupervisorController.getInstance());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		enableMenuBar(this);
	}
 

	/**
	 * Each spinner and its label go through findViewByIdGone with a privilege control, so a user
	 * without that privilege gets the control hidden; the listeners are still attached through
	 * PriUtils.
	 */
	private void initView(View v) {
		spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
				R.id.spNVBH, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
		PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this); 
		spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
				R.id.spTuyen, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
		PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);

		PriUtils.getInstance().findViewByIdGone(v,
				R.id.tvNVBH, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
		PriUtils.getInstance().findViewByIdGone(v,
				R.id.tvTuyen, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);

		spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
				R.id.spShop, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHSHOP);
		PriUtils.getInstance().setOnItemSelectedListener(spShop, this); 

		PriUtils.getInstance().findViewByIdGone(v,
				R.id.tvShop, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHSHOP);

		// The route spinner starts at indexSpTuyen, which is 0 on first load and is the "all"
		// label.
		SpinnerAdapter adapter = new SpinnerAdapter(parent,
				R.layout.simple_spinner_item, arrLineChoose);
		spTuyen.setAdapter(adapter);
		spTuyen.setSelection(indexSpTuyen);
		
		tvCacLanGheTham = (TextView) v.findViewById(R.id.tvCacLanGheTham);
		tvMessageCacLanGheTham = (TextView) v
				.findViewById(R.id.tvMessageCacLanGheTham);
		tvMessageCacLanGheTham.setVisibility(View.GONE);
		tbCustomer = (DMSTableView) v.findViewById(R.id.tbCustomer);
		tbCustomer.setListener(this);

		tbCacLanGheTham = (DMSTableView) v.findViewById(R.id.tbCacLanGheTham);
		// A throwaway VisitRow supplies the header columns for the visit table, which stays hidden
		// until a customer with visits is clicked.
		VisitRow rCl = new VisitRow(this.parent);
		initHeaderTable(tbCacLanGheTham, rCl);
		tbCacLanGheTham.setListener(this);
		tbCacLanGheTham.setVisibility(View.GONE);

		// renderSpShop resets the shop filter to the first preference entry and starts the first
		// report request.
		renderSpShop();
	}

	/**
	 * Reloads the staff list and puts the route spinner back on the "all" position.
	 */
	private void updateData() {
		 
		initSpNVBH();
		spTuyen.setSelection(0);
	}

	/**
	 * Builds shop labels from combobox.listShop: a code and a name give "code - name", so code A1
	 * with name Shop gives "A1 - Shop"; only one of them gives that one; neither gives an empty
	 * label. An empty shop list clears the report and redraws it as empty.
	 */
	private void initSpNPP() {
		if (combobox.listShop != null && combobox.listShop.size() > 0) {
			String[] arr = new String[combobox.listShop.size()];
			int pos = 0;
			for (ShopDTO item : combobox.listShop) {
				if (!StringUtil.isNullOrEmpty(item.shopCode)
						&& !StringUtil.isNullOrEmpty(item.shopName)) {
					arr[pos] = item.shopCode + " - " + item.shopName;
				} else if (StringUtil.isNullOrEmpty(item.shopCode)
						&& !StringUtil.isNullOrEmpty(item.shopName)) {
					arr[pos] = item.shopName;
				} else if (!StringUtil.isNullOrEmpty(item.shopCode)
						&& StringUtil.isNullOrEmpty(item.shopName)) {
					arr[pos] = item.shopCode;
				} else {
					arr[pos] = "";
				}
				pos++;
			}
			adapterNPP = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, arr);
			spShop.setAdapter(adapterNPP);
			spShop.setSelection(indexSPShop);

			// The chosen position picks the matching entry in combobox.listShop, whose shopId
			// becomes textShopId.
			if (spShop.getSelectedItemPosition() != -1) { // lay vi tri co chon
				textShopId = String.valueOf(combobox.listShop.get(spShop
						.getSelectedItemPosition()).shopId);
			}
		} else {
			adapterNPP = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, new String[] {});
			spShop.setAdapter(adapterNPP);
			dto.totalList = 0;
			dto.arrList.clear();
			renderLayout();
		}
	}


	/**
	 * Goes straight to the staff-list task; the staff spinner is filled later by
	 * loadCustomerFromShop.
	 */
	private void initSpNVBH() {
		this.getCustomerFromShop();
	}
	/**
	 * Maps a weekday label from arrLineChoose to its matching string resource; the "all" label and
	 * any unknown text both give an empty string.
	 */
	private String getVisitPlan(String week) {
		String visitPlan = "";
		if(week.equals(StringUtil.getString(R.string.TEXT_MONDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_MONDAY_);
		} else if (week.equals(StringUtil.getString(R.string.TEXT_TUESDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_TUESDAY_);
		} else if (week.equals(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_WEDNESDAY_);
		} else if (week.equals(StringUtil.getString(R.string.TEXT_THURSDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_THUSDAY_);
		} else if (week.equals(StringUtil.getString(R.string.TEXT_FRIDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_FRIDAY_);
		} else if (week.equals(StringUtil.getString(R.string.TEXT_SATURDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_SATURDAY_);
		} else if (week.equals(StringUtil.getString(R.string.TEXT_SUNDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_SUNDAY_); 
		} else if (week.equals(StringUtil.getString(R.string.TEXT_ALL))) {
		} 
		return visitPlan;
	}

	/**
	 * Per-weekday counts read by countNumberSoThuInMonth, indexed with Sunday at 0 through
	 * Saturday at 6.
	 */
	private static volatile int[] weekDay;

	/**
	 * Return the quantity of defined the number of the week
	 * @param day
	 * @return: int
	 */
	public static int countNumberSoThuInMonth(String day) {
		if (weekDay == null)
			getCountNumberWeekDayInMonth();
		// Every weekday label found inside day adds its count, so a text holding both the Monday
		// and Wednesday labels returns weekDay[1] + weekDay[3].
		int number = 0;
		if (day.contains(StringUtil.getString(R.string.TEXT_SUNDAY)))
			number += weekDay[0];
		if (day.contains(StringUtil.getString(R.string.TEXT_MONDAY)))
			number += weekDay[1];
		if (day.contains(StringUtil.getString(R.string.TEXT_TUESDAY)))
			number += weekDay[2];
		if (day.contains(StringUtil.getString(R.string.TEXT_WEDNESDAY)))
			number += weekDay[3];
		if (day.contains(StringUtil.getString(R.string.TEXT_THURSDAY)))
			number += weekDay[4];
		if (day.contains(StringUtil.getString(R.string.TEXT_FRIDAY)))
			number += weekDay[5];
		if (day.contains(StringUtil.getString(R.string.TEXT_SATURDAY)))
			number += weekDay[6];
		return number;
	}

	private static void getCountNumberWeekDayInMonth() {
	}

	private void getReport(int currentPage) {
	}

	/**
	 * Runs on the UI thread after the report task succeeds or the shop list is empty; it closes
	 * the loading dialog, rebuilds the customer table from dto and hides the visit section,
	 * because any earlier row selection no longer applies.
	 */
	private void renderLayout() {
		parent.closeProgressDialog();
		if (currentPage != -1) {
			tbCustomer.clearAllData();
			indexItemCustomerSelected = -1;
			currentPage = tbCustomer.getPagingControl().getCurrentPage();
		} else {
			// The header row is built with column type 2, and four of its columns are hidden so
			// the header matches the row layout used below.
			tbCustomer.clearAllDataAndHeader();

			CustomerNotPSDSInMonthRow r = new CustomerNotPSDSInMonthRow(
					this.parent, 0, 2);
			initHeaderTable(tbCustomer, r);
			r.tvNvbh.setVisibility(View.GONE);
			r.tvTuyen.setVisibility(View.GONE);
			r.tvSlgt.setVisibility(View.GONE);
			r.tvDsThangTruoc.setVisibility(View.GONE);

			tbCustomer.setTotalSize(dto.totalList, 1);
			
			currentPage = tbCustomer.getPagingControl().getCurrentPage();
		}
		tvMessageCacLanGheTham.setVisibility(View.GONE);
		tbCacLanGheTham.setVisibility(View.GONE);
		tvCacLanGheTham.setVisibility(View.GONE);

		// Row numbers continue across pages of 10, so page 3 starts at 1 + 2 * 10 = 21.
		int pos = 1 + (tbCustomer.getPagingControl().getCurrentPage() - 1)
				* 10;
		if (dto.arrList.size() > 0) { 
			for (int i = 0, s = dto.arrList.size(); i < s; i++) {
				CustomerNotPSDSInMonthRow row = new CustomerNotPSDSInMonthRow(
						this.parent, ACTION_ROW_CLICK, 2);
				row.setClickable(true);
				row.setTag(i);	
				
				// Each row is tagged with its index in dto.arrList; the row click reads that tag
				// back into indexItemCustomerSelected.
				if (indexItemCustomerSelected == i) {
					row.render(pos, dto.arrList.get(i), true);
				} else {
					row.render(pos, dto.arrList.get(i), false);
				}

				row.setListener(this);
				pos++;
				tbCustomer.addRow(row);
			}
		} else {
			tbCustomer.showNoContentRow(StringUtil
					.getString(R.string.TEXT_LABLE_TBHV_CAN_NOT_FIND_CUSTOMER));
		}
		// Sets the paging size again when the paging control still reports a negative page count.
		if(tbCustomer.getPagingControl().totalPage < 0)
			tbCustomer.setTotalSize(dto.totalList, 1);
	}
	
	/**
	 * Highlights the selected row and paints the others white; the child index j is compared with
	 * the row tag, so this relies on rows being added in list order.
	 */
	private void changeColorRow(){
		List listChildRow = this.tbCustomer.getListChildRow();
		int numRow = listChildRow.size();
		for (int j = 0; j < numRow; j++) {
			CustomerNotPSDSInMonthRow row1 = (CustomerNotPSDSInMonthRow) listChildRow.get(j);
			if(indexItemCustomerSelected == j){
				row1.setColor(R.drawable.bg_item_focus);
			}else{
				row1.setColor(R.color.WHITE);
			}
		}
	}

	/**
	 * render danh sach cac lan ghe tham
	 * @return: void
	 */
	private void renderLayoutVisit() {
		tvCacLanGheTham.setVisibility(View.VISIBLE);
		tvMessageCacLanGheTham.setVisibility(View.GONE);
		tbCacLanGheTham.setVisibility(View.VISIBLE);
		tbCacLanGheTham.clearAllData();
		if (dtoVisit != null) {
			for (int i = 0, s = dtoVisit.arrList.size(); i < s; i++) {
				VisitDTO.VisitItem item = dtoVisit.arrList.get(i);
				// Visit numbers are written into each item from 1 upward before the row is
				// rendered, overwriting whatever stt the server sent.
				item.stt = (i + 1) + "";
				VisitRow row = new VisitRow(this.parent);
				row.render(item);
				tbCacLanGheTham.addRow(row);
			}
		}
	}

	/**
	 * Handles answers to requests made through handleViewEvent; every branch except the combobox
	 * one closes the loading dialog.
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		case ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF: {
			// Storing the combobox and calling renderSpShop also resets the shop spinner to
			// position 0 and starts a new report request.
			combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();
			renderSpShop(); 
			break;
		}
		case ActionEventConstant.GET_LIST_VISIT: {
			parent.closeProgressDialog();
			dtoVisit = (VisitDTO) modelEvent.getModelData();
			renderLayoutVisit();
			break;
		}
		case ActionEventConstant.GET_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH: {
			parent.closeProgressDialog();
			renderSpShop();
			this.requestInsertLogKPI(HashMapKPI.GSNPP_BAOCAOKHCHUAPSDS, e);
			break;
		}
		default:
			parent.closeProgressDialog();
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * Lets the base class handle the error first, then closes the loading dialog so the screen
	 * does not stay blocked.
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		super.handleErrorModelViewEvent(modelEvent);
		parent.closeProgressDialog();
	}

	/**
	 * Paging is handled only for the customer table: the row selection is cleared and the page the
	 * control now shows is passed to getReport.
	 */
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		if (control == tbCustomer) {
			isFirst = false;
			indexItemCustomerSelected = -1;
			currentPage = tbCustomer.getPagingControl().getCurrentPage();
			getReport(currentPage);
		}
	}

	/**
	 * A row click shows the visit title for that customer and highlights the row. Visits are
	 * requested only when slgtThucTe is above 0; otherwise the table stays hidden and the no-visit
	 * message is shown instead.
	 */
	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
		switch (action) {
		case ACTION_ROW_CLICK: {
			tvCacLanGheTham.setVisibility(View.VISIBLE);
			CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem item = (CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem) data;
			tvCacLanGheTham.setText(StringUtil
					.getString(R.string.TEXT_OF_VISITS)
					+ item.maKh + " - " + item.tenKh + ")");
			// The row tag is the index set in renderLayout, which changeColorRow compares against
			// child positions.
			indexItemCustomerSelected = (Integer) control.getTag();
			changeColorRow();

			if (item.slgtThucTe > 0) {
				getDanhSachCacLanGheTham(item);
			} else {
				tvCacLanGheTham.setVisibility(View.VISIBLE);
				tbCacLanGheTham.setVisibility(View.GONE);
				tvMessageCacLanGheTham.setVisibility(View.VISIBLE);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Only events from menu items are handled; each code switches to another report screen through
	 * SupervisorController or TBHVController. ACTION_MENU_DATE_TBHV and ACTION_DATE_TBHV lead to
	 * the same action.
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		if (control instanceof MenuItem) {
			switch (eventType) {
			case ACTION_MENU_DATE_TBHV:
				handleSwitchFragment(null, ActionEventConstant.ACTION_TBHV_REPORT_PROGRESS_DATE, TBHVController.getInstance()); 
				break;
			case ACTION_MENU_MONTH_TBHV:
				handleSwitchFragment(new Bundle(), ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_MONTH, TBHVController.getInstance()); 
				break;
			case ACTION_CAT_AMOUNT: {
				handleSwitchFragment(null, ActionEventConstant.ACTION_GET_SUPERVISOR_CAT_AMOUNT_REPORT, SupervisorController.getInstance());
				break;
			}
			case ACTION_CAT_AMOUNT_TBHV: {
				handleSwitchFragment(null, ActionEventConstant.ACTION_GET_TBHV_TOTAL_CAT_AMOUNT_REPORT, TBHVController.getInstance());
				break;
			}
			case ACTION_CAT_QUANTITY: {
				handleSwitchFragment(null,
						ActionEventConstant.ACTION_GET_SUPERVISOR_CAT_QUANTITY_REPORT,
						SupervisorController.getInstance());
				break;
			}
			case ACTION_CAT_QUANTITY_TBHV: {
				handleSwitchFragment(null,
						ActionEventConstant.ACTION_GET_TBHV_TOTAL_CAT_QUANTITY_REPORT,
						TBHVController.getInstance());
				break;
			}
			case ACTION_DATE: {
				// chuyen sang giao dien ngay nvbh
				handleSwitchFragment(null,
						ActionEventConstant.ACTION_REPORT_PROGRESS_DATE,
						SupervisorController.getInstance());
				break;
			}
			case ACTION_DATE_TBHV: {
				// Chuyen sang giao dien ngay cho tbhv
				handleSwitchFragment(null,
						ActionEventConstant.ACTION_TBHV_REPORT_PROGRESS_DATE,
						TBHVController.getInstance());
				break;
			}
			case ACTION_MONTH_TBHV: {
				// Chuyen sang giao dien thang cho tbhv
				handleSwitchFragment(null,
						ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_MONTH,
						TBHVController.getInstance());
				break;
			}
			case ACTION_ACC: {
				handleSwitchFragment(null,
						ActionEventConstant.ACC_SALE_PROG_REPORT,
						SupervisorController.getInstance());
				break;
			}
			case ACTION_CTTB: {
				handleSwitchFragment(null,
						ActionEventConstant.DIS_PRO_COM_PROG_REPORT,
						SupervisorController.getInstance());
				break;
			}
			case ACTION_CTTB_TBHV: {
				handleSwitchFragment(null,
						ActionEventConstant.GET_TBHV_DIS_PRO_COM_PROG_REPORT,
						TBHVController.getInstance());
				break;
			}
			case ACTION_MHTT: {
				handleSwitchFragment(null, ActionEventConstant.PROG_REPOST_SALE_FOCUS, SupervisorController.getInstance());
				break;
			}
			case ACTION_MHTT_TBHV: {
				handleSwitchFragment(null, ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_SALES_FORCUS, TBHVController.getInstance());
				break;
			}
			}
		}

	}

	/**
	 * danh sach cac lan ghe tham
	 * @param item
	 * @return: void
	 */
	private void getDanhSachCacLanGheTham(CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem item) {
		parent.showLoadingDialog();
		Bundle data = new Bundle();
		// The staff and customer ids from the clicked row are the only request parameters; the
		// answer comes back as GET_LIST_VISIT.
		data.putString("staffId", item.staffId);
		data.putString("cusID", item.customerId);
		handleViewEvent(data,
				ActionEventConstant.GET_LIST_VISIT,
				SupervisorController.getInstance());
	}

	/**
	 * A refresh broadcast only acts while the fragment is visible. It resets every filter index
	 * and the paging to their -1 start values, restores textShopId from the profile, then rebuilds
	 * the shop spinner and asks again for the combobox. Other broadcasts go to the base class.
	 */
	@Override
	protected void receiveBroadcast(int action, Bundle bundle) {
		if(action == ActionEventConstant.NOTIFY_REFRESH_VIEW){
			if (this.isVisible()) {
				parent.showLoadingDialog();
				isUpdateData = true;
				currentPage = -1;
				isFirst = true;
				indexSPShop = -1;
				indexSpTuyen = -1;
				indexSpNVBH = -1;
				textShopId = String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritShopId());
				indexItemCustomerSelected = -1;
				renderSpShop();
				getListCombobox();
			}
		}else{
			super.receiveBroadcast(action, bundle);
		}
	}

	/**
	 * Each spinner acts only when its position differs from the stored index, so repeated
	 * callbacks for the same position do not start new requests.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		isUpdateData = true;
		 if (arg0 == spShop) {
				// A new shop clears the staff and route filters, sets supervisorId to 0, myStaffId
				// to -1 and myRoute to 0, then requests the report and the new shop's staff list.
				if (indexSPShop != spShop.getSelectedItemPosition()) {
					indexSpTuyen = -1;
					currentPage = -1;
					indexSpNVBH = -1;
					spNVBH.setSelection(-1);
					spTuyen.setSelection(-1);
					isFirst = false;
					indexSelected = spShop.getSelectedItemPosition(); 
					// mArrShopId must hold a numeric string at the chosen position, or parseLong
					// throws.
					shopId = Long.parseLong(mArrShopId[indexSelected]);
					this.supervisorId = 0;
					myStaffId = -1;
					myRoute = 0;
					getCustomerNotPSDSInMonth();	
					this.getCustomerFromShop();
				}
			} else if (arg0 == spNVBH  ) {
				String[] arrayStaffId =  new String[lstStaffId.size()];
				arrayStaffId = lstStaffId.toArray(arrayStaffId);
				// Acts only when the staff list is not empty, so an empty list never reaches the
				// index lookup below.
				if(arrayStaffId.length>0 && indexSpNVBH != spNVBH.getSelectedItemPosition()){
					staffId = null;
					indexSpTuyen = spTuyen.getSelectedItemPosition();
					spTuyen.setSelection(indexSpTuyen); 
					
					indexSpNVBH = spNVBH.getSelectedItemPosition();
					
					currentPage = -1;
					
					indexStaffSelected = spNVBH.getSelectedItemPosition();  
					// The spinner position indexes the parallel staff id list, so spinner labels
					// and ids must stay in the same order.
					myStaffId = Long.parseLong(lstStaffId.toArray(arrayStaffId)[indexStaffSelected]);
					
					this.getCustomerNotPSDSInMonth();
					this.getReport(1);
				} 
			} else if (arg0 == spTuyen  ) {
				if(arg0.getSelectedItemPosition() != indexSpTuyen){
					indexSpTuyen = spTuyen.getSelectedItemPosition();
					// Turns the spinner position into the route code sent as p5: position 0
					// ("all") gives 0, positions 1 to 6 give 2 to 7, and position 7 (Sunday) gives
					// 1.
					switch (indexSpTuyen) {
					case 0:
						myRoute = 0;
						break;
					case 1:
						myRoute = 2;
						break;
					case 2:
						myRoute = 3;
						break;
					case 3:
						myRoute = 4;
						break;
					case 4:
						myRoute = 5;
						break;
					case 5:
						myRoute = 6;
						break;
					case 6:
						myRoute = 7;
						break;
					case 7:
						myRoute = 1;
						break;
					default:
						break;
					} 
					this.getCustomerNotPSDSInMonth();
				}
			}
		return;
	}
	/**
	 * Starts a report task with the current filter values captured at this moment; later changes
	 * to the fields do not affect a task already started.
	 */
	public void getCustomerNotPSDSInMonth() {
		try { 
			mAuthTask = new CustomerNotPSDSInMonthTask(this, shopId, supervisorId,myStaffId,myRoute);
			mAuthTask.execute((Void) null);			 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Inner class, so besides the captured filters it writes the enclosing view's dto field and
	 * then calls renderLayout on parent from the UI thread.
	 */
	public class CustomerNotPSDSInMonthTask extends AsyncTask<Void, Void, Boolean> { 
 		private final long shopId;
 		private final long supervisorId;
 		private CustomerNotPSDSInMonthView parent;
 		private final long myRoute;
 		private final long staffId;
 		CustomerNotPSDSInMonthTask(CustomerNotPSDSInMonthView parent,long shopId, long supervisorId,long staffId,long myRoute) {
 			this.shopId = shopId;
 			this.supervisorId =  supervisorId;
 			this.staffId =staffId; 
 			this.myRoute = myRoute;
 			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try { 
				String API_URL = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and read timeouts use Constants.TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						Constants.TIMEOUT_TIME); 
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams); 
				HttpPost httpPost = new HttpPost(API_URL);
				String ff = "dd/mm/yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(ff);
				String currentDateandTime = sdf.format(new Date());
				String dateFormat = GlobalInfo.getInstance().getSysDateFormat();
				Date dateNow = new Date();		 
				String dateNowString = currentDateandTime;		
				// p4 carries today's date in the system date format from GlobalInfo;
				// currentDateandTime is used only when StringUtil reports the date as empty.
				if (!StringUtil.isNullOrEmpty(dateNow)) {
					dateNowString = DateUtils.formatDate(dateNow, dateFormat);
				} 
				// The request body is a JSON message naming a server procedure, with parameters p1
				// to p5: shop id, supervisor id, staff id, date and route code, all sent as
				// strings.
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_list_not_order\", \"PARAMS\": [{\"p1\":\""+
						shopId+"\",\"p2\":\""+supervisorId+"\",\"p3\":\""+staffId+"\",\"p4\":\""+dateNowString+"\",\"p5\":\""+myRoute+"\"}]}";  
				HttpEntity httpEntity = new ByteArrayEntity(json.getBytes("UTF-8"));

				httpPost.setEntity(httpEntity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				// Only a status of 200 is read; any other status, a null reply or an exception
				// makes the task return false.
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entityRes = response.getEntity();
						InputStream content = entityRes.getContent();
						// Lines are joined without separators, which still gives valid JSON for
						// Gson to parse.
						Scanner s = new Scanner(content);
						while (s.hasNext()) {
							builder.append(s.nextLine());
						}
						content.close();
						s.close();
						Gson gson = new Gson(); 
						MessageResult result = gson.fromJson(builder.toString(),  MessageResult.class);
						if(result == null){
							return false;
						}
						// A fresh DTO replaces the old one, so the earlier rows are dropped before
						// the new message is parsed into it.
						dto = new CustomerNotPsdsInMonthReportDTO();
						dto.parseFromMessage(result);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * On success the table is redrawn; on failure a fixed message is printed to standard
		 * output and the loading dialog is left as it is.
		 */
		@Override
		protected void onPostExecute(final Boolean success) { 
		try {
			if (success) {
				parent.renderLayout();
			} else {
				System.out.println("Có lỗi xảy ra");
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		}
 
	}

	/**
	 * Reloads shop names and ids from preferences, always selects position 0, resets supervisorId
	 * to 0 and myStaffId to -1, and starts a report request. Any failure, such as an empty id
	 * array, is caught and only printed.
	 */
	public void renderSpShop() {
		 try {
				mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
				mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
				SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
				spShop.setAdapter(adapter);
				indexSelected = 0;
				spShop.setSelection(indexSelected);
				
			 
				 shopId = Long.parseLong(mArrShopId[indexSelected]);
				 supervisorId = 0;
				 myStaffId = -1;
					this.getCustomerNotPSDSInMonth();
			} catch (Exception e) {
				e.printStackTrace();
			} 
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	} 
	/**
	 * Starts the staff-list task for the current shopId and supervisorId.
	 */
	public void getCustomerFromShop() {
		try { 
			mCustomerFromShopTask = new CustomerFromShopTask(this,shopId, supervisorId );
			mCustomerFromShopTask.execute((Void) null);	 
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Fills the enclosing view's lstStaffName and lstStaffId from the server reply, then has
	 * parent rebuild the staff spinner on the UI thread.
	 */
	public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> { 
 		private final long shopId;
 		private final long supervisorId;
 		private final CustomerNotPSDSInMonthView parent; 
 		CustomerFromShopTask(CustomerNotPSDSInMonthView parent,long shopId, long supervisorId) {
 			this.shopId = shopId;
 			this.supervisorId =  supervisorId;
 			this.parent = parent; 
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try { 
				String API_URL = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						Constants.TIMEOUT_TIME); 
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams); 
				HttpPost httpPost = new HttpPost(API_URL);
				
				// Same request shape as the report task, with only shop id and supervisor id as p1
				// and p2.
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\""
	                    + shopId
	                    + "\",\"p2\":\""
	                    + supervisorId
	                    + "\"}]}";  
				HttpEntity httpEntity = new ByteArrayEntity(json.getBytes("UTF-8"));

				httpPost.setEntity(httpEntity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entityRes = response.getEntity();
						InputStream content = entityRes.getContent();
						Scanner s = new Scanner(content);
						while (s.hasNext()) {
							builder.append(s.nextLine());
						}
						content.close();
						s.close();
						Gson gson = new Gson(); 
						MessageResult result = gson.fromJson(builder.toString(),  MessageResult.class); 
						if(result == null){
							return false;
						}
						// No data blocks counts as success without touching the lists, so the
						// spinner is rebuilt from the names already held.
						List<DataResult> data = result.getData();  
						if (data == null || (data != null && data.size() == 0)) {
							return true;
						}
						List list = data.get(0).getResultData(); 	
					 
						// Both lists are cleared together so their indexes stay paired.
						lstStaffName.clear();
						lstStaffId.clear();
						// Each result row is a list whose column 3 gives the staff name and column
						// 0 the staff id.
						for (int i = 0; i < list.size(); i++) {
							lstStaffName.add(((List) list.get(i)).get(3).toString());
							lstStaffId.add(((List) list.get(i)).get(0).toString());
						}
						return true;  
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
	 * Rebuilds the staff spinner from lstStaffName and restores the last chosen staff position, or
	 * position 0 when none has been chosen yet.
	 */
	public void loadCustomerFromShop(){
		String[] arrayStaff = new String[lstStaffName.size()];
		spNVBH.setAdapter(null);
		arrayStaff = lstStaffName.toArray(arrayStaff);
		SpinnerAdapter adapterNVBH=new SpinnerAdapter(parent, R.layout.simple_spinner_item,arrayStaff);
		spNVBH.setAdapter(adapterNVBH);
		
		if(indexStaffSelected<0){
			spNVBH.setSelection(0);
		
		}else{
			spNVBH.setSelection(indexStaffSelected);
		}
	}
}
