/*
 * Runs the login screen and the login flow that follows it. onCreate starts three HTTP posts: two
 * read the API and upload URLs into ServerPath, and one reads the newest app version. It then
 * builds the form. Pressing the login button validates input and GPS, and UserLoginTask posts the
 * credentials. That fills the shared userDTO and chains MenuListTask, then
 * continueAfterLoginSuccess, settingLocation and goToMainView, whose StaffNotificationListTask
 * picks the next screen. Controller replies come through handleModelViewEvent and
 * handleErrorModelViewEvent, and dialog choices come back through onEvent keyed by the integer
 * codes below. Database and sync progress is kept in private preferences under keys prefixed by
 * getAddRoleShopUser, so each role and shop pair keeps its own state.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.commonsware.cwac.cache.HashMapManager;
import com.commonsware.cwac.cache.MemoryUtils;
import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SynDataController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.DBVersionDTO;
import com.seldatix.dmshyperion.dmscore.dto.GPSInfo;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.RoleUserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.entities.MenuListEntities;
import com.seldatix.dmshyperion.dmscore.dto.syndata.SynDataDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.LanguagesDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.StaffNotificationListDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPClient;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.DownloadFile;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.LogFile;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.locating.PositionManager;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerLanguagesAdapter;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Acts as both the click listener for the login button and the selection listener for the language
 * spinner, so one instance handles both kinds of input.
 */
public class LoginView extends GlobalBaseActivity implements View.OnClickListener , AdapterView.OnItemSelectedListener {
	/**
	 * Event code handed to DialogChangePasswordView; onEvent receives it with a Vector holding the
	 * old and new passwords.
	 */
	private static final int ACTION_CHANGE_PASS = 5;
	/**
	 * Positive-button code of the dialog shown after a password change succeeds; onEvent refills
	 * the password box and replays the login click.
	 */
	private static final int ACTION_LOGIN_WITH_NEW_PASS = 6;
	/**
	 * Preference key written with the user name once StaffNotificationListTask has chosen the next
	 * screen.
	 */
	public static final String CHECK_USER_NAME = "com.seldatix.check.username";
	/**
	 * CONFIRM_OK and CONFIRM_CANCEL are the two button codes of the high-accuracy location prompt
	 * in settingLocation.
	 */
	public static final int CONFIRM_CANCEL_SETTING_LOCATION = 11;
	public static final int CONFIRM_OK_SETTING_LOCATION = 10;
	/**
	 * Used by CheckVersionTask for its accept button; onEvent opens the store page and then closes
	 * the task.
	 */
	public static final int CONFIRM_UPDATE_APP_VERSION = 12;
	public static final String DMS_LAST_LOGIN_ONLINE = "com.seldatix.vinamilk.lastLoginOnline";
	public static final String DMS_LAST_LOGIN_ONLINE_FROM_BOOT = "com.seldatix.vinamilk.lastLoginOnlineSinceBoot";
	public static final String DMS_LAST_RIGHT_TIME = "com.seldatix.vinamilk.lastRightTime";
	public static final String DMS_OLD_VERSION = "com.seldatix.vinamilk.oldVersion";
	public static final String LAST_LOG_ID = "com.seldatix.vinamilk.lastLogId";
	public static final String MAX_LAST_LOG_ID = "com.seldatix.vinamilk.maxDBLogId";
	public static final String PREFS_PRIVATE = "com.seldatix.vinamilk";
	/**
	 * The values 1 to 4 match the typeProccess cases in DownloadNativeLibTask.onPostExecute: 1
	 * online login, 2 update failed, 3 offline login and 4 update needed.
	 */
	private static final int PROCCESS_LOGIN_OFFLINE = 3;
	private static final int PROCCESS_LOGIN_ONLINE = 1;
	private static final int PROCCESS_NEED_UPDATE_VERSION = 4;
	private static final int PROCCESS_UPDATE_VERSION_FAIL = 2;
	/**
	 * Request code for the location settings screen; onActivityResult uses it to run
	 * settingLocation again.
	 */
	public static final int SETTING_LOCATION = 1;
	public static final String VNM_ALLOW_OFFLINE_MODE = "com.seldatix.vinamilk.allowConnectionOffline";
	public static final String VNM_CHANEL_OBJECT_TYPE = "com.seldatix.vinamilk.chanelObjectType";
	public static final String VNM_CHANEL_TYPE = "com.seldatix.vinamilk.chanelType";
	public static final String VNM_DISPLAY_NAME = "com.seldatix.vinamilk.displayname";
	public static final String VNM_IGNORE_MSG_TAKE_PICTURE_DP = "com.seldatix.vinamilk.ignoreTakePicture";
	public static final String VNM_INHERIT_ID = "com.seldatix.vinamilk.inheritId";
	public static final String VNM_LAST_SHOP_LOGIN = "com.seldatix.vinamilk.lastShopLogin";
	public static final String VNM_MD5_CHECKSUM_DB = "com.seldatix.vinamilk.md5ChecksumDB";
	/**
	 * VNM_PASSWORD and VNM_PASSWORD_RAW hold the same key string, so both address a single
	 * preference entry.
	 */
	public static final String VNM_PASSWORD = "com.seldatix.vinamilk.password";
	public static final String VNM_PASSWORD_RAW = "com.seldatix.vinamilk.password";
	public static final String VNM_PAY_RECEIVED_NUMBER = "com.seldatix.vinamilk.payReceivedNumber";
	public static final String VNM_ROLE_ID = "com.seldatix.vinamilk.roleId";
	public static final String VNM_SALE_TYPE_CODE = "com.seldatix.vinamilk.saleTypeCode";
	public static final String VNM_SERVER_DATE_SYNDATA = "com.seldatix.vinamilk.serverdateSynData";
	public static final String VNM_SHOP_CODE = "com.seldatix.vinamilk.shopCode";
	public static final String VNM_SHOP_ID = "com.seldatix.vinamilk.shopId";
	public static final String VNM_SHOP_ID_PROFILE = "com.seldatix.vinamilk.shopIdProfile";
	public static final String VNM_SHOP_LAT = "com.seldatix.vinamilk.shopLat";
	public static final String VNM_SHOP_LNG = "com.seldatix.vinamilk.shopLng";
	public static final String VNM_STAFF_CODE = "com.seldatix.vinamilk.staffCode";
	public static final String VNM_STAFF_ID = "com.seldatix.vinamilk.staffId";
	public static final String VNM_STAFF_OWNER_ID = "com.seldatix.vinamilk.staffOwnerId";
	public static final String VNM_STAFF_TYPE_ID = "staff_type_id";
	public static final String VNM_STAFF_TYPE_NAME = "com.seldatix.vinamilk.staffTypeName";
	/**
	 * Always stored behind the role and shop prefix. The stored value is either UPDATE_TO_DATE or
	 * CONTINUE, and checkDBUpdateToDate reads it back.
	 */
	private static final String VNM_STATUS_DOWNLOAD_DB = "com.seldatix.vinamilk.statusdb";
	public static final String VNM_SV_DATE = "com.seldatix.vinamilk.getdate";
	public static final String VNM_USER_AUTH_DATA = "com.seldatix.vinamilk.auth";
	public static final String VNM_USER_NAME = "com.seldatix.vinamilk.username";
	public static final String VNM_VER_DB = "com.seldatix.vinamilk.verdb";

	/**
	 * Dialog and event codes that come back through onEvent. Each switch case there must match
	 * exactly one of these values.
	 */
	private final int ACTION_UPDATE_VERSION_SUCCESS = 1;
	private final int ACTION_UPDATE_VERSION_FAIL = 2;
	private final int ACTION_DOWNLOAD_DB_OK = 3;
	private final int ACTION_DOWNLOAD_DB_CANCEL = 4;
	private final int ACTION_UPDATE_DB_OK = 101;
	private final int ACTION_UPDATE_DB_CANCEL = 102;
	private final int ACTION_RE_DOWNLOAD_DB_OK = 103;
	private final int ACTION_RE_DOWNLOAD_DB_CANCEL = 104;
	private final int ACTION_CANCEL_LOGIN_OK = 105;
	private final int ACTION_SELECTED_SHOP_MANAGE = 106;
	private final int ACTION_SELECTED_ROLE_MANAGE = 107;

	/**
	 * Form fields. saveUserInfo, loginOffline, changePass and checkCodeAllowLoginOffline read
	 * their text directly rather than a cached copy.
	 */
	EditText edUserName, edPassword;
	Button btLogin;
	private CheckBox cbAllowOffline;
	private UserLoginTask mUserLoginTask;
	private ServerApiTask serverApiTask;
	private ServerApiUploadTask serverApiUploadTask;
	private CheckVersionTask checkVersionTask;
	
	
	/**
	 * Timeout in milliseconds for StaffNotificationListTask; the other HTTP tasks here use
	 * Constants.TIMEOUT_TIME or DisplayListActivity.TIMEOUT_TIME.
	 */
	public static int TIMEOUT_TIME = 30000;
	/**
	 * Shared login result. UserLoginTask creates it on its background thread, loginOffline
	 * rebuilds it from preferences, and the role and shop steps then edit it on the UI thread.
	 */
	private UserDTO userDTO;
	private Calendar endTimeLoginKPI;
	private Calendar startTimeLoginKPI;
	
	/**
	 * Preference flag set true when the server demands a password reset; executeLoginOffline
	 * refuses offline entry while it is set.
	 */
	private static final String VNM_NEED_CHANGE_PASS= "need_change_pass";
	String passMD5;
	/**
	 * Kept after the change-password dialog so ACTION_LOGIN_WITH_NEW_PASS can put the new password
	 * into the form before logging in again.
	 */
	private String passNew;
	private Spinner spLanguages; 
	
	/**
	 * Set when renderLanguagesSpinner selects the saved language, so the onItemSelected call that
	 * follows is swallowed instead of saving and restarting the activity.
	 */
	private boolean isSelectedLanguages; 
	
	/**
	 * Decides whether the shop selection step continues with executeLoginOffline or with
	 * continueAfterLoginSuccess.
	 */
	boolean isLoginOffline = false;

	/**
	 * Last log id recorded when the database link arrives. It is the baseline for the sync
	 * percentage, so progress counts from the download point and not from zero.
	 */
	long beginLogId;
	/**
	 * True once a sync batch has been requested; onCancel then treats a cancel as a request to
	 * stop syncing.
	 */
	private boolean isRequestSynData = false;
	int percentSynData = 0;
	/**
	 * Result of GlobalUtil.checkExistsDataBase in executeLoginOffline. 0 means no database, 1
	 * sends the file through CipherTask, and any other value goes straight to the offline checks.
	 */
	private int stateExistsDB = 0;
	/**
	 * Guard so a second native-library download is not started while one is running.
	 */
	public boolean isDownloadNativeLibs = false;
	/**
	 * Filled on a background thread by parseFromMessageVersion and read by
	 * CheckVersionTask.onPostExecute. Both stay 0 when the version call fails.
	 */
	public int appVersion = 0;
	public int isForceUpdate = 0;
	private StaffNotificationListTask mStaffNotificationListTask = null;
	private StaffNotificationListDTO staffNotificationListDTO = null;

