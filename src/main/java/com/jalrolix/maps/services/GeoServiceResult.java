package com.jalrolix.maps.services;

import java.util.ArrayList;

/**
 * Kết quả của dịch vụ địa chỉ: {"status":"OK","items":[{"address":"..."}]}. Trạng thái không đọc
 * được là ERROR.
 */
public class GeoServiceResult {
	private ServiceStatus status;
	private ArrayList<Item> items;

	public ServiceStatus getStatus() {
		return status == null ? ServiceStatus.ERROR : status;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public static class Item {
		private String address;

		public String getAddress() {
			return address;
		}
	}
}
