/*
 * Sends one server procedure call as a JSON POST to ServerPath.API_URL and parses the JSON reply
 * into a MessageResult. The request body has the form {"MESSAGE": message, "PARAMS": [{"p1": ...,
 * "p2": ...}]}. A null return covers every failure, so callers must check for it before reading
 * data.
 */
package com.seldatix.dmshyperion.dmscore.view.sale;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Goi mot thu tuc cua server (MESSAGE "DMS.&lt;goi&gt;.&lt;thu tuc&gt;", tham so p1, p2... theo thu tu) cho
 * cac man hinh ban hang; chay trong doInBackground.
 */
public class SaleRequestUtil {

	/**
	 * @return ket qua, null khi loi ket noi hoac server khong tra 200
	 */
	public static MessageResult request(String message, String... params) {
		try {
			BasicHttpParams h = new BasicHttpParams();
			// Both the read timeout and the connect timeout use Constants.TIMEOUT_TIME, so a
			// stalled server ends in the catch block and the method returns null.
			HttpConnectionParams.setSoTimeout(h, Constants.TIMEOUT_TIME);
			HttpConnectionParams.setConnectionTimeout(h, Constants.TIMEOUT_TIME);
			HttpPost post = new HttpPost(ServerPath.API_URL);
			StringBuilder json = new StringBuilder("{\"MESSAGE\":\"" + message + "\", \"PARAMS\": [{");
			for (int i = 0; i < params.length; i++) {
				// Each value goes through Gson, so quotes are escaped and a null becomes JSON
				// null. For example, ("DMS.X.y", "12", null) gives PARAMS [{"p1":"12","p2":null}],
				// and no params gives [{}].
				json.append(i > 0 ? "," : "").append("\"p").append(i + 1).append("\":").append(new Gson().toJson(params[i]));
			}
			json.append("}]}");
			post.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF-8")));
			HttpResponse response = new DefaultHttpClient(h).execute(post);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				InputStream in = response.getEntity().getContent();
				Scanner scanner = new Scanner(in, "UTF-8");
				StringBuilder sb = new StringBuilder();
				while (scanner.hasNext()) {
					// Lines are joined with no separator, which keeps valid JSON intact because
					// line breaks there are only whitespace between tokens.
					sb.append(scanner.nextLine());
				}
				in.close();
				scanner.close();
				// Gson returns null for an empty body, so a 200 with no content also ends as null.
				return new Gson().fromJson(sb.toString(), MessageResult.class);
			}
		} catch (Exception e) {
			// Network, timeout and parse errors are all printed here and fall through to return
			// null.
			e.printStackTrace();
		}
		return null;
	}
}
