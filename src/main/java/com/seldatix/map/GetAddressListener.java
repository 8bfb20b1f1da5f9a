package com.seldatix.map;

/**
 * Nhận địa chỉ của một toạ độ và trạng thái đang tải
 */
public interface GetAddressListener {
	void showProgressLoading(boolean isShow);
	void setAddress(String address);
}
