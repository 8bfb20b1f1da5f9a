/*
 * Holds application-wide state as the Android Application subclass; onCreate stores the object in
 * a static field so any class can reach it through getInstance. Server configuration arrives
 * through setters taking a value and a save flag, and a zero flag puts back the field's built-in
 * default. Some getters, such as getTimeTrigPosition or getDistanceAllowFinish, further clamp the
 * stored value when it is read. Longer-lived data (managed shop, roles, unsent positions, time
 * info, language and the PriUtils object) is written to a private SharedPreferences file and read
 * back lazily on first access. The fragment tag stack and most flags live only in memory.
 */
package com.seldatix.dmshyperion.dmscore.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.RoleUserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopLockDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffPositionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.LanguagesDTO;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StatusNotificationHandler;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Trang thai toan cuc cua ung dung (Application): nguoi dung dang nhap (Profile), cau hinh tu
 * server (ap_param, shop_param), ngon ngu, cac vi tri chua gui, stack tag cua fragment...
 * Cau hinh gui kem status: status 0 thi dung gia tri mac dinh.
 */
public class GlobalInfo extends com.seldatix.dmshyperion.checker.global.GlobalInfo {
	/**
	 * Name of the private preferences file that holds most saved values; the two shop-list keys
	 * instead live in LIST_SHOP_PREFERENCE.
	 */
	private static final String DMS_PRIVATE_PREFERENCE = "DMS_PRIVATE_PREFERENCE";
	/**
	 * Separate file for the shop lists, opened through the Activity passed to the static list
	 * methods rather than through this Application.
	 */
	private static final String LIST_SHOP_PREFERENCE = "DMS_LIST_SHOP";
	private static final String KEY_LIST_SHOP = "listShop";
	private static final String KEY_LIST_SHOP_SELLIN = "listShopSellin";
	private static final String KEY_LANGUAGE = "dmsLanguage";
	private static final String KEY_SHOP_MANAGED = "dmsShopManaged";
	private static final String KEY_ROLE_MANAGED = "dmsRoleManaged";
	private static final String KEY_STAFF_POSITION = "dmsStaffPosition";
	private static final String KEY_PRI_UTILS = "dmsPriUtils";
	private static final String KEY_LAST_RIGHT_TIME = "dmsLastRightTime";
	private static final String KEY_LAST_RIGHT_TIME_SINCE_BOOT = "dmsLastRightTimeSinceBoot";
	private static final String KEY_LAST_TIME_ONLINE_LOGIN = "dmsLastTimeOnlineLogin";
	private static final String VIETTEL_MAP_KEY = "YOUR_MAP_KEY";
	// phien ban gui du lieu: mat khau gui len duoc ma hoa
	private static final boolean IS_VERSION_SEND_DATA = true;

	/**
	 * Thoi gian dung muon nhat da biet (tu server) va moc thoi gian khoi dong may tuong ung.
	 */
	public static class RightTimeInfo {
		/**
		 * Empty string and 0 are the unloaded defaults, the same values getRightTimeInfo falls
		 * back to when nothing is stored.
		 */
		private String lastRightTime = "";
		private long lastRightTimeSinceBoot = 0;
		private String lastTimeOnlineLogin = "";

		/**
		 * Field-by-field copy; the strings are immutable, so the copy can be changed without
		 * touching the instance cached by GlobalInfo.
		 */
		@Override
		public RightTimeInfo clone() {
			RightTimeInfo r = new RightTimeInfo();
			r.lastRightTime = lastRightTime;
			r.lastRightTimeSinceBoot = lastRightTimeSinceBoot;
			r.lastTimeOnlineLogin = lastTimeOnlineLogin;
			return r;
		}

		public String getLastRightTime() {
			return lastRightTime;
		}

		public void setLastRightTime(String lastRightTime) {
			this.lastRightTime = lastRightTime;
		}

		public long getLastRightTimeSinceBoot() {
			return lastRightTimeSinceBoot;
		}

		public void setLastRightTimeSinceBoot(long lastRightTimeSinceBoot) {
			this.lastRightTimeSinceBoot = lastRightTimeSinceBoot;
		}

		public String getLastTimeOnlineLogin() {
			return lastTimeOnlineLogin;
		}

		public void setLastTimeOnlineLogin(String lastTimeOnlineLogin) {
			this.lastTimeOnlineLogin = lastTimeOnlineLogin;
		}
	}

	/**
	 * Cau hinh kiem tra khoang cach khi ghe tham / dat hang: 1 = kiem tra, 0 = khong kiem tra.
	 * "First" la lan ghe tham dau (chua ghe / ghe tham dang mo), "second" la lan sau; "in route"
	 * la khach hang trong tuyen (isOr = 0).
	 */
	public class VistConfig {
		/**
		 * A missing customer location blocks the visit outright when checkCustomerLocationVisit is
		 * 1. Otherwise one of four flags is picked by isVisited and isOr, and only a flag of 1
		 * together with isTooFar refuses. For example, isVisited false, isOr 1 and isTooFar true
		 * read checkDisVisitFirstOutRoute, which defaults to 1, so the result is false.
		 */
		public boolean isAllowVisit(boolean isTooFar, int isOr, boolean isVisited, boolean isHaveLocation) {
			if (!isHaveLocation && checkCustomerLocationVisit == 1) {
				return false;
			}
			int check = isVisited ? (isOr == 0 ? checkDisVisitSecondInRoute : checkDisVisitSecondOutRoute)
					: (isOr == 0 ? checkDisVisitFirstInRoute : checkDisVisitFirstOutRoute);
			return !(check == 1 && isTooFar);
		}