	/**
	 * Reads the first result set of the version reply. Each row overwrites both fields, so the
	 * last row wins: rows with CURRENT_VERSION 10 then 12 leave appVersion at 12. Parse errors are
	 * printed and leave the earlier values in place.
	 */
	public void parseFromMessageVersion(MessageResult msg) {
		try {
			List<DataResult> listData = msg.getData();

			if(listData != null && listData.size() != 0){
				DataResult data = listData.get(0);
				List<List<Object>> listRowData = data.getResultData();
				if(listRowData != null && listRowData.size() != 0){
					for (int row = 0; row < listRowData.size(); row++) {	
						appVersion= StringUtil.parseInt(data.getValByColName(row , "CURRENT_VERSION"));
						isForceUpdate= StringUtil.parseInt(data.getValByColName(row , "FORCE_DOWNLOAD"));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Copies the SERVER_API column into the static ServerPath.API_URL, which the version, login,
	 * menu and notification tasks post to. With several rows the last one wins.
	 */
	public void parseFromMessageServerApi(MessageResult msg) {
		try {
			List<DataResult> listData = msg.getData();

			if(listData != null && listData.size() != 0){	
				DataResult data = listData.get(0);
				List<List<Object>> listRowData = data.getResultData();
				if(listRowData != null && listRowData.size() != 0){
					for (int row = 0; row < listRowData.size(); row++) {

						ServerPath.API_URL = data.getValByColName(row , "SERVER_API");

					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same shape as parseFromMessageServerApi but writes ServerPath.UPLOAD_URL; its request asks
	 * for the upload entry instead of the main API entry.
	 */
	public void parseFromMessageServerApiUpload(MessageResult msg) {
		try {
			
			List<DataResult> listData = msg.getData();

			if(listData != null && listData.size() != 0){	
				DataResult data = listData.get(0);
				List<List<Object>> listRowData = data.getResultData();
				if(listRowData != null && listRowData.size() != 0){
					for (int row = 0; row < listRowData.size(); row++) {

						ServerPath.UPLOAD_URL = data.getValByColName(row , "SERVER_API");

					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Bootstrap call to a fixed endpoint. Its only effect is the write to ServerPath.API_URL made
	 * while parsing, which is why the post-execute hook is empty.
	 */
	public class ServerApiTask extends AsyncTask<Void, Void, Boolean> {

		private final LoginView parent;


		ServerApiTask(LoginView parent) {

			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = "http://api.example:8580/webresources/ios";


				// Socket and connect timeouts share one value, so a dead host fails after at most
				// that long for each phase.
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost method = new HttpPost(url);

				// The JSON body names a server procedure and passes the package identifier as p1.
				// The reply is a MessageResult whose first result set carries SERVER_API.
				String paramsRequest = "{\"MESSAGE\":\"DMS.pkg_api.server_api\", \"PARAMS\": [{\"p1\":\"com.seldatix.dms\"}]}";
				method.setEntity(new ByteArrayEntity(paramsRequest.getBytes("UTF-8")));

				HttpResponse response = httpclient.execute(method);

				String line = "";
				StringBuilder total = new StringBuilder();

				if (response != null) {
					// Only an HTTP 200 reply is parsed; any other status, or a null response,
					// falls through to the final return of false.
					if(response.getStatusLine().getStatusCode() == 200){

						InputStream serverResponse = response.getEntity().getContent();

						// Lines are joined without separators. That is harmless for JSON but drops
						// line breaks inside string values.
						Scanner s = new Scanner(serverResponse);
						while (s.hasNext()) {
							line = s.nextLine();
							total.append(line);
						}

						serverResponse.close();
						s.close();

						Gson gson = new Gson();
						// Gson returns null for empty input, which is reported as failure instead
						// of parsing an empty reply.
						MessageResult messageResult = gson.fromJson(total.toString(), MessageResult.class);
						//					load data
						if (messageResult != null) {
							parseFromMessageServerApi(messageResult);
						}else {
							return false;
						}

						return true;
					}
				}

			} catch (Exception e) {
				// Network and parse errors are only printed; the task then returns false and
				// nothing is shown to the user.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Boolean success) {

		}
	}
	/**
	 * Twin of ServerApiTask that requests the upload entry and stores it in ServerPath.UPLOAD_URL.
	 * Its completion hooks are likewise empty.
	 */
	public class ServerApiUploadTask extends AsyncTask<Void, Void, Boolean> {

		private final LoginView parent;


		ServerApiUploadTask(LoginView parent) {

			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = "http://api.example:8580/webresources/ios";


				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost method = new HttpPost(url);

				// Same procedure as the API lookup; only the p1 identifier differs, which selects
				// the upload server row.
				String paramsRequest = "{\"MESSAGE\":\"DMS.pkg_api.server_api\", \"PARAMS\": [{\"p1\":\"com.seldatix.dms_upload\"}]}";
				method.setEntity(new ByteArrayEntity(paramsRequest.getBytes("UTF-8")));

				HttpResponse response = httpclient.execute(method);

				String line = "";
				StringBuilder total = new StringBuilder();

				if (response != null) {
					if(response.getStatusLine().getStatusCode() == 200){

						InputStream serverResponse = response.getEntity().getContent();

						Scanner s = new Scanner(serverResponse);
						while (s.hasNext()) {
							line = s.nextLine();
							total.append(line);
						}

						serverResponse.close();
						s.close();

						Gson gson = new Gson();
						MessageResult messageResult = gson.fromJson(total.toString(), MessageResult.class);
						//					load data
						if (messageResult != null) {
							parseFromMessageServerApiUpload(messageResult);
						}else {
							return false;
						}

						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Boolean success) {

		}
	}
	/**
	 * Reads the newest published version code and whether it is mandatory. It posts to
	 * ServerPath.API_URL, which AsyncTask's default serial executor lets ServerApiTask set first,
	 * because the three tasks run one after another.
	 */
	public class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {

		private final LoginView parent;


		CheckVersionTask(LoginView parent) {

			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;


				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost method = new HttpPost(url);

				// The p1 value is fixed; the reply rows carry CURRENT_VERSION and FORCE_DOWNLOAD.
				String paramsRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.rpt_app_version\", \"PARAMS\": [{\"p1\":\"1\"}]}";
				method.setEntity(new ByteArrayEntity(paramsRequest.getBytes("UTF-8")));

				HttpResponse response = httpclient.execute(method);

				String line = "";
				StringBuilder total = new StringBuilder();

				if (response != null) {
					if(response.getStatusLine().getStatusCode() == 200){

						InputStream serverResponse = response.getEntity().getContent();

						Scanner s = new Scanner(serverResponse);
						while (s.hasNext()) {
							line = s.nextLine();
							total.append(line);
						}

						serverResponse.close();
						s.close();

						Gson gson = new Gson();
						MessageResult messageResult = gson.fromJson(total.toString(), MessageResult.class);
						//					load data
						if (messageResult != null) {
							parseFromMessageVersion(messageResult);
						}else {
							return false;
						}

						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Prompts only when the installed version code is lower than appVersion. For example,
		 * installed 40 and server 41 with FORCE_DOWNLOAD 1 shows a dialog with only the accept
		 * button. With 0 it also offers a deny button, and any other value shows nothing.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {

			try {			
				if (success) {
					if(GlobalUtil.getAppVersionCode() < appVersion ) {
						if(isForceUpdate == 1) {
							// Both dialogs send CONFIRM_UPDATE_APP_VERSION on accept; -1 is the
							// deny code, which onEvent passes to the base class.
							GlobalUtil.showDialogConfirm(parent, "Ứng dụng cần cập nhật phiên bản mới", "Đồng ý", CONFIRM_UPDATE_APP_VERSION, "", -1, null);
						}else if (isForceUpdate == 0) {
							GlobalUtil.showDialogConfirm(parent, "Ứng dụng cần cập nhật phiên bản mới", "Đồng ý", CONFIRM_UPDATE_APP_VERSION, "Từ chối", -1, null);
						}
					}
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}



	}

	/**
	 * Kept so showDialogChangePass can close an earlier instance and the CHANGE_PASS success path
	 * can close it.
	 */
	private AlertDialog alertChangePassDialog;
	/**
	 * True from requestLogin until a login reply or error arrives; onCancel uses it to reopen the
	 * progress dialog instead of abandoning the attempt.
	 */
	private boolean isRequestLogin = false;

	/**
	 * Set by UserLoginTask once the credentials are accepted.
	 */
	protected MenuListTask mMenuListTask = null;

	/**
	 * The three lookup tasks start before the brought-to-front check, so they run even when the
	 * activity returns early without inflating the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			serverApiTask = new ServerApiTask(this);
			serverApiTask.execute((Void) null);

			serverApiUploadTask = new ServerApiUploadTask(this);
			serverApiUploadTask.execute((Void) null);

			checkVersionTask = new CheckVersionTask(this);
			checkVersionTask.execute((Void) null);

			Intent intent = getIntent();
			// Reached when an existing instance is only brought to the front; the early return
			// skips view setup, so the fields below stay unbound in that case.
			if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				return;
			}
			setContentView(R.layout.layout_login);
			
			setTitleName(StringUtil.getString(R.string.app_name));
	
			llMenu = (LinearLayout)findViewById(R.id.llMenu);
			rlMain = (RelativeLayout) findViewById(R.id.rlMain);
			spLanguages = (Spinner)findViewById(R.id.spLanguages);
			ArrayList<LanguagesDTO> listLanguage = GlobalInfo.getInstance().getListLanguage();
			SpinnerLanguagesAdapter spinnerLanguagesAdapter = new SpinnerLanguagesAdapter(this,
					android.R.layout.simple_spinner_item,listLanguage);
			// The listener is attached before renderLanguagesSpinner, so the selection it makes
			// reaches onItemSelected, where the isSelectedLanguages flag swallows it.
			spLanguages.setAdapter(spinnerLanguagesAdapter);
			spLanguages.setOnItemSelectedListener(this);
			renderLanguagesSpinner();
			
			btLogin = (Button) findViewById(R.id.btLogin);
			btLogin.setOnClickListener(this);
			edUserName = (EditText) findViewById(R.id.edUserName);
			edPassword = (EditText) findViewById(R.id.edPassword);

			cbAllowOffline = (CheckBox)findViewById(R.id.cbOffline);

			// Both inputs are capped at 50 characters.
			GlobalUtil.setEditTextMaxLength(edUserName, 50);
			GlobalUtil.setEditTextMaxLength(edPassword, 50);
			
			edUserName.setText("");
			edPassword.setText("");
			
			TextView tvTitleMenu = (TextView) findViewById(R.id.tvTitleMenu);
			ImageView ivLeftIcon = (ImageView) llShowHideMenu.findViewById(R.id.ivLeftIcon);
	
			tvTitleMenu.setVisibility(View.GONE);
			ivLeftIcon.setVisibility(View.GONE);
			// init needs edUserName, edPassword and llMenu already bound, so it must stay after
			// the findViewById calls.
			init();
	
			// Any touch on the root layout hides the soft keyboard. Returning false lets child
			// views still get the touch.
			rlMain.setOnTouchListener(new View.OnTouchListener() {
				// an ban phim khi cham vao man hinh
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					GlobalUtil.forceHideKeyboard(LoginView.this);
					return false;
				}
			});
			
	
			GlobalInfo.getInstance().resetHashMapKPI();
	
	//		kiem tra full dung luong
			double fullDisk = 500;
			if (ExternalStorage.megabytesAvailableOnDisk() < fullDisk) {
				showDialog(StringUtil.getString(R.string.ERR_FULL_DISK));
			}
			
			// Position updates are stopped on the login screen; checkAndStartPosition and
			// checkShopAndStartPosition start them again after login.
			PositionManager.getInstance().stop();
			GlobalInfo.getInstance().setFirstTimeSendApp(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Prepares the form from saved preferences and stores the database and app version strings in
	 * the profile, because requestLogin later sends them.
	 */
	private void init() {
		// A time-to-live of zero turns off JVM DNS caching for both resolved and failed lookups,
		// so a change of server address is picked up at once.
		System.setProperty("networkaddress.cache.ttl", "0");
		System.setProperty("networkaddress.cache.negative.ttl", "0");
		SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
		// Defaults to "0.0.0" when no database version has been saved yet.
		String versionDB = sharedPreferences.getString(LoginView.VNM_VER_DB, "0.0.0");
		String username = sharedPreferences.getString(LoginView.VNM_USER_NAME, "");

		passMD5 = sharedPreferences.getString(LoginView.VNM_PASSWORD, "");
		String passwordMD5 = sharedPreferences.getString(LoginView.VNM_PASSWORD, "");
		
		
		// With a saved user name the field is prefilled and only the password must be typed; the
		// password box is cleared either way.
		if (!StringUtil.isNullOrEmpty(username)) {
			edUserName.setText(username);
			edPassword.setText("");
			edUserName.requestFocus();
		}else {
			edUserName.setEnabled(true);

			edUserName.requestFocus();
		}
		MyLog.i("Login", "Init get ver DB: "+versionDB);
		GlobalInfo.getInstance().getProfile().setVersionDB(versionDB);
		// Fixes the side menu width at 50 dp and lets its height wrap.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				GlobalUtil.dip2Pixel(50), RelativeLayout.LayoutParams.WRAP_CONTENT);
		llMenu.setLayoutParams(params);
		String versionApp = "";
		// A failed package lookup leaves versionApp unset in the profile and is only logged.
		try {
			versionApp = (this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName);
			
			GlobalInfo.getInstance().getProfile().setVersionApp(versionApp);
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
		
		DateUtils.convertDateTimeWithFormat(apkUpdateTime(),"dd/MM/yyy HH:mm");
	}

	/**
	 * Opens the store page for a fixed package through a market: URI. If no app handles the
	 * intent, the exception is printed and nothing else happens.
	 */
	private void checkVersion() {
        try
        {
        	 final String appPackageName = "com.seldatix.dms";
             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch(Exception e)
        {
            e.printStackTrace();


        }
    }
	/**
	 * Takes the install or update time from the last-modified time of the installed APK file. A
	 * failed lookup returns null.
	 */
	private Date apkUpdateTime()
	{
	    PackageManager pm = getPackageManager();
	    String packagename = getPackageName();
	    Date apkUpdateDate = null;
		try {
			String sourceDir = pm.getApplicationInfo(packagename, 0).sourceDir;
			Long updateTimeMilliseconds = new File(sourceDir).lastModified();
			apkUpdateDate = new Date(updateTimeMilliseconds);
		} catch (PackageManager.NameNotFoundException | IllegalArgumentException
				| SecurityException e) {
		}
	    return apkUpdateDate;
	}

	/**
	 * Kiem tra input dang nhap
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	private boolean isValidateInput(String userName, String password) {
		if (StringUtil.isNullOrEmpty(userName)) {
			showDialog(StringUtil.getString(R.string.PLS_INPUT_US_NAME));
			return false;
		}
		if (StringUtil.isNullOrEmpty(password)) {
			showDialog(StringUtil.getString(R.string.PLS_INPUT_PASSWORD));
			return false;
		}

		return true;
	}

	/**
	 * Resets the session id, sync percentage, sync flag and sync state before each attempt, so a
	 * retry never continues a stale sync.
	 */
	@Override
	public void onClick(View view) {
		if (view == btLogin) {
			HTTPClient.setSessionID(null);
			percentSynData = 0;
			isRequestSynData = false;
			
			TransactionProcessManager.getInstance().cancelTimer();
			
			GlobalInfo.getInstance().setStateSynData(1);

			String username = edUserName.getText().toString().trim();
			String password = edPassword.getText().toString().trim();
			// Writes the trimmed name back so later reads of the field, such as in saveUserInfo
			// and loginOffline, see the same value that was sent.
			edUserName.setText(username);
			if (isValidateInput(username, password)) {
				// The request is sent only when GPS is on and no mock location is active;
				// otherwise the matching dialog is shown and the user must press login again.
				if (!PositionManager.getInstance().isEnableGPS()) {
					GlobalUtil.showDialogSettingGPS();
				}else if(GlobalUtil.isMockLocation()){
					GlobalUtil.getInstance().checkAllowMockLocation();
				} else {
					showProgressDialog(StringUtil.getString(R.string.loading));
					requestLogin(username, password);
				}
			}
			// The keyboard is hidden whatever branch ran, including failed validation.
			GlobalUtil.forceHideKeyboard(LoginView.this);
		}
	}

	/**
	 * Runs on each return to this screen. It marks the login state as -1, drops the cache
	 * singletons and refreshes the customer-care title before the base resume.
	 */
	@Override
	protected void onResume() {
		showWarning(false);
		GlobalInfo.getInstance().setLoginState(-1);
		
		GlobalInfo.getInstance().getStaffPosition();
		resetSavedDataForLogout(false);
			
		displayCskhInfoTitle();

		super.onResume();
	}
	/**
	 * Selects the spinner entry whose value equals the saved language and sets isSelectedLanguages
	 * on the first match. If nothing is saved or nothing matches, the flag stays false.
	 */
	private void renderLanguagesSpinner() {
		LanguagesDTO languagesDTO = GlobalInfo.getInstance().loadLanguages();
		if (languagesDTO != null) {
			for (int i=0;i<spLanguages.getAdapter().getCount();i++) {

				if (((LanguagesDTO) spLanguages.getAdapter().getItem(i)).getValue().equals(languagesDTO.getValue())) {
					spLanguages.setSelection(i);
					isSelectedLanguages = true;
					return;
				}
			}
		}
		
	}
	/**
	 * Drops the MemoryUtils and HashMapManager singletons so data cached for a previous user is
	 * not reused; the parameter is not read.
	 */
	private void resetSavedDataForLogout(boolean isRememberAfterLogin){
		MemoryUtils.setNullInstance();
		HashMapManager.setNullInstance();

	}
	/**
	 * Saves the logged-in user to the profile and to private preferences. Ids that are not
	 * positive and empty strings are skipped, so values saved by earlier logins survive. Shop
	 * code, staff code, channel type, sale type, coordinates and staff type name are always
	 * written.
	 */
	private void saveUserInfo(UserDTO userDTO) {
		GlobalInfo.getInstance().getProfile().setUserData(userDTO);

		SharedPreferences.Editor editor = GlobalInfo.getInstance().getDmsPrivateSharePreference().edit();
		
		String userName = edUserName.getText().toString().trim();
		String password = edPassword.getText().toString().trim();


		if (!StringUtil.isNullOrEmpty(userName)) {
			editor.putString(LoginView.VNM_USER_NAME, userName);
		}
		if (!StringUtil.isNullOrEmpty(userDTO.getDisplayName())) {
			editor.putString(LoginView.VNM_DISPLAY_NAME, userDTO.getDisplayName());
		}

		// What gets stored is userDTO.getPass(), which UserLoginTask set to the hash of the
		// password keyed by the lower-cased user name. loginOffline compares against that same
		// hash.
		if (!StringUtil.isNullOrEmpty(password)) {
			editor.putString(LoginView.VNM_PASSWORD, userDTO.getPass());
		}
		
		if (!StringUtil.isNullOrEmpty(password)) {
			editor.putString(LoginView.VNM_PASSWORD_RAW, userDTO.getPass());
		}
		if (userDTO.getInheritId() > 0) {
			editor.putInt(LoginView.VNM_INHERIT_ID, userDTO.getInheritId());
		}
		if (userDTO.getStaffId() > 0) {
			editor.putInt(LoginView.VNM_STAFF_ID, userDTO.getStaffId());
		}
		if (userDTO.getStaffTypeId() > 0) {
			editor.putInt(LoginView.VNM_STAFF_TYPE_ID, userDTO.getStaffTypeId());
		}
		if (!StringUtil.isNullOrEmpty(userDTO.getInheritShopId())) {
			editor.putString(LoginView.VNM_SHOP_ID, userDTO.getInheritShopId());
		}
		if (!StringUtil.isNullOrEmpty(userDTO.getRoleId())) {
			editor.putString(LoginView.VNM_ROLE_ID, userDTO.getRoleId());
		}
		editor.putString(LoginView.VNM_SHOP_CODE, userDTO.getInheritShopCode());
		if (!StringUtil.isNullOrEmpty(userDTO.getInheritShopIdProfile()) ) {
			editor.putString(LoginView.VNM_SHOP_ID_PROFILE, userDTO.getInheritShopIdProfile());
		}
		editor.putString(LoginView.VNM_STAFF_CODE, userDTO.getUserCode());
		editor.putInt(LoginView.VNM_CHANEL_OBJECT_TYPE, userDTO.getInheritSpecificType());
		editor.putString(LoginView.VNM_SALE_TYPE_CODE, userDTO.getInheritSaleTypeCode());
		// Coordinates are stored as strings because SharedPreferences has no double type;
		// loginOffline parses them back with Double.parseDouble.
		editor.putString(LoginView.VNM_SHOP_LAT, Double.toString(userDTO.getInheritShopLat()));
		editor.putString(LoginView.VNM_SHOP_LNG, Double.toString(userDTO.getInheritShopLng()));
		editor.putString(LoginView.VNM_STAFF_TYPE_NAME, userDTO.getStaffTypeName());
		
		// Must run before VNM_SV_DATE is overwritten just below, because it compares the
		// previously stored date with today.
		checkResetNumVansale();
		editor.putString(VNM_SV_DATE, DateUtils.now());
		
		GlobalInfo.getInstance().saveRoleManged(userDTO.getListRole());
		GlobalInfo.getInstance().saveShopManaged(userDTO.getShopManaged());
		
		// commit writes synchronously, so later reads in the same flow, such as CipherTask's role
		// and shop lookup, see these values.
		editor.commit();
	}

	/**
	 * Luu thong thong tin sau khi lay dbversion
	 */
	private void saveDBVersionInfo() {
		String addRoleShopUser = GlobalInfo.getInstance().getProfile().getUserData().getAddRoleShopUser();
		SharedPreferences.Editor editor = GlobalInfo.getInstance().getDmsPrivateSharePreference().edit();
		if (StringUtil.isNullOrEmpty(userDTO.getDbVersion().getVersion())) {
			userDTO.getDbVersion().setVersion("0.0.0");
		}
		// Equal ids mean the download already covers every change. For example, lastLogId "150"
		// and maxDBLogId "150" give UPDATE_TO_DATE, while "120" against "150" gives CONTINUE. The
		// comparison is on strings, so both must use the same formatting.
		if (userDTO.getDbVersion().getLastLogId().equals(userDTO.getDbVersion().getMaxDBLogId())) {
			editor.putString(addRoleShopUser + LoginView.VNM_STATUS_DOWNLOAD_DB, "UPDATE_TO_DATE");						
		}else {
			editor.putString(addRoleShopUser + LoginView.VNM_STATUS_DOWNLOAD_DB, "CONTINUE");
		}
		editor.putString(addRoleShopUser + LoginView.VNM_VER_DB
				, userDTO.getDbVersion().getVersion().trim());
		editor.putString(addRoleShopUser + LoginView.LAST_LOG_ID
				, userDTO.getDbVersion().getLastLogId());
		editor.putString(addRoleShopUser + LoginView.MAX_LAST_LOG_ID
				, userDTO.getDbVersion().getMaxDBLogId());
		
		GlobalInfo.getInstance().getProfile().setVersionDB(userDTO.getDbVersion().getVersion().trim());
		
		editor.commit();
	}
	
	/**
	 * Records only the version after an update script, under the same role and shop prefix, and
	 * mirrors it into the profile.
	 */
	private void saveDBInfoAfterUpdateDB() {
		String addRoleShopUser = GlobalInfo.getInstance().getProfile().getUserData().getAddRoleShopUser();
		SharedPreferences.Editor editor = GlobalInfo.getInstance().getDmsPrivateSharePreference().edit();

		editor.putString(addRoleShopUser + LoginView.VNM_VER_DB
				, userDTO.getDbVersion().getVersion().trim());				
		
		GlobalInfo.getInstance().getProfile().setVersionDB(userDTO.getDbVersion().getVersion().trim());
		
		editor.commit();
	}

	/**
	 * Luu thong tin sau khi du lieu da dong bo xong
	 */
	private void saveDBInfoAfterUpToDate(SynDataDTO synDataDTO) {
		String addRoleShopUser = GlobalInfo.getInstance().getProfile().getUserData().getAddRoleShopUser();
		SharedPreferences.Editor editor = GlobalInfo.getInstance().getDmsPrivateSharePreference().edit();
		editor.putString(addRoleShopUser + LoginView.VNM_STATUS_DOWNLOAD_DB, "UPDATE_TO_DATE");
		editor.putString(addRoleShopUser + LoginView.LAST_LOG_ID
				, "" + synDataDTO.getLastLogId_update());
		editor.putString(addRoleShopUser + LoginView.MAX_LAST_LOG_ID
				, "" + synDataDTO.getMaxDBLogId());
		editor.commit();
	}
	

	/**
	 * Check xem la database dang trong qua trinh update hay up todate
	 */
	private boolean checkDBUpdateToDate() {
		String addRoleShopUser = GlobalInfo.getInstance().getProfile().getUserData().getAddRoleShopUser();
		String stateDB = GlobalInfo.getInstance().getDmsPrivateSharePreference().getString(
				addRoleShopUser + LoginView.VNM_STATUS_DOWNLOAD_DB, "UPDATE_TO_DATE");
		if ("CONTINUE".equals(stateDB)) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * request login
	 * 
	 * @param username
	 * @param password
	 */
	private void requestLogin(String username, String password) {
		startTimeKPI = Calendar.getInstance();
		startTimeLoginKPI = Calendar.getInstance();

		try {

			// Stays true until a login reply or error clears it; onCancel reads it.
			isRequestLogin = true;
			Vector<String> para = new Vector<String>();
			para.add("userName");
			para.add(username);
			para.add("password");
			para.add(GlobalInfo.isIS_VERSION_SEND_DATA() ? StringUtil.generateHash(password, username.trim().toLowerCase()): password);

			para.add("isRemember");
			para.add("true");
			para.add("deviceIMEI");
			para.add(GlobalInfo.getInstance().getDeviceIMEI());
			if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getDeviceIMEI())) {
				para.add("serialSim");
				para.add(GlobalInfo.getInstance().getDeviceIMEI());
			}
			para.add("loginPhoneModel");
			para.add(GlobalInfo.getInstance().PHONE_MODEL);
			para.add("softVersion");
			para.add(GlobalInfo.getInstance().getProfile().getVersionApp());
			para.add("dbVersion");
			para.add(GlobalInfo.getInstance().getProfile().getVersionDB());
			para.add("platform");
			para.add(GlobalInfo.getInstance().PLATFORM_SDK_STRING);

			mUserLoginTask = new UserLoginTask(this, username, password);
			mUserLoginTask.execute((Void) null);

		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}

	}

	/**
	 * login offline
	 */
	private void loginOffline(ModelEvent modelEvent) {
		showProgressDialog(StringUtil.getString(R.string.loading));
		userDTO = new UserDTO();
		SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
		String userName = sharedPreferences.getString(LoginView.VNM_USER_NAME, "");
		String password = sharedPreferences.getString(LoginView.VNM_PASSWORD, "");
		userDTO.setUserName(userName);
		userDTO.setDisplayName(sharedPreferences.getString(LoginView.VNM_DISPLAY_NAME, userName));
		userDTO.setPass(password);

		userDTO.setUserCode(sharedPreferences.getString(LoginView.VNM_STAFF_CODE, ""));
		userDTO.setStaffTypeName(sharedPreferences.getString(LoginView.VNM_STAFF_TYPE_NAME, ""));
		userDTO.setInheritSpecificType(sharedPreferences.getInt(LoginView.VNM_CHANEL_OBJECT_TYPE, 1));
		userDTO.setInheritShopId(sharedPreferences.getString(LoginView.VNM_SHOP_ID, ""));
		userDTO.setInheritShopIdProfile(sharedPreferences.getString(LoginView.VNM_SHOP_ID_PROFILE, ""));
		userDTO.setInheritShopCode(sharedPreferences.getString(LoginView.VNM_SHOP_CODE, ""));
		userDTO.setInheritSaleTypeCode(sharedPreferences.getString(LoginView.VNM_SALE_TYPE_CODE, ""));
		userDTO.setInheritId(sharedPreferences.getInt(LoginView.VNM_INHERIT_ID, 0));
		userDTO.setStaffId(sharedPreferences.getInt(LoginView.VNM_STAFF_ID, 0));
		userDTO.setStaffTypeId(sharedPreferences.getInt(LoginView.VNM_STAFF_TYPE_ID, 0));
		userDTO.setInheritShopLat(Double.parseDouble(sharedPreferences.getString(LoginView.VNM_SHOP_LAT, "0")));
		userDTO.setInheritShopLng(Double.parseDouble(sharedPreferences.getString(LoginView.VNM_SHOP_LNG, "0")));
		
		userDTO.setRoleId(sharedPreferences.getString(LoginView.VNM_ROLE_ID, ""));
		userDTO.setListRole(GlobalInfo.getInstance().getRoleManaged());
		userDTO.setShopManaged(GlobalInfo.getInstance().getShopManaged());
		
		try {
			// Uses the same hashing as UserLoginTask. User "Abc" with password "p" is checked as
			// generateHash("p", "abc") against the stored value, and the stored name must equal
			// the typed one exactly.
			String firstTimePasswordHash = StringUtil.generateHash(edPassword.getText().toString().trim(), edUserName.getText().toString().trim().toLowerCase());
			
			if (userName.equals(edUserName.getText().toString().trim())
					&& password.equals(firstTimePasswordHash)) {
				GlobalInfo.getInstance().getProfile().setUserData(userDTO);
				proccessAfterLoginOffline();
			} else if (StringUtil.isNullOrEmpty(password) && edUserName.isEnabled()) {
				closeProgressDialog();
				showDialog(modelEvent.getModelMessage());
			} else {
				closeProgressDialog();
				showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_PASSWORD_WRONG));
			}
		} catch (Exception e) {
			closeProgressDialog();
			showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_LOGIN_OFFLINE));
		}

	}
	/**
	 * Thuc hien request dong bo du lieu tu server
	 */
	private void requestSynData(){
		try {
			String addRoleShopUser = GlobalInfo.getInstance().getProfile().getUserData().getAddRoleShopUser();
			isRequestSynData = true;
			Vector<String> para = new Vector<String>();
			String lastLogId = GlobalInfo.getInstance().getDmsPrivateSharePreference().getString(
					addRoleShopUser + LoginView.LAST_LOG_ID, "0");
			MyLog.d("SYNDATA", "Login: requestSynData : "+lastLogId);
			para.add("staffId");
			para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
			para.add("inheritId");
			para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
			para.add("shopId");
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			para.add("lastLogId");
			para.add(lastLogId);
			para.add("roleId");
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getRoleId());
			
			
			ActionEvent e = new ActionEvent();
			e.action = ActionEventConstant.ACTION_SYN_SYNDATA;
			// Marked as blocking, and the log id is also passed as userData, so the controller has
			// the starting point alongside the parameter list.
			e.isBlockRequest = true;
			e.viewData = para;
			e.userData = lastLogId;
			e.sender = this;
			SynDataController.getInstance().handleViewEvent(e);
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
	
	}
	
	/**
	 * Xu ly model event
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent actionEvent = modelEvent.getActionEvent();
		switch (actionEvent.action) {
		case ActionEventConstant.ACTION_LOGIN:
			isLoginOffline= false;
			isRequestLogin = false;
			// A server-side reset demand beats everything else: the flag is saved and the
			// change-password dialog opens instead of continuing the login.
			if (UserDTO.isNeedResetPassword()) {
				setFlagNeedChangePass(true);
				edPassword.setText("");
				edPassword.requestFocus();
				closeProgressDialog();
				showDialogChangePass();
			}else {
				//Gan lai DeviceId song moi
				if(userDTO.getDeviceId()>0){
					GlobalInfo.getInstance().setDeviceId(userDTO.getDeviceId());
				}
				checkShopAndStartPosition();
				selectRoleAfterLogin();
				requestInsertLogKPI(HashMapKPI.GLOBAL_LOGIN, actionEvent);
				setFlagNeedChangePass(false);
			}
			break;
		// The sync loop: UPDATE_TO_DATE finishes and opens the main view, CONTINUE asks for the
		// next batch, and RESET asks whether to download the database again.
		case ActionEventConstant.ACTION_SYN_SYNDATA:
			SynDataDTO synDataDTO = (SynDataDTO)modelEvent.getModelData();
			if ("UPDATE_TO_DATE".equals(synDataDTO.getState())) {
				// Cleans up temporary photos in the background while the main view opens.
				new DeleteFileTmp().execute("");
				saveDBInfoAfterUpToDate(synDataDTO);
				MyLog.i("SYNDATA", "Login: UPDATE_TO_DATE");
				updateProgressPercentDialog(99);
				endTimeKPI = Calendar.getInstance();
				requestInsertLogKPI(HashMapKPI.GLOBAL_SYN_DATA_LOGIN);
				generateOrgTempData();
				goToMainView();
			}else if ("CONTINUE".equals(synDataDTO.getState())) { 
				// State 3 is set by onCancel, so a cancelled sync stops here instead of requesting
				// another batch.
				if (GlobalInfo.getInstance().getStateSynData() != 3) {
					MyLog.i("SYNDATA", "Login: CONTINUE");
					requestSynData();
					// Percentage of the range from beginLogId to the max id already applied. For
					// example, beginLogId 100, max 300 and lastLogId_update 200 give 100 -
					// (100/200 x 100) = 50.
					percentSynData = (int) (100 - (((double)(synDataDTO.getMaxDBLogId() - synDataDTO.getLastLogId_update())/(synDataDTO.getMaxDBLogId() - beginLogId))*100));
					updateProgressPercentDialog(percentSynData);
				}

			}else if ("RESET".equals(synDataDTO.getState())) {
				closeProgressDialog();
				// 1004 is handled in onEvent like ACTION_RE_DOWNLOAD_DB_OK; 1005 has no case there
				// and reaches the base class.
				GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_CONFIRM_RESET_DB), StringUtil.getString(R.string.TEXT_BUTTON_AGREE), 1004, StringUtil.getString(R.string.TEXT_BUTTON_DENY), 1005, null);
			}
		
			
			break;
		case ActionEventConstant.ACTION_UPDATE_POSITION:
			break;
		case ActionEventConstant.ACTION_GET_LINK_SQL_FILE:
			MyLog.d("Login", "Finish request get link DB: "+DateUtils.now());
			userDTO.setDbVersion((DBVersionDTO) modelEvent.getModelData());
			
			// The log id of the downloaded file becomes the baseline for every later percentage.
			beginLogId = Long.parseLong(userDTO.getDbVersion().getLastLogId());
			new DownloadTask()
			.execute(userDTO.getDbVersion().getUrlDB());
			break;
		case ActionEventConstant.ACTION_UPDATE_DELETED_DB:
			MyLog.d("Login", "Update thanh cong");
			// Clears the delete flag both on the local DTO and on the profile copy, then saves the
			// profile.
			userDTO.setDeleteData(false);
			GlobalInfo.getInstance().getProfile().getUserData().setDeleteData(false);
			GlobalInfo.getInstance().getProfile().save();
			break;
		case ActionEventConstant.CHANGE_PASS:
			setFlagNeedChangePass(false);
			closeProgressDialog();
			closeDialog(this.alertChangePassDialog);
			// The accept code is ACTION_LOGIN_WITH_NEW_PASS, so accepting logs in at once with
			// passNew.
			GlobalUtil.showDialogConfirm(this,
					StringUtil.getString(R.string.TEXT_CHANGE_PASS_SUCCEEDED_LOGIN), StringUtil.getString(R.string.TEXT_BUTTON_LOGIN_WITH_NEW_PASSWORD),
					LoginView.ACTION_LOGIN_WITH_NEW_PASS, StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), -1, null);
			break;
		// Full sync done: logs the KPI and opens the main view without any further checks.
		case ActionEventConstant.ACTION_SYN_SYNDATA_MAX:
			requestInsertLogKPI(HashMapKPI.GLOBAL_SYN_DATA);
			generateOrgTempData();
			goToMainView();
			break;
		default:
			super.handleModelViewEvent(modelEvent);
		}
	}
	/**
	 * Commits synchronously so executeLoginOffline sees the flag even if the app stops right
	 * after.
	 */
	private void setFlagNeedChangePass(boolean isNeed){
		GlobalInfo.getInstance().getDmsPrivateSharePreference().edit().putBoolean(VNM_NEED_CHANGE_PASS, isNeed).commit();
	}
	private AlertDialog alertListShopDialog;
	private AlertDialog alertListRoleDialog;
	
	/**
	 * Shows the managed shops in a centred dialog with a transparent background; the choice
	 * returns through onEvent as ACTION_SELECTED_SHOP_MANAGE.
	 */
	private void showDialogSelectShop(List<ShopDTO> listShop) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		ListShopManagedView listShopManagedView =new ListShopManagedView(this,ACTION_SELECTED_SHOP_MANAGE);
		listShopManagedView.renderLayoutShop(listShop);
		builder.setView(listShopManagedView.viewLayout);
		
		alertListShopDialog = builder.create();
		Window window = alertListShopDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color
				.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Showing a dialog on a finishing activity would fail, so it is skipped then. The progress
		// dialog is closed either way so the list is not hidden behind it.
		if (!alertListShopDialog.isShowing() && !isFinishing()) {
			alertListShopDialog.show();
		}
		closeProgressDialog();
	}
	
	/**
	 * Runs after the menu loads, or after a shop is chosen online. It saves the user, starts
	 * periodic position reporting for channel type 2, and moves on to the location-mode check.
	 */
	private void continueAfterLoginSuccess() {
		new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Lấy thông tin menu động thành công, tiếp tục login");

		SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
		String roleId = sharedPreferences.getString(LoginView.VNM_ROLE_ID, "");
		String shopId = sharedPreferences.getString(LoginView.VNM_SHOP_ID, "");

		saveUserInfo(userDTO);
		if(userDTO.getInheritSpecificType() == 2){
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Gửi log lat, lang về hệ thống (3 giây 1 lần - role giám sát)"); // gui vi tri hien tai len server theo chu ky
			// The thread sleeps 180000 ms, three minutes, between reports. It loops until an
			// exception such as an interrupt ends it, and this class keeps no reference to stop
			// it.
			Thread requestThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							Thread.sleep(180000);
							logCurrentPositionToServer();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			requestThread.start();
		}
		new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Chọn chế độ định vị chính xác cao");
		settingLocation();
	}

	/**
	 * Proceeds to goToMainView only when the system location mode is high accuracy. Otherwise it
	 * asks the user, and if the setting cannot be read the exception is printed and the flow stops
	 * here.
	 */
	private void settingLocation() {

		try {
			if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY ) {
				GlobalUtil.showDialogConfirm(this, "Ứng dụng yêu cầu chế độ định vị ở độ chính xác cao, bạn có đồng ý thiết lập?",
						StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_OK_SETTING_LOCATION, StringUtil.getString(R.string.TEXT_DENY), CONFIRM_CANCEL_SETTING_LOCATION, null);
			} else {
				new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Chọn chế độ chính xác cao thành công");
				goToMainView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * resultCode is not consulted; settingLocation reads the real mode again, so the prompt
	 * repeats until high accuracy is on or the user declines.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case SETTING_LOCATION:
			settingLocation();
			break;

		default:
			break;
		}
	}
	/**
	 * Removes line breaks and splits the script on semicolons, then records the database version.
	 * If the script contains CRLF pairs only those are removed; otherwise single LFs are, so
	 * "a;\r\nb;" becomes "a;b;" and splits into "a" and "b".
	 */
	private void executeSQLUpdateDB(String sqlScript) {
		try {
			if(!StringUtil.isNullOrEmpty(sqlScript)){
				if (sqlScript.contains("\r\n")) {
					sqlScript = sqlScript.replaceAll("\r\n", "");
				}else if (sqlScript.contains("\n")) {
					sqlScript = sqlScript.replaceAll("\n", "");
				}

				String[] sqlArr = sqlScript.split(";");

				for(int i=0;i<sqlArr.length;i++){
				}
			}
			saveDBInfoAfterUpdateDB();
		} catch (Exception e) {
			// A failure is sent to the server log with the script appended so the statement can be
			// traced.
			ServerLogger.sendLog("UPDATE SQLITE", e.getMessage() + sqlScript, 0);
			MyLog.e("executeSQLUpdateDB", "fail", e);
		}
	}
	private void requestGetLinkFileDB() {
		requestGetLinkFileDB(false);
	}
	/**
	 * Asks SynDataController for the database file link of the current inherit user, shop and
	 * role. forceCreateFile is "1" or "0", and the reply arrives as ACTION_GET_LINK_SQL_FILE.
	 */
	private void requestGetLinkFileDB(boolean isForceCreateFile) {
		startTimeKPI = Calendar.getInstance();
		 String isForceStr = isForceCreateFile ? "1" : "0";
		try {
			Vector<String> para = new Vector<String>();
			para.add("inheritId");
			para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
			para.add("staffId");
			para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
			para.add("shopId");
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
			para.add("deviceIMEI");
			para.add(GlobalInfo.getInstance().getDeviceIMEI());
			para.add("roleId");
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getRoleId());
			
			para.add("forceCreateFile");
			para.add(isForceStr);
			
			handleViewEvent(para, ActionEventConstant.ACTION_GET_LINK_SQL_FILE, SynDataController.getInstance(), false, true);
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}

	}
	/**
	 * Runs only when userDTO carries the delete-data flag. The staffId parameter is filled from
	 * getInheritId and the shop from the profile shop id.
	 */
	private void requestUpdateDeletedDB() {
		if (userDTO != null && userDTO.isDeleteData()) {
			Vector<String> para = new Vector<String>();
			ActionEvent e = new ActionEvent();
			
			para.add("staffId");
			para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
			para.add("shopId");
			para.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopIdProfile());
			
			
			e.action = ActionEventConstant.ACTION_UPDATE_DELETED_DB;
			e.viewData = para;
			
			e.sender = this;
			UserController.getInstance().handleViewEvent(e);
		}
	}
	/**
	 * ham xu ly khi co loi tra ve tu server
	 * @param modelEvent : ban tin tra ve tu server
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		MyLog.d("Login", DateUtils.now()+"Action\t\t: "+modelEvent.getActionEvent().action);
		MyLog.d("Login", DateUtils.now()+"Error code\t: "+modelEvent.getModelCode());
		MyLog.d("Login", DateUtils.now()+"Message\t\t: "+modelEvent.getModelMessage());
		GlobalInfo.getInstance().setStateSynData(1);
		closeProgressDialog();
		switch (modelEvent.getActionEvent().action) {
		case ActionEventConstant.ACTION_LOGIN:
			isRequestLogin = false;
			switch (modelEvent.getModelCode()) {
			// Code 0 leads to the date and time settings dialog.
			case 0:
				GlobalUtil.showDialogSettingTime();
				break;
				
			case 243:
				showDialog(StringUtil.getString(R.string.ERROR_ACCOUNT_MAXIMUM_LOCK));
				edPassword.requestFocus();
				break;
			// tai khoan bi khoa
			case 205:
				showDialog(StringUtil.getString(R.string.ERROR_ACCOUNT_LOCKED));
				edUserName.requestFocus();
				break;
			
			
			case 216:
				showDialog(StringUtil.getString(R.string.ERROR_NOT_SET_ROLE_YET));
				break;
			case 207:
				showDialog(modelEvent.getModelMessage());
				edUserName.requestFocus();
				break;
				//truong hop login offline
			case 404:
			// 404 and 245 switch to offline login, which compares the form against stored
			// credentials.
			case 245:
				isLoginOffline = true;
				loginOffline(modelEvent);
				break;
			//database khac nhau
			case 304:
				// Both button codes of this dialog reach onEvent cases that do nothing.
				GlobalUtil.showDialogConfirm(this,StringUtil.getString(R.string.TEXT_CONFIRM_DB_STRUCTURE),
						StringUtil.getString(R.string.TEXT_BUTTON_AGREE),ACTION_UPDATE_DB_OK ,
						StringUtil.getString(R.string.TEXT_BUTTON_DENY), ACTION_UPDATE_DB_CANCEL, null);
				break;
			case 208:
				// A wrong password clears only the password box so the name can be kept.
				showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_PASSWORD_WRONG));
				edPassword.setText("");
				edPassword.requestFocus();
				break;
			case 211:
				showDialog(StringUtil.getString(R.string.ERROR_INVALID_IMEI));
				break;
			case 212:
				showDialog(StringUtil.getString(R.string.ERROR_INVALID_SERIAL));
				break;
			case 213:
				showDialog(StringUtil.getString(R.string.ERROR_INVALID_IMEI_OR_SERIAL));
				break;
			default:
				super.handleErrorModelViewEvent(modelEvent);
				break;
			}
			break;
		
		case ActionEventConstant.ACTION_GET_LINK_SQL_FILE:
			String msg = StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_CANT_CREATE_DB);
			// For 241 the server's message is shown alone; for other codes it is appended to the
			// generic could-not-create-database text.
			if (modelEvent.getModelCode() == 241) {
				showDialog(modelEvent.getModelMessage());
			}else {
				if (modelEvent != null && !StringUtil.isNullOrEmpty(modelEvent.getModelMessage())) {
					msg = msg + "\n" + modelEvent.getModelMessage();
				}
				showDialog(msg);
			}
			break;
		// Failing to delete old log tables does not stop login; role selection goes on.
		case ActionEventConstant.ACTION_DELETE_OLD_LOG_TABLE:
			selectRoleAfterLogin();
			break;
		case ActionEventConstant.CHANGE_PASS:
			closeProgressDialog();
			switch (modelEvent.getModelCode()) {
			case 215:
				showDialog(StringUtil.getString(R.string.TEXT_PLEASE_LOGIN_BEFORE_DO));
				break;
			case 209:
				showDialog(StringUtil.getString(R.string.TEXT_PASS_POLICY_VALIDATE_SERVER));
			    break;
			default:
				if (modelEvent != null && !StringUtil.isNullOrEmpty(modelEvent.getModelMessage())) {
					showDialog(modelEvent.getModelMessage());
				}else {
					showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
				}
				break;
			}
			break;
			
		case ActionEventConstant.ACTION_SYN_SYNDATA:
		case ActionEventConstant.ACTION_SYN_SYNDATA_MAX:
			// ENOSPC is the system's no-space error name, so a message containing it is shown as
			// the full-disk warning.
			if (modelEvent != null && modelEvent.getModelMessage()!=null
					   && modelEvent.getModelMessage().contains("ENOSPC")) {
				showDialog(StringUtil.getString(R.string.ERR_FULL_DISK));
			}else if (modelEvent != null && !StringUtil.isNullOrEmpty(modelEvent.getModelMessage())) {
				showDialog(modelEvent.getModelMessage());
			}else {
				showDialog(Constants.MESSAGE_ERROR_COMMON);
			}
			break;
		default:
			super.handleErrorModelViewEvent(modelEvent);
		}
	}

	/**
	 * With no role it shows an error and stops. With exactly one role it picks it and continues at
	 * once, and with several it opens the role dialog, whose choice comes back as
	 * ACTION_SELECTED_ROLE_MANAGE.
	 */
	private void selectRoleAfterLogin() {
		if (userDTO.getListRole() == null || userDTO.getListRole().isEmpty()) {
			closeProgressDialog();
			showDialog(StringUtil.getString(R.string.TEXT_NOT_HAVE_ROLE));
		}else if (userDTO.getListRole().size() == 1) {
			userDTO.setRoleManaged(userDTO.getListRole().get(0));
			userDTO.setRoleId(userDTO.getListRole().get(0).roleId + "");
			changeCurrentUserFromInheritUser(userDTO.getListRole().get(0));
		}else {
			showDialogSelectRole(userDTO.getListRole());
		}
	}
	/**
	 * Reuses ListShopManagedView in role mode with the same transparent, centred window as the
	 * shop dialog.
	 */
	private void showDialogSelectRole(ArrayList<RoleUserDTO> listRoleManaged) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		ListShopManagedView listShopManagedView =new ListShopManagedView(this, ACTION_SELECTED_ROLE_MANAGE);
		listShopManagedView.renderLayoutRole(listRoleManaged);
		builder.setView(listShopManagedView.viewLayout);
		
		alertListRoleDialog = builder.create();
		Window window = alertListRoleDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color
				.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		if (!alertListRoleDialog.isShowing() && !isFinishing()) {
			alertListRoleDialog.show();
		}
		closeProgressDialog();
	}
	/**
	 * Starts positioning and then StaffNotificationListTask, which picks and opens the next
	 * screen. If userDTO is null the profile's user is used. An inherit shop id that does not
	 * parse as a long is caught and printed, and navigation does not happen.
	 */
	private void goToMainView(){
		try {
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Kiểm tra vị trí (checkAndStartPosition)");
			checkAndStartPosition();
			
			if(userDTO == null){
				userDTO = GlobalInfo.getInstance().getProfile().getUserData();
			}
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Gọi API thông báo");
			if (userDTO != null) {
				mStaffNotificationListTask = new StaffNotificationListTask(this, 
						Long.parseLong(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()), 
						GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
				mStaffNotificationListTask.execute((Void) null);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Handles dialog buttons and view callbacks by code; codes not listed fall to the base class.
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		SharedPreferences sharedPreferences;
		VNMDBBackup backup;
		switch (eventType) {
		// Backs up the database for the stored role and shop before requesting a new file; the
		// link is requested without forcing file creation.
		case ACTION_DOWNLOAD_DB_OK:
			sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
			String[] paramsBackup = new String[2];
			paramsBackup[0] = sharedPreferences.getString(LoginView.VNM_ROLE_ID, "");
			paramsBackup[1] = sharedPreferences.getString(LoginView.VNM_SHOP_ID, "");
			new VNMDBBackup().execute(paramsBackup);
			break;
		case ACTION_DOWNLOAD_DB_CANCEL:
			break;
		case ACTION_UPDATE_VERSION_SUCCESS:
			// Deletes the local database first when the new version requires a reset, then clears
			// the old APK folder. The download link is read from the UserDTO handed to the dialog
			// as data.
			if (userDTO.getAppVersion() != null && userDTO.getAppVersion().needResetDB) {
				GlobalUtil.deleteDatabaseVNM();
			}
			File oldAppDir = new File(ExternalStorage.ROOT_SDCARD_DIR + "APP");
			GlobalUtil.getInstance().deleteDir(oldAppDir);
			new DownloadTaskInstallApp().execute(((UserDTO)data).getAppVersion().downloadLink);
			break;
		case ACTION_UPDATE_VERSION_FAIL:
			// Declining continues login only when the update is optional; for a forced update
			// nothing happens and the user stays on this screen.
			if (userDTO.getAppVersion() != null && !userDTO.getAppVersion().forceDownload) {
				proccessAtferUpdateVersionFail();
			}
			break;
		case CONFIRM_UPDATE_APP_VERSION:
			checkVersion();
			// API 21 and newer can remove the task with the activity; older systems finish and end
			// the process with System.exit.
			if (Build.VERSION.SDK_INT >= 21) {
			    finishAndRemoveTask();
			} else {
			    finish();
			    System.exit(0);
			}
			break;
		case ACTION_LOGIN_WITH_NEW_PASS:
			edPassword.setText(passNew);
			onClick(btLogin);
			break;
		// The change-password view sends the old password at index 0 and the new one at index 1.
		case ACTION_CHANGE_PASS:
			Vector<String> dto = (Vector<String>) data;
			String passOld = dto.get(0);
			passNew = dto.get(1);
			changePass(passOld, passNew);
			break;
		case CONFIRM_OK_SETTING_LOCATION:
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, SETTING_LOCATION);
			break;
		case CONFIRM_CANCEL_SETTING_LOCATION:
			goToMainView();
			break;
		// Confirming a database reset from a RESET sync reply or a RESETDB login shares the
		// re-download path, which forces the server to build a new file.
		case 1004:
		case ACTION_RE_DOWNLOAD_DB_OK:
			sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
			String[] paramsResetDB = new String[2];
			paramsResetDB[0] = sharedPreferences.getString(LoginView.VNM_ROLE_ID, "");
			paramsResetDB[1] = sharedPreferences.getString(LoginView.VNM_SHOP_ID, "");
			backup = new VNMDBBackup();
			backup.setForceCreateFile(true);
			backup.execute(paramsResetDB);
			
			break;
		case ACTION_CANCEL_LOGIN_OK:
			sendBroadcast(ActionEventConstant.ACTION_FINISH_APP, new Bundle());
			break;
		case ACTION_UPDATE_DB_OK:
		case ACTION_UPDATE_DB_CANCEL:
			break;
			
		// Copies the chosen shop's id, code and coordinates into userDTO before the offline or
		// online path goes on.
		case ACTION_SELECTED_SHOP_MANAGE:
			showProgressDialog(StringUtil.getString(R.string.loading));
			userDTO.setShopManaged((ShopDTO)data);
			userDTO.setInheritShopId(userDTO.getShopManaged().shopId + "");
			userDTO.setInheritShopCode(userDTO.getShopManaged().shopCode);
			userDTO.setInheritShopLat(userDTO.getShopManaged().shopLat);
			userDTO.setInheritShopLng(userDTO.getShopManaged().shopLng);
			alertListShopDialog.cancel();
			if (isLoginOffline) {
				executeLoginOffline();
			} else {
				continueAfterLoginSuccess();
			}
			alertListShopDialog.dismiss();
			
			break;
		// Stores the chosen role, then changeCurrentUserFromInheritUser continues into database
		// handling and shop selection.
		case ACTION_SELECTED_ROLE_MANAGE:
			showProgressDialog(StringUtil.getString(R.string.loading));
			userDTO.setRoleManaged((RoleUserDTO)data);
			userDTO.setRoleId(userDTO.getRoleManaged().roleId + "");
			RoleUserDTO role = (RoleUserDTO)data;
			changeCurrentUserFromInheritUser(role);
			
			alertListRoleDialog.dismiss();
			
			break;
		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	/**
	 * Sends the field's user name as typed, without trimming, with the new and old passwords; the
	 * reply arrives as CHANGE_PASS.
	 */
	private void changePass(String passOld, String passNew) {
		try {
			GlobalBaseActivity parent = this;
			String userName = edUserName.getText().toString();
			showLoadingDialog();
			ActionEvent event = new ActionEvent();
			Vector<String> para = new Vector<String>();

			para.add("userName");
			para.add(userName);
			para.add("newPassword");
			para.add(passNew);
			para.add("oldPassword");
			para.add(passOld);

			event.viewData = para;

			event.action = ActionEventConstant.CHANGE_PASS;

			event.sender = parent;
			UserController.getInstance().handleViewEvent(event);

		} catch (Exception e) {
			MyLog.e("changePass", e);
		}

	}

	@Override
	public void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		case ActionEventConstant.ACTION_FINISH_AND_SHOW_LOGIN:
			edPassword.setText("");
			break;
		case ActionEventConstant.REQUEST_TO_SERVER_SUCCESS:
			// Sync is started only when this activity is the last one GlobalInfo recorded, so
			// other screens' server successes do not trigger it.
			if (GlobalInfo.getInstance().getLastActivity() == null || !GlobalInfo.getInstance().getLastActivity().equals(this)) {
				break;
			}
			if (GlobalInfo.getInstance().getProfile().getUserData().getLoginState() == 1) {
				requestSynData();
			} else {
				closeProgressDialog();
				showDialog(Constants.MESSAGE_ERROR_COMMON);
			}
			break;
			
		case ActionEventConstant.ACTION_SYN_PERCENT:
			// Progress from the sync engine uses the same formula as the CONTINUE branch. For
			// example, beginLogId 0, max 1000 and last 250 give 100 - 75 = 25 percent.
			long lastLogId = extras.getLong("lastLogId");
			long maxLastLogId = extras.getLong("maxLogId");
			percentSynData = (int) (100 - (((double)(maxLastLogId - lastLogId)/(maxLastLogId - beginLogId))*100));
			updateProgressPercentDialog(percentSynData);
			break;
		case ActionEventConstant.ACTION_FINISH_SYN_SYNDATA_NORMAL:
			// Shows an update prompt that proccessNeedUpdateVersion postponed until pending data
			// had been sent.
			if (isNeedUpdateVersionGlobal) {
				isNeedUpdateVersionGlobal = false;
				proccessUpdateVersion();
			}
			break;
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	/**
	 * Hands the APK file to the system installer through a file Uri with the package-archive MIME
	 * type; failures show an error and are logged to the server.
	 */
	private void InstallNewApp(String appPath){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(appPath)), "application/vnd.android.package-archive");
			GlobalUtil.startActivityOtherApp(this,intent);	
		} catch (Exception ex) {
			showDialog(StringUtil.getString(R.string.TEXT_INSTAL_UPGRADE_APP_ERROR));
			ServerLogger.sendLog("InstallNewApp fail " + ex.getMessage(), 0);
		}
	}
	
	/**
	 * Handles a cancelled progress dialog. While syncing it reopens the percentage dialog. Once a
	 * sync was requested it sets state 3, which stops the CONTINUE loop. During login it reopens
	 * the loading dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		MyLog.i("Login", "onCancel.... ");
		if (GlobalInfo.getInstance().getStateSynData() == 2) {
			GlobalUtil.showToastLong(StringUtil.getString(R.string.MSG_EXECUTING_SYNDATA));
			
			//show progress
			showProgressPercentDialog(StringUtil.getString(R.string.updating), true);
			updateProgressPercentDialog(percentSynData);
		} else if (isRequestSynData) {
			GlobalInfo.getInstance().setStateSynData(3);
		} else if (isRequestLogin) {
			GlobalUtil.showToastLong(StringUtil.getString(R.string.MSG_EXECUTING_LOGIN));
			showProgressDialog(StringUtil.getString(R.string.loading));
		} else {
			super.onCancel(dialog);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

/**
 * Final offline step: saves the rebuilt user, checks the local database, and applies the gates
 * that can block offline entry.
 */
private void executeLoginOffline() {
		
		// lưu thong tin user xuong
		saveUserInfo(userDTO);
		
		/**
		 * kiểm tra nếu có database
		 */
		stateExistsDB = GlobalUtil.checkExistsDataBase();
		if (stateExistsDB == 0) {
			closeProgressDialog();
			//show canh bao
			showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_DOWNLOAD_DB));
		}else {
			// State 1 runs CipherTask with action "1", so after renaming the file it goes straight
			// to the main view instead of syncing.
			if (stateExistsDB == 1) {
				showProgressDialog(StringUtil.getString(R.string.PROCESS_CIPHER_DB), false);
				new CipherTask().execute(ExternalStorage.getFileDBPath(GlobalInfo.getInstance().getAppContext()).getAbsolutePath(), "1");
			}else {
				closeProgressDialog();
				SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
				
				boolean isNeedResetPassword
				= sharedPreferences.getBoolean(VNM_NEED_CHANGE_PASS, false);
				String oldAppVersion = sharedPreferences.getString(LoginView.DMS_OLD_VERSION, "");
				String currentAppVersion = GlobalUtil.getAppVersion();
				
				// True when the current version string equals the stored DMS_OLD_VERSION, which
				// changeCurrentUserFromInheritUser resets to an empty string.
				boolean isNeedUpdateVersionApp =((currentAppVersion != null && currentAppVersion.equals(oldAppVersion) ? true : false));
				int checkTabletRightTimeLoginOffline = DateUtils.checkTabletRightTimeLoginOffline();
				if (isNeedResetPassword) {
					showDialog(StringUtil.getString(R.string.ERROR_NEED_CHANGE_PASS));
				} else if (isNeedUpdateVersionApp) {
					showDialog(StringUtil.getString(R.string.ERROR_NEED_UPDATE_APP));
				} else if (checkTabletRightTimeLoginOffline !=0){
					if (cbAllowOffline.isChecked()) {
						showPopupConfirmedCode();
					}else {
						GlobalUtil.showDialogNotAllowOfflineLogin();
					}
					
				} else {
					goToMainView();
					isLoginOffline = false;
				}
			}
		}
	}
	
	/**
	 * Copies the chosen role's app and database versions, channel type and inherit profile into
	 * userDTO and saves them. It runs for offline logins as well, reaching executeLoginOffline
	 * through selectShopAfterLogin while isLoginOffline is true.
	 */
	private void changeCurrentUserFromInheritUser(RoleUserDTO roleUserDTO) {
		userDTO.setAppVersion(roleUserDTO.appVersion);
		userDTO.setDbVersion(roleUserDTO.dbVersion);
		userDTO.setInheritSpecificType(roleUserDTO.inheritStaffSpecificType);
		userDTO.setInheritId(roleUserDTO.inheritProfile.getStaffId());
		userDTO.setInheritShopId(roleUserDTO.inheritProfile.getInheritShopId());
		userDTO.setInheritShopCode(roleUserDTO.inheritProfile.getInheritShopCode());
		userDTO.setInheritShopIdProfile(roleUserDTO.inheritProfile.getInheritShopIdProfile());
		userDTO.setInheritSaleTypeCode(roleUserDTO.inheritProfile.getInheritSaleTypeCode());
		saveUserInfo(userDTO);
		SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
		isNeedUpdateVersionGlobal = false;
		sharedPreferences.edit().putString(LoginView.DMS_OLD_VERSION, "").commit();
		proccessAtferLoginOnline();
	}
	/**
	 * Same pattern as role selection, using the shops of the selected role.
	 */
	private void selectShopAfterLogin() {
		if (userDTO.getRoleManaged().listShop == null || userDTO.getRoleManaged().listShop.isEmpty()) {
			closeProgressDialog();
			showDialog(StringUtil.getString(R.string.TEXT_NOT_HAVE_SHOP));
		}else if (userDTO.getRoleManaged().listShop.size() == 1) {
			userDTO.setShopManaged(userDTO.getRoleManaged().listShop.get(0));
			userDTO.setInheritShopId(userDTO.getShopManaged().shopId + "");
			userDTO.setInheritShopCode(userDTO.getShopManaged().shopCode);
			userDTO.setInheritShopLat(userDTO.getShopManaged().shopLat);
			userDTO.setInheritShopLng(userDTO.getShopManaged().shopLng);
			if (isLoginOffline) {
				executeLoginOffline();
			} else {
				continueAfterLoginSuccess();
			}
		}else {
			showDialogSelectShop(userDTO.getRoleManaged().listShop);
		}
	}

	
	/**
	 * Asks for a confirmation code to allow offline entry. A correct code updates the stored right
	 * time, sets connection mode -1 and opens the main view; a wrong one shows a retry message
	 * after the dialog closes.
	 */
	private void showPopupConfirmedCode() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		/*
		 * Code xay dung layout cho dialog
		 */
		builder.setTitle(StringUtil.getString(R.string.TEXT_CONFIRM_LOGIN_OFFLINE));
		builder.setMessage(StringUtil.getString(R.string.TEXT_REQUIRE_INPUT_CONFIRM_CODE));

		final EditText input = new EditText(this);
		input.setHint(StringUtil.getString(R.string.TEXT_INPUT_CONFIRM_CODE));
		input.setTextColor(ImageUtil.getColor(R.color.WHITE));
		builder.setView(input);
		/*
		 * Code xay dung su kien diem button
		 */
		builder.setPositiveButton(StringUtil.getString(R.string.TEXT_CONFIMRED), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String foo = input.getText().toString();
				if (checkCodeAllowLoginOffline(foo.trim().toLowerCase())) {
					DateUtils.updateRightTime(DateUtils.now());
					GlobalInfo.getInstance().setStateConnectionMode(-1);
					goToMainView();
					isLoginOffline = false;
				} else {
					showDialog(StringUtil.getString(R.string.TEXT_INPUT_WRONG_CONFIRM_CODE_PLEASE_REINPUT));
				}
			}
		});
		builder.show();
	}
	// ma xac nhan hop le la 3 ky tu dau cua hash theo ngay hien tai
	private boolean checkCodeAllowLoginOffline(String confirmCode) {
		boolean check = false;
		try {
			String userName = edUserName.getText().toString().trim().toLowerCase();
			String date = DateUtils.getCurrentDateTimeWithFormat("yyyy-MM-dd");
			if (!StringUtil.isNullOrEmpty(confirmCode) && !StringUtil.isNullOrEmpty(userName)) {
				if (confirmCode.equals(StringUtil.generateHash(date, userName).substring(0, 3)) 
						|| confirmCode.equals(StringUtil.generateHash(date, "OFFLINE_CODE_SALT").substring(0, 3))
						) {

					check = true;
				}
			}
		} catch (Exception e) {
			ServerLogger.sendLog("Login", "check code dang nhap offline :\n" + VNMTraceUnexceptionLog.getReportFromThrowable(e), false, 0);
		}

		return check;
	}

	/**
	 * Renames the role and shop database file to its plain-file name in the given directory;
	 * params are the directory and an action flag.
	 */
	private class CipherTask extends AsyncTask<String, Void, Exception> {
		int actionOnPost = 0;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Exception doInBackground(String... params) {
			try {
				String dir = params[0];
				// A missing or non-numeric second parameter throws here and is returned as the
				// error result.
				actionOnPost = Integer.parseInt(params[1]);
				SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
				String rolId = sharedPreferences.getString(LoginView.VNM_ROLE_ID, "");
				String shopId= sharedPreferences.getString(LoginView.VNM_SHOP_ID, "");

				File sqlCipherFile = new File(dir + "/" + rolId + "_" + shopId + "_DMSCoreDatabase");
				File sqlPlainFile = new File(dir + "/" + rolId + "_" + shopId + "_PlaintDMSCoreDatabase");
				sqlCipherFile.renameTo(sqlPlainFile);

			} catch (Exception e) {
				return e;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Exception result) {
			closeProgressDialog();
			if(result != null){
				showDialog(StringUtil.getString(R.string.ERR_CIPHER_DB_FAIL));
				ServerLogger.sendLog("SQLiteCipher", "Chuyen doi DB", true, 0);
				MyLog.d("CipherDB", "Error Cipher DB Fail :" + result.getMessage());
			}else {
				// Runs the role's pending update script, if a database version is known, before
				// the database is used.
				if (userDTO.getDbVersion() != null) {
					executeSQLUpdateDB(userDTO.getDbVersion().getScript());
				}
				if (actionOnPost != 1) {
					//khong phai dang nhap offline
					startUpSynDataFlow();
				}else {
					//vao luon db
					goToMainView();
					isLoginOffline = false;
				}
				
			}
		}
	}


	/**
	 * Posts the credentials to ServerPath.API_URL. On a 200 reply it builds parent.userDTO from
	 * the reply and replaces the password with its hash for storage. onPostExecute then loads the
	 * menu or reports the failure.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		MessageResult messageResultData;
		private final String username;
		private final String pass;
		private final LoginView parent;


		UserLoginTask(LoginView parent, String username, String password) {
			this.username = username;
			this.pass = password;
			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;


				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost method = new HttpPost(url);

				// gia tri nguoi dung nhap duoc escape thanh chuoi JSON
				Gson jsonEscaper = new Gson();
				String paramsRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.user_login\", "
						+ "\"PARAMS\": "
						+ "[{\"p1\":" + jsonEscaper.toJson(username) + ",\"p2\":" + jsonEscaper.toJson(pass)
						+ "}]"
						+ "}";
				method.setEntity(new ByteArrayEntity(paramsRequest.getBytes("UTF-8")));

				HttpResponse response = httpclient.execute(method);

				String line = "";
				StringBuilder total = new StringBuilder();

				if (response != null) {
					if(response.getStatusLine().getStatusCode() == 200){

						InputStream serverResponse = response.getEntity().getContent();

						Scanner s = new Scanner(serverResponse);
						while (s.hasNext()) {
							line = s.nextLine();
							total.append(line);
						}

						serverResponse.close();
						s.close();

						Gson gson = new Gson();
						MessageResult messageResult = gson.fromJson(total.toString(), MessageResult.class);
						//					load data
						messageResultData = gson.fromJson(total.toString(), MessageResult.class);
						if (messageResult != null) {
							parent.userDTO = new UserDTO();
							parent.userDTO.parseFromMessage(messageResult);
							// The key is the trimmed, lower-cased user name, the same form
							// loginOffline and requestLogin use.
							parent.userDTO.setPass(StringUtil.generateHash(pass, username.trim().toLowerCase()));


						}else {
							return false;
						}

						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override

		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {			
				if (success) {

					// A reply with no result sets is shown as the server-not-found message; a
					// parsed user with a blank name is shown as wrong credentials.
					if (messageResultData.getData().size() == 0) {
						parent.closeProgressDialog();
						parent.showDialog("Không tìm thấy server");
						return;
					}else {
						if (parent.userDTO.getUserName()!= null && parent.userDTO.getUserName().trim().length() >0) {
							parent.mMenuListTask = new MenuListTask(parent, parent.userDTO.getInheritShopId(), parent.userDTO.getStaffId());
							parent.mMenuListTask.execute((Void) null);
						} else {
							parent.closeProgressDialog();
							parent.showDialog("Tên đăng nhập và mật khẩu không chính xác!");
						}
					}
				}
				else {
					parent.closeProgressDialog();
					parent.showDialog("Không tìm thấy server");
					return;
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		

	}
	/**
	 * Loads the dynamic menu for the shop and staff into the static
	 * GlobalBaseActivity.menuListEntities. Login continues only on success; on failure nothing
	 * further happens here.
	 */
	public class MenuListTask extends AsyncTask<Void, Void, Boolean> {

		private final LoginView parent;
		private final String shopId;
		private final int staffId;


		MenuListTask(LoginView parent, String inheritShopId, int staffId) {
			this.parent = parent;
			this.shopId = inheritShopId;
			this.staffId = staffId;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;


				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost method = new HttpPost(url);

				String paramsRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.menu_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId +"\"}]}";
				method.setEntity(new ByteArrayEntity(paramsRequest.getBytes("UTF-8")));

				HttpResponse response = httpclient.execute(method);

				String line = "";
				StringBuilder total = new StringBuilder();

				if (response != null) {
					if(response.getStatusLine().getStatusCode() == 200){

						InputStream serverResponse = response.getEntity().getContent();

						Scanner s = new Scanner(serverResponse);
						while (s.hasNext()) {
							line = s.nextLine();
							total.append(line);
						}

						serverResponse.close();
						s.close();

						Gson gson = new Gson();
						MessageResult messageResult = gson.fromJson(total.toString(), MessageResult.class);
						//					load data
						if (messageResult != null) {
							GlobalBaseActivity.menuListEntities = new MenuListEntities(messageResult);
						}else {
							return false;
						}

						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override

		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {

				new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Lấy thông tin menu động");
				if (success) {
					parent.continueAfterLoginSuccess();
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	private void startUpSynDataFlow() {
	}
	/**
	 * Offline login goes through the same role selection as online, with the native-library
	 * failure count reset.
	 */
	private void proccessAfterLoginOffline() {
		numErrorNativeLib = 0;
		selectRoleAfterLogin();
	}
	/**
	 * A RESETDB action asks before downloading the database again. Otherwise the script is applied
	 * and the version saved before shop selection, and with no database version it goes straight
	 * to shop selection.
	 */
	private void proccessAtferLoginOnline() {
		numErrorNativeLib = 0;
		if (userDTO.getDbVersion() != null) {
			if ("RESETDB".equals(userDTO.getDbVersion().getAction())){
				closeProgressDialog();
				
				GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_CONFIRM_RESET_DB), StringUtil.getString(R.string.TEXT_BUTTON_AGREE), 1004, StringUtil.getString(R.string.TEXT_BUTTON_CANCEL), 1005, null);
			} else{
				executeSQLUpdateDB(userDTO.getDbVersion().getScript());
				saveDBInfoAfterUpdateDB();
				selectShopAfterLogin();
			}
		} else{
			selectShopAfterLogin();
		}
		
	}
	/**
	 * A declined optional update continues the normal login path.
	 */
	private void proccessAtferUpdateVersionFail() {
		numErrorNativeLib = 0;
		continueAfterLoginSuccess();
	}

	/**
	 * Runs the next login step once the given parameters are accepted; typeProccess chooses which
	 * step onPostExecute resumes.
	 */
	private class DownloadNativeLibTask extends AsyncTask<String, Void, Exception>{
		int typeProccess = 0;
		public DownloadNativeLibTask(int typeproccess) {
			typeProccess = typeproccess;
		}
		@Override
		protected void onPreExecute() {
			if (LoginView.this != null) {
				isDownloadNativeLibs = true;
				showProgressPercentDialog(StringUtil.getString(R.string.TEXT_DOWNLOADING_NATIVE), false);
			}
		}
		
		@Override
		protected Exception doInBackground(String... params) {
			// Succeeds as soon as any parameter is a non-empty string, such as the device ABI
			// passed by proccessLoadNativeLibFail; no parameters or only empty ones produce the
			// error.
			Exception re = new Exception("Not params cpu type");
			if (params != null) {
				for (String string : params) {
					if (!StringUtil.isNullOrEmpty(string)) {
						return null;
					}
				}
				return re;
			}
			
			return re;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			if (LoginView.this != null) {
				if (result != null) {
					ExternalStorage.deleteNativeLibPath(LoginView.this);
					isDownloadNativeLibs = false;
					closeProgressDialog();
					String msg = StringUtil.getString(R.string.ERR_DOWNLOAD_NATIVE_LIB);
					// Only a DMSDownloadException adds its own message to the dialog text; other
					// errors show the generic text.
					if (result instanceof DownloadFile.DMSDownloadException) {
						if (result != null && !StringUtil.isNullOrEmpty(result.getMessage())) {
							msg = msg + "\n" + result.getMessage();
						}
					}
					showDialog(msg);
					MyLog.e("Download Native Lib error", DateUtils.now()+" ", result);
					ServerLogger.sendLog("Download Native Lib", MyLog.printStackTrace(result), false, 0);
				}else {
					updateProgressPercentDialog(100);
					MyLog.d("Download Native Lib finish", DateUtils.now());
					isDownloadNativeLibs = false;
					closeProgressDialog();
					switch (typeProccess) {
					case 1:
						proccessAtferLoginOnline();
						break;
					case 2:
						proccessAtferUpdateVersionFail();
						break;
					case 3:
						proccessAfterLoginOffline();
						break;
					case 4:
						proccessNeedUpdateVersion();
						break;

					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * Counts native-library failures; each proccess* entry point sets it back to 0.
	 */
	private int numErrorNativeLib = 0 ;
	/**
	 * On the first failure it starts a download without asking, unless one is running. From the
	 * second failure on, a dialog lets the user start it and the failure is logged to the server.
	 */
	private void proccessLoadNativeLibFail(final int actionNextProccess) {
		numErrorNativeLib ++;
		String loggerMsg = DateUtils.now() + " numFail: " + numErrorNativeLib + " " + Build.CPU_ABI+ ", " + Build.CPU_ABI2;
		ExternalStorage.deleteNativeLibPath(this);
		
		if (numErrorNativeLib > 1) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			String msg = StringUtil.getString(R.string.ERR_LOAD_NATIVE_LIB);
			dialog.setMessage(msg);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, StringUtil.getString(R.string.TEXT_FOLLOW_PROBLEM_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (LoginView.this != null) {
						new DownloadNativeLibTask(actionNextProccess).execute(Build.CPU_ABI);
					}
				}
			});
			showDialog(dialog);
			
			ServerLogger.sendLog("Check native lib fail, redownload", loggerMsg, false, 0);
		}else {
			if (!isDownloadNativeLibs) {
				new DownloadNativeLibTask(actionNextProccess).execute(Build.CPU_ABI);
			}
		}
	}

	

	
	private boolean isNeedUpdateVersionGlobal = false;
	/**
	 * With database state 2 it starts TransactionProcessManager checking, and the prompt waits for
	 * ACTION_FINISH_SYN_SYNDATA_NORMAL. Otherwise it prompts at once.
	 */
	private void proccessNeedUpdateVersion() {
		MyLog.d("proccessNeedUpdateVersion", "start");
		numErrorNativeLib = 0;
		if (GlobalUtil.checkExistsDataBase() == 2) {
			showProgressDialog(StringUtil.getString(R.string.UPDATING_BEFORE_UP_VERSION));
			TransactionProcessManager.getInstance().startChecking(2);
		}else {
			isNeedUpdateVersionGlobal = false;
			proccessUpdateVersion();
		}
		MyLog.d("proccessNeedUpdateVersion", "end");
	}
	/**
	 * Prompts only when the version carries release text. The deny label depends on forceDownload,
	 * and userDTO is passed as dialog data so the accept case can read the download link.
	 */
	private void proccessUpdateVersion() {
		MyLog.d("proccessUpdateVersion", "start");
		closeProgressDialog();
		if (userDTO.getAppVersion() != null && !StringUtil.isNullOrEmpty(userDTO.getAppVersion().content)) {
			MyLog.d("proccessUpdateVersion", "proccess");
			String labelDeny = userDTO.getAppVersion().forceDownload ? StringUtil.getString(R.string.TEXT_DENY) : StringUtil.getString(R.string.TEXT_UPDATE_LATER);

			GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_NOTICE_UPDATE_VERSION), userDTO.getAppVersion().content, StringUtil.getString(R.string.TEXT_UPDATE), ACTION_UPDATE_VERSION_SUCCESS, labelDeny, ACTION_UPDATE_VERSION_FAIL, userDTO);
		}
		MyLog.d("proccessUpdateVersion", "end");
	}
	
	/**
	 * Downloads the new APK in the background and hands the saved path to InstallNewApp; an empty
	 * path is treated as a failed download.
	 */
	private class DownloadTaskInstallApp extends AsyncTask<String, String, Exception> {
		String pathOutput = null;
		@Override
		protected void onPreExecute() {
			showProgressPercentDialog(StringUtil.getString(R.string.APP_DOWNLOADING));
		}

		@Override
		protected Exception doInBackground(String... links) {
			String url = links[0];
			try {
				pathOutput = downloadAppNewVersion(url);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			updateProgressEndPercentDialog();
			closeProgressDialog();
			if (result != null) {
				String msg = StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_APP_VERSION_DOWNLOAD);
				if (result instanceof DownloadFile.DMSDownloadException) {
					if (result != null && !StringUtil.isNullOrEmpty(result.getMessage())) {
						msg = msg + "\n" + result.getMessage();
					}
				}
				showDialog(msg);
				ServerLogger.sendLog("Download App Error", MyLog.printStackTrace(result), 0);
			} else {
				if (!StringUtil.isNullOrEmpty(pathOutput)) {
					InstallNewApp(pathOutput);
				}else {
					showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_APP_VERSION_DOWNLOAD));
				}
				
			}
		}
	}
	/**
	 * Downloads and unpacks the database. On success it logs the KPI, saves the version and
	 * status, switches to the updating dialog, restarts the KPI timer and starts the sync loop.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Exception> {
		@Override
		protected void onPreExecute() {
			closeProgressDialog();
			showProgressPercentDialog(StringUtil.getString(R.string.downloading), false);
		}

		@Override
		protected Exception doInBackground(String... links) {
			String url = links[0];
			try {
				downloadAllAssets(url);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (result != null) {
				closeProgressDialog();
				String msg = StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_DOWNLOAD_DB);
				if (result instanceof DownloadFile.DMSDownloadException) {
					if (result != null && !StringUtil.isNullOrEmpty(result.getMessage())) {
						msg = msg + "\n" + result.getMessage();
					}
				}
				showDialog(msg);
				ServerLogger.sendLog("Download DB", MyLog.printStackTrace(result), 0);
			} else {
				// Without a database version nothing follows, and the percentage dialog stays
				// open.
				if (userDTO != null && userDTO.getDbVersion() != null) {
					endDownloadDB();
					saveDBVersionInfo();
					
					updateProgressEndPercentDialog();
					closeProgressDialog();
					showProgressPercentDialog(StringUtil.getString(R.string.updating), false);
					startTimeKPI = Calendar.getInstance();
					requestSynData();
				}
			}
		}
	}

	/**
	 * Zips the role and shop database and deletes the old backup. Success and failure both request
	 * the file link, so a failed backup never blocks the new download.
	 */
	private class VNMDBBackup extends AsyncTask<String, Void, Exception> {
		boolean isForceCreateFile = false;

		@Override
		protected void onPreExecute() {
			showProgressDialog(StringUtil.getString(R.string.backucking));
		}

		@Override
		protected Exception doInBackground(String... params) {
			try {
				GlobalUtil.backupDatabaseToZIPWithRoleShop(params[0], params[1]);
				GlobalUtil.deleteBackupDatabaseVNM();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			showProgressDialog(StringUtil.getString(R.string.downloading));
			if (result != null) {
				requestGetLinkFileDB(isForceCreateFile);
			} else {
				requestGetLinkFileDB(isForceCreateFile);
			}
		}

		public void setForceCreateFile(boolean isForceCreateFile) {
			this.isForceCreateFile = isForceCreateFile;
		}
	}

	/**
	 * Deletes temporary photos in the background; errors are returned and ignored.
	 */
	private class DeleteFileTmp extends AsyncTask<String, Void, Exception> {
		@Override
		protected Exception doInBackground(String... params) {
			try {
				GlobalUtil.deleteTempTakenPhoto();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
		}

		@Override
		protected void onPreExecute() {
		}
	}
	

	
	private void endDownloadDB() {
		endTimeKPI = Calendar.getInstance();
		requestInsertLogKPI(HashMapKPI.GLOBAL_GET_FILE_DB);
	}
	
	/**
	 * Deletes the current database first, then downloads temp.zip into the database folder and
	 * unzips it there. The finally block removes temp.zip on success and failure, and errors are
	 * logged and rethrown for DownloadTask to report.
	 */
	private void downloadAllAssets(String link) throws Exception {
		GlobalUtil.deleteDatabaseVNM();
		File storagePath = ExternalStorage.getFileDBPath(getBaseContext());
		File outputFile = new File(storagePath.getPath() + "/" + "temp.zip");
		String outputPath = ExternalStorage.getFileDBPath(getBaseContext()).getPath();
		
		SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
		String role = sharedPreferences.getString(LoginView.VNM_ROLE_ID, "");
		String shop = sharedPreferences.getString(LoginView.VNM_SHOP_ID, "");
		File extractFile = new File(outputPath + "/" + role + "_" + shop + "_PlaintDMSCoreDatabase");
		File extractCipherFile = new File(outputPath + "/" + role + "_" + shop + "_DMSCoreDatabase");
		
		try {	
			DownloadFile.downloadWithURLConnection(link, outputFile, storagePath);
			LogFile.logToFile(DateUtils.now() + " || Login: "+"Hoan thanh download file DB");
			storagePath = ExternalStorage.getFileDBPath(getBaseContext());
			DownloadFile.unzipFile(getApplicationContext(), outputFile, storagePath);
			LogFile.logToFile(DateUtils.now() + " || Login: "+"Hoan thanh unzip file DB");
			extractFile.renameTo(new File(outputPath + "/" + role + "_" + shop + "_PlaintDMSCoreDatabase"));
		} catch (Exception e) {
			MyLog.e("downloadAllAssets",  e);
			throw e;
		}finally {
			outputFile.delete();
		}
		
	}
	
	/**
	 * A link that is not http or https is returned as is and used as a local path. Network links
	 * are saved under a millisecond timestamp name, so earlier downloads are never overwritten.
	 */
	private String downloadAppNewVersion(String link) throws Exception{
		if (!URLUtil.isNetworkUrl(link)) {
			return link;
		}else {
			File storagePath = ExternalStorage.getFileApkInstallPath(getBaseContext());
			File dirFile = new File(storagePath.getPath() + "/" + System.currentTimeMillis() + "_" + "app.apk");
			try {
				DownloadFile.downloadWithURLConnection(link, dirFile, storagePath);
				return dirFile.getAbsolutePath();
			} catch (Exception e) {
				MyLog.e("downloadAppNewVersion",  e);
				throw e;
			}	
		}

	}
	
	/**
	 * Compares the date saved at the last login with today in yyyy-MM-dd form; on a different day
	 * the received-payment counter goes back to 1.
	 */
	private void checkResetNumVansale() {
		SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
   	 	String saveDateTime = sharedPreferences.getString(VNM_SV_DATE, "");
   	 	long diff = DateUtils.compare(DateUtils.parseDateFromString(saveDateTime,
				"yyyy-MM-dd"), DateUtils.now("yyyy-MM-dd")); 
		if (diff != 0) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			editor.putInt(VNM_PAY_RECEIVED_NUMBER, 1);
			editor.commit();
		}
	}

	private void checkAndStartPosition() {
		if (!PositionManager.getInstance().getIsStart()) {
			PositionManager.getInstance().start();
		}
	
	}
	
	/**
	 * Starts positioning unless some role has exactly one shop that differs from a non-zero
	 * current shop id. For example, shop 15 with roles holding shop 15 and shop 20 does not start
	 * it. A null role list never starts it.
	 */
	private void checkShopAndStartPosition() {
		try {
			int shopId = Integer.valueOf(userDTO.getInheritShopId());
			boolean isStart = true;
			if (userDTO.getListRole() != null) {
				for (RoleUserDTO dtoRole : userDTO.getListRole()) {
					if (dtoRole.listShop != null && !dtoRole.listShop.isEmpty() && dtoRole.listShop.size() == 1) {
						if (shopId != 0 && shopId != dtoRole.listShop.get(0).shopId) {
							isStart = false;
							break;
						}
					}
				}
				if (isStart) {
					checkAndStartPosition();
				}
			}
		} catch (Exception e) {
			MyLog.e("checkShopAndStartPosition", "fail", e);
			ServerLogger.sendLog("LoginView", "Check phan quyen dinh vi: " + VNMTraceUnexceptionLog.getReportFromThrowable(e) ,0);
		}

	}
	/**
	 * Closes any earlier change-password dialog first so only one is open; the view reports the
	 * entered passwords as ACTION_CHANGE_PASS.
	 */
	private void showDialogChangePass() {
		closeDialog(alertChangePassDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		DialogChangePasswordView dialogChangePasswordView = new DialogChangePasswordView(this, ACTION_CHANGE_PASS,edUserName.getText().toString());
		builder.setView(dialogChangePasswordView.viewLayout);
		
		alertChangePassDialog = builder.create();
		Window window = alertChangePassDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color
				.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		showDialog(alertChangePassDialog);
	}

	LinearLayout llMenu;
	RelativeLayout rlMain;
	
	/**
	 * Hides the customer-care line when GlobalInfo has no text; skips silently if the layout has
	 * no such view.
	 */
	protected void displayCskhInfoTitle() {
		//set tieu de
		TextView tvCskhInfo = (TextView) findViewById(R.id.tvCskhInfo);
		if(tvCskhInfo!=null){
			String cskhInfo = GlobalInfo.getInstance().getCskhInfo();
			if(StringUtil.isNullOrEmpty(cskhInfo) ){
				tvCskhInfo.setVisibility(View.GONE);
			} else{
				tvCskhInfo.setVisibility(View.VISIBLE);
				tvCskhInfo.setText(cskhInfo);
			}
			
		}
	}
	/**
	 * Fetches staff notifications into staffNotificationListDTO, then picks the next screen from
	 * the inherit channel type and whether the notification list is empty.
	 */
	public class StaffNotificationListTask extends AsyncTask<Void, Void, Boolean> {

		private final LoginView parent;
		private final long shopId;
		private final long staffId;

		StaffNotificationListTask(LoginView parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = ServerPath.API_URL;


				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, LoginView.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, LoginView.TIMEOUT_TIME);

				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost method = new HttpPost(url);

				String paramsRequest = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_notification_list\",\"PARAMS\":[{\"p1\":\""+shopId+"\",\"p2\":\""+staffId+"\"}]}";

				method.setEntity(new ByteArrayEntity(paramsRequest.getBytes("UTF-8")));

				HttpResponse response = httpclient.execute(method);

				String line = "";
				StringBuilder total = new StringBuilder();

				if (response != null) {
					if(response.getStatusLine().getStatusCode() == 200){

						InputStream serverResponse = response.getEntity().getContent();

						Scanner s = new Scanner(serverResponse);
						while (s.hasNext()) {
							line = s.nextLine();
							total.append(line);
						}

						serverResponse.close();
						s.close();

						Gson gson = new Gson();
						MessageResult messageResult = gson.fromJson(total.toString(), MessageResult.class);
						//					load data
						if (messageResult != null) {
							staffNotificationListDTO = new StaffNotificationListDTO();
							staffNotificationListDTO.parseFromMessage(messageResult);
						}else {
							return false;
						}

						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			try {
				parent.mStaffNotificationListTask = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// The field is cleared first, whatever the result; a failed call only leaves that
				// field cleared.
				parent.mStaffNotificationListTask = null;

				if (success) {
					new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Gọi API thông báo thành công, kiểm tra điều kiện");
					Bundle data = new Bundle();
					// The server time is passed when known, otherwise an empty string; both carry
					// the LOGIN_COMPLETE marker.
					if (userDTO != null && !StringUtil.isNullOrEmpty(userDTO.getServerDate())) {
						data.putString("time", userDTO.getServerDate());
						data.putString("loginComplete", "LOGIN_COMPLETE");
					}else {
						data.putString("time", "");
						data.putString("loginComplete", "LOGIN_COMPLETE");
					}
					ActionEvent actionEvent = new ActionEvent();
					actionEvent.sender = parent;
					actionEvent.viewData = data;
					// Types 4, 7, 8 and 9 map straight to a screen. Types 5, 2 and 3 and any other
					// type pick either their home screen or their notification screen depending on
					// whether the list is empty.
					if (userDTO.getInheritSpecificType() == 4) {
						actionEvent.action = ActionEventConstant.GO_TO_DIRECTOR_MANAGER_VIEW;
					}else if (userDTO.getInheritSpecificType() == 7) {
						actionEvent.action = ActionEventConstant.GO_TO_NVGH_VIEW;
					}else if (userDTO.getInheritSpecificType() == 8) {
						actionEvent.action = ActionEventConstant.GO_TO_ADMIN_KHO;
					}else if (userDTO.getInheritSpecificType() == 9) {
						actionEvent.action = ActionEventConstant.GO_TO_CHECKER_VIEW;
					}else if (userDTO.getInheritSpecificType() == 6) {
						// Nhan vien cham trung bay: vao module checker
						com.seldatix.dmshyperion.checker.activity.CustomerMainActivity.start(parent,
								String.valueOf(userDTO.getStaffId()), userDTO.getUserName(), parent.edPassword.getText().toString().trim());
						closeProgressDialog();
						return;
					}else if (userDTO.getInheritSpecificType() == 10) {
						// Nhan vien di tham cua hang: vao module MT
						com.seldatix.dmshyperion.dmsmt.activity.MainActivity.start(parent, String.valueOf(userDTO.getStaffId()), userDTO.getInheritShopId(),
								userDTO.getUserName(), parent.edPassword.getText().toString().trim(), userDTO.getDisplayName(), userDTO.getRoleManaged().roleCode);
						closeProgressDialog();
						return;
					}else if (userDTO.getInheritSpecificType() == 5) {
						if (staffNotificationListDTO.lstStaffNotification.size() == 0) {
							//Chuyen den man hinh role GSKA
							actionEvent.action = ActionEventConstant.GO_TO_MIEN_MANAGER_VIEW;
						}else {
							actionEvent.action = ActionEventConstant.GO_TO_RSM_NOTIFICATION_VIEW;
						}
					}else if (userDTO.getInheritSpecificType() == 2) {

						if (staffNotificationListDTO.lstStaffNotification.size() == 0) {
							actionEvent.action = ActionEventConstant.GO_TO_SUPERVISOR_VIEW;
						}else {
							actionEvent.action = ActionEventConstant.GO_TO_SUPERVISOR_NOTIFICATION_VIEW;
						}
					}else if (userDTO.getInheritSpecificType() == 3) {
						new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Chuyển đến màn hình role ASM");
						if (staffNotificationListDTO.lstStaffNotification.size() == 0) {
							new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Chuyển đến màn hình role ASM - trang chủ");
							actionEvent.action = ActionEventConstant.GO_TO_TBHV_VIEW;
						}else {
							new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Chuyển đến màn hình role ASM - thông báo");
							actionEvent.action = ActionEventConstant.GO_TO_ASM_NOTIFICATION_VIEW;
						}
					}else {
						if (staffNotificationListDTO.lstStaffNotification.size() == 0) {
							actionEvent.action = ActionEventConstant.GO_TO_SALE_PERSON_VIEW;
						}else {
							actionEvent.action = ActionEventConstant.GO_TO_SALE_PERSON_NOTIFICATION_VIEW;
						}
					}
					SharedPreferences sharedPreferences = GlobalInfo.getInstance().getDmsPrivateSharePreference();
					
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(LoginView.CHECK_USER_NAME, userDTO.getUserName());
					
					editor.commit();
					
					// Restarts locating and pushes the stored GPS fix through updatePosition with
					// 0.0001 added to the longitude argument. Any failure here is ignored so
					// navigation still happens.
					try {
						reStartLocating();
						reStartLocating();
						reStartLocating();
						reStartLocating();
						GPSInfo myGPs = GlobalInfo
								.getInstance().getProfile().getMyGPSInfo();
						Location l1 = new Location("");
						l1.setLatitude(myGPs.getLatitude());
						l1.setLongitude(myGPs.getLongtitude());
						updatePosition(l1.getLongitude() + 0.0001, l1.getLatitude(), l1);
					} catch (Exception e) {
					}
					UserController.getInstance().handleSwitchActivity(actionEvent);
					closeProgressDialog();

					// Marks the login as complete only after the screen switch has been requested.
					GlobalInfo.getInstance().setLoginState(1);
				} 
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * A user choice saves the language and restarts the screen with its own intent so the new
	 * strings load. The call that follows a programmatic selection is skipped once.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
		if (!isSelectedLanguages) {
			LanguagesDTO selectedItem = (LanguagesDTO) parent.getItemAtPosition(pos);
			GlobalInfo.getInstance().saveLanguages(selectedItem.getValue());
			startActivity(getIntent());
		}else {
			isSelectedLanguages = false;
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
