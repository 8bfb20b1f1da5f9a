/*
 * Runs the salesperson's main screen. On creation it asks SaleController whether a customer visit
 * is open. It then opens a first screen, chosen either by the login flag or by the KEY_SHOW_VIEW
 * extra, by finding the menu tab that carries the matching action. Menu groups and their tabs are
 * built from menu_list, and each chosen tab is switched to through SaleController. The activity
 * also handles back navigation with per-screen hooks, the exit and end-visit confirmations, and a
 * closed-door photo whose file and details are sent to the server.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.MenuAndSubMenu;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageValidatorTakingPhoto;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.RemainProductView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.Vector;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Man hinh chinh cua nhan vien ban hang (NVBH): menu lay tu menu_list, moi muc chuyen man hinh qua
 * SaleController.
 */
public class SalesPersonActivity extends RoleActivity implements AdapterView.OnItemClickListener {

	/**
	 * These are the event codes of the exit confirmation's buttons, and they come back through
	 * onEvent.
	 */
	private static final int ACTION_OK_EXIT = 101;
	private static final int ACTION_CANCEL_EXIT = 102;
	/**
	 * These are the event codes of the end-visit confirmation raised by event 1001. OK logs the
	 * end of the visit; Cancel does nothing.
	 */
	private static final int ACTION_FINISH_VISIT_CUS_OK = 16;
	private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 17;
	/**
	 * The closed-door confirmation's OK button raises this code, and onEvent then opens the camera
	 * if a visit customer is set.
	 */
	public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 13;
	/**
	 * This intent extra picks the first screen when the loginComplete extra is absent. A missing
	 * extra counts as VIEW_ORDER.
	 */
	public static final String KEY_SHOW_VIEW = "key_show_view";
	/**
	 * Gia tri KEY_SHOW_VIEW ma cac nut cua AfterLoginActivity gui, va man hinh ma nut cung ten
	 * cua AfterLoginFragment mo.
	 */
	public static final int VIEW_ORDER = 1;
	public static final int VIEW_ORDER_LIST = 2;
	public static final int VIEW_TARGET_DAY = 3;
	public static final int VIEW_REPORT_DAY = 4;
	public static final int VIEW_ROUTE = 5;
	public static final int VIEW_REPORT_MONTH = 8;
	public static final int VIEW_REPORT_ASO = 9;

	/**
	 * The closed-door photo flow needs this field and its aCustomer to be non-null.
	 */
	public CustomerListItem currentVisitCustomer;
	/**
	 * Set by showPopupProblemsFeedBack, even when no visit is open.
	 */
	private PopupProblemsListener listener = null;
	// chup anh khi dong cua khach hang
	boolean isTakePhotoFromMenuCloseCustomer = false;

	/**
	 * Callbacks used when a visit ends; in this class only closePopup is ever called.
	 */
	public interface PopupProblemsListener {
		public void closePopup();

		public void gotoCustomerInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, PriHashMap.PriMenu.NVBH_MENU, PriHashMap.PriForm.NVBH_MENU);
		// A missing extras bundle leaves serverDate null instead of throwing, and the value is set
		// before validateTimeClientServer runs.
		serverDate = getIntent().getExtras() != null ? getIntent().getExtras().getString("time") : null;
		validateTimeClientServer();
		// The result comes back in handleModelViewEvent under CHECK_VISIT_FROM_ACTION_LOG.
		checkVisitFromActionLog();
		TransactionProcessManager.getInstance().startChecking(2);
		Intent intent = getIntent();
		if (intent.getStringExtra("loginComplete") != null) {
			processClickOnGroupMenuAndChild(0, 0);
		} else {
			// A value with no case opens nothing. So does an action missing from the menu, because
			// showMenuOfAction then finds no tab.
			switch (intent.getIntExtra(KEY_SHOW_VIEW, VIEW_ORDER)) {
				case VIEW_ORDER:
					showMenuOfAction(ActionEventConstant.STAFF_CUSTOMER_LIST);
					break;
				case VIEW_ORDER_LIST:
					showMenuOfAction(ActionEventConstant.STAFF_ORDER);
					break;
				case VIEW_TARGET_DAY:
					showMenuOfAction(ActionEventConstant.STAFF_TARGET);
					break;
				case VIEW_REPORT_DAY:
					showMenuOfAction(ActionEventConstant.RPT_KPI_QUICK_SALE);
					break;
				case VIEW_ROUTE:
					showMenuOfAction(ActionEventConstant.STAFF_ROUTE);
					break;
				case VIEW_REPORT_MONTH:
					showMenuOfAction(ActionEventConstant.RPT_STAFF_DISPLAY);
					break;
				case VIEW_REPORT_ASO:
					showMenuOfAction(ActionEventConstant.RPT_STAFF_CUST_NOT_ORDER);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Chon muc menu co action nay (nhom, muc con) roi mo man hinh cua no
	 */
	private void showMenuOfAction(int action) {
		// Groups are scanned by keys 0 to size-1, which matches the consecutive keys that
		// initMenuGroups writes. The first tab whose action matches wins. For example, if group 2
		// holds tabs [A, B] and the action is B's, processClickOnGroupMenuAndChild(2, 1) runs.
		// With no match, the screen stays unchanged.
		for (int i = 0; i < hashActionbar.size(); i++) {
			List<MenuTab> tabs = hashActionbar.get(i);
			// SparseArray.get returns null for a missing key, so the loop skips such a key.
			for (int j = 0; tabs != null && j < tabs.size(); j++) {
				if (tabs.get(j).action == action) {
					processClickOnGroupMenuAndChild(i, j);
					return;
				}
			}
		}
	}

	/**
	 * Parameters go as alternating names and values: "staffId", staff id, "shopId", shop id.
	 */
	private void checkVisitFromActionLog() {
		Vector<String> param = new Vector<String>();
		param.add("staffId");
		param.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		param.add("shopId");
		param.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()));
		handleViewEvent(param, ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG, SaleController.getInstance());
	}

