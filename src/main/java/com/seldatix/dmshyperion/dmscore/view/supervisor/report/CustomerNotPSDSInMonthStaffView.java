/*
 * Shows, for a chosen shop and weekday route, the customers with no orders in the current month,
 * and lets the user open the list of visits for one customer. Selecting a shop or route in
 * onItemSelected, or a refresh in renderSpShop, calls getCustomerNotPSDSInMonth. That starts
 * CustomerNotPSDSInMonthTask, which posts a JSON message to ServerPath.API_URL, parses the reply
 * into the shared dto and hands it to renderLayout on the UI thread. Staff names come the same way
 * through CustomerFromShopTask into lstStaffName and lstStaffId, then loadCustomerFromShop. Visit
 * lists go through SupervisorController and return in handleModelViewEvent. Shared index fields
 * and currentPage decide whether the table header is rebuilt and which row is highlighted.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Fragment that listens to its own spinners, the report tables and the menu bar, so all user input
 * arrives through the overridden callbacks below.
 */
public class CustomerNotPSDSInMonthStaffView extends BaseFragment implements
		AdapterView.OnItemSelectedListener, OnEventControlListener, View.OnClickListener,
		VinamilkTableListener {
	private DMSTableView tbCustomer;
	private TextView tvCacLanGheTham;
	private TextView tvMessageCacLanGheTham;
	private DMSTableView tbCacLanGheTham;
	private Spinner spTuyen;
	private Spinner spNVBH;
	/**
	 * Position in this array drives the route code in onItemSelected: index 0 is "all", 1 to 6 are
	 * Monday to Saturday and 7 is Sunday.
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
	 * Replaced wholesale by CustomerNotPSDSInMonthTask in the background and read by renderLayout
	 * once the task reports success.
	 */
	private CustomerNotPsdsInMonthReportDTO dto = new CustomerNotPsdsInMonthReportDTO();
	private VisitDTO dtoVisit;
	/**
	 * Spinner positions last acted on; -1 means nothing chosen yet, so the next selection counts
	 * as a change. Route starts at 0, the "all" entry.
	 */
	private int indexSpTuyen = 0;
	private int indexSpNVBH = -1;
	private int indexSPShop = -1;
	public int indexSelected = -1;
	public int indexStaffSelected = -1;
	private boolean isFirst = true;
	/**
	 * Index into dto.arrList of the highlighted customer row, -1 for none; reset whenever the
	 * table is refilled.
	 */
	private int indexItemCustomerSelected = -1;
	/**
	 * Factory that attaches the given arguments before the fragment is shown.
	 */
	public static CustomerNotPSDSInMonthStaffView getInstance(Bundle data) {
		CustomerNotPSDSInMonthStaffView instance = new CustomerNotPSDSInMonthStaffView();
		instance.setArguments(data);
		return instance;
	}
	SpinnerAdapter adapterNPP;
	SpinnerAdapter adapterNVBH;
	/**
	 * Event codes compared against eventType in onEvent for menu items; ACTION_ROW_CLICK is
	 * compared in handleVinamilkTableRowEvent.
	 */
	private final static int ACTION_DATE = 1;
	private final static int ACTION_ACC = 2;
	private final static int ACTION_MHTT = 3;
	private final static int ACTION_CTTB = 4;
	private final static int ACTION_ROW_CLICK = 6;
	private final static int ACTION_MENU_DATE_TBHV = 7;
	private final static int ACTION_MENU_MONTH_TBHV = 8;
	private final static int ACTION_CAT_AMOUNT = 9;
	private final static int ACTION_CAT_QUANTITY = 10;
	private final static int ACTION_DATE_TBHV = 11;
	private final static int ACTION_MONTH_TBHV = 12;
	private final static int ACTION_CTTB_TBHV = 13;
	private final static int ACTION_MHTT_TBHV = 15;
	private final static int ACTION_CAT_AMOUNT_TBHV = 16;
	private final static int ACTION_CAT_QUANTITY_TBHV = 17;
	private boolean isUpdateData = true;
	/**
	 * -1 tells renderLayout to rebuild the table header and paging; any other value only clears
	 * the data rows.
	 */
	private int currentPage = -1;
	public long myStaffId;
	private long myRoute;
	private String staffId;
	ListComboboxShopStaffDTO combobox = new ListComboboxShopStaffDTO();
	private String textShopId = "";
	/**
	 * Starts as the profile's managed shop, then is overwritten from the preference shop list by
	 * renderSpShop and by shop selection.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId; 
	public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated here and passed to the base class; the view it returns is what
		// render() and this method use.
		View view = super.onCreateView(inflater, (ViewGroup) inflater
				.inflate(
						R.layout.layout_customer_not_psds_in_month_staff,
						container, false), savedInstanceState);
		// set quyen
		if (GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritSpecificType() == 2) {
			// Privilege type 2 loads the GSNPP form map, any other value the TBHV one; it is built
			// before render(), which looks up its controls through PriUtils with these privilege
			// keys.
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS);
		} else {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_BAOCAOCHUAPSDS);
		}
		hideHeaderview();
		parent.setTitleName(StringUtil
				.getString(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH));
		// render() also sends the first report request, using the profile shop and route 0.
		render(view);

		// Set after render(); getListCombobox sends it as the shop id.
		textShopId = String
				.valueOf(GlobalInfo.getInstance().getProfile().getUserData()
						.getInheritShopId());

		return view;
	}

	/**
	 * Requests shop and staff combobox data; the reply arrives in handleModelViewEvent as
	 * GET_LIST_COMBOBOX_SHOP_STAFF, which stores it in combobox and calls renderSpShop. The
	 * loading dialog is shown only if one is not already open.
	 */
	private void getListCombobox() {
		if (!parent.isShowProgressDialog()) {
			parent.showLoadingDialog();
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", combobox);
		bundle.putString("shopId", textShopId);
		bundle.putString("staffOwnerId",
				String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritId()));
		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);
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
	 *
	 * init view for screen
	 *
	 * @param v
	 * @return: void
	 */
	private void render(View v) {
		// The staff spinner and its label are hidden after lookup whatever the privilege says;
		// only the route spinner stays visible.
		spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spNVBH,
				PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
		PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this);
		spNVBH.setVisibility(View.GONE);

		spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spTuyen,
				PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
		PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvNVBH,
				PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV)
				.setVisibility(View.GONE);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvTuyen,
				PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);

		// The shop spinner is hidden too, but its adapter and selection are still used by
		// renderSpShop and onItemSelected.
		spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spShop,
				PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHSHOP);
		PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
		spShop.setVisibility(View.GONE);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvShop,
				PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHSHOP).setVisibility(View.GONE);

		SpinnerAdapter adapter = new SpinnerAdapter(parent,
				R.layout.simple_spinner_item, arrLineChoose);
		spTuyen.setAdapter(adapter);
		// Starts on indexSpTuyen, which is 0 ("all") on first display.
		spTuyen.setSelection(indexSpTuyen);

		tvCacLanGheTham = (TextView) v.findViewById(R.id.tvCacLanGheTham);
		tvMessageCacLanGheTham = (TextView) v
				.findViewById(R.id.tvMessageCacLanGheTham);
		tvMessageCacLanGheTham.setVisibility(View.GONE);
		// table danh sach customer
		tbCustomer = (DMSTableView) v.findViewById(R.id.tbCustomer);
		tbCustomer.setListener(this);

		// table cac lan ghe tham khach hang
		tbCacLanGheTham = (DMSTableView) v.findViewById(R.id.tbCacLanGheTham);
		// The visit table header is built once here; renderLayoutVisit later uses clearAllData,
		// which leaves this header in place.
		initHeaderTable(tbCacLanGheTham, new VisitRow(parent));
		tbCacLanGheTham.setListener(this);
		tbCacLanGheTham.setVisibility(View.GONE);
		
		getCustomerNotPSDSInMonth();
	}

	/**
	 * Reloads the staff list and returns the route spinner to "all".
	 */
	private void updateData() {
		initSpNVBH();
		spTuyen.setSelection(0);
	}

	/**
	 * Builds one label per shop so that label positions match combobox.listShop and the selected
	 * position maps back to a shopId. With code "S01" and name "Main" the label is "S01 - Main";
	 * with only one part present that part alone; with neither an empty string. An empty or null
	 * list clears the report and renders the no-customer row.
	 */
	private void initSpNPP() {
		if (combobox.listShop != null && combobox.listShop.size() > 0) {
			String[] arr = new String[combobox.listShop.size()];
			int i = 0;
			for (ShopDTO item : combobox.listShop) {
				if (!StringUtil.isNullOrEmpty(item.shopCode)
						&& !StringUtil.isNullOrEmpty(item.shopName)) {
					arr[i] = item.shopCode + " - " + item.shopName;
				} else if (StringUtil.isNullOrEmpty(item.shopCode)
						&& !StringUtil.isNullOrEmpty(item.shopName)) {
					arr[i] = item.shopName;
				} else if (!StringUtil.isNullOrEmpty(item.shopCode)
						&& StringUtil.isNullOrEmpty(item.shopName)) {
					arr[i] = item.shopCode;
				} else {
					arr[i] = "";
				}
				i++;
			}
			adapterNPP = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, arr);
			spShop.setAdapter(adapterNPP);
			// indexSPShop is -1 until a shop has been acted on, so the spinner may report -1 and
			// the id lookup below is skipped.
			spShop.setSelection(indexSPShop);
			if (spShop.getSelectedItemPosition() != -1) {
				textShopId = String
						.valueOf(combobox.listShop.get(spShop
								.getSelectedItemPosition()).shopId);
			}
		} else {
			adapterNPP = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, new String[0]);
			spShop.setAdapter(adapterNPP);
			dto.totalList = 0;
			dto.arrList.clear();
			renderLayout();
		}
	}

	/**
	 * Kept as a named step; it only starts the staff list request.
	 */
	private void initSpNVBH() {
		getCustomerFromShop();
	}

	/**
	 *
	 * Get string plan for tuyen
	 *
	 * @param date
	 * @return
	 * @return: String
	 */
	private String getVisitPlan(String date) {
		String visitPlan = "";
		if (date.equals(StringUtil.getString(R.string.TEXT_MONDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_MONDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_TUESDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_TUESDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_WEDNESDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_THURSDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_THUSDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_FRIDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_FRIDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_SATURDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_SATURDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_SUNDAY))) {
			visitPlan = StringUtil.getString(R.string.TEXT_SUNDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_ALL))) {
			visitPlan = "" ;
		}
		return visitPlan;
	}

	/**
	 * Counts per weekday in the month, indexed 0 for Sunday through 6 for Saturday as read by
	 * countNumberSoThuInMonth.
	 */
	private static volatile int weekDay[];

	private static void getCountNumberWeekDayInMonth() {
	}

	/**
	 *
	 * return number thu bi lap trong 1 thang
	 *
	 * @param tuyen
	 * @return
	 * @return: int
	 */
	public static int countNumberSoThuInMonth(String tuyen) {
		int result = 0;
		if (weekDay == null) {
			getCountNumberWeekDayInMonth();
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_SUNDAY))) {
			result += weekDay[0];
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_MONDAY))) {
			result += weekDay[1];
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_TUESDAY))) {
			result += weekDay[2];
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
			result += weekDay[3];
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_THURSDAY))) {
			result += weekDay[4];
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_FRIDAY))) {
			result += weekDay[5];
		}
		if (tuyen.contains(StringUtil.getString(R.string.TEXT_SATURDAY))) {
			result += weekDay[6];
		}
		return result;
	}

	/**
	 * Two modes: with currentPage set, only the data rows are cleared and the page kept; with -1,
	 * header and paging are rebuilt from a template row with four columns hidden and the total set
	 * on page 1. The visit panel is hidden in both modes because the selection is reset.
	 */
	private void renderLayout() {
		parent.closeProgressDialog();
		// check reset table
		if (currentPage != -1) {
			tbCustomer.clearAllData();
			indexItemCustomerSelected = -1;
			currentPage = tbCustomer.getPagingControl().getCurrentPage();
		} else {
			tbCustomer.clearAllDataAndHeader();
			CustomerNotPSDSInMonthRow row = new CustomerNotPSDSInMonthRow(
					parent, 0, 2);
			initHeaderTable(tbCustomer, row);
			row.tvNvbh.setVisibility(View.GONE);
			row.tvTuyen.setVisibility(View.GONE);
			row.tvSlgt.setVisibility(View.GONE);
			row.tvDsThangTruoc.setVisibility(View.GONE);
			tbCustomer.setTotalSize(dto.totalList, 1);
			currentPage = tbCustomer.getPagingControl().getCurrentPage();
		}
		tvMessageCacLanGheTham.setVisibility(View.GONE);
		tbCacLanGheTham.setVisibility(View.GONE);
		tvCacLanGheTham.setVisibility(View.GONE);

		// 10 rows per page
		int pos = 1 + 10
				* (tbCustomer.getPagingControl().getCurrentPage() - 1);
		if (dto.arrList.size() > 0) {
			int size = dto.arrList.size();
			for (int i = 0; i < size; i++) {
				CustomerNotPSDSInMonthRow row = new CustomerNotPSDSInMonthRow(
						parent, 6, 2);
				row.setClickable(true);
				// The tag is the row's index in dto.arrList; the row click handler reads it back
				// as the selected index.
				row.setTag(Integer.valueOf(i));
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
		// A negative totalPage means paging was never initialised, so the total is set here as a
		// fallback.
		if (tbCustomer.getPagingControl().totalPage < 0) {
			tbCustomer.setTotalSize(dto.totalList, 1);
		}
	}

	/**
	 * Rows were added in dto.arrList order, so child position equals the stored selected index and
	 * only that row gets the focus background.
	 */
	private void changeColorRow() {
		List lstContentRow = tbCustomer.getListChildRow();
		int size = lstContentRow.size();
		for (int i = 0; i < size; i++) {
			CustomerNotPSDSInMonthRow row = (CustomerNotPSDSInMonthRow) lstContentRow
					.get(i);
			if (indexItemCustomerSelected == i) {
				row.setColor(R.drawable.bg_item_focus);
			} else {
				row.setColor(R.color.WHITE);
			}
		}
	}

	/**
	 *
	 * Display view when click chuc nang row
	 *
	 * @return: void
	 */
	private void renderLayoutVisit() {
		tvCacLanGheTham.setVisibility(View.VISIBLE);
		tvMessageCacLanGheTham.setVisibility(View.GONE);
		tbCacLanGheTham.setVisibility(View.VISIBLE);

		tbCacLanGheTham.clearAllData();
		int pos = 0;
		if (dtoVisit != null) {
			for (VisitDTO.VisitItem item : dtoVisit.arrList) {
				pos++;
				item.stt = "" + pos;
				VisitRow row = new VisitRow(parent);
				row.render(item);
				tbCacLanGheTham.addRow(row);
			}
		}
	}

	/**
	 * Replies from controller requests. A report reply re-runs renderSpShop, which starts a new
	 * report task, and logs a KPI entry. The combobox reply does not close the dialog itself; the
	 * report task started by renderSpShop closes it in renderLayout.
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
			case ActionEventConstant.GET_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH: {
				parent.closeProgressDialog();
				renderSpShop();
				requestInsertLogKPI(HashMapKPI.GSNPP_BAOCAOKHCHUAPSDS, e);
				break;
			}
			case ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF:
				combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();
				renderSpShop();
				break;
			case ActionEventConstant.GET_LIST_VISIT: {
				parent.closeProgressDialog();
				dtoVisit = (VisitDTO) modelEvent.getModelData();
				renderLayoutVisit();
				break;
			}
			default:
				parent.closeProgressDialog();
				super.handleModelViewEvent(modelEvent);
				break;
		}
	}

	/**
	 * Errors close the loading dialog after the base class has handled them.
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		super.handleErrorModelViewEvent(modelEvent);
		parent.closeProgressDialog();
	}

	/**
	 * Only the customer table pages; the selection is cleared because the rows are about to be
	 * replaced, and the new page number is passed to getReport.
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
	 * On a row click the header text names the customer, the row is highlighted, and visits are
	 * fetched only when the actual visit count is above 0; otherwise the "no visits" message
	 * replaces the visit table.
	 */
	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
		if (action == ACTION_ROW_CLICK) {
			tvCacLanGheTham.setVisibility(View.VISIBLE);
			CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem item = (CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem) data;
			tvCacLanGheTham
					.setText(StringUtil.getString(R.string.TEXT_OF_VISITS)
							+ item.maKh
							+ " - "
							+ item.tenKh
							+ ")");
			indexItemCustomerSelected = (Integer) control.getTag();
			changeColorRow();

			if (item.slgtThucTe > 0) {
				getDanhSachCacLanGheTham(item);
			} else {
				tvCacLanGheTham.setVisibility(View.VISIBLE);
				tbCacLanGheTham.setVisibility(View.GONE);
				tvMessageCacLanGheTham.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only MenuItem controls are handled; each code opens another report screen through the
	 * supervisor or TBHV controller. ACTION_MENU_DATE_TBHV and ACTION_DATE_TBHV open the same
	 * screen, and only ACTION_MENU_MONTH_TBHV passes a Bundle. Unknown codes are ignored.
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		if (control instanceof MenuItem) {
			switch (eventType) {
				case ACTION_MENU_DATE_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_TBHV_REPORT_PROGRESS_DATE,
							TBHVController.getInstance());
					break;
				case ACTION_MENU_MONTH_TBHV:
					handleSwitchFragment(new Bundle(),
							ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_MONTH,
							TBHVController.getInstance());
					break;
				case ACTION_CAT_AMOUNT:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_GET_SUPERVISOR_CAT_AMOUNT_REPORT,
							SupervisorController.getInstance());
					break;
				case ACTION_CAT_QUANTITY:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_GET_SUPERVISOR_CAT_QUANTITY_REPORT,
							SupervisorController.getInstance());
					break;
				case ACTION_DATE:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_REPORT_PROGRESS_DATE,
							SupervisorController.getInstance());
					break;
				case ACTION_ACC:
					handleSwitchFragment(null,
							ActionEventConstant.ACC_SALE_PROG_REPORT,
							SupervisorController.getInstance());
					break;
				case ACTION_MHTT:
					handleSwitchFragment(null,
							ActionEventConstant.PROG_REPOST_SALE_FOCUS,
							SupervisorController.getInstance());
					break;
				case ACTION_CTTB:
					handleSwitchFragment(null,
							ActionEventConstant.DIS_PRO_COM_PROG_REPORT,
							SupervisorController.getInstance());
					break;
				case ACTION_DATE_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_TBHV_REPORT_PROGRESS_DATE,
							TBHVController.getInstance());
					break;
				case ACTION_MONTH_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_MONTH,
							TBHVController.getInstance());
					break;
				case ACTION_CTTB_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.GET_TBHV_DIS_PRO_COM_PROG_REPORT,
							TBHVController.getInstance());
					break;
				case ACTION_MHTT_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.GOTO_TBHV_REPORT_PROGRESS_SALES_FORCUS,
							TBHVController.getInstance());
					break;
				case ACTION_CAT_AMOUNT_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_GET_TBHV_TOTAL_CAT_AMOUNT_REPORT,
							TBHVController.getInstance());
					break;
				case ACTION_CAT_QUANTITY_TBHV:
					handleSwitchFragment(null,
							ActionEventConstant.ACTION_GET_TBHV_TOTAL_CAT_QUANTITY_REPORT,
							TBHVController.getInstance());
					break;
				default:
					break;
			}
		}
	}

	/**
	 *
	 * Get danh sach cac lan ghe tham
	 *
	 * @param item
	 * @return: void
	 */
	private void getDanhSachCacLanGheTham(
			CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem item) {
		parent.showLoadingDialog();
		Bundle data = new Bundle();
		data.putString("staffId", item.staffId);
		data.putString("cusID", item.customerId);

		handleViewEvent(data, ActionEventConstant.GET_LIST_VISIT,
				SupervisorController.getInstance());
	}

	/**
	 * A refresh is applied only while the fragment is visible. All selection state returns to its
	 * initial values, with currentPage -1 forcing a header rebuild, before the shop list and the
	 * combobox data are requested again.
	 */
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:
				if (isVisible()) {
					parent.showLoadingDialog();
					isUpdateData = true;
					currentPage = -1;
					isFirst = true;
					indexSPShop = -1;
					indexSpTuyen = -1;
					indexSpNVBH = -1;
					textShopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
					indexItemCustomerSelected = -1;
					renderSpShop();
					getListCombobox();
				}
				break;

			default:
				super.receiveBroadcast(action, extras);
				break;
		}
	}

	private void getReport(int page) {
	}

	/**
	 * isUpdateData is set for every selection. Each branch acts only when the position differs
	 * from the stored index, so a repeated selection does not send another request.
	 */
	@Override
	public void onItemSelected(AdapterView<?>arg0, View view, int arg2,
			long arg3) {
		isUpdateData = true;
		if (arg0 == spShop) {
			if (indexSPShop != spShop.getSelectedItemPosition()) {
				indexSpTuyen = -1;
				currentPage = -1;
				indexSpNVBH = -1;
				spNVBH.setSelection(-1);
				spTuyen.setSelection(-1);
				isFirst = false;
				indexSelected = spShop.getSelectedItemPosition();
				// The shop id is read from mArrShopId at the same position as the label in
				// mArrShopName; supervisor and route then reset to 0 before the report and staff
				// list are requested.
				shopId = Long.parseLong(mArrShopId[indexSelected]);
				supervisorId = 0;
				myRoute = 0;
				getCustomerNotPSDSInMonth();
				getCustomerFromShop();
			}
		} else if (arg0 == spTuyen) {
			if (arg0.getSelectedItemPosition() != indexSpTuyen) {
				indexSpTuyen = spTuyen.getSelectedItemPosition();
				// Maps spinner position to the route code sent as p5: Monday (1) gives 2, Saturday
				// (6) gives 7, Sunday (7) gives 1 and "all" (0) gives 0.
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
				}
				getCustomerNotPSDSInMonth();

			}

		} else if (arg0 == spNVBH) {
			// Staff changes are handled only once the staff list has entries; the id at the
			// selected position of lstStaffId becomes myStaffId.
			String[] all = new String[lstStaffId.size()];
			if (lstStaffId.toArray(all).length > 0) {
				if (indexSpNVBH != spNVBH.getSelectedItemPosition()) {
					staffId = null;
					indexSpTuyen = spTuyen.getSelectedItemPosition();
					spTuyen.setSelection(indexSpTuyen);
					indexSpNVBH = spNVBH.getSelectedItemPosition();
					currentPage = -1;
					indexStaffSelected = spNVBH.getSelectedItemPosition();
					myStaffId = Long
							.parseLong(lstStaffId.toArray(all)[indexStaffSelected]);
					getCustomerNotPSDSInMonth();
					getReport(1);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * mArrShopName and mArrShopId are parallel arrays loaded from preferences; equal positions
	 * describe the same shop.
	 */
	private Spinner spShop;
	public String[] mArrShopName;
	public String[] mArrShopId;

	/**
	 * Each hold only the most recently started task; a new request replaces the reference.
	 */
	private CustomerNotPSDSInMonthTask mAuthTask = null;
	private CustomerFromShopTask mCustomerFromShopTask = null;

	private String[] arrMaNPP;

	/**
	 * The task's arguments are shop, supervisor, staff and route in that order, so 0 goes as
	 * supervisor and the profile's inherit id as staff, with the current myRoute.
	 */
	public void getCustomerNotPSDSInMonth() {
		try {
			mAuthTask = new CustomerNotPSDSInMonthTask(this, shopId, 0L,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
					myRoute);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the report request off the UI thread; on success it replaces the fragment's dto and
	 * renders it from onPostExecute.
	 */
	public class CustomerNotPSDSInMonthTask extends
			AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long supervisorId;
		private final long staffId;
		private final long myRoute;
		private CustomerNotPSDSInMonthStaffView parent;

		CustomerNotPSDSInMonthTask(CustomerNotPSDSInMonthStaffView parent,
				long shopId, long supervisorId, long staffId, long myRoute) {
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.staffId = staffId;
			this.myRoute = myRoute;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);

				// p4 is today's date; the SimpleDateFormat text is overwritten with the format
				// from GlobalInfo whenever StringUtil reports the date as non-empty.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/mm/yyyy");
				String timeToString = sdf.format(new Date());
				String timeShitf = GlobalInfo.getInstance().getSysDateFormat();

				Date date = new Date();
				if (!StringUtil.isNullOrEmpty(date)) {
					timeToString = DateUtils.formatDate(date,
							timeShitf);
				}

				// The body is built by string concatenation with every parameter quoted: p1 shop,
				// p2 supervisor, p3 staff, p4 date, p5 route. Shop 12, supervisor 0, staff 5 and
				// route 2 give "p1":"12","p2":"0","p3":"5" and "p5":"2".
				String jsonParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_list_not_order\", \"PARAMS\": [{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ supervisorId
						+ "\",\"p3\":\""
						+ staffId
						+ "\",\"p4\":\""
						+ timeToString
						+ "\",\"p5\":\""
						+ myRoute
						+ "\"}]}";
				// SEND DATA
				ByteArrayEntity stringEntity = new ByteArrayEntity(
						jsonParam.getBytes("UTF-8"));
				httpPost.setEntity(stringEntity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder sb = new StringBuilder();

				// Only HTTP 200 is read. Any other status, or an exception, returns false, and
				// onPostExecute closes the loading dialog and prints it.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					final InputStream inputStream = response.getEntity()
							.getContent();

					// The reply is read line by line and joined without line breaks before Gson
					// parses it.
					Scanner in = new Scanner(inputStream);
					while (in.hasNext()) {
						sb.append(in.nextLine());
					}

					inputStream.close();
					in.close();
					MessageResult msg = new Gson().fromJson(sb.toString(),
							MessageResult.class);

					// Gson returns null for an empty body, which is treated as a failure.
					if (msg == null) {
						return false;
					}
					// A fresh DTO is built so that rows from an earlier reply do not carry over.
					dto = new CustomerNotPsdsInMonthReportDTO();
					dto.parseFromMessage(msg);

				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					parent.renderLayout();
				} else {
					parent.parent.closeProgressDialog();
					System.out.println("Có lỗi xảy ra");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	* Lấy shop List
	*/
	public void renderSpShop() {
		try {
			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
			// Day du lieu voi spinner adapter
			SpinnerAdapter adapter = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapter);
			indexSelected = 0;
			spShop.setSelection(indexSelected);
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			supervisorId = 0;
			myStaffId = -1;
			getCustomerNotPSDSInMonth();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the staff list request for the current shopId and supervisorId; the result arrives in
	 * loadCustomerFromShop.
	 */
	public void getCustomerFromShop() {
		try {
			mCustomerFromShopTask = new CustomerFromShopTask(this, shopId,
					supervisorId);
			mCustomerFromShopTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parallel lists filled by CustomerFromShopTask: the name at one position belongs to the id at
	 * the same position.
	 */
	List<String> lstStaffName = new ArrayList<>();
	List<String> lstStaffId = new ArrayList<>();

	/**
	 * The adapter is rebuilt from lstStaffName; the previous staff choice is restored when one
	 * exists, otherwise the first entry is selected.
	 */
	public void loadCustomerFromShop() {
		String[] arr = new String[lstStaffName.size()];
		// Day du lieu voi spinner adapter
		spNVBH.setAdapter(null);

		SpinnerAdapter adapter = new SpinnerAdapter(parent,
				R.layout.simple_spinner_item, lstStaffName.toArray(arr));
		spNVBH.setAdapter(adapter);
		if (indexStaffSelected < 0) {
			spNVBH.setSelection(0);

		} else {
			spNVBH.setSelection(indexStaffSelected);
		}
	}

	/**
	 * Posts a staff_list message for the shop and supervisor and fills the staff lists;
	 * onPostExecute then rebuilds the spinner.
	 */
	public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long supervisorId;
		private final CustomerNotPSDSInMonthStaffView parent;

		CustomerFromShopTask(CustomerNotPSDSInMonthStaffView parent,
				long shopId, long supervisorId) {
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ supervisorId
						+ "\"}]}";
				// SEND DATA
				ByteArrayEntity stringEntity = new ByteArrayEntity(
						jsonParam.getBytes("UTF-8"));
				httpPost.setEntity(stringEntity);

				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder sb = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					final InputStream inputStream = response.getEntity()
							.getContent();

					Scanner in = new Scanner(inputStream);
					while (in.hasNext()) {
						sb.append(in.nextLine());
					}

					inputStream.close();
					in.close();
					MessageResult msg = new Gson().fromJson(sb.toString(),
							MessageResult.class);

					if (msg == null) {
						return false;
					}

					// A reply with no data counts as success without clearing the lists, so the
					// spinner is rebuilt from the staff already held.
					List<DataResult> data = msg.getData();
					if (data == null
							|| (data != null && data.size() == 0)) {
						return true;
					}

					@SuppressWarnings("unchecked")
					List<List<Object>> listResult = (List<List<Object>>) data
							.get(0).getResultData();

					// Each result row gives its name from column 3 and its id from column 0; the
					// lists are filled here in the background and read later on the UI thread.
					lstStaffName.clear();
					lstStaffId.clear();
					for (int i = 0; i < listResult.size(); i++) {
						lstStaffName.add(listResult.get(i).get(3).toString());
						lstStaffId.add(listResult.get(i).get(0).toString());
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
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
}
