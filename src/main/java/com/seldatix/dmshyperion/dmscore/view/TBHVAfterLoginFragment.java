/*
 * Builds a home screen of quick-access report buttons, check-in and check-out actions, and a
 * background fetch of two shop lists. onCreateView inflates the layout, may pop one back-stack
 * entry, and schedules the drawer to close; initView then wires the buttons and starts
 * saveListShop. Four AsyncTask inner classes each POST a JSON message to ServerPath.API_URL with
 * ids taken from the GlobalInfo profile, flatten the first result set into a string list held in a
 * fragment field, and then, on the UI thread, update text views, show dialogs or save the list to
 * preferences. The checkout dialog reads staff and shop codes from mListTimeCheckin, so its text
 * depends on an earlier check-in result being present.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;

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

/**
 * Implements OnEventControlListener so that confirm dialogs built with this fragment as listener
 * can route their action codes to onEvent.
 */
public class TBHVAfterLoginFragment extends BaseFragment implements OnEventControlListener,
		View.OnClickListener {

	/**
	 * Fragments are recreated by the framework through a public no-argument constructor, so any
	 * setup data must travel in the arguments bundle set by getInstance.
	 */
	public TBHVAfterLoginFragment() {
	}

	private final static String TAG = "AFTER_LOGIN_FRAGMENT";

	private String timeData = "";

	/**
	 * The bundle becomes the fragment's arguments, which survive recreation; goToSaleScreen later
	 * reads its "time" entry.
	 */
	public static TBHVAfterLoginFragment getInstance(Bundle data) {
		TBHVAfterLoginFragment f = new TBHVAfterLoginFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Đã vào màn hình trang chủ role TBHV");

		View v = inflater.inflate(R.layout.tbhv_after_login_quick_access, container, false);
		// The inflated layout is handed to the base class as the container, and the view it
		// returns replaces v, so the base class decides the final root that is returned.
		v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		try {
			// Everything up to initView shares one try block: an exception here is logged and the
			// view is still returned, but without its button listeners.
			parent.setTitleName("Trang chủ");
			FragmentManager fm = getActivity().getFragmentManager();
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Fragment Manager");
			// Only one entry is popped, and only when the stack holds more than one, so a single
			// remaining entry is left in place.
			if (fm.getBackStackEntryCount() > 1) {
				new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Fragment Manager Pop Stack");
				fm.popBackStack();
			}
			// The drawer closes 50 ms later through a Handler on the calling thread's looper
			// instead of at once; the fragment may be detached by then, so getActivity can return
			// null and is checked.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Vẽ menu");
					// The cast requires the host activity to be a RoleActivity; this runnable runs
					// after the surrounding try has finished, so an exception here is not caught
					// by it.
					RoleActivity roleAct = (RoleActivity) getActivity();
					if (roleAct != null && roleAct.mDrawerLayout != null) {
						roleAct.mDrawerLayout.closeDrawers();
					}
				}
			}, 50);
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Vào trang chủ thành công");
			// initView runs last, after the title and back-stack handling have succeeded.
			initView(v);
		} catch (Exception e) {
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Trang chu Exception: " + e);
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Both views stay null until initView finds them; setTextCheckin and setTextCheckout check for
	 * null, so a task that finishes before the views are set changes nothing.
	 */
	public TextView tvCheckinTime;
	public TextView tvCheckoutNPP;

	public void initView(View v) {
		try {
			TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			TextView tvTitleMenu = (TextView) v.findViewById(R.id.tvTitleMenu);

			tvCheckinTime = (TextView) v.findViewById(R.id.tvCheckinTime);
			tvCheckoutNPP = (TextView) v.findViewById(R.id.tvCheckoutNPP);

			// Action codes 1 and 2 go to the agree and deny buttons; onEvent reacts only to
			// eventType 1, which opens CoreLoginActivity.
			v.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalUtil.showDialogConfirm(TBHVAfterLoginFragment.this,
							parent, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
							StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
							1,
							StringUtil.getString(R.string.TEXT_BUTTON_DENY),
							2, null);
				}
			});

			// Each report button calls the base class's handleSwitchFragment with no data, an
			// action constant and the TBHVController singleton; only the constant differs between
			// buttons.
			v.findViewById(R.id.btnKpiMonth).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handleSwitchFragment(null, ActionEventConstant.RPT_ASM_KPI_MONTH,
									TBHVController.getInstance());
						}
					});

			v.findViewById(R.id.btnTargetDay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleSwitchFragment(null, ActionEventConstant.RPT_ASM_DAILY_SALE,
								TBHVController.getInstance());
					}
				}
			);

			v.findViewById(R.id.btnRoute).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleSwitchFragment(null, ActionEventConstant.RPT_ASM_ROUTE,
									TBHVController.getInstance());
						}
					});

			v.findViewById(R.id.btnReportASO).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handleSwitchFragment(null,
									ActionEventConstant.RPT_ASM_CUST_NOT_ORDER,
									TBHVController.getInstance());
						}
					});

			v.findViewById(R.id.btnDisplayList).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handleSwitchFragment(null,
									ActionEventConstant.RPT_RSM_KPI_DAY,
									TBHVController.getInstance());
						}
					});

			// btnSaveAttendance and btnCheckin both call saveAttendance(true), so both run the
			// same check-in request with dialogs enabled.
			v.findViewById(R.id.btnSaveAttendance).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							saveAttendance(true);
						}
					});

			/*
			 * Checkin
			 */
			v.findViewById(R.id.btnCheckin).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							saveAttendance(true);
						}
					});

			/*
			 * Checkout
			 */
			v.findViewById(R.id.btnCheckout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passing true makes TimeCheckoutTask run its result dialogs.
							saveAttendanceCheckout(true);
						}
					});

			/**
			 * Get list shop
			 */
			saveListShop();
		}
		catch (Exception e) {
			// An exception, such as a view id missing from the layout, stops the wiring at that
			// point: listeners already set stay active, and saveListShop is not reached.
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Init View Exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Copies "time" from this fragment's arguments and adds the view key into a new bundle, then
	 * asks UserController to switch activity with GO_TO_SALE_PERSON_DETAIL_VIEW, using the host
	 * activity as the sender.
	 */
	void goToSaleScreen(int viewWantShow) {
		ActionEvent event = new ActionEvent();
		event.sender = this.getActivity();

		String time = this.getArguments().getString("time");
		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		bundle.putInt("key_show_view", viewWantShow);

		event.viewData = bundle;
		event.action = ActionEventConstant.GO_TO_SALE_PERSON_DETAIL_VIEW;
		UserController.getInstance().handleSwitchActivity(event);
	}

	// xu ly su kien onBack
	public int onBackPressed() {
		// The agree listener has an empty body and the deny listener is null, so neither choice
		// runs code from here; the method returns 1 whatever the user picks.
		GlobalUtil.showDialogConfirm(parent, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
				StringUtil.getString(R.string.TEXT_BUTTON_AGREE),
				StringUtil.getString(R.string.TEXT_BUTTON_DENY),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, null);
		return 1;
	}

	/**
	 * The Handler binds to the calling thread's looper, so this must be called from a thread that
	 * has one, usually the main thread; reStartLocating runs after mili milliseconds.
	 */
	public void delayLogPosition(int mili) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GlobalBaseActivity.getInstance().reStartLocating();
			}
		}, mili);
	}

	/**
	 * Holds the most recent check-in task; each call replaces it, and an earlier task keeps
	 * running to completion on its own.
	 */
	private TimeCheckinTask mAuthTask = null;
	/**
	 * Method save attendance
	 */
	public void saveAttendance(boolean needCheck) {
		// An AsyncTask can be executed only once, so each tap builds a new task. The shop id comes
		// from the managed shop and the staff id from getInheritId; if reading the profile throws,
		// the trace is printed and no request starts.
		try {
			// Save current position to server
			GlobalBaseActivity.getInstance().logCurrentPositionToServer();
			GlobalBaseActivity.getInstance().logCurrentPositionToServer();
			// Attendance at current shop
			mAuthTask = new TimeCheckinTask(TBHVAfterLoginFragment.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), needCheck);
			mAuthTask.execute((Void) null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TimeCheckoutTask mCheckoutTask = null;
	/**
	 * Same flow as saveAttendance but starts TimeCheckoutTask, which stores its result in
	 * mListTimeCheckout.
	 */
	public void saveAttendanceCheckout(boolean needCheck) {
		try {
			// Save current position to server
			GlobalBaseActivity.getInstance().logCurrentPositionToServer();
			GlobalBaseActivity.getInstance().logCurrentPositionToServer();
			// Attendance at current shop
			mCheckoutTask = new TimeCheckoutTask(TBHVAfterLoginFragment.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), needCheck);
			mCheckoutTask.execute((Void) null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the check-in and checkout tasks' onPostExecute on the UI thread.
	 */
	public void setTextCheckin(String result) {
		if (tvCheckinTime != null) {
			tvCheckinTime.setText(result);
		}
	}

	public void setTextCheckout(String result) {
		if (tvCheckoutNPP != null) {
			tvCheckoutNPP.setText(result);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Code 1 is the agree code given to the exit dialog in initView; every other code is
		// ignored.
		if (eventType == 1) {
			startActivity(new Intent(parent, CoreLoginActivity.class));
		}
	}

	/**
	 * Filled by TimeCheckinTask in the background and read in its onPostExecute and in
	 * TimeCheckoutTask's. Each result row adds seven strings in this order: CHECKIN_TIME,
	 * CHECKOUT_TIME, SHOP_LAT, SHOP_LNG, STAFF_CODE, SHOP_CODE, CHECKOUT_TIME_NPP; a second row
	 * would start at index 7.
	 */
	public ArrayList<String> mListTimeCheckin;
	/**
	 * isSave only controls whether result dialogs appear; the text views are updated either way.
	 */
	public class TimeCheckinTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginFragment parent;
		private final long shopId;
		private final long staffId;
		private final boolean isSave;

		TimeCheckinTask(TBHVAfterLoginFragment parent, long shopId, long staffId, boolean isSave) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.isSave = isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String serverPath = ServerPath.API_URL;
				BasicHttpParams parameters = new BasicHttpParams();//parameters - cac params truyen vao
				HttpConnectionParams.setSoTimeout(parameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(parameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(parameters);
				HttpPost httpPost = new HttpPost(serverPath);

				// The body is built by string concatenation with p1 as the shop id and p2 as the
				// staff id, both sent as quoted strings, for example "p1":"15","p2":"42".
				String rawParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_checkin_checkout_time\", \"PARAMS\": [{\"p1\":\""
						+ shopId + "\",\"p2\":\""
						+ staffId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(rawParam.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder text = new StringBuilder();
				// Only HTTP 200 is parsed; any other status returns false, and onPostExecute then
				// leaves the screen unchanged.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream instream = response.getEntity().getContent();
					// Lines are appended with no separator, so line breaks in the JSON body are
					// dropped before parsing.
					Scanner str = new Scanner(instream);
					while (str.hasNext()) {
						text.append(str.nextLine());
					}
					instream.close();
					str.close();
					MessageResult result = new Gson().fromJson(
							text.toString(), MessageResult.class);
					// Gson returns null for an empty body; that case falls through to the final
					// return false.
					if (result == null) {}
					else {
						mListTimeCheckin = parseFromMessage(result);
						return true;
					}
				} else {
					return false;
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
					String checkinTime = "";
					String checkoutTime = "";
					// Trace: for a list starting "08:05", "17:30" whose index 6 is "17:45",
					// checkinTime becomes "08:05 - 17:30" and checkoutTime "17:45". With only
					// CHECKOUT_TIME empty, the text is "08:05 - ".
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 0) {
						checkinTime += mListTimeCheckin.get(0);
						checkoutTime = mListTimeCheckin.get(6);
					}
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 1) {
						checkinTime += " - " + mListTimeCheckin.get(1);
						checkoutTime = mListTimeCheckin.get(6);
					}
					double check = 0;
					if (mListTimeCheckin != null && mListTimeCheckin.size() > 2) {
						check = StringUtil.parseDouble(mListTimeCheckin.get(2));
					}

					// The parsed SHOP_LAT is the check: 0, -1 and -9999 are treated as the shop
					// having no position, so the check-in text is cleared, the checkout label is
					// shown without a time, and with isSave the position message dialog appears.
					if (check == 0 || check == -1 || check == -9999) {
						parent.setTextCheckin("");
						parent.setTextCheckout("Checkout NPP: ");
						if (isSave) {
							GlobalUtil.showDialogConfirm(parent.parent, "NPP chưa có vị trí, liên hệ IT để cập nhật vị trí NPP!",
									StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
						}
					}
					else {
						parent.setTextCheckin(checkinTime);
						parent.setTextCheckout("Checkout NPP: " + checkoutTime);
						if (isSave) {
							// An empty CHECKIN_TIME is treated as a failed check-in; otherwise the
							// dialog shows today's date as dd/MM/yyyy followed by STAFF_CODE
							// (index 4) and SHOP_CODE (index 5).
							if (mListTimeCheckin.get(0).equals("")) {
								GlobalUtil.showDialogConfirm(parent.parent, "Checkin không thành công",
										StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
							}
							else {
								String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
								GlobalUtil.showDialogConfirm(parent.parent, currentDate +
										" NVBH " + mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) + " checkin thành công",
										StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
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
	 * Parsing list data from message
	 */
	public ArrayList<String> parseFromMessage(MessageResult msg) {
		// Only the first DataResult is read. Each row adds seven values in fixed order, so row i
		// occupies indexes 7*i to 7*i+6; an exception prints its trace and returns the rows added
		// so far, and an empty or null result set returns an empty list.
		ArrayList<String> detailRes = new ArrayList<String>();
		try {
			ArrayList<ArrayList<Object>> theNewList = new ArrayList<>();
			List<DataResult> mData = msg.getData();
			// The condition holds only when mData is non-null and not empty, which keeps
			// mData.get(0) in range.
			if (mData != null && (mData == null || mData.size() != 0)) {
				DataResult data = mData.get(0);
				List<List<Object>> mResultData = data.getResultData();
				if (mResultData != null
						&& (mResultData == null || mResultData.size() != 0)) {
					for (int i = 0; i < mResultData.size(); i++) {
						detailRes.add(data.getValByColName(i,
								"CHECKIN_TIME"));
						detailRes.add(data.getValByColName(i,
								"CHECKOUT_TIME"));
						detailRes.add(data.getValByColName(i,
								"SHOP_LAT"));
						detailRes.add(data.getValByColName(i,
								"SHOP_LNG"));
						detailRes.add(data.getValByColName(i,
							"STAFF_CODE"));
						detailRes.add(data.getValByColName(i,
							"SHOP_CODE"));
						detailRes.add(data.getValByColName(i,
							"CHECKOUT_TIME_NPP"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailRes;
	}

	/*
	* Check out function
	* */
	public ArrayList<String> mListTimeCheckout;
	/**
	 * Same request and response handling as TimeCheckinTask, with a different message name; its
	 * result goes to mListTimeCheckout.
	 */
	public class TimeCheckoutTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginFragment parent;
		private final long shopId;
		private final long staffId;
		private final boolean isSave;

		TimeCheckoutTask(TBHVAfterLoginFragment parent, long shopId, long staffId,
                         boolean isSave) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.isSave = isSave;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String serverPath = ServerPath.API_URL;
				BasicHttpParams parameters = new BasicHttpParams();//parameters - cac params truyen vao
				HttpConnectionParams.setSoTimeout(parameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(parameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(parameters);
				HttpPost httpPost = new HttpPost(serverPath);

				String rawParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.staff_checkout_time\", \"PARAMS\": [{\"p1\":\""
						+ shopId + "\",\"p2\":\""
						+ staffId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(rawParam.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder text = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream instream = response.getEntity().getContent();
					Scanner str = new Scanner(instream);
					while (str.hasNext()) {
						text.append(str.nextLine());
					}
					instream.close();
					str.close();
					MessageResult result = new Gson().fromJson(
							text.toString(), MessageResult.class);
					if (result == null) {}
					else {
						mListTimeCheckout = parseFromMessageCheckout(result);
						return true;
					}
				} else {
					return false;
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
					// Popup message
					if (mListTimeCheckout.get(0).equals("")) {
						GlobalUtil.showDialogConfirm(parent.parent, "Checkout không thành công",
								StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
					}
					else {
						parent.setTextCheckout("Checkout NPP: " + mListTimeCheckout.get(1));

						String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
						// Staff and shop codes come from the last checkin result, not from this
						// response; without one they are left out.
						GlobalUtil.showDialogConfirm(parent.parent, currentDate + " NVBH "
								+ (mListTimeCheckin != null && mListTimeCheckin.size() > 5
								? mListTimeCheckin.get(4) + " - " + mListTimeCheckin.get(5) : "") + " checkout thành công",
								StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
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
	 * Parsing checkout list data from message
	 */
	public ArrayList<String> parseFromMessageCheckout(MessageResult msg) {
		// Each row adds two values, CHECKOUT_TIME then CHECKOUT_TIME_NPP, so row i starts at index
		// 2*i; empty input and exceptions behave as in parseFromMessage.
		ArrayList<String> detailRes = new ArrayList<String>();
		try {
			ArrayList<ArrayList<Object>> theNewList = new ArrayList<>();
			List<DataResult> mData = msg.getData();
			if (mData != null && (mData == null || mData.size() != 0)) {
				DataResult data = mData.get(0);
				List<List<Object>> mResultData = data.getResultData();
				if (mResultData != null
						&& (mResultData == null || mResultData.size() != 0)) {
					for (int i = 0; i < mResultData.size(); i++) {
						detailRes.add(data.getValByColName(i,
								"CHECKOUT_TIME"));
						detailRes.add(data.getValByColName(i,
								"CHECKOUT_TIME_NPP"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailRes;
	}

	/**
	 * Each entry is "SHOP_ID;SHOP_CODE;SHOP_NAME", built by parseShopListFromMessage.
	 */
	public ArrayList<String> mListShop;
	/**
	 * The request sends only the staff id, as p1; the rest of the HTTP and parsing path matches
	 * the check-in task.
	 */
	public class ShopListTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginFragment parent;
		private final long shopId;
		private final long staffId;

		ShopListTask(TBHVAfterLoginFragment parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String serverPath = ServerPath.API_URL;
				BasicHttpParams parameters = new BasicHttpParams();//parameters - cac params truyen vao
				HttpConnectionParams.setSoTimeout(parameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(parameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(parameters);
				HttpPost httpPost = new HttpPost(serverPath);

				String rawParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(rawParam.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder text = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream instream = response.getEntity().getContent();
					Scanner str = new Scanner(instream);
					while (str.hasNext()) {
						text.append(str.nextLine());
					}
					instream.close();
					str.close();
					MessageResult result = new Gson().fromJson(
							text.toString(), MessageResult.class);
					if (result == null) {}
					else {
						mListShop = parseShopListFromMessage(result);
						return true;
					}
				} else {
					return false;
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
					// On success the list is stored through GlobalInfo with the fragment's parent;
					// on failure the stored list is left as it was.
					GlobalInfo.setPreferencesListShop(parent.parent, mListShop);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	public ArrayList<String> mListShopSellin;
	/**
	 * Get shop list sellin
	 */
	public class ShopListSellinTask extends AsyncTask<Void, Void, Boolean> {
		private final TBHVAfterLoginFragment parent;
		private final long shopId;
		private final long staffId;

		ShopListSellinTask(TBHVAfterLoginFragment parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String serverPath = ServerPath.API_URL;
				BasicHttpParams parameters = new BasicHttpParams();//parameters - cac params truyen vao
				HttpConnectionParams.setSoTimeout(parameters, Constants.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(parameters, Constants.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(parameters);
				HttpPost httpPost = new HttpPost(serverPath);

				String rawParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.shop_list_by_asm_sellin\", \"PARAMS\": [{\"p1\":\""
						+ staffId + "\"}]}";
				httpPost.setEntity(new ByteArrayEntity(rawParam.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder text = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream instream = response.getEntity().getContent();
					Scanner str = new Scanner(instream);
					while (str.hasNext()) {
						text.append(str.nextLine());
					}
					instream.close();
					str.close();
					MessageResult result = new Gson().fromJson(
							text.toString(), MessageResult.class);
					if (result == null) {}
					else {
						mListShopSellin = parseShopListFromMessage(result);
						return true;
					}
				} else {
					return false;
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
					GlobalInfo.setPreferencesListShopSellin(parent.parent, mListShopSellin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	private ShopListTask mShopListTask;
	private ShopListSellinTask mShopListSellinTask;
	/**
	 * Starts both shop-list tasks one after another; each writes its own field and preference, so
	 * their order of completion does not matter. An exception while reading the profile prints its
	 * trace, and any task not yet started does not run.
	 */
	public void saveListShop() {
		try {
			mShopListTask = new ShopListTask(TBHVAfterLoginFragment.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListTask.execute((Void) null);

			mShopListSellinTask = new ShopListSellinTask(TBHVAfterLoginFragment.this,
					GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
					GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			mShopListSellinTask.execute((Void) null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Example: a row with SHOP_ID "12", SHOP_CODE "A1" and SHOP_NAME "North" becomes
	 * "12;A1;North"; with an empty SHOP_CODE it becomes "12;TC;North". Only the first DataResult
	 * is used.
	 */
	public ArrayList<String> parseShopListFromMessage(MessageResult msg) {
		ArrayList<String> detailRes = new ArrayList<>();
		try {
			ArrayList<ArrayList<Object>> theNewList = new ArrayList<>();
			List<DataResult> mData = msg.getData();
			if (mData != null && (mData == null || mData.size() != 0)) {
				DataResult data = mData.get(0);
				List<List<Object>> mResultData = data.getResultData();
				if (mResultData != null
						&& (mResultData == null || mResultData.size() != 0)) {
					for (int i = 0; i < mResultData.size(); i++) {
						String shopId = data.getValByColName(i, "SHOP_ID");
						String shopCode = data.getValByColName(i, "SHOP_CODE");
						String shopName = data.getValByColName(i, "SHOP_NAME");

						// An empty SHOP_CODE is replaced by the literal TC so that each entry
						// always has three non-empty-coded fields separated by semicolons.
						if (shopCode.equals("")) {
							detailRes.add(shopId + ";TC;"
									+ shopName);
						}
						else {
							detailRes.add(shopId + ";"
									+ shopCode + ";"
									+ shopName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailRes;
	}

	private void exitApp() {
	}

	/**
	 * Maps 0 to 5 onto index + 2 (0 gives 2, 5 gives 7) and 6 onto 1; any index above 6 gives 0.
	 * Negative values also take the first branch, so -1 gives 1 and -3 gives -1.
	 */
	int getRouteFromRouteIndex(int index) {
		int planCountIndex = 0;
		if (index <= 5) {
			planCountIndex = index + 2;
		} else if (index == 6) {
			planCountIndex = 1;
		}
		return planCountIndex;
	}
}
