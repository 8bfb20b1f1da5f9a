package com.seldatix.dmshyperion.checker.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class GlobalUtil {

	/**
	 * Dia chi cua toa do, moi dong cach nhau bang ';'. Khong tim duoc dia chi thi tra ve toa do.
	 */
	public static String getLocationName(Context context, double latitude, double longtitude) {
		try {
			List<Address> addresses = new Geocoder(context, new Locale("vi")).getFromLocation(latitude, longtitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0) {
						sb.append(";");
					}
					sb.append(address.getAddressLine(i));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latitude + ", " + longtitude;
	}
}
