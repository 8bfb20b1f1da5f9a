/*
 * Drives the supervisor main screen: it builds the side menu and action-bar tabs, opens a starting
 * screen chosen from intent extras, and routes model responses, dialog events, broadcasts and
 * camera results to the right handler. On create it asks SaleController for an open customer visit
 * from the action log; when one comes back it is stored in the global profile and the visit menu
 * is shown. Ending a visit goes through a confirm dialog whose OK event updates the action log. A
 * close-door visit runs event 1002, then a confirm dialog, then the camera with request 999, then
 * a validated photo, then an action-log update and a photo upload. Two boolean fields carry that
 * camera flow across these calls.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.AdminKhoController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.MenuAndSubMenu;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageValidatorTakingPhoto;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.RemainProductView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import com.seldatix.dmshyperion.dmscore.view.supervisor.httm.SuperVisorPromotionProgramView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Man hinh gsnpp
 * 
 */
public class AdminActivity extends RoleActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra read in onCreate; each VIEW_ value below selects a fixed menu group and child,
	 * and a missing extra falls back to VIEW_REPORT_KPI_DAY, so group 1, child 0.
	 */
	public static final String KEY_SHOW_VIEW = "key_show_view";
	public static final int VIEW_REPORT_KPI_DAY = 1;
	public static final int VIEW_REPORT_KPI_MONTH = 2;
	public static final int VIEW_ATTENDANCE = 3;
	public static final int VIEW_CUSTOMER_LIST = 4;
	public static final int VIEW_REPORT_NOT_PSDS = 5;
	public static final int VIEW_ORDER_LIST = 6;
	public static final int VIEW_REPORT_CTTB = 7;
	private String barCodeResult;
	boolean isShowMenu = false;
	boolean isShowTextInMenu = false;
	public boolean isFirst = true;
	public boolean allowSaveResult = false;
	public boolean isFinish = false;
	/**
	 * Set only when the camera is launched from the close-door confirm, so onActivityResult can
	 * tell its own request 999 from one handled by the parent class.
	 */
	boolean isTakePhotoFromMenuCloseCustomer = false;
	/**
	 * Set once a close-door photo returns; while true, the upload success and error handlers only
	 * clear it and close the progress dialog that updateTakenPhoto opened, instead of passing the
	 * event to the parent.
	 */
	boolean isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
	/**
	 * Dialog event ids passed to the confirm dialogs and received back in onEvent, so each must
	 * differ from the other cases handled there.
	 */
	private static final int ACTION_OK_EXIT = 101;
	private static final int ACTION_CANCEL_EXIT = 102;
	/**
	 * OK carries an optional Integer menu position as event data; with data the screen switches to
	 * that menu after the visit ends, and without data it stays where it is.
	 */
	private static final int ACTION_FINISH_VISIT_CUS_OK = 13;
	private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 14;
	/**
	 * Public event id of the close-door confirm; its OK opens the camera.
	 */
	public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate runs first with the supervisor menu and form keys, which gives the
		// menu builders and the fragment machinery used below their data.
		super.onCreate(savedInstanceState, PriHashMap.PriMenu.GSNPP_MENU, PriHashMap.PriForm.GSNPP_MENU);

		// Server time from the login intent must be set before validateTimeClientServer compares
		// it with the device clock.
		serverDate = getIntent().getExtras().getString("time");
		validateTimeClientServer();
		checkVisitFromActionLog();
		TransactionProcessManager.getInstance().startChecking(2);
		Intent intent = getIntent();
		if (intent != null) {
			// A fresh login always opens the first menu group's first child, and KEY_SHOW_VIEW is
			// then ignored.
			if(intent.getStringExtra("loginComplete") != null){
				processClickOnGroupMenuAndChild(0, 0);
			} else {
				// For example, VIEW_CUSTOMER_LIST (4) opens group 2, child 2; an unknown value
				// matches no case and opens nothing here.
				int keyRole = intent.getIntExtra(KEY_SHOW_VIEW, VIEW_REPORT_KPI_DAY);
				switch (keyRole) {
				case VIEW_REPORT_KPI_DAY:
					processClickOnGroupMenuAndChild(1, 0);
					break;
				case VIEW_REPORT_KPI_MONTH:
					processClickOnGroupMenuAndChild(1, 1);
					break;
				case VIEW_ATTENDANCE:
					processClickOnGroupMenuAndChild(1, 2);
					break;
				case VIEW_CUSTOMER_LIST:
					processClickOnGroupMenuAndChild(2, 2);
					break;
				case VIEW_REPORT_NOT_PSDS:
					processClickOnGroupMenuAndChild(2, 4);
					break;
				case VIEW_ORDER_LIST:
					processClickOnGroupMenuAndChild(2, 6);
					break;
				case VIEW_REPORT_CTTB:
					processClickOnGroupMenuAndChild(3, 0);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sends an alternating key/value list (staffId, id, shopId, id) to SaleController; the answer
	 * arrives in handleModelViewEvent under CHECK_VISIT_FROM_ACTION_LOG.
	 */
	private void checkVisitFromActionLog() {
		Vector<String> params = new Vector<String>();
		params.add("staffId");
		params.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		params.add("shopId");
		params.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()));
		handleViewEvent(params, ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG, SaleController.getInstance());
	}
	
	/**
	 * Function que set data cho menu groups
	 */
	@Override	
	protected void initMenuGroups() {
		// Both structures are rebuilt from scratch, so menus from an earlier call are dropped.
		lstMenuItems = new ArrayList<MenuItemDTO>();
		hashActionbar = new SparseArray<List<MenuTab>>();
		
		List<MenuTab> menuTabTmp = null;
		MenuTab menuTab = null;
		MenuAndSubMenu menuSub = null;
			
		int index = 0;
		// Only level "0" entries become side-menu items; the hashActionbar key is their running
		// count, so the Nth top-level entry in data order gets key N-1 whatever its position in
		// the list.
		for (int i = 0; i < menuListEntities.getData().size(); i++) {
			if (menuListEntities.getData().get(i).getMenuLevel().equals("0")) {
				// Default icon; only the HOME, DELIVERY_ORDER_LIST_KHO and LOGOUT codes get their
				// own icons.
				int icon = R.drawable.ql_kpi1;
				
				//TODO danh dau lai trong truong hoop icon o tab va icon o menu la khac nhau
				if (menuListEntities.getData().get(i).getMenuCode().equals("HOME")) {
					icon = R.drawable.ql_home;
				} else if (menuListEntities.getData().get(i).getMenuCode().equals("DELIVERY_ORDER_LIST_KHO")){
					icon = R.drawable.ql_dsdh_02;
				} else if (menuListEntities.getData().get(i).getMenuCode().equals("LOGOUT")) {
					icon = R.drawable.ql_logout_01;
				}
				
				MenuItemDTO menu = new MenuItemDTO(menuListEntities.getData().get(i).getMenuName(), icon);
				
				menuSub = new MenuAndSubMenu();	
				menuTabTmp = new ArrayList<MenuTab>();
				
				// Level "1" entries whose parentMenuId equals this entry's menuId become sub-menu
				// rows; setItems is called again after each add but gets the same growing list.
				for (int j = 0; j < menuListEntities.getData().size(); j++) {					
					if (menuListEntities.getData().get(j).getMenuLevel().equals("1") && menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId())) {	
						menuSub.addSubMenu(menuListEntities.getData().get(j).getMenuName(), R.drawable.ql_bcktdb_02);
						menu.setItems(menuSub.getListSubMenu());
					}						
				}
				
				lstMenuItems.add(menu);
				
				// Second pass builds the tabs: each child of this entry, plus every level "0"
				// entry with the same non-empty menu code, which includes the entry itself. With
				// data [HOME(0), A(1, parent HOME), LOGOUT(0)], key 0 gets tabs for j=0 and j=1,
				// and key 1 gets the tab for j=2.
				for (int j = 0; j < menuListEntities.getData().size(); j++) {
					
					if (menuListEntities.getData().get(j).getMenuLevel().equals("1") && menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId())) {
						
						// The form enum is picked by the entry's index j in the data list, not by
						// its menu code, so reordering the data changes which form a tab maps to.
						menuTab = new MenuTab(
								ActionEventConstant.getActionMenu(menuListEntities.getData().get(j).getMenuCode()),
								PriHashMap.PriForm.values()[j]
								);
						menuTabTmp.add(menuTab);
						
					} else if (menuListEntities.getData().get(j).getMenuLevel().equals("0") && !menuListEntities.getData().get(j).getMenuCode().equals("") 
							&& menuListEntities.getData().get(j).getMenuCode().equals(menuListEntities.getData().get(i).getMenuCode())) {
						
						// Same tab build as for a child; a level "0" entry with an empty code gets
						// no tab of its own.
						menuTab = new MenuTab(
								ActionEventConstant.getActionMenu(menuListEntities.getData().get(j).getMenuCode()),
								PriHashMap.PriForm.values()[j]
								);
						menuTabTmp.add(menuTab);
					}
				}
				
				hashActionbar.put(index, menuTabTmp);
				index++;
			}
		}
	}
	
	/**
	 * Function que set data action bar
	 */
	@Override
	protected void initHashActionbar() {

		// Replaces any map built by initMenuGroups with hard-coded groups keyed 0 to 4; the first
		// argument of each MenuTab is an action id.
		hashActionbar = new SparseArray<List<MenuTab>>();

		List<MenuTab> menuTab = new ArrayList<MenuTab>();
		//Gsnpp bao cao

		menuTab.add(new MenuTab(118, PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS));

		//NVBH copy qua
		menuTab.add(new MenuTab(645, PriHashMap.PriForm.NVBH_BANHANG_KIEMTON));
		
		//Hard code menu KPI_DAY, KPI_THANG
		menuTab.add(new MenuTab(620, PriHashMap.PriForm.GSNPP_KPI_DAY));
		menuTab.add(new MenuTab(621, PriHashMap.PriForm.GSNPP_KPI_MONTH));
		menuTab.add(new MenuTab(631, PriHashMap.PriForm.GSNPP_RPT_CTTB));
		menuTab.add(new MenuTab(639, PriHashMap.PriForm.GSNPP_RPT_CTTB));
		// Group 0 holds six tabs, two of them sharing the GSNPP_RPT_CTTB form under different
		// action ids.
		hashActionbar.put(0, menuTab);

		menuTab = new ArrayList<MenuTab>();
		menuTab.add(new MenuTab(624, PriHashMap.PriForm.GSNPP_ROUTE_DAY));
		menuTab.add(new MenuTab(181, PriHashMap.PriForm.GSNPP_VITRINHANVIEN));
		menuTab.add(new MenuTab(468, PriHashMap.PriForm.GSNPP_CHAMCONG));
		hashActionbar.put(1, menuTab);

		//CUSTOMER copy xuong
		menuTab = new ArrayList<MenuTab>();
		menuTab.add(new MenuTab(196, PriHashMap.PriForm.GSNPP_DSKHACHHANG));
		menuTab.add(new MenuTab(14, PriHashMap.PriForm.GSNPP_DSDONHANG));

		menuTab.add(new MenuTab(637, PriHashMap.PriForm.GSNPP_DSKHACHHANG));
		hashActionbar.put(2, menuTab);

		menuTab = new ArrayList<MenuTab>();
		menuTab.add(new MenuTab(41, PriHashMap.PriForm.NVBH_DSSANPHAM));
		hashActionbar.put(3, menuTab);

		menuTab = new ArrayList<MenuTab>();
		menuTab.add(new MenuTab(225, PriHashMap.PriForm.GSNPP_BAOCAOKPI));
		hashActionbar.put(4, menuTab);
	}

	
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// Handles the responses this screen asked for; anything else, and an upload not started by
		// the close-door flow, falls through to the parent handler.
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		// A null result means no open visit, and the profile is left as it was.
		case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG: {
			ActionLogDTO actionLog = (ActionLogDTO)modelEvent.getModelData();
			if(actionLog!= null){
				GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(actionLog);
				initMenuVisitCustomer(actionLog.aCustomer.customerCode, actionLog.aCustomer.customerName);
			}
			break;
		}
		// When the close-door flag is set, the parent's upload handling is skipped, and the flag
		// is cleared so later uploads take the normal path.
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER: {
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				closeProgressDialog();
			} else {
				super.handleModelViewEvent(modelEvent);
			}
			break;
		}
		// Answer to getCustomerInfoVisit; the customer is kept as the last visit, which event 1001
		// checks before offering to end the visit.
		case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT:
		{
			CustomerListItem customerVisit = (CustomerListItem)modelEvent.getModelData();
			if(customerVisit != null){
				GlobalInfo.getInstance().getProfile().setLastVisitCustomer(customerVisit);
			}
			break;
		}
		case ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION: {
			ApParamDTO apParam = (ApParamDTO) modelEvent.getModelData();
			if (apParam != null && !StringUtil.isNullOrEmpty(apParam.getApParamCode())) {
				try {
					// The parameter code must be a decimal integer: "5" stores 5, while "abc"
					// throws and is ignored, leaving the earlier value in place; a null or empty
					// code stores -1 instead.
					int value = Integer.parseInt(apParam.getApParamCode());
					GlobalInfo.getInstance().setAllowResetLocation(value);
				} catch (Exception e2) {
				}
			} else {
				//Neu NULL lay gia tri default
				GlobalInfo.getInstance().setAllowResetLocation(-1);
			}
			break;
		}
		default: {
			super.handleModelViewEvent(modelEvent);
			break;
		}
		}
	}
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Mirrors the success handler, so the close-door progress dialog also closes when the
		// upload fails.
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:{
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				closeProgressDialog();
			} else {
				super.handleErrorModelViewEvent(modelEvent);
			}
			break;
		}
		default:{
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A true result means the tapped item is already selected and its list fragment is on
		// screen, and the tap is ignored so that screen is not reloaded.
		if (isValidateMenu(position)) {
			return;
		}

		// clear save state CheckInCheckOut
		setTrainingReviewStaffBundle(null);
		
		// ban them vao action bar
		notifyChangeSelection(position);

		// menuIndex, not the list position, tells showDetails which screen to open.
		showDetails(lstMenuItems.get(position).menuIndex);
	}

	/**
	 * Marks exactly one item as selected and refreshes the adapter; any position other than 3 also
	 * closes the visit bar when the stored visit log is visited or has isOr equal to 1.
	 */
	private void notifyChangeSelection(int position){
		//thay doi trang thai
		for (int i = 0; i < lstMenuItems.size(); i++) {
			if (i == position) {
				lstMenuItems.get(i).setSelected(true);
			} else {
				lstMenuItems.get(i).setSelected(false);
			}
		}

		lstMenuAdapter.notifyDataSetChanged();

		if(position != 3){
			ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
			if ((actionLog!= null && actionLog.isVisited()) || (actionLog != null && actionLog.isOr == 1)) {
				endVisitCustomerBar();
			} 
		}
	}
	
	@Override
	protected void getActionWhenClickMenu(int position) {
		// Every menu switch from this screen goes through AdminKhoController.
		handleSwitchFragment(null, position, AdminKhoController.getInstance());
	}
	
	/**
	 * Position 0 and unselected items are never blocked; position 4 is blocked while the promotion
	 * program view is visible, position 5 never is, and every other position is blocked while the
	 * customer sale list is visible.
	 */
	private boolean isValidateMenu(int position) {

		FragmentManager fragmentManager = getFragmentManager();

		//khong validate truong hop thong tin hoac cay xanh tren route
		if (position != 0 && lstMenuItems.get(position).isSelected()) {
			//Khi dang o trong khach hang can focus
			//Cac tab khac van binh thuong
			switch (position) {
			case 4: {
				SuperVisorPromotionProgramView f = (SuperVisorPromotionProgramView) fragmentManager.findFragmentByTag(GlobalUtil.getTag(SuperVisorPromotionProgramView.class));
				if (f != null && f.isVisible()) {
					return true;
				}
				break;
			}
			case 5: {
				break;
			}
			default: {
				CustomerSaleList f = (CustomerSaleList)fragmentManager.findFragmentByTag(GlobalUtil.getTag(CustomerSaleList.class));
				if (f != null && f.isVisible()) {
					return true;
				}
				break;
			}
			}
		}
	
		return false;
	}

	/**
	 * Su kien nhan vao nut back
	 * 
	 */
	@Override
	public void onBackPressed() {
		// With at most one back-stack entry, back asks to leave the app; otherwise the fragment on
		// top may take the press first.
		FragmentManager fManager = getFragmentManager();
		if (fManager.getBackStackEntryCount() <= 1) {
			GlobalUtil.showDialogConfirm(this, StringUtil
					.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil
					.getString(R.string.TEXT_BUTTON_AGREE), ACTION_OK_EXIT,
					StringUtil.getString(R.string.TEXT_BUTTON_DENY),
					ACTION_CANCEL_EXIT, null);
		} else if (fManager.getBackStackEntryCount() > 1) {
			// -1 means no fragment took the press, so the tag is popped and the parent pops the
			// back stack; any other value leaves both untouched.
			int action = -1;
			
			if (GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				OrderView frm = (OrderView) getFragmentManager().findFragmentByTag(GlobalUtil.getTag(OrderView.class));
				if (frm != null) {
					action = frm.onBackPressed();
				}
			} else if (GlobalUtil.getTag(RemainProductView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				// The remaining-product screen always swallows back, so it has to be left by other
				// means.
				action = 0;
			} else if (GlobalUtil.getTag(QuickAccessView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				QuickAccessView frm = (QuickAccessView) getFragmentManager().findFragmentByTag(GlobalUtil.getTag(QuickAccessView.class));
				if (frm != null) {
					action = frm.onBackPressed();
				}
			}
			
			if (action == -1) {
				GlobalInfo.getInstance().popCurrentTag();
				super.onBackPressed();
			} 
		} else {
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}
	}

	/**
	 * Them su kien cho fragment
	 * 
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Both the exit-dialog ids and the plain ids 1 and 2 lead to the same results.
		switch (eventType) {
		case ACTION_OK_EXIT:
		// Starts the login screen; this activity itself is not finished here.
		case 1: {
			Intent intent = new Intent(AdminActivity.this, CoreLoginActivity.class);
			this.startActivity(intent);
			break;
		}
		case ACTION_CANCEL_EXIT:
		case 2: {
			break;
		}
		case ACTION_FINISH_VISIT_CUS_CANCEL: {
			break;
		}
		case ACTION_FINISH_VISIT_CUS_OK:

			// pos stays 0 when data is null, but it is used only when data is present.
			int pos = 0;
			if (data != null) {
				pos = (Integer) data;
			}

			// With a training review bundle, the visit is ended for the serialized training
			// customer and END_VISIT_WORKWITH is broadcast; without one, the action log is updated
			// with no customer.
			if (trainingReviewStaff != null) {
				isFinish = true;
				CustomerDTO customer = (CustomerDTO) trainingReviewStaff.getSerializable("customerObjectTraining");
				CustomerListItem item = new CustomerListItem();
				item.aCustomer = customer;
				
				requestUpdateActionLog("0", "0", item, this);
				sendBroadcast(ActionEventConstant.END_VISIT_WORKWITH, new Bundle());
			} else {
				requestUpdateActionLog("0", "0", null, this);
			}
			
			// Only the menu-tap path passes a position; the 1001 dialog passes null, so after
			// ending from there no screen switch happens.
			if(data != null){
				notifyChangeSelection(pos);
				showDetails(lstMenuItems.get(pos).menuIndex);
			}
			break;
			
		// Ending a visit is refused while the last visited customer still has a display program
		// photo not yet taken.
		case 1001:
			// visit khach hang
			//Check CTTB truoc khi hien thi popup end ghe tham
			CustomerListItem customerItem = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
			//Neu ma lan visit cuoi cung ton tai khach hang can check truoc khi quay lai visit tiep khach hang cu
			if (customerItem != null && customerItem.isHaveDisplayProgramNotYetVote) {
				showDialog(StringUtil.getString(R.string.TEXT_REQUIRE_TAKE_PHOTO_DISPLAY_BEFORE_OLD_CUSTOMER));
			} else {
				ActionLogDTO actionItem = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
				if (actionItem != null && actionItem.aCustomer != null) {
					// The message shows "already visiting" text, then the code, a dash, the name,
					// "in" and the visit length from startTime to the computed end time, then the
					// question; code and name are skipped when empty.
					String endTime = DateUtils.getVisitEndTime(actionItem.aCustomer);
					String mes = "";
					SpannableObject spanObj = new SpannableObject();
					spanObj.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
					if (!StringUtil.isNullOrEmpty(actionItem.aCustomer.customerCode)) {
						mes = " " + actionItem.aCustomer.customerCode;
						spanObj.addSpan(mes, ImageUtil.getColor(R.color.WHITE), 1);
					}
					spanObj.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), 1);
					if (!StringUtil.isNullOrEmpty(actionItem.aCustomer.customerName)) {
						mes = actionItem.aCustomer.customerName;
						spanObj.addSpan(mes, ImageUtil.getColor(R.color.WHITE), 1);
					}
					mes = " " + StringUtil.getString(R.string.TEXT_IN) + " ";
					spanObj.addSpan(mes, ImageUtil.getColor(R.color.WHITE), 0);
					mes = DateUtils.getVisitTime(actionItem.startTime, endTime);
					spanObj.addSpan(mes, ImageUtil.getColor(R.color.WHITE), 1);
					spanObj.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
					// OK returns ACTION_FINISH_VISIT_CUS_OK and close returns
					// ACTION_FINISH_VISIT_CUS_CANCEL, both with null data; the dialog can be
					// dismissed with back or an outside touch.
					GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this,
						spanObj.getSpan(),
						StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_FINISH_VISIT_CUS_OK,
						StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_FINISH_VISIT_CUS_CANCEL, null, true, true);
				}
			}
			break;
			
		// Close-door flow, step one: confirm before the camera opens.
		case 1002:
			showPopupConfirmCustomerClose();
			break;

		case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR: {
			//Bat Camera khi khach hang dong cua
			isTakePhotoFromMenuCloseCustomer = true;
			// The returned file is kept in takenPhoto, which onActivityResult and updateTakenPhoto
			// read later; request code 999 ties the result back to this flow.
			takenPhoto = GlobalUtil.takePhoto(this, 999);
			break;
		}
			
		default:{
			super.onEvent(eventType, control, data);
			break;
		}
		}
	}
	
	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:{
			// A refresh broadcast reloads the visit details through getCustomerInfoVisit.
			getCustomerInfoVisit();
			break;
		}
		default:{
			super.receiveBroadcast(action, bundle);
			break;
		}
		}
	}

	public void getCustomerInfoVisit(){
		ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		// Runs only during a visit with a customer and with both training ids set, that is, not
		// -1; otherwise nothing is requested.
		if (	actionLog != null 
				&& actionLog.aCustomer != null 
				&& GlobalInfo.getInstance().getTrainingStaffId() != -1
				&& GlobalInfo.getInstance().getTrainngDetailId() != -1) {
			Bundle ext = new Bundle();
			ext.putString("staffId", "" + GlobalInfo.getInstance().getTrainingStaffId());
			ext.putString("staffTrainId", "" + GlobalInfo.getInstance().getTrainngDetailId());
			// Shop id is sent as stored, with no fallback, unlike the "1" used in
			// updateTakenPhoto.
			ext.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			ext.putString("cusID", "" + actionLog.aCustomer.customerId);
			handleViewEvent(ext, ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT, AdminKhoController.getInstance());
		}
	}

	/**
	 * The cancel button gets an empty label and event 0, which no case above handles, so it falls
	 * to the parent onEvent.
	 */
	public void showPopupConfirmCustomerClose() {
		GlobalUtil.showDialogConfirm(
				this,
				getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR),
				"OK", CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR, "", 0, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			switch (requestCode) {
			
			// Request 999 is handled here only when the close-door flag is set; otherwise the
			// parent gets it, along with every other request code.
			case 999:{
				if (isTakePhotoFromMenuCloseCustomer) {
					isTakePhotoFromMenuCloseCustomer = false;
					// The save flag is set before the result is checked, so that the upload
					// response handlers close the dialog instead of passing the event on.
					isSaveActionLogAndCloseCustomerAfterTakePhoto = true;
					if (resultCode == Activity.RESULT_OK && takenPhoto != null) {
						String tempFile = takenPhoto.getAbsolutePath();
						// The action log is updated and the photo uploaded only when the camera
						// returned OK, a file exists and the validator accepts it.
						ImageValidatorTakingPhoto imgValidator = new ImageValidatorTakingPhoto(this, tempFile, 600);
						imgValidator.setDataIntent(data);
						if (imgValidator.execute()) {
							// Action log is updated with "1" before the upload is queued.
							requestUpdateActionLog("1", null, null, this);
							updateTakenPhoto();
						}
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
			default:{
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			}
		}catch (Exception e) {
			// Any exception from this result handling is reported to the server log rather than
			// rethrown.
			ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(e), 0);
		}
	}
	
	/**
	 * Builds an alternating key/value parameter list and a matching MediaItemDTO for the photo,
	 * marks the last visit closed, and sends UPLOAD_PHOTO_TO_SERVER to UserController; the answer
	 * returns to this activity's upload handlers.
	 */
	private void updateTakenPhoto() {
		showProgressDialog(StringUtil.getString(R.string.loading));
		Vector<String> para = new Vector<String>();

		para.add("staffId");
		para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		para.add("shopId");
		// An empty inherited shop id is sent as "1", the same fallback used for mediaItem.shopId
		// below.
		if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId())) {
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		} else {
			para.add("1");
		}	

		if (takenPhoto != null) {
			para.add("fileName");
			para.add(takenPhoto.getName());
			para.add("taken_photo");
			para.add(takenPhoto.getAbsolutePath());
		}

		MediaItemDTO mediaItem = new MediaItemDTO();
		// Parsing the customer or shop id can throw NumberFormatException; the rest of this block
		// is then skipped, leaving later keys out of the list and the item partly filled, but the
		// upload is still sent.
		try {
			mediaItem.objectId = Long.parseLong(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerId());
			mediaItem.objectType = 0;
			mediaItem.mediaType = 0;
			mediaItem.url = takenPhoto.getAbsolutePath();
			mediaItem.thumbUrl = takenPhoto.getAbsolutePath();
			mediaItem.createDate = DateUtils.now();
			mediaItem.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			mediaItem.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(); 
			mediaItem.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			mediaItem.status = 1;
			mediaItem.fileSize = takenPhoto.length();
			mediaItem.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			if(!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId())){
				mediaItem.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			} else {
				mediaItem.shopId = 1;
			}
			para.add("objectId");
			para.add(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerId());
			
			para.add("objectType");
			para.add(String.valueOf(mediaItem.objectType));
			
			para.add("mediaType");
			para.add(String.valueOf(mediaItem.mediaType));
			
			para.add("url");
			para.add(String.valueOf(mediaItem.url));
			
			para.add("thumbUrl");
			para.add(String.valueOf(mediaItem.thumbUrl));
			
			para.add("createDate");
			para.add(String.valueOf(mediaItem.createDate));
			
			para.add("createUser");
			para.add(String.valueOf(mediaItem.createUser));
			
			para.add("lat");
			para.add(String.valueOf(mediaItem.lat));
			
			para.add("lng");
			para.add(String.valueOf(mediaItem.lng));
			
			para.add("fileSize");
			para.add(String.valueOf(mediaItem.fileSize));
			
			para.add("cusCode");
			para.add(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerCode());
			
			para.add("status");
			para.add("1");
			
		}catch (NumberFormatException e) {
			// The parse failure is only logged.
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}

		// The last visit is marked VISITED_CLOSED and its pending display-photo flag cleared
		// before the upload answers, so event 1001 no longer blocks on it.
		CustomerListItem customerItem = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
		if (customerItem != null) {
			customerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
			customerItem.isHaveDisplayProgramNotYetVote = false;
		}

		// sender is this activity, so success and error come back through handleModelViewEvent and
		// handleErrorModelViewEvent.
		ActionEvent e = new ActionEvent();
		e.action = ActionEventConstant.UPLOAD_PHOTO_TO_SERVER;
		e.viewData = para;
		e.userData = mediaItem;
		e.sender = this;
		UserController.getInstance().handleViewEvent(e);
	}

	/**
	 * Asks UserController for the reset-location parameter by shop code through
	 * handleViewEventWithOutAsyntask; the result is applied in the
	 * ACTION_READ_ALLOW_RESET_LOCATION case.
	 */
	private void readAllowResetLocation() {
		Bundle b = new Bundle();
		b.putString("shop_code", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopCode());
		handleViewEventWithOutAsyntask(b, ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION, UserController.getInstance());
	}

}
