/*
 * Wraps a single HttpURLConnection call. The verb and URL are fixed at construction; headers and
 * an optional byte payload are collected before sending. createConnection opens the connection
 * lazily. setConnectTimeout and setReadTimeout use the connection directly, so createConnection
 * must run before them. doSend opens the connection if needed, applies the method and headers,
 * streams the payload and hands the connection to Response.
 */
package com.seldatix.dmshyperion.dmscore.lib.oAuth.model;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Request HTTP co chu ky OAuth (header Authorization) tren HttpURLConnection.
 */
public class OAuthRequest {
	private final String verb;
	private final String url;
	/**
	 * Insertion order is kept when headers are applied; adding a key again replaces its earlier
	 * value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private HttpURLConnection connection;
	private byte[] payload;

	public OAuthRequest(String verb, String url) {
		this.verb = verb;
		this.url = url;
	}

	public void createConnection() throws IOException {
		// Repeated calls reuse the first connection.
		if (connection == null) {
			connection = (HttpURLConnection) new URL(url).openConnection();
		}
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public void setConnectTimeout(int duration, TimeUnit unit) {
		// Converts to milliseconds; for example, 30 SECONDS becomes 30000.
		connection.setConnectTimeout((int) unit.toMillis(duration));
	}

	public void setReadTimeout(int duration, TimeUnit unit) {
		connection.setReadTimeout((int) unit.toMillis(duration));
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void addPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Gui request: dat phuong thuc, header, noi dung roi doc ket qua.
	 */
	public Response doSend() throws IOException {
		createConnection();
		connection.setRequestMethod(verb);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (payload != null) {
			connection.setDoOutput(true);
			// A fixed length makes the connection send a Content-Length header and stream the
			// bytes without buffering the whole body.
			connection.setFixedLengthStreamingMode(payload.length);
			// try-with-resources closes the output stream once the payload is written.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(payload);
			}
		}
		// Response calls getResponseCode, which is where the reply is actually awaited.
		return new Response(connection);
	}
}
