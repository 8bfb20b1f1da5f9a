/*
 * Loads and shows the display/reward items for one customer. init fills the header views from the
 * customer object passed in the intent, then renderListView starts DisplayListTask. That task
 * posts a JSON command with the staff id and customer id, parses the reply with Gson into the
 * shared listEntities field and binds it to the list view. showCameraActivity and showGiftActivity
 * send one item and its index to another screen. onActivityResult puts the returned item back at
 * that index and rebuilds the adapter.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayRewardAdapter;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RewardListActivity extends BaseActivity implements View.OnClickListener {
	private TextView reward_list_distributor = null;
	private TextView reward_list_customer = null;
	private TextView reward_list_address = null;
	private TextView reward_list_amount = null;
	private TextView header = null;
	private CustomerByUserEntities customer;
	ListDisplayEntities listEntities;
	private ListView lvDisplay;
	private GlobalInfo info;
	private long customerId;
	/**
	 * Parsed when the activity object is constructed, so the stored staff id must be a decimal
	 * number or parseLong throws before onCreate runs.
	 */
	private long staffId = Long.parseLong(GlobalInfo
			.getstaffidafterlogin(GlobalInfo.getContext()));
	private String customerName;
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GIFT = 2;
	public static final String CUSTOMER_NAME = "customer_name";
	public static final String CUSTOMER_ID = "customer_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}

	private void init() {
		try {
			reward_list_distributor = (TextView) findViewById(R.id.reward_list_distributor);
			reward_list_customer = (TextView) findViewById(R.id.reward_list_customer);
			reward_list_amount = (TextView) findViewById(R.id.reward_list_amount);
			reward_list_address = (TextView) findViewById(R.id.reward_list_address);
			lvDisplay = (ListView) findViewById(R.id.lvReward);
			customer = (CustomerByUserEntities) getIntent().getSerializableExtra(
					"customer_entity");
			// With no "customer_entity" extra the header stays empty, and renderListView then
			// throws when reading the customer id; the catch below logs it and no list is loaded.
			if (customer != null) {
				reward_list_customer.setText(customer.getShortCode() + "-"
				+ customer.getCustomerName());
				// The check is >= 45, so an address of exactly 45 characters takes the substring
				// path and comes out unchanged; a 60-character address is cut to 45.
				String addr = customer.getAddress();
				// Show at most the first 45 characters of the address
				if (customer.getAddress() != null
						&& customer.getAddress().length() >= 45)
					addr = addr.substring(0, 45);
				reward_list_address.setText(addr);
				// When the monthly amount is null the amount view keeps whatever text the layout
				// gives it.
				if(customer.getAmountMonth() != null)
					reward_list_amount.setText(""+StringUtil.formatDoubleString(customer.getAmountMonth().toString()));
			}
			renderListView();

		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION,
					StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Each of the four listed button ids opens AboutUsActivity; any other id does nothing.
		switch (v.getId()) {
		case R.id.store_main_btn_checkin:
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.store_main_btn_checkout:
			Intent intent1 = new Intent(this, AboutUsActivity.class);
			startActivity(intent1);

			break;
		case R.id.store_main_btn_display:
			Intent intent2 = new Intent(this, AboutUsActivity.class);
			startActivity(intent2);
			break;
		case R.id.store_main_btn_reward:
			Intent intent3 = new Intent(this, AboutUsActivity.class);
			startActivity(intent3);
			break;

		default:
			break;
		}

	}

	public void showCameraActivity(int position) {
		try {

			// These checks cover a null list or null item, but an index outside the data throws
			// from get(position), and the catch below only logs it.
			if (listEntities != null && listEntities.getData() != null
					&& listEntities.getData().get(position) != null) {
				listEntities.getData().get(position).getStatus();
				Intent intent = new Intent(RewardListActivity.this,
						RewardListCameraActivity.class);
				intent.putExtra("display_entity", (Serializable) listEntities
						.getData().get(position));
				// The index comes back in the result so onActivityResult can replace the same row.
				intent.putExtra("display_entity_position", position);
				intent.putExtra("customer_entity", customer);
				startActivityForResult(intent, REQUEST_CAMERA);
			}

		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION,
					StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}
	public void showGiftActivity(int position)
	{
		try
		{
			if (listEntities != null && listEntities.getData() != null
					&& listEntities.getData().get(position) != null) {
				Intent intent = new Intent(this,RewardGiftActivity.class);
				intent.putExtra("display_entity", (Serializable) listEntities
						.getData().get(position));
				intent.putExtra("customer_entity", customer);
				intent.putExtra("display_entity_position", position);
				startActivityForResult(intent, REQUEST_GIFT);
			}
		}
		catch(Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION,
					StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled or failed camera results are ignored and the list is left as it was.
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
				DisplayEntities returnDisplayEntity = null;
				returnDisplayEntity = (DisplayEntities) data
						.getSerializableExtra("display_entity");
				int POSITION = data.getIntExtra("display_entity_position",
						-1);
				// getIntExtra yields -1 when the result carries no position, so a missing index or
				// a missing item skips the replacement.
				if (POSITION >= 0 && returnDisplayEntity != null) {
					listEntities.getData().set(POSITION, returnDisplayEntity);

					// A new adapter is built over the updated data so the changed row is redrawn.
					lvDisplay.setAdapter(new ArrayRewardAdapter(
							RewardListActivity.this, listEntities.getData()));
				}
				// This check runs after any OK camera result, even when no item was replaced, and
				// closes the screen once the list reports every reward as checked.
				if (listEntities.isCheckAllReward()) {
					finish();
				}
			}
			// Gift results update the row in the same way but never close the screen.
			if (requestCode == REQUEST_GIFT && resultCode == RESULT_OK)
			{
				DisplayEntities returnDisplayEntity = null;
				returnDisplayEntity = (DisplayEntities) data
						.getSerializableExtra("display_entity");
				int POSITION = data.getIntExtra("display_entity_position",
						-1);
				if (POSITION >= 0 && returnDisplayEntity != null) {
					listEntities.getData().set(POSITION, returnDisplayEntity);

					lvDisplay.setAdapter(new ArrayRewardAdapter(
							RewardListActivity.this, listEntities.getData()));
				}
			}
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION,
					StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}

	private DisplayListTask mAuthTask = null;

	private void renderListView() {
		DateUtils.now();

		// The task reference is kept in mAuthTask until onPostExecute or onCancelled clears it.
		mAuthTask = new DisplayListTask(this, staffId, customer.getCustomerId());
		mAuthTask.execute((Void) null);

	}

	/**
	 * Loads the customer's display list from the server and shows it in the list view.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds the ids captured at start and the activity used for logging and as the adapter's
		 * context.
		 */
		DisplayListTask(RewardListActivity parent, long staffId, String customerId) {
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;

		}

		private final long staffId;
		private final String customerId;
		private final RewardListActivity parent;

		@Override
		protected Boolean doInBackground(Void... params) {
			MessageResult result = null;
			HttpResponse response;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// The same APIUtils timeout applies both to opening the connection and to waiting
				// for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				// The staff id and customer id are sent as the string parameters p1 and p2 of one
				// entry in the PARAMS array.
				String command = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_list\",\"PARAMS\":[{\"p1\":\""
						+ staffId
						+ "\",\"p2\":\""
						+ customerId
						+ "\"}]}";
				HttpEntity entityString = new ByteArrayEntity(
						command.getBytes("UTF-8"));
				post.setEntity(entityString);
				response = client.execute(post);
				/* Checking response */
				StringBuilder builder = new StringBuilder();
				// Only an HTTP 200 response is read; any other status, or a null response, falls
				// through to return false.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream in = response.getEntity().getContent();
					Scanner scanner = new Scanner(in);
					// Lines are joined with no separator, which keeps a JSON body intact when it
					// was split across lines.
					while (scanner.hasNext()) {
						builder.append(scanner.nextLine());
					}

					in.close();
					scanner.close();
					Gson gson = new Gson();
					result = gson.fromJson(builder.toString(),
							MessageResult.class);

					// Gson returns null for an empty body, so an empty reply ends in false rather
					// than an empty list.
					if (result != null) {
						// This writes the activity's listEntities field from the background
						// thread; onPostExecute reads it on the UI thread after this returns true.
						listEntities = new ListDisplayEntities(result);
						return true;

					}

				}
			} catch (Exception ex) {
				// Any network or parse error is logged through the activity and ends in false.
				parent.logMobile(LOG_TYPE_EXCEPTION,
						StringUtil.getExceptionMessage(ex));
				ex.printStackTrace();
			}

			return false;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			// On failure the adapter is left untouched, so the list keeps whatever it showed
			// before.
			if (success) {
				lvDisplay.setAdapter(new ArrayRewardAdapter(parent,
						listEntities.getData()));

			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the reference here as well lets a cancelled load be followed by a fresh
			// one.
			mAuthTask = null;

		}

	}
}
