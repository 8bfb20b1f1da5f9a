package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	/**
	 * Đọc ảnh drawable theo tên, null nếu không có
	 */
	public static Bitmap getBitmap(String name) {
		int resId = AppInfo.getDrawableResourceID(name);
		if (resId == 0) {
			return null;
		}
		return BitmapFactory.decodeResource(AppInfo.appContext.getResources(), resId);
	}
}
