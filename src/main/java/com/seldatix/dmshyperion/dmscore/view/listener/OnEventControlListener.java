package com.seldatix.dmshyperion.dmscore.view.listener;

import android.view.View;

/**
 * Nhan su kien tu cac control (menu bar, popup, dialog xac nhan...)
 */
public interface OnEventControlListener {
	void onEvent(int eventType, View control, Object data);
}
