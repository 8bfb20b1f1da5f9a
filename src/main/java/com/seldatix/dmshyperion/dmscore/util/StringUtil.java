package com.seldatix.dmshyperion.dmscore.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Xu ly chuoi: tai nguyen chuoi, doc so tu chuoi, dinh dang so (phan nghin ',' thap phan '.'),
 * ngay thang, ma bam.
 */
public class StringUtil {
	// dinh dang ngay mac dinh khi nguoi dung nhap
	private static final String DATE_FORMAT_DEFAULT = "dd/MM/yyyy";
	private static final DecimalFormatSymbols NUMBER_SYMBOLS = new DecimalFormatSymbols(Locale.US);

	/**
	 * Chuoi tai nguyen; co tham so thi dinh dang theo %s, %d...
	 */
	public static String getString(int id, Object... args) {
		String text = GlobalInfo.getInstance().getAppContext().getResources().getString(id);
		return args == null || args.length == 0 ? text : String.format(text, args);
	}

	/**
	 * Chuoi tai nguyen voi cac cho %s lan luot thay bang params.
	 */
	public static String getStringAndReplace(int id, String... params) {
		String text = getString(id);
		for (String param : params) {
			int index = text.indexOf("%s");
			if (index < 0) {
				break;
			}
			text = text.substring(0, index) + param + text.substring(index + 2);
		}
		return text;
	}

	public static boolean isNullOrEmpty(CharSequence text) {
		return text == null || text.toString().trim().length() == 0;
	}

	public static boolean isNullOrEmpty(Date date) {
		return date == null;
	}

	/**
	 * Gia tri dang chuoi cua mot o du lieu; null giu nguyen la null.
	 */
	public static String toString(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Bo dau phan nghin (',') cua chuoi so.
	 */
	private static String clearNumberFormat(String text) {
		return text == null ? null : text.trim().replace(",", "");
	}

	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * So nguyen tu chuoi; chuoi so thap phan ("12.0") lay phan nguyen, chuoi sai tra ve 0.
	 */
	public static int parseInt(String text) {
		return (int) parseLong(text);
	}

	public static long parseLong(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return (long) parseDouble(text);
		}
	}

	/**
	 * So tu chuoi da dinh dang (vi du "1,234,567.5").
	 */
	public static double parseDoubleClearNumberFormat(String text) {
		return parseDouble(clearNumberFormat(text));
	}

	public static double parseDoubleStr(String text) {
		return parseDoubleClearNumberFormat(text);
	}

	/**
	 * So luong nhap dang "a/b" hoac so co dau phan nghin: bo cac ky tu '/' va ','.
	 */
	public static long getQuantityEscapeSplash(String text) {
		if (isNullOrEmpty(text)) {
			return 0;
		}
		return parseLong(clearNumberFormat(text).replace("/", ""));
	}

	/**
	 * Lam tron tien khuyen mai / chiet khau den dong.
	 */
	public static double roundPromotion(double value) {
		return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).doubleValue();
	}

	public static String formatNumber(long value) {
		return new DecimalFormat("#,###", NUMBER_SYMBOLS).format(value);
	}

	/**
	 * Dinh dang so: 1234567.5 thanh "1,234,567.5", toi da 2 chu so le.
	 */
	public static String formatNumber(double value) {
		return new DecimalFormat("#,##0.##", NUMBER_SYMBOLS).format(value);
	}

	/**
	 * Dinh dang theo mau voi dau thap phan '.' va khong co dau phan nghin, vi du ("#.##", 1.005)
	 * thanh "1.01" (lam tron nua len).
	 */
	public static String decimalFormatSymbols(String pattern, double value) {
		DecimalFormat format = new DecimalFormat(pattern, NUMBER_SYMBOLS);
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setGroupingUsed(false);
		return format.format(BigDecimal.valueOf(value));
	}

	public static void display(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void display(TextView view, CharSequence text) {
		view.setText(text);
	}

	public static void displayPercent(TextView view, double value) {
		view.setText(formatNumber(value) + "%");
	}

	/**
	 * Chuoi chi so tren, co mau.
	 */
	public static CharSequence superScript(String text, int color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new SuperscriptSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new RelativeSizeSpan(0.7f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Chuoi thanh ngay theo dinh dang (rong thi dd/MM/yyyy); sai dinh dang tra ve null.
	 */
	public static Date stringToDate(String text, String format) {
		if (isNullOrEmpty(text)) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(isNullOrEmpty(format) ? DATE_FORMAT_DEFAULT : format);
			sdf.setLenient(false);
			return sdf.parse(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Ngay thanh chuoi theo dinh dang (rong thi dd/MM/yyyy); ngay null tra ve "".
	 */
	public static String dateToString(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(isNullOrEmpty(format) ? DATE_FORMAT_DEFAULT : format).format(date);
	}

	private static String hash(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			MyLog.e("hash", algorithm, e);
			return "";
		}
	}

	public static String md5(String text) {
		return hash("MD5", text == null ? "" : text);
	}

	/**
	 * Ma bam mat khau: SHA-256 (hex) cua mat khau noi voi salt (ten dang nhap).
	 */
	public static String generateHash(String password, String salt) {
		return hash("SHA-256", (password == null ? "" : password) + (salt == null ? "" : salt));
	}

	/**
	 * Bo dau tieng Viet: "Đường Lê Lợi" thanh "Duong Le Loi".
	 */
	public static String getEngStringFromUnicodeString(String text) {
		if (text == null) {
			return null;
		}
		String normalized = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return normalized.replace('đ', 'd').replace('Đ', 'D');
	}

	/**
	 * Mat khau phai co ca chu va so.
	 */
	public static boolean checkPolicyPassword(String password) {
		return password != null && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}
}