		/**
		 * Same rule for steps after the visit starts, except that there is no location check and
		 * isClosed, not isVisited, selects the second-visit flags; with isFarAway false the result
		 * is always true.
		 */
		public boolean isAllowProcessAfterVisit(boolean isFarAway, int isOr, boolean isClosed) {
			int check = isClosed ? (isOr == 0 ? checkDisOrderSecondInRoute : checkDisOrderSecondOutRoute)
					: (isOr == 0 ? checkDisOrderFirstInRoute : checkDisOrderFirstOutRoute);
			return !(check == 1 && isFarAway);
		}
	}

	/**
	 * Thong tin don hang bi tra ve / da xu ly de canh bao tren man hinh.
	 */
	public static class NotifyOrderReturnInfo {
		public boolean isSyncDataFromServer = false;
		public boolean hasOrderFail = false;
		public ArrayList<String> listOrderProcessedId = new ArrayList<String>();
	}

	/**
	 * Set in onCreate; getInstance returns null until the platform has created the Application.
	 * The static helpers such as setInfoCustomerChange dereference it, so they depend on onCreate
	 * having run. volatile makes the assignment visible to other threads.
	 */
	private static volatile GlobalInfo instance = null;
	private static boolean isChangeInfoCurrentCustomer = false;
	public static volatile boolean isTablet = false;

	public boolean isDebugMode = false;
	public final String PLATFORM_SDK_STRING = android.os.Build.VERSION.SDK;
	public final String PHONE_MODEL = "Android_" + android.os.Build.MODEL;
	// trang thai nut luu & gui don hang
	public boolean stateSaveAndSend = false;
	// da chup anh trung bay trong lan ghe tham
	public boolean isTakePhotoDisplay = false;
	// nhom ban hang cua NVBH (LE, OTC...)
	public String saleGroupValue = "";

	private Profile profile;
	private Context activityContext;
	private Activity lastActivity;
	private SharedPreferences dmsPrivateSharePreference;
	/**
	 * Stack of fragment tags whose last element is the current one; it is changed only through
	 * pushCurrentTag and popCurrentTag.
	 */
	private final ArrayList<String> listStackTag = new ArrayList<String>();
	/**
	 * A single instance, handed out by getNotifyOrderReturnInfo, so callers change its fields in
	 * place and every reader sees the same values.
	 */
	private final NotifyOrderReturnInfo notifyOrderReturnInfo = new NotifyOrderReturnInfo();
	/**
	 * Created lazily by getHashMapKPI; keys are HashMapKPI ordinals and values are counts that
	 * start at 0.
	 */
	private HashMap<Integer, Integer> hashMapKPI;
	private StatusNotificationHandler statusNotifier;
	/**
	 * Not loaded lazily: stays null until setPriUtilsInstance or restorePriUtilsInstance assigns
	 * it.
	 */
	private PriUtils priUtilsInstance;
	private RightTimeInfo rightTimeInfo;
	/**
	 * Cache of the positions saved under KEY_STAFF_POSITION; it is null until getStaffPosition
	 * first loads it, so other code goes through that getter rather than this field.
	 */
	private ArrayList<StaffPositionLogDTO> listStaffPosition;
	private ShopDTO shopManaged;
	private ArrayList<RoleUserDTO> roleManaged;
	private String deviceIMEI;
	private Location loc;
	private LatLng positionCustomerVisiting;
	private LockDateDTO lockDateValsale;
	private ShopLockDTO shopLockDto;
	private final List<Long> lstWrongProgrameId = new ArrayList<Long>();

	private int loginState = 0;
	private int stateSynData = 0;
	private int stateConnectionMode = 0;
	private int allowResetLocation = 0;
	private boolean isAppActive = false;
	private boolean isFirstTimeSendApp = false;
	private long timeStartIdleStatus = 0;
	private int deviceId = 0;
	private int trainingStaffId = -1;
	private int trainngDetailId = -1;

