/*
 * Supervisor main screen: on creation it checks client and server time, asks the sale controller
 * for an open customer visit, starts transaction checking and opens the menu group and child
 * chosen by intent extras. Menu data arrives as a flat list; level-0 entries become groups, and
 * level-1 entries whose parent id matches become their children and action-bar tabs. Controller
 * results come back through handleModelViewEvent and handleErrorModelViewEvent, and dialog results
 * come back through onEvent as numeric codes. Closing a customer runs through a confirmation, the
 * camera (request 999), photo validation, an action-log update and a photo upload. Visit state is
 * shared through the profile in GlobalInfo.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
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
import com.seldatix.dmshyperion.dmscore.util.PriHashMap.PriForm;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap.PriMenu;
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
 * Role activity for the supervisor; list clicks on the side menu arrive through onItemClick, and
 * every other screen change goes through the inherited showDetails and handleSwitchFragment.
 */
public class SupervisorActivity extends RoleActivity implements AdapterView.OnItemClickListener {

	// cac thong tin lien quan den man hinh
	boolean isShowMenu = false;
	boolean isShowTextInMenu = false;// check xem hien gia tri
										// text khong

	private static final int ACTION_OK_EXIT = 101;
	/**
	 * Together with ACTION_OK_EXIT these are the button codes of the exit confirmation raised in
	 * onBackPressed; onEvent also treats 1 and 2 the same way as these two.
	 */
	private static final int ACTION_CANCEL_EXIT = 102;
	/**
	 * Button codes of the end-visit confirmation built in onEvent case 1001; only the OK code does
	 * any work.
	 */
	private static final int ACTION_FINISH_VISIT_CUS_OK = 13;
	private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 14;

	// xac nhan mo camera khi click dong cua khach hang
	public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 15;

	/**
	 * Built once by showPopUp and reused on later calls, so its window settings are applied only
	 * the first time.
	 */
	private AlertDialog alertProductDetail;

	// key thong tin gui || luu thong tin
	public static final String KEY_SHOW_VIEW = "key_show_view";

	/**
	 * Values accepted in the KEY_SHOW_VIEW extra; onCreate maps each one to a group and child
	 * index pair, and a missing extra counts as VIEW_REPORT_KPI_DAY.
	 */
	public static final int VIEW_REPORT_KPI_DAY = 1;
	public static final int VIEW_REPORT_KPI_MONTH = 2;
	public static final int VIEW_ATTENDANCE = 3;
	public static final int VIEW_CUSTOMER_LIST = 4;
	public static final int VIEW_REPORT_NOT_PSDS = 5;
	public static final int VIEW_ORDER_LIST = 6;
	public static final int VIEW_REPORT_CTTB = 7;

	/**
	 * Kept by showPopupProblemsFeedBack so an out-of-route visit can close the caller's popup.
	 */
	private SalesPersonActivity.PopupProblemsListener listener = null;
	/**
	 * Stays -1 until the problems popup opens, then set to 1 so the first page is requested.
	 */
	private int currPageFeedBack = -1;

	public boolean isFirst = true;
	public boolean allowSaveResult = false;
	/**
	 * Set to true only when an end-visit confirmation is accepted while a training review bundle
	 * is present.
	 */
	public boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the supervisor menu and form privilege keys to the base activity before anything
		// else reads the menu.
		super.onCreate(savedInstanceState, PriMenu.GSNPP_MENU,
				PriForm.GSNPP_MENU);
		// getExtras returns null when the intent has no extras, so the launching intent must carry
		// extras including "time".
		serverDate = getIntent().getExtras().getString("time");
		validateTimeClientServer();
		// The open-visit lookup is asynchronous; its result reaches the
		// CHECK_VISIT_FROM_ACTION_LOG case in handleModelViewEvent.
		checkVisitFromActionLog();
		TransactionProcessManager.getInstance().startChecking(2);

