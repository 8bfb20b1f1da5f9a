package com.seldatix.dmshyperion.dmscore.view.listener;

import android.view.View;

/**
 * Nhan su kien tren ban do (click marker, popup); tra ve view popup neu co
 */
public interface OnEventMapControlListener {
	View onEventMap(int eventType, View control, Object data);
}
