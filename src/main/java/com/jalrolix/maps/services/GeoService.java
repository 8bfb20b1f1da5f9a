package com.jalrolix.maps.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.util.MapUtils;

/**
 * Dịch vụ lấy địa chỉ của một toạ độ (geoprocessing, f=getaddr) từ máy chủ bản đồ.
 */
public class GeoService {

	public interface GeoServiceListener {
		void onGeoServicePreProcess(GeoService service);
		void onGeoServiceCompleted(GeoServiceResult result);
	}

	/**
	 * Lấy địa chỉ, chạy trên thread gọi
	 */
	public GeoServiceResult getAddress(LatLng location) {
		GeoServiceResult result = null;
		try {
			result = new Gson().fromJson(MapUtils.readDataFromServer(MapConfig.getGeoProcessURL(location)),
					GeoServiceResult.class);
		} catch (Exception e) {
			AppInfo.logE(e);
		}
		return result != null ? result : new GeoServiceResult();
	}

	/**
	 * Lấy địa chỉ dưới nền, báo kết quả cho listener trên UI thread
	 */
	public void getAddress(final LatLng location, final GeoServiceListener listener) {
		new AsyncTask<Void, Void, GeoServiceResult>() {
			@Override
			protected void onPreExecute() {
				listener.onGeoServicePreProcess(GeoService.this);
			}

			@Override
			protected GeoServiceResult doInBackground(Void... params) {
				return getAddress(location);
			}

			@Override
			protected void onPostExecute(GeoServiceResult result) {
				listener.onGeoServiceCompleted(result);
			}
		}.execute();
	}
}