		// process intent
		Intent intent = getIntent();
		if (intent != null) {
			// Right after login, group 0 child 0 is opened and KEY_SHOW_VIEW is ignored.
			if (intent.getStringExtra("loginComplete") != null) {
				processClickOnGroupMenuAndChild(0, 0);
			} else {
				// Example: VIEW_CUSTOMER_LIST (4) opens group 2 child 2; a value outside 1 to 7
				// reaches default and opens nothing.
				switch (intent.getIntExtra(KEY_SHOW_VIEW, VIEW_REPORT_KPI_DAY)) {
				case VIEW_REPORT_KPI_DAY:
					// KPI DAY
					processClickOnGroupMenuAndChild(1, 0);
					break;
				case VIEW_REPORT_KPI_MONTH:
					// KPI THANG
					processClickOnGroupMenuAndChild(1, 1);
					break;
				case VIEW_ATTENDANCE:
					// cham cong
					processClickOnGroupMenuAndChild(1, 2);
					break;
				case VIEW_CUSTOMER_LIST:
					// DANH SACH KHACH HANG
					processClickOnGroupMenuAndChild(2, 2);
					break;
				case VIEW_REPORT_NOT_PSDS:
					// CTHU KPS DON HANG
					processClickOnGroupMenuAndChild(2, 4);
					break;
				case VIEW_ORDER_LIST:
					// DANH SACH DON HANG
					processClickOnGroupMenuAndChild(2, 6);
					break;
				case VIEW_REPORT_CTTB:
					// BAO CAO CTTB
					processClickOnGroupMenuAndChild(3, 0);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 
	 * Lay action log ghe tham khach hang cua nhan vien
	 * 
	 * @return void
	 */
	private void checkVisitFromActionLog() {
		// Parameters are passed as alternating key and value strings: "staffId", id, "shopId", id.
		Vector<String> param = new Vector<String>();
		param.add("staffId");
		param.add(String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId()));
		param.add("shopId");
		param.add(String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId()));

		handleViewEvent(param, ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG,
				SaleController.getInstance());
	}

	@Override
	protected void initMenuGroups() {
		// Both lstMenuItems and hashActionbar are rebuilt from scratch. Each level-0 entry adds
		// one group item and one tab list, and the outer loop keeps the two aligned by index.
		lstMenuItems = new ArrayList<MenuItemDTO>();
		hashActionbar = new SparseArray<List<MenuTab>>();

		// ii counts groups only, because non-group entries are skipped. Example: entries [level-0
		// A, level-1 a1, level-0 B] give A key 0 and B key 1 in hashActionbar, matching their
		// positions in lstMenuItems.
		int ii = 0;
		for (int i = 0; i < menuListEntities.getData().size(); i++) {
			if (menuListEntities.getData().get(i).getMenuLevel().equals("0")) {
				// The icon is chosen first by menu code and then by menu id; any entry not matched
				// keeps this default.
				int icon = R.drawable.ql_kpi1;
				if (menuListEntities.getData().get(i).getMenuCode()
						.equals("HOME")) {
					icon = R.drawable.ql_home;
				} else if (menuListEntities.getData().get(i).getMenuCode()
						.equals("LOGOUT")) {
					icon = R.drawable.ql_logout_01;
				} else if (menuListEntities.getData().get(i).getMenuCode()
						.equals("CHANGE_PASS")) {
					icon = R.drawable.ql_doimk_01;
				}

				else {

					// Ids "20" and "87" match but keep the default icon.
					if (menuListEntities.getData().get(i).getMenuId()
							.equals("20")) {

					} else if (menuListEntities.getData().get(i).getMenuId()
							.equals("24")) {
						icon = R.drawable.ql_baocaobh_01;
					} else if (menuListEntities.getData().get(i).getMenuId()
							.equals("33")) {
						icon = R.drawable.ql_tbvipshop_01;
					} else if (menuListEntities.getData().get(i).getMenuId()
							.equals("36")) {
						icon = R.drawable.ql_thongbao_01;
					} else if (menuListEntities.getData().get(i).getMenuId()
							.equals("87")) {

					}
				}
				MenuItemDTO itemGr = new MenuItemDTO(menuListEntities.getData()
						.get(i).getMenuName(), icon);
				MenuAndSubMenu ms = new MenuAndSubMenu();
				List<MenuTab> tabLst = new ArrayList<MenuTab>();

				// Scans the whole list again for this group's children; child icons depend on the
				// menu code, and unmatched codes fall back to ql_bcktdb_02.
				for (int j = 0; j < menuListEntities.getData().size(); j++) {
					int iconChild = R.drawable.ql_thongtintonkho;
					if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_ATTENDANCE")) {
						iconChild = R.drawable.ql_chamcong_01;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("RPT_SUP_KPI_DAY")
							|| menuListEntities.getData().get(j).getMenuCode()
									.equals("RPT_SUP_KPI_MONTH")) {
						iconChild = R.drawable.ql_kpingaythang_02;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_SHOP_POSITION")) {
						iconChild = R.drawable.ql_vitri_gs_01;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("RPT_SUP_GHETHAM")) {
						iconChild = R.drawable.ql_bcghetham;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("RPT_SUP_DISPLAY")) {
						iconChild = R.drawable.ql_trungbay_02;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("RPT_SUP_VIPSHOP")) {
						iconChild = R.drawable.ql_vipshop_02;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_STAFF_ROUTE")) {
						iconChild = R.drawable.ql_lotrinhbh_02;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_STAFF_POSITION")) {
						iconChild = R.drawable.qp_vitrinv;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_CUSTOMER_LIST")) {
						iconChild = R.drawable.ql_dskh_01;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_CUSTOMER_APPROVE")) {
						iconChild = R.drawable.ql_khcho;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("RPT_SUP_CUST_NOT_ORDER")) {
						iconChild = R.drawable.ql_dskhkpsds_02;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("RPT_SUP_CUST_NOT_ORDERSUM")) {

					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_STAFF_ORDER")) {
						iconChild = R.drawable.ql_dsdh_02;
					} else if (menuListEntities.getData().get(j).getMenuCode()
							.equals("SUP_PRODUCT")) {

					} else if (menuListEntities.getData().get(i).getMenuCode()
							.equals("SUP_RPT_CUSTOMER_STOCK")) {
						iconChild = R.drawable.ql_bcktdb_02;
					} else if (menuListEntities.getData().get(i).getMenuCode()
							.equals("CONFIRM_ORDER")) {
						iconChild = R.drawable.ql_bcktdb_02;
					} else if ((menuListEntities.getData().get(i).getMenuCode()
							.equals("RPT_KPI_QUICK_SUP"))) {
						iconChild = R.drawable.ql_bcktdb_02;
					} else if ((menuListEntities.getData().get(i).getMenuCode()
							.equals("RPT_SUP_PG"))) {
						iconChild = R.drawable.ql_bcktdb_02;
					} else {
						iconChild = R.drawable.ql_bcktdb_02;
					}

					// An entry is a child only when its level is "1" and its parent id equals the
					// group's menu id.
					if (menuListEntities.getData().get(j).getMenuLevel()
							.equals("1")
							&& menuListEntities.getData().get(j)
									.getParentMenuId()
									.equals(menuListEntities.getData().get(i)
											.getMenuId())) {
						ms.addSubMenu(menuListEntities.getData().get(j)
								.getMenuName(), iconChild);
						// The whole submenu list is set again after each add, so the group ends up
						// holding every child found.
						itemGr.setItems(ms.getListSubMenu());
					}
				}
				lstMenuItems.add(itemGr);
				// Second pass builds the tab list in the same order as the children. Each tab gets
				// the action id for the entry's menu code and PriForm.values()[j], so the PriForm
				// picked depends on the entry's position in the flat list, and a position past the
				// enum's length throws.
				for (int j = 0; j < menuListEntities.getData().size(); j++) {
					if (menuListEntities.getData().get(j).getMenuLevel()
							.equals("1")
							&& menuListEntities.getData().get(j)
									.getParentMenuId()
									.equals(menuListEntities.getData().get(i)
											.getMenuId())) {
						tabLst.add(new MenuTab(ActionEventConstant
								.getActionMenu(menuListEntities.getData().get(
										j).getMenuCode()), PriForm.values()[j]));
					} else if (menuListEntities.getData().get(j).getMenuLevel()
							.equals("0")
							&& !menuListEntities.getData().get(j)
									.getMenuCode().equals("")
							&& menuListEntities.getData().get(j).getMenuCode()
									.equals(menuListEntities.getData().get(i)
											.getMenuCode())) {
						tabLst.add(new MenuTab(ActionEventConstant
								.getActionMenu(menuListEntities.getData().get(
										j).getMenuCode()), PriForm.values()[j]));
					}
				}
				// Keyed by group position so a tab list can be found from the menu index.
				hashActionbar.put(ii, tabLst);
				ii++;
			}
		}

	}

