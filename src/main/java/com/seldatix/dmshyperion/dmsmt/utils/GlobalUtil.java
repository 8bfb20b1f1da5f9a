/*
 * Saves Serializable objects as files in the app's files directory, one file per key, and turns
 * coordinates into readable text through the platform Geocoder. saveObject and readObject pair up
 * by key and use the application context from GlobalInfo.getInstance(). When that context is null,
 * saving does nothing and reading returns the default. Errors are logged through MyLog, not
 * thrown.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;

public class GlobalUtil {

    /**
     * Lets readObject reject a stored value, in which case the default is returned instead.
     */
    public interface IDataValidate<T> {
        boolean valid(T ob);
    }

    /**
     * Lưu object (Serializable) vào file tên key trong bộ nhớ của ứng dụng.
     */
    public static void saveObject(Object object, String key) {
        try {
            Context context = GlobalInfo.getInstance();
            if (context == null) {
                return;
            }
            // Overwrites any earlier file with the same key. Every object reachable from object
            // must be Serializable, or writeObject throws and only a log entry remains.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)));
            out.writeObject(object);
            out.close();
        } catch (Exception e) {
            MyLog.e("saveObject", key, e);
        }
    }

    /**
     * Đọc object đã lưu dưới key; chưa có hoặc không hợp lệ thì trả về giá trị mặc định.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readObject(String key, T defaultValue, IDataValidate<T> validate) {
        try {
            Context context = GlobalInfo.getInstance();
            File file = context == null ? null : new File(context.getFilesDir(), key);
            if (file != null && file.exists()) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                // Because of erasure, the cast succeeds for any stored object. A
                // ClassCastException raised later inside validate is caught below and yields
                // defaultValue.
                T value = (T) in.readObject();
                in.close();
                if (validate.valid(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            MyLog.e("readObject", key, e);
        }
        return defaultValue;
    }

    /**
     * Tọa độ và địa chỉ của vị trí, mỗi phần một dòng, cách nhau bởi ";".
     */
    public static String getLocationName(Context context, double latitude, double longitude) {
        StringBuilder result = new StringBuilder("Lat: " + latitude + " - Lng: " + longitude);
        try {
            // Asks for at most one address. If the geocoder fails or finds nothing, only the
            // coordinate prefix is returned; with one address line X, the result is "Lat: 10.5 -
            // Lng: 106.7;X".
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // The bound is inclusive because getMaxAddressLineIndex returns the last index. It
                // is -1 when there are no lines, and the loop then adds nothing.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    result.append(";").append(address.getAddressLine(i));
                }
            }
        } catch (Exception e) {
            MyLog.e("getLocationName", "geocoder", e);
        }
        return result.toString();
    }
}
