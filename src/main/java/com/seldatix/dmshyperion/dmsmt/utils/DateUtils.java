package com.seldatix.dmshyperion.dmsmt.utils;

import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static final String DATE_FORMAT_DATE_VN = "dd/MM/yyyy";
    public static final String DATE_FORMAT_HOUR_MINUTE = "HH:mm";
    public static final String DATE_FORMAT_FILE_EXPORT = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_DEFAULT = "dd_MM_yyyy_HH_mm_ss";
    public static final String DATE_FORMAT_FILE_DEFAULT = "yyyy_MM_dd_HH_mm_ss";
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_ATTENDANCE = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DATE_PAY_RECEIVED = "ddMMyy";
    public static final String DATE_FORMAT_MONTH_YEAR = "yyyy-MM";
    public static final String DATE_FORMAT_YEAR_MONTH_DATE = "yyyy/MM/dd";
    public static final String DATE_TIME_FORMAT_VN = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_TIME_FORMAT_TIME = "HH:mm:ss";
    public final static String DATE_STRING_YYYY_MM_DD = "yyyy-MM-dd";
    public final static String DATE_STRING_DD_MM_YYYY = "dd/MM/yyyy";
    public static final SimpleDateFormat defaultDateFormat_2 = new SimpleDateFormat(DATE_FORMAT_NOW);
    public static final String defaultDateFormat_3 = new String("dd/MM/yyyy HH:mm");
    public static final SimpleDateFormat defaultSqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat defaultSqlFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat defaultHourMinute = new SimpleDateFormat(DATE_FORMAT_HOUR_MINUTE);
    public static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat(DATE_FORMAT_DATE_VN);
    public static final String FORMAT_YEAR = "yyyy";
    public static final String FORMAT_MONTH = "MM";
    public static final String FORMAT_MONTH_YEAR = "MM/yyyy";
    public static final String FORMAT_DAY = "dd";
    public static final int GMT7Offset = 25200000;

    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long ONE_MINUTE_IN_MILLIS = 60000L;

    public static final int TIME_INVALID = 0;
    public static final int TIME_VALID = 1;
    public static final int TIME_NOT_CHECK = -1;
    public static final long DISTANCE_TIME_ROUTING = 900000;

    public static final int RIGHT_TIME = 0;
    public static final int WRONG_DATE = 1;
    public static final int WRONG_TIME = 2;
    public static final int WRONG_TIME_BOOT_REASON = 3;

    /**
     * lay ra fomat ngay thang yyyy-MM-dd HH:mm:ss
     */
    public static String now() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * Convert mot dang Time sang dang String voi format strFormat (mac dinh DATE_FORMAT_NOW)
     */
    public static String convertDateTimeWithFormat(Date date, String strFormat) {
        // A null date gives null. An empty format falls back to yyyy-MM-dd HH:mm:ss.
        String strDateTime = null;
        if (date != null) {
            if (StringUtil.isNullOrEmpty(strFormat)) {
                strFormat = DATE_FORMAT_NOW;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormat);
            strDateTime = simpleDateFormat.format(date);
        }
        return strDateTime;
    }

    /**
     * get current datetime with format
     *
     * @param strFormat
     * @return
     */
    public static String getCurrentDateTimeWithFormat(String strFormat) {
        Date date = new Date();
        // The fallback here is dd_MM_yyyy_HH_mm_ss, not the yyyy-MM-dd HH:mm:ss used by
        // convertDateTimeWithFormat.
        if (StringUtil.isNullOrEmpty(strFormat)) {
            strFormat = DATE_FORMAT_DEFAULT;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
        return dateFormat.format(date);
    }

    /**
     * get current day
     *
     * @return
     */
    public static int getCurrentDay() {
        int day = -1;
        Date today = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Maps the week to a Monday-first index: Monday is 0 and Sunday is 6.
        int nDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (nDay) {
            case Calendar.SUNDAY:
                day = 6;
                break;
            case Calendar.MONDAY:
                day = 0;
                break;
            case Calendar.TUESDAY:
                day = 1;
                break;
            case Calendar.WEDNESDAY:
                day = 2;
                break;
            case Calendar.THURSDAY:
                day = 3;
                break;
            case Calendar.FRIDAY:
                day = 4;
                break;
            case Calendar.SATURDAY:
                day = 5;
                break;
        }
        return day;
    }

    /**
     * Convert date and time
     *
     * @param strDate
     * @param strTime
     * @return
     */
    public static String getDateTimeStringFromDateAndTime(String strDate,
                                                          String strTime) {
        // strDate must not be null and is read as dd/MM/yyyy. strTime is expected as HH:mm,
        // because ":00" is always appended. For example, "16/10/2012" and "11:35" give "2012-10-16
        // 11:35:00". With fewer than three date parts, only the time is returned, for example
        // "00:00:00".
        String[] arrs = strDate.split("/");
        StringBuilder defaultTimeDate = new StringBuilder();
        if (arrs.length >= 3) {
            defaultTimeDate.append(arrs[2]).append("-").append(arrs[1]).append("-").append(arrs[0]).append(" ");
        }
        if (StringUtil.isNullOrEmpty(strTime)) {
            defaultTimeDate.append("00:00");
        } else {
            defaultTimeDate.append(strTime);
        }
        defaultTimeDate.append(":00");
        return defaultTimeDate.toString().trim();
    }

    /**
     * Count the days between two dates, both ends included
     *
     * @param fromDate, toDate
     * @return
     */
    public static int getWorkingDaysBetweenTwoDates(Date fromDate, Date toDate) {
        // Round-tripping through "yyyyMMdd" drops the time of day, so two times on the same day
        // compare equal. If that fails, the dates keep their time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            fromDate = simpleDateFormat.parse(simpleDateFormat.format(fromDate));
            toDate = simpleDateFormat.parse(simpleDateFormat.format(toDate));
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(fromDate);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(toDate);

        // Reversed arguments are swapped, so the count never goes below 1.
        if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
            startCal.setTime(toDate);
            endCal.setTime(fromDate);
        }
        if (startCal.getTimeInMillis() == endCal.getTimeInMillis()) {
            return 1;
        }

        // Both ends are counted, and every calendar day counts, weekends included. For example,
        // Monday to Wednesday steps through Tuesday (2) and Wednesday (3) and returns 3.
        int workDays = 1;

        do {
            startCal.add(Calendar.DAY_OF_MONTH, 1);
            workDays++;
        } while (startCal.getTimeInMillis() < endCal.getTimeInMillis());

        return workDays;
    }

    /**
     * Lay ngay bat dang cua moth thang
     *
     * @param date
     * @return
     */
    public static Date getStartTimeOfMonth(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");
        try {
            // Round-tripping through "yyyy/MM" keeps only year and month, giving the first day of
            // the month at midnight local time. Returns null on failure.
            date = simpleDateFormat.parse(simpleDateFormat.format(date));
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
            return null;
        }
        return date;
    }


    /**
     * @param date
     * @return
     * @description: Lay ra thoi diem bat dau cua 1 ngay
     */
    public static Date getStartTimeOfDay(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            // Round-tripping through "yyyy/MM/dd" gives local midnight of the same day. Returns
            // null on failure.
            date = simpleDateFormat.parse(simpleDateFormat.format(date));
        } catch (Exception ex) {
            //neu loi thi date se = null
            return null;
        }
        return date;
    }

    /**
     * neu duoc gui vao lon hon ngay toDay thi return ve la 1
     * equal ve la 0
     * nho hon la -1
     *
     * @param strDay
     * @return
     */
    public static int isCompareWithToDate(String strDay) {
        SimpleDateFormat userFormat = new SimpleDateFormat(DATE_FORMAT_DATE_VN);
        Date toDateInput = null;
        Date toDay = null;
        int res = 0;
        try {
            toDateInput = userFormat.parse(strDay);
            // Both sides are parsed with dd/MM/yyyy, so only the calendar day is compared.
            // Date.compareTo gives -1, 0 or 1.
            toDay = userFormat.parse(getCurrentDate());
            res = toDateInput.compareTo(toDay);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }
        // A parse failure also returns 0, which cannot be told apart from "same day as today".
        return res;
    }

    //Kiem tra ngay nay la chu nhat
    public static boolean isSunday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        } else {
            return false;
        }
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The month is zero-based, so January is 0 and December is 11.
        return c.get(Calendar.MONTH);
    }

    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DATE);
    }

    /**
     * exp:
     * input: 2012-10-16 11:35:54.998
     * ouput:	2012-10-16 11:35:54
     * Parse DateTime trong SQLite, bo noi phan dang sau phat
     * voi time format nhu sau: 2012-10-16 11:35:54.998
     *
     * @param dateSql
     * @return
     */
    public static String parseDateFromSqlLite(String dateSql) {
        if (!StringUtil.isNullOrEmpty(dateSql)) {
            // Only the part before the first '.' is kept, so "2012-10-16 11:35:54.998" becomes
            // "2012-10-16 11:35:54". Null or empty input gives "".
            int index = dateSql.indexOf(".");
            if (index > -1) {
                dateSql = dateSql.substring(0, index);
            }
        } else {
            dateSql = "";
        }
        return dateSql;
    }

    /**
     * get date by formatDate
     *
     * @param dataInit
     * @param fromFormat
     * @param toFormat
     * @return
     */
    public static String convertFormatDate(String dataInit, String fromFormat,
                                           String toFormat) {
        SimpleDateFormat date = new SimpleDateFormat(fromFormat);
        SimpleDateFormat dateFormat = new SimpleDateFormat(toFormat);
        try {
            // If dataInit does not match fromFormat, it is returned unchanged.
            dataInit = dateFormat.format(date.parse(dataInit));
        } catch (ParseException e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
        return dataInit;
    }

    /**
     * Get date now
     * DateUtils
     *
     * @return
     */
    public static String getCurrentDate() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return defaultDateFormat.format(cal.getTime());
    }

    /**
     * kiem tra xem thiet bi hien tai su dung Time GMT+07 hay ko?
     * GMT: Greenwich Mean Time
     *
     * @return
     */
    public static boolean isGMT7TimeZone() {
        // The raw offset ignores daylight saving. 7 hours is 7 x 3,600,000 = 25,200,000 ms.
        return (GMT7Offset == TimeZone.getDefault().getRawOffset());
    }

    /**
     * Get datetime now: forman: dd/MM/yyyy HH:mm:ss
     *
     * @return: String
     */
    public static String nowVN() {
        return formatDate(Calendar.getInstance().getTime(),
                DATE_TIME_FORMAT_VN);
    }

    /**
     * format date string from a date
     *
     * @param d
     * @param strFormat
     * @return: String
     */
    public static String formatDate(Date d, String strFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
        return dateFormat.format(d);
    }

    /**
     * format date now from Calendar.getInstance().getTime(), with format ()
     *
     * @param strFormat
     * @return: String
     */
    public static String formatNow(String strFormat) {
        return formatDate(Calendar.getInstance().getTime(), strFormat);
    }

    /**
     * Lay thoi gian ngay hom sau
     *
     * @param strFormat
     * @return
     */
    public static String getTomorrowDateTimeWithFormat(String strFormat) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Moves forward by one day and keeps the current time of day.
        cal.add(Calendar.DATE, 1);
        //gets plus one day
        date = cal.getTime();
        if (StringUtil.isNullOrEmpty(strFormat)) {
            strFormat = DATE_FORMAT_DEFAULT;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
        return dateFormat.format(date);
    }

    /**
     * lay ra mang String chua thang hien tai, 2 thang truoc da~ va 1 thang sau
     * lay' ngay dau thang`
     */
    public static ArrayList<String[]> get4Month() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_yyyy");
        ArrayList<String[]> arr = new ArrayList<String[]>();
        // Returns four [MM, yyyy] pairs, oldest first. In March 2024 these are 01/2024, 02/2024,
        // 03/2024 and 04/2024. Year changes are handled by Calendar.add.
        for (int i = -2; i <= 1; i++) {
            Calendar ca1 = Calendar.getInstance();
            ca1.add(Calendar.MONTH, i);
            ca1.set(Calendar.DAY_OF_MONTH, Calendar.getInstance()
                    .getActualMinimum(Calendar.DAY_OF_MONTH));
            String date = simpleDateFormat.format(ca1.getTime());
            String[] arrDate = date.split("_");
            arr.add(arrDate);
        }
        return arr;
    }

    /**
     * lay ra mang String chua thang hien tai, 2 thang truoc da~
     * lay' ngay dau thang`
     * DateUtils
     *
     * @return
     */
    public static ArrayList<String[]> get3Month() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_yyyy");
        ArrayList<String[]> arr = new ArrayList<String[]>();
        // Same as get4Month but stops at the current month, so it returns three pairs.
        for (int i = -2; i <= 0; i++) {
            Calendar ca1 = Calendar.getInstance();
            ca1.add(Calendar.MONTH, i);
            ca1.set(Calendar.DAY_OF_MONTH, Calendar.getInstance()
                    .getActualMinimum(Calendar.DAY_OF_MONTH));
            String date = simpleDateFormat.format(ca1.getTime());
            String[] arrDate = date.split("_");
            arr.add(arrDate);
        }
        return arr;
    }

    /**
     * get Date offset with current Date value
     *
     * @param offsetMonth
     * @param offsetYear
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Date getFirstDateOfOffsetMonthYear(int offsetMonth, int offsetYear){
        Date firstDateOfOffset = null;
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before adding months, so a 29th to 31st cannot clamp or spill into
        // another month.
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, offsetMonth);
        // offsetYear is applied as an absolute year, overwriting whatever year the month offset
        // produced.
        cal.set(Calendar.YEAR, offsetYear);
        try {
            // Formatting and parsing with dd/MM/yyyy drops the time, so the result is midnight of
            // that day. On failure the result is null.
            firstDateOfOffset = DateUtils.defaultDateFormat.parse(DateUtils.defaultDateFormat.format(cal.getTime()));
        } catch (Exception ex) {
            MyLog.e("getFirstDateOfOffsetMonthYear", "fail", ex);
        }
        return firstDateOfOffset;
    }

    /**
     * @param strFormat
     * @param date
     * @param numberPreviousMonth
     * @return
     * @description: get last date of number month previous or next
     */
    public static String getLastDateOfNumberPreviousMonthWithFormat(
            String strFormat, Date date, int numberPreviousMonth) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            // An empty format falls back to dd_MM_yyyy_HH_mm_ss, as in the other offset helpers.
            // Any failure returns null.
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);

            // The month is moved before jumping to its last day. Moving from January 31 by +1
            // lands in February, and getActualMaximum then gives the 28th or 29th of that
            // February.
            cal.add(Calendar.MONTH, numberPreviousMonth);
            //Chuyen ve ngay cuoi thang
            cal.set(Calendar.DATE,
                    cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getLastDateOfNumberPreviousMonthWithFormat", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @param numberPreviousMonth
     * @return
     * @description: get First date of number month previous or next
     */
    public static String getFirstDateOfNumberPreviousMonthWithFormat(
            String strFormat, Date date, int numberPreviousMonth) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            //Tinh sau x thang
            cal.add(Calendar.MONTH, numberPreviousMonth);
            //Chuyen ve ngay dau thang
            cal.set(Calendar.DATE, 1);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getFirstDateOfNumberPreviousMonthWithFormat", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @param numberPreviousMonth
     * @return the given date, unchanged
     */
    public static Date parseDateFromString(
            String strFormat, Date date, int numberPreviousMonth) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }

            cal.setTime(date);
            //Tinh sau x thang
            cal.add(Calendar.MONTH, numberPreviousMonth);
            //Chuyen ve ngay dau thang
            cal.set(Calendar.DATE, 1);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("parseDateFromString", "fail", ex);
        }
        return date;
    }

    /**
     * @param strFormat
     * @param date
     * @param numPreviousYear
     * @return
     * @description: get First date of year
     */
    public static String getFirstDateOfYear(String strFormat, Date date,
                                            int numPreviousYear) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            //Tinh sau x nam
            cal.add(Calendar.YEAR, numPreviousYear);
            //Chuyen ve ngay dau nam
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DATE, 1);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getFirstDateOfYear", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @return
     * @description: last date of year
     */
    public static String getLastDateOfYear(String strFormat, Date date) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            //Chuyen ve ngay dau nam
            cal.set(Calendar.MONTH, 0);
            // The date is reset to January 1 before the year is added. One year later and one day
            // back is always December 31 of the given year.
            cal.set(Calendar.DATE, 1);
            //Cong them 1 nam
            cal.add(Calendar.YEAR, 1);

            cal.add(Calendar.DATE, -1);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getLastDateOfYear", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @param numberPreviousQuarter
     * @return
     * @description: get first date of quarter
     */
    public static String getFirstDateOfQuarter(String strFormat, Date date, int numberPreviousQuarter) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            //Tinh sau x 3 thang
            cal.add(Calendar.MONTH, numberPreviousQuarter * 3);
            // First month of that quarter, as in getLastDateOfQuarter
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
            //Chuyen ve ngay dau thang
            cal.set(Calendar.DATE, 1);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getFirstDateOfQuarter", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @return
     * @description: get last date of quarter
     */
    public static String getLastDateOfQuarter(String strFormat, Date date) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);

            // MONTH is zero-based, so m / 3 gives a quarter index from 0 to 3. For May (4) that is
            // 1, which starts the quarter at April (3). April 1 plus 3 months is July 1, and one
            // day back is June 30.
            int m = cal.get(Calendar.MONTH);
            int nQuarter = m / 3;
            // The month and day are both set before the add, so a source day such as the 31st is
            // never clamped or rolled into the next month.
            cal.set(Calendar.MONTH, nQuarter * 3);
            //Chuyen ve ngay dau thang
            cal.set(Calendar.DATE, 1);
            //Cong them 3 thang
            cal.add(Calendar.MONTH, 3);
            cal.add(Calendar.DATE, -1);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getLastDateOfQuarter", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @param numberPreviousWeek
     * @return
     * @description: get first date of week
     */
    public static String getFirstDateOfWeek(String strFormat, Date date, int numberPreviousWeek) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            //Tinh sau x tuan
            cal.add(Calendar.WEEK_OF_YEAR, numberPreviousWeek);
            //Chuyen ve thu hai dau tuan

            int day = cal.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so Sunday is counted as 8 here
            // and belongs to the Monday-based week it ends. For a Wednesday (4) the shift is 2 - 4
            // = -2, giving the Monday before. For a Sunday it is 2 - 8 = -6, giving the Monday six
            // days earlier.
            int nDay = Calendar.MONDAY - (day == 1 ? 1 + 7 : day);

            cal.add(Calendar.DATE, nDay);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getFirstDateOfWeek", "fail", ex);
        }
        return strDate;
    }

    /**
     * @param strFormat
     * @param date
     * @return
     * @description: get Last date of week
     */
    public static String getLastDateOfWeek(String strFormat, Date date) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            // Shift to the Sunday that closes the Monday-based week. For a Wednesday (4) it is 7 -
            // 4 + 1 = 4 days ahead. For a Sunday, counted as 8, it is 7 - 8 + 1 = 0, so the date
            // itself is returned.
            int nDay = Calendar.SATURDAY - (day == 1 ? 1 + 7 : day) + 1;
            cal.add(Calendar.DATE, nDay);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getLastDateOfWeek", "fail", ex);
        }
        return strDate;
    }

    /**
     * Quarter of the date, first quarter is 1
     *
     * @param date date
     * @return the quarter
     */
    public static int getQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int m = cal.get(Calendar.MONTH);
        // MONTH is zero-based. For November (10), 10 / 3 + 1 = 4.
        int nQuarter = m / 3 + 1;
        return nQuarter;
    }

    /**
     * Get week index in month, first week is 1
     *
     * @param date
     * @return
     */
    public static int getWeekOfMonth(Date date) {
        // The week count follows the device locale's first day of week and minimal days. Results
        // may differ from getWeekOfYear, which uses the default locale.
        Calendar c = Calendar
                .getInstance(GlobalInfo.getInstance().getBaseContext()
                        .getResources().getConfiguration().locale);
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Get week index in year, first week is 1
     *
     * @param date
     * @return
     */
    public static int getWeekOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Lay thong tin ngay duoc offset so voi ngay date
     */
    public static String getOffsetDay(String strFormat, Date date, int numPreviousDay) {
        String strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            cal.setTime(date);
            //Tinh sau x ngay
            cal.add(Calendar.DATE, numPreviousDay);

            strDate = dateFormat.format(cal.getTime());
        } catch (Exception ex) {
            MyLog.e("getOffsetDay", "fail", ex);
        }
        return strDate;
    }

    /**
     * Chuyen 1 chuoi thanh 1 doi tuong thuoc kieu Date
     *
     * @param stringDate
     * @param formatString
     * @return
     */
    public static Date convertToDate(String stringDate, String formatString) {
        Date date = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(formatString)) {
                // An empty format falls back to yyyy-MM-dd HH:mm:ss. Empty input or a parse
                // failure returns null.
                dateFormat = defaultSqlFullDateFormat;
            } else {
                dateFormat = new SimpleDateFormat(formatString);
            }

            if (!StringUtil.isNullOrEmpty(stringDate)) {
                date = dateFormat.parse(stringDate);
            }
        } catch (Exception ex) {
            MyLog.e("convertToDate", "fail", ex);
        }
        return date;
    }

    /**
     * so sanh xem date1 vs date2 cai nao lon hon
     * don vi so sanh se tuy theo typeCompare
     * vd typeCompare la so gio, thi se so sanh date1 vs date2 theo gio
     * ma date1 gio 10:00, date2 gio 10:56, thi se la bang nhau
     * ket qua so sanh la
     * date1 < date2 la     -1
     * date1 == date2 la    0
     * date1 > date2 la	    1
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compare(Date date1, Date date2, long typeCompare) {
        // A null date sorts after any non-null date, and two nulls compare as equal.
        if (date1 != null && date2 == null) {
            return -1;
        } else if (date1 == null && date2 != null) {
            return 1;
        } else if (date1 == null && date2 == null) {
            return 0;
        }
        // Both times are cut into whole units of typeCompare counted from the epoch in UTC. With
        // HOUR, 10:00 and 10:56 fall in the same bucket and compare as 0. typeCompare must not be
        // 0. A day-sized unit would split days at UTC midnight, not local midnight.
        final long time1 = date1.getTime() / typeCompare;
        final long time2 = date2.getTime() / typeCompare;
        if (time1 == time2) {
            return 0;
        } else if (time1 < time2) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * tu chuoi ngay theo dateFormat tra ve so mili giay
     *
     * @param strDay
     * @return
     */
    public static long getNumMilisecond(String strDay, String dateFormat) {
        long res = 0;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);
            // A parse failure returns 0, which is the same value as the epoch itself.
            res = fmt.parse(strDay).getTime();
        } catch (Exception ex) {
            MyLog.w("getNumMilisecond", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }
        return res;
    }

}