	@Override
	protected void initHashActionbar() {
		// Fixed tab table with five groups, keyed 0 to 4; each MenuTab pairs an action id with a
		// form privilege.
		hashActionbar = new SparseArray<List<MenuTab>>();
		// KPI_HOME_SUP
		List<MenuTab> tabLst = new ArrayList<MenuTab>();
		tabLst.add(new MenuTab(118,
				PriForm.GSNPP_BAOCAOCHUAPSDS));
		tabLst.add(new MenuTab(645,
				PriForm.NVBH_BANHANG_KIEMTON));
		tabLst.add(new MenuTab(620,
				PriForm.GSNPP_KPI_DAY));
		// The list is stored before more tabs are appended; because the same list object is held,
		// the three tabs added below also belong to group 0, which ends with six tabs.
		hashActionbar.put(0, tabLst);
		tabLst.add(new MenuTab(621,
				PriForm.GSNPP_KPI_MONTH));

		tabLst.add(new MenuTab(631,
				PriForm.GSNPP_RPT_CTTB));
		
		// thong bao
		tabLst.add(new MenuTab(639,
				PriForm.GSNPP_RPT_CTTB));

		// DANH MUC NHAN VIEN
		tabLst = new ArrayList<MenuTab>();
		// A fresh list starts group 1, so the later adds no longer touch group 0.
		tabLst.add(new MenuTab(624,
				PriForm.GSNPP_ROUTE_DAY));
		tabLst.add(new MenuTab(181,
				PriForm.GSNPP_VITRINHANVIEN));
		tabLst.add(new MenuTab(468,
				PriForm.GSNPP_CHAMCONG));
		hashActionbar.put(1, tabLst);
		// DANH MUC KHACH HANG
		tabLst = new ArrayList<MenuTab>();
		// Group 2; GSNPP_DSKHACHHANG is paired with two different action ids.
		tabLst.add(new MenuTab(196,
				PriForm.GSNPP_DSKHACHHANG));

		tabLst.add(new MenuTab(14,
				PriForm.GSNPP_DSDONHANG));
		tabLst.add(new MenuTab(637,
				PriForm.GSNPP_DSKHACHHANG));
		hashActionbar.put(2, tabLst);
		// DANH MUC SAN PHAM
		tabLst = new ArrayList<MenuTab>();
		// Groups 3 and 4 each hold a single tab.
		tabLst.add(new MenuTab(41,
				PriForm.NVBH_DSSANPHAM));
		hashActionbar.put(3, tabLst);
		// BAO CAO
		tabLst = new ArrayList<MenuTab>();
		tabLst.add(new MenuTab(225,
				PriForm.GSNPP_BAOCAOKPI));
		hashActionbar.put(4, tabLst);
	}

