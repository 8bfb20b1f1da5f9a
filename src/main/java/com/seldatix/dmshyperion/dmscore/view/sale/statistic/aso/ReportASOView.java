/*
 * Shows a monthly report table for one shop and staff member, filtered by a route chosen in a
 * spinner. onCreateView runs initView, which sets the default route index and the first-of-month
 * date string, and then calls getReportKPI, which starts a ReportKPITask with those values. The
 * task posts a JSON request on a worker thread, parses the reply with Gson into the shared dto
 * field and, on success, calls renderLayout to rebuild the table from it. Picking a new month,
 * picking a different route, or receiving a refresh broadcast while visible each starts a fresh
 * task with the current fields.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic.aso;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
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
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
import java.util.Calendar;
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

public class ReportASOView extends BaseFragment implements
		OnEventControlListener, VinamilkTableListener, AdapterView.OnItemSelectedListener {

	public TextView tvRptDate, tvPlanDate, tvSoldDate, tvProgress;
	private ReportKPITask mAuthTask = null;
	private DMSTableView tbReportKPI;
	/**
	 * These defaults come from the logged-in profile when the fragment is constructed; initView
	 * replaces both when the fragment was given report parameters.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData()
			.getShopManaged().shopId;
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData()
			.getInheritId();
	public boolean isFirstLoad = false;
	private Spinner spinnerLine;
	/**
	 * Holds the spinner position of the selected route, not the route code; getRouteFromRouteIndex
	 * converts it before each request.
	 */
	private int currentRouteIndex;

	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private String strDate;
		private int route;
		private final ReportASOView parent;

		ReportKPITask(ReportASOView parent, long shopId, long staffId,
				String strDate, int route) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
			this.strDate = strDate;
			this.route = route;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String urlServer = ServerPath.API_URL;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost post = new HttpPost(urlServer);
				// All four parameters are sent as JSON strings, in the order shop, staff, date,
				// route code.
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_aso_customer_month\", \"PARAMS\": [{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ strDate + "\",\"p4\":\"" + route + "\"}]}";
				ByteArrayEntity entity = new ByteArrayEntity(
						json.getBytes("UTF-8"));

				post.setEntity(entity);
				HttpResponse response = client.execute(post);

				InputStream is = null;
				StringBuilder sb = new StringBuilder();
				// Any status other than 200, or a null response, falls through to return false, so
				// onPostExecute skips rendering and only closes the dialog.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);
					// Lines are appended without separators, which is enough for Gson because JSON
					// treats the lost newlines as insignificant whitespace.
					while (scanner.hasNext()) {
						sb.append(scanner.nextLine());
					}

					is.close();
					scanner.close();

					Gson gson = new Gson();
					MessageResult rp = gson.fromJson(sb.toString(),
							MessageResult.class);
					if (rp == null)
						return false;
					else {
						// A parsed reply replaces dto even when it carries no data. The method
						// then still returns true, and renderLayout clears the table and stops at
						// the null dataResult. Only the first DataResult is used.
						dto = new ReportTableDTO();
						List<DataResult> lstData = rp.getData();
						if (lstData == null)
							return true;
						if (lstData.size() == 0)
							return true;
						dto.dataResult = lstData.get(0);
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
				parent.renderLayout();
			}
			// Runs on the UI thread after success or failure and closes the dialog opened by
			// getReportKPI.
			parent.parent.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Written by the worker thread in doInBackground and read by renderLayout on the UI thread
	 * once the task finishes.
	 */
	public ReportTableDTO dto;

	public static ReportASOView getInstance(Bundle data) {

		ReportASOView f = new ReportASOView();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The optional "params" entry lets a caller open the report on a given month, shop and
		// staff; without it, initView falls back to the current month.
		Bundle bunlde = this.getArguments();
		if (bunlde != null) {
			if (bunlde.getSerializable("params") != null) {
				p = (ReportBaseRow.ReportBaseParam) bunlde.getSerializable("params");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.report_staff_aso, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BAOCAO_ASO_KH);

		parent.setTitleName("B\u00e1o c\u00e1o doanh s\u1ed1 kh\u00e1ch h\u00e0ng th\u00e1ng");

		// initView must run first because it sets currentRouteIndex and strDate, which
		// getReportKPI reads.
		initView(view);
		getReportKPI();
		return view;
	}

	public void initView(View v) {
		try {
			ArrayAdapter<String> adapt = new ArrayAdapter<String>(this.parent,
					R.layout.simple_spinner_item,
					Constants.getArrayLineChoose());
			adapt.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			spinnerLine = (Spinner) v.findViewById(R.id.spinnerPath);
			spinnerLine.setAdapter(adapt);
			// Index 7 maps to route code 0 in getRouteFromRouteIndex. The listener is attached
			// after this selection, and onItemSelected ignores the already-current position, so
			// this default does not trigger a second load.
			currentRouteIndex = 7;
			spinnerLine.setSelection(currentRouteIndex, true);
			spinnerLine.setOnItemSelectedListener(this);

			tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);
			tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);

			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});

			// Without parameters, the report date is the first day of the current month, and day
			// is set to 1 to match.
			if (p == null) {
				Calendar currentCal = Calendar.getInstance();
				year = currentCal.get(Calendar.YEAR);
				month = currentCal.get(Calendar.MONTH);
				currentCal.set(Calendar.DAY_OF_MONTH, 1);
				strDate = DateUtils.formatDate(currentCal.getTime(),
						"dd/MM/yyyy");

				day = 1;
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}

			// Calendar months are zero-based, so a stored month of 2 is shown as 3.
			tvRptDate.setText((month + 1)
					+ "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month,
						day);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getReportKPI() {
		try {
			parent.showLoadingDialog();
			// Each call builds a new task from the current field values, so the route, date, shop
			// and staff are captured at the moment of the call.
			int route = getRouteFromRouteIndex(currentRouteIndex);
			mAuthTask = new ReportKPITask(this, shopId, staffId, strDate, route);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}

	private void renderLayout() {
		// Clearing happens before any checks, so a reply without data, result rows or column
		// definitions leaves an empty table instead of the previous report.
		tbReportKPI.clearAllDataAndHeader();
		if (dto != null) {
			if (dto.dataResult == null) return;
			if (dto.dataResult.getResultData() == null) return;
			if (dto.dataResult.getResultDefinition() == null) return;
			List<List<Object>> data = dto.dataResult.getResultData();
			// The header and data rows share the same definitions, so hidden columns are skipped
			// the same way and the cells line up.
			ReportASORow header = new ReportASORow(parent,
					dto.dataResult.getResultDefinition());
			header.renderHeader();
			initHeaderTable(tbReportKPI, header);
			for (int j = 0, jlen = data.size(); j < jlen; j++) {
				List<Object> t = data.get(j);
				ReportASORow row = new ReportASORow(parent,
						dto.dataResult.getResultDefinition());
				row.render(t);
				// the last row holds the totals
				if (j == jlen - 1) {
					row.showTextBold();
				}
				tbReportKPI.addRow(row);
			}
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {

	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	int year, month, day;
	public String strDate;
	public ReportBaseRow.ReportBaseParam p;

	/**
	 * initView hands this listener to the host through setDatePopupListener, and tapping tvRptDate
	 * asks the host to show its dialog, which reports back here.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			Calendar currentCal = Calendar.getInstance();
			// Only the year and month matter for the request; the chosen day is kept for the
			// dialog, but the date string always uses day 1.
			currentCal.set(year, month, 1);
			String strDatePrev = DateUtils.formatDate(
					currentCal.getTime(), "dd/MM/yyyy");
			strDate = strDatePrev;

			tvRptDate.setText((month + 1)
					+ "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month,
						day);
			}
			getReportKPI();
		}
	};

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Comparing with currentRouteIndex avoids a reload when the spinner reports the position
		// already shown.
		if (parent == spinnerLine && position != currentRouteIndex) {
			currentRouteIndex = position;
			getReportKPI();
		}
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {

			case ActionEventConstant.NOTIFY_REFRESH_VIEW:
				// A hidden instance ignores the refresh, so only the fragment on screen sends a
				// request.
				if (this.isVisible()) {
					getReportKPI();
				}
				break;

		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	// maps the spinner position to the route code sent to the server
	int getRouteFromRouteIndex(int currentRouteIndex){
		// Positions 0 to 5 map to codes 2 to 7, position 6 maps to code 1, and 7 or higher maps to
		// code 0; for example, the default position 7 sends 0 and position 3 sends 5.
		int route = ((currentRouteIndex > 5)?0:(currentRouteIndex + 2));
		if(currentRouteIndex == 6) route = 1;
		return route;
	}

}
