/*
 * Shows a report fetched from the server's API endpoint as a table, filtered by shop, staff, route
 * day, display status, display list and date, and lets a supervisor open or delete rows. initView
 * starts two AsyncTasks that load the status and display-list choices into spinners, and
 * onCreateView starts an unfiltered report load. Search clicks and spinner changes start
 * ReportKPITask, which POSTs a JSON message, stores the parsed result in the shared dto field and
 * then calls renderLayout on the UI thread to rebuild the table. A filtered request is sent only
 * when both spinners report a selected position, because those positions index the lists in
 * displayStatusListDTO and displayListDataDTO. Deleting runs through removeCustomerKsLevel, a
 * confirmation dialog shown by a Handler, and RemoveCustomerKsLevelTask, and then reloads the
 * report with the current filters.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayListDataDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayStatusListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Acts as its own listener for the search button, spinners, table, date-field touches and date
 * picker; the hosting activity, reached through the inherited parent field, supplies dialogs, the
 * title and the date popup.
 */
public class ReportCTTBView extends BaseFragment implements
		OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener, View.OnTouchListener,
		DatePickerDialog.OnDateSetListener {
	// thoi gian timeout cua http request
	public static int TIMEOUT_TIME = 30000;
	/**
	 * Holds the most recently started report request; each reload replaces it.
	 */
	private ReportKPITask mAuthTask = null;
	public DMSTableView tbReportKPI;
	public TextView tvRptDate;
	public TextView tvSoldDate;
	public TextView tvProgress;
	public TextView tvPlanDate;
	/**
	 * Together with month (zero-based, as Calendar uses), day and strDate, this is the report
	 * month chosen through the parent's date popup; tvRptDate shows it as month+1/year.
	 */
	public int year;
	public int month;
	public int day;
	public String strDate;
	/**
	 * Written by ReportKPITask on its background thread and read by renderLayout after the task
	 * finishes; dataResult stays null when the server returns no data set.
	 */
	public ReportTableDTO dto;
	/**
	 * Shop and staff default to the logged-in profile when the fragment is constructed; initView
	 * replaces both when the arguments carry report parameters.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	private VNMEditTextClearable edtDate;
	private Button btnSearch;
	private String date;
	private Spinner spNVBH;
	private Spinner spTuyen;
	/**
	 * Position 0 is the "all" entry and positions 1 to 7 are Monday to Sunday; onItemSelected
	 * turns these positions into the route value sent to the server.
	 */
	private String[] arrLineChoose = {StringUtil.getString(R.string.TEXT_ALL),
			StringUtil.getString(R.string.TEXT_MONDAY), StringUtil.getString(R.string.TEXT_TUESDAY),
			StringUtil.getString(R.string.TEXT_WEDNESDAY), StringUtil.getString(R.string.TEXT_THURSDAY),
			StringUtil.getString(R.string.TEXT_FRIDAY), StringUtil.getString(R.string.TEXT_SATURDAY),
			StringUtil.getString(R.string.TEXT_SUNDAY)};
	private Spinner spDisplayStatus;
	private Spinner spDisplayList;
	private DisplaySaleStatusListTask mDisplaySaleStatusListTask;
	private DisplayListTask mDisplayListTask;
	/**
	 * Comes from the same profile value as staffId but is not overwritten by the arguments; it is
	 * sent with the staff-list request.
	 */
	public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	/**
	 * Last handled spinner positions, where -1 means nothing has been handled yet;
	 * receiveBroadcast resets them to -1.
	 */
	private int indexSPShop = -1;
	private int indexSpNVBH = -1;
	private int indexSpTuyen = -1;
	/**
	 * CustomerFromShopTask fills this list and lstStaffId in parallel, one entry per result row,
	 * so equal indexes belong to the same staff member.
	 */
	List<String> lstStaffName = new ArrayList<String >();
	List<String > lstStaffId = new ArrayList<String>();
	private CustomerFromShopTask mCustomerFromShopTask;
	/**
	 * myRoute is sent as p5 of the report request; it stays 0 until a route is chosen.
	 */
	public long myStaffId = 0;
	public long myRoute = 0;
	public int indexSelected = -1;
	public int indexStaffSelected = -1;
	public boolean isFirstLoad = false;
	/**
	 * Each of these is filled by its list task. Spinner positions index straight into their lists,
	 * so each adapter must be built from the same list in the same order.
	 */
	DisplayStatusListDTO displayStatusListDTO = null;
	DisplayListDataDTO displayListDataDTO = null;
	public String[] mArrShopName;
	public String[] mArrShopId;
	public ReportBaseRow.ReportBaseParam p;
	private int currentCalender;
	private String canApproveDisplay;
	/**
	 * mYear, mMonth (zero-based) and mDay hold the date last written into edtDate by updateDate.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * create a new instance with the given arguments
	 *
	 * @return: ReportCTTBView
	 */
	public static ReportCTTBView getInstance(Bundle b) {
		ReportCTTBView instance = new ReportCTTBView();
		instance.setArguments(b);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read here, before onCreateView, so initView can apply any report
		// parameters passed in.
		Bundle receiveBundle = getArguments();
		if (receiveBundle != null && receiveBundle.getSerializable("params") != null) {
            this.p = (ReportBaseRow.ReportBaseParam) receiveBundle.getSerializable("params");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_cttb, container, false);
		// The inflated layout is handed to the base class, and initView looks up controls in the
		// view the base class returns.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName("Báo cáo chương trình trưng bày");
		initView(view);
		// Runs right away, before the status and display-list tasks have filled their spinners, so
		// this first load is unfiltered.
		getReportKPI();
		return view;
	}

	/**
	* initView
	*
	*/
	public void initView(View v) {
		// A failure while wiring controls is only printed, so any controls after the failing step
		// stay unset.
		try {
			tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);

			tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
			tvRptDate.setVisibility(View.GONE);
			// Registers the month-picker callback on the parent activity; that callback also
			// reloads the report.
			parent.setDatePopupListener(datePickerListener);

			edtDate = (VNMEditTextClearable) v.findViewById(R.id.edtDate);
			// The control's default handling is switched off, so touches reach onTouch, which
			// opens the date picker.
			edtDate.setIsHandleDefault(false);
			edtDate.setOnTouchListener(this);
			// Starts at the current date in DateUtils' format; ReportKPITask sends this field's
			// text as p7.
			edtDate.setText(DateUtils.getCurrentDate());
			date = edtDate.getText().toString().trim();
			btnSearch = (Button) v.findViewById(R.id.btSearch);
			btnSearch.setOnClickListener(this);
			tvRptDate.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});

			// Without passed parameters the report month is the current month starting on day 1.
			// Otherwise year, month, day, date text, shop and staff all come from the arguments.
			if (p == null) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				// get the first day of month
				c.set(Calendar.DAY_OF_MONTH, 1);
				strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
				day = 1;
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				this.shopId = p.shopId;
				this.staffId = p.staffId;
			}
			// Month is zero-based, so January (index 0) displays as "1/".
			tvRptDate.setText(new StringBuilder().append((month + 1)).append("/").append(year).append(
					" "));

			// Keeps the parent's picker on the same date as the fields just set.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}

			// Spinners are looked up and given listeners through PriUtils with a
			// PriHashMap.PriControl key; the route spinner uses the fixed arrLineChoose labels.
			spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spTuyen,
					PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
			PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);
			SpinnerAdapter spTuyenAdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrLineChoose);
			spTuyen.setAdapter(spTuyenAdapter);
			spTuyen.setSelection(indexSpTuyen);

			spDisplayStatus = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spDisplayStatus,PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TRANGTHAI);
			PriUtils.getInstance().setOnItemSelectedListener(spDisplayStatus, this);

			spDisplayList = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spDisplayList,PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TRANGTHAI);
			PriUtils.getInstance().setOnItemSelectedListener(spDisplayList, this);

			// Loads the status and display-list choices in parallel. Each task builds its spinner
			// adapter only when it succeeds, and only after both have done so can filter
			// selections send requests.
			mDisplaySaleStatusListTask = new DisplaySaleStatusListTask(this);
			mDisplaySaleStatusListTask.execute();

			mDisplayListTask = new DisplayListTask(this);
			mDisplayListTask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSpNVBH() {
		getCustomerFromShop();
	}
	/**
	* getReportKPI
	*
	*/
	public void getReportKPI() {
		try {
			// Shows the loading dialog; ReportKPITask.onPostExecute closes it whether or not the
			// request succeeds.
			parent.showLoadingDialog();
			Bundle data = new Bundle();
			data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
			data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());

			// Unfiltered load: status code "-1" and an empty display-list id, together with the
			// current shop, staff and route.
			mAuthTask = new ReportKPITask(ReportCTTBView.this, shopId, staffId, myStaffId, myRoute, "-1", "");
			mAuthTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * handle data return
	 *
	 * @param modelEvent
	 * @return: void
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}

	/**
	* update date when pick a new date from popup
	 *
	 * @param day
	 * @param month
	 * @param year
	 */
	public void updateDate(int day, int month, int year) {
		// Writes the picked date into edtDate as zero-padded day/month/year plus a trailing space,
		// with the month shifted from zero-based; for example day 5, month 2, year Y gives
		// "05/03/Y ". The report is not reloaded here; the next search sends the new date.
		mDay = day;
		mMonth = month;
		mYear = year;
		String sDay = String.valueOf(day);
		String sMonth = String.valueOf(mMonth + 1);
		if (mDay < 10) {
			sDay = "0" + sDay;
		}
		if ((mMonth + 1) < 10) {
			sMonth = "0" + sMonth;
		}
		this.edtDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
		this.edtDate.setText(new StringBuilder().append(sDay)
				.append("/").append(sMonth).append("/").append(mYear)
				.append(" "));
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int position, long id) {
		// A route change only records myRoute, and the new route takes effect on the next search
		// or status/list change. Comparing with indexSpTuyen skips repeated events for the same
		// position.
		if(spinner == spTuyen && spinner.getSelectedItemPosition() != indexSpTuyen) {
			indexSpTuyen = spTuyen.getSelectedItemPosition();
			// Mapping: position 0 (all) gives 0, Monday at position 1 gives 2, and so on up to
			// Saturday at 6, which gives 7; Sunday at 7 gives 1.
			switch (indexSpTuyen) {
				case 0:
					this.myRoute = 0;
					break;
				case 1:
					this.myRoute = 2;
					break;
				case 2:
					this.myRoute = 3;
					break;
				case 3:
					this.myRoute = 4;
					break;
				case 4:
					this.myRoute = 5;
					break;
				case 5:
					this.myRoute = 6;
					break;
				case 6:
					this.myRoute = 7;
					break;
				case 7:
					this.myRoute = 1;
					break;
				default:
					break;
			}

		} else if(spinner == spDisplayStatus) {
			// Reloads at once, taking the status code and display-list ksId from the loaded DTOs
			// at the spinners' current positions. A -1 position on either spinner means its list
			// has not loaded, so nothing is sent.
			if(spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
				mAuthTask = new ReportKPITask(ReportCTTBView.this, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
				mAuthTask.execute();
			}

		} else if(spinner == spDisplayList) {
			// Same immediate reload as for the status spinner, triggered by a display-list change.
			if(spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
				mAuthTask = new ReportKPITask(ReportCTTBView.this, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
				mAuthTask.execute();
			}
		}
	}

	/**
	* render layout
	*
	*/
	public void renderLayout() {
		// Clears first, so a missing or empty result leaves an empty table rather than stale rows.
		tbReportKPI.clearAllDataAndHeader();

		// Stops if the result, its data rows or its column definitions are missing, for example
		// when the server sent no data set.
		if (dto == null) {
			return;
		} else {
			if (dto == null || dto.dataResult == null) {
				return;
			} else {
				if (dto.dataResult.getResultData() == null) {
					return;
				} else {
					if (dto.dataResult.getResultDefinition() == null) {
						return;
					}
				}
			}
		}

		// Rows include the leading "REJECT" column that ReportKPITask inserted, so element 0 of
		// each row is the icon name.
		List<List<Object>> lst = dto.dataResult.getResultData();

		// The header and every row are built from the same column definitions so that cells line
		// up.
		ReportCTTBRow header = new ReportCTTBRow(this, dto.dataResult.getResultDefinition());
		header.renderHeader();
		initHeaderTable(tbReportKPI, header);

		for (int i = 0; i < lst.size(); i++) {
			List<Object> row = lst.get(i);
			ReportCTTBRow newRow = new ReportCTTBRow(this, dto.dataResult.getResultDefinition());
			newRow.renderCustom(row);

			if (i < lst.size()) {
					// Cells 0 and 1 get blue text and click handlers. Each handler carries the
					// row's customer, program, check date, location, approval flag, program id and
					// level id, looked up by column name so that column order does not matter.
					newRow.setTextBlue(0);
					newRow.setTextBlue(1);
					newRow.setOnclickEvent(0, dto.dataResult.getValByColName(i, "CUSTOMER_ID"), dto.dataResult.getValByColName(i, "SHORT_CODE"), dto.dataResult.getValByColName(i, "CUSTOMER_NAME"),dto.dataResult.getValByColName(i, "KS_NAME"),dto.dataResult.getValByColName(i, "CHECK_DATE"), 
											dto.dataResult.getValByColName(i, "LAT"), dto.dataResult.getValByColName(i, "LNG"), dto.dataResult.getValByColName(i, "CAN_APPROVE_DISPLAY"), dto.dataResult.getValByColName(i, "KS_ID"),
											dto.dataResult.getValByColName(i, "DISPLAY_LEVEL_ID"));
					newRow.setOnclickEvent(1, dto.dataResult.getValByColName(i, "CUSTOMER_ID"), dto.dataResult.getValByColName(i, "SHORT_CODE"), dto.dataResult.getValByColName(i, "CUSTOMER_NAME"),dto.dataResult.getValByColName(i, "KS_NAME"),dto.dataResult.getValByColName(i, "CHECK_DATE"), 
											dto.dataResult.getValByColName(i, "LAT"), dto.dataResult.getValByColName(i, "LNG"), dto.dataResult.getValByColName(i, "CAN_APPROVE_DISPLAY"), dto.dataResult.getValByColName(i, "KS_ID"),
											dto.dataResult.getValByColName(i, "DISPLAY_LEVEL_ID"));
			}
			tbReportKPI.addRow(newRow);
		}
	}

	/**
	 *
	 * @param param
	 */
	public void gotoListAlbumUserView(ReportBaseRow.ReportBaseParam param) {
		// Builds a CustomerDTO from the row values and switches to the album list through
		// SaleController. A customerId that is not numeric throws in Long.parseLong, which is
		// caught, so no switch happens.
		try {
			Bundle args = new Bundle();

			CustomerDTO customer = new CustomerDTO();
			customer.customerId = Long.parseLong(param.customerId);
			customer.customerCode = param.customerCode;
			customer.customerName = param.customerName;

			args.putSerializable("customerDTO", customer);
			args.putLong("routingId", 1L);
			args.putLong("cycleId", 1L);
			args.putBoolean("supervisor", true);
			args.putString("typeDisplay", param.displayValue);
			args.putString("createDate", param.createDate);

			handleSwitchFragment(args, ActionEventConstant.GO_TO_LIST_ALBUM_USER, SaleController.getInstance());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param param
	 */
	public void gotoDisplayListActivity(ReportBaseRow.ReportBaseParam param) {
		try {
			CustomerListItem aCustomerListItem = new CustomerListItem();
			// Copies the row's display value and customer id into a list item, and copies latitude
			// and longitude only when they are not empty strings.
			aCustomerListItem.displayValue = param.displayValue;

			aCustomerListItem.aCustomer.customerId = Long.parseLong(param.customerId);
			if (!param.lat.equals(""))
				aCustomerListItem.aCustomer.lat = Double.parseDouble(param.lat);
			if (!param.lng.equals(""))
				aCustomerListItem.aCustomer.lng = Double.parseDouble(param.lng);
			canApproveDisplay = param.canApproveDisplay;

			Intent intentListOrder = new Intent(parent, DisplayListActivity.class);
			intentListOrder.putExtra("ACTIVITY_SHOW_DISPLAY_LIST", "DisplayListActivity");

			intentListOrder.putExtra("customer_entity", aCustomerListItem);
			intentListOrder.putExtra("CAN_APPROVE_DISPLAY", canApproveDisplay);
			// "TBADHOC1" selects list type "1"; every other display value sends "2".
			if (param.displayValue.equals("TBADHOC1")) {
				intentListOrder.putExtra("DISPLAY_LIST_TYPE", "1");
			} else {
				intentListOrder.putExtra("DISPLAY_LIST_TYPE", "2");
			}

			startActivityForResult(intentListOrder, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

	/**
	 * show error
	 *
	 * @param modelEvent
	 * @return: void
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the progress dialog before the base class handles the error.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	public void getCustomerFromShop() {
		try {
			// Results go into lstStaffName and lstStaffId, and the task then calls
			// loadCustomerFromShop.
			mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, supervisorId);
			mCustomerFromShopTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	* loadCustomerFromShop
	*
	*/
	public void loadCustomerFromShop() {
		String[] arrList = new String[lstStaffName.size()];
	}


	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
	}

	/**
	 * Month-picker callback registered with the parent. Unlike onDateSet below, it updates year,
	 * month, day, strDate and tvRptDate and then reloads the report.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			final Calendar c = Calendar.getInstance();
			// Calendar.set changes only the date fields; the time of day stays, but only the date
			// part is formatted.
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			tvRptDate.setText(new StringBuilder().append((month + 1)).append("/").append(year).append(
					" "));

			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			getReportKPI();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on edtDate opens the parent's picker seeded with the field's current text, with
		// this fragment as the callback. Returning true consumes the event, so the field does not
		// handle the touch itself.
		if (v == edtDate) {
			parent.showDatePickerDialog(edtDate.getText().toString(), true, this);
		}
		return true;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Picker order is year, month, day, while updateDate takes day, month, year.
		updateDate(day, month, year);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			// While visible, resetting the stored positions to -1 makes the next spinner selection
			// count as a change.
			if (this.isVisible()) {
				indexSPShop = -1;
				indexSpNVBH = -1;
				indexSpTuyen = -1;
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the current status and display-list filters when both spinners have a selection;
		// otherwise falls back to getReportKPI, which shows its own loading dialog.
		if (v == btnSearch) {
			// the status and program lists may not be loaded yet
			if (spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
				parent.showLoadingDialog();
				mAuthTask = new ReportKPITask(ReportCTTBView.this, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
				mAuthTask.execute();
			} else {
				getReportKPI();
			}
		}
	}

	/**
	 *
	 * @param data
	 */
	public void gotoDetailReport(ReportBaseRow.ReportBaseParam data) {

	}

	/**
	 * Filter values are copied into final fields at construction, so later filter changes in the
	 * fragment do not affect a request already running; only the date is read from edtDate when
	 * the task runs.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;

		private final long staffId;

		private final long myStaffId;

		private final long myRoute;

		private final String statusCode;

		/**
		 * Sent as p4. Callers pass a display-list ksId, or an empty string for an unfiltered load.
		 */
		private final String ksName;

		/**
		 * The fragment to render into; its own parent field is the hosting activity, used below as
		 * parent.parent.
		 */
		private final ReportCTTBView parent;

		ReportKPITask(ReportCTTBView parent, long shopId, long staffId, long myStaffId, long myRoute, String statusCode, String ksName) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.myStaffId = myStaffId;
			this.myRoute = myRoute;
			this.statusCode = statusCode;
			this.ksName = ksName;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);
				// Trimming drops the trailing space that updateDate appends.
				final String date = edtDate.getText().toString().trim();
				// The body is one MESSAGE naming the server procedure plus one PARAMS object: p1
				// shop, p2 and p3 staff, p4 display-list id, p5 route, p6 status code, p7 date.
				String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_staff_display\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + ksName + "\",\"p5\":\"" + myRoute +  "\",\"p6\":\"" + statusCode + "\",\"p7\":\"" + date + "\"}]}";
				ByteArrayEntity be = new ByteArrayEntity(str.getBytes("UTF-8"));
				httpPost.setEntity(be);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				Gson g = new Gson();
				// A null response or any status other than 200 counts as failure.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = response.getEntity();
					InputStream is = mEntity.getContent();
					Scanner sc = new Scanner(is);

					// Reads the body line by line and joins the lines without separators before
					// JSON parsing.
					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult kq = g.fromJson(s.toString(), MessageResult.class);
					if (kq == null)
						return false;
					//save data model
					dto = new ReportTableDTO();
					List<DataResult> lstDataResult = kq.getData();
					if (lstDataResult == null || lstDataResult.size() == 0) {
						return true;
					} else {
						// Only the first data set is used.
						dto.dataResult = lstDataResult.get(0);
					}

					// Adds a leading "REJECT" column definition. The loop below prepends a
					// matching value to every row, which keeps definitions and data aligned for
					// getValByColName.
					ColumnDefinition columnDefinition = new ColumnDefinition("REJECT", "VARCHAR", "Xóa", 0, "", 1, 60, "L");
					dto.dataResult.getResultDefinition().add(0, columnDefinition);

					List<Object> row = null;
					List<List<Object>> resultData = dto.dataResult.getResultData();
					for(int i = 0; i < resultData.size(); i++) {
						row = resultData.get(i);
						// Element 19 is read before the insert shifts the row. "0" there selects
						// "icon_not_delete"; any other value selects "icon_delete".
						if(row.get(19).toString().equals("0")) {
							row.add(0, "icon_not_delete");
						} else {
							row.add(0, "icon_delete");
						}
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
			// The loading dialog is closed whether or not the task succeeds. A failed request
			// shows an error message.
			if (success) {
				// render layout
				parent.renderLayout();
			} else {
				// The hosting activity serves as the Toast context.
				Toast.makeText(parent.parent, "Có lỗi xảy ra", Toast.LENGTH_SHORT).show();
			}
			parent.parent.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Fetches the staff list for a shop and supervisor and fills the fragment's two parallel staff
	 * lists.
	 */
	public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportCTTBView parent;
		private final long shopId;
		private final long supervisorId;

		CustomerFromShopTask(ReportCTTBView parent, long shopId, long supervisorId) {
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);

				// p1 is the shop and p2 the supervisor.
				String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + supervisorId + "\"}]}";
				ByteArrayEntity be = new ByteArrayEntity(str.getBytes("UTF-8"));
				httpPost.setEntity(be);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				Gson g = new Gson();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = response.getEntity();
					InputStream is = mEntity.getContent();
					Scanner sc = new Scanner(is);

					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult kq = g.fromJson(s.toString(), MessageResult.class);
					if (kq == null)
						return false;
					//save data model
					List<DataResult> lstDataResult = kq.getData();
					if (lstDataResult == null || lstDataResult.size() == 0) {
						return true;
					} else {
						List<List<Object>> lstResults = lstDataResult.get(0).getResultData();
						// The lists are cleared before refilling, so a repeated load replaces
						// entries rather than appending. Column 3 gives the name and column 0 the
						// id.
						lstStaffName.clear();
						lstStaffId.clear();
						for(int i = 0; i < lstResults.size(); i++) {
							lstStaffName.add(lstResults.get(i).get(3).toString());
							lstStaffId.add(lstResults.get(i).get(0).toString());
						}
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
					// On success the filled lists are handed to loadCustomerFromShop; a failure is
					// only printed.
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
	 * Loads the display-status choices with an empty parameter object and parses them with
	 * DisplayStatusListDTO.parseFromMessage.
	 */
	public class DisplaySaleStatusListTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportCTTBView parent;

		DisplaySaleStatusListTask(ReportCTTBView parent) {
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);

				String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.display_sale_status_list\", \"PARAMS\": [{}]}";
				ByteArrayEntity be = new ByteArrayEntity(str.getBytes("UTF-8"));
				httpPost.setEntity(be);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				Gson g = new Gson();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = response.getEntity();
					InputStream is = mEntity.getContent();
					Scanner sc = new Scanner(is);

					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult kq = g.fromJson(s.toString(), MessageResult.class);
					if (kq == null)
						return false;
					//save data model
					displayStatusListDTO = new DisplayStatusListDTO();
					displayStatusListDTO.parseFromMessage(kq);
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
			if (success) {
				// Names are copied in list order, so spinner position i matches lstDisplayStatus
				// entry i, whose statusCode the filter handlers send.
				String[] strStatusName = new String[displayStatusListDTO.lstDisplayStatus.size()];
				for(int i = 0; i < displayStatusListDTO.lstDisplayStatus.size(); i++) {
					strStatusName[i] = displayStatusListDTO.lstDisplayStatus.get(i).statusName;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent.parent,R.layout.simple_spinner_item, strStatusName);
				spDisplayStatus.setAdapter(adapter);
				// The progress dialog is closed only on success.
				parent.parent.closeProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Loads the display-list choices the same way, parsed by DisplayListDataDTO.parseFromMessage.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportCTTBView parent;

		DisplayListTask(ReportCTTBView parent) {
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);

				String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS3.display_list\", \"PARAMS\": [{}]}";
				ByteArrayEntity be = new ByteArrayEntity(str.getBytes("UTF-8"));
				httpPost.setEntity(be);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				Gson g = new Gson();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = response.getEntity();
					InputStream is = mEntity.getContent();
					Scanner sc = new Scanner(is);

					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult kq = g.fromJson(s.toString(), MessageResult.class);
					if (kq == null)
						return false;
					//save data model
					displayListDataDTO = new DisplayListDataDTO();
					displayListDataDTO.parseFromMessage(kq);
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
			if (success) {
				// Names are copied in list order, so spinner position i matches the lstDisplayList
				// entry whose ksId is sent as p4.
				String[] strDisplayName = new String[displayListDataDTO.lstDisplayList.size()];
				for(int i = 0; i < displayListDataDTO.lstDisplayList.size(); i++) {
					strDisplayName[i] = displayListDataDTO.lstDisplayList.get(i).ksName;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent.parent,R.layout.simple_spinner_item, strDisplayName);
				spDisplayList.setAdapter(adapter);
				parent.parent.closeProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * All three ids must be numeric strings; Long.parseLong throws otherwise, and no dialog
	 * appears. The parsed ids are kept in fields for the dialog's Yes button, and the question
	 * text travels in the message bundle.
	 */
	public void removeCustomerKsLevel(ReportBaseRow.ReportBaseParam p) {
		customerIdMessage = Long.parseLong(p.customerId);
		ksIdMessage = Long.parseLong(p.ksId);
		ksLevelIdMessage = Long.parseLong(p.ksLevelId);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		String title = "Bạn có chắc chắn muốn xóa?";
		bundle.putString("LOCATION_DISTANT_ERR", title);
		msg.setData(bundle);
		handleMsgDeleteCustomerKsLevel.sendMessage(msg);
	}

	/**
	 * These ids are held between the delete request and the confirmation; a second request before
	 * Yes overwrites them.
	 */
	private long customerIdMessage;
	private long ksIdMessage;
	private long ksLevelIdMessage;

	/**
	 * Shows the confirmation dialog in the fragment's activity, with the question text taken from
	 * the message's LOCATION_DISTANT_ERR entry.
	 */
	Handler handleMsgDeleteCustomerKsLevel = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String errmsg = bundle.getString("LOCATION_DISTANT_ERR");
				AlertDialog.Builder message = new AlertDialog.Builder(getActivity());
				message.setMessage(errmsg);

				message.setPositiveButton("yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes starts the delete with the fragment's current shop and staff and the
						// stored ids; No only dismisses the dialog.
						mRemoveCustomerKsLevelTask = new RemoveCustomerKsLevelTask(ReportCTTBView.this, shopId, staffId,
								customerIdMessage, ksIdMessage, ksLevelIdMessage);
						mRemoveCustomerKsLevelTask.execute();
					}
				});
				message.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				message.create().show();
			}

		}
	};

	/**
	 * Set while a delete is running; onPostExecute and onCancelled clear it.
	 */
	private RemoveCustomerKsLevelTask mRemoveCustomerKsLevelTask = null;

	/**
	 * Deletes one customer's program level on the server and, on success, reloads the report with
	 * the same filters.
	 */
	public class RemoveCustomerKsLevelTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;

		private final long staffId;

		private final long customerId;

		private final long ksId;

		private final long ksLevelId;

		private final ReportCTTBView parent;

		RemoveCustomerKsLevelTask(ReportCTTBView parent, long shopId, long staffId, long customerId, long ksId, long ksLevelId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.ksId = ksId;
			this.ksLevelId = ksLevelId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(url);
				// p1 is the shop, p2 the staff, p3 the customer, p4 the program and p5 the level.
				String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.remove_customer_ks_level\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":\"" + ksId + "\",\"p5\":\"" + ksLevelId + "\"}]}";
				ByteArrayEntity be = new ByteArrayEntity(str.getBytes("UTF-8"));
				httpPost.setEntity(be);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				Gson g = new Gson();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity mEntity = response.getEntity();
					InputStream is = mEntity.getContent();
					Scanner sc = new Scanner(is);

					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					is.close();
					sc.close();
					// Success needs HTTP 200 and a body that parses to a non-null MessageResult;
					// the result's contents are not examined.
					MessageResult kq = g.fromJson(s.toString(), MessageResult.class);
					if (kq == null)
						return false;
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
				mRemoveCustomerKsLevelTask = null;
				if (success) {
					Toast.makeText(getActivity(), "Xóa thành công", Toast.LENGTH_SHORT).show();
					// In this reload, shopId and staffId are the delete task's own copies, while
					// myStaffId, myRoute and the spinner positions are read from the fragment.
					if(spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
						mAuthTask = new ReportKPITask(parent, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
						mAuthTask.execute();
					} else {
						parent.getReportKPI();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			try {
				mRemoveCustomerKsLevelTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
