package com.seldatix.dmshyperion.dmsmt.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * null -> "", số thực không có phần lẻ thì bỏ ".0" (1.0 -> "1").
     */
    public static String toString(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(o);
    }

    /**
     * Định dạng số có dấu phân cách hàng nghìn: "1234567.5" -> "1,234,567.5"; chuỗi không phải số trả về nguyên văn.
     */
    public static String formatDoubleString(String value) {
        try {
            return new DecimalFormat("#,###.##").format(Double.parseDouble(value));
        } catch (Exception e) {
            return value;
        }
    }

    public static String getExceptionMessage(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
