/*
 * Shows the checkout layout and handles navigation. The toolbar home item acts as Back, and each
 * of the four store buttons routed in onClick opens AboutUsActivity. DisplayListTask posts a JSON
 * message carrying the customer id on a background thread. It parses the reply with Gson into
 * MessageResult and stores it, wrapped in ListDisplayEntities, in the outer listEntities field.
 * mAuthTask is cleared when the task finishes or is cancelled.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.DateUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckoutActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	public static final String CUSTOMER_ID = "customer_id";
	public static final String CUSTOMER_NAME = "customer_name";

	private EditText display_list_distributor = null;
	private EditText display_list_customer = null;
	private EditText display_list_address = null;
	private EditText display_list_amount = null;

	private TextView header = null;

	ListDisplayEntities listEntities;

	private long customerId;

	private ListView lvDisplay;

	private String customerName;

	private GlobalInfo info;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_checkout);
		init();

	}

	private void init() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View view) {
		// All four button ids lead to the same target activity.
		switch (view.getId()) {
		case R.id.store_main_btn_checkout:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_display:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_checkin:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_reward:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		default:
			break;
		}

	}

	private void renderListView() {
		DateUtils.now();
	}

	/**
	 * Cleared on the UI thread by onPostExecute and onCancelled.
	 */
	private DisplayListTask mAuthTask = null;

	/**
	 * Loads the display list entities from the server in the background.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

		private final long customerId;
		private final long displayId;
		private final String cycle;

		DisplayListTask(long customerId, long displayId, String cycle) {
			this.customerId = customerId;
			this.displayId = displayId;
			this.cycle = cycle;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The same APIUtils.TIMEOUT_TIME is applied to both the connection and the socket
			// read.
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParams,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						APIUtils.TIMEOUT_TIME);
				HttpClient mHttpClient = new DefaultHttpClient(httpParams);
				HttpPost mHttpPost = new HttpPost(
						"http://api.example:4580//webresources/ios");
				// The customer id is embedded as a JSON string, so an id of 42 yields "PARAMS":
				// [{"p1":"42"}].
				String params1 = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_by_user\", \"PARAMS\": [{\"p1\":\""
						+ customerId + "\"}]}";
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
						params1.getBytes("UTF-8"));
				mHttpPost.setEntity(byteArrayEntity);
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
				StringBuilder stringBuilder = new StringBuilder();
				// Only HTTP 200 has its body read. Any other status, or a null response, returns
				// false.
				if (mHttpResponse != null
						&& mHttpResponse.getStatusLine().getStatusCode() == 200) {

					InputStream inputStream = mHttpResponse.getEntity()
							.getContent();
					Scanner scanner = new Scanner(inputStream);
					while (scanner.hasNext()) {
						// nextLine drops line breaks, so the body is rebuilt as one line before it
						// reaches Gson.
						stringBuilder.append(scanner.nextLine());
					}
					inputStream.close();
					scanner.close();
					MessageResult messageResult = new Gson().fromJson(
							stringBuilder.toString(), MessageResult.class);
					// A body that Gson maps to null, such as an empty one, counts as a failure.
					if (messageResult == null) {
						return false;
					}
					// Assigned on the background thread, before doInBackground returns true.
					listEntities = new ListDisplayEntities(messageResult);
				} else {
					return false;
				}

				return true;
			} catch (Exception e) {
				// Network, timeout, encoding and parse exceptions all end here and make the task
				// return false.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (success) {

			} else {

			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

}
