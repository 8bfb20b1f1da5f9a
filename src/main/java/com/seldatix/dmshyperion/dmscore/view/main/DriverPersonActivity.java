/*
 * Main screen for the driver role. On creation it reads the server time passed by the caller and
 * checks it against the device clock. It asks SaleController whether a customer visit is still
 * open in the action log, then opens the menu group and child chosen by the launching intent. It
 * builds the side menu and per-group action-bar tabs, routes menu clicks and back presses, and
 * reacts to model, dialog and broadcast events. A close-door flow chains dialog event 1002, a
 * confirmation, the camera (request 999), photo validation, an action-log update and a photo
 * upload through UserController, with two boolean flags carrying state between those steps.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.DriverController;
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

public class DriverPersonActivity extends RoleActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Intent extra read in onCreate when no "loginComplete" extra is present; its int value picks
	 * the menu group and child to open, defaulting to VIEW_REPORT_KPI_DAY when absent.
	 */
	public static final String KEY_SHOW_VIEW = "key_show_view";
	/**
	 * View codes for KEY_SHOW_VIEW, each mapped in onCreate to a (group, child) pair; for example
	 * VIEW_CUSTOMER_LIST (4) opens group 2, child 2, and VIEW_REPORT_CTTB (7) opens group 3, child
	 * 0, while any other value opens nothing.
	 */
	public static final int VIEW_REPORT_KPI_DAY = 1;
	public static final int VIEW_REPORT_KPI_MONTH = 2;
	public static final int VIEW_ATTENDANCE = 3;
	public static final int VIEW_CUSTOMER_LIST = 4;
	public static final int VIEW_REPORT_NOT_PSDS = 5;
	public static final int VIEW_ORDER_LIST = 6;
	public static final int VIEW_REPORT_CTTB = 7;

	private String barCodeResult;

	// flag mo menu
	boolean isShowMenu = false;

	// flag su dung showText menu
	boolean isShowTextInMenu = false;

	public boolean isFirst = true;
	public boolean allowSaveResult = false;

	public boolean isFinish = false;
	/**
	 * Event codes for the exit confirmation shown by onBackPressed; onEvent treats OK like code 1
	 * and cancel like code 2.
	 */
	private static final int ACTION_OK_EXIT = 101;
	private static final int ACTION_CANCEL_EXIT = 102;
	/**
	 * Set just before the camera is launched from the close-door confirmation so onActivityResult
	 * can tell that request 999 belongs to this flow; cleared as soon as that result arrives.
	 */
	boolean isTakePhotoFromMenuCloseCustomer = false;
	/**
	 * While true, the next UPLOAD_PHOTO_TO_SERVER success or error only resets this flag and
	 * closes the progress dialog instead of reaching the base activity.
	 */
	boolean isSaveActionLogAndCloseCustomerAfterTakePhoto = false;

	/**
	 * Event codes for the end-visit confirmation built for event 1001; OK closes the visit in the
	 * action log and, when data holds a menu index, opens that item.
	 */
	private static final int ACTION_FINISH_VISIT_CUS_OK = 13;
	private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 14;
	/**
	 * Event sent by the OK button of showPopupConfirmCustomerClose; onEvent answers it by opening
	 * the camera with request code 999.
	 */
	public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 15;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, PriHashMap.PriMenu.GSNPP_MENU,
				PriHashMap.PriForm.GSNPP_MENU);
		// The launching intent must carry extras with a "time" string, and serverDate has to be
		// set before validateTimeClientServer runs.
		serverDate = getIntent().getExtras().getString("time");
		validateTimeClientServer();
		// The reply comes back through handleModelViewEvent under CHECK_VISIT_FROM_ACTION_LOG,
		// where an open visit is restored.
		checkVisitFromActionLog();

		TransactionProcessManager.getInstance().startChecking(2);
		Intent intent = getIntent();
		if (intent != null) {
			// right after login open the first menu, otherwise open the view requested by the caller
			if(null != intent.getStringExtra("loginComplete")) {
				processClickOnGroupMenuAndChild(0,0);
			} else {
				switch (intent.getIntExtra(DriverPersonActivity.KEY_SHOW_VIEW, DriverPersonActivity.VIEW_REPORT_KPI_DAY)) {
					case DriverPersonActivity.VIEW_REPORT_KPI_DAY:
						processClickOnGroupMenuAndChild(1, 0);
						break;
					case DriverPersonActivity.VIEW_REPORT_KPI_MONTH:
						processClickOnGroupMenuAndChild(1, 1);
						break;
					case DriverPersonActivity.VIEW_ATTENDANCE:
						processClickOnGroupMenuAndChild(1, 2);
						break;
					case DriverPersonActivity.VIEW_CUSTOMER_LIST:
						processClickOnGroupMenuAndChild(2, 2);
						break;
					case DriverPersonActivity.VIEW_REPORT_NOT_PSDS:
						processClickOnGroupMenuAndChild(2, 4);
						break;
					case DriverPersonActivity.VIEW_ORDER_LIST:
						processClickOnGroupMenuAndChild(2, 6);
						break;
					case DriverPersonActivity.VIEW_REPORT_CTTB:
						processClickOnGroupMenuAndChild(3, 0);
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * Sends the user's inherited staff and shop ids as alternating key/value entries in the
	 * Vector.
	 */
	private void checkVisitFromActionLog() {
		Vector<String> para = new Vector<String>();
		para.add("staffId");
		para.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		para.add("shopId");
		para.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()));
		handleViewEvent(para, ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG, SaleController.getInstance());
	}

    @Override
    protected void initMenuGroups() {
		// Rebuilds the side menu and the tab map from menuListEntities: each level "0" entry
		// becomes one menu item and one tab group, and level "1" entries whose parentMenuId equals
		// that entry's menuId become its submenu rows and tabs.
		lstMenuItems = new ArrayList<MenuItemDTO>();
		hashActionbar = new SparseArray<List<MenuTab>>();
		int groupIndex = 0;
		// Each level-0 entry rescans the whole list twice, so the work grows with the square of
		// the entry count.
		for (int i = 0; i < menuListEntities.getData().size(); i++) {

			MenuTab tabs;
			if (menuListEntities.getData().get(i).getMenuLevel().equals("0")) {
				// Level-0 entries get this icon unless their code is HOME, one of the DELIVERY
				// codes or LOGOUT.
				int drawbleIconLeft = R.drawable.ql_kpi1;
				if (menuListEntities.getData().get(i).getMenuCode()
						.equals("HOME")) {
					drawbleIconLeft = R.drawable.ql_home;
				} else if (menuListEntities.getData().get(i).getMenuCode()
						.equals("DELIVERY_ORDER_LIST")
						|| menuListEntities.getData().get(i).getMenuCode()
								.equals("DELIVERY_PXK")
						|| menuListEntities.getData().get(i).getMenuCode()
								.equals("DELIVERY_PTT")) {
					drawbleIconLeft = R.drawable.ql_dsdh_02;
				} else if (menuListEntities.getData().get(i).getMenuCode()
						.equals("LOGOUT")) {
					drawbleIconLeft = R.drawable.ql_logout_01;
				}
				MenuItemDTO menuItemDTO = new MenuItemDTO(menuListEntities
						.getData().get(i).getMenuName(), drawbleIconLeft);
				MenuAndSubMenu menuAndSubMenu = new MenuAndSubMenu();
				List<MenuTab> lstMenuTab = new ArrayList<MenuTab>();
				// First pass: submenu rows; setItems is called again after each add with the whole
				// submenu list so far.
				for (int j = 0; j < menuListEntities.getData().size(); j++) {
					if (menuListEntities.getData().get(j).getMenuLevel()
							.equals("1")
							&& menuListEntities.getData().get(j)
									.getParentMenuId()
									.equals(menuListEntities.getData().get(i)
											.getMenuId())) {
						menuAndSubMenu.addSubMenu(menuListEntities.getData()
								.get(j).getMenuName(), R.drawable.ql_bcktdb_02);
						menuItemDTO.setItems(menuAndSubMenu.getListSubMenu());

					}
				}

				lstMenuItems.add(menuItemDTO);
				// Second pass: one tab per child plus one per level-0 entry with the same
				// non-empty code as this group, which includes the group itself; so a group coded
				// "HOME" with no children still gets one tab for its own action.
				for (int j = 0; j < menuListEntities.getData().size(); j++) {
					if (menuListEntities.getData().get(j).getMenuLevel()
							.equals("1")
							&& menuListEntities.getData().get(j)
									.getParentMenuId()
									.equals(menuListEntities.getData().get(i)
											.getMenuId())) {
						// The form key is taken by the entity's position j in getData(), not by
						// its menu code.
						tabs = new MenuTab(ActionEventConstant
								.getActionMenu(menuListEntities.getData()
										.get(j).getMenuCode()),
								PriHashMap.PriForm.values()[j]);
						lstMenuTab.add(tabs);
					} else if (menuListEntities.getData().get(j).getMenuLevel()
							.equals("0")
							&& !menuListEntities.getData().get(j)
							.getMenuCode().equals("") && menuListEntities.getData().get(j)
							.getMenuCode().equals(menuListEntities
									.getData().get(i)
							.getMenuCode())) {
						tabs = new MenuTab(ActionEventConstant
								.getActionMenu(menuListEntities.getData()
										.get(j).getMenuCode()),
								PriHashMap.PriForm.values()[j]);
						lstMenuTab.add(tabs);
					}

				}
				// groupIndex counts only level-0 entries, so keys run 0, 1, 2 in the same order as
				// the items added to lstMenuItems.
				hashActionbar.put(groupIndex, lstMenuTab);
				groupIndex++;
			}

		}
    }

    @Override
	protected void initHashActionbar() {
		// Fixed tab layout for five groups keyed 0 to 4; it replaces hashActionbar, so whichever
		// of this method and initMenuGroups runs last decides the tabs.
		hashActionbar = new SparseArray<List<MenuTab>>();
		List<MenuTab> lstMenuTabHome = new ArrayList<MenuTab>();
		lstMenuTabHome
				.add(new MenuTab(118, PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS));
		lstMenuTabHome.add(new MenuTab(645, PriHashMap.PriForm.NVBH_BANHANG_KIEMTON));

		lstMenuTabHome
				.add(new MenuTab(620, PriHashMap.PriForm.GSNPP_KPI_DAY));
		lstMenuTabHome.add(new MenuTab(621,
				PriHashMap.PriForm.GSNPP_KPI_MONTH));
		// These two tabs share the GSNPP_RPT_CTTB form but carry different actions.
		lstMenuTabHome.add(new MenuTab(631, PriHashMap.PriForm.GSNPP_RPT_CTTB));
		lstMenuTabHome.add(new MenuTab(
				639, PriHashMap.PriForm.GSNPP_RPT_CTTB));
        hashActionbar.put(0, lstMenuTabHome);


        List<MenuTab> lstMenuTabRoute = new ArrayList<MenuTab>();
		lstMenuTabRoute.add(new MenuTab(624, PriHashMap.PriForm.GSNPP_ROUTE_DAY));
		lstMenuTabRoute.add(new MenuTab(
				181, PriHashMap.PriForm.GSNPP_VITRINHANVIEN));
		lstMenuTabRoute.add(new MenuTab(
				468, PriHashMap.PriForm.GSNPP_CHAMCONG));
        hashActionbar.put(1, lstMenuTabRoute);

        List<MenuTab> lstMenuTabCustomer = new ArrayList<MenuTab>();
		lstMenuTabCustomer
				.add(new MenuTab(
						196, PriHashMap.PriForm.GSNPP_DSKHACHHANG));
		lstMenuTabCustomer.add(new MenuTab(14, PriHashMap.PriForm.GSNPP_DSDONHANG));
		lstMenuTabCustomer.add(new MenuTab(
				637, PriHashMap.PriForm.GSNPP_DSKHACHHANG));
        hashActionbar.put(2, lstMenuTabCustomer);

        List<MenuTab> lstMenuTabProduct = new ArrayList<MenuTab>();
		lstMenuTabProduct.add(new MenuTab(41, PriHashMap.PriForm.NVBH_DSSANPHAM));
        hashActionbar.put(3, lstMenuTabProduct);

        List<MenuTab> lstMenuTabMaker = new ArrayList<MenuTab>();
		lstMenuTabMaker.add(new MenuTab(
				225, PriHashMap.PriForm.GSNPP_BAOCAOKPI));
        hashActionbar.put(4, lstMenuTabMaker);
    }

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {

		// Results for this screen are handled in the cases below; every other action, and the
		// upload result outside the close-door flow, goes to the base activity.
		ActionEvent e = modelEvent.getActionEvent();
		int action = e.action;
		switch (action) {
		case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT: {

			// A null result leaves the previously stored last-visit customer unchanged.
			CustomerListItem dto = (CustomerListItem) modelEvent.getModelData();
			if(dto != null) {
				GlobalInfo.getInstance().getProfile().setLastVisitCustomer(dto);
			}
			break;

		}
		case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG: {

			// When a visit is open, it is stored in the profile and the visit-customer menu is
			// shown with its code and name, so dto.aCustomer must be set whenever dto is non-null.
			ActionLogDTO dto = (ActionLogDTO) modelEvent.getModelData();
			if(dto != null) {
				GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(dto);
				initMenuVisitCustomer(dto.aCustomer.customerCode, dto.aCustomer.customerName);
			}

			break;
		}
		case ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION:
			ApParamDTO apParamDTO = (ApParamDTO) modelEvent.getModelData();
			// A numeric code such as "5" sets 5; a non-numeric code is swallowed and keeps the
			// earlier value; a missing or empty code sets -1.
			if(apParamDTO != null && !StringUtil.isNullOrEmpty(apParamDTO.getApParamCode())) {
				try {
					GlobalInfo.getInstance().setAllowResetLocation(Integer.parseInt(apParamDTO.getApParamCode()));
				} catch (Exception exception) {
				}
			} else {
				GlobalInfo.getInstance().setAllowResetLocation(-1);
			}
			break;
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER: {
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				closeProgressDialog();
			} else {
				super.handleModelViewEvent(modelEvent);
			}
			break;
		}
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Mirrors the success path so a failed close-door upload also just closes the progress
		// dialog.
		int actionEvent = modelEvent.getActionEvent().action;
		switch (actionEvent) {
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER: {
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				closeProgressDialog();
			}else
			{				super.handleErrorModelViewEvent(modelEvent);
			}
			break;
		}
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click on an already-selected item whose fragment is visible is ignored; otherwise the
		// training review bundle is cleared, the selection is moved and the item's menuIndex is
		// shown.
		if (isValidateMenu(position)) {
			return;
		} else {
			setTrainingReviewStaffBundle(null);
			notifyChangeSelection(position);
			showDetails(lstMenuItems.get(position).menuIndex);
			return;
		}
	}

	/**
	 * thay doi selected theo vi tri
	 *
	 * @param indexSelected
	 */
	private void notifyChangeSelection(int indexSelected) {
		// Leaves exactly the clicked item selected before the adapter redraws.
		for (int i = 0, size = lstMenuItems.size(); i < size; i++) {
			if (i == indexSelected) {
				lstMenuItems.get(i).setSelected(true);
			} else {
				lstMenuItems.get(i).setSelected(false);
			}
		}
		lstMenuAdapter.notifyDataSetChanged();

		// Any position except 3 ends the visit-customer bar when the stored action log is visited
		// or has isOr equal to 1.
		if (indexSelected != 3) {
			ActionLogDTO log = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			if ((log != null && log.isVisited()) || (log != null && log.isOr == 1)) {
				endVisitCustomerBar();
			}
		}
	}

	/**
	 * xu ly su kien click main menu
	 *
	 * @param action
	 */
	@Override
	protected void getActionWhenClickMenu(int action) {
		// Menu actions are forwarded to DriverController with no extra data.
		handleSwitchFragment(null, action, DriverController.getInstance());
	}

	/**
	 * Returns true, meaning "ignore the click", only for an already-selected item at a position
	 * other than 0 whose fragment is visible: position 4 checks SuperVisorPromotionProgramView, 5
	 * always returns false, and any other checks CustomerSaleList; e.g. position 2 selected with
	 * CustomerSaleList visible returns true.
	 */
	private boolean isValidateMenu(int position) {
		FragmentManager fm = getFragmentManager();
		boolean isShowDialog = false;
		// da selected
		if (lstMenuItems.get(position).isSelected() && position != 0) {
			switch (position) {
			case 4: {
				BaseFragment f2 = (BaseFragment) fm
						.findFragmentByTag(GlobalUtil
								.getTag(SuperVisorPromotionProgramView.class));
				if (f2 != null && f2.isVisible()) {
					isShowDialog = true;
				}
				break;
			}
			case 5:
				break;
			default: {
				BaseFragment f2 = (BaseFragment) fm
						.findFragmentByTag(GlobalUtil
								.getTag(CustomerSaleList.class));
				if (f2 != null && f2.isVisible()) {
					isShowDialog = true;
				}
				break;
			}
			}
		}
		return isShowDialog;
	}

	/**
	 * Nut back
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// With one or no back-stack entry the user is asked to confirm exit instead of popping.
		if (fm.getBackStackEntryCount() <= 1) {
			GlobalUtil.showDialogConfirm(this, StringUtil
							.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil
							.getString(R.string.TEXT_BUTTON_AGREE),
					ACTION_OK_EXIT,
					StringUtil.getString(R.string.TEXT_BUTTON_DENY),
					ACTION_CANCEL_EXIT, null);
		} else if (fm.getBackStackEntryCount() > 1) {
			// -1 means "pop normally"; OrderView and QuickAccessView decide through their own
			// onBackPressed, RemainProductView always blocks with 0, and any other tag keeps -1.
			int resultCode = -1;
			if (GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				OrderView fmViewOrder = (OrderView) getFragmentManager()
						.findFragmentByTag(GlobalUtil.getTag(OrderView.class));
				// If the fragment is not found the code stays -1 and the back press proceeds.
				if (fmViewOrder != null) {
					resultCode = fmViewOrder.onBackPressed();
				}
			} else if(GlobalUtil.getTag(RemainProductView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				resultCode = 0;
			} else if(GlobalUtil.getTag(QuickAccessView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				QuickAccessView fmViewOrder = (QuickAccessView) getFragmentManager()
						.findFragmentByTag(GlobalUtil.getTag(QuickAccessView.class));
				if (fmViewOrder != null) {
					resultCode = fmViewOrder.onBackPressed();
				}
			}
			if (resultCode == -1) {
				// The current tag is popped together with the fragment, so GlobalInfo's tag stack
				// loses one entry per back-stack pop.
				GlobalInfo.getInstance().popCurrentTag();
				super.onBackPressed();
			}
		} else {
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		case 1:
		case ACTION_OK_EXIT: {
			// Exit confirmation opens CoreLoginActivity; this activity is not finished here.
			Intent intent = new Intent(DriverPersonActivity.this,
					CoreLoginActivity.class);
			startActivity(intent);
			break;
		}
		case 2:
		case ACTION_CANCEL_EXIT: {
			break;
		}
		case 1001: {
			// Ending a visit is refused with a message while the last visited customer still has a
			// display program not yet voted.
			CustomerListItem lastCustomerVisit = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
			if (lastCustomerVisit != null && lastCustomerVisit.isHaveDisplayProgramNotYetVote) {
				showDialog(StringUtil.getString(R.string.TEXT_REQUIRE_TAKE_PHOTO_DISPLAY_BEFORE_OLD_CUSTOMER));
			} else {
				ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
				if (action != null && action.aCustomer != null) {
					// The message is built in white spans: visited-customer text, code, " - ",
					// name, "in", the duration from action.startTime to this end time, then the
					// end-visit question; nothing is shown when no visit customer is stored.
					String endTime = DateUtils.getVisitEndTime(action.aCustomer);
					SpannableObject object = new SpannableObject();
					object.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
					if (!StringUtil.isNullOrEmpty(action.aCustomer.customerCode)) {
						object.addSpan(" " + action.aCustomer.customerCode, ImageUtil.getColor(R.color.WHITE), 1);
					}
					object.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), 1);
					if (!StringUtil.isNullOrEmpty(action.aCustomer.customerName)) {
						object.addSpan(action.aCustomer.customerName, ImageUtil.getColor(R.color.WHITE) ,1);
					}
					object.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ",ImageUtil.getColor(R.color.WHITE), 0);
					object.addSpan(DateUtils.getVisitTime(action.startTime, endTime) ,ImageUtil.getColor(R.color.WHITE), 1);
					object.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER),ImageUtil.getColor(R.color.WHITE), 0);
					GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this, object.getSpan(), StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_FINISH_VISIT_CUS_OK, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_FINISH_VISIT_CUS_CANCEL, null, true, true);
				}
			}
			break;
		}
		case 1002:
			// Close-door button: asks for confirmation before the camera opens.
			showPopupConfirmCustomerClose();
			break;
		case ACTION_FINISH_VISIT_CUS_OK: {
			// In a training review the customer comes from the bundle's "customerObjectTraining",
			// is wrapped in a CustomerListItem for the action-log update, and the work-with visit
			// end is broadcast.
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
			// data, when set, is the index of the menu item the user clicked before being asked to
			// end the visit; that item is selected and shown after the update.
			if (data != null) {
				int index = (Integer) data;
				notifyChangeSelection(index);
				showDetails(lstMenuItems.get(index).menuIndex);
			}
			break;
		}
		case ACTION_FINISH_VISIT_CUS_CANCEL:
			break;
		case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR:
			// The flag must be set before the camera starts so the result for request 999 is
			// routed to the close-door flow.
			isTakePhotoFromMenuCloseCustomer = true;
			takenPhoto = GlobalUtil.takePhoto(this, 999);
			break;

		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		// A refresh request reloads the visited customer's details.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			getCustomerInfoVisit();
			break;
		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}

	public void getCustomerInfoVisit() {
		ActionLogDTO dto = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		// Runs only for an open visit with a customer while both training ids are set, i.e. not
		// -1; ids are sent as strings and the reply is stored in handleModelViewEvent as the last
		// visited customer.
		if (dto != null && dto.aCustomer != null && GlobalInfo.getInstance().getTrainingStaffId() != -1 && GlobalInfo.getInstance().getTrainngDetailId() != -1) {
			Bundle b = new Bundle();
			b.putString("staffId", GlobalInfo.getInstance().getTrainingStaffId() + "");
			b.putString("staffTrainId", GlobalInfo.getInstance().getTrainngDetailId() + "");
			b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			b.putString("cusID", dto.aCustomer.customerId + "");
			handleViewEvent(b,
					ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT,
					DriverController.getInstance());
		}
	}
	/**
	 *
	 * @Title: showPopupConfirmCustomerClose
	 * @Description: Hien thi ban tin xac nhan chup anh khi dong cua
	 *
	 */
	public void showPopupConfirmCustomerClose(){
		// The OK button sends CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR; the second button has
		// empty text and event 0.
		GlobalUtil.showDialogConfirm(this,
				getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR), "OK",
				CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR, "", 0, null);
	}


	/**
	 * nhan anh
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	try {
			switch (requestCode) {
			case 999:
				// Request 999 is shared with other camera callers, so only the close-door flag
				// claims the result here; otherwise the base activity handles it.
				if (isTakePhotoFromMenuCloseCustomer) {
					isTakePhotoFromMenuCloseCustomer = false;
					// Armed before the photo is checked; the upload result handlers reset it.
					isSaveActionLogAndCloseCustomerAfterTakePhoto = true;
					if (resultCode == RESULT_OK && takenPhoto != null) {
						String path = takenPhoto.getAbsolutePath();
						// The validator gets the saved file path and the camera's result intent;
						// only a validated photo marks the action log with "1" and starts the
						// upload.
						ImageValidatorTakingPhoto validator = new ImageValidatorTakingPhoto(this,
								path, 600);
						validator.setDataIntent(intent);
						boolean isValidated = validator.execute();
						if (isValidated) {
							requestUpdateActionLog("1", null, null, this);
							updateTakenPhoto();
						}
					}
				}else
				{
					super.onActivityResult(requestCode, resultCode, intent);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
			}

		} catch (Exception ex) {
			ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(ex),
					0);
		}
	}

	private void updateTakenPhoto() {
		// The progress dialog opened here is closed by the upload result handlers while the
		// close-door flag is set.
		showProgressDialog(StringUtil.getString(R.string.loading));
		Vector<String> para = new Vector<String>();
		para.add("staffId");
		para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		para.add("shopId");
		// An empty inherited shop id falls back to "1" here and to 1 for mediaItemDto.shopId
		// below.
		if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()))
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		else
			para.add("1");

		if (takenPhoto != null) {
			para.add("fileName");
			para.add(takenPhoto.getName());
			para.add("taken_photo");
			para.add(takenPhoto.getAbsolutePath());
		}

		MediaItemDTO mediaItemDto = new MediaItemDTO();
		// A non-numeric customer or shop id throws here and is only logged; the object fields are
		// then left out of para, e.g. a customer id "C12" stops before "objectId" is added, yet
		// the upload is still sent.
		try {
			mediaItemDto.objectId = Long.parseLong(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerId());
			mediaItemDto.objectType = 0;
			mediaItemDto.mediaType = 0;
			mediaItemDto.url = takenPhoto.getAbsolutePath();
			mediaItemDto.thumbUrl = takenPhoto.getAbsolutePath();
			mediaItemDto.createDate = DateUtils.now();
			mediaItemDto.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			mediaItemDto.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
			mediaItemDto.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
			mediaItemDto.status = 1;
			mediaItemDto.fileSize = takenPhoto.length();
			mediaItemDto.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()))
				mediaItemDto.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			else
				mediaItemDto.shopId = 1;

			para.add("objectId");
			para.add(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerId());
			para.add("objectType");
			para.add(String.valueOf(mediaItemDto.objectType));
			para.add("mediaType");
			para.add(String.valueOf(mediaItemDto.mediaType));
			para.add("url");
			para.add(String.valueOf(mediaItemDto.url));
			para.add("thumbUrl");
			para.add(String.valueOf(mediaItemDto.thumbUrl));

			para.add("createDate");
			para.add(String.valueOf(mediaItemDto.createDate));

			para.add("createUser");
			para.add(String.valueOf(mediaItemDto.createUser));

			para.add("lat");
			para.add(String.valueOf(mediaItemDto.lat));

			para.add("lng");
			para.add(String.valueOf(mediaItemDto.lng));


			para.add("fileSize");
			para.add(String.valueOf(mediaItemDto.fileSize));
			para.add("cusCode");
			para.add(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerCode());

			para.add("status");
			para.add("1");
		} catch (NumberFormatException e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
		// close customer
		CustomerListItem currentCus = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
		if (currentCus != null) {
			currentCus.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
			currentCus.isHaveDisplayProgramNotYetVote = false;
		}
		/* Moi thu xong xuoi, Gui anh len server ne. */
		ActionEvent e = new ActionEvent();
		e.action = ActionEventConstant.UPLOAD_PHOTO_TO_SERVER;

		// viewData carries the key/value Vector and userData the media record; sender is this
		// activity so results return to handleModelViewEvent or handleErrorModelViewEvent.
		e.viewData = para;
		e.userData = mediaItemDto;
		e.sender = this;
		UserController.getInstance().handleViewEvent(e);
	}

	/**
	*
	* <b>Description:</b>
	*  get he so khoang cach khi nhan nut reset location
	*/
	private void readAllowResetLocation() {
		// Sends the inherited shop code; the answer is stored in handleModelViewEvent under
		// ACTION_READ_ALLOW_RESET_LOCATION.
		Bundle data = new Bundle();
		data.putString("shop_code", GlobalInfo.getInstance()
				.getProfile().getUserData().getInheritShopCode());
		handleViewEventWithOutAsyntask(data, ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION, UserController.getInstance() );

	}

}
