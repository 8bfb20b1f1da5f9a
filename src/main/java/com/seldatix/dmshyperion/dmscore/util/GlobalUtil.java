package com.seldatix.dmshyperion.dmscore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Tien ich chung: hop thoai xac nhan, ban phim, so luong thung/le, khoang cach, anh chup, file
 * du lieu, vi tri gia lap.
 */
public class GlobalUtil {
	private static final String DB_CIPHER_SUFFIX = "_DMSCoreDatabase";
	private static final String DB_PLAIN_SUFFIX = "_PlaintDMSCoreDatabase";
	private static final String BACKUP_SUFFIX = "_backup.zip";
	private static final String TEMP_PHOTO_PREFIX = "TEMP_";
	// ma action cua hop thoai vi tri gia lap (GlobalBaseActivity.ACTION_ALLOW_MOCK_LOCATION_OK / _CANCEL)
	private static final int ACTION_ALLOW_MOCK_LOCATION_OK = 1007;
	private static final int ACTION_ALLOW_MOCK_LOCATION_CANCEL = 1008;
	// khoa luu vai tro / NPP dang dung (LoginView.VNM_ROLE_ID / VNM_SHOP_ID)
	private static final String VNM_ROLE_ID = "com.seldatix.vinamilk.roleId";
	private static final String VNM_SHOP_ID = "com.seldatix.vinamilk.shopId";
	private static volatile GlobalUtil instance;
	// file du lieu dong bo vua nhan
	private static String pathSynDataFileName = "";

