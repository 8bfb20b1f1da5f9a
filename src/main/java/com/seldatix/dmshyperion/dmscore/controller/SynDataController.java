/*
 * Passes sync-data view events to the SynDataModelService singleton, either directly or in an
 * AsyncTask that afterwards registers the event's HTTP request with the sender's
 * GlobalBaseActivity. A model result coded 200 is posted on the UI thread to the sending activity
 * or fragment while it is still active. The controller opens no screens: both switch handlers do
 * nothing.
 */
package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.model.SynDataModelService;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

public class SynDataController extends AbstractController {
	/**
	 * Shared controller, created on the first getInstance call; volatile so an assignment made on
	 * one thread is seen by others.
	 */
	static volatile SynDataController instance;

	protected SynDataController() {
		super();
	}

	public static SynDataController getInstance() {
		if (instance == null) {
			instance = new SynDataController();
		}
		return instance;
	}

	/**
	 * No fragments are opened for sync events, so the method always returns false.
	 */
	@Override
	public boolean handleSwitchFragment(ActionEvent e) {
		return false;
	}

	@Override
	public void handleSwitchActivity(ActionEvent e) {

	}
	

	/**
	 * Dispatches to SynDataModelService in the same two ways as the supervisor controller. The
	 * request is registered with the activity only on the AsyncTask path, after the model call
	 * returns.
	 */
	@Override
	public void handleViewEvent(final ActionEvent e) {
		if (e.isUsingAsyntask) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// process in asyntask
					SynDataModelService.getInstance().handleControllerEvent(SynDataController.this, e);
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
			SynDataModelService.getInstance().handleControllerEvent(this, e);
		}
	}
	
	@Override
	public void handleModelEvent(final ModelEvent modelEvent) {
		// Only code 200 is acted on. For any other code this method does nothing, while a stale
		// sender below is passed to handleErrorModelEvent.
		if (modelEvent.getModelCode() == 200) {

			final ActionEvent actionEvent = modelEvent.getActionEvent();

			HTTPRequest httpRequest = actionEvent.request;

			// kiểm tra, nếu class gọi service đã không còn active thì không xử
			// lý nữa
			if (actionEvent.sender == null || (httpRequest != null && !httpRequest.isAlive())) {
				// A missing sender or a request that is no longer alive takes the error path with
				// log sending switched off.
				modelEvent.setIsSendLog(false);
				handleErrorModelEvent(modelEvent);
				return;
			}

			if (actionEvent.sender instanceof GlobalBaseActivity) {
				final GlobalBaseActivity sender = (GlobalBaseActivity) actionEvent.sender;
				if (sender != null && !sender.isFinished) {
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
		} 
	}
	
	/**
	 * Adds no behaviour and delegates straight to AbstractController's error handling.
	 */
	@Override
	public void handleErrorModelEvent(ModelEvent modelEvent) {
		super.handleErrorModelEvent(modelEvent);
	}
	


}
