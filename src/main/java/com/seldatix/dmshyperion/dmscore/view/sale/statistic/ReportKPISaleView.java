/*
 * Shows one staff member's KPI report for a single day in a table and lets the user pick another
 * day. On view creation, the date, shop and staff come from the "params" argument when it is
 * present; otherwise the code uses today's date and the logged-in user's ids. getReportKPI then
 * starts a ReportKPITask, which posts a JSON request with the shop, the staff and the dd/MM/yyyy
 * date, parses the reply with Gson and stores the first result set in dto. On success,
 * renderLayout rebuilds the table from dto's column definitions and rows. Picking a date, or a
 * refresh broadcast while the fragment is visible, repeats the load.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 *  Kpi cua nhan vien trong ngay
 * 
 */
public class ReportKPISaleView extends BaseFragment implements
		OnEventControlListener, VinamilkTableListener {
	private DMSTableView tbReportKPI;
	/**
	 * Default shop and staff ids, read from the global profile when the fragment is constructed;
	 * initView replaces both when a params object was passed in.
	 */
	public long shopId = GlobalInfo
			.getInstance()
			.getProfile()
			.getUserData().getShopManaged().shopId;
	public long staffId = GlobalInfo.getInstance().getProfile()
			.getUserData().getInheritId();
	public boolean isFirstLoad = false;
	/**
	 * Report date as dd/MM/yyyy. ReportKPITask reads it when it builds the request, so it must be
	 * set before a load starts.
	 */
	public String strDate;
	public ReportTableDTO dto;
	/**
	 * month is zero-based, as Calendar and DatePicker use it.
	 */
	int month, year, day;
	public TextView tvRptDate;
	public ReportBaseRow.ReportBaseParam p;

	public TextView tvSoldDate;
	public TextView tvProgress;
	public TextView tvPlanDate;

	/**
	 * Attaches the given bundle as arguments; onCreate looks in it for a serializable stored under
	 * the key "params".
	 */
	public static ReportKPISaleView getInstance(Bundle data) {
		ReportKPISaleView instance = new ReportKPISaleView();
		// Supply input to the fragment
		instance.setArguments(data);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// Without arguments or a params entry, p stays null and initView falls back to today's
		// date and the profile ids.
		if (data != null) {
			if (data.getSerializable("params") != null)
				p = (ReportBaseRow.ReportBaseParam) data.getSerializable("params");
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_report_table, container, false);
		View vRes = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("B\u00e1o c\u00e1o");
		initView(vRes);
		// The first load runs only after initView has set strDate, shopId and staffId.
		getReportKPI();
		return vRes;
	}

	public void initView(View v) {
		try {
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
			if (p == null) {
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DATE);
				strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}

			// The label adds one to the zero-based month, so month index 2 shows as 3, while
			// strDate keeps the zero-padded dd/MM/yyyy form.
			tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");
			// Keeps an already created picker dialog in step with the date now in use.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the picked date, derives strDate again from it, updates the label and the dialog,
	 * then reloads the report for the new day.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
			tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			getReportKPI();
		}
	};



    /**
     * Holds the latest task started; each load replaces it without cancelling the earlier one.
     */
    private ReportKPITask mAuthTask = null;
	private void getReportKPI() {
		try {
            parent.showLoadingDialog();
			Bundle b = new Bundle();
			b.putString("staffId", String.valueOf(GlobalInfo
                    .getInstance().getProfile().getUserData().getInheritId()));
			b.putString("shopId", GlobalInfo
                    .getInstance().getProfile().getUserData()
                    .getInheritShopId());
			// shopId and staffId are copied into the task now, but strDate is read from the
			// fragment later, when the task runs.
			mAuthTask = new ReportKPITask(this, shopId, staffId);
			mAuthTask.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    @Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
    }

	/**
	 * Fetches one day's report in the background. Returns true when the server answers 200 with
	 * parseable JSON, even if that JSON holds no result sets. Returns false for any other status,
	 * for no response, or for any exception.
	 */
	public class ReportKPITask extends
			AsyncTask<Void, Void, Boolean> {
		private final long staffId;
		private final long shopId;

        /**
         * Shadows the fragment's own parent field, so parent.parent in onPostExecute reaches the
         * fragment's host.
         */
        private final ReportKPISaleView parent;

		ReportKPITask(ReportKPISaleView parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
            this.parent = parent;
        }

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String API_URL = ServerPath.API_URL;
				BasicHttpParams h = new BasicHttpParams();
				// The same limit applies to connecting and to waiting for data.
				HttpConnectionParams.setSoTimeout(h, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(h,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(h);
				HttpPost httppost = new HttpPost(API_URL);
				// The request body carries the message name plus p1 to p3, which hold the shop id,
				// staff id and date, each quoted as a string.
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.rpt_staff_day_customer\", \"PARAMS\": [{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + strDate + "\"}]}";
				ByteArrayEntity arrbyteRange;
				arrbyteRange = new ByteArrayEntity(json.getBytes("UTF-8"));
				httppost.setEntity(arrbyteRange);
				HttpResponse response = client.execute(httppost);
				StringBuilder sb = new StringBuilder();
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream is = response.getEntity().getContent();
						// Reads the body line by line and joins the lines with no separator, which
						// leaves JSON meaning unchanged.
						Scanner in = new Scanner(is);
						while (in.hasNext()) {
							sb.append(in.nextLine());
						}
						is.close();
						in.close();
						Gson gson = new Gson();
						MessageResult dataResultDTOs = gson.fromJson(
								sb.toString(), MessageResult.class);
						if (dataResultDTOs == null)
							return false;
						// dto is replaced before the list is checked, so an empty reply leaves
						// dto.dataResult null and renderLayout then shows an empty table.
						dto = new ReportTableDTO();

						List<DataResult> listDataResult = dataResultDTOs
								.getData();
						if (listDataResult == null || (listDataResult != null
								&& listDataResult.size() == 0))
							return true;
						// Only the first result set is shown; any others are ignored.
						dto.dataResult = listDataResult.get(0);

						return true;
					} else {
						// Server khong phan hoi
						return false;
					}
				}
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				// Server khong phan hoi
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// renderLayout touches views, so it runs here on the UI thread rather than in
			// doInBackground. The dialog is closed on both outcomes.
			if (success) {
				renderLayout();
				parent.parent.closeProgressDialog();
			} else {
				parent.parent.closeProgressDialog();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Clears the table first, so every early return below leaves it empty. It builds one header
	 * row from the column definitions, then one row per data list.
	 */
	private void renderLayout() {
		tbReportKPI.clearAllDataAndHeader();
		if (dto == null
				|| (dto != null && dto.dataResult == null))
			return;
		if (dto.dataResult.getResultData() == null) {
			return;
		}
		if (dto.dataResult.getResultDefinition() == null) {
			return;
		}

		List<List<Object>> data = dto.dataResult.getResultData();
		// The header row is its own row instance and is given to the table through initHeaderTable
		// rather than addRow.
		ReportKPISaleRow headRow = new ReportKPISaleRow(
				parent,
				dto.dataResult.getResultDefinition());
		headRow.renderHeader();
		initHeaderTable(tbReportKPI, headRow);
		for (int j = 0, sz = data.size(); j < sz; j++) {
			List<Object> gsnppData = data.get(j);
			ReportKPISaleRow row = new ReportKPISaleRow(
					parent,
					dto.dataResult.getResultDefinition());
			row.render(gsnppData);
			// Only the final data row is bolded; for example, with three rows only index 2.
			if (j == sz - 1) {
				row.showTextBold();
			}
			tbReportKPI.addRow(row);
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the progress dialog before the base class handles the error.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// Reloads only while the fragment is visible, so hidden instances ignore the refresh.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (this.isVisible()) {
				getReportKPI();
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

}
