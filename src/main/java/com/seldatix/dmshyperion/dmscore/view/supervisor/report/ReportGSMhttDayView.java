/*
 * Fragment that fetches a daily report table for one shop and staff member on a chosen date and
 * shows it in a DMSTableView. Shop, staff and date come from the logged-in profile and today's
 * date, or from a ReportBaseParam passed in the arguments under "params". onCreateView calls
 * initView to set these values, then getReportKPI starts a ReportKPITask that posts the request in
 * the background, stores the parsed result in dto and, on success, calls renderLayout on the UI
 * thread. Picking a new date or a refresh broadcast repeats the fetch, and clicking a row's first
 * two cells calls gotoDetailReport.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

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
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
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

/**
 * Bao cao MHTT theo ngay
 * 
 *
 */
public class ReportGSMhttDayView extends BaseFragment implements
		OnEventControlListener, VinamilkTableListener {

	public DMSTableView tbReportKPI;
	public TextView tvRptDate;
	public ReportBaseRow.ReportBaseParam p;
	/**
	 * These defaults are read from the profile when the fragment is built; initView replaces both
	 * when params were passed.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData()
			.getShopManaged().shopId;
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData()
			.getInheritId();
	public TextView tvPlanDate;
	public TextView tvSoldDate;
	public TextView tvProgress;
	public int year, month, day;
	public String strDate;
	private ReportKPITask mAuthTask = null;
	/**
	 * Written by the background task and read by renderLayout; when a request fails it keeps its
	 * earlier value.
	 */
	public ReportTableDTO dto;
	public static ReportGSMhttDayView getInstance(Bundle data){
		ReportGSMhttDayView f = new ReportGSMhttDayView();
		f.setArguments(data);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same key that gotoDetailReport writes; without it p stays null and initView
		// falls back to today.
		Bundle b = getArguments();
		if (b != null && b.getSerializable("params") != null)
			p = (ReportBaseRow.ReportBaseParam) b.getSerializable("params");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater
				.inflate(R.layout.report_gs_mhtt_day, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName("Báo cáo");
		initView(view);
		// initView must run first, because the request reads the date, shop and staff that it
		// sets.
		getReportKPI();
		return view;

	}

	public void initView(View view) {
		try {
			tbReportKPI = (DMSTableView) view.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);
			tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
			// The date dialog belongs to the parent activity; this listener receives the date
			// picked there.
			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					parent.showDialog(0);
				}
			});
			// Calendar months are zero-based, so month stays in 0..11 and the display adds 1. For
			// example, day 5 with month 2 is shown as 5/3 followed by the year, while strDate pads
			// the same date to 05/03.
			if (p == null) {
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}
			tvRptDate.setText(day + "/" + (month + 1) + "/"
					+ year + " ");
			// Makes an existing dialog open on the report date.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar c = Calendar.getInstance();
			// Only year, month and day are set; the other calendar fields keep the current time,
			// which the dd/MM/yyyy format drops.
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			tvRptDate.setText(day + "/" + (month + 1) + "/"
					+ year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			// strDate is already updated at this point, and the task reads it from the fragment
			// when it runs.
			getReportKPI();
		}
	};

	public void getReportKPI() {
		try {
			parent.showLoadingDialog();
			Bundle bunde = new Bundle();
			bunde.putString("staffId", String.valueOf(GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId()));
			bunde.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());
			// The task copies shopId and staffId now, but it reads strDate only when it runs.
			mAuthTask = new ReportKPITask(this, this.shopId, this.staffId);
			mAuthTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}

	/**
	 * 
	 * Sinh header va cac dong du lieu
	 */
	public void renderLayout() {
		// The table is cleared before the checks, so a missing result, data or definition leaves
		// it empty.
		tbReportKPI.clearAllDataAndHeader();

		if (dto == null || (dto != null && dto.dataResult == null))
			return;
		if(dto.dataResult.getResultData() == null) return;
		if(dto.dataResult.getResultDefinition() == null) return;
		List<List<Object>> listData = dto.dataResult.getResultData();
		// The header and every data row are built from the same column definitions, so their cell
		// indexes line up.
		ReportGSMhttDayRow rowHeader = new ReportGSMhttDayRow(
				this, dto.dataResult.getResultDefinition());
		rowHeader.renderHeader();
		initHeaderTable(tbReportKPI, rowHeader);
		for (int i = 0; i < listData.size(); i++) {
			List<Object> dataRow = listData.get(i);
			ReportGSMhttDayRow row = new ReportGSMhttDayRow(
					this, dto.dataResult.getResultDefinition());
			row.render(dataRow);
			// The last row is set bold and gets no blue text or click handler. For example, with
			// three rows, rows 0 and 1 have blue, clickable columns 0 and 1, and row 2 is bold. A
			// single row is only set bold.
			if(i == listData.size()-1){
				row.showTextBold();
			}
			 
			if (i < listData.size() - 1){
				row.setTextBlue(0);
				row.setTextBlue(1);
				row.setOnclickEvent(0);
				row.setOnclickEvent(1);
			}
		
			tbReportKPI.addRow(row);
		}
	}
	
	public void gotoDetailReport(ReportBaseRow.ReportBaseParam p){
		try {
			Bundle bunde = new Bundle();
			// Uses the same key that onCreate reads, so a fragment that reads it the same way can
			// restore shop, staff and date.
			bunde.putSerializable("params", p);
			handleSwitchFragment(bunde, ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_DAY_QUICK_ACCESS,  SaleController
					.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}
	
	/**
	 * Posts the report request off the UI thread; doInBackground fills the enclosing fragment's
	 * dto and onPostExecute renders it.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		private final long staffId;
		private final long shopId;
		private final ReportGSMhttDayView parent;
		ReportKPITask(ReportGSMhttDayView parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				HttpParams httpParameters = new BasicHttpParams();
				// The connect wait and the read wait use the same timeout constant.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);
				// The JSON body names the server message, with p1 the shop id, p2 the staff id and
				// p3 the dd/MM/yyyy date, each sent as a string.
				String param = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_gs_mhtt_day\", \"PARAMS\": [{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ parent.strDate
						+ "\"}]}";
				ByteArrayEntity postEntity = new ByteArrayEntity(param
						.getBytes("UTF-8"));
				post.setEntity(postEntity);

				HttpResponse res = client.execute(post);
				InputStream source = null;
				StringBuilder builder = new StringBuilder();

				// Only status 200 is read; a null response or any other status falls through to
				// false.
				if (res != null && res.getStatusLine().getStatusCode() == 200) {
					source = res.getEntity().getContent();
					// get content from source;

					Scanner s = new Scanner(source);
					// Lines are joined without line breaks before parsing.
					while (s.hasNext())
						builder.append(s.nextLine());
					source.close();
					s.close();
					Gson gson = new Gson();
					MessageResult result = gson.fromJson(builder.toString(),
							MessageResult.class);
					if(result == null) return false;
					// Once a result parses, a fresh dto replaces the old one. If data is null or
					// empty, dataResult stays null, the task still reports success and
					// renderLayout leaves the table empty.
					dto = new ReportTableDTO();
					List<DataResult> data = result.getData();
					if ((data != null && (data!=null && data.size() == 0) ) || (data == null)) {
						return true;
					} else  {
						// Only the first DataResult is shown; any later ones are ignored.
						dto.dataResult = (DataResult) data.get(0);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a non-200 status or an exception; no render follows.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Rendering runs on the UI thread and only on success; the parent's progress dialog is
			// closed either way.
			if (success) {
				parent.renderLayout();
			}
			((ReportGSMhttDayView)parent).parent.closeProgressDialog();

		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// Reloads only while the fragment is visible, so a hidden instance does not refetch.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:{
			if(isVisible()){
				getReportKPI();
			}
			break;
		}
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	/**
	 * Row events are not used here; clicks are handled by the listeners that the row class sets on
	 * its cells.
	 */
	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

}
