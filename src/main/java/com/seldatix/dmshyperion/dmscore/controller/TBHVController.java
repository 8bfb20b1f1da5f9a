/*
 * Routes TBHV screen actions between views and the TBHVModel singleton. handleViewEvent passes an
 * ActionEvent to the model, either on an AsyncTask background thread or on the caller's thread.
 * handleModelEvent takes the model's ModelEvent and, when its code is 200 and its request is
 * absent or still alive, posts it to the UI thread of the sending activity or fragment. Any other
 * case goes to handleErrorModelEvent. handleSwitchFragment maps navigation action codes to
 * fragments and hands the chosen one, with an isBack flag, to switchFragment.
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
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.TBHVModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.dmscore.view.TBHVAfterLoginFragment;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.ChangePasswordView;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.ReportRewardFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorImageListView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.CustomerNotPSDSInMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSKPIMonthView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPIDayMienManagerView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSRouteDayView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportGSSaleDailyView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPISupervisorView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportTBHVSellInView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportVipshopView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffPositionRoutedView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.TBHVTakeAttendanceView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.ImageSearchTBHVView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVGsnppNvbhPositionView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVIntroduceProductView;
import com.seldatix.dmshyperion.dmscore.view.tbhv.TBHVPromotionProgramView;

public class TBHVController extends AbstractController {
    /**
     * Holds the shared controller, created lazily by the first getInstance call that finds it
     * null.
     */
    static volatile TBHVController instance = null;

    /**
     * Returns the shared controller, building it only when instance is still null.
     */
    public static TBHVController getInstance() {
        if (instance == null) {
            instance = new TBHVController();
        }
        return instance;
    }

    /**
     * Protected so that callers outside the package and subclasses go through getInstance instead
     * of constructing their own controller.
     */
    protected TBHVController() {
    }

    /**
     * Sends a view event to the model. The isUsingAsyntask flag on the event decides whether the
     * model work runs off the calling thread.
     */
    @Override
    public void handleViewEvent(final ActionEvent e) {
        if (e.isUsingAsyntask) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Stamps the event with milliseconds since boot, sleep included, just before
                    // the model call, so the recorded time marks when background processing began.
                    e.startTimeFromBootActive = SystemClock.elapsedRealtime();
                    // The model call finishes before the request check below, so e.request is read
                    // only after the model has handled the event.
                    TBHVModel.getInstance().handleControllerEvent(TBHVController.this, e);
                    GlobalBaseActivity parentActivity = null;
                    // Finds the owning activity from either kind of sender. Both casts require a
                    // GlobalBaseActivity and throw ClassCastException for any other activity type.
                    if (e.sender instanceof Activity) {
                        parentActivity = (GlobalBaseActivity) e.sender;
                    } else if (e.sender instanceof Fragment) {
                        parentActivity = (GlobalBaseActivity) ((Fragment) e.sender).getActivity();
                    }
                    // Registers the request with the activity, along with its blocking flag. This
                    // is skipped when there is no request, or when a fragment sender has no
                    // attached activity and getActivity returned null.
                    if (e.request != null && parentActivity != null) {
                        parentActivity.addProcessingRequest(e.request, e.isBlockRequest);
                    }
                    return null;
                }
            };
            // On current Android versions, execute() runs tasks one at a time on a shared
            // background thread, so queued view events reach the model in order.
            task.execute();
        } else {
            // The synchronous path neither stamps a start time nor registers the request with an
            // activity.
            TBHVModel.getInstance().handleControllerEvent(this, e);
        }

    }

    /**
     * Delivers a model result to the view that sent the original action. The handler always runs
     * on the UI thread, whatever thread the model answered on.
     */
    @Override
    public void handleModelEvent(final ModelEvent modelEvent) {
        // process result
        if (modelEvent.getModelCode() == 200) {
            // A result counts as deliverable only if it has a sender and its request is either
            // null or still alive. For example, a code-200 result whose request is no longer alive
            // is routed to the error handler.
            ActionEvent actionEvent = modelEvent.getActionEvent();
            HTTPRequest request = actionEvent.request;
            if (actionEvent.sender != null
                    && (request == null || (request != null && request.isAlive()))) {
                // Senders that are neither GlobalBaseActivity nor BaseFragment match neither
                // branch, and the result is dropped without any error handling.
                if (actionEvent.sender instanceof GlobalBaseActivity) {
                    final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                    if (sender == null) {
                        return;
                    }
                    // A finished activity is skipped here and checked again inside run, because it
                    // can finish between posting the Runnable and the Runnable running.
                    if (sender.isFinished) {
                        return;
                    }
                    sender.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sender != null && !sender.isFinished) {
                                sender.handleModelViewEvent(modelEvent);
                            }
                        }
                    });
                } else if (actionEvent.sender instanceof BaseFragment) {
                    final BaseFragment sender = (BaseFragment) actionEvent.sender;
                    if (sender == null) {
                        return;
                    }
                    // A detached fragment has no activity to post to, so the result is dropped.
                    // Attachment and isFinished are checked again on the UI thread.
                    if (sender.getActivity() == null) {
                        return;
                    }
                    if (sender.isFinished) {
                        return;
                    }
                    sender.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sender != null && sender.getActivity() != null
                                    && !sender.isFinished) {
                                sender.handleModelViewEvent(modelEvent);
                            }
                        }
                    });
                }
            } else {
                // Reached when the sender is null or the request is no longer alive.
                handleErrorModelEvent(modelEvent);
            }
        } else {
            // Every model code other than 200 is treated as an error.
            handleErrorModelEvent(modelEvent);
        }
    }

    /**
     * Returns true only when a fragment was chosen and switchFragment reported success. It returns
     * false when there is no activity, the activity is finishing, or no fragment was chosen, as
     * with logout, finish, a duplicate password dialog or an unknown action.
     */
    @Override
    public boolean handleSwitchFragment(ActionEvent e) {
        boolean result = false;
        BaseFragment newFragment = null;
        Activity parentActivity = null;
        // An Activity sender is used directly, and a Fragment sender contributes its host
        // activity, which may be null once the fragment is detached.
        if (e.sender instanceof Activity) {
            parentActivity = (Activity) e.sender;
        } else if (e.sender instanceof Fragment) {
            parentActivity = ((Fragment) e.sender).getActivity();
        }
        if (parentActivity != null && !parentActivity.isFinishing()) {
            // Hides the soft keyboard before the screen changes, so it does not stay open over the
            // new fragment.
            GlobalUtil.forceHideKeyboard(parentActivity);
            Bundle data = null;
            // Defaults to true. Cases that leave it alone keep true, and most RPT_ASM_* entries
            // open the same fragment as a GO_TO_* twin but set it false.
            boolean isBack = true;
            // viewData is used only when it is a Bundle. Otherwise the fragment factories receive
            // null, and no action code is recorded.
            if (e.viewData instanceof Bundle) {
                data = (Bundle) e.viewData;
            }
            if (data != null) {
                // Records the triggering action code in the bundle that the target fragment
                // receives, so one fragment class can tell which of several actions opened it.
                data.putInt("intentSwitchAction", e.action);
                data.getInt("managerLevel", 1);
            }
            switch (e.action) {
                // GET_LIST_IMAGE_OF_TBHV and GO_TO_GSNPP_IMAGE_LIST open the same view and differ
                // only in isBack: true here, false in the next case.
                case ActionEventConstant.GET_LIST_IMAGE_OF_TBHV:
                    newFragment = SupervisorImageListView.getInstance(data);
                    break;
                case ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST:
                    newFragment = SupervisorImageListView.getInstance(data);
                    isBack = false;
                    break;
                // Six actions share ReportGSKPIDayView. The action code written into the bundle is
                // the only thing that tells them apart, and only when a bundle was supplied.
                case ActionEventConstant.GO_TO_REPORT_GS_KPI_DAY:
                case ActionEventConstant.RPT_ASM_KPI_DAY:
                case ActionEventConstant.RPT_ASM_MCP_MONTH:
                case ActionEventConstant.RPT_ASM_MCP_ACCRUE:
                case ActionEventConstant.RPT_ASM_DISPLAY:
                case ActionEventConstant.RPT_ASM_STOCK:
                    newFragment = ReportGSKPIDayView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.GO_TO_REPORT_GS_KPI_MONTH:
                case ActionEventConstant.RPT_ASM_KPI_MONTH:
                    newFragment = ReportGSKPIMonthView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.RPT_RSM_KPI_DAY:
                    // the home's "KPI ngày" tile
                    newFragment = ReportKPIDayMienManagerView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.GOTO_PRODUCT_INTRODUCTION:
                    newFragment = TBHVIntroduceProductView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.ACTION_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH:
                case ActionEventConstant.GO_TO_TBHV_REPORT_CUSTOMER_NOT_PSDS:
                    newFragment = CustomerNotPSDSInMonthView.getInstance(data);
                    break;
                case ActionEventConstant.RPT_ASM_CUST_NOT_ORDER:
                    newFragment = CustomerNotPSDSInMonthView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.SUPERVISE_STAFF_POSITION:
                    newFragment = StaffPositionRoutedView.getInstance(data);
                    break;
                case ActionEventConstant.TBHV_ROUTE_SUPERVISION:
                    newFragment = ReportGSRouteDayView.getInstance(data);
                    break;
                case ActionEventConstant.RPT_ASM_ROUTE:
                    newFragment = ReportGSRouteDayView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.GO_TO_TBHV_PROMOTION_PROGRAM:
                    newFragment = TBHVPromotionProgramView.getInstance(data);
                    break;
                // Finishes the activity without choosing a fragment, so the method returns false.
                case ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN:
                    parentActivity.finish();
                    isBack = false;
                    break;
                // Looks for an existing password fragment by tag. If one is already in the
                // fragment manager, newFragment stays null, no second copy is added, and the
                // method returns false.
                case ActionEventConstant.CHANGE_PASS: {
                    BaseFragment fr = ChangePasswordView.newInstance();
                    Fragment oldFragment = parentActivity.getFragmentManager().findFragmentByTag(fr.getTAG());
                    if (oldFragment == null) {
                        newFragment = fr;
                    }
                    isBack = false;
                }
                break;
                case ActionEventConstant.TBHV_SUPERVISE_GSNPP_POSITION:
                    newFragment = TBHVGsnppNvbhPositionView.getInstance(data);
                    break;
                case ActionEventConstant.GO_TO_SEARCH_IMAGE_TBHV:
                    newFragment = ImageSearchTBHVView.getInstance(data);
                    break;
                case ActionEventConstant.TBHV_GO_TO_CUSTOMER_SALE_LIST:
                    newFragment = CustomerSaleList.getInstance(data);
                    break;
                case ActionEventConstant.GO_TO_REPORT_VISIT_CUSTOMER_ON_PLAN:
                case ActionEventConstant.RPT_ASM_DAILY_SALE:
                    newFragment = ReportGSSaleDailyView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.GO_TO_REPORT_KPI_SUPVERVISOR:
                    newFragment = ReportKPISupervisorView.getInstance(data);
                    break;
                case ActionEventConstant.RPT_ASM_KPI:
                    newFragment = ReportKPISupervisorView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.GO_TO_ATTENDANCE_TBHV:
                    newFragment = TBHVTakeAttendanceView.getInstance(data);
                    break;
                case ActionEventConstant.GO_TO_ASM_REPORT_SELL_IN:
                    newFragment = ReportTBHVSellInView.getInstance(data);
                    break;
                case ActionEventConstant.RPT_ASM_SELLIN:
                    newFragment = ReportTBHVSellInView.getInstance(data);
                    isBack = false;
                    break;
                case ActionEventConstant.GO_TO_REPORT_VIPSHOP:
                    newFragment = ReportVipshopView.getInstance(data);
                    break;
                case ActionEventConstant.RPT_ASM_VIPSHOP:
                    newFragment = ReportVipshopView.getInstance(data);
                    isBack = false;
                    break;
                // Starts the login activity without finishing the current one, and no fragment is
                // switched.
                case ActionEventConstant.LOGOUT:
                    parentActivity.startActivity(new Intent(parentActivity, CoreLoginActivity.class));
                    isBack = false;
                    break;
                case ActionEventConstant.HOME:
                    newFragment = TBHVAfterLoginFragment.getInstance(data);
                    break;
                case ActionEventConstant.GO_TO_TBHV_REPORT_REWARD:
                    // newInstance takes no bundle, so the report-reward fragment does not receive
                    // the intentSwitchAction value.
                    newFragment = ReportRewardFragment.newInstance();
                    break;
                case ActionEventConstant.RPT_ASM_INTENSIVE:
                    newFragment = ReportRewardFragment.newInstance();
                    isBack = false;
                    break;
                case ActionEventConstant.RPT_KPI_QUICK_TBHV:
                    newFragment = ReportKPIQuick.getInstance(data);
                    break;
                // Unknown action codes choose no fragment and lead to a false result.
                default:
                    isBack = false;
                    break;
            }
            // switchFragment is called only when a case chose a fragment. The actions that only
            // finish, log out or hit the default skip it.
            if (newFragment != null) {
                result = switchFragment(parentActivity, newFragment, isBack);
            }
        }
        return result;
    }

    /**
     * Activity-switch events are accepted and ignored by this controller.
     */
    @Override
    public void handleSwitchActivity(ActionEvent e) {
    }
}
