package com.seldatix.dmshyperion.checker.utils;

import android.annotation.SuppressLint;

import com.seldatix.dmshyperion.checker.global.GlobalInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar.getInstance and SimpleDateFormat here use the device's default time zone, so every
 * local midnight and day boundary follows that zone.
 */
public class DateUtils {
	public static final long SECOND = 1000;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOUR = 60 * MINUTE;
	public static final int TIME_INVALID = 0;
	public static final int TIME_VALID = 1;

	/** 1 phut tinh bang milisecond */
	public static final long ONE_MINUTE_IN_MILLIS = 60000;

	/**
	 * khoang cach thoi gian giua 2 diem routing (su dung cho viec tong hop tuyen va tao time lich su nhap diem routing)
	 * 15'
	 */
	public static final long DISTANCE_TIME_ROUTING = 15 * 60 * 1000;

	public static final String DATE_FORMAT_DEFAULT = "dd_MM_yyyy_HH_mm_ss";

	public static final String DATE_FORMAT_FILE_DEFAULT = "yyyy_MM_dd_HH_mm_ss";

	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

	public static final String DATE_FORMAT_ATTENDANCE = "yyyy-MM-dd HH:mm";

	public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";

	public static final String DATE_FORMAT_MONTH_YEAR = "yyyy-MM";

	public static final String DATE_FORMAT_FILE_EXPORT = "yyyyMMddHHmmss";

	public static final String DATE_FORMAT_HOUR_MINUTE = "HH:mm";

	public static final String DATE_STRING_DD_MM_YYYY = "dd/MM/yyyy";

	public static final String DATE_STRING_YYYY_MM_DD = "yyyy-MM-dd";

	public static final String FORMAT_DAY = "dd";

	public static final String FORMAT_MONTH_YEAR = "MM/yyyy";

	public static final String FORMAT_YEAR = "yyyy";

	public static final String FORMAT_MONTH = "MM";

	public static final String DATE_FORMAT_DATE_PAY_RECEIVED = "ddMMyy";

	public static final String DATE_TIME_FORMAT_VN = "dd/MM/yyyy HH:mm:ss";

	public static final String DATE_FORMAT_DATE_VN = "dd/MM/yyyy";

	public static final String DATE_FORMAT_YEAR_MONTH_DATE = "yyyy/MM/dd";

	public static final String DATE_TIME_FORMAT_TIME = "HH:mm:ss";

	// using to check with GMT+7
	public static final int GMT7Offset = 7 * 60 * 60 * 1000;

