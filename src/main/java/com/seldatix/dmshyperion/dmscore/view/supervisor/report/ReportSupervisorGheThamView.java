/*
 * Shows a monthly visit report table for one shop, route day and month, fetched from the server.
 * onCreate keeps any "params" passed in. initView sets up the route spinner, the date label and
 * the shop spinner; renderSpShop then picks a shop and makes the first call to getReportKPI.
 * getReportKPI starts a ReportKPITask that posts a JSON message with shopId, staffId, myRoute and
 * strDate. On success the task stores the first DataResult in dto and calls renderLayout to
 * rebuild the table. Changing the shop, the route day or the date, or a refresh broadcast while
 * visible, repeats the request.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 *  Bao cao ghe tham trong thang
 */
public class ReportSupervisorGheThamView extends BaseFragment implements
		AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener {
	// table report
	public DMSTableView tbReportKPI;
	// thang
	public int month;
	// nam
	public int year;
	// ngay
	public int day;
	// thang
	public TextView tvRptDate;
	// ngay
	public TextView tvPlanDate;
	// trang thai
	public TextView tvProgress;
	// ngay ban
	public TextView tvSoldDate;
	/**
	 * Report date as "dd/MM/yyyy", sent as p5. Without params it is the first day of the current
	 * month; a picked date replaces it.
	 */
	public String strDate;
	// idShop
	private Spinner spShop, spTuyen;
	/**
	 * Factory: the bundle may carry a ReportBaseParam under the key "params", which onCreate
	 * reads.
	 */
	public static ReportSupervisorGheThamView getInstance(Bundle b) {
		ReportSupervisorGheThamView f = new ReportSupervisorGheThamView();
		f.setArguments(b);
		return f;
	}
	/**
	 * Parameters passed in the arguments. When set, initView takes the date, shopId and staffId
	 * from here instead of the current month and the profile.
	 */
	public ReportBaseRow.ReportBaseParam p;
	// ds mang shopId hinh thuc tra ve
	public String[] mArrShopId;
	// ds mang ten shop hinh thuc tra ve
	public String[] mArrShopName;
	/**
	 * Last successful server result. It is written by ReportKPITask.onPostExecute and read by
	 * renderLayout.
	 */
	public ReportTableDTO dto;
	/**
	 * Starts as the profile's managed shop. Params, renderSpShop and the shop spinner each
	 * overwrite it before a request.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData()
			.getShopManaged().shopId;
	/**
	 * Starts as the profile's inherit id and is replaced by p.staffId when params are present;
	 * sent as p2.
	 */
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData()
			.getInheritId();
	// ds tuyen
	private int indexSpTuyen = 0;
	// cac thu trong tuan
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
	 * Route day sent as p4: 0 for all days, 2 to 7 for Monday to Saturday, and 1 for Sunday,
	 * following Calendar.DAY_OF_WEEK numbering.
	 */
	private long myRoute;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional, so a fragment created without them falls back to current-month
		// defaults.
		Bundle b = getArguments();
		if (b != null) {
			if (b.getSerializable("params") != null) {
				p = (ReportBaseRow.ReportBaseParam) b
						.getSerializable("params");
			}
		}
	}
	
	/**
	 * Khoi tao view
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return: View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_supervisor_ghe_tham,
				container, false);
		// The view returned by the base class is the one searched by initView and returned to the
		// framework.
		View mainView = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		parent.setTitleName("B\u00e1o c\u00e1o gh\u00e9 th\u0103m trong th\u00e1ng");
		initView(mainView);
		return mainView;
	}
	/**
	 * Shop spinner position last handled; it stays -1 until renderSpShop sets it. A selection
	 * callback at this same position is ignored, so it starts no request.
	 */
	public int indexSelected = -1;
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (arg0 == spShop) {
			// Only a real change of shop reloads. Picking position 2 sets shopId to the parsed
			// mArrShopId[2] and starts a new request.
			if (indexSelected != spShop.getSelectedItemPosition()) {
				indexSelected = spShop.getSelectedItemPosition();
				spShop.setSelection(indexSelected);
				shopId = Long.parseLong(mArrShopId[indexSelected]);
				spTuyen.setSelection(-1);
				getReportKPI();
			}
		} else if (arg0 == spTuyen) {
			// indexSpTuyen starts at 0, the same as the initial setSelection, so the first route
			// callback makes no request.
			if (arg0.getSelectedItemPosition() != indexSpTuyen) {
				indexSpTuyen = spTuyen.getSelectedItemPosition();
				// Spinner index to day code, e.g. index 1 (Monday) gives 2 and index 7 (Sunday)
				// gives 1.
				switch (indexSpTuyen) {
				case 0:
					myRoute = 0;// TAT CA
					break;
				case 1:
					myRoute = 2;// THU 2
					break;
				case 2:
					myRoute = 3;// THU 3
					break;
				case 3:
					myRoute = 4;// THU 4
					break;
				case 4:
					myRoute = 5;// THU 5
					break;
				case 5:
					myRoute = 6;// THU 6
					break;
				case 6:
					myRoute = 7;// THU 7
					break;
				case 7:
					myRoute = 1;// THU CN
					break;

				default:
					break;
				}
				// Reloads with the new route and the current shopId.
				getReportKPI();
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
	/**
	 * Khoi tao view
	 * 
	 * @param v
	 * @return: void
	 */
	public void initView(View v) {
		// An exception stops setup at that point and is only printed, leaving later views unset.
		try {
			tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);
			spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
					R.id.spTuyen,
					PriHashMap.PriControl.GSNPP_CHUAPSDS_DANHSACHTUYEN);
			PriUtils.getInstance().setOnItemSelectedListener(spTuyen, this);
			SpinnerAdapter adapter = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, arrLineChoose);
			spTuyen.setAdapter(adapter);
			// Index 0 matches indexSpTuyen, so no request is triggered here.
			spTuyen.setSelection(indexSpTuyen);
			tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
			// The date dialog belongs to the parent activity. showDialog(0) opens it, and the
			// chosen date comes back to datePickerListener.
			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});
			// Calendar months are zero-based, so March gives month 2.
			if (p == null) {
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				strDate = DateUtils
						.formatDate(calendar.getTime(), "dd/MM/yyyy");
				day = 1;
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}
			// The label shows the month one-based, e.g. month 2 displays "3/" followed by the
			// year.
			tvRptDate.setText(new StringBuilder().append(month + 1).append("/")
					.append(year).append(" "));

			// Keeps the activity's dialog on the current report date, so it opens there.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			// The shop spinner is set up last because renderSpShop sends the first request, which
			// needs strDate and the ids already set.
			spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
					R.id.spShop, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
			PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
			renderSpShop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog and starts a new task. onPostExecute closes the dialog.
	 */
	public void getReportKPI() {
		try {
			parent.showLoadingDialog();
			Bundle b = new Bundle();
			b.putString("staffId", String.valueOf(GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId()));
			b.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());
			// AsyncTask does not call onPostExecute on a cancelled task, so an older request
			// cannot overwrite a newer one.
			if (mAuthTask != null) {
				mAuthTask.cancel(true);
			}
			// The task copies shopId, staffId and myRoute now, but reads parent.strDate only when
			// it runs.
			mAuthTask = new ReportKPITask(this, shopId, staffId,myRoute);
			mAuthTask.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private ReportKPITask mAuthTask;

	/**
	 * Runs the HTTP call off the UI thread and hands a ReportTableDTO back to the fragment on
	 * success.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long myRoute;
		private final ReportSupervisorGheThamView parent;
		private ReportTableDTO result;

		ReportKPITask(ReportSupervisorGheThamView parent, long shopId,
				long staffId,long myRoute) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.myRoute = myRoute;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String serviceUrl = ServerPath.API_URL;
				BasicHttpParams httpParams = new BasicHttpParams();
				// Both the read timeout and the connect timeout use Constants.TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParams,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient client = new DefaultHttpClient(httpParams);
				HttpPost post = new HttpPost(serviceUrl);
				// The JSON body is built by string concatenation. MESSAGE names the server
				// routine, and one PARAMS object holds p1 shop, p2 staff, p3 the fixed "0", p4
				// route and p5 date.
				String message = "{"
						+ ("\"MESSAGE\":\"DMS.PKG_SYNC_YEN."
								+ "rpt_sup_ghetham" + "\", ")

						+ "\"PARAMS\": [{" + "\"p1\":\"" + shopId + "\"" + ","
						+ "\"p2\":\"" + staffId + "\"" + "," + "\"p3\":\"0\","

						+ "\"p4\":\"" + myRoute + "\", "

						+ "\"p5\":\"" + parent.strDate + "\""
						+

						"}]" + "}";
				ByteArrayEntity entity = new ByteArrayEntity(
						message.getBytes("UTF-8"));
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				StringBuilder output = new StringBuilder();
				// Any status other than 200, or a thrown exception, makes the task return false,
				// so nothing is rendered.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					// Lines are appended without separators, so a body split over several lines is
					// joined into one JSON string.
					java.util.Scanner s = new java.util.Scanner(is);
					while (s.hasNext()) {
						output.append(s.nextLine());
					}
					is.close();
					s.close();
					MessageResult msgResult = new Gson().fromJson(
							output.toString(), MessageResult.class);
					if (msgResult == null) {
						return false;
					}
					result = new ReportTableDTO();
					List<DataResult> list = msgResult.getData();
					// An empty or missing data list still counts as success. The result is left with no
					// dataResult, so renderLayout clears the table and draws nothing.
					if (list == null || (list != null && list.size() == 0)) {
						return true;
					}
					// Only the first DataResult is used; any others are ignored.
					result.dataResult = list.get(0);
				} else {
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// The table is rendered only when the task reports success; the loading dialog shown
			// by getReportKPI is closed in either case.
			if (success) {
				// Writes the enclosing fragment's dto, which renderLayout then reads through
				// parent.
				dto = result;
				parent.renderLayout();
			}
			((ReportSupervisorGheThamView) parent).parent
					.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {
		}
	}

	
	/**
	 * Render danh sach shop cua NVGS
	 * 
	 * @return: void
	 */
	public void renderSpShop() {
		try {
			// Names and ids are parallel arrays from preferences: the same index links a shop name
			// to its id.
			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
			SpinnerAdapter adapterArea = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapterArea);
			// indexSelected is set before setSelection. When the spinner then reports it,
			// onItemSelected sees no change and does not start a second request. With params the
			// passed shop is selected, or the first shop when the list doesn't hold it.
			indexSelected = p == null ? 0 : Math.max(0, Arrays.asList(mArrShopId).indexOf(String.valueOf(p.shopId)));
			// Example: ids {"10","20"} with p.shopId 20 select index 1, while p.shopId 30 gives
			// indexOf -1, which is clamped to 0.
			spShop.setSelection(indexSelected);
			// With an empty shop list this index access throws, the exception is printed, and no
			// request starts.
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			// renderSpShop sends the request itself, because the guarded spinner callback skips
			// it.
			getReportKPI();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the picked date, rebuilds strDate and the label, syncs the dialog and reloads. Only
	 * the date part of the Calendar is formatted, so its time of day has no effect.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			strDate = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
			tvRptDate.setText(new StringBuilder().append(month + 1).append("/")
					.append(year).append(" "));

			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			getReportKPI();
		}

	};
	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
		// No table row action is handled.
		switch (action) {
		default:
			break;
		}
	}
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}
	
	/**
	 * Man hinh render tong
	 * 
	 * @return: void
	 */
	public void renderLayout() {

		// The table is cleared before the checks, so a result without data or column definitions
		// leaves an empty table.
		tbReportKPI.clearAllDataAndHeader();
		if (dto == null || (dto != null && dto.dataResult == null)) {
			// Không thiết lập tiêu đề và dữ liệu;
			return;
		}
		if (dto.dataResult.getResultData() == null) {
			return;
		}
		if (dto.dataResult.getResultDefinition() == null) {
			return;
		}
		List<List<Object>> lstData = dto.dataResult.getResultData();
		// The header row is built from the same column definitions as the data rows.
		ReportSupervisorGheThamRow header = new ReportSupervisorGheThamRow(this,
				dto.dataResult.getResultDefinition());
		header.renderHeader();
		initHeaderTable(tbReportKPI, header);

		// The last row is treated as the total: it is bold and not clickable. With 5 rows, rows 0
		// to 3 get blue, clickable columns 0 and 1, and row 4 is bold.
		int len = lstData.size();
		for (int i = 0; i < len; i++) {
			List<Object> lstCol = lstData.get(i);
			ReportSupervisorGheThamRow row = new ReportSupervisorGheThamRow(this,
					dto.dataResult.getResultDefinition());
			row.render(lstCol);
			if (i == len - 1) {// neu la dong cuoi cung
				row.showTextBold();
			}
			if (i < len - 1) {// ngoai tru dong tong ra
				row.setTextBlue(0);
				row.setTextBlue(1);
				row.setOnclickEvent(0);
				row.setOnclickEvent(1);
			}
			tbReportKPI.addRow(row);
		}
	}
	
	/**
	 * Action chuyen sang man hinh chi tiet bao cao
	 * 
	 * @param p
	 * @return: void
	 */
	public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {
		// Passes p under "params", the key onCreate reads, and switches screens with this action
		// constant through SaleController.
		try {
			Bundle b = new Bundle();
			b.putSerializable("params", p);
			handleSwitchFragment(b, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS,
					SaleController.getInstance());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.seldatix.dmshyperion.dmscore.view.main.BaseFragment#handleErrorModelViewEvent(com.seldatix.dmshyperion.dmscore.global.ModelEvent)
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the progress dialog before the base class handles the error.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	/* (non-Javadoc)
	 * @see com.seldatix.dmshyperion.dmscore.view.main.BaseFragment#receiveBroadcast(int, android.os.Bundle)
	 */
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// A refresh only reloads while the fragment is visible. renderSpShop re-reads the shop
		// lists, resets the selection from params or the first shop, and sends a new request.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (isVisible()) {
				renderSpShop();
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	
}