	/**
	 * handle model event
	 * 
	 * @param modelEvent
	 *            modelEvent
	 * @return: void
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent action = modelEvent.getActionEvent();
		// Handles the visit-related results here and passes everything else, including the
		// problems feedback list, to the base activity.
		switch (action.action) {
		case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG:
			ActionLogDTO aLog = (ActionLogDTO) modelEvent.getModelData();
			// When an open visit exists it is saved to the profile and the visit-customer bar is
			// set up with its code and name; a null result changes nothing.
			if (aLog != null) {
				// luu thong tin vao gloabInfo
				GlobalInfo.getInstance().getProfile()
						.setActionLogVisitCustomer(aLog);
				initMenuVisitCustomer(aLog.aCustomer.customerCode,
						aLog.aCustomer.customerName);
			}
			break;
		case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT:
			CustomerListItem item = (CustomerListItem) modelEvent.getModelData();
			// Stored as the last visited customer; onEvent case 1001 and updateTakenPhoto read it
			// later.
			if (item != null) {
				GlobalInfo.getInstance().getProfile().setLastVisitCustomer(item);
			}
			break;
		case ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION:
			ApParamDTO apParam = (ApParamDTO) modelEvent.getModelData();
			// No parameter or an empty code stores -1. A code that does not parse as an integer is
			// ignored and the previous value is kept.
			if (apParam == null || StringUtil.isNullOrEmpty(apParam.getApParamCode())) {
				GlobalInfo.getInstance().setAllowResetLocation(-1);
			} else {
				try {
					GlobalInfo.getInstance().setAllowResetLocation(Integer.parseInt(apParam.getApParamCode()));
				} catch (Exception e) {
				}
			}
			break;
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:
			// An upload from the close-door flow only clears the flag and closes the progress
			// dialog opened by updateTakenPhoto; other uploads go to the base class.
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				closeProgressDialog();
			} else {
				super.handleModelViewEvent(modelEvent);
			}
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		ActionEvent action = modelEvent.getActionEvent();
		switch (action.action) {
		// Mirrors the success path, so the close-door progress dialog closes whether the upload
		// succeeds or fails.
		case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:
			if (isSaveActionLogAndCloseCustomerAfterTakePhoto) {
				isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
				closeProgressDialog();
			} else {
				super.handleErrorModelViewEvent(modelEvent);
			}
			break;
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// True means the tapped item is already selected and its screen is visible, so the click
		// is ignored.
		if (isValidateMenu(position)) {
			return;
		}
		// Clears any training review bundle so the next screen does not start in training mode.
		setTrainingReviewStaffBundle(null);

		// Updates the selection marks before the new screen is shown.
		notifyChangeSelection(position);
		showDetails(lstMenuItems.get(position).menuIndex);
	}

	/**
	 * 
	 * Change the check-mark
	 * 
	 * @return void
	 */
	private void notifyChangeSelection(int position) {
		// Exactly one item ends up selected: the one at position.
		for (int i = 0; i < lstMenuItems.size(); i++) {
			if (i == position) {
				lstMenuItems.get(i).setSelected(true);
			} else {
				lstMenuItems.get(i).setSelected(false);
			}
		}
		lstMenuAdapter.notifyDataSetChanged();

		// Leaving for any item except position 3 ends the visit bar when the visit is already
		// marked visited or is out of route (isOr 1).
		if (position != 3) {
			ActionLogDTO action = GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer();
			// da ghe tham hoac ngoai tuyen --> end khach hang
			if ((action != null && action.isVisited())
					|| (action != null && action.isOr == 1)) {
				endVisitCustomerBar();
			}
		}
	}

