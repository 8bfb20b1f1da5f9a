/*
 * Fragment that shows a report table for a chosen month and two cascading spinner choices, all
 * fetched by JSON posts to ServerPath.API_URL. initView sets the date state and calls getMienList.
 * MienListTask fills the spMien lists and then loads spVung for the selected id through
 * VungListTask. Choosing an spVung entry, picking a date, or a visible refresh broadcast calls
 * getReportKPI. Its ReportKPITask posts mienShopId, vungShopId and dateData, stores the reply in
 * dto, and renderLayout turns dto into header and data rows. The tasks write fragment fields such
 * as dto and the spMien lists from their background threads, and read them on the UI thread.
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
import com.seldatix.dmshyperion.dmscore.dto.view.ReportDirectorManagerFastDTO;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportDirectorManagerFastView extends BaseFragment implements AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener {
	public ReportDirectorManagerFastDTO dto;
	public DMSTableView tbReportKPI;
	public String[] mArrShopId;
	public String[] mArrShopName;
	public TextView tvProgress;
	/**
	 * Starts as the profile's managed shop id; params passed in the arguments replace it, and so
	 * does each spVung selection.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	/**
	 * Starts as the profile's inherit id, may be replaced from params, and is sent as p1 when
	 * MienListTask runs.
	 */
	public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

	public int indexSelected = -1;

	/**
	 * Parallel lists: index i in listTenMien is the label shown in spMien and index i in
	 * listIdMien is its id as a numeric string; both are refilled together by MienListTask.
	 */
	List<String> listTenMien = new ArrayList<String>();
	List<String> listIdMien = new ArrayList<String>();
	private Spinner spMien;
	/**
	 * Set on each spMien selection and sent as p2 of the report request; it stays 0 until a
	 * selection happens.
	 */
	public long mienShopId;
	public int indexTenMienSelected = -1;

	/**
	 * Parallel label and id lists for spVung; they are only replaced in
	 * VungListTask.onPostExecute, on the UI thread.
	 */
	List<String> listTenVung = new ArrayList<String>();
	List<String> listIdVung = new ArrayList<String>();
	private Spinner spVung;
	/**
	 * Sent as p3 of the report request; set together with shopId when spVung changes.
	 */
	public long vungShopId;
	public int indexTenVungSelected = -1;
	/**
	 * Read from the "params" argument in onCreate; null means initView uses the current month
	 * instead of passed values.
	 */
	public ReportBaseRow.ReportBaseParam p;
	// for date picker
	public int year;
	public int month;
	public int day;
	public String strDate;
	public TextView tvRptDate;
	public TextView tvPlanDate;
	public TextView tvSoldDate;
	/**
	 * Registered with the host in initView; a picked date updates the fields, the label and the
	 * host's dialog, sets dateData, and reloads the report at once.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener 
									= new DatePickerDialog.OnDateSetListener() {
		
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day);
			strDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
			// The label shows only month and year; the picked day survives only in strDate and
			// dateData.
			tvRptDate.setText((month + 1) + "/" + year + " ");
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			// dateData is the value ReportKPITask sends as p4; strDate has the same format but is
			// not sent by any shown request.
			dateData = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
			getReportKPI();
		}
	};

	private String dateData;
	/**
	 * Factory that attaches the bundle as arguments; a "params" entry is read back in onCreate.
	 */
	public static ReportDirectorManagerFastView getInstance(Bundle data) {
		ReportDirectorManagerFastView f = new ReportDirectorManagerFastView();
		f.setArguments(data);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Without this entry p stays null and initView falls back to the current month.
			if (bundle.getSerializable("params") != null) {
				p = (ReportBaseRow.ReportBaseParam) bundle.getSerializable("params");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is passed as the container to the base fragment, and the view the
		// base returns is the one initView searches.
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.report_director_manager_fast, container, false);
		View v = super.onCreateView(inflater, mainView, savedInstanceState);
		parent.setTitleName("Báo cáo nhanh");
		initView(v);
		return v;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinnerParent, View selectedItemView, int position, long id) {
		// One listener serves both spinners, so the source is told apart by reference; a change in
		// spMien reloads spVung instead of the report.
		if (spinnerParent == spMien) {
			int i = spMien.getSelectedItemPosition();
			// Long.parseLong throws NumberFormatException on a non-numeric id, and nothing here
			// catches it.
			mienShopId = Long.parseLong(listIdMien.get(i));
			getVungList(Long.parseLong(listIdMien.get(i)));
		} else if (spinnerParent == spVung) {
			int i = spVung.getSelectedItemPosition();
			// shopId and vungShopId both take the spVung id, but only vungShopId and mienShopId go
			// into the report request.
			shopId = Long.parseLong(listIdVung.get(i));
			vungShopId = Long.parseLong(listIdVung.get(i));
			getReportKPI();
		}
	}

	public void initView(View view) {
		try {
			tbReportKPI = (DMSTableView) view.findViewById(R.id.tbReport);
			tbReportKPI.setListener(this);
			tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
			// The listener must be registered with the host before the label is tapped, because
			// the click only asks the host to show dialog 0.
			parent.setDatePopupListener(datePickerListener);
			tvRptDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.showDialog(0);
				}
			});
			// With no params the view opens on the current month with day 1, so strDate is the
			// first of this month.
			if (p == null) {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				cal.set(Calendar.DATE, 1);
				strDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
				day = 1;
			} else {
				year = p.year;
				month = p.month;
				day = p.day;
				strDate = p.strDate;
				shopId = p.shopId;
				staffId = p.staffId;
			}
			tvRptDate.setText((month + 1) + "/" + year + " ");
			// The host's dialog may not exist yet; when it does, it is moved to the same date so
			// the picker opens there.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			// Both spinners are found and wired through PriUtils with the same control key, and
			// the same listener is attached to both.
			spMien = (Spinner) PriUtils.getInstance().findViewByIdGone(view, R.id.spMien,
					PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
			PriUtils.getInstance().setOnItemSelectedListener(spMien, this);

			spVung = (Spinner) PriUtils.getInstance().findViewByIdGone(view, R.id.spVung,
					PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
			PriUtils.getInstance().setOnItemSelectedListener(spVung, this);

			// dateData starts as today's date, or as the passed date when params were given; a
			// date picked later in the dialog replaces it.
			SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
			Date currentDate = new Date();
			String currentDateTimeString = date.format(currentDate);
			dateData = currentDateTimeString;
			// With params, dateData is rebuilt from year, month and day. Without them it stays
			// today's full date, while strDate is day 1 of the month.
			if (p != null) {
				Calendar pCal = Calendar.getInstance();
				pCal.set(year, month, day);
				dateData = DateUtils.formatDate(pCal.getTime(), "dd/MM/yyyy");
			}

			// The report is not fetched here; it follows from the spinner cascade that this call
			// starts.
			getMienList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds only the latest report task; a new call replaces the reference without cancelling one
	 * still running.
	 */
	private ReportKPITask mAuthTask = null;

	public void getReportKPI() {
		try {
			// The matching close is done in ReportKPITask.onPostExecute, which runs whether or not
			// the request succeeds.
			parent.showLoadingDialog();
			Bundle params = new Bundle();

			params.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId()));
			params.putString("shopId", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId());

			// The ids and date are copied into the task now, so selections made after this call do
			// not change this request.
			mAuthTask = new ReportKPITask(this, mienShopId, vungShopId, dateData);
			mAuthTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View row, Object obj) {
	}
	
	public void renderLayout() {
		// The table is cleared before any check, so a null dto or result leaves it empty.
		tbReportKPI.clearAllDataAndHeader();
		if(dto != null && dto.dataResult != null) {
			if (dto.dataResult.getResultData() == null) {
				return;
			}
			if (dto.dataResult.getResultDefinition() == null) {
				return;
			}
			
			List<List<Object>> datas = dto.dataResult.getResultData();
			
			// The header and each data row are built from the same column definitions, so every
			// row lines up with the header columns.
			ReportDirectorManagerFastRow headerRow = new ReportDirectorManagerFastRow(this, dto.dataResult.getResultDefinition());
			headerRow.renderHeader();
			initHeaderTable(tbReportKPI, headerRow);
	
			for (int i = 0; i < datas.size(); i++) {
				List<Object> data = datas.get(i);
					ReportDirectorManagerFastRow row = new ReportDirectorManagerFastRow(this, dto.dataResult.getResultDefinition());
					row.render(data);
					tbReportKPI.addRow(row);
			}
		}
	}

	public void renderSpShop() {
		
	}

	/**
	 * Wraps p under "params", the key onCreate reads, and switches fragments through
	 * SaleController with the quick-access action.
	 */
	public void gotoDetailReport(ReportBaseRow.ReportBaseParam p) {
		try {
			Bundle bundle = new Bundle();
			bundle.putSerializable("params", p);
			handleSwitchFragment(bundle, ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS, SaleController.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// The progress dialog is closed first so an error path does not leave it open.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}
	
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		// A refresh notice reloads the report only while this fragment is visible; every other
		// action goes to the base class.
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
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
	 * Fetches the report on a background thread and stores the result in the fragment's dto field.
	 * Only a true result renders the table; the progress dialog is closed either way.
	 */
	public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * A copy of the request values taken when the task was built; the task never reads the
		 * fragment's current ids.
		 */
		private final long mienShopId;
		private final long vungShopId;
		private final String date;
		/**
		 * This field is the fragment itself, so parent.parent in onPostExecute reaches the host
		 * that owns the progress dialog.
		 */
		private final ReportDirectorManagerFastView parent;

		ReportKPITask(ReportDirectorManagerFastView parent, long mienShopId, long vungShopId, String date) {
			this.mienShopId = mienShopId;
			this.vungShopId = vungShopId;
			this.date = date;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpPost httpPost;
				// create a new HttpClient and Post Header
				String server_link = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				// Set the timeout in milliseconds until a connection is established.
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(server_link);
				// The request body is built by string concatenation: p1 is always "0", then the
				// two ids and the date. For example mien 12, vung 0 and dateData d give p2 "12",
				// p3 "0" and p4 d.
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_GDM\", \"PARAMS\": [{\"p1\": \"0\", \"p2\":\"" + mienShopId
						+ "\",\"p3\":\"" + vungShopId + "\",\"p4\":\"" + date + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse httpResponse = client.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				// A null response or any status other than 200 falls through to return false, so
				// the table is not redrawn.
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = httpResponse.getEntity().getContent();
					Scanner sc = new Scanner(inputStream);
					// nextLine drops line breaks, so a multi-line reply is joined without
					// separators before parsing.
					while (sc.hasNext()) {
						builder.append(sc.nextLine());
					}
					inputStream.close();
					sc.close();
					
					Gson gs = new Gson();
					// Gson returns null for an empty body, which is reported as failure.
					MessageResult message1 = gs.fromJson(builder.toString(), MessageResult.class);
					if(message1 == null) {
						return false;
					}
					// dto is replaced before the data check, so a reply without data yields a dto
					// with a null dataResult and renderLayout shows an empty table.
					dto = new ReportDirectorManagerFastDTO();
					List<DataResult> dataList1 = message1.getData();
					if(dataList1 == null || (dataList1 != null && dataList1.size() == 0)) {
						return true;
					}
					// Only the first DataResult is used; any further ones are ignored.
					dto.dataResult = dataList1.get(0);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				// Reached on any exception or on a non-200 response.
				return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On failure the previous table stays as it was, but the dialog is still closed.
			if (success) {
				parent.renderLayout();
			}
			((ReportDirectorManagerFastView) parent).parent.closeProgressDialog();
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Starts the chain: the spMien list, then the spVung list, then the report when spVung is
	 * selected.
	 */
	public void getMienList() {
		dsMienTask = new MienListTask(this);
		dsMienTask.execute();
	}
	
	private MienListTask dsMienTask = null;
	public class MienListTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportDirectorManagerFastView parent;

		MienListTask(ReportDirectorManagerFastView parent) {
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpPost httpPost;
				// create a new HttpClient and Post Header
				String server_link = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				// Set the timeout in milliseconds until a connection is established.
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(server_link);
				// staffId is read from the fragment when the background thread runs, not when the
				// task was created.
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_LIST_MIEN\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse httpResponse = client.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = httpResponse.getEntity().getContent();
					Scanner sc = new Scanner(inputStream);
					while (sc.hasNext()) {
						builder.append(sc.nextLine());
					}
					inputStream.close();
					sc.close();
					
					Gson gs = new Gson();
					MessageResult message1 = gs.fromJson(builder.toString(), MessageResult.class);
					if(message1 == null) {
						return false;
					}
					
					// The shared lists are cleared and refilled on the background thread, so a
					// reply with no data leaves them empty.
					listTenMien.clear();
					listIdMien.clear();
					List<DataResult> dataList1 = message1.getData();
					if(dataList1 == null || (dataList1 != null && dataList1.size() == 0)) {
						return true;
					}
					// Each result row is a list with the id at index 0 and the label at index 2.
					// Row 0 keeps its id but gets a fixed label instead of column 2.
					List ds = dataList1.get(0).getResultData();
					for (int i = 0; i < ds.size(); i++) {
						if (i == 0) {
							listTenMien.add("Tất cả");
							listIdMien.add(((List) ds.get(i)).get(0).toString());
						} else {
							listTenMien.add(((List) ds.get(i)).get(2).toString());
							listIdMien.add(((List) ds.get(i)).get(0).toString());
						}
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
				// The array is sized to the list so toArray fills it in place.
				String[] mang = new String[listTenMien.size()];

				// The old adapter is detached before the new one is built from the refilled
				// labels.
				spMien.setAdapter(null);

				SpinnerAdapter SpinnerAdapter = new SpinnerAdapter(parent.parent,
						R.layout.simple_spinner_item,
						listTenMien.toArray(mang));
				spMien.setAdapter(SpinnerAdapter);

				// The selection is read straight after the adapter is set, so the spVung list is
				// loaded for the entry that spMien now shows.
				int i = spMien.getSelectedItemPosition();
				// an empty list leaves no selection
				if (i >= 0 && i < listIdMien.size()) {
					getVungList(Long.parseLong(listIdMien.get(i)));
				}
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Each call starts a new task; the reference is kept in dsVungTask, and an earlier task is not
	 * cancelled.
	 */
	public void getVungList(long mienId) {
		dsVungTask = new VungListTask(this, mienId);
		dsVungTask.execute();
	}
	
	private VungListTask dsVungTask = null;
	public class VungListTask extends AsyncTask<Void, Void, Boolean> {
		private final ReportDirectorManagerFastView parent;
		/**
		 * Sent as p1 of the spVung request.
		 */
		private long mienId;
		/**
		 * Task-local lists, so nothing the spVung adapter shows is changed off the UI thread.
		 */
		private final List<String> tenVung = new ArrayList<String>();
		private final List<String> idVung = new ArrayList<String>();

		VungListTask(ReportDirectorManagerFastView parent, long mienId) {
			this.parent = parent;
			this.mienId = mienId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpPost httpPost;
				// create a new HttpClient and Post Header
				String server_link = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutConnection = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				// Set the timeout in milliseconds until a connection is established.
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutSocket);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(server_link);
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.RPT_LIST_VUNG\", \"PARAMS\": [{\"p1\":\""
						+ mienId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse httpResponse = client.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					Scanner sc = new Scanner(inputStream);
					while (sc.hasNext()) {
						builder.append(sc.nextLine());
					}
					inputStream.close();
					sc.close();
					
					Gson gs = new Gson();
					MessageResult message1 = gs.fromJson(builder.toString(), MessageResult.class);
					if(message1 == null) {
						return false;
					}
					// Task-local lists are filled here; the shared lists are replaced on the UI thread.
					tenVung.clear();
					idVung.clear();
					
					List<DataResult> dataList1 = message1.getData();
					if(dataList1 == null || (dataList1 != null && dataList1.size() == 0)) {
						return true;
					}
					// Same row shape as the spMien reply: id at index 0, label at index 2, and a
					// fixed label for row 0.
					List ds = dataList1.get(0).getResultData();
					for (int i = 0; i < ds.size(); i++) {
						if (i == 0) {
							tenVung.add("Tất cả");
							idVung.add(((List) ds.get(i)).get(0).toString());
						} else {
							tenVung.add(((List) ds.get(i)).get(2).toString());
							idVung.add(((List) ds.get(i)).get(0).toString());
						}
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
				// The shared lists take the task's results before the adapter is rebuilt, so the
				// index-based id lookup in onItemSelected matches the new labels.
				listTenVung.clear();
				listTenVung.addAll(tenVung);
				listIdVung.clear();
				listIdVung.addAll(idVung);
				String[] mang2 = new String[listTenVung.size()];
				
				spVung.setAdapter(null);

				SpinnerAdapter SpinnerAdapter2 = new SpinnerAdapter(parent.parent,
						R.layout.simple_spinner_item,
						listTenVung.toArray(mang2));
				spVung.setAdapter(SpinnerAdapter2);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * When nothing is selected, the ids keep their previous values and no request is made.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		
	}

}
