/*
 * Shows a customer's stored position next to the device's last known fix, and on the button sends
 * the current fix to the server as the new position. The customer arrives as one of two entity
 * types under one of two keys. values() turns either type into the same six strings, so the rest
 * of the code does not depend on the type. On success UpdateLocationTask writes the new lat/lng
 * into the same object and returns it under the key it came from with RESULT_OK. On failure it
 * shows a toast and stays open.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.CustomerAuditByUserEntities;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.GlobalUtil;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Cap nhat vi tri cua hang bang vi tri hien tai. Nhan khach hang qua "customer_entity"
 * (StoreMainAuditActivity) hoac "CUSTOMER_ENTITY" (cac danh sach), tra lai khach hang voi toa do moi.
 */
public class CustomerLocationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Default key, switched in onCreate when the StoreMainAuditActivity key is present; the result
	 * is written under the same key so the caller finds it.
	 */
	private String entityKey = "CUSTOMER_ENTITY";
	/**
	 * Held as Serializable because it is either entity type; values() and onPostExecute cast to
	 * one of the two.
	 */
	private Serializable customer;
	private Location currentBestLocation;
	private UpdateLocationTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_customer_location);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (getIntent().hasExtra(StoreMainAuditActivity.CUSTOMER_ENTITY)) {
			entityKey = StoreMainAuditActivity.CUSTOMER_ENTITY;
		}
		customer = getIntent().getSerializableExtra(entityKey);
		// Read here only for display; onClick reads it again so the update uses the latest fix.
		currentBestLocation = getLastBestLocation();
		// Indexes follow values(): 2 short code, 3 name, 4 stored lat, 5 stored lng.
		String[] c = values();
		((TextView) findViewById(R.id.checker_location_customer)).setText(c[2] + "-" + c[3]);
		((TextView) findViewById(R.id.checker_location_store)).setText("Vị trí cửa hàng: " + c[4] + ", " + c[5]);
		((TextView) findViewById(R.id.checker_location_current)).setText(currentBestLocation == null ? "Không lấy được vị trí"
				: "Vị trí hiện tại: " + currentBestLocation.getLatitude() + ", " + currentBestLocation.getLongitude());
		findViewById(R.id.checker_location_btn_update).setOnClickListener(this);
	}

	/** shopId, customerId, shortCode, customerName, lat, lng */
	private String[] values() {
		// Any object that is not CustomerAuditByUserEntities is cast to CustomerByUserEntities.
		if (customer instanceof CustomerAuditByUserEntities) {
			CustomerAuditByUserEntities c = (CustomerAuditByUserEntities) customer;
			return new String[]{c.getShopId(), c.getCustomerId(), c.getShortCode(), c.getCustomerName(), c.getLat(), c.getLng()};
		}
		CustomerByUserEntities c = (CustomerByUserEntities) customer;
		return new String[]{c.getShopId(), c.getCustomerId(), c.getShortCode(), c.getCustomerName(), c.getLat(), c.getLng()};
	}

	@Override
	public void onClick(View v) {
		// A missing fix stops the update with a toast, leaving the stored position untouched.
		currentBestLocation = getLastBestLocation();
		if (currentBestLocation == null) {
			Toast.makeText(this, "Không lấy được vị trí", Toast.LENGTH_LONG).show();
			return;
		}
		String[] c = values();
		String lat = StringUtil.toString(currentBestLocation.getLatitude());
		String lng = StringUtil.toString(currentBestLocation.getLongitude());
		// Called on the main thread before the task starts; its result is sent as p7.
		String address = GlobalUtil.getLocationName(this, currentBestLocation.getLatitude(), currentBestLocation.getLongitude());
		// c[0] is the shop id and c[1] the customer id, per the order in values().
		mAuthTask = new UpdateLocationTask(c[0], GlobalInfo.getstaffidafterlogin(this), lat, lng, c[1], address);
		mAuthTask.execute((Void) null);
	}

	/**
	 * Uses the same rule as the camera screen: GPS only when its fix is strictly newer than the
	 * network fix, a missing fix counts as time 0, and it returns null without location
	 * permission.
	 */
	private Location getLastBestLocation() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
			return null;
		}
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		long GPSLocationTime = locationGPS != null ? locationGPS.getTime() : 0;
		long NetLocationTime = locationNet != null ? locationNet.getTime() : 0;
		return 0 < GPSLocationTime - NetLocationTime ? locationGPS : locationNet;
	}

	/**
	 * Luu toa do moi cua khach hang len server
	 */
	public class UpdateLocationTask extends AsyncTask<Void, Void, Boolean> {
		private final String shopId;
		private final String staffId;
		private final String lat;
		private final String lng;
		private final String customerId;
		private final String address;

		UpdateLocationTask(String shopId, String staffId, String lat, String lng, String customerId, String address) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.lat = lat;
			this.lng = lng;
			this.customerId = customerId;
			this.address = address;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost("http://api.example:4580//webresources/ios");
				JsonObject p = new JsonObject();
				p.addProperty("p1", shopId);
				p.addProperty("p2", staffId);
				p.addProperty("p3", lat);
				p.addProperty("p4", lng);
				// p5 is always sent empty.
				p.addProperty("p5", "");
				p.addProperty("p6", customerId);
				p.addProperty("p7", address);
				JsonArray list = new JsonArray();
				list.add(p);
				JsonObject json = new JsonObject();
				json.addProperty("MESSAGE", "DMS.PKG_SYNC_IOS4.update_location_customer2");
				json.add("PARAMS", list);
				httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF-8")));
				HttpResponse response = httpclient.execute(httppost);
				// As with the photo record, success means HTTP 200 and a body that parses into a
				// non-null MessageResult.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					StringBuilder builder = new StringBuilder();
					Scanner scan = new Scanner(is);
					while (scan.hasNext()) {
						builder.append(scan.nextLine());
					}
					is.close();
					scan.close();
					return new Gson().fromJson(builder.toString(), MessageResult.class) != null;
				}
			} catch (Exception e) {
				// logMobile of the outer activity; it sends only in debug mode.
				logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			// On failure the screen stays open so the user can tap again.
			if (!success) {
				Toast.makeText(CustomerLocationActivity.this, "Cập nhật vị trí không thành công", Toast.LENGTH_LONG).show();
				return;
			}
			// Writes the same strings that were sent, so the caller's copy matches the server.
			if (customer instanceof CustomerAuditByUserEntities) {
				((CustomerAuditByUserEntities) customer).setLat(lat);
				((CustomerAuditByUserEntities) customer).setLng(lng);
			} else {
				((CustomerByUserEntities) customer).setLat(lat);
				((CustomerByUserEntities) customer).setLng(lng);
			}
			// The launching intent carries the changed customer back to the caller.
			Intent intent = getIntent();
			intent.putExtra(entityKey, customer);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
