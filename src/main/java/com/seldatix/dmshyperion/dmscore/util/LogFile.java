/*
 * Appends one line of text to myLogFile.txt under ExternalStorage.SDCARD_PATH, but only while
 * GlobalInfo reports debug mode. The file is created first if it does not exist, and IO failures
 * are reported as MyLog warnings rather than thrown.
 */
package com.seldatix.dmshyperion.dmscore.util;

import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile {
	public static void logToFile(String str) {
		if (!GlobalInfo.getInstance().isDebugMode) {
			return;
		}
		File file = new File(ExternalStorage.SDCARD_PATH + "/myLogFile.txt");

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable( e));
			}
		}

		// BufferedWriter for performance, true to set append to file
		// flag
		BufferedWriter buf;
		try {
			// The true flag appends, so earlier entries are kept.
			buf = new BufferedWriter(new FileWriter(file, true));
			buf.append(str);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable( e));
		}
	}
}
