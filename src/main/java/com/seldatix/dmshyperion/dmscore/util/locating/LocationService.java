/*
 * Runs as a sticky background service that asks the platform location manager for updates and
 * hands each fix to PositionManager.updateLocation. Each start command reads its settings from the
 * intent extras. While updates are active, a repeat start is ignored unless it carries the restart
 * flag; in that case the old registration is removed and a new one is made. onDestroy removes the
 * registration.
 */
package com.seldatix.dmshyperion.dmscore.util.locating;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.seldatix.dmshyperion.dmscore.util.MyLog;

/**
 * Dich vu lay vi tri nen theo cau hinh cua server: chu ky (intervalFusedPosition), chu ky nhanh
 * nhat (fastIntervalFusedPosition), ban kinh (radiusOfPositionFused, met) va uu tien
 * (fusedPostionPriority: 0 chinh xac cao = GPS, con lai = mang). fusedPostionRestart thi dang ky
 * lai tu dau.
 */
public class LocationService extends Service implements LocationListener {
	private static final long DEFAULT_INTERVAL = 60000;
	private boolean isRequesting = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("MissingPermission")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		boolean isRestart = extras != null && extras.getBoolean("fusedPostionRestart", false);
		// isRequesting turns true only after a provider was registered, so a start that found no
		// provider tries again on the next command.
		if (isRequesting && !isRestart) {
			return START_STICKY;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(this);
		long interval = extras == null ? 0 : extras.getInt("intervalFusedPosition", 0);
		long fastInterval = extras == null ? 0 : extras.getInt("fastIntervalFusedPosition", 0);
		float radius = extras == null ? 0 : extras.getInt("radiusOfPositionFused", 0);
		int priority = extras == null ? 0 : extras.getInt("fusedPostionPriority", 0);
		// The interval is chosen in order. For example, interval 0 with a fast interval of 30000
		// gives a minTime of 30000 ms. Both at 0, or no extras at all, gives DEFAULT_INTERVAL of
		// 60000 ms.
		long minTime = interval > 0 ? interval : (fastInterval > 0 ? fastInterval : DEFAULT_INTERVAL);
		// Priority 0 picks GPS; any other value picks the network provider.
		String provider = priority == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A provider the device lacks is skipped silently and leaves isRequesting false.
			if (manager.getAllProviders().contains(provider)) {
				manager.requestLocationUpdates(provider, minTime, radius, this, Looper.getMainLooper());
				isRequesting = true;
			}
		} catch (SecurityException e) {
			MyLog.e("LocationService", "start", e);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		isRequesting = false;
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		PositionManager.updateLocation(location);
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
