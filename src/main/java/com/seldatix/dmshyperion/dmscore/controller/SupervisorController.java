package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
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

/**
 * Controller for supervisor screens. It passes view events to SupervisorModel, hands results back
 * to the sending activity or fragment on the UI thread, and maps action codes to the screens they
 * open.
 */
public class SupervisorController extends AbstractController {
	static volatile SupervisorController instance;

	protected SupervisorController() {

	}

	/**
	 * Creates the shared controller on the first call and returns the same one afterwards.
	 */
	public static SupervisorController getInstance() {
		if (instance == null) {
			instance = new SupervisorController();
		}
		return instance;
	}

	@Override
	public void handleViewEvent(final ActionEvent e) {
		// When isUsingAsyntask is set, the model call runs off the UI thread. Otherwise it runs on
		// the caller's thread.
		if (e.isUsingAsyntask) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// process in asyntask
					SupervisorModel.getInstance().handleControllerEvent(SupervisorController.this, e);
					// The request is registered with the owning activity only after the model call
					// returns. A sender that is neither an Activity nor a Fragment, or a fragment
					// with no activity, skips registration.
					GlobalBaseActivity activity = null;
					if (e.sender instanceof Activity) {
						activity = (GlobalBaseActivity) e.sender;
					} else if (e.sender instanceof Fragment) {
						activity = (GlobalBaseActivity) ((Fragment) e.sender).getActivity();
					}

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

	@Override
	public void handleModelEvent(final ModelEvent modelEvent) {
		// Only code 200 is delivered to the sender. Any other code goes to error handling.
		if (modelEvent.getModelCode() == 200) {

			final ActionEvent actionEvent = modelEvent.getActionEvent();

			HTTPRequest httpRequest = actionEvent.request;

			// kiểm tra, nếu class gọi service đã không còn active thì không xử
			// lý nữa
			if (actionEvent.sender == null || (httpRequest != null && !httpRequest.isAlive())) {
				// A result whose sender is gone, or whose request is no longer alive, goes to
				// error handling with log sending turned off.
				modelEvent.setIsSendLog(false);
				handleErrorModelEvent(modelEvent);
				return;
			}

			// The model may call back from the background thread started in handleViewEvent, so
			// delivery is posted to the UI thread. Senders of any other type get no delivery.
			if (actionEvent.sender instanceof GlobalBaseActivity) {
				final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
				if (sender != null && !sender.isFinished) {
					sender.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// isFinished is checked again because the sender can finish between
							// posting and running.
							if (sender != null && !sender.isFinished) {
								sender.handleModelViewEvent(modelEvent);
							}
						}
					});
				}
			} else if (actionEvent.sender instanceof BaseFragment) {
				final BaseFragment sender = (BaseFragment) actionEvent.sender;
				if (sender != null && sender.getActivity() != null && !sender.isFinished) {
					sender.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The fragment can be detached or finished after posting, so both
							// conditions are re-checked before delivery.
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

	@Override
	public boolean handleSwitchFragment(ActionEvent e) {
		// Returns true only when a fragment was chosen and switchFragment reports success. Codes
		// that start or finish an activity return false.
		boolean result = false;
		Activity activity = null;
		BaseFragment fragment = null;
		boolean addToBackStack = true;
		if (e.sender instanceof Activity) {
			activity = (Activity) e.sender;
		} else if (e.sender instanceof Fragment) {
			activity = ((Fragment) e.sender).getActivity();
		}
		// Nothing opens for a finishing activity or for a fragment with no activity.
		if (activity != null && !activity.isFinishing()) {
			GlobalUtil.forceHideKeyboard(activity);
			// Stays null when viewData is not a Bundle, and screens then receive null.
			Bundle bunldData = null;
			if (e.viewData instanceof Bundle) {
				bunldData = (Bundle) e.viewData;
			}
			if (bunldData != null) {
				// Records the requesting action in the bundle, so the opened screen sees which
				// code brought it there.
				bunldData.putInt("intentSwitchAction", e.action);
				bunldData.getInt("managerLevel", 1);
			}
			// e.action is the code of the requested screen
			switch (e.action) {
			// Starts the login activity and sets no fragment, so the result stays false.
			case 658:
				Intent intent = new Intent(activity, CoreLoginActivity.class);
				activity.startActivity(intent);
				break;
			case 140:
				fragment = StaffInformationView.getInstance(bunldData);
				addToBackStack = false;
				break;
			// 118 and 668 open the same screen, but only 118 keeps the current screen on the back
			// stack. The same pairing holds for 645/669, 196/667, 468/664, 41/672, 181 with
			// 478/666, 620/662, 621/663 and 624/665.
			case 118:
				fragment = CustomerNotPSDSInMonthView.getInstance(bunldData);
				break;
			case 668:
				fragment = CustomerNotPSDSInMonthView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 645:
				fragment = GeneralCustomerNotPSDSInMonthView.getInstance(bunldData);
				break;
			case 669:
				fragment = GeneralCustomerNotPSDSInMonthView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 266:
				// The password screen is added only when none with its tag is present, so repeated
				// requests do not stack copies.
				ChangePasswordView view = ChangePasswordView.newInstance();
				if (activity.getFragmentManager().findFragmentByTag(view.getTAG()) == null) {
					fragment = view;
				}
				addToBackStack = false;
				break;
			// Accepted but opens nothing.
			case 256:
				break;
			case 344:
				fragment = SupervisorCustomerList.newInstance(bunldData);
				break;
			case 61:
			case 78:
				fragment = SuperVisorPromotionProgramView.getInstance(bunldData);
				break;
			case 148:
				fragment = SupervisorListAlbumUserView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 152:
				fragment = SupervisorPhotoThumbnailListUserView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 294:
				fragment = SupervisorPhotoThumbnailListProgrameView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 293:
				fragment = SupervisorImageListView.getInstance(bunldData);
				break;
			case 151:
				fragment = SupervisorFullImageView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 707:
				fragment = SaleChart.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 196:
				fragment = CustomerSaleList.getInstance(bunldData);
				break;
			case 667:
				fragment = CustomerSaleList.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 306:
				fragment = ImageSearchGSNPPView.getInstance(bunldData);
				break;
			case 702:
				fragment = SupervisorLocationUpdateView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 706:
				fragment = ListReportStore.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 468:
				fragment = SuperVisorTakeAttendanceView.getInstance(bunldData);
				break;
			case 664:
				fragment = SuperVisorTakeAttendanceView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 626:
				fragment = SuperVisorTakeAttendanceNote.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 627:
				fragment = CustomerRouteView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 637:
			case 670:
				fragment = CustomerListAccept.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 203:
				fragment = CustomerSaleLocationResetView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 710:
				fragment=ListOrderAccept.newInstance(bunldData);
				addToBackStack = false;
				break;
			// Closes the current activity instead of switching to a screen.
			case 225:
				activity.finish();
				break;
			case 682:
				fragment=ReportRewardFragment.newInstance();
				addToBackStack = false;
				break;
			case 680:
				fragment = StaffNotificationListFragment.newInstance();
				addToBackStack = false;
				break;
			case 463:
				fragment=OrderView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 14:
			case 671:
				fragment = ListOrderView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 41:
				fragment = ProductListView.newInstance(bunldData);
				break;
			case 672:
				fragment = ProductListView.newInstance(bunldData);
				addToBackStack = false;
				break;
			case 127:
				fragment = GsnppRouteSupervisionMapView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 181:
				fragment = StaffPositionRoutedView.getInstance(bunldData);
				break;
			case 478:
			case 666:
				fragment = StaffPositionRoutedView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 503:
				fragment = ReportKPISupervisorView.getInstance(bunldData);
				break;
			case 712:
				fragment = ReportKPIQuick.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 740:
				fragment = ReportDayAttendance.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 674:
				fragment = SupervisorReportVipshop.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 675:
				fragment = SupervisorAfterLoginFragment.getInstance(bunldData);
				break;
			case 620:
				fragment = ReportGSKPIDayView.getInstance(bunldData);
				break;
			case 662:
				fragment = ReportGSKPIDayView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 621:
				fragment = ReportGSKPIMonthView.getInstance(bunldData);
				break;
			case 663:
				fragment = ReportGSKPIMonthView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 622:
				fragment = ReportGSMhttDayView.getInstance(bunldData);
				break;
			case 623:
				fragment = ReportGSMhttMonthView.getInstance(bunldData);
				break;
			case 624:
				fragment = ReportGSRouteDayView.getInstance(bunldData);
				break;
			case 665:
				fragment = ReportGSRouteDayView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 631:
			case 673:
				fragment = ReportGSCTTBView.getInstance(bunldData);
				addToBackStack = false;
				break;
			case 703:
					fragment = ReportSupervisorGheThamView.getInstance(bunldData);
					addToBackStack = false;
					break;
			case 639:
				fragment = ReportVipshopView.getInstance(bunldData);
				break;
			case 465:
				fragment = ReportGSSaleDailyView.getInstance(bunldData);
				addToBackStack = false;
				break;
			default:
				break;
			}
			// No switch happens for unknown codes, 256, 658, 225, or a password screen that is
			// already shown.
			if (fragment != null) {
				result = switchFragment(activity, fragment, addToBackStack);
			}
		}
		return result;
	}

	@Override
	public void handleSwitchActivity(ActionEvent e) {
	}
}
