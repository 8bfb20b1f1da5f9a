/*
 * Shows a daily KPI report table for one shop, fetched from the server for a chosen date. onCreate
 * takes optional report parameters from the arguments. initView then sets the date from them or
 * from the first of the current month, wires the date picker and the shop spinner, and calls
 * renderSpShop, which selects the first stored shop and calls getReportKPI. getReportKPI starts
 * ReportKPITask, whose background POST fills dto and whose onPostExecute calls renderLayout to
 * rebuild the table. Picking a shop, picking a date or a refresh broadcast each update shopId or
 * strDate first and then start a new fetch.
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
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Acts as the shop spinner's selection listener and as the table listener, though both table
 * callbacks at the end do nothing.
 */
public class ReportKPIDayMienManagerView extends BaseFragment implements
		AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener {

	public TextView tvProgress, tvSoldDate, tvPlanDate;
	/**
	 * Sent as p1 of the report request; it starts as the profile's inherit id and is replaced by
	 * the params value when params are present.
	 */
	public long staffId;

	private Spinner spTuyen;
	private TextView tvTuyen;
	/**
	 * Sent as p3 of the request; it is set from the profile at construction, from params in
	 * initView, and from the selected spinner entry in renderSpShop and onItemSelected.
	 */
	public long shopId;

	public DMSTableView tbReportKPI;
	public TextView tvRptDate;

	/**
	 * Latest parsed report, written by ReportKPITask.doInBackground and read by renderLayout; a
	 * successful reply with no data leaves dataResult null.
	 */
	public ReportTableDTO dto;
	/**
	 * Optional parameters from the "params" argument; when null, initView falls back to the
	 * current month.
	 */
	public ReportBaseRow.ReportBaseParam p;
	/**
	 * Picker values; month is zero-based as in Calendar, which is why the label adds one.
	 */
	public int year, month, day;
	/**
	 * Report date in dd/MM/yyyy form, sent as p4 of the request.
	 */
	public String strDate;
	private ReportKPITask mAuthTask = null;
	private Spinner spShop;
	/**
	 * Parallel arrays read from preferences: mArrShopId[i] is the id for the name shown at spinner
	 * position i.
	 */
	public String[] mArrShopName, mArrShopId;
	/**
	 * Starts at -1 so that the first spinner callback at any position counts as a change.
	 */
	public int indexSelected = -1; // index of selected shop

	/**
	 * Defaults come from the logged-in profile before the arguments are read, and initView may
	 * override them.
	 */
	public ReportKPIDayMienManagerView() {
		super();
		shopId = GlobalInfo.getInstance().getProfile().getUserData()
				.getShopManaged().shopId;
		staffId = GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritId();
	}

	/**
	 * Attaches the bundle so that onCreate can read its "params" entry.
	 */
	public static ReportKPIDayMienManagerView getInstance(Bundle b) {
		ReportKPIDayMienManagerView instance = new ReportKPIDayMienManagerView();
		instance.setArguments(b);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null && b.getSerializable("params") != null) {
			p = (ReportBaseRow.ReportBaseParam) b
					.getSerializable("params");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_gs_kpi_month, container,
				false);
		// The base class builds the final view around the inflated layout, and initView searches
		// that returned view.
		View view = super.onCreateView(inflater, (ViewGroup) v,
				savedInstanceState);
		parent.setTitleName("B\u00e1o c\u00e1o KPI ng\u00e0y");
		initView(view);
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Reloads only when the position differs from indexSelected, so the callback caused by
		// renderSpShop's setSelection(0) does not start a second fetch.
		if (arg0 == spShop && indexSelected != spShop.getSelectedItemPosition()) {
			indexSelected = spShop.getSelectedItemPosition();
			spShop.setSelection(indexSelected);
			// Expects mArrShopId to hold a numeric id at every spinner position.
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			getReportKPI();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * 
	 * khoi tao view
	 * 
	 * @param v
	 * @return: void
	 */
	public void initView(View v) {
		// An exception in any step skips the steps after it and is printed rather than rethrown.
		try {
			tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);
			tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);
			// Registers datePickerListener with the host so that a date chosen in the dialog
			// opened below reaches onDateSet.
			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});
			// Without params the report starts at day 1 of the current month; with params, all
			// date fields and both ids come from them.
			if (p == null) {
				Calendar c = Calendar.getInstance();
				month = c.get(Calendar.MONTH);
				year = c.get(Calendar.YEAR);
				day = 1;
				c.set(Calendar.DAY_OF_MONTH, 1);
				strDate = DateUtils.formatDate(c.getTime(),
						"dd/MM/yyyy");
			} else {
				month = p.month;
				year = p.year;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}
			// The label shows month and year only; Calendar month index 2, for example, is shown
			// as 3/<year>.
			tvRptDate.setText((month + 1) + "/" + year + " ");
			// Keeps the host's picker dialog in step, so it opens on the same date.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			
			// The two spinners and the label are looked up with the same control key; spTuyen and
			// tvTuyen are then hidden, so only spShop offers a choice.
			spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
					R.id.spShop, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
			PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
			spTuyen = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
					R.id.spTuyen, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
			spTuyen.setVisibility(View.GONE);
			tvTuyen = (TextView) PriUtils.getInstance().findViewByIdGone(v,
					R.id.tvTuyen, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
			tvTuyen.setVisibility(View.GONE);
			// Runs last, after the date fields are set, because it triggers the first fetch and
			// that fetch reads strDate.
			renderSpShop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bao cao KPI ngay
	 */
	public void getReportKPI() {
		try {
			// The loading dialog is closed in onPostExecute, whether or not the task reports
			// success.
			parent.showLoadingDialog();
			Bundle b = new Bundle();
			b.putString(
					"staffId",
					String.valueOf(GlobalInfo.getInstance().getProfile()
							.getUserData().getInheritId()));
			b.putString("shopId", GlobalInfo
					.getInstance().getProfile().getUserData()
					.getInheritShopId());
			// The task copies shopId and staffId at creation, so later changes to them do not
			// affect a task already started; strDate, by contrast, is read from the fragment when
			// the request is built.
			mAuthTask = new ReportKPITask(this, shopId, staffId);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * lay ds don vi
	 */
	public void renderSpShop() {
		try {
			// Names and ids come from preferences and must have the same length and order for the
			// index lookups to match.
			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());

			SpinnerAdapter adapter = new SpinnerAdapter(parent,
					R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapter);
			// Setting indexSelected to 0 before setSelection(0) makes onItemSelected see no
			// change, so getReportKPI below is the only fetch.
			indexSelected = 0;
			spShop.setSelection(0);
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			getReportKPI();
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
	 * render layout
	 * 
	 * @return: void
	 */
	public void renderLayout() {
		// Clears first, so a null dto or any early return below leaves an empty table.
		tbReportKPI.clearAllDataAndHeader();
		if (dto != null && (dto != null && dto.dataResult != null)) {
			if (dto.dataResult.getResultData() == null)
				return;

			if (dto.dataResult.getResultDefinition() == null)
				return;
			
			List<List<Object>> listResult = dto.dataResult.getResultData();
			// The header row and every data row are built from the same result definition, so
			// their columns line up.
			ReportKPIDayMienManagerRow headerRow = new ReportKPIDayMienManagerRow(
					ReportKPIDayMienManagerView.this,
					dto.dataResult.getResultDefinition());
			headerRow.renderHeader();
			initHeaderTable(tbReportKPI, headerRow);

			for (int i = 0; i < listResult.size(); i++) {
				List<Object> listItem = listResult.get(i);
				ReportKPIDayMienManagerRow r = new ReportKPIDayMienManagerRow(
						ReportKPIDayMienManagerView.this,
						dto.dataResult.getResultDefinition());
				r.render(listItem);
				// Every row except the last gets column 0 shown in blue and made clickable; with
				// three result rows, rows 0 and 1 get this and row 2 does not.
				if (i < listResult.size() - 1){
					r.setTextBlue(0);
					r.setOnclickEvent(0);
				}
				tbReportKPI.addRow(r);
			}
		}
	}

	/**
	 * Sends the report request off the UI thread, then renders and closes the dialog on the UI
	 * thread in onPostExecute.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * These ids are captured when the task is created; parent gives access to strDate,
		 * renderLayout and the host's dialog.
		 */
		private final long shopId;
		private final long staffId;
		private final ReportKPIDayMienManagerView parent;

		ReportKPITask(ReportKPIDayMienManagerView parent, long shopId,
				long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Both the socket and connection timeouts use Constants.TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);
				// MESSAGE names the report call, and the params send p1 staffId, p2 a fixed "0",
				// p3 shopId and p4 strDate, each as a JSON string.
				String request = "{\"MESSAGE\":\"DMS.PKG_SYNC_ASM.rpt_asm_kpi_day\","
						+ " \"PARAMS\": ["
						+ "{\"p1\":\""
						+ staffId
						+ "\",\"p2\":\"0\",\"p3\":\""
						+ shopId
						+ "\",\"p4\":\""
						+ parent.strDate + "\"}]}";
				ByteArrayEntity se = new ByteArrayEntity(request.getBytes("UTF-8"));
				post.setEntity(se);
				HttpResponse response = client.execute(post);
				StringBuilder builder = new StringBuilder();
				// Only a 200 reply is parsed; any other status, or an exception, ends in return
				// false, so the table keeps its previous content.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner scanner = new Scanner(is);
					// Lines are concatenated with their line breaks dropped before Gson parses the
					// whole body.
					while (scanner.hasNext()) {
						builder.append(scanner.nextLine());
					}
					is.close();
					scanner.close();
					MessageResult mr = new Gson().fromJson(builder.toString(),
							MessageResult.class);

					// When false is returned, onPostExecute renders nothing and only closes the dialog.
					if (mr == null)
						return false;
					// dto is replaced before the data check, so a reply with an empty data list
					// still returns true and renderLayout shows an empty table.
					dto = new ReportTableDTO();

					List<DataResult> lMr = mr.getData();
					if (lMr == null || (lMr != null && lMr.size() == 0))
						return true;

					// Only the first DataResult is kept; any further entries are ignored.
					dto.dataResult = lMr.get(0);
					return true;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// On true the table is rebuilt from dto; on false it is left untouched.
			if (success) {
				parent.renderLayout();
			}
			((ReportKPIDayMienManagerView) parent).parent
					.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {

		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the dialog before delegating, so a failed model event does not leave it showing.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// A refresh reloads the shop names and ids and resets to the first shop, but only while
		// the fragment is visible.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (this.isVisible()) {
				renderSpShop();
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	/**
	 * Called by the host's date dialog; it stores the picked date, updates the label and picker,
	 * then reloads the report.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Calendar.getInstance keeps the current time of day, but only the date part reaches
			// strDate through the dd/MM/yyyy format.
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(),
					"dd/MM/yyyy");
			tvRptDate.setText((month + 1) + "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			getReportKPI();
		}

	};

	/**
	 * Stores the row's parameters under "params", the key onCreate reads, and switches to the
	 * screen for GO_TO_REPORT_GS_KPI_DAY through SaleController.
	 */
	public void gotoDetailReport(ReportBaseRow.ReportBaseParam b) {
		try {
			Bundle bundle = new Bundle();
			bundle.putSerializable("params", b);
			handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_GS_KPI_DAY,
					SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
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
