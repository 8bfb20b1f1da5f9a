/*
 * Shows one sales staff member's monthly KPI report as a table that is fetched from the server.
 * onCreate takes optional params from the arguments. onCreateView calls initView to set the report
 * date (from params, or the first day of the current month) and then getReportKPI. That method
 * starts ReportKPITask, which posts a JSON request with shopId, staffId and strDate and parses the
 * reply into dto off the UI thread. Its onPostExecute calls renderLayout, which rebuilds the table
 * and shows the last row in bold. Picking a date, or a refresh broadcast while the view is
 * visible, runs the fetch again.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ReportKPIStaffMonthView extends BaseFragment implements OnEventControlListener, VinamilkTableListener {

	/**
	 * Replaced by a new task on each getReportKPI call.
	 */
	private ReportKPITask mAuthTask = null;
	private DMSTableView tbReportKPI;
	/**
	 * year, month and day hold the current report date; month is zero-based as in Calendar, so the
	 * label adds one.
	 */
	int year;
	int month;
	int day;
	/**
	 * Report date in dd/MM/yyyy form; the task reads it when it builds the request and sends it as
	 * p3.
	 */
	public String strDate;
	/**
	 * shopId and staffId default to the logged-in profile when the fragment is constructed;
	 * initView overwrites them when params are present.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	public ReportTableDTO dto;
	public TextView tvSoldDate;
	public TextView tvPlanDate;
	public TextView tvProgress;
	/**
	 * Optional caller parameters; when set, they replace the default date and both ids in
	 * initView.
	 */
	public ReportBaseRow.ReportBaseParam p;
	public boolean isFirstLoad = false;
	public TextView tvRptDate;

	/**
	 * Creates the fragment with its arguments; onCreate later looks for a serializable "params"
	 * entry in them.
	 */
	public static ReportKPIStaffMonthView getInstance(Bundle data) {
		ReportKPIStaffMonthView f = new ReportKPIStaffMonthView();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Without arguments or a "params" entry, p stays null and initView falls back to the
		// current month.
		if (bundle != null && bundle.getSerializable("params") != null) {
			p = (ReportBaseRow.ReportBaseParam) bundle.getSerializable("params");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_staff_kpi_month, container, false);

		// initView searches the view returned by the base class, not v, and that view is also what
		// this method returns.
		View view = super.onCreateView(inflater, v, savedInstanceState);

		// thong tin PriForm
		PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BAOCAOKPI_MONTH);

		parent.setTitleName("B\u00e1o c\u00e1o");

		initView(view);
		// Must run after initView, which sets strDate and the table the task result is rendered
		// into.
		getReportKPI();

		return view;
	}

	public void initView(View view) {
		try {
			tbReportKPI = (DMSTableView) view.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);

			tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
			// The picked date comes back through datePickerListener, which is registered here
			// before tapping the label can ask parent for dialog 0.
			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});

			if (p == null) {
				// mac dinh: ngay dau thang hien tai
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				// Only the day is reset, so strDate becomes the first of the current month while
				// year and month stay as read.
				c.set(Calendar.DAY_OF_MONTH, 1);
				strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
				day = 1;
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}

			// Only month and year are shown, for example month 2 and year y give "3/y ".
			tvRptDate.setText((month + 1) + "/" + year + " ");

			// Moves the dialog to the report date so that reopening it starts there.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the picked date, rebuilds strDate, updates the label and dialog, then fetches again;
	 * the exact picked day is sent, not the first of the month.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener
			= new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			Calendar c = Calendar.getInstance();
			// Calendar.set keeps the current time of day, but only the date part is formatted.
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			tvRptDate.setText((month + 1) + "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			getReportKPI();
		}
	};

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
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
	 * Shows the loading dialog and starts a task with the fragment's shopId and staffId;
	 * onPostExecute or handleErrorModelViewEvent closes the dialog.
	 */
	private void getReportKPI() {
		try {
			parent.showLoadingDialog();
			Bundle bData = new Bundle();
			bData.putString("staffId", String.valueOf(GlobalInfo
					.getInstance().getProfile().getUserData().getInheritId()));
			bData.putString("shopId", GlobalInfo
					.getInstance().getProfile().getUserData().getInheritShopId());
			mAuthTask = new ReportKPITask(ReportKPIStaffMonthView.this, shopId, staffId);
			// doInBackground runs off the UI thread; the rendering happens later in onPostExecute.
			mAuthTask.execute((Void) null);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void renderLayout() {
		// Clearing first means an incomplete result leaves an empty table instead of the previous
		// report.
		tbReportKPI.clearAllDataAndHeader();
		if (dto == null || dto.dataResult == null) {
			return;
		}

		if (dto.dataResult.getResultData() == null) {
			return;
		}
		if (dto.dataResult.getResultDefinition() == null) {
			return;
		}
		List<List<Object>> data = dto.dataResult.getResultData();

		// The header and every data row each get their own row object built from the same column
		// definitions.
		ReportKPIStaffMonthRow rH = new ReportKPIStaffMonthRow(parent, dto.dataResult.getResultDefinition());
		rH.renderHeader();
		initHeaderTable(tbReportKPI, rH);
		int i;
		for (i = 0; i < data.size(); i++) {
			List<Object> r = data.get(i);
			ReportKPIStaffMonthRow row = new ReportKPIStaffMonthRow(parent, dto.dataResult.getResultDefinition());
			row.render(r);
			// dong cuoi la dong tong, in dam
			if (i == data.size() - 1) {
				row.showTextBold();
			}
			tbReportKPI.addRow(row);
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the progress dialog so an error does not leave it showing.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:
				// The fetch only runs when the fragment is visible.
				if (isVisible()) {
					getReportKPI();
				}
				break;
			default:
				super.receiveBroadcast(action, extras);
				break;
		}

	}

	/**
	 * Non-static inner task: doInBackground assigns the enclosing fragment's dto, and
	 * onPostExecute renders it on the UI thread.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The ids are captured when the task is created, while the date is read through parent at
		 * request time.
		 */
		private final long shopId;
		private final long staffId;
		private final ReportKPIStaffMonthView parent;

		ReportKPITask(ReportKPIStaffMonthView parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpclient;

				String link = ServerPath.API_URL;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				httpclient = new DefaultHttpClient(httpParameters);

				HttpPost httpPost = new HttpPost(link);

				// Request body: MESSAGE names the server procedure, and PARAMS holds one object
				// with p1 shop id, p2 staff id and p3 date, e.g.
				// {"p1":"5","p2":"12","p3":"<dd/MM/yyyy>"}.
				String st = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_staff_kpi_month\", \"PARAMS\": [{\"p1\":\"";
				st += shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + parent.strDate + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(st.getBytes("UTF-8")));

				HttpResponse response = null;
				String str = "";
				StringBuilder sb = new StringBuilder();
				response = httpclient.execute(httpPost);
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream is = response.getEntity().getContent();
						Scanner scanner = new Scanner(is);
						// Lines are joined without separators, which leaves the JSON valid because
						// line breaks are only whitespace there.
						while (scanner.hasNext()) {
							str = scanner.nextLine();
							sb.append(str);
						}
						is.close();
						scanner.close();
						Gson gson = new Gson();
						MessageResult result = gson.fromJson(sb.toString(), MessageResult.class);
						// Gson returns null for an empty body.
						if (result == null) {
							return false;
						}
						// dto is replaced before the data check; if the reply has no data,
						// dataResult stays null, the task still reports success and renderLayout
						// shows an empty table.
						dto = new ReportTableDTO();
						List<DataResult> data = result.getData();
						if (data != null && (data == null || data.size() != 0)) {
							// Only the first result set is used.
							dto.dataResult = data.get(0);
						}
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A null response, a status other than 200, or any exception ends here. onPostExecute
			// then renders nothing and only closes the loading dialog.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				parent.renderLayout();
			}
			// Closes the loading dialog of the fragment's parent on both success and failure.
			parent.parent.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {

		}
	}


}
