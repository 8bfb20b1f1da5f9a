package com.seldatix.dmshyperion.dmscore.view.listener;

import android.view.View;

/**
 * Nhan su kien tu cac dong cua bang va yeu cau load them du lieu (phan trang)
 */
public interface VinamilkTableListener {
	void handleVinamilkTableRowEvent(int action, View control, Object data);

	void handleVinamilkTableloadMore(View control, Object data);
}