	/**
	 * So luong nhap dang "thung/le": tong so le, so thung va so le.
	 */
	public static class QuantityInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public long quantityTotal;
		public long quantityPackage;
		public long quantitySingle;
	}

	/**
	 * Ung dung cai tren may.
	 */
	public static class AppInfo {
		public String appName;
		public String packageName;
	}

	public static GlobalUtil getInstance() {
		if (instance == null) {
			instance = new GlobalUtil();
		}
		return instance;
	}

	//region hop thoai
	private static Activity activityOf(OnEventControlListener listener) {
		if (listener instanceof Activity) {
			return (Activity) listener;
		}
		if (listener instanceof Fragment) {
			return ((Fragment) listener).getActivity();
		}
		return (Activity) GlobalInfo.getInstance().getActivityContext();
	}

	/**
	 * Hop thoai 1 hoac 2 nut; bam nut thi goi listener.onEvent(action, null, data).
	 */
	private static AlertDialog showDialog(final OnEventControlListener listener, Activity activity, String title,
			CharSequence message, String ok, final int okAction, String cancel, final int cancelAction,
			final Object data, boolean cancelable, boolean touchOutside) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
		if (!StringUtil.isNullOrEmpty(title)) {
			builder.setTitle(title);
		}
		if (ok != null) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onEvent(okAction, null, data);
					}
				}
			});
		}
		if (!StringUtil.isNullOrEmpty(cancel)) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onEvent(cancelAction, null, data);
					}
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(touchOutside);
		dialog.show();
		return dialog;
	}

	private static void showDialog(Activity activity, CharSequence message, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
			boolean cancelable, boolean touchOutside) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(ok, okListener);
		if (!StringUtil.isNullOrEmpty(cancel)) {
			builder.setNegativeButton(cancel, cancelListener);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(touchOutside);
		dialog.show();
	}

	public static void showDialogConfirm(Activity activity, CharSequence message, String ok,
			DialogInterface.OnClickListener okListener, boolean cancelable) {
		showDialog(activity, message, ok, null, okListener, null, cancelable, cancelable);
	}

	public static void showDialogConfirm(Activity activity, CharSequence message, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(activity, message, ok, cancel, okListener, cancelListener, true, false);
	}

	public static void showDialogConfirmCannotCancelOnTouchOutside(Activity activity, CharSequence message, String ok,
			String cancel, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(activity, message, ok, cancel, okListener, cancelListener, false, false);
	}

	public static void showDialogConfirm(OnEventControlListener listener, CharSequence message, String ok, int okAction,
			String cancel, int cancelAction, Object data) {
		showDialog(listener, activityOf(listener), null, message, ok, okAction, cancel, cancelAction, data, false, false);
	}

	/**
	 * Hop thoai mot nut.
	 */
	public static void showDialogConfirm(OnEventControlListener listener, Activity activity, CharSequence message,
			String ok, int okAction, Object data, boolean cancelable) {
		showDialog(listener, activity, null, message, ok, okAction, null, 0, data, cancelable, cancelable);
	}

	public static Dialog showDialogConfirm(OnEventControlListener listener, Activity activity, CharSequence message,
			String ok, int okAction, String cancel, int cancelAction, Object data) {
		return showDialog(listener, activity, null, message, ok, okAction, cancel, cancelAction, data, false, false);
	}

	public static void showDialogConfirm(OnEventControlListener listener, String title, CharSequence message,
			String ok, int okAction, String cancel, int cancelAction, Object data) {
		showDialog(listener, activityOf(listener), title, message, ok, okAction, cancel, cancelAction, data, false, false);
	}

	public static Dialog showDialogConfirmGetDialog(OnEventControlListener listener, String title, CharSequence message,
			String ok, int okAction, String cancel, int cancelAction, Object data) {
		return showDialog(listener, activityOf(listener), title, message, ok, okAction, cancel, cancelAction, data, false, false);
	}

	public static void showDialogConfirmCanBackAndTouchOutSide(OnEventControlListener listener, CharSequence message,
			String ok, int okAction, String cancel, int cancelAction, Object data, boolean canBack, boolean touchOutside) {
		showDialog(listener, activityOf(listener), null, message, ok, okAction, cancel, cancelAction, data, canBack, touchOutside);
	}

	public static void showDialogConfirmCanBackAndTouchOutSide(OnEventControlListener listener, Activity activity,
			CharSequence message, String ok, int okAction, String cancel, int cancelAction, Object data,
			boolean canBack, boolean touchOutside) {
		showDialog(listener, activity, null, message, ok, okAction, cancel, cancelAction, data, canBack, touchOutside);
	}

	/**
	 * Yeu cau bat GPS, nut dong y mo man hinh cai dat vi tri.
	 */
	public static void showDialogSettingGPS() {
		showSettingDialog(R.string.TEXT_CONFIRM_SETTING_GPS, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/**
	 * Gio tren may lech gio server, nut dong y mo man hinh cai dat ngay gio.
	 */
	public static void showDialogSettingTime() {
		showSettingDialog(R.string.TEXT_CONFIRM_SETTING_TIME, Settings.ACTION_DATE_SETTINGS);
	}

	private static void showSettingDialog(int messageId, final String settingAction) {
		final Activity activity = (Activity) GlobalInfo.getInstance().getActivityContext();
		showDialog(activity, StringUtil.getString(messageId), StringUtil.getString(R.string.TEXT_SETTING_AGREE),
				StringUtil.getString(R.string.TEXT_SETTING_CLOSE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityOtherApp(activity, new Intent(settingAction));
					}
				}, null, false, false);
	}

	public static void showDialogNotAllowOfflineLogin() {
		showDialog((Activity) GlobalInfo.getInstance().getActivityContext(),
				StringUtil.getString(R.string.TEXT_NOT_ALLOW_LOGIN_OFFLINE), StringUtil.getString(R.string.TEXT_SETTING_CLOSE),
				null, null, null, true, true);
	}

	public static void showToast(String message) {
		Toast.makeText(GlobalInfo.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(String message) {
		Toast.makeText(GlobalInfo.getInstance().getAppContext(), message, Toast.LENGTH_LONG).show();
	}
	//endregion

	//region man hinh
	public static int dip2Pixel(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				GlobalInfo.getInstance().getAppContext().getResources().getDisplayMetrics());
	}

	/**
	 * Chieu rong man hinh (pixel).
	 */
	public int getDPIScreen() {
		return GlobalInfo.getInstance().getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Tag cua fragment theo lop.
	 */
	public static String getTag(Class<?> c) {
		return c.getName();
	}

	/**
	 * Quay lai man hinh truoc (bo man hinh tren cung cua back stack va stack tag).
	 */
	public static void popBackStack(Activity activity) {
		if (activity != null && activity.getFragmentManager().getBackStackEntryCount() > 0) {
			GlobalInfo.getInstance().popCurrentTag();
			activity.getFragmentManager().popBackStack();
		}
	}

	public static void forceHideKeyboard(Activity activity) {
		forceHideKeyboard(activity, false);
	}

	/**
	 * An ban phim cua o dang nhap; isClearFocus thi bo luon focus cua o do.
	 */
	public static void forceHideKeyboard(Activity activity, boolean isClearFocus) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			if (isClearFocus) {
				view.clearFocus();
			}
		}
	}

	public void forceHideKeyboardUseToggle(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showKeyboardUseToggle(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void setEnableButton(Button button, boolean isEnable) {
		if (button != null) {
			button.setEnabled(isEnable);
			button.setAlpha(isEnable ? 1f : 0.5f);
		}
	}

	public static void setEditTextMaxLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * Bo anh nen / anh cua cac view con de giai phong bo nho khi dong man hinh.
	 */
	public static void nullViewDrawablesRecursive(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				nullViewDrawablesRecursive(group.getChildAt(i));
			}
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
	}
	//endregion

	//region mo ung dung / man hinh khac
	public static void startActivityOtherApp(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyLog.e("startActivityOtherApp", intent.toString(), e);
			showToast(StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, String.valueOf(intent.getAction())));
		}
	}

	public static void startActivityOtherAppFromFragment(Fragment fragment, Intent intent) {
		startActivityOtherApp(fragment.getActivity(), intent);
	}

	public static void startActivityForResultFromActivity(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			MyLog.e("startActivityForResult", intent.toString(), e);
			showToast(StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, String.valueOf(intent.getAction())));
		}
	}

	public static void startActivityForResultFromFragment(Fragment fragment, Intent intent, int requestCode) {
		try {
			fragment.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			MyLog.e("startActivityForResult", intent.toString(), e);
			showToast(StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, String.valueOf(intent.getAction())));
		}
	}

	/**
	 * Mo camera chup anh vao file tam trong thu muc anh cua ung dung; tra ve file do.
	 */
	public static File takePhoto(Activity activity, int requestCode) {
		File dir = new File(ExternalStorage.getTakenPhotoPath(activity));
		dir.mkdirs();
		File photo = new File(dir, TEMP_PHOTO_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResultFromActivity(activity, intent, requestCode);
		return photo;
	}

	/**
	 * Xoa cac anh tam da chup.
	 */
	public static void deleteTempTakenPhoto() {
		File[] files = new File(ExternalStorage.getTakenPhotoPath(GlobalInfo.getInstance().getAppContext())).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(TEMP_PHOTO_PREFIX)) {
					f.delete();
				}
			}
		}
	}
	//endregion

	//region mang, vi tri
	public static boolean checkNetworkAccess() {
		ConnectivityManager cm = (ConnectivityManager) GlobalInfo.getInstance().getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Khoang cach (met) giua hai toa do.
	 */
	public static double getDistanceBetween(LatLng from, LatLng to) {
		float[] results = new float[1];
		Location.distanceBetween(from.lat, from.lng, to.lat, to.lng, results);
		return results[0];
	}

	public static double getDistanceBetween(com.google.android.gms.maps.model.LatLng from,
			com.google.android.gms.maps.model.LatLng to) {
		return getDistanceBetween(new LatLng(from.latitude, from.longitude), new LatLng(to.latitude, to.longitude));
	}

	/**
	 * Khoang cach (met) giua hai toa do, -1 neu mot trong hai chua co vi tri.
	 */
	public static double getDistance(LatLng from, LatLng to) {
		if (from.lat <= 0 || from.lng <= 0 || to.lat <= 0 || to.lng <= 0) {
			return -1;
		}
		return getDistanceBetween(from, to);
	}

	/**
	 * Dia chi cua toa do, rong neu khong tra duoc.
	 */
	public static String getLocationName(Context context, double lat, double lng) {
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				return list.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			MyLog.w("getLocationName", e.toString());
		}
		return "";
	}

	/**
	 * Vi tri hien tai den tu nguon gia lap hoac may dang bat cho phep vi tri gia lap.
	 */
	public static boolean isMockLocation() {
		Location loc = GlobalInfo.getInstance().getLoc();
		if (loc != null && loc.isFromMockProvider()) {
			return true;
		}
		return "1".equals(Settings.Secure.getString(GlobalInfo.getInstance().getAppContext().getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION));
	}

	/**
	 * Ung dung co quyen gia lap vi tri dang cai tren may (bo qua danh sach duoc phep); isCheckBlackList
	 * thi lay them cac ung dung trong danh sach cam tu server.
	 */
	public static List<AppInfo> getListMockApps(Activity activity, boolean isCheckBlackList) {
		List<AppInfo> result = new ArrayList<AppInfo>();
		PackageManager pm = activity.getPackageManager();
		List<String> whiteList = GlobalInfo.getInstance().getAppWhiteListMockLocation();
		List<String> blackList = GlobalInfo.getInstance().getAppBlackListMockLocation();
		for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
			if (app.packageName.equals(activity.getPackageName()) || whiteList.contains(app.packageName)) {
				continue;
			}
			boolean isMock = isCheckBlackList && blackList.contains(app.packageName);
			if (!isMock) {
				try {
					PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
					if (info.requestedPermissions != null) {
						for (String permission : info.requestedPermissions) {
							if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
								isMock = true;
								break;
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					MyLog.w("getListMockApps", e.toString());
				}
			}
			if (isMock) {
				AppInfo appInfo = new AppInfo();
				appInfo.appName = String.valueOf(pm.getApplicationLabel(app));
				appInfo.packageName = app.packageName;
				result.add(appInfo);
			}
		}
		return result;
	}

	/**
	 * May dang bat vi tri gia lap: yeu cau tat trong cai dat nha phat trien.
	 */
	public void checkAllowMockLocation() {
		Context context = GlobalInfo.getInstance().getActivityContext();
		if (context instanceof OnEventControlListener) {
			showDialogConfirm((OnEventControlListener) context, StringUtil.getString(R.string.TEXT_CONFIRM_DISABLE_MOCK_LOCATION),
					StringUtil.getString(R.string.TEXT_SETTING_AGREE), ACTION_ALLOW_MOCK_LOCATION_OK,
					StringUtil.getString(R.string.TEXT_SETTING_CLOSE), ACTION_ALLOW_MOCK_LOCATION_CANCEL, null);
		}
	}

	/**
	 * May bat "khong giu hoat dong" (always finish activities): yeu cau tat trong cai dat nha
	 * phat trien.
	 */
	public void checkStatusAlwaysFinishActivities() {
		final Activity activity = (Activity) GlobalInfo.getInstance().getActivityContext();
		if (activity == null) {
			return;
		}
		int alwaysFinish = Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		if (alwaysFinish == 1) {
			showDialog(activity, StringUtil.getString(R.string.TEXT_CONFIRM_DISABLE_ALWAYS_FINISH),
					StringUtil.getString(R.string.TEXT_SETTING_AGREE), null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityOtherApp(activity, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
						}
					}, null, false, false);
		}
	}

	/**
	 * Dong ho may dang lay gio tu mang (tu dong).
	 */
	public static boolean isRightSettingTime() {
		return Settings.Global.getInt(GlobalInfo.getInstance().getAppContext().getContentResolver(),
				Settings.Global.AUTO_TIME, 0) == 1;
	}
	//endregion

	//region so luong thung / le
	/**
	 * So luong hop le: "n" (so le) hoac "thung/le".
	 */
	public static boolean isValidQuantity(String text) {
		return text != null && text.trim().matches("\\d+(/\\d*)?|/\\d+");
	}

	/**
	 * "thung/le" thanh so le: thung * convfact + le; "n" la n le.
	 */
	public static QuantityInfo calQuantityFromOrderStr(String text, int convfact) {
		QuantityInfo info = new QuantityInfo();
		if (StringUtil.isNullOrEmpty(text)) {
			return info;
		}
		String value = text.trim();
		int slash = value.indexOf('/');
		if (slash >= 0) {
			String pack = value.substring(0, slash);
			String single = value.substring(slash + 1);
			info.quantityPackage = StringUtil.isNullOrEmpty(pack) ? 0 : Long.parseLong(pack);
			info.quantitySingle = StringUtil.isNullOrEmpty(single) ? 0 : Long.parseLong(single);
		} else {
			info.quantitySingle = Long.parseLong(value);
		}
		info.quantityTotal = info.quantityPackage * convfact + info.quantitySingle;
		return info;
	}

	/**
	 * Tong so le cua so luong nhap; -1 neu khong hop le, 0 neu rong.
	 */
	public static int calRealOrder(String text, int convfact) {
		if (StringUtil.isNullOrEmpty(text)) {
			return 0;
		}
		if (!isValidQuantity(text)) {
			return -1;
		}
		return (int) calQuantityFromOrderStr(text, convfact).quantityTotal;
	}

	/**
	 * Chuan hoa so luong nhap: "05" thanh "5", "1/05" thanh "1/5", "/3" thanh "0/3"; "" neu
	 * khong hop le.
	 */
	public static String getTextQuantity(String text) {
		if (!isValidQuantity(text)) {
			return "";
		}
		String value = text.trim();
		int slash = value.indexOf('/');
		if (slash < 0) {
			return String.valueOf(Long.parseLong(value));
		}
		String pack = value.substring(0, slash);
		String single = value.substring(slash + 1);
		return (StringUtil.isNullOrEmpty(pack) ? 0 : Long.parseLong(pack)) + "/"
				+ (StringUtil.isNullOrEmpty(single) ? 0 : Long.parseLong(single));
	}

	/**
	 * So le thanh "thung/le" theo quy cach: 25 voi convfact 12 la "2/1".
	 */
	public static String formatNumberProductFlowConvfact(long quantity, int convfact) {
		if (convfact <= 0) {
			return "0/" + quantity;
		}
		String sign = quantity < 0 ? "-" : "";
		long abs = Math.abs(quantity);
		return sign + (abs / convfact) + "/" + (abs % convfact);
	}
	//endregion

	//region log
	/**
	 * Action co ghi log de gui lai khi mat mang. Ung dung chi lam viec truc tuyen (khong co CSDL
	 * tren may) nen khong action nao duoc hoan lai.
	 */
	public static boolean checkActionSave(int action) {
		return false;
	}

	/**
	 * Ma log duy nhat: ma nhan vien + thoi diem (ms).
	 */
	public static String generateLogId() {
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
		return staffId + "_" + System.currentTimeMillis();
	}

	/**
	 * Gui thoi gian thuc hien mot chuc nang (KPI) len server va dem so lan da gui.
	 */
	public static void requestInsertLogKPI(HashMapKPI kpi, Calendar start, Calendar end, String note) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long duration = end.getTimeInMillis() - start.getTimeInMillis();
		ServerLogger.sendLog("KPI_" + kpi.name(), sdf.format(start.getTime()) + " - " + sdf.format(end.getTime())
				+ " (" + duration + " ms) " + note, 1);
		Integer count = GlobalInfo.getInstance().getHashMapKPI().get(kpi.ordinal());
		GlobalInfo.getInstance().getHashMapKPI().put(kpi.ordinal(), count == null ? 1 : count + 1);
	}

	public static void setPathSynDataFileName(String fileName) {
		pathSynDataFileName = fileName;
	}
	//endregion

	//region file, du lieu
	public static String getAppVersion() {
		try {
			Context context = GlobalInfo.getInstance().getAppContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getAppVersionCode() {
		try {
			Context context = GlobalInfo.getInstance().getAppContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static byte[] readFileInByteArray(String fileName) throws IOException {
		File file = new File(fileName);
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		}
		return data;
	}

	public static boolean isFileExistsInDirectory(File dir, String fileName) {
		return new File(dir, fileName).exists();
	}

	public void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	private static String dbPrefix() {
		SharedPreferences pre = GlobalInfo.getInstance().getDmsPrivateSharePreference();
		return ExternalStorage.getFileDBPath(GlobalInfo.getInstance().getAppContext()).getPath() + "/"
				+ pre.getString(VNM_ROLE_ID, "") + "_" + pre.getString(VNM_SHOP_ID, "");
	}

	/**
	 * CSDL cua vai tro / NPP dang dung: 0 chua co, 1 con o dang ma hoa (can chuyen doi), 2 san sang.
	 */
	public static int checkExistsDataBase() {
		String prefix = dbPrefix();
		if (new File(prefix + DB_PLAIN_SUFFIX).exists()) {
			return 2;
		}
		if (new File(prefix + DB_CIPHER_SUFFIX).exists()) {
			return 1;
		}
		return 0;
	}

	public static void deleteDatabaseVNM() {
		String prefix = dbPrefix();
		new File(prefix + DB_PLAIN_SUFFIX).delete();
		new File(prefix + DB_CIPHER_SUFFIX).delete();
	}

	/**
	 * Nen CSDL cua vai tro / NPP thanh file sao luu.
	 */
	public static void backupDatabaseToZIPWithRoleShop(String roleId, String shopId) throws Exception {
		File dbDir = ExternalStorage.getFileDBPath(GlobalInfo.getInstance().getAppContext());
		File db = new File(dbDir, roleId + "_" + shopId + DB_PLAIN_SUFFIX);
		if (db.exists()) {
			FileUtility.createZipFile(db, new File(dbDir, roleId + "_" + shopId + BACKUP_SUFFIX).getPath(), null);
		}
	}

	/**
	 * Xoa CSDL da sao luu.
	 */
	public static void deleteBackupDatabaseVNM() {
		File[] files = ExternalStorage.getFileDBPath(GlobalInfo.getInstance().getAppContext()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(DB_PLAIN_SUFFIX)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Xoa du lieu cua phien lam viec khi thoat / dang xuat: profile, vi tri chua gui, stack man
	 * hinh.
	 */
	public void clearAllData() {
		GlobalInfo info = GlobalInfo.getInstance();
		info.clearStaffPosition();
		while (!StringUtil.isNullOrEmpty(info.getCurrentTag())) {
			info.popCurrentTag();
		}
		info.getProfile().savedAction = 0;
		info.getProfile().savedBundle = null;
		info.getProfile().setActionLogVisitCustomer(null);
		info.getProfile().setLastVisitCustomer(null);
		info.getProfile().save();
	}
	//endregion
}