	// popup ds cac van de can xu ly
	public void showPopupProblemsFeedBack(SalesPersonActivity.PopupProblemsListener listener) {
		this.listener = listener;
		// The profile must already hold a visit log here, because its fields are read without a
		// null check.
		ActionLogDTO action = GlobalInfo.getInstance().getProfile()
				.getActionLogVisitCustomer();

		// neu da check in va chua check out
		if (StringUtil.isNullOrEmpty(action.endTime) && action.isOr == 0) {
			int staffId = action.staffId;
			long cusID = action.aCustomer.customerId;

			currPageFeedBack = 1;
			showPopUp(action.aCustomer);
			getListProblemsFeedBack(staffId, cusID, currPageFeedBack);
		} else if (StringUtil.isNullOrEmpty(action.endTime) && action.isOr == 1) {
			if (listener != null) {
				listener.closePopup();
			}
		}
	}

	/**
	 * 
	 * show pop up problems feed back
	 * 
	 * @param aCustomer
	 * @return: void
	 */
	private void showPopUp(CustomerDTO aCustomer) {
		// The dialog cannot be cancelled, has a transparent background, wraps its content and sits
		// centered.
		if (alertProductDetail == null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
					R.style.CustomDialogTheme);
			alertDialogBuilder.setCancelable(false);
			getLayoutInflater();
			alertProductDetail = alertDialogBuilder.create();

			Window window = alertProductDetail.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			window.setGravity(Gravity.CENTER);
		}

