package com.jalrolix.maps.util;

import android.content.Context;
import android.util.Log;

/**
 * Thông tin dùng chung của bản đồ: khoá ứng dụng, context và kích thước màn hình. MapView gán các
 * giá trị này khi khởi tạo.
 */
public class AppInfo {
	private static final String TAG = "MapView";

	public static String appKey = "";
	public static String appId = "";
	public static Context appContext = null;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float screenDensity = 1f;

	/**
	 * Tỉ lệ mật độ điểm ảnh của màn hình
	 */
	public static float getScreenScale() {
		return screenDensity;
	}

	/**
	 * Tỉ lệ vẽ bản đồ: một tile 256 px được vẽ thành 256 * scale px khi hỗ trợ nhiều màn hình
	 */
	public static float getMapScreenScale() {
		return MapConfig.SUPPORT_MULTIPLE_SCREEN ? screenDensity : 1f;
	}

	public static String getMapPackageName() {
		return appContext.getPackageName();
	}

	/**
	 * Lấy id drawable theo tên, 0 nếu không có
	 */
	public static int getDrawableResourceID(String name) {
		return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
	}

	/**
	 * Lấy chuỗi theo tên, trả về giá trị mặc định nếu không có
	 */
	public static String getStringFromResource(String name, String defaultValue) {
		int resId = appContext.getResources().getIdentifier(name, "string", appContext.getPackageName());
		return resId == 0 ? defaultValue : appContext.getString(resId);
	}

	public static void logE(String message) {
		Log.e(TAG, message);
	}

	public static void logE(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
