/*
 * Handles regional-manager events: view events go to the TBHVModel singleton, inline or on an
 * AsyncTask worker that first stamps the event with a start time. Model results with code 200 are
 * posted to the UI thread of the sending activity or fragment. Other codes, a missing sender or a
 * dead request go to the inherited handleErrorModelEvent. handleSwitchFragment maps home,
 * fast-report, KPI and chart actions to fragments and passes each, with its back-stack flag, to
 * switchFragment.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.seldatix.dmshyperion.dmscore.chart.MienManagerFastReportBarChart;
import com.seldatix.dmshyperion.dmscore.chart.MienManagerFastReportPieChart;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.TBHVModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.MienManagerAfterLoginFragment;
import com.seldatix.dmshyperion.dmscore.view.ReportKPIQuick;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportKPIDayMienManagerView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportMienManagerFastView;

/**
 * handleErrorModelEvent and switchFragment, used below, come from AbstractController.
 */
public class MienManagerController extends AbstractController {

    /** Singleton */
    volatile static MienManagerController instance = null;

    /**
     * Protected, so outside this package and its subclasses the shared instance comes only from
     * getInstance.
     */
    protected MienManagerController(){

    }

    /**
     * Method to allow to instantiate an Controller class
     * @return Singleton controller, instance of MienManagerController
     */
    public static MienManagerController getInstance() {
        // The first call creates the instance; later calls return the stored one.
        if (instance == null) {
            instance = new MienManagerController();
        }
        return instance;
    }

    @Override
    public void handleViewEvent(final ActionEvent e) {
        // True runs the model call on an AsyncTask worker thread; false runs it on the caller's
        // thread, which waits for the model.
        if (e.isUsingAsyntask) {
            new AsyncTask<Void, Void, Void>() {

                // SystemClock.elapsedRealtime() counts milliseconds since boot, sleep included, so
                // wall-clock changes do not affect the stamp. It is set before the model call and
                // only on this path; the synchronous branch does not touch
                // startTimeFromBootActive.
                @Override
                protected Void doInBackground(Void... params) {
                    //Init time
                    e.startTimeFromBootActive = SystemClock.elapsedRealtime();

                    // The model runs before registration, so only a request already on the event
                    // afterwards is recorded.
                    TBHVModel.getInstance().handleControllerEvent(MienManagerController.this, e);
                    GlobalBaseActivity sender;
                    // An Activity sender must be a GlobalBaseActivity for the cast to succeed. A
                    // detached Fragment gives a null host, and any other sender gives null; in
                    // both cases nothing is registered.
                    if (e.sender instanceof Activity) {
                        sender = (GlobalBaseActivity) e.sender;
                    } else if (e.sender instanceof Fragment) {
                        sender = (GlobalBaseActivity) ((Fragment) e.sender).getActivity();
                    } else {
                        sender = null;
                    }

                    //Add request
                    if (e.request != null && sender != null) {
                        // The activity records the request with its blocking flag.
                        sender.addProcessingRequest(e.request, e.isBlockRequest);
                    }
                    return null;
                }
            }.execute();
        } else {
            TBHVModel.getInstance().handleControllerEvent(this, e);
        }
    }

