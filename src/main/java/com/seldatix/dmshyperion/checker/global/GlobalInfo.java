package com.seldatix.dmshyperion.checker.global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application cua module checker. Thong tin dang nhap nam trong SharedPreferences "AMSTHS_PRE"
 * (staffId, staff, pass, imageCount, distance...), ghi khi dang nhap (CustomerMainActivity.start).
 */
public class GlobalInfo extends com.seldatix.dmshyperion.dmsmt.global.GlobalInfo {

	private static volatile GlobalInfo instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GlobalInfo getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * Nhan vien dang nhap, 0 khi chua dang nhap
	 */
	public long getStaffId() {
		try {
			return Long.parseLong(getstaffidafterlogin(this));
		} catch (Exception e) {
			return 0;
		}
	}

	private static String getPre(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	public static String getstaffidafterlogin(Context context) {
		return getPre(context, "staffId");
	}

	public static String getnameafterlogin(Context context) {
		return getPre(context, "staff");
	}

	public static String getPasswordAfterLogin(Context context) {
		return getPre(context, "pass");
	}

	public static String getDeviceName(Context context) {
		return getPre(context, "device_name");
	}

	public static String getIsDebug(Context context) {
		return getPre(context, "isdebug");
	}

	/**
	 * So hinh chup moi trung bay, mac dinh 1
	 */
	public static int getImageCountAfterLogin(Context context) {
		try {
			return Integer.parseInt(getPre(context, "imageCount"));
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Khoang cach cho phep toi cua hang (m), mac dinh 200
	 */
	public static long getDistanceAfterLogin(Context context) {
		try {
			return Long.parseLong(getPre(context, "distance"));
		} catch (Exception e) {
			return 200;
		}
	}
}
