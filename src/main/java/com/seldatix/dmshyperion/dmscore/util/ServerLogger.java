/*
 * Writes a log line locally and, when a user is logged in, posts it to the server as one JSON call
 * in the background. The shorter overloads supply the default tag "LOG" and skip the file log. The
 * main overload logs to the device log, optionally appends to the log file, and builds five
 * positional parameters from the current user. An AsyncTask then wraps them in a MESSAGE/PARAMS
 * body and POSTs it to the API URL. Network errors are only logged, so a failed send never reaches
 * the caller.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Gui log cua ung dung len server (DMS.PKG_SYNC_CHECKER2.log_mobile) o luong nen: nhan vien,
 * ma nhan vien, loai log (tag_kieu), thoi diem, noi dung. Kieu: 0 loi, 1 KPI, 2 thong tin.
 */
public class ServerLogger {

	public static void sendLog(String content, int type) {
		sendLog("LOG", content, false, type);
	}

	public static void sendLog(String tag, String content, int type) {
		sendLog(tag, content, false, type);
	}

	/**
	 * isLogToFile: ghi them vao file log tren may.
	 */
	public static void sendLog(final String tag, final String content, boolean isLogToFile, final int type) {
		MyLog.i("ServerLogger", tag + " " + content);
		if (isLogToFile) {
			LogFile.logToFile(tag + " " + content);
		}
		GlobalInfo info = GlobalInfo.getInstance();
		// Without a user there is nothing to tag the entry with, so it stays in the local logs
		// only.
		if (info == null || info.getProfile().getUserData() == null) {
			return;
		}
		UserDTO user = info.getProfile().getUserData();
		final JsonObject params = new JsonObject();
		params.addProperty("p1", String.valueOf(user.getInheritId()));
		params.addProperty("p2", user.getUserCode());
		// Tag and type are joined, e.g. tag "LOG" with type 0 gives "LOG_0".
		params.addProperty("p3", tag + "_" + type);
		// The timestamp is taken on the calling thread, so it records when the log was made rather
		// than when it was sent.
		params.addProperty("p4", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
		params.addProperty("p5", content);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					JsonObject message = new JsonObject();
					message.addProperty("MESSAGE", "DMS.PKG_SYNC_CHECKER2.log_mobile");
					JsonArray array = new JsonArray();
					array.add(params);
					message.add("PARAMS", array);
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
					HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
					HttpPost post = new HttpPost(ServerPath.API_URL);
					post.setEntity(new ByteArrayEntity(message.toString().getBytes(StandardCharsets.UTF_8)));
					// The response is ignored; consumeContent only releases its body.
					new DefaultHttpClient(httpParams).execute(post).getEntity().consumeContent();
				} catch (Exception e) {
					MyLog.w("ServerLogger", e.toString());
				}
				return null;
			}
		}.execute();
	}
}
