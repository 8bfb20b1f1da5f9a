/*
 * Routes the sale screens' action events between views, SaleModel and the fragment stack.
 * handleViewEvent passes each ActionEvent to SaleModel, either on a background AsyncTask or on the
 * caller's thread. The model answers through handleModelEvent, which posts successful results back
 * to the sending activity or fragment on the UI thread and sends everything else to the error
 * handler. handleSwitchFragment maps an action code to a fragment and opens it through the
 * inherited switchFragment. It records the last bundle and action in the GlobalInfo profile, and
 * those saved values decide whether a later customer-list switch may go ahead.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.model.SaleModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.ChangePasswordView;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.ReportRewardFragment;
import com.seldatix.dmshyperion.dmscore.view.main.StaffNotificationListFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.AfterLoginFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.catalog.CatalogView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerInfoView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerRouteView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.RegisterKeyshop;
import com.seldatix.dmshyperion.dmscore.view.sale.depot.ProductImageListView;
import com.seldatix.dmshyperion.dmscore.view.sale.depot.ProductListView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.FullImageView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.ImageListView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.ImageSearchNVBHView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.ListAlbumUserView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.PhotoThumbnailListProgrameView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.PhotoThumbnailListView;
import com.seldatix.dmshyperion.dmscore.view.sale.newcustomer.ChooseLine;
import com.seldatix.dmshyperion.dmscore.view.sale.newcustomer.ListCustomerCreatedView;
import com.seldatix.dmshyperion.dmscore.view.sale.newcustomer.NewCustomerCreate;
import com.seldatix.dmshyperion.dmscore.view.sale.order.CustomerTargetView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ListOrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ListReportStore;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderHistory;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.RemainProductView;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionOrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionProgramView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.CustomerNotPSDSInMonthSaleView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportKPISaleView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportKPIStaffMonthView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportStaffMhttDayView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportStaffMhttMonthView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.SaleChart;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.aso.ReportASOView;
import com.seldatix.dmshyperion.dmscore.view.sale.stock.LockDateValView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.CustomerNotPSDSInMonthStaffView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportCTTBView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportVipshopView;

/**
 * Shared controller for sale actions; views and the model reach it through getInstance rather than
 * by constructing it.
 */
public class SaleController extends AbstractController {
	// singleton class
	static volatile SaleController instance = null;

	/**
	 * constructor of SaleController.class
	 *
	 */
	protected SaleController() {
		super();
	}

