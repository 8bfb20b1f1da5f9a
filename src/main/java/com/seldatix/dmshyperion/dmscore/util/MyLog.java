/*
 * Routes each logging method through one shared microlog4android logger named "DMS", prefixing
 * every message with its tag and a colon; the method name picks the level.
 */
package com.seldatix.dmshyperion.dmscore.util;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Ghi log qua microlog (cac appender duoc gan khi mo man hinh, mac dinh LogCat).
 */
public class MyLog {
	public static final Logger logger = LoggerFactory.getLogger("DMS");

	private static void log(Level level, String tag, String msg, Throwable t) {
		logger.log(level, tag + ": " + msg, t);
	}

	public static void d(String tag, String msg) {
		log(Level.DEBUG, tag, msg, null);
	}

	public static void v(String tag, String msg) {
		// Verbose goes out at DEBUG, so d and v produce identical output.
		log(Level.DEBUG, tag, msg, null);
	}

	public static void i(String tag, String msg) {
		log(Level.INFO, tag, msg, null);
	}

	public static void w(String tag, String msg) {
		log(Level.WARN, tag, msg, null);
	}

	public static void e(String tag, String msg) {
		log(Level.ERROR, tag, msg, null);
	}

	/**
	 * The throwable's toString becomes the message, so a null t logs the text "null".
	 */
	public static void e(String tag, Throwable t) {
		log(Level.ERROR, tag, String.valueOf(t), t);
	}

	public static void e(String tag, String msg, Throwable t) {
		log(Level.ERROR, tag, msg, t);
	}

	/**
	 * Noi dung stack trace cua loi.
	 */
	public static String printStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		// A null throwable yields an empty string rather than an exception.
		if (t != null) {
			t.printStackTrace(new PrintWriter(sw));
		}
		return sw.toString();
	}
}
