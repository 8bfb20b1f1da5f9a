package com.seldatix.dmshyperion.dmscore.lib.oAuth.utils;

/**
 * Kiem tra tham so dau vao.
 */
public class Preconditions {
	public static void checkNotNull(Object object, String errorMsg) {
		if (object == null) {
			throw new IllegalArgumentException(errorMsg);
		}
	}
}
