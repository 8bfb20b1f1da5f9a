/*
 * Handles director-manager events: view events go to the TBHVModel singleton, inline or on an
 * AsyncTask worker that first stamps the event with a start time. Model results with code 200 are
 * posted to the UI thread of the sending activity or fragment. Other codes, a missing sender or a
 * dead request go to handleErrorModelEvent. Navigation knows a single action, GO_TO_REPORT_FAST.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.TBHVModel;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.supervisor.report.ReportDirectorManagerFastView;

public class DirectorManagerController extends AbstractController {

	/** Singleton */
	volatile static DirectorManagerController instance = null;

	/**
	 * Protected, so outside this package and its subclasses an instance is obtained only through
	 * getInstance.
	 */
	protected DirectorManagerController(){

	}

	/**
	 * Method to allow to instantiate an Controller class
	 * @return Singleton controller, instance of DirectorManagerController
	 */
	public static DirectorManagerController getInstance() {
		// The first call creates the shared instance; later calls return it.
		if (instance == null) {
			instance = new DirectorManagerController();
		}
		return instance;
	}

	@Override
	public void handleViewEvent(final ActionEvent e) {
		// True runs the model call on an AsyncTask worker thread; false runs it on the caller's
		// thread.
		if(e.isUsingAsyntask){
			new AsyncTask<Void, Void, Void>(){
				// SystemClock.elapsedRealtime() counts milliseconds since boot, sleep included, so
				// the stamp ignores wall-clock changes. It is set only on this asynchronous path
				// and before the model call, while the synchronous branch leaves
				// startTimeFromBootActive untouched.
				@Override
				protected Void doInBackground(Void... params) {
					//Input start time
					e.startTimeFromBootActive = SystemClock.elapsedRealtime();
					//Process event
					TBHVModel.getInstance().handleControllerEvent(DirectorManagerController.this, e);
					//Get sender
					GlobalBaseActivity sender;
					// An Activity sender must be a GlobalBaseActivity for the cast to succeed; a
					// detached fragment gives a null activity, and then nothing is registered.
					if(e.sender instanceof Activity){
						sender = (GlobalBaseActivity)e.sender;
					}else if(e.sender instanceof Fragment){
						sender = (GlobalBaseActivity)((Fragment)e.sender).getActivity();
					}else{
						sender = null;
					}
					//Add request
					if(e.request != null && sender!=null) {
						// Registration follows the model call, so only a request set on the event
						// by then is recorded.
						sender.addProcessingRequest(e.request, e.isBlockRequest);
					}
					return null;
				}
			}.execute();
		}else {
			//Process event
			TBHVModel.getInstance().handleControllerEvent(this, e);
		}
	}

	@Override
	public void handleModelEvent(final ModelEvent modelEvent) {
		if (modelEvent.getModelCode() == 200) {
			//When receive request process success
			final ActionEvent actionEvent = modelEvent.getActionEvent();
			HTTPRequest request = actionEvent.request;
			// No sender or a dead request goes to the error handler with the ModelEvent's
			// log-sending flag left as it was, unlike CheckerController, which clears it here.
			if (actionEvent.sender == null || (request != null && !request.isAlive())){
				handleErrorModelEvent(modelEvent);
			} else if(actionEvent.sender instanceof GlobalBaseActivity) {
				final GlobalBaseActivity sender = (GlobalBaseActivity)actionEvent.sender;
				// A result for a finished activity is dropped without reaching the error handler.
				if(sender == null || sender.isFinished){
					return;
				}
				sender.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because the activity may finish between posting and
						// running.
						if(sender!=null && !sender.isFinished) {
							sender.handleModelViewEvent(modelEvent);
						}
					}
				});
			} else if(actionEvent.sender instanceof BaseFragment) {
				final BaseFragment sender = (BaseFragment)actionEvent.sender;
				// Without a host activity there is no UI thread to post to, so the result is
				// dropped.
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

	@Override
	public void handleSwitchActivity(ActionEvent e) {
		// The switch has no cases, so every action leaves this call without effect.
		switch (e.action) {

		}
	}

	@Override
	public boolean handleSwitchFragment(ActionEvent e) {
		Activity sender = null;
		if(e.sender instanceof Activity){
			sender = (Activity) e.sender;
		}else if(e.sender instanceof Fragment){
			sender = ((Fragment) e.sender).getActivity();
		}
		// Returns false without switching when no host activity exists or it is finishing.
		if(sender==null || sender.isFinishing()){
			return false;
		}
		// Hide keyboard when switch view
		GlobalUtil.forceHideKeyboard(sender);
		BaseFragment toFragment = null;
		Bundle bundle = e.viewData instanceof Bundle ? ((Bundle)e.viewData) : null;
		boolean isAddToBackStack = true;
		if(bundle!=null) {
			// Stamps the action into the bundle handed to the fragment; non-Bundle view data gives
			// null and skips this.
			bundle.putInt("intentSwitchAction", e.action);
			int managerLevelBundle = bundle.getInt("managerLevel", 1);
		}
		// Only GO_TO_REPORT_FAST opens a fragment, ReportDirectorManagerFastView, with a
		// back-stack entry; every other action leaves toFragment null, and the method returns
		// false.
		switch (e.action) {
			case ActionEventConstant.GO_TO_REPORT_FAST:
				toFragment = ReportDirectorManagerFastView.getInstance(bundle);
				break;
		}
		if(toFragment!=null){
			// switchFragment's result is returned as is.
			return switchFragment(sender, toFragment, isAddToBackStack);
		}else {
			return false;
		}
	}
}
