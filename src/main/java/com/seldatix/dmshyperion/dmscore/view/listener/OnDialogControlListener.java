package com.seldatix.dmshyperion.dmscore.view.listener;

/**
 * Nhan su kien tu cac dialog
 */
public interface OnDialogControlListener {
	void onDialogListener(int eventType, int code, Object data);
}