	/**
	 * singleton method of SaleController.class
	 *
	 * @return
	 */
	public static SaleController getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance == null) {
			instance = new SaleController();
		}
		return instance;
	}

	@Override
	public void handleModelEvent(final ModelEvent modelEvent) {
		// Only model code 200 counts as success; any other code goes to handleErrorModelEvent with
		// the event unchanged.
		if (modelEvent.getModelCode() == 200) {
			// inform the sending view
			ActionEvent actionEvent = modelEvent.getActionEvent();
			// A successful result with no sender has no view to deliver to, so it is handed to the
			// error path with log sending switched off first.
			if (actionEvent.sender != null) {
				if (actionEvent.sender instanceof GlobalBaseActivity) {
					final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
					// Delivery is dropped if the activity has already been marked finished, so no
					// work is queued for a dead screen.
					if (sender == null || sender.isFinished) {
						return;
					}
					// The model may answer from the AsyncTask's background thread, so view
					// handling is posted to the UI thread. isFinished is checked again inside run
					// because the activity can finish between posting and running.
					sender.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sender != null && !sender.isFinished) {
								sender.handleModelViewEvent(modelEvent);
							}
						}
					});
				} else if (actionEvent.sender instanceof BaseFragment) {
					// A fragment needs a host activity to post to the UI thread; a detached
					// fragment (getActivity() null) or a finished one gets nothing.
					final BaseFragment sender = (BaseFragment) actionEvent.sender;
					if (sender == null || sender.getActivity() == null || sender.isFinished) {
						return;
					}
					sender.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The same checks are repeated when the runnable runs, since the
							// fragment may have been detached or finished in the meantime.
							if (sender != null && sender.getActivity() != null && !sender.isFinished) {
								sender.handleModelViewEvent(modelEvent);
							}
						}
					});
				}
			} else {
				// Logging is disabled for this case before it reaches the error handler.
				modelEvent.setIsSendLog(false);
				handleErrorModelEvent(modelEvent);
			}
		} else {
			handleErrorModelEvent(modelEvent);
		}
	}

	/**
	 * Activity switching is a no-op for this controller; all navigation it supports goes through
	 * handleSwitchFragment.
	 */
	@Override
	public void handleSwitchActivity(ActionEvent e) {
		
	}
	@Override
	public boolean handleSwitchFragment(ActionEvent e) {
		// Stays false unless a fragment is chosen and switchFragment reports success, so finish,
		// logout and unknown actions all return false.
		boolean result = false;

		Activity currentActivity = null;
		// The host activity is taken from the sender. A sender that is neither an Activity nor a
		// Fragment leaves it null, and the method returns false without touching the profile.
		if (e.sender instanceof Activity) {
			currentActivity = (Activity) e.sender;
		} else if (e.sender instanceof Fragment) {
			currentActivity = ((Fragment) e.sender).getActivity();
		}
		if(currentActivity != null && !currentActivity.isFinishing()){
			// try hide keyboard
			GlobalUtil.forceHideKeyboard(currentActivity);
			// end hide keyboard
			BaseFragment nextFragment = null;
			boolean addToBackStack = true;
			Bundle bunde =null;
			// viewData is used only when it is a Bundle; otherwise every target fragment is built
			// with a null bundle.
			if(e.viewData != null && e.viewData instanceof Bundle){
				bunde = (Bundle)e.viewData;
			}
			if(bunde != null){
				// The action code is stamped into the bundle under "intentSwitchAction" so the
				// opened fragment can tell which action created it; this is skipped when there is
				// no bundle.
				bunde.putInt("intentSwitchAction", e.action);
			}
			// Every action except GET_CUSTOMER_LIST overwrites the profile's saved bundle and
			// action, even if no fragment ends up matching.
			if(e.action != ActionEventConstant.GET_CUSTOMER_LIST) {
				GlobalInfo.getInstance().getProfile().savedBundle = bunde;
				GlobalInfo.getInstance().getProfile().savedAction = e.action;
			}
			// Right after the save above, savedAction equals e.action for every action except
			// GET_CUSTOMER_LIST, so only that action can be stopped here. For example, if the last
			// switch saved GO_TO_ORDER_VIEW, a GET_CUSTOMER_LIST request returns false; it
			// proceeds only when savedAction is 0 or already GET_CUSTOMER_LIST.
			if(GlobalInfo.getInstance().getProfile().savedAction != 0 && e.action!= GlobalInfo.getInstance().getProfile().savedAction){
				return false;
			}
			// Each case picks the fragment and decides whether the switch goes on the back stack.
			// addToBackStack starts true, so any case that does not clear it stacks the new
			// fragment.
			switch (e.action) {
				// Several codes share one view and differ only in stacking. For example,
				// GO_TO_PRODUCT_LIST stacks ProductListView, while STAFF_PRODUCT opens the same
				// view without a back-stack entry.
				case ActionEventConstant.GET_CUSTOMER_LIST:
				case ActionEventConstant.STAFF_CUSTOMER_LIST:
					nextFragment = CustomerListView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_LIST_ORDER:
				case ActionEventConstant.STAFF_ORDER:
					nextFragment = ListOrderView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_CUSTOMER_INFO:
					nextFragment = CustomerInfoView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_PRODUCT_LIST:
					nextFragment = ProductListView.newInstance(bunde);
					break;
				case ActionEventConstant.STAFF_PRODUCT:
					nextFragment = ProductListView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_ORDER_VIEW:
					nextFragment = OrderView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_PROMOTION_DETAIL:
					nextFragment = PromotionOrderView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REMAIN_PRODUCT_VIEW:
					nextFragment = RemainProductView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_PROMOTION_PROGRAM:
					nextFragment = PromotionProgramView.getInstance(bunde);
					break;
				case ActionEventConstant.STAFF_PROMOTION:
					nextFragment = PromotionProgramView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_CUSTOMER_ROUTE:
					nextFragment = CustomerRouteView.getInstance(bunde);
					break;
				case ActionEventConstant.STAFF_ROUTE:
				case ActionEventConstant.GO_TO_CUSTOMER_ROUTE_CLONE:
					nextFragment = CustomerRouteView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.ACTION_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH:
					nextFragment = CustomerNotPSDSInMonthStaffView.getInstance(bunde);
					break;
				case ActionEventConstant.RPT_STAFF_CUST_NOT_ORDER:
					nextFragment = CustomerNotPSDSInMonthStaffView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_IMAGE_LIST:
					nextFragment = ImageListView.getInstance(bunde);
					break;
				case ActionEventConstant.STAFF_CUST_IMAGE:
					nextFragment = ImageListView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_LIST_ALBUM_USER:
					nextFragment = ListAlbumUserView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.ACTION_LOAD_IMAGE_FULL:
					nextFragment = FullImageView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_ALBUM_DETAIL_USER:
					nextFragment = PhotoThumbnailListView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.ACTION_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH_SALE:
					nextFragment = CustomerNotPSDSInMonthSaleView.getInstance(bunde);
					addToBackStack = false;
					break;
				// Only finishes the current activity; nextFragment stays null, so no switch
				// happens and the method returns false.
				case ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN:
					currentActivity.finish();
					break;
				case ActionEventConstant.CHANGE_PASS:
					BaseFragment view = ChangePasswordView.newInstance();
					// A ChangePasswordView instance is built only to read its tag. If a fragment
					// with that tag is already attached, the method returns false instead of
					// opening a second copy.
					Fragment preFrag = currentActivity.getFragmentManager().findFragmentByTag(view.getTAG());
					if (preFrag != null) {
						return false;
					}
					nextFragment = view;
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_ALBUM_DETAIL_PROGRAME:
					nextFragment = PhotoThumbnailListProgrameView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_IMAGE_LIST_SEARCH:
					nextFragment = ImageSearchNVBHView.getInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_LOCK_DATE_VAL_VIEW:
					nextFragment = LockDateValView.newInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_CREATE_CUSTOMER:
					nextFragment = NewCustomerCreate.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED:
					nextFragment = ListCustomerCreatedView.newInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_REPORT_KPI_SALE:
					nextFragment = ReportKPISaleView.getInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_REPORT_KPI_STAFF_DAY_QUICK_ACCESS:
				case ActionEventConstant.RPT_STAFF_KPI_DAY:
					nextFragment = ReportKPISaleView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.ACTION_CUSTOMER_TARGET:
				case ActionEventConstant.STAFF_TARGET:
					nextFragment = CustomerTargetView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH:
					nextFragment = ReportKPIStaffMonthView.getInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_REPORT_KPI_STAFF_MONTH_QUICK_ACCESS:
				case ActionEventConstant.RPT_STAFF_KPI_MONTH:
					nextFragment = ReportKPIStaffMonthView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_CUSTOMER_QUICK_ACCESS:
					nextFragment = QuickAccessView.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_DAY:
				case ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_DAY_QUICK_ACCESS:
					nextFragment = ReportStaffMhttDayView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_MONTH:
				case ActionEventConstant.GO_TO_REPORT_STAFF_MHTT_MONTH_QUICK_ACCESS:
					nextFragment = ReportStaffMhttMonthView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REPORT_GS_KPI_DAY:
					nextFragment = ReportGSKPIDayView.getInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_REPORT_NVBH_ASO_CUSTOMER_MONTH:
					nextFragment = ReportASOView.getInstance(bunde);
					break;
				case ActionEventConstant.RPT_STAFF_CUSTOMER_MONTH:
					nextFragment = ReportASOView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_CATALOG:
				case ActionEventConstant.CHOOSE_LINE_RESULT:
					nextFragment = CatalogView.getInstance(bunde);
					break;
				case ActionEventConstant.STAFF_CATALOG:
				// The raw code 711 is routed the same way as STAFF_CATALOG, without a back-stack
				// entry.
				case 711:
					nextFragment = CatalogView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REPORT_GS_CTTB:
				case ActionEventConstant.RPT_STAFF_DISPLAY:
					nextFragment = ReportCTTBView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_TO_REPORT_VIPSHOP:
					nextFragment = ReportVipshopView.getInstance(bunde);
					break;
				case ActionEventConstant.RPT_STAFF_VIPSHOP:
					nextFragment = ReportVipshopView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.ACTION_GO_TO_PRODUCT_IMAGE_LIST_VIEW:
					nextFragment = ProductImageListView.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.LOGOUT: {
					// open the login screen
					Intent intent = new Intent(currentActivity, CoreLoginActivity.class);
					currentActivity.startActivity(intent);
				}
				break;
				case ActionEventConstant.HOME:
					nextFragment = AfterLoginFragment.getInstance(bunde);
					break;
				case ActionEventConstant.STAFF_NOTICE:
					nextFragment = StaffNotificationListFragment.newInstance();
					addToBackStack = false;
					break;
				case ActionEventConstant.RPT_STAFF_REWARD:
					nextFragment = ReportRewardFragment.newInstance();
					addToBackStack = false;
					break;
				case ActionEventConstant.GET_LIST_ORDER_HISTORY:
					nextFragment = OrderHistory.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.STAFF_REPORT_STORE:
					nextFragment = ListReportStore.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.SALE_CHART:
					nextFragment = SaleChart.newInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.RPT_KPI_QUICK_SALE:
					nextFragment = ReportKPIQuick.getInstance(bunde);
					break;
				case ActionEventConstant.GO_TO_REGISTER_KEYSHOP:
					nextFragment = RegisterKeyshop.getInstance(bunde);
					addToBackStack = false;
					break;
				case ActionEventConstant.GO_CHOOSE_LINE_NEW_CUS_CREATE:
					nextFragment = ChooseLine.getInstance(bunde);
					break;
				// An unmatched action leaves nextFragment null and returns false, although the
				// profile has already been updated above for any code except GET_CUSTOMER_LIST.
				default:
					break;
			}

			if (nextFragment != null) {
				// The inherited switchFragment performs the transaction, and its boolean becomes
				// this method's result.
				result = switchFragment(currentActivity, nextFragment, addToBackStack);
			}
		}
		
		return result;
	}
	
	@Override
	public void handleViewEvent(final ActionEvent e) {
		// The event's isUsingAsyntask flag chooses between running the model on a background task
		// and running it on the calling thread.
		if (e.isUsingAsyntask) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// The start time is taken from elapsedRealtime (milliseconds since boot,
					// including sleep) just before the model call, so it is unaffected by
					// wall-clock changes.
					e.startTimeFromBootActive = SystemClock.elapsedRealtime();
					// The controller passes itself so the model's answer comes back through
					// handleModelEvent, which moves it to the UI thread.
					SaleModel.getInstance().handleControllerEvent(SaleController.this, e);
					GlobalBaseActivity sender = null;
					// The host activity is found the same way as in handleSwitchFragment and is
					// used as a GlobalBaseActivity.
					if (e.sender instanceof Activity) {
						sender = (GlobalBaseActivity) e.sender;
					} else if (e.sender instanceof Fragment) {
						sender = (GlobalBaseActivity) ((Fragment) e.sender).getActivity();
					}
					if (e.request != null && sender != null) {
						// The request is registered with the host activity, together with its
						// blocking flag, after the model call has been made. Nothing is registered
						// when there is no request or no host.
						sender.addProcessingRequest(e.request, e.isBlockRequest);
					}
					return null;
				}
				
			}.execute(); // no params
		} else {
			// The synchronous path calls the model directly: it neither sets
			// startTimeFromBootActive nor registers the request with the activity.
			SaleModel.getInstance().handleControllerEvent(this, e);
		}
	}

}
