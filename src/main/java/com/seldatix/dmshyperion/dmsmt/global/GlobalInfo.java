package com.seldatix.dmshyperion.dmsmt.global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.jaredrummler.android.device.DeviceName;
import com.seldatix.dmshyperion.dmsmt.Initializer;
import com.seldatix.dmshyperion.dmsmt.entities.StaffEntities;
import com.seldatix.dmshyperion.dmsmt.utils.GlobalUtil;
import com.seldatix.dmshyperion.dmsmt.utils.LatLng;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GlobalInfo extends Initializer {
	public static final String OAUTH_CLIENT_SECRET = "YOUR_OAUTH_CLIENT_SECRET";
	/**
	 * 5 * 1024 KB = 5120 KB, i.e. 5 MB per attachment.
	 */
	public static final int MAX_SIZE_UPLOAD_ATTACH = 5 * 1024;// KB
	public static final String WHITE_LIST_FILE_TYPE_UPLOAD = "3gp,mp4,mp3,ogg,wav,jpg,jpeg,gif,png,bmp,pdf,doc,docx,ppt,pptx,xls,xlsx,txt";
	public static final String RADIUS_OF_POSITION = "RadiusOfPosition";

	/**
	 * Holds the latest known-correct times. The no-arg constructor starts with empty strings and
	 * 0, not null.
	 */
	public static class RightTimeInfo {
		private String lastRightTime;// thời gian đúng, muộn nhất trong lịch sử
		private long lastRightTimeSinceBoot;// thời gian đúng, muộn nhất trong
											// lịch sử --> reboot
		private String lastTimeOnlineLogin;// thời gian login thành công muộn
											// nhất

		public RightTimeInfo() {
			lastRightTime = "";
			lastRightTimeSinceBoot = 0;
			lastTimeOnlineLogin = "";

		}

		/**
		 * Copies field by field. The strings are shared, which is harmless because String is
		 * immutable.
		 */
		public RightTimeInfo(RightTimeInfo r) {
			setLastRightTime(r.getLastRightTime());
			setLastRightTimeSinceBoot(r.getLastRightTimeSinceBoot());
			setLastTimeOnlineLogin(r.getLastTimeOnlineLogin());
		}

		@Override
		public RightTimeInfo clone() {
			return new RightTimeInfo(this);
		}

		@Override
		public String toString() {
			return String.format("lastRightTime : %s, lastRightTimeSinceBoot: %s, lastTimeOnlineLogin: %s", getLastRightTime(),
					getLastRightTimeSinceBoot(), getLastTimeOnlineLogin());
		}

		public String getLastRightTime() {
			return lastRightTime;
		}

		public void setLastRightTime(String pDate) {
			lastRightTime = pDate;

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

		public void setLastTimeOnlineLogin(String pDate) {
			lastTimeOnlineLogin = pDate;
		}

	}

	public static volatile boolean isTablet = false;
	private static boolean isChangeInfoCurrentCustomer = false;
	private static volatile SharedPreferences sharedPreferencesPrivateDms = null;
	/*-----------------------------------------------------------------------------------------------------------------------------
	 * List key in file private preferences
	 * ----------------------------------------------------------------------------------------------------------------------------
	 */
	private static final String DMS_LAST_LOGIN_ONLINE = "com.jalrolix.dms.lastLoginOnline";
	// thời gian bắt đầu hệ thống nếu không thay đổi
	private static final String DMS_LAST_LOGIN_ONLINE_FROM_BOOT = "com.jalrolix.dms.lastLoginOnlineSinceBoot";
	// thời gian đúng, nhất sử dụng từ trước đến thời điểm hiện tại.
	private static final String DMS_LAST_RIGHT_TIME = "com.jalrolix.dms.lastRightTime";

	private static final String VNM_FLAG_VALIDATE_LOCATION = "flagLocation";
	private static final String VNM_BLACKLIST_MOCK_LOCATION = "blackListMockLocation";
	private static final String VNM_WHITELIST_MOCK_LOCATION = "whitelistMockLocation";
	private static final String VNM_INTERVAL_FUSED_POSITION = "intervalFusedPosition";
	private static final String VNM_FAST_INTERVAL_FUSED_POSITION = "fastIntervalFusedPosition";
	private static final String VNM_RADIUS_FUSED_POSITION = "radiusFusedPosition";
	private static final String VNM_MAX_TIME_WRONG = "maxTimeWrong";
	private static final String VNM_MAX_SIZE_UPLOAD_ATTACH = "maxSizeUploadAttach";
	private static final String VNM_WHITE_LIST_FILE_TYPE_UPLOAD_ATTACH = "whiteListFileTypeUploadAttach";
	private static final String REGISTER_APPROVED_KEYSHOP = "registerApprovedKeyshop";

	private static final String WHITE_LIST_APP_MOCK_LOCATION = "com.zing.zalo;com.zeroteam.zerolauncher;";
	private static final String BLACK_LIST_APP_MOCK_LOCATION = "org.ajeje.fakelocation;com.fakegps.mock;com.incorporateapps.fakegps.fre;com.lexa.fakegps;com.blogspot.newapphorizons.fakegps;ait.com.locationfaker;";

	private boolean isExitApp = false;
	private static boolean IS_VERSION_SEND_DATA = true;// xac chmnh cai version được phép accept chưa
	private static boolean IS_VERSION_FOR_EMULATOR = true;
	/**
	 * context global class
	 */
	private static Context context;

	/**
	 * This static context is set separately from instance. getusernameafterlogin() and
	 * getDeviceName() read it, so setContext must run before either is called.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context mContext) {
		GlobalInfo.context = mContext;
	}

	public GlobalInfo() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() and getAppContext() return null until the framework has run onCreate.
		instance = this;
	}

	/*
	 * called before onCreate
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	private static volatile GlobalInfo instance = null;

	public static GlobalInfo getInstance() {
		return instance;
	}

	private Context activityContext;

	public Context getAppContext() {
		return instance;
	}

	/**
	 * A new AlertDialog is built only when a different context is passed in, so the dialog stays
	 * bound to the current activity. Passing the same context again keeps the existing dialog.
	 * getAlertDialog() is null before the first call.
	 */
	public void setActivityContext(Context context) {
		if (activityContext != context) {
			activityContext = context;
			alertDialog = new AlertDialog.Builder(context).create();
		}
	}

	public Context getActivityContext() {
		return activityContext;
	}

	/**
	 * Created during field initialisation, so it binds to the looper of the thread constructing
	 * the Application, which is the main thread.
	 */
	private Handler mHandler = new android.os.Handler();// handler global ung
														// dung

	public Handler getAppHandler() {
		return mHandler;
	}

	private AlertDialog alertDialog;

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	private String DEVICE_IMEI;

	// biến kiểm tra keyboard, = 0: keyboard ảo || = 1: keyboard car
	private int flagKeyboard = 0;

	// chế độ hiển thị mặc định của bản đồ.
	private int mapType = 1;

	public boolean isDebugMode = true;
	public final String VERSION = "1.0";
	public final String PLATFORM_SDK_STRING = android.os.Build.VERSION.SDK;
	public final String PHONE_MODEL = "Android_" + android.os.Build.MODEL;

	/* object luu tru remember trong prefence */
	private Profile profile = new Profile();

	private StaffEntities staff;

	public StaffEntities getStaff() {
		return staff;
	}

	public void setStaff(StaffEntities staff) {
		this.staff = staff;
	}

	/**
	 * A staff object without a role counts as not logged in. These getters then return 0 or "".
	 */
	public long getShopId() {
		if (staff != null && staff.getRole() != null) {
			return staff.getShop_id();
		} else {
			return 0;
		}
	}

	public long getStaffId() {
		if (staff != null && staff.getRole() != null) {
			return staff.getId();
		} else {
			return 0;
		}
	}

	public String getStaffName() {
		if (staff != null && staff.getRole() != null) {
			return staff.getUsername();
		} else {
			return "";
		}
	}

	public String getStaffFullName() {
		if (staff != null && staff.getRole() != null) {
			return staff.getFull_name();
		} else {
			return "";
		}
	}

	private int radiusOfPosition = 0;

	/**
	 * The field starts at 0, which fails intConfigValidation (> 0), so the first call loads the
	 * stored value, with 300 as the fallback. Later calls use the cached value.
	 */
	public long getRadiusOfPosition() {
		if (!intConfigValidation.valid(radiusOfPosition)) {
			radiusOfPosition = GlobalUtil.readObject(GlobalInfo.RADIUS_OF_POSITION, 300, intConfigValidation);
		}
		return radiusOfPosition;
	}

	/**
	 * save == 0 discards radius and uses 300. The result is persisted either way, so save only
	 * chooses between the given value and the default.
	 */
	public void setRadiusOfPosition(int radius, int save) {
		if (save == 0) {
			radius = 300;
		}
		radiusOfPosition = radius;
		GlobalUtil.saveObject(radius, GlobalInfo.RADIUS_OF_POSITION);
	}

	private int timeTestOrder = 0;

	private int timeTrigPosition = 0;

	private int timeSyncToServer = 0;

	private long timeStartIdleStatus = 0;

	private long timeAllowIdleStatus = 0;

	private int beginTimeAllowSynData = -1;// khoang thoi gian cho ko the dco dc
											// GPS

	private int endTimeAllowSynData = -1;// khoang thoi gian cho ko the dco dc
											// GPS

	private int allowEditPromotion = 0;// cho phep sua CTKM khi tao po

	private int timeTrigPositionAttendance = 120000;

	/**
	 * Values below 120000 are raised to 120000 on read, and the cached field is overwritten. For
	 * example, set(60000, 1) stores 60000, but this getter returns 120000.
	 */
	public long getTimeTrigPositionAttendance() {
		if (timeTrigPositionAttendance < 120000) {
			timeTrigPositionAttendance = 120000;
		}
		return timeTrigPositionAttendance;
	}

	/**
	 * save == 0 ignores the argument and uses 120000. Nothing is persisted here.
	 */
	public void setTimeTrigPositionAttendance(int timeTrigPosition, int save) {
		if (save == 0) {

			timeTrigPosition = 120000;
		}
		this.timeTrigPositionAttendance = timeTrigPosition;
	}

	private int distanceAllowFinish = 300;

	/**
	 * Same floor rule as the attendance interval: anything under 300 is read back as 300.
	 */
	public long getDistanceAllowFinish() {
		if (distanceAllowFinish < 300) {
			distanceAllowFinish = 300;
		}
		return distanceAllowFinish;
	}

	public void setDistanceAllowFinish(int distanceAllowFinish, int save) {
		if (save == 0) {
			distanceAllowFinish = 300;
		}
		this.distanceAllowFinish = distanceAllowFinish;
	}

	private int checkDataNotSyn = 1; // Kiem tra du lieu chua dc dong bo khi dang xuat : 0.Khong kiem tra, 1.Kiem tra

	public long getCheckDataNotSyn() {

		return checkDataNotSyn;
	}

	/**
	 * save == 0 forces 1, so checking for unsynced data stays on.
	 */
	public void setCheckDataNotSyn(int checkDataNotSyn, int save) {
		if (save == 0) {
			checkDataNotSyn = 1;
		}
		this.checkDataNotSyn = checkDataNotSyn;
	}

	// SYS_CONFIG
	private int visitTimeInterval = 5;

	/**
	 * Thoi gian gui block check visit available moi lan
	 */
	private int visitTimeAllow = 20;

	private String ccStartTime = "";
	private String ccEndTime = "";
	private int ccDistance = 0;

	private int sysNumRounding = 0;

	private int sysNumRoundingPromotion = 0;

	private String sysCurrency = "";

	private int sysDigitDecimal = -1;

	private int sysDecimalPoint = 0;

	private String sysDateFormat = "";

	private int sysMaxdayApprove = -1;

	private int sysMaxdayReturn = -1;

	private int sysShowPrice = -1;

	private int sysModifyPrice = -1;

	private int sysCalDate = 0;

	private ArrayList<String> listStackTag = new ArrayList<String>();

	private boolean isSendLogException = false;

	private int loginState = 0;// 0:chua goi api login, 1: dang goi api login,
								// 2: da goi xong api login

	private long timeSendLogPosition = 0;// thời gian gửi log vị trí

	private long timeToastUnstrustPosition = 0;// thời gian cảnh báo vị trí
	// không
	// tin cậy(Toast), vị trí
	// không tin cậy được phép gửi lên lưu vet

	private long timeSendLogLocating = 0;// thời gian gửi log vị trí

	private Location location;

	private LatLng positionCustomerVisiting;

	// image product VNM
	private String serverImageProductVNM = "";

	// ds so log trong 1 ngay
	private int allowRequestLogKPINumber = 10;

	private int numDaySKUOfGSNPP=0;

	private int allowResetLocation = 0;//Cho phep reset location hay khong. 0.Khong reset, 1.Co reset

	private int sysReturnDate = 0;

	private int trainingStaffId = -1;// trainingStaffId

	private int trainngDetailId = -1;// trainngDetailId

	private int stateConnectionMode = 0;// stateConnectionMode: offline or
										// online

	private int unitAmountDynamicReport = 0;// unitAmountDynamicReport:chon
											// don vi doanh thu :Hang hoac siy

	private int managerViewLevel = 0;// managerViewLevel:cap quan ly vao xem
										// progress:1 NPP, 2:GSNPP

	private int sysCalUnapproved=0;

	private int sysCurrencyDivide=0;

	private int sysSaleRoute=0;

	private List<Long> lstWrongProgrameId= new ArrayList<Long>();

	private int deviceId=0;

	private int flagValidateLocation = -1;
	// -1: giá trị mặc định khi chưa get dược giá trị flag từ server

	private String blackListMockLocation = null;

	private String whiteListMockLocation = null;

	private int intervalFusedPosition = 0;

	private int fastIntervalFusedPosition = 0;

	private int radiusFusedPosition = 0;

	private int fusedPositionPriority = 0;
	// 0:high pririty, 1: balanced power accuracy, 2:low power

	private int maxTimeWrong = 0;

	// lưu giữ các thời gian đúng đắn muộn nhất
	private RightTimeInfo rightTimeInfo = null;

	private String lastAppsList;

	private int registerApprovedKeyshop = 0;// dang ky to trinh, 0:trinh truc tep, 1: trinh duyet

	// danh sach app cho phep cai
	private ArrayList<String> whiteListAppInstall = new ArrayList<String>();

	/*
	 * processed: true : đang xử lý tính toán, lấy log, gửi log... false không xử
	 * lý gì
	 */
	private static boolean inProcessCipher = false;

	private long timeLockAppBlocked = 0;

	private boolean isFirstTimeSendApp = false;

	private boolean isAppActive = false;

	private Integer checkAppInstall;// -1 : chua kiem tra , 0: ok, 1: khong ok

	private int checkNetWork = 0;

	/**
	 * Accepts "" and rejects only null. Use strConfigValidation when empty must also be rejected.
	 */
	private GlobalUtil.IDataValidate<String> strNullConfigValidation = new GlobalUtil.IDataValidate<String>() {

		@Override
		public boolean valid(String ob) {
			return ob != null;
		}
	};

	private GlobalUtil.IDataValidate<String> strConfigValidation = new GlobalUtil.IDataValidate<String>() {

		@Override
		public boolean valid(String ob) {
			return !StringUtil.isNullOrEmpty(ob);
		}
	};

	/**
	 * Zero and negatives are invalid. intNotNegativeConfigValidation below also accepts 0.
	 */
	private GlobalUtil.IDataValidate<Integer> intConfigValidation = new GlobalUtil.IDataValidate<Integer>() {

		@Override
		public boolean valid(Integer ob) {
			return ob != null && ob > 0;
		}
	};
	GlobalUtil.IDataValidate<Integer> intNotNegativeConfigValidation = new GlobalUtil.IDataValidate<Integer>() {

		@Override
		public boolean valid(Integer ob) {
			return ob != null && ob >= 0;
		}
	};

	GlobalUtil.IDataValidate<Long> longConfigValidation = new GlobalUtil.IDataValidate<Long>() {

		@Override
		public boolean valid(Long ob) {
			return ob != null && ob > 0;
		}
	};

	//so lan gui thong tin dang ky don hang trên tuyen
	private int registerCTHTTM=1;
	private int allowDistanceOrder=1;

	/**
	 * Unlike the sibling readers, this one uses the static context, not a parameter. It returns ""
	 * when the key is absent and null only if the preferences object is null.
	 */
	public static String getusernameafterlogin() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE", Context.MODE_PRIVATE);
		String username = null;
		if (sharedPreferences != null) {
			username = sharedPreferences.getString("userName", "");
		}
		return username;
	}

	/**
	 * All these readers share the "AMSTHS_PRE" file. An absent key yields "", not null.
	 */
	public static String getPasswordAfterLogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
			String password = null;
			if (sharedPreferences != null) {
				password = sharedPreferences.getString("pass", "");
			}
			return password;

	}

	public static String getnameafterlogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String name = null;
		if (sharedPreferences != null) {
			name = sharedPreferences.getString("staff", "");
		}
		return name;

	}
	public static String getshopidfafterlogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String shop = null;
		if (sharedPreferences != null) {
			shop = sharedPreferences.getString("shopId", "");
		}
		return shop;

	}
	public static String getstaffidafterlogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String staff = null;
		if (sharedPreferences != null) {
			staff = sharedPreferences.getString("staffId", "");
		}
		return staff;

	}
	public static String getRoleCodeAfterLogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String role = null;
		if (sharedPreferences != null) {
			role = sharedPreferences.getString("role_code", "");
		}
		return role;
	}
	public static String getfullnameafterlogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String full_name = null;
		if (sharedPreferences != null) {
			full_name = sharedPreferences.getString("full_name", "");
		}
		return full_name;
	}


	/**
	 * lay thong tin device name
	 * @param context
	 * @return
	 */
	public static String getDeviceName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String deviceName = null;
		if (sharedPreferences != null) {
			deviceName = sharedPreferences.getString("device_name", "");
		}
		return deviceName;

	}

	/**
	 * lay thong tin device name
	 * manufacture_modelname_android version
	 * @return
	 */
	public static String getDeviceName(){
		// Spaces are stripped from each part. For example, manufacturer "A B", model "C D" and
		// release "10" give "AB_CD_Android10". If the first step throws, the result is ""; if the
		// second throws, it is just manufacturer_model.
		String tmp = "";
		try {
			tmp = DeviceName.getDeviceInfo(getContext()).manufacturer.replaceAll(" ","") + "_" + DeviceName.getDeviceName().replaceAll(" ","") ;
			tmp = tmp + "_"+"Android" + Build.VERSION.RELEASE.replaceAll(" ","");
		}catch (Exception e){
		}
		return tmp;
	}

	public static String getIsDebug(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
		String isdebug = null;
		if (sharedPreferences != null) {
			isdebug = sharedPreferences.getString("isdebug", "");
		}
		return isdebug;

	}
	/**
	 * The stored value is a string. A missing key gives "", and parseInt("") throws, so the
	 * default 1 is kept. Any non-numeric value behaves the same way.
	 */
	public static int getImageCountAfterLogin(Context context) {
		int imageCount = 1;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
	      		imageCount = Integer.parseInt(sharedPreferences.getString("imageCount", ""));
	  		}
		}catch (Exception e){

		}
		return imageCount;
	}
	/**
	 * Same pattern as imageCount: a missing or non-numeric "distance" leaves the default 200.
	 */
	public static long getDistanceAfterLogin(Context context) {
		long distance = 200;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("AMSTHS_PRE",Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
	      		distance = Long.parseLong(sharedPreferences.getString("distance", ""));
	  		}
		}catch (Exception e){

		}
		return distance;
	}

	private int dayOfCycle = 28;

	private boolean vtMapSetServer = false;

	private String vtMapProtocol = "";

	private String vtMapIP = "";

	private int vtMapPort = 0;
}
