/*
 * Provides the user-info screen, which shows the signed-in user's code, name and staff type and
 * offers two actions. The save button validates the old, new and confirm fields locally, asks for
 * confirmation, then runs ChangePasswordTask to post the change to the server. On success, that
 * task stores the salted hash of the new password in the profile and in private preferences. The
 * send button runs CipherTask, which copies the local database to a temporary file, zips it with a
 * password and hands the zip to shareToGMail for a send intent. onAttach must run before
 * onCreateView, because the view setup and both tasks reach the host activity through the parent
 * field.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.DownloadFile;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.FileUtility;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ChangePasswordView extends BaseFragment implements View.OnFocusChangeListener {
	/**
	 * Action codes handed to the confirm dialog; the chosen button's code comes back through
	 * onEvent, where only ACTION_OK starts the request and anything else goes to the base class.
	 */
	private static final int ACTION_OK = 0;
	private static final int ACTION_CANCEL = -1;

	private Button btLuu;
	private VNMEditTextClearable edMKcu;
	private VNMEditTextClearable edMKmoi;
	private VNMEditTextClearable edMKxacnhan;
	/**
	 * Trimmed new password saved by isPassValid, so it holds the value from the last validation
	 * run.
	 */
	private String newPass;
	/**
	 * Host activity captured in onAttach; used for dialogs, titles and progress, including from
	 * the inner tasks through the outer instance.
	 */
	private GlobalBaseActivity parent;
	private TextView tvMaNV;
	private TextView tvTenNV;
	private TextView tvLoaiNV;
	private Button btSenDB;

	private ChangePasswordTask changePasswordTask = null;

	/**
	 * Not used by this class's own code; CipherTask keeps its own field of the same name.
	 */
	String zipFileDB;

	public static ChangePasswordView newInstance() {
		ChangePasswordView f = new ChangePasswordView();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (GlobalBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is passed to the base fragment's onCreateView, and the view it
		// returns is the one searched for the widgets below.
		View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
						R.layout.layout_change_password_view, container, false),
				savedInstanceState);
		hideHeaderview();
		tvMaNV = (TextView) v.findViewById(R.id.tvMaNV);
		tvTenNV = (TextView) v.findViewById(R.id.tvTenNV);
		tvLoaiNV = (TextView) v.findViewById(R.id.tvLoaiNV);
		edMKcu = (VNMEditTextClearable) v.findViewById(R.id.edMKcu);
		edMKmoi = (VNMEditTextClearable) v.findViewById(R.id.edMKmoi);
		edMKxacnhan = (VNMEditTextClearable) v.findViewById(R.id.edMKxacnhan);
		edMKmoi.setOnFocusChangeListener(this);
		edMKcu.setOnFocusChangeListener(this);
		btLuu = (Button) v.findViewById(R.id.btLuu);
		btLuu.setOnClickListener(this);
		btSenDB = (Button) v.findViewById(R.id.btSenDB);
		btSenDB.setOnClickListener(this);
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_USER_INFO));
		// The profile and its user data are read without null checks, so this screen needs a
		// signed-in profile before it is created.
		String userName = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
		tvMaNV.setText(userName);
		tvTenNV.setText(GlobalInfo.getInstance().getProfile().getUserData().getDisplayName());
		String staffType = GlobalInfo.getInstance().getProfile().getUserData().getStaffTypeName();
		tvLoaiNV.setText(staffType);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Network access is checked only after local validation passes, so an offline user still
		// gets field-level messages first.
		if (v == btLuu) {
			if (isPassValid()) {
				if (GlobalUtil.checkNetworkAccess()) {
					String textMsg = StringUtil.getString(R.string.TEXT_CHANGE_PASS_CONFIRM);
					GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this,
							parent, textMsg,
							StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
							ACTION_OK,
							StringUtil.getString(R.string.TEXT_BUTTON_CLOSE),
							ACTION_CANCEL, ACTION_CANCEL, true, true);
				} else {
					String textMsg = StringUtil.getString(R.string.TEXT_CHANGE_PASS_NO_CONNECTION);
					GlobalUtil.showDialogConfirm(this, parent, textMsg,
							StringUtil.getString(R.string.TEXT_BUTTON_CLOSE),
							ACTION_CANCEL, ACTION_CANCEL, false);
				}
			}
		}else if (v==btSenDB) {
			// Missing role or shop ids default to an empty string, which gives a file name such as
			// "/__DMSCoreDatabase" under the database folder.
			SharedPreferences pref = GlobalInfo.getInstance().getDmsPrivateSharePreference();
			String roleId = pref
					.getString(
							"com.seldatix.vinamilk.roleId",
							"");
			String shopId = pref
					.getString(
							"com.seldatix.vinamilk.shopId",
							"");
			String dbPath = ExternalStorage
					.getFileDBPath(
							GlobalInfo.getInstance()
									.getAppContext())
					.getAbsolutePath();
			String dbFileDes = null;
			String zipFileDes = null;
			// With role "3" and shop "15", the source is dbPath/3_15_DMSCoreDatabase, the backup
			// path adds "_bk_" plus a 14-digit yyyyMMddHHmmss stamp, and the zip path is that
			// backup path plus ".zip".
			String dbFileSrc = dbPath + "/" + roleId + "_"
					+ shopId + "_"
					+ "DMSCoreDatabase";
			dbFileDes = dbPath + "/" + roleId + "_" + shopId
					+ "_" + "DMSCoreDatabase"
					+ "_bk_"
					+ DateUtils
							.getCurrentDateTimeWithFormat("yyyyMMddHHmmss");
			zipFileDes = dbFileDes + ".zip";
			// Arguments are read by position in CipherTask.doInBackground: source, backup path,
			// then zip path.
			new CipherTask().execute(dbFileSrc, dbFileDes, zipFileDes);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		case ACTION_OK: {
			// The dialog opened here is closed by ChangePasswordTask.onPostExecute; if building or
			// starting the task throws, the exception is only logged.
			parent.showLoadingDialog();
			try{
				changePasswordTask = new ChangePasswordTask(ChangePasswordView.this, GlobalInfo.getInstance()
						.getProfile().getUserData().getUserName(), edMKmoi
						.getText().toString());
				changePasswordTask.execute((Void) null);
			}catch(Exception ex){
				MyLog.e("change pass", ex);
			}
			break;
		}
		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	/**
	 * xu ly thanh cong cac event tu server
	 *
	 * @param modelEvent
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// The progress dialog is closed before the switch, so it is dismissed for every action,
		// including those passed to the base class.
		parent.closeProgressDialog();
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		// password changed
		case ActionEventConstant.CHANGE_PASS: {
			parent.showDialog(StringUtil.getString(R.string.TEXT_CHANGE_PASS_SUCCEEDED));
			try {
				// The stored password is the hash of newPass salted with the lower-cased user
				// name, the same form isPassValid compares against.
				String pass = StringUtil.generateHash(newPass, GlobalInfo
						.getInstance().getProfile().getUserData()
						.getUserName().toLowerCase());
				GlobalInfo.getInstance().getProfile().getUserData()
						.setPass(pass);
				SharedPreferences.Editor prefsPrivateEditor = GlobalInfo.getInstance()
						.getDmsPrivateSharePreference().edit();
				prefsPrivateEditor.putString(
						"com.seldatix.vinamilk.password",
						GlobalInfo.getInstance().getProfile().getUserData()
								.getPass());
				prefsPrivateEditor.commit();
				resetValues();
			} catch (Exception ex) {
				MyLog.e("CHANGE_PASS SUCCESS", ex);
			}
			break;
		}
		// staff type name loaded
		case ActionEventConstant.GET_STAFF_TYPE: {
			if (modelEvent.getModelData() != null) {
				tvLoaiNV.setText((String) modelEvent.getModelData());
			} else {
				tvLoaiNV.setText("");
			}
			break;
		}
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * xu ly cac event loi tu server
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		case ActionEventConstant.CHANGE_PASS: {
			parent.closeProgressDialog();
			// Codes 209 and 215 have their own messages; otherwise the server message is shown if
			// non-empty, else a generic error.
			int errCode = modelEvent.getModelCode();
			if (errCode == 209) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_PASS_POLICY_VALIDATE_SERVER));
			} else if (errCode == 215) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_PLEASE_LOGIN_BEFORE_DO));
			}
			else if (modelEvent != null && !StringUtil.isNullOrEmpty(modelEvent.getModelMessage())) {
				parent.showDialog(modelEvent.getModelMessage());
			} else {
				parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
			}
			break;
		}
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Used after most validation failures, so the user re-enters all three fields and focus goes
	 * back to the old-password field.
	 */
	private void resetValues() {
		edMKcu.setText("");
		edMKmoi.setText("");
		edMKxacnhan.setText("");
		edMKcu.requestFocus();
	}

	/**
	 * Returns true only when every check passes, checked in this order: the three fields are
	 * non-empty, the old password's hash matches the stored one, new equals confirm, new is 6 to
	 * 16 characters, the password policy accepts it, and new differs from the old text as typed. A
	 * 5- or 17-character password fails the length step, and any exception leaves the result
	 * false.
	 */
	private boolean isPassValid() {
		String userKey = GlobalInfo.getInstance().getProfile().getUserData()
				.getPass();
		boolean ret = false;
		try {
			// The old password is trimmed and hashed with the lower-cased user name so it can be
			// compared with the stored hash.
			String oldPassHash = StringUtil.generateHash(edMKcu.getText().toString().trim(),
							GlobalInfo.getInstance().getProfile()
									.getUserData().getUserName().toLowerCase());
			String oldPassOK = edMKcu.getText().toString();

			newPass = edMKmoi.getText().toString().trim();
			String rePass = edMKxacnhan.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(edMKcu.getText().toString().trim())) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_PLEASE_INPUT) + " " + StringUtil.getString(R.string.TEXT_OLD_PASS));
				edMKcu.requestFocus();
			} else if (StringUtil.isNullOrEmpty(newPass)) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_PLEASE_INPUT) + " " + StringUtil.getString(R.string.TEXT_NEW_PASS));
				edMKmoi.requestFocus();
			} else if (StringUtil.isNullOrEmpty(rePass)) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_PLEASE_INPUT) + " " + StringUtil.getString(R.string.TEXT_CONFIRMED_PASS));
				edMKxacnhan.requestFocus();
			} else if (oldPassHash == null || !oldPassHash.equals(userKey)) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_WRONG_OLD_PASS));
				resetValues();
			} else if (!newPass.equals(rePass)) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_WRONG_CONFIRMED_PASS));
				resetValues();
			} else if (newPass.length() < 6 || newPass.length() > 16) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_PASS_6_16));
				resetValues();
			}else if (!StringUtil.checkPolicyPassword(newPass)) {
				parent.showDialog( StringUtil.getString(R.string.TEXT_PASSWORD_POLICY_FAIL));
				resetValues();
			}else if (newPass.equals(oldPassOK)) {
				parent.showDialog( StringUtil.getString(R.string.TEXT_PASSWORD_OLD_NOT_SAME_NEW));
				resetValues();
			} else {
				ret = true;
			}
		} catch (Exception ex) {

		}

		return ret;
	}
	
	
	/**
	 * Runs the copy and zip off the main thread; AsyncTask calls onPostExecute on the main thread
	 * after doInBackground, so the zipFileDB set there is visible to onPostExecute.
	 */
	private class CipherTask extends AsyncTask<String, Void, Exception> {
		String zipFileDB;

		@Override
		protected void onPreExecute() {
			parent.showProgressDialog(StringUtil.getString(R.string.TEXT_REPARE_SEND_DATA_WAIT_A_BIT));
		}

		@Override
		protected Exception doInBackground(String... params) {
			String dbFileSrc = params[0];
			// The database is zipped from a copy named source plus "_" plus the current
			// milliseconds, such as 3_15_DMSCoreDatabase_1700000000000, rather than from the live
			// file.
			String dbFileTemp = dbFileSrc + "_" + System.currentTimeMillis();
			String dbFileDes = params[1];
			zipFileDB = params[2];
			File dbTemp = null;
			try {
				dbTemp = new File(dbFileTemp);
				DownloadFile.copy(new File(dbFileSrc), dbTemp);
				FileUtility.createZipFile(dbTemp, zipFileDB,
						"ZIP_PASSWORD_PLACEHOLDER");
			}catch (Exception ex) {
				// The returned exception becomes the result passed to onPostExecute; the finally
				// block still runs before it is returned.
				return ex;
			}  finally {
				// Cleanup runs on success and failure: the temporary copy is deleted, and any
				// existing file at the backup path is removed, so only the zip is left.
				try {
					if (dbTemp != null)
						dbTemp.delete();
				} catch (Exception e1) {

				}
				try {
					if (!StringUtil.isNullOrEmpty(dbFileDes)) {
						File dbDes = new File(dbFileDes);
						if (dbDes.exists()) {
							dbDes.delete();
						}
					}
				} catch (Exception ex2) {

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			parent.closeProgressDialog();
			// A failure shows a retry message and skips sharing; success opens the send flow for
			// the zip.
			if (result != null) {
				parent.showDialog(StringUtil.getString(R.string.TEXT_DATA_SEND_FAIL_TRY_AGAIN));
			} else if (zipFileDB != null) {
				parent.showToastMessage(StringUtil.getString(R.string.TEXT_DATA_SEND_MAIL));
				shareToGMail(zipFileDB);
			}
		}
	}


	/**
	 * Builds an ACTION_SEND intent with a subject of app name, user code, "_DB_" and a dd_MM_yyyy
	 * date, a fixed recipient, a body naming the user, and the zip attached as a file Uri.
	 */
	public void shareToGMail(String filePaths) {
		String userName = GlobalInfo.getInstance().getProfile().getUserData()
				.getUserCode();
		String subject = StringUtil.getString(R.string.app_name) + "_"
				+ userName + "_DB_"
				+ DateUtils.getCurrentDateTimeWithFormat("dd_MM_yyyy");

		StringBuffer buffer = new StringBuffer();
		buffer.append(StringUtil.getString(R.string.TEXT_HEADER_SEND_DATA) + " \n");
		buffer.append(StringUtil.getString(R.string.TEXT_FOLLOW_PROBLEM_STAFF)
				+ ": " + userName);
		buffer.append(" " + StringUtil.getString(R.string.TEXT_SEND_DATA_ANALYSIC));
		buffer.append("\n" + StringUtil.getString(R.string.TEXT_GOODBYE));

		Intent intent = new Intent(Intent.ACTION_SEND);
		// add data
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "dms.data@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(filePaths)));

		// prefer a Gmail activity among the handlers of the intent
		List<ResolveInfo> resInfo = GlobalInfo.getInstance()
				.getActivityContext().getPackageManager()
				.queryIntentActivities(intent, 0);
		ResolveInfo rInfo = null;
		// The last handler whose package ends in ".gm" or whose activity name contains "gmail"
		// wins; if none matches, the intent stays implicit and any handler may take it.
		for (ResolveInfo ri : resInfo) {
			if (ri.activityInfo.packageName.endsWith(".gm")
					|| ri.activityInfo.name.toLowerCase().contains("gmail")) {
				rInfo = ri;
			}
		}
		if (rInfo != null) {
			intent.setClassName(rInfo.activityInfo.packageName,
					rInfo.activityInfo.name);
		}
		try {
			// This is the base class's startActivity overload that takes a title string; a missing
			// handler and other failures each get their own message.
			startActivity(intent, StringUtil.getString(R.string.TEXT_SEND_MAIL_DATA));
		} catch (ActivityNotFoundException ex) {
			parent.showDialog(StringUtil.getString(R.string.TEXT_SEND_MAIL_FAIL_NO_APP));
		} catch (Exception e) {
			parent.showDialog(StringUtil.getString(R.string.TEXT_SEND_MAIL_FAIL_TRY_AGAIN));
		}
	}




	/**
	 * Change password task.
	 *
	 */
	public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Captured when the task is built, so the request and the later hash use the values from
		 * the moment the user confirmed.
		 */
		private final String username;
		private final String password;
		/**
		 * Outer fragment, which shadows the activity field of the same name; parent.parent reaches
		 * the activity.
		 */
		private final ChangePasswordView parent;

		ChangePasswordTask(ChangePasswordView parent, String username, String password) {
			this.username = username;
			this.password = password;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				
				String url = ServerPath.API_URL;
				DefaultHttpClient client;
				BasicHttpParams myParams = new BasicHttpParams();
				// The same timeout is used for both the connection and the socket read.
				HttpConnectionParams.setSoTimeout(myParams,
						Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(myParams,
						Constants.TIMEOUT_TIME);
				client = new DefaultHttpClient(myParams);
				HttpPost post = new HttpPost(url);
				// values are JSON-escaped so quotes in them cannot break the request
				Gson jsonWriter = new Gson();
				// For user "ab" and password "pw", the body is
				// {"MESSAGE":"DMS.PKG_SYNC_CHECKER2.change_password", "PARAMS":
				// [{"p1":"ab","p2":"pw"}]}, with each value quoted by Gson.
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.change_password\", \"PARAMS\": [{\"p1\":"+jsonWriter.toJson(username)+",\"p2\":"+jsonWriter.toJson(password)+"}]}";
				post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
				HttpResponse resp = client.execute(post);
				StringBuilder responseSB = new StringBuilder();
				// Any status other than 200, or a null response, returns false without reading the
				// body.
				if ((resp != null) && (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)) {
					HttpEntity entity = resp.getEntity();
					InputStream inputStream = entity.getContent();
					Scanner scanner = new Scanner(inputStream);
					while (scanner.hasNext()) {
						// Lines are joined with no separator, which keeps the JSON valid because
						// line breaks between tokens are not needed.
						responseSB.append(scanner.nextLine());
					}
					inputStream.close();
					scanner.close();
					Gson gs = new Gson();
					MessageResult result = gs.fromJson(responseSB.toString(), MessageResult.class);
					// the server answers the account whose password it changed; no row means it changed none
					if (result == null || result.getData() == null || result.getData().isEmpty()
							|| result.getData().get(0).getResultData() == null || result.getData().get(0).getResultData().isEmpty()) {
						// A null result, an empty data list, or a first row with null or empty
						// result data all count as failure.
						return false;
					} else {
						return true;
					}
				}
				return false;
			}catch(Exception ex){
				ex.printStackTrace();
				// Network, parse and I/O errors all return false, so the user sees the generic
				// error message.
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				parent.parent.closeProgressDialog();
				if (success) {
					parent.parent.showDialog("Đổi mật khẩu thành công");
					// The hash uses the password captured at construction, salted with the
					// lower-cased user name, matching what isPassValid expects next time.
					String pass = StringUtil.generateHash(password, username.toLowerCase());
					GlobalInfo.getInstance().getProfile().getUserData()
							.setPass(pass);
					SharedPreferences.Editor prefsPrivateEditor = GlobalInfo.getInstance()
							.getDmsPrivateSharePreference().edit();
					prefsPrivateEditor.putString(
							"com.seldatix.vinamilk.password", pass);
					// commit writes the new hash to private preferences synchronously, so it
					// persists for later use.
					prefsPrivateEditor.commit();
				} else {
					parent.parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

}
