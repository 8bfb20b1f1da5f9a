/*
 * Routes warehouse-admin actions between screens and SupervisorModel. handleViewEvent hands an
 * event to the model, on an AsyncTask when the event asks for one, and registers the event's
 * request with the sending activity. The model answers through handleModelEvent, which posts code
 * 200 results to the sender's handleModelViewEvent on the UI thread and passes anything else to
 * handleErrorModelEvent. handleSwitchFragment turns three action codes into fragments and opens
 * them through switchFragment.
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
import com.seldatix.dmshyperion.dmscore.view.admin.ListOrderDriverAdmin;
import com.seldatix.dmshyperion.dmscore.view.admin.ListPOChangeAdmin;
import com.seldatix.dmshyperion.dmscore.view.admin.ListPOChangeDetailAdmin;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

/**
 * Routes the warehouse admin (kho) screens. View events go to SupervisorModel, and model results
 * come back here to be handed to the sender on the UI thread.
 */
public class AdminKhoController extends AbstractController {

    /** Singleton */
    volatile static AdminKhoController instance = null;

    /**
     * Not public: callers obtain the shared instance from getInstance.
     */
    protected AdminKhoController(){

    }

    /**
     * Method to allow to instantiate an Controller class
     * @return Singleton controller, instance of AdminKhoController
     */
    public static AdminKhoController getInstance() {
        // The instance is created on the first call and returned on later ones.
        if (instance == null) {
            instance = new AdminKhoController();
        }
        return instance;
    }

    @Override
    public void handleViewEvent(final ActionEvent e) {
        // Without isUsingAsyntask, the model runs on the caller's thread and no request is
        // registered with the sender.
        if(e.isUsingAsyntask){
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    // The request is read only after the model call returns, so a request the
                    // model stored on the event is the one registered.
                    SupervisorModel.getInstance().handleControllerEvent(AdminKhoController.this, e);
                    GlobalBaseActivity sender;
                    // An activity sender is cast to GlobalBaseActivity and a fragment sender gives
                    // its host activity; any other sender leaves nothing to register with.
                    if(e.sender instanceof Activity){
                        sender = (GlobalBaseActivity)e.sender;
                    }else if(e.sender instanceof Fragment){
                        sender = (GlobalBaseActivity)((Fragment)e.sender).getActivity();
                    }else{
                        sender = null;
                    }

                    //Add request
                    if(e.request != null && sender!=null) {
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
        // Only code 200 counts as success; every other code goes to the shared error path.
        if (modelEvent.getModelCode() == 200) {
            //When receive request process success
            final ActionEvent actionEvent = modelEvent.getActionEvent();
            HTTPRequest request = actionEvent.request;
            // A missing sender or a request that is no longer alive is routed as an error with log
            // sending off. A live sender still gets handleErrorModelViewEvent, while with no
            // sender the event is dropped without a log.
            if (actionEvent.sender == null || (request != null && !request.isAlive())){
                modelEvent.setIsSendLog(false);
                handleErrorModelEvent(modelEvent);
                return;
            } else if(actionEvent.sender instanceof GlobalBaseActivity) {
                final GlobalBaseActivity sender = (GlobalBaseActivity)actionEvent.sender;
                // A finished activity gets nothing, and the result is dropped silently.
                if(sender == null || sender.isFinished){
                    return;
                }
                sender.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity can finish between posting the
                        // runnable and running it.
                        if(sender!=null && !sender.isFinished) {
                            sender.handleModelViewEvent(modelEvent);
                        }
                    }
                });
            } else if(actionEvent.sender instanceof BaseFragment) {
                final BaseFragment sender = (BaseFragment)actionEvent.sender;
                // A fragment detached from its activity or marked finished drops the result; the
                // runnable repeats the check because the state can change before it runs.
                if(sender == null || sender.getActivity() == null || sender.isFinished){
                    return;
                }
                sender.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * This controller opens no activities, so the call does nothing.
     */
    @Override
    public void handleSwitchActivity(ActionEvent e) {
    }

    @Override
    public boolean handleSwitchFragment(ActionEvent e) {
        Activity sender = null;
        if(e.sender instanceof Activity){
            sender = (Activity) e.sender;
        }else if(e.sender instanceof Fragment){
            sender = ((Fragment) e.sender).getActivity();
        }
        // When no activity can be resolved, or it is finishing, no switch happens and the method
        // returns false.
        if(sender==null || sender.isFinishing()){
            return false;
        }
        // Hide keyboard when switch view
        GlobalUtil.forceHideKeyboard(sender);
        BaseFragment toFragment = null;
        // Only a Bundle is used as fragment arguments; any other viewData gives the factories
        // null.
        Bundle bundle = e.viewData instanceof Bundle ? ((Bundle)e.viewData) : null;
        boolean isAddToBackStack = true;
        if(bundle!=null) {
            // switchFragment reads this key to decide whether to clear the back stack first.
            bundle.putInt("intentSwitchAction", e.action);
        }
        switch (e.action) {
            case ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL:
                toFragment = ListPOChangeDetailAdmin.getInstance(bundle);
                isAddToBackStack = false;
                break;
            case ActionEventConstant.DELIVERY_ORDER_LIST_KHO:
                toFragment = ListOrderDriverAdmin.newInstance(bundle);
                break;
            case ActionEventConstant.GO_TO_LIST_PO_CHANGE_ADMIN:
                toFragment = ListPOChangeAdmin.getInstance(bundle);
                isAddToBackStack = false;
                break;
        }
        // An action code not listed above opens nothing and returns false.
        if(toFragment!=null){
            return switchFragment(sender, toFragment, isAddToBackStack);
        }else {
            return false;
        }
    }
}
