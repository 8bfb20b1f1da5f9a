/*
 * Runs the quick-access home screen shown after login. Its buttons open sale screens through
 * UserController, send check-in and check-out requests, and ask for confirmation before exit. Each
 * of the four AsyncTask inner classes posts one JSON message to ServerPath.API_URL on a background
 * thread, parses the reply with Gson into a MessageResult, and flattens the first result set into
 * a string list through one of the parse methods. Those lists are stored in the activity's public
 * fields from doInBackground and read in onPostExecute on the UI thread, where they fill the
 * status TextViews, show dialogs or are saved to preferences. The check-out dialog reads staff and
 * shop codes from the list the check-in task stored, so its text depends on a check-in reply
 * having arrived earlier.
 */
package com.seldatix.dmshyperion.dmscore.view.sale;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AfterLoginActivity extends GlobalBaseActivity {
	/**
	 * Each holds the most recently started task of its kind. Starting another replaces the
	 * reference without cancelling the earlier task, which still runs and still writes its list
	 * field when it finishes.
	 */
	private TimeCheckinTask mAuthTask;
	private TimeCheckoutTask mCheckoutTask;
	private ShopListTask mShopListTask;
	private ShopListSellinTask mShopListSellinTask;


	/**
	 * Assigned in onCreate. setTextCheckin and setTextCheckout check them for null, so a task that
	 * finishes after onCreate failed before these lookups does not touch a missing view.
	 */
	public TextView tvCheckinTime;
	public TextView tvCheckoutNPP;

	/**
	 * Set from the tasks' doInBackground with the lists the parse methods return, then read in
	 * onPostExecute. mListTimeCheckin holds seven values per row, mListTimeCheckout holds two, and
	 * each shop list holds one "id;code;name" string per row.
	 */
	public ArrayList<String> mListTimeCheckin;
	public ArrayList<String> mListTimeCheckout;
	public ArrayList<String> mListShop;
	public ArrayList<String> mListShopSellin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.after_login_quick_access);

			// init title
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			TextView tvTitleMenu = (TextView) findViewById(R.id.tvTitleMenu);
			tvCheckinTime = (TextView) findViewById(R.id.tvCheckinTime);
			tvCheckoutNPP = (TextView) findViewById(R.id.tvCheckoutNPP);

			// The left icon is looked up inside llShowHideMenu, which the base class provides. The
			// menu bar and both titles are hidden on this screen.
			ImageView ivLeftIcon = (ImageView) this.llShowHideMenu.findViewById(R.id.ivLeftIcon);
			tvTitle.setVisibility(View.GONE);
			ivLeftIcon.setVisibility(View.GONE);
			tvTitleMenu.setVisibility(View.GONE);
			this.llShowHideMenu.setVisibility(View.GONE);

			// find control
			findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onEvent acts only on event type 1, the value paired here with TEXT_AGREE; 2
					// is paired with TEXT_DENY.
					GlobalUtil.showDialogConfirm(AfterLoginActivity.this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
							StringUtil.getString(R.string.TEXT_AGREE), 1, StringUtil.getString(R.string.TEXT_DENY), 2, null);
				}
			});

			findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each menu button passes its own number to goToSaleScreen, which forwards it
					// unchanged as key_show_view.
					goToSaleScreen(1);
				}
			});

			findViewById(R.id.btnOrderList).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSaleScreen(2);
				}
			});

			findViewById(R.id.btnTargetDay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSaleScreen(3);
				}
			});

			findViewById(R.id.btnReportDay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSaleScreen(4);
				}
			});

			findViewById(R.id.btnRoute).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSaleScreen(5);
				}
			});
			
			findViewById(R.id.btnReportASO).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(9);					
				}
			});
			
			findViewById(R.id.btnReportMonth).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					goToSaleScreen(8);					
				}
			});

			findViewById(R.id.btnSaveAttendance).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The attendance and check-in buttons run the same check-in request with
					// isSave true, so its result dialog is shown.
					saveAttendance(true);
				}
			});
			
			findViewById(R.id.btnCheckin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveAttendance(true);
				}
			});
			findViewById(R.id.btnCheckout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveAttendanceCheckout(true);
				}
			});

			// Schedules reStartLocating twice, at 500 ms and at 1000 ms after onCreate, on a
			// Handler bound to this thread.
			delayLogPosition(500);
			delayLogPosition(1000);

		} catch (Exception ex) {
			// Any failure while wiring the layout is printed and swallowed. The activity stays
			// open with whatever listeners were set before the failure.
			ex.printStackTrace();
		}
	}

	public void delayLogPosition(int mili) {
		// A Handler built with no arguments uses the calling thread's looper, so a call from
		// onCreate runs the runnable on the main thread after mili milliseconds. Separate calls do
		// not cancel each other.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				reStartLocating();

			}
		}, mili);
	}

	public void saveAttendance(boolean isSave) {
		try {
			// Sends the current position to the server twice, then starts a check-in task for the
			// managed shop's id and the user's inherit id. isSave only decides whether
			// onPostExecute shows dialogs.
			logCurrentPositionToServer();
			logCurrentPositionToServer();

			mAuthTask = new TimeCheckinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData()
							.getInheritId(), isSave);
			// execute runs doInBackground off the UI thread; the null Void argument is never read.
			mAuthTask.execute((Void) null);
		} catch (Exception exx) {
			// An exception while reading the profile, for example a missing managed shop, is
			// printed and no task starts.
			exx.printStackTrace();
		}

	}

	public void saveAttendanceCheckout(boolean isSave) {
		try {
			logCurrentPositionToServer();
			logCurrentPositionToServer();

			// Same steps as saveAttendance, but this starts TimeCheckoutTask, whose reply fills
			// mListTimeCheckout.
			mCheckoutTask = new TimeCheckoutTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
			mCheckoutTask.execute((Void) null);

		} catch (Exception exx) {
			exx.printStackTrace();
		}

	}


	public void setTextCheckin(String time) {
		if (tvCheckinTime != null) {
			tvCheckinTime.setText(time);
		}
	}

	public void setTextCheckout(String time) {
		if (tvCheckoutNPP != null) {
			tvCheckoutNPP.setText(time);
		}
	}

	void goToSaleScreen(int viewWantShow) {
		// Builds the bundle for the sale detail view. "time" is copied from this activity's launch
		// intent and is empty when the intent or the extra is missing. key_show_view carries the
		// button's number. Example: btnRoute with no extra gives time "" and key_show_view 5.
		// UserController does the switch from the ActionEvent.
		String time = "";
		Intent intent = getIntent();
		if (intent != null) {
			time = intent.getStringExtra("time");
			time = time == null ? "" : time;
		}
		Bundle data = new Bundle();
		data.putString("time", time);
		data.putInt("key_show_view", viewWantShow);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.action = ActionEventConstant.GO_TO_SALE_PERSON_DETAIL_VIEW;
		e.viewData = data;
		UserController.getInstance().handleSwitchActivity(e);
	}

	@Override
	public void onBackPressed() {
		// Back shows the same exit confirmation as btnExit and never calls super.onBackPressed, so
		// Back does not close the activity directly.
		GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
				StringUtil.getString(R.string.TEXT_AGREE), 1, StringUtil.getString(R.string.TEXT_DENY), 2, null);
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Only type 1 leads to exitApp. Other types, including 2, are ignored.
		if (eventType == 1) {
			exitApp();
		}
	}

	private void exitApp() {
		// Starts CoreLoginActivity without calling finish or adding intent flags.
		Intent i = new Intent(AfterLoginActivity.this, CoreLoginActivity.class);
		startActivity(i);
	}
	public ArrayList<String> parseFromMessage(
			MessageResult listVisitRoutes) {
		// Turns every row of the first DataResult into seven strings in fixed order: CHECKIN_TIME,
		// CHECKOUT_TIME, SHOP_LAT, SHOP_LNG, STAFF_CODE, SHOP_CODE, CHECKOUT_TIME_NPP. Row r fills
		// indices 7r to 7r+6, so with two rows the second row's check-in time is at index 7. This
		// local list shadows the field of the same name; only the caller's assignment updates the
		// field. Missing or empty data gives an empty list, and an exception partway returns the
		// values added so far.
		ArrayList<String> mListTimeCheckin = new ArrayList<String>();
		try {
			List<DataResult> lstDataResult = listVisitRoutes.getData();
			if (lstDataResult != null && lstDataResult.size() != 0) {
				DataResult dataResult = lstDataResult.get(0);
				List<List<Object>> lstData = dataResult.getResultData();
				if (lstData != null && lstData.size() != 0) {
					for (int i = 0, size = lstData.size(); i < size; i++) {
						String time = dataResult.getValByColName(i,
								"CHECKIN_TIME");
						mListTimeCheckin.add(time);
						String timeCheckout = dataResult.getValByColName(i,
								"CHECKOUT_TIME");
						mListTimeCheckin.add(timeCheckout);
						String lat = dataResult.getValByColName(i,
								"SHOP_LAT");
						mListTimeCheckin.add(lat);
						String lng = dataResult.getValByColName(i,
								"SHOP_LNG");
						mListTimeCheckin.add(lng);
						String staffCode = dataResult.getValByColName(i,
								"STAFF_CODE");
						mListTimeCheckin.add(staffCode);
						String shopCode = dataResult.getValByColName(i,
								"SHOP_CODE");
						mListTimeCheckin.add(shopCode);
						String timeCheckoutNPP = dataResult.getValByColName(i,
								"CHECKOUT_TIME_NPP");
						mListTimeCheckin.add(timeCheckoutNPP);
					}
				}
			}

			return mListTimeCheckin;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mListTimeCheckin;
	}

	public ArrayList<String> parseFromMessageCheckout(
			MessageResult listVisitRoutes) {
		// Same walk as parseFromMessage but keeps two values per row, CHECKOUT_TIME then
		// CHECKOUT_TIME_NPP, so row r sits at indices 2r and 2r+1.
		ArrayList<String> mListTimeCheckout = new ArrayList<String>();
		try {
			List<DataResult> lstDataResult = listVisitRoutes.getData();
			if (lstDataResult != null && lstDataResult.size() != 0) {
				DataResult dataResult = lstDataResult.get(0);
				List<List<Object>> lstData = dataResult.getResultData();
				if (lstData != null && lstData.size() != 0) {
					for (int i = 0, size = lstData.size(); i < size; i++) {
						String timeCheckout = dataResult.getValByColName(i,
								"CHECKOUT_TIME");
						mListTimeCheckout.add(timeCheckout);
						String timeCheckoutNPP = dataResult.getValByColName(i,
								"CHECKOUT_TIME_NPP");
						mListTimeCheckout.add(timeCheckoutNPP);
					}
				}
			}

			return mListTimeCheckout;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mListTimeCheckout;
	}

	public void saveListShop() {
		try {

			// Starts both shop-list tasks one after the other without waiting. Each saves its own
			// list to preferences only when its request succeeds.
			mShopListTask = new ShopListTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListTask.execute((Void) null);
			mShopListSellinTask = new ShopListSellinTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListSellinTask.execute((Void) null);
		} catch (Exception exx) {
			exx.printStackTrace();
		}

	}
	public ArrayList<String> parseShopListFromMessage(
			MessageResult listVisitRoutes) {
		// Turns each row of the first DataResult into "SHOP_ID;SHOP_CODE;SHOP_NAME". Example: a
		// row with id 101, code "" and name "Shop A" becomes "101;TC;Shop A". ShopListTask and
		// ShopListSellinTask both use this format.
		ArrayList<String> mListShop = new ArrayList<String>();
		try {
			List<DataResult> lstDataResult = listVisitRoutes.getData();
			if (lstDataResult != null && lstDataResult.size() != 0) {
				DataResult dataResult = lstDataResult.get(0);
				List<List<Object>> lstData = dataResult.getResultData();
				if (lstData != null && lstData.size() != 0) {
					for (int i = 0, size = lstData.size(); i < size; i++) {
						String shopId = dataResult.getValByColName(i,
								"SHOP_ID");
						String shopCode = dataResult.getValByColName(i,
								"SHOP_CODE");
						String shopDisPlay = dataResult.getValByColName(i,
								"SHOP_NAME");
						// entries are "id;code;name", an empty code becomes "TC"
						if (shopCode.equals("")) shopCode = "TC";
						mListShop.add(shopId + ";" + shopCode+ ";" + shopDisPlay );
					}
				}
			}

			return mListShop;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mListShop;
	}
	/**
	 * Posts the check-in/check-out time request and stores the parsed seven-value rows in the
	 * activity's mListTimeCheckin. On the UI thread it then shows the times and the distributor
	 * check-out time, plus a result dialog when isSave is true.
	 */
	public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final boolean isSave;
		private final AfterLoginActivity parent;

		TimeCheckinTask(AfterLoginActivity parent, long _shopId, long _staffId, boolean _isSave) {

			shopId = _shopId;
			staffId = _staffId;
			isSave = _isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				final String API_URL = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost post = new HttpPost(API_URL);

				// The JSON is built by hand, and both ids are sent as strings. For shopId 12 and
				// staffId 34 the body is
				// {"MESSAGE":"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time", "PARAMS":
				// [{"p1":"12","p2":"34"}]}.
				String requestinput = "{\"MESSAGE\":"
						+ "\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", \"PARAMS\": ["
						+ "{\"p1\":\""
						+ shopId
						+ "\"," + "\"p2\":\""
						+ staffId
						+ "\"}"
						+ "]}";

				ByteArrayEntity se = new ByteArrayEntity(requestinput.getBytes("UTF-8"));
				post.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(post);

				StringBuilder inputStr = new StringBuilder();
				Gson gson = new Gson();
				// Any status other than 200 returns false, so onPostExecute does nothing. The body
				// is read line by line and joined without line breaks before Gson parses it.
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream stream = httpResponse.getEntity().getContent();

					Scanner in = new Scanner(stream);

					while (in.hasNext()) {
						inputStr.append(in.nextLine());
					}
					stream.close();
					in.close();
				} else {
					return false;
				}
				String data = inputStr.toString();

				MessageResult listVisitRoutes = gson.fromJson(
						data.toString(), MessageResult.class);
				// Gson gives null for an empty body, which is treated as failure.
				if (listVisitRoutes == null) {
					return false;
				}

				// Written on the background thread. onPostExecute reads the field only after
				// doInBackground has returned.
				mListTimeCheckin = parseFromMessage(listVisitRoutes);

				return true;
			} catch (Exception ioe) {
				ioe.printStackTrace();

			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					String criteria = "";
					String note = "";
					// criteria becomes "checkin - checkout" from indices 0 and 1, for example
					// "08:00 - 17:30". note takes CHECKOUT_TIME_NPP from index 6. All these values
					// come from the first row.
					if (mListTimeCheckin
							!= null && mListTimeCheckin
							.size() > 0) {
						criteria = "" + mListTimeCheckin
								.get(0);
						note = mListTimeCheckin
								.get(6);
					}
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
						criteria += " - " + mListTimeCheckin
								.get(1);
						note = mListTimeCheckin
								.get(6);
					}

					// lat stays 0.0 when fewer than three values came back. An empty reply
					// therefore takes the no-position branch: the check-in text is cleared and the
					// label shows no time.
					double lat = 0.0;
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
						lat = StringUtil
								.parseDouble(
										mListTimeCheckin.get(2));
					}
					// the distributor has no known position
					if (lat == 0 || lat == -1 || lat == -9999.0) {
						setTextCheckin("");
						setTextCheckout("Checkout NPP: ");
						if (isSave) {
							showDialog(
									"NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!");
						}

					} else {
						setTextCheckin(criteria);
						setTextCheckout("Checkout NPP: " + note);
						if (isSave) {
							// An empty CHECKIN_TIME at index 0 shows the failure dialog. Otherwise
							// the dialog shows today's device date as dd/MM/yyyy, with STAFF_CODE
							// and SHOP_CODE from indices 4 and 5.
							if (mListTimeCheckin
									.get(0).equals("")) {
								showDialog("Checkin"
										+
										" không thành công");
							} else {

								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd/MM/yyyy");

								String currentDateandTime = sdf
										.format(new Date());
								showDialog(
										currentDateandTime
												+ " NVBH "
												+ mListTimeCheckin
												.get(4)
												+ " - "
												+ mListTimeCheckin
												.get(5)
												+ " checkin thành công");
							}
						}
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Posts the check-out request with the same two ids and stores two values per row in
	 * mListTimeCheckout. onPostExecute shows the distributor check-out time and a result dialog.
	 */
	public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final boolean isSave;
		private final AfterLoginActivity parent;

		TimeCheckoutTask(AfterLoginActivity parent, long _shopId, long _staffId, boolean _isSave) {

			shopId = _shopId;
			staffId = _staffId;
			isSave = _isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				final String API_URL = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost post = new HttpPost(API_URL);

				// Same layout as the check-in request with a different message name. For ids 12
				// and 34 it is {"MESSAGE":"DMS.PKG_SYNC_IOS4.staff_checkout_time", "PARAMS":
				// [{"p1":"12","p2":"34"}]}.
				String requestinput = "{\"MESSAGE\":"
						+ "\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", \"PARAMS\": ["
						+ "{\"p1\":\""
						+ shopId
						+ "\"," + "\"p2\":\""
						+ staffId
						+ "\"}"
						+ "]}";

				ByteArrayEntity se = new ByteArrayEntity(requestinput.getBytes("UTF-8"));
				post.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(post);

				StringBuilder inputStr = new StringBuilder();
				Gson gson = new Gson();
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream stream = httpResponse.getEntity().getContent();

					Scanner in = new Scanner(stream);

					while (in.hasNext()) {
						inputStr.append(in.nextLine());
					}
					stream.close();
					in.close();
				} else {
					return false;
				}
				String data = inputStr.toString();

				MessageResult listVisitRoutes = gson
						.fromJson(data.toString(),
								MessageResult.class);
				if (listVisitRoutes == null) {
					return false;
				}

				mListTimeCheckout = parseFromMessageCheckout(listVisitRoutes);

				return true;
			} catch (Exception ioe) {
				ioe.printStackTrace();

			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// Index 0 is the first row's CHECKOUT_TIME, and an empty value shows the
					// failure dialog. Otherwise index 1, CHECKOUT_TIME_NPP, goes into the status
					// text. With an empty list, get(0) throws, the catch below prints the error,
					// and the screen is left unchanged.
					if (mListTimeCheckout
							.get(0).equals("")) {
						showDialog("Checkout"
								+
								" không thành công");
					} else {
						setTextCheckout("Checkout NPP: " + mListTimeCheckout
								.get(1));

						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy");

						String currentDateandTime = sdf
								.format(new Date());
						// Staff and shop codes come from mListTimeCheckin. When no check-in result
						// is loaded they are left empty and the success dialog is still shown.
						String staffCode = "";
						String shopCode = "";
						if (mListTimeCheckin != null && mListTimeCheckin.size() > 5) {
							staffCode = mListTimeCheckin.get(4);
							shopCode = mListTimeCheckin.get(5);
						}
						showDialog(
								currentDateandTime
										+ " NVBH "
										+ staffCode
										+ " - "
										+ shopCode
										+ " checkout thành công");
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	/**
	 * Fetches the shop list and saves it through GlobalInfo.setPreferencesListShop, with parent as
	 * the context.
	 */
	public class ShopListTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final AfterLoginActivity parent;

		ShopListTask(AfterLoginActivity parent, long _shopId, long _staffId) {

			shopId = _shopId;
			staffId = _staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				final String API_URL = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost post = new HttpPost(API_URL);

				// Only staffId is sent, as p1. For staffId 34 the body is
				// {"MESSAGE":"DMS.PKG_SYNC_IOS2.shop_list_by_asm", "PARAMS": [{"p1":"34"}]}.
				String requestinput = "{\"MESSAGE\":"
						+ "\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": ["
						+ "{\"p1\":\""
						+ staffId
						+ "\"}"
						+ "]}";

				ByteArrayEntity se = new ByteArrayEntity(requestinput.getBytes("UTF-8"));
				post.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(post);

				StringBuilder inputStr = new StringBuilder();
				Gson gson = new Gson();
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream stream = httpResponse.getEntity().getContent();

					Scanner in = new Scanner(stream);

					while (in.hasNext()) {
						inputStr.append(in.nextLine());
					}
					stream.close();
					in.close();
				} else {
					return false;
				}
				String data = inputStr.toString();

				MessageResult listTime = gson.fromJson(data.toString(), MessageResult.class);
				if (listTime == null) {
					return false;
				}

				// Each entry has the "id;code;name" form built by parseShopListFromMessage.
				mListShop = parseShopListFromMessage(listTime);

				return true;
			} catch (Exception ioe) {
				ioe.printStackTrace();

			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// Runs only on success, so a failed request writes nothing to preferences.
					GlobalInfo.setPreferencesListShop(parent, mListShop);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}


	}


	/**
	 * Same flow as ShopListTask but with the shop_list_by_asm_sellin message. Its list goes to
	 * mListShopSellin and then to setPreferencesListShopSellin.
	 */
	public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final AfterLoginActivity parent;

		ShopListSellinTask(AfterLoginActivity parent, long _shopId, long _staffId) {

			shopId = _shopId;
			staffId = _staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				final String API_URL = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost post = new HttpPost(API_URL);

				String requestinput = "{\"MESSAGE\":"
						+ "\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": ["
						+ "{\"p1\":\""
						+ staffId
						+ "\"}"
						+ "]}";

				ByteArrayEntity se = new ByteArrayEntity(requestinput.getBytes("UTF-8"));
				post.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(post);

				StringBuilder inputStr = new StringBuilder();
				Gson gson = new Gson();
				if (httpResponse != null
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream stream = httpResponse.getEntity().getContent();

					Scanner in = new Scanner(stream);

					while (in.hasNext()) {
						inputStr.append(in.nextLine());
					}
					stream.close();
					in.close();
				} else {
					return false;
				}
				String data = inputStr.toString();

				MessageResult listTime = gson.fromJson(data.toString(), MessageResult.class);
				if (listTime == null) {
					return false;
				}

				// Uses the same "id;code;name" parser as the plain shop list, so both saved lists
				// share one entry format.
				mListShopSellin = parseShopListFromMessage(listTime);

				return true;
			} catch (Exception ioe) {
				ioe.printStackTrace();

			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// Reached only when doInBackground returned true, so mListShopSellin already
					// holds this reply's list.
					GlobalInfo.setPreferencesListShopSellin(parent, mListShopSellin);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}


	}

}
