/*
 * Serves as the shared base activity for the app's screens. It wraps each subclass layout in a
 * common frame with a header, status line and action-bar menu, and it owns the progress, alert,
 * date and time dialogs. Screens send work to controllers as ActionEvents through the request
 * helpers, and results come back through handleModelViewEvent or handleErrorModelViewEvent, which
 * drive data sync progress, visit action logs, order warnings, server configuration and session
 * relogin. Activities reach each other through a permission-guarded broadcast that
 * receiveBroadcast dispatches, while GlobalInfo holds the state they share. onResume also checks
 * location, mock-location apps and installed apps, and two AsyncTasks post log and position
 * records straight to the server.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.commonsware.cwac.cache.HashMapManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapFragment;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.AbstractController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SynDataController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.GPSInfo;
import com.seldatix.dmshyperion.dmscore.dto.NotifyOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffPositionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.entities.MenuListEntities;
import com.seldatix.dmshyperion.dmscore.dto.syndata.SynDataDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.NoSuccessSaleOrderDto;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONArray;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONException;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPClient;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.lib.network.http.NetworkTimeout;
import com.seldatix.dmshyperion.dmscore.util.AsyncTaskUtil;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageValidatorTakingPhoto;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.LogFile;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.NetworkUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StatusNotificationHandler;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.guard.DMSDeviceAdminReceiver;
import com.seldatix.dmshyperion.dmscore.util.locating.LocationService;
import com.seldatix.dmshyperion.dmscore.util.locating.PositionManager;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.KeyboardPopupWindow;
import com.seldatix.dmshyperion.dmscore.view.control.RightHeaderMenuBar;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.VinamilkTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnDialogControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.sale.image.ListAlbumUserView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.RemainProductView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorListAlbumUserView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Subclasses are expected to call setContentView with their own layout after super.onCreate
 * returns, so the window features requested in onCreate are in place before any content exists.
 * The class is its own listener for media completion, dialog and control events, clicks and
 * progress dialog cancellation.
 */
