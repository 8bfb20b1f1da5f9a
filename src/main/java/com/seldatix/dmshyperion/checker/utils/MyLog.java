/*
 * Thin wrappers over android.util.Log at warning and error level. The tag, message and throwable
 * are passed through unchanged.
 */
package com.seldatix.dmshyperion.checker.utils;

import android.util.Log;

/**
 * Ghi log ra logcat
 */
public class MyLog {

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
