package com.seldatix.dmshyperion.checker.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;

import java.text.Normalizer;

public class Common {

	/**
	 * Hien hop thoai; nut nao co nhan rong thi khong hien.
	 */
	public static void showAlertDialog(Context context, String message, String title, String neutral,
									   String negative, String positive, final MyListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		if (!StringUtil.isNullOrEmpty(positive)) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.functionPositive();
				}
			});
		}
		if (!StringUtil.isNullOrEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.functionNegative();
				}
			});
		}
		if (!StringUtil.isNullOrEmpty(neutral)) {
			builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.functionNeutral();
				}
			});
		}
		builder.create().show();
	}

	public static void showProgressDialog(ProgressDialog progressDialog, String title, String message) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public static void FinishProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Bo dau tieng Viet, vd: "Tạp hóa Đông" -> "Tap hoa Dong"
	 */
	public static String deAccent(String str) {
		if (str == null) {
			return "";
		}
		String nfd = Normalizer.normalize(str, Normalizer.Form.NFD);
		return nfd.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace('đ', 'd').replace('Đ', 'D');
	}

	/**
	 * Metres from the fix to the point lat, lng. Without a fix, or when lat or lng is null or not
	 * numeric, the point counts as out of reach (infinitely far).
	 */
	public static float distanceTo(Location from, String lat, String lng) {
		Location to = new Location("");
		try {
			to.setLatitude(Double.parseDouble(lat));
			to.setLongitude(Double.parseDouble(lng));
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
			return Float.POSITIVE_INFINITY;
		}
		return from != null ? from.distanceTo(to) : Float.POSITIVE_INFINITY;
	}
}
