package com.jalrolix.maps.services;

/**
 * Loại đối tượng địa lý dùng để lọc khi tìm kiếm (mã gửi lên dịch vụ geoprocessing)
 */
public enum GeoObjType {
	;

	public int toInt() {
		return ordinal();
	}
}
