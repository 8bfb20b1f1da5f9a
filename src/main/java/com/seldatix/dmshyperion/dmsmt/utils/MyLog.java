/*
 * Thin wrappers over android.util.Log at error and warning level. String.valueOf turns a null
 * message into the text "null", so Log never receives null.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
