/*
 * Static helpers that format, parse and compare dates with SimpleDateFormat patterns, mostly in
 * the device's default time zone, and that compute calendar boundaries such as week, month,
 * quarter and year starts and ends. A second group tracks a server-anchored "right time".
 * updateRightTime stores a server timestamp together with SystemClock.elapsedRealtime() in
 * GlobalInfo's RightTimeInfo. getRightCalTimeNow and checkTabletRightTime later extrapolate from
 * that pair, so they only give meaningful results after updateRightTime has stored a value; before
 * that they fall back to the device clock or report WRONG_TIME. getVisitEndTime combines the same
 * clock helpers with GPS position logs to pick a visit end timestamp.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffPositionLogDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every member is static. Most methods build a new SimpleDateFormat on each call, and the few
 * formatter fields below are shared by every caller.
 */
public class DateUtils {
    public static final String DATE_STRING_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_STRING_DD_MM_YYYY = "dd/MM/yyyy";
    public static final String DATE_TIME_FORMAT_VN = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_TIME_FORMAT_TIME = "HH:mm:ss";
    public static final String DATE_FORMAT_DEFAULT = "dd_MM_yyyy_HH_mm_ss";
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_FILE_EXPORT = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_FILE_DEFAULT = "yyyy_MM_dd_HH_mm_ss";

    /**
     * Millisecond units. The compare methods use them as divisors, so epoch milliseconds fall into
     * whole-second, minute or hour buckets; HOUR = 1000 × 60 × 60 = 3,600,000.
     */
    public static final long SECOND = 1000l;
    public static final long MINUTE = SECOND * 60l;
    public static final long HOUR = MINUTE * 60l;

    /**
     * Result codes of checkTabletRightTime. WRONG_TIME is its starting value, so it is also what
     * callers get when no right time is stored or when the check throws.
     */
    public static final int RIGHT_TIME = 0;
    public static final int WRONG_DATE = 1;
    public static final int WRONG_TIME = 2;
    public static final int WRONG_TIME_BOOT_REASON = 3;

    /**
     * Seven hours in milliseconds (7 × 3,600,000). isGMT7TimeZone compares it with the default
     * zone's raw offset.
     */
    public static final int GMT7Offset = 25200000;
    public static final long ONE_MINUTE_IN_MILLIS = 60000L;
    /**
     * 15 × 60,000 = 900,000 ms, which is fifteen minutes.
     */
    public static final long DISTANCE_TIME_ROUTING = 15 * ONE_MINUTE_IN_MILLIS;
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_MONTH = "MM";
    public static final String FORMAT_YEAR = "yyyy";
    public static final String FORMAT_DAY = "dd";
    public static final String FORMAT_MONTH_YEAR = "MM/yyyy";
    public static final String DATE_FORMAT_YEAR_MONTH_DATE = "yyyy/MM/dd";
    public static final String DATE_FORMAT_MONTH_YEAR = "yyyy-MM";
    public static final String DATE_FORMAT_ATTENDANCE = "yyyy-MM-dd HH:mm";
    /**
     * cap nhat nhung chuoi format ben duoi
     */
    public static final String DATE_FORMAT_DATE_VN = "dd/MM/yyyy";
    public static final String DATE_FORMAT_HOUR_MINUTE = "HH:mm";
    public static final String DATE_FORMAT_DATE_PAY_RECEIVED = "ddMMyy";
    /**
     * Shared formatter instances with fixed patterns. compareDate, compareFullDate,
     * getCurrentDate, checkDateInOffsetMonth, the getFirstDateOfOffsetMonth* methods and
     * convertToDate reuse them, and each one keeps the default time zone that was in effect when
     * the class loaded.
     */
    public static final SimpleDateFormat defaultDateFormat_2 = new SimpleDateFormat(DATE_FORMAT_NOW);
    public static final String defaultDateFormat_3 = new String("dd/MM/yyyy HH:mm");
    public static final SimpleDateFormat defaultSqlDateFormat = new SimpleDateFormat(DATE_FORMAT_DATE);
    public static final SimpleDateFormat defaultSqlFullDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
    public static final SimpleDateFormat defaultHourMinute = new SimpleDateFormat(DATE_FORMAT_HOUR_MINUTE);
    public static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat(DATE_FORMAT_DATE_VN);
    // thoi diem (tinh tu luc khoi dong) cap nhat gio dung gan nhat
    static long lastBootUpdateRightTime = 0;
    /**
     * Minimum gap, measured on the elapsedRealtime clock, between two updateRightTime calls that
     * are accepted: 900,000 ms is fifteen minutes.
     */
    static long TIME_ALLOW_UPDATE_RIGHT_TIME = 900000L; //15'
    /**
     * Result codes of checkTimeClientAndServer. TIME_NOT_CHECK is returned when the server date is
     * empty or parsing throws.
     */
    public static final int TIME_VALID = 1;
    public static final int TIME_INVALID = 0;
    public static final int TIME_NOT_CHECK = -1;

