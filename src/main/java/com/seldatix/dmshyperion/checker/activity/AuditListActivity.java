/*
 * Shows one customer's audit display items and lets the user work through them on camera and
 * confirm screens. On creation, the customer passed in the launching intent fills the header
 * views. A background task then posts the staff id and customer id to the server, parses the reply
 * into listEntities and binds it to the list. Camera and confirm results write the changed item or
 * status back into listEntities at its position and rebind the list. Once listEntities reports
 * every display checked, the activity finishes and hands the list back to its caller.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayAuditDisplayAdapter;
import com.seldatix.dmshyperion.checker.entities.AuditEntities;
import com.seldatix.dmshyperion.checker.entities.CustomerAuditByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListAuditEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Holds the customer and the loaded audit list as state shared by the loading task, the result
 * handler, the show methods and finish.
 */
public class AuditListActivity extends BaseActivity implements
		View.OnClickListener {

	/** Customer */
	private TextView display_list_distributor = null;
	private TextView display_list_customer = null;
	private TextView display_list_address = null;
	private TextView display_list_amount = null;

	// Global info
	private GlobalInfo info;
	private TextView header = null;
	/**
	 * Read once when the activity object is constructed; the stored staff id must parse as a long
	 * or construction throws NumberFormatException.
	 */
	private long staffId = Long.parseLong(GlobalInfo
			.getstaffidafterlogin(GlobalInfo.getContext()));
	private ListView lvDisplay;
	/**
	 * Customer received under CUSTOMER_ENTITY; its id drives the list request and it is forwarded
	 * to the camera screen.
	 */
	private CustomerAuditByUserEntities customer;

	/** Request camera */
	public static final int REQUEST_CAMERA = 1;
	/**
	 * Request codes let onActivityResult tell a camera result from a confirm result; both screens
	 * return the item under DISPLAY_ENTITY and its list index under DISPLAY_ENTITY_POSITION.
	 */
	public static final int REQUEST_CONFIRM = 2;
	public static final String DISPLAY_ENTITY = "display_entity";
	public static final String DISPLAY_ENTITY_POSITION = "display_entity_position";
	public static final String CUSTOMER_ENTITY = "customer_entity";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String CUSTOMER_NAME = "customer_name";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_display_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		init();
	}

    /**
     * Ham khoi tao ban dau
     */
    private void init() {
        try {

            display_list_distributor = (TextView) findViewById(R.id.display_list_distributor);
            display_list_customer = (TextView) findViewById(R.id.display_list_customer);
            display_list_amount = (TextView) findViewById(R.id.display_list_amount);
            display_list_address = (TextView) findViewById(R.id.display_list_address);

            lvDisplay = (ListView) findViewById(R.id.lvDisplay);
            // When no customer extra was sent this is null and the header views are left
            // untouched.
            customer = (CustomerAuditByUserEntities) getIntent().getSerializableExtra(CUSTOMER_ENTITY);

            if (customer != null) {
                display_list_distributor.setText(customer.getCustomerName());
                // The header code is the short code, a hyphen and the name, e.g. short code "A12"
                // and name "Shop" give "A12-Shop".
                String code = "";
                code += customer.getShortCode() + "-";
                code += customer.getCustomerName();

                display_list_customer.setText(code);

                String address = customer.getAddress();

                // Cat dia chi toi da 45 ky tu
                if (customer.getAddress()!=null && customer.getAddress().length()>=45){
                    // For a 60-character address only characters 0 to 44 are kept; an address of
                    // exactly 45 characters keeps all of them.
                    address = address.substring(0, 45);
                }

                display_list_address.setText(address);

            }
            // Starts the asynchronous load; the list stays empty until the task's onPostExecute
            // binds an adapter.
            renderListView();
        } catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    // Handler when click button
	public void onClick(View v) {
		// All four store buttons open the same AboutUsActivity screen.
		switch (v.getId()) {
		case R.id.store_main_btn_checkin:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_checkout:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_display:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_reward:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Ham gui lai data khi finish activity
	 */
	@Override
	public void finish() {
		// Reuses the launching intent as the result, so the caller receives the audit list, with
		// any status changes made here, under "list_display_entities" with RESULT_OK.
		Intent result = getIntent();
		result.putExtra("list_display_entities", listEntities);
		setResult(RESULT_OK, result);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Camera results carry a full AuditEntities that replaces the stored item.
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

				AuditEntities displayEntity = (AuditEntities) data
						.getSerializableExtra(DISPLAY_ENTITY);

				// -1 is the fallback when no position was returned; the list update below is then
				// skipped.
				int position = data.getIntExtra(DISPLAY_ENTITY_POSITION, -1);

				// Neu status la 21 se mo confirm activity
				if (!displayEntity.getStatus().equals("")
						&& Integer.parseInt(displayEntity.getStatus()) == 21) {

					// The confirm screen takes a DisplayEntities, so the item is converted; its
					// result returns here under REQUEST_CONFIRM.
					Intent i = new Intent(AuditListActivity.this,
							DisplayListConfirmActivity.class);

					i.putExtra(DISPLAY_ENTITY, toDisplayEntity(displayEntity));
					i.putExtra(DISPLAY_ENTITY_POSITION, position);

					startActivityForResult(i, REQUEST_CONFIRM);

				}

				// Duyet lai list display va cap nhat lai status display
				if (position >= 0 && displayEntity != null) {
					// Replaces the item at its position, then sets a fresh adapter so the row
					// shows the new status.
					listEntities.getData().set(position, displayEntity);
					lvDisplay.setAdapter(new ArrayAuditDisplayAdapter(
							AuditListActivity.this, listEntities.getData(), true));
				}

				// isCheckAllDisplay is evaluated on the updated list; when it is true, finish
				// returns the whole list to the caller.
				if (listEntities.isCheckAllDisplay()) {
					finish();
				}
			}

			if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
				DisplayEntities displayEntity = (DisplayEntities) data
						.getSerializableExtra(DISPLAY_ENTITY);

				int position = data.getIntExtra(DISPLAY_ENTITY_POSITION, -1);

				// Duyet lai list display va cap nhat lai status display
				if (position >= 0 && displayEntity != null) {
					// Only the status is copied back, turning the confirm screen's int status into
					// the list's string form, e.g. 22 becomes "22"; the other fields of the stored
					// item keep their values.
					listEntities.getData().get(position).setStatus(String.valueOf(displayEntity.getStatus()));
					lvDisplay.setAdapter(new ArrayAuditDisplayAdapter(
							AuditListActivity.this, listEntities.getData(), true));
				}

				if (listEntities.isCheckAllDisplay()) {
					finish();
				}
			}
		} catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }

	}

	/**
	 * Null until the load task succeeds; written by doInBackground and read on the UI thread by
	 * result handling, the show methods and finish.
	 */
	ListAuditEntities listEntities;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Hienthi view camera cho activity_display_list_camera
	 */
	public void showCameraActivity(int i) {
		try {

			// An index outside the list throws from get, which the catch below logs, so the call
			// opens nothing.
			if (listEntities != null && listEntities.getData() != null
					&& listEntities.getData().get(i) != null) {

				AuditEntities displayEntity = listEntities.getData().get(i);
				// Items with an empty status or a status of 22 or more open nothing; e.g. "21"
				// opens the camera and "22" does not. A non-numeric status throws and is logged.
				if (displayEntity.getStatus().equals("")
						|| Integer.parseInt(displayEntity.getStatus()) >= 22) {
					return;
				}

				// The camera screen gets the item, its index and the customer, and its result
				// comes back under REQUEST_CAMERA.
				Intent intent = new Intent(this, AuditListCameraActivity.class);
				intent.putExtra(DISPLAY_ENTITY,
						(Serializable) listEntities.getData().get(i));
				intent.putExtra(DISPLAY_ENTITY_POSITION, i);
				intent.putExtra(CUSTOMER_ENTITY, customer);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		} catch (Exception e) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
			e.printStackTrace();
		}
	}

	/**
	 * Hienthi view display list confirm
	 */
	public void showConfirmActivity(int i) {
		try {

			// Unlike showCameraActivity, this method checks no status, so any existing item can
			// open the confirm screen.
			if (listEntities != null && listEntities.getData() != null
					&& listEntities.getData().get(i) != null) {
				Intent intent = new Intent(this,
						DisplayListConfirmActivity.class);
				intent.putExtra(DISPLAY_ENTITY,
						toDisplayEntity(listEntities.getData().get(i)));
				intent.putExtra(DISPLAY_ENTITY_POSITION, i);
				startActivityForResult(intent, REQUEST_CONFIRM);
			}
		} catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
	}

	/**
	 * Man hinh cham (DisplayListConfirmActivity) doc DisplayEntities: tao tu gia tri cua AuditEntities
	 */
	private DisplayEntities toDisplayEntity(AuditEntities audit) {
		// Every id and the status are parsed from strings, so a non-numeric value throws
		// NumberFormatException into the caller's catch block and no screen is opened.
		DisplayEntities display = new DisplayEntities(Long.parseLong(audit.getCustomerId()),
				Long.parseLong(audit.getDisplayId()), Long.parseLong(audit.getDisplayLevelId()),
				audit.getDisplayName(), audit.getDisplayLevelCode(), audit.getDisplayLevelAmount(),
				Integer.parseInt(audit.getStatus()), Long.parseLong(audit.getShopId()));
		display.setShopCode(audit.getShopCode());
		display.setShortCode(audit.getShortCode());
		display.setCustomerName(audit.getCustomerName());
		return display;
	}

	/**
	 * Points at the running load task and is cleared when the task completes or is cancelled.
	 */
	private DisplayListTask mAuthTask = null;

	private void renderListView() {
		DateUtils.now();
		// Starts one task per call, sending the staff id read at construction and the customer's
		// id as request parameters.
		mAuthTask = new DisplayListTask(this, staffId, customer.getCustomerId());
		mAuthTask.execute((Void) null);
	}

	/**
	 * An inner class, so it can assign the activity's listEntities and lvDisplay; parent serves
	 * for logging and as the adapter context.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

		private final AuditListActivity parent;
		private final long staffId;
		private final String customerId;

		DisplayListTask(AuditListActivity parent, long staffId, String customerId) {
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The socket read timeout and the connect timeout both use APIUtils.TIMEOUT_TIME.
				BasicHttpParams httpParameter = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameter,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameter,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameter);

				HttpPost httpPost = new HttpPost("http://api.example:4580//webresources/ios");
				// The body takes the shape {"MESSAGE": name, "PARAMS": [{"p1": staffId, "p2":
				// customerId}]}, with both ids as strings, encoded as UTF-8.
				JsonObject paramValues = new JsonObject();
				paramValues.addProperty("p1", String.valueOf(staffId));
				paramValues.addProperty("p2", String.valueOf(customerId));
				JsonArray paramList = new JsonArray();
				paramList.add(paramValues);
				JsonObject json = new JsonObject();
				json.addProperty("MESSAGE", "DMS.PKG_SYNC_CHECKER3.customer_audit_display_list");
				json.add("PARAMS", paramList);

				ByteArrayEntity stringEntity = new ByteArrayEntity(
						json.toString().getBytes("UTF-8"));
				httpPost.setEntity(stringEntity);

				HttpResponse response = httpClient.execute(httpPost);
				InputStream is = null;
				StringBuilder result = new StringBuilder();
				// A null response or any status other than 200 falls through to return false,
				// leaving listEntities as it was.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {

					is = response.getEntity().getContent();
					// Lines are appended with their line breaks dropped before the text is parsed
					// as JSON.
					Scanner scan = new Scanner(is);
					while (scan.hasNext()) {
						result.append(scan.nextLine());
					}
					is.close();
					scan.close();

					Gson gson = new Gson();
					MessageResult messageResult = gson.fromJson(
							result.toString(), MessageResult.class);

					// Gson returns null for an empty body, which is reported as failure.
					if (messageResult == null) {
						return false;
					}

					// Assigned on the background thread; onPostExecute reads it on the UI thread
					// after this method returns true.
					listEntities = new ListAuditEntities(messageResult);

					return true;
				}
			} catch (Exception e) {
				// Network, parsing and conversion failures are logged through the activity and end
				// in false.
				parent.logMobile(LOG_TYPE_EXCEPTION,
						StringUtil.getExceptionMessage(e));
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			mAuthTask = null;
			// On failure the list view keeps whatever adapter it had, which is none on the first
			// load.
			if (success) {

				lvDisplay.setAdapter(new ArrayAuditDisplayAdapter(parent,
						listEntities.getData(), true));
			}

		}

		@Override
		protected void onCancelled() {
			// Clearing the field here too means it shows no running task after cancellation.
			mAuthTask = null;
		}
	}
}
