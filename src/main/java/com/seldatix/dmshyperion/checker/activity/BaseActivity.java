/*
 * Base for the checker screens. It makes the action-bar home item act as back. logMobile turns a
 * note into a log message only when the stored debug flag is "1", then posts it without waiting
 * for the result through LogMobileTask.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.os.AsyncTask;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Man hinh co so cua checker: nut quay lai tren action bar va ghi log len server khi bat debug.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * Type strings sent as p3 by logMobile.
	 */
	public static String LOG_TYPE_DEBUG = "debug";
	public static String LOG_TYPE_EXCEPTION = "exception";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item goes through onBackPressed, and returning true marks the item as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Chi gui log khi co debug trong AMSTHS_PRE bang "1"
	 */
	public void logMobile(String logType, Object note) {
		try {
			// "1".equals also handles a null flag; any value other than "1" sends nothing.
			if (!"1".equals(GlobalInfo.getIsDebug(this))) {
				return;
			}
			JsonObject p = new JsonObject();
			p.addProperty("p1", GlobalInfo.getstaffidafterlogin(this));
			p.addProperty("p2", GlobalInfo.getnameafterlogin(this) + "-" + GlobalInfo.getDeviceName(this));
			p.addProperty("p3", logType);
			// Device-local time as dd/MM/yyyy HH:mm:ss.
			p.addProperty("p4", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
			p.addProperty("p5", StringUtil.toString(note));
			JsonArray params = new JsonArray();
			params.add(p);
			JsonObject json = new JsonObject();
			json.addProperty("MESSAGE", "DMS.PKG_SYNC_CHECKER2.log_mobile");
			json.add("PARAMS", params);
			// The post runs without waiting for it. Errors while building are caught so logging
			// never breaks the caller.
			new LogMobileTask(new Gson().toJson(json)).execute((Void) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Gui mot dong log, khong doc ket qua
	 */
	public static class LogMobileTask extends AsyncTask<Void, Void, Boolean> {
		private final String body;

		LogMobileTask(String body) {
			this.body = body;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpPost httpPost = new HttpPost("http://api.example:4580//webresources/ios");
				httpPost.setEntity(new ByteArrayEntity(body.getBytes("UTF-8")));
				// True only for HTTP 200; nothing reads the result.
				return new DefaultHttpClient(httpParameters).execute(httpPost).getStatusLine().getStatusCode() == 200;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