    /**
     * So phut chenh lech giua 2 thoi gian HH:mm:ss
     *
     * @param fromTime
     * @param toTime
     * @return
     */
    public static long getMinuteDifference(String fromTime, String toTime) {
        // Both strings parse with HH:mm:ss onto the same epoch day, so only the time of day
        // counts. Example: "08:00:00" to "09:30:45" is 5,445,000 ms, which is 5,445 s, which gives
        // 90 minutes. An unparsable value yields null, the getTime call then throws, and the
        // method returns 0. Reversed order gives a negative count.
        long ret = 0;
        try {
            Date fromDate = DateUtils.parseDateFromString(fromTime, "HH:mm:ss");
            Date toDate = DateUtils.parseDateFromString(toTime, "HH:mm:ss");
            long diff = toDate.getTime() - fromDate.getTime();
            ret = (diff / 1000) / 60;
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Phan giay (0-59) cua khoang chenh lech giua 2 thoi gian HH:mm:ss
     *
     * @param fromTime
     * @param toTime
     * @return
     */
    public static long getSecondDifference(String fromTime, String toTime) {
        long ret = 0;
        try {
            Date fromDate = DateUtils.parseDateFromString(fromTime, "HH:mm:ss");
            Date toDate = DateUtils.parseDateFromString(toTime, "HH:mm:ss");
            long diff = toDate.getTime() - fromDate.getTime();
            // The same difference as getMinuteDifference, but reduced to its seconds part. 5,445 s
            // % 60 = 45. The sign follows the difference.
            ret = diff / 1000;
            long minutes = ret / 60;
            ret = ret % 60;
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * lay ngay thang nam hien tai
     */
    public static String now() {
        // The device clock in the default zone, formatted as yyyy-MM-dd HH:mm:ss. The right-time
        // checks and several comparisons parse this string back.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        return dateFormat.format(cal.getTime());
    }

    /**
     * ham convert ve datetime theo format bat ki
     *
     * @return
     */
    public static String convertDateTimeWithFormat(Date date, String strFormat) {
        // A null date gives null rather than a string. An empty or null format falls back to
        // DATE_FORMAT_NOW.
        String retVal = null;
        if (date != null) {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_NOW);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            retVal = dateFormat.format(date);
        }
        return retVal;
    }

    /**
     * lay ngay gio hien tai theo format
     *
     * @return
     */
    public static String getCurrentDateTimeWithFormat(String strFormat) {
        // An empty format falls back to DATE_FORMAT_DEFAULT (underscored dd_MM_yyyy_HH_mm_ss), not
        // the dash form used by convertDateTimeWithFormat.
        Date currentDate = new Date();
        SimpleDateFormat dateFormat;
        if (StringUtil.isNullOrEmpty(strFormat)) {
            dateFormat = new SimpleDateFormat(
                    DATE_FORMAT_DEFAULT);
        } else {
            dateFormat = new SimpleDateFormat(strFormat);
        }
        return dateFormat.format(currentDate);
    }

    /**
     * ham lay ve ngay hien tai
     */
    @SuppressWarnings("static-access")
    public static int getCurrentDay() {
        // Calendar numbers the week from Sunday = 1 to Saturday = 7. The switch remaps this so
        // Monday = 0 through Saturday = 5 and Sunday = 6, which is the index order used by
        // getCurrentLine and getToday.
        int day;
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar cl = cal.getInstance();
        int today = cl.get(cl.DAY_OF_WEEK);

        switch (today) {
            case 1:
                day = 6;
                break;
            case 2:
                day = 0;
                break;
            case 3:
                day = 1;
                break;
            case 4:
                day = 2;
                break;
            case 5:
                day = 3;
                break;
            case 6:
                day = 4;
                break;
            case 7:
                day = 5;
                break;
            default:
                day = -1;
        }

        return day;
    }

    /**
     * ham lay ve chuoi ngay hien tai
     */
    @SuppressWarnings("static-access")
    public static String getCurrentLine() {
        // Uses the same Monday-first remapping as getCurrentDay to pick an entry from
        // Constants.getDayLine(): Sunday reads index 6 and Monday reads index 0.
        String line;
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar cl = cal.getInstance();
        int today = cl.get(cl.DAY_OF_WEEK);

        switch (today) {
            case 1:
                line = Constants.getDayLine()[6];
                break;
            case 2:
                line = Constants.getDayLine()[0];
                break;
            case 3:
                line = Constants.getDayLine()[1];
                break;
            case 4:
                line = Constants.getDayLine()[2];
                break;
            case 5:
                line = Constants.getDayLine()[3];
                break;
            case 6:
                line = Constants.getDayLine()[4];
                break;
            case 7:
                line = Constants.getDayLine()[5];
                break;
            default:
                line = "";
        }

        return line;
    }

    /**
     * get ngay hien tai dang String
     *
     * @return
     */
    @SuppressWarnings("static-access")
    public static String getToday() {
        // Uses the same Monday-first index mapping, this time into Constants.getToday().
        String day;
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar cl = cal.getInstance();
        int today = cl.get(cl.DAY_OF_WEEK);

        switch (today) {
            case 1:
                day = Constants.getToday()[6];
                break;
            case 2:
                day = Constants.getToday()[0];
                break;
            case 3:
                day = Constants.getToday()[1];
                break;
            case 4:
                day = Constants.getToday()[2];
                break;
            case 5:
                day = Constants.getToday()[3];
                break;
            case 6:
                day = Constants.getToday()[4];
                break;
            case 7:
                day = Constants.getToday()[5];
                break;
            default:
                day = "";
        }

        return day;
    }

    /**
     * ham them thoi gian vao chuoi ngay
     *
     * @param strDate: ngay can them thoi gian
     * @param strTime: gio:phut
     * @return
     */
    public static String getDateTimeStringFromDateAndTime(String strDate, String strTime) {
        // strDate must be non-null and in dd/MM/yyyy form; it is split on "/" and rebuilt as
        // yyyy-MM-dd. With fewer than three parts the date is left out and only the time remains.
        String[] arrDate = strDate.split("/");
        StringBuilder strReturn = new StringBuilder();
        if (arrDate.length >= 3) {
            strReturn.append(arrDate[2]).append("-").append(arrDate[1]).append("-")
                    .append(arrDate[0]).append(" ");
        }
        // them thoi gian
        if (StringUtil.isNullOrEmpty(strTime)) {
            strReturn.append("00:00");
        } else {
            strReturn.append(strTime);
        }
        // Seconds are always appended. Input dd/MM/yyyy with "08:30" gives "yyyy-MM-dd 08:30:00",
        // and an empty time gives "... 00:00:00". strTime is therefore expected as HH:mm.
        strReturn.append(":00");
        return strReturn.toString().trim();
    }

    /**
     * Ý nghĩa phương thức: Lấy tổng số ngày làm việc giữa 2 ngày
     *
     * @param startDate
     * @param endDate
     * @return: int
     */
    public static int getWorkingDaysBetweenTwoDates(Date startDate, Date endDate) {
        //lay so ngay lam viec
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // The round trip through yyyyMMdd drops the time of day, so the loop below compares
        // midnights. If it throws, the failure is only logged and the original instants are used.
        try {
            startDate = df.parse(df.format(startDate));
            endDate = df.parse(df.format(endDate));
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }
        //lay so ngay giua 2 ngay
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);

        // Swapping makes the count independent of argument order.
        if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
            startCal.setTime(endDate);
            endCal.setTime(startDate);
        }

        if (startCal.getTimeInMillis() == endCal.getTimeInMillis()) {
            // chi co ngay hom nay thi luon co ngay lam viec la 1
            return 1;
        }

        // Every calendar day from start to end is counted inclusively, with no day of the week
        // skipped. Example: start on the 1st and end on the 3rd. workDays goes 1, then 2 after the
        // first step (the 2nd is still before the 3rd), then 3 after the next step, when the loop
        // stops. The result is 3.
        int workDays = 1;
        do {
            startCal.add(Calendar.DAY_OF_MONTH, 1);
            workDays++;
        } while (startCal.getTimeInMillis() < endCal.getTimeInMillis());
        return workDays;
    }

    /**
     * Ý nghĩa phương thức: Lấy thời điểm bắt đầu của tháng
     *
     * @param time
     * @return: Date
     */
    public static Date getStartTimeOfMonth(Date time) {
        // Formatting to yyyy/MM and parsing back gives local midnight on day 1 of the same month.
        // null is returned if this fails.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM");
        try {
            return ft.parse(ft.format(time));
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
            return null;
        }
    }

    public static Date getStartTimeOfDay(Date time) {
        // The same round trip with yyyy/MM/dd gives local midnight of the same day, or null on
        // failure.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
        try {
            return ft.parse(ft.format(time));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * ham con so sanh ngay voi ngay hien tai
     *
     * @return
     */
    public static int isCompareWithToDate(String strDay) {
        // Parses strDay as dd/MM/yyyy and compares it with today's date: a negative value means
        // before today, 0 means today, positive means after. A parse failure also returns 0, so 0
        // alone does not confirm today.
        int checkDate = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DATE_VN);
        try {
            Date date = sdf.parse(strDay);
            Date nowDate = sdf.parse(getCurrentDate());
            checkDate = date.compareTo(nowDate);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }
        return checkDate;
    }

    /**
     * kiem tra xem ngay co phai la Chu nhat khong
     *
     * @param day
     * @return
     */
    public static boolean isSunday(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /**
     * lay nam cua ngay
     *
     * @return
     */
    public static int getYear(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        return cal.get(Calendar.YEAR);
    }

    public static int getMonth(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        // Calendar.MONTH is zero-based, so January is 0. getCurrentTimeByTimeType adds 1 instead.
        return cal.get(Calendar.MONTH);
    }

    public static int getDay(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * get day dang text
     *
     * @return
     */
    public static String getDayOfWeek(Date day) {
        // Maps the day of week to the app's localized string resources. The final empty-string
        // branch is only a fallback for an unmatched value.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return StringUtil.getString(R.string.TEXT_SUNDAY);
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            return StringUtil.getString(R.string.TEXT_MONDAY);
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            return StringUtil.getString(R.string.TEXT_TUESDAY);
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            return StringUtil.getString(R.string.TEXT_WEDNESDAY);
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            return StringUtil.getString(R.string.TEXT_THURSDAY);
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            return StringUtil.getString(R.string.TEXT_FRIDAY);
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return StringUtil.getString(R.string.TEXT_SATURDAY);
        } else {
            return "";
        }
    }

    /**
     * parse date time tu sql lite
     *
     * @param sql
     * @return
     */
    public static String parseDateFromSqlLite(String sql) {
        // Strips everything from the first "." onward, for example "yyyy-MM-dd HH:mm:ss.SSS" loses
        // its fractional seconds. null or empty input becomes "".
        if (!StringUtil.isNullOrEmpty(sql)) {
            int index = sql.indexOf(".");
            if (index > -1) {
                sql = sql.substring(0, index);
            }
        } else {
            sql = "";
        }
        return sql;
    }

    /**
     * lay ngay thuc hien
     *
     * @param date
     * @return
     */
    public static String getVisitPlan(String date) {
        String dateName = "";

        // date must be non-null. Entries 0 to 6 of Constants.getArrayLineChoose() map to the entry
        // at the same index in Constants.getDayLine(). Entry 7 and any unmatched value return "".
        if (date.equals(Constants.getArrayLineChoose()[0])) {
            dateName = Constants.getDayLine()[0];
        } else if (date.equals(Constants.getArrayLineChoose()[1])) {
            dateName = Constants.getDayLine()[1];
        } else if (date.equals(Constants.getArrayLineChoose()[2])) {
            dateName = Constants.getDayLine()[2];
        } else if (date.equals(Constants.getArrayLineChoose()[3])) {
            dateName = Constants.getDayLine()[3];
        } else if (date.equals(Constants.getArrayLineChoose()[4])) {
            dateName = Constants.getDayLine()[4];
        } else if (date.equals(Constants.getArrayLineChoose()[5])) {
            dateName = Constants.getDayLine()[5];
        } else if (date.equals(Constants.getArrayLineChoose()[6])) {
            dateName = Constants.getDayLine()[6];
        } else if (date.equals(Constants.getArrayLineChoose()[7])) {
            // bo du dinh
        }
        return dateName;
    }

    /**
     * ham con chuyen dinh dang ngay lai
     * VD:
     * DateUtils.convertFormatDate("07/01/2009 06:59:30",DateUtils.DATE_TIME_FORMAT_VN,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.convertFormatDate("07/01/2009",DateUtils.DATE_TIME_FORMAT_VN,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.convertFormatDate("12/12/2009 06:59:30",DateUtils.DATE_TIME_FORMAT_VN,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.convertFormatDate("12/12/2009",DateUtils.DATE_TIME_FORMAT_VN,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.convertFormatDate("2010-12-13 07:40:30",DateUtils.DATE_FORMAT_NOW,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.convertFormatDate("2010-12-13",DateUtils.DATE_FORMAT_DATE,DateUtils.DATE_TIME_FORMAT_VN);
     *
     * @param strDate
     * @param fromFormat
     * @param toFormat
     * @return
     */
    public static String convertFormatDate(String strDate, String fromFormat, String toFormat) {
        // On a ParseException the original string is returned unchanged, so callers cannot tell a
        // failed conversion from text that was already in the target form.
        String strReturn = strDate;
        SimpleDateFormat dateFormatFrom;
        dateFormatFrom = new SimpleDateFormat(fromFormat);
        SimpleDateFormat dateFormatTo;
        dateFormatTo = new SimpleDateFormat(toFormat);
        try {
            strReturn = dateFormatTo
                    .format(dateFormatFrom.parse(strDate));
        } catch (ParseException e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }

        return strReturn;
    }

    /**
     * So sanh gio server voi gio may
     *
     * @param serverDate
     * @return TIME_VALID, TIME_INVALID hoac TIME_NOT_CHECK
     */
    public static int checkTimeClientAndServer(String serverDate) {
        // Both strings are read twice: once as full date-times to measure the gap, and once with
        // yyyy-MM-dd, where SimpleDateFormat.parse(String) reads only the leading date and ignores
        // the rest, so the calendar days can be compared.
        int nReturn = TIME_NOT_CHECK;
        SimpleDateFormat sdfNav = new SimpleDateFormat(DATE_FORMAT_NOW);
        SimpleDateFormat sdfNav2 = new SimpleDateFormat(DATE_FORMAT_DATE);
        try {

            Date dateClient;
            Date dateServer;
            if (!StringUtil.isNullOrEmpty(serverDate)) {
                String nowTime = now();
                dateServer = sdfNav.parse(serverDate);
                dateClient = sdfNav.parse(nowTime);
                //compare ngay va gio
                Date nowTimeServer2 = sdfNav2.parse(serverDate);
                Date nowCleintTime2 = sdfNav2.parse(nowTime);

                // so sanh cho den giay
                long diffServerTime = dateServer.getTime() - dateClient.getTime();
                // chuyen sang gio
                int timeDifferent = Math.abs((int) (diffServerTime / 1000) / 3600);

                // The gap becomes whole hours by truncation. A 2 h 59 min difference counts as 2.
                // The result is TIME_VALID only when that count is below GlobalInfo's
                // getTimeTestOrder() and both sides fall on the same calendar day.
                if (timeDifferent < GlobalInfo.getInstance().getTimeTestOrder() && nowCleintTime2.compareTo(nowTimeServer2) == 0) {
                    nReturn = TIME_VALID;
                } else {
                    nReturn = TIME_INVALID;
                }
            }
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
        return nReturn;
    }

    /**
     * Lay ve ngay so sanh xem da vao app lan dau chua
     *
     * @param serverDate
     * @return
     */
    public static boolean checkTimeToShowLogin(String serverDate) {
        // The stored date comes from the private preference key; an empty value becomes "". The
        // result is true unless both dates parse and differ. A missing server date, a missing
        // stored date or a parse error all give true.
        SimpleDateFormat sdfNav2 = new SimpleDateFormat(DATE_FORMAT_DATE);
        String storeDate = GlobalInfo.getInstance().getDmsPrivateSharePreference()
                .getString("com.seldatix.vinamilk.getdate", "");
        boolean res = true;
        try {
            Date dateClient = null;
            Date datestore = null;
            if (!StringUtil.isNullOrEmpty(serverDate)) {
                dateClient = sdfNav2.parse(serverDate);
            }
            if (!StringUtil.isNullOrEmpty(storeDate)) {
                datestore = sdfNav2.parse(storeDate);
            }

            //compare ngay
            if (dateClient != null && datestore != null) {
                if (dateClient.compareTo(datestore) == 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
        return res;
    }

    /**
     * lay ngay thang nam hien tai theo ngon ngu tieng viet
     *
     * @return
     */
    public static String getCurrentDate() {
        // Formats with the shared dd/MM/yyyy formatter. isCompareWithToDate parses this value
        // back.
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        return defaultDateFormat.format(cal.getTime());
    }

    /**
     * lay ve ngay dua tren tham type
     *
     * @param timeType
     * @return
     */
    public static int getCurrentTimeByTimeType(int timeType) {
        int returnValue = 0;
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // Only HOUR_OF_DAY, YEAR and MONTH are handled; any other type returns 0. The month is
        // returned one-based, so March is 3.
        switch (timeType) {
            case Calendar.HOUR_OF_DAY:
                returnValue = cal.get(Calendar.HOUR_OF_DAY);
                break;

            case Calendar.YEAR:
                returnValue = cal.get(Calendar.YEAR);
                break;

            case Calendar.MONTH:
                returnValue = cal.get(Calendar.MONTH) + 1;
                break;

            default:
                break;
        }
        return returnValue;
    }

    /**
     * Ham convert datetime dang string format nay thanh datetime dang string
     * format khac
     *
     * @param date
     * @param fromFormat , toFormat
     * @return
     * @Example: convertDateOneFromFormatToAnotherFormat(fromdate,
     * DateUtils.DATE_FORMAT_NOW, DateUtils.DATE_FORMAT_DATE_VN);
     */
    public static String convertDateOneFromFormatToAnotherFormat(String date, String fromFormat, String toFormat) {
        // Parsing and formatting are delegated to StringUtil. Empty input, or any exception, gives
        // "".
        String strDate = "";
        if (!StringUtil.isNullOrEmpty(date)) {
            // convert string 'date' voi dinh dang 'fromFormat' => date
            // convert tiep date thanh string voi dinh dang 'toFormat'
            try {
                Date dt = StringUtil.stringToDate(date, fromFormat);
                strDate = StringUtil.dateToString(dt, toFormat);
            } catch (Exception ex) {
                MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
            }
        }
        return strDate;
    }

    /**
     * lay ngay cuoi cung cua thang lech numberPreviousMonth thang so voi hien tai
     *
     * @param strFormat
     * @param numberPreviousMonth
     * @return
     */
    public static String getLastDateOfNumberPreviousMonthWithFormat(String strFormat, int numberPreviousMonth) {
        Calendar rightCal = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        if (StringUtil.isNullOrEmpty(strFormat)) {
            dateFormat = new SimpleDateFormat(
                    DATE_FORMAT_DEFAULT);
        } else {
            dateFormat = new SimpleDateFormat(strFormat);
        }
        // A positive count moves forward and a negative one moves back. After the shift the day is
        // set to that month's actual maximum. Example: shifting -1 from the 31st of a month whose
        // previous month has 30 days: add() clamps to the 30th, then the maximum is 30.
        if (numberPreviousMonth != 0) {
            rightCal.add(Calendar.MONTH, numberPreviousMonth);
        }
        rightCal.set(Calendar.DAY_OF_MONTH, rightCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return dateFormat.format(rightCal.getTime());
    }

    /**
     * Tinh khoang cach ngay giua 2 ngay
     *
     * @param d1
     * @param d2
     * @return
     */
    public static int daysBetween(Date d1, Date d2) {
        int day = 0;
        // Null rules: (date, null) → -1, (null, date) → 1, (null, null) → 0. These mirror
        // compare(Date, Date) rather than being day counts.
        if (d1 != null && d2 == null) {
            return -1;
        }

        if (d1 == null && d2 != null) {
            return 1;
        }

        if (d1 == null && d2 == null) {
            return 0;
        }

        // The millisecond difference is divided by 86,400,000 and truncated toward zero, so 36
        // hours gives 1 and -36 hours gives -1. The result is positive when d2 is later.
        day = (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
        return day;
    }

    // khoang cach 2 thoi gian
    public static long getDistanceMinutesFrom2Hours(String dateBegin, String dateEnd) {
        // Both values are read as HH:mm. Only the hour and minute fields are used, through the
        // deprecated Date getters.
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_HOUR_MINUTE);
        Date d1 = null;
        Date d2 = null;
        long minutes = 0;
        long h1, h2, minute;
        try {
            d1 = formatter.parse(dateBegin);
            d2 = formatter.parse(dateEnd);
            h1 = d1.getHours();
            h2 = d2.getHours();

            int valueMinute = d2.getMinutes() - d1.getMinutes();
            minute = valueMinute;

            // The hours and minutes are combined separately. "08:30" to "10:15" gives (10 - 8) ×
            // 60 + (15 - 30) = 105. If the end hour is earlier than the start hour, the result
            // stays 0.
            if (h2 - h1 >= 0) {
                minutes = (h2 - h1) * 60 + minute;
            }
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
        return minutes;
    }

    /**
     * Tính phần phút (0-59) của khoảng cách thời gian giữa 2 ngày
     * yyyy-MM-dd HH:mm:ss
     *
     * @param dateBegin
     * @param dateEnd
     * @return Long
     */
    public static long getDistanceMinutesFrom2Date(String dateBegin, String dateEnd) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_NOW);
        // Each Date starts as the current time, so an unparsable argument is treated as "now"
        // rather than aborting.
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            d1 = formatter.parse(dateBegin);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        try {
            d2 = formatter.parse(dateEnd);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        long diff = (d2.getTime() - d1.getTime()) / 1000;

        // Only the minutes part (0 to 59) of the difference is kept. A gap of 1 h 25 min is 85
        // minutes, and 85 % 60 = 25.
        long diffMinutes = diff / 60 % 60;
        return diffMinutes;
    }

    /**
     * Tính khoảng cách thời gian (giây) giữa 2 ngày
     * yyyy-MM-dd HH:mm:ss
     *
     * @param dateBegin
     * @param dateEnd
     * @return Long
     */
    public static long getDistanceSecondFrom2Date(String dateBegin, String dateEnd) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_NOW);
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            d1 = formatter.parse(dateBegin);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        try {
            d2 = formatter.parse(dateEnd);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        // The whole signed difference in seconds, truncated. It is positive when dateEnd is later,
        // for example 1 h 2 min 5 s gives 3725.
        long diff = (d2.getTime() - d1.getTime()) / 1000;

        return diff;
    }

    public static boolean isInAttendaceTime() {
        // Today's date is joined with the configured start and end times (HH:mm), and each falls
        // back to "00:00" when unset. Parsing now() with yyyy-MM-dd HH:mm reads only up to the
        // minutes, so its seconds are ignored.
        String now = now();
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_ATTENDANCE);
        Date date = new Date();
        Date date1 = new Date();
        Date date2 = new Date();
        try {
            String date01 = now.split(" ")[0];
            if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getCcStartTime()))
                date01 += " " + GlobalInfo.getInstance().getCcStartTime();
            else
                date01 += " 00:00";
            String date02 = now.split(" ")[0];
            if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getCcEndTime()))
                date02 += " " + GlobalInfo.getInstance().getCcEndTime();
            else
                date02 += " 00:00";
            date = formatter.parse(now);
            date1 = formatter.parse(date01);
            date2 = formatter.parse(date02);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        // Both ends are inclusive. If either bound is unset, that bound becomes 00:00.
        if (date.compareTo(date1) >= 0 && date.compareTo(date2) <= 0) {
            return true;
        }

        return false;
    }

    public static boolean isIn30Min(String t) throws Exception {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        // True when t is no earlier than 30 minutes before the current time; future times count
        // too. A ParseException from t propagates to the caller.
        cl.add(Calendar.MINUTE, -30);
        return !cl.getTime().after(new SimpleDateFormat(DateUtils.DATE_FORMAT_NOW).parse(t));
    }

    public static String parseTime(String s) {
        String res = "";
        try {
            // Turns yyyy-MM-dd HH:mm:ss into HH:mm, and any failure gives "".
            Date d = new SimpleDateFormat(DATE_FORMAT_NOW).parse(s);
            res = DateUtils.convertDateTimeWithFormat(d, DATE_FORMAT_HOUR_MINUTE);
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Ham parse thoi gian tu string theo format
     *
     * @param st
     * @return
     */
    public static Date parseDateFromString(String st, String formatdate) {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat(formatdate);
        Date date = null;
        try {
            // Only a ParseException is swallowed, and null is returned in that case.
            date = formatter.parse(st);
        } catch (ParseException e) {
        }

        return date;
    }

    public static int compareWithNow(String sDate1, String sDateFormat) {
        // An empty format gives -1 and an empty date gives 1. Otherwise both instants fall into
        // epoch-hour buckets (getTime / HOUR). If parsing fails, both buckets stay 0 and the
        // result is 0.
        if (StringUtil.isNullOrEmpty(sDateFormat)) {
            return -1;
        }
        Date date2 = DateUtils.now(sDateFormat);
        if (StringUtil.isNullOrEmpty(sDate1)) {
            return 1;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(sDateFormat);
        long hours1 = 0;
        long hours2 = 0;
        try {
            Date date1 = sdf.parse(sDate1);

            // These are whole hours since the epoch, so values in the same clock hour compare as
            // equal.
            hours1 = date1.getTime() / DateUtils.HOUR;
            hours2 = date2.getTime() / DateUtils.HOUR;
        } catch (Exception e) {
        }
        if (hours1 == hours2) {
            return 0;
        }
        if (hours1 < hours2) {
            return -1;
        }
        return 1;
    }

    /**
     * lay ve ngay so voi ngay hien tai dua vao numberPreviousMonth
     *
     * @param strFormat (dd/MM/yyyy)
     * @return
     */
    public static String getFirstDateOfNumberPreviousMonthWithFormat(String strFormat, int numberPreviousMonth) {
        Calendar rightCal = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        if (StringUtil.isNullOrEmpty(strFormat)) {
            dateFormat = new SimpleDateFormat(
                    DATE_FORMAT_DEFAULT);
        } else {
            dateFormat = new SimpleDateFormat(strFormat);
        }

        if (numberPreviousMonth != 0) {
            rightCal.add(Calendar.MONTH, numberPreviousMonth);
        }
        // A fresh calendar's actual minimum DAY_OF_MONTH is 1, so the result is the first of the
        // shifted month, still carrying the current time of day.
        rightCal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(rightCal.getTime());
    }

    /**
     * So sanh 2 ngay (10 ky tu dau), source: yyyy-MM-dd
     *
     * @param date1
     * @param date2
     * @return -1, 0, 1; -2 neu loi
     */
    public static int compareDate(String date1, String date2) {
        int compare = 0;
        try {
            // Only the first 10 characters are used (yyyy-MM-dd), so any time part is ignored. A
            // string shorter than 10 characters throws, and the result is -2.
            date1 = date1.substring(0, 10);
            date2 = date2.substring(0, 10);

            Date dateToCheck = defaultSqlDateFormat.parse(date1);
            Date dateToCheckBegin = defaultSqlDateFormat.parse(date2);

            if (dateToCheck.before(dateToCheckBegin)) {
                compare = -1;
            } else if (dateToCheck.after(dateToCheckBegin)) {
                compare = 1;
            } else {
                compare = 0;
            }
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
            compare = -2;
        }
        return compare;
    }

    /**
     * So sanh gio 2 ngay
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compare(Date date1, Date date2) {
        // A null sorts after a non-null: (date, null) → -1.
        if (date1 != null && date2 == null) {
            return -1;
        }
        if (date1 == null && date2 != null) {
            return 1;
        }
        if (date1 == null && date2 == null) {
            return 0;
        }

        // Comparison happens in epoch-hour buckets. 10:05 and 10:55 of the same hour return 0.
        long hours1 = date1.getTime() / DateUtils.HOUR;
        long hours2 = date2.getTime() / DateUtils.HOUR;
        if (hours1 == hours2) {
            return 0;
        }
        if (hours1 < hours2) {
            return -1;
        }
        return 1;
    }

    public static Date now(String format) {
        Date date = null;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            // The format/parse round trip drops every field the format lacks. For example,
            // "yyyy-MM-dd" yields today at midnight. On failure the full current time is returned.
            date = dateFormat.parse(dateFormat.format(cal.getTime()));
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

    /**
     * So sanh Thoi gian voi source la sDate1 & sDate2, return: 0: bang nhau; -1
     * sDate1<sDate2; 1: sDate1>sDate2
     * EX:
     * DateUtils.compare(checkInDateTime,datetime,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(checkInDateTime,null,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(checkInDateTime,now,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(checkInDateTime,
     * checkOutDateTime,DateUtils.DATE_TIME_FORMAT_VN);
     * DateUtils.compare(cusCheckInDateTime,
     * datetime,DateUtils.DATE_FORMAT_NOW); DateUtils.compare(null,
     * cusCheckInDateTime,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(cusCheckInDateTime,
     * cusCheckOutDateTime,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(cusCheckOutDateTime,
     * datetime,DateUtils.DATE_FORMAT_NOW); DateUtils.compare(checkInDateTime,
     * cusCheckInDateTime,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(checkInDateTime,
     * cusCheckOutDateTime,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(checkOutDateTime,
     * cusCheckInDateTime,DateUtils.DATE_FORMAT_NOW);
     * DateUtils.compare(checkOutDateTime,
     * cusCheckOutDateTime,DateUtils.DATE_FORMAT_NOW);
     *
     * @param sDate1
     * @param sDate2
     * @param sDateFormat
     * @return
     */
    public static int compare(String sDate1, String sDate2, String sDateFormat) {
        // The empty-string ordering matches compare(Date, Date): a present date sorts before an
        // empty one.
        if (!StringUtil.isNullOrEmpty(sDate1)
                && StringUtil.isNullOrEmpty(sDate2)) {
            return -1;
        }
        if (StringUtil.isNullOrEmpty(sDate1)
                && !StringUtil.isNullOrEmpty(sDate2)) {
            return 1;
        }
        if (StringUtil.isNullOrEmpty(sDate1)
                && StringUtil.isNullOrEmpty(sDate2)) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(sDateFormat);
        long hours1 = 0;
        long hours2 = 0;
        try {
            // If either parse fails, both buckets are still 0 and the method returns 0, the same
            // as equal hours.
            Date date1 = sdf.parse(sDate1);
            Date date2 = sdf.parse(sDate2);

            hours1 = date1.getTime() / DateUtils.HOUR;
            hours2 = date2.getTime() / DateUtils.HOUR;
        } catch (ParseException e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
        if (hours1 == hours2) {
            return 0;
        }
        if (hours1 < hours2) {
            return -1;
        }
        return 1;
    }

    /**
     * parse thoi gian tu string voi formatter cho truoc
     *
     * @param st
     * @param formatter
     * @return null neu khong parse duoc
     */
    public static Date parseDateFromString(String st, SimpleDateFormat formatter) {
        // The caller's formatter is used directly, so its pattern, zone and leniency all apply.
        Date date = null;
        try {
            date = formatter.parse(st);
        } catch (ParseException e) {

        }

        return date;
    }

    /**
     * convert date sang tuan
     *
     * @param date
     * @return
     */
    public static int getWeekFromDate(Date date) {
        int res = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The week of the year follows the default locale's rules for first day of week and
        // minimal days.
        res = cal.get(Calendar.WEEK_OF_YEAR);
        return res;
    }

    /**
     * parse hour, minute
     *
     * @param timeStr (HH:mm)
     * @return
     */
    public static Date parseHourMinute(String timeStr) {

        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_HOUR_MINUTE);
        Date date = null;
        try {
            // The result lies on the epoch day with only hour and minute set, or is null on
            // failure.
            date = formatter.parse(timeStr);
        } catch (Exception e) {

        }

        return date;
    }

    /**
     * check trong vong 30 phut
     */
    public static boolean isIn30Min(Date t) throws ParseException {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        // Same window as isIn30Min(String): true for t at or after 30 minutes ago, including
        // future times.
        cl.add(Calendar.MINUTE, -30);
        return !cl.getTime().after(t);
    }

    /**
     * cong them so phut cho ngay dang string format
     *
     * @return
     */
    public static String plusTime(String dateTime, int time) {
        SimpleDateFormat form = new SimpleDateFormat(DateUtils.DATE_FORMAT_NOW);
        Date afterAdding = null;
        try {
            afterAdding = form.parse(dateTime);
            // dateTime must be yyyy-MM-dd HH:mm:ss; the result keeps that form. The long literal
            // keeps time × 60000 in long arithmetic, so large minute counts do not overflow int.
            afterAdding = new Date(afterAdding.getTime() + time * 60000L);
        } catch (ParseException e) {

        }

        // trả kết quả dạng yyyy-MM-dd HH:mm:ss
        return form.format(afterAdding);
    }

    /**
     * so voi 1 thang offset
     *
     * @param sDay
     * @param sMonth
     * @param sYear
     * @param offset -2: 2 thang truoc
     * @return
     */
    public static boolean checkDateInOffsetMonth(String sDay, String sMonth, int sYear, int offset) {

        boolean isResult = false;

        try {
            String dateString = sDay + "/" + sMonth + "/" + sYear;
            // The parts are joined as dd/MM/yyyy and parsed with the shared formatter. The result
            // is true when the date is on or after the first day of the offset month. There is no
            // upper bound, and a parse failure gives false.
            Date date = defaultDateFormat.parse(dateString);

            // get start offset
            Date startDate = getFirstDateOfOffsetMonth(offset);

            // so sanh trong thag
            isResult = !(date.before(startDate));

        } catch (ParseException e) {

        }

        return isResult;
    }

    /**
     * Lay ngay dau offset so voi hien tai
     *
     * @param offset : -2: 2 thang truoc
     * @return
     */
    public static Date getFirstDateOfOffsetMonth(int offset) {

        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month shift, so add() never clamps a 31st into a shorter
        // month. Example: offset -2 from any day in May lands on the 1st of March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);

        Date currentDate = null;
        try {
            // Formatting and parsing with dd/MM/yyyy drops the time of day, leaving local
            // midnight. null is returned if this fails.
            currentDate = defaultDateFormat.parse(defaultDateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }

        return currentDate;
    }

    /**
     * get visit time from start time, end time
     */
    public static String getVisitTime(String startDateTime, String endDateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_NOW);
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            d1 = formatter.parse(startDateTime);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        try {
            d2 = formatter.parse(endDateTime);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        String visitTime = "";
        StringBuilder str = new StringBuilder();
        // The difference is split into hours, minutes and seconds. 3725 s gives 1 h, 62 % 60 = 2
        // min and 5 s. The hour part is omitted when it is 0, while minutes and seconds always
        // appear, each followed by a trailing space.
        long diff = (d2.getTime() - d1.getTime()) / 1000;
        long diffSeconds = diff % 60;
        long diffMinutes = diff / 60;
        long diffHours = diffMinutes / 60;
        diffMinutes = diffMinutes % 60;
        if (diffHours > 0) {
            str.append(diffHours + " " + StringUtil.getString(R.string.TEXT_HOUR) + " ");
        }
        str.append(diffMinutes + " " + StringUtil.getString(R.string.TEXT_MINUTE) + " ");
        str.append(diffSeconds + " " + StringUtil.getString(R.string.TEXT_SECOND) + " ");

        visitTime = str.toString();
        return visitTime;
    }

    public static String getVisitEndTime(CustomerDTO cus) {
        try {
            // Reads the device's last GPS fix and measures its distance to the customer's
            // coordinates. Any exception in this method falls back to now().
            double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLatitude();
            double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLongtitude();
            LatLng myLatLng = new LatLng(lat, lng);
            LatLng cusLatLng = new LatLng(cus.lat, cus.lng);
            double distance = GlobalUtil.getDistanceBetween(myLatLng, cusLatLng);
            double maxDis = GlobalInfo.getInstance().getDistanceAllowFinish();
            String now = now();
            String date_now = now;
            String start_time = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().startTime;

            // A visit no longer than getVisitTimeAllow() seconds since its start time ends at the
            // current time, whatever the position.
            if (getDistanceSecondFrom2Date(start_time, date_now) <= GlobalInfo.getInstance().getVisitTimeAllow()) {
                return date_now;
            }
            // Standing within getDistanceAllowFinish() of the customer also ends the visit now.
            if (distance <= maxDis) {
                return date_now;
            }
            // lay ve timer
            int timer = GlobalInfo.getInstance().getVisitTimeInterval();

            // Otherwise the staff position logs since the visit start are scanned in list order,
            // so the first log within range decides the result.
            ArrayList<StaffPositionLogDTO> listPosition = GlobalInfo.getInstance().getStaffPosition(start_time);
            for (StaffPositionLogDTO dto : listPosition) {
                LatLng local = new LatLng(dto.lat, dto.lng);
                double distanceTem = GlobalUtil.getDistanceBetween(cusLatLng, local);
                if (distanceTem <= maxDis) {
                    String date_tem = dto.createDate;
                    String time_tem = plusTime(date_tem, timer);
                    // The candidate end is that log's time plus getVisitTimeInterval() minutes,
                    // capped at the current time. A candidate at or after now gives now.
                    if (compareFullDate(time_tem, date_now) >= 0) {
                        date_now = now;
                    } else {
                        date_now = time_tem;
                    }
                    return date_now;
                }
            }
            // If no log was within range, the last log plus the interval is used, with the same
            // cap. With no logs at all the result stays the current time.
            int size = listPosition.size();
            if (size > 0) {
                String date_tem = listPosition.get(size - 1).createDate;
                String time_tem = plusTime(date_tem, timer);
                if (compareFullDate(time_tem, date_now) >= 0) {
                    date_now = now;
                } else {
                    date_now = time_tem;
                }
            }
            return date_now;
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }

        return now();
    }

    /**
     * So sanh 2 ngay day du ngay gio (yyyy-MM-dd HH:mm:ss)
     *
     * @param date1
     * @param date2
     * @return -1, 0, 1; -2 neu loi
     */
    public static int compareFullDate(String date1, String date2) {
        // The default of -2 is returned when either string does not parse with the shared
        // yyyy-MM-dd HH:mm:ss formatter.
        int compare = -2;
        try {
            Date dateToCheck = defaultSqlFullDateFormat.parse(date1);
            Date dateToCheckBegin = defaultSqlFullDateFormat.parse(date2);

            if (dateToCheck.before(dateToCheckBegin)) {
                compare = -1;
            } else if (dateToCheck.after(dateToCheckBegin)) {
                compare = 1;
            } else {
                compare = 0;
            }
        } catch (Exception e) {

        }
        return compare;
    }

    /**
     * So phut chenh lech giua 2 thoi diem (dung cho cham cong)
     *
     * @param strDate1 // thoi gian o tren server
     * @param strDate2 // thoi gian tren mtb
     * @return
     */
    public static long getDistanceMinutesFrom2DateCheckAttendance(String strDate1, String strDate2) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_NOW);
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            d1 = formatter.parse(strDate1);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }

        try {
            d2 = formatter.parse(strDate2);
        } catch (Exception ex) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
        }
        long diff = (d2.getTime() - d1.getTime()) / 1000;

        // Signed whole minutes from strDate1 to strDate2, truncated toward zero. An unparsable
        // argument counts as the time of the call.
        return diff / 60;
    }

    /**
     * Update Right Time
     */
    public static void updateRightTime(String rightTime) {

        // elapsedRealtime keeps counting while the device sleeps and is unaffected by wall-clock
        // changes, so it measures time since this throttle and since the stored right time.
        long now_boot = SystemClock.elapsedRealtime(); // ms

        // neu thoi gian tu lan update gan nhat <15'
        long timeUpdate = Math.abs(now_boot - lastBootUpdateRightTime);

        // Updates come at most once per 15 minutes of elapsed time. Because the stored value
        // starts at 0, calls made in the first 15 minutes after boot are also skipped.
        if (timeUpdate < TIME_ALLOW_UPDATE_RIGHT_TIME) {
            MyLog.d("updateRightTime", "not updateRightTime: " + rightTime + " now: " + DateUtils.now() + " timeUpdate: " + timeUpdate);
            return;
        }

        // rightTime null
        if (StringUtil.isNullOrEmpty(rightTime) || !DateUtils.checkDateInFormat(rightTime, DateUtils.DATE_FORMAT_NOW)) {
            MyLog.e("updateRightTime", "not updateRightTime: not in format " + rightTime);
            return;
        }

        MyLog.d("updateRightTime", "updateRightTime: " + rightTime + " now: " + DateUtils.now());

        // The throttle timestamp moves only after the format check passes, so rejected strings do
        // not delay the next valid update.
        lastBootUpdateRightTime = now_boot;

        // cap nhat
        GlobalInfo.RightTimeInfo rightTimeInfo = GlobalInfo.getInstance().getRightTimeInfo().clone();

        // neu chua co lan login nao => lan dau dang nhap
        if (StringUtil.isNullOrEmpty(rightTimeInfo.getLastTimeOnlineLogin())) {
            // lastTimeOnlineLogin is written only while it is empty, so the offline login check
            // keeps comparing against this first stored value.
            rightTimeInfo.setLastTimeOnlineLogin(rightTime);
        }

        rightTimeInfo.setLastRightTime(rightTime);
        rightTimeInfo.setLastRightTimeSinceBoot(now_boot);

        // The server time and the elapsed clock at which it was received are stored together;
        // getRightCalTimeNow and checkTabletRightTime rely on that pair.
        GlobalInfo.getInstance().setRightTimeInfo(rightTimeInfo);
    }

    /**
     * Check xem thoi gian co dung dinh dang khong
     *
     * @param dateTime
     * @param dateTimeFormat
     * @return
     */
    private static boolean checkDateInFormat(String dateTime, String dateTimeFormat) {
        // Passes only when SimpleDateFormat can parse a leading date-time in the pattern. Trailing
        // text is not rejected.
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
        try {
            sdf.parse(dateTime);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * check rightTime khi login offline, dua tren "lastTimeOnlineLogin" cua RightTimeInfo
     *
     * @return: RIGHT_TIME, WRONG_DATE hoac WRONG_TIME
     */
    public static int checkTabletRightTimeLoginOffline() {
        // Day-only check against lastTimeOnlineLogin: RIGHT_TIME if the device date matches it,
        // WRONG_DATE if not, WRONG_TIME if none is stored.
        return DateUtils.checkTabletRightTime(false);
    }

    /**
     * check rightTime trong luc lam viec, dua tren gio dung gan nhat va thoi gian tu luc khoi dong
     */
    public static int checkTabletRightTimeWorking() {
        // Full check using the last right time plus the elapsed time since it was stored.
        return DateUtils.checkTabletRightTime(true);
    }

    public static String getRightTimeNow() {
        // The extrapolated right time formatted in GMT+7, regardless of the device zone.
        Calendar c = DateUtils.getRightCalTimeNow();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_FORMAT_NOW);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return dateFormat.format(c.getTime());
    }

    /**
     * return Gio dung hien tai
     *
     * @return
     */
    public static Calendar getRightCalTimeNow() {
        // With no stored right time, the method logs to the server and returns the device clock.
        Calendar res = Calendar.getInstance();
        try {
            GlobalInfo.RightTimeInfo rightTimeInfo = GlobalInfo.getInstance().getRightTimeInfo();
            String lastRightTime = rightTimeInfo.getLastRightTime();
            if (StringUtil.isNullOrEmpty(lastRightTime) || "null".equals(lastRightTime)) {
                ServerLogger.sendLog("TIME getRightCalTimeNow lastRightTime: " + lastRightTime + " lastRightTimeSinceBoot " + rightTimeInfo.getLastRightTimeSinceBoot(), 2);
                return res;
            }

            long lastRightTimeSinceBoot = rightTimeInfo.getLastRightTimeSinceBoot();

            long now_boot = SystemClock.elapsedRealtime(); // ms

            long timeRetrySinceLastRightTime = now_boot - lastRightTimeSinceBoot;

            // timeRetrySinceLastRightTime bi am
            if (timeRetrySinceLastRightTime < 0) {
                // A negative gap means elapsedRealtime restarted, as after a reboot. The gap is
                // then treated as 0, so the estimate falls back to the stored time itself.
                timeRetrySinceLastRightTime = 0;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_FORMAT_NOW);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));

            res = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
            // The stored string is read as GMT+7 wall time, matching how getRightTimeNow formats
            // it.
            res.setTimeInMillis(dateFormat.parse(lastRightTime.toString()).getTime());

            // Estimate = last server time + elapsed milliseconds since it was stored. Example:
            // stored at 10:00:00 and 90,000 ms elapsed gives 10:01:30.
            res.add(Calendar.MILLISECOND, (int) timeRetrySinceLastRightTime);
        } catch (Exception ex) {
            ServerLogger.sendLog("TIME getRightCalTimeNow " + MyLog.printStackTrace(ex), 2);
            res = Calendar.getInstance();
        }
        return res;
    }

    /**
     * @param isCheckTimeFromBoot : true: check timer, false: check day
     * @return
     */
    private static int checkTabletRightTime(boolean isCheckTimeFromBoot) {
        // data ban dau
        GlobalInfo.RightTimeInfo rightTimeInfo = GlobalInfo.getInstance().getRightTimeInfo();

        // Working mode checks against the most recent right time, while offline mode checks
        // against the first stored online login.
        String lastTime;
        if (isCheckTimeFromBoot) {
            lastTime = rightTimeInfo.getLastRightTime();
        } else {
            lastTime = rightTimeInfo.getLastTimeOnlineLogin();
        }

        int res = WRONG_TIME;
        try {
            // chua co thoi gian dung truoc do => WRONG_TIME
            if (StringUtil.isNullOrEmpty(lastTime) || "null".equals(lastTime)) {
                return res;
            }

            // thoi gian hien tai tren may
            String realNow = DateUtils.now();

            // lay ve clock tai thoi diem cuoi cung lay gio dung thanh cong
            long elapsedRealtimeClock = rightTimeInfo.getLastRightTimeSinceBoot();
            // An unparsable stored time gives null here. Working mode then throws on getTime, and
            // the catch leaves WRONG_TIME.
            Date rightTimeNow = DateUtils.parseDateFromString(lastTime, DateUtils.DATE_FORMAT_NOW);
            Date realTimeNow = new Date();

            long timeRetrySinceLastRightTime;

            // check ngay khac nhau
            String ss1 = lastTime.substring(0, 10);
            // Compares the yyyy-MM-dd prefixes of the stored time and of the device clock. This is
            // a check of calendar day only.
            String ss2 = realNow.substring(0, 10);
            boolean isAnotherDay = !ss1.equals(ss2);

            if (isCheckTimeFromBoot) {
                // lay tong thoi gian tu luc khoi dong dien thoai
                long now = SystemClock.elapsedRealtime(); // ms
                // Milliseconds of elapsed clock since the right time was stored.
                timeRetrySinceLastRightTime = now - elapsedRealtimeClock;
                // thoi gian am => may da khoi dong lai
                boolean isClockReset = false;
                // A negative value shows the elapsed clock restarted, so the gap is unknown and
                // set to 0.
                if (timeRetrySinceLastRightTime < 0) {
                    isClockReset = true;
                    timeRetrySinceLastRightTime = 0;
                }

                // gio dung uoc tinh den hien tai
                long timeTabletStartStock = rightTimeNow.getTime();
                // The estimated true time now; it is compared with the device's own clock below.
                long timeTabletStartRightTime = timeTabletStartStock + timeRetrySinceLastRightTime;
                long timeTabletCheckNow = realTimeNow.getTime();

                // neu lech nhau qua muc cho phep
                if (Math.abs(timeTabletStartRightTime - timeTabletCheckNow) > GlobalInfo.getInstance().getMaxTimeWrong()) {
                    // If the drift exceeds getMaxTimeWrong(), the result is WRONG_TIME_BOOT_REASON
                    // when a reboot was detected, and otherwise stays WRONG_TIME.
                    if (isClockReset) {
                        res = WRONG_TIME_BOOT_REASON;
                    }
                } else {
                    // Within tolerance, a stored right time from another calendar day still gives
                    // WRONG_DATE.
                    if (isAnotherDay) {
                        res = WRONG_DATE;
                    } else {
                        res = RIGHT_TIME;
                    }
                }
            } else {

                // chi xem da change ngay chua
                if (isAnotherDay) {
                    // Offline mode skips any drift measurement and only checks the day.
                    res = WRONG_DATE;
                } else {
                    res = RIGHT_TIME;
                }
            }

        } catch (Exception ex) {
            ServerLogger.sendLog("TIME checkTabletRightTime " + MyLog.printStackTrace(ex), 2);
        }

        return res;
    }

    public static boolean isGMT7TimeZone() {
        final Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // getRawOffset excludes daylight saving, so only the zone's standard offset is compared
        // with seven hours.
        int offset = tz.getRawOffset();
        if (GMT7Offset == offset) {
            return true;
        }
        return false;
    }

    /**
     * Lay ra ngay gio hien tai format dd/MM/yyyy HH:mm:ss
     *
     * @return ngày giờ
     */
    public static String nowVN() {
        // The device clock formatted as dd/MM/yyyy HH:mm:ss.
        Calendar c = Calendar.getInstance();
        return formatDate(c.getTime(), DATE_TIME_FORMAT_VN);
    }

    /**
     * format ngay gio theo chuan
     *
     * @param date      ngày
     * @param formatStr string format
     * @return string theo format
     */
    public static String formatDate(Date date, String formatStr) {
        // Unlike the methods with defaults, a null or empty format is passed straight to
        // SimpleDateFormat.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
        return dateFormat.format(date);
    }

    /**
     * format thoi gian hien tai
     *
     * @return string theo format
     */
    public static String formatNow(String strFormat) {
        Calendar c = Calendar.getInstance();
        return formatDate(c.getTime(), strFormat);
    }

    /**
     * tạo chuỗi ngày mai có format riêng
     */
    public static String getTomorrowDateTimeWithFormat(String strFormat) {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // DAY_OF_MONTH + 1 rolls over month and year ends, so the last day of December gives the
        // first of January.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = cal.getTime();

        SimpleDateFormat dateFormat;
        if (StringUtil.isNullOrEmpty(strFormat)) {
            dateFormat = new SimpleDateFormat(
                    DATE_FORMAT_DEFAULT);
        } else {
            dateFormat = new SimpleDateFormat(strFormat);
        }
        return dateFormat.format(tomorrow);
    }

    /**
     * Ham lay ve 4 thang (2 thang truoc, thang nay, thang sau)
     *
     * @return
     */
    public static ArrayList<String[]> get4Month() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM_yyyy");
        ArrayList<String[]> listLineString = new ArrayList<String[]>();
        // Offsets -2 to +1 give four entries of [MM, yyyy]. Called in January this yields November
        // and December of the previous year, then January and February. The day is set to 1 after
        // the shift.
        for (int i = -2; i <= 1; i++) {
            Calendar rightCal = Calendar.getInstance();
            rightCal.add(Calendar.MONTH, i);
            rightCal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
            String strDate = sdf.format(rightCal.getTime());
            String[] str = strDate.split("_");
            listLineString.add(str);
        }
        return listLineString;
    }

    /**
     * Ham lay ve 3 thang (2 thang truoc va thang nay)
     *
     * @return
     */
    public static ArrayList<String[]> get3Month() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM_yyyy");
        ArrayList<String[]> listLineString = new ArrayList<String[]>();
        // The same as get4Month but ending at the current month, which gives three entries.
        for (int i = -2; i <= 0; i++) {
            Calendar rightCal = Calendar.getInstance();
            rightCal.add(Calendar.MONTH, i);
            rightCal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
            String strDate = sdf.format(rightCal.getTime());
            String[] str = strDate.split("_");
            listLineString.add(str);
        }
        return listLineString;
    }

