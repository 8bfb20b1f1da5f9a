/*
 * Runs the main screen for this role: it builds the side menu and its action-bar tabs, switches
 * fragments through TBHVController, and restores, tracks and ends customer visits. Requests go out
 * as ActionEvents or Bundles through the controller, and results come back to
 * handleModelViewEvent, or to handleErrorModelViewEvent on failure. Dialog buttons report back to
 * onEvent through the integer codes declared below. Ending a visit chains calls: event 1001
 * computes the visit time, a confirm dialog follows, then the problems popup, then
 * endVisitCustomer. A close-door report chains event 1002, a distance check, the camera, then
 * updateTakenPhoto, which uploads the file and posts the photo's metadata.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.MenuAndSubMenu;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopLockDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageValidatorTakingPhoto;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.depot.ProductListView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.ImageListView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.RemainProductView;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionProgramView;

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
 * Extends RoleActivity, which provides the menu list, adapter, dialogs and request helpers used
 * here. It handles its own popup buttons in onClick and side-menu clicks in onItemClick.
 */
public class TBHVActivity extends RoleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Screen identifiers, with KEY_SHOW_VIEW as the matching extra key; none of them is read in
	 * this class.
	 */
	public static final int VIEW_ORDER = 1;
	public static final int VIEW_ORDER_LIST = 2;
	public static final int VIEW_TARGET_DAY = 3;
	public static final int VIEW_REPORT_DAY = 4;
	public static final int VIEW_ROUTE = 5;
	public static final int VIEW_REPORT_ASO = 6;
	public static final int VIEW_REPORT_MONTH = 7;
	public static final int VIEW_REPORT_CTTB = 8;
	public static final int VIEW_REPORT_NOT_PSDS = 9;
	public static final String KEY_SHOW_VIEW = "key_show_view";
	/**
	 * Dialog action codes. Each one is handed to GlobalUtil.showDialogConfirm and comes back as
	 * eventType in onEvent, so the values must stay distinct from each other and from 1001 and
	 * 1002.
	 */
	public static final int CONFIRM_EXIT_ORDER_VIEW_OK = 14;
	public static final int CONFIRM_EXIT_ORDER_VIEW_CANCEL = 15;
	private static final int ACTION_OK_EXIT = 101;
	private static final int ACTION_CANCEL_EXIT = 102;
	/**
	 * Code for the OK button of the close-door prompt; onEvent runs the distance check and opens
	 * the camera for it.
	 */
	public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 13;
	private static final int ACTION_FINISH_VISIT_CUS_OK = 16;
	private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 17;
	private static final int CONFIRM_EXIT_ORDER_VIEW_VISIT_OK = 18;
	private TextView tvTitle;
	private Button btnPass;
	private Button btnDetail;
	private AlertDialog alertProductDetail;
	/**
	 * Customer that the close-door flow checks and that updateTakenPhoto uploads for.
	 * updateTakenPhoto reads its aCustomer before any null check, so it must be set before a photo
	 * result arrives.
	 */
	public CustomerListItem currentVisitCustomer;
	public boolean isShowMenu = false; // kiểm tra menu đang mở hay đóng
	boolean isTakePhotoFromMenuCloseCustomer = false; // kiểm tra có phải chụp
														// ảnh đóng cửa từ
														// takphoto khi chọn
														// menu
	boolean isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
	private DMSTableView tbListProblems;
	/**
	 * Page of the problems list last requested: -1 until the popup opens, 1 when it opens, then
	 * whatever page the table's paging control reports.
	 */
	private int currPageFeedBack = -1;
	boolean isShowTextInMenu = false;
	/**
	 * Callback set by showPopupProblemsFeedBack; onClick calls it after either popup button
	 * dismisses the dialog.
	 */
	private PopupProblemsListener listener = null;

	/**
	 * Value sent as p6 with an uploaded photo: 2 for a close-door photo (set again in onEvent) and
	 * 0 for request code 996.
	 */
	public int imageObjectType = 2;

	/**
	 * Holds the latest metadata upload task; each call to updateTakenPhoto replaces it.
	 */
	private UploadImageTask uploadImageTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the privilege menu and form keys for this role to the base activity before any
		// request is built, because the requests below read the profile's user data.
		super.onCreate(savedInstanceState,
				PriHashMap.PriMenu.NVBH_MENU,
				PriHashMap.PriForm.NVBH_MENU);
		new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG,
				"Kiểm tra giờ client");
		// Startup then checks the client clock, restores any open visit from the action log,
		// starts periodic transaction checking, and loads the lock-date and shop-lock state. Each
		// request's result arrives later in handleModelViewEvent.
		validateTimeClientServer();
		new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG,
				"Kiểm tra ghé thăm log");
		checkVisitFromActionLog();
		// The timer started here is cancelled in onEvent under ACTION_OK_EXIT, before the app
		// exits.
		TransactionProcessManager.getInstance().startChecking(2);
		MyLog.i("MainLog", "activity onCreate");
		new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG,
				"readLockDateState - readShopLock");
		// The same two reads run again when a NOTIFY_REFRESH_VIEW broadcast arrives.
		readLockDateState();
		readShopLock();

	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.i("MainLog", "activity onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i("MainLog", "activity onResume");
	}

	// đi tới màn hình Ghi nhận chưa đạt
	public void gotoNoteListView() {

		// Sends an empty Bundle, so the target view gets no customer data from this call.
		Bundle data = new Bundle();
		handleSwitchFragment(data, ActionEventConstant.NOTE_LIST_VIEW, TBHVController.getInstance());
	}

	/**
	 * Requires a non-null visit log in the profile. With no end time and isOr 0, it opens the
	 * popup and loads page 1 of the customer's problems. With no end time and isOr 1, it skips the
	 * popup and calls closePopup at once. If the visit already has an end time, neither branch
	 * runs and the listener is never called.
	 */
	public void showPopupProblemsFeedBack(final PopupProblemsListener listener) {
		this.listener = listener;
		final ActionLogDTO actLog = GlobalInfo.getInstance().getProfile()
				.getActionLogVisitCustomer();
		// chưa check-out
		if (StringUtil.isNullOrEmpty(actLog.endTime) && actLog.isOr == 0) {
			CustomerDTO cus = actLog.aCustomer;
			int staffId = actLog.staffId;
			long customerID = cus.customerId;
			// init list
			currPageFeedBack = 1;
			// The popup title names this customer; the problem rows are requested next, with a
			// loading dialog.
			showPopUp(cus);
			// get FeedBack
			getListProblemsFeedBack(staffId, customerID, currPageFeedBack);
		} else if (StringUtil.isNullOrEmpty(actLog.endTime)
				&& actLog.isOr == 1) {
			// With isOr 1 there is no problems popup; closePopup is called straight away, which in
			// the ACTION_FINISH_VISIT_CUS_OK listener ends the visit.
			if (listener != null)
				listener.closePopup();
		}
	}

	// popup cho khách hàng dang đánh giá lại
	private void showPopUp(CustomerDTO cus) {
		// The dialog is built once and reused. Only its title is refreshed before it is shown on
		// each call.
		if (alertProductDetail == null) {
			// Not cancelable, so the user can only leave through the Pass or Detail buttons, both
			// handled in onClick.
			AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
			alert.setCancelable(false);
			View view = getLayoutInflater().inflate(R.layout.layout_problems_feedback_popup, null);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			btnPass = (Button) view.findViewById(R.id.btnPass);
			btnPass.setOnClickListener(this);
			btnDetail = (Button) view.findViewById(R.id.btnDetail);
			btnDetail.setOnClickListener(this);
			alert.setView(view);
			alertProductDetail = alert.create();
			Window window = alertProductDetail.getWindow();
			// A fully transparent window background lets the layout's own shape show. -2 is
			// WRAP_CONTENT for both sizes and 17 is Gravity.CENTER.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
					255, 255)));
			window.setLayout(-2, -2);
			window.setGravity(17);
		}
		// The title has two spans: the fixed prompt, then the code and name of the customer.
		SpannableObject obj = new SpannableObject();
		obj.addSpan(StringUtil
				.getString(R.string.TEXT_PROBLEMS_NEED_DO),
				ImageUtil.getColor(R.color.BLACK), 0);
		obj.addSpan(" " + cus.customerCode + " - " + cus.customerName,
				ImageUtil.getColor(R.color.BLACK), 1);
		tvTitle.setText(obj.getSpan());
		alertProductDetail.show();
	}

	/**
	 * Adds the given row as the table's header.
	 */
	protected void initHeaderTable(DMSTableView tb, DMSTableRow row) {
		tb.addHeader(row);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		MyLog.i("MainLog", "activity onPostResume");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MyLog.i("MainLog", "activity onPostCreate");
	}

	// kiem tra o ly do nao do bi out khoi man hinh dang ghe tham, lay di gan
	// trang thai action log ra combo lai
	private void checkVisitFromActionLog() {
		// The controller reads viewData here as a Vector of alternating keys and values:
		// "staffId", id, "shopId", shop id. The reply is handled under
		// CHECK_VISIT_FROM_ACTION_LOG.
		ActionEvent e = new ActionEvent();
		Vector<String> lstParam = new Vector<String>();
		lstParam.add("staffId");
		lstParam.add(String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId()));
		lstParam.add("shopId");
		lstParam.add(String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId()));
		e.viewData = lstParam;
		e.action = ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG;
		e.sender = this;
		TBHVController.getInstance().handleViewEvent(e);
	}

	@Override
	public void onClick(View v) {
		// Both popup buttons dismiss the dialog before calling the listener, so the listener can
		// navigate without the dialog still showing. Any other view goes to the base class.
		if (v == btnPass) {
			if (alertProductDetail != null) {
				alertProductDetail.dismiss();
			}
			if (listener != null) {
				listener.closePopup();
			}
		} else if (v == btnDetail) {
			if (alertProductDetail != null) {
				alertProductDetail.dismiss();
			}
			if (listener != null) {
				listener.gotoCustomerInfo();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Returns true only when the clicked item is already selected and its matching fragment is
	 * visible: index 1 CustomerListView, 2 PromotionProgramView, 3 ImageListView, 4
	 * ProductListView. Any other index gives false. processClickOnMenu does nothing when this
	 * returns true, so a repeat click on the current screen causes no reload.
	 */
	private boolean isValidateMenu(int menuIndex) {
		FragmentManager fm = getFragmentManager();
		// An unselected item always counts as a new choice, whichever fragment is showing.
		if (!lstMenuItems.get(menuIndex).isSelected()) {
			return false;
		}
		BaseFragment f = null;
		switch (menuIndex) {
		case 1:

			f = (BaseFragment) fm.findFragmentByTag(GlobalUtil
					.getTag(CustomerListView.class));
			if (f != null && f.isVisible()) {
				return true;
			} else {
				return false;
			}
		case 2:
			f = (BaseFragment) fm.findFragmentByTag(GlobalUtil
					.getTag(PromotionProgramView.class));

			if (f != null && f.isVisible()) {
				return true;
			} else {
				return false;
			}
		case 3:
			f = (BaseFragment) fm.findFragmentByTag(GlobalUtil
					.getTag(ImageListView.class));
			if (f != null && f.isVisible()) {
				return true;
			} else {
				return false;
			}

		case 4:
			f = (BaseFragment) fm.findFragmentByTag(GlobalUtil
					.getTag(ProductListView.class));
			if (f != null && f.isVisible()) {
				return true;
			} else {
				return false;
			}

		default:
			return false;
		}

	}

	
	/** Xử lý sự kiện khi click vào menu
	 * 
	 */
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int menuItemIndex,
			long arg3) {

		// A click goes straight to processClickOnMenu unless the order screen has to ask for
		// confirmation first. In that case the chosen index travels with the dialog and is used
		// again in onEvent.
		boolean checkConfirm = isCheckConfirmOrderView(menuItemIndex);
		if (!checkConfirm) {
			processClickOnMenu(menuItemIndex);
		}

	}

	/** Kiểm tra đang ở màn hình OrderView
	 * 
	 */
	
	private boolean isCheckConfirmOrderView(int menuItemIndex) {
		// tag orderview
		String tag = GlobalUtil.getTag(OrderView.class);
		// Acts only when OrderView is the current tag and its fragment exists. checkChangeData
		// returning 0 lets the click through. A result of 1 asks whether to save the draft (code
		// 14), and 2 asks whether to end the visited order (code 18). Any other non-zero result
		// blocks the click without showing a dialog.
		if (tag.equals(GlobalInfo.getInstance().getCurrentTag())) {
			OrderView fragment = (OrderView) findFragmentByTag(tag);
			if (fragment != null) {
				// The fragment's own check decides the case; this method only maps its result to a
				// dialog.
				int result = fragment.checkChangeData();
				if (result != 0) {
					if (result == 1) {
						// show popup thong bao luu don hang
						SpannableObject obj = new SpannableObject();
						obj.addSpan(
								StringUtil
										.getString(R.string.TEXT_CONFIRM_EXIT_ORDER),
								ImageUtil.getColor(R.color.WHITE), 0);
						obj.addSpan("\n");
						obj.addSpan(
								StringUtil
										.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
								ImageUtil.getColor(R.color.RED), 1, 20);
						// menuItemIndex is passed as the dialog's data. onEvent parses it back
						// with Integer.valueOf(data.toString()), so the draft can be saved before
						// switching menus.
						GlobalUtil.showDialogConfirm(
								this,
								obj.getSpan(),
								StringUtil
										.getString(R.string.TEXT_BUTTON_AGREE),
								CONFIRM_EXIT_ORDER_VIEW_OK, StringUtil
										.getString(
												R.string.TEXT_BUTTON_CANCEL),
								CONFIRM_EXIT_ORDER_VIEW_CANCEL,
								menuItemIndex);

					} else if (result == 2) {
						// On OK (code 18), onEvent runs processClickOnMenu with the same index.
						GlobalUtil
								.showDialogConfirm(
										this,
										StringUtil
												.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
										StringUtil
												.getString(R.string.TEXT_BUTTON_AGREE),
										CONFIRM_EXIT_ORDER_VIEW_VISIT_OK,
										StringUtil
												.getString(R.string.TEXT_BUTTON_CANCEL),
										CONFIRM_EXIT_ORDER_VIEW_CANCEL,
										menuItemIndex);
					}
					// true tells onItemClick that a dialog now owns the click.
					return true;
				}
			}
		}

		return false;
	}

	/** Xử lý sự kiện khi click vào menu
	 * 
	 */
	public void processClickOnMenu(int menuItemIndex) {
		// Selects only the clicked item and takes its menuIndex as the screen type; typeMenu stays
		// 1 if no item matches. For example, clicking position 1, the monitoring item whose
		// menuIndex is 200, marks it selected and calls showDetails(200).
		if (!isValidateMenu(menuItemIndex)) {
			int typeMenu = 1;
			// Clearing every other item keeps exactly one menu item selected before the adapter
			// redraws.
			for (int i = 0, size = lstMenuItems.size(); i < size; i++) {
				if (i == menuItemIndex) {
					lstMenuItems.get(i).setSelected(true);
					typeMenu = lstMenuItems.get(i).menuIndex;
				} else {
					lstMenuItems.get(i).setSelected(false);
				}

			}
			lstMenuAdapter.notifyDataSetChanged();
			//Lấy thông tin log visit của action log
			ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			// An open visit is updated before leaving: a log with isOr 1 gets
			// requestUpdateActionLog("0", "0", ...), and a visited log also has its visit bar
			// closed.
			if (actionLogDTO != null) {
				// Trong quá trình ghé thăm
				if (actionLogDTO.isOr == 1) {
					this.requestUpdateActionLog("0", "0", null, this);
				}
			}
			// đang ghé viếng
			if (actionLogDTO != null && actionLogDTO.isVisited()) {
				endVisitCustomerBar();
			}
			// Runs after the log updates, so the new screen sees the visit already closed.
			showDetails(typeMenu);

		}
	}

		// đi tới các fragment
	@Override
	protected void getActionWhenClickMenu(int menu) {

		// Passes a null Bundle, so the screen for this menu code opens with no arguments.
		handleSwitchFragment(null, menu, TBHVController.getInstance());
	}

		// kết thúc phiên ghé thăm
	public void endVisitCustomer() {
		// Closes the visit log, then resets the menu. The broadcast to itself selects list
		// position 1, and the group position and setSelectMenu(200) select the monitoring item.
		// Finally the saved visiting position is cleared.
		requestUpdateActionLog("0", null, null, this);

		// chọn lại menu ở vị trí 1
		Bundle dataM = new Bundle();
		// receiveBroadcast reads "INDEX"; 1 is the monitoring item's position in lstMenuItems.
		dataM.putInt("INDEX", 1);
		this.receiveBroadcast(ActionEventConstant.NOTIFY_MENU, dataM);

		// set select menu over giám sát
		this.preGroupPosition = 2;
		// 200 is the menuIndex given to the monitoring item in initMenuGroups.
		this.setSelectMenu(200);
		// set currentVisitCustomer = null
		GlobalInfo.getInstance().setPositionCustomerVisiting(null);
	}

	@Override
	public void onBackPressed() {
		// With one entry or none on the back stack, back asks whether to exit (OK code 101, cancel
		// code 102). Deeper stacks let the current screen handle back first.
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() <= 1) {
			// data is null here because neither exit code uses it.
			GlobalUtil.showDialogConfirm(this,
					StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
					StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
					ACTION_OK_EXIT,
					StringUtil.getString(R.string.TEXT_BUTTON_DENY),
					ACTION_CANCEL_EXIT,
					null);
		} else if (fm.getBackStackEntryCount() > 1) {

			// -1 means no screen claimed the press. OrderView and QuickAccessView return their own
			// value, and RemainProductView always claims it with 0.
			int back = -1;
			// xử lý nếu đang ở màn hình soạn đơn hàng
			if (GlobalUtil.getTag(OrderView.class).equals(
					GlobalInfo.getInstance().getCurrentTag())) {
				// order view
				OrderView orderView = (OrderView) getFragmentManager()
						.findFragmentByTag(
								GlobalUtil.getTag(OrderView.class));
				if (orderView != null) {
					back = orderView.onBackPressed();
				}
			} else if (GlobalUtil.getTag(RemainProductView.class).equals(
					GlobalInfo.getInstance().getCurrentTag())) {
				// remain product view
				back = 0;
			} else if (GlobalUtil.getTag(QuickAccessView.class).equals(
					GlobalInfo.getInstance().getCurrentTag())) {
				// quick access view
				QuickAccessView quickAccessView = (QuickAccessView) getFragmentManager()
						.findFragmentByTag(
								GlobalUtil.getTag(QuickAccessView.class));
				if (quickAccessView != null) {
					back = quickAccessView.onBackPressed();
				}
			}
			// Only an unclaimed press pops the current tag and the fragment, so GlobalInfo's tag
			// stack stays in step with the back stack.
			if (back == -1) {
				// ko xu ly back
				GlobalInfo.getInstance().popCurrentTag();

				super.onBackPressed();
			}

		} else {
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}

	}

	/** Lấy thông tin log visit của action log
	 * 
	 */
	private void checkCreateOrderFromActionLog(String cusId) {
		// Uses a Bundle with "staffId", "cusID" and "shopId", unlike the Vector in
		// checkVisitFromActionLog. The controller must read each action's viewData in its own
		// shape. The reply arrives under CHECK_CREATE_ORDER_FROM_ACTION_LOG.
		ActionEvent e = new ActionEvent();
		Bundle data = new Bundle();
		data.putString(
				"staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritId()));
		data.putString("cusID", cusId);
		data.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());
		e.viewData = data;
		e.action = ActionEventConstant.CHECK_CREATE_ORDER_FROM_ACTION_LOG;

		e.sender = this;
		TBHVController.getInstance().handleViewEvent(e);
	}

	/** Nhận thông tin từ server trả về sau khi gọi các hàm request 
	 * 
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// Results arrive here keyed by the action of the request that caused them. Cases not
		// listed go to the base class.
		ActionEvent e = modelEvent.getActionEvent();
		ActionLogDTO actionLogDTO = null;
		switch (e.action) {
		case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG:
			actionLogDTO = (ActionLogDTO) modelEvent.getModelData();
			if (actionLogDTO != null) {
				GlobalInfo.getInstance().getProfile()
						.setActionLogVisitCustomer(actionLogDTO);

				// bao loi khi bi out o qua trinh danh gia lai khach hang
				if (actionLogDTO != null) {
					// Applies only to a log with objectType "0" and no end time, meaning a visit
					// still open. isOr 0 rebuilds the visit menu and checks for an order; any
					// other isOr only shows the visiting status bar.
					if (actionLogDTO.objectType.equals("0")
							&& StringUtil.isNullOrEmpty(actionLogDTO.endTime)) {
						if (actionLogDTO.isOr == 0) {
							// Restores the visit menu for the customer, then asks whether an order
							// already exists; the reply can remove the close-customer menu.
							initMenuVisitCustomer(
									actionLogDTO.aCustomer.customerCode,
									actionLogDTO.aCustomer.customerName);
							checkCreateOrderFromActionLog(String
									.valueOf(actionLogDTO.aCustomer.customerId));
						} else {
							// Example status text: the visiting label, " : ", the customer name, "
							// - ", the code and a trailing space.
							setStatusVisible(
									StringUtil.getString(R.string.TEXT_VISITTING_1)
											+ " : "
											+ actionLogDTO.aCustomer.customerName
											+ " - "
											+ actionLogDTO.aCustomer.customerCode
											+ " ", View.VISIBLE);

						}
					}
				}
				// Runs for every non-null log, open or closed: it loads the customer's order draft
				// and the visit info used for the last-visit customer.
				getOrderDraft(String.valueOf(actionLogDTO.aCustomer.customerId));
				// lay customer gan nhat voi quyen mua hang
				getCustomerInfoVisit(String
						.valueOf(actionLogDTO.aCustomer.customerId));

			}

			break;
		case ActionEventConstant.CHECK_CREATE_ORDER_FROM_ACTION_LOG:
			actionLogDTO = (ActionLogDTO) modelEvent.getModelData();
			if (actionLogDTO != null) {
				// Any non-null log from the create-order check removes the close-customer menu
				// item.
				removeMenuCloseCustomer();
			}
			break;
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:
			// While the flag is set, an upload reply only clears the flag and closes the progress
			// dialog, and the base class never sees it.
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				this.closeProgressDialog();
			} else {
				super.handleModelViewEvent(modelEvent);
			}
			break;
		case ActionEventConstant.ACTION_READ_SHOP_LOCK:

			ShopLockDTO shopLockDto = (ShopLockDTO) modelEvent.getModelData();
			// Lock data is kept in GlobalInfo so other screens can read it; NOTIFY_REFRESH_VIEW
			// reloads both values.
			GlobalInfo.getInstance().setShopLockDto(shopLockDto);

			break;
		case ActionEventConstant.ACTION_GET_LOCK_DATE_STATE:
			LockDateDTO lockDateDto = (LockDateDTO) modelEvent.getModelData();
			GlobalInfo.getInstance().setLockDateValsale(lockDateDto);
			break;
		case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT:
			CustomerListItem last = (CustomerListItem) modelEvent.getModelData();
			if (last != null) {
				// A null result leaves the previous last-visit customer in place.
				GlobalInfo.getInstance().getProfile().setLastVisitCustomer(last);
			}
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	public void getCustomerInfoVisit(String generalDetail) {

		// Despite its name, generalDetail is the customer id; it is sent as "cusID" with the staff
		// and shop ids.
		ActionEvent e = new ActionEvent();
		Bundle data = new Bundle();
		data.putString(
				"staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritId()));
		data.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());
		data.putString("cusID", generalDetail);
		e.viewData = data;
		e.sender = this;
		e.action = ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT;
		TBHVController.getInstance().handleViewEvent(e);
	}

	/** Nhận thông tin từ server trả về khi có lỗi xảy ra
	 * 
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// For an upload error while the flag is set, the flag is cleared, the dialog closes and
		// the case breaks. Otherwise control falls through into default and the base class handles
		// the error.
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				this.closeProgressDialog();
				break;
			}
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Receives the action codes of this class's dialogs plus events 1001 and 1002. Codes 1 and
		// 2 are consumed with no action, and unknown codes go to the base class.
		switch (eventType) {
		case 1:
		case 2:
			break;
		case CONFIRM_EXIT_ORDER_VIEW_OK: {
			// xu ly nut tiep tuc man hinh soan don hang
			int menuIndex = Integer.valueOf(data.toString());
			// Saving the draft receives the menu index chosen before the dialog, so OrderView can
			// continue to that menu after saving.
			OrderView fragment = (OrderView) findFragmentByTag(GlobalUtil
					.getTag(OrderView.class));
			if (fragment != null) {
				fragment.saveOrderDraft(menuIndex);
			}
		}
			break;
		case CONFIRM_EXIT_ORDER_VIEW_VISIT_OK: {
			// xu ly nut ket thuc phien ghe tham
			int menuIndex = Integer.valueOf(data.toString());
			// The index arrives as the dialog data and is parsed back to an int, as in the case
			// above.
			processClickOnMenu(menuIndex);
		}
			break;

		case CONFIRM_EXIT_ORDER_VIEW_CANCEL:
		case ACTION_FINISH_VISIT_CUS_CANCEL:
			break;
		case ACTION_OK_EXIT:
			// The timer started in onCreate is cancelled before processExitApp, then the activity
			// finishes.
			TransactionProcessManager.getInstance().cancelTimer();
			processExitApp();
			finish();

			break;
		case ACTION_CANCEL_EXIT:
			// Cancelling the exit dialog starts CoreLoginActivity rather than only closing the
			// dialog.
			Intent intent = new Intent(this, CoreLoginActivity.class);
			startActivity(intent);
			break;
		case 1001: {
			// tính thời gian ghé thăm rồi hỏi kết thúc ghé thăm
			ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
			if (actionLog != null) {
				// The end time is worked out off the main thread; its onPostExecute opens the
				// end-visit confirmation. Nothing happens if there is no visit log.
				new CaculateTimeVisit().execute(actionLog.aCustomer);
			}
		}
			break;
		case 1002:
			showPopupConfirmCustomerClose();
			break;

		case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR:
			// Returns early without a dialog if no customer is being visited. The photo is refused
			// when either coordinate pair has a component of 0 or below, or when the distance from
			// the stored position is above shopDTO.distanceOrder. For example, a distance of 450
			// against a limit of 300 shows the too-far dialog and no camera.
			imageObjectType = 2;
			if (currentVisitCustomer == null)
				return;
			if (currentVisitCustomer.aCustomer == null)
				return;
			try {
				// The stored position of the customer, named staffLatLng here, is compared with
				// the device's current GPS fix.
				LatLng staffLatLng = new LatLng(
						currentVisitCustomer.aCustomer.lat,
						currentVisitCustomer.aCustomer.lng);
				LatLng currLatLng = new LatLng(GlobalInfo.getInstance()
						.getProfile().getMyGPSInfo().getLatitude(),
						GlobalInfo.getInstance().getProfile().getMyGPSInfo()
								.getLongtitude());
				double distanceBetween = GlobalUtil.getDistanceBetween(
						staffLatLng, currLatLng);
				double distanceOrder = currentVisitCustomer.aCustomer.shopDTO.distanceOrder;
				// The non-positive checks treat a missing fix or missing customer position like
				// being too far away.
				if (currLatLng.lat <= 0.0 || currLatLng.lng <= 0.0
						|| staffLatLng.lat <= 0.0 || staffLatLng.lng <= 0.0
						|| distanceBetween > distanceOrder) {
					GlobalUtil
							.showDialogConfirm(
									this,
									StringUtil
											.getString(
													R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1)
											+ " "
											+ currentVisitCustomer.aCustomer.customerCode
											+ " - "
											+ currentVisitCustomer.aCustomer.customerName
											+ " "
											+ StringUtil
													.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2),
									StringUtil
											.getString(R.string.TEXT_BUTTON_CLOSE),
									null, false);
				} else {
					// Setting the flag tells onActivityResult that result 999 belongs to this
					// close-door flow; takenPhoto keeps the target file.
					isTakePhotoFromMenuCloseCustomer = true;
					takenPhoto = GlobalUtil
							.takePhoto(TBHVActivity.this, 999);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
			/** Xử lý kết thúc ghé thăm khách hàng
			 * 
			 */
		case ACTION_FINISH_VISIT_CUS_OK:
			// The listener links the problems popup to the end of the visit. Pass ends the visit;
			// Detail ends it and then opens the note list screen.
			showPopupProblemsFeedBack(new PopupProblemsListener() {
				
				@Override
				public void closePopup() {
					endVisitCustomer();
				}
				
				@Override
				public void gotoCustomerInfo() {
					GlobalInfo.getInstance().getProfile()
							.getActionLogVisitCustomer();
					endVisitCustomer();
					gotoNoteListView();
				}
			});
			break;

		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	// xac nhan ket thuc phien ghe tham khach hang
	private void finishVisitCustomer(String endTime) {
		// Builds the confirmation text: the already-visited label, the first three characters of
		// the customer code, " - ", the name, the label stored under TEXT_IN, the duration from
		// DateUtils.getVisitTime between startTime and endTime, then the question. Agree sends
		// code 16 and close sends code 17.
		ActionLogDTO aLog = GlobalInfo.getInstance().getProfile()
				.getActionLogVisitCustomer();
		SpannableObject obj = new SpannableObject();
		obj.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER),
				ImageUtil.getColor(R.color.WHITE), 0);
		// The code and name spans are left out when the value is null or empty; the " - "
		// separator is always added.
		if (!StringUtil.isNullOrEmpty(aLog.aCustomer.customerCode))
			obj.addSpan(
					" " + aLog.aCustomer.customerCode.substring(0, 3),
					ImageUtil.getColor(R.color.WHITE), 1);
		obj.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), 1);
		if (!StringUtil.isNullOrEmpty(aLog.aCustomer.customerName))
			obj.addSpan(aLog.aCustomer.customerName,
					ImageUtil.getColor(R.color.WHITE), 1);

		obj.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ",
				ImageUtil.getColor(R.color.WHITE), 0);
		String time = DateUtils.getVisitTime(aLog.startTime, endTime);
		obj.addSpan(time, ImageUtil.getColor(R.color.WHITE), 1);
		obj.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER),
				ImageUtil.getColor(R.color.WHITE), 0);
		// The trailing true values are passed to showDialogConfirmCanBackAndTouchOutSide; the
		// dialog data is null because neither code uses it.
		GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this, obj.getSpan(),
				StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
				ACTION_FINISH_VISIT_CUS_OK,
				StringUtil.getString(R.string.TEXT_BUTTON_CLOSE),
				ACTION_FINISH_VISIT_CUS_CANCEL, null, true, true);
	}

	/** Nhận broadcast 
	 * 
	 */
	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		// NOTIFY_MENU selects the list position in "INDEX"; NOTIFY_REFRESH_VIEW reloads the lock
		// state. Others go to the base class.
		switch (action) {

		case ActionEventConstant.NOTIFY_MENU:
			int index = bundle.getInt("INDEX");
			// A negative index is ignored. A non-negative one must be below lstMenuItems.size(),
			// because get(index) is called without a bound check.
			if (index >= 0) {
				int size = lstMenuItems.size();
				for (int i = 0; i < size; i++) {
					lstMenuItems.get(i).setSelected(false);
				}
				// Every item is cleared first, so only this one stays selected before the list
				// scrolls and redraws.
				lstMenuItems.get(index).setSelected(true);
				lvMenu.setSelection(index);
				lstMenuAdapter.notifyDataSetChanged();
			}
			break;

		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			readLockDateState();
			readShopLock();
			break;

		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}

	// đóng cửa bán hàng
	private void saveCustomerCloseDoorAndGotoCustomerList() {
		// Passes "1" as the first argument, where endVisitCustomer passes "0"; it runs after a
		// close-door photo is accepted.
		requestUpdateActionLog("1", null, null, this);
	}

	/** Hiển thị popup xác nhận chụp ảnh khi khách hàng đóng cửa
	 * 
	 */
	public void showPopupConfirmCustomerClose() {

		// The OK button sends code 13, which starts the distance check in onEvent. The second
		// button has empty text and code 0.
		GlobalUtil
				.showDialogConfirm(
						this,
						getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR),
						"OK", CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR, "", 0,
						null);
	}

	/** Xử lý sau khi chụp hình
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 996 uploads the photo with objectType 0. Code 999 is handled here only for the
		// close-door flow and otherwise goes to the base class. Any exception is sent to
		// ServerLogger instead of being thrown.
		try {
			switch (requestCode) {
			case 996:
				// imageObjectType must be set before updateTakenPhoto, which copies it into the
				// upload task.
				imageObjectType = 0;
				updateTakenPhoto();
				break;
			case 999:
				if (this.isTakePhotoFromMenuCloseCustomer) {
					// The flag is cleared before the result is checked, so a cancelled camera does
					// not leave it set for the next 999 result.
					isTakePhotoFromMenuCloseCustomer = false;

					if (resultCode == RESULT_OK) {
						if (takenPhoto != null) {
							String fileName = takenPhoto.getAbsolutePath();
							//take photo xu ly doc file
							ImageValidatorTakingPhoto photo = new ImageValidatorTakingPhoto(
									this, fileName, 600);
							// The validator gets the camera intent along with the file path and
							// the value 600. When execute returns true, the photo is uploaded and
							// the close-door log is saved, in that order.
							photo.setDataIntent(data);
							boolean fail = photo.execute();
							if (fail) {
								updateTakenPhoto();
								saveCustomerCloseDoorAndGotoCustomerList();
							}
						}
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			// Sends the trace to the server log with the tag "ActivityState".
			ServerLogger.sendLog(
					"ActivityState",
					"GlobalBaseActivity : "
							+ VNMTraceUnexceptionLog
									.getReportFromThrowable(e),
					0);
		}
	}

	/** Xử lý sau khi chụp hình, ảnh được upload lên server
	 * 
	 */
	private void updateTakenPhoto() {
		// Builds the photo's metadata from the profile, the GPS fix and takenPhoto, and marks the
		// visit as closed. It starts a multipart upload of the file and a separate task that posts
		// the metadata. takenPhoto and currentVisitCustomer must both be set. Any exception is
		// printed and the method returns.
		try {
			showProgressDialog(StringUtil.getString(R.string.loading));
			Vector<String> vt = new Vector<String>();

			// vt holds alternating keys and values, for example "staffId", "123", "shopId", "45".
			vt.addElement("staffId");
			vt.addElement(Integer.toString(GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId()));
			vt.addElement("shopId");
			// When the inherited shop id is empty, "1" is used here and mediaItem.shopId is set to
			// 1 below.
			if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId())) {
				vt.addElement(GlobalInfo.getInstance().getProfile()
						.getUserData().getInheritShopId());
			} else {
				vt.addElement("1");
			}

			if (takenPhoto != null) {
				vt.add("fileName");
				vt.add(takenPhoto.getName());
				vt.add("taken_photo");
				vt.add(takenPhoto.getAbsolutePath());
			}
			MediaItemDTO mediaItem = new MediaItemDTO();
			// The customer id string is parsed to a long, so a non-numeric id throws
			// NumberFormatException and lands in the catch block.
			mediaItem.objectId = Long.parseLong(currentVisitCustomer.aCustomer
					.getCustomerId());
			mediaItem.objectType = 0;

			mediaItem.mediaType = 0;
			mediaItem.url = takenPhoto.getAbsolutePath();
			mediaItem.thumbUrl = takenPhoto.getAbsolutePath();
			mediaItem.createDate = DateUtils.now();
			mediaItem.createUser = GlobalInfo.getInstance().getProfile()
					.getUserData().getUserCode();
			mediaItem.lat = GlobalInfo.getInstance().getProfile()
					.getMyGPSInfo().getLatitude();
			mediaItem.lng = GlobalInfo.getInstance().getProfile()
					.getMyGPSInfo().getLongtitude();
			mediaItem.status = 1;
			mediaItem.fileSize = takenPhoto.length();
			mediaItem.staffId = GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId();
			if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopId())) {
				mediaItem.shopId = Integer.valueOf(GlobalInfo.getInstance()
						.getProfile().getUserData().getInheritShopId());
			} else {
				mediaItem.shopId = 1;
			}

			vt.add("objectId");
			vt.add(currentVisitCustomer.aCustomer.getCustomerId());
			vt.add("objectType");
			vt.add(String.valueOf(mediaItem.objectType));
			vt.add("mediaType");
			vt.add(String.valueOf(mediaItem.mediaType));
			vt.add("url");
			vt.add(String.valueOf(mediaItem.url));
			vt.add("thumbUrl");
			vt.add(String.valueOf(mediaItem.thumbUrl));
			vt.add("createDate");
			vt.add(String.valueOf(mediaItem.createDate));
			vt.add("createUser");
			vt.add(String.valueOf(mediaItem.createUser));
			vt.add("lat");
			vt.add(String.valueOf(mediaItem.lat));
			vt.add("lng");
			vt.add(String.valueOf(mediaItem.lng));
			vt.add("fileSize");
			vt.add(String.valueOf(mediaItem.fileSize));
			vt.add("cusCode");
			vt.add(currentVisitCustomer.aCustomer.getCustomerCode());
			vt.add("status");
			vt.add("1");

			if (currentVisitCustomer != null) {
				// The list item is marked VISITED_CLOSED before the upload starts, whatever the
				// upload's outcome.
				currentVisitCustomer.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
			}

			// thuc hien upload anh
			String uploadId = UUID.randomUUID().toString();
			// A random UUID names each upload, so uploads of the same file do not share an id. The
			// file goes in the "upfile" field with its name as the "name" parameter, and the
			// request allows 2 retries.
			new MultipartUploadRequest(this, uploadId,
					ServerPath.UPLOAD_URL).addFileToUpload(
					takenPhoto.getAbsolutePath(), "upfile") // Adding file
					// Adding parameters
					.addParameter("name", takenPhoto.getName())
					// Setting notification
					.setNotificationConfig(new UploadNotificationConfig())
					.setMaxRetries(2).startUpload();

			// The metadata post is sent with displayId 0 and the current imageObjectType.
			uploadImageTask = new UploadImageTask(this, mediaItem.staffId,
					mediaItem.objectId, 0, takenPhoto.getName(), mediaItem.lat,
					mediaItem.lng, imageObjectType);
			uploadImageTask.execute();

			// The dialog closes as soon as both uploads are started, not when they finish.
			closeProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts one photo's metadata as a JSON message to ServerPath.API_URL. The result is true only
	 * for an HTTP 200 whose body parses to a non-null MessageResult.
	 */
	public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

		private final Activity parent;
		private final long staffId;
		private final long customerId;
		private final long displayId;
		private final String fileName;
		private final double lat;
		private final double lng;
		private final int objectType;

		/**
		 * All values are fixed at construction, so a running task is not affected by later changes
		 * to the activity's fields.
		 */
		UploadImageTask(Activity parent, long staffId, long customerId,
				long displayId, String fileName, double lat, double lng,
				int objectType) {
			this.parent = parent;
			this.staffId = staffId;
			this.customerId = customerId;
			this.displayId = displayId;
			this.fileName = fileName;
			this.lat = lat;
			this.lng = lng;
			this.objectType = objectType;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Connect and read timeouts both use DisplayListActivity.TIMEOUT_TIME.
				String serverPath = ServerPath.API_URL;
				BasicHttpParams connParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(connParams,
						DisplayListActivity.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(connParams,
						DisplayListActivity.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(connParams);
				HttpPost httpPost = new HttpPost(serverPath);
				// The message names a server procedure and sends parameters p1 to p8 as JSON
				// strings: staff, customer, display id, latitude, longitude, object type, the
				// current time from DateUtils.nowVN and the file name.
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{"
						+ "\"p1\":\""
						+ this.staffId
						+ "\",\"p2\":\""
						+ customerId
						+ "\",\"p3\":\""
						+ displayId
						+ "\",\"p4\":\""
						+ this.lat
						+ "\",\"p5\":\""
						+ this.lng
						+ "\",\"p6\":\""
						+ this.objectType
						+ "\",\"p7\":\""
						+ DateUtils.nowVN() + "\",\"p8\":\"" + this.fileName
						+ "\"}" + "]}";
				// Encoded as UTF-8 so that non-ASCII text in the values reaches the server intact.
				ByteArrayEntity entity = new ByteArrayEntity(
						message.getBytes("UTF-8"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder sb = new StringBuilder();
				if (response != null) {
					int statusCode = response.getStatusLine()
							.getStatusCode();
					// Any status other than 200, a null response or an exception ends in the final
					// return false.
					if (statusCode == 200) {
						InputStream is = response.getEntity()
								.getContent();

						Scanner scanner = new Scanner(is);
						// Lines are joined with no separator, which does not change JSON that Gson
						// then parses.
						while (scanner.hasNext()) {
							sb.append(scanner.nextLine());
						}

						is.close();
						scanner.close();

						Gson gson = new Gson();
						// An empty body parses to null with Gson, so it counts as a failure.
						MessageResult msgResult = gson.fromJson(
								sb.toString(), MessageResult.class);
						if (msgResult == null)
							return false;
						else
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
				// On failure the progress dialog is left as it is; the cast to TBHVActivity
				// assumes the task was built by this activity.
				if (success) {
					((TBHVActivity) parent).closeProgressDialog();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** Chuyển tới màn hình phản hồi ý kiến của khách hàng
	 * 
	 */
	public void gotoFeedBackListOfCusOrder(CustomerDTO customerDTO) {
		// The customer goes into the Bundle as a Serializable under "customerDTO" for the
		// feedback-list screen.
		Bundle data = new Bundle();
		data.putSerializable("customerDTO", customerDTO);
		handleSwitchFragment(data, ActionEventConstant.GET_LIST_CUS_FEED_BACK, TBHVController.getInstance());
	}

	/**
	 * Shows the ending-time dialog, computes the visit end time for the customer in the
	 * background, then closes the dialog and opens finishVisitCustomer with that time.
	 */
	private class CaculateTimeVisit extends
			AsyncTask<CustomerDTO, String, String> {
		@Override
		protected void onPreExecute() {
			TBHVActivity.this.showProgressDialog(StringUtil
					.getString(R.string.TEXT_ENDING_TIME));
		}

		@Override
		protected String doInBackground(CustomerDTO... params) {
			// Only the first CustomerDTO is used; onEvent always passes exactly one.
			return DateUtils.getVisitEndTime(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the confirmation appears, so the two do not overlap.
			TBHVActivity.this.closeProgressDialog();
			finishVisitCustomer(result);
			super.onPostExecute(result);
		}
	}

	private void gotoCustomerList() {
	}

	/**
	 * Callbacks for the problems popup: closePopup for the Pass button and for the isOr 1 path,
	 * and gotoCustomerInfo for the Detail button.
	 */
	public interface PopupProblemsListener {
		public void closePopup();

		public void gotoCustomerInfo();
	}

	/**
	 * Loads the next page of the problems table for the customer in the current visit log.
	 */
	class ListenerTableProblemsFeedback implements VinamilkTableListener {

		@Override
		public void handleVinamilkTableloadMore(View control, Object data) {
			final ActionLogDTO actLog = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			int staffId = actLog.staffId;
			long customerID = actLog.aCustomer.customerId;
			// The page comes from the table's paging control rather than from a counter, so the
			// request follows the page the table shows.
			currPageFeedBack = tbListProblems.getPagingControl()
					.getCurrentPage();
			getListProblemsFeedBack(staffId, customerID, currPageFeedBack);
		}

		@Override
		public void handleVinamilkTableRowEvent(int action, View control,
				Object data) {
		}

	}

	/**
	 * Shows a loading dialog and requests one page of the customer's problems, with "staffId" as
	 * int, "cusID" as long and "page" as int.
	 */
	private void getListProblemsFeedBack(int staffId, long customerID,
			int currPageFeedBack) {
		showLoadingDialog();
		Bundle bunb = new Bundle();
		bunb.putInt("staffId", staffId);
		bunb.putLong("cusID", customerID);
		bunb.putInt("page", currPageFeedBack);
		handleViewEvent(bunb, ActionEventConstant.ACTION_LOAD_LIST_PPROBLEMS_FEEDBACK, TBHVController.getInstance());
	}

	/**
	 * Both lock reads send the shop id and the staff id as strings. Lock date uses
	 * handleViewEvent, and the reply is stored under ACTION_GET_LOCK_DATE_STATE.
	 */
	private void readLockDateState() {
		Bundle bunb = new Bundle();
		bunb.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());
		bunb.putString("staffId", "" + GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId());
		handleViewEvent(bunb, ActionEventConstant.ACTION_GET_LOCK_DATE_STATE, TBHVController.getInstance());
	}

	private void readShopLock() {
		Bundle bunb = new Bundle();
		bunb.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());
		bunb.putString("staffId", "" + GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId());

		// Shop lock goes through handleViewEventWithOutAsyntask, unlike the lock-date read; the
		// reply is stored under ACTION_READ_SHOP_LOCK.
		handleViewEventWithOutAsyntask(bunb, ActionEventConstant.ACTION_READ_SHOP_LOCK,
				TBHVController.getInstance());
	}

	/**
	 * init cac menugroup
	 */
	@Override
	protected void initMenuGroups() {
		// Builds six top-level menu items. Each item's position in lstMenuItems matches its key in
		// hashActionbar, from 0 for the overview to 5 for logout, so a list position finds its
		// tabs. It ends by selecting the monitoring item.
		lstMenuItems = new ArrayList<>();
		hashActionbar = new SparseArray<>();
		MenuAndSubMenu menu;

		// The overview item holds nine sub-menu labels, one for each tab added below under key 0.
		MenuItemDTO menuOverView = new MenuItemDTO("Trang chủ",
				R.drawable.ql_home);
		menu = new MenuAndSubMenu();
		menu.addSubMenu("Trang chủ", R.drawable.ql_home);
		menu.addSubMenu(StringUtil.getString(R.string.TEXT_CUSTOMER_NOT_PSDS),
				R.drawable.dms_bckhkopsds);
		menu.addSubMenu("Báo cáo KPI ngày", R.drawable.dms_bckpingay);
		menu.addSubMenu("Báo cáo KPI tháng", R.drawable.dms_bckpingay);
		menu.addSubMenu("Báo cáo sell in", R.drawable.dms_bcsellin);
		menu.addSubMenu("Báo cáo vipshop", R.drawable.dms_bcvipshop);
		menu.addSubMenu("Báo cáo nhanh KPI", R.drawable.dms_bcvipshop);
		menu.addSubMenu(StringUtil.getString(R.string.TEXT_REPORT_KPI_SALE_VIEW), R.drawable.dms_bckpingay);
		menu.addSubMenu("Báo cáo thưởng", R.drawable.dms_bckpingay);
		menuOverView.setItems(menu.getListSubMenu());
		List<GlobalBaseActivity.MenuTab> lstMenu = new ArrayList<>();
		// Each MenuTab pairs a numeric id with a privilege form; several tabs share
		// GSNPP_KPI_MONTH but have different ids.
		lstMenu.add(new GlobalBaseActivity.MenuTab(675,
				PriHashMap.PriForm.TBHV_MENU));
		lstMenu.add(new GlobalBaseActivity.MenuTab(118,
				PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS));
		lstMenu.add(new GlobalBaseActivity.MenuTab(620,
				PriHashMap.PriForm.GSNPP_KPI_DAY));
		lstMenu.add(new GlobalBaseActivity.MenuTab(621,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		lstMenu.add(new GlobalBaseActivity.MenuTab(636,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		lstMenu.add(new GlobalBaseActivity.MenuTab(639,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		lstMenu.add(new GlobalBaseActivity.MenuTab(714,
				PriHashMap.PriForm.GSNPP_QUICK_KPI));
		lstMenu.add(new GlobalBaseActivity.MenuTab(689,
				PriHashMap.PriForm.GSNPP_BAOCAOKPI));
		lstMenu.add(new GlobalBaseActivity.MenuTab(683,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		// Nine overview labels pair with these nine tabs in order.
		hashActionbar.put(0, lstMenu);

		MenuAndSubMenu menuSuperviorMonitor = new MenuAndSubMenu();
		MenuItemDTO menuSuperviorMonitorItem = new MenuItemDTO(
				StringUtil.getString(R.string.TEXT_MENU_MONITORING),
				R.drawable.dms_giamsat);
		// 200 is the value endVisitCustomer and the final setSelectMenu use to select this item.
		menuSuperviorMonitorItem.menuIndex = 200;
		menuSuperviorMonitor.addSubMenu("Báo cáo kinh doanh ngày",
				R.drawable.dms_bckinhdoanhngay);
		menuSuperviorMonitor.addSubMenu("Vị trí nhân viên bán hàng",
				R.drawable.dms_vitrinhanvien);
		menuSuperviorMonitor.addSubMenu("Chấm công", R.drawable.dms_chamcong1);
		menuSuperviorMonitorItem.setItems(menuSuperviorMonitor.getListSubMenu());
		List<GlobalBaseActivity.MenuTab> lstSuperviorMonitor = new ArrayList<>();
		lstSuperviorMonitor.add(new GlobalBaseActivity.MenuTab(690,
				PriHashMap.PriForm.RPT_ASM_DAILY_SALE));
		lstSuperviorMonitor.add(new GlobalBaseActivity.MenuTab(181,
				PriHashMap.PriForm.TBHV_THEODOIVITRINHANVIEN));
		lstSuperviorMonitor.add(new GlobalBaseActivity.MenuTab(632,
				PriHashMap.PriForm.TBHV_CHAMCONG));
		// Three monitoring labels pair in order with these three tabs.
		hashActionbar.put(1, lstSuperviorMonitor);

		MenuAndSubMenu menuCusInfo = new MenuAndSubMenu();
		MenuItemDTO menuCusInfoItem = new MenuItemDTO(StringUtil
				.getString(R.string.TEXT_SELECT_CUSTOMER_NAME),
				R.drawable.dms_khachhang);
		menuCusInfo.addSubMenu(
				StringUtil.getString(R.string.TEXT_CUSTOMER_LIST_VIEW),
				R.drawable.dms_danhsachkh);
		
		menuCusInfoItem.setItems(menuCusInfo.getListSubMenu());
		List<GlobalBaseActivity.MenuTab> lstCusInfo = new ArrayList<>();
		lstCusInfo.add(new GlobalBaseActivity.MenuTab(460,
				PriHashMap.PriForm.GSNPP_DSKHACHHANG));
		hashActionbar.put(2, lstCusInfo);


		MenuAndSubMenu menuCategory = new MenuAndSubMenu();
		MenuItemDTO menuCategoryItem = new MenuItemDTO(StringUtil.getString(R.string.TEXT_CATEGORY),
				R.drawable.ql_danhmuc_01);
		menuCategory.addSubMenu(StringUtil.getString(R.string.TITLE_PROMOTION_PROGRAM),
				R.drawable.ql_editdh_01);
		menuCategory.addSubMenu(StringUtil.getString(R.string.TEXT_SEARCH_IMAGE),
				R.drawable.icon_image_search);
		menuCategoryItem.setItems(menuCategory.getListSubMenu());
		List<GlobalBaseActivity.MenuTab> lstCategory = new ArrayList<>();
		lstCategory.add(new GlobalBaseActivity.MenuTab(191,
				PriHashMap.PriForm.TBHV_DANHMUC_CTKM));
		lstCategory.add(new GlobalBaseActivity.MenuTab(309,
				PriHashMap.PriForm.TBHV_HINHANH_TIMKIEMHINHANH));
		hashActionbar.put(3, lstCategory);

		// Change password and logout have tab lists but no sub-menu items.
		MenuItemDTO changePasswordItem = new MenuItemDTO("Đổi mật khẩu",
				R.drawable.ql_doimk_01);
		List<GlobalBaseActivity.MenuTab> lstChangePassword = new ArrayList<>();
		lstChangePassword.add(new GlobalBaseActivity.MenuTab(266,
				PriHashMap.PriForm.CHANGE_PASS));
		hashActionbar.put(4, lstChangePassword);

		MenuItemDTO logoutItem = new MenuItemDTO("Thoát",
				R.drawable.ql_logout_01);
		List<GlobalBaseActivity.MenuTab> lstLogout = new ArrayList<>();
		lstLogout.add(new GlobalBaseActivity.MenuTab(658,
				PriHashMap.PriForm.LOGOUT));
		hashActionbar.put(5, lstLogout);

		// set control ordinals
		menuOverView.controlOrdinal = PriHashMap.PriMenu.TBHV_MENU_TONGQUAN.getMenuName();
		// Only the overview, monitoring, category and logout items get a control ordinal; customer
		// info and change password keep whatever MenuItemDTO sets by default.
		menuSuperviorMonitorItem.controlOrdinal = PriHashMap.PriMenu.TBHV_MENU_GIAMSAT
				.getMenuName();
		menuCategoryItem.controlOrdinal = PriHashMap.PriMenu.TBHV_MENU_HINHANH
				.getMenuName();
		logoutItem.controlOrdinal = PriHashMap.PriMenu.GSNPP_MENU_KPI
				.getMenuName();

		// Adding in this order gives positions 0 to 5, matching the hashActionbar keys above.
		lstMenuItems.add(menuOverView);
		lstMenuItems.add(menuSuperviorMonitorItem);
		lstMenuItems.add(menuCusInfoItem);
		lstMenuItems.add(menuCategoryItem);
		lstMenuItems.add(changePasswordItem);
		lstMenuItems.add(logoutItem);

		// Selects by menuIndex 200, the monitoring item.
		setSelectMenu(menuSuperviorMonitorItem.menuIndex);
	}

	/**
	 * thiet lap du lieu actionbar cho cac menu item, btn top right
	 */
	@Override
	protected void initHashActionbar() {
		// Assigns a new map, so whichever of this method and initMenuGroups runs last decides the
		// tabs. Here key 0 has seven tabs without 675 and 689, key 1 starts with 465 instead of
		// 690, key 3 is empty, key 4 holds 689, and key 5 is absent.
		hashActionbar = new SparseArray<>();

		List<GlobalBaseActivity.MenuTab> lstMenuOverview = new ArrayList<>();
		// The overview tabs here leave out the first and eighth tabs used in initMenuGroups.
		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(118,
				PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS));
		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(620,
				PriHashMap.PriForm.GSNPP_KPI_DAY));
		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(621,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(636,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(639,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(714,
				PriHashMap.PriForm.GSNPP_QUICK_KPI));

		lstMenuOverview.add(new GlobalBaseActivity.MenuTab(683,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		hashActionbar.put(0, lstMenuOverview);

		List<GlobalBaseActivity.MenuTab> lstMenuSupervior = new ArrayList<>();
		// The monitoring group starts with TBHV_DITUYEN here, where initMenuGroups uses
		// RPT_ASM_DAILY_SALE.
		lstMenuSupervior.add(new GlobalBaseActivity.MenuTab(465,
				PriHashMap.PriForm.TBHV_DITUYEN));
		lstMenuSupervior.add(new GlobalBaseActivity.MenuTab(181,
				PriHashMap.PriForm.TBHV_THEODOIVITRINHANVIEN));
		lstMenuSupervior.add(new GlobalBaseActivity.MenuTab(632,
				PriHashMap.PriForm.TBHV_CHAMCONG));
		hashActionbar.put(1, lstMenuSupervior);

		List<GlobalBaseActivity.MenuTab> lstMenuCusInfo = new ArrayList<>();
		lstMenuCusInfo.add(new GlobalBaseActivity.MenuTab(460,
				PriHashMap.PriForm.GSNPP_DSKHACHHANG));
		hashActionbar.put(2, lstMenuCusInfo);

		List<GlobalBaseActivity.MenuTab> lstMenuCategory = new ArrayList<>();
		// Category gets an empty list, so that menu shows no tabs when this map is the one in use.
		hashActionbar.put(3, lstMenuCategory);

		List<GlobalBaseActivity.MenuTab> lstMenuReport = new ArrayList<>();
		// Key 4 holds the GSNPP_BAOCAOKPI tab here, while initMenuGroups puts the change-password
		// tab under key 4.
		lstMenuReport.add(new GlobalBaseActivity.MenuTab(225,
				PriHashMap.PriForm.GSNPP_BAOCAOKPI));
		hashActionbar.put(4, lstMenuReport);

	}

}
