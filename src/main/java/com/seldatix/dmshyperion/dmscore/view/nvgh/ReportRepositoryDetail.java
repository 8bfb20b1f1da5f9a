/*
 * Shows the lines of one delivery slip in a table and lets the user send a result status, amount
 * and note for that slip. onCreate reads the delivery date and short code from the arguments, and
 * initView starts ReportRepositoryDetailTask. That task posts a query to ServerPath.API_URL,
 * stores the parsed rows in reportRepositoryDetailDTOS, and then renderLayout fills the table and
 * the amount field on the UI thread. Pressing btAccept runs AcceptOrder, which posts the spinner
 * choice, amount and note along with the same date and short code. It stores the server's STATUS
 * and MESSAGE in fields and pops the back stack when the status is 1. Both tasks pass their
 * results through the fragment's fields rather than returning them.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ReportRepositoryDetail extends BaseFragment implements VinamilkTableListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
		DMSColSortManager.OnSortChange {
	DMSTableView tbOrder;
	Button btSearch;
	Button btAccept;
	VNMEditTextClearable edDN, edTN;
	private EditText edtNote, edtAmount;
	private Spinner spStatus;
	private  ReportRepositoryDetailDTO reportRepositoryDetailDTO;

	private AcceptOrder mAcceptOrder;

	private int mYear, mMonth, mDay;
	private int[] mArrOrderTypeId = { -1, 1, 2 };
	/**
	 * Spinner entries. AcceptOrder sends the selected position plus one, so the first entry is
	 * sent as status 1 and the second as status 2.
	 */
	private String[] mArrStatusText = { "Thành công", "Không thành công"};
	/**
	 * Replaced as a whole by ReportRepositoryDetailTask on its background thread, then read by
	 * renderLayout once the task has finished.
	 */
	private ArrayList<ReportRepositoryDetailDTO> reportRepositoryDetailDTOS = new ArrayList();
	private ReportRepositoryDetailTask mReportRepositoryDetailTask;
	/**
	 * Spinner position, written by the anonymous listener set in initView and read by
	 * renderSpStatus and by AcceptOrder.
	 */
	private int indexSpStatus = 0;
	int currentPage = -1;
	/**
	 * Taken from the "ngaygiao" and "shortcode" arguments. The load request sends them as p3 and
	 * p5, and the accept request sends them as p4 and p3.
	 */
	private String date = "",short_code = "";
	private Bundle bundle = null;
	private SparseArray<DMSColSortInfo> lstSortInfo;
	/**
	 * Written by AcceptOrder.doInBackground from the first result row and read in its
	 * onPostExecute.
	 */
	private String mess;
	private int status;

	public static ReportRepositoryDetail newInstance(Bundle b) {
		ReportRepositoryDetail f = new ReportRepositoryDetail();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These sort descriptions are handed to initHeaderTable on every render. onSortChange is
		// empty, so changing the sort does not reorder the rows here.
		lstSortInfo = new DMSListSortInfoBuilder().addInfoCaseUnSensitive(2, 1).addInfoCaseUnSensitive(3, 2)
				.addInfo(5, 23).addInfo(6, 6).addInfo(7,5).build();
		// Arguments are required. newInstance sets them, but a fragment created without a bundle
		// would fail on the getString calls below.
		bundle = getArguments();
		date = bundle.getString("ngaygiao");
		short_code = bundle.getString("shortcode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_repository_detail, container, false);
		// The method returns the view produced by the base class, not v, while controls are still
		// looked up inside v.
		View view = super.onCreateView(inflater, v, savedInstanceState);

		parent.setTitleName("Chi tiết phiếu xuất");
		// initView already starts the load, before renderSpStatus attaches the spinner adapter.
		initView(v);
		renderSpStatus();
		return view;
	}

	private void initView(View v) {
		tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
		tbOrder.setListener(this);

		btAccept = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btAccept, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
		PriUtils.getInstance().setOnClickListener(btAccept, this);
		spStatus = (Spinner) v.findViewById(R.id.spStatus);
		// This anonymous listener is used instead of the fragment's own onItemSelected, which
		// therefore never fires for this spinner.
		spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				indexSpStatus = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		edtNote = (EditText) v.findViewById(R.id.edtNote);
		edtAmount = (EditText) v.findViewById(R.id.edtAmount);
		getApiReportRepositoryTask();
	}

	private void renderSpStatus(){
		SpinnerAdapter spAdapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrStatusText);
		spStatus.setAdapter(spAdapter);

		// Restores the stored position, which is 0 on first creation.
		spStatus.setSelection(indexSpStatus);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch event delivered to this listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == btAccept) {
			// The dialog is closed in AcceptOrder.onPostExecute, on both branches.
			parent.showLoadingDialog();
			successOrder();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Rebuilds the table from scratch. It clears data and header, adds the header from a row with
	 * a null listener, then adds one row per DTO numbered from 1.
	 */
	private void renderLayout() {
		tbOrder.clearAllDataAndHeader();
		initHeaderTable(tbOrder, new ReportRepositoryDetailRow(parent, null), lstSortInfo, this);
		if (reportRepositoryDetailDTOS != null) {
			int i = 1;
			for (ReportRepositoryDetailDTO dto : reportRepositoryDetailDTOS) {
				ReportRepositoryDetailRow reportRepositoryDetailRow = new ReportRepositoryDetailRow(parent, this);
				reportRepositoryDetailRow.setClickable(true);
				reportRepositoryDetailRow.renderLayout(i, dto);
				i++;
				tbOrder.addRow(reportRepositoryDetailRow);
				// the last row's total goes into the amount field
				if (i == reportRepositoryDetailDTOS.size() + 1) {
					// With three rows, i is 4 after the third row, so get(i - 2) reads index 2,
					// the last row. An empty list leaves edtAmount unchanged.
					edtAmount.setText(reportRepositoryDetailDTOS.get(i - 2).thanh_tien.trim());
				}
			}

		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {

	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

	/**
	 * Loads the slip lines in the background. The loading dialog is closed when the load
	 * finishes, whether it succeeds or not.
	 */
	private void getApiReportRepositoryTask() {
		parent.showLoadingDialog();
		// The shop id comes from the managed shop and the staff id from the profile's inherit id.
		// The task reads date and short_code from the fragment when it runs.
		mReportRepositoryDetailTask = new ReportRepositoryDetailTask(this,
				GlobalInfo.getInstance().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		mReportRepositoryDetailTask.execute((Void) null);
	}

	private void successOrder() {
		mAcceptOrder = new AcceptOrder(this,
				GlobalInfo.getInstance().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),date,short_code);
		mAcceptOrder.execute((Void) null);
	}


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
	}


	/**
	 * An inner class, so doInBackground writes the fragment's reportRepositoryDetailDTO and
	 * reportRepositoryDetailDTOS directly. onPostExecute then renders them on the UI thread.
	 */
	public class ReportRepositoryDetailTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final ReportRepositoryDetail parent;
		ReportRepositoryDetailTask(ReportRepositoryDetail parent,long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);
				// The JSON body is built by string concatenation: MESSAGE names the server
				// procedure, and PARAMS carries p1 shop, p2 staff, p3 date, p4 empty and p5 short
				// code. For example, shopId 12 and staffId 7 give "p1":"12","p2":"7".
				String objParam = "{\"MESSAGE\":\"DMS.pkg_sync_delivery.bkpxk_detail_bycus\", "
						+ "\"PARAMS\": [{\"p1\":\"" + shopId
						+ "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + date + "\",\"p4\":\"\",\"p5\":\"" + short_code
						+ "\"}]}";
				ByteArrayEntity en = new ByteArrayEntity(objParam.getBytes("UTF-8"));
				post.setEntity(en);
				HttpResponse response = client.execute(post);
				StringBuilder s = new StringBuilder();
				// A null response or any status other than 200 falls through to return false,
				// which shows the error dialog.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream inStream = response.getEntity().getContent();
					java.util.Scanner sc = new java.util.Scanner(inStream);
					// Lines are joined without separators. This keeps valid JSON intact because
					// newlines in JSON are only whitespace.
					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					inStream.close();
					sc.close();
					Gson gson = new Gson();
					MessageResult msg = gson.fromJson(s.toString(), MessageResult.class);
					// Gson returns null for an empty body, and that counts as a failed load.
					if (null == msg) {
						return false;

					} else {
						reportRepositoryDetailDTO = new ReportRepositoryDetailDTO();
						// The new DTO only serves to call parseFromMessage; the list it returns
						// replaces the previous rows.
						reportRepositoryDetailDTOS = reportRepositoryDetailDTO.parseFromMessage(msg);
						return true;
					}
				}
			} catch (Exception e) {
				// Timeouts, I/O errors and parse errors are printed and end in false.
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// parent here is the fragment, and parent.parent is the fragment's own parent
				// object, which owns the dialogs.
				if (success) {
					parent.parent.closeProgressDialog();
					parent.renderLayout();
				} else {
					System.out.println("Có lỗi xảy ra");
					parent.parent.closeProgressDialog();
					parent.parent.showDialog("Có lỗi xảy ra");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An inner class that sends the user's result for the slip. It leaves the outcome in the
	 * fragment's status and mess fields for onPostExecute.
	 */
	public class AcceptOrder extends AsyncTask<Void, Void, Boolean> {
		private final long shopid, staffid;
		private final String date;
		private final String short_code;
		private final ReportRepositoryDetail parent;

		AcceptOrder(ReportRepositoryDetail parent, long shopid, long staffid, String date,String short_code) {
			this.shopid = shopid;
			this.staffid = staffid;
			this.date = date;
			this.short_code = short_code;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);
				String note = edtNote.getText().toString();
				// The spinner position becomes a 1-based code, so position 0 is sent as 1 and
				// position 1 as 2.
				int status = indexSpStatus + 1;
				// Commas are stripped, so "1,250,000" is sent as "1250000".
				String amount = edtAmount.getText().toString().replaceAll(",","");
				// user-typed values are quoted so they cannot break the JSON body
				String objParam = "{\"MESSAGE\":\"DMS.pkg_sync_delivery.changefnstatus\", "
						+ "\"PARAMS\": [{\"p1\":\"" + shopid + "\",\"p2\":\"" + staffid
						+"\",\"p3\":\"" + short_code +"\", \"p4\":\"" + date + "\",\"p5\":\"" +"" + "\","
						+ "\"p6\":\"" +status+ "\",\"p7\":" + JSONObject.quote(amount) + ",\"p8\":" + JSONObject.quote(note) +"}]}";
				ByteArrayEntity p = new ByteArrayEntity(objParam.getBytes("UTF-8"));
				post.setEntity(p);
				HttpResponse response = client.execute(post);
				StringBuilder s = new StringBuilder();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream inStream = response.getEntity().getContent();
					java.util.Scanner sc = new java.util.Scanner(inStream);
					while (sc.hasNext()) {
						s.append(sc.nextLine());
					}
					inStream.close();
					sc.close();
					Gson gson = new Gson();
					MessageResult msg = gson.fromJson(s.toString(), MessageResult.class);
					// STATUS and MESSAGE come from the first row of the first DataResult. A
					// non-numeric STATUS makes parseInt throw, which is caught and ends in false.
					DataResult dtResult = (DataResult) msg.getData().get(0);
					 // Written to the outer field. The unqualified status read in onPostExecute
					 // resolves to the same field, because AcceptOrder declares none of its own.
					 ReportRepositoryDetail.this.status = Integer.parseInt(dtResult.getValByColName(0, "STATUS"));
					 mess = dtResult.getValByColName(0, "MESSAGE");
					if (msg == null) {
						return false;
					} else {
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
				if (success) {
					parent.parent.closeProgressDialog();
					// Status 1 shows the server message and leaves the screen. Any other status
					// shows the message and keeps the form open for another try.
					if (status == 1 ){
						parent.parent.showDialog(mess);
						GlobalUtil.popBackStack(parent.parent);
					}else{
						parent.parent.showDialog(mess);
					}
				} else {
					System.out.println("Có lỗi xảy ra");
					parent.parent.closeProgressDialog();
					parent.parent.showDialog("Có lỗi xảy ra");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
