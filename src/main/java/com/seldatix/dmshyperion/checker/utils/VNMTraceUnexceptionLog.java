package com.seldatix.dmshyperion.checker.utils;

import android.util.Log;

/**
 * Noi dung loi de ghi log
 */
public class VNMTraceUnexceptionLog {

	public static String getReportFromThrowable(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