		SpannableObject spanOb = new SpannableObject();
		spanOb.addSpan(StringUtil.getString(R.string.TEXT_PROBLEMS_NEED_DO),
				ImageUtil.getColor(R.color.BLACK), Typeface.NORMAL);
		spanOb.addSpan(
				" " + aCustomer.customerCode + " - " + aCustomer.customerName,
				ImageUtil.getColor(R.color.BLACK), Typeface.BOLD);
	}

	private void getListProblemsFeedBack(int staffId, long cusID, int pageNo) {
		// The loading dialog opens before the async request; the response reaches
		// handleModelViewEvent, which passes it to the base class.
		showLoadingDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("staffId", staffId);
		bundle.putLong("cusID", cusID);
		bundle.putInt("page", pageNo);
		handleViewEvent(bundle, ActionEventConstant.ACTION_LOAD_LIST_PPROBLEMS_FEEDBACK,
				SaleController.getInstance());
	}

	@Override
	protected void getActionWhenClickMenu(int menuId) {
		// Menu clicks switch fragments through the supervisor controller, with no extra data.
		handleSwitchFragment(null, menuId, SupervisorController.getInstance());
	}

	private boolean isValidateMenu(int position) {
		FragmentManager fragmentManager = getFragmentManager();
		// Position 0 and unselected items are never blocked.
		if (lstMenuItems.get(position).isSelected() && position != 0) {
			// Position 4 is blocked only while the promotion program view is visible, position 5
			// is never blocked, and every other position is blocked only while CustomerSaleList is
			// visible. Example: tapping selected position 2 while CustomerSaleList shows returns
			// true.
			switch (position) {
			case 4:
				BaseFragment frag1 = (BaseFragment) fragmentManager
						.findFragmentByTag(GlobalUtil
								.getTag(SuperVisorPromotionProgramView.class));

				boolean isSup = (frag1 != null && frag1.isVisible());
				if (isSup) {
					return true;
				}
				break;
			case 5:
				break;
			default:
				BaseFragment frag = (BaseFragment) fragmentManager
						.findFragmentByTag(GlobalUtil
								.getTag(CustomerSaleList.class));
				boolean isCustomerList = (frag != null && frag.isVisible());
				if (isCustomerList) {
					return true;
				} 
				break;
			}

			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getFragmentManager();
		// With one entry or none on the back stack, back asks to confirm exit instead of popping.
		if (fragmentManager.getBackStackEntryCount() <= 1) {
			GlobalUtil
					.showDialogConfirm(
							this,
							StringUtil
									.getString(R.string.TEXT_CONFIRM_EXIT),
							StringUtil
									.getString(R.string.TEXT_BUTTON_AGREE),
							ACTION_OK_EXIT,
							StringUtil
									.getString(R.string.TEXT_BUTTON_DENY),
							ACTION_CANCEL_EXIT, null);
		} else if (fragmentManager.getBackStackEntryCount() > 1) {
			// -1 means the current fragment did not consume back; OrderView and QuickAccessView
			// decide for themselves, and RemainProductView always consumes it with 0.
			int result = -1;
			if ((GlobalUtil.getTag(OrderView.class))
					.equals(GlobalInfo.getInstance().getCurrentTag())) {
				OrderView orderView = (OrderView) getFragmentManager()
						.findFragmentByTag(GlobalUtil.getTag(OrderView.class));
				if (orderView != null) {
					result = orderView.onBackPressed();
				}
			} else if ((GlobalUtil.getTag(RemainProductView.class))
					.equals(GlobalInfo.getInstance().getCurrentTag())) {
				result = 0;
			} else if ((GlobalUtil.getTag(QuickAccessView.class))
					.equals(GlobalInfo.getInstance().getCurrentTag())) {
				QuickAccessView qaView = (QuickAccessView) getFragmentManager()
						.findFragmentByTag(
								GlobalUtil.getTag(QuickAccessView.class));
				if (qaView != null) {
					result = qaView.onBackPressed();
				}
			} else {
				result = -1;
			}

			// Only when back was not consumed is the current tag popped, before the framework pops
			// the fragment, so the tag stack stays in step with the back stack.
			if (result == -1) {
				GlobalInfo.getInstance().popCurrentTag();
				super.onBackPressed();
			}
		} else {
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}
	}

	/**
	 * 
	 * Xu ly su kien popup tra ve
	 * 
	 * @param eventType
	 * @param control
	 * @param data
	 * @return: void
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		// Codes 2 and 1 are treated the same as the exit cancel and OK codes.
		case 2:
		case ACTION_CANCEL_EXIT:
			break;

		case 1:
		case ACTION_OK_EXIT:
			// Accepting exit opens the login screen.
			Intent intent = new Intent(this, CoreLoginActivity.class);
			startActivity(intent);
			break;

		case 1001: {
			// hoi xac nhan ket thuc ghe tham khach hang
			CustomerListItem lastVisit = GlobalInfo.getInstance().getProfile()
					.getLastVisitCustomer();
			// A last visited customer with a display program not yet voted blocks ending the visit
			// and shows a message asking for a display photo first.
			if (lastVisit != null && lastVisit.isHaveDisplayProgramNotYetVote) {
				showDialog(StringUtil.getString(R.string.TEXT_REQUIRE_TAKE_PHOTO_DISPLAY_BEFORE_OLD_CUSTOMER));
			} else {
				ActionLogDTO action = GlobalInfo.getInstance().getProfile()
						.getActionLogVisitCustomer();
				// Builds a white message reading "already visited", the code and name, the visit
				// duration, and a question; the dialog can be closed with back or by touching
				// outside it.
				if (action != null && action.aCustomer != null) {
					String endTime = DateUtils.getVisitEndTime(action.aCustomer);
					SpannableObject spanOb = new SpannableObject();
					spanOb.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER),
							ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
					// An empty code or name is left out, but " - " is always added; example: empty
					// code and name "X" show " - X".
					if (!StringUtil.isNullOrEmpty(action.aCustomer.customerCode)) {
						spanOb.addSpan(" " + action.aCustomer.customerCode,
								ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
					}
					spanOb.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
					if (!StringUtil.isNullOrEmpty(action.aCustomer.customerName)) {
						spanOb.addSpan(action.aCustomer.customerName,
								ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
					}
					spanOb.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ",
							ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
					spanOb.addSpan(DateUtils.getVisitTime(action.startTime, endTime),
							ImageUtil.getColor(R.color.WHITE), Typeface.BOLD);
					spanOb.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER),
							ImageUtil.getColor(R.color.WHITE), Typeface.NORMAL);
					GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this, spanOb.getSpan(),
							StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_FINISH_VISIT_CUS_OK,
							StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_FINISH_VISIT_CUS_CANCEL,
							null, true, true);
				}
			}
			break;
		}

		// Close-door menu click: asks for confirmation before opening the camera.
		case 1002:
			// click menu dong cua khach hang
			showPopupConfirmCustomerClose();
			break;

		case ACTION_FINISH_VISIT_CUS_OK:
			// nhan dong y xac nhan ket thuc check out khach hang tu dong -->
			// xet trang thai khach hang la da ghe tham
			if(trainingReviewStaff != null){
				isFinish = true;
				CustomerDTO object = (CustomerDTO)trainingReviewStaff.getSerializable("customerObjectTraining");
				CustomerListItem itemNew = new CustomerListItem();
				itemNew.aCustomer = object;
				requestUpdateActionLog("0", "0", itemNew,this);
				sendBroadcast(ActionEventConstant.END_VISIT_WORKWITH, new Bundle());
			}else{
				requestUpdateActionLog("0", "0", null,this);
			}
			
			// data, when present, must be the Integer menu position that raised the prompt; after
			// the visit ends, that item is selected and shown.
			if(data!=null){
				int position = (Integer)data;
				notifyChangeSelection(position);
				showDetails(lstMenuItems.get(position).menuIndex);
			}
			break;

		case ACTION_FINISH_VISIT_CUS_CANCEL:
			break;

		case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR:
			// The flag tells onActivityResult that request 999 came from the close-door flow.
			isTakePhotoFromMenuCloseCustomer = true;
			takenPhoto = GlobalUtil.takePhoto(this, 999);
			break;

		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	@Override
	public void receiveBroadcast(int action, android.os.Bundle extras) {
		switch (action) {
		// RECEIVE BROADCAST DISPLAY IMAGE AFTER PRESS BUTTON CHECK IN
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			// A refresh broadcast reloads the visit customer's info, which handleModelViewEvent
			// stores as the last visit.
			getCustomerInfoVisit();
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}
	
	public void getCustomerInfoVisit() {
		ActionLogDTO action = GlobalInfo.getInstance().getProfile()
				.getActionLogVisitCustomer();
		// Sent only for an open visit with a customer while both training ids differ from -1;
		// every value is passed as a string.
		if (action != null
				&& action.aCustomer != null
				&& GlobalInfo.getInstance().getTrainingStaffId()!=-1
				&& GlobalInfo.getInstance().getTrainngDetailId()!=-1) {
			Bundle data = new Bundle();
			data.putString("staffId",GlobalInfo.getInstance().getTrainingStaffId()+"");
			data.putString("staffTrainId",GlobalInfo.getInstance().getTrainngDetailId()+"");
			data.putString("shopId",GlobalInfo
					.getInstance().getProfile().getUserData().getInheritShopId());
			data.putString("cusID",action.aCustomer.customerId+"");
			handleViewEvent(data,
					ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT,
					SupervisorController.getInstance());
		}
	}

	// chup anh khi dong cua khach hang
	boolean isTakePhotoFromMenuCloseCustomer = false;
	/**
	 * The first flag is set when the camera opens and cleared when result 999 arrives. The second
	 * flag is set at that moment, before RESULT_OK is checked, and is cleared when an upload
	 * result or error arrives.
	 */
	boolean isSaveActionLogAndCloseCustomerAfterTakePhoto = false;

	
	// hien thi popup khi click menu dong KH
	public void showPopupConfirmCustomerClose() {
		// Only an OK button is given; the second button has an empty label and code 0.
		GlobalUtil.showDialogConfirm(this,
				getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR),
				"OK", CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR,
				"", 0, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception while handling a result is sent to the server log and not rethrown.
		try {

			switch (requestCode) {
			// Request 999 is handled here only for the close-door flow; any other 999 result goes
			// to the base class.
			case 999:
				if (isTakePhotoFromMenuCloseCustomer) {
					isTakePhotoFromMenuCloseCustomer = false;
					isSaveActionLogAndCloseCustomerAfterTakePhoto = true;
					if (resultCode == RESULT_OK && takenPhoto != null) {
						String fileNameWithPath = takenPhoto.getAbsolutePath();
						// The photo is uploaded only if the validator accepts the file and result
						// intent; the action log is updated first, then the upload starts.
						ImageValidatorTakingPhoto ivtp = new ImageValidatorTakingPhoto(
								this, fileNameWithPath,
								600);
						ivtp.setDataIntent(data);
						if (ivtp.execute()) {
							// luu action log vao server (de lay thong tin check
							// out
							// khach hang)
							requestUpdateActionLog("1", null, null, this);
							updateTakenPhoto();

						}
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} catch (Exception e) {
			ServerLogger.sendLog("ActivityState",
					"GlobalBaseActivity : "
							+ VNMTraceUnexceptionLog.getReportFromThrowable(e),
					0);
		}
	}

	/**
	 * 
	 * update taken photo
	 * 
	 * @return: void
	 */
	private void updateTakenPhoto() {

		// Closed by the UPLOAD_PHOTO_TO_SERVER result or error case, because the close-door flag
		// is set by then.
		showProgressDialog(StringUtil.getString(R.string.loading));

		// Parameters are alternating key and value strings.
		Vector<String> vt = new Vector<String>();

		vt.add("staffId");
		vt.add(Integer.toString(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId()));
		
		vt.add("shopId");
		// An empty inherited shop id falls back to "1" here and in mediaItem.shopId.
		if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId())) {
			vt.add(GlobalInfo.getInstance().getProfile().getUserData()
					.getInheritShopId());
		} else {
			vt.add("1");
		}

		if (takenPhoto != null) {
			vt.add("fileName");
			vt.add(takenPhoto.getName());
			vt.add("taken_photo");
			vt.add(takenPhoto.getAbsolutePath());
		}

		MediaItemDTO mediaItem = new MediaItemDTO();
		// Only NumberFormatException is caught. If the customer id fails to parse, the remaining
		// keys are never added but the upload is still sent; example: id "abc" leaves only
		// staffId, shopId, fileName and taken_photo.
		try {
			mediaItem.objectId = Long.parseLong(GlobalInfo.getInstance()
					.getProfile().getActionLogVisitCustomer().aCustomer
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
			vt.add(GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer().aCustomer.getCustomerId());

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
			vt.add(GlobalInfo.getInstance().getProfile()
					.getActionLogVisitCustomer().aCustomer.getCustomerCode());

			vt.add("status");
			vt.add("1");

		} catch (NumberFormatException e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}

		// The last visit is marked closed and its pending vote cleared before the upload, so a
		// later end-visit request (case 1001) is not blocked.
		CustomerListItem item = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
		if (item != null) {
			item.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
			item.isHaveDisplayProgramNotYetVote = false;
		}

		// The event is built by hand so mediaItem travels as userData and this activity, as
		// sender, receives the upload result.
		ActionEvent e = new ActionEvent();
		e.action = ActionEventConstant.UPLOAD_PHOTO_TO_SERVER;
		e.viewData = vt;
		e.userData = mediaItem;
		e.sender = this;
		UserController.getInstance().handleViewEvent(e);

	}

	/**
	 * get allow reset location 
	 * @return:void
	 *
	 */
	private void readAllowResetLocation(){
		// Sends the inherited shop code without an async task; the result reaches the
		// ACTION_READ_ALLOW_RESET_LOCATION case.
		Bundle data = new Bundle();
		data.putString("shop_code", GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritShopCode());
		handleViewEventWithOutAsyntask(data, ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION, UserController.getInstance());
	}
	
	

}