	@Override
	protected void initMenuGroups() {
		// Moi dong cap "0" la mot nhom; dong cap "1" co PARENT_MENU_ID bang MENU_ID cua nhom la muc
		// con. Khoa cua hashActionbar la vi tri cua nhom trong lstMenuItems.
		lstMenuItems = new ArrayList<MenuItemDTO>();
		hashActionbar = new SparseArray<List<MenuTab>>();
		// The counter only advances for level-0 rows, so group keys stay consecutive even when
		// child rows sit between groups.
		int indexMenu = 0;
		for (int i = 0; i < menuListEntities.getData().size(); i++) {
			if (!menuListEntities.getData().get(i).getMenuLevel().equals("0")) {
				continue;
			}
			String code = menuListEntities.getData().get(i).getMenuCode();
			// A group gets the report icon unless its code is HOME, LOGOUT or CHANGE_PASS.
			int icon = R.drawable.menu_report_icon;
			if (code.equals("HOME")) {
				icon = R.drawable.icon_shop;
			} else if (code.equals("LOGOUT")) {
				icon = R.drawable.icon_exit;
			} else if (code.equals("CHANGE_PASS")) {
				icon = R.drawable.icon_edit;
			}
			MenuItemDTO group = new MenuItemDTO(menuListEntities.getData().get(i).getMenuName(), icon);
			MenuAndSubMenu subMenu = new MenuAndSubMenu();
			List<MenuTab> tabs = new ArrayList<MenuTab>();
			// Every row is scanned again for each group, and tabs keep the row order of menu_list.
			for (int j = 0; j < menuListEntities.getData().size(); j++) {
				String childCode = menuListEntities.getData().get(j).getMenuCode();
				if (menuListEntities.getData().get(j).getMenuLevel().equals("1")
						&& menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId())) {
					int drawable = R.drawable.icon_kpi;
					if (childCode.equals("STAFF_ROUTE")) {
						drawable = R.drawable.icon_map;
					} else if (childCode.equals("STAFF_CUSTOMER_LIST")) {
						drawable = R.drawable.icon_customer_list;
					} else if (childCode.equals("RPT_STAFF_CUST_NOT_ORDER") || childCode.equals("STAFF_ORDER")) {
						drawable = R.drawable.icon_order;
					} else if (childCode.equals("STAFF_PRODUCT")) {
						drawable = R.drawable.icon_product_list;
					} else if (childCode.equals("STAFF_CUST_IMAGE")) {
						drawable = R.drawable.icon_image;
					} else if (childCode.equals("STAFF_CATALOG")) {
						drawable = R.drawable.icon_product_report;
					}
					subMenu.addSubMenu(menuListEntities.getData().get(j).getMenuName(), drawable);
					// setItems is called again after each added child, so its last call carries
					// every child of the group.
					group.setItems(subMenu.getListSubMenu());
					// The form key comes from the row index j in PriForm.values(), so it depends
					// on the row's position in menu_list, not on its code. For example, the child
					// in row 5 gets PriForm.values()[5].
					tabs.add(new MenuTab(ActionEventConstant.getActionMenu(childCode), PriHashMap.PriForm.values()[j]));
				} else if (j == i && !code.equals("")) {
					tabs.add(new MenuTab(ActionEventConstant.getActionMenu(code), PriHashMap.PriForm.values()[j]));
				}
			}
			lstMenuItems.add(group);
			// The key equals the group's index in lstMenuItems, so key n pairs with menu entry n.
			hashActionbar.put(indexMenu, tabs);
			indexMenu++;
		}
	}

	@Override
	protected void getActionWhenClickMenu(int action) {
		// Every tab is opened through SaleController with no extra data.
		handleSwitchFragment(null, action, SaleController.getInstance());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showDetails(position);
	}

	/**
	 * Ket thuc ghe tham: chuong trinh nay khong co danh sach van de can xu ly, nen ghe tham dang mo
	 * ket thuc ngay qua listener
	 */
	public void showPopupProblemsFeedBack(PopupProblemsListener popupListener) {
		listener = popupListener;
		ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		// Only an open visit, one that is logged with an empty endTime, triggers closePopup. A
		// null listener or an ended visit does nothing.
		if (action != null && StringUtil.isNullOrEmpty(action.endTime) && listener != null) {
			listener.closePopup();
		}
	}

	public void gotoFeedBackListOfCusOrder(CustomerDTO customerDTO) {
		Bundle data = new Bundle();
		// The feedback list screen reads the customer from the Bundle under "customerDTO".
		data.putSerializable("customerDTO", customerDTO);
		handleSwitchFragment(data, ActionEventConstant.GET_LIST_CUS_FEED_BACK, SaleController.getInstance());
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getFragmentManager();
		// With at most one entry on the back stack, the back press asks to confirm exit instead of
		// popping, and agreeing returns ACTION_OK_EXIT.
		if (fragmentManager.getBackStackEntryCount() <= 1) {
			GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
					StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_OK_EXIT,
					StringUtil.getString(R.string.TEXT_BUTTON_DENY), ACTION_CANCEL_EXIT, null);
			return;
		}
		// -1 means no screen hook consumed the press. RemainProductView always consumes it, while
		// OrderView and QuickAccessView return their own result. If their fragment is not found,
		// the value stays -1.
		int result = -1;
		String tag = GlobalInfo.getInstance().getCurrentTag();
		if (GlobalUtil.getTag(OrderView.class).equals(tag)) {
			OrderView view = (OrderView) fragmentManager.findFragmentByTag(tag);
			if (view != null) {
				result = view.onBackPressed();
			}
		} else if (GlobalUtil.getTag(RemainProductView.class).equals(tag)) {
			result = 0;
		} else if (GlobalUtil.getTag(QuickAccessView.class).equals(tag)) {
			QuickAccessView view = (QuickAccessView) fragmentManager.findFragmentByTag(tag);
			if (view != null) {
				result = view.onBackPressed();
			}
		}
		// Only a press that no hook consumed reaches the default handling.
		if (result == -1) {
			// RoleActivity.onBackPressed bo tag cung voi man hinh
			super.onBackPressed();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// Only the visit check is handled here; every other action goes to RoleActivity.
		switch (modelEvent.getActionEvent().action) {
			case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG: {
				ActionLogDTO aLog = (ActionLogDTO) modelEvent.getModelData();
				// A null result leaves the stored visit log unchanged.
				if (aLog != null) {
					GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(aLog);
					// The log is stored either way. The visit bar is restored only when objectType
					// is "0", there is no end time and isOr is 0. "0".equals tolerates a null
					// objectType.
					if ("0".equals(aLog.objectType) && StringUtil.isNullOrEmpty(aLog.endTime) && aLog.isOr == 0) {
						initMenuVisitCustomer(aLog.aCustomer.customerCode, aLog.aCustomer.customerName);
					}
				}
				break;
			}
			default:
				super.handleModelViewEvent(modelEvent);
				break;
		}
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			case ACTION_OK_EXIT:
				// Exit opens CoreLoginActivity; nothing here finishes this activity.
				Intent intent = new Intent(this, com.seldatix.dmshyperion.CoreLoginActivity.class);
				startActivity(intent);
				break;
			case ACTION_CANCEL_EXIT:
			case ACTION_FINISH_VISIT_CUS_CANCEL:
				break;
			case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR:
				// Without a visit customer the camera stays closed. The flag set next makes
				// onActivityResult handle the returned photo.
				if (currentVisitCustomer != null && currentVisitCustomer.aCustomer != null) {
					isTakePhotoFromMenuCloseCustomer = true;
					// Request code 999 is matched in onActivityResult, and takenPhoto keeps the
					// returned file for validation and upload.
					takenPhoto = GlobalUtil.takePhoto(this, 999);
				}
				break;
			case 1002:
				// click menu dong cua khach hang
				showPopupConfirmCustomerClose();
				break;
			case 1001: {
				// hoi xac nhan ket thuc ghe tham khach hang
				ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
				// The confirmation appears only when a visit and its customer are logged.
				if (action != null && action.aCustomer != null) {
					// The message shows the time from the log's startTime to an end time that
					// DateUtils derives for the customer.
					String endTime = DateUtils.getVisitEndTime(action.aCustomer);
					GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER) + " "
									+ action.aCustomer.customerCode + " - " + action.aCustomer.customerName + " "
									+ StringUtil.getString(R.string.TEXT_IN) + " " + DateUtils.getVisitTime(action.startTime, endTime)
									+ StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER),
							StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_FINISH_VISIT_CUS_OK,
							StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_FINISH_VISIT_CUS_CANCEL, null);
				}
				break;
			}
			case ACTION_FINISH_VISIT_CUS_OK:
				requestUpdateActionLog("0", "0", null, this);
				endVisitCustomerBar();
				break;
			default:
				super.onEvent(eventType, control, data);
				break;
		}
	}

	/**
	 * hien thi popup camera khi dong cua khach hang
	 */
	public void showPopupConfirmCustomerClose() {
		// Only OK carries a meaningful code here, so choosing it leads onEvent to open the camera.
		GlobalUtil.showDialogConfirm(this,
				getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR),
				"OK", CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR, "", 0, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the flag must match, and everything else goes to the parent.
		// The flag is cleared first, so a result is handled only once.
		if (requestCode == 999 && isTakePhotoFromMenuCloseCustomer) {
			isTakePhotoFromMenuCloseCustomer = false;
			// A cancelled capture or a missing file uploads nothing.
			if (resultCode == RESULT_OK && takenPhoto != null) {
				ImageValidatorTakingPhoto validator = new ImageValidatorTakingPhoto(this, takenPhoto.getAbsolutePath(), 600);
				validator.setDataIntent(data);
				// Upload runs only when the validator accepts the photo together with the returned
				// intent data.
				if (validator.execute()) {
					updateTakenPhoto();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Gui anh dong cua: file len UPLOAD_URL, thong tin anh qua pkg_sync_checker.upload_image
	 */
	private void updateTakenPhoto() {
		try {
			// The visit is marked closed before uploading, so the status stays set even if the
			// upload steps throw.
			currentVisitCustomer.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
			// The file is queued with the upload service under a random upload id, as form field
			// "upfile", with its file name as the "name" parameter and at most 2 retries.
			new MultipartUploadRequest(this, UUID.randomUUID().toString(), ServerPath.UPLOAD_URL)
					.addFileToUpload(takenPhoto.getAbsolutePath(), "upfile")
					.addParameter("name", takenPhoto.getName())
					.setNotificationConfig(new UploadNotificationConfig())
					.setMaxRetries(2)
					.startUpload();
			// Image details go in a separate request, started right after the file is queued. It
			// carries the staff id, customer id, file name and the profile's current GPS position.
			new UploadImageTask(this, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
					currentVisitCustomer.aCustomer.customerId, takenPhoto.getName(),
					GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(),
					GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude()).execute((Void) null);
		} catch (Exception e) {
			// Any exception skips the remaining steps and is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Luu thong tin anh dong cua (p3 display 0, p6 loai anh 2)
	 */
	public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The activity is kept so onPostExecute can cast it to SalesPersonActivity and close its
		 * progress dialog.
		 */
		private final Activity parent;
		private final long staffId;
		private final long customerId;
		private final String fileName;
		private final double lat;
		private final double lng;

		UploadImageTask(Activity parent, long staffId, long customerId, String fileName, double lat, double lng) {
			this.parent = parent;
			this.staffId = staffId;
			this.customerId = customerId;
			this.fileName = fileName;
			this.lat = lat;
			this.lng = lng;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// The socket and connection timeouts both use DisplayListActivity.TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(ServerPath.API_URL);
				// The body is JSON text built by concatenation. MESSAGE names the server
				// procedure, and PARAMS holds one object whose p1 to p8 are all sent as strings;
				// p7 is the current time from DateUtils.nowVN.
				String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + staffId
						+ "\",\"p2\":\"" + customerId + "\",\"p3\":\"0\",\"p4\":\"" + lat + "\",\"p5\":\"" + lng
						+ "\",\"p6\":\"2\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\"" + fileName + "\"}]}";
				request.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(request);
				// A body is read only for HTTP 200; any other status, or a null response, returns
				// false.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					StringBuilder str = new StringBuilder();
					// Lines are appended without separators before the text is parsed.
					while (scanner.hasNext()) {
						str.append(scanner.nextLine());
					}
					in.close();
					scanner.close();
					// Success means only that the body parsed to a non-null MessageResult; its
					// fields are not examined.
					return new Gson().fromJson(str.toString(), MessageResult.class) != null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a status other than 200, on a null response, or after any exception.
			return false;
		}

		/**
		 * Runs on the UI thread for either outcome; the result is ignored and only the progress
		 * dialog is closed.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			((SalesPersonActivity) parent).closeProgressDialog();
		}
	}
}