    @Override
    public void handleModelEvent(final ModelEvent modelEvent) {
        // Only code 200 is a success; every other code goes to handleErrorModelEvent.
        if (modelEvent.getModelCode() == 200) {
            final ActionEvent actionEvent = modelEvent.getActionEvent();
            HTTPRequest request = actionEvent.request;
            // With no sender or a dead request there is no screen to update, so the error handler
            // is called with the ModelEvent's log flag left unchanged; the else-if chain ends the
            // method here.
            if (actionEvent.sender == null || (request != null && !request.isAlive())) {
                handleErrorModelEvent(modelEvent);
            } else if (actionEvent.sender instanceof GlobalBaseActivity) {
                final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
                // A result for a finished activity is dropped; a sender that is neither a
                // GlobalBaseActivity nor a BaseFragment is dropped as well.
                if (sender == null || sender.isFinished) {
                    return;
                }
                // Posting makes handleModelViewEvent run on the UI thread whatever thread reported
                // the result.
                sender.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked because the activity may finish between the post and the run.
                        if (sender != null && !sender.isFinished) {
                            sender.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            } else if (actionEvent.sender instanceof BaseFragment) {
                final BaseFragment sender = (BaseFragment) actionEvent.sender;
                // A fragment sender needs a host activity to post through and must not be
                // finished.
                if (sender == null || sender.getActivity() == null || sender.isFinished) {
                    return;
                }
                sender.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked at run time, since the fragment may be detached or finished by
                        // then.
                        if (sender != null && sender.getActivity() != null && !sender.isFinished) {
                            sender.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            }
        } else {
            //Default error process
            handleErrorModelEvent(modelEvent);
        }
    }

    @Override
    public void handleSwitchActivity(ActionEvent e) {
        // The switch has no cases, so any action leaves this call without effect.
        switch (e.action) {

        }
    }

    @Override
    public boolean handleSwitchFragment(ActionEvent e) {
        Activity sender = null;
        if (e.sender instanceof Activity) {
            sender = (Activity) e.sender;
        } else if (e.sender instanceof Fragment) {
            sender = ((Fragment) e.sender).getActivity();
        }
        // Returns false without switching when no host activity exists or it is finishing.
        if (sender == null || sender.isFinishing()) {
            return false;
        }
        // Hide keyboard when switch view
        GlobalUtil.forceHideKeyboard(sender);
        BaseFragment toFragment = null;
        // Non-Bundle view data gives null, so the factory receives null and nothing is stamped.
        Bundle bundle = e.viewData instanceof Bundle ? ((Bundle) e.viewData) : null;
        // Default true: HOME, GO_TO_REPORT_FAST, GO_TO_REPORT_KPI_RSM and both chart actions add a
        // back-stack entry, while RPT_RSM_KPI_DAY and RPT_KPI_QUICK_RSM clear it.
        boolean isAddToBackStack = true;
        if (bundle != null) {
            // The action code is stored under "intentSwitchAction" in the bundle given to the
            // fragment factory.
            bundle.putInt("intentSwitchAction", e.action);
            int managerLevelBundle = bundle.getInt("managerLevel", 1);
        }
        // Unlisted actions return false. 640 and 700 open the same ReportKPIDayMienManagerView.
        switch (e.action) {
            case ActionEventConstant.HOME:
                // Example: HOME with a Bundle opens MienManagerAfterLoginFragment, and
                // switchFragment is called with isAddToBackStack true.
                toFragment = MienManagerAfterLoginFragment.getInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_REPORT_FAST:
                toFragment = ReportMienManagerFastView.getInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_REPORT_KPI_RSM:
                // ReportKPIDayMienManagerView added with a back-stack entry here, while the
                // RPT_RSM_KPI_DAY case below opens it without one.
                toFragment = ReportKPIDayMienManagerView.getInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_MIEN_MANAGER_FAST_REPORT_PIE_CHART:
                toFragment = MienManagerFastReportPieChart.getInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_MIEN_MANAGER_FAST_REPORT_BAR_CHART:
                toFragment = MienManagerFastReportBarChart.getInstance(bundle);
                break;
            case ActionEventConstant.RPT_RSM_KPI_DAY:
                toFragment = ReportKPIDayMienManagerView.getInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.RPT_KPI_QUICK_RSM:
                toFragment = ReportKPIQuick.getInstance(bundle);
                isAddToBackStack = false;
                break;
        }
        if (toFragment != null) {
            // switchFragment's result is returned; an unmatched action leaves toFragment null and
            // returns false below.
            return switchFragment(sender, toFragment, isAddToBackStack);
        } else {
            return false;
        }
    }
}
