/*
 * The home screen shown to this user after login: it hides the shared title bar and menu, sends
 * each quick-access button to a detail screen by a numeric key, and starts four background HTTP
 * tasks. Each task posts a JSON message to ServerPath.API_URL, fills one of the activity's public
 * list fields in doInBackground, and then reads that field in onPostExecute on the UI thread to
 * update the labels, show a dialog or save preferences. The two shop-list tasks run once on
 * creation. The checkin lookup runs silently one second later and again on each checkin button
 * press. The checkout success message reads mListTimeCheckin, so it needs an earlier checkin
 * lookup to have filled that list.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Màn hình sau khi đăng nhập dành cho NVGS
 */
public class SupervisorAfterLoginActivity extends GlobalBaseActivity {

	/**
	 * The latest checkin and checkout tasks; a new press replaces the reference and leaves any
	 * task already running to finish.
	 */
	private TimeCheckinTask mAuthTask;
	private TimeCheckoutTask mCheckoutTask;
	/**
	 * Flat results shared between the background tasks and the UI thread. Checkin holds 7 strings
	 * per row and checkout holds 2 per row; both are replaced whole on each successful response.
	 */
	public ArrayList<String> mListTimeCheckin;
	public ArrayList<String> mListTimeCheckout;
	public TextView tvCheckinTime;
	public TextView tvCheckoutNPP;
	/**
	 * Shop entries in the form "id;code;name", copied into preferences once their task succeeds.
	 */
	public ArrayList<String> mListShop;
	public ArrayList<String> mListShopSellin;
	private ShopListTask mShopListTask;
	private ShopListSellinTask mShopListSellinTask;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while wiring the views is printed, and the screen stays as far as setup got.
		try {
			this.setContentView(R.layout.supervisor_after_login_quick_access);
			// control view
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			TextView tvTitleMenu = (TextView) findViewById(R.id.tvTitleMenu);
			tvCheckinTime = (TextView) findViewById(R.id.tvCheckinTime);
			tvCheckoutNPP = (TextView) findViewById(R.id.tvCheckoutNPP);
			ImageView ivLeftIcon = (ImageView) llShowHideMenu.findViewById(R.id.ivLeftIcon);
			
			tvTitle.setVisibility(View.GONE);
			ivLeftIcon.setVisibility(View.GONE);
			tvTitleMenu.setVisibility(View.GONE);
			
			llShowHideMenu.setVisibility(View.GONE);
			findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The value 1 passed next to the agree text is the event type that onEvent
					// answers by returning to the login screen; 2 goes with the deny text.
					GlobalUtil.showDialogConfirm(SupervisorAfterLoginActivity.this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil.getString(R.string.TEXT_AGREE),
							1, StringUtil.getString(R.string.TEXT_DENY), 2, null);
				}
			});
			findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The key passed to goToSaleScreen picks the view to show: 1 target, 2 order,
					// 3 order list, 4 route, 5 ASO report, 6 day report, 7 month report.
					goToSaleScreen(2);
				}
			});
			findViewById(R.id.btnOrderList).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(3);
				}
			});
			findViewById(R.id.btnTargetDay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(1);
				}
			});
			findViewById(R.id.btnReportDay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(6);
				}
			});
			findViewById(R.id.btnRoute).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(4);
				}
			});
			findViewById(R.id.btnReportASO).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(5);
				}
			});
			findViewById(R.id.btnReportMonth).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(7);
				}
			});
			findViewById(R.id.btnSaveAttendance).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both the attendance button and the checkin button run the same lookup with
					// dialogs enabled.
					saveAttendance(true);
				}
			});
			findViewById(R.id.btnCheckin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					saveAttendance(true);
				}
			});
			findViewById(R.id.btnCheckout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends the checkout request; the success dialog afterwards takes the staff
					// and shop codes from the last checkin result.
					saveAttendanceCheckout(true);
				}
			});
			// Fetches both shop lists once for this session and stores them through GlobalInfo
			// preferences.
			saveListShop();
			// Restarts location tracking three times, at 200, 500 and 1000 ms, so that a fix is
			// requested shortly after the screen opens.
			delayLogPosition(200);
			delayLogPosition(500);
			delayLogPosition(1000);
			
			// Silent refresh one second after creation: isSave false fills the labels but shows no
			// dialog, whatever the result.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					saveAttendance(false);
				}
			}, 1000L);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts reStartLocating after mili milliseconds on a Handler built on the calling thread,
	 * which is the UI thread when called from onCreate.
	 */
	public void delayLogPosition(int mili){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				reStartLocating();
			}
		}, mili);
	}

	/**
	 * isSave only decides whether dialogs follow the result; the request sent is the same either
	 * way. Each call starts a new task, and any exception while reading the profile is printed
	 * instead of thrown.
	 */
	public void saveAttendance(boolean isSave){
		try {
			logCurrentPositionToServer();
			logCurrentPositionToServer();
			// The shop id comes from the managed shop and the staff id from getInheritId, both
			// taken from the global profile at the time of the call.
			mAuthTask = new TimeCheckinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveAttendanceCheckout(boolean isSave){
		try {
			logCurrentPositionToServer();
			logCurrentPositionToServer();
			mCheckoutTask = new TimeCheckoutTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
			mCheckoutTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both setters do nothing while their label is null, for example when the task finishes before
	 * setup has found the views.
	 */
	public void setTextCheckin(String s){
		if (tvCheckinTime != null) {
			tvCheckinTime.setText(s);
		}
	}
	public void setTextCheckout(String s){
		if (tvCheckoutNPP != null) {
			tvCheckoutNPP.setText(s);
		}
	}

	/**
	 * Mo Man hinh tuong ung voi chuc nang
	 *
	 * @param key
	 */
	void goToSaleScreen(int key) {
		// Forwards the "time" extra that launched this screen, or an empty string when there is
		// none, together with the chosen key to the controller that switches activity.
		String time = "";
		Intent it = this.getIntent();
		if (it != null) {
			String temp = it.getStringExtra("time");
			if (temp != null) {
				time = temp;
			}
		}
		Bundle bunde = new Bundle();
		bunde.putString("time", time);
		bunde.putInt("key_show_view", key);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = bunde;
		e.action = ActionEventConstant.GO_TO_SUPERVISOR_PERSON_DETAIL_VIEW;
		UserController.getInstance().handleSwitchActivity(e);
	}

	@Override
	public void onBackPressed() {
		// The back key shows the same exit confirmation as the exit button instead of closing the
		// screen.
		GlobalUtil.showDialogConfirm(SupervisorAfterLoginActivity.this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT), StringUtil.getString(R.string.TEXT_AGREE),
				1, StringUtil.getString(R.string.TEXT_DENY), 2, null);
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Only event 1, the agree choice of the exit dialog, is handled; every other event is
		// ignored.
		if (eventType == 1) {
			exitApp();
		}
	}

	private void exitApp() {
		Intent mainActivity = new Intent(this, CoreLoginActivity.class);
		startActivity(mainActivity);
	}


	/**
	 * Requests the checkin/checkout times of the staff at the managed shop.
	 */
	public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * shopId and staffId are fixed at construction, so a profile change after start does not
		 * affect a running task.
		 */
		private final long shopId;
		private final long staffId;
		private final boolean isSave;
		private final SupervisorAfterLoginActivity parent;

		TimeCheckinTask(SupervisorAfterLoginActivity parent, long shopId, long staffId, boolean isSave) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.isSave = isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String strUrl = ServerPath.API_URL;
				/**
				 * set time out khi request
				 */
				HttpParams httpParameters = new BasicHttpParams();
				// Both socket and connection timeouts use Constants.TIMEOUT_TIME, so a stalled
				// server ends in an exception and the result is false.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(strUrl);
				// Body built by concatenation; for shopId 5 and staffId 42 it is
				// {"MESSAGE":"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time", "PARAMS":
				// [{"p1":"5","p2":"42"}]}, with both ids sent as strings.
				String par = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", \"PARAMS\": [{\"p1\":\""
						+ shopId + "\",\"p2\":\"" + staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(par.getBytes("UTF-8"));
				post.setEntity(entity);
				HttpResponse response = httpclient.execute(post);
				MessageResult m = null;
				StringBuilder build = new StringBuilder();
				// Any status other than 200 falls through to the final return false without
				// touching mListTimeCheckin.
				if (response != null &&  response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = response.getEntity().getContent();
					Scanner scan = new Scanner(in);
					while (scan.hasNext()) {
						// Lines are joined without separators, which is enough for JSON because
						// line breaks there are only whitespace.
						build.append(scan.nextLine());
					}
					in.close();
					scan.close();
					Gson gson = new Gson();
					m = gson.fromJson(build.toString(), MessageResult.class);
					// Gson returns null for an empty body, which is reported as failure here.
					if (m == null) {
						return false;
					}
					// Written on the background thread; onPostExecute reads it on the UI thread
					// only after this method returns.
					mListTimeCheckin = parseFromMessage(m);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// A false result leaves both labels unchanged and shows nothing.
				if (success) {
					String s = "";
					String nppOut = "";
					double lat = 0;
					// For one row of 08:00 and 17:00 this gives s = "08:00 - 17:00", and nppOut is
					// index 6, the CHECKOUT_TIME_NPP column.
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
						s += mListTimeCheckin.get(0);
						nppOut = mListTimeCheckin.get(6);
					}
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
						s += " - " + mListTimeCheckin.get(1);
						nppOut = mListTimeCheckin.get(6);
					}
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
						// Index 2 holds SHOP_LAT; when it is missing, lat stays 0 and the next
						// check treats the shop as having no position.
						lat = StringUtil.parseDouble(mListTimeCheckin.get(2));
					}

					// shop has no valid position
					if (lat == 0 || lat == -1 || lat == -9999) {
						// Latitude values 0, -1 and -9999 all count as no position: the checkin
						// label is cleared and the checkout label shows only its prefix.
						parent.setTextCheckin("");
						parent.setTextCheckout("Checkout NPP: ");
						if (isSave) {
							showDialog("NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!");
						}
					} else {
						parent.setTextCheckin(s);
						parent.setTextCheckout("Checkout NPP: " + nppOut);
						if (isSave) {
							// An empty checkin time in the first row means the server recorded no
							// checkin.
							if (mListTimeCheckin.get(0).equals("")) {
								showDialog("Checkin không thành công");
							} else {
								SimpleDateFormat dft = new SimpleDateFormat("dd/MM/yyyy");
								Date date = new Date();
								String dte = dft.format(date);
								// The success text uses today's date in dd/MM/yyyy form plus index
								// 4, STAFF_CODE, and index 5, SHOP_CODE.
								showDialog(dte + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkin thành công");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}


	/**
	 * Flattens the rows of the first DataResult into 7 strings per row in this fixed order:
	 * checkin time, checkout time, shop latitude, shop longitude, staff code, shop code and the
	 * checkout time of the distributor. Two rows give 14 entries, with the second row starting at
	 * index 7. An empty or missing result gives an empty list, and an exception returns whatever
	 * rows were added before it.
	 */
	public ArrayList<String> parseFromMessage(MessageResult m) {
		ArrayList<String> listTime = new ArrayList<String>();
		try {
			// Only the first DataResult is read; any later ones are ignored.
			List<DataResult> values = m.getData();
			if (values != null && (values == null || values.size() != 0)) {
				DataResult dr = values.get(0);
				List<List<Object>> result = dr.getResultData();
				if (result != null && (result == null || result.size() != 0)) {
					for (int i = 0; i < result.size(); i++) {
						String checkinTime = dr.getValByColName(i, "CHECKIN_TIME");
						String checkoutTime = dr.getValByColName(i, "CHECKOUT_TIME");
						String shop_lat = dr.getValByColName(i, "SHOP_LAT");
						String shop_lng = dr.getValByColName(i, "SHOP_LNG");
						String staffCode = dr.getValByColName(i, "STAFF_CODE");
						String shopCode = dr.getValByColName(i, "SHOP_CODE");
						String shopOut = dr.getValByColName(i, "CHECKOUT_TIME_NPP");
						listTime.add(checkinTime);
						listTime.add(checkoutTime);
						listTime.add(shop_lat);
						listTime.add(shop_lng);
						listTime.add(staffCode);
						listTime.add(shopCode);
						listTime.add(shopOut);
					}
					return listTime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listTime;
	}



	/**
	 * Saves the checkout of the staff at the managed shop.
	 */
	public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final boolean isSave;
		private final SupervisorAfterLoginActivity parent;

		TimeCheckoutTask(SupervisorAfterLoginActivity parent, long shopId, long staffId, boolean isSave) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.isSave = isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String strUrl = ServerPath.API_URL;
				/**
				 * set time out khi request
				 */
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(strUrl);
				// Same request shape as the checkin lookup, but the message names the checkout
				// procedure.
				String par = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", \"PARAMS\": [{\"p1\":\""
						+ shopId + "\",\"p2\":\"" + staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(par.getBytes("UTF-8"));
				post.setEntity(entity);
				HttpResponse response = httpclient.execute(post);
				MessageResult m = null;
				StringBuilder build = new StringBuilder();
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = response.getEntity().getContent();
					Scanner scan = new Scanner(in);
					while (scan.hasNext()) {
						build.append(scan.nextLine());
					}
					in.close();
					scan.close();
					Gson gson = new Gson();
					m = gson.fromJson(build.toString(), MessageResult.class);
					if (m == null) {
						return false;
					}
					// Two strings per row: index 0 is CHECKOUT_TIME and index 1 is
					// CHECKOUT_TIME_NPP.
					mListTimeCheckout = parseFromMessageCheckout(m);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// An empty checkout time in the first row is shown as a failed checkout and
					// leaves the label unchanged.
					if (mListTimeCheckout.get(0).equals("")) {
						showDialog("Checkout không thành công");
					} else {
						parent.setTextCheckout("Checkout NPP: " + mListTimeCheckout.get(1));
						SimpleDateFormat dft = new SimpleDateFormat("dd/MM/yyyy");
						Date date = new Date();
						String dte = dft.format(date);
						// Staff and shop codes come from mListTimeCheckin; if that list is missing
						// or too short, the exception is caught after the label has already been
						// updated.
						showDialog(dte + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkout thành công");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}



	/**
	 * Same pattern as parseFromMessage, keeping two columns per row, so one row gives a list of
	 * size 2.
	 */
	public ArrayList<String> parseFromMessageCheckout(MessageResult m) {
		ArrayList<String> listTime = new ArrayList<String>();
		try {
			List<DataResult> values = m.getData();
			if (values != null && (values == null || values.size() != 0)) {
				DataResult dr = values.get(0);
				List<List<Object>> result = dr.getResultData();
				if (result != null && (result == null || result.size() != 0)) {
					for (int i = 0; i < result.size(); i++) {
						String checkoutTime = dr.getValByColName(i, "CHECKOUT_TIME");
						String shopOut = dr.getValByColName(i, "CHECKOUT_TIME_NPP");
						listTime.add(checkoutTime);
						listTime.add(shopOut);
					}
					return listTime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listTime;
	}

	/**
	 * Lay danh sach shop
	 */
	public void saveListShop() {
		try {
			// The shop id is passed to both shop-list tasks, but only the staff id goes into their
			// request bodies.
			mShopListTask = new ShopListTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListTask.execute((Void) null);

			mShopListSellinTask = new ShopListSellinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListSellinTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the sell-in shop list for the staff id and saves it to preferences on success.
	 */
	public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorAfterLoginActivity parent;

		ShopListSellinTask(SupervisorAfterLoginActivity parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String strUrl = ServerPath.API_URL;
				/**
				 * set time out khi request
				 */
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(strUrl);
				String par = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(par.getBytes("UTF-8"));
				post.setEntity(entity);
				HttpResponse response = httpclient.execute(post);
				MessageResult m = null;
				StringBuilder build = new StringBuilder();
				// Unlike the checkin tasks, a missing or non-200 response returns false at once.
				if (response == null ||  response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				InputStream in = response.getEntity().getContent();
				Scanner scan = new Scanner(in);
				while (scan.hasNext()) {
					build.append(scan.nextLine());
				}
				in.close();
				scan.close();
				Gson gson = new Gson();
				m = gson.fromJson(build.toString(), MessageResult.class);
				if (m == null) {
					return false;
				}
				mListShopSellin = parseShopListFromMessage(m);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// Preferences are only written on success, so a failed request keeps the list
					// saved earlier.
					GlobalInfo.setPreferencesListShopSellin(parent, mListShopSellin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Same flow as ShopListSellinTask, but it calls the shop_list_by_asm procedure and saves
	 * through setPreferencesListShop.
	 */
	public class ShopListTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorAfterLoginActivity parent;

		ShopListTask(SupervisorAfterLoginActivity parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String strUrl = ServerPath.API_URL;
				/**
				 * set time out khi request
				 */
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(strUrl);
				String par = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(par.getBytes("UTF-8"));
				post.setEntity(entity);
				HttpResponse response = httpclient.execute(post);
				MessageResult m = null;
				StringBuilder build = new StringBuilder();
				if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				InputStream in = response.getEntity().getContent();
				Scanner scan = new Scanner(in);
				while (scan.hasNext()) {
					build.append(scan.nextLine());
				}
				in.close();
				scan.close();
				Gson gson = new Gson();
				m = gson.fromJson(build.toString(), MessageResult.class);
				if (m == null) {
					return false;
				}
				mListShop = parseShopListFromMessage(m);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// Runs on the UI thread after mListShop has been set in doInBackground.
					GlobalInfo.setPreferencesListShop(parent, mListShop);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}


	/**
	 * Builds one "id;code;name" string for each row of the first DataResult. A row with SHOP_ID
	 * 12, an empty SHOP_CODE and SHOP_NAME A becomes "12;TC;A". Each return path gives the same
	 * list object, empty when there are no rows, and an exception returns the entries added before
	 * it.
	 */
	public ArrayList<String> parseShopListFromMessage(MessageResult m) {
		ArrayList<String> listShop = new ArrayList<String>();
		try {
			List<DataResult> values = m.getData();
			// A null or empty data list skips parsing and returns the empty list.
			if (values != null && (values == null || values.size() != 0)) {
				DataResult dr = values.get(0);
				String shopCode = "";
				String shop_id = "";
				String shop_name = "";
				List<List<Object>> result = dr.getResultData();
				if (result != null && (result == null || result.size() != 0)) {
					for (int i = 0; i < result.size(); i++) {
						shop_id = dr.getValByColName(i, "SHOP_ID");
						shopCode = dr.getValByColName(i, "SHOP_CODE");
						shop_name = dr.getValByColName(i, "SHOP_NAME");
						// entries are "id;code;name", "TC" when the shop has no code
						if (shopCode.equals("")) {
							// Substituting "TC" keeps three non-empty fields, so splitting on ";"
							// still yields the code in the second position.
							listShop.add(shop_id + ";" + "TC" + ";" + shop_name);
						} else {
							listShop.add(shop_id + ";" + shopCode + ";" + shop_name);
						}
					}
					return listShop;
				}
				return listShop;
			} else {
				return listShop;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listShop;
	}

}
