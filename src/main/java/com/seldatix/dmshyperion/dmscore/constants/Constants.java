package com.seldatix.dmshyperion.dmscore.constants;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

public class Constants {
	// thoi gian cho ket noi / doc du lieu (ms) cua cac request goi truc tiep
	public static final int TIMEOUT_TIME = 30000;
	public static final String MESSAGE_ERROR_COMMON = "Có lỗi xảy ra, vui lòng thử lại!";

	/**
	 * Ma tuyen theo thu trong tuan, thu 2 dau tien (T2 ... CN).
	 */
	public static String[] getDayLine() {
		return new String[] { StringUtil.getString(R.string.TEXT_MONDAY_), StringUtil.getString(R.string.TEXT_TUESDAY_),
				StringUtil.getString(R.string.TEXT_WEDNESDAY_), StringUtil.getString(R.string.TEXT_THUSDAY_),
				StringUtil.getString(R.string.TEXT_FRIDAY_), StringUtil.getString(R.string.TEXT_SATURDAY_),
				StringUtil.getString(R.string.TEXT_SUNDAY_) };
	}

	/**
	 * Ma ngay hom nay theo thu, cung thu tu voi getDayLine.
	 */
	public static String[] getToday() {
		return getDayLine();
	}

	/**
	 * Lua chon tuyen: ten cac thu (cung thu tu voi getDayLine) va cuoi cung la "Tat ca".
	 */
	public static String[] getArrayLineChoose() {
		return new String[] { StringUtil.getString(R.string.TEXT_MONDAY), StringUtil.getString(R.string.TEXT_TUESDAY),
				StringUtil.getString(R.string.TEXT_WEDNESDAY), StringUtil.getString(R.string.TEXT_THURSDAY),
				StringUtil.getString(R.string.TEXT_FRIDAY), StringUtil.getString(R.string.TEXT_SATURDAY),
				StringUtil.getString(R.string.TEXT_SUNDAY), StringUtil.getString(R.string.TEXT_ALL) };
	}
}