	// ap_param
	private int timeTestOrder = 0;
	/**
	 * For every setter below that takes a save flag, except setWhiteListUploadAttach, the initial
	 * value here is also what a save of 0 puts back: setRadiusOfPosition(500, 0) leaves 300, while
	 * setRadiusOfPosition(500, 1) stores 500.
	 */
	private int radiusOfPosition = 300;
	private int timeTrigPosition = 0;
	private long timeAllowIdleStatus = 0;
	private int beginTimeAllowSynData = -1;
	private int endTimeAllowSynData = -1;
	private int allowEditPromotion = 0;
	private String serverImageProductVNM = "";
	private int timeSyncToServer = 0;
	private int timeTrigPositionAttendance = 120000;
	private int distanceAllowFinish = 300;
	private int checkDataNotSyn = 1;
	private int visitTimeInterval = 5;
	private int visitTimeAllow = 20;
	private int allowRequestLogKPINumber = 10;
	private int numDaySKUOfGSNPP = 0;
	private int flagKeyboard = 0;
	private int mapTypeIsUse = 1;
	private int managerViewLevel = 0;
	private int sysCalUnapproved = 0;
	private int sysCurrencyDivide = 0;
	private int sysSaleRoute = 0;
	private String sysCurrency = "";
	private int sysDigitDecimal = -1;
	private int sysDecimalPoint = 0;
	private String sysDateFormat = "";
	private int sysNumRounding = 0;
	private int sysNumRoundingPromotion = 0;
	private int sysCalDate = 0;
	private int flagValidateMockLocation = -1;
	private int intervalFusedPosition = 0;
	private int fastIntervalFusedPosition = 0;
	private int radiusFusedPosition = 0;
	private int fusedPositionPriority = 0;
	private int maxTimeWrong = 0;
	private long distanceTimeDrawRouting = 0;
	private int radiusDrawRouting = 0;
	private int maxSizeUploadAttachFile = 5 * 1024;
	private String whiteListUploadAttach = "3gp,mp4,mp3,ogg,wav,jpg,jpeg,gif,png,bmp,pdf,doc,docx,ppt,pptx,xls,xlsx,txt";
	private int registerApprovedKeyshop = 0;
	private int registerCTHTTM = 1;
	private int allowDistanceOrder = 1;
	private int dayOfCycle = 28;
	private String cskhInfo = "";
	/**
	 * The eight flags read by VistConfig all start at 1, so every distance check is on until the
	 * server sends other values.
	 */
	private int checkDisVisitFirstInRoute = 1;
	private int checkDisVisitFirstOutRoute = 1;
	private int checkDisOrderFirstInRoute = 1;
	private int checkDisOrderFirstOutRoute = 1;
	private int checkDisVisitSecondInRoute = 1;
	private int checkDisVisitSecondOutRoute = 1;
	private int checkDisOrderSecondInRoute = 1;
	private int checkDisOrderSecondOutRoute = 1;
	/**
	 * Starts at 0, so a customer without a location can be visited until the server sets it to 1.
	 */
	private int checkCustomerLocationVisit = 0;
	private int kpiRouteType = 0;
	private int configConvertQuantity = 0;
	private int validateMultiClickOrder = 0;
	private int checkNetwork = 0;
	private int checkAppInstall = -1;
	private int timeLockAppBlocked = 0;
	private String whiteListApp = "";
	private String appBlackListMockLocation = "";
	private String appWhiteListMockLocation = "";
	private boolean vtMapSetServer = false;
	private String vtMapProtocol = "";
	private String vtMapIP = "";
	private int vtMapPort = 0;
	// shop_param
	private int sysModifyPrice = -1;
	/**
	 * Both price flags start at -1 before the shop setting arrives; isSysShowPrice treats that as
	 * showing prices, while isSysModifyPrice treats it as not allowed.
	 */
	private int sysShowPrice = -1;
	private int sysMaxdayReturn = -1;
	private int sysMaxdayApprove = -1;
	private int sysReturnDate = 0;
	private int sysNeedSaveRemain = 0;
	private int needTakePhotoEquipment = 0;
	// thoi gian cham cong (shop_param)
	private String ccStartTime = "";
	private String ccEndTime = "";

	/**
	 * super runs first so the parent Application setup is done before this object is published for
	 * getInstance.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GlobalInfo getInstance() {
		return instance;
	}

	/**
	 * Returns the Application itself, which lives as long as the process, unlike the context set
	 * by setActivityContext.
	 */
	public Context getAppContext() {
		return instance;
	}

	public void setActivityContext(Context context) {
		activityContext = context;
	}

	public Context getActivityContext() {
		return activityContext;
	}

	/**
	 * Man hinh dang hien thi (GlobalBaseActivity), null khi khong co man hinh nao.
	 */
	public Activity getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(Activity lastActivity) {
		this.lastActivity = lastActivity;
	}

	/**
	 * Profile cua nguoi dung; lay lai ban da luu neu co.
	 */
	public Profile getProfile() {
		// Loaded on the first call only; later calls return the same Profile object, so all
		// callers share it, and setInfoCustomerChange calls its save after editing it.
		if (profile == null) {
			profile = Profile.load(this);
		}
		return profile;
	}

	public SharedPreferences getDmsPrivateSharePreference() {
		if (dmsPrivateSharePreference == null) {
			// Opened once and cached; MODE_PRIVATE limits the file to this app.
			dmsPrivateSharePreference = getSharedPreferences(DMS_PRIVATE_PREFERENCE, Context.MODE_PRIVATE);
		}
		return dmsPrivateSharePreference;
	}

	private void putPreference(String key, Object value) {
		// Serializes value with Gson. A null value passes a null string, which SharedPreferences
		// treats as removing the key, so a later readPreference returns null. apply() writes in
		// the background while the in-memory fields are already updated.
		getDmsPrivateSharePreference().edit().putString(key, value == null ? null : new Gson().toJson(value)).apply();
	}

	private <T> T readPreference(String key, Type type) {
		// Missing, empty or unparseable JSON all give null; parse errors are logged and swallowed,
		// so each caller supplies its own fallback, as getStaffPosition does with an empty list.
		String json = getDmsPrivateSharePreference().getString(key, null);
		if (StringUtil.isNullOrEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			MyLog.e("readPreference", key, e);
			return null;
		}
	}

