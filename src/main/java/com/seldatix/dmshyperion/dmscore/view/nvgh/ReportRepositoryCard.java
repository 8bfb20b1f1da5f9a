/*
 * A screen that lets the user choose a date range, an order state and an order type, sends them to
 * the server API from a background task, and fills a table with the rows parsed from the reply.
 * Loading starts from initView, again from onResume and from the search button, and each run shows
 * a loading dialog that onPostExecute closes. The task reads the two date fields and the spinner
 * positions stored by onItemSelected, then puts the parsed list in reportRepositoryCardDTOS for
 * renderLayout to draw. Tapping a row opens a detail screen keyed by delivery date and short code,
 * and the accept button passes the date range on to another screen.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.DriverController;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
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

public class ReportRepositoryCard extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
		VinamilkTableListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
		DMSColSortManager.OnSortChange {
	/**
	 * Stored in currentCalender so that updateDate knows which of the two date fields the open
	 * picker is for.
	 */
	private static final int DATE_FROM_CONTROL = 1;
	private static final int DATE_TO_CONTROL = 2;
	private int currentCalender;
	private int mDay;
	private int mMonth;
	private int mYear;
	VNMEditTextClearable edTN, edDN;
	Button btAccept;
	Button btSearch;
	DMSTableView tbOrder;
	/**
	 * Position selected in spOrderType, used to index mArrOrderTypeId. The name array and the id
	 * array must keep the same length and order; for example, position 2 sends id 2 as p6, and
	 * position 0 sends -1.
	 */
	private int indexOrderType = 0;
	private String[] mArrOrderTypeName = new String[] { "Tất cả", "Đã giao hàng", "Chưa giao hàng",
			"Thành công", "Không thành công" };
	private int[] mArrOrderTypeId = new int[] { -1, 1, 2, 3, 4 };
	private ReportRepositoryTask mReportRepository;
	private Spinner spStateOrder, spOrderType;
	private ReportRepositoryCardDTO reportRepositoryCardDTO;
	private SparseArray<DMSColSortInfo> lstSortInfo;
	int currentPage = -1;
	private ArrayList<ReportRepositoryCardDTO> reportRepositoryCardDTOS = new ArrayList<ReportRepositoryCardDTO>();
	/**
	 * Parallel to mArrayStateOrderId: spinner position 0 sends "IN" as p5, and position 1 sends
	 * "CM".
	 */
	private String[] mArrayStateOrderName = new String[] { "Đơn bán", "Đơn trả" };
	private String[] mArrayStateOrderId = new String[] { "IN", "CM" };
	private int indexStateOrder = 0;
	/**
	 * Overwritten by the task with the trimmed date texts just before each request is built.
	 */
	private String from_date = "";
	private String to_date = "";

	public static ReportRepositoryCard newInstance(Bundle data) {
		ReportRepositoryCard c = new ReportRepositoryCard();
		c.setArguments(data);
		return c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment and handed to initHeaderTable on every render, so each rebuilt
		// header gets the same column sort setup.
		lstSortInfo = new DMSListSortInfoBuilder()
				.addInfoCaseUnSensitive(2, 1)
				.addInfoCaseUnSensitive(3, 2)
				.addInfo(5, 23)
				.addInfo(6, 6)
				.addInfo(7, 5)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated first and passed to the base class as the container. The fragment
		// shows the view the base class returns, while initView binds the controls inside the
		// inflated layout.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_repositytory, container, false);
		View vBase = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName("B/kê xuất kho");
		initView(v);
		return vBase;
	}

	private void initView(View v) {
		// PriUtils looks up each control together with a control key and may hide it based on that
		// key. Both date fields start at the current date, so the first load covers a single day.
		edTN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edTN,
				PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUNGAY, 0);
		edDN = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edDN,
				PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY, 0);
		PriUtils.getInstance().setOnTouchListener(edTN, this);
		edTN.setIsHandleDefault(false);
		edTN.setText(DateUtils.getCurrentDate());
		PriUtils.getInstance().setOnTouchListener(edDN, this);
		edDN.setIsHandleDefault(false);
		edDN.setText(DateUtils.getCurrentDate());
		spStateOrder = (Spinner) v.findViewById(R.id.spStateOrder);
		spStateOrder.setOnItemSelectedListener(this);
		SpinnerAdapter adapterPass = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrayStateOrderName);
		spStateOrder.setAdapter(adapterPass);
		spOrderType = (Spinner) v.findViewById(R.id.spOrderType);
		spOrderType.setOnItemSelectedListener(this);
		adapterPass = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrOrderTypeName);
		spOrderType.setAdapter(adapterPass);
		tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
		tbOrder.setListener(this);
		btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSearch,
				PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
		PriUtils.getInstance().setOnClickListener(btSearch, this);
		btAccept = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btAccept,
				PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
		PriUtils.getInstance().setOnClickListener(btAccept, this);
		// Starts the first load with the default filters. onResume starts another one, so a newly
		// shown screen can issue two requests.
		getApiReportRepositoryTask();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The field handles the touch first, and the picker opens only when the field does not
		// consume it. currentCalender is set before the picker opens so that onDateSet writes to
		// the correct field. Returning true consumes every touch on both fields.
		if (v == edTN && !edTN.onTouchEvent(event)) {
			currentCalender = DATE_FROM_CONTROL;
			parent.showDatePickerDialog(edTN.getText().toString(), true, this);
		}
		if (v == edDN && !edDN.onTouchEvent(event)) {
			currentCalender = DATE_TO_CONTROL;
			parent.showDatePickerDialog(edDN.getText().toString(), true, this);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getApiReportRepositoryTask();
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		super.handleModelViewEvent(modelEvent);
	}

	@Override
	public void onClick(View v) {
		// Search reloads with the current filters. Accept sends the two raw date texts, without
		// trimming, to the order-type screen.
		if(v==btSearch){
			getApiReportRepositoryTask();
		}else if(v==btAccept){
			Bundle b = new Bundle();
			b.putString("from_date", edTN.getText().toString());
			b.putString("to_date", edDN.getText().toString());
			handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_TYPE, DriverController.getInstance());
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		// Only the detail action is handled. The row data is cast to the DTO that renderLayout
		// gave that row.
		if (action == ActionEventConstant.GO_TO_REPOSITORY_DETAIL) {
			currentPage = -1;
			gotoRepositoryDetail((ReportRepositoryCardDTO) data);
		}
	}

	private void gotoRepositoryDetail(ReportRepositoryCardDTO reportRepositoryCardDTO) {
		Bundle b = new Bundle();
		b.putString("ngaygiao", reportRepositoryCardDTO.ngay_giao);
		b.putString("shortcode", reportRepositoryCardDTO.short_code);
		handleSwitchFragment(b, ActionEventConstant.VIEW_REPOSITORY_DETAIL, DriverController.getInstance());
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == spStateOrder) {
			indexStateOrder = position;
		} else if (parent == spOrderType) {
			indexOrderType = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

	}

	/**
	 * DatePicker months are zero-based, so one is added before display, and day and month are
	 * padded to two digits. For example, dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by
	 * the year and a trailing space, which the task later trims off.
	 */
	public void updateDate(int dayOfMonth, int monthOfYear, int year) {
		mDay = dayOfMonth;
		mMonth = monthOfYear;
		mYear = year;
		String day = String.valueOf(dayOfMonth);
		String month = String.valueOf(monthOfYear + 1);
		if (mDay < 10) {
			day = "0" + day;
		}
		// mMonth holds the zero-based value, so mMonth + 1 is compared. Month index 9 becomes "10"
		// and gets no padding.
		if (mMonth + 1 < 10) {
			month = "0" + month;
		}
		if (currentCalender == DATE_FROM_CONTROL) {
			edTN.setTextColor(ImageUtil.getColor(R.color.BLACK));
			edTN.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(mYear)
					.append(" "));
		}
		if (currentCalender == DATE_TO_CONTROL) {
			edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
			edDN.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(mYear)
					.append(" "));
		}
	}

	private void renderLayout() {
		// Clears the old rows and header, rebuilds the header with the sort info, then adds one
		// clickable row per DTO, numbered from 1 in list order.
		tbOrder.clearAllDataAndHeader();
		ReportRepositotyCardRow header = new ReportRepositotyCardRow(parent, null);
		initHeaderTable(tbOrder, header, lstSortInfo, this);

		if (reportRepositoryCardDTOS != null) {
			int i = 1;
			for (ReportRepositoryCardDTO dto : reportRepositoryCardDTOS) {
				ReportRepositotyCardRow row = new ReportRepositotyCardRow(parent, this);
				row.setClickable(true);
				row.renderLayout(i, dto);
				i++;
				tbOrder.addRow(row);
			}
		}

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateDate(dayOfMonth, monthOfYear, year);
	}

	/**
	 * The shop id and the inherit id are fixed when the task is created, but the date and spinner
	 * filters are read only when doInBackground runs.
	 */
	private void getApiReportRepositoryTask() {
		parent.showLoadingDialog();
		mReportRepository = new ReportRepositoryTask(this, GlobalInfo.getInstance().getShopManaged().shopId, GlobalInfo
				.getInstance().getProfile().getUserData().getInheritId());
		mReportRepository.execute((Void) null);
	}

	/**
	 * doInBackground returns true only when the status is HTTP 200 and Gson yields a non-null
	 * MessageResult; any other status, a null response or an exception returns false.
	 * onPostExecute closes the dialog in both cases and renders only on success.
	 */
	public class ReportRepositoryTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final ReportRepositoryCard parent;

		ReportRepositoryTask(ReportRepositoryCard parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String api = ServerPath.API_URL;
				HttpParams httpParameters = new BasicHttpParams();
				// The read timeout and the connect timeout both use Constants.TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(api);

				from_date = edTN.getText().toString().trim();
				to_date = edDN.getText().toString().trim();
				String spay_order_type = mArrayStateOrderId[indexStateOrder];
				int order_type = mArrOrderTypeId[indexOrderType];
				
				// Builds the request body by string concatenation: a message name plus one params
				// object. p1 is the shop id, p2 the staff id, p3 and p4 the date texts, p5 the
				// state code and p6 the order type id, each sent as a JSON string.
				String icfr_doc = "{\"MESSAGE\":\"DMS.pkg_sync_delivery.bkpxk\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\""
						+ staffId + "\",\"p3\":\"" + from_date + "\",\"p4\":\"" + to_date + "\",\"p5\":\""
						+ spay_order_type + "\",\"p6\":\"" + order_type + "\" }]}";   

				ByteArrayEntity entity = new ByteArrayEntity(icfr_doc.getBytes("UTF-8"));
				httpPost.setEntity(entity);

				HttpResponse httpRespone = httpClient.execute(httpPost);

				// get data
				StringBuilder total = new StringBuilder();
				// The body lines are joined without separators, because nextLine drops line
				// breaks, and the joined text is then parsed as a single JSON document.
				if (httpRespone != null && httpRespone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = httpRespone.getEntity().getContent();
					Scanner scanner = new Scanner(inputStream);
					while (scanner.hasNext()) {
						String s = scanner.nextLine();
						total.append(s);
					}
					inputStream.close();
					scanner.close();

					Gson gson = new Gson();
					MessageResult msg = gson.fromJson(total.toString(), MessageResult.class);
					if (msg == null) {
						return false;
					} else {
						// Replaces the whole list field with the parsed result. The new DTO
						// instance is used only to call parseFromMessage.
						reportRepositoryCardDTO = new ReportRepositoryCardDTO();
						reportRepositoryCardDTOS = reportRepositoryCardDTO.parseFromMessage(msg);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// On failure the message goes only to standard output, and the table keeps
				// whatever rows it showed before.
				if (success) {
					parent.parent.closeProgressDialog();
					renderLayout();
				} else {
					parent.parent.closeProgressDialog();
					System.out.println("Có lỗi xảy ra");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
