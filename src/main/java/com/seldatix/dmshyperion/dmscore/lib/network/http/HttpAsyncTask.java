/*
 * Sends one HTTPRequest as a POST on the AsyncTask background thread and reports the outcome to
 * the request's observer. The constructors decide whether the body is wrapped as a message and
 * which timeouts apply; by default the timeouts come from NetworkTimeout's shared values.
 * doInBackground builds the body with buildBody and adds the content type and the session cookie
 * held by HTTPClient. It stores any new Set-Cookie value back there, so later requests reuse the
 * session. The callbacks are invoked inside doInBackground, so they run on the background thread,
 * not the UI thread.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Gui mot HTTPRequest (POST) o luong nen va bao ket qua cho observer cua request: onReceiveData
 * khi server tra ma 200, onReceiveError khi loi. Mac dinh noi dung duoc gui duoi dang ban tin
 * {"MESSAGE": methodName, "PARAMS": [dataText]}; isMessage = false thi gui nguyen dataText. Request
 * multipart luon gui nguyen than multipart. Request da bi huy thi khong bao gi.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, Void> {
	private static final String LOG_TAG = "HttpAsyncTask";
	private final HTTPRequest request;
	private final boolean isMessage;
	/**
	 * Milliseconds, passed to HttpConnectionParams as the connection timeout; readTimeout is used
	 * as the socket (read) timeout.
	 */
	private final int connectTimeout;
	private final int readTimeout;

	public HttpAsyncTask(HTTPRequest request) {
		// Message wrapping on, with NetworkTimeout's connect and read values read at construction
		// time.
		this(request, true);
	}

	public HttpAsyncTask(HTTPRequest request, boolean isMessage) {
		this(request, isMessage, NetworkTimeout.getCONNECT_TIME_OUT(), NetworkTimeout.getREAD_TIME_OUT());
	}

	/**
	 * Only the read timeout is overridden; the connect timeout stays the shared default.
	 */
	public HttpAsyncTask(HTTPRequest request, int readTimeout) {
		this(request, true, NetworkTimeout.getCONNECT_TIME_OUT(), readTimeout);
	}

	public HttpAsyncTask(HTTPRequest request, int connectTimeout, int readTimeout) {
		this(request, true, connectTimeout, readTimeout);
	}

	/**
	 * Every public constructor delegates here.
	 */
	private HttpAsyncTask(HTTPRequest request, boolean isMessage, int connectTimeout, int readTimeout) {
		this.request = request;
		this.isMessage = isMessage;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Noi dung gui len server.
	 */
	byte[] buildBody() {
		// getNextPart fills data.buffer; that buffer is sent as-is only in the raw case below, and
		// otherwise it is discarded.
		DataSupplier.Data data = new DataSupplier.Data();
		request.getNextPart(data);
		// Raw bytes go out when wrapping is off or the content type is MULTIPART_JSON. In every
		// other case the body is rebuilt from the method name and the data text.
		if (!isMessage || HTTPMessage.MULTIPART_JSON.equals(request.getContentType())) {
			return data.buffer;
		}
		JsonObject message = new JsonObject();
		message.addProperty("MESSAGE", request.getMethodName());
		JsonArray params = new JsonArray();
		String text = request.getDataText();
		// Null or empty text becomes {}, so PARAMS always holds exactly one element. Text that is
		// not JSON makes the parser throw, and doInBackground turns that into error code 1.
		// Example: method "getX" with text {"a":1} gives {"MESSAGE":"getX","PARAMS":[{"a":1}]}.
		params.add(StringUtil.isNullOrEmpty(text) ? new JsonObject() : JsonParser.parseString(text));
		message.add("PARAMS", params);
		return message.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A null or dead request is neither sent nor answered.
		if (request == null || !request.isAlive()) {
			return null;
		}
		HTTPResponse response = new HTTPResponse(request);
		boolean isSuccess = false;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
			DefaultHttpClient client = new DefaultHttpClient(httpParams);
			HttpPost post = new HttpPost(request.getUrl());
			if (request.getContentType() != null) {
				post.setHeader("Content-Type", request.getContentType());
			}
			// Reuses the session cookie captured from an earlier response, if any.
			if (HTTPClient.getSessionID() != null) {
				post.setHeader("Cookie", HTTPClient.getSessionID());
			}
			post.setEntity(new ByteArrayEntity(buildBody()));
			HttpResponse httpResponse = client.execute(post);
			// Only the first Set-Cookie header is kept, cut at the first ';'. For example,
			// "sid=abc; Path=/" stores "sid=abc".
			Header cookie = httpResponse.getFirstHeader("Set-Cookie");
			if (cookie != null) {
				HTTPClient.setSessionID(cookie.getValue().split(";")[0]);
			}
			response.setCode(httpResponse.getStatusLine().getStatusCode());
			// The body is read whatever the status, so error responses still carry the server's
			// text.
			response.setDataText(httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// goes to onReceiveError.
			if (response.getCode() == 200) {
				isSuccess = true;
			} else {
				// A non-200 error uses the HTTP status as its code.
				response.setError(response.getCode(), StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER));
			}
		} catch (Exception e) {
			MyLog.e(LOG_TAG, request.getMethodName(), e);
			// Every exception lands here: timeouts, I/O failures and body-building errors all
			// become code 1, with the exception text attached.
			response.setError(1, StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e.toString());
		}
		HTTPListenner observer = request.getObserver();
		// Liveness is checked again because the request may have been cancelled while the call was
		// in flight; a dead request gets no callback.
		if (observer != null && request.isAlive()) {
			if (isSuccess) {
				observer.onReceiveData(response);
			} else {
				observer.onReceiveError(response);
			}
		}
		return null;
	}
}
