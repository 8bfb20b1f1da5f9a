/*
 * Loads a customer's display-program entries from the server and either lists them or, when the
 * caller passes the "DisplayListActivity" marker, opens the camera screen straight away for the
 * entry matching the customer. DisplayListTask fetches the entries on a worker thread into
 * listEntities, and its onPostExecute picks the mode on the UI thread. A camera result opens the
 * quantity screen. A quantity result either finishes this activity or reloads the list. A second
 * path asks the user to confirm through a Handler dialog, then posts a removal request with the
 * ids stored beforehand in the customerIdData, ksIdData and ksLevelIdData fields.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmscore.dto.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DisplayListActivity extends AppCompatActivity implements View.OnClickListener {

	/** Global variable **/
	private TextView header = null;

	private ListView lvDisplay;
	private TextView tvHuongDdan;

    /**
     * Both ids are read from GlobalInfo when the activity object is constructed, before onCreate,
     * and are later sent as request parameters.
     */
    private long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    private long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
	/** Define object for activity class **/
	private DisplayListTask mAuthTask = null;
	private RemoveCustomerKsLevelTask mRemoveCustomerKsLevelTask = null;
	/**
	 * Keys for the extras shared with the camera and quantity screens.
	 */
	public static final String ACTIVITY_SHOW_DISPLAY_LIST = "activity_show_display_list";
	public static final String DISPLAY_ENTITY = "display_entity";
	public static final String DISPLAY_ENTITY_POSITION = "display_entity_position";
	public static final String CUSTOMER_ENTITY = "customer_entity";
	public static final String CUSTOMER_ID = "customer_id";
	public static final String CUSTOMER_NAME = "customer_name";
	/**
	 * Request codes that onActivityResult uses to tell camera results from quantity results.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_QUANTITY = 2;
	/** Define variable **/
	private String activityShowDisplayList;
	private CustomerListItem customer;
	/**
	 * Hold the ids from the latest showMessageDeleteCustomerKsLevel call so the dialog's yes
	 * button can pass them on; a second call before the user answers overwrites them.
	 */
	private long customerIdData, ksIdData, ksLevelIdData;
	public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
	/** Global variable */
    public static int TIMEOUT_TIME = 1000*30;
    /** Global variable */
    ListDisplayEntities listEntities;
    /**
     * The default applies only until init replaces it with the DISPLAY_LIST_TYPE extra; the value
     * is sent as p3 of the list request.
     */
    private String displayListType = "2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		init();
	}

	@Override
	public void onBackPressed(){
		// Goes through the overridden finish, so leaving with the back button also returns
		// RESULT_FIRST_USER.
		finish();
	}

	/**
	 * Init default values
	 */
	private void init() {
		// Any exception here is printed and swallowed, so the screen may stay partly set up with
		// no list loaded.
		try {
			// init id for control on activity
			lvDisplay = (ListView) findViewById(R.id.lvDisplay);
			tvHuongDdan = (TextView) findViewById(R.id.tvHuongDan);

			// Intent
			Intent cusIntent = getIntent();
			// Stays null unless the caller passes the marker; the value decides whether the loaded
			// list is shown or the camera opens directly.
			activityShowDisplayList = cusIntent.getStringExtra("ACTIVITY_SHOW_DISPLAY_LIST");
			customer = (CustomerListItem) cusIntent.getSerializableExtra(CUSTOMER_ENTITY);
			displayListType = cusIntent.getStringExtra("DISPLAY_LIST_TYPE");				

			// Render component
			renderListView();
			
			// text huong dan
			tvHuongDdan.setText("- Bước 1: Chọn loại chương trình\n- Bước 2: Chụp hình \n   . Hình 1 Thông tin điểm bán\n   . Hình 2, 3 Vị trí trưng bày sản phẩm\n- Bước 3: Chấm số mặt và lưu");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has only a default branch, so clicks routed here change nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;

		}
	}
	
	@Override
	public void finish() {		
		try{
			Intent returnIntent = new Intent();
			// Every exit, including those from onActivityResult, reports RESULT_FIRST_USER with an
			// empty intent to the caller.
			setResult(Activity.RESULT_FIRST_USER, returnIntent);
			super.finish();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{			
			// A successful photo leads to the quantity screen for the same position; in marker
			// mode this activity then finishes.
			if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
				new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_DEBUG, "Chụp hình");
				DisplayEntities postDisplayEntity = (DisplayEntities) data.getSerializableExtra(DISPLAY_ENTITY);
		        // The position is -1 when the extra is missing.
		        int position = data.getIntExtra(DISPLAY_ENTITY_POSITION, -1);
		        showDisplayQuantityActivity(position);
		        

				if(activityShowDisplayList != null && activityShowDisplayList.equals("DisplayListActivity")){
					finish();
				}
		    }
			
			// After quantities are saved, the activity finishes if the loaded list reports all
			// displays checked or if in marker mode; otherwise it reloads.
			if (requestCode == REQUEST_QUANTITY && resultCode == Activity.RESULT_OK) {
				DisplayEntities postDisplayEntity = (DisplayEntities) data.getSerializableExtra(DISPLAY_ENTITY);
		        int position = data.getIntExtra(DISPLAY_ENTITY_POSITION, -1);
		        if(listEntities.isCheckAllDisplay()){
		        	finish();
		        }
		    		        
		        if(activityShowDisplayList != null && activityShowDisplayList.equals("DisplayListActivity")){
					finish();
				}
		        
		        // The list is fetched again from the server rather than patched locally with the
		        // returned entity.
		        if(position >= 0 && postDisplayEntity != null){
		        	renderListView();
		        }
		    }		
		}catch(Exception e){
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_EXCEPTION, "Chụp hình: " + e);
			e.printStackTrace();
		}
	}
	
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * Show camera screen with selected location
	 * @param position
	 */
	public void showCameraActivity(int position){
		try{
			// A position outside the list makes get throw; the catch below logs it and no screen
			// opens.
			if(listEntities != null && listEntities.getData() != null && listEntities.getData().get(position) != null){				
				DisplayEntities displayEntity = (DisplayEntities) listEntities.getData().get(position);
				Intent displayListIntent = new Intent(this, DisplayListCameraView.class);
				// Tells the camera screen which activity launched it.
				displayListIntent.putExtra("ACTIVITY_SHOW_DISPLAY_LIST" , "DisplayListActivity");
				displayListIntent.putExtra(DISPLAY_ENTITY, (Serializable) listEntities.getData().get(position));				
				displayListIntent.putExtra(DISPLAY_ENTITY_POSITION, position);
				displayListIntent.putExtra(CUSTOMER_ENTITY, customer);
				displayListIntent.putExtra("CAN_APPROVE_DISPLAY", ((DisplayEntities) listEntities.getData().get(position)).canApproveDisplay);
				               
				// The result comes back to onActivityResult under REQUEST_CAMERA.
				startActivityForResult(displayListIntent, REQUEST_CAMERA);                
			}
		}catch(Exception e){
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_EXCEPTION, "Chụp hình: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Show display quantity screen with selected location
	 * @param position
	 */
	public void showDisplayQuantityActivity(int position){
		try{
			if(listEntities != null && listEntities.getData() != null && listEntities.getData().get(position) != null){				
				Intent displayListIntent = new Intent(this, DisplayQuantityActivity.class);
				displayListIntent.putExtra(DISPLAY_ENTITY, (Serializable) listEntities.getData().get(position));				
				displayListIntent.putExtra(DISPLAY_ENTITY_POSITION, position);
				displayListIntent.putExtra(CUSTOMER_ENTITY, customer);
				               
				// The result comes back to onActivityResult under REQUEST_QUANTITY.
				startActivityForResult(displayListIntent, REQUEST_QUANTITY);                
			}
		}catch(Exception e){
			new GlobalBaseActivity().logMobile(GlobalBaseActivity.LOG_TYPE_EXCEPTION, "Chụp hình: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Render listview to show all children item
	 */
	private void renderListView() {
		try {
	            // The customer id is stored as a string and parsed here; a null customer or a
	            // non-numeric id is caught below and no load starts. Each call makes a new task
	            // without cancelling an earlier one.
	            mAuthTask = new DisplayListTask(this,staffId, Long.parseLong(customer.aCustomer.getCustomerId()));
	            mAuthTask.execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the list request, parses the reply into the outer listEntities, and on the UI thread
	 * either binds the adapter or opens the camera screen.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

	    private final long staffId,customerId;
	    /**
	     * Used as the Context for the list adapter.
	     */
	    private final DisplayListActivity parent;

	    DisplayListTask(DisplayListActivity parrent, long staffId, long customerID) {
	        this.staffId = staffId;
	        this.customerId = customerID;
	        this.parent = parrent;
	    }

	    @Override
	    protected Boolean doInBackground(Void... params) {
	        try {

	            String strUrl = ServerPath.API_URL;
	            HttpParams defaultParams = new BasicHttpParams();
	            HttpConnectionParams.setSoTimeout(defaultParams, TIMEOUT_TIME);
	            HttpConnectionParams.setConnectionTimeout(defaultParams, TIMEOUT_TIME);
	            DefaultHttpClient client = new DefaultHttpClient(defaultParams);
	            HttpPost post = new HttpPost(strUrl);
	            // The body is built by concatenation. For example, staffId 15, customerId 204 and
	            // type "2" give PARAMS [{"p1":"15","p2":"204","p3":"2"}]. displayListType is read
	            // from the outer activity when the task runs.
	            String strJson = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.customer_display_list\",\"PARAMS\":[{\"p1\":\""+staffId+"\",\"p2\":\""+customerId+"\",\"p3\":\""+displayListType+"\"}]}" ;
	            ByteArrayEntity stringEntity = new ByteArrayEntity(strJson.getBytes("UTF-8"));
	            post.setEntity(stringEntity);
	            HttpResponse response = client.execute(post);
	            StringBuilder s = new StringBuilder();
	            if (response != null) {
	                int responseCode = response.getStatusLine().getStatusCode();
	                // Only HTTP 200 is parsed; any other status, or a null response, ends in
	                // false.
	                if (responseCode == HttpStatus.SC_OK) {
	                    InputStream is = (InputStream) response.getEntity().getContent();
	                    Scanner scan = new Scanner(is);
	                    // Lines are joined with no separator, which leaves JSON meaning unchanged
	                    // because line breaks are only whitespace there.
	                    while (scan.hasNext()) {
	                        s.append(scan.nextLine());
	                    }
	                    is.close();
	                    scan.close();

	                    Gson gson = new Gson();
	                    // Gson yields null for an empty body, which is reported as a failure.
	                    MessageResult msgResult = gson.fromJson(s.toString(), MessageResult.class);
	                    if (msgResult == null) {
	                        return false;
	                    }

	                    // Sets the outer field from the worker thread; onPostExecute reads it
	                    // after the task completes.
	                    listEntities = new ListDisplayEntities(msgResult);
	                    return true;
	                }
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return false;
	    }

	    @Override
	    protected void onPostExecute(final Boolean success) {
	        try {
	            mAuthTask = null;
	            // On failure nothing is shown or reported to the user.
	            if (success == true) {
	            	
	            	// In marker mode, the loop keeps the last index whose display name equals
	            	// customer.displayValue and falls back to 0. For example, names [A, B, A] with
	            	// displayValue A give posShow 2. An empty list gives 0, and get(0) then throws
	            	// inside showCameraActivity.
	            	if(activityShowDisplayList != null){
	    				if(activityShowDisplayList.equals("DisplayListActivity")){
	    					String poolCode = customer.displayValue;
	    					int numItems = listEntities.getData().size();
	    					int posShow = 0;
	    					for(int i=0;i < numItems; i++){
	    						String tmpCode = ((DisplayEntities) listEntities.getData().get(i)).getDisplayName();
	    						if(tmpCode.equals(poolCode)){
	    							posShow = i;
	    						}
	    					}
	    					showCameraActivity(posShow);
	    				}				
	    			}else{
	                    // Reached only when no marker was passed; a non-null value other than the
	                    // marker takes neither branch, so no adapter is set.
	                    lvDisplay.setAdapter(new ArrayDisplayAdapter(parent, listEntities.getData()));
	                } 
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    protected void onCancelled() {
	        try {
	            // Clears the reference so a finished or cancelled task is not kept.
	            mAuthTask = null;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
		
	/**
	 * Delete customer KS Level
	 */
	Handler handleMsgDeleteCustomerKsLevel = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// The message text travels under the LOCATION_DISTANT_ERR key set by
				// showMessageDeleteCustomerKsLevel.
				String errorMessage = bundle.getString(LOCATION_DISTANT_ERR);
				AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListActivity.this);
				builder.setMessage(errorMessage);
				builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Reads the id fields at the moment the user taps yes, not when the dialog
						// was opened.
						mRemoveCustomerKsLevelTask = new RemoveCustomerKsLevelTask(DisplayListActivity.this, shopId, staffId, customerIdData, ksIdData, ksLevelIdData);
						mRemoveCustomerKsLevelTask.execute((Void) null);
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing
					}
				});
				builder.create().show();
			}
		}
	};

	/**
	 * Show confirmation message before removing the customer KS level
	 * @param errorMessage
	 */
	public void showMessageDeleteCustomerKsLevel(String errorMessage, long customerId, long ksId, long ksLevelId) {
		try {
			customerIdData = customerId;
			ksIdData = ksId;
			ksLevelIdData = ksLevelId;
			Message msgObj = new Message();
			Bundle b = new Bundle();
			b.putString(LOCATION_DISTANT_ERR, errorMessage);
			msgObj.setData(b);
			handleMsgDeleteCustomerKsLevel.sendMessage(msgObj);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delete customer KS Level through webservice
	 * 
	 */
	public class RemoveCustomerKsLevelTask extends AsyncTask<Void, Void, Boolean> {

		private final long shopId, staffId, customerId, ksId, ksLevelId;
		private final DisplayListActivity parent;
		
		RemoveCustomerKsLevelTask(DisplayListActivity parrent, long shopId, long staffId, long customerId, long ksId, long ksLevelId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.ksId = ksId;
			this.ksLevelId = ksLevelId;
			this.parent = parrent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				// get URL
				String strUrl = ServerPath.API_URL;
				HttpParams defaultParams = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(defaultParams, TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(defaultParams, TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(defaultParams);
				HttpPost post = new HttpPost(strUrl);
				// p1 to p5 carry shop, staff, customer, ksId and ksLevelId in that order. For
				// example, shop 3, staff 15, customer 204, ks 7 and level 2 give
				// {"p1":"3","p2":"15","p3":"204","p4":"7","p5":"2"}.
				String strJson = "{\"MESSAGE\":\"DMS.PKG_SYNC_YEN.remove_customer_ks_level\",\"PARAMS\":[{\"p1\":\""+shopId+"\",\"p2\":\""+staffId+"\",\"p3\":\""+customerId+"\",\"p4\":\""+ksId+"\",\"p5\":\""+ksLevelId+"\"}]}" ;
				ByteArrayEntity stringEntity = new ByteArrayEntity(strJson.getBytes("UTF-8"));
				post.setEntity(stringEntity);
				HttpResponse response = client.execute(post);
				StringBuilder s = new StringBuilder();
				if (response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					if (responseCode == HttpStatus.SC_OK) {
						InputStream is = (InputStream) response.getEntity().getContent();
						Scanner scan = new Scanner(is);
		                while (scan.hasNext()) {
		                    s.append(scan.nextLine());
		                }
		                is.close();
		                scan.close();	                
						
		                Gson gson = new Gson();
		                MessageResult msgResult = gson.fromJson(s.toString(), MessageResult.class);
						
		                // Only a null result counts as failure; the result's contents are not
		                // inspected, so any 200 reply with non-empty JSON counts as success.
		                if (msgResult == null) {
		                    return false;
		                }
						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				mRemoveCustomerKsLevelTask = null;
				if (success == true) {
					// A failure shows nothing, and the display list is not reloaded after a
					// removal.
					Toast.makeText(DisplayListActivity.this, "Xóa thành công", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			try {
				// Clears the reference in the same way as after a completed run.
				mRemoveCustomerKsLevelTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
}