public class GlobalBaseActivity extends Activity
		implements MediaPlayer.OnCompletionListener, OnDialogControlListener, OnEventControlListener,
		View.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * Event codes that onEvent receives from the mock-location prompt: OK opens the developer
	 * settings screen, and cancel shows a notice and broadcasts ACTION_FINISH_APP.
	 */
	public static final int ACTION_ALLOW_MOCK_LOCATION_CANCEL = 1008;
	public static final int ACTION_ALLOW_MOCK_LOCATION_OK = 1007;
	/**
	 * Request code for the device admin prompt launched by requestAdmin; onActivityResult only
	 * logs whether activation succeeded.
	 */
	private static final int ACTIVATION_REQUEST_ADMIN = -1991;
	/**
	 * Permission passed to both registerReceiver and sendBroadcast, so only holders of it can
	 * deliver to or receive from these receivers.
	 */
	public static final String BROACAST_PERMISSION = "com.seldatix.idp.permission.BROADCAST";
	/**
	 * Preference key storing the yyyy-MM-dd day on which old log tables were last cleared;
	 * processExitApp compares it with today to clear at most once a day.
	 */
	public static final String DATE_CLEAR_OLD_DATA = "com.seldatix.vinamilk.dateClearData";
	/**
	 * Managed dialog ids resolved in onCreateDialog; showDatePickerDialog always opens
	 * DATE_DIALOG_ID, and the two date ids differ only in which fields must be zero before today
	 * is filled in.
	 */
	public static final int DATE_DIALOG_ID = 0;
	public static final int DATE_DIALOG_ID1 = 3;
	/**
	 * Preference key for the last synced log id; the REQUEST_TO_SERVER_SUCCESS branch reads it as
	 * is into beginLogId, while requestSynData reads it prefixed with the user's add-role string.
	 */
	public static final String LAST_LOG_ID = "com.seldatix.vinamilk.lastLogId";
	public static String LOG_TYPE_DEBUG = "debug";
	public static String LOG_TYPE_EXCEPTION = "exception";
	/**
	 * Action codes of the two visit menu items that initMenuVisitCustomer adds to the header bar.
	 */
	public static final int MENU_FINISH_VISIT = 1001;
	public static final int MENU_FINISH_VISIT_CLOSE = 1002;
	/**
	 * Permission request codes. They are not final, yet onRequestPermissionsResult matches the
	 * literals 1 and 2, so these fields must keep their starting values for the two to agree.
	 */
	public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
	public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
	public static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
	/**
	 * Sync origin carried in the sync event's tag: when the server reports up to date, origin 1
	 * just closes the dialog and origin 0 goes on to fetch failed orders.
	 */
	public static final int REQUEST_SYNC_FROM_INACTIVE_APP = 0;
	public static final int REQUEST_SYNC_FROM_USER = 1;
	public static final int RESEND_TYPE = -1;
	/**
	 * Camera and picker request codes; onActivityResult acts only on RQ_TAKE_PHOTO,
	 * RQ_SALE_TAKE_PHOTO and RQ_SUPERVISOR_TAKE_PHOTO, and any other code falls to its default
	 * branch.
	 */
	public static final int RQ_PICK_PHOTO_ATTACH = 9998;
	public static final int RQ_SALE_TAKE_PHOTO = 996;
	public static final int RQ_SUPERVISOR_TAKE_PHOTO = 997;
	public static final int RQ_TAKE_PHOTO = 999;
	public static final int RQ_TAKE_PHOTO_ATTACH = 9999;
	public static final int RQ_TAKE_PHOTO_INVENTORY_DV = 1000;
	public static final int RQ_TAKE_PHOTO_VOTE_DP = 998;
	public static final int TIME_DIALOG_ID = 1;
	public static final String TIME_SAVE_IMAGE_LIST = "timeSaveImageList";
	/**
	 * Vibration length in milliseconds used by vibrate.
	 */
	private static final int VIBRATION_DURATION = 500;
	/**
	 * Intent action of the app-wide broadcast that sendBroadcast(int, Bundle) sends and onCreate
	 * registers the shared receiver for.
	 */
	public static final String VNM_ACTION = "com.seldatix.dmshyperion.dmscore.BROADCAST";

	/**
	 * Singleton pattern, make static instance
	 */
	static volatile GlobalBaseActivity instance;
	public static MenuListEntities menuListEntities;

	private AlertDialog alertBackListAppDialog;
	private AlertDialog alertProductDetail;
	private AlertDialog alertRemindDialog;
	/**
	 * Log id at the moment a percent-based sync starts; the CONTINUE branch of the sync response
	 * measures progress from it.
	 */
	long beginLogId;
	BlackListAppView blackListView;
	Button btPass;
	public DatePickerDialog datePickerDialog;
	private Dialog dialogCheckGooglePlay;
	public Calendar endTimeKPI;
	protected LinearLayout llMenuEquip;
	protected LinearLayout llMenuGPS;
	protected LinearLayout llMenuUpdate;
	protected LinearLayout llMenuWarning;
	protected LinearLayout llMenubar;
	protected LinearLayout llShowHideMenu;
	protected LinearLayout llStatus;
	private LogMobileTask logTask; /* log mobile bug asynctask */
	private LogPositionTask mAuthTask; /* log staff position asynctask */
	public LocationManager mLocationManager;
	protected LinearLayout mainContent;
	public RightHeaderMenuBar menuBar;
	protected ProgressDialog progressDlg;
	private View rlHeader;// header logo, title, tittle bar
	private LinearLayout rootView;
	private MediaPlayer soundPlayer;
	/**
	 * Sync origin that the REQUEST_TO_SERVER_SUCCESS broadcast replays through requestSynData; the
	 * warning button and onNewIntent set it to REQUEST_SYNC_FROM_INACTIVE_APP.
	 */
	protected int synType;
	/**
	 * File the camera writes to; callers set it before launching a photo request so
	 * onActivityResult can validate that path.
	 */
	public File takenPhoto;
	private VinamilkTableView tbListEquipError;
	/**
	 * Cancelled when an ACTION_UPDATE_POSITION broadcast arrives, together with closing the GPS
	 * progress dialog.
	 */
	CountDownTimer timerGPSRequest;
	protected Bundle trainingReviewStaff;
	protected TextView tvStatus;
	private TextView tvTitle;
	private Vibrator vibrator;
	/**
	 * Private event codes for confirm dialogs; onEvent turns ACTION_SHOW_LOGIN and
	 * ACTION_OK_RESET_DB into a finish-and-show-login broadcast.
	 */
	final int ACTION_SHOW_LOGIN = 1003;
	final int ACTION_OK_RESET_DB = 1004;
	final int ACTION_CANCEL_RESET_DB = 1005;
	/**
	 * Id of the current customer's draft order, empty when there is none. A non-empty value makes
	 * the status line a link to that order and makes closing the visit delete the draft.
	 */
	public String draftOrderId = "";
	public final int ACTION_SELECTED_APP_DELETE = 1009;
	public final int RQ_SCAN_BARCODE_QRCODE = 49374;
	/**
	 * Starts true so that the first resume with no mock apps and no mock location makes
	 * checkMockLocation reload the known location before clearing the flag.
	 */
	private boolean isFakeGPS = true;
	/**
	 * Locations already seen by reStartLocating; isTrustLocation rejects a fix whose coordinates
	 * exactly match one of them.
	 */
	private List<Location> listLastKnowLocation = new ArrayList<>();
	/**
	 * Set by finish and finishActivity so other code can tell this activity is on its way out.
	 */
	public boolean isFinished = false;
	public boolean isFirst = true;
	/**
	 * True while a relogin request is outstanding; the 215 branch of handleErrorModelViewEvent
	 * consults it, and the RE_LOGIN response clears it.
	 */
	private boolean blReLogin = false;
	/**
	 * Event that failed with a lost session; the RE_LOGIN response replays it through its own
	 * controller when the relogin leaves the session usable.
	 */
	public ActionEvent actionBeforeReLogin = null;
	/**
	 * Requests registered through addProcessingRequest, split by whether they block the UI;
	 * canceling marks them not alive and drops them from the list.
	 */
	private ArrayList<HTTPRequest> unblockReqs = new ArrayList<HTTPRequest>();
	private ArrayList<HTTPRequest> blockReqs = new ArrayList<HTTPRequest>();
	protected final int ICON_RIGHT_PARENT = 0;
	protected final int ICON_NEXT_1 = 1;
	protected final int ICON_BUTTON = -1;
	/**
	 * Sale order ids of the failed orders last loaded; the warning icon stays visible while the
	 * list is non-empty.
	 */
	ArrayList<Long> listOrderId = new ArrayList<>();
	/**
	 * Set when the user cancels the progress dialog; the CONTINUE sync branch then stops asking
	 * for the next batch, and requestSynData clears it again.
	 */
	private boolean isCancelUpdateData = false;
	/**
	 * Guard so only one visit action log insert is in flight; the request helpers set it, and the
	 * matching success or error response clears it.
	 */
	public boolean isInsertingActionLogVisit = false;
	/**
	 * Date seed for the date dialogs, with the month zero-based as in Calendar; zero in day or
	 * year counts as unset so today is used instead.
	 */
	public int day = 0;
	public int month = 0;
	public int year = 0;
	/**
	 * Start of the timed sync; paired with endTimeKPI when requestInsertLogKPI(code) sends the
	 * duration.
	 */
	public Calendar startTimeKPI = null;
	/**
	 * Counts consecutive relogin attempts made from a non-logged-in state; a fresh non-relogin
	 * failure resets it to zero.
	 */
	int numRelogin = 0;
	/**
	 * Installed apps that are neither system apps, this app, the default launcher nor on the white
	 * list; rebuilt by initBlackListApp and shown by showDialogAppUninstall.
	 */
	ArrayList<ApplicationInfo> blackApps = new ArrayList<>();
	/**
	 * Filled at the end of onCreate; initBlackListApp reads installed apps through it, so it must
	 * not run before onCreate.
	 */
	PackageManager packageManager = null;
	/**
	 * One receiver instance serves both the display-message action and VNM_ACTION, and onDestroy
	 * unregisters it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			// The action is read without a null check on the extras, so each broadcast sent to
			// these actions must carry a Bundle.
			int action = data.getExtras().getInt("vinamilk.action");
			// khong nhan lenh broad cast cua chinh no
			if (data.getExtras().getInt("vinamilk.hashCode") != GlobalBaseActivity.this.hashCode()) {
				// receiveBroadcast runs only when the stamped hash differs from this activity's
				// hashCode(); sendBroadcast(int, Bundle) stamps the hash of the Intent class.
				receiveBroadcast(action, data.getExtras());
			}
			// A message extra is shown as a dialog on each receiving activity regardless of the
			// action or the sender stamp.
			String msg = data.getExtras().getString("message");
			if (msg != null) {
				showDialog(msg);
			}
		}
	};
	/**
	 * Fixed listener handed to the date dialogs; it forwards to whatever callback the latest
	 * showDatePickerDialog stored, so a dialog created once can serve different callers.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (currentDatePopupListener != null) {
				currentDatePopupListener.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}
	};
	/**
	 * Fixed listener for the time dialog; it forwards to the callback set by the latest
	 * showTimePickerDialog, and does nothing when none is set.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (currentTimePopupListener != null) {
				currentTimePopupListener.onTimeSet(view, hourOfDay, minute);
			}
		}
	};
	/**
	 * Custom keyboard popup, created lazily on the first showKeyboardCustom call and reused
	 * afterwards.
	 */
	KeyboardPopupWindow keyboardCustom = null;
	private DatePickerDialog.OnDateSetListener currentDatePopupListener = null;
	private TimePickerDialog.OnTimeSetListener currentTimePopupListener = null;
	/**
	 * Window the custom keyboard was last shown over; a show request for a different window
	 * dismisses the open popup first.
	 */
	Window currentWindow = null;
	ProgressDialog progressDlgGPSLocating = null;
	/**
	 * Best fix gathered so far from last-known locations and listener updates; reStartLocating
	 * copies it into the profile's GPS info.
	 */
	private Location currentBestLocation = null;
	/**
	 * Receives the updates that getLastBestLocation requests; provider changes and status changes
	 * are ignored.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			// makeUseOfNewLocation already accepts any fix when none is stored, so this null check
			// only matters if that call changes.
			makeUseOfNewLocation(location);
			if (currentBestLocation == null) {
				currentBestLocation = location;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * onResume stores each resumed activity in instance, so this normally returns the most
	 * recently resumed screen; before any resume it builds one with the plain constructor.
	 */
	public static GlobalBaseActivity getInstance() {
		if (instance == null) {
			instance = new GlobalBaseActivity();
		}
		return instance;
	}

	public void setTrainingReviewStaffBundle(Bundle bundle) {
		trainingReviewStaff = bundle;
	}

	public Bundle getTrainingReviewStaffBundle() {
		return this.trainingReviewStaff;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Routes uncaught exceptions from any thread to VNMTraceUnexceptionLog; a failure to
			// install it is only logged.
			Thread.setDefaultUncaughtExceptionHandler(new VNMTraceUnexceptionLog(this));
		} catch (Exception ex) {
			MyLog.e("setDefaultUncaughtExceptionHandler", ex);
		}
		// Makes this activity the context GlobalInfo hands to other code until another activity
		// replaces it.
		GlobalInfo.getInstance().setActivityContext(this);
		// yeu cau cap quyen luon
		if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
				!= PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
			// Only the fine-location status and rationale decide whether to ask; the whole group
			// goes under request code 2, and the result handler reads only the first grant, which
			// is fine location.
			ActivityCompat.requestPermissions(this,
					new String[]{"android.permission.ACCESS_FINE_LOCATION",
							"android.permission.READ_PHONE_STATE",
							"android.permission.CAMERA",
							"android.permission-group.CAMERA",
							"android.permission.RECORD_AUDIO",
							"android.permission.WRITE_EXTERNAL_STORAGE"},
					MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		}

		// The permission argument limits senders to apps holding BROACAST_PERMISSION.
		registerReceiver(receiver, new IntentFilter("com.seldatix.vinamilk.DISPLAY_MESSAGE"), BROACAST_PERMISSION, null);

		// The logcat appender is added only when configuration left the logger with none, so
		// recreating activities does not stack duplicates.
		PropertyConfigurator pc = PropertyConfigurator.getConfigurator(this);
		pc.configure();
		if (MyLog.logger.getNumberOfAppenders() == 0) {
			LogCatAppender lc = new LogCatAppender();
			MyLog.logger.addAppender(lc);
		}

		// After recreation this restores the saved intent extras, the HTTP session id when none is
		// currently set, and the PriUtils instance when one was saved.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("INTENT_GLOBAL_BUNDLE")) {
				getIntent().putExtras(savedInstanceState.getBundle("INTENT_GLOBAL_BUNDLE"));
			}
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("INTENT_GLOBAL_BUNDLE")) {
					getIntent().putExtras(savedInstanceState.getBundle("INTENT_GLOBAL_BUNDLE"));
				}
				if (StringUtil.isNullOrEmpty(HTTPClient.getSessionID())) {
					if (savedInstanceState.containsKey("sessionID")) {
						HTTPClient.setSessionID(savedInstanceState.getString("sessionID"));
					}
				}
			}
			if (savedInstanceState.containsKey("priUtil")) {
				PriUtils util = (PriUtils) savedInstanceState.getSerializable("priUtil");
				if (util != null) {
					GlobalInfo.getInstance().setPriUtilsInstance(util);
				}
			}
		}
		// Window features must be requested before content is added, which holds because
		// subclasses call setContentView after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Registers the same receiver for VNM_ACTION; an exception here is swallowed so the screen
		// still opens.
		try {
			IntentFilter filter = new IntentFilter(VNM_ACTION);
			registerReceiver(receiver, filter, BROACAST_PERMISSION, null);
		} catch (Exception ex) {
		}
		packageManager = this.getPackageManager();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Case labels are the literal values of MY_PERMISSIONS_REQUEST_READ_PHONE_STATE and
		// MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
		switch (requestCode) {
			case 1: {
				// sau quyen doc trang thai may thi xin tiep quyen doc bo nho
				if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
						!= PackageManager.PERMISSION_GRANTED
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
						"android.permission.READ_EXTERNAL_STORAGE")) {
					// Requested only when not yet granted and no rationale is due, mirroring the
					// check used for fine location in onCreate.
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
							MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}
				return;
			}
			case 2: {
				// An empty grant array, as after an interrupted request, takes the denied branch.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "Quy\u1ec1n truy c\u1eadp v\u1ecb tr\u00ed \u0111\u01b0\u1ee3c c\u1ea5p ph\u00e9p", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Quy\u1ec1n truy c\u1eadp v\u1ecb tr\u00ed b\u1ecb t\u1eeb ch\u1ed1i", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Variant for subclasses that call it instead of super.onCreate(Bundle): it calls
	 * Activity.onCreate directly, so it skips the permission request, logger setup and PriUtils
	 * restore of the one-argument version.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean broadcast) {
		super.onCreate(savedInstanceState);
		try {
			Thread.setDefaultUncaughtExceptionHandler(new VNMTraceUnexceptionLog(this));
		} catch (Exception ex) {
			MyLog.e("setDefaultUncaughtExceptionHandler", ex);
		}
		GlobalInfo.getInstance().setActivityContext(this);

		registerReceiver(receiver, new IntentFilter("com.seldatix.vinamilk.DISPLAY_MESSAGE"), BROACAST_PERMISSION, null);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("INTENT_GLOBAL_BUNDLE")) {
				getIntent().putExtras(savedInstanceState.getBundle("INTENT_GLOBAL_BUNDLE"));
			}
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("INTENT_GLOBAL_BUNDLE")) {
					getIntent().putExtras(savedInstanceState.getBundle("INTENT_GLOBAL_BUNDLE"));
				}
				if (StringUtil.isNullOrEmpty(HTTPClient.getSessionID())) {
					if (savedInstanceState.containsKey("sessionID")) {
						HTTPClient.setSessionID(savedInstanceState.getString("sessionID"));
					}
				}
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Only when broadcast is true does the activity also listen to VNM_ACTION; the
		// display-message action is always registered.
		if (broadcast) {
			try {
				IntentFilter filter = new IntentFilter(VNM_ACTION);
				registerReceiver(receiver, filter, BROACAST_PERMISSION, null);
			} catch (Exception ex) {
			}
		}

		packageManager = this.getPackageManager();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The network signal listener runs only while the activity is visible; onStop stops it.
		NetworkUtil.me().startListenerSignal();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.layout_global_main);
		rootView = (LinearLayout) findViewById(R.id.ll_global_main);
		mainContent = (LinearLayout) findViewById(R.id.ll_content);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(layoutResID, mainContent);

		// initialize needs rootView from the lines above, and the header helpers such as
		// setTitleName need the views initialize finds.
		initialize();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NetworkUtil.me().stopListenerSignal();
	}

	@Override
	protected void onDestroy() {
		// Clears the last-activity slot only if it still points here, so a newer activity that
		// already took it is left alone.
		if (this == GlobalInfo.getInstance().getLastActivity()) {
			GlobalInfo.getInstance().setLastActivity(null);
		}
		try {
			// Unregistering and dismissing dialogs share one try block, so a failed unregister
			// also skips the dismissals.
			unregisterReceiver(receiver);
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dismiss();
			}

			if (dialogCheckGooglePlay != null && dialogCheckGooglePlay.isShowing())
				dialogCheckGooglePlay.dismiss();

		} catch (Exception ex) {
		}
		// Drops drawable references in the view tree and the cache entries keyed by this
		// activity's toString before asking for garbage collection.
		GlobalUtil.nullViewDrawablesRecursive(rootView);
		HashMapManager.getInstance().clearHashMapById(toString());
		System.gc();
		System.runFinalization();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Lets code that still holds this activity see that it is finishing.
		isFinished = true;
		super.finish();
	}

	@Override
	public void finishActivity(int requestCode) {
		isFinished = true;
		super.finishActivity(requestCode);
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rlHeader = inflater.inflate(R.layout.global_header, null);
		// Index 0 puts the header above the content area added by the main layout.
		rootView.addView(rlHeader, 0);

		llShowHideMenu = (LinearLayout) rlHeader.findViewById(R.id.llShowHideMenu);
		llMenubar = (LinearLayout) rlHeader.findViewById(R.id.llMenubar);
		llMenuUpdate = (LinearLayout) rlHeader.findViewById(R.id.llMenuUpdate);
		llMenuEquip = (LinearLayout) rlHeader.findViewById(R.id.llMenuEquip);
		llStatus = (LinearLayout) rlHeader.findViewById(R.id.llStatus);
		tvStatus = (TextView) rlHeader.findViewById(R.id.tvStatus);
		tvTitle = (TextView) rlHeader.findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		llMenuWarning = (LinearLayout) rlHeader.findViewById(R.id.llMenuWarning);
		llMenuGPS = (LinearLayout) rlHeader.findViewById(R.id.llMenuGPS);
		// The GPS and update buttons start hidden; other code shows them when needed.
		llMenuGPS.setVisibility(View.GONE);
		llMenuGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.d("restartLocating", "Re Locating button click");
				// Tapping the GPS button rereads the best last-known location through
				// reStartLocating.
				reStartLocatingWithWaiting();
			}
		});
		llMenuUpdate.setVisibility(View.GONE);
		llMenuUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual sync is refused, with a server log and a toast, while three or more
				// AsyncTasks run or the sync state is 2.
				int numTaskActive = AsyncTaskUtil.getNumAsyncTaskActive();
				// 2: dang dong bo du lieu
				if (numTaskActive >= 3 || GlobalInfo.getInstance().getStateSynData() == 2) {
					ServerLogger.sendLog(
							"SynData",
							"Luong cap nhat tam chua xu ly (active, stateSyn): " + numTaskActive + ", " + GlobalInfo.getInstance().getStateSynData(), false, 2);
					showToastMessage(StringUtil.getString(R.string.TEXT_MULTI_TASK));
					return;
				}

				// A sync starts only when no progress dialog is showing, which keeps repeated taps
				// from starting more syncs.
				if (progressDlg == null || progressDlg != null && !progressDlg.isShowing()) {
					isCancelUpdateData = false;
					showProgressDialog(StringUtil.getString(R.string.updating));
					// Origin 1 means the up-to-date response only closes the dialog instead of
					// fetching failed orders.
					requestSynData(REQUEST_SYNC_FROM_USER);
				}
			}
		});
		llMenuWarning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same busy check as the update button, without the server log.
				if (AsyncTaskUtil.getNumAsyncTaskActive() >= 3 || GlobalInfo.getInstance().getStateSynData() == 2) {
					showToastMessage(StringUtil.getString(R.string.TEXT_MULTI_TASK));
					return;
				}

				if (progressDlg == null || progressDlg != null && !progressDlg.isShowing()) {
					// When the server flagged unsynced data, a sync runs first; otherwise the
					// failed order list is fetched and shown directly.
					if (GlobalInfo.getInstance().getNotifyOrderReturnInfo().isSyncDataFromServer) {
						isCancelUpdateData = false;
						showProgressDialog(StringUtil.getString(R.string.updating));
						// With network, the transaction manager is reset and synType is stored for
						// the REQUEST_TO_SERVER_SUCCESS handler, which calls requestSynData with
						// it; without network the sync is requested at once and timed for the KPI
						// log.
						if (GlobalUtil.checkNetworkAccess()) {
							TransactionProcessManager.getInstance().resetChecking(4);
							synType = REQUEST_SYNC_FROM_INACTIVE_APP;
						} else {
							startTimeKPI = Calendar.getInstance();
							requestSynData(REQUEST_SYNC_FROM_INACTIVE_APP);
						}
					} else {
						showProgressDialog(StringUtil.getString(R.string.loading));
						// The response arrives as ACTION_GET_ALL_ORDER_FAIL, which closes the
						// dialog and shows the failed orders.
						requestGetAllOrderFail();
					}
				}
			}
		});
	}

	public void addView(View v) {
		// forceLayout marks the content area for a new layout pass after the child is appended.
		mainContent.addView(v);
		mainContent.forceLayout();
	}

	public void removeView(View view) {
		mainContent.removeView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only for the admin prompt and the three photo request codes; any
		// failure is sent to the server log instead of crashing.
		switch (requestCode) {
		case ACTIVATION_REQUEST_ADMIN:
			try {
				if (resultCode == Activity.RESULT_OK) {
					MyLog.i("ACTIVATION_REQUEST_ADMIN", "Administration enabled!");
				} else {
					MyLog.i("ACTIVATION_REQUEST_ADMIN", "Administration enable FAILED!");
				}
			} catch (Exception ex) {
				ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(ex), 0);
			}
			break;
		case RQ_TAKE_PHOTO:
			try {
				// A photo is used only when the camera reported success and takenPhoto was set
				// before the camera was launched.
				if (resultCode == Activity.RESULT_OK && takenPhoto != null) {
					String path = takenPhoto.getAbsolutePath();
					// The validator receives the result intent as well as the file path; only when
					// execute returns true is the album fragment asked to refresh.
					ImageValidatorTakingPhoto vidator = new ImageValidatorTakingPhoto(this, path, 600);
					vidator.setDataIntent(data);
					if (vidator.execute()) {
						// The album fragment is found by its class tag; when it is not attached,
						// the validated photo is simply not shown.
						ListAlbumUserView alv = (ListAlbumUserView) findFragmentByTag(GlobalUtil.getTag(ListAlbumUserView.class));
						if (alv != null) {
							alv.updateTakenPhoto();
						}
					}
				}
			} catch (Exception ex) {
				ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(ex), 0);
			}
			break;

		case RQ_SALE_TAKE_PHOTO:
			try {
				if (resultCode == Activity.RESULT_OK && takenPhoto != null) {
					String path = takenPhoto.getAbsolutePath();
					ImageValidatorTakingPhoto vidator = new ImageValidatorTakingPhoto(this, path, 600);
					vidator.setDataIntent(data);
					if (vidator.execute()) {
						ListAlbumUserView alv = (ListAlbumUserView) findFragmentByTag(GlobalUtil.getTag(ListAlbumUserView.class));
						if (alv != null) {
							alv.updateTakenPhoto();
						}
					}
				}
			} catch (Exception ex) {
				ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(ex), 0);
			}
			break;

		case RQ_SUPERVISOR_TAKE_PHOTO:
			try {
				// This branch has no takenPhoto null check; a missing file throws and is caught
				// and logged by the surrounding try.
				if (resultCode == Activity.RESULT_OK) {
					String path = takenPhoto.getAbsolutePath();
					ImageValidatorTakingPhoto vidator = new ImageValidatorTakingPhoto(this, path, 600);
					vidator.setDataIntent(data);
					if (vidator.execute()) {
						// Supervisor photos refresh the supervisor album fragment instead of the
						// sales one.
						SupervisorListAlbumUserView alv = (SupervisorListAlbumUserView) findFragmentByTag(GlobalUtil.getTag(SupervisorListAlbumUserView.class));
						if (alv != null) {
							alv.updateTakenPhoto();
						}
					}
				}
			} catch (Exception ex) {
				ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(ex), 0);
			}
			break;

		default:
			break;
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDlg;
	}

	/**
	 * Any open progress dialog is closed first, so the field only ever refers to one dialog;
	 * nothing is shown while the activity is finishing.
	 */
	public void showProgressDialog(String title, boolean isCancelable) {
		if (progressDlg != null && progressDlg.isShowing()) {
			closeProgressDialog();
		}
		if (!isFinishing()) {
			// show is called with cancelable true and setCancelable then applies the caller's
			// choice; the cancel listener routes to onCancel, which aborts blocking requests and
			// stops a running sync.
			progressDlg = ProgressDialog.show(this, "", title, true, true);
			progressDlg.setOnCancelListener(this);
			progressDlg.setCancelable(isCancelable);
			progressDlg.setCanceledOnTouchOutside(false);
		}
	}

	public void closeProgressDialog() {
		// The field is cleared only after a successful close, so isShowProgressDialog reports
		// false afterwards.
		if (progressDlg != null) {
			try {
				closeDialog(progressDlg);
				progressDlg = null;
			} catch (Exception ex) {
				MyLog.i("Exception", ex.toString());
			}
		}
	}

	public boolean isShowProgressDialog() {
		if (progressDlg != null && progressDlg.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Horizontal progress style so updateProgressPercentDialog can move the bar; this variant
	 * cannot be canceled and sets no cancel listener.
	 */
	public void showProgressPercentDialog(String title) {
		if (!isFinishing()) {
			if (progressDlg != null && progressDlg.isShowing()) {
				closeProgressDialog();
			}
			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDlg.setMessage(title);
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
	}

	/**
	 * Cancelable variant used by the sync flow; cancelling it reaches onCancel and so marks the
	 * sync as canceled.
	 */
	public void showProgressPercentDialog(String title, boolean isCancelable) {
		if (!isFinishing()) {
			if (progressDlg != null && progressDlg.isShowing()) {
				closeProgressDialog();
			}
			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDlg.setMessage(title);
			progressDlg.setCancelable(isCancelable);
			progressDlg.setCanceledOnTouchOutside(false);
			progressDlg.setOnCancelListener(this);
			// The bar restarts at 0 for each new dialog.
			progressDlg.setProgress(0);
			progressDlg.show();
		}
	}

	/**
	 * Percent steps go to whatever dialog is current, including a spinner started by
	 * showProgressDialog.
	 */
	public void updateProgressPercentDialog(int percent) {
		if (progressDlg != null) {
			progressDlg.setProgress(percent);
		}
	}

	/**
	 * Moves the bar through 98, 99 and 100 so the end of a sync is reached just before the dialog
	 * closes.
	 */
	public void updateProgressEndPercentDialog() {
		updateProgressPercentDialog(98);
		updateProgressPercentDialog(99);
		updateProgressPercentDialog(100);
	}

	public void closeProgressPercentDialog() {
		// Unlike closeProgressDialog, an exception from closing is not caught here.
		closeDialog(progressDlg);
		progressDlg = null;
	}

	public View getLogoHeader() {
		return rlHeader;
	}

	/**
	 * Enable header button
	 */
	public void enableMenuActionBar(OnEventControlListener listener) {
		// Each call adds a new RightHeaderMenuBar and replaces the menuBar reference, so callers
		// clear llMenubar first, as initMenuVisitCustomer does.
		menuBar = new RightHeaderMenuBar(this);
		menuBar.setOnEventControlListener(listener);
		llMenubar.addView(menuBar);
	}

	public void disableMenuActionBar() {
		// Removes the bar from the header but leaves menuBar pointing at the removed bar.
		llMenubar.removeAllViews();
	}

	/**
	 * Them menu item vao actionbar
	 * 
	 * @param resId
	 *            id cua drawable
	 */
	public void addMenuActionBarItem(int resId, int action) {
		// menuBar must already exist, so enableMenuActionBar has to run before any item is added.
		menuBar.addMenuItem(resId, action, 0);
	}

	public void addMenuActionBarItem(String title, int resId, int action) {
		menuBar.addMenuItem(title, resId, action, 0);
	}

	/**
	 * Them menu item vao actionbar
	 * 
	 * @param resId
	 *            id cua drawable
	 * @param isSeparate
	 *            hien thi separate
	 */
	public void addMenuActionBarItem(int resId, int action, int isSeparate) {
		menuBar.addMenuItem(resId, action, isSeparate);
	}

	public void addMenuActionBarItem(String title, int resId, int action, int isSeparate) {
		menuBar.addMenuItem(title, resId, action, isSeparate);
	}

	/**
	 * for menu visit
	 * 
	 * @param cusCode
	 * @param cusName
	 * @return: void
	 * @purpose : khoi tao gia tri cho menu visit khach hang:
	 */
	public void initMenuVisitCustomer(String cusCode, String cusName) {
		llMenubar.removeAllViews();// clear all view of menu actionbar
		// This activity is the listener, so taps on the two items reach onEvent with
		// MENU_FINISH_VISIT or MENU_FINISH_VISIT_CLOSE, which fall to the default branch of the
		// base onEvent.
		enableMenuActionBar(this);
		// add menu item for customer
		addMenuActionBarItem(StringUtil.getString(R.string.TEXT_FINISH_VISIT), R.drawable.icon_exit, MENU_FINISH_VISIT);
		addMenuActionBarItem(StringUtil.getString(R.string.TEXT_CLOSE_DOOR), R.drawable.icon_shop, MENU_FINISH_VISIT_CLOSE);
		// With name N and code C the status text becomes the visiting label, then N, then " - C ";
		// missing parts are skipped but the separator is always added.
		String title = new String();
		title += StringUtil.getString(R.string.TEXT_VISITTING);
		if (!StringUtil.isNullOrEmpty(cusName))
			title += cusName;
		title += " - ";
		if (!StringUtil.isNullOrEmpty(cusCode))
			title += cusCode + " ";
		setStatusVisible(title, View.VISIBLE);
	}

	/**
	 * for menu visit add anh visit customer
	 * 
	 * @param cusCode
	 * @param cusName
	 * @return: void
	 * @purpose : khoi tao gia tri cho menu visit khach hang:
	 */
	public void initCustomerNameOnMenuVisit(String cusCode, String cusName) {
		llMenubar.removeAllViews();// clear all view of menu actionbar
		enableMenuActionBar(this);
		// Same title as initMenuVisitCustomer without the visiting prefix, and the new bar gets no
		// items.
		String title = new String();
		if (!StringUtil.isNullOrEmpty(cusName))
			title += cusName;
		title += " - ";
		if (!StringUtil.isNullOrEmpty(cusCode))
			title += cusCode + " ";
		setStatusVisible(title, View.VISIBLE);
	}

	public void removeMenuCloseCustomer() {
		if (menuBar != null && menuBar.view != null) {
			try {
				// Removes the child at index 2 of the bar's view; if that index does not exist,
				// the exception is logged instead.
				menuBar.view.removeViewAt(2);
			} catch (Exception ex) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
			}
		}
	}
	
	public void removeMenuFinishCustomer() {
		if (menuBar != null && menuBar.view != null) {
			try {
				// Same as removeMenuCloseCustomer but for index 1.
				menuBar.view.removeViewAt(1);
			} catch (Exception ex) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
			}
		}
	}

	/**
	 * Xoa menu bar item (ket thuc khach hang)
	 * 
	 * @return: void
	 * @purpose : xoa menu item khi ket thuc khach hang:
	 */
	public void endVisitCustomerBar() {
		if (menuBar != null) {
			// Clears the items and hides the status line, so no visit menu or customer text
			// remains.
			menuBar.removeAllViews();
		}
		setStatusVisible("", View.GONE);
	}

	public void setStatusVisible(String txtStatus, int isVisible) {
		// Setting plain text also removes any click listener, so a status that showTitleDraftOrder
		// had made clickable stops being a link.
		if (txtStatus != null && tvStatus != null) {
			tvStatus.setText(txtStatus);
			tvStatus.setOnClickListener(null);
		}
		// Only tablets show the status line; on other devices it is hidden whatever visibility was
		// asked for.
		if (GlobalInfo.isTablet) {
			if (llStatus != null) {
				llStatus.setVisibility(isVisible);
			}
		} else {
			llStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Set Icon (image) for Header
	 * 
	 * @param pos
	 *            : ICON_RIGHT_PARENT | ICON_NEXT_1
	 * @param rDraID
	 *            : picture, icon, images
	 * @param action
	 *            : not used
	 */
	protected void setDrawableIconHeader(int pos, int rDraID, String action) {
		// Only ICON_RIGHT_PARENT and ICON_NEXT_1 are handled; any other position changes nothing.
		switch (pos) {
		case ICON_RIGHT_PARENT: {
			RelativeLayout rlIcon1 = (RelativeLayout) rlHeader.findViewById(R.id.icon1);
			ImageView ivIcon1 = (ImageView) rlIcon1.findViewById(R.id.ivIcon1);
			ivIcon1.setImageDrawable(getResources().getDrawable(rDraID));
			rlIcon1.setVisibility(View.VISIBLE);
			break;
		}

		case ICON_NEXT_1: {
			RelativeLayout rlIcon2 = (RelativeLayout) rlHeader.findViewById(R.id.icon2);
			ImageView ivIcon2 = (ImageView) rlIcon2.findViewById(R.id.ivIcon2);
			ivIcon2.setImageDrawable(getResources().getDrawable(rDraID));
			rlIcon2.setVisibility(View.VISIBLE);
			break;
		}

		default:
			break;
		}
	}
	
	protected void showWarning(boolean isShowWarning) {
		// The warning icon becomes visible only when asked for and present; any other call hides
		// it when it exists.
		if (llMenuWarning != null && isShowWarning) {
			llMenuWarning.setVisibility(View.VISIBLE);
		} else {
			if (llMenuWarning != null)
				llMenuWarning.setVisibility(View.GONE);
		}
	}

	public void showMenuEquip(boolean isShowMenu) {
		if (llMenuEquip != null && isShowMenu) {
			llMenuEquip.setVisibility(View.VISIBLE);
		} else {
			if (llMenuEquip != null)
				llMenuEquip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Get Icon header (ImageView)
	 */
	protected View getIconHeader(int pos) {
		// Returns null for a position other than the two icon slots.
		View ivIcon = null;
		switch (pos) {
		case ICON_RIGHT_PARENT: {
			RelativeLayout rlIcon = (RelativeLayout) rlHeader.findViewById(R.id.icon1);
			ivIcon = rlIcon.findViewById(R.id.ivIcon1);
			break;
		}
		case ICON_NEXT_1: {
			RelativeLayout rlIcon = (RelativeLayout) rlHeader.findViewById(R.id.icon2);
			ivIcon = rlIcon.findViewById(R.id.ivIcon2);
			break;
		}
		default:
			break;
		}
		return ivIcon;
	}

	/**
	 * Set title for Header
	 */
	public void setTitleName(String str) {
		// A null title is shown as empty, and the title view is made visible either way.
		if (str == null) {
			str = "";
		}
		TextView tv = (TextView) rlHeader.findViewById(R.id.tvTitle);
		tv.setText(str);
		tv.setVisibility(View.VISIBLE);
	}

	public void setTitleName(SpannableObject content) {
		TextView tv = (TextView) rlHeader.findViewById(R.id.tvTitle);
		tv.setText(content.getSpan());
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Send to all receiver to do something
	 */
	public void sendBroadcast(int action, Bundle data) {
		// The action and a sender stamp are written into the caller's Bundle, so the passed Bundle
		// is changed.
		Intent intent = new Intent(VNM_ACTION);
		data.putInt("vinamilk.action", action);
		// The stamp is the hash of the Intent class; the shared receiver skips receiveBroadcast
		// when the stamp equals the receiving activity's hashCode().
		data.putInt("vinamilk.hashCode", intent.getClass().hashCode());

		intent.putExtras(data);
		// Delivered only to receivers holding BROACAST_PERMISSION; every live activity registered
		// for VNM_ACTION gets it.
		sendBroadcast(intent, BROACAST_PERMISSION);
	}

	/**
	 * Receive broadcast of view
	 * @param action   	action
	 * @param extras    params
	 * @return void
	 */
	public void receiveBroadcast(int action, Bundle extras) {
		// Runs in each receiving activity, so most branches act on every open screen; the
		// delete-order branch restricts itself to the last activity.
		switch (action) {
			case ActionEventConstant.ACTION_UPDATE_POSITION: {
				// A position update ends the GPS wait: the timer is cancelled and the locating
				// dialog closed.
				if (timerGPSRequest != null) {
					timerGPSRequest.cancel();
				}
				closeGPSProgressDialog();
				break;
			}
			case ActionEventConstant.ACTION_FINISH_APP: {
				// Stops location updates and clears app data before finishing; every activity that
				// receives this broadcast finishes.
				stopFusedLocationService();
				GlobalUtil.getInstance().clearAllData();
				finish();
				break;
			}
			case ActionEventConstant.NOTIFY_ORDER_STATE:
				// The warning icon follows the hasOrderFail flag that sendBroadcaseNotifyOrder
				// stored before broadcasting.
				if (GlobalInfo.getInstance().getNotifyOrderReturnInfo().hasOrderFail)
					showWarning(true);
				else
					showWarning(false);
				break;
			case ActionEventConstant.NOTIFY_DELETE_SALE_ORDER: {
				// Only the activity GlobalInfo holds as last activity handles the deletion, so the
				// shared lists are updated once.
				if (GlobalInfo.getInstance().getLastActivity() == null
						|| !GlobalInfo.getInstance().getLastActivity().equals(this)) {
					return;
				}
				// The id is removed from the failed order list; with ids 5 and 7 stored, deleting
				// 5 keeps the warning for 7, and deleting 7 then hides it.
				long orderId = extras.getLong("saleOrderId");
				if (orderId >= 0) {
					if (listOrderId != null) {
						listOrderId.remove(Long.valueOf(orderId));
					}
				}
				String strOrderId = String.valueOf(orderId);
				// The id is also recorded once in the processed list kept by GlobalInfo.
				if (!GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId.contains(strOrderId)) {
					GlobalInfo.getInstance().getNotifyOrderReturnInfo().listOrderProcessedId.add(strOrderId);
				}

				if (listOrderId != null && listOrderId.size() > 0) {
					showWarning(true);
				} else {
					showWarning(false);
				}
				break;
			}
			case ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN: {
				finish();
				break;
			}
			case ActionEventConstant.REQUEST_TO_SERVER_SUCCESS: {
				closeProgressDialog();
				// Only the last activity starts the sync, and only when the user is logged in with
				// state 1.
				if (GlobalInfo.getInstance().getLastActivity() != null && GlobalInfo.getInstance().getLastActivity().equals(this) && GlobalInfo.getInstance().getProfile().getUserData().getLoginState() == 1) {
					showProgressPercentDialog(StringUtil.getString(R.string.updating), true);
					// beginLogId is the baseline for the percent shown during the CONTINUE steps.
					beginLogId = Long.parseLong(GlobalInfo
							.getInstance()
							.getDmsPrivateSharePreference()
							.getString(LAST_LOG_ID, "0"));
					requestSynData(synType);
				}
				break;
			}
			case ActionEventConstant.NOTIFY_ORDER_DRAFT: {
				// Sent by the GET_ORDER_DRAFT response; a draft id turns the status line into a
				// link.
				draftOrderId = extras.getString("orderId");
				showTitleDraftOrder();
				break;
			}
			case ActionEventConstant.ACTION_UPDATE_POSITION_SERVICE: {
				// khong xet cac man hinh khong phai ke thua BaseActivity
				if (this == GlobalInfo.getInstance().getActivityContext()) {
					MyLog.d("Locating", "Global Received location update ................. ");
					// The location service places a Location under the data key; updatePosition
					// then reports the profile's stored position to the server.
					Location loc = (Location) extras.getParcelable("data");
					updatePosition(loc.getLongitude(), loc.getLatitude(), loc);
				} else {
					MyLog.d("ACTION_UPDATE_POSITION_SERVICE not except", String.valueOf(this));
				}
				break;
			}
			case ActionEventConstant.ACTION_STOP_GOOGLE_PLAY_SERVICE: {
				// Stops the fused location service without finishing the activity.
				stopFusedLocationService();
				break;
			}
			case ActionEventConstant.UPGRADE_NOTIFY: {
				closeProgressDialog();
				// An upgrade notice forces a new login; the confirm button reaches onEvent as
				// ACTION_SHOW_LOGIN.
				GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.ERR_UPGRADE_RELOGIN),
						StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_SHOW_LOGIN, null, -1, null);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Show dialog voi mac dinh button ok
	 * 
	 * @param mes
	 */
	public AlertDialog showDialog(final CharSequence mes) {
		// Returns null when the activity is finishing; if building or showing fails, the exception
		// is logged and the partly built dialog is returned.
		if (!isFinishing()) {
			AlertDialog alert = null;
			try {
				alert = new AlertDialog.Builder(this).create();
				alert.setMessage(mes);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			} catch (Exception ex) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
			}
			return alert;
		} else {
			return null;
		}
	}

	/**
	 * Same as showDialog, but pressing the button also switches to the problem follow-up screen
	 * with the given sender.
	 */
	public AlertDialog showDialogForAddRequirementView(final CharSequence mes, final Object sender) {
		if (!isFinishing()) {
			AlertDialog alert = null;
			try {
				alert = new AlertDialog.Builder(this).create();
				alert.setMessage(mes);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						ActionEvent e = new ActionEvent();
						e.action = ActionEventConstant.GO_TO_TBHV_FOLLOW_LIST_PROBLEM;
						e.sender = sender;
						TBHVController.getInstance().handleSwitchFragment(e);
					}
				});
				alert.show();
			} catch (Exception ex) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
			}
			return alert;
		} else {
			return null;
		}
	}

	/**
	 * Each parameter row is matched on its code and written into GlobalInfo together with its
	 * status; one row with a bad value is logged and skipped without stopping the others.
	 */
	protected void setAppDefineConstant(ArrayList<ApParamDTO> lstApp) {
		if (lstApp != null && lstApp.size() > 0) {
			// The fused location settings before the update, compared afterwards to decide whether
			// the location service must restart.
			long oldIntervalFusedPosition = GlobalInfo.getInstance().getIntervalFusedPosition();
			long oldFastIntervalFusedPosition = GlobalInfo.getInstance().getFastIntervalFusedPosition();
			long oldFusedPositionPriority = GlobalInfo.getInstance().getFusedPositionPriority();

			// Suffix for role-specific codes; a staff type id of 3 makes the code
			// WHITE_LIST_APP_INSTALL_3 match.
			String apparamRole = "_" + GlobalInfo.getInstance().getProfile().getUserData().getStaffTypeId();
			String appWhiteList = "";
			String listAppMockLocation = "";
			String listWhiteAppMockLocation = "";
			for (int i = 0, size = lstApp.size(); i < size; i++) {
				ApParamDTO apParamDTO = lstApp.get(i);
				try {
					MyLog.d("setAppDefineConstant", String.valueOf(apParamDTO));
					String code = apParamDTO.getApParamCode();
					if ("TIME_TEST_ORDER".equals(code)) {
						// Numeric values go through Integer.valueOf, so a non-numeric value throws
						// and lands in the per-row catch.
						GlobalInfo.getInstance().setTimeTestOrder(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("RADIUS_OF_POSITION".equals(code)) {
						GlobalInfo.getInstance().setRadiusOfPosition(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("TIME_TRIG_POSITION".equals(code)) {
						GlobalInfo.getInstance().setTimeTrigPosition(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("TIMEOUT_WHEN_IDLE".equals(code)) {
						GlobalInfo.getInstance().setTimeAllowIdleStatus(Long.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("TIME_ALLOW_SYN_DATA".equals(code)) {
						// A value of two numbers separated by a dash, such as 7-21, sets the begin
						// to 7 and the end to 21; a value without a dash throws and is skipped.
						String[] arr = apParamDTO.getValue().split("-");
						GlobalInfo.getInstance().setBeginTimeAllowSynData(Integer.valueOf(arr[0]), apParamDTO.getStatus());
						GlobalInfo.getInstance().setEndTimeAllowSynData(Integer.valueOf(arr[1]), apParamDTO.getStatus());
					} else if ("ALLOW_EDIT_PROMOTION".equals(code)) {
						GlobalInfo.getInstance().setAllowEditPromotion(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SERVER_IMAGE_PRO_VNM".equals(code)) {
						GlobalInfo.getInstance().setServerImageProductVNM(apParamDTO.getValue(), apParamDTO.getStatus());
					} else if ("TIME_SYNC_TO_SERVER".equals(code)) {
						GlobalInfo.getInstance().setTimeSyncToServer(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("TIME_TRIG_POS_ATTEND".equals(code)) {
						// phut -> mili giay
						GlobalInfo.getInstance().setTimeTrigPositionAttendance(
								Integer.valueOf(apParamDTO.getValue()).intValue() * 60 * 1000, apParamDTO.getStatus());
					} else if ("DISTANCE_ALLOW_FINISH".equals(code)) {
						GlobalInfo.getInstance().setDistanceAllowFinish(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DATA_NOTSYN".equals(code)) {
						GlobalInfo.getInstance().setCheckDataNotSyn(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("VISIT_TIME_INTERVAL".equals(code)) {
						GlobalInfo.getInstance().setVisitTimeInterval(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("VISIT_TIME_ALLOW".equals(code)) {
						GlobalInfo.getInstance().setVisitTimeAllow(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("MAX_LOGKPI_ALLOW".equals(code)) {
						GlobalInfo.getInstance().setAllowRequestLogKPINumber(
								Integer.valueOf(apParamDTO.getValue()).intValue(), apParamDTO.getStatus());
					} else if ("GSNPP_NUM_DAY_SKU".equals(code)) {
						GlobalInfo.getInstance().setNumDaySKUOfGSNPP(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("FLAG_KEYBOARD".equals(code)) {
						GlobalInfo.getInstance().setFlagKeyboard(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_MAP_TYPE".equals(code)) {
						GlobalInfo.getInstance().setMapTypeIsUse(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("MANAGER_VIEW_LEVEL".equals(code)) {
						GlobalInfo.getInstance().setManagerViewLevel(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_CAL_UNAPPROVED".equals(code)) {
						GlobalInfo.getInstance().setSysCalUnapproved(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_CURRENCY_DIVIDE".equals(code)) {
						GlobalInfo.getInstance().setSysCurrencyDivide(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_SALE_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setSysSaleRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_CURRENCY".equals(code)) {
						GlobalInfo.getInstance().setSysCurrency(apParamDTO.getValue(), apParamDTO.getStatus());
					} else if ("SYS_DIGIT_DECIMAL".equals(code)) {
						GlobalInfo.getInstance().setSysDigitDecimal(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_DECIMAL_POINT".equals(code)) {
						GlobalInfo.getInstance().setSysDecimalPoint(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_DATE_FORMAT".equals(code)) {
						GlobalInfo.getInstance().setSysDateFormat(apParamDTO.getValue(), apParamDTO.getStatus());
					} else if ("SYS_NUM_ROUNDING".equals(code)) {
						GlobalInfo.getInstance().setSysNumRounding(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_NUM_ROUNDING_PROMOTION".equals(code)) {
						GlobalInfo.getInstance().setSysNumRoundingPromotion(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_CAL_DATE".equals(code)) {
						GlobalInfo.getInstance().setSysCalDate(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("FLAG_VALIDATE_MOCK_LOCATION".equals(apParamDTO.getApParamType())) {
						// This branch and the VT_MAP branches below match the row's param type
						// rather than its code.
						GlobalInfo.getInstance().setFlagValidateMockLocation(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("BLACK_LIST_MOCK_LOCATION".equals(code)) {
						// Only active rows are collected; each value is followed by a semicolon,
						// so values a and b give a;b; for setAppBlackListMockLocation.
						if (apParamDTO.getStatus() != 0) {
							listAppMockLocation += apParamDTO.getValue() + ";";
						}
					} else if ("WHITE_LIST_MOCK_LOCATION".equals(code)) {
						if (apParamDTO.getStatus() != 0) {
							listWhiteAppMockLocation += apParamDTO.getValue() + ";";
						}
					} else if ("INTERVAL_FUSED_POSITION".equals(code)) {
						GlobalInfo.getInstance().setIntervalFusedPosition(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("FAST_INTERVAL_FUSED_POSITION".equals(code)) {
						GlobalInfo.getInstance().setFastIntervalFusedPosition(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("RADIUS_OF_POSITION_FUSED".equals(code)) {
						GlobalInfo.getInstance().setRadiusFusedPosition(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("FUSED_POSTION_PRIORITY".equals(code)) {
						GlobalInfo.getInstance().setFusedPositionPriority(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("MAX_TIME_WRONG".equals(code)) {
						GlobalInfo.getInstance().setMaxTimeWrong(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("DISTANCE_TIME_DRAW_ROUTING".equals(code)) {
						GlobalInfo.getInstance().setDistanceTimeDrawRouting(Long.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("RADIUS_DRAW_ROUTING".equals(code)) {
						GlobalInfo.getInstance().setRadiusDrawRouting(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("MAX_SIZE_UPLOAD_ATTACH".equals(code)) {
						GlobalInfo.getInstance().setMaxSizeUploadAttachFile(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("WHITE_LIST_FILE_TYPE_UPLOAD_ATTACH".equals(code)) {
						GlobalInfo.getInstance().setWhiteListUploadAttach(apParamDTO.getValue(), apParamDTO.getStatus());
					} else if ("REGISTER_APPROVED_KEYSHOP".equals(code)) {
						GlobalInfo.getInstance().setRegisterApprovedKeyshop(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("REGISTER_CTHTTM".equals(code)) {
						GlobalInfo.getInstance().setRegisterCTHTTM(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("ALLOW_DISTANCE_ORDER".equals(code)) {
						GlobalInfo.getInstance().setAllowDistanceOrder(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("DAY_OF_CYCLE".equals(code)) {
						GlobalInfo.getInstance().setDayOfCycle(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CSKH_INFO".equals(code)) {
						GlobalInfo.getInstance().setCskhInfo(apParamDTO.getValue(), apParamDTO.getStatus());
					} else if ("CONNECT_TIME_OUT".equals(code)) {
						// With status 1 a value takes effect only when it is at least 10000 and
						// differs from the current one; 15000 is applied, 5000 is ignored and the
						// old value stays. Any other status restores 30000.
						if (apParamDTO.getStatus() == 1) {
							int connectTimeOut = Integer.valueOf(apParamDTO.getValue());
							if (connectTimeOut >= 10000 && connectTimeOut != NetworkTimeout.getCONNECT_TIME_OUT()) {
								NetworkTimeout.setCONNECT_TIME_OUT(connectTimeOut);
							}
						} else {
							NetworkTimeout.setCONNECT_TIME_OUT(30000);
						}
					} else if ("READ_TIME_OUT".equals(code)) {
						// Same rule as the connect timeout, but other statuses restore 120000.
						if (apParamDTO.getStatus() == 1) {
							int readTimeOut = Integer.valueOf(apParamDTO.getValue());
							if (readTimeOut >= 10000 && readTimeOut != NetworkTimeout.getREAD_TIME_OUT()) {
								NetworkTimeout.setREAD_TIME_OUT(readTimeOut);
							}
						} else {
							NetworkTimeout.setREAD_TIME_OUT(120000);
						}
					} else if ("READ_TIME_OUT_SYNDATA".equals(code)) {
						// Sync reads use the same rule, and other statuses restore 240000.
						if (apParamDTO.getStatus() == 1) {
							int readTimeOut = Integer.valueOf(apParamDTO.getValue());
							if (readTimeOut >= 10000 && readTimeOut != NetworkTimeout.getREAD_TIME_OUT_SYNDATA()) {
								NetworkTimeout.setREAD_TIME_OUT_SYNDATA(readTimeOut);
							}
						} else {
							NetworkTimeout.setREAD_TIME_OUT_SYNDATA(240000);
						}
					} else if ("CONNECT_TIME_OUT_LOGIN".equals(code)) {
						// Login connect timeout follows the same rule with a reset value of 30000.
						if (apParamDTO.getStatus() == 1) {
							int connectTimeOutLogin = Integer.valueOf(apParamDTO.getValue());
							if (connectTimeOutLogin >= 10000 && connectTimeOutLogin != NetworkTimeout.getCONNECT_TIME_OUT_LOGIN()) {
								NetworkTimeout.setCONNECT_TIME_OUT_LOGIN(connectTimeOutLogin);
							}
						} else {
							NetworkTimeout.setCONNECT_TIME_OUT_LOGIN(30000);
						}
					} else if ("READ_TIME_OUT_LOGIN".equals(code)) {
						if (apParamDTO.getStatus() == 1) {
							int readTimeOutLogin = Integer.valueOf(apParamDTO.getValue());
							if (readTimeOutLogin >= 10000 && readTimeOutLogin != NetworkTimeout.getREAD_TIME_OUT_LOGIN()) {
								NetworkTimeout.setREAD_TIME_OUT_LOGIN(readTimeOutLogin);
							}
						} else {
							NetworkTimeout.setREAD_TIME_OUT_LOGIN(30000);
						}
					} else if ("CONNECT_TIME_OUT_DOWNLOAD_FILE".equals(code)) {
						// Download connect timeout follows the same rule with a reset value of
						// 480000.
						if (apParamDTO.getStatus() == 1) {
							int connectTimeOutDownloadFile = Integer.valueOf(apParamDTO.getValue());
							if (connectTimeOutDownloadFile >= 10000 && connectTimeOutDownloadFile != NetworkTimeout.getCONNECT_TIME_OUT_DOWNLOAD_FILE()) {
								NetworkTimeout.setCONNECT_TIME_OUT_DOWNLOAD_FILE(connectTimeOutDownloadFile);
							}
						} else {
							NetworkTimeout.setCONNECT_TIME_OUT_DOWNLOAD_FILE(480000);
						}
					} else if ("READ_TIME_OUT_DOWNLOAD_FILE".equals(code)) {
						// Download read timeout follows the same rule with a reset value of
						// 1800000.
						if (apParamDTO.getStatus() == 1) {
							int readTimeOutDownloadFile = Integer.valueOf(apParamDTO.getValue());
							if (readTimeOutDownloadFile >= 10000 && readTimeOutDownloadFile != NetworkTimeout.getREAD_TIME_OUT_DOWNLOAD_FILE()) {
								NetworkTimeout.setREAD_TIME_OUT_DOWNLOAD_FILE(readTimeOutDownloadFile);
							}
						} else {
							NetworkTimeout.setREAD_TIME_OUT_DOWNLOAD_FILE(1800000);
						}
					} else if ("CHECK_DIS_VISIT_FIRST_IN_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisVisitFirstInRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_VISIT_FIRST_OUT_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisVisitFirstOutRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_ORDER_FIRST_IN_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisOrderFirstInRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_ORDER_FIRST_OUT_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisOrderFirstOutRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_VISIT_SECOND_IN_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisVisitSecondInRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_VISIT_SECOND_OUT_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisVisitSecondOutRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_ORDER_SECOND_IN_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisOrderSecondInRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_DIS_ORDER_SECOND_OUT_ROUTE".equals(code)) {
						GlobalInfo.getInstance().setCheckDisOrderSecondOutRoute(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("CHECK_CUSTOMER_LOCATION_VISIT".equals(code)) {
						GlobalInfo.getInstance().setCheckCustomerLocationVisit(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_ROUTE_TYPE".equals(code)) {
						GlobalInfo.getInstance().setKpiRouteType(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("SYS_CONVERT_QUANTITY_CONFIG".equals(code)) {
						GlobalInfo.getInstance().setConfigConvertQuantity(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if (("WHITE_LIST_APP_INSTALL" + apparamRole).equals(code)) {
						// Each active white-list value is appended with a trailing comma, so
						// values a and b give a,b, for setWhiteListApp.
						if (apParamDTO.getStatus() != 0) {
							appWhiteList += apParamDTO.getValue() + ",";
						}
					} else if (("CHECK_APP_INSTALL" + apparamRole).equals(code)) {
						GlobalInfo.getInstance().setCheckAppInstall(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if (("CHECK_NETWORK" + apparamRole).equals(code)) {
						GlobalInfo.getInstance().setCheckNetwork(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if (("TIME_UNLOCK_APP_ACCESS" + apparamRole).equals(code)) {
						GlobalInfo.getInstance().setTimeLockAppBlocked(Integer.valueOf(apParamDTO.getValue()).intValue(), apParamDTO.getStatus());
					} else if ("VALIDATE_MULTI_CLICK_ORDER".equals(code)) {
						GlobalInfo.getInstance().setValidateMultiClickOrder(Integer.valueOf(apParamDTO.getValue()), apParamDTO.getStatus());
					} else if ("VT_MAP_SET_SERVER".equals(lstApp.get(i).getApParamType())) {
						// Only a value of exactly 1 turns the server setting on.
						boolean isSetServer = Integer.valueOf(lstApp.get(i).getValue()).intValue() == 1;
						GlobalInfo.getInstance().setVtMapSetServer(isSetServer);
					} else if ("VT_MAP_PROTOCOL".equals(lstApp.get(i).getApParamType())) {
						String protocol = lstApp.get(i).getValue();
						GlobalInfo.getInstance().setVtMapProtocol(protocol);
					} else if ("VT_MAP_IP".equals(lstApp.get(i).getApParamType())) {
						String ip = lstApp.get(i).getValue();
						GlobalInfo.getInstance().setVtMapIP(ip);
					} else if ("VT_MAP_PORT".equals(lstApp.get(i).getApParamType())) {
						int port = Integer.valueOf(lstApp.get(i).getValue());
						GlobalInfo.getInstance().setVtMapPort(port);
					}
				} catch (Exception ex) {
					// The row is logged with its contents so a bad server value can be traced.
					MyLog.e("setAppDefineConstant", "fail " + apParamDTO, ex);
				}
			}
			try {
				// The collected lists are written once, after every row has been seen; an empty
				// list is written as an empty string.
				GlobalInfo.getInstance().setWhiteListApp(appWhiteList);
				GlobalInfo.getInstance().setAppBlackListMockLocation(listAppMockLocation);
				GlobalInfo.getInstance().setAppWhiteListMockLocation(listWhiteAppMockLocation);
			} catch (Exception ex) {
				MyLog.e("set app ap param", ex);
			}

			// Restarts the fused location service only when its interval, fast interval or
			// priority changed, avoiding a restart on every parameter refresh.
			long newIntervalFusedPosition = GlobalInfo.getInstance().getIntervalFusedPosition();
			long newFastIntervalFusedPosition = GlobalInfo.getInstance().getFastIntervalFusedPosition();
			long newFusedPositionPriority = GlobalInfo.getInstance().getFusedPositionPriority();
			// chi khoi dong lai dich vu vi tri khi cau hinh thay doi
			if (oldIntervalFusedPosition == newIntervalFusedPosition
					&& oldFastIntervalFusedPosition == newFastIntervalFusedPosition
					&& oldFusedPositionPriority == newFusedPositionPriority) {
				MyLog.d("restart startFusedLocationService setAppConstants",
						"not change, not restart");
			} else {
				MyLog.d("restart startFusedLocationService setAppConstants",
						"change config, restart");
				startFusedLocationService();
			}

			// A changed decimal point setting is pushed to the custom keyboard if it already
			// exists.
			updateKeyboardParams();
		}
		// lay thoi gian cham cong ngay
		getAttendaceTime();
	}

	/**
	 * Unlike the String overload, this one neither clears the click listener nor checks for
	 * tablet, so showTitleDraftOrder can attach a listener afterwards.
	 */
	public void setStatusVisible(SpannableString txtStatus, int isVisible) {
		if (txtStatus != null && tvStatus != null) {
			tvStatus.setText(txtStatus);
		}
		if (llStatus != null) {
			llStatus.setVisibility(isVisible);
		}
	}

	/**
	 * Three states: a draft order shows an underlined link-colored customer line that opens the
	 * order, an open visit shows plain text, and anything else hides the status line.
	 */
	public void showTitleDraftOrder() {
		ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (!StringUtil.isNullOrEmpty(draftOrderId)) {
			SpannableString ss = new SpannableString(StringUtil.getString(R.string.TEXT_VISITTING_1) + " : " + actionLog.aCustomer.customerName + " - " + actionLog.aCustomer.customerCode + " ");
			ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
			ss.setSpan(new ForegroundColorSpan(ImageUtil.getColor(R.color.COLOR_LINK)), 0, ss.length(), 0);
			setStatusVisible(ss, View.VISIBLE);
			// Set after setStatusVisible so the tap reaches onClick, which opens the draft order.
			tvStatus.setOnClickListener(this);
		} else if (actionLog != null && actionLog.objectType.equals("0") && StringUtil.isNullOrEmpty(actionLog.endTime)) {
			// An open visit is an action log with objectType "0" and no end time, as
			// requestStartInsertVisitActionLog creates.
			setStatusVisible(StringUtil.getString(R.string.TEXT_VISITTING_1) + " : " + actionLog.aCustomer.customerName + " - " + actionLog.aCustomer.customerCode + " ", View.VISIBLE);
		} else {
			setStatusVisible("", View.GONE);
		}
	}

	/**
	 * Controllers call this with successful results; the action of the original event chooses the
	 * branch.
	 */
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		case ActionEventConstant.ACTION_UPDATE_POSITION: {
			// A position upload answered with a code other than 200 keeps its record through
			// GlobalInfo.addPosition.
			if (modelEvent.getModelCode() != 200 && e.userData != null) {
				StaffPositionLogDTO staffTmp = (StaffPositionLogDTO) e.userData;
				if (staffTmp != null) {
					GlobalInfo.getInstance().addPosition(staffTmp);
				}
			}
			break;
		}
		case ActionEventConstant.ACTION_SYN_SYNDATA: {
			SynDataDTO synDataDto = (SynDataDTO) modelEvent.getModelData();
			// UPDATE_TO_DATE ends the sync: restart transaction checking, close or follow up by
			// origin, reload server parameters, rebuild org data, finish the percent bar and log
			// the KPI time.
			if ("UPDATE_TO_DATE".equals(synDataDto.getState())) {
				if (!TransactionProcessManager.getInstance().isStarting()) {
					TransactionProcessManager.getInstance().startChecking(2);
				}
				// Origin 1, the manual button, only closes the dialog; origin 0 goes on to fetch
				// failed orders.
				if (modelEvent.getActionEvent().tag == 1) {
					closeProgressDialog();
				} else if (modelEvent.getActionEvent().tag == 0) {
					requestGetAllOrderFail();
				}
				getAppDefineConstant();
				GlobalInfo.getInstance().getNotifyOrderReturnInfo().isSyncDataFromServer = false;
				generateOrgTempData();
				updateProgressEndPercentDialog();
				closeProgressPercentDialog();
				endTimeKPI = Calendar.getInstance();
				// Uses the startTimeKPI set when the sync began and the end time just taken.
				requestInsertLogKPI(HashMapKPI.GLOBAL_SYN_DATA);
				// Other screens are told to refresh their data after the sync.
				sendBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, new Bundle());
			} else if ("CONTINUE".equals(synDataDto.getState())) {
				// Each CONTINUE asks for the next batch with the same origin unless the user
				// canceled the progress dialog.
				if (!isCancelUpdateData) {
					requestSynData(modelEvent.getActionEvent().tag);
					// Progress is the share of log ids already covered since beginLogId: with max
					// id 1000, begin 200 and last updated 600, (1000 − 600) / (1000 − 200) = 0.5,
					// shown as 50 percent.
					double percent = (double) (synDataDto.getMaxDBLogId() - synDataDto
							.getLastLogId_update())
							/ (synDataDto.getMaxDBLogId() - beginLogId);
					percent = 100 - (percent * 100);
					// update progress bar
					updateProgressPercentDialog((int) percent);
				}
			} else if ("RESET".equals(synDataDto.getState())) {
				// RESET asks the user to log in again; agreeing reaches onEvent as
				// ACTION_OK_RESET_DB.
				this.closeProgressDialog();
				String text = StringUtil.getString(R.string.TEXT_CONFIRM_RELOGIN_TO_RESET_DB);
				GlobalUtil.showDialogConfirm(this, text, StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_OK_RESET_DB, StringUtil.getString(R.string.TEXT_BUTTON_DENY), ACTION_CANCEL_RESET_DB, null);
			}
			break;
		}
		case ActionEventConstant.RE_LOGIN: {
			// The new user data replaces the profile's copy before any check reads it.
			UserDTO user = (UserDTO) modelEvent.getModelData();
			GlobalInfo.getInstance().getProfile().setUserData(user);
			String serverTime = user.getServerDate();
			if (!StringUtil.isNullOrEmpty(serverTime)) {
				// The server's date, when present, corrects the app's clock offset.
				DateUtils.updateRightTime(serverTime);
			}
			// A version change in the response forces a full login; after that, an out-of-hours
			// login time also asks for a new login; otherwise the stored action is replayed.
			if (user != null && (user.getAppVersion() != null || user.getDbVersion() != null)) {
				String text = StringUtil.getString(R.string.ERR_UPGRADE_RELOGIN);
				GlobalUtil.showDialogConfirm(this, text, StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_SHOW_LOGIN, null, -1, null);
			} else if (user != null && !DateUtils.checkTimeToShowLogin(user.getServerDate())) {
				// neu khong cho thoi gian thi show dialog yeu cau nhan vien login lai
				String text = StringUtil.getString(R.string.TEXT_CONFIRM_RELOGIN);
				GlobalUtil.showDialogConfirm(this, text, StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_SHOW_LOGIN, null, -1, null);
			} else {
				// thuc hien lai action truoc khi login lai
				if (actionBeforeReLogin != null && actionBeforeReLogin.action != ActionEventConstant.RE_LOGIN) {
					// Replaying a stored RE_LOGIN event is skipped so a relogin cannot trigger
					// itself.
					actionBeforeReLogin.controller.handleViewEvent(actionBeforeReLogin);
				}
			}
			// The relogin is finished whatever the outcome, so the next lost session can start a
			// new one.
			blReLogin = false;
			if (actionBeforeReLogin != null && actionBeforeReLogin.action == ActionEventConstant.RE_LOGIN) {
				ServerLogger.sendLog("LOGIN", "ReLogin vo tan", 2);
			}
			break;
		}
		case ActionEventConstant.INSERT_ACTION_LOG: {
			// Clears the insert guard so the next action log request can proceed.
			isInsertingActionLogVisit = false;
			break;
		}
		case ActionEventConstant.GET_ORDER_IN_LOG: {
			// The order log is reduced to a fail flag and broadcast to all screens.
			sendBroadcaseNotifyOrder((NotifyOrderDTO) modelEvent.getModelData());
			break;
		}
		case ActionEventConstant.NO_SUCCESS_ORDER_LIST:
		case ActionEventConstant.ACTION_GET_ALL_ORDER_FAIL: {
			// Both list actions rebuild listOrderId from the response, replacing what was there.
			this.closeProgressDialog();
			NoSuccessSaleOrderDto noSuccessSaleOrderDto = (NoSuccessSaleOrderDto) modelEvent
					.getModelData();
			if (noSuccessSaleOrderDto != null
					&& noSuccessSaleOrderDto.itemList != null && listOrderId != null) {
				listOrderId.clear();
				int size = noSuccessSaleOrderDto.itemList.size();
				for (int i = 0; i < size; i++) {
					SaleOrderDTO saleOrderDTO = noSuccessSaleOrderDto.itemList
							.get(i).saleOrder;
					listOrderId.add(Long.valueOf(saleOrderDTO.saleOrderId));
				}
			}
			// Failed orders open the reminder dialog; an empty result hides the warning icon.
			if (noSuccessSaleOrderDto != null
					&& noSuccessSaleOrderDto.itemList.size() > 0) {
				showNoSuccessOrderDialog(noSuccessSaleOrderDto);
			} else {
				if (listOrderId != null && listOrderId.size() <= 0) {
					showWarning(false);
				}
			}
			break;
		}
		case ActionEventConstant.DELETE_DRAFT_ORDER: {
			// After the draft is deleted, the status line goes back to plain visit text or hides.
			draftOrderId = "";
			showTitleDraftOrder();
			break;
		}
		case ActionEventConstant.GET_ATTENDANCE_TIME_DEFINE: {
			readAttendaceTime((List<ShopParamDTO>) modelEvent.getModelData());
			break;
		}
		case ActionEventConstant.START_INSERT_ACTION_LOG: {
			isInsertingActionLogVisit = false;
			// Saves the profile, which already holds the visit log set by
			// requestStartInsertVisitActionLog.
			GlobalInfo.getInstance().getProfile().save();
			break;
		}
		case ActionEventConstant.UPDATE_ACTION_LOG: {
			sendBroadcast(ActionEventConstant.NOTIFY_REFRESH_VIEW, new Bundle());
			break;
		}
		// clear database
		case ActionEventConstant.ACTION_DELETE_OLD_LOG_TABLE: {
			// Storing today's date makes processExitApp skip the cleanup on later exits the same
			// day.
			SharedPreferences.Editor editor = GlobalInfo.getInstance().getDmsPrivateSharePreference().edit();
			editor.putString(DATE_CLEAR_OLD_DATA, DateUtils.getCurrentDateTimeWithFormat("yyyy-MM-dd"));
			editor.commit();
			this.closeProgressDialog();
			LogFile.logToFile(DateUtils.now() + " || Hoan thanh thuc hien xoa du lieu cu");
			// The cleanup ends by finishing every activity through the broadcast.
			sendBroadcast(ActionEventConstant.ACTION_FINISH_APP, new Bundle());
			break;
		}
		case ActionEventConstant.GET_ORDER_DRAFT: {
			// The draft id is broadcast so each screen, not just this one, updates its status
			// line.
			String orderId = (String) modelEvent.getModelData();
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			sendBroadcast(ActionEventConstant.NOTIFY_ORDER_DRAFT, bundle);
			break;
		}
		case ActionEventConstant.GET_APPARAM: {
			ArrayList<ApParamDTO> lstApp = (ArrayList<ApParamDTO>) modelEvent.getModelData();
			setAppDefineConstant(lstApp);
			break;
		}
		case ActionEventConstant.ACTION_SYN_PROMOTION: {
			// Wrong promotion programs are synced one at a time: with ids 11 and 12 waiting, the
			// response for 11 removes it and requests 12, and the response for 12 empties the list
			// and ends the run.
			long programeId = (Long) modelEvent.getActionEvent().userData;
			GlobalInfo.getInstance().getLstWrongProgrameId().remove(Long.valueOf(programeId));
			if (GlobalInfo.getInstance().getLstWrongProgrameId().size() > 0) {
				// Transaction checking stays stopped until the whole list is done, as
				// requestSynProgrameData cancelled its timer.
				requestSynProgrameData((Long) GlobalInfo.getInstance().getLstWrongProgrameId().get(0));
			} else {
				this.closeProgressDialog();
				if (!TransactionProcessManager.getInstance().isStarting()) {
					TransactionProcessManager.getInstance().startChecking(2);
				}
				((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext())
						.showToastMessage(StringUtil.getString(R.string.PROMOTION_SYN_SUCCESS));
			}
			break;
		}
		case ActionEventConstant.GET_SHOP_PARAMs: {
			// Shop parameters requested by getAppDefineConstant arrive here.
			ArrayList<ShopParamDTO> lstShopParam = (ArrayList<ShopParamDTO>) modelEvent.getModelData();
			setShopDefineConstant(lstShopParam);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Same pattern as setAppDefineConstant, for the shop-level codes that getAppDefineConstant
	 * requests; a bad value is logged and skipped.
	 */
	private void setShopDefineConstant(ArrayList<ShopParamDTO> lstShopParam) {
		if (lstShopParam != null && !lstShopParam.isEmpty()) {
			for (int i = 0, size = lstShopParam.size(); i < size; i++) {
				ShopParamDTO shopParam = lstShopParam.get(i);
				MyLog.d("setShopDefineConstant", shopParam.code + " " + shopParam.value + " " + shopParam.status);
				try {
					if ("SYS_MODIFY_PRICE".equals(shopParam.code)) {
						GlobalInfo.getInstance().setSysModifyPrice(Integer.valueOf(shopParam.value), shopParam.status);
					} else if ("SYS_SHOW_PRICE".equals(shopParam.code)) {
						GlobalInfo.getInstance().setSysShowPrice(Integer.valueOf(shopParam.value), shopParam.status);
					} else if ("SYS_MAXDAY_RETURN".equals(shopParam.code)) {
						GlobalInfo.getInstance().setSysMaxdayReturn(Integer.valueOf(shopParam.value), shopParam.status);
					} else if ("SYS_MAXDAY_APPROVE".equals(shopParam.code)) {
						GlobalInfo.getInstance().setSysMaxdayApprove(Integer.valueOf(shopParam.value), shopParam.status);
					} else if ("SYS_RETURN_DATE".equals(shopParam.code)) {
						GlobalInfo.getInstance().setSysReturnDate(Integer.valueOf(shopParam.value), shopParam.status);
					} else if ("SYS_NEED_SAVE_REMAIN".equals(shopParam.code)) {
						GlobalInfo.getInstance().setSysNeedSaveRemain(Integer.valueOf(shopParam.value), shopParam.status);
					} else if ("SYS_NEED_TAKE_PHOTO_EQUIPMENT".equals(shopParam.code)) {
						GlobalInfo.getInstance().setNeedTakePhotoEquipment(Integer.valueOf(shopParam.value), shopParam.status);
					}
				} catch (Exception ex) {
					MyLog.e("setShopDefineConstant", ex);
				}
			}
		}
	}

	/**
	 * Any earlier reminder dialog is closed and a new one built from the response, so only one is
	 * on screen.
	 */
	private void showNoSuccessOrderDialog(NoSuccessSaleOrderDto dto) {
		closeDialog(alertRemindDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		// The list view is built from the response and placed in a dialog with a transparent
		// background.
		builder.setView(new NoSuccessSaleOrderView(this, dto).viewLayout);
		alertRemindDialog = builder.create();
		Window window = alertRemindDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		window.setLayout(-2, -2);
		window.setGravity(17);
		if (!alertRemindDialog.isShowing()) {
			alertRemindDialog.show();
		}
	}

	/**
	 * process notify from controller when have problems
	 */
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Controllers call this with failed results; the progress dialog always closes first, then
		// action-specific cleanup runs, then the model code decides what else happens.
		this.closeProgressDialog();
		MyLog.d("BaseAcitivty", DateUtils.now() + "Action\t\t: " + modelEvent.getActionEvent().action);
		MyLog.d("BaseAcitivty", DateUtils.now() + "Error code\t: " + modelEvent.getModelCode());
		MyLog.d("BaseAcitivty", DateUtils.now() + "Message\t\t: " + modelEvent.getModelMessage());
		int action = modelEvent.getActionEvent().action;
		// A failed insert must also clear the guard, or no later visit log could be sent.
		if (action == ActionEventConstant.START_INSERT_ACTION_LOG || action == ActionEventConstant.INSERT_ACTION_LOG) {
			isInsertingActionLogVisit = false;
		}
		// A failed sync restarts transaction checking and closes the percent dialog.
		if (action == ActionEventConstant.ACTION_SYN_SYNDATA) {
			if (!TransactionProcessManager.getInstance().isStarting()) {
				TransactionProcessManager.getInstance().startChecking(2);
			}
			closeProgressPercentDialog();
		}
		// Code 215 is left to the relogin branch below, so the promotion failure toast is not
		// shown for a lost session.
		if (action == ActionEventConstant.ACTION_SYN_PROMOTION && modelEvent.getModelCode() != 215) {
			((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext())
					.showToastMessage(StringUtil.getString(R.string.PROMOTION_SYN_FAIL));
			if (!TransactionProcessManager.getInstance().isStarting()) {
				TransactionProcessManager.getInstance().startChecking(2);
			}
		}
		// A failed cleanup still finishes the app, the same as a successful one.
		if (action == ActionEventConstant.ACTION_DELETE_OLD_LOG_TABLE) {
			this.closeProgressDialog();
			LogFile.logToFile(DateUtils.now() + " || Hoan thanh thuc hien xoa du lieu cu");
			sendBroadcast(ActionEventConstant.ACTION_FINISH_APP, new Bundle());
		}
		// A failed position upload keeps its record locally, as on a non-200 success.
		if (action == ActionEventConstant.ACTION_UPDATE_POSITION && modelEvent.getActionEvent().userData != null) {
			StaffPositionLogDTO staffTmp = (StaffPositionLogDTO) modelEvent.getActionEvent().userData;
			if (staffTmp != null) {
				GlobalInfo.getInstance().addPosition(staffTmp);
			}
		}

		switch (modelEvent.getModelCode()) {
		// 201 failures are sent to the server log, except position uploads.
		case 201:
			if (modelEvent.getActionEvent().action != ActionEventConstant.ACTION_UPDATE_POSITION) {
				sendLogModel(modelEvent);
			}
			break;
		// Model code 215 means the session was lost. With loginState 1, a login is sent when the
		// network is up and the stored action is replayed once it succeeds, and the loss is
		// reported as error 404 when the network is down. With any other state, a fresh login
		// (action 23) is sent with the saved credentials.
		case 215:
			// mat session: dang nhap lai
			if (GlobalInfo.getInstance().getProfile().getUserData().getLoginState() == 1) {
				ServerLogger.sendLog("RELOGIN", "ERROR_SESSION_RESET - State Success", 2);
				// If a relogin is already marked as running, the event is turned into a 404 error
				// instead. The flag stays set while the login runs and is cleared when it returns.
				if (!blReLogin) {
					if (modelEvent.getActionEvent().action != ActionEventConstant.RE_LOGIN)
						actionBeforeReLogin = modelEvent.getActionEvent();
					else
						ServerLogger.sendLog("RELOGIN", "Loop Non-Stop", 2);
					blReLogin = true;
					// kiem tra ket noi mang
					if (GlobalUtil.checkNetworkAccess()) {
						requestReLogin();
					} else {
						blReLogin = false;
						modelEvent.setModelCode(404);
						modelEvent.setModelMessage(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION));
						handleErrorModelViewEvent(modelEvent);
					}
				} else {
					blReLogin = false;
					modelEvent.setModelCode(404);
					handleErrorModelViewEvent(modelEvent);
				}
			} else {
				if (modelEvent != null && modelEvent.getActionEvent() != null) {
					if (modelEvent.getActionEvent().action != ActionEventConstant.RE_LOGIN) {
						numRelogin = 0;
						actionBeforeReLogin = modelEvent.getActionEvent();
					} else {
						numRelogin++;
						ServerLogger.sendLog("RELOGIN", "Loop Non-Stop", 2);
					}
				} else {
					numRelogin++;
				}
				requestReLogin();
			}
			break;
		// 404 shows the error message, including the network and relogin cases that the 215 branch
		// redirects here.
		case 404:
			this.showDialog(modelEvent.getModelMessage());
			break;
		default:
			break;
		}
	}

	private void requestReLogin() {
		// Entries go in as key, value, key, value. The user name and password pairs must stay the
		// first four elements, because sendLogModel drops exactly four leading elements of action
		// 23 data before it logs a failure. serialSim is filled with the device IMEI and is only
		// added when an IMEI is known.
		Vector<Object> loginVector = new Vector<Object>();
		loginVector.add("userName");
		loginVector.add(GlobalInfo.getInstance().getProfile().getUserData().getUserName());
		loginVector.add("password");
		loginVector.add(GlobalInfo.getInstance().getProfile().getUserData().getPass());
		loginVector.add("isRemember");
		loginVector.add("true");
		loginVector.add("loginPhoneModel");
		loginVector.add(GlobalInfo.getInstance().PHONE_MODEL);
		loginVector.add("deviceIMEI");
		loginVector.add(GlobalInfo.getInstance().getDeviceIMEI());
		if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getDeviceIMEI())) {
			loginVector.add("serialSim");
			loginVector.add(GlobalInfo.getInstance().getDeviceIMEI());
		}
		loginVector.add("softVersion");
		loginVector.add(GlobalInfo.getInstance().getProfile().getVersionApp());
		loginVector.add("dbVersion");
		loginVector.add(GlobalInfo.getInstance().getProfile().getVersionDB());
		loginVector.add("platform");
		loginVector.add(GlobalInfo.getInstance().PLATFORM_SDK_STRING);
		// The response returns as RE_LOGIN to handleModelViewEvent, or as another 215 if the
		// session still fails, which the 215 branch logs as a loop.
		ActionEvent e = new ActionEvent();
		e.action = ActionEventConstant.RE_LOGIN;
		e.viewData = loginVector;
		e.sender = this;
		UserController.getInstance().handleViewEvent(e);
	}

	/**
	 * The result arrives as ACTION_GET_ALL_ORDER_FAIL in handleModelViewEvent.
	 */
	public void requestGetAllOrderFail() {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.action = ActionEventConstant.ACTION_GET_ALL_ORDER_FAIL;
		SaleController.getInstance().handleViewEvent(e);
	}

	public void requestInsertActionLog(ActionLogDTO actionLogDTO) {
		// Ignored while another insert is running; the flag is cleared by the INSERT_ACTION_LOG
		// response or its error.
		if (!isInsertingActionLogVisit) {
			isInsertingActionLogVisit = true;
			Bundle b = new Bundle();
			actionLogDTO.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			// The staff, position and end time are filled from the profile at send time, and
			// distance is measured from the staff's last position to the customer.
			actionLogDTO.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			actionLogDTO.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLatitude();
			actionLogDTO.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLongtitude();
			actionLogDTO.endTime = DateUtils.now();
			actionLogDTO.distance = GlobalUtil.getDistance(
					new LatLng(actionLogDTO.lat, actionLogDTO.lng),
					new LatLng(actionLogDTO.aCustomer.lat, actionLogDTO.aCustomer.lng));
			MyLog.i("MyLog", "insert action: startTime - endTime : " + actionLogDTO.startTime + " - " + actionLogDTO.endTime);
			b.putSerializable("data", actionLogDTO);
			handleViewEvent(b, ActionEventConstant.INSERT_ACTION_LOG, SaleController.getInstance());
		}
	}

	/**
	 * No in-flight guard here, unlike the insert helpers.
	 */
	public void requestDeleteActionLog(ActionLogDTO actionLogDTO) {
		Bundle b = new Bundle();
		b.putSerializable("data", actionLogDTO);
		handleViewEvent(b, ActionEventConstant.DELETE_ACTION_LOG, SaleController.getInstance());
	}

	public void requestStartInsertVisitActionLog(CustomerListItem item) {
		// Shares the insert guard, so a visit start is ignored while another log insert is in
		// flight.
		if (!isInsertingActionLogVisit) {
			isInsertingActionLogVisit = true;

			ActionLogDTO actionLogDTO = new ActionLogDTO();
			actionLogDTO.aCustomer.customerId = item.aCustomer.customerId;
			actionLogDTO.aCustomer.customerName = item.aCustomer.customerName;
			actionLogDTO.aCustomer.customerCode = item.aCustomer.customerCode;
			actionLogDTO.aCustomer.address = item.aCustomer.address;
			actionLogDTO.aCustomer.channelTypeId = item.aCustomer.channelTypeId;
			actionLogDTO.aCustomer.lat = item.aCustomer.lat;
			actionLogDTO.aCustomer.lng = item.aCustomer.lng;
			actionLogDTO.aCustomer.shopDTO.distanceOrder = item.distanceOrder;
			actionLogDTO.startTime = DateUtils.now();
			actionLogDTO.isOr = item.isOr;
			actionLogDTO.routingId = item.routingId;

			actionLogDTO.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			actionLogDTO.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			actionLogDTO.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLatitude();
			actionLogDTO.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLongtitude();
			// objectType "0" with an empty end time is what showTitleDraftOrder and
			// requestUpdateActionLog treat as an open visit.
			actionLogDTO.objectType = "0";
			actionLogDTO.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());

			actionLogDTO.distance = GlobalUtil.getDistance(
					new LatLng(actionLogDTO.lat, actionLogDTO.lng),
					new LatLng(actionLogDTO.aCustomer.lat, actionLogDTO.aCustomer.lng));

			// The visit log goes into the profile before the request is sent, so the status line
			// and a later close can use it right away.
			GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(actionLogDTO);

			Bundle b = new Bundle();
			b.putSerializable("data", actionLogDTO);
			handleViewEvent(b, ActionEventConstant.START_INSERT_ACTION_LOG, SaleController.getInstance());
		}
	}

	/**
	 * action dong khach hang
	 * @param objectType
	 * @param objectId
	 * @param cus
	 * @param sender
	 */
	public void requestUpdateActionLog(String objectType, String objectId, CustomerListItem cus, Object sender) {
		// The visit bar is cleared even when there is no open visit to close.
		endVisitCustomerBar();

		ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		// Only an open visit, one with no end time, is closed, so a second call after closing does
		// nothing.
		if (actionLogDTO != null && StringUtil.isNullOrEmpty(actionLogDTO.endTime)) {
			actionLogDTO.endTime = DateUtils.getVisitEndTime(actionLogDTO.aCustomer);
			actionLogDTO.objectType = objectType;
			actionLogDTO.objectId = objectId;
			// The closed log is written back to the profile before the update request.
			GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(actionLogDTO);

			ActionEvent e = new ActionEvent();
			e.viewData = actionLogDTO;
			e.sender = sender;
			e.userData = cus;
			e.action = ActionEventConstant.UPDATE_ACTION_LOG;
			e.isNeedCheckTimeServer = false;
			SaleController.getInstance().handleViewEvent(e);

			//clear toa do khach hang
			GlobalInfo.getInstance().clearStaffPosition();

			ActionEvent actionEvent = new ActionEvent();
			Bundle b = new Bundle();
			// A pending draft order is deleted when the visit closes; the DELETE_DRAFT_ORDER
			// response clears draftOrderId.
			if (!StringUtil.isNullOrEmpty(draftOrderId)) {
				SaleOrderViewDTO orderViewDTO = new SaleOrderViewDTO();
				orderViewDTO.saleOrder.saleOrderId = Long.parseLong(draftOrderId);
				b.putString("orderId", draftOrderId);
				actionEvent.viewData = b;
				actionEvent.sender = this;
				actionEvent.action = ActionEventConstant.DELETE_DRAFT_ORDER;
				actionEvent.isNeedCheckTimeServer = false;
				SaleController.getInstance().handleViewEvent(actionEvent);
			}
		}
	}

	/**
	 * action dong khach hang
	 * @param objectType
	 * @param objectId
	 * @param sender
	 */
	public void requestUpdateActionLog(String objectType, String objectId, Object sender) {
		// Same close as the overload above, without the customer data, without writing the log
		// back and without deleting a draft order.
		endVisitCustomerBar();

		ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (actionLogDTO != null && StringUtil.isNullOrEmpty(actionLogDTO.endTime)) {
			actionLogDTO.endTime = DateUtils.getVisitEndTime(actionLogDTO.aCustomer);
			actionLogDTO.objectType = objectType;
			actionLogDTO.objectId = objectId;

			ActionEvent e = new ActionEvent();
			e.viewData = actionLogDTO;
			e.sender = sender;
			e.action = ActionEventConstant.UPDATE_ACTION_LOG;
			e.isNeedCheckTimeServer = false;
			SaleController.getInstance().handleViewEvent(e);

			//clear toa do khach hang
			GlobalInfo.getInstance().clearStaffPosition();
		}
	}

	/**
	 * Builds a complete log from the arguments, with end time now, and sends it with the insert
	 * guard.
	 */
	public void requestInserActionLog(String startTime, String objectType, String objectId, long customerId, String isOr, double cusLat, double cusLng, long routingId) {
		if (!isInsertingActionLogVisit) {
			isInsertingActionLogVisit = true;
			ActionEvent e = new ActionEvent();

			ActionLogDTO actionLogDTO = new ActionLogDTO();
			actionLogDTO.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			actionLogDTO.aCustomer.customerId = customerId;
			actionLogDTO.aCustomer.lat = cusLat;
			actionLogDTO.aCustomer.lng = cusLng;
			actionLogDTO.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			actionLogDTO.endTime = DateUtils.now();
			actionLogDTO.startTime = startTime;
			actionLogDTO.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLatitude();
			actionLogDTO.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLongtitude();
			actionLogDTO.objectId = objectId;
			actionLogDTO.objectType = objectType;
			// isOr is parsed from text, so a non-numeric value throws out of this method after the
			// guard has been set.
			actionLogDTO.isOr = Integer.parseInt(isOr);
			actionLogDTO.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			actionLogDTO.routingId = routingId;
			actionLogDTO.distance = GlobalUtil.getDistance(
					new LatLng(actionLogDTO.lat, actionLogDTO.lng),
					new LatLng(actionLogDTO.aCustomer.lat, actionLogDTO.aCustomer.lng));
			Bundle b = new Bundle();
			b.putSerializable("data", actionLogDTO);
			e.viewData = b;
			e.sender = this;
			e.action = ActionEventConstant.INSERT_ACTION_LOG;
			e.isNeedCheckTimeServer = false;
			SaleController.getInstance().handleViewEvent(e);
		}
	}

	/**
	 * The response arrives as GET_ORDER_IN_LOG and becomes the order-state broadcast.
	 */
	public void getOrderInLogForNotify() {
		ActionEvent e = new ActionEvent();
		Bundle bundle = new Bundle();
		e.viewData = bundle;
		e.sender = this;
		e.action = ActionEventConstant.GET_ORDER_IN_LOG;
		SaleController.getInstance().handleViewEvent(e);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The idle clock starts when the screen leaves the foreground, and the app is marked
		// inactive.
		GlobalInfo.getInstance().setTimeStartIdleStatus(System.currentTimeMillis());
		GlobalInfo.getInstance().setAppActive(false);
		System.gc();
	}

	@Override
	public void onLowMemory() {
		System.gc();
		super.onLowMemory();
	}

	@Override
	protected void onResume() {
		// This activity becomes both the singleton and the global context before any check that
		// may use them.
		instance = this;
		GlobalInfo.getInstance().setActivityContext(this);
		// Sets the fake-GPS flag and, when the device looks clean again, reloads the known
		// location.
		checkMockLocation();
		// lam viec theo gio server
		if (GlobalUtil.isRightSettingTime() && !(this instanceof LoginView))
			DateUtils.checkTabletRightTimeWorking();

		// day la trong qua trinh cham cong
		if (!DateUtils.isInAttendaceTime() && PositionManager.getCurrentTimePeriod() == GlobalInfo.getInstance().getTimeTrigPositionAttendance()) {
			// Restarting the position manager here gives it a fresh start outside attendance hours
			// when it still runs at the attendance period.
			PositionManager.getInstance().stop();
			PositionManager.getInstance().start();
		}
		// The fused location service starts only with Google Play services present; otherwise only
		// the login screen reports the error.
		if (isGooglePlayServiceAvailable()) {
			startFusedLocationService();
		} else {
			if (this instanceof LoginView) {
				showGooglePlayServicesError();
			}
		}
		try {
			// Debug mode follows the installed package's debuggable flag, and any lookup failure
			// counts as not debug.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			GlobalInfo.getInstance().isDebugMode = (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception ex) {
			GlobalInfo.getInstance().isDebugMode = false;
		}

		// Marks this activity as the one allowed to handle the single-screen broadcasts.
		GlobalInfo.getInstance().setLastActivity(this);
		GlobalInfo.getInstance().setAppActive(true);
		// kiem tra vi tri khi khoi tao
		if (!PositionManager.getInstance().getIsStart() && !(this instanceof LoginView)) {
			// xoa vi tri cu hon 10 phut
			if (GlobalInfo.getInstance().getLoc() != null && GlobalInfo.getInstance().getLoc().getTime() < System.currentTimeMillis() - (1000 * 60 * 10)) {
				// A stored location older than ten minutes is dropped, and -1 is saved as
				// coordinates, the value updatePosition skips.
				GlobalInfo.getInstance().setLoc(null);
				GlobalInfo.getInstance().getProfile().getMyGPSInfo().setLongtitude(-1);
				GlobalInfo.getInstance().getProfile().getMyGPSInfo().setLattitude(-1);
				GlobalInfo.getInstance().getProfile().save();
			}
			// Outside the login screen, the position manager is started when not already running.
			PositionManager.getInstance().start();
		}

		boolean isMockLocation = false;
		if (GlobalUtil.isMockLocation()) {
			// With mock location on, the allow check runs and the black-list check below is
			// skipped.
			GlobalUtil.getInstance().checkAllowMockLocation();
			isMockLocation = true;
		}
		// kiem tra cac hanh dong always finish
		GlobalUtil.getInstance().checkStatusAlwaysFinishActivities();

		// check app black list
		int isCheckAppInstall = GlobalInfo.getInstance().getCheckAppInstall();
		// Installed apps are checked only when CHECK_APP_INSTALL is 1, there is no mock location
		// and this is not the login screen.
		if (!isMockLocation && isCheckAppInstall == 1 && !(this instanceof LoginView)) {
			initBlackListApp();
			showDialogAppUninstall(blackApps);
		}
		// The platform's onResume runs after all the checks above.
		super.onResume();
	}

	private void checkMockLocation() {
		List<GlobalUtil.AppInfo> lstAppFakeGPS = null;
		String text;
		// Mock apps are listed only when mock validation is on; mock location alone still sets the
		// flag.
		if (GlobalInfo.getInstance().isVaildateMockLocation()) {
			lstAppFakeGPS = GlobalUtil.getListMockApps(this, true);
		}
		// A mock app or mock location marks GPS as fake on the singleton.
		if ((lstAppFakeGPS != null && !lstAppFakeGPS.isEmpty()) || GlobalUtil.isMockLocation()) {
			getInstance().setFakeGPS(true);
			if (!(this instanceof LoginView) && lstAppFakeGPS != null && !lstAppFakeGPS.isEmpty()) {
				text = StringUtil.getString(R.string.TEXT_DETECT_GPS_FAKE_APPS) + " ";
				String textForce = StringUtil.getString(R.string.TEXT_DETECT_GPS_FAKE_APPS_FORCE);
				for (int i = 0, isize = lstAppFakeGPS.size(); i < isize; i++) {
					GlobalUtil.AppInfo info = lstAppFakeGPS.get(i);
					if (i > 0) {
						text += ",";
						textForce += ",";
					} else {
						textForce += "\n";
					}
					textForce += info.appName;
					text += info.appName + "(" + info.packageName + ")";
				}
			}
		} else {
			// On the first clean resume after a fake state, the known location is reloaded and the
			// flag cleared.
			if (getInstance().isFakeGPS()) {
				reloadListKnownLocation();
				getInstance().setFakeGPS(false);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The extras are read without a null check; a notifyInactive flag shows the dialog,
		// restarts transaction checking and sets the origin for the later sync.
		boolean notifyInactive = intent.getExtras().getBoolean("notifyInactive");
		if (notifyInactive) {
			showProgressDialog(StringUtil.getString(R.string.updating));
			TransactionProcessManager.getInstance().startChecking(4);
			this.synType = REQUEST_SYNC_FROM_INACTIVE_APP;
		}
	}

	@Override
	public void onDialogListener(int eventType, int code, Object data) {
		// Event type -1 hands its ActionEvent data to UserController.
		if (eventType == -1) {
			ActionEvent e = (ActionEvent) data;
			UserController.getInstance().handleViewEvent(e);
		}
	}

	public void showProgressDialog(String title) {
		// Progress dialogs opened this way can be canceled, which aborts blocking requests.
		showProgressDialog(title, true);
	}

	public void showLoadingDialog() {
		showProgressDialog(StringUtil.getString(R.string.loading), true);
	}

	public void showToastMessage(String message) {
		GlobalUtil.showToast(message);
	}

	public void showToastLongMessage(String message) {
		GlobalUtil.showToastLong(message);
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			// Event 509 finishes all screens and shows login, like the two dialog actions below.
			case 509: {
				sendBroadcast(ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN, new Bundle());
				break;
			}
			case ACTION_SHOW_LOGIN:
			case ACTION_OK_RESET_DB: {
				closeProgressDialog();
				sendBroadcast(ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN, new Bundle());
				break;
			}
			case ACTION_ALLOW_MOCK_LOCATION_OK: {
				GlobalUtil.startActivityOtherApp(this, new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
				break;
			}
			case ACTION_ALLOW_MOCK_LOCATION_CANCEL: {
				GlobalUtil.showToastLong(StringUtil.getString(R.string.TEXT_NO_TICE));
				sendBroadcast(ActionEventConstant.ACTION_FINISH_APP, new Bundle());
				break;
			}
			case ACTION_SELECTED_APP_DELETE: {
				// The data is the ApplicationInfo chosen in the black-list dialog, and its package
				// goes to the system uninstall screen.
				Uri packageUri = Uri.parse("package:" + ((ApplicationInfo) data).packageName);
				Intent uninstallIntent = new Intent("android.intent.action.DELETE", packageUri);
				GlobalUtil.startActivityOtherApp(this, uninstallIntent);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The last synced log id is read per add-role, defaulting to "0", and sent with staff,
	 * inherit, shop and role ids; the response comes back as ACTION_SYN_SYNDATA.
	 */
	protected void requestSynData(int synType) {
		try {
			String addRole = GlobalInfo.getInstance().getProfile()
					.getUserData().getAddRoleShopUser();
			this.isCancelUpdateData = false;
			Vector<Object> lstParam = new Vector<Object>();
			// With no stored id the sync starts from "0".
			String dmsLastLogId = GlobalInfo
					.getInstance()
					.getDmsPrivateSharePreference()
					.getString(addRole + LAST_LOG_ID, "0");
			lstParam.add("staffId");
			lstParam.add(Integer.toString(GlobalInfo.getInstance().getProfile()
					.getUserData().getStaffId()));
			lstParam.add("inheritId");// <--Mac dinh luon ke thua NVBH
			lstParam.add(Integer.toString(GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritId()));
			lstParam.add("shopId");// <--Ma SHOP tuong ung
			lstParam.add(GlobalInfo.getInstance().getProfile().getUserData()
					.getInheritShopId());
			lstParam.add("lastLogId");
			lstParam.add(dmsLastLogId);
			// them truong roleId
			lstParam.add("roleId");
			lstParam.add(GlobalInfo.getInstance().getProfile().getUserData()
					.getRoleId());

			ActionEvent e = new ActionEvent();
			e.action = ActionEventConstant.ACTION_SYN_SYNDATA;
			// Marked as blocking so that cancelling the progress dialog can abort it; the tag
			// brings the origin back in the response.
			e.isBlockRequest = true;
			e.tag = synType;
			e.viewData = lstParam;
			e.userData = dmsLastLogId;
			e.sender = this;
			SynDataController.getInstance().handleViewEvent(e);
		} catch (Exception ex) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(ex));
		}
	}

	/**
	 * Wraps the given event in a time-server request, which carries it as userData with isSync
	 * false.
	 */
	public void getCurrentDateTimeServer(ActionEvent e) {
		ActionEvent actionGetCurrentTimeServer = new ActionEvent();
		Bundle bundleActionSyncData = new Bundle();
		bundleActionSyncData.putBoolean("isSync", false);
		actionGetCurrentTimeServer.viewData = bundleActionSyncData;
		actionGetCurrentTimeServer.sender = this;
		actionGetCurrentTimeServer.userData = e;
		actionGetCurrentTimeServer.action = ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER;
		UserController.getInstance().handleViewEvent(actionGetCurrentTimeServer);
	}

	/**
	 * Orders with state "0", "1", "3" or "4" count as failed: states "2" and "4" give one failed
	 * order and set the flag. With none, the flag depends on the returned order count.
	 */
	public void sendBroadcaseNotifyOrder(NotifyOrderDTO notifyOrderDTO) {
		if (notifyOrderDTO != null) {
			List<String> listOrderId = new ArrayList<String>();
			int size = notifyOrderDTO.listOrderInLog.size();
			for (int i = 0; i < size; i++) {
				if ("0".equals(notifyOrderDTO.listOrderInLog.get(i).state) || "1".equals(notifyOrderDTO.listOrderInLog.get(i).state) ||
						"3".equals(notifyOrderDTO.listOrderInLog.get(i).state) ||
						"4".equals(notifyOrderDTO.listOrderInLog.get(i).state)) {
					listOrderId.add(notifyOrderDTO.listOrderInLog.get(i).tableId);
				}
			}
			boolean hasOrderFail = false;
			if (listOrderId.size() > 0) {
				hasOrderFail = true;
			} else {
				hasOrderFail = notifyOrderDTO.numOrderReturnNPP > 0;
			}
			GlobalInfo.getInstance().getNotifyOrderReturnInfo().hasOrderFail = hasOrderFail;
			// All screens update their warning icon from the flag in the NOTIFY_ORDER_STATE
			// branch.
			sendBroadcast(ActionEventConstant.NOTIFY_ORDER_STATE, new Bundle());
		}
	}

	@Override
	public void onClick(View v) {
		// The close button belongs to the reminder dialog built by showNoSuccessOrderDialog.
		if (v.getId() == R.id.btClose) {
			if (alertRemindDialog != null && alertRemindDialog.isShowing()) {
				alertRemindDialog.dismiss();
			}
		} else if (v == tvTitle) {
			// click vao title khong xu ly
		} else if (v == btPass) {
			// Closing the product detail also hides the equipment menu.
			if (alertProductDetail != null) {
				alertProductDetail.dismiss();
				showMenuEquip(false);
			}
		} else if (v == tvStatus) {
			ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
			// The draft order opens with hasRemainProduct true when the current screen is the
			// remaining product view.
			boolean hasRemainProduct = GlobalUtil.getTag(RemainProductView.class).equals(GlobalInfo.getInstance().getCurrentTag());
			gotoViewOrder(draftOrderId, actionLog.aCustomer, hasRemainProduct);
		}
	}

	/**
	 * Opens the order screen in state 3 for the given order and customer, with all fields taken
	 * from the customer record.
	 */
	private void gotoViewOrder(String orderId, CustomerDTO cus, boolean isLoad) {
		ActionEvent action = new ActionEvent();
		action.sender = this;
		Bundle data = new Bundle();
		data.putString("orderId", orderId);
		data.putString("cusID", String.valueOf(cus.customerId));
		data.putString("cusCode", cus.customerCode);
		data.putString("customer add", cus.address);
		data.putString("cusName", cus.getCustomerName());
		data.putInt("cusTypeID", cus.getCustomerTypeId());
		data.putBoolean("hasRemainProduct", isLoad);
		data.putInt("state", 3);
		action.viewData = data;
		action.action = ActionEventConstant.GO_TO_ORDER_VIEW;
		SaleController.getInstance().handleSwitchFragment(action);
	}

	/**
	 * Switches to the change password screen through UserController.
	 */
	private void gotoChangePassView() {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = new Bundle();
		e.action = ActionEventConstant.CHANGE_PASS;
		UserController.getInstance().handleSwitchFragment(e);
	}

	/**********************************************
	 * MNG REQUEST
	 **********************************************/

	public void addProcessingRequest(HTTPRequest req, boolean isBlock) {
		// Requests are kept in two lists so a progress dialog cancel can abort only the blocking
		// ones.
		if (isBlock) {
			blockReqs.add(req);
		} else {
			unblockReqs.add(req);
		}
	}

	/**
	 * Aborts and forgets every tracked request of both kinds.
	 */
	public void removeAllProcessingRequest() {
		cancelRequest(blockReqs);
		cancelRequest(unblockReqs);
	}

	public void removeProcessingRequest(HTTPRequest req, boolean isBlock) {
		if (isBlock) {
			cancelRequest(blockReqs, req);
		} else {
			cancelRequest(unblockReqs, req);
		}
	}

	/**
	 * Each request is marked not alive before the list is cleared.
	 */
	private void cancelRequest(ArrayList<HTTPRequest> arrReq) {
		for (int i = 0, size = arrReq.size(); i < size; i++) {
			HTTPRequest req = arrReq.get(i);
			req.setAlive(false);
		}
		arrReq.clear();
	}

	/**
	 * Matches by identity and stops at the first match; a request not in the list is left alive.
	 */
	private void cancelRequest(ArrayList<HTTPRequest> arrReq, HTTPRequest req) {
		for (int i = 0, size = arrReq.size(); i < size; i++) {
			if (arrReq.get(i) == req) {
				arrReq.remove(i);
				req.setAlive(false);
				break;
			}
		}
	}

	/**
	 * Looks only at blocking requests still alive with the given action.
	 */
	public boolean checkExistRequestProcessing(int action) {
		boolean result = false;
		for (int i = 0, size = blockReqs.size(); i < size; i++) {
			HTTPRequest r = blockReqs.get(i);
			if (r.isAlive() && r.getAction() == action) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only cancelling the main progress dialog aborts blocking requests and stops a running
		// sync's next batch.
		if (dialog == progressDlg) {
			cancelRequest(blockReqs);
			isCancelUpdateData = true;
		}
	}

	/****************************************************************
	 *   XU LY THONG BAO
	 ****************************************************************/

	public void handleNotifyInActiveView(int action, Bundle extras) {
		// Nothing happens without a profile; otherwise the device vibrates, plays the notification
		// sound, then passes the action to the status notifier.
		if (GlobalInfo.getInstance().getProfile() != null) {
			vibrate();
			playSound();
			StatusNotificationHandler handler = GlobalInfo.getInstance().getStatusNotifier();
			if (handler != null) {
				handler.handleAction(action, extras, this);
			}
		}
	}

	public void vibrate() {
		try {
			// Any running vibration is cancelled before a new 500 ms one starts; failures are
			// ignored.
			stopVibrating();
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATION_DURATION);
		} catch (Exception ex) {
		}
	}

	protected void stopVibrating() {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	public void playSound() {
		try {
			// Uses the default notification sound; with no default, nothing is played.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (notification != null) {
				stopPlayingSound();
				soundPlayer = new MediaPlayer();
				soundPlayer.setOnCompletionListener(this);
				soundPlayer.setDataSource(this, notification);
				AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				// Plays only when the notification volume is above zero, so a muted device stays
				// silent.
				if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					soundPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					soundPlayer.setLooping(false);
					soundPlayer.prepare();
					soundPlayer.start();
				}
			}
		} catch (Exception ex) {
			// On failure the player is released so no native resources leak.
			if (soundPlayer != null) {
				soundPlayer.release();
				soundPlayer = null;
			}
		}
	}

	protected void stopPlayingSound() {
		// Only a playing player is stopped and released here.
		if (soundPlayer != null && soundPlayer.isPlaying()) {
			soundPlayer.stop();
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished player is released and the field cleared for the next sound.
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		soundPlayer = null;
	}

	/******************************************************************************************************
	 ** CALENDAR DIALOG
	 ******************************************************************************************************
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		// For DATE_DIALOG_ID1 only month or year being zero triggers today's month and year, while
		// the day field is used as stored.
		final Calendar c = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_ID:
			// A zero day or year counts as no date chosen, and today's date is used.
			// Android creates a managed dialog only once per id, so later calls change the date
			// through updateDate.
			if (this.day == 0 || this.year == 0) {
				this.day = c.get(Calendar.DAY_OF_MONTH);
				this.month = c.get(Calendar.MONTH);
				this.year = c.get(Calendar.YEAR);
			}
			datePickerDialog = new DatePickerDialog(this, mDateSetListener, this.year, this.month, this.day);
			return datePickerDialog;
		case DATE_DIALOG_ID1:
			if (this.month == 0 || this.year == 0) {
				this.month = c.get(Calendar.MONTH);
				this.year = c.get(Calendar.YEAR);
			}
			datePickerDialog = new DatePickerDialog(this, mDateSetListener, this.year, this.month, this.day);
			return datePickerDialog;
		case TIME_DIALOG_ID:
			// set time picker as current time
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			// The time dialog opens at the current time in 24-hour format.
			return new TimePickerDialog(this, mTimeSetListener, hour, minute, true);
		}
		return null;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Same choices as the single-argument version, except DATE_DIALOG_ID1 also resets the day
		// to today.
		Calendar c = null;
		switch (id) {
		case DATE_DIALOG_ID:
			if (this.day == 0 || this.year == 0) {
				c = Calendar.getInstance();
				day = c.get(Calendar.DAY_OF_MONTH);
				month = c.get(Calendar.MONTH);
				year = c.get(Calendar.YEAR);
			}
			datePickerDialog = new DatePickerDialog(this, mDateSetListener, this.year, this.month, this.day);
			return datePickerDialog;
		case DATE_DIALOG_ID1:
			if (this.month == 0 || this.year == 0) {
				c = Calendar.getInstance();
				day = c.get(Calendar.DAY_OF_MONTH);
				month = c.get(Calendar.MONTH);
				year = c.get(Calendar.YEAR);
			}
			datePickerDialog = new DatePickerDialog(this, mDateSetListener, this.year, this.month, this.day);
			return datePickerDialog;
		case TIME_DIALOG_ID:
			int hour;
			int minute;
			// A Bundle with hour and minute sets the starting time; without one the current time
			// is used.
			if (bundle != null) {
				hour = bundle.getInt("hour");
				minute = bundle.getInt("minute");
			} else {
				Calendar mCalendar = Calendar.getInstance();
				hour = mCalendar.get(Calendar.HOUR_OF_DAY);
				minute = mCalendar.get(Calendar.MINUTE);
			}
			return new TimePickerDialog(this, mTimeSetListener, hour, minute, true);
		}
		return null;
	}

	/**
	 * Reset lai thong tin thang, nam khi thoat khoi man hinh
	 */
	public void resetDatePickerDialog() {
		// Moves an existing date dialog back to today; the stored day, month and year are left
		// unchanged.
		final Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		if (datePickerDialog != null) {
			datePickerDialog.updateDate(currentYear, currentMonth, currentDay);
		}
	}

	/**
	 * Show date picker dialog voi date
	 * 
	 * @param strDate
	 * @param isSetDefaultDate
	 *            true:set hien thi ngay hien tai; false: ko set
	 */
	public void showDatePickerDialog(String strDate, boolean isSetDefaultDate, DatePickerDialog.OnDateSetListener mDateSetListener) {
		// Stores the caller's callback first so the shared date listener forwards to it.
		this.setDatePopupListener(mDateSetListener);
		if (!StringUtil.isNullOrEmpty(strDate)) {
			String[] arrDate = new String[0];
			// The separator is the first of slash, dash or colon found, checked in that order;
			// parts are read as day, month and year.
			if (strDate.indexOf("/") >= 0) {
				arrDate = strDate.split("/");
			} else if (strDate.indexOf("-") >= 0) {
				arrDate = strDate.split("-");
			} else if (strDate.indexOf(":") >= 0) {
				arrDate = strDate.split(":");
			}
			int d, m, y;
			// Day part 5, month part 3 and year part y give d 5, m 2, year y, because DatePicker
			// months start at zero. Without three parts today is used, and a non-numeric part
			// throws.
			if (arrDate.length == 3) {
				d = Integer.parseInt(arrDate[0].trim());
				m = Integer.parseInt(arrDate[1].trim()) - 1;
				y = Integer.parseInt(arrDate[2].trim());
			} else {
				Calendar mCalendar = Calendar.getInstance();
				y = mCalendar.get(Calendar.YEAR);
				m = mCalendar.get(Calendar.MONTH);
				d = mCalendar.get(Calendar.DAY_OF_MONTH);
			}
			// An existing dialog is updated directly, while the fields seed the first one, since a
			// managed dialog is created only once.
			if (datePickerDialog != null) {
				datePickerDialog.updateDate(y, m, d);
			} else {
				this.day = d;
				this.month = m;
				this.year = y;
			}
		} else if (isSetDefaultDate) {// set lai ngay hien tai
			Calendar mCalendar = Calendar.getInstance();
			this.day = mCalendar.get(Calendar.DAY_OF_MONTH);
			this.month = mCalendar.get(Calendar.MONTH);
			this.year = mCalendar.get(Calendar.YEAR);
			if (datePickerDialog != null) {
				datePickerDialog.updateDate(this.year, this.month, this.day);
			}
		}
		// Always opens DATE_DIALOG_ID, whichever date path ran.
		showDialog(DATE_DIALOG_ID);
	}

	public void showTimePickerDialog(TimePickerDialog.OnTimeSetListener callBack) {
		// Stores the callback for the shared time listener before opening the managed time dialog.
		setTimePopupListener(callBack);
		showDialog(TIME_DIALOG_ID);
	}

	/**
	 * The draft order id comes back as GET_ORDER_DRAFT and is broadcast to all screens.
	 */
	public void getOrderDraft(String cusId) {
		ActionEvent e = new ActionEvent();
		Bundle bundle = new Bundle();
		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		bundle.putString("cusID", cusId);
		e.viewData = bundle;
		e.sender = this;
		e.action = ActionEventConstant.GET_ORDER_DRAFT;
		SaleController.getInstance().handleViewEvent(e);
	}

	public void requestInsertLogKPI(HashMapKPI code, ActionEvent e) {// code nay se map voi code tren server
		// The KPI code's ordinal looks up an action type, and the log is sent only when that type
		// is below the allowed number and client logging is on.
		int typeAction = (Integer) GlobalInfo.getInstance().getHashMapKPI().get(code.ordinal());
		Calendar endTime = Calendar.getInstance();
		if (e.startTimeKPI != null && endTime != null && GlobalInfo.getInstance().getProfile().getUserData().getEnableClientLog() == 1) {
			if (typeAction < GlobalInfo.getInstance().getAllowRequestLogKPINumber()) {
				// Wait time is the event's two start times subtracted; 1500 and 1200 give
				// "WAIT_TIME: 300", and zero adds nothing.
				long waitTime = e.startTimeFromBootActive - e.startTimeFromBoot;
				String callStack = "";
				if (waitTime != 0) {
					callStack = "WAIT_TIME: " + waitTime;
				}
				GlobalUtil.requestInsertLogKPI(code, e.startTimeKPI, endTime, callStack);
			}
		}
	}

	/**
	 * The given start and end times are sent when client logging is on.
	 */
	public void requestInsertLogKPI(HashMapKPI code, Calendar startTimeKpi, Calendar endTimeKpi) {
		if (startTimeKPI != null && endTimeKPI != null && GlobalInfo.getInstance().getProfile().getUserData().getEnableClientLog() == 1) {
			GlobalUtil.requestInsertLogKPI(code, startTimeKpi, endTimeKpi, "");
		}
	}

	public void requestInsertLogKPI(HashMapKPI code) {
		// Uses the activity's own KPI start and end fields.
		requestInsertLogKPI(code, this.startTimeKPI, this.endTimeKPI);
	}

	public void updatePosition(double longtitude, double lattitude, Location loc) {
		// -1 is the cleared-position value that onResume saves; otherwise the profile's position
		// is posted by LogPositionTask.
		if (lattitude == -1) {
			return;
		}
		logCurrentPositionToServer();
	}

	public void sendPositionToServer(StaffPositionLogDTO staffPosition) {
		try {
			// Coordinates of 0 or -1 count as unknown and are not sent.
			if (staffPosition.lat == 0.0 || staffPosition.lat == -1.0 || staffPosition.lng == 0.0 || staffPosition.lng == -1.0) {
				return;
			}
			// Sends the position as an SQL statement in a JSON array with its MD5, a new log id
			// and the device IMEI.
			if (GlobalInfo.isIS_VERSION_SEND_DATA()) {
				String logId = GlobalUtil.generateLogId();
				JSONArray s = new JSONArray();
				s.put(staffPosition.generateCreateSql());
				Vector<Object> viewData = new Vector<Object>();
				viewData.add("listSql");
				viewData.add(s);
				viewData.add("md5Data");
				viewData.add(StringUtil.md5(s.toString()));
				viewData.add("logId");
				viewData.add(logId);
				viewData.add("IMEI");
				viewData.add(GlobalInfo.getInstance().getDeviceIMEI());

				ActionEvent e = new ActionEvent();
				e.action = ActionEventConstant.ACTION_UPDATE_POSITION;
				e.sender = this;
				// The record goes in userData so a failure or non-200 result can keep it through
				// GlobalInfo.addPosition.
				e.userData = staffPosition;
				e.viewData = viewData;
				e.createDate = staffPosition.createDate;
				UserController.getInstance().handleViewEvent(e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Update this position to server
	 */
	public void logCurrentPositionToServer() {
		try {
			// Each call starts a new LogPositionTask with the shop, staff and the profile's last
			// coordinates.
			GPSInfo gpsInfo = GlobalInfo.getInstance().getProfile().getMyGPSInfo();
			if (gpsInfo != null) {
				mAuthTask = new LogPositionTask(
						this,
						GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
						GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
						gpsInfo.getLatitude(), gpsInfo.getLongtitude());
				mAuthTask.execute((Void) null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean isGooglePlayServiceAvailable() {
		// A result code of zero from Google Play services counts as available.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(GlobalInfo.getInstance()) == 0;
	}

	public void processExitApp() {
		// da xoa du lieu cu trong ngay thi thoat luon
		if (GlobalInfo.getInstance().getDmsPrivateSharePreference()
				.getString(DATE_CLEAR_OLD_DATA, "")
				.equals(DateUtils.getCurrentDateTimeWithFormat("yyyy-MM-dd"))) {
			// The cleanup already ran today, so the app finishes at once; otherwise cleanup runs
			// first, and its result also finishes the app.
			sendBroadcast(ActionEventConstant.ACTION_FINISH_APP, new Bundle());
		} else {
			requestDeleteOldLogTable();
		}
	}

	public void requestDeleteOldLogTable() {
		// The old-table cleanup shows a progress dialog and ends in ACTION_DELETE_OLD_LOG_TABLE in
		// either result handler.
		showProgressDialog(StringUtil.getString(R.string.exitting));
		LogFile.logToFile(DateUtils.now() + " || Bat dau thuc hien xoa du lieu cu");
		ActionEvent e = new ActionEvent();
		e.action = ActionEventConstant.ACTION_DELETE_OLD_LOG_TABLE;
		e.viewData = new Bundle();
		e.sender = this;
		UserController.getInstance().handleViewEvent(e);
	}

	public void setIsCanceledUpdateData(boolean isCanceledUpdateData) {
		isCancelUpdateData = isCanceledUpdateData;
	}

	public void sendLogModel(ModelEvent modelEvent) {
		Object viewData = modelEvent.getActionEvent().viewData;
		String params = modelEvent.getParams();
		// bo thong tin dang nhap truoc khi ghi log
		if (modelEvent.getActionEvent().action == ActionEventConstant.ACTION_LOGIN || modelEvent.getActionEvent().action == ActionEventConstant.RE_LOGIN) {
			// The first four elements are removed from the event's own Vector, so the logged event
			// keeps no credentials.
			Vector vector = (Vector) viewData;
			viewData = vector;
			vector.removeElementAt(0);
			vector.removeElementAt(0);
			vector.removeElementAt(0);
			vector.removeElementAt(0);
			try {
				// The user name and password are also dropped from the JSON params; unparsable
				// params are logged unchanged.
				JSONObject object = new JSONObject(params);
				object.remove("userName");
				object.remove("password");
				params = object.toString();
			} catch (JSONException ex) {
			}
		}
		// One server log entry with every field of the event and the model result.
		ServerLogger.sendLog("MESSAGE_ERROR_COMMON",
				String.format("Action: %s || Sender: %s || Controller: %s || LogData: %s || ModelData: %s || Request: %s || Tag: %s || UserData: %s || ViewData: %s || Code: %s || DataText: %s || ModelCode: %s || ModelData: %s || ModelMessage: %s || Param: %s",
						Integer.valueOf(modelEvent.getActionEvent().action), modelEvent.getActionEvent().sender,
						modelEvent.getActionEvent().controller, modelEvent.getActionEvent().logData,
						modelEvent.getActionEvent().modelData, modelEvent.getActionEvent().request,
						Integer.valueOf(modelEvent.getActionEvent().tag), modelEvent.getActionEvent().userData, viewData,
						Integer.valueOf(modelEvent.getCode()), modelEvent.getDataText(),
						Integer.valueOf(modelEvent.getModelCode()), modelEvent.getModelData(), modelEvent.getModelMessage(),
						params), 2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// PriUtils is saved through GlobalInfo before the platform saves the view state; any
			// failure is printed and the rest skipped.
			if (GlobalInfo.getInstance().getPriUtilsInstance() != null) {
				GlobalInfo.getInstance().savePriUtilsInstance();
			}
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			// PriUtils is restored before the platform restores view state.
			GlobalInfo.getInstance().restorePriUtilsInstance();
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the caller's start and end times, only filling staff and position, and passes the DTO
	 * itself as viewData instead of a Bundle.
	 */
	public void requestInsertActionLogWithoutEndTime(ActionLogDTO actionLogDTO) {
		if (!isInsertingActionLogVisit) {
			isInsertingActionLogVisit = true;
			ActionEvent e = new ActionEvent();

			actionLogDTO.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
			actionLogDTO.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			actionLogDTO.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLatitude();
			actionLogDTO.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLastLongtitude();

			MyLog.i("MyLog", "insert action: startTime - endTime : " + actionLogDTO.startTime + " - " + actionLogDTO.endTime);

			e.sender = this;
			e.action = ActionEventConstant.INSERT_ACTION_LOG;

			Bundle b = new Bundle();
			b.putSerializable("data", actionLogDTO);
			e.viewData = actionLogDTO;
			e.isNeedCheckTimeServer = false;
			SaleController.getInstance().handleViewEvent(e);
		}
	}

	public void showKeyboardCustom(int height, int duration) {
		// Opens the custom keyboard over this activity's window at the given height and animation
		// duration.
		showKeyboardCustom(getWindow(), rootView, height, duration);
	}

	public void updateKeyboardParams() {
		// 2: dau thap phan la dau cham
		String dotChar = GlobalInfo.getInstance().getSysDecimalPoint() == 2 ? "." : ",";
		// The decimal character is pushed only when the keyboard exists; showKeyboardCustom calls
		// this right after creating it.
		if (keyboardCustom != null) {
			keyboardCustom.updateDecimalPointChar(dotChar);
		}
	}

	public void hideKeyboardCustom() {
		// Dismisses only a showing keyboard; the popup object is kept for reuse.
		if (keyboardCustom != null && keyboardCustom.isShowing()) {
			keyboardCustom.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void changeLanguage(String lang) {
		// The language is saved before the activity restarts so the new instance picks it up.
		GlobalInfo.getInstance().saveLanguages(lang);
		restartActivity();
	}

	private void restartActivity() {
		try {
			Intent i = getIntent();
			// Starts the same intent again; this instance is not finished here.
			this.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void getAppDefineConstant() {
		// Both requests run without an AsyncTask; their results reach setAppDefineConstant and
		// setShopDefineConstant through handleModelViewEvent.
		handleViewEventWithOutAsyntask(new Bundle(), ActionEventConstant.GET_APPARAM, UserController.getInstance());

		Bundle bundle = new Bundle();
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		// The shop codes asked for are the ones setShopDefineConstant recognizes.
		String[] sysArr = new String[]{"SYS_MODIFY_PRICE", "SYS_SHOW_PRICE", "SYS_MAXDAY_RETURN",
				"SYS_MAXDAY_APPROVE", "SYS_RETURN_DATE", "SYS_NEED_SAVE_REMAIN", "SYS_NEED_TAKE_PHOTO_EQUIPMENT"};
		bundle.putStringArray("params", sysArr);
		handleViewEventWithOutAsyntask(bundle, ActionEventConstant.GET_SHOP_PARAMs, UserController.getInstance());
	}

	protected void handleSwitchFragment(Bundle b, int action, AbstractController abs) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		// A null Bundle becomes an empty one so controllers always get viewData.
		e.viewData = b == null ? new Bundle() : b;
		e.action = action;
		abs.handleSwitchFragment(e);
	}

	protected void handleViewEvent(Bundle b, int action, AbstractController abs) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = b == null ? new Bundle() : b;
		e.action = action;
		abs.handleViewEvent(e);
	}

	protected void handleViewEventWithOutAsyntask(Bundle b, int action, AbstractController abs) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = b == null ? new Bundle() : b;
		e.action = action;
		// isUsingAsyntask false asks the controller to handle the event without an AsyncTask.
		e.isUsingAsyntask = false;
		abs.handleViewEvent(e);
	}

	protected void handleViewEvent(Vector b, int action, AbstractController abs) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = b;
		e.action = action;
		abs.handleViewEvent(e);
	}

	protected void handleViewEvent(Bundle b, int action, AbstractController abs, boolean isNeedCheckTimeServer, boolean isBlockRequest) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = b;
		e.action = action;
		// The Bundle is passed as given here, null included.
		e.isNeedCheckTimeServer = isNeedCheckTimeServer;
		e.isBlockRequest = isBlockRequest;
		abs.handleViewEvent(e);
	}

	protected void handleViewEvent(Vector b, int action, AbstractController abs, boolean isNeedCheckTimeServer, boolean isBlockRequest) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = b;
		e.action = action;
		e.isNeedCheckTimeServer = isNeedCheckTimeServer;
		e.isBlockRequest = isBlockRequest;
		abs.handleViewEvent(e);
	}

	public void getAttendaceTime() {
		// The attendance times come back as GET_ATTENDANCE_TIME_DEFINE.
		Bundle bundle = new Bundle();
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleViewEventWithOutAsyntask(bundle, ActionEventConstant.GET_ATTENDANCE_TIME_DEFINE, UserController.getInstance());
	}

	public void destroyMapGoogle() {
		// Removes the map fragment by its layout id when it is attached.
		MapFragment mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		if (mMapFragment != null) {
			getFragmentManager().beginTransaction().remove(mMapFragment).commit();
		}
	}

	protected void generateOrgTempData() {
		Bundle bundle = new Bundle();
		// Rebuilds organisation data for the inherited staff and shop after a sync.
		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleViewEventWithOutAsyntask(bundle, ActionEventConstant.GET_DATA_FROM_ORG_ACCESS, UserController.getInstance());
	}

	public void setDatePopupListener(DatePickerDialog.OnDateSetListener callback) {
		this.currentDatePopupListener = callback;
	}

	public void setTimePopupListener(TimePickerDialog.OnTimeSetListener callback) {
		this.currentTimePopupListener = callback;
	}

	public Fragment findFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}

	public void showKeyboardCustom(Window window, View rootView) {
		// The custom keyboard opens only when the configuration enables it, at height 400 and
		// duration 200.
		if (GlobalInfo.getInstance().isUsingCustomKeyboard()) {
			showKeyboardCustom(window, rootView, 400, 200);
		}
	}

	public void showKeyboardCustom(Window window, View rootView, int height, int duration) {
		// The keyboard is created once and gets the current decimal point right away.
		if (keyboardCustom == null) {
			keyboardCustom = new KeyboardPopupWindow(this);
			updateKeyboardParams();
		}
		// Showing for a different window dismisses the popup first so it can reopen there.
		if (currentWindow != window && keyboardCustom.isShowing()) {
			keyboardCustom.dismiss();
		}
		currentWindow = window;
		if (keyboardCustom != null && !keyboardCustom.isShowing()) {
			if (rootView != null && !this.isFinishing()) {
				// The system keyboard is hidden first so both never show at once.
				GlobalUtil.forceHideKeyboard(this);
				keyboardCustom.show(window, rootView, height, duration);
			}
		}
	}

	public void showKeyboardCustom(View view) {
		// A null view or an enabled view opens the keyboard; a disabled view does not.
		if (GlobalInfo.getInstance().isUsingCustomKeyboard() && (view == null || view.isEnabled())) {
			showKeyboardCustom(getWindow(), rootView, 300, 200);
		}
	}

	public void requestSynProgrameData(long promotionProgrameId) {
		// Transaction checking stops while a program syncs; the final ACTION_SYN_PROMOTION
		// response or its error restarts it.
		TransactionProcessManager.getInstance().cancelTimer();
		try {
			this.isCancelUpdateData = false;
			Vector<Object> lstParam = new Vector<Object>();
			lstParam.add("promotionProgrameId");
			lstParam.add(Long.toString(promotionProgrameId));
			lstParam.add("inheritId");
			lstParam.add("" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			lstParam.add("shopId");
			lstParam.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());

			ActionEvent e = new ActionEvent();
			e.action = ActionEventConstant.ACTION_SYN_PROMOTION;
			e.isBlockRequest = true;
			e.viewData = lstParam;
			// The program id in userData lets the response remove it from the wrong-program list.
			e.userData = promotionProgrameId;
			e.sender = this;
			SynDataController.getInstance().handleViewEvent(e);
		} catch (Exception ex) {
			MyLog.e("requestSynProgrameData", "fail", ex);
		}
	}

	/**
	 * Vi tri khong dang tin neu trung voi vi tri da biet truoc do
	 */
	private boolean isTrustLocation(Location location) {
		// With mock validation off, every location is trusted; with it on, a null location or one
		// matching a known location exactly is not trusted.
		boolean isTrust = true;
		if (GlobalInfo.getInstance().isVaildateMockLocation()) {
			if (location != null) {
				if (getInstance().getListLastKnowLocation() != null) {
					Iterator<Location> iterator = getInstance().getListLastKnowLocation().iterator();
					while (iterator.hasNext()) {
						Location lastLocation = iterator.next();
						if (lastLocation.getLatitude() == location.getLatitude()
								&& lastLocation.getLongitude() == location.getLongitude()) {
							isTrust = false;
							break;
						}
					}
				}
				MyLog.d("LOG_LBS", "isVaildLocation isVaild: " + isTrust);
			} else {
				isTrust = false;
			}
		}
		return isTrust;
	}

	public static void reloadListKnownLocation() {
		if (ActivityCompat.checkSelfPermission(GlobalInfo.getInstance().getAppContext(),
				"android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(GlobalInfo.getInstance().getAppContext(),
				"android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			// Without fine or coarse location permission, a toast is shown and nothing is
			// reloaded.
			Toast.makeText(GlobalInfo.getInstance().getAppContext().getApplicationContext(),
					R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
			return;
		}
		// Reloads through the singleton, the most recently resumed activity.
		getInstance().reStartLocating();
	}

	/**
	 * Passes radius, intervals and priority from GlobalInfo with the restart flag false;
	 * reStartFusedLocationService differs only in that flag.
	 */
	public void startFusedLocationService() {
		if (isGooglePlayServiceAvailable()) {
			Intent intent = new Intent(GlobalInfo.getInstance(), LocationService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("radiusOfPositionFused", GlobalInfo.getInstance().getRadiusFusedPosition());
			bundle.putInt("fastIntervalFusedPosition", GlobalInfo.getInstance().getFastIntervalFusedPosition());
			bundle.putInt("intervalFusedPosition", GlobalInfo.getInstance().getIntervalFusedPosition());
			bundle.putInt("fusedPostionPriority", GlobalInfo.getInstance().getFusedPositionPriority());
			bundle.putBoolean("fusedPostionRestart", false);
			intent.putExtras(bundle);
			startService(intent);
		}
	}

	public void reStartFusedLocationService() {
		if (isGooglePlayServiceAvailable()) {
			Intent intent = new Intent(GlobalInfo.getInstance(), LocationService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("radiusOfPositionFused", GlobalInfo.getInstance().getRadiusFusedPosition());
			bundle.putInt("fastIntervalFusedPosition", GlobalInfo.getInstance().getFastIntervalFusedPosition());
			bundle.putInt("intervalFusedPosition", GlobalInfo.getInstance().getIntervalFusedPosition());
			bundle.putInt("fusedPostionPriority", GlobalInfo.getInstance().getFusedPositionPriority());
			bundle.putBoolean("fusedPostionRestart", true);
			intent.putExtras(bundle);
			startService(intent);
		}
	}

	public void stopFusedLocationService() {
		// Stops the service through the application context, whichever activity calls it.
		stopService(new Intent(GlobalInfo.getInstance().getAppContext(), LocationService.class));
	}

	private void showGooglePlayServicesError() {
		// Shows a toast with the error text, then the library's own error dialog, replacing any
		// earlier one, and logs the message.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GlobalInfo.getInstance());
		if (resultCode != 0) {
			String message = StringUtil.getString(R.string.TEXT_ACTIVE_GOOGLE_SERVICE_UNSUCCESS) + ": "
					+ GooglePlayServicesUtil.getErrorString(resultCode);
			showToastMessage(message);
			try {
				closeDialog(dialogCheckGooglePlay);
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, -1);
				dialogCheckGooglePlay = errorDialog;
				if (errorDialog != null) {
					showDialog(errorDialog);
				}
				ServerLogger.sendLog(message, 2);
			} catch (Exception ex) {
			}
		}
	}

	public void showDialog(Dialog dialog) {
		// A dialog already showing is dismissed and shown again, so it comes to the front.
		if (dialog != null && !isFinishing()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.show();
		}
	}

	public void reStartLocating() {
		try {
			// The location manager is fetched here; getLastBestLocation depends on it being set.
			closeGPSProgressDialog();
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// thu lay vi tri nhieu lan
			for (int attempt = 0; attempt < 4; attempt++) {
				try {
					// The best location is read four times, and failures are ignored, so the last
					// successful read wins.
					currentBestLocation = getLastBestLocation();
				} catch (Exception ex) {
				}
			}
			if (currentBestLocation != null) {
				List<Location> list = new ArrayList<>();
				list.add(currentBestLocation);
				// The found location becomes the only known location, which isTrustLocation
				// compares against.
				setListLastKnowLocation(list);
				GPSInfo gpsInfo = GlobalInfo.getInstance().getProfile().getMyGPSInfo();
				// A missing GPS info object is created, so the profile always ends up with the new
				// coordinates.
				if (gpsInfo == null) {
					gpsInfo = new GPSInfo();
				}
				gpsInfo.setLattitude(currentBestLocation.getLatitude());
				gpsInfo.setLongtitude(currentBestLocation.getLongitude());
				GlobalInfo.getInstance().getProfile().setMyGPSInfo(gpsInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void reStartLocatingWithWaiting() {
		// Same as reStartLocating; no waiting dialog is shown here.
		reStartLocating();
	}

	public void closeGPSProgressDialog() {
		// closeDialog skips a null or hidden dialog.
		closeDialog(progressDlgGPSLocating);
	}

	public void showGPSProgressDialog() {
		closeGPSProgressDialog();
		// The locating dialog is built once and reused.
		if (progressDlgGPSLocating == null) {
			progressDlgGPSLocating = new ProgressDialog(this);
			progressDlgGPSLocating.setMessage(StringUtil.getString(R.string.TEXT_REQUEST_LOCATING));
			progressDlgGPSLocating.setCancelable(true);
			progressDlgGPSLocating.setCanceledOnTouchOutside(false);
		}
		showDialog(progressDlgGPSLocating);
	}

	public void startActivityForResult(Intent intent, int requestCode, String actionName) {
		try {
			// A missing activity and any other failure each show a named dialog and send a server
			// log.
			GlobalUtil.startActivityForResultFromActivity(this, intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showDialog(StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, actionName));
			ServerLogger.sendLog(actionName + " not found activity " + e.getMessage(), 0);
		} catch (Exception e) {
			showDialog(StringUtil.getString(R.string.TEXT_START_ACTIVITY_FAIL, actionName));
			ServerLogger.sendLog(actionName + " fail " + e.getMessage(), 0);
		}
	}

	public void initBlackListApp() {
		// Rebuilt from scratch each call, so uninstalled apps drop out.
		blackApps.clear();
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		StringBuffer buffer = new StringBuffer();
		ArrayList<String> whiteList = GlobalInfo.getInstance().getWhiteList();
		int whiteListSize = whiteList != null ? whiteList.size() : 0;
		// ung dung launcher mac dinh
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		// The default home app is found so the launcher is never listed.
		ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		String launcherPackage = resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null
				? resolveInfo.activityInfo.packageName : "";
		String packageName = getPackageName();
		for (ApplicationInfo appInfo : installedApplications) {
			// FLAG_SYSTEM is bit value 1, so this test skips system apps.
			if (appInfo != null && appInfo.packageName != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
				boolean isBlackApp = true;
				if (appInfo.packageName.equals(packageName) || appInfo.packageName.equals(launcherPackage)) {
					isBlackApp = false;
				} else {
					// A package on the white list fetched from server parameters is not listed.
					for (int i = 0; i < whiteListSize; i++) {
						if (appInfo.packageName.equals(whiteList.get(i))) {
							isBlackApp = false;
							break;
						}
					}
				}
				if (isBlackApp) {
					blackApps.add(appInfo);
					buffer.append(appInfo.loadLabel(packageManager) + ":" + appInfo.packageName + "\n");
				}
			}
		}
		// The final newline is cut, and the list is sent to the server once, until the first-send
		// flag is reset.
		if (buffer.length() > 1) {
			buffer.setLength(buffer.length() - 1);
			String log = "App Install: " + buffer.toString() + "\n";
			if (!GlobalInfo.getInstance().isFirstTimeSendApp()) {
				ServerLogger.sendLog("AppPrevent", log, true, 2);
				GlobalInfo.getInstance().setFirstTimeSendApp(true);
			}
		}
	}

	public void showDialogAppUninstall(List<ApplicationInfo> listApp) {
		if (listApp != null && !listApp.isEmpty()) {
			// The dialog is built once and reused; it cannot be canceled, so the user must act on
			// the list.
			if (alertBackListAppDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
				blackListView = new BlackListAppView(this, ACTION_SELECTED_APP_DELETE);
				builder.setView(blackListView.viewLayout);
				alertBackListAppDialog = builder.create();
				alertBackListAppDialog.setCancelable(false);
				Window window = alertBackListAppDialog.getWindow();
				window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
				window.setLayout(-2, -2);
				window.setGravity(17);
			}
			// The view is refilled each time, so the dialog shows the current list.
			blackListView.renderLayout(listApp);
			if (!alertBackListAppDialog.isShowing()) {
				alertBackListAppDialog.show();
			}
		} else {
			// An empty list closes an open dialog, which happens once the black-listed apps are
			// gone.
			if (alertBackListAppDialog != null && alertBackListAppDialog.isShowing()) {
				alertBackListAppDialog.dismiss();
			}
		}
	}

	public void closeDialog(Dialog dialog) {
		// Does nothing while the activity is finishing or when the dialog is null or hidden.
		if (!isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void requestAdmin() {
		// Admins are compared by class name, and the prompt opens only when this app's receiver is
		// not active.
		ComponentName adminComponent = new ComponentName(this, DMSDeviceAdminReceiver.class);
		List<ComponentName> activeAdmins = ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).getActiveAdmins();
		boolean isActive = false;
		if (activeAdmins != null && !activeAdmins.isEmpty()) {
			for (ComponentName componentName : activeAdmins) {
				if (componentName != null) {
					MyLog.i("requestAdmin", "componentName.getClassName() " + componentName.getClassName());
					if (adminComponent.getClassName().equals(componentName.getClassName())) {
						isActive = true;
						break;
					}
				}
			}
		}
		if (!isActive) {
			// The explanation text is shown on the system admin screen, and the result returns as
			// ACTION_ACTIVATION_REQUEST_ADMIN handling in onActivityResult.
			Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
			intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
			intent.putExtra("android.app.extra.ADD_EXPLANATION",
					StringUtil.getString(R.string.TEXT_ADMIN_REQUEST_CONTENT));
			GlobalUtil.startActivityForResultFromActivity(this, intent, ACTIVATION_REQUEST_ADMIN);
		}
	}

	public List<Location> getListLastKnowLocation() {
		return listLastKnowLocation;
	}

	public void setListLastKnowLocation(List<Location> listLastKnowLocation) {
		this.listLastKnowLocation = listLastKnowLocation;
	}

	public boolean isFakeGPS() {
		return isFakeGPS;
	}

	public void setFakeGPS(boolean isFakeGPS) {
		this.isFakeGPS = isFakeGPS;
	}

	public Location getLastBestLocation() {
		// Without fine or coarse permission, a toast is shown and null returned; mLocationManager
		// must be set before this runs.
		if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
			return null;
		}
		Location locationGPS = mLocationManager.getLastKnownLocation("gps");
		Location locationNet = mLocationManager.getLastKnownLocation("network");
		String bestProvider = mLocationManager.getBestProvider(new Criteria(), false);
		// Each call asks the best provider for updates every 300000 ms or 10 m into
		// mLocationListener.
		mLocationManager.requestLocationUpdates(bestProvider, 300000L, 10.0F, mLocationListener);
		long gpsLocationTime = locationGPS != null ? locationGPS.getTime() : 0L;
		long netLocationTime = locationNet != null ? locationNet.getTime() : 0L;
		// GPS wins only when strictly newer than network; with equal times or no GPS fix the
		// network fix, possibly null, is returned.
		if (0L < gpsLocationTime - netLocationTime) {
			return locationGPS;
		}
		return locationNet;
	}

	/**
	 * Two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * A new fix is newer or older by more than 10 ms of fix time; within that window, accuracy and
	 * provider decide.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 10L;
		boolean isSignificantlyOlder = timeDelta < -10L;
		boolean isNewer = timeDelta > 0L;
		if (isSignificantlyNewer) {
			return true;
		}
		if (isSignificantlyOlder) {
			return false;
		}
		// A positive delta means the new fix is less accurate; more than 200 counts as much less
		// accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		if (isMoreAccurate) {
			return true;
		}
		if (isNewer && !isLessAccurate) {
			return true;
		}
		// A fix 5 ms newer with accuracy 30 against 20 is less accurate but within 200, so it wins
		// only from the same provider.
		return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}

	void makeUseOfNewLocation(Location location) {
		// Replaces the stored fix only when isBetterLocation prefers the new one.
		if (isBetterLocation(location, currentBestLocation)) {
			currentBestLocation = location;
		}
	}

	public void logMobile(String type, Object note) {
		try {
			int login = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
			// The code sent is the user code with the device id appended, and the time is
			// formatted day first.
			String code = GlobalInfo.getInstance().getProfile().getUserData().getUserCode()
					+ GlobalInfo.getInstance().getProfile().getUserData().getDeviceId();
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String dateTime = sdf.format(c.getTime());
			logTask = new LogMobileTask(this, login, code, type, dateTime, StringUtil.toString(note));
			logTask.execute((Void) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readAttendaceTime(List<ShopParamDTO> mapShopParam) {
	}

	public void initFilterGlobal() {
	}

	protected void onClickSearchMenu() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Posts one mobile log record straight to the API with Apache HttpClient, outside the
	 * controller path; the result is not used afterwards.
	 */
	public class LogMobileTask extends AsyncTask<Void, Void, Boolean> {

		private final int staffId;
		private final String staffCode;
		private final String logType;
		private final String createDate;
		private final String note;
		private final Activity parent;

		/**
		 * The parent activity is stored but not read by the task.
		 */
		LogMobileTask(Activity parent, int staffId, String staffCode, String type, String createDate, String note) {
			this.staffId = staffId;
			this.staffCode = staffCode;
			this.logType = type;
			this.createDate = createDate;
			this.note = note;
			this.parent = parent;
		}

		/**
		 * Chuoi JSON da escape (kem dau nhay)
		 */
		private String toJsonString(String value) {
			// Gson quotes and escapes the value, so a quote or backslash inside it cannot break
			// the request JSON; null becomes the text "null".
			return new Gson().toJson(String.valueOf(value));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(url);
				// The staff id is placed as a quoted number, while the other fields use the
				// escaped strings.
				String json = "{" +
						"\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.log_mobile\", " +
						"\"PARAMS\": [" +
						"{" +
						"\"p1\":\"" + staffId + "\"," +
						"\"p2\":" + toJsonString(staffCode) + "," +
						"\"p3\":" + toJsonString(logType) + "," +
						"\"p4\":" + toJsonString(createDate) + "," +
						"\"p5\":" + toJsonString(note) +
						"}" +
						"]" +
						"}";
				request.setEntity(new ByteArrayEntity(
						json.getBytes("UTF-8")));
				HttpResponse response = client.execute(request);
				StringBuilder sb = new StringBuilder();
				// Success needs status 200 and a body that Gson turns into a non-null
				// MessageResult; any exception gives false.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner sc = new Scanner(is);
					while (sc.hasNext()) {
						sb.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult result = new Gson().fromJson(sb.toString(),
							MessageResult.class);
					if (result == null) {
						return false;
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Posts the staff id and coordinates straight to the API; the shop id is stored but not sent.
	 */
	public class LogPositionTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final double lat;
		private final double lng;
		private final GlobalBaseActivity parent;

		LogPositionTask(GlobalBaseActivity parent, long shopId, long staffId, double lat, double lng) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.lat = lat;
			this.lng = lng;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutSocket = Constants.TIMEOUT_TIME;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(url);
				// The coordinates are written with Java's double-to-text form inside quotes.
				String json = "{" +
								"\"MESSAGE\":\"DMS.PKG_SYNC_IOS.log_position\", " +
								"\"PARAMS\": [" +
									"{" +
										"\"p1\":\"" + staffId + "\"," +
										"\"p2\":\"" + lat + "\"," +
										"\"p3\":\"" + lng + "\"" +
									"}" +
								"]" +
							  "}";
				request.setEntity(new ByteArrayEntity(
						json.getBytes("UTF-8")));
				HttpResponse response = client.execute(request);
				StringBuilder sb = new StringBuilder();
				// Success follows the same rule as LogMobileTask.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Scanner sc = new Scanner(is);
					while (sc.hasNext()) {
						sb.append(sc.nextLine());
					}
					is.close();
					sc.close();
					MessageResult result = new Gson().fromJson(sb.toString(),
							MessageResult.class);
					if (result == null) {
						return false;
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Pairs a menu action code with a PriForm.
	 */
	public class MenuTab {
		public int action;
		public PriHashMap.PriForm form;

		public MenuTab(int action, PriHashMap.PriForm form) {
			this.action = action;
			this.form = form;
		}
	}
}
