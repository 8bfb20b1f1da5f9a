/*
 * Holds process-wide timeouts in milliseconds as mutable statics, each with a getter and a setter.
 * HttpAsyncTask and DownloadFile read them when a request is built, so a setter affects only
 * requests created afterwards. The setters store any int unchecked.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

/**
 * Thoi gian cho (ms) cua cac loai request; server co the doi qua ap_param.
 */
public class NetworkTimeout {
	/**
	 * 30000 ms is 30 seconds, the default connect timeout for HttpAsyncTask.
	 */
	private static int CONNECT_TIME_OUT = 30000;
	/**
	 * 120000 ms is 2 minutes, the default read timeout for HttpAsyncTask.
	 */
	private static int READ_TIME_OUT = 120000;
	/**
	 * 240000 ms is 4 minutes.
	 */
	private static int READ_TIME_OUT_SYNDATA = 240000;
	private static int CONNECT_TIME_OUT_LOGIN = 30000;
	private static int READ_TIME_OUT_LOGIN = 30000;
	/**
	 * 480000 ms is 8 minutes; DownloadFile uses it as its connect timeout.
	 */
	private static int CONNECT_TIME_OUT_DOWNLOAD_FILE = 480000;
	/**
	 * 1800000 ms is 30 minutes; DownloadFile uses it as its read timeout.
	 */
	private static int READ_TIME_OUT_DOWNLOAD_FILE = 1800000;

	public static int getCONNECT_TIME_OUT() {
		return CONNECT_TIME_OUT;
	}

	public static void setCONNECT_TIME_OUT(int value) {
		CONNECT_TIME_OUT = value;
	}

	public static int getREAD_TIME_OUT() {
		return READ_TIME_OUT;
	}

	public static void setREAD_TIME_OUT(int value) {
		READ_TIME_OUT = value;
	}

	public static int getREAD_TIME_OUT_SYNDATA() {
		return READ_TIME_OUT_SYNDATA;
	}

	public static void setREAD_TIME_OUT_SYNDATA(int value) {
		READ_TIME_OUT_SYNDATA = value;
	}

	public static int getCONNECT_TIME_OUT_LOGIN() {
		return CONNECT_TIME_OUT_LOGIN;
	}

	public static void setCONNECT_TIME_OUT_LOGIN(int value) {
		CONNECT_TIME_OUT_LOGIN = value;
	}

	public static int getREAD_TIME_OUT_LOGIN() {
		return READ_TIME_OUT_LOGIN;
	}

	public static void setREAD_TIME_OUT_LOGIN(int value) {
		READ_TIME_OUT_LOGIN = value;
	}

	public static int getCONNECT_TIME_OUT_DOWNLOAD_FILE() {
		return CONNECT_TIME_OUT_DOWNLOAD_FILE;
	}

	public static void setCONNECT_TIME_OUT_DOWNLOAD_FILE(int value) {
		CONNECT_TIME_OUT_DOWNLOAD_FILE = value;
	}

	public static int getREAD_TIME_OUT_DOWNLOAD_FILE() {
		return READ_TIME_OUT_DOWNLOAD_FILE;
	}

	public static void setREAD_TIME_OUT_DOWNLOAD_FILE(int value) {
		READ_TIME_OUT_DOWNLOAD_FILE = value;
	}
}
