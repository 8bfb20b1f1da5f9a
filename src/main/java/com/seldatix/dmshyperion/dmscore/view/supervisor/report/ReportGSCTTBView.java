/*
 * Shows a supervisor report of display checks as a table, filtered by a chain of shop spinners, a
 * staff spinner, a route spinner, a display status, a display program and a single date. Each
 * server call is an AsyncTask that posts a JSON message to ServerPath.API_URL, parses the reply
 * with Gson into a MessageResult and stores the result in a fragment field; its onPostExecute then
 * updates spinners or the table on the UI thread. initView starts the shop chain (area, then
 * domain, then NPP) and the status and program lists, and onCreateView then loads the staff of the
 * current shopId. Selections update shopId, myStaffId and myRoute, which ReportKPITask sends
 * together with the date shown in edtDate; renderLayout then rebuilds the table from dto, and the
 * public goto methods open the album or display-list screens for a row's ReportBaseParam.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.FilterGlobalDTO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The fragment is its own listener for the search button, edtDate touches, the date picker opened
 * from edtDate and the spinners registered through PriUtils.
 */
public class ReportGSCTTBView extends BaseFragment implements OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {
	public int day;
	public int month;
	public int year;
	public String strDate;
	public ReportTableDTO dto;
	public DMSTableView tbReportKPI;
	private Button btnSearch;
	public TextView tvRptDate;
	public TextView tvProgress;
	public TextView tvSoldDate;
	public TextView tvPlanDate;
	/**
	 * Starts as the shop the logged-in user manages; the area, domain and NPP selections and the
	 * "params" argument overwrite it, and it is the shop sent to the staff list and report
	 * requests.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	/**
	 * staffId and supervisorId both start from the user's inherit id; staffId goes to the report
	 * as p2, while the salesperson picked in spNVBH is sent separately as myStaffId.
	 */
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	// Danh sach shop duoc chon
	public String[] mArrShopName;
	/**
	 * Filled only by renderSpShop from preferences, in step with mArrShopName, so one index gives
	 * both a shop's name and its id.
	 */
	public String[] mArrShopId;

	private ReportKPITask mAuthTask = null;
	private DisplayListTask mDisplayListTask = null;
	private DisplaySaleStatusListTask mDisplaySaleStatusListTask = null;
	/**
	 * Eight route choices for spTuyen: position 0 is the "all" string and positions 1 to 7 run
	 * from the Monday string to the Sunday string; onItemSelected turns the position into the code
	 * stored in myRoute.
	 */
	private String[] arrLineChoose = {StringUtil.getString(R.string.TEXT_ALL), StringUtil.getString(R.string.TEXT_MONDAY), StringUtil.getString(R.string.TEXT_TUESDAY), StringUtil.getString(R.string.TEXT_WEDNESDAY), StringUtil.getString(R.string.TEXT_THURSDAY), StringUtil.getString(R.string.TEXT_FRIDAY), StringUtil.getString(R.string.TEXT_SATURDAY), StringUtil.getString(R.string.TEXT_SUNDAY)};
	public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	/**
	 * Last seen positions of the shop, staff and route spinners; -1 means nothing chosen yet, so
	 * any real position counts as a change, while indexSpNVBH starting at 0 means the first staff
	 * entry is not treated as a change.
	 */
	private int indexSPShop = -1;
	private int indexSpNVBH = 0;
	private int indexSpTuyen = -1;
	private CustomerFromShopTask mCustomerFromShopTask;
	/**
	 * Parallel lists refilled by CustomerFromShopTask on its worker thread; loadCustomerFromShop
	 * shows the names and onItemSelected reads the id at the same position.
	 */
	List<String> lstStaffName = new ArrayList<String>();
	List<String> lstStaffId = new ArrayList<String>();
	/**
	 * Salesperson id sent as report p3; it stays 0 until the user picks a staff entry at a
	 * position different from indexSpNVBH, and renderSpShop sets it to -1.
	 */
	public long myStaffId = 0;
	// tuyen duoc chon
	public long myRoute;
	public int indexSelected = -1;
	public int indexStaffSelected = -1;
	private Spinner spDisplayStatus;
	private Spinner spDisplayList;

