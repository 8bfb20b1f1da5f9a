/*
 * Turns a throwable into its full stack trace text through StringUtil.getExceptionMessage.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

public class VNMTraceUnexceptionLog {

    public static String getReportFromThrowable(Throwable ex) {
        return StringUtil.getExceptionMessage(ex);
    }
}
