package com.seldatix.dmshyperion.dmscore.util.locating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

/**
 * Lay vi tri cua nhan vien tu GPS va mang theo chu ky: trong gio cham cong dung chu ky cham
 * cong, ngoai gio dung chu ky TIME_TRIG_POSITION. Moi vi tri moi duoc luu vao GlobalInfo /
 * Profile va bao cho man hinh dang hien thi.
 */
public class PositionManager implements LocationListener {
	private static volatile PositionManager instance;
	private static long currentTimePeriod = 0;
	private boolean isStart = false;

	public static PositionManager getInstance() {
		if (instance == null) {
			instance = new PositionManager();
		}
		return instance;
	}

	/**
	 * Chu ky (ms) dang dung de lay vi tri, 0 khi chua chay.
	 */
	public static long getCurrentTimePeriod() {
		return currentTimePeriod;
	}

	private LocationManager locationManager() {
		return (LocationManager) GlobalInfo.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean getIsStart() {
		return isStart;
	}

	public boolean isEnableGPS() {
		return locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@SuppressLint("MissingPermission")
	public void start() {
		GlobalInfo info = GlobalInfo.getInstance();
		currentTimePeriod = DateUtils.isInAttendaceTime() ? info.getTimeTrigPositionAttendance() : info.getTimeTrigPosition();
		try {
			LocationManager manager = locationManager();
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (manager.getAllProviders().contains(provider)) {
					manager.requestLocationUpdates(provider, currentTimePeriod, 0, this, Looper.getMainLooper());
				}
			}
			isStart = true;
		} catch (SecurityException e) {
			MyLog.e("PositionManager", "start", e);
		}
	}

	public void stop() {
		locationManager().removeUpdates(this);
		isStart = false;
		currentTimePeriod = 0;
	}

	/**
	 * Vi tri moi: luu lai va bao cho man hinh dang hien thi.
	 */
	static void updateLocation(Location location) {
		GlobalInfo info = GlobalInfo.getInstance();
		info.setLoc(location);
		info.getProfile().getMyGPSInfo().setLattitude(location.getLatitude());
		info.getProfile().getMyGPSInfo().setLongtitude(location.getLongitude());
		if (info.getLastActivity() instanceof GlobalBaseActivity) {
			((GlobalBaseActivity) info.getLastActivity()).updatePosition(location.getLongitude(), location.getLatitude(), location);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