	public boolean isFirstLoad = false;
	private VNMEditTextClearable edtDate;
	private Spinner spArea;
	private Spinner spDomain;
	private Spinner spNPP;
	// search filter
	private static final int TYPE_SEARCH_FILTER_AREA =1;
	/**
	 * Values of typeSearch that FilterGlobalTask uses to choose which spinner a returned shop list
	 * fills; getApiFilterGlobal sets them from the type code, 1144 giving 1, 1145 giving 2 and
	 * 1146 giving 3.
	 */
	private static final int TYPE_SEARCH_FILTER_DOMAIN =2;
	private static final int TYPE_SEARCH_FILTER_ANPP =3;
	/**
	 * Latest reply of any FilterGlobalTask; every filter request shares it and replaces it when
	 * its background work finishes.
	 */
	FilterGlobalDTO filterGlobalDTOS;
	private FilterGlobalTask filterGlobalTask;
	/**
	 * Names and ids of each filter level in parallel arrays, replaced as a whole when a reply for
	 * that level arrives and null until then.
	 */
	private String[] arrNameArea;
	private int[] arrIdArea;
	private String[] arrNameDomain;
	private int[] arrIdDomain;
	private String[] arrNameNPP;
	private int[] arrIdNPP;
	/**
	 * Selected position in each filter spinner; the init methods restore it after setting a new
	 * adapter, and a change at a higher level resets the lower ones to 0.
	 */
	private int indexArea = 0;
	private int indexDomain = 0;
	private int indexNPP = 0;
	private Spinner spShop;
	private Spinner spTuyen;
	private Spinner spNVBH;
	// loai shop
	private int typeSearch = TYPE_SEARCH_FILTER_AREA;
	/**
	 * Last date chosen through updateDate, with mMonth zero-based as Calendar gives it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	// params
	public ReportBaseRow.ReportBaseParam p;
	/**
	 * Copied from the row's ReportBaseParam in gotoDisplayListActivity and passed on as the
	 * CAN_APPROVE_DISPLAY extra.
	 */
	private String canApproveDisplay;

