/*
 * Keeps the phone's latest signal level in one shared instance. startListenerSignal registers a
 * listener with the telephony service, whose callback overwrites signalLevel on each change.
 * stopListenerSignal unregisters that same listener object, and both calls fetch the service
 * through the application context held by GlobalInfo.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

/**
 * Theo doi cuong do song dien thoai khi ung dung dang hien thi.
 */
public class NetworkUtil {
	private static volatile NetworkUtil instance;
	private final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			signalLevel = signalStrength.getLevel();
		}
	};
	// muc song 0 (khong co) .. 4 (manh)
	private volatile int signalLevel = 0;

	public static NetworkUtil me() {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	private TelephonyManager telephonyManager() {
		return (TelephonyManager) GlobalInfo.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void startListenerSignal() {
		try {
			// Any exception is logged and swallowed, so signalLevel keeps its last value, which is
			// 0 if no update ever arrived.
			telephonyManager().listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
			MyLog.w("NetworkUtil", e.toString());
		}
	}

	public void stopListenerSignal() {
		try {
			telephonyManager().listen(listener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			MyLog.w("NetworkUtil", e.toString());
		}
	}
}
