package com.seldatix.dmshyperion.dmscore.lib.network.http;

import com.seldatix.dmshyperion.dmscore.lib.oAuth.model.OAuthRequest;

/**
 * Tao request co chu ky OAuth: gan access token hien co (bi xoa khi server bao token sai).
 */
public class OAuthRequestManager {
	private static volatile OAuthRequestManager instance;
	// access token cua phien hien tai, null khi chua co / da het han
	public volatile String accessToken;

	public static OAuthRequestManager getInstance() {
		if (instance == null) {
			instance = new OAuthRequestManager();
		}
		return instance;
	}

	public OAuthRequest signRequest(String url, String method) {
		OAuthRequest request = new OAuthRequest(method, url);
		if (accessToken != null) {
			request.addHeader("Authorization", "Bearer " + accessToken);
		}
		return request;
	}
}
