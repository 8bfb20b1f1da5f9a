/*
 * Shows the signed-in staff member's notifications as an expandable list: each header is a
 * notification message and its one child is that notification's joined detail text.
 * StaffNotificationListTask posts the list request for the shop and staff ids, then its
 * onPostExecute fills listDataHeader and starts one StaffNotificationDetailTask per notification,
 * passing that header's index. Each detail task stores its text in listDataChild under the header,
 * and the task for the last index builds the adapter. Network work runs in doInBackground; the
 * shared fields are filled in onPostExecute on the UI thread. The home button opens a main screen
 * chosen by the user's inherit specific type.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.StaffNotificationDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.StaffNotificationListDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.dmshyperion.dmscore.view.main.MienManagerActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.main.TBHVActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class StaffNotificationListActivity extends AppCompatActivity implements View.OnClickListener {
	private Button btnHome;
	private TextView tvNotification;
	private StaffNotificationListTask mStaffNotificationListTask = null;
	private StaffNotificationDetailTask mStaffNotificationDetailTask = null;
	StaffNotificationListAdapter listAdapter;
	List<String> listDataHeader;
	ExpandableListView lvNotification;
	/**
	 * Used as both the socket-read and the connection timeout by the two request tasks, in
	 * milliseconds as HttpConnectionParams takes it.
	 */
	public static int TIMEOUT_TIME = 30000;
	private StaffNotificationListDTO staffNotificationListDTO = null;
	/**
	 * Read when the activity object is constructed, before onCreate, so GlobalInfo must already
	 * hold a profile whose user data has a managed shop, or construction throws.
	 */
	private long shopId = GlobalInfo.getInstance().getProfile()
			.getUserData().getShopManaged().shopId;
	private long staffId = GlobalInfo.getInstance().getProfile()
			.getUserData().getInheritId();
	/**
	 * Maps a header's message text to a one-item list holding its detail text; filled by the
	 * detail tasks and handed to the adapter when the last one returns.
	 */
	HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_notification_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		init();
	}

	private void init() {
		try {
			btnHome = (Button) findViewById(R.id.btnHome);
			tvNotification = (TextView) findViewById(R.id.tvNotification);
			lvNotification = (ExpandableListView) findViewById(R.id.lvNotification);
			lvNotification.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning false leaves the tap to ExpandableListView's default handling,
					// which expands or collapses the group.
					return false;
				}
			});
			btnHome.setOnClickListener(this);

			new GlobalBaseActivity().logMobile(
					GlobalBaseActivity.LOG_TYPE_DEBUG,
					"Đã vào màn hình thông báo, gọi api");
			// The list task starts the detail tasks. The list view gets its adapter only after the
			// detail request for the last header is answered, whether or not it succeeded.
			mStaffNotificationListTask = new StaffNotificationListTask(this,
					shopId, staffId);
			mStaffNotificationListTask
					.execute((Void) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnHome) {
			// Types 2, 3 and 5 each open their own main screen and any other value falls through
			// to SalesPersonActivity; every branch passes the same loginComplete extra and this
			// method does not finish the current activity.
			if (GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritSpecificType() == 2) {
				new GlobalBaseActivity().logMobile(
						GlobalBaseActivity.LOG_TYPE_DEBUG,
						"Vào màn hình trang chủ role GS");
				Intent intent = new Intent(this, SupervisorActivity.class);
				intent.putExtra("loginComplete", "LOGIN_COMPLETE");
				startActivity(intent);
			}else if (GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritSpecificType() == 3) {
				new GlobalBaseActivity().logMobile(
						GlobalBaseActivity.LOG_TYPE_DEBUG,
						"Vào màn hình trang chủ role TBHV");
				Intent intent = new Intent(this, TBHVActivity.class);
				intent.putExtra("loginComplete", "LOGIN_COMPLETE");
				startActivity(intent);
			} else if (GlobalInfo.getInstance().getProfile()
					.getUserData().getInheritSpecificType() == 5) {
				new GlobalBaseActivity().logMobile(
						GlobalBaseActivity.LOG_TYPE_DEBUG,
						"Vào màn hình trang chủ role MIEN_MANAGER");
				Intent intent = new Intent(this, MienManagerActivity.class);
				intent.putExtra("loginComplete", "LOGIN_COMPLETE");
				startActivity(intent);
			} else {
				new GlobalBaseActivity().logMobile(
						GlobalBaseActivity.LOG_TYPE_DEBUG,
						"Vào màn hình trang chủ role NVBH");
				Intent intent = new Intent(this, SalesPersonActivity.class);
				intent.putExtra("loginComplete", "LOGIN_COMPLETE");
				startActivity(intent);
			}
		}
	}
	/**
	 * Loads the notification list in the background and, on success, turns it into headers and one
	 * detail request per notification.
	 */
	public class StaffNotificationListTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final StaffNotificationListActivity parent;

		StaffNotificationListTask(StaffNotificationListActivity context,
								  long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String urlName = ServerPath.API_URL;
				BasicHttpParams httpParam = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParam, TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParam,
						TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParam);
				HttpPost post = new HttpPost(urlName);

				// With shopId 12 and staffId 7 the body is
				// {"MESSAGE":"DMS.PKG_SYNC_YEN.staff_notification_list","PARAMS":[{"p1":"12","p2":"7"}]},
				// both ids sent as JSON strings.
				String jsonContent = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_notification_list\","
						+ "\"PARAMS\":["
						+ "{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\""
						+ "}"
						+ "]"
						+ "}";
				ByteArrayEntity entity = new ByteArrayEntity(
						jsonContent.getBytes("UTF-8"));
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				StringBuilder builder = new StringBuilder();
				// A null response or any status other than 200 counts as failure; the body's lines
				// are appended with no newline between them.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = response.getEntity().getContent();
					Scanner in = new Scanner(inputStream);
					for (; in.hasNext();)
						builder.append(in.nextLine());
					inputStream.close();
					in.close();

					Gson gson = new Gson();
					MessageResult m = gson.fromJson(builder.toString(),
							MessageResult.class);

					// Gson returns null for an empty body, so that case fails here before
					// parseFromMessage is reached.
					if (m == null) {
						return false;
					}
					// Written on the background thread into the activity's field, then read in
					// this task's onPostExecute and in every detail task's onPostExecute.
					staffNotificationListDTO = new StaffNotificationListDTO();
					staffNotificationListDTO.parseFromMessage(m);
				} else {
					return false;
				}
				return true;
			} catch (Exception e) {
				// Any network, encoding or parse error reports failure, so no header is built and
				// no detail task starts.
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {

				// Clears the activity's reference once the task is done; onCancelled does the same
				// when the task is cancelled instead.
				mStaffNotificationListTask = null;
				// On failure listDataHeader keeps its old value, null on first load, and the list
				// view gets no adapter.
				if (success) {
					listDataHeader = new ArrayList<String>();
					// One header per notification; its detail is loaded by a separate task
					for (int i = 0; i < staffNotificationListDTO.lstStaffNotification
							.size(); i++) {
						// Header i and detail task i share the index, so each detail lands under
						// its own header; with an empty list no detail task starts and no adapter
						// is ever set.
						listDataHeader.add(staffNotificationListDTO.lstStaffNotification
								.get(i).msg);
						mStaffNotificationDetailTask = new StaffNotificationDetailTask(
								StaffNotificationListActivity.this, shopId,
								staffId,
								staffNotificationListDTO.lstStaffNotification
										.get(i).notifyId, i);
						// AsyncTask.execute runs tasks one at a time on its default serial
						// executor, so the detail tasks run in the order they are started here;
						// the shared field keeps only the last one.
						mStaffNotificationDetailTask.execute((Void) null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			try {
				mStaffNotificationListTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads the detail lines of the notification identified by notifyId and files them under the
	 * header at index numberHeader in listDataHeader.
	 */
	public class StaffNotificationDetailTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId;
		private final long staffId;
		private final String notifyId;
		private final int numberHeader;
		private final StaffNotificationListActivity parent;
		private StaffNotificationDetailDTO staffNotificationDetailDTO = null;

		StaffNotificationDetailTask(StaffNotificationListActivity context,
								  long shopId, long staffId, String notifyId, int numberHeader) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.notifyId = notifyId;
			this.numberHeader = numberHeader;
			this.parent = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String urlName = ServerPath.API_URL;
				BasicHttpParams httpParam = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParam, TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParam,
						TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParam);
				HttpPost post = new HttpPost(urlName);

				// With shopId 12, staffId 7 and notifyId "45" the single params object is
				// {"p1":"12","p2":"7","p3":"45"}; notifyId is inserted as given, with no escaping.
				String jsonContent = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.staff_notification_detail\","
						+ "\"PARAMS\":["
						+ "{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ notifyId
						+ "\"}"
						+ "]"
						+ "}";
				ByteArrayEntity entity = new ByteArrayEntity(
						jsonContent.getBytes("UTF-8"));
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = response.getEntity().getContent();
					Scanner in = new Scanner(inputStream);
					for (; in.hasNext();)
						builder.append(in.nextLine());
					inputStream.close();
					in.close();

					Gson gson = new Gson();
					MessageResult m = gson.fromJson(builder.toString(),
							MessageResult.class);

					// A null parse result, as for an empty body, is a failure, so this header gets
					// no child row.
					if (m == null) {
						return false;
					}
					staffNotificationDetailDTO = new StaffNotificationDetailDTO();
					staffNotificationDetailDTO.parseFromMessage(m);
				} else {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {

				// The shared field may already point to a later detail task; whichever task
				// finishes clears it.
				mStaffNotificationDetailTask = null;
				if (success) {
					// All detail messages are joined with no separator into one child string, so
					// each header whose detail arrived shows exactly one child row.
					StringBuilder msg = new StringBuilder();
					for (int i = 0; i < staffNotificationDetailDTO.lstStaffNotification
							.size(); i++) {
						msg.append(staffNotificationDetailDTO.lstStaffNotification
								.get(i).msg);
					}
					List<String> subStr = new ArrayList<String>();
					subStr.add(msg.toString());
					// Keyed by the header's text, not its index: when two notifications carry the
					// same message, the later detail result replaces the earlier one under that
					// one key.
					listDataChild.put(listDataHeader.get(numberHeader), subStr); // Header,
					// Child
					// data
				}

				// Because the detail tasks run serially in start order, the task for the last
				// index finishes after all earlier ones, so by this point listDataChild holds
				// every detail that succeeded.
				if(numberHeader == staffNotificationListDTO.lstStaffNotification.size() - 1){
					// Reached for the result of the last header, whether or not its request
					// succeeded. The other results only fill listDataChild; a header whose
					// detail failed shows without a child row.
					listAdapter = new StaffNotificationListAdapter(
							parent, listDataHeader, listDataChild);
					// The adapter receives the same list and map objects, not copies made here.
					lvNotification.setAdapter(listAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			try {
				mStaffNotificationDetailTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
