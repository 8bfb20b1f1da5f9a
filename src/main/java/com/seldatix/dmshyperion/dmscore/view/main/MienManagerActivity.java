/*
 * Hosts the sales-staff main screen: a side menu built from menu entities, the fragment picked at
 * launch, and the life cycle of one customer visit. Requests go to MienManagerController as
 * ActionEvents, and their results come back through handleModelViewEvent or
 * handleErrorModelViewEvent. Dialog buttons report back through onEvent under the integer codes
 * declared below. The close-door flow runs in this order: showPopupConfirmCustomerClose, then a
 * distance check in onEvent, then the camera with request 999, then onActivityResult validates the
 * file, then updateTakenPhoto uploads it and the action log is updated. State is shared through
 * the GlobalInfo profile (visit action log, last visit customer, lock data) and through the flags
 * and currentVisitCustomer held here.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.MienManagerController;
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

public class MienManagerActivity extends RoleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Button codes handed to GlobalUtil.showDialogConfirm by onBackPressed; the dialog passes the
	 * pressed one back to onEvent as its eventType.
	 */
	private static final int ACTION_OK_EXIT = 101;
	private static final int ACTION_CANCEL_EXIT = 102;
	/**
	 * Intent extra read in onCreate when there is no loginComplete extra. Each VIEW_* value below
	 * maps to a fixed (group, child) menu pair.
	 */
	public static final String KEY_SHOW_VIEW = "key_show_view";
	/**
	 * Codes for the unsaved-order dialog in isCheckConfirmOrderView. OK saves a draft for the
	 * clicked menu index; CANCEL does nothing.
	 */
	public static final int CONFIRM_EXIT_ORDER_VIEW_OK = 14;
	public static final int CONFIRM_EXIT_ORDER_VIEW_CANCEL = 15;
	/**
	 * Returned by the visited-order dialog. onEvent reruns processClickOnMenu with the menu index
	 * carried as dialog data.
	 */
	private static final int CONFIRM_EXIT_ORDER_VIEW_VISIT_OK = 18;
	/**
	 * Button codes of the end-visit dialog built in finishVisitCustomer.
	 */
	private static final int ACTION_FINISH_VISIT_CUS_OK = 16;
	private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 17;
	/**
	 * OK code of the close-door prompt. onEvent answers it with the distance check and, if that
	 * passes, the camera.
	 */
	public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 13;
	/**
	 * VIEW_REPORT_ASO and VIEW_REPORT_MONTH both open pair (2, 3) in onCreate, so they land on the
	 * same screen.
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

	// show problems of feedback
	private AlertDialog alertProductDetail;
	/**
	 * Views inside the problems popup. They are bound once, when showPopUp first builds the
	 * dialog, and reused afterwards.
	 */
	private TextView tvTitle;

	/**
	 * ListenerTableProblemsFeedback reads this table's paging control to know which page to load
	 * next.
	 */
	private DMSTableView tbListProblems;
	private Button btnPass;
	private Button btnDetail;

	/**
	 * Customer used by the close-door flow. onEvent stops silently if it or its aCustomer is null,
	 * and updateTakenPhoto marks it VISITED_CLOSED.
	 */
	public CustomerListItem currentVisitCustomer;

	public boolean isShowMenu = false;
	/**
	 * Set just before the camera opens with request 999, so onActivityResult can tell this capture
	 * apart from other 999 results, which go to the base class.
	 */
	boolean isTakePhotoFromMenuCloseCustomer = false;
	/**
	 * While true, upload-photo results, whether success or error, only clear this flag and close
	 * the progress dialog instead of reaching the base class.
	 */
	boolean isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
	/**
	 * Holds -1 until the popup first opens, then 1, then whatever page the table's paging control
	 * reports on load-more.
	 */
	private int currPageFeedBack = -1;
	boolean isShowTextInMenu = false;
	/**
	 * Set by showPopupProblemsFeedBack; onClick sends the popup's Pass and Detail buttons to it.
	 */
	private PopupProblemsListener listener = null;
	/**
	 * Sent as p6 by UploadImageTask. The close-door prompt sets it to 2 and request 996 sets it to
	 * 0 before the upload.
	 */
	public int imageObjectType = 2;
	private UploadImageTask uploadImageTask = null;
	

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the menu and form keys up to RoleActivity before any request is sent.
		super.onCreate(savedInstanceState, PriHashMap.PriMenu.NVBH_MENU,
				PriHashMap.PriForm.NVBH_MENU);
		// The visit check runs before the screen is chosen; its answer arrives later in
		// handleModelViewEvent under CHECK_VISIT_FROM_ACTION_LOG.
		validateTimeClientServer();
		checkVisitFromActionLog();
		TransactionProcessManager.getInstance().startChecking(2);
		
		MyLog.i("DevA", "activity onCreate");
		// Lock date and shop lock results are stored in GlobalInfo by handleModelViewEvent, and
		// NOTIFY_REFRESH_VIEW reads them again.
		readLockDateState();
		readShopLock();
		Intent intent = getIntent();
		if (intent != null) {
			String isLoginComplete = intent.getStringExtra("loginComplete");
			// Any non-null loginComplete value, whatever its content, opens pair (0, 0) and
			// ignores KEY_SHOW_VIEW.
			if(isLoginComplete != null){
				processClickOnGroupMenuAndChild(0, 0);
			} else {
				// A missing extra defaults to 1 (VIEW_ORDER, pair 2, 2); a value outside 1..9
				// opens nothing.
				int showView = intent.getIntExtra(KEY_SHOW_VIEW, 1);
				switch (showView) {
					case VIEW_ORDER: {
						processClickOnGroupMenuAndChild(2, 2);
						
						break;
					}
					case VIEW_ORDER_LIST: {
						processClickOnGroupMenuAndChild(2, 5);
						
						break;
					}
					case VIEW_TARGET_DAY: {
						processClickOnGroupMenuAndChild(2, 1);
						
						break;
					}
					case VIEW_REPORT_DAY: {
						processClickOnGroupMenuAndChild(1, 0);
						
						break;
					}
					case VIEW_ROUTE: {
						processClickOnGroupMenuAndChild(2, 0);
						
						break;
					}
					case VIEW_REPORT_ASO: {
						processClickOnGroupMenuAndChild(2, 3);
						
						break;
					}
					case VIEW_REPORT_MONTH: {
						processClickOnGroupMenuAndChild(2, 3);
						
						break;
					}
					case VIEW_REPORT_CTTB: {
						processClickOnGroupMenuAndChild(3, 0);	
						break;
					}
					case VIEW_REPORT_NOT_PSDS: {
						processClickOnGroupMenuAndChild(2, 4);
						break;
					}
					default:
						break;
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.i("DevA", "activity onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i("DevA", "activity onResume");

	}

	/**
	 * Switches to the note list with an empty bundle through the controller.
	 */
	public void gotoNoteListView() {
		Bundle paramsFeedBack = new Bundle();
		handleSwitchFragment(paramsFeedBack, ActionEventConstant.NOTE_LIST_VIEW, MienManagerController.getInstance());
	}

	/**
	 * Callback for the two buttons of the problems popup, called from onClick after the dialog is
	 * dismissed.
	 */
	public interface PopupProblemsListener {
		public void closePopup();
		public void gotoCustomerInfo();
	}

	/**
	 * Expects the profile to hold a visit action log. For an open visit (empty endTime) with isOr
	 * 0, it resets to page 1, shows the popup and requests the first page of problems. For an open
	 * visit with isOr 1 it skips the popup and calls closePopup at once. For a closed visit
	 * neither callback runs, so the caller's end-visit work does not happen.
	 */
	public void showPopupProblemsFeedBack(PopupProblemsListener popupListener) {
		listener = popupListener;
		ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();

		if (StringUtil.isNullOrEmpty(actionLogDTO.endTime) && actionLogDTO.isOr == 0) {
			int staffId = actionLogDTO.staffId;
			long customerId = actionLogDTO.aCustomer.customerId;
			currPageFeedBack = 1;
			showPopUp(actionLogDTO.aCustomer);
			getListProblemsFeedBack(staffId, customerId, currPageFeedBack);
		} else if (StringUtil.isNullOrEmpty(actionLogDTO.endTime) && actionLogDTO.isOr == 1) {
				if (popupListener != null) {// co diem chua co hoac ghe tham va
											// khong mua hang
					listener.closePopup();
				}
		}
	}

	private void showPopUp(CustomerDTO customer) {
		// The dialog is built once and reused. Later calls only replace the title for the new
		// customer and show it again.
		if (alertProductDetail == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
			build.setCancelable(false);
			View view = this.getLayoutInflater().inflate(R.layout.layout_problems_feedback_popup, null);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			btnPass = (Button) view.findViewById(R.id.btnPass);
			btnPass.setOnClickListener(this);
			btnDetail = (Button) view.findViewById(R.id.btnDetail);
			btnDetail.setOnClickListener(this);
			build.setView(view);
			alertProductDetail = build.create();
			Window window = alertProductDetail.getWindow();
			// Alpha 0 makes the window background fully transparent, so only the inflated layout
			// shows.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		SpannableObject titleObject = new SpannableObject();
		// The title is the fixed text followed by "code - name" of the customer the popup is for.
		titleObject.addSpan(StringUtil.getString(R.string.TEXT_PROBLEMS_NEED_DO), ImageUtil.getColor(R.color.BLACK), 0);
		titleObject.addSpan(" " + customer.customerCode + " - " + customer.customerName, ImageUtil.getColor(R.color.BLACK), 1);
		tvTitle.setText(titleObject.getSpan());
		alertProductDetail.show();
	}

	/**
	 * Adds the given row as the table header.
	 */
	protected void initHeaderTable(DMSTableView tb, DMSTableRow row) {
		tb.addHeader(row);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		MyLog.i("DevA", "activity onPostResume");
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MyLog.i("DevA", "activity onPostCreate");
	}

	/**
	 * Builds the menu from the flat entity list in two passes. Each entry with level "0" becomes a
	 * group in lstMenuItems. Its level "1" children, matched on parent id and skipping
	 * STAFF_CUST_IMAGE, become sub items and tabs. Tabs are stored under the group's position.
	 * Example: for [HOME(0), STAFF_ROUTE(1, parent HOME), LOGOUT(0)], lstMenuItems is [HOME,
	 * LOGOUT], key 0 holds tabs for HOME and STAFF_ROUTE, and key 1 holds LOGOUT.
	 */
	@Override
	protected void initMenuGroups() {
		lstMenuItems = new ArrayList<MenuItemDTO>();
		hashActionbar = new SparseArray<List<GlobalBaseActivity.MenuTab>>();
		int indexMenu = 0;
		for (int i = 0; i < menuListEntities.getData().size(); i++) {//start parent
			if (menuListEntities.getData().get(i).getMenuLevel().equals("0")) {//level 0 is parent
				// Group icon chosen by code; any code other than HOME, LOGOUT or CHANGE_PASS keeps
				// the report icon.
				int icon = R.drawable.menu_report_icon;
				if (menuListEntities.getData().get(i).getMenuCode().equals("HOME")) {
					icon = R.drawable.icon_shop;
				} else if(menuListEntities.getData().get(i).getMenuCode().equals("LOGOUT")){
					icon = R.drawable.icon_exit;
				} else if(menuListEntities.getData().get(i).getMenuCode().equals("CHANGE_PASS")){
					icon = R.drawable.icon_edit;
				} else {
					icon = R.drawable.menu_report_icon;
				}
				MenuItemDTO question = new MenuItemDTO(menuListEntities.getData().get(i).getMenuName(), icon);
				MenuAndSubMenu subMenuDTO = new MenuAndSubMenu();
				List<MenuTab> menuAvailables = new ArrayList<GlobalBaseActivity.MenuTab>();
				for (int j = 0; j < menuListEntities.getData().size(); j++) {//sub menu
					// Submenu icon defaults to the KPI icon unless the code matches one of the
					// cases below.
					int drawable = R.drawable.icon_kpi;// icon submenu
					if (menuListEntities.getData().get(j).getMenuCode().equals("STAFF_ROUTE")) {
						drawable = R.drawable.icon_map;
					} else if (menuListEntities.getData().get(j).getMenuCode().equals("STAFF_CUSTOMER_LIST")) {
						drawable = R.drawable.icon_customer_list;
					} else if (menuListEntities.getData().get(j).getMenuCode().equals("RPT_STAFF_CUST_NOT_ORDER")|| menuListEntities.getData().get(j).getMenuCode().equals("STAFF_ORDER")) {
						drawable = R.drawable.icon_order;
					} else if (menuListEntities.getData().get(j).getMenuCode().equals("STAFF_PRODUCT")) {
						drawable = R.drawable.icon_product_list;
					} else if (menuListEntities.getData().get(j).getMenuCode().equals("STAFF_CUST_IMAGE")) {
						drawable = R.drawable.icon_image;
					} else if (menuListEntities.getData().get(j).getMenuCode().equals("STAFF_PROMOTION")) {
						drawable = R.drawable.ql_editdh_01;
					}
					else if (menuListEntities.getData().get(j).getMenuCode().equals("STAFF_CATALOG") || menuListEntities.getData().get(j).getMenuCode().equals("RPT_KPI_QUICK_RSM")) {
						drawable = R.drawable.icon_product_report;
					}
					if (menuListEntities.getData().get(j).getMenuLevel().equals("1") && menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId()) && !menuListEntities.getData().get(j).getMenuCode().equals("STAFF_CUST_IMAGE")) {
						subMenuDTO.addSubMenu(menuListEntities.getData().get(j).getMenuName(), drawable);
						// Called again for each matched child, each time with the list that has
						// grown by one.
						question.setItems(subMenuDTO.getListSubMenu());
					}
				}
				lstMenuItems.add(question);//add parent
				for (int j = 0; j < menuListEntities.getData().size(); j++) {//add sub menu
					boolean isAddParent = false;
					// A group also gets a tab for itself when a level "0" entry has the same
					// non-empty code, which includes the group's own entry at j == i.
					if (menuListEntities.getData().get(j).getMenuLevel().equals("1")&& menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId()) && !menuListEntities.getData().get(j).getMenuCode().equals("STAFF_CUST_IMAGE")) {
						isAddParent = true;
					} else if(menuListEntities.getData().get(j).getMenuLevel().equals("0") && !menuListEntities.getData().get(j).getMenuCode().equals("") && menuListEntities.getData().get(j).getMenuCode().equals(menuListEntities.getData().get(i).getMenuCode())){
						isAddParent = true;
					} 
					if (isAddParent) {
						// The tab's action comes from the menu code, and its form is taken from
						// PriForm by the entry's position j in the list.
						menuAvailables.add(new MenuTab(ActionEventConstant.getActionMenu(menuListEntities.getData().get(j).getMenuCode()), PriHashMap.PriForm.values()[j]));
					}
				}
				// indexMenu counts only groups, so the key matches the group's index in
				// lstMenuItems.
				hashActionbar.put(indexMenu, menuAvailables);//get keymenu of sub menu (function to do)
				indexMenu++;
			}
		}//finish parent 
		final int DRAWER_ITEM_ID = GlobalInfo.getInstance().getProfile().savedAction;
	}

	/**
	 * Replaces the action bar map with one group, key 0, holding two fixed tabs.
	 */
	@Override
	protected void initHashActionbar() {
		hashActionbar = new SparseArray<List<MenuTab>>();
		List<MenuTab> lstDisplay = new ArrayList<MenuTab>();
		lstDisplay.add(new MenuTab(34, PriHashMap.PriForm.NVBH_THONGKECHUNG_THONGKE));
		lstDisplay.add(new MenuTab(501, PriHashMap.PriForm.NVBH_BAOCAOKPI));
		hashActionbar.put(0, lstDisplay);
	}

	/**
	 * Asks the controller whether a visit is open for this staff and shop. viewData is a Vector of
	 * alternating key and value strings.
	 */
	private void checkVisitFromActionLog() {
		ActionEvent action = new ActionEvent();
		Vector<String> v = new Vector<String>();
		v.add("staffId");
		v.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		v.add("shopId");
		v.add(String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId()));
		action.viewData = v;
		action.action = ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG;
		action.sender = this;
		MienManagerController controller = MienManagerController.getInstance();
		controller.handleViewEvent(action);
	}

	/**
	 * Both popup buttons dismiss the dialog before the listener runs. Any other view goes to the
	 * base class.
	 */
	@Override
	public void onClick(View v) {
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
	 * Returns true only when the clicked item is already selected and its own fragment (positions
	 * 1 to 4) is visible. processClickOnMenu then ignores the click. Example: with position 2
	 * selected and PromotionProgramView visible, the result is true and nothing reloads. Position
	 * 0 or anything above 4 always gives false.
	 */
	private boolean isValidateMenu(int position) {
		FragmentManager fm = getFragmentManager();
		boolean result = false;
		if (lstMenuItems.get(position).isSelected()) {
			result = true;
			switch (position) {
				case 1:
					BaseFragment fm_customerList = (BaseFragment)fm.findFragmentByTag(GlobalUtil.getTag(CustomerListView.class));
					if (fm_customerList != null && fm_customerList.isVisible()){
						break;
					}
					result = false;
					break;
					
				case 2:
					BaseFragment fm_PPromotion = (BaseFragment)fm.findFragmentByTag(GlobalUtil.getTag(PromotionProgramView.class));
					if (fm_PPromotion != null && fm_PPromotion.isVisible()){
						break;
					}
					result = false;
					break;
					
				case 3:
					BaseFragment fm_image = (BaseFragment)fm.findFragmentByTag(GlobalUtil.getTag(ImageListView.class));
					if (fm_image != null && fm_image.isVisible()){
						break;
					}
					result = false;
					break;
					
				case 4:
					BaseFragment fm_produc = (BaseFragment)fm.findFragmentByTag(GlobalUtil.getTag(ProductListView.class));
					if (fm_produc != null && fm_produc.isVisible()){
						break;
					}
					result = false;
					break;
					
				default:
					result = false;
					break;
			}
		}
		return result;
	}
	
	/**
	 * A pending-order dialog can take the click; the menu then changes only when that dialog
	 * reports back in onEvent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		if(!isCheckConfirmOrderView(index)){
			this.processClickOnMenu(index);
		}
	}

	/**
	 * Applies only while OrderView is the current tag. checkChangeData 1 shows the save-draft
	 * prompt and 2 shows the visited prompt; both carry the menu index as dialog data and return
	 * true to hold the click. 0 lets the click through.
	 */
	private boolean isCheckConfirmOrderView(int index){
		if(GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())){
			OrderView view = (OrderView) findFragmentByTag(GlobalUtil.getTag(OrderView.class));
			if (view != null) {
				int checkResult = view.checkChangeData();
				switch (checkResult) {
					case 1: {
							SpannableObject obj = new SpannableObject();
							obj.addSpan(StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER), ImageUtil.getColor(R.color.WHITE), 0);
							obj.addSpan("\n");
							obj.addSpan(StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),  ImageUtil.getColor(R.color.RED), 1, 20);
							GlobalUtil.showDialogConfirm(
								this,
								obj.getSpan(),
								StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
								CONFIRM_EXIT_ORDER_VIEW_OK,
								StringUtil.getString(R.string.TEXT_BUTTON_CANCEL),
								CONFIRM_EXIT_ORDER_VIEW_CANCEL,
								Integer.valueOf(index));
							
							return true;
						}
					case 2:{
							GlobalUtil.showDialogConfirm(
								this,
								StringUtil.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
								StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
								CONFIRM_EXIT_ORDER_VIEW_VISIT_OK,
								StringUtil.getString(R.string.TEXT_BUTTON_CANCEL),
								CONFIRM_EXIT_ORDER_VIEW_CANCEL,
								Integer.valueOf(index));
							
							return true;
						}
					case 0:
						break;
					default:
						// any other non-zero result blocks the menu click without a dialog
						return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Selects the item at position and reads its menuIndex as the function to show. If position
	 * matches no item, funtionId stays 1. A visit with isOr 1 gets its action log updated, and an
	 * open visit has its bar ended before showDetails runs.
	 */
	public void processClickOnMenu(int position) {
		if(!isValidateMenu(position)){
			int funtionId = 1;
			//show menu
			for (int i = 0; i < lstMenuItems.size(); i++) {
				if (i == position) {
					lstMenuItems.get(i).setSelected(true);
					funtionId = lstMenuItems.get(i).menuIndex;
				} else {
					lstMenuItems.get(i).setSelected(false);
				}
			}
			lstMenuAdapter.notifyDataSetChanged();
			ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
			
			//check la ghe tham ko mua hang thi update
			if(actionLog != null && actionLog.isOr == 1){
				requestUpdateActionLog("0", "0", null, this);
			}
			if (actionLog != null && actionLog.isVisited()) {// in visit
				endVisitCustomerBar();
			}
			showDetails(funtionId);
		}
	}

	/**
	 * Opens the fragment for the menu action with no bundle.
	 */
	@Override
	protected void getActionWhenClickMenu(int actionTag) {
		handleSwitchFragment(null, actionTag, MienManagerController.getInstance());		
	}

	/**
	 * Ket thuc visit khach hang
	 * */
	public void endVisitCustomer() {
		// Closes the visit's action log first. The NOTIFY_MENU broadcast with INDEX 1 then moves
		// the selection to menu item 1 through receiveBroadcast.
		requestUpdateActionLog("0", null,null,this);
		
		Bundle data = new Bundle();
		data.putInt("INDEX", 1);
		receiveBroadcast(ActionEventConstant.NOTIFY_MENU, data);
		
		preGroupPosition = 2;
		setSelectMenu(200);
		// Clears the stored visiting position so later screens see no current visit.
		GlobalInfo.getInstance().setPositionCustomerVisiting(null);
	}

	
	
	/**
	 * With at most one back-stack entry it asks before leaving. With more, OrderView or
	 * QuickAccessView may take the key; a result of -1 pops the tag and the fragment.
	 * RemainProductView sets 0, so back does nothing there.
	 */
	@Override
	public void onBackPressed() {
		int result = -1;
		FragmentManager fragmentManager = this.getFragmentManager();
		if(fragmentManager.getBackStackEntryCount() <= 1){
			GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil
					.getString(R.string.TEXT_BUTTON_AGREE), ACTION_OK_EXIT, StringUtil
					.getString(R.string.TEXT_BUTTON_DENY), ACTION_CANCEL_EXIT, null);
		} else if(fragmentManager.getBackStackEntryCount() > 1){
			if (GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				OrderView view = (OrderView) getFragmentManager().findFragmentByTag(GlobalUtil.getTag(OrderView.class));
				if (view != null) {
					result = view.onBackPressed();
				}
			} else if(GlobalUtil.getTag(RemainProductView.class).equals(GlobalInfo.getInstance().getCurrentTag())){
				result = 0;
			} else if (GlobalUtil.getTag(QuickAccessView.class).equals(GlobalInfo.getInstance().getCurrentTag())){
				QuickAccessView view = (QuickAccessView) getFragmentManager().findFragmentByTag(GlobalUtil.getTag(QuickAccessView.class));
				if (view != null) {
					result = view.onBackPressed();
				}
			}
			
			if(result == -1){
				GlobalInfo.getInstance().popCurrentTag();
				super.onBackPressed();
			}
		} else {
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}
	}
	private void checkCreateOrderFromActionLog(String customerId) {
		ActionEvent action = new ActionEvent();
		// Unlike the Vector used elsewhere, this request carries its keys in a Bundle; the result
		// comes back under CHECK_CREATE_ORDER_FROM_ACTION_LOG.
		Bundle bunđler = new Bundle();
		bunđler.putString("staffId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserData().getInheritId()));
		bunđler.putString("cusID", customerId);
		bunđler.putString("shopId", GlobalInfo.getInstance()
        .getProfile().getUserData().getInheritShopId());
		action.viewData = bunđler;
		action.action = ActionEventConstant.CHECK_CREATE_ORDER_FROM_ACTION_LOG;
		action.sender = this;
		MienManagerController controller = MienManagerController.getInstance();
		controller.handleViewEvent(action);		
	}
	
	/**
	 * Handles replies to the requests sent from this activity; unknown actions go to the base
	 * class.
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent actionEvent = modelEvent.getActionEvent();

		switch (actionEvent.action) {
			case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT:{
					CustomerListItem listItem = (CustomerListItem) modelEvent.getModelData();
					if (listItem != null) {
						GlobalInfo.getInstance().getProfile().setLastVisitCustomer(listItem);
					}
					break;
				}
			case ActionEventConstant.CHECK_CREATE_ORDER_FROM_ACTION_LOG:{
					ActionLogDTO logDTO = (ActionLogDTO) modelEvent.getModelData();
					// A non-null log from this check removes the close-customer menu entry.
					if (logDTO != null) {
						removeMenuCloseCustomer();
					}
					break;
				}
			case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:{
					// Same flag handling as the error path, so the flag is cleared whether the
					// upload succeeds or fails.
					if(isSaveActionLogAndCloseCustomerAfterTakePhoto){
						isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
						closeProgressDialog();
					} else {
						super.handleModelViewEvent(modelEvent);
					}
					break;
				}
			case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG:{
					ActionLogDTO actionLogDTO = (ActionLogDTO) modelEvent.getModelData();
					// A non-null log is stored in the profile. Only an open log with objectType
					// "0" changes the menu or status bar. isOr 0 builds the visit menu and checks
					// for an order; any other value shows the visiting text.
					if (actionLogDTO != null) {
						GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(actionLogDTO);
						if (actionLogDTO != null && actionLogDTO.objectType.equals("0")&& StringUtil.isNullOrEmpty(actionLogDTO.endTime)) {
						if (actionLogDTO.isOr == 0) {// in visit
							initMenuVisitCustomer(actionLogDTO.aCustomer.customerCode, actionLogDTO.aCustomer.customerName);
							checkCreateOrderFromActionLog(String.valueOf(actionLogDTO.aCustomer.customerId));
						}else{
							String customerName = StringUtil.getString(R.string.TEXT_VISITTING_1) + " : " + actionLogDTO.aCustomer.customerName + " - " + actionLogDTO.aCustomer.customerCode + " ";
							setStatusVisible(customerName, 0);
						}
					}
					// check co don nhap ko
					getOrderDraft(String.valueOf(actionLogDTO.aCustomer.customerId));
					getCustomerInfoVisit(String.valueOf(actionLogDTO.aCustomer.customerId));
					}
					
					break;
				}
			case ActionEventConstant.ACTION_GET_LOCK_DATE_STATE:{
					LockDateDTO dto = (LockDateDTO)modelEvent.getModelData();
					// Stored as received, including null.
					GlobalInfo.getInstance().setLockDateValsale(dto);
					break;
				}
			case ActionEventConstant.ACTION_READ_SHOP_LOCK:{
					ShopLockDTO dto = (ShopLockDTO) modelEvent.getModelData();
					GlobalInfo.getInstance().setShopLockDto(dto);
					break;
				}

		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * Lay thong tin khach hang de xac nhan dong cua ghe tham da co hoa don
	 * 
	 * @param customerId
	 * */
	public void getCustomerInfoVisit(String customerId) {
		// The reply arrives in handleModelViewEvent under ACTION_CUSTOMER_INFO_VISIT, which saves
		// it as the last visit customer.
		ActionEvent action = new ActionEvent();
		Bundle bundle = new Bundle();
		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		bundle.putString("cusID", customerId);
		action.viewData = bundle;
		action.sender = this;
		action.action = ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT;
		MienManagerController.getInstance().handleViewEvent(action);
	}

	/**
	 * Mirrors the success handler, so a failed upload in the close-door flow still closes the
	 * progress dialog.
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		ActionEvent action = modelEvent.getActionEvent();

		switch (action.action) {
			case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:{
					if(isSaveActionLogAndCloseCustomerAfterTakePhoto){
						isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
						closeProgressDialog();
					} else{
						super.handleErrorModelViewEvent(modelEvent);
					}
					break;
				}
	
			default:
				super.handleErrorModelViewEvent(modelEvent);
				break;
		}
	}

	/**
	 * Receives the button codes of every dialog opened here, plus the menu codes 1001 and 1002;
	 * all other codes go to the base class.
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR:{
					// Set before the null checks, so the next upload tags its image with 2 even if
					// this event stops early.
					imageObjectType = 2;
					if (currentVisitCustomer == null) {
						return;
					}
					if (currentVisitCustomer.aCustomer == null) {
						return;
					}
					
					try {
						LatLng cusLatlng = new LatLng(currentVisitCustomer.aCustomer.lat, currentVisitCustomer.aCustomer.lng);
						LatLng myLatlng = new LatLng(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(), GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude());
						double distanceMeters = GlobalUtil.getDistanceBetween(cusLatlng, myLatlng);
						
						double approveDistance = currentVisitCustomer.aCustomer.shopDTO.distanceOrder;
						// The camera opens only when all four coordinates are positive and the
						// distance is within the shop's distanceOrder. Example: with a
						// distanceOrder of 300 and a distance of 120, the camera opens; a 0,0 fix
						// fails the positive test and shows the too-far message.
						boolean canTakePhoto = myLatlng.lat > 0 && myLatlng.lng > 0 && cusLatlng.lat > 0 && cusLatlng.lng > 0 && distanceMeters <= approveDistance;
						
						if (canTakePhoto) {
							isTakePhotoFromMenuCloseCustomer = true;
							// The photo result comes back to onActivityResult under 999; break
							// skips the too-far message.
							takenPhoto = GlobalUtil.takePhoto(this, 999);
							break;
						}
						
						String message = StringUtil.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1)
								+ " "
								+ currentVisitCustomer.aCustomer.customerCode
								+ " - "
								+ currentVisitCustomer.aCustomer.customerName
								+ " "
								+ StringUtil.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
						
						// Informational dialog with a single close button and no follow-up code.
						GlobalUtil.showDialogConfirm(
								MienManagerActivity.this, 
								message, 
								StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
						
					} catch (Exception e) {
						// Any exception during the check is only printed; neither the camera nor
						// the message appears.
						e.printStackTrace();
					}
					
					break;
				}
				
			case 1:
				// The transaction timer is cancelled before the app exit process and finish.
				TransactionProcessManager.getInstance().cancelTimer();
				processExitApp();
				finish();
				break;
				
			case 2:
				break;
				
			case ACTION_OK_EXIT:
				// Resets savedAction to the customer list after finishing.
				finish();
				GlobalInfo.getInstance().getProfile().savedAction = ActionEventConstant.GET_CUSTOMER_LIST;
				break;
				
			case ACTION_CANCEL_EXIT:
				break;
			
			case CONFIRM_EXIT_ORDER_VIEW_OK:{
					// data is the menu index that isCheckConfirmOrderView passed as the dialog's
					// extra object.
					int index = Integer.valueOf(data.toString());
					OrderView frm = (OrderView) findFragmentByTag(GlobalUtil.getTag(OrderView.class));
					if (frm != null) {
						frm.saveOrderDraft(index);
					}
					break;
				}
				
			case ACTION_FINISH_VISIT_CUS_OK:{//ket thuc visit khach hang
					
					// Both callbacks end the visit; the detail button then also opens the note
					// list. With isOr 1, closePopup runs straight away without a popup.
					showPopupProblemsFeedBack(new PopupProblemsListener() {
						
						@Override
						public void closePopup() {
							endVisitCustomer();
						}

						@Override
						public void gotoCustomerInfo() {
							ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
							endVisitCustomer();
							gotoNoteListView();
						}
					});
					
					break;
				}
				
			case ACTION_FINISH_VISIT_CUS_CANCEL:
				break;
				
			case CONFIRM_EXIT_ORDER_VIEW_CANCEL: {
				
				break;
			}
			case CONFIRM_EXIT_ORDER_VIEW_VISIT_OK:{//ket thuc visit
				// Reruns the menu click with the index carried by the visited-order dialog.
				this.processClickOnMenu(Integer.valueOf(data.toString()));
			break;
			}
			case 1002:{//dong cua khach hang
					showPopupConfirmCustomerClose();
					
					break;
				}
			case 1001:{//ket thuc visit khach hang
					
					ActionLogDTO logDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
					CustomerListItem item = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
					if (logDTO != null) {
						// The end time is computed on a background task; its onPostExecute then
						// shows the end-visit dialog.
						CaculateTimeVisit caculateTimeVisit = new CaculateTimeVisit();
						caculateTimeVisit.execute(logDTO.aCustomer);
					}
					break;
				}
				
			default:
				super.onEvent(eventType, control, data);
				break;
		}

	}
	
	/**
	 * completed or cancel visit
	 * @param endTime
	 */
	private void finishVisitCustomer(String endTime) {
		// Builds the end-visit question from the visit log: fixed text, the first three characters
		// of the customer code (a code shorter than three characters would throw), the name, and
		// the time from startTime to endTime. AGREE returns ACTION_FINISH_VISIT_CUS_OK to onEvent.
		ActionLogDTO logDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		SpannableObject customerInfo = new SpannableObject();
		customerInfo.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
		
		if (!StringUtil.isNullOrEmpty(logDTO.aCustomer.customerCode)) {
			customerInfo.addSpan(" " + logDTO.aCustomer.customerCode.substring(0, 3), ImageUtil.getColor(R.color.WHITE), 1);
		}
		
		customerInfo.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), 1);
		if (!StringUtil.isNullOrEmpty(logDTO.aCustomer.customerName)) {
			customerInfo.addSpan(logDTO.aCustomer.customerName, ImageUtil.getColor(R.color.WHITE), 1);
		}
		
		customerInfo.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ", ImageUtil.getColor(R.color.WHITE), 0);
		customerInfo.addSpan(DateUtils.getVisitTime(logDTO.startTime, endTime), ImageUtil.getColor(R.color.WHITE), 1);
		customerInfo.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
		GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(
				this, 
				customerInfo.getSpan(), 
				StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
				ACTION_FINISH_VISIT_CUS_OK, 
				StringUtil.getString(R.string.TEXT_BUTTON_CLOSE),
				ACTION_FINISH_VISIT_CUS_CANCEL, 
				null,
				true, 
				true);
	}
	
	/**
	 * NOTIFY_MENU selects the child at INDEX and ignores negative values; NOTIFY_REFRESH_VIEW
	 * reads the lock data again.
	 */
	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
			case ActionEventConstant.NOTIFY_MENU: {
					int childPosition = bundle.getInt("INDEX");
					if (childPosition >= 0) {
						for (MenuItemDTO menuItem : lstMenuItems) {
							// All items are cleared first so that only one stays selected.
							menuItem.setSelected(false);
						}

						lstMenuItems.get(childPosition).setSelected(true);
						lvMenu.setSelection(childPosition);

						lstMenuAdapter.notifyDataSetChanged();
					}
					break;
				}
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:{
					readLockDateState();
					readShopLock();
					break;
				}
			default:
				super.receiveBroadcast(action, bundle);
				break;
		}
	}
	
	/**
	 * dong cua khach hang
	 */
	private void saveCustomerCloseDoorAndGotoCustomerList() {
		// Updates the visit action log with "1", where endVisitCustomer sends "0".
		requestUpdateActionLog("1", null, null, this);
	}
	
	/**
	 * hien thi popup camera
	 */
	public void showPopupConfirmCustomerClose(){
		// OK returns CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR to onEvent, which runs the distance
		// check.
		GlobalUtil.showDialogConfirm(
				this, 
				getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR), 
				"OK", 
				CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR, 
				"", 
				0, 
				null);
	}
	
	/**
	 * Request 996 uploads with objectType 0 without looking at resultCode. Request 999 is taken
	 * here only for the close-door flow. Any exception is sent to ServerLogger.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				case 996:{
					imageObjectType = 0;
					updateTakenPhoto();
					break;
				}
				case 999: {
					if (isTakePhotoFromMenuCloseCustomer) {
						// The flag is cleared first so a later 999 from elsewhere reaches the base
						// class.
						isTakePhotoFromMenuCloseCustomer = false;
						if (resultCode == RESULT_OK && takenPhoto != null) {
							String path = takenPhoto.getAbsolutePath();
							// Uploading and the action-log update both wait until the validator
							// accepts the file at this path.
							ImageValidatorTakingPhoto validator = new ImageValidatorTakingPhoto(this, path, 600);
							validator.setDataIntent(data);
							boolean canUploadImage = validator.execute();
							if (canUploadImage) {
								updateTakenPhoto();
								saveCustomerCloseDoorAndGotoCustomerList();
							}
						}
					} else {
						super.onActivityResult(requestCode, resultCode, data);
					}
					break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} catch (Exception e) {
			ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : "
					+ VNMTraceUnexceptionLog.getReportFromThrowable(e),
					0);
		}
	}
	
	/**
	 * update chup anh
	 */
	private void updateTakenPhoto(){
		// Shows a progress dialog, builds a media record for currentVisitCustomer, and marks that
		// customer VISITED_CLOSED. It then starts a multipart upload of the file and an
		// UploadImageTask for its metadata. The dialog closes right after both start, not when
		// they finish. Requires takenPhoto and currentVisitCustomer; any exception is only
		// printed.
		try {
			showProgressDialog(StringUtil.getString(R.string.loading));
			Vector<String> params = new Vector<String>();
			params.add("staffId");
			params.add(Integer.toString(GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritId()));
			params.add("shopId");
			// A blank inherit shop id falls back to "1", here and again for p.shopId.
			if(!StringUtil.isNullOrEmpty(GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritShopId())){
				params.add(GlobalInfo.getInstance()
						.getProfile().getUserData().getInheritShopId());
			} else{
				params.add("1");
			}
			if (takenPhoto != null) {
				params.add("fileName");
				params.add(takenPhoto.getName());
				params.add("taken_photo");
				params.add(takenPhoto.getAbsolutePath());
			}

			MediaItemDTO p = new MediaItemDTO();
			p.objectId = Long.parseLong(currentVisitCustomer.aCustomer.getCustomerId());
			p.objectType = 0;
			p.mediaType = 0;
			p.url = takenPhoto.getAbsolutePath();
			p.thumbUrl = takenPhoto.getAbsolutePath();
			p.createDate = DateUtils.now();
			p.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			p.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			p.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			p.status = 1;
			p.fileSize = takenPhoto.length();
			p.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			if(!StringUtil.isNullOrEmpty(GlobalInfo.getInstance()
					.getProfile().getUserData().getInheritShopId())){
				p.shopId = Integer.valueOf(GlobalInfo.getInstance()
						.getProfile().getUserData().getInheritShopId());
			} else{
				p.shopId = 1;
			}

			params.add("objectId");
			params.add(currentVisitCustomer.aCustomer.getCustomerId());
			params.add("objectType");
			params.add(String.valueOf(p.objectType));
			params.add("mediaType");
			params.add(String.valueOf(p.mediaType));
			params.add("url");
			params.add(String.valueOf(p.url));
			params.add("thumbUrl");
			params.add(String.valueOf(p.thumbUrl));
			params.add("createDate");
			params.add(String.valueOf(p.createDate));
			params.add("createUser");
			params.add(String.valueOf(p.createUser));
			params.add("lat");
			params.add(String.valueOf(p.lat));
			params.add("lng");
			params.add(String.valueOf(p.lng));
			params.add("fileSize");
			params.add(String.valueOf(p.fileSize));
			params.add("cusCode");
			params.add(currentVisitCustomer.aCustomer.getCustomerCode());
			params.add("status");
			params.add("1");

			if (currentVisitCustomer != null) {
				currentVisitCustomer.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
			}
			
			// Upload request
			String uploadId = UUID.randomUUID().toString();

			new MultipartUploadRequest(this, uploadId, ServerPath.UPLOAD_URL)
					.addFileToUpload(takenPhoto.getAbsolutePath(), "upfile")
					.addParameter("name", takenPhoto.getName())
					.setNotificationConfig(new UploadNotificationConfig())
					.setMaxRetries(2)
					.startUpload();

			uploadImageTask = new UploadImageTask(
					this,
					p.staffId,
					p.objectId,
					0, // displayId
					takenPhoto.getName(),
					p.lat,
					p.lng,
					imageObjectType
			);
			// imageObjectType is read when the task is built, so it must be set before this method
			// runs.
			uploadImageTask.execute((Void) null);

			closeProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 
	 * goto GetProblemsCusOfOrderView from Feedback
	 * 
	 * @param customerDTO
	 * @return void
	 */
	public void gotoFeedBackListOfCusOrder(CustomerDTO customerDTO) {
		// Passes the customer as a Serializable under "customerDTO" to the feedback list screen.
		Bundle data = new Bundle();
		data.putSerializable("customerDTO", customerDTO);
		handleSwitchFragment(data, ActionEventConstant.GET_LIST_CUS_FEED_BACK, MienManagerController
				.getInstance());
	}
	
	/**
	 * get feedback 
	 * @param staffId
	 * @param cusId
	 * @param page
	 */
	private void getListProblemsFeedBack(int staffId, long cusId, int page) {
		// Shows the loading dialog, then requests one page of the customer's problems through the
		// controller.
		showLoadingDialog();
		Bundle data = new Bundle();
		data.putInt("staffId", staffId);
		data.putLong("cusID", cusId);
		data.putInt("page", page);
		handleViewEvent(data, ActionEventConstant.ACTION_LOAD_LIST_PPROBLEMS_FEEDBACK,
				MienManagerController.getInstance());
	}
	
	/**
	 * Sends shop and staff id; the reply is stored by handleModelViewEvent under
	 * ACTION_GET_LOCK_DATE_STATE.
	 */
	private void readLockDateState() {
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		data.putString("staffId", GlobalInfo.getInstance().getProfile().getUserData().getInheritId()+"");

		handleViewEvent(data, ActionEventConstant.ACTION_GET_LOCK_DATE_STATE, MienManagerController.getInstance());
	}
	
	/**
	 * shop lock order
	 */
	private void readShopLock() {
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		data.putString("staffId", GlobalInfo.getInstance().getProfile().getUserData().getInheritId()+"");
		// Goes through handleViewEventWithOutAsyntask, a different base-class entry than
		// readLockDateState uses.
		handleViewEventWithOutAsyntask(data, ActionEventConstant.ACTION_READ_SHOP_LOCK, MienManagerController.getInstance());
	}
	
	private void gotoCustomerList() {
	}
	
	/**
	 * Load-more handler for the problems table: it reads the current page from the paging control
	 * and requests that page for the visit's staff and customer.
	 */
	class ListenerTableProblemsFeedback implements VinamilkTableListener{

		@Override
		public void handleVinamilkTableRowEvent(int action, View control,
				Object data) {
		}

		@Override
		public void handleVinamilkTableloadMore(View control, Object data) {
			ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
			int staffId = actionLogDTO.staffId;
			long customerId = actionLogDTO.aCustomer.customerId;
			currPageFeedBack = tbListProblems.getPagingControl().getCurrentPage();
			getListProblemsFeedBack(staffId, customerId, currPageFeedBack);
		}
		
	}
	
	/**
	 * Shows a progress dialog, computes the visit end time off the main thread from the first
	 * customer, then closes the dialog and opens the end-visit question.
	 */
	private class CaculateTimeVisit extends AsyncTask<CustomerDTO, String, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(StringUtil.getString(R.string.TEXT_ENDING_TIME));
		}
		@Override
		protected String doInBackground(CustomerDTO... cus) {
			String timeEnd = DateUtils.getVisitEndTime(cus[0]);
			return timeEnd;
		}
		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
			finishVisitCustomer(result);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts image metadata as one JSON message to API_URL. The result is true only for HTTP 200
	 * with a body that Gson parses to a non-null MessageResult; any other status or any exception
	 * gives false.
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

		UploadImageTask(Activity parent, long staffId, long customerId, long displayId, String fileName, double lat, double lng, int objectType){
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
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				// The same TIMEOUT_TIME from DisplayListActivity limits both the connect and the
				// read.
				int timeoutSocket = DisplayListActivity.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpConnectionParams.setConnectionTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(url);
				// Parameters are positional: p1 staff, p2 customer, p3 displayId, p4 lat, p5 lng,
				// p6 objectType, p7 current time from DateUtils.nowVN, p8 file name.
				String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + this.staffId + "\",\"p2\":\"" + this.customerId + "\",\"p3\":\"" + this.displayId + "\",\"p4\":\"" + this.lat + "\",\"p5\":\"" + this.lng + "\",\"p6\":\"" + this.objectType + "\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\"" + this.fileName + "\"}]}";

				request.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(request);

				InputStream in;
				StringBuilder str = new StringBuilder();
				if(response != null && response.getStatusLine().getStatusCode() == 200){
					// Get the response
					in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					while (scanner.hasNext()) {
						// Lines are joined with no separator, which is enough for a JSON body.
						str.append(scanner.nextLine());
					}
					// Close the connection
					in.close();
					scanner.close();

					Gson gSon = new Gson();
					MessageResult res = gSon.fromJson(str.toString(), MessageResult.class);
					return res != null;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// Only a successful result closes the parent's progress dialog; a failure leaves
				// the screen unchanged.
				if (success) {
					((MienManagerActivity) parent).closeProgressDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
