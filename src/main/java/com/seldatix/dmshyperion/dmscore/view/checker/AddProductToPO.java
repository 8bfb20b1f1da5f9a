/*
 * Runs a checker screen for one order. It loads the order's product lines from the server into one
 * table and lets the user confirm a checked quantity for each line. Confirmed lines are shown in a
 * second table, and the user can then submit the whole order. Each server call is an AsyncTask
 * that builds a JSON body with buildRequest, posts it to ServerPath.API_URL, parses the reply with
 * Gson into a MessageResult and stores the result in a fragment field; its onPostExecute then
 * redraws a table or shows a dialog. Confirming a quantity chains two calls: the add call saves
 * the returned soid and then reloads the product list, and a barcode scan stores the code and
 * reloads that list too.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AddProductToPO extends BaseFragment implements DMSColSortManager.OnSortChange,
		VinamilkTableListener {
	private DMSTableView tbAddListProduct;
	/**
	 * Request code the scanner launch is rerouted to in onClick, and the one onActivityResult
	 * checks to pick out the scan reply.
	 */
	public final int RQ_SCAN_BARCODE_QRCODE = 0xC0DE;
	private DMSTableView tbListProductSuccess;
	private Button btnSuccess;
	private LinearLayout llBarcode;
	private ImageView ivBarcode;
	private ProductAddListDTO productAddListDTO;
	private ListProductSuccessDTO listProductSuccessDTO;
	private String order_number;
	private ListProductPO mListProductPO;
	private String barcode;
	private ListProductSuccess mListProductSuccess;
	/**
	 * Column sort settings built once in onCreate and shared by the headers of both tables.
	 */
	private SparseArray<DMSColSortInfo> lstSortInfo;
	/**
	 * Sent empty with the first add, then set from the first row of each add reply and reused by
	 * later adds.
	 */
	private String soId = "";
	private SuccessPO mSuccessPO;
	/**
	 * STATUS and MESSAGE from the finish call, written by SuccessPO on its background thread and
	 * read in its onPostExecute.
	 */
	private String status = "";
	private String mess = "";

	/**
	 * Wraps the values in the envelope the server reads: numbered keys p1, p2 and so on in one
	 * object inside a PARAMS array, beside the MESSAGE name. For example buildRequest("M", "A",
	 * "7") gives {"MESSAGE":"M","PARAMS":[{"p1":"A","p2":"7"}]}. String.valueOf turns a null value
	 * into the text "null", so a missing barcode is sent as that text rather than left out.
	 */
	private static String buildRequest(String message, String... values) {
		JsonObject params = new JsonObject();
		for (int i = 0; i < values.length; i++) {
			params.addProperty("p" + (i + 1), String.valueOf(values[i]));
		}
		JsonArray paramList = new JsonArray();
		paramList.add(params);
		JsonObject request = new JsonObject();
		request.addProperty("MESSAGE", message);
		request.add("PARAMS", paramList);
		return request.toString();
	}

	/**
	 * The bundle must hold "ordernumber" and may hold "barcoderesult"; both are read in onCreate.
	 */
	public static AddProductToPO getInstance(Bundle data) {
		AddProductToPO f = new AddProductToPO();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.lstSortInfo = new DMSListSortInfoBuilder()

		.addInfoCaseUnSensitive(2, 1)
				.addInfoCaseUnSensitive(3, 2)

				.addInfo(5, 23)
				.addInfo(6, 6)
				.addInfo(7, 5)

				.build();

		// getArguments() is null unless the fragment was given arguments, as getInstance does, and
		// then the next line throws.
		Bundle data = getArguments();
		order_number = data.getString("ordernumber");
		// Without a scan result in the arguments, barcode stays null until the scanner sets it.
		if (data.getString("barcoderesult") != null) {
			barcode = data.getString("barcoderesult");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_list_add_product,
				container, false);
		// The base class receives the inflated layout as its container; the view it returns is
		// where init looks up the widgets, and it is the view returned.
		View view = super.onCreateView(inflater, layout, savedInstanceState);
		parent.setTitleName("Danh sách sản phẩm");
		// init must run before the load, because the load's completion draws into the tables found
		// there.
		init(view);
		getApiListProduct();
		return view;

	}

	private void init(View v) {
		tbAddListProduct = (DMSTableView) v.findViewById(R.id.tbAddListProduct);
		tbAddListProduct.setOnClickListener(this);
		tbListProductSuccess = (DMSTableView) v
				.findViewById(R.id.tbListProductSuccess);
		tbListProductSuccess.setOnClickListener(this);
		llBarcode = (LinearLayout) v.findViewById(R.id.llBarcode);
		ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
		ivBarcode.setOnClickListener(this);
		btnSuccess = (Button) v.findViewById(R.id.btnSuccess);
		btnSuccess.setOnClickListener(this);

	}

	private void renderLayoutListProductPO() {

		// Header and rows are rebuilt from scratch on each call; a row made with a null listener
		// serves only as the header template.
		this.tbAddListProduct.clearAllDataAndHeader();
		this.initHeaderTable(tbAddListProduct, new AddProductToPORow(parent,
				null), this.lstSortInfo, this);

		// Before any reply arrives the table keeps only its header; an empty reply shows the
		// no-content row instead.
		if (productAddListDTO != null) {

			// Index of the first item, counting 10 items per page: page 1 starts at 0 and page 3
			// at 20.
			int pos = (tbAddListProduct.getPagingControl().getCurrentPage() - 1)
					* 10;

			if (productAddListDTO.listProductPODTO.size() > 0) {

				// i and pos advance together, so every item from pos to the end of the list gets a
				// row; page 1 with 25 items adds 25 rows.
				for (int i = pos, s = productAddListDTO.listProductPODTO.size(); i < s; i++) {

					AddProductToPORow row = new AddProductToPORow(parent,
							AddProductToPO.this);
					row.render(pos, productAddListDTO);
					tbAddListProduct.addRow(row);
					pos++;
				}
			} else {

				tbAddListProduct.showNoContentRow();
			}
		}
	}

	/**
	 * Same scheme as renderLayoutListProductPO, drawn from the confirmed lines in
	 * listProductSuccessDTO.
	 */
	private void renderLayoutListProductSuccess() {
		this.tbListProductSuccess.clearAllDataAndHeader();
		this.initHeaderTable(tbListProductSuccess, new ListProductSuccessRow(
				parent, null), this.lstSortInfo, this);

		if (listProductSuccessDTO != null) {

			int pos = (tbListProductSuccess.getPagingControl().getCurrentPage() - 1)
					* 10;

			if (listProductSuccessDTO.listProductSuccessDTO.size() > 0) {

				for (int i = pos, s = listProductSuccessDTO.listProductSuccessDTO
						.size(); i < s; i++) {
					ListProductSuccessRow row = new ListProductSuccessRow(
							parent, AddProductToPO.this);
					row.render(pos, listProductSuccessDTO);
					tbListProductSuccess.addRow(row);
					pos++;
				}
			} else {

				tbListProductSuccess.showNoContentRow();
			}
		}
	}

	private void getApiListProduct() {
		// ListProductPO.onPostExecute closes this dialog on both success and failure.
		parent.showLoadingDialog();

		// A new task is made on each call because an AsyncTask instance can be executed only once.
		mListProductPO = new ListProductPO(AddProductToPO.this, GlobalInfo
				.getInstance().getProfile().getUserData().getShopManaged().shopId,
 GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId(), GlobalInfo.getInstance()
				.getProfile().getUserData().getUserName());
		mListProductPO.execute((Void) null);

	}

	/**
	 * Fetches the order's lines on a background thread into productAddListDTO, which onPostExecute
	 * then draws on the UI thread.
	 */
	public class ListProductPO extends
			AsyncTask<Void, Void, Boolean> {
		private final AddProductToPO parent;
		private final long shopId;
		private final int customerId;
		private final String userCreate;

		ListProductPO(AddProductToPO parent, long shopId, int customerId,
				String userCreate) {
			this.parent = parent;
			this.shopId = shopId;
			this.customerId = customerId;
			this.userCreate = userCreate;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams hpp = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(hpp,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(hpp,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient client = new DefaultHttpClient(hpp);
				HttpPost httpPost = new HttpPost(url);

				// Sends the order number, a fixed "103", the current barcode and the user name as
				// p1 to p4.
				String jsonStr = buildRequest(
						"DMS.pkg_sync_ios4.so_status_checker", order_number,
						"103", barcode, userCreate);

				httpPost.setEntity(new ByteArrayEntity(jsonStr.getBytes("UTF-8")));

				HttpResponse response = client.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				// A null response, any status other than 200, or any exception from the connection
				// or parsing leads to the false return below.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					final InputStream content = response.getEntity()
							.getContent();
					// Lines are joined with no separator, which leaves the JSON readable for Gson.
					Scanner scan = new Scanner(content);
					while (scan.hasNext()) {
						builder.append(scan.nextLine());
					}
					content.close();
					scan.close();
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(
							builder.toString(), MessageResult.class);

					// Gson yields null for an empty body, and that counts as failure.
					if (messageResult == null) {
						return false;
					}

					// Written on the background thread and read only after onPostExecute calls
					// renderLayoutListProductPO.
					productAddListDTO = new ProductAddListDTO();
					productAddListDTO.parseFromMessage(messageResult);
					return true;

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
					// parent.parent reaches the host reference inherited from BaseFragment through
					// the fragment; the loading dialog is closed on both branches.
					parent.parent.closeProgressDialog();
					parent.renderLayoutListProductPO();

				} else {
					parent.parent.closeProgressDialog();
					parent.parent.showDialog("Có lỗi xảy ra");
					System.out.println("Có lỗi xảy ra");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Only the confirm action from a product row is handled. An empty string is the row's sign of
	 * a missing or too large quantity, so an error dialog replaces the server call.
	 */
	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
		// quantity confirmed in an AddProductToPORow
		if (action == ActionEventConstant.GO_CHECKER_ADD_PRODUCT_TO_PO_ROW) {
			String quantity = (String) data;
			if (quantity.equals("")) {
				parent.showDialog("Số lượng nhập chưa đúng!");
			} else {
				getApiListProductSuccess(quantity);
			}
		}

	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {

	}

	/**
	 * Posts the quantity together with the fragment's current barcode, not a code taken from the
	 * row itself.
	 */
	private void getApiListProductSuccess(String quatity) {
		parent.showLoadingDialog();

		mListProductSuccess = new ListProductSuccess(AddProductToPO.this,
				order_number, barcode, quatity, GlobalInfo.getInstance()
						.getProfile().getUserData().getUserName());
		mListProductSuccess.execute((Void) null);

	}

	/**
	 * Posts one confirmed quantity and fills listProductSuccessDTO with the server's list of
	 * confirmed lines.
	 */
	public class ListProductSuccess extends
			AsyncTask<Void, Void, Boolean> {
		private final AddProductToPO parent;

		private final String order_number;
		private final String quatity;
		private final String userCreate;
		private final String barcode;

		ListProductSuccess(AddProductToPO parent, String order_number,
				String barcode, String quantity, String userCreate) {
			this.parent = parent;
			this.barcode = barcode;
			this.order_number = order_number;
			this.quatity = quantity;
			this.userCreate = userCreate;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams hpp = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(hpp,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(hpp,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient client = new DefaultHttpClient(hpp);
				HttpPost httpPost = new HttpPost(url);

				// soId is read from the fragment field when the task runs: empty on the first add,
				// and afterwards the id saved from the previous reply.
				String jsonStr = buildRequest(
						"DMS.pkg_sync_ios4.so_change_create_product",
						order_number, soId, barcode, quatity, userCreate);

				httpPost.setEntity(new ByteArrayEntity(jsonStr.getBytes("UTF-8")));

				HttpResponse response = client.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					final InputStream content = response.getEntity()
							.getContent();
					Scanner scan = new Scanner(content);
					while (scan.hasNext()) {
						builder.append(scan.nextLine());
					}
					content.close();
					scan.close();
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(
							builder.toString(), MessageResult.class);

					if (messageResult == null) {
						return false;
					}
					listProductSuccessDTO = new ListProductSuccessDTO();
					listProductSuccessDTO.parseFromMessage(messageResult);
					return true;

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
					// The order of steps matters: the confirmed table is drawn first, the first
					// row's soid is saved for the next add, and only then is the order list
					// reloaded to reflect the change. If the reply has no rows, get(0) throws, the
					// catch below swallows it, and the reload does not happen.
					parent.renderLayoutListProductSuccess();
					soId = listProductSuccessDTO.listProductSuccessDTO.get(0).soid;
					getApiListProduct();

				} else {
					parent.parent.closeProgressDialog();
					parent.parent.showDialog("Có lỗi xảy ra");
					System.out.println("Có lỗi xảy ra");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Submits the finished check for the whole order; the screen closes only when the server
	 * answers STATUS "1".
	 */
	private void getApiSuccess() {
		parent.showLoadingDialog();

		mSuccessPO = new SuccessPO(AddProductToPO.this, order_number, GlobalInfo
				.getInstance().getProfile().getUserData().getUserName());
		mSuccessPO.execute((Void) null);

	}

	public class SuccessPO extends AsyncTask<Void, Void, Boolean> {
		private final AddProductToPO parent;

		private final String order_number;

		private final String userCreate;

		SuccessPO(AddProductToPO parent, String order_number, String userCreate) {
			this.parent = parent;
			this.order_number = order_number;
			this.userCreate = userCreate;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams hpp = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(hpp,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(hpp,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient client = new DefaultHttpClient(hpp);
				HttpPost httpPost = new HttpPost(url);

				// Only the order number and the user name are sent, as p1 and p2.
				String jsonStr = buildRequest("DMS.pkg_sync_ios4.so_fn_checker",
						order_number, userCreate);

				httpPost.setEntity(new ByteArrayEntity(jsonStr.getBytes("UTF-8")));

				HttpResponse response = client.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					final InputStream content = response.getEntity()
							.getContent();
					Scanner scan = new Scanner(content);
					while (scan.hasNext()) {
						builder.append(scan.nextLine());
					}
					content.close();
					scan.close();
					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(
							builder.toString(), MessageResult.class);

					if (messageResult == null) {
						return false;
					}
					// Both values come from row 0 of the first data set; if that set is missing,
					// the exception is caught and the task reports failure.
					status = messageResult.getData().get(0)
							.getValByColName(0, "STATUS");
					mess = messageResult.getData().get(0)
							.getValByColName(0, "MESSAGE");

					return true;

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
					((AddProductToPO) parent).parent.closeProgressDialog();
					// Status "1" shows the server's message and leaves the screen through the back
					// stack; any other status shows the message and keeps the screen open so
					// checking can go on.
					if (status.equals("1")) {

							((AddProductToPO) parent).parent.showDialog(mess);
						GlobalUtil.popBackStack(((AddProductToPO) parent).parent);

					} else {
							((AddProductToPO) parent).parent.showDialog(mess);
					}

				} else {
					((AddProductToPO) parent).parent.closeProgressDialog();
					((AddProductToPO) parent).parent.showDialog("Có lỗi xảy ra");
					System.out.println("Có lỗi xảy ra");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * The confirm button submits the order, and the barcode icon starts a ZXing scan.
	 */
	@Override
	public void onClick(View v) {

		if (v == btnSuccess) {

			getApiSuccess();

		} else if (v == ivBarcode) {
			// The subclass sends the integrator's startActivityForResult through this fragment, so
			// the reply reaches this fragment's onActivityResult under RQ_SCAN_BARCODE_QRCODE
			// whatever code the library passes.
			IntentIntegrator html = new IntentIntegrator(getActivity()) {
				@Override
				protected void startActivityForResult(Intent intent,
						int requestCode) {
					AddProductToPO.this.startActivityForResult(intent,
							RQ_SCAN_BARCODE_QRCODE);
				};
			};

			html.initiateScan();
		}

	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// parseActivityResult returns null for a reply it does not recognise, and then result
		// stays empty.
		if (requestCode == RQ_SCAN_BARCODE_QRCODE) {
			String result = "";

			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);
			if (scanResult != null) {
				result = scanResult.getContents();
			}

			// A null or empty result shows the not-found dialog; otherwise the new code replaces
			// the old barcode and the order list is reloaded with it.
			if (result != null && !result.equals("")) {

				parent.showLoadingDialog();
				barcode = result;
				getApiListProduct();
				parent.closeProgressDialog();

			} else {
				parent.showDialog("Không tìm thấy sản phẩm!");
			}

		}
	}
}