	public String getDeviceIMEI() {
		// Retried on every call while the cached value is null or empty. The telephony id is tried
		// first; any exception from it is logged, and the Android ID is used when nothing came
		// back. If both are null, an empty string is returned.
		if (StringUtil.isNullOrEmpty(deviceIMEI)) {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				deviceIMEI = tm.getDeviceId();
			} catch (Exception e) {
				MyLog.w("getDeviceIMEI", e.toString());
			}
			if (StringUtil.isNullOrEmpty(deviceIMEI)) {
				deviceIMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return deviceIMEI == null ? "" : deviceIMEI;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	//region tag cua fragment dang hien thi
	public String getCurrentTag() {
		// The top of the stack is the last element; an empty stack gives an empty string rather
		// than an exception.
		return listStackTag.isEmpty() ? "" : listStackTag.get(listStackTag.size() - 1);
	}

	public void pushCurrentTag(String tag) {
		listStackTag.add(tag);
	}

	public void popCurrentTag() {
		// Popping an empty stack does nothing, so an unmatched pop cannot throw.
		if (!listStackTag.isEmpty()) {
			listStackTag.remove(listStackTag.size() - 1);
		}
	}
	//endregion

	//region danh sach NPP (luu "id;ma;ten")
	public static void setPreferencesListShop(Activity activity, ArrayList<String> listShop) {
		saveListShop(activity, KEY_LIST_SHOP, listShop);
	}

	public static void setPreferencesListShopSellin(Activity activity, ArrayList<String> listShop) {
		saveListShop(activity, KEY_LIST_SHOP_SELLIN, listShop);
	}

	public static String[] getPreferencesListShopId(Activity activity) {
		return readListShop(activity, KEY_LIST_SHOP, 0);
	}

	public static String[] getPreferencesListShopName(Activity activity) {
		return readListShop(activity, KEY_LIST_SHOP, 2);
	}

	public static String[] getPreferencesListShopIdSellin(Activity activity) {
		return readListShop(activity, KEY_LIST_SHOP_SELLIN, 0);
	}

	public static String[] getPreferencesListShopNameSellin(Activity activity) {
		return readListShop(activity, KEY_LIST_SHOP_SELLIN, 2);
	}

	private static void saveListShop(Activity activity, String key, ArrayList<String> listShop) {
		// A null list is saved as an empty JSON array, so readListShop always finds an array to
		// parse.
		activity.getSharedPreferences(LIST_SHOP_PREFERENCE, Context.MODE_PRIVATE).edit()
				.putString(key, new Gson().toJson(listShop == null ? new ArrayList<String>() : listShop)).apply();
	}

	private static String[] readListShop(Activity activity, String key, int field) {
		// "[]" is the fallback when nothing was saved, giving an empty result. Each entry is split
		// into at most three parts so later semicolons stay in the name: "12;S01;Shop;North" gives
		// id "12" and name "Shop;North". An entry too short for the requested field gives "".
		String json = activity.getSharedPreferences(LIST_SHOP_PREFERENCE, Context.MODE_PRIVATE).getString(key, "[]");
		ArrayList<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
		}.getType());
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String[] parts = list.get(i).split(";", 3);
			result[i] = parts.length > field ? parts[field] : "";
		}
		return result;
	}
	//endregion

	public static boolean isChangeInfoCurrentCustomer() {
		return isChangeInfoCurrentCustomer;
	}

	public static void setChangeInfoCurrentCustomer(boolean isChange) {
		isChangeInfoCurrentCustomer = isChange;
	}

	/**
	 * Thong tin khach hang vua thay doi (vi tri): cap nhat vao khach hang dang ghe tham neu trung.
	 */
	public static void setInfoCustomerChange(CustomerDTO customer) {
		// Only latitude and longitude are copied, and only when the changed customer has the same
		// customerId as the one in the current visit log; Profile.save is then called to persist
		// the change. A null customer or no open visit leaves everything untouched.
		ActionLogDTO visit = instance.getProfile().getActionLogVisitCustomer();
		if (customer != null && visit != null && visit.aCustomer != null && visit.aCustomer.customerId == customer.customerId) {
			visit.aCustomer.lat = customer.lat;
			visit.aCustomer.lng = customer.lng;
			instance.getProfile().save();
		}
	}

	public static boolean isIS_VERSION_SEND_DATA() {
		return IS_VERSION_SEND_DATA;
	}

	public static String getVIETTEL_MAP_KEY() {
		return VIETTEL_MAP_KEY;
	}

	//region ngon ngu
	public ArrayList<LanguagesDTO> getListLanguage() {
		ArrayList<LanguagesDTO> list = new ArrayList<LanguagesDTO>();
		list.add(new LanguagesDTO("Tiếng Việt", "vi"));
		list.add(new LanguagesDTO("English", "en"));
		return list;
	}

	/**
	 * Ngon ngu da chon (null neu chua chon); dong thoi ap dung cho tai nguyen cua ung dung.
	 */
	public LanguagesDTO loadLanguages() {
		// Nothing saved, or a saved code not in getListLanguage, returns null and leaves the
		// locale as it is. A match reapplies the locale, because Locale.setDefault and the updated
		// resources last only for the running process.
		String value = getDmsPrivateSharePreference().getString(KEY_LANGUAGE, null);
		for (LanguagesDTO dto : getListLanguage()) {
			if (dto.getValue().equals(value)) {
				applyLanguage(value);
				return dto;
			}
		}
		return null;
	}

	public void saveLanguages(String lang) {
		// Stored as the raw code, not as JSON, because loadLanguages compares the saved string
		// directly with each LanguagesDTO value.
		getDmsPrivateSharePreference().edit().putString(KEY_LANGUAGE, lang).apply();
		applyLanguage(lang);
	}

	private void applyLanguage(String lang) {
		// Changes the JVM default locale and this Application's resource configuration; a copy of
		// the current configuration is edited so that only the locale differs.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
	//endregion

	//region KPI: so lan da gui log cua moi loai KPI
	public HashMap<Integer, Integer> getHashMapKPI() {
		if (hashMapKPI == null) {
			resetHashMapKPI();
		}
		return hashMapKPI;
	}

	public void resetHashMapKPI() {
		// Replaces the map object, so a map obtained earlier keeps its old counts. Keys follow the
		// declaration order of HashMapKPI, so reordering that enum changes which count each key
		// refers to.
		hashMapKPI = new HashMap<Integer, Integer>();
		for (HashMapKPI kpi : HashMapKPI.values()) {
			hashMapKPI.put(kpi.ordinal(), 0);
		}
	}

	public int getAllowRequestLogKPINumber() {
		return allowRequestLogKPINumber;
	}

	public void setAllowRequestLogKPINumber(int number, int save) {
		allowRequestLogKPINumber = save == 0 ? 10 : number;
	}
	//endregion

	//region vi tri
	public Location getLoc() {
		return loc;
	}

	public void setLoc(Location loc) {
		this.loc = loc;
	}

	public void setPositionCustomerVisiting(LatLng position) {
		positionCustomerVisiting = position;
	}

	/**
	 * Vi tri chua gui duoc len server, giu lai de gui lai va de tinh thoi gian ket thuc ghe tham.
	 */
	public ArrayList<StaffPositionLogDTO> getStaffPosition() {
		// Loaded from preferences on first use; missing or unreadable data becomes an empty list,
		// so this never returns null. The cached list itself is returned, so callers' edits change
		// it directly, but they are written back only by addPosition or clearStaffPosition.
		if (listStaffPosition == null) {
			listStaffPosition = readPreference(KEY_STAFF_POSITION, new TypeToken<ArrayList<StaffPositionLogDTO>>() {
			}.getType());
			if (listStaffPosition == null) {
				listStaffPosition = new ArrayList<StaffPositionLogDTO>();
			}
		}
		return listStaffPosition;
	}

	/**
	 * Vi tri ghi tu thoi diem fromDate (yyyy-MM-dd HH:mm:ss) tro ve sau.
	 */
	public ArrayList<StaffPositionLogDTO> getStaffPosition(String fromDate) {
		ArrayList<StaffPositionLogDTO> result = new ArrayList<StaffPositionLogDTO>();
		for (StaffPositionLogDTO dto : getStaffPosition()) {
			// Timestamps are compared as strings. This gives time order because the fixed-width,
			// zero-padded yyyy-MM-dd HH:mm:ss form puts the most significant field first. Entries
			// without createDate are dropped, and a null fromDate keeps all the others.
			if (dto.createDate != null && (fromDate == null || dto.createDate.compareTo(fromDate) >= 0)) {
				result.add(dto);
			}
		}
		return result;
	}

	public void addPosition(StaffPositionLogDTO position) {
		// getStaffPosition runs first so the cache is loaded before it is saved. putPreference
		// reads the field directly, and a null field would remove the stored positions.
		getStaffPosition().add(position);
		putPreference(KEY_STAFF_POSITION, listStaffPosition);
	}

	public void clearStaffPosition() {
		// The cache is emptied in place and saved as an empty array, so a later restart also
		// starts with no positions.
		getStaffPosition().clear();
		putPreference(KEY_STAFF_POSITION, listStaffPosition);
	}
	//endregion

	//region thong tin dang nhap
	public ShopDTO getShopManaged() {
		if (shopManaged == null) {
			// Read once when saved data exists. If nothing is saved the field stays null, and the
			// read is repeated on every call until saveShopManaged sets it.
			shopManaged = readPreference(KEY_SHOP_MANAGED, ShopDTO.class);
		}
		return shopManaged;
	}

	public void saveShopManaged(ShopDTO shop) {
		shopManaged = shop;
		putPreference(KEY_SHOP_MANAGED, shop);
	}

	public ArrayList<RoleUserDTO> getRoleManaged() {
		if (roleManaged == null) {
			// Same lazy read as getShopManaged; this can return null when no roles were ever
			// saved, since there is no empty-list fallback here.
			roleManaged = readPreference(KEY_ROLE_MANAGED, new TypeToken<ArrayList<RoleUserDTO>>() {
			}.getType());
		}
		return roleManaged;
	}

	public void saveRoleManged(ArrayList<RoleUserDTO> listRole) {
		roleManaged = listRole;
		putPreference(KEY_ROLE_MANAGED, listRole);
	}

	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	public int getStateSynData() {
		return stateSynData;
	}

	public void setStateSynData(int stateSynData) {
		this.stateSynData = stateSynData;
	}

	public int getStateConnectionMode() {
		return stateConnectionMode;
	}

	public void setStateConnectionMode(int stateConnectionMode) {
		this.stateConnectionMode = stateConnectionMode;
	}

	public void setAllowResetLocation(int allowResetLocation) {
		this.allowResetLocation = allowResetLocation;
	}

	public void setAppActive(boolean isAppActive) {
		this.isAppActive = isAppActive;
	}

	public boolean isFirstTimeSendApp() {
		return isFirstTimeSendApp;
	}

	public void setFirstTimeSendApp(boolean isFirstTimeSendApp) {
		this.isFirstTimeSendApp = isFirstTimeSendApp;
	}

	public void setTimeStartIdleStatus(long timeStartIdleStatus) {
		this.timeStartIdleStatus = timeStartIdleStatus;
	}

	public int getTrainingStaffId() {
		return trainingStaffId;
	}

	public int getTrainngDetailId() {
		return trainngDetailId;
	}

	public NotifyOrderReturnInfo getNotifyOrderReturnInfo() {
		return notifyOrderReturnInfo;
	}

	/**
	 * Returns the field itself, so callers add to or clear this shared list directly.
	 */
	public List<Long> getLstWrongProgrameId() {
		return lstWrongProgrameId;
	}

	public LockDateDTO getLockDateValsale() {
		return lockDateValsale;
	}

	public void setLockDateValsale(LockDateDTO lockDateValsale) {
		this.lockDateValsale = lockDateValsale;
	}

	public ShopLockDTO getShopLockDto() {
		return shopLockDto;
	}

	public void setShopLockDto(ShopLockDTO shopLockDto) {
		this.shopLockDto = shopLockDto;
	}

	public StatusNotificationHandler getStatusNotifier() {
		// Created on first use with this Application as its context, then reused.
		if (statusNotifier == null) {
			statusNotifier = new StatusNotificationHandler(this);
		}
		return statusNotifier;
	}

	public PriUtils getPriUtilsInstance() {
		return priUtilsInstance;
	}

	public void setPriUtilsInstance(PriUtils priUtils) {
		priUtilsInstance = priUtils;
	}

	public void savePriUtilsInstance() {
		putPreference(KEY_PRI_UTILS, priUtilsInstance);
	}

	public void restorePriUtilsInstance() {
		// The current instance is replaced only when a saved value exists and parses; otherwise it
		// keeps whatever was set before.
		PriUtils saved = readPreference(KEY_PRI_UTILS, PriUtils.class);
		if (saved != null) {
			priUtilsInstance = saved;
		}
	}

	public RightTimeInfo getRightTimeInfo() {
		if (rightTimeInfo == null) {
			// Built once from three keys stored as plain values, not JSON; missing keys give ""
			// and 0. The same object is returned each time, so setting its fields changes the
			// cache without saving it; setRightTimeInfo is what persists the values.
			SharedPreferences pre = getDmsPrivateSharePreference();
			rightTimeInfo = new RightTimeInfo();
			rightTimeInfo.setLastRightTime(pre.getString(KEY_LAST_RIGHT_TIME, ""));
			rightTimeInfo.setLastRightTimeSinceBoot(pre.getLong(KEY_LAST_RIGHT_TIME_SINCE_BOOT, 0));
			rightTimeInfo.setLastTimeOnlineLogin(pre.getString(KEY_LAST_TIME_ONLINE_LOGIN, ""));
		}
		return rightTimeInfo;
	}

	public void setRightTimeInfo(RightTimeInfo info) {
		rightTimeInfo = info;
		// All three values go into one editor and are applied together. info must not be null,
		// because its getters are called while the edit is built.
		getDmsPrivateSharePreference().edit().putString(KEY_LAST_RIGHT_TIME, info.getLastRightTime())
				.putLong(KEY_LAST_RIGHT_TIME_SINCE_BOOT, info.getLastRightTimeSinceBoot())
				.putString(KEY_LAST_TIME_ONLINE_LOGIN, info.getLastTimeOnlineLogin()).apply();
	}
	//endregion

	//region cau hinh ap_param
	public VistConfig getVisitConfig() {
		// Returns a new VistConfig on each call, but it holds no state of its own. As an inner
		// class it reads this object's current check fields when it decides, so an instance
		// obtained earlier still sees later setter changes.
		return new VistConfig();
	}

	public int getTimeTestOrder() {
		return timeTestOrder;
	}

	public void setTimeTestOrder(int value, int save) {
		timeTestOrder = save == 0 ? 0 : value;
	}

	public long getRadiusOfPosition() {
		return radiusOfPosition;
	}

	public void setRadiusOfPosition(int radius, int save) {
		radiusOfPosition = save == 0 ? 300 : radius;
	}

	/**
	 * Chu ky (ms) lay vi tri ngoai gio cham cong, mac dinh 180000.
	 */
	public long getTimeTrigPosition() {
		// A stored value of 0 or below is replaced when read, so setTimeTrigPosition(-5, 1) still
		// yields 180000.
		return timeTrigPosition > 0 ? timeTrigPosition : 180000;
	}

	public void setTimeTrigPosition(int value, int save) {
		timeTrigPosition = save == 0 ? 0 : value;
	}

	public void setTimeAllowIdleStatus(long value, int save) {
		timeAllowIdleStatus = save == 0 ? 0 : value;
	}

	public void setBeginTimeAllowSynData(int value, int save) {
		beginTimeAllowSynData = save == 0 ? -1 : value;
	}

	public void setEndTimeAllowSynData(int value, int save) {
		endTimeAllowSynData = save == 0 ? -1 : value;
	}

	public void setAllowEditPromotion(int value, int save) {
		allowEditPromotion = save == 0 ? 0 : value;
	}

	public String getServerImageProductVNM() {
		return serverImageProductVNM;
	}

	public void setServerImageProductVNM(String value, int save) {
		serverImageProductVNM = save == 0 ? "" : value;
	}

	public void setTimeSyncToServer(int value, int save) {
		timeSyncToServer = save == 0 ? 0 : value;
	}

	/**
	 * Chu ky lay vi tri trong gio cham cong, toi thieu 120000 ms.
	 */
	public long getTimeTrigPositionAttendance() {
		// Clamped when read: a server value of 60000 is stored as given but read back as 120000.
		return Math.max(timeTrigPositionAttendance, 120000);
	}

	public void setTimeTrigPositionAttendance(int value, int save) {
		timeTrigPositionAttendance = save == 0 ? 120000 : value;
	}

	/**
	 * Khoang cach (m) duoc phep ket thuc ghe tham, toi thieu 300.
	 */
	public long getDistanceAllowFinish() {
		// Clamped when read: a stored 100 reads as 300, and values above 300 pass through
		// unchanged.
		return Math.max(distanceAllowFinish, 300);
	}

	public void setDistanceAllowFinish(int value, int save) {
		distanceAllowFinish = save == 0 ? 300 : value;
	}

	public void setCheckDataNotSyn(int value, int save) {
		checkDataNotSyn = save == 0 ? 1 : value;
	}

	public int getVisitTimeInterval() {
		return visitTimeInterval;
	}

	public void setVisitTimeInterval(int value, int save) {
		visitTimeInterval = save == 0 ? 5 : value;
	}

	public int getVisitTimeAllow() {
		return visitTimeAllow;
	}

	public void setVisitTimeAllow(int value, int save) {
		visitTimeAllow = save == 0 ? 20 : value;
	}

	public void setNumDaySKUOfGSNPP(int value, int save) {
		numDaySKUOfGSNPP = save == 0 ? 0 : value;
	}

	/**
	 * FLAG_KEYBOARD: 0 ban phim cua may, 1 ban phim rieng cua ung dung.
	 */
	public boolean isUsingCustomKeyboard() {
		// Any value other than 1, not only 0, selects the system keyboard.
		return flagKeyboard == 1;
	}

	public void setFlagKeyboard(int value, int save) {
		flagKeyboard = save == 0 ? 0 : value;
	}

	/**
	 * Loai ban do dung: 1 Google, 2 ban do rieng.
	 */
	public long getMapTypeIsUse() {
		return mapTypeIsUse;
	}

	public void setMapTypeIsUse(int value, int save) {
		mapTypeIsUse = save == 0 ? 1 : value;
	}

	public int getManagerViewLevel() {
		return managerViewLevel;
	}

	public void setManagerViewLevel(int value, int save) {
		managerViewLevel = save == 0 ? 0 : value;
	}

	public int getSysCalUnapproved() {
		return sysCalUnapproved;
	}

	public void setSysCalUnapproved(int value, int save) {
		sysCalUnapproved = save == 0 ? 0 : value;
	}

	public int getSysCurrencyDivide() {
		return sysCurrencyDivide;
	}

	public void setSysCurrencyDivide(int value, int save) {
		sysCurrencyDivide = save == 0 ? 0 : value;
	}

	public void setSysSaleRoute(int value, int save) {
		sysSaleRoute = save == 0 ? 0 : value;
	}

	public String getSysCurrency() {
		return sysCurrency;
	}

	public void setSysCurrency(String value, int save) {
		sysCurrency = save == 0 ? "" : value;
	}

	public void setSysDigitDecimal(int value, int save) {
		sysDigitDecimal = save == 0 ? -1 : value;
	}

	/**
	 * SYS_DECIMAL_POINT: 2 la dau cham, con lai dau phay.
	 */
	public int getSysDecimalPoint() {
		return sysDecimalPoint;
	}

	public void setSysDecimalPoint(int value, int save) {
		sysDecimalPoint = save == 0 ? 0 : value;
	}

	public String getSysDateFormat() {
		return sysDateFormat;
	}

	public void setSysDateFormat(String value, int save) {
		sysDateFormat = save == 0 ? "" : value;
	}

	public void setSysNumRounding(int value, int save) {
		sysNumRounding = save == 0 ? 0 : value;
	}

	public void setSysNumRoundingPromotion(int value, int save) {
		sysNumRoundingPromotion = save == 0 ? 0 : value;
	}

	public void setSysCalDate(int value, int save) {
		sysCalDate = save == 0 ? 0 : value;
	}

	/**
	 * Co kiem tra ung dung gia lap vi tri: -1 chua lay duoc tu server (mac dinh kiem tra), 0 khong
	 * kiem tra.
	 */
	public boolean isVaildateMockLocation() {
		// Any value except 0 turns validation on, including -1 (not yet received) and any other
		// code such as 2.
		return flagValidateMockLocation != 0;
	}

	public void setFlagValidateMockLocation(int value, int save) {
		flagValidateMockLocation = save == 0 ? -1 : value;
	}

	public int getIntervalFusedPosition() {
		return intervalFusedPosition;
	}

	public void setIntervalFusedPosition(int value, int save) {
		intervalFusedPosition = save == 0 ? 0 : value;
	}

	public int getFastIntervalFusedPosition() {
		return fastIntervalFusedPosition;
	}

	public void setFastIntervalFusedPosition(int value, int save) {
		fastIntervalFusedPosition = save == 0 ? 0 : value;
	}

	public int getRadiusFusedPosition() {
		return radiusFusedPosition;
	}

	public void setRadiusFusedPosition(int value, int save) {
		radiusFusedPosition = save == 0 ? 0 : value;
	}

	public int getFusedPositionPriority() {
		return fusedPositionPriority;
	}

	public void setFusedPositionPriority(int value, int save) {
		fusedPositionPriority = save == 0 ? 0 : value;
	}

	public long getMaxTimeWrong() {
		return maxTimeWrong;
	}

	public void setMaxTimeWrong(int value, int save) {
		maxTimeWrong = save == 0 ? 0 : value;
	}

	public void setDistanceTimeDrawRouting(long value, int save) {
		distanceTimeDrawRouting = save == 0 ? 0 : value;
	}

	public void setRadiusDrawRouting(int value, int save) {
		radiusDrawRouting = save == 0 ? 0 : value;
	}

	public void setMaxSizeUploadAttachFile(int value, int save) {
		maxSizeUploadAttachFile = save == 0 ? 5 * 1024 : value;
	}

	public String[] getWhiteListUploadAttach() {
		// Split afresh on each call with no trimming: "jpg, png" gives "jpg" and " png".
		return whiteListUploadAttach.split(",");
	}

	public void setWhiteListUploadAttach(String value, int save) {
		// Unlike the other save-flag setters, a save of 0 or an empty value leaves the current
		// list in place instead of restoring the initial one.
		if (save != 0 && !StringUtil.isNullOrEmpty(value)) {
			whiteListUploadAttach = value;
		}
	}

	public int getRegisterApprovedKeyshop() {
		return registerApprovedKeyshop;
	}

	public void setRegisterApprovedKeyshop(int value, int save) {
		registerApprovedKeyshop = save == 0 ? 0 : value;
	}

	public int getRegisterCTHTTM() {
		return registerCTHTTM;
	}

	public void setRegisterCTHTTM(int value, int save) {
		registerCTHTTM = save == 0 ? 1 : value;
	}

	public int getAllowDistanceOrder() {
		return allowDistanceOrder;
	}

	public void setAllowDistanceOrder(int value, int save) {
		allowDistanceOrder = save == 0 ? 1 : value;
	}

	public void setDayOfCycle(int value, int save) {
		dayOfCycle = save == 0 ? 28 : value;
	}

	public String getCskhInfo() {
		return cskhInfo;
	}

	public void setCskhInfo(String value, int save) {
		cskhInfo = save == 0 ? "" : value;
	}

	public void setCheckDisVisitFirstInRoute(int value, int save) {
		checkDisVisitFirstInRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisVisitFirstOutRoute(int value, int save) {
		checkDisVisitFirstOutRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisOrderFirstInRoute(int value, int save) {
		checkDisOrderFirstInRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisOrderFirstOutRoute(int value, int save) {
		checkDisOrderFirstOutRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisVisitSecondInRoute(int value, int save) {
		checkDisVisitSecondInRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisVisitSecondOutRoute(int value, int save) {
		checkDisVisitSecondOutRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisOrderSecondInRoute(int value, int save) {
		checkDisOrderSecondInRoute = save == 0 ? 1 : value;
	}

	public void setCheckDisOrderSecondOutRoute(int value, int save) {
		checkDisOrderSecondOutRoute = save == 0 ? 1 : value;
	}

	public void setCheckCustomerLocationVisit(int value, int save) {
		checkCustomerLocationVisit = save == 0 ? 0 : value;
	}

	public void setKpiRouteType(int value, int save) {
		kpiRouteType = save == 0 ? 0 : value;
	}

	public void setConfigConvertQuantity(int value, int save) {
		configConvertQuantity = save == 0 ? 0 : value;
	}

	public void setValidateMultiClickOrder(int value, int save) {
		validateMultiClickOrder = save == 0 ? 0 : value;
	}

	public void setCheckNetwork(int value, int save) {
		checkNetwork = save == 0 ? 0 : value;
	}

	/**
	 * -1 chua kiem tra, 0 khong kiem tra, 1 kiem tra ung dung duoc cai dat.
	 */
	public int getCheckAppInstall() {
		return checkAppInstall;
	}

	public void setCheckAppInstall(int value, int save) {
		checkAppInstall = save == 0 ? -1 : value;
	}

	public void setTimeLockAppBlocked(int value, int save) {
		timeLockAppBlocked = save == 0 ? 0 : value;
	}

	/**
	 * Danh sach ung dung duoc phep cai (ngan cach boi dau phay).
	 */
	public ArrayList<String> getWhiteList() {
		// Entries are trimmed and blanks dropped: " a, ,b " gives [a, b], and the empty default
		// gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		for (String app : whiteListApp.split(",")) {
			if (!StringUtil.isNullOrEmpty(app.trim())) {
				list.add(app.trim());
			}
		}
		return list;
	}

	public void setWhiteListApp(String whiteListApp) {
		// null is stored as an empty string so the split in getWhiteList never receives null.
		this.whiteListApp = whiteListApp == null ? "" : whiteListApp;
	}

	/**
	 * Ung dung gia lap vi tri bi cam / duoc phep (ngan cach boi dau cham phay).
	 */
	public List<String> getAppBlackListMockLocation() {
		// Split on semicolons with no trimming; the list from Arrays.asList has a fixed size, so
		// callers cannot add or remove entries.
		return Arrays.asList(appBlackListMockLocation.split(";"));
	}

	public void setAppBlackListMockLocation(String list) {
		appBlackListMockLocation = list == null ? "" : list;
	}

	public List<String> getAppWhiteListMockLocation() {
		return Arrays.asList(appWhiteListMockLocation.split(";"));
	}

	public void setAppWhiteListMockLocation(String list) {
		appWhiteListMockLocation = list == null ? "" : list;
	}

	public void setVtMapSetServer(boolean vtMapSetServer) {
		this.vtMapSetServer = vtMapSetServer;
	}

	public void setVtMapProtocol(String vtMapProtocol) {
		this.vtMapProtocol = vtMapProtocol;
	}

	public void setVtMapIP(String vtMapIP) {
		this.vtMapIP = vtMapIP;
	}

	public void setVtMapPort(int vtMapPort) {
		this.vtMapPort = vtMapPort;
	}
	//endregion

	//region cau hinh shop_param
	public boolean isSysModifyPrice() {
		// Only the exact value 1 allows editing; -1 (not received) and 0 both mean no.
		return sysModifyPrice == 1;
	}

	public void setSysModifyPrice(int value, int save) {
		sysModifyPrice = save == 0 ? -1 : value;
	}

	/**
	 * Hien gia, tru khi NPP cau hinh an (SYS_SHOW_PRICE = 0).
	 */
	public boolean isSysShowPrice() {
		// -1, the value before the shop setting arrives, counts as showing prices.
		return sysShowPrice != 0;
	}

	public void setSysShowPrice(int value, int save) {
		sysShowPrice = save == 0 ? -1 : value;
	}

	public void setSysMaxdayReturn(int value, int save) {
		sysMaxdayReturn = save == 0 ? -1 : value;
	}

	public void setSysMaxdayApprove(int value, int save) {
		sysMaxdayApprove = save == 0 ? -1 : value;
	}

	public void setSysReturnDate(int value, int save) {
		sysReturnDate = save == 0 ? 0 : value;
	}

	/**
	 * Only the exact value 1 turns this on; the default 0 and any other code leave it off.
	 */
	public boolean isNeedSaveRemainProduct() {
		return sysNeedSaveRemain == 1;
	}

	public void setSysNeedSaveRemain(int value, int save) {
		sysNeedSaveRemain = save == 0 ? 0 : value;
	}

	public void setNeedTakePhotoEquipment(int value, int save) {
		needTakePhotoEquipment = save == 0 ? 0 : value;
	}

	public String getCcStartTime() {
		return ccStartTime;
	}

	public String getCcEndTime() {
		return ccEndTime;
	}

	//endregion
}
