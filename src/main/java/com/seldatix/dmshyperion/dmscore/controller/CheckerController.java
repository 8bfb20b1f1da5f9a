/*
 * Routes checker screen events: view events go to the SupervisorModel singleton, either inline or
 * on an AsyncTask worker thread, and model results come back through handleModelEvent. There, the
 * sender and request on the ModelEvent's ActionEvent decide where a result goes. A code-200 result
 * is posted to the UI thread of the sending activity or fragment. Any other code, a missing sender
 * or a dead request goes to the inherited error handler. handleSwitchFragment maps navigation
 * actions to fragment factories and hands the chosen fragment to the inherited switchFragment.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.SupervisorModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.checker.AddProductToPO;
import com.seldatix.dmshyperion.dmscore.view.checker.ListOrderDriverChecker;
import com.seldatix.dmshyperion.dmscore.view.checker.ListPOChangeChecker;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListPOChangeDetail;
import com.seldatix.dmshyperion.dmscore.view.nvgh.OrderInfoDriver;

/**
 * handleErrorModelEvent and switchFragment, called unqualified below, come from
 * AbstractController.
 */
public class CheckerController extends AbstractController {

    /** Singleton */
    volatile static CheckerController instance = null;

    /**
     * Protected, so outside this package and its subclasses an instance is obtained only through
     * getInstance.
     */
    protected CheckerController(){

    }

    /**
     * Method to allow to instantiate an Controller class
     * @return Singleton controller, instance of CheckerController
     */
    public static CheckerController getInstance() {
        // The first call creates the instance and stores it in the static field; later calls
        // return that same object.
        if (instance == null) {
            instance = new CheckerController();
        }
        return instance;
    }

    @Override
    public void handleViewEvent(final ActionEvent e) {
        // The event's flag picks the thread: true runs the model call on an AsyncTask worker,
        // false runs it on the caller's thread, which waits until the model returns.
        if(e.isUsingAsyntask){
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    // The model is called before the request is registered, so only a request
                    // already set on the event when handleControllerEvent returns is handed to the
                    // screen.
                    SupervisorModel.getInstance().handleControllerEvent(CheckerController.this, e);
                    GlobalBaseActivity sender;
                    // The sender is reduced to its hosting activity: an Activity sender is cast
                    // directly and must be a GlobalBaseActivity for the cast to succeed. A
                    // Fragment sender yields getActivity(), which is null once the fragment is
                    // detached. Any other sender leaves nothing to register with.
                    if(e.sender instanceof Activity){
                        sender = (GlobalBaseActivity)e.sender;
                    }else if(e.sender instanceof Fragment){
                        sender = (GlobalBaseActivity)((Fragment)e.sender).getActivity();
                    }else{
                        sender = null;
                    }

                    //Add request
                    if(e.request != null && sender!=null) {
                        // The request is recorded on the activity together with its blocking flag,
                        // passed through unchanged.
                        sender.addProcessingRequest(e.request, e.isBlockRequest);
                    }
                    return null;
                }
            }.execute();
        }else {
            SupervisorModel.getInstance().handleControllerEvent(this, e);
        }
    }

    @Override
    public void handleModelEvent(final ModelEvent modelEvent) {
        // Only model code 200 counts as success; every other code goes straight to
        // handleErrorModelEvent.
        if (modelEvent.getModelCode() == 200) {
            //When receive request process success
            final ActionEvent actionEvent = modelEvent.getActionEvent();
            HTTPRequest request = actionEvent.request;
            // A success with no sender, or whose request is no longer alive, has no screen to show
            // it on, so it is sent to the error handler with log sending turned off, and the
            // method stops.
            if (actionEvent.sender == null || (request != null && !request.isAlive())){
                modelEvent.setIsSendLog(false);
                handleErrorModelEvent(modelEvent);
                return;
            } else if(actionEvent.sender instanceof GlobalBaseActivity) {
                // Activity and fragment senders are handled separately; a sender of any other type
                // matches neither branch and its result is dropped without reaching the error
                // handler.
                final GlobalBaseActivity sender = (GlobalBaseActivity)actionEvent.sender;
                if(sender == null || sender.isFinished){
                    return;
                }
                // Posting makes handleModelViewEvent run on the activity's UI thread whatever
                // thread reported the result.
                sender.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable because the activity can finish
                        // between posting and running.
                        if(sender!=null && !sender.isFinished) {
                            sender.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            } else if(actionEvent.sender instanceof BaseFragment) {
                final BaseFragment sender = (BaseFragment)actionEvent.sender;
                // A fragment sender needs both a host activity to post through and an unfinished
                // state; if either is missing, the result is dropped silently.
                if(sender == null || sender.getActivity() == null || sender.isFinished){
                    return;
                }
                sender.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked at run time, since the fragment may be detached or finished
                        // after the post.
                        if(sender!=null && sender.getActivity()!=null && !sender.isFinished) {
                            sender.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            }
        }else {
            //Default error process
            handleErrorModelEvent(modelEvent);
        }
    }

    @Override
    public void handleSwitchActivity(ActionEvent e) {
        // No case is listed, so every action reaches default and the call has no effect.
        switch (e.action) {

            default:
                break;
        }
    }

    @Override
    public boolean handleSwitchFragment(ActionEvent e) {
        // Navigation needs an Activity, taken from the sender itself or from the fragment's host.
        Activity sender = null;
        if(e.sender instanceof Activity){
            sender = (Activity) e.sender;
        }else if(e.sender instanceof Fragment){
            sender = ((Fragment) e.sender).getActivity();
        }
        // Returns false without switching when there is no host activity or it is already
        // finishing.
        if(sender==null || sender.isFinishing()){
            return false;
        }
        // Hide keyboard when switch view
        GlobalUtil.forceHideKeyboard(sender);
        BaseFragment toFragment = null;
        // View data that is not a Bundle is ignored; the fragment factory then receives null and
        // no action is stamped.
        Bundle bundle = e.viewData instanceof Bundle ? ((Bundle)e.viewData) : null;
        // Adding a back-stack entry is the default; of the cases below, only
        // DELIVERY_ORDER_LIST_CHECKER keeps it, and all the others clear it.
        boolean isAddToBackStack = true;
        if(bundle!=null) {
            // The action code is written under "intentSwitchAction", so the bundle given to the
            // fragment factory carries the action that opened it.
            bundle.putInt("intentSwitchAction", e.action);
            int managerLevelBundle = bundle.getInt("managerLevel", 1);
        }
        // Example: an event with action GO_CHECKER_ADD_PRODUCT_TO_PO opens AddProductToPO with
        // isAddToBackStack false. An action not listed leaves toFragment null, and the method
        // returns false.
        switch (e.action) {
            // Common
            case ActionEventConstant.GO_INFO_ORDER_DELIVERY:
                toFragment = OrderInfoDriver.newInstance(bundle);
                isAddToBackStack = false;
                break;
            // --------------- DMSCore Order ----------------

            case ActionEventConstant.GO_CHECKER_ADD_PRODUCT_TO_PO:
                toFragment = AddProductToPO.getInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL:
                toFragment = ListPOChangeDetail.getInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.DELIVERY_ORDER_LIST_CHECKER:
                toFragment = ListOrderDriverChecker.newInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_LIST_PO_CHANGE_CHECKER:
                toFragment = ListPOChangeChecker.getInstance(bundle);
                isAddToBackStack = false;
                break;
        }
        if(toFragment!=null){
            // Whatever switchFragment reports becomes this method's return value.
            return switchFragment(sender, toFragment, isAddToBackStack);
        }else {
            return false;
        }
    }
}
