/*
 * Routes delivery-driver events: view events go to the SupervisorModel singleton, inline or on an
 * AsyncTask worker, and model results come back through handleModelEvent. A code-200 result is
 * posted to the UI thread of the sending activity or fragment. Other codes, a missing sender or a
 * dead request go to the inherited error handler. handleSwitchFragment turns a navigation action
 * into a driver fragment and passes it, with a back-stack flag, to the inherited switchFragment.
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
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListOrderDriver;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListPOChange;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ListPOChangeDetail;
import com.seldatix.dmshyperion.dmscore.view.nvgh.OrderInfoDriver;
import com.seldatix.dmshyperion.dmscore.view.nvgh.OrderTypeAccept;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ReportCollectingMoney;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ReportRepositoryCard;
import com.seldatix.dmshyperion.dmscore.view.nvgh.ReportRepositoryDetail;

/**
 * handleErrorModelEvent and switchFragment, used below, are inherited from AbstractController.
 */
public class DriverController extends AbstractController {

    /** Singleton */
    volatile static DriverController instance = null;

    /**
     * Protected, so outside this package and its subclasses the single shared instance comes only
     * from getInstance.
     */
    protected DriverController(){

    }

    /**
     * Method to allow to instantiate an Controller class
     * @return Singleton controller, instance of DriverController
     */
    public static DriverController getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (instance == null) {
            instance = new DriverController();
        }
        return instance;
    }

    @Override
    public void handleViewEvent(final ActionEvent e) {
        // True runs the model call on an AsyncTask worker thread; false runs it on the caller's
        // thread, which waits for the model to return.
        if(e.isUsingAsyntask){
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    // The model runs before registration, so only a request already on the event
                    // when handleControllerEvent returns reaches the screen.
                    SupervisorModel.getInstance().handleControllerEvent(DriverController.this, e);
                    GlobalBaseActivity sender;
                    // An Activity sender is cast directly and must be a GlobalBaseActivity. A
                    // Fragment sender gives its host, which is null once detached. Any other
                    // sender gives null, and nothing is registered.
                    if(e.sender instanceof Activity){
                        sender = (GlobalBaseActivity)e.sender;
                    }else if(e.sender instanceof Fragment){
                        sender = (GlobalBaseActivity)((Fragment)e.sender).getActivity();
                    }else{
                        sender = null;
                    }

                    //Add request
                    if(e.request != null && sender!=null) {
                        // The activity records the in-flight request along with isBlockRequest.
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
        // Only code 200 is a success; any other code goes to handleErrorModelEvent.
        if (modelEvent.getModelCode() == 200) {
            //When receive request process success
            final ActionEvent actionEvent = modelEvent.getActionEvent();
            HTTPRequest request = actionEvent.request;
            // With no sender or a dead request there is no screen to update, so the result goes to
            // the error handler with log sending switched off, and the method returns.
            if (actionEvent.sender == null || (request != null && !request.isAlive())){
                modelEvent.setIsSendLog(false);
                handleErrorModelEvent(modelEvent);
                return;
            } else if(actionEvent.sender instanceof GlobalBaseActivity) {
                final GlobalBaseActivity sender = (GlobalBaseActivity)actionEvent.sender;
                // A result for a finished activity is dropped without reaching the error handler;
                // senders that are neither activity nor BaseFragment are dropped as well.
                if(sender == null || sender.isFinished){
                    return;
                }
                // Posting makes handleModelViewEvent run on the UI thread whatever thread
                // delivered the result.
                sender.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked because the activity can finish after the post and before the
                        // Runnable runs.
                        if(sender!=null && !sender.isFinished) {
                            sender.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            } else if(actionEvent.sender instanceof BaseFragment) {
                final BaseFragment sender = (BaseFragment)actionEvent.sender;
                // A fragment sender needs a host activity to post through and must not be
                // finished.
                if(sender == null || sender.getActivity() == null || sender.isFinished){
                    return;
                }
                sender.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked at run time, since the fragment may be detached or finished by
                        // then.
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
        // No case is listed, so every action passes through without effect.
        switch (e.action) {
        }
    }

    @Override
    public boolean handleSwitchFragment(ActionEvent e) {
        // The host activity comes from the sender itself or from the fragment's getActivity().
        Activity sender = null;
        if(e.sender instanceof Activity){
            sender = (Activity) e.sender;
        }else if(e.sender instanceof Fragment){
            sender = ((Fragment) e.sender).getActivity();
        }
        // Returns false without switching when there is no host or it is finishing.
        if(sender==null || sender.isFinishing()){
            return false;
        }
        // Hide keyboard when switch view
        GlobalUtil.forceHideKeyboard(sender);
        BaseFragment toFragment = null;
        // Non-Bundle view data gives null, so the factory receives null and no action is stamped.
        Bundle bundle = e.viewData instanceof Bundle ? ((Bundle)e.viewData) : null;
        // Defaults to adding a back-stack entry; among the cases below, only DELIVERY_ORDER_LIST
        // keeps it.
        boolean isAddToBackStack = true;
        if(bundle!=null) {
            // The action code is stored under "intentSwitchAction" in the bundle passed to the
            // fragment factory.
            bundle.putInt("intentSwitchAction", e.action);
            int managerLevelBundle = bundle.getInt("managerLevel", 1);
        }
        // Unlisted actions return false. 719 and 725 open the same fragments as in
        // CheckerController.
        switch (e.action) {
            // Common
            case ActionEventConstant.GO_INFO_ORDER_DELIVERY:
                // Example: GO_INFO_ORDER_DELIVERY with a Bundle opens OrderInfoDriver with
                // isAddToBackStack false, so switchFragment is called with false.
                toFragment = OrderInfoDriver.newInstance(bundle);
                isAddToBackStack = false;
                break;
            // --------------- DMSCore Order ----------------
            case ActionEventConstant.DELIVERY_ORDER_LIST:
                // The only case here that keeps the default true back-stack flag.
                toFragment = ListOrderDriver.newInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_ORDER_TYPE:
                toFragment = OrderTypeAccept.newInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.DELIVERY_PXK:
                toFragment = ReportRepositoryCard.newInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.DELIVERY_PTT:
                toFragment = ReportCollectingMoney.newInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.VIEW_REPOSITORY_DETAIL:
                toFragment = ReportRepositoryDetail.newInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.GO_TO_LIST_PO_CHANGE:
                toFragment = ListPOChange.getInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL:
                toFragment = ListPOChangeDetail.getInstance(bundle);
                isAddToBackStack = false;
                break;
        }
        if(toFragment!=null){
            // Returns whatever switchFragment reports; an unmatched action never gets here.
            return switchFragment(sender, toFragment, isAddToBackStack);
        }else {
            return false;
        }
    }
}
