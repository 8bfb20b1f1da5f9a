/*
 * Shows a supervisor the customers waiting for approval in one shop, and lets them accept or
 * reject each customer. The shop spinner is filled from saved preferences, and each selection
 * starts CustomerListAcceptTask, which posts a JSON message to the API and renders the parsed list
 * into the table. Row buttons open a confirmation dialog. Its OK code comes back through onEvent,
 * which starts AcceptCustomerTask or CustomerRejectTask, and on success either task reloads the
 * list through getCustomerSaleListAPI. The fragment's shopId field is the shared state: the
 * spinner sets it, and each task copies it when it is constructed.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.AbstractController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListAcceptDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Handles four kinds of callback: spinner selection, table row and paging events, button clicks,
 * and sort changes. Only the first three do any work here.
 */
public class CustomerListAccept extends BaseFragment implements
        AdapterView.OnItemSelectedListener, VinamilkTableListener, View.OnClickListener,
		DMSColSortManager.OnSortChange {
	/**
	 * Action codes given to the confirmation dialogs. onEvent handles only the two OK codes; the
	 * cancel codes fall through to the base class.
	 */
	public static final int CONFIRM_OK_ACTION = 1;
	public static final int CONFIRM_CANCEL_ACTION = 2;
	public static final int CONFIRM_OK_REJECT_ACTION = 3;
	public static final int CONFIRM_CANCEL_REJECT_ACTION = 4;
	/**
	 * Holds the last fetched list. The fetch task replaces it on its background thread and renders
	 * it in onPostExecute.
	 */
	public CustomerListAcceptDTO cusDto = new CustomerListAcceptDTO();
	/**
	 * Used only to carry the customer picked for the location map.
	 */
	public CustomerListAcceptDTO cusDto1 = new CustomerListAcceptDTO();
	private DMSTableView tbCusList;
    private Spinner spShop;
	public String[] mArrShopId;
	public String[] mArrShopName;
	private boolean isFirst = true;
	private boolean isBack = false;
	/**
	 * Paging state. It is reset on a refresh broadcast and updated when the table loads another
	 * page.
	 */
	private int currentPage = -1;
	private String textShopId = "";
	private int indexSPShop = -1; // index spinner Shop
	ReportTableDTO dtoCustomerAccept = new ReportTableDTO();
	private CustomerListAcceptTask mAuthTask;
	ArrayList<String> listTitle = new ArrayList<String>();
	/**
	 * Starts as the profile's managed shop. renderSpShop and onItemSelected overwrite it with the
	 * shop picked in the spinner.
	 */
	public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
	public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	ListComboboxShopStaffDTO combobox;
	private AcceptCustomerTask acceptCustomerTask;
	private CustomerRejectTask customerRejectTask;
	List<String> lstStaffId = new ArrayList<String>();
	/**
	 * Position last acted on in the shop spinner. It stays -1 until renderSpShop first fills the
	 * spinner.
	 */
	public int indexSelected = -1 ;
	public static CustomerListAccept getInstance(Bundle data) {
		CustomerListAccept f = new CustomerListAccept();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.layout_customer_list_accept, container, false);

		// The base class wraps the inflated root. The returned view, not root, is the one passed
		// to initView and returned.
		View v = super.onCreateView(inflater, root, savedInstanceState);

		hideHeaderview();
		parent.setTitleName("Danh sách Cửa hàng chờ duyệt");

		// initView builds the privilege map for a second form, so both maps are generated before
		// the spinner and table are wired.
		PriUtils.getInstance().genPriHashMapForForm(
				PriHashMap.PriForm.GSNPP_CUSTOMER_LIST);
		initView(v);

		parent.initFilterGlobal();
		return v;
	}

	/**
	 *
	 * init view cho layout
	 *
	 * @param v
	 * @return: void
	 * @throws:
	 */
	private void initView(View v) {
		PriUtils.getInstance().genPriHashMapForForm(
				PriHashMap.PriForm.GSNPP_DSKHACHHANG);
		tbCusList = (DMSTableView) v.findViewById(R.id.tbCusList);

		tbCusList.setListener(this);
		// spShop must be found before renderSpShop runs, because renderSpShop sets its adapter and
		// selection and then starts the first fetch.
		spShop = (Spinner) v.findViewById(R.id.spShop);
		PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
		renderSpShop();
	}

	/**
	 *
	 * xu ly control tren form
	 *
	 * @param b
	 * @param action
	 * @param abs
	 * @return: void
	 * @throws:
	 */
	@Override
	protected void handleViewEvent(Bundle b, int action, AbstractController abs) {
		super.handleViewEvent(b, action, abs);
	}

	/**
	 *
	 * Render layout cho table
	 *
	 * @param
	 * @return: void
	 * @throws:
	 */
	private void renderLayout(CustomerListAcceptDTO model) {
		// The blank row and the title list reset the table before the new rows are added.
		CustomerListAcceptRow row = new CustomerListAcceptRow(parent);
		tbCusList.clearAllData(row, listTitle);

		// row number of the first row on the current page (10 rows per page)
		int i = (tbCusList.getPagingControl().getCurrentPage() - 1)
				* 10 + 1;
		if (model.lstCustomerAccept.size() > 0) {

			int size = model.lstCustomerAccept.size(); // size of LstCustomer
			// accept

			for (int j = 0; j < size; j++) {
				// Each row gets the running number as both its tag and its displayed index. For
				// example, page 2 with three customers gives 11, 12 and 13.
				CustomerListAcceptRow row2 = new CustomerListAcceptRow(parent);
				row2.setListener(this);
				row2.setTag(i);
				row2.renderLayout(i, model.lstCustomerAccept.get(j));

				tbCusList.addRow(row2);
				i++;
			}
		} else {
			// An empty list shows the table's no-content row instead of leaving it blank.
			tbCusList.showNoContentRow();
		}

	}

	/**
	 *
	 * handle when requet done
	 *
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {

		parent.closeProgressDialog();
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		// renderSpShop already starts a fetch for the first shop. If the combobox data is null,
		// the list held in cusDto is rendered again instead.
		case ActionEventConstant.GET_LIST_COMBOBOX_SHOP_STAFF:
			combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();
			renderSpShop();
			if (combobox != null) {
				updateData();
			}
			else{ //bể server lỗi
				renderLayout(cusDto);
			}
			break;
		// A customer-list result only refills the spinner, which in turn starts a new fetch.
		case ActionEventConstant.ACTION_GET_CUSTOMER_SALE_LIST:
			renderSpShop();
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 *
	 * Handler when error happen
	 *
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the progress dialog, then hands the event to the base class's normal model
		// handler.
		parent.closeProgressDialog();
		int action = modelEvent.getActionEvent().action;
		super.handleModelViewEvent(modelEvent);
	}

	/**
	 *
	 * Handle Click Event
	 *
	 * @param v
	 * @return: void
	 * @throws:
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Search hides the keyboard and fetches again for the shop already in shopId.
		case R.id.btSearch: {
			GlobalUtil.forceHideKeyboard(parent);
			getCustomerSaleListAPI();
		}
			break;
		case R.id.btReText:
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 *
	 * Go to customer info
	 *
	 * @param customerId
	 * @return: void
	 * @throws:
	 */
	public void gotoCustomerInfo(String customerId) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		Bundle args = new Bundle();
		args.putString("cusID", customerId);
		handleSwitchFragment(args, ActionEventConstant.GO_TO_CUSTOMER_INFO,
				SaleController.getInstance());

	}

	/**
	 *
	 * call back broadcast receiver
	 *
	 * @param action
	 * @param extras
	 */
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		// A refresh is handled only while the fragment is visible. Paging, spinner index and sort
		// state are cleared, then renderSpShop reselects the first shop and fetches.
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if (this.isVisible()) {
				parent.showLoadingDialog();
				currentPage = -1;
				isFirst = true;
				indexSPShop = -1;
				tbCusList.resetSortInfo();
				renderSpShop();
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	/**
	 *
	 * call back event from fragment+
	 *
	 * @param eventType
	 * @param data
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		// data is the row object given to the confirmation dialog. Its customerId string must
		// parse as an int, or parseInt throws.
		case CONFIRM_OK_ACTION: {
			CustomerListAcceptDTO cuslist = (CustomerListAcceptDTO) data;
			// shopId is narrowed from long to int for the request. The staff id comes from the
			// profile again, not from supervisorId.
			acceptCustomerTask = new AcceptCustomerTask(CustomerListAccept.this,
					Integer.parseInt(cuslist.customerId), (int) shopId, GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId());
			acceptCustomerTask.execute((Void) null);
			break;
		}
		// Same flow as accept, but it starts the reject task with the same three ids.
		case CONFIRM_OK_REJECT_ACTION: {
			CustomerListAcceptDTO cuslist = (CustomerListAcceptDTO) data;
			customerRejectTask = new CustomerRejectTask(CustomerListAccept.this,
					Integer.parseInt(cuslist.customerId), (int) shopId, GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId());
			customerRejectTask.execute((Void) null);
			break;
		}
		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	/**
	 *
	 * update data, currently nothing to do
	 *
	 * @return: void
	 * @throws:
	 */
	private void updateData() {
	}

	/**
	 *
	 * Bat su kien sau khi chon spinner shop
	 *
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param id
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (adapterView == spShop) {
			// renderSpShop sets indexSelected to 0 before calling setSelection(0). When the
			// spinner later reports position 0, this check then skips a second fetch for the same
			// shop.
			if (indexSelected != spShop.getSelectedItemPosition()) {
				indexSelected = spShop.getSelectedItemPosition();
				// mArrShopId must run parallel to mArrShopName, so the selected position maps to
				// the matching shop id.
				shopId = Long.parseLong(mArrShopId[indexSelected]);
				getCustomerSaleListAPI();
			}
		}
	}

	/**
	 *
	 * nothing to do when no item is selected
	 *
	 * @param arg0
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 *
	 * Store paging state when the table loads more
	 *
	 * @param control
	 * @param data
	 */
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		// Records the page the table moved to and marks that the first load is over.
		if (control == tbCusList) {
			isFirst = false;
			currentPage = tbCusList.getPagingControl().getCurrentPage();
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control,
			Object data) {
		switch (action) {
		// For this row action, the data's string form is parsed as a long customer id and the
		// customer info screen opens.
		case 709: {
			gotoCustomerInfo(Long.parseLong(data.toString()));
			break;
		}
		// data must be a CustomerDTO. The map opens in update mode and does nothing if the
		// customer is null.
		case ActionEventConstant.GO_TO_CUSTOMER_LOCATION: {
			cusDto1.aCustomer = (CustomerDTO) data;
			gotoCustomerSaleLocationMap(cusDto1.aCustomer, true);
			break;
		}
		// The row data goes to the dialog with the OK and cancel codes. onEvent receives it back
		// as a CustomerListAcceptDTO under CONFIRM_OK_ACTION.
		case ActionEventConstant.ACTION_CUSTOMER_ACCEPT: {
			GlobalUtil.showDialogConfirm(this, parent, "Xác nhận duyệt",
					StringUtil
							.getString(R.string.TEXT_BUTTON_AGREE),
					CONFIRM_OK_ACTION,
					StringUtil
							.getString(R.string.TEXT_BUTTON_DENY),
					CONFIRM_CANCEL_ACTION, data);
			;
			break;
		}
		// Opens the reject confirmation. Its OK code CONFIRM_OK_REJECT_ACTION leads onEvent to
		// start CustomerRejectTask.
		case 280: {
			GlobalUtil.showDialogConfirm(this, parent,
					"Xác nhận không duyệt", StringUtil
							.getString(R.string.TEXT_BUTTON_AGREE),
					CONFIRM_OK_REJECT_ACTION, StringUtil
							.getString(R.string.TEXT_BUTTON_DENY),
					CONFIRM_CANCEL_REJECT_ACTION, data);
			;
			break;
		}
		default:
			break;
		}
	}

	/**
	 *
	 * move to form customer location
	 *
	 * @param
	 * @return: void
	 * @throws:
	 */
	private void gotoCustomerLocation() {
		// Sends the whole fetched list, not a single customer, under the key "customerDTO", and
		// marks the screen as opened by a supervisor.
		Bundle bunde = new Bundle();
		bunde.putSerializable("customerDTO",
				cusDto.getLstCustomerAccept());
		bunde.putBoolean("supervisor", true);
		handleSwitchFragment(bunde, ActionEventConstant.GOTO_CUSTOMER_LOCATION, UserController.getInstance());

	}

	/**
	 *
	 * go to customer info
	 *
	 * @param data
	 * @return: void
	 * @throws:
	 */
	public void gotoCustomerInfo(long data) {
		// Passes the id as a string under "cusID", the same key and format the String overload
		// uses.
		Bundle bundle = new Bundle();
		bundle.putString("cusID", String.valueOf(data));
		handleSwitchFragment(bundle,
				ActionEventConstant.GO_TO_CUSTOMER_INFO,
				SaleController.getInstance());
	}

	/**
	 *
	 * handle when resume view
	 *
	 */
	@Override
	public void onResume() {
		super.onResume();
		enableMenuBar(this);
		initMenuActionBar();
	}

	private void initMenuActionBar() {
	}

	@Override
	protected void initHeaderTable(DMSTableView tb, DMSTableRow header) {
		tb.addHeader(header);
	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

	}

	/**
	 *
	 * get customer list from parent shop
	 *
	 * @return: void
	 * @throws:
	 */
	public void getCustomerSaleListAPI() {
		try {
			// Each call creates a new task, which copies shopId and supervisorId as they are at
			// this moment. Any exception from creating or starting it is only printed.
			mAuthTask = new CustomerListAcceptTask(CustomerListAccept.this, shopId, supervisorId);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Render Spinner Shop
	 *
	 * @param
	 * @return: void
	 * @throws:
	 */
	public void renderSpShop() {
		try{
			// The name and id arrays come from saved preferences. If they are empty, the index
			// below throws, the catch prints it, and no fetch starts.
			mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
			mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
			SpinnerAdapter adapterShop = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
			spShop.setAdapter(adapterShop);
			// Setting indexSelected before setSelection keeps onItemSelected from fetching again
			// for position 0.
			indexSelected = 0 ;
			spShop.setSelection(indexSelected);
			// Always resets to the first shop, so a previous spinner choice is lost whenever this
			// runs.
			shopId = Long.parseLong(mArrShopId[indexSelected]);

			getCustomerSaleListAPI();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 *
	 * go to customer tuyen sale map
	 *
	 * @param cusDTO
	 * @return: void
	 * @throws:
	 */
	private void gotoCustomerSaleLocationMap(CustomerDTO cusDTO,
			boolean isUpdate) {
		if (cusDTO == null) {
			return;
		}
		Bundle bunde = new Bundle();
		bunde.putSerializable("customerDTO", cusDTO);
		// Passes textShopId, not the numeric shopId, as the shop for the map screen.
		bunde.putString("shopId", textShopId);
		bunde.putBoolean(
				"updatePositionCustomer", isUpdate);
		handleSwitchFragment(bunde, ActionEventConstant.GOTO_CUSTOMER_SALE_LOCATION_RESET,
				SupervisorController.getInstance());

	}

	// class lấy danh sách khách hàng chờ duyệt
	public class CustomerListAcceptTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * These fields shadow the fragment's own shopId and parent. The request uses the shop
		 * captured at construction even if the spinner changes while it runs.
		 */
		private final long shopId;
		private final long supId;
		private final CustomerListAccept parent;

		CustomerListAcceptTask(CustomerListAccept parent, long shopId, long supId) {
			this.shopId = shopId;
			this.supId = supId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any failure, including a timeout, a non-200 status or unparsable JSON, ends in
			// false. onPostExecute then only prints a message.
			try {
				//api request string
				String urlRequest = ServerPath.API_URL;
				//set connection timeout
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				//create request
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(urlRequest);
				// set the message content
				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.list_customer_to_accept\", "
						+ "\"PARAMS\": [{\"p1\":\"" + shopId + "\","
						+ "\"p2\":\"" + supId + "\""
						+ "}]}";
				// The values are numbers built into the string, so they need no JSON escaping.
				HttpEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder sb = new StringBuilder();
				// Only status 200 is read. Any other status, or a null response, falls through to
				// return false.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					// Get the response
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);
					// Lines are appended without separators. That is enough for JSON, whose line
					// breaks are only whitespace.
					while (scan.hasNext()) {
						sb.append(scan.nextLine());
					}
					//close connection
					content.close();
					scan.close();
					//get message
					final Gson gson = new Gson();
					MessageResult msg = gson.fromJson(sb.toString(), MessageResult.class);
					// Gson returns null for an empty body, which counts as failure here.
					if (msg==null){
						return false;
					}
					// This assigns the enclosing fragment's cusDto, since the task declares no
					// field of that name. onPostExecute then renders that same object.
					cusDto = new CustomerListAcceptDTO();
					cusDto.parseFromMessage(msg);

					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				// On success the new list replaces the table. On failure the table keeps its
				// previous rows.
				if (success) {
					parent.renderLayout(cusDto);
				}
				else{
					System.out.println("Có lỗi xảy ra");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// class duyệt khách hàng
	public class AcceptCustomerTask extends AsyncTask<Void, Void, Boolean> {

		private final int customerId;
		private final int shopId;
		private final int staffId;
		private final CustomerListAccept parent;

		AcceptCustomerTask(CustomerListAccept parent, int customerId , int shopId, int staffId) {
			this.customerId = customerId;
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				//api request string
				String urlRequest = ServerPath.API_URL;
				//set connection timeout
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				//create request
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(urlRequest);
				// set the message content
				String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.accept_customer\", "
						+ "\"PARAMS\": [{\"p1\":\""+ customerId + "\",\"p2\":\""+ shopId+ "\",\"p3\":\""+ staffId+ "\"}]}";
				// The JSON above sends customer, shop and staff as p1, p2 and p3, in that order.
				HttpEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder sb = new StringBuilder();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					// Get the response
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);
					while (scan.hasNext()) {
						sb.append(scan.nextLine());
					}
					//close connection
					content.close();
					scan.close();
					//get message
					final Gson gson = new Gson();
					MessageResult msg = gson.fromJson(sb.toString(), MessageResult.class);
					if (msg==null){
						return false;
					}

					// Success means only that the body parsed into a non-null MessageResult. No
					// field of the result is checked.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				if (success) {
					// this.parent.parent is the fragment's own parent, because the task's parent
					// field shadows that name.
					GlobalUtil.showDialogConfirm(this.parent.parent, "Duyệt thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
					// The list is reloaded so that the customer just handled drops out. The reload
					// uses the shop currently picked in the spinner, as did the accept request.
					parent.getCustomerSaleListAPI(); // Load lại DS
				}
				else{
					System.out.println("Có lỗi xảy ra");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// class không duyệt khách hàng
	public class CustomerRejectTask extends AsyncTask<Void, Void, Boolean> {

		private final int customerId;
		private final int shopId;
		private final int staffId;
		private final CustomerListAccept parent;

		CustomerRejectTask(CustomerListAccept parent, int customerId, int shopId, int staffId) {
			this.customerId = customerId;
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				//api request string
				String urlRequest = ServerPath.API_URL;
				//set connection timeout
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				//create request
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(urlRequest);
				// set the message content
				String jsonString = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.customer_reject\", "
						+ "\"PARAMS\": [{\"p1\":\""+ shopId+ "\",\"p2\":\""+ staffId+ "\",\"p3\":\""+ customerId+ "\"}]}";
				// The JSON above uses a different order from the accept request: shop as p1, staff
				// as p2, customer as p3.
				HttpEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder sb = new StringBuilder();
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					// Get the response
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);
					while (scan.hasNext()) {
						sb.append(scan.nextLine());
					}
					//close connection
					content.close();
					scan.close();
					//get message
					final Gson gson = new Gson();
					MessageResult msg = gson.fromJson(sb.toString(), MessageResult.class);
					if (msg==null){
						return false;
					}

					// As with accept, any non-null parsed result counts as a successful reject.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				if (success) {
					// The success dialog opens on the fragment's parent, then the list reloads for
					// the shop now held in shopId.
					GlobalUtil.showDialogConfirm(this.parent.parent, "Không duyệt thành công", StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
					parent.getCustomerSaleListAPI(); // Load lại DS
				}
				else{
					System.out.println("Có lỗi xảy ra");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