    /**
     * Lay ngay dau offset so voi hien tai, trong nam chi dinh
     *
     * @param offset : -2: 2 thang truoc
     * @return
     */
    public static Date getFirstDateOfOffsetMonthYear(int offset, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);
        // The year is forced after the month shift, so an offset crossing a year boundary keeps
        // its month but takes the given year.
        calendar.set(Calendar.YEAR, year);

        Date currentDate = null;
        try {
            currentDate = defaultDateFormat.parse(defaultDateFormat.format(calendar.getTime()));
        } catch (Exception e) {
            MyLog.e("getFirstDateOfOffsetMonthYear", "fail", e);
        }
        return currentDate;
    }

    /**
     * lay ngay cuoi cung cua thang lech numberPreviousMonth thang so voi right_date
     *
     * @param strFormat (dd/MM/yyyy)
     * @return
     */
    public static String getLastDateOfNumberPreviousMonthWithFormat(String strFormat, Date right_date, int numberPreviousMonth) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            if (numberPreviousMonth != 0) {
                rightCal.add(Calendar.MONTH, numberPreviousMonth);
            }
            // Same as the no-date overload, but anchored on right_date; the day becomes that
            // month's actual maximum, and right_date's time of day is kept.
            rightCal.set(Calendar.DAY_OF_MONTH, rightCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getLastDateOfNumberPreviousMonthWithFormat", "fail", e);
        }
        return strRightDate;
    }

    /**
     * lay ngay dau tien cua thang lech numberPreviousMonth thang so voi right_date
     *
     * @param strFormat (dd/MM/yyyy)
     * @return
     */
    public static String getFirstDateOfNumberPreviousMonthWithFormat(String strFormat, Date right_date, int numberPreviousMonth) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            if (numberPreviousMonth != 0) {
                rightCal.add(Calendar.MONTH, numberPreviousMonth);
            }
            // Moves to day 1 of the shifted month. Setting the day after add() is fine here
            // because day 1 exists in every month.
            rightCal.set(Calendar.DAY_OF_MONTH, 1);

            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getFirstDateOfNumberPreviousMonthWithFormat", "fail", e);
        }
        return strRightDate;

    }

    public static Date parseDateFromString(String strFormat, Date right_date, int numberPreviousMonth) {
        Calendar rightCal = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            if (numberPreviousMonth != 0) {
                rightCal.add(Calendar.MONTH, numberPreviousMonth);
            }
            rightCal.set(Calendar.DAY_OF_MONTH, 1);

            dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("parseDateFromString", "fail", e);
        }
        return right_date;
    }

    /**
     * lay ve ngay dau tien cua nam
     *
     * @param strFormat
     * @param right_date
     * @param numPreviousYear
     * @return
     */
    public static String getFirstDateOfYear(String strFormat, Date right_date, int numPreviousYear) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            if (numPreviousYear != 0) {
                rightCal.add(Calendar.YEAR, numPreviousYear);
            }
            // Moves to January 1 of the shifted year at 00:00:00.000.
            rightCal.set(Calendar.DAY_OF_MONTH, 1);
            rightCal.set(Calendar.MONTH, 0);
            rightCal.set(Calendar.HOUR_OF_DAY, 0);
            rightCal.set(Calendar.MINUTE, 0);
            rightCal.set(Calendar.SECOND, 0);
            rightCal.set(Calendar.MILLISECOND, 0);
            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getFirstDateOfYear", "fail", e);
        }
        return strRightDate;
    }

    public static String getLastDateOfYear(String strFormat, Date right_date) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);

            rightCal.set(Calendar.DAY_OF_MONTH, 1);
            rightCal.set(Calendar.MONTH, Calendar.JANUARY);
            // From January 1 of right_date's year, adding a year and stepping back one day lands
            // on December 31 of that year. The time is then zeroed.
            rightCal.add(Calendar.YEAR, 1);
            rightCal.add(Calendar.DAY_OF_MONTH, -1);
            rightCal.set(Calendar.HOUR_OF_DAY, 0);
            rightCal.set(Calendar.MINUTE, 0);
            rightCal.set(Calendar.SECOND, 0);
            rightCal.set(Calendar.MILLISECOND, 0);

            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getLastDateOfYear", "fail", e);
        }
        return strRightDate;
    }

    public static String getFirstDateOfQuarter(String strFormat, Date right_date, int numberPreviousQuarter) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            if (numberPreviousQuarter != 0) {
                // The date moves 3 months per quarter step.
                rightCal.add(Calendar.MONTH, numberPreviousQuarter * 3);
            }
            // Then to the 1st of that quarter's first month, as in getLastDateOfQuarter: from
            // mid-May with −1, the result is the 1st of January.
            rightCal.set(Calendar.MONTH, rightCal.get(Calendar.MONTH) / 3 * 3);
            // Day 1 of the quarter's first month; the time of day from right_date is kept.
            rightCal.set(Calendar.DAY_OF_MONTH, 1);

            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getFirstDateOfQuarter", "fail", e);
        }
        return strRightDate;
    }

    public static String getLastDateOfQuarter(String strFormat, Date right_date) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            // Month / 3 × 3 snaps to the quarter's first month. May (4) → 3 (April), then day 1,
            // plus 3 months is July 1, minus 1 day is June 30.
            rightCal.set(Calendar.MONTH, rightCal.get(Calendar.MONTH) / 3 * 3);
            rightCal.set(Calendar.DAY_OF_MONTH, 1);

            rightCal.add(Calendar.MONTH, 3);
            rightCal.add(Calendar.DAY_OF_MONTH, -1);

            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getLastDateOfQuarter", "fail", e);
        }
        return strRightDate;
    }

    /**
     * ham lay ve ngay dau tien cua tuan so voi hien tai
     *
     * @param strFormat
     * @param right_date
     * @param numberPreviousWeek
     * @return
     */
    public static String getFirstDateOfWeek(String strFormat, Date right_date, int numberPreviousWeek) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);
            if (numberPreviousWeek != 0) {
                rightCal.add(Calendar.WEEK_OF_YEAR, numberPreviousWeek);
            }

            // set ngay = thu hai
            int day = rightCal.get(Calendar.DAY_OF_WEEK);
            // Treating Sunday (1) as 8 makes the week run Monday to Sunday. Subtracting day - 2
            // goes back 2 days from Wednesday (4) and back 6 days from Sunday, landing on Monday
            // each time.
            if (day == 1) {
                day = 8;
            }
            rightCal.add(Calendar.DAY_OF_MONTH, -(day - 2));
            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getFirstDateOfWeek", "fail", e);
        }
        return strRightDate;
    }

    /**
     * ham tra ve ngay cuoi cung cua tuan so voi hien tai
     *
     * @param strFormat
     * @param right_date
     * @return
     */
    public static String getLastDateOfWeek(String strFormat, Date right_date) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(right_date);

            // set ngay = Chu nhat
            int day = rightCal.get(Calendar.DAY_OF_WEEK);
            if (day == 1) {
                day = 8;
            }
            // Adds 8 - day: Wednesday (4) moves forward 4 days to Sunday, and Sunday itself
            // (treated as 8) stays put.
            rightCal.add(Calendar.DAY_OF_MONTH, 7 - (day) + 1);
            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getLastDateOfWeek", "fail", e);
        }
        return strRightDate;
    }

    /**
     * lay ve quy cua ngay do
     *
     * @param d
     * @return
     */
    public static int getQuarter(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Zero-based months 0 to 2 give quarter 1, and 9 to 11 give quarter 4.
        return (cal.get(Calendar.MONTH) / 3) + 1;
    }

    /**
     * lay ve tuan trong thang
     *
     * @param d
     * @return
     */
    public static int getWeekOfMonth(Date d) {
        // The calendar uses the app configuration's locale, so where a week begins, and hence the
        // week number, follows that locale.
        Calendar cal = Calendar.getInstance(GlobalInfo.getInstance().getBaseContext().getResources().getConfiguration().locale);
        cal.setTime(d);
        return cal.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * lay ve tuan trong nam
     *
     * @param d
     * @return
     */
    public static int getWeekOfYear(Date d) {
        // Uses the default locale, which may number weeks differently from getWeekOfMonth's
        // configuration locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * lay ngay lech numPreviousDay ngay so voi fromDate
     *
     * @param strFormat
     * @param fromDate
     * @param numPreviousDay
     * @return
     */
    public static String getOffsetDay(String strFormat, Date fromDate, int numPreviousDay) {
        Calendar rightCal = Calendar.getInstance();
        String strRightDate = null;
        try {
            SimpleDateFormat dateFormat;
            if (StringUtil.isNullOrEmpty(strFormat)) {
                dateFormat = new SimpleDateFormat(
                        DATE_FORMAT_DEFAULT);
            } else {
                dateFormat = new SimpleDateFormat(strFormat);
            }
            rightCal.setTime(fromDate);
            // A negative count moves back, and Calendar handles month and year rollover.
            rightCal.add(Calendar.DATE, numPreviousDay);
            strRightDate = dateFormat.format(rightCal.getTime());
        } catch (Exception e) {
            MyLog.e("getOffsetDay", "fail", e);
        }
        return strRightDate;

    }

    /**
     * Convert string sang date voi format chi dinh
     *
     * @param stringDate
     * @param formatString
     * @return
     */
    public static Date convertToDate(String stringDate, String formatString) {
        Date date = null;
        try {
            // A null or empty format uses the shared yyyy-MM-dd HH:mm:ss formatter. An empty date
            // string returns null without parsing.
            SimpleDateFormat sdf = defaultSqlFullDateFormat;
            if (!StringUtil.isNullOrEmpty(formatString)) {
                sdf = new SimpleDateFormat(formatString);
            }
            if (!StringUtil.isNullOrEmpty(stringDate)) {
                date = sdf.parse(stringDate);
            }
        } catch (Exception e) {
            MyLog.e("convertToDate", "fail", e);
        }
        return date;
    }

    /**
     * So sanh chenh lech gio phut
     *
     * @param date1       ngay 1
     * @param date2       ngay 2
     * @param typeCompare: neu la DateUtils.HOUR thi so sanh theo gio, DateUtils.MINUTE so sanh theo phut
     * @return
     */
    public static int compare(Date date1, Date date2, long typeCompare) {
        if (date1 != null && date2 == null) {
            return -1;
        }
        if (date1 == null && date2 != null) {
            return 1;
        }
        if (date1 == null && date2 == null) {
            return 0;
        }

        // typeCompare sets the bucket size. With MINUTE, 10:05:10 and 10:05:50 compare as 0; with
        // HOUR, 10:05 and 10:55 compare as 0.
        long hours1 = date1.getTime() / typeCompare;
        long hours2 = date2.getTime() / typeCompare;
        if (hours1 == hours2) {
            return 0;
        }
        if (hours1 < hours2) {
            return -1;
        }
        return 1;
    }

    public static long getNumMilisecond(String strDay, String strFormat) {
        long numMilisecond = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            Date date = sdf.parse(strDay);
            // Epoch milliseconds of the parsed value; an unparsable string gives 0.
            numMilisecond = date.getTime();
        } catch (Exception e) {
            MyLog.w("getNumMilisecond", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
        return numMilisecond;
    }

}
