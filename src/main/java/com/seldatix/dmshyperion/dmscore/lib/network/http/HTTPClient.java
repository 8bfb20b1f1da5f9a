package com.seldatix.dmshyperion.dmscore.lib.network.http;

/**
 * Phien lam viec voi server: cookie phien duoc gui kem moi request.
 */
public class HTTPClient {
	private static volatile String sessionID;

	public static String getSessionID() {
		return sessionID;
	}

	public static void setSessionID(String id) {
		sessionID = id;
	}
}
