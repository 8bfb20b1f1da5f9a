package com.seldatix.dmshyperion.dmscore.controller;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

/**
 * Base of every controller: views send ActionEvents in, models send ModelEvents back, and the
 * controller opens the screen an action names.
 */
public abstract class AbstractController {

	public abstract void handleViewEvent(ActionEvent e);

	public abstract void handleModelEvent(ModelEvent modelEvent);

	public abstract void handleSwitchActivity(ActionEvent e);

	public abstract boolean handleSwitchFragment(ActionEvent e);

	/**
	 * Delivers an error to the view that sent the action, on the UI thread. The controller is
	 * recorded in the action so that the view can send it again (relogin). With no live view the
	 * error is only logged, unless log sending was turned off.
	 */
	public void handleErrorModelEvent(final ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		if (e == null) {
			return;
		}
		e.controller = this;
		if (e.sender instanceof GlobalBaseActivity) {
			final GlobalBaseActivity sender = (GlobalBaseActivity) e.sender;
			if (!sender.isFinished) {
				sender.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!sender.isFinished) {
							sender.handleErrorModelViewEvent(modelEvent);
						}
					}
				});
				return;
			}
		} else if (e.sender instanceof BaseFragment) {
			final BaseFragment sender = (BaseFragment) e.sender;
			if (sender.getActivity() != null && !sender.isFinished) {
				sender.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sender.getActivity() != null && !sender.isFinished) {
							sender.handleErrorModelViewEvent(modelEvent);
						}
					}
				});
				return;
			}
		}
		if (modelEvent.isSendLog()) {
			ServerLogger.sendLog("MODEL_ERROR", String.format("Controller: %s || Action: %s || ModelCode: %s || Message: %s",
					getClass().getName(), e.action, modelEvent.getModelCode(), modelEvent.getModelMessage()), 2);
		}
	}

	/**
	 * Shows the fragment in the activity's fragment_container, on top of the current screen: the
	 * back stack keeps the screen that opened it, so Back and a screen's own popBackStack return to
	 * it, whatever addToBackStack says (the callers give false to menu screens and to screens opened
	 * from others alike). The menu's home (HOME) starts the back stack anew: the home screens pop
	 * the stack as they open when it holds more than one entry, which would take the home itself
	 * off. The back stack entry is named after the fragment's class and the tag stack of GlobalInfo
	 * follows the back stack.
	 */
	public boolean switchFragment(Activity activity, BaseFragment fragment, boolean addToBackStack) {
		if (activity == null || activity.isFinishing() || fragment == null) {
			return false;
		}
		FragmentManager fm = activity.getFragmentManager();
		String tag = fragment.getTAG();
		if (fragment.getArguments() != null
				&& fragment.getArguments().getInt("intentSwitchAction") == ActionEventConstant.HOME) {
			for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
				GlobalInfo.getInstance().popCurrentTag();
			}
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, fragment, tag);
		ft.addToBackStack(fragment.getClass().getName());
		ft.commitAllowingStateLoss();
		GlobalInfo.getInstance().pushCurrentTag(tag);
		return true;
	}
}
