/*
 * Drives the quick-access home screen shown after login: it wires menu buttons to sale screens
 * through the user controller, asks the confirm dialog before exit, and talks to the server for
 * attendance and shop lists. Each server call is an inner AsyncTask that posts a JSON message to
 * ServerPath.API_URL in the background, parses the reply with Gson into MessageResult, flattens it
 * into a String list through one of the parse methods, and stores that list in a public field of
 * the activity. The task's onPostExecute then reads the field on the UI thread and either writes
 * it to preferences or updates the check-in and checkout labels and shows a dialog. onCreate
 * starts the shop-list tasks at once, restarts locating at 200, 500 and 1000 ms, and runs a silent
 * check-in query after 1000 ms.
 */
package com.seldatix.dmshyperion.dmscore.view.tbhv;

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
import org.apache.http.protocol.HTTP;

/**
 * Activity whose inner tasks write their results into the outer fields below, so each list holds
 * whatever the most recent task of its kind left there.
 */
public class TBHVAfterLoginActivity extends GlobalBaseActivity {
	/**
	 * Only the latest task of each kind is kept; a task already running when a new one is made
	 * still finishes and still updates the screen.
	 */
	private TimeCheckinTask mAuthTask;
	private TimeCheckoutTask mCheckoutTask;
	private ShopListTask mShopListTask;
	private ShopListSellinTask mShopListSellinTask;
	/**
	 * Flattened rows from the check-in query, seven entries per row; only the first row's entries,
	 * indices 0 to 6, are ever read.
	 */
	public ArrayList<String> mListTimeCheckin;
	public ArrayList<String> mListTimeCheckout;
	public ArrayList<String> mListShop;
	public ArrayList<String> mListShopSellin;
	/**
	 * Labels written only through setTextCheckin and setTextCheckout, which skip the write while
	 * the view is still null.
	 */
	public TextView tvCheckinTime, tvCheckoutNPP;
	/**
	 * Whole setup sits in one try, so an exception part way through is printed and the listeners
	 * after that point are never set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tbhv_after_login_quick_access);
			
			// gan ID control
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			TextView tvTitleMenu = (TextView) findViewById(R.id.tvTitleMenu);
			tvCheckinTime = (TextView) findViewById(R.id.tvCheckinTime);
			tvCheckoutNPP = (TextView) findViewById(R.id.tvCheckoutNPP);
			// The left icon is looked up inside the inherited llShowHideMenu container, which is
			// then hidden as a whole.
			ImageView ivLeftIcon = (ImageView) llShowHideMenu.findViewById(R.id.ivLeftIcon);
			tvTitle.setVisibility(View.GONE);
			ivLeftIcon.setVisibility(View.GONE);
			tvTitleMenu.setVisibility(View.GONE);
			
			llShowHideMenu.setVisibility(View.GONE);
			// Exit asks first; the agree button is given event code 1 and deny code 2, which
			// onEvent turns into exit or nothing.
			findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GlobalUtil.showDialogConfirm(TBHVAfterLoginActivity.this,
							StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
							StringUtil.getString(R.string.TEXT_AGREE),
							1,
							StringUtil.getString(R.string.TEXT_DENY),
							2, null);
				}
			});
			
			// Each menu button only passes its own number as key_show_view to goToSaleScreen; the
			// target screen decides what that number shows.
			findViewById(R.id.btnOrderList).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToSaleScreen(3);
				}
			});
			findViewById(R.id.btnTargetDay).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToSaleScreen(1);
				}
			});
			
			findViewById(R.id.btnReportDay).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToSaleScreen(6);
				}
			});
			
			findViewById(R.id.btnRoute).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToSaleScreen(4);
				}
			});
			
			findViewById(R.id.btnReportASO).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToSaleScreen(5);
				}
			});

			findViewById(R.id.btnReportMonth).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToSaleScreen(7);
				}
			});
			
			// Both this button and btnCheckin run the same check-in query with isSave true, so
			// both show the result dialog.
			findViewById(R.id.btnSaveAttendance).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveAttendance(true);
				}
			});
			
			findViewById(R.id.btnCheckin).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveAttendance(true);
				}
			});
			
			// Checkout goes through its own task and message, and only updates the checkout label.
			findViewById(R.id.btnCheckout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveAttendanceCheckout(true);
				}
			});
			
			// Shop lists are fetched first so preferences can be filled while the location
			// restarts run.
			saveListShop();
			
			// Locating is restarted three times at growing delays, giving the location source
			// several chances before the 1000 ms attendance query below.
			delayLogPosition(200);
			delayLogPosition(500);
			delayLogPosition(1000);
			
			// isSave false refreshes the check-in and checkout labels from the server without
			// popping any dialog.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					saveAttendance(false);
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts one reStartLocating call on the main thread after the given number of milliseconds; it
	 * returns at once.
	 */
	public void delayLogPosition(int milsecond){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reStartLocating();
			}
		}, milsecond);
	}
	
	/**
	 * Sends the position twice, then queries check-in times for the managed shop (as p1) and the
	 * inherit id (as p2); isSave decides whether the result is announced in a dialog.
	 */
	public void saveAttendance(boolean isSave){
		try {
			logCurrentPositionToServer();//Xac nhan lan 1 lay toa do
			logCurrentPositionToServer();//Xac nhan lan 2 lay toa do
			// Profile lookups run on the UI thread before the task starts; any exception there is
			// printed and no task is started.
			mAuthTask = new TimeCheckinTask(TBHVAfterLoginActivity.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
			mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}        	
	}
	
	/**
	 * Same position logging as saveAttendance, but starts the checkout task, whose dialog needs
	 * the staff and shop codes left in mListTimeCheckin by an earlier check-in query.
	 */
	public void saveAttendanceCheckout(boolean isSave){
		try {
			logCurrentPositionToServer();//Xac nhan lan 1 lay toa do
			logCurrentPositionToServer();//Xac nhan lan 2 lay toa do
			mCheckoutTask = new TimeCheckoutTask(TBHVAfterLoginActivity.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), isSave);
			mCheckoutTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}        	
	}
	
	/**
	 * Null check covers calls made before onCreate has found the view or when its setup failed
	 * early.
	 */
	public void setTextCheckin(String text){
		if(tvCheckinTime != null){
			tvCheckinTime.setText(text);
		}
			
	}
	
	public void setTextCheckout(String text){
		if(tvCheckoutNPP != null){
			tvCheckoutNPP.setText(text);
		}
	}
	
	/**
	 * Builds the Bundle for the TBHV view switch from the action number and the time extra this
	 * activity was started with.
	 */
	void goToSaleScreen(int action) {
		Intent dataIntent = getIntent();
		String time = "";
		// A missing intent or missing extra both become an empty string, so the next screen always
		// gets a non-null time.
		if (dataIntent != null) {
			time = dataIntent.getStringExtra("time");
			if (time == null)
				time = "";
		}

		Bundle bunde = new Bundle();
		bunde.putString("time", time);
		bunde.putInt("key_show_view", action);

		// Sender is this activity so the controller can start the next screen from it.
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = bunde;
		e.action = ActionEventConstant.GO_TO_TBHV_VIEW;
		UserController.getInstance().handleSwitchActivity(e);
	}

	/**
	 * Back does not leave directly; it shows the same exit confirmation as the exit button.
	 */
	@Override
	public void onBackPressed() {
		GlobalUtil.showDialogConfirm(TBHVAfterLoginActivity.this,
				StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
				StringUtil.getString(R.string.TEXT_AGREE),
				1,
				StringUtil.getString(R.string.TEXT_DENY),
				2, null);
	}

	/**
	 * Code 1 comes from the agree button of the exit dialog and opens the login screen; code 2,
	 * deny, and any other code do nothing.
	 */
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		case 1:
			exitApp();
			break;
		case 2:
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the login screen through an explicit intent.
	 */
	private void exitApp() {
		Intent loginIntent = new Intent(TBHVAfterLoginActivity.this, CoreLoginActivity.class);
		startActivity(loginIntent);
	}

	/**
	 * Reads only the first DataResult and appends seven columns per row in a fixed order, so row
	 * r's CHECKIN_TIME sits at 7r and its CHECKOUT_TIME_NPP at 7r+6. Empty or null data gives an
	 * empty list; any exception stops the loop and returns the entries added so far.
	 */
	public ArrayList<String> parseFromMessage(final MessageResult result) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			List<DataResult> listData = new ArrayList<DataResult>();
			listData = result.getData();
			if (listData == null || listData.size() == 0)
				return list;
			DataResult data = listData.get(0);
			List<List<Object>> rows = data.getResultData();
			if (rows == null || rows.size() == 0) {
				return list;
			}
			final int rowLength = rows.size();
			// With one returned row the list is 0 checkin, 1 checkout, 2 latitude, 3 longitude, 4
			// staff code, 5 shop code, 6 NPP checkout, the order TimeCheckinTask reads.
			for (int i = 0; i < rowLength; ++i) {
				list.add(data.getValByColName(i, "CHECKIN_TIME"));
				list.add(data.getValByColName(i, "CHECKOUT_TIME"));
				list.add(data.getValByColName(i, "SHOP_LAT"));
				list.add(data.getValByColName(i, "SHOP_LNG"));
				list.add(data.getValByColName(i, "STAFF_CODE"));
				list.add(data.getValByColName(i, "SHOP_CODE"));
				list.add(data.getValByColName(i, "CHECKOUT_TIME_NPP"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same walk as parseFromMessage but two columns per row: index 0 is CHECKOUT_TIME and index 1
	 * is CHECKOUT_TIME_NPP for the first row.
	 */
	public ArrayList<String> parseFromMessageCheckout(final MessageResult result) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			List<DataResult> listData = new ArrayList<DataResult>();
			listData = result.getData();
			if (listData == null || listData.size() == 0)
				return list;
			DataResult data = listData.get(0);
			List<List<Object>> rows = data.getResultData();
			if (rows == null || rows.size() == 0) {
				return list;
			}
			final int rowLength = rows.size();
			for (int i = 0; i < rowLength; ++i) {
				list.add(data.getValByColName(i, "CHECKOUT_TIME"));
				list.add(data.getValByColName(i, "CHECKOUT_TIME_NPP"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Starts both shop-list queries back to back; each saves its own list to preferences only when
	 * it succeeds.
	 */
	public void saveListShop() {
		try {
			mShopListTask = new ShopListTask(TBHVAfterLoginActivity.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListTask.execute((Void) null);
			
			mShopListSellinTask = new ShopListSellinTask(TBHVAfterLoginActivity.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListSellinTask.execute((Void) null);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}        	
	}
	
	/**
	 * Turns each row into one "id;code;name" string, for example SHOP_ID 12, SHOP_CODE A1,
	 * SHOP_NAME X gives "12;A1;X". An exception in any row ends the loop and keeps the rows built
	 * so far.
	 */
	public ArrayList<String> parseShopListFromMessage(final MessageResult result) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			List<DataResult> listData = new ArrayList<DataResult>();
			listData = result.getData();
			if (listData == null || listData.size() == 0)
				return list;
			DataResult data = listData.get(0);
			List<List<Object>> rows = data.getResultData();
			if (rows == null || rows.size() == 0) {
				return list;
			}
			final int rowLength = rows.size();
			for (int i = 0; i < rowLength; ++i) {
				String shop_id = data.getValByColName(i, "SHOP_ID");
				String shop_code = data.getValByColName(i, "SHOP_CODE");
				String shop_name = data.getValByColName(i, "SHOP_NAME");
				// shops without a code are marked "TC"
				if(shop_code.equals("")) {
					list.add(shop_id+";TC;"+shop_name);
				} else {
					list.add(shop_id+";"+shop_code+";"+shop_name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Fetches the shops for the current staff id and stores them in mListShop; the shopId field is
	 * stored but the request sends only staffId.
	 */
	public class ShopListTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginActivity parent;
		private final long shopId;
		private final long staffId;

		ShopListTask(TBHVAfterLoginActivity parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		/**
		 * Socket and connect timeouts both use Constants.TIMEOUT_TIME. A non-200 status, a null
		 * Gson result or any exception gives false, and then preferences are left untouched.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String mUrl = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
				HttpPost mRequest = new HttpPost(mUrl);
				// The id is concatenated into the JSON text as a quoted string under p1.
				String jSon = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(jSon.getBytes(HTTP.UTF_8));
				mRequest.setEntity(entity);
				HttpResponse mResponse = mHttpClient.execute(mRequest);
				StringBuilder response = new StringBuilder();
				if (null != mResponse
						&& mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = mResponse.getEntity().getContent();
					Scanner mScanner = new Scanner(inputStream);
					// Lines are appended without separators, so the JSON is rebuilt as one line
					// before parsing.
					while (mScanner.hasNext()) {
						response.append(mScanner.nextLine());
					}
					inputStream.close();
					mScanner.close();
					Gson gs = new Gson();
					// Parsing happens on the background thread and the list is written to the
					// activity field there, before onPostExecute reads it on the UI thread.
					MessageResult result = gs.fromJson(response.toString(), MessageResult.class);
					if (result == null) {
						return false;
					} else {
						mListShop = parseShopListFromMessage(result);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Runs on the UI thread; on success the whole list replaces the saved shop list in
		 * preferences.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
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
	 * Same flow as ShopListTask but with the sellin message, filling mListShopSellin and its own
	 * preference entry.
	 */
	public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginActivity parent;
		private final long shopId;
		private final long staffId;

		ShopListSellinTask(TBHVAfterLoginActivity parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String mUrl = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
				HttpPost mRequest = new HttpPost(mUrl);
				String jSon = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(jSon.getBytes(HTTP.UTF_8));
				mRequest.setEntity(entity);
				HttpResponse mResponse = mHttpClient.execute(mRequest);
				StringBuilder response = new StringBuilder();
				if (null != mResponse
						&& mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = mResponse.getEntity().getContent();
					Scanner mScanner = new Scanner(inputStream);
					while (mScanner.hasNext()) {
						response.append(mScanner.nextLine());
					}
					inputStream.close();
					mScanner.close();
					Gson gs = new Gson();
					MessageResult result = gs.fromJson(response.toString(), MessageResult.class);
					if (result == null) {
						return false;
					} else {
						mListShopSellin = parseShopListFromMessage(result);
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
			try {
				if (success) {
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
	 * Queries check-in, checkout and shop position for shopId and staffId, then shows the times
	 * and, when isSave is set, a result dialog.
	 */
	public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginActivity parent;
		private final long shopId;
		private final long staffId;
		private final boolean isSave;

		TimeCheckinTask(TBHVAfterLoginActivity parent, long shopId, long staffId, boolean isSave) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.isSave = isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String mUrl = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
				HttpPost mRequest = new HttpPost(mUrl);
				// shopId goes in as p1 and staffId as p2, both quoted strings.
				String jSon = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", \"PARAMS\": [{\"p1\":\""
						+ shopId + "\",\"p2\":\"" + staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(jSon.getBytes(HTTP.UTF_8));
				mRequest.setEntity(entity);
				HttpResponse mResponse = mHttpClient.execute(mRequest);
				StringBuilder response = new StringBuilder();
				if (null != mResponse
						&& mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = mResponse.getEntity().getContent();
					Scanner mScanner = new Scanner(inputStream);
					while (mScanner.hasNext()) {
						response.append(mScanner.nextLine());
					}
					inputStream.close();
					mScanner.close();
					Gson gs = new Gson();
					MessageResult result = gs.fromJson(response.toString(), MessageResult.class);
					if (result == null) {
						return false;
					} else {
						// The whole flattened result replaces mListTimeCheckin, which
						// TimeCheckoutTask later reads for its dialog text.
						mListTimeCheckin = parseFromMessage(result);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Builds the label text from the first row, for example checkin 08:00 and checkout 17:00
		 * give "08:00 - 17:00", and the NPP checkout time at index 6 becomes the checkout label.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					String time = "";
					String tensTime = "";
					
					// The label text starts with the checkin time; the second block appends " - "
					// and the checkout time when index 1 exists.
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 0)
					{
						time = time + mListTimeCheckin.get(0);
						tensTime = mListTimeCheckin.get(6);
					}
					
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 1)
					{
						time = time + " - " + mListTimeCheckin.get(1);
						tensTime = mListTimeCheckin.get(6);
					}
						
					// shop latitude; 0, -1 and -9999 mean the shop has no position
					double a = 0;
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 2)
						a = StringUtil.parseDouble(mListTimeCheckin.get(2));
					
					// Only a real latitude shows the times; with a shop position of 0, -1 or -9999
					// both labels are cleared instead.
					if (a != 0 && a != -1 && a != -9999){
						parent.setTextCheckin(time);
						parent.setTextCheckout("Checkout NPP: " + tensTime);
						
						// An empty checkin time at index 0 is treated as a failed check-in;
						// otherwise the dialog shows today's date as dd/MM/yyyy with the staff
						// code at index 4 and the shop code at index 5.
						if (isSave) {
							if (mListTimeCheckin.get(0).equals("")) {
								showDialog("Checkin không thành công");
							} else {
								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
								time = sdf.format(new Date());
								showDialog(time + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkin thành công");
							}
						}
					} else {
						// Label texts are reset so stale times from an earlier query are not left
						// on screen.
						parent.setTextCheckin("");
						parent.setTextCheckout("Checkout NPP: ");
						if (isSave) {
							showDialog("NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!");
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
	 * Sends the checkout message for shopId and staffId and shows the NPP checkout time on
	 * success.
	 */
	public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginActivity parent;
		private final long shopId;
		private final long staffId;
		private final boolean isSave;

		TimeCheckoutTask(TBHVAfterLoginActivity parent, long shopId, long staffId, boolean isSave) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.isSave = isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String mUrl = ServerPath.API_URL;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);
				DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
				HttpPost mRequest = new HttpPost(mUrl);
				// Uses a different package and message from the check-in query but the same p1
				// shop, p2 staff layout.
				String jSon = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", \"PARAMS\": [{\"p1\":\""
						+ shopId + "\",\"p2\":\"" + staffId + "\"}]}";
				HttpEntity entity = new ByteArrayEntity(jSon.getBytes(HTTP.UTF_8));
				mRequest.setEntity(entity);
				HttpResponse mResponse = mHttpClient.execute(mRequest);
				StringBuilder response = new StringBuilder();
				if (null != mResponse
						&& mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = mResponse.getEntity().getContent();
					Scanner mScanner = new Scanner(inputStream);
					while (mScanner.hasNext()) {
						response.append(mScanner.nextLine());
					}
					inputStream.close();
					mScanner.close();
					Gson gs = new Gson();
					MessageResult result = gs.fromJson(response.toString(), MessageResult.class);
					if (result == null) {
						return false;
					} else {
						mListTimeCheckout = parseFromMessageCheckout(result);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Index 0 decides success: an empty checkout time shows the failure dialog and leaves the
		 * label unchanged.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					if (mListTimeCheckout.get(0).equals("")) {
						showDialog("Checkout không thành công");
					} else {
						parent.setTextCheckout("Checkout NPP: " + mListTimeCheckout.get(1));
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						String time = sdf.format(new Date());
						// Staff and shop codes come from mListTimeCheckin at indices 4 and 5, not
						// from the checkout reply, which carries only the two times.
						showDialog(time + " NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkout thành công");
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
}
