/*
 * Shows a staff reward report as four tables side by side: salesperson code and name, then target,
 * achieved and percent figures for each of three reward programs. onCreateView wires up the shop
 * spinner and date label, sets today as the report date and starts RptStaffRewardTask. Choosing a
 * date or another shop starts a new task with the current shopId, staffId and strDate. The task
 * posts a JSON request on a background thread and stores the parsed reportRewardDTO and the first
 * DataResult in dtoProtitle. On success onPostExecute runs the render methods, which all read
 * those two fields.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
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
import com.seldatix.dmshyperion.dmscore.dto.view.ReportRewardDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.ReportRewardRow;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;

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

public class ReportRewardFragment extends BaseFragment implements
      View.OnClickListener, AdapterView.OnItemSelectedListener {
	// data
	private long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	/**
	 * Sent as p2 with every request; unlike shopId it is never changed by the spinner.
	 */
	private long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	private DMSTableView tbEmployee;
	private DMSTableView tbProtitle1;
	private DMSTableView tbProtitle2;
	private DMSTableView tbProtitle3;
	/**
	 * Running sum of the matched column widths of the three program tables, fed by
	 * renderLayoutProtitle1, 2 and 3 alike; a render with all three columns found adds 3 × 70 =
	 * 210 per table.
	 */
	private int totalProtitle1Width = 0;
	/**
	 * Parallel arrays from preferences: index i of mArrShopId is the ID of the shop named at index
	 * i of mArrShopName.
	 */
	public String[] mArrShopName, mArrShopId;
	public TextView tvShop;
	public TextView tvRptDate;
	private Spinner spShop;
	/**
	 * Position last acted on in the shop spinner; -1 until renderSpShop sets it to 0, so
	 * onItemSelected can skip repeats of the current position.
	 */
	public int indexSelected = -1;
	/**
	 * Report date in dd/MM/yyyy form, sent as p3; it is kept apart from the tvRptDate label, which
	 * shows unpadded day and month.
	 */
	public String strDate;
	int year, month, day;
	/**
	 * 30 × 1000 = 30000 ms, applied to both the connect and the socket read timeouts of each
	 * request.
	 */
	public static int TIMEOUT_TIME = 30 * 1000;// connection timeout 30 seconds

	/**
	 * Holds the first DataResult of the latest successful response; all four data tables read
	 * their columns and rows from it.
	 */
	public ReportTableDTO dtoProtitle;

	/**
	 * An empty Bundle is set as the arguments, so the fragment always has a non-null arguments
	 * object.
	 */
	public static ReportRewardFragment newInstance() {
		ReportRewardFragment f = new ReportRewardFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept as a GlobalBaseActivity, used for the title, date dialog, date
		// listener and spinner adapter; a host of any other type fails this cast.
		this.parent = (GlobalBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_reward_fragment, container, false);
		// The base class receives the inflated layout; the tables come from the view it returns,
		// while the shop and date controls come from v.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName("Báo cáo thưởng nhân viên");
		this.tbEmployee = (DMSTableView) view.findViewById(R.id.tbEmployee);
		this.tbProtitle1 = (DMSTableView) view.findViewById(R.id.tbProtitle1);
		this.tbProtitle2 = (DMSTableView) view.findViewById(R.id.tbProtitle2);
		this.tbProtitle3 = (DMSTableView) view.findViewById(R.id.tbProtitle3);

		this.tvShop = (TextView) v.findViewById(R.id.tvShop);
		this.spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v,
				R.id.spShop, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DAY);
		PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
		// For inherit specific types 1 and 2 the shop controls are hidden and shopId keeps the
		// managed shop taken from the profile. Any other type loads the shop list, which replaces
		// shopId with the first stored shop.
		if (GlobalInfo.getInstance().getProfile().getUserData()
				.getInheritSpecificType() == 1
				|| GlobalInfo.getInstance().getProfile().getUserData()
						.getInheritSpecificType() == 2) {
			tvShop.setVisibility(View.GONE);
			spShop.setVisibility(View.GONE);
		} else {
			renderSpShop();
		}

		this.tvRptDate = (TextView) v.findViewById(R.id.tvRptDate);

		// The activity owns the date dialog, so the fragment hands over its listener before the
		// label can open it with showDialog(0).
		parent.setDatePopupListener(datePickerListener);
		this.tvRptDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.showDialog(0);
			}
		});
		// Date now
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so the label adds 1. For example, day 5 with month index 2
		// shows "5/3/" plus the year, while strDate is padded to "05/03/" plus the year.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
		tvRptDate.setText(new StringBuilder().append(day).append("/")
				.append(month + 1).append("/").append(year).append(" "));

		// First load runs with today's date and whichever shopId is set by this point.
		rptStaffRewardTask = new RptStaffRewardTask(this,
				shopId, staffId, strDate);
		rptStaffRewardTask.execute((Void) null);
		return view;
	}

	/**
	 * init datePickerListener when click to select date
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The chosen values overwrite the fragment's fields, so the fields, the label and
			// strDate all describe the same day.
			ReportRewardFragment.this.year = selectedYear;
			ReportRewardFragment.this.month = selectedMonth;
			ReportRewardFragment.this.day = selectedDay;

			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");

			tvRptDate.setText(new StringBuilder().append(day).append("/")
					.append(month + 1).append("/").append(year).append(" "));

			// Keeps an already created dialog on the chosen day, so it opens there next time.
			if (parent.datePickerDialog != null) {
				parent.datePickerDialog.updateDate(year, month, day);
			}
			// A new task is needed because an AsyncTask instance can run only once.
			rptStaffRewardTask = new RptStaffRewardTask(
					ReportRewardFragment.this, shopId, staffId, strDate);
			rptStaffRewardTask.execute((Void) null);
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		// renderSpShop has already set indexSelected to 0, so a callback for position 0 right
		// after setup is skipped instead of starting a second load beside the one from
		// onCreateView.
		if (adapter == spShop && indexSelected != spShop.getSelectedItemPosition()) {
			int selectedPost = spShop.getSelectedItemPosition();
			indexSelected = selectedPost;
			spShop.setSelection(selectedPost);
			// Converts the selected shop ID; a non-numeric entry throws NumberFormatException
			// here, before any task starts.
			shopId = Long.parseLong(mArrShopId[indexSelected]);
			rptStaffRewardTask = new RptStaffRewardTask(
					ReportRewardFragment.this, shopId, staffId, strDate);
			rptStaffRewardTask.execute((Void) null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Fills the spinner from preference-stored shop lists and makes the first shop current. Empty
	 * arrays, a missing list or a non-numeric ID are caught and logged, which leaves the earlier
	 * shopId and index in place.
	 */
	public void renderSpShop() {
		try {
			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());

			SpinnerAdapter adapterShop = new SpinnerAdapter(this.parent,
					R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapterShop);
			indexSelected = 0;
			spShop.setSelection(0);
			shopId = Long.parseLong(mArrShopId[indexSelected]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Latest task started; each new load replaces the reference, and earlier tasks are not
	 * cancelled.
	 */
	private RptStaffRewardTask rptStaffRewardTask = null;

	/**
	 * Runs one report request off the UI thread, writes the outer fragment's reportRewardDTO and
	 * dtoProtitle, and renders the tables on the UI thread when it returns true.
	 */
	public class RptStaffRewardTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final String rptDate;
		private final ReportRewardFragment parent;

		/**
		 * Captures the shop, staff and date at creation, so later field changes do not alter a
		 * request already started.
		 */
		RptStaffRewardTask(ReportRewardFragment parent, long shopId,
				long staffId, String rptDate) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.rptDate = rptDate;
			this.parent = parent;
		}

		/**
		 * Returns false for a null or non-200 response, an empty or unparseable body, or any
		 * thrown exception. Returns true once the body parses, even when the result carries no
		 * data set.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);
				// The request body is {"MESSAGE": name, "PARAMS": [{"p1": shopId, "p2": staffId,
				// "p3": rptDate}]}, with every parameter sent as a JSON string.
				StringBuilder json = new StringBuilder();
				json.append("{");
				json.append("\"MESSAGE\":");
				json.append("\"DMS.PKG_SYNC_YEN.rpt_staff_reward\",");
				json.append("\"PARAMS\":");
				json.append("[");
				json.append("{");
				json.append("\"p1\":\"");
				json.append(shopId);
				json.append("\",");
				json.append("\"p2\":\"");
				json.append(staffId);
				json.append("\",");
				json.append("\"p3\":\"");
				json.append(rptDate);
				json.append("\"");
				json.append("}");
				json.append("]}");
				ByteArrayEntity se = null;
				se = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
				httpPost.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder jsonResult = new StringBuilder();
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream in = httpResponse.getEntity().getContent();
					// Lines are appended without separators, so the whole JSON body ends up as a
					// single string for Gson.
					Scanner scan = new Scanner(in);
					while (scan.hasNext()) {
						jsonResult.append(scan.nextLine());
					}
					in.close();
					scan.close();
					MessageResult messageResult = new Gson().fromJson(
							jsonResult.toString(), MessageResult.class);
					// Gson yields null for an empty body, which counts as a failed load.
					if (messageResult == null) {
						return false;
					}
					
					// start parsing

					reportRewardDTO = new ReportRewardDTO();
					// The parsed messages feed only the three program-title headers through
					// lstReportReward.
					reportRewardDTO.parseFromMessage(messageResult);
					
					// Replaced before the data checks, so a response without data sets leaves
					// dtoProtitle.dataResult null and the data renderers just clear their tables.
					dtoProtitle = new ReportTableDTO();

					List<DataResult> data = messageResult.getData();
					if (data == null) {
						return true;
					}
					if (data != null && data.size() == 0) {
						return true;
					}

					// Only the first data set is used; all four tables read their rows from it.
					dtoProtitle.dataResult = data.get(0);
					return true;

				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// render table from data DTO
		@Override
		protected void onPostExecute(final Boolean success) {
			// Order matters: each program's data renderer starts with clearAllDataAndHeader, and
			// its title header method runs after it. A false result renders nothing and leaves the
			// previous tables shown.
			try {
				if (success) {
					renderLayoutEmployee();
					renderLayoutProtitle1();
					renderLayoutProtitle1Header();
					renderLayoutProtitle2();
					renderLayoutProtitle2Header();
					renderLayoutProtitle3();
					renderLayoutProtitle3Header();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	private ReportRewardDTO reportRewardDTO = null;

	/**
	 * Builds the staff table from the STAFF_CODE and STAFF_NAME columns, setting captions, widths
	 * 90 and 120, and left alignment on the shared definitions.
	 */
	public void renderLayoutEmployee() {
		try {
			this.tbEmployee.clearAllDataAndHeader();

			// A missing data set, row list or column definition list leaves the table cleared and
			// empty.
			if (dtoProtitle == null || (dtoProtitle != null && dtoProtitle.dataResult == null)) {
				return;
			}
			if (dtoProtitle.dataResult.getResultData() == null) {
				return;
			}
			if (dtoProtitle.dataResult.getResultDefinition() == null) {
				return;
			}
			List<List<Object>> resultData = dtoProtitle.dataResult.getResultData();
			List<ColumnDefinition> lstCols = new ArrayList<>();
			
					// Columns are added in the order the server defines them, and each definition
					// object is changed in place.
					for (int i = 0; i < this.dtoProtitle.dataResult.getResultDefinition().size(); i++) {
						if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("STAFF_CODE")) {
							this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Mã NVBH");
							this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(90);
							this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
							lstCols.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
						}
						if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("STAFF_NAME")) {
							this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Tên NVBH");
							this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(120);
							this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
							lstCols.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
						}
					}
					

					ReportRewardRow header = new ReportRewardRow(this, lstCols);
					header.renderHeaderCustomData();
					// The header row is installed before any data row is added.
					this.initHeaderTable(this.tbEmployee, header);

					for (int i = 0; i < resultData.size(); i++) {

						List<Object> resultDataFix = new ArrayList<>();
						List<Object> data = resultData.get(i);
						
							// Values are taken by position, independent of the name search, so
							// each row must have at least 6 entries, with the code and name at
							// positions 4 and 5.
							resultDataFix.add(data.get(4));
							resultDataFix.add(data.get(5));
						

						ReportRewardRow row = new ReportRewardRow(this, lstCols);
						row.render(resultDataFix);
						this.tbEmployee.addRow(row);
					}
			
		} catch (Exception ex) {
	
			// Failures are only logged, so a bad row leaves the table holding the rows added
			// before it.
			try {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adds the title row above the first program's columns, using protitle1 of the first reward
	 * entry, or a fixed "Reward program 1" caption when the list is empty. The 210 passed here
	 * equals 3 × 70, the widths of the three data columns below.
	 */
	public void renderLayoutProtitle1Header() {
		try {
			ArrayList<ColumnDefinition> arr = new ArrayList<ColumnDefinition>();
			// reportRewardDTO is set on every path where the task returns true, which is the only
			// case in which onPostExecute calls this method.
			if (reportRewardDTO.lstReportReward.size() > 0) {
				arr.add(new ColumnDefinition(reportRewardDTO.lstReportReward.get(0).protitle1,
                        "STRING", reportRewardDTO.lstReportReward.get(0).protitle1,
                        0, "", 1, 210, "C"));
			} else {
				arr.add(new ColumnDefinition("Chương trình thưởng 1", "STRING",
                        "Chương trình thưởng 1", 0, "", 1, 210, "C"));
			}

			ReportRewardRow headerRowTmp = new ReportRewardRow(this, arr);
			headerRowTmp.renderHeader();
			initHeaderTable(tbProtitle1, headerRowTmp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same as the first program header, but with protitle2 and the second fallback caption,
	 * installed on tbProtitle2.
	 */
	public void renderLayoutProtitle2Header() {
		try {
			ArrayList<ColumnDefinition> arr = new ArrayList<ColumnDefinition>();
			if (reportRewardDTO.lstReportReward.size() > 0) {
				arr.add(new ColumnDefinition(reportRewardDTO.lstReportReward.get(0).protitle2,
                        "STRING", reportRewardDTO.lstReportReward.get(0).protitle2,
                        0, "", 1, 210, "C"));
			} else {
				arr.add(new ColumnDefinition("Chương trình thưởng 2", "STRING",
                        "Chương trình thưởng 2", 0, "", 1, 210, "C"));
			}

			ReportRewardRow headerRowTmp = new ReportRewardRow(this, arr);
			headerRowTmp.renderHeader();
			initHeaderTable(tbProtitle2, headerRowTmp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Same as the first program header, but with protitle3 and the third fallback caption,
	 * installed on tbProtitle3.
	 */
	public void renderLayoutProtitle3Header() {
		try {
			ArrayList<ColumnDefinition> arr = new ArrayList<ColumnDefinition>();
			if (reportRewardDTO.lstReportReward.size() > 0) {
				arr.add(new ColumnDefinition(reportRewardDTO.lstReportReward.get(0).protitle3,
                        "STRING", reportRewardDTO.lstReportReward.get(0).protitle3,
                        0, "", 1, 210, "C"));
			} else {
				arr.add(new ColumnDefinition("Chương trình thưởng 3", "STRING",
                        "Chương trình thưởng 3", 0, "", 1, 210, "C"));
			}

			ReportRewardRow headerRowTmp = new ReportRewardRow(this, arr);
			headerRowTmp.renderHeader();
			initHeaderTable(tbProtitle3, headerRowTmp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the first program's table from PLAN1, DONE1 and PERCENT1, each set to width 70 and
	 * left aligned, using the same null checks as the staff table.
	 */
	public void renderLayoutProtitle1() {
		try {
			
			this.tbProtitle1.clearAllDataAndHeader();
			
			if (dtoProtitle == null || (dtoProtitle != null && dtoProtitle.dataResult == null)) {
				return;
			}
			if (dtoProtitle.dataResult.getResultData() == null) {
				return;
			}
			if (dtoProtitle.dataResult.getResultDefinition() == null) {
				return;
			}
			List<List<Object>> resultDataProtitle1 = dtoProtitle.dataResult.getResultData();
			List<ColumnDefinition> lstColsProtitle1 = new ArrayList<>();


				for (int i = 0; i < this.dtoProtitle.dataResult.getResultDefinition().size(); i++) {
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("PLAN1")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Chỉ tiêu");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstColsProtitle1.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("DONE1")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Thực hiện");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstColsProtitle1.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("PERCENT1")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("%");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstColsProtitle1.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
				}

				ReportRewardRow header = new ReportRewardRow(this, lstColsProtitle1);
				header.renderHeaderCustom();
				this.initHeaderTable(this.tbProtitle1, header);
				// With no rows the widths are still added once, so every render adds them exactly
				// once whether or not data exists; three found columns add 210.
				if (resultDataProtitle1.size() == 0) {
					for (int i = 0; i < lstColsProtitle1.size(); i++) {
						totalProtitle1Width += lstColsProtitle1.get(i).getWidth();
					}
				}
				for (int i = 0; i < resultDataProtitle1.size(); i++) {
					List<Object> resultDataFixProtitle1 = new ArrayList<>();
					List<Object> dataProtitle1 = resultDataProtitle1.get(i);

					// Positions 6 to 8 of each row hold this program's target, achieved and
					// percent values, so every row needs at least 9 entries.
					resultDataFixProtitle1.add(dataProtitle1.get(6));
					resultDataFixProtitle1.add(dataProtitle1.get(7));
					resultDataFixProtitle1.add(dataProtitle1.get(8));

					ReportRewardRow rowProtitle1 = new ReportRewardRow(this, lstColsProtitle1);
					rowProtitle1.render(resultDataFixProtitle1);
					// Adding on the first row only keeps the width sum from growing with the
					// number of rows.
					if (i == 0) {
						for (int j = 0; j < lstColsProtitle1.size(); j++) {
							totalProtitle1Width += lstColsProtitle1.get(j).getWidth();
						}
					}
					this.tbProtitle1.addRow(rowProtitle1);
				}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Mirrors renderLayoutProtitle1 for PLAN2, DONE2 and PERCENT2, adding its widths to the same
	 * totalProtitle1Width sum.
	 */
	public void renderLayoutProtitle2() {
		try {
		
			this.tbProtitle2.clearAllDataAndHeader();
			
			if (dtoProtitle == null || (dtoProtitle != null && dtoProtitle.dataResult == null)) {
				return;
			}
			if (dtoProtitle.dataResult.getResultData() == null) {
				return;
			}
			if (dtoProtitle.dataResult.getResultDefinition() == null) {
				return;
			}
			List<List<Object>> resultDataProtitle2 = dtoProtitle.dataResult.getResultData();
			List<ColumnDefinition> lstColsProtitle2 = new ArrayList<>();

				for (int i = 0; i < this.dtoProtitle.dataResult.getResultDefinition().size(); i++) {
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("PLAN2")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Chỉ tiêu");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstColsProtitle2.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("DONE2")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Thực hiện");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstColsProtitle2.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("PERCENT2")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("%");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstColsProtitle2.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
				}

				ReportRewardRow header = new ReportRewardRow(this, lstColsProtitle2);
				header.renderHeaderCustom();
				this.initHeaderTable(this.tbProtitle2, header);
				if (resultDataProtitle2.size() == 0) {
					for (int i = 0; i < lstColsProtitle2.size(); i++) {
						totalProtitle1Width += lstColsProtitle2.get(i).getWidth();
					}
				}
				for (int i = 0; i < resultDataProtitle2.size(); i++) {
					List<Object> resultDataFixProtitle2 = new ArrayList<>();
					List<Object> dataProtitle2 = resultDataProtitle2.get(i);

					// The second program reads positions 9 to 11, so each row needs at least 12
					// entries.
					resultDataFixProtitle2.add(dataProtitle2.get(9));
					resultDataFixProtitle2.add(dataProtitle2.get(10));
					resultDataFixProtitle2.add(dataProtitle2.get(11));

					ReportRewardRow rowProtitle2 = new ReportRewardRow(this, lstColsProtitle2);
					rowProtitle2.render(resultDataFixProtitle2);
					if (i == 0) {
						for (int j = 0; j < lstColsProtitle2.size(); j++) {
							totalProtitle1Width += lstColsProtitle2.get(j).getWidth();
						}
					}
					this.tbProtitle2.addRow(rowProtitle2);
				}

		
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	
	/**
	 * Mirrors renderLayoutProtitle1 for PLAN3, DONE3 and PERCENT3 on tbProtitle3.
	 */
	public void renderLayoutProtitle3() {
		try {

			this.tbProtitle3.clearAllDataAndHeader();

			if (dtoProtitle == null || (dtoProtitle != null && dtoProtitle.dataResult == null)) {
				return;
			}
			if (dtoProtitle.dataResult.getResultData() == null) {
				return;
			}
			if (dtoProtitle.dataResult.getResultDefinition() == null) {
				return;
			}
			List<List<Object>> resultData = dtoProtitle.dataResult.getResultData();
			List<ColumnDefinition> lstCols = new ArrayList<>();

				for (int i = 0; i < this.dtoProtitle.dataResult.getResultDefinition().size(); i++) {
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("PLAN3")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Chỉ tiêu");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstCols.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("DONE3")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("Thực hiện");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstCols.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
					if (this.dtoProtitle.dataResult.getResultDefinition().get(i).getName().equals("PERCENT3")) {
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setCaption("%");
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setWidth(70);
						this.dtoProtitle.dataResult.getResultDefinition().get(i).setAlign("L");
						lstCols.add(this.dtoProtitle.dataResult.getResultDefinition().get(i));
					}
				}

				ReportRewardRow header = new ReportRewardRow(this, lstCols);
				header.renderHeaderCustom();
				this.initHeaderTable(this.tbProtitle3, header);
				if (resultData.size() == 0) {
					for (int i = 0; i < lstCols.size(); i++) {
						totalProtitle1Width += lstCols.get(i).getWidth();
					}
				}
				for (int i = 0; i < resultData.size(); i++) {
					List<Object> resultDataFix = new ArrayList<>();
					List<Object> data = resultData.get(i);

					// The third program reads positions 12 to 14, so each row needs at least 15
					// entries; a shorter row throws, and the exception is logged after the earlier
					// rows are added.
					resultDataFix.add(data.get(12));
					resultDataFix.add(data.get(13));
					resultDataFix.add(data.get(14));

					ReportRewardRow row = new ReportRewardRow(this, lstCols);
					row.render(resultDataFix);
					if (i == 0) {
						for (int j = 0; j < lstCols.size(); j++) {
							totalProtitle1Width += lstCols.get(j).getWidth();
						}
					}
					this.tbProtitle3.addRow(row);
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