	public static final int RIGHT_TIME = 0;
	public static final int WRONG_DATE = 1;
	public static final int WRONG_TIME = 2;
	public static final int WRONG_TIME_BOOT_REASON = 3;
	public static final int TIME_NOT_CHECK = -1;
	public static final SimpleDateFormat defaultDateFormat_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final String defaultDateFormat_3 = new String("dd/MM/yyyy HH:mm");
	public static final SimpleDateFormat defaultSqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat defaultSqlFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat defaultHourMinute = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * lay thoi gian hien tai
	 *
	 * @return: String
	 */
	public static String now() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_NOW);
		return format.format(calendar.getTime());
	}

	public static String convertDateTimeWithFormat(Date mDate, String format) {
		String strDateTime = null;
		if (mDate != null) {
			// A null date gives null. A null or empty format falls back to yyyy-MM-dd HH:mm:ss.
			if (StringUtil.isNullOrEmpty(format)) {
				DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
				strDateTime = dateFormat.format(mDate);
			} else {
				DateFormat dateFormat = new SimpleDateFormat(format);
				strDateTime = dateFormat.format(mDate);
			}
		}
		return strDateTime;
	}

	/**
	 * Lay ngay va gio hien tai voi format
	 *
	 * @param: format : chuoi
	 * @return: chuoi
	 */
	public static String getCurrentDateTimeWithFormat(String strFormat) {
		Date date = new Date();
		DateFormat dateFormat;
		if (StringUtil.isNullOrEmpty(strFormat)) {
			dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
		} else {
			dateFormat = new SimpleDateFormat(strFormat);
		}
		return dateFormat.format(date);
	}

	/**
	 * Get current day of week
	 *
	 * @return: int (0=T2, 1=T3, 2=T4, 3=T5, 4=T6, 5=T7, 6=CN)
	 */
	public static int getCurrentDay() {
		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar c = Calendar.getInstance();
		// Reads from c, which also holds the current time; calendar is not read. DAY_OF_WEEK is
		// always 1..7, so -1 is never returned.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
		case Calendar.MONDAY:
			dayOfWeek = 0;
			break;
		case Calendar.TUESDAY:
			dayOfWeek = 1;
			break;
		case Calendar.WEDNESDAY:
			dayOfWeek = 2;
			break;
		case Calendar.THURSDAY:
			dayOfWeek = 3;
			break;
		case Calendar.FRIDAY:
			dayOfWeek = 4;
			break;
		case Calendar.SATURDAY:
			dayOfWeek = 5;
			break;
		case Calendar.SUNDAY:
			dayOfWeek = 6;
			break;
		default:
			dayOfWeek = -1;
		}
		return dayOfWeek;
	}

	/**
	 * convertDateTimeStringFromDateAndTime
	 *
	 * @param strDate
	 * @param strTime
	 * @return String
	 */
	public static String getDateTimeStringFromDateAndTime(String strDate, String strTime) {
		// strDate must be non-null and in dd/MM/yyyy order. strTime is expected as HH:mm, because
		// seconds are appended. "DD/MM/YYYY" with "HH:mm" becomes "YYYY-MM-DD HH:mm:00". With
		// fewer than three parts the date is left out and only the time is returned.
		String[] splitTmpDate = strDate.split("/");
		StringBuilder sb = new StringBuilder();
		if (splitTmpDate.length >= 3) {
			sb.append(splitTmpDate[2]);
			sb.append("-");
			sb.append(splitTmpDate[1]);
			sb.append("-");
			sb.append(splitTmpDate[0]);
			sb.append(" ");
		}
		if (StringUtil.isNullOrEmpty(strTime)) {
			sb.append("00:00");
		} else {
			sb.append(strTime);
		}
		sb.append(":00");
		return sb.toString().trim();
	}

	/** tinh so ngay difference giua 2 ngay, tinh ca ngay le */
	public static int getWorkingDaysBetweenTwoDates(Date startDate, Date endDate) {
		// Formatting and re-parsing with yyyyMMdd drops the time of day, so both ends sit at local
		// midnight and each daily step lands on the next midnight. If this fails, the original
		// times are kept.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		int result = 1;
		try {
			String strStartDate = dateFormat.format(startDate);
			String strEndDate = dateFormat.format(endDate);
			startDate = dateFormat.parse(strStartDate);
			endDate = dateFormat.parse(strEndDate);
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		// The arguments may come in either order. They are swapped so the count is never below 1.
		if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
			startCal.setTime(endDate);
			endCal.setTime(startDate);
		}
		if (startCal.getTimeInMillis() == endCal.getTimeInMillis()) {
			result = 1;
		} else {
			// Counts calendar days including both ends. Equal dates give 1, and Monday to
			// Wednesday gives 3, because result starts at 1 and gains one for each day stepped
			// until startCal reaches endCal. Weekends and holidays count like any other day.
			do {
				result++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
			} while (startCal.getTimeInMillis() < endCal.getTimeInMillis());
		}
		return result;
	}

	/**
	 * Get start time of month
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getStartTimeOfMonth(Date input) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
		try {
			// Formatting and then parsing with yyyy/MM keeps only the year and month, which gives
			// local midnight on day 1. Returns null on failure.
			return dateFormat.parse(dateFormat.format(input));
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
			return null;
		}
	}

	/**
	 * Get start time of day
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getStartTimeOfDay(Date input) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		try {
			// Same round trip with yyyy/MM/dd, giving local midnight of the same day. Returns null
			// on failure.
			return dateFormat.parse(dateFormat.format(input));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Compare from date with current date
	 *
	 * @return: int
	 */
	public static int isCompareWithToDate(String fromDate) {
		// Returns the sign of fromDate against today at day precision: negative if earlier,
		// positive if later. A parse failure also returns 0, the same result as today.
		int compare = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date d1 = dateFormat.parse(fromDate);
			Date d2 = dateFormat.parse(getCurrentDate());
			compare = d1.compareTo(d2);
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
		return compare;
	}

	public static boolean isSunday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SUNDAY;
	}

	/**
	 * lay nam tu ngay
	 *
	 * @param fromDate
	 * @return
	 */
	public static int getYear(Date fromDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fromDate);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * lay thang tu ngay
	 *
	 * @param fromDate
	 * @return
	 */
	public static int getMonth(Date fromDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fromDate);
		// The month is 0-based: January is 0.
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * lay ngay tu ngay
	 *
	 * @param fromDate
	 * @return
	 */
	public static int getDay(Date fromDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fromDate);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * bo phan milisecond trong string convert tu sql lite (xxxx-mm-dd
	 * hh:Mi:ss.mmm)
	 */
	public static String parseDateFromSqlLite(String strDate) {
		String res = "";
		if (!StringUtil.isNullOrEmpty(strDate)) {
			// Everything from the first dot onward is cut, so "yyyy-MM-dd HH:mm:ss.SSS" loses its
			// fraction. Null or empty input gives "".
			int posMiliSecond = strDate.indexOf(".");
			res = strDate;
			if (posMiliSecond > -1) {
				res = strDate.substring(0, posMiliSecond);
			}
		}
		return res;
	}

	/**
	 * convertFormatDate
	 *
	 * @param calendarDate
	 * @param fromFormatDate
	 * @param toFormatDate
	 * @return String
	 */
	public static String convertFormatDate(String calendarDate, String fromFormatDate, String toFormatDate) {
		SimpleDateFormat fromDateFormat = new SimpleDateFormat(fromFormatDate);
		SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormatDate);
		// On a parse failure the input is returned unchanged, still in its original format.
		String strResult = calendarDate;
		try {
			strResult = toDateFormat.format(fromDateFormat.parse(calendarDate));
		} catch (ParseException e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
		return strResult;
	}

	/**
	 * Lay ngay hien tai
	 *
	 * @return: String
	 */
	public static String getCurrentDate() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return defaultDateFormat.format(calendar.getTime());
	}

	/**
	 * Kiem tra timezone
	 *
	 * @return: true neu la GMT + 7
	 */
	public static boolean isGMT7TimeZone() {
		// The raw offset excludes daylight saving, so only the zone's standard offset is compared
		// with 7 hours (25,200,000 ms).
		return (GMT7Offset == TimeZone.getDefault().getRawOffset());
	}

	/**
	 * Lay time currently VN
	 *
	 * @return
	 */
	public static String nowVN() {
		return formatDate(Calendar.getInstance().getTime(), DATE_TIME_FORMAT_VN);
	}

	/**
	 * Format Date By SimpleDateFormat.format
	 *
	 * @param calendar
	 * @param formatDate
	 * @return String
	 */
	public static String formatDate(Date calendar, String formatDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		return sdf.format(calendar);
	}


	/**
	 * @param formatDate
	 * @return
	 */
	public static String formatNow(String formatDate) {
		return formatDate(Calendar.getInstance().getTime(), formatDate);
	}


	public static String getTomorrowDateTimeWithFormat(String strFormat) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adding to DAY_OF_MONTH rolls over into the next month or year at a month's end.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		date = calendar.getTime();
		DateFormat dateFormat;
		if (StringUtil.isNullOrEmpty(strFormat)) {
			dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
		} else {
			dateFormat = new SimpleDateFormat(strFormat);
		}
		return dateFormat.format(date);
	}

	/**
	 * get 4 month: from 2 months ago to next month
	 *
	 * @return
	 */
	public static ArrayList<String[]> get4Month() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM_yyyy");
		ArrayList<String[]> monthList = new ArrayList<String[]>();
		for (int i = -2; i <= 1; i++) {
			Calendar mCalendar = Calendar.getInstance();
			// Offsets -2..1 give four entries, each split into {MM, yyyy}. In January they are
			// November and December of the previous year, then January and February.
			mCalendar.add(Calendar.MONTH, i);
			// The day is set to 1 only after the month shift. Adding a month from the 31st first
			// clamps to the end of the shorter month, so the entry keeps the intended month.
			mCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
			Date date = mCalendar.getTime();
			String str = dateFormat.format(date);
			monthList.add(str.split("_"));
		}
		return monthList;
	}

	/**
	 * get 3 last month
	 *
	 * @return
	 */
	public static ArrayList<String[]> get3Month() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM_yyyy");
		ArrayList<String[]> monthList = new ArrayList<String[]>();
		for (int i = -2; i <= 0; i++) {
			Calendar mCalendar = Calendar.getInstance();
			// Same as get4Month, but with offsets -2..0, ending with the current month.
			mCalendar.add(Calendar.MONTH, i);
			mCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
			Date date = mCalendar.getTime();
			String str = dateFormat.format(date);
			monthList.add(str.split("_"));
		}
		return monthList;
	}

	/**
	 * lay ngay dau tien cua thang lech month thang, trong nam year
	 */
	public static Date getFirstDateOfOffsetMonthYear(int month, int year) {
		Calendar mCal = Calendar.getInstance();
		// Day 1 is set before the month offset, so adding months from the 29th to the 31st cannot
		// be clamped. The month is relative to the current one, but the year is then overwritten
		// with the given value. An offset that crosses a year boundary therefore still ends in the
		// given year.
		mCal.set(Calendar.DATE, 1);
		mCal.add(Calendar.MONTH, month);
		mCal.set(Calendar.YEAR, year);
		Date date = null;
		try {
			// The round trip through dd/MM/yyyy drops the time and leaves local midnight. The
			// result is null if parsing fails.
			String startDate = defaultDateFormat.format(mCal.getTime());
			date = defaultDateFormat.parse(startDate);
		} catch (Exception e) {
			MyLog.e("getFirstDateOfOffsetMonthYear", "fail", e);
		}
		return date;
	}

	/**
	 * lay ngay cuoi cua thang truoc
	 *
	 * @param format
	 *            : dinh dang ngay thang
	 * @param curentDate
	 *            : ngay hien tai
	 * @param numberPreviousMonth
	 *            : so luong thang truoc can xac dinh
	 * @return chuoi
	 */
	public static String getLastDateOfNumberPreviousMonthWithFormat(String format, Date curentDate,
			int numberPreviousMonth) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			// Months are added first so that getActualMaximum reads the length of the target
			// month. From 31 March with -1, the result is 28 or 29 February depending on the year.
			cal.add(Calendar.MONTH, numberPreviousMonth);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getLastDateOfNumberPreviousMonthWithFormat", "fail", e);
		}
		return result;
	}

	/**
	 * lay ngay dau tien cua thang truoc
	 *
	 * @param format
	 *            : dinh dang ngay thang
	 * @param curentDate
	 *            : ngay hien tai
	 * @return chuoi: ngay dau tien cua thang truoc
	 */
	public static String getFirstDateOfNumberPreviousMonthWithFormat(String format, Date curentDate,
			int numberPreviousMonth) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			cal.add(Calendar.MONTH, numberPreviousMonth);
			cal.set(Calendar.DATE, 1);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getFirstDateOfNumberPreviousMonthWithFormat", "fail", e);
		}
		return result;
	}

	/**
	 * tra ve chinh curentDate (ket qua format khong duoc su dung)
	 *
	 * @param format
	 * @param curentDate
	 * @param numberPreviousMonth
	 * @return
	 */
	public static Date parseDateFromString(String format, Date curentDate, int numberPreviousMonth) {
		Date result = curentDate;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			cal.add(Calendar.MONTH, numberPreviousMonth);
			cal.set(Calendar.DATE, 1);
			dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("parseDateFromString", "fail", e);
		}
		return result;
	}

	/**
	 * to lay ngay dau nam
	 *
	 * @param format
	 * @param curentDate
	 * @param numPreviousYear
	 * @return chuoi dinh dang bang [format]
	 */
	public static String getFirstDateOfYear(String format, Date curentDate, int numPreviousYear) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			// numPreviousYear is added, so a negative value moves back that many years.
			cal.add(Calendar.YEAR, numPreviousYear);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getFirstDateOfYear", "fail", e);
		}
		return result;
	}

	/**
	 * to lay ngay cuoi nam
	 *
	 * @param format
	 * @param curentDate
	 * @return chuoi dinh dang bang [format]
	 */
	public static String getLastDateOfYear(String format, Date curentDate) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			// 1 January, plus one year, minus one day gives 31 December of curentDate's year.
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.YEAR, 1);
			cal.add(Calendar.DATE, -1);

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getLastDateOfYear", "fail", e);
		}
		return result;
	}

	/**
	 * lay ngay dau tien cua quarter
	 *
	 * @param format
	 * @param curentDate
	 * @return chuoi dinh dang bang [format]
	 */
	public static String getFirstDateOfQuarter(String format, Date curentDate, int numberPreviousQuarter) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			// Shifts by whole quarters, then rounds down to the quarter's first month, as
			// getLastDateOfQuarter does: 15 May with -1 gives 1 January.
			cal.add(Calendar.MONTH, 3 * numberPreviousQuarter);
			cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getFirstDateOfQuarter", "fail", e);
		}
		return result;
	}

	/**
	 * lay ngay cuoi cung cua quarter
	 *
	 * @param format
	 * @param curentDate
	 * @return chuoi dinh dang bang [format]
	 */
	public static String getLastDateOfQuarter(String format, Date curentDate) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			int currentMonth = cal.get(Calendar.MONTH);
			// Rounds the 0-based month down to the first month of its quarter, so May (4) becomes
			// April (3). Then day 1, plus 3 months, minus 1 day gives the quarter's last day, 30
			// June.
			cal.set(Calendar.MONTH, (currentMonth / 3) * 3);
			// Day 1 is set before months are added, so a day such as the 31st cannot be clamped to
			// a shorter month.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 3);
			cal.add(Calendar.DATE, -1);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getLastDateOfQuarter", "fail", e);
		}
		return result;
	}

	/**
	 * lay ngay dau tien cua tuan
	 *
	 * @param format
	 * @param curentDate
	 * @return chuoi dinh dang bang [format]
	 */
	public static String getFirstDateOfWeek(String format, Date curentDate, int numberPreviousWeek) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			cal.add(Calendar.WEEK_OF_YEAR, numberPreviousWeek);
			int dOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Weeks start on Monday. DAY_OF_WEEK is 1 for Sunday, so it becomes 8 and Sunday is
			// treated as the last day of the week before it.
			if (dOfWeek == 1) {
				dOfWeek = 8;
			}
			// Moves back to Monday: Monday (2) moves 0 days, Wednesday (4) moves -2, Sunday (8)
			// moves -6. The time of day is kept.
			cal.add(Calendar.DATE, -dOfWeek + 2);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getFirstDateOfWeek", "fail", e);
		}
		return result;
	}

	/**
	 * lay ngay cuoi cung cua tuan
	 *
	 * @param format
	 * @param curentDate
	 * @return chuoi dinh dang bang [format]
	 */
	public static String getLastDateOfWeek(String format, Date curentDate) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			int dOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			if (dOfWeek == 1) {
				dOfWeek = 8;
			}
			// Moves forward to Sunday by 8 - dOfWeek days, so Monday (2) moves 6 days and Sunday
			// (8) moves 0.
			cal.add(Calendar.DATE, 7 - dOfWeek + 1);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getLastDateOfWeek", "fail", e);
		}
		return result;
	}

	/**
	 * to lay quarter: 1:1/1 -> 31/3, 2: 1/4 -> 30/6, 3: 1/7 -> 30/9 , 4
	 * : 1/10 -> 31/12
	 */
	public static int getQuarter(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// MONTH is 0-based, so months 0-2 map to quarter 1 and months 9-11 to quarter 4.
		return (cal.get(Calendar.MONTH) / 3) + 1;
	}

	public static int getWeekOfMonth(Date date) {
		Calendar cal;
		// Uses the locale from the app configuration, which sets the first day of the week and so
		// the week number. getWeekOfYear uses the default locale instead.
		cal = Calendar.getInstance(
				GlobalInfo.getInstance().getBaseContext().getResources().getConfiguration().locale);
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_MONTH);
	}

	public static int getWeekOfYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * lay ngay cach date numPreviousDay ngay
	 *
	 * @param format
	 * @param curentDate
	 * @param numPreviousDay
	 * @return
	 */
	public static String getOffsetDay(String format, Date curentDate, int numPreviousDay) {
		String result = null;
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			cal.setTime(curentDate);
			cal.add(Calendar.DAY_OF_MONTH, numPreviousDay);
			result = dateFormat.format(cal.getTime());
		} catch (Exception e) {
			MyLog.e("getOffsetDay", "fail", e);
		}
		return result;
	}

	/**
	 * convert string sang ngay thang
	 *
	 * @param stringDate
	 * @param format
	 * @return
	 */
	public static Date convertToDate(String stringDate, String format) {
		Date result = null;
		try {
			SimpleDateFormat dateFormat;
			if (StringUtil.isNullOrEmpty(format)) {
				dateFormat = defaultSqlFullDateFormat;
			} else {
				dateFormat = new SimpleDateFormat(format);
			}
			// A null or empty stringDate gives null without parsing. An empty format falls back to
			// yyyy-MM-dd HH:mm:ss.
			if (!StringUtil.isNullOrEmpty(stringDate))
				result = dateFormat.parse(stringDate);
		} catch (Exception e) {
			MyLog.e("convertToDate", "fail", e);
		}
		return result;
	}

	/**
	 * compare date with type compare
	 *
	 * @param date1
	 * @param date2
	 * @param typeCompare
	 *            : neu la milisecond thi = 1, neu la second thi = 1000, neu la
	 *            1 ngay = 1000 * 60 * 60 * 24
	 * @return <br>
	 *         -1 neu date1 nho hon date2. <br>
	 *         0 neu date1 bang date2. <br>
	 *         1 neu date1 lon hon date2.
	 */
	public static int compare(Date date1, Date date2, long typeCompare) {
		// A null date sorts after any non-null one, and two nulls compare equal.
		if (date1 != null && date2 == null) {
			return -1;
		} else if (date1 == null && date2 != null) {
			return 1;
		} else if (date1 == null && date2 == null) {
			return 0;
		} else {
			// chi xet theo don vi typeCompare
			long d1 = date1.getTime() / typeCompare;
			long d2 = date2.getTime() / typeCompare;
			if (d1 == d2) {
				return 0;
			} else if (d1 < d2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * convert string sang so milisecond
	 *
	 * @param stringDate
	 * @param format
	 * @return
	 */
	public static long getNumMilisecond(String stringDate, String format) {
		// Returns 0 on failure, which cannot be told apart from the epoch instant.
		long result = 0;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			final Date date = dateFormat.parse(stringDate);
			result = date.getTime();
		} catch (Exception e) {
			MyLog.w("getNumMilisecond", VNMTraceUnexceptionLog.getReportFromThrowable(e));
			result = 0;
		}
		return result;
	}
}
