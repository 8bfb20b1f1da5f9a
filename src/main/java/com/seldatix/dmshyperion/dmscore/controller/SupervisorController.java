/*
 * Routes supervisor screen requests and model results. View events go to the SupervisorModel
 * singleton, either on the calling thread or inside an AsyncTask that afterwards registers the
 * event's HTTP request with the hosting GlobalBaseActivity. When the model reports back, a result
 * coded 200 is posted on the UI thread to the sending activity or fragment, but only while that
 * sender still exists and its request is alive; every other result goes to handleErrorModelEvent.
 * handleSwitchFragment turns an action code into a fragment, tags the Bundle with that code and
 * passes the fragment to switchFragment with a per-screen back-stack flag.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.SupervisorModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.ChangePasswordView;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.ReportRewardFragment;
import com.seldatix.dmshyperion.dmscore.view.main.StaffNotificationListFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerRouteView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.SupervisorLocationUpdateView;
import com.seldatix.dmshyperion.dmscore.view.sale.depot.ProductListView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ListOrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ListReportStore;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.SaleChart;
import com.seldatix.dmshyperion.dmscore.view.supervisor.SupervisorAfterLoginFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerListAccept;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleLocationResetView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.SupervisorCustomerList;
import com.seldatix.dmshyperion.dmscore.view.supervisor.httm.SuperVisorPromotionProgramView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.ImageSearchGSNPPView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorFullImageView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorImageListView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorListAlbumUserView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorPhotoThumbnailListProgrameView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorPhotoThumbnailListUserView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.order.ListOrderAccept;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.CustomerNotPSDSInMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.GeneralCustomerNotPSDSInMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportDayAttendance;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSCTTBView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSMhttDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSMhttMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSRouteDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSSaleDailyView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPISupervisorView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportSupervisorGheThamView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportVipshopView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.SupervisorReportVipshop;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.GsnppRouteSupervisionMapView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffInformationView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffPositionRoutedView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.SuperVisorTakeAttendanceNote;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.SuperVisorTakeAttendanceView;

public class SupervisorController extends AbstractController {
	/**
	 * Shared controller, created on the first getInstance call and reused afterwards; volatile so
	 * an assignment made on one thread is seen by others.
	 */
	static volatile SupervisorController instance;

	/**
	 * Protected, so code outside the package and its subclasses obtains the controller through
	 * getInstance.
	 */
	protected SupervisorController() {

	}

	/**
	 * Builds the controller on the first call and returns that same object on every later call.
	 */
	public static SupervisorController getInstance() {
		if (instance == null) {
			instance = new SupervisorController();
		}
		return instance;
	}

	/**
	 * Hands the event to SupervisorModel, which later answers through handleModelEvent. With
	 * isUsingAsyntask set, the model call runs on an AsyncTask background thread and the request
	 * is recorded on the activity only after that call returns. Otherwise the model runs on the
	 * caller's thread and no request is registered here.
	 */
	@Override
	public void handleViewEvent(final ActionEvent e) {
		if (e.isUsingAsyntask) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// process in asyntask
					SupervisorModel.getInstance().handleControllerEvent(SupervisorController.this, e);
					// Finds the hosting activity: the sender itself when it is an Activity, or the
					// fragment's activity. Either way the result is cast to GlobalBaseActivity,
					// and any other kind of sender leaves it null.
					GlobalBaseActivity activity = null;
					if (e.sender instanceof Activity) {
						activity = (GlobalBaseActivity) e.sender;
					} else if (e.sender instanceof Fragment) {
						activity = (GlobalBaseActivity) ((Fragment) e.sender).getActivity();
					}

					// Registration needs both a request and a resolved activity; isBlockRequest is
					// passed along with the request.
					if (e.request != null && activity != null) {
						activity.addProcessingRequest(e.request, e.isBlockRequest);
					}
					return null;
				}
			}.execute();
		} else {
			SupervisorModel.getInstance().handleControllerEvent(this, e);
		}
	}

	/**
	 * Called by the model with its result. Code 200 counts as success and is routed back to the
	 * sender that raised the ActionEvent; any other code goes to the inherited
	 * handleErrorModelEvent.
	 */
	@Override
	public void handleModelEvent(final ModelEvent modelEvent) {
		if (modelEvent.getModelCode() == 200) {

			final ActionEvent actionEvent = modelEvent.getActionEvent();

			HTTPRequest httpRequest = actionEvent.request;

			// kiểm tra, nếu class gọi service đã không còn active thì không xử
			// lý nữa
			if (actionEvent.sender == null || (httpRequest != null && !httpRequest.isAlive())) {
				// A missing sender or a request that is no longer alive sends the success down the
				// error path with log sending switched off. Results for screens that have gone
				// away are therefore dropped rather than delivered.
				modelEvent.setIsSendLog(false);
				handleErrorModelEvent(modelEvent);
				return;
			}

			// Activities and fragments are handled separately because a fragment reaches the UI
			// thread through its activity. A sender of any other type gets nothing delivered and
			// no error call.
			if (actionEvent.sender instanceof GlobalBaseActivity) {
				final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
				if (sender != null && !sender.isFinished) {
					// isFinished is checked again inside the Runnable because the sender may
					// finish between posting and the moment the UI thread runs it.
					sender.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (sender != null && !sender.isFinished) {
								sender.handleModelViewEvent(modelEvent);
							}
						}
					});
				}
			} else if (actionEvent.sender instanceof BaseFragment) {
				final BaseFragment sender = (BaseFragment) actionEvent.sender;
				// getActivity() returns null while the fragment is detached, so it is checked both
				// before posting and again at delivery time.
				if (sender != null && sender.getActivity() != null && !sender.isFinished) {
					sender.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (sender != null && sender.getActivity() != null && !sender.isFinished) {
								sender.handleModelViewEvent(modelEvent);
							}
						}
					});
				}
			}
		} else {
			handleErrorModelEvent(modelEvent);
		}
	}

	/**
	 * Returns true only when a fragment was built and switchFragment reported success. LOGOUT,
	 * ACTION_FINISH_AND_SHOW_LOGIN, unknown codes and a missing or finishing activity all return
	 * false.
	 */
	@Override
	public boolean handleSwitchFragment(ActionEvent e) {
		boolean result = false;
		Activity activity = null;
		BaseFragment fragment = null;
		// Defaults to true and is passed to switchFragment. Several codes build the same view with
		// different flags: CustomerNotPSDSInMonthView gets true for
		// ACTION_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH and false for RPT_SUP_CUST_NOT_ORDER.
		boolean addToBackStack = true;
		if (e.sender instanceof Activity) {
			activity = (Activity) e.sender;
		} else if (e.sender instanceof Fragment) {
			activity = ((Fragment) e.sender).getActivity();
		}
		// No navigation happens when no activity was found or it is already finishing. The soft
		// keyboard is hidden before any screen change.
		if (activity != null && !activity.isFinishing()) {
			GlobalUtil.forceHideKeyboard(activity);
			Bundle bunldData = null;
			// Only a Bundle payload is used. Any other viewData leaves the bundle null, and the
			// factories below then receive null.
			if (e.viewData instanceof Bundle) {
				bunldData = (Bundle) e.viewData;
			}
			if (bunldData != null) {
				// Writes the action code into the bundle under intentSwitchAction. A view that
				// several codes can open, such as ProductListView for GO_TO_PRODUCT_LIST and
				// SUP_PRODUCT, therefore receives the code that opened it.
				bunldData.putInt("intentSwitchAction", e.action);
				bunldData.getInt("managerLevel", 1);
			}
			// e.action is the code of the requested screen
			switch (e.action) {
			case ActionEventConstant.LOGOUT:
				// Starts CoreLoginActivity without finishing the current activity and without
				// building a fragment, so the method returns false.
				Intent intent = new Intent(activity, CoreLoginActivity.class);
				activity.startActivity(intent);
				break;
			case ActionEventConstant.STAFF_INFORMATION:
				fragment = StaffInformationView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.ACTION_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH:
				fragment = CustomerNotPSDSInMonthView.getInstance(bunldData);
				break;
			case ActionEventConstant.RPT_SUP_CUST_NOT_ORDER:
				fragment = CustomerNotPSDSInMonthView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.ACTION_REPORT_GENERAL_CUSTOMER_NOT_PSDS_IN_MONTH:
				fragment = GeneralCustomerNotPSDSInMonthView.getInstance(bunldData);
				break;
			case ActionEventConstant.RPT_SUP_CUST_NOT_ORDERSUM:
				fragment = GeneralCustomerNotPSDSInMonthView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.CHANGE_PASS:
				// A new ChangePasswordView is always constructed, but it is switched in only when
				// no fragment with its tag is already in the activity's FragmentManager. This
				// keeps a second copy from being added.
				ChangePasswordView view = ChangePasswordView.newInstance();
				if (activity.getFragmentManager().findFragmentByTag(view.getTAG()) == null) {
					fragment = view;
				}
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_LIST_PROBLEM_OF_GSNPP_NEED_DO_IT:
				break;
			case ActionEventConstant.ACTION_LOAD_LIST_CUSTOMER:
				fragment = SupervisorCustomerList.newInstance(bunldData);
				break;
			case ActionEventConstant.GET_LIST_PROMOTION_PROGRAME:
			// Stacked case labels like these map two codes to one factory call with the same
			// back-stack flag.
			case ActionEventConstant.GO_TO_PROMOTION_PROGRAM:
				fragment = SuperVisorPromotionProgramView.getInstance(bunldData);
				break;
			case ActionEventConstant.GO_TO_LIST_ALBUM_USER:
				fragment = SupervisorListAlbumUserView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_ALBUM_DETAIL_USER:
				fragment = SupervisorPhotoThumbnailListUserView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_ALBUM_DETAIL_PROGRAME:
				fragment = SupervisorPhotoThumbnailListProgrameView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST:
				fragment = SupervisorImageListView.getInstance(bunldData);
				break;
			case ActionEventConstant.ACTION_LOAD_IMAGE_FULL:
				fragment = SupervisorFullImageView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.SALE_CHART:
				fragment = SaleChart.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_CUSTOMER_SALE_LIST:
				fragment = CustomerSaleList.getInstance(bunldData);
				break;
			case ActionEventConstant.SUP_CUSTOMER_LIST:
				fragment = CustomerSaleList.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_SEARCH_IMAGE:
				fragment = ImageSearchGSNPPView.getInstance(bunldData);
				break;
			case ActionEventConstant.SUP_SHOP_POSITION:
				fragment = SupervisorLocationUpdateView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.STAFF_REPORT_STORE:
				fragment = ListReportStore.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GSNPP_GET_LIST_SALE_FOR_ATTENDANCE:
				fragment = SuperVisorTakeAttendanceView.getInstance(bunldData);
				break;
			case ActionEventConstant.SUP_ATTENDANCE:
				fragment = SuperVisorTakeAttendanceView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_ATTENDANCE_NOTE:
				fragment = SuperVisorTakeAttendanceNote.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_CUSTOMER_ROUTE_VIEW:
				fragment = CustomerRouteView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_LIST_CUSTOMER_ACCEPT:
			case ActionEventConstant.SUP_CUSTOMER_APPROVE:
				fragment = CustomerListAccept.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GOTO_CUSTOMER_SALE_LOCATION_RESET:
				fragment = CustomerSaleLocationResetView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.CONFIRM_ORDER:
				fragment=ListOrderAccept.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN:
				// Finishes the current activity without building a fragment, so false is returned.
				activity.finish();
				break;
			case ActionEventConstant.RPT_SUP_REWARD:
				fragment=ReportRewardFragment.newInstance();
				addToBackStack = false;
				break;
			case ActionEventConstant.SUP_NOTICE:
				fragment = StaffNotificationListFragment.newInstance();
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW:
				fragment=OrderView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_LIST_ORDER:
			case ActionEventConstant.SUP_STAFF_ORDER:
				// GO_TO_LIST_ORDER and SUP_STAFF_ORDER both open ListOrderView with the back-stack
				// flag off.
				fragment = ListOrderView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_PRODUCT_LIST:
				fragment = ProductListView.newInstance(bunldData);
				break;
			case ActionEventConstant.SUP_PRODUCT:
				fragment = ProductListView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GSNPP_ROUTE_SUPERVISION_MAP_VIEW:
				fragment = GsnppRouteSupervisionMapView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.SUPERVISE_STAFF_POSITION:
				fragment = StaffPositionRoutedView.getInstance(bunldData);
				break;
			case ActionEventConstant.SUPERVISE_STAFF_POSITION2:
			// SUPERVISE_STAFF_POSITION keeps the default flag of true, while these two codes open
			// the same StaffPositionRoutedView with it off.
			case ActionEventConstant.SUP_STAFF_POSITION:
				fragment = StaffPositionRoutedView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_REPORT_KPI_SUPVERVISOR:
				fragment = ReportKPISupervisorView.getInstance(bunldData);
				break;
			case ActionEventConstant.RPT_KPI_QUICK_SUP:
				fragment = ReportKPIQuick.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.RPT_SUP_PG:
				fragment = ReportDayAttendance.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.RPT_SUP_VIPSHOP:
				fragment = SupervisorReportVipshop.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.HOME:
				// The home screen keeps the default back-stack flag of true.
				fragment = SupervisorAfterLoginFragment.getInstance(bunldData);
				break;
			case ActionEventConstant.GO_TO_REPORT_GS_KPI_DAY:
				fragment = ReportGSKPIDayView.getInstance(bunldData);
				break;
			case ActionEventConstant.RPT_SUP_KPI_DAY:
				fragment = ReportGSKPIDayView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_REPORT_GS_KPI_MONTH:
				fragment = ReportGSKPIMonthView.getInstance(bunldData);
				break;
			case ActionEventConstant.RPT_SUP_KPI_MONTH:
				fragment = ReportGSKPIMonthView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_REPORT_GS_MHTT_DAY:
				fragment = ReportGSMhttDayView.getInstance(bunldData);
				break;
			case ActionEventConstant.GO_TO_REPORT_GS_MHTT_MONTH:
				fragment = ReportGSMhttMonthView.getInstance(bunldData);
				break;
			case ActionEventConstant.GO_TO_REPORT_GS_ROUTE_DAY:
				fragment = ReportGSRouteDayView.getInstance(bunldData);
				break;
			case ActionEventConstant.SUP_STAFF_ROUTE:
				fragment = ReportGSRouteDayView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.GO_TO_REPORT_GS_CTTB:
			case ActionEventConstant.RPT_SUP_DISPLAY:
				fragment = ReportGSCTTBView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case ActionEventConstant.RPT_SUP_GHETHAM:
					fragment = ReportSupervisorGheThamView.getInstance(bunldData);
					addToBackStack = false;
					break;
			case ActionEventConstant.GO_TO_REPORT_VIPSHOP:
				fragment = ReportVipshopView.getInstance(bunldData);
				break;
			case ActionEventConstant.GO_TO_REPORT_VISIT_CUSTOMER_ON_PLAN:
				fragment = ReportGSSaleDailyView.getInstance(bunldData);
				addToBackStack = false;
				break;
			// Unlisted codes leave fragment null, so nothing is switched and false is returned.
			default:
				break;
			}
			// Only a built fragment is switched, and switchFragment's result becomes the return
			// value.
			if (fragment != null) {
				result = switchFragment(activity, fragment, addToBackStack);
			}
		}
		return result;
	}

	/**
	 * Activity switches are not handled by this controller; the method does nothing.
	 */
	@Override
	public void handleSwitchActivity(ActionEvent e) {
	}
}
