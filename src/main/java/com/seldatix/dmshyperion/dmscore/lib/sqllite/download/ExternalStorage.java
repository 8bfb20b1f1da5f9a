package com.seldatix.dmshyperion.dmscore.lib.sqllite.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Cac thu muc du lieu cua ung dung tren bo nho ngoai (anh, CSDL, file cai dat, cache).
 */
public class ExternalStorage {
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DMSHyperion";
	public static final String ROOT_SDCARD_DIR = SDCARD_PATH + "/";

	private static File folder(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir;
	}

	private static File folder(String name) {
		return folder(new File(SDCARD_PATH), name);
	}

	/**
	 * Thu muc CSDL rieng cua ung dung.
	 */
	public static File getFileDBPath(Context context) {
		return folder(context.getFilesDir(), "database");
	}

	public static File getFileApkInstallPath(Context context) {
		return folder(context.getExternalFilesDir(null), "APK");
	}

	/**
	 * Thu muc anh chup (anh dong cua, anh trung bay...).
	 */
	public static String getTakenPhotoPath(Context context) {
		return folder(context.getExternalFilesDir(null), "TAKEN_PHOTO").getAbsolutePath();
	}

	/**
	 * Thu muc thu vien native tai ve cua ung dung; xoa de tai lai.
	 */
	public static void deleteNativeLibPath(Context context) {
		File dir = new File(context.getFilesDir(), "nativeLib");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}

	public static File getPathSynData() {
		return folder("SYNDATA");
	}

	public static File getImageCachePath() {
		return folder("IMAGE_CACHE");
	}

	public static File getMapCacheFolder() {
		return folder("MAP_CACHE");
	}

	public static File getProductFolder() {
		return folder("PRODUCTS");
	}

	/**
	 * Dung luong trong (MB) cua bo nho ngoai.
	 */
	public static long megabytesAvailableOnDisk() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}
}