	// chon thang bao cao
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// Registered with parent through setDatePopupListener in initView; it stores the picked
		// date with a zero-based month, shows it as month + 1 and year, keeps parent's dialog on
		// the same date and reloads the report without status or program filters.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			tvRptDate.setText((month + 1) + "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			getReportKPI();
		}
	};

	/**
	 * Factory that passes data as the fragment arguments; onCreate reads an optional
	 * ReportBaseParam stored under "params".
	 */
	public static ReportGSCTTBView getInstance(Bundle data){
		ReportGSCTTBView f = new ReportGSCTTBView();
		f.setArguments(data);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// Without a "params" entry p stays null, and initView then defaults the date to the
			// first day of the current month.
			if (bundle.getSerializable("params") != null) {
				this.p = (ReportBaseRow.ReportBaseParam) bundle.getSerializable("params");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated first and handed to BaseFragment.onCreateView, and the view it
		// returns is the one initView searches for controls.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_gs_cttb, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName("Báo cáo chương trình trưng bày");
		initView(view);
		// The staff list is requested with the shopId set by initView, before any NPP is chosen;
		// each NPP selection requests it again.
		initSpNVBH();
		return view;
	}

	/**
	 * Runs once from onCreateView; an exception anywhere stops the remaining setup and is only
	 * printed.
	 */
	public void initView(View v) {
		try {
			tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);
			tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
			tvRptDate.setVisibility(View.GONE);
			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});
			// single date
			edtDate = (VNMEditTextClearable) v.findViewById(R.id.edtDate);
			edtDate.setIsHandleDefault(false);
			// Touches on edtDate go to onTouch, which opens the date picker; the text starts as
			// DateUtils.getCurrentDate and ReportKPITask reads it as p7.
			edtDate.setOnTouchListener(this);
			edtDate.setText(DateUtils.getCurrentDate());

			btnSearch = (Button) v.findViewById(R.id.btSearch);
			btnSearch.setOnClickListener(this);

			spArea = (Spinner) v.findViewById(R.id.spArea);
			PriUtils.getInstance().setOnItemSelectedListener(spArea, this);
			// An area change resets the domain and NPP positions to 0, makes the area's id the
			// current shopId and requests that area's domains; picking the same position again
			// does nothing.
			spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (indexArea != position) {
						indexNPP = 0;
						indexDomain = 0;
						indexArea = position;
						shopId = arrIdArea[indexArea];
						typeSearch = TYPE_SEARCH_FILTER_DOMAIN;
						// getApiFilterGlobal also sets typeSearch from the code, so the reply
						// fills the domain arrays, and FilterGlobalTask then chains the NPP
						// request under the same area id.
						getApiFilterGlobal(shopId, 1145);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spDomain = (Spinner) v.findViewById(R.id.spDomain);
			PriUtils.getInstance().setOnItemSelectedListener(spDomain, this);
			spDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A domain change moves spNPP back to its first entry and requests the NPP
					// list under the new domain id.
					if (indexDomain != position) {

						indexDomain = position;
						indexNPP = 0;
						spNPP.setSelection(0);
						shopId = arrIdDomain[indexDomain];
						typeSearch = TYPE_SEARCH_FILTER_ANPP;
						getApiFilterGlobal(shopId, 1146);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

	
			spNPP = (Spinner) v.findViewById(R.id.spNPP);
			PriUtils.getInstance().setOnItemSelectedListener(spNPP, this);
			spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Unlike the other two listeners, this one reloads the staff list on every
					// selection, including a repeat of the same position, so each new NPP adapter
					// also refreshes spNVBH.
					if (indexNPP != position) {
						indexNPP = position;
						shopId = arrIdNPP[indexNPP];
					}
					initSpNVBH();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Starts the filter chain with the shopId known at this point, so a shop from "params"
			// set just below is not used for this first request; FilterGlobalTask then asks for
			// domains and NPPs under the same shop.
			getApiFilterGlobal(shopId, 1144);

			// A passed-in ReportBaseParam restores date, shop and staff; otherwise the date
			// defaults to day 1 of the current month, with strDate formatted as dd/MM/yyyy.
			if(p != null){
				this.year = p.year;
				this.month = p.month;
				this.day = p.day;
				this.strDate = p.strDate;
				this.shopId = p.shopId;
				this.staffId = p.staffId;
			}else{
				Calendar c = Calendar.getInstance();
				this.year = c.get(Calendar.YEAR);
				this.month = c.get(Calendar.MONTH);
				c.set(Calendar.DAY_OF_MONTH,1);
				this.strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
				this.day = 1;
			}

			// Calendar months are zero-based, so month 0 is shown as "1/" followed by the year.
			tvRptDate.setText((this.month + 1) + "/" + this.year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(this.year, this.month, this.day);
			}
			spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spNV, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHNV);
			PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this);
			spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spTuyen, PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
			PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);
			SpinnerAdapter adapterTyen = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrLineChoose);
			spTuyen.setAdapter(adapterTyen);
			spTuyen.setSelection(indexSpTuyen);

			spDisplayStatus = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spDisplayStatus, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TRANGTHAI);
			PriUtils.getInstance().setOnItemSelectedListener(spDisplayStatus, this);
			spDisplayList = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spDisplayList, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TRANGTHAI);
			PriUtils.getInstance().setOnItemSelectedListener(spDisplayList, this);
			// The status and program lists load in parallel; the filtered report request needs a
			// position in both spinners, so it can only go out once both lists have arrived.
			mDisplaySaleStatusListTask = new DisplaySaleStatusListTask(this);
			mDisplaySaleStatusListTask.execute((Void) null);

			mDisplayListTask = new DisplayListTask(this);
			mDisplayListTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * danh sach nhan vien ban hang
	 */
	private void initSpNVBH() {
		// Only starts the request for the current shopId; CustomerFromShopTask calls
		// loadCustomerFromShop when the reply arrives.
		getCustomerFromShop();

	}

	private void initSpArea() {
		// An empty array leaves the previous adapter in place; initSpDomain and initSpNPP below
		// work the same way for their own arrays and positions.
		if (arrNameArea.length != 0) {
			SpinnerAdapter adapterShop = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameArea);
			spArea.setAdapter(adapterShop);
			spArea.setSelection(indexArea);
		}
	}
	private void initSpDomain() {
		if (arrNameDomain.length != 0) {
			SpinnerAdapter adapterShop = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameDomain);
			spDomain.setAdapter(adapterShop);
			spDomain.setSelection(indexDomain);
		}
	}
	private void initSpNPP() {
		if (arrNameNPP.length != 0) {
			SpinnerAdapter adapterShop = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrNameNPP);
			spNPP.setAdapter(adapterShop);
			spNPP.setSelection(indexNPP);
		}
	}

	/**
	 * Lay bao cao trung bay theo shop va nhan vien
	 */
	public void getReportKPI() {

		try {
			// The loading dialog shown here is closed by ReportKPITask.onPostExecute whether the
			// request succeeds or not; the report goes out for the current shop, staff and route
			// with status "-1" and an empty program id.
			parent.showLoadingDialog();
			Bundle b = new Bundle();
			b.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
			b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());

		    this.mAuthTask = new ReportKPITask(this, shopId, staffId, myStaffId, myRoute, "-1", "");
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}

	/**
	 * Pads day and month to two digits and shows dd/MM/yyyy plus a trailing space; monthOfYear is
	 * zero-based, so day 5 and monthOfYear 0 give "05/01/" followed by the year. ReportKPITask
	 * trims the text, and the report is not reloaded here.
	 */
	public void updateDate(int dayOfMonth, int monthOfYear, int year) {
		mDay = dayOfMonth;
		mMonth = monthOfYear;
		mYear = year;
		String strDay = String.valueOf(dayOfMonth);
		String strMonth = String.valueOf(mMonth+1);
		if (mDay < 10) {
			strDay = "0" + strDay;
		}

		if((mMonth+1) < 10) {
			strMonth = "0"+strMonth;
		}
		edtDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
		edtDate.setText(strDay + "/" + strMonth + "/" + mYear + " ");
	}

	@Override
	public void onClick(View v) {
		// The search button sends the NPP at the selected spNPP position instead of the shopId
		// field, with the chosen status code and program ksId; nothing happens until the NPP ids,
		// both DTOs and valid positions exist, and no loading dialog is shown.
		if(v == btnSearch && arrIdNPP != null && displayStatusListDTO != null && displayListDataDTO != null
				&& spNPP.getSelectedItemPosition() >= 0 && spNPP.getSelectedItemPosition() < arrIdNPP.length
				&& spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0){
			this.mAuthTask = new ReportKPITask(this, arrIdNPP[spNPP.getSelectedItemPosition()], staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
			mAuthTask.execute((Void) null);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// A changed shop position clears the staff and route choices so the next picks in those
		// spinners count as changes.
		if (adapterView == spShop) {
			if (indexSPShop != spShop.getSelectedItemPosition()) {
				indexSpNVBH = 0;
				indexSpTuyen = -1;
				spNVBH.setSelection(-1);
				spTuyen.setSelection(-1);
			}
		} else if (adapterView == spNVBH) {
			// Names and ids were filled in step, so the id at the selected position belongs to the
			// shown name; with ids 10, 11 and 12, position 2 sets myStaffId to 12. The report is
			// not reloaded until another filter changes or search is pressed.
			String[] stockFromId = new String[lstStaffId.size()];
			stockFromId = lstStaffId.toArray(stockFromId);
			if (stockFromId.length > 0) {
				if (indexSpNVBH != spNVBH.getSelectedItemPosition()) {
					// indexSpTuyen takes the route spinner's current position so that re-selecting
					// that route does not count as a change.
					indexSpTuyen = spTuyen.getSelectedItemPosition();
					spTuyen.setSelection(indexSpTuyen);
					indexSpNVBH = spNVBH.getSelectedItemPosition();
					indexStaffSelected = spNVBH.getSelectedItemPosition();
					myStaffId = Long.parseLong(stockFromId[indexStaffSelected]);
				}
			}
		} else if (adapterView == spTuyen) {
			// Position 0 gives route 0, positions 1 to 6 give 2 to 7, and position 7 gives 1, so
			// position 1 sends 2 and position 7 sends 1. The report is then reloaded, with status
			// and program filters only when both of those spinners have a selection.
			if (adapterView.getSelectedItemPosition() != indexSpTuyen) {
				switch (spTuyen.getSelectedItemPosition()) {
				case 0:
					myRoute = 0;
					break;
				case 1:
					// thu hai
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

 				indexSpTuyen = spTuyen.getSelectedItemPosition();
				if (spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
					this.mAuthTask = new ReportKPITask(this, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
					mAuthTask.execute((Void) null);
				} else {
					this.mAuthTask = new ReportKPITask(this, shopId, staffId, myStaffId, myRoute, "-1", "");
					mAuthTask.execute((Void) null);
				}

			}

		} else if (adapterView == spDisplayStatus) {
			// A new status or program reloads the report with both current values; until both
			// lists have loaded, a selection in one of them sends nothing.
			if (spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
				this.mAuthTask = new ReportKPITask(this, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
				mAuthTask.execute((Void) null);
			}
		} else if (adapterView == spDisplayList) {
			if (spDisplayStatus.getSelectedItemPosition() >= 0 && spDisplayList.getSelectedItemPosition() >= 0) {
				this.mAuthTask = new ReportKPITask(this, shopId, staffId, myStaffId, myRoute, displayStatusListDTO.lstDisplayStatus.get(spDisplayStatus.getSelectedItemPosition()).statusCode, displayListDataDTO.lstDisplayList.get(spDisplayList.getSelectedItemPosition()).ksId);
				mAuthTask.execute((Void) null);
			}
		} else if (adapterView == spNPP) {
			// Same handling as the NPP listener in initView, including the staff reload on every
			// selection.
			if (indexNPP != spNPP.getSelectedItemPosition()) {
				indexNPP = spNPP.getSelectedItemPosition();
				shopId = arrIdNPP[indexNPP];
			}
			initSpNVBH();
		} else if (adapterView == spArea) {
			// Same handling as the area listener in initView.
			if (indexArea != spArea.getSelectedItemPosition()) {
				indexNPP = 0;
				indexDomain=0;
				indexArea = spArea.getSelectedItemPosition();
				shopId = arrIdArea[indexArea];
				typeSearch = TYPE_SEARCH_FILTER_DOMAIN;
				getApiFilterGlobal(shopId,1145);
			}
	    }else if (adapterView == spDomain) {
			// Same handling as the domain listener in initView.
			if (indexDomain != spDomain.getSelectedItemPosition()) {
				indexDomain = spDomain.getSelectedItemPosition();
				spNPP.setSelection(0);
				shopId = arrIdDomain[indexDomain];
				typeSearch = TYPE_SEARCH_FILTER_ANPP;
				getApiFilterGlobal(shopId,1146);
			}
	    }

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	public void renderLayout() {
		// Clearing first means a reply without a result, data or column definitions leaves the
		// table empty.
		tbReportKPI.clearAllDataAndHeader();
		
		if (dto != null && (dto == null || dto.dataResult != null)) {
			if (dto.dataResult.getResultData() == null) {
				return;
			}
			if (dto.dataResult.getResultDefinition() == null) {
				return;
			}
			List<List<Object>> data = dto.dataResult.getResultData();
		
			
			// One header row is built from the column definitions, then one row per data row;
			// cells 0 and 1 are shown in blue and given the customer, program, check date,
			// location, approval, program id and display level values looked up by column name at
			// that row index.
			ReportGSCTTBRow headRow = new ReportGSCTTBRow(this, dto.dataResult.getResultDefinition());
			headRow.renderHeader();
			initHeaderTable(tbReportKPI, headRow);
			for (int i = 0; i < data.size(); i++) {
				List<Object> list = data.get(i);
				ReportGSCTTBRow row = new ReportGSCTTBRow(this, dto.dataResult.getResultDefinition());
				row.render(list);
				if (i < data.size()) {
					row.setTextBlue(0);
					row.setTextBlue(1);
					row.setOnclickEvent(0, dto.dataResult.getValByColName(i, "CUSTOMER_ID"), dto.dataResult.getValByColName(i, "SHORT_CODE"), dto.dataResult.getValByColName(i, "CUSTOMER_NAME"), dto.dataResult.getValByColName(i, "KS_NAME"), dto.dataResult.getValByColName(i, "CHECK_DATE"), dto.dataResult.getValByColName(i, "LAT"), dto.dataResult.getValByColName(i, "LNG"), dto.dataResult.getValByColName(i, "CAN_APPROVE_DISPLAY"),dto.dataResult.getValByColName(i, "KS_ID"),dto.dataResult.getValByColName(i, "DISPLAY_LEVEL_ID"));
					row.setOnclickEvent(1, dto.dataResult.getValByColName(i, "CUSTOMER_ID"), dto.dataResult.getValByColName(i, "SHORT_CODE"), dto.dataResult.getValByColName(i, "CUSTOMER_NAME"), dto.dataResult.getValByColName(i, "KS_NAME"), dto.dataResult.getValByColName(i, "CHECK_DATE"), dto.dataResult.getValByColName(i, "LAT"), dto.dataResult.getValByColName(i, "LNG"), dto.dataResult.getValByColName(i, "CAN_APPROVE_DISPLAY"),dto.dataResult.getValByColName(i, "KS_ID"),dto.dataResult.getValByColName(i, "DISPLAY_LEVEL_ID"));
				}

				tbReportKPI.addRow(row);
			}
		}
	}

	public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {

	}

	/**
	 * Opens the album screen for the row's customer through SaleController, with routingId and
	 * cycleId fixed at 1, the supervisor flag set and displayValue and createDate passed on; a
	 * non-numeric customerId throws in parseLong and the catch only prints it, so nothing opens.
	 */
	public void gotoListAlbumUserView(ReportBaseRow.ReportBaseParam p) {
		try {
			Bundle b = new Bundle();
			CustomerDTO dtoc = new CustomerDTO();
			dtoc.customerId = Long.parseLong(p.customerId);
			dtoc.customerCode = p.customerCode;
			dtoc.customerName = p.customerName;
			b.putSerializable("customerDTO", dtoc);
			b.putLong("routingId", 1);
			b.putLong("cycleId", 1);		
			b.putBoolean("supervisor",true);
			b.putString("typeDisplay", p.displayValue);
			b.putString("createDate", p.createDate);
			handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_ALBUM_USER, SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Starts DisplayListActivity for the row's customer with request code 1; lat and lng are
     * parsed only when non-empty, so an empty value leaves the CustomerListItem's own coordinates.
     */
    public void gotoDisplayListActivity(ReportBaseRow.ReportBaseParam p){
	    try{
	        CustomerListItem customerDTO = new CustomerListItem();
            customerDTO.displayValue = p.displayValue;
            customerDTO.aCustomer.customerId = Long.parseLong(p.customerId);
            if(!p.lat.equals("")){
                customerDTO.aCustomer.lat = Double.parseDouble(p.lat);
            }
            if(!p.lng.equals("")){
                customerDTO.aCustomer.lng = Double.parseDouble(p.lng);
            }
		    this.canApproveDisplay = p.canApproveDisplay;

            Intent i = new Intent(parent, DisplayListActivity.class);
            i.putExtra("ACTIVITY_SHOW_DISPLAY_LIST", "DisplayListActivity");
            i.putExtra("customer_entity", customerDTO);
		    i.putExtra("CAN_APPROVE_DISPLAY", canApproveDisplay);

		    // Only a displayValue of exactly TBADHOC1 sends list type "1"; any other value sends
		    // "2", and a null displayValue throws, which the catch turns into no launch.
		    if(p.displayValue.equals("TBADHOC1")){
			    i.putExtra("DISPLAY_LIST_TYPE", "1");
		    } else {
			    i.putExtra("DISPLAY_LIST_TYPE", "2");
		    }
            startActivityForResult(i, 1);

	    } catch (Exception e){
	        e.printStackTrace();
        }
    }

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// The progress dialog is closed before BaseFragment handles the error.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	public void renderSpShop() {
		// Fills spShop from the shop names and ids saved in preferences, selects the first, makes
		// its id the current shopId and sets myStaffId to -1; a non-numeric id is caught after the
		// selection, leaving shopId unchanged.
		try {
			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			// lay danh sach shopid
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
			SpinnerAdapter adapterShop = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapterShop);
			indexSelected = 0;
			spShop.setSelection(indexSelected);
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			myStaffId = -1;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Fetches the display programs with an empty parameter object; onPostExecute shows their
     * ksName values in list order, so a spinner position indexes lstDisplayList directly.
     */
    public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportGSCTTBView parent;

		DisplayListTask(ReportGSCTTBView fragment) {
			this.parent = fragment;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS3.display_list\", \"PARAMS\": [{}]}";
				httpPost.setEntity(new ByteArrayEntity(jsonString.getBytes("UTF-8")));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				// A status other than 200, a null Gson result or an exception returns false, which
				// leaves spDisplayList as it was and does not close the progress dialog.
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream responseRaw = httpResponse.getEntity().getContent();
					// The body is read line by line and joined without separators before Gson
					// parses it.
					Scanner scan = new Scanner(responseRaw);
					while (scan.hasNext()) {
						s.append(scan.nextLine());
					}
					responseRaw.close();
					scan.close();
					MessageResult mr;
					mr = new Gson().fromJson(s.toString(), MessageResult.class);
					if (mr == null) {
						return false;
					}

                    displayListDataDTO = new DisplayListDataDTO();
                    displayListDataDTO.parseFromMessage(mr);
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
                String[] str = new String[displayListDataDTO.lstDisplayList.size()];
                for (int i = 0; i < displayListDataDTO.lstDisplayList.size(); i++) {
                    str[i] = displayListDataDTO.lstDisplayList.get(i).ksName;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent.parent, R.layout.simple_spinner_item, str);
                spDisplayList.setAdapter(adapter);
                parent.parent.closeProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * A code other than the three listed keeps the previous typeSearch. The reply is sorted by the
	 * fragment's typeSearch when it arrives, not by the task's own code, so a later request
	 * decides which level an earlier, still running one fills.
	 */
	private void getApiFilterGlobal(final long shopId,final int shopTypeId) {
		if (shopTypeId ==1145 ){
			typeSearch=2;
		}
		if (shopTypeId == 1144){
			typeSearch=1;
		}
		if (shopTypeId == 1146){
			typeSearch=3;
		}
		filterGlobalTask = new FilterGlobalTask(this,
				GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),shopId, shopTypeId);
		filterGlobalTask.execute((Void) null);
	}
	/**
	 * Posts the user's inherit id, a parent shop id and a type code as p1 to p3, and keeps the
	 * parsed shop list in filterGlobalDTOS.
	 */
	public class FilterGlobalTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportGSCTTBView parent;
		private final long shopId;
		private final int staffId;
		private final int shopTypeId;
		FilterGlobalTask(ReportGSCTTBView fragment, int staffId, long shopId,int shopTypeId) {
			this.parent = fragment;
			this.shopId = shopId;
			this.staffId = staffId;
			this.shopTypeId = shopTypeId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);
				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.shop_list_by_type2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + shopId
						+ "\",\"p3\":\"" + shopTypeId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(jsonString.getBytes("UTF-8")));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream responseRaw = httpResponse.getEntity().getContent();
					Scanner scan = new Scanner(responseRaw);
					while (scan.hasNext()) {
						s.append(scan.nextLine());
					}
					responseRaw.close();
					scan.close();
					MessageResult mr;
					mr = new Gson().fromJson(s.toString(), MessageResult.class);
					// filterGlobalDTOS is replaced before the null check, so the shared field
					// changes even when the task then returns false.
					filterGlobalDTOS = new FilterGlobalDTO();
					filterGlobalDTOS.parseFromMessage(mr);
					if (mr == null) {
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
			// An empty shop list changes nothing; otherwise the names and ids go into the arrays
			// of the level named by typeSearch and that spinner is rebuilt.
			if (success) {
				if (filterGlobalDTOS.lsFG.size() > 0) {
					if (typeSearch == TYPE_SEARCH_FILTER_AREA){
						arrNameArea = new String[filterGlobalDTOS.lsFG.size()];
						arrIdArea = new int[filterGlobalDTOS.lsFG.size()];
						for (int i = 0; i < filterGlobalDTOS.lsFG.size(); i++) {
							arrNameArea[i] = filterGlobalDTOS.lsFG.get(i).name;
							arrIdArea[i] = filterGlobalDTOS.lsFG.get(i).id;
						}
						initSpArea();
					}else if (typeSearch==TYPE_SEARCH_FILTER_DOMAIN){
						arrNameDomain = new String[filterGlobalDTOS.lsFG.size()];
						arrIdDomain = new int[filterGlobalDTOS.lsFG.size()];

						for (int i = 0; i < filterGlobalDTOS.lsFG.size(); i++) {
							arrNameDomain[i] = filterGlobalDTOS.lsFG.get(i).name;
							arrIdDomain[i] = filterGlobalDTOS.lsFG.get(i).id;
						}
						initSpDomain();
					} else if(typeSearch==TYPE_SEARCH_FILTER_ANPP) {
						arrNameNPP = new String[filterGlobalDTOS.lsFG.size()];
						arrIdNPP = new int[filterGlobalDTOS.lsFG.size()];
						for (int i = 0; i < filterGlobalDTOS.lsFG.size(); i++) {
							arrNameNPP[i] = filterGlobalDTOS.lsFG.get(i).name;
							arrIdNPP[i] = filterGlobalDTOS.lsFG.get(i).id;
						}
						initSpNPP();
					}


					  // shopId here is the task's own field, so the next level is requested under
					  // the same parent: a domain reply triggers the NPP request, and an area
					  // reply triggers the domain request only while arrNameDomain is still null,
					  // so on the first load the managed shop is sent for all three levels.
					  if (typeSearch==TYPE_SEARCH_FILTER_DOMAIN){
						getApiFilterGlobal(shopId,1146);
					}
					if (arrNameDomain==null && typeSearch==TYPE_SEARCH_FILTER_AREA){
						getApiFilterGlobal(shopId,1145);
					}


				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

    /**
     * Same request pattern as DisplayListTask for the status list; onPostExecute shows statusName
     * values in list order, so a position picks the statusCode sent as report p6.
     */
    public class DisplaySaleStatusListTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportGSCTTBView parent;

		DisplaySaleStatusListTask(ReportGSCTTBView fragment) {
			this.parent = fragment;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.display_sale_status_list\", \"PARAMS\": [{}]}";
				httpPost.setEntity(new ByteArrayEntity(jsonString.getBytes("UTF-8")));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream responseRaw = httpResponse.getEntity().getContent();
					Scanner scan = new Scanner(responseRaw);
					while (scan.hasNext()) {
						s.append(scan.nextLine());
					}
					responseRaw.close();
					scan.close();
					MessageResult mr;
					mr = new Gson().fromJson(s.toString(), MessageResult.class);
					if (mr == null) {
						return false;
					}

                    displayStatusListDTO = new DisplayStatusListDTO();
                    displayStatusListDTO.parseFromMessage(mr);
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
                String[] str = new String[displayStatusListDTO.lstDisplayStatus.size()];
                for (int i = 0; i < displayStatusListDTO.lstDisplayStatus.size(); i++) {
                    str[i] = displayStatusListDTO.lstDisplayStatus.get(i).statusName;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent.parent, R.layout.simple_spinner_item, str);
                spDisplayStatus.setAdapter(adapter);
                parent.parent.closeProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Keeps the shop, staff, salesperson, route, status code and program id given when it is
	 * built; callers pass the program's ksId into the field named ksName, which is sent as p4.
	 * Only the date is read at run time.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long myStaffId;
		private final long myRoute;
		private final String statusCode;
		private final String ksName;

		private final ReportGSCTTBView parent;

		ReportKPITask(ReportGSCTTBView fragment, long shopId, long staffId, long myStaffId, long myRoute, String statusCode, String ksName) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.myStaffId = myStaffId;
			this.myRoute = myRoute;
			this.statusCode = statusCode;
			this.ksName = ksName;

			this.parent = fragment;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);

				// edtDate is read when the background work starts, trimmed of the trailing space
				// updateDate adds.
				String displayDate = edtDate.getText().toString().trim();

				// Report Staff Display Api Params
				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_DISPLAY.rpt_staff_display\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + myStaffId + "\",\"p4\":\"" + ksName + "\",\"p5\":\"" + myRoute + "\",\"p6\":\"" + statusCode + "\",\"p7\":\"" + displayDate + "\"}]}";

				httpPost.setEntity(new ByteArrayEntity(jsonString.getBytes("UTF-8")));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream responseRaw = httpResponse.getEntity().getContent();
					Scanner scan = new Scanner(responseRaw);
					while (scan.hasNext()) {
						s.append(scan.nextLine());
					}
					responseRaw.close();
					scan.close();
					MessageResult mr;
					mr = new Gson().fromJson(s.toString(), MessageResult.class);
					if (mr == null) {
						return false;
					}
					dto = new ReportTableDTO();
					List<DataResult> data = mr.getData();
					// A missing or empty data list still counts as success with dto.dataResult
					// left null, so renderLayout clears the table and draws nothing; only the
					// first DataResult is used.
					if (data == null || (data != null && data.size() == 0)) {
						return true;
					}
					DataResult saveProblem = data.get(0);
					dto.dataResult = saveProblem;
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
				parent.renderLayout();
			}
			// The progress dialog is closed on failure too.
			parent.parent.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Lay danh sach nhan vien cua shop
	 */
	public void getCustomerFromShop() {
		try {
			// Each call starts a new task and mCustomerFromShopTask keeps only the latest; an
			// earlier one still refills the shared staff lists when it finishes.
			mCustomerFromShopTask = new CustomerFromShopTask(this, shopId, supervisorId);
			mCustomerFromShopTask.execute((Void) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * nap lai spinner nhan vien ban hang
	 */
	public void loadCustomerFromShop() {
		// Rebuilds spNVBH from lstStaffName and selects position 0; since indexSpNVBH starts at 0,
		// that first selection leaves myStaffId unchanged.
		String[] str = new String[lstStaffName.size()];
		spNVBH.setAdapter(null);
		SpinnerAdapter adapterStockFrom = new SpinnerAdapter(parent, R.layout.simple_spinner_item, lstStaffName.toArray(str));
		spNVBH.setAdapter(adapterStockFrom);
		indexStaffSelected = 0;
		spNVBH.setSelection(indexStaffSelected);
	}

	public class CustomerFromShopTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long supervisorId;
		private final ReportGSCTTBView parent;

		CustomerFromShopTask(ReportGSCTTBView fragment, long shopId, long supervisorId) {
			this.shopId = shopId;
			this.supervisorId = supervisorId;
			this.parent = fragment;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + supervisorId + "\"}]}";

				httpPost.setEntity(new ByteArrayEntity(jsonString.getBytes("UTF-8")));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder s = new StringBuilder();
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream responseRaw = httpResponse.getEntity().getContent();
					Scanner scan = new Scanner(responseRaw);
					while (scan.hasNext()) {
						s.append(scan.nextLine());
					}
					responseRaw.close();
					scan.close();
					MessageResult mr;
					mr = new Gson().fromJson(s.toString(), MessageResult.class);
					if (mr == null) {
						return false;
					}

					// An empty reply returns true without clearing the lists, so the previous
					// staff are shown again; otherwise column 3 of each row becomes the name and
					// column 0 the id.
					List<DataResult> data = mr.getData();
					if (data == null || (data != null && data.size() == 0)) {
						return true;
					}
					DataResult savedata = data.get(0);
					List<List<Object>> resultData = savedata.getResultData();
					lstStaffName.clear();
					lstStaffId.clear();
					for (int i = 0; i < resultData.size(); i++) {
						lstStaffName.add(resultData.get(i).get(3).toString());
						lstStaffId.add(resultData.get(i).get(0).toString());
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
					parent.loadCustomerFromShop();
				} else {
					// On failure only a message is printed and the staff spinner keeps its old
					// entries.
					System.out.println("Có lỗi xảy ra");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}


	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each touch event on edtDate opens the picker with the field's text as start date and
		// this fragment as listener, and returning true consumes the event.
		if (v == edtDate) {
			parent.showDatePickerDialog(edtDate.getText().toString(), true, this);
		}
		return true;
	}
	/**
	 * A picked date only updates edtDate through updateDate; the report waits for the next search
	 * or filter change.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateDate(dayOfMonth, monthOfYear, year);
	}
	/**
	 * broadcast 169: dat lai cac vi tri da chon khi dang hien thi
	 */
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		// While the view is visible, a refresh resets the remembered shop, staff and route
		// positions to -1 so the next selection in those spinners is handled as a change; other
		// actions go to BaseFragment.
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (this.isVisible()) {
				this.indexSPShop = -1;
				this.indexSpNVBH = -1;
				this.indexSpTuyen = -1;
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}


    /**
     * Both are set on a worker thread by their loading tasks and stay null until those succeed,
     * which the search button checks before reading them.
     */
    DisplayStatusListDTO displayStatusListDTO = null;
    DisplayListDataDTO displayListDataDTO = null;
}
