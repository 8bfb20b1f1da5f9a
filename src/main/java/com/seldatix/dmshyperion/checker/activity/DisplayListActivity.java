/*
 * Shows one customer's header details and the list of displays to check for them, loaded from the
 * server in a background task. init fills the header from the customer passed in the launching
 * Intent, then renderListView starts DisplayListTask. That task posts a JSON message with the
 * staff and customer ids, builds listEntities from the reply and binds it to the ListView. Tapping
 * a row leads to showCameraActivity or showConfirmActivity. onActivityResult writes the returned
 * entity back into listEntities at the returned position, rebuilds the adapter, and finishes once
 * isCheckAllDisplay is true. finish hands listEntities back to the caller.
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
import com.seldatix.dmshyperion.checker.adapter.ArrayDisplayAdapter;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DisplayListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys shared with the camera and confirm screens, which read DISPLAY_ENTITY and
	 * DISPLAY_ENTITY_POSITION by these constants.
	 */
	public final static String CUSTOMER_ID = "customer_id";
	public final static String CUSTOMER_NAME = "customer_name";
	public final static String CUSTOMER_ENTITY = "customer_entity";
	private CustomerByUserEntities customer;
	public final static String DISPLAY_ENTITY = "display_entity";
	public final static String DISPLAY_ENTITY_POSITION = "display_entity_position";
	/**
	 * Request codes that let onActivityResult tell a camera result from a confirm result.
	 */
	public final static int REQUEST_CAMERA = 1;
	public final static int REQUEST_CONFIRM = 2;

	private TextView 
		display_list_distributor = null,
		display_list_customer = null,
		display_list_address = null,
		display_list_amount = null,
		header = null;

	private ListView lvDisplay;
	/**
	 * Set only by DisplayListTask.doInBackground. The row launchers, onActivityResult and finish
	 * read it afterwards.
	 */
	ListDisplayEntities listEntities;

	private GlobalInfo info;
	/**
	 * Parsed while the activity object is being constructed, before onCreate. A stored id that is
	 * not a number makes Long.parseLong throw at that point, outside any try block here.
	 */
	private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
	/**
	 * Handle to the running list fetch. onPostExecute and onCancelled both reset it to null.
	 */
	private DisplayListTask mAuthTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_display_list);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}
	
	private void init(){
		try{
			display_list_distributor = (TextView) findViewById(R.id.display_list_distributor);
			display_list_customer = (TextView) findViewById(R.id.display_list_customer);
			display_list_amount = (TextView) findViewById(R.id.display_list_amount);
			display_list_address = (TextView) findViewById(R.id.display_list_address);
			lvDisplay = (ListView) findViewById(R.id.lvDisplay);
			// The customer is kept in this.customer because renderListView needs its id and
			// showCameraActivity forwards it to the camera screen.
			CustomerByUserEntities tmp = (CustomerByUserEntities) getIntent().getSerializableExtra(CUSTOMER_ENTITY);
			this.customer = tmp;
			if (tmp != null){
				display_list_distributor.setText(tmp.getCustomerName());
				display_list_customer.setText(tmp.getShortCode() + "-" + tmp.getCustomerName());
				String address = tmp.getAddress();
				// Addresses of 45 or more characters are cut to their first 45: a 60-character
				// address shows characters 0 to 44, while a 30-character address is shown whole.
				if (tmp.getAddress() != null && tmp.getAddress().length() >= 45){
					address = address.substring(0, 45);
				}
				display_list_address.setText(address);	
				if (tmp.getAmountMonth() != null){
					// The amount is formatted from its toString form. When getAmountMonth is null
					// the amount view keeps its layout text.
					String valueFormat =  StringUtil.formatDoubleString(tmp.getAmountMonth().toString());	
					display_list_amount.setText(valueFormat);
					
				}
			}
			// The fetch starts only after the header views are filled. Any exception in this
			// method, including one from starting the fetch, is logged by the catch below.
			renderListView();
			

		}catch(Exception ex){
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}
	


	@Override
	public void onClick(View v) {
		// Each of the four store_main button ids opens AboutUsActivity, and any other id is
		// ignored.
		switch(v.getId()){
			case R.id.store_main_btn_checkin:
				Intent intent1 = new Intent(DisplayListActivity.this, AboutUsActivity.class);
				startActivity(intent1);
				break;
			case R.id.store_main_btn_checkout:
				Intent intent2 = new Intent(DisplayListActivity.this, AboutUsActivity.class);
				startActivity(intent2);
				break;
			case R.id.store_main_btn_display:
				Intent intent3 = new Intent(DisplayListActivity.this, AboutUsActivity.class);
				startActivity(intent3);
				break;
			case R.id.store_main_btn_reward:
				Intent intent4 = new Intent(DisplayListActivity.this, AboutUsActivity.class);
				startActivity(intent4);
				break;
			default:
				break;
		}
	}

	@Override
	public void finish() {
		// Reuses the launching Intent as the result, so the caller receives listEntities under
		// "list_display_entities" with RESULT_OK however this screen is closed.
		Intent intent = getIntent();
		intent.putExtra("list_display_entities", listEntities);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
				DisplayEntities tmp = (DisplayEntities) data.getSerializableExtra(DISPLAY_ENTITY);
				// A missing position gives -1, which skips the write-back below.
				int pos = data.getIntExtra(DISPLAY_ENTITY_POSITION, -1);
				// status 21: photographed, confirmation still pending
				if (tmp.getStatus() == DisplayEntities.STATUS_DISPLAY_DONE_CAMERA){
					Intent intent = new Intent(DisplayListActivity.this, DisplayListConfirmActivity.class);
					intent.putExtra(DISPLAY_ENTITY, tmp);
					intent.putExtra(DISPLAY_ENTITY_POSITION, pos);
					startActivityForResult(intent, REQUEST_CONFIRM);
				}

				
				// This runs even after the confirm screen was started above, so the row already
				// shows the photographed state while confirmation is pending. A fresh
				// ArrayDisplayAdapter is set because the list is rebound rather than notified.
				if (pos >= 0 && tmp != null){
					listEntities.getData().set(pos, tmp);
					lvDisplay.setAdapter(new ArrayDisplayAdapter(DisplayListActivity.this, listEntities.getData(), true));
				}
				// Once every display counts as checked, the screen closes itself and returns the
				// whole list to its caller.
				if (listEntities.isCheckAllDisplay()){
					finish();
				}
			}
			if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
				// The confirm screen returns the entity it was given, with its status changed when
				// the update succeeded, plus the same position it received.
				DisplayEntities tmp = (DisplayEntities) data.getSerializableExtra(DISPLAY_ENTITY);
				int pos = data.getIntExtra(DISPLAY_ENTITY_POSITION, -1);
				
				if (pos >= 0 && tmp != null){
					listEntities.getData().set(pos, tmp);
					lvDisplay.setAdapter(new ArrayDisplayAdapter(DisplayListActivity.this, listEntities.getData(), true));
				}
				if (listEntities.isCheckAllDisplay()){
					finish();
				}
			}
		}catch(Exception ex){
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	//--------Implement Activity-----
	public void showCameraActivity(int position){
		try{
			// only displays not yet confirmed (status below 22) can be photographed
			if (listEntities != null && listEntities.getData() != null && listEntities.getData().get(position) != null && listEntities.getData().get(position).getStatus() < DisplayEntities.STATUS_DISPLAY_PASS){
				// The entity, its row index and the customer go to the camera screen so its result
				// can be written back into the same slot. A position outside the list makes get
				// throw, and the catch logs it.
				Intent intent = new Intent(this, DisplayListCameraActivity.class);
				intent.putExtra(DISPLAY_ENTITY, listEntities.getData().get(position));
				intent.putExtra(DISPLAY_ENTITY_POSITION, position);
				intent.putExtra(CUSTOMER_ENTITY, customer);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		}catch(Exception ex){
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike showCameraActivity there is no status check, so any row with an entity opens the
	 * confirm screen.
	 */
	public void showConfirmActivity(int position){
		try{
			if (listEntities != null && listEntities.getData() != null && listEntities.getData().get(position) != null){
				Intent intent = new Intent(this, DisplayListConfirmActivity.class);
				intent.putExtra(DISPLAY_ENTITY, listEntities.getData().get(position));
				intent.putExtra(DISPLAY_ENTITY_POSITION, position);
				startActivityForResult(intent, REQUEST_CONFIRM);
			}
		}catch(Exception ex){
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}
	
	private void renderListView(){
		String customerId;

		DateUtils.now();
		// Depends on this.customer having been set from the Intent in init.
		customerId = this.customer.getCustomerId();

		mAuthTask = new DisplayListTask(
				this, // context
				staffId,
				customerId
		);
		// doInBackground runs the request off the UI thread, and onPostExecute binds the result on
		// the UI thread.
		mAuthTask.execute((Void) null);
	}
	
	/**
	 * Declared as an inner class, so it writes the enclosing activity's listEntities, lvDisplay
	 * and mAuthTask directly.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
		private final long staffId;
		private final String customerId;
		private final DisplayListActivity parent;
		
		DisplayListTask(DisplayListActivity p, long staffId, String customerId) {
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = p;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Both the socket read timeout and the connection timeout use
				// APIUtils.TIMEOUT_TIME.
				HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);		
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				StringBuilder parameters = new StringBuilder();
				// With staffId 7 and customerId C1 the body is
				// {"MESSAGE":"DMS.PKG_SYNC_CHECKER.customer_display_list","PARAMS":[{"p1":"7","p2":"C1"}]},
				// with both values sent as JSON strings.
				parameters.append("{\"MESSAGE\":\"" + "DMS.PKG_SYNC_CHECKER.customer_display_list" + "\",");
				parameters.append("\"PARAMS\":[");
				parameters.append("{\"p1\":\"" + staffId + "\",");
				parameters.append("\"p2\":\"" + customerId + "\"}");
				parameters.append("]}");
				post.setEntity(new ByteArrayEntity(parameters.toString().getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(post);
				StringBuilder builder = new StringBuilder();
			    // Only an HTTP 200 reply is read. Any other status falls through to return false.
			    if(response!=null && response.getStatusLine().getStatusCode() == 200){
			        InputStream in = response.getEntity().getContent(); //Get the data in the entity
			        Scanner scanner = new Scanner(in);
			        // Lines are joined without separators, so line breaks in the reply are dropped
			        // before parsing.
			        while (scanner.hasNext()) {
			            builder.append(scanner.nextLine());
			        }
			        in.close();
			        scanner.close();
			        // Parse the JSON text into a MessageResult
			        MessageResult messageResult = new Gson().fromJson(builder.toString(), MessageResult.class);
			        // Gson yields null for an empty body, and this is reported as failure.
			        if (messageResult == null){
						return false;
					}
			        
			        // Assigned on the background thread. onPostExecute reads it afterwards on the
			        // UI thread.
			        listEntities = new ListDisplayEntities(messageResult);
			        return true;
			    }
			} catch (Exception ex) {
				// Network and parse exceptions are logged through the activity and end in false.
				parent.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;

			// On failure the list is left unbound and no message is shown to the user.
			if (success) {
				lvDisplay.setAdapter(new ArrayDisplayAdapter(parent, listEntities.getData(), true));
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

	
}
