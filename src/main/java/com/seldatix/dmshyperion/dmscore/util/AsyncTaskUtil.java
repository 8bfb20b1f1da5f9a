package com.seldatix.dmshyperion.dmscore.util;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Thong tin cac AsyncTask cua ung dung.
 */
public class AsyncTaskUtil {

	/**
	 * So AsyncTask dang chay tren pool chung.
	 */
	public static int getNumAsyncTaskActive() {
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
			return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
		}
		return 0;
	}
}
