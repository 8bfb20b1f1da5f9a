package com.seldatix.dmshyperion.dmscore.lib.network.http;

import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Vector;

/**
 * Dung noi dung request: tham so dang JSON va than multipart.
 */
public class NetworkUtil {

	/**
	 * Vector xen ke ten / gia tri ("shopId", 12, "staffId", 3) thanh doi tuong JSON.
	 */
	public static JSONObject getJSONObject(Vector vs) {
		JSONObject json = new JSONObject();
		if (vs != null) {
			for (int i = 0; i + 1 < vs.size(); i += 2) {
				json.put(String.valueOf(vs.get(i)), vs.get(i + 1));
			}
		}
		return json;
	}

	/**
	 * Than multipart (ranh gioi HTTPMessage.BOUNDARY): moi thuoc tinh cua doi tuong JSON dataJSon la
	 * mot truong van ban, roi den file: truong fieldName, ten file nameUpload, kieu noi dung
	 * contentType.
	 */
	public static byte[] getMultiPartByte(String dataJSon, byte[] data, String fieldName, String nameUpload,
			String contentType) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!StringUtil.isNullOrEmpty(dataJSon)) {
			org.json.JSONObject fields;
			try {
				fields = new org.json.JSONObject(dataJSon);
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
			Iterator<String> keys = fields.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				write(out, "--" + HTTPMessage.BOUNDARY + "\r\n");
				write(out, "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
				write(out, fields.opt(key) + "\r\n");
			}
		}
		if (data != null) {
			write(out, "--" + HTTPMessage.BOUNDARY + "\r\n");
			write(out, "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + nameUpload + "\"\r\n");
			write(out, "Content-Type: " + (StringUtil.isNullOrEmpty(contentType) ? "application/octet-stream" : contentType) + "\r\n\r\n");
			out.write(data);
			write(out, "\r\n");
		}
		write(out, "--" + HTTPMessage.BOUNDARY + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
