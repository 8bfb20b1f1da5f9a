package com.jalrolix.maps.services;

/**
 * Trạng thái trả về của các dịch vụ bản đồ
 */
public enum ServiceStatus {
	OK,
	ZERO_RESULTS,
	ERROR
}
