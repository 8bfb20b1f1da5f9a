package com.seldatix.dmshyperion.checker.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

public class StringUtil {

	/**
	 * Chuoi null hoac rong
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Gia tri dang chuoi, null tra ve chuoi rong
	 */
	public static String toString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/**
	 * Noi dung loi kem stack trace de ghi log
	 */
	public static String getExceptionMessage(Exception ex) {
		if (ex == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Dinh dang so co dau phan cach hang nghin, vd: "1234567.5" -> "1,234,567.5".
	 * Chuoi khong phai so duoc tra ve nguyen ven.
	 */
	public static String formatDoubleString(String value) {
		try {
			return new DecimalFormat("#,##0.##").format(Double.parseDouble(value));
		} catch (Exception ex) {
			return value;
		}
	}
}
