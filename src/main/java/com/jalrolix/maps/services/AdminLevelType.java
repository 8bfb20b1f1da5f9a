package com.jalrolix.maps.services;

/**
 * Cấp hành chính (mã gửi lên dịch vụ administrationService)
 */
public enum AdminLevelType {
	;

	public int toInt() {
		return ordinal();
	}
}
