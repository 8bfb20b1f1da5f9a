package com.seldatix.dmshyperion.dmscore.util;

import android.app.Activity;

/**
 * Bat loi chua xu ly cua ung dung: gui noi dung loi len server roi de trinh xu ly mac dinh
 * dong ung dung.
 */
public class VNMTraceUnexceptionLog implements Thread.UncaughtExceptionHandler {
	private final Activity activity;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public VNMTraceUnexceptionLog(Activity activity) {
		this.activity = activity;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// giu trinh xu ly goc, khong noi chuoi cac trinh cua tung man hinh
		this.defaultHandler = current instanceof VNMTraceUnexceptionLog ? ((VNMTraceUnexceptionLog) current).defaultHandler : current;
	}

	/**
	 * Noi dung loi: loai, thong bao va stack trace (ca nguyen nhan).
	 */
	public static String getReportFromThrowable(Throwable t) {
		return t == null ? "" : MyLog.printStackTrace(t);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ServerLogger.sendLog("UNCAUGHT_EXCEPTION", activity.getClass().getName() + " : " + getReportFromThrowable(ex), true, 0);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
