package com.seldatix.dmshyperion.dmscore.lib.oAuth.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Scanner;

/**
 * Ket qua cua mot OAuthRequest: ma HTTP va noi dung (dang luong hoac chuoi).
 */
public class Response {
	private final int code;
	private final InputStream stream;

	Response(HttpURLConnection connection) throws IOException {
		code = connection.getResponseCode();
		stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
	}

	public int getCode() {
		return code;
	}

	public InputStream getStream() {
		return stream;
	}

	/**
	 * Toan bo noi dung dang chuoi, null neu khong co.
	 */
	public String getBody() {
		if (stream == null) {
			return null;
		}
		try (Scanner scanner = new Scanner(stream, "UTF-8")) {
			scanner.useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
