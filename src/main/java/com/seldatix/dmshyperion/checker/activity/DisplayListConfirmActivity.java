/*
 * Lets the checker mark one display as passed or failed and sends that status to the server. init
 * takes the display entity and its list position from DisplayListActivity's Intent. The pass and
 * fail buttons post a message to a Handler, which shows a yes/no dialog, and "yes" calls
 * confirmDisplay. confirmDisplay insists on a reason for a fail, then starts
 * UpdateDisplayStatusTask. On a successful reply the task marks the entity confirmed with the new
 * status and closes the screen. finish always returns the entity and position with RESULT_OK, so
 * the caller writes back whatever entity it receives.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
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

public class DisplayListConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	public final static String CUSTOMER_ID = "customer_id";
	public final static String CUSTOMER_NAME = "customer_name";

	private long customerId;
	private String customerName;

	private EditText
		display_list_distributor = null,
		display_list_customer = null,
		display_list_address = null,
		display_list_amount = null,
		display_confirm_reason = null;
	private Button 
	display_confirm_btn_success = null,
	display_confirm_btn_fail = null;
	
	private TextView header = null;

	ListDisplayEntities listEntities;
	/**
	 * The most recently started update task. Each confirmation creates a new one.
	 */
	private UpdateDisplayStatusTask mUpdateDisplayStatusTask;
	/**
	 * Changes to this entity reach DisplayListActivity only through the result Intent built in
	 * finish.
	 */
	private DisplayEntities displayEntity;
	/**
	 * Row index in the caller's list, or -1 when the Intent had none. It is returned unchanged so
	 * the caller can replace the same row.
	 */
	private int entityPosition;

	private ListView lvDisplay;
	private GlobalInfo info;
	private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_display_list_confirm);
		init();
	}

	private void init(){
		try{
			display_confirm_btn_success = (Button) findViewById(R.id.display_confirm_btn_success);
			display_confirm_btn_fail = (Button) findViewById(R.id.display_confirm_btn_fail);
			display_confirm_reason = (EditText) findViewById(R.id.display_confirm_reason);
			// In this method only the two confirm buttons register this activity as their click
			// listener.
			display_confirm_btn_success.setOnClickListener(this);
			display_confirm_btn_fail.setOnClickListener(this);
			Intent intent = getIntent();
			displayEntity = (DisplayEntities) intent.getSerializableExtra(DisplayListActivity.DISPLAY_ENTITY);
			entityPosition = intent.getIntExtra(DisplayListActivity.DISPLAY_ENTITY_POSITION, -1);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.store_main_btn_display:
				Intent intent3 = new Intent(DisplayListConfirmActivity.this, AboutUsActivity.class);
				startActivity(intent3);
				break;
			case R.id.store_main_btn_reward:
				Intent intent4 = new Intent(DisplayListConfirmActivity.this, AboutUsActivity.class);
				startActivity(intent4);
				break;
			// Neither button updates the status directly. Each first shows a yes/no dialog through
			// showMessageConfirm.
			case  R.id.display_confirm_btn_success:
				// 22: display passed
				showMessageConfirm(DisplayEntities.STATUS_DISPLAY_PASS, "Bạn có chắc chắn muốn chấm đạt trưng bày?");
				break;
			case  R.id.display_confirm_btn_fail:
				// 23: display failed
				showMessageConfirm(DisplayEntities.STATUS_DISPLAY_FAIL, "Bạn có chắc chắn muốn chấm không đạt trưng bày?");
				break;
			default:
				break;
		}
	}

	private void confirmDisplay(int status) {
		try{
			// Get reason
			String reason = "";
			// The reason is read at the moment of confirmation, so text typed after the dialog
			// opened is included.
			if (display_confirm_reason.getText() != null){
				reason = display_confirm_reason.getText().toString();
			}

			// a failed display requires a reason
			if (DisplayEntities.STATUS_DISPLAY_FAIL == status){
				// A fail with an empty or whitespace-only reason, such as "   ", which trims to
				// length 0, shows a message and sends nothing. A pass may carry an empty reason,
				// which is sent as "".
				if (reason != null && reason.trim().length() == 0){
					showMessage("Chưa nhập lý do không đạt!");
					return;
				}
			}

			// start process to update
			mUpdateDisplayStatusTask = new UpdateDisplayStatusTask(
					this, // context
					staffId,
					displayEntity.getCustomerId(),
					displayEntity.getDisplayId(),
					displayEntity.getDisplayLevelId(),
					status,
					reason
			);
			mUpdateDisplayStatusTask.execute((Void) null);
		}catch(Exception ex){
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}

	}

	/**
	 * Plain messages go through handleMsgSingle. All three handlers read their text from the
	 * Bundle key "LOCATION_DISTANT_ERR".
	 */
	private void showMessage(String error){
		try{

			Message msg = new Message();
			Bundle data = new Bundle();

			data.putString("LOCATION_DISTANT_ERR", error );
			msg.setData(data);
			handleMsgSingle.sendMessage(msg);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void showMessageConfirm(int status, String error){
		try{

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("LOCATION_DISTANT_ERR", error );
			msg.setData(data);
			// STATUS_DISPLAY_PASS goes to the pass dialog, and every other status goes to the fail
			// dialog.
			if(DisplayEntities.STATUS_DISPLAY_PASS == status){
				handleMsgConfirmPass.sendMessage(msg);
			}else{
				handleMsgConfirmFail.sendMessage(msg);
			}


		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * These handlers are created while the activity is constructed on the main thread, so their
	 * messages are handled on the main thread, where dialogs can be shown.
	 */
	Handler handleMsgConfirmPass = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundlteMsg = msg.getData();
			if (bundlteMsg != null){
				String message = bundlteMsg.getString("LOCATION_DISTANT_ERR");
				// Use the Builder class for convenient dialog construction
				AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListConfirmActivity.this);
				// "yes" sends the pass status, while "No" only dismisses the dialog and leaves the
				// entity unchanged.
				builder.setMessage(message)
						.setPositiveButton("yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmDisplay(DisplayEntities.STATUS_DISPLAY_PASS);
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				// Create the AlertDialog object and show it
				builder.create().show();
			}
		}
	};
	Handler handleMsgConfirmFail = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundlteMsg = msg.getData();
			if (bundlteMsg != null){
				String message = bundlteMsg.getString("LOCATION_DISTANT_ERR");
				// Use the Builder class for convenient dialog construction
				AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListConfirmActivity.this);
				// "yes" sends the fail status, which still passes the reason check in
				// confirmDisplay before any request is made.
				builder.setMessage(message)
						.setPositiveButton("yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmDisplay(DisplayEntities.STATUS_DISPLAY_FAIL);
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				// Create the AlertDialog object and show it
				builder.create().show();
			}
		}
	};
	Handler handleMsgSingle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundlteMsg = msg.getData();
			// No dialog is shown once the activity is finishing, because there would be no live
			// window to attach it to.
			if (bundlteMsg != null && !isFinishing()){
				String message = bundlteMsg.getString("LOCATION_DISTANT_ERR");
				// Use the Builder class for convenient dialog construction
				AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListConfirmActivity.this);
				builder.setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				// Create the AlertDialog object and show it
				builder.create().show();
			}
		}
	};

	/**
	 * Call parent finish below return (-1) To finish activity call this.
	 */
	@Override
	public void finish() {
		// RESULT_OK is set even when the user leaves without confirming. In that case the caller
		// receives the entity exactly as it was sent.
		Intent intent = getIntent();
		intent.putExtra(DisplayListActivity.DISPLAY_ENTITY, displayEntity);
		intent.putExtra(DisplayListActivity.DISPLAY_ENTITY_POSITION, entityPosition);
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	private void renderListView(){
		DateUtils.now();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	

	
	/**
	 * Captures all ids, the status and the reason at construction, so later edits to the reason
	 * field do not change a request already started.
	 */
	public class UpdateDisplayStatusTask extends AsyncTask<Void, Void, Boolean> {
		private final long staffId, customerId, displayId, displayLevelId;
		private final int status;
		private final Activity parent;
		private final String reason;
		
		UpdateDisplayStatusTask(Activity a, 
				long staffId, 
				long customerId,
				long displayId,
				long displayLevelId,
				int status,
				String reason) {
			this.customerId = customerId;
			this.displayId = displayId;
			this.staffId = staffId;
			this.displayLevelId = displayLevelId;
			this.status = status;
			this.parent = a;
			this.reason = reason;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Uses the same timeout for the connection and for reads as the list fetch in
				// DisplayListActivity.
				HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);		
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				StringBuilder parameters = new StringBuilder();
				// With staff 7, customer 12, display 3, level 1, status 23 and reason "dirty
				// shelf" the body is
				// {"MESSAGE":"DMS.PKG_SYNC_CHECKER.customer_display_update_status", "PARAMS":
				// [{"p1":"7","p2":"12","p3":"3","p4":"1","p5":"23","p6":"dirty shelf"}]}.
				parameters.append("{\"MESSAGE\":\"" + "DMS.PKG_SYNC_CHECKER.customer_display_update_status" + "\", ");
				parameters.append("\"PARAMS\": [");
				parameters.append("{\"p1\":\"" + staffId + "\",");
				parameters.append("\"p2\":\"" + customerId + "\",");
				parameters.append("\"p3\":\"" + displayId + "\",");
				parameters.append("\"p4\":\"" + displayLevelId + "\",");
				parameters.append("\"p5\":\"" + status + "\",");
				// the reason is user input, so it is written as an escaped JSON string
				parameters.append("\"p6\":" + new Gson().toJson(reason) + "}");
				parameters.append("]}");
				post.setEntity(new ByteArrayEntity(parameters.toString().getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(post);
				StringBuilder builder = new StringBuilder();
			    // The update counts as done once a 200 reply parses into a non-null MessageResult.
			    // Its fields are not read.
			    if(response!=null && response.getStatusLine().getStatusCode() == 200){
			        InputStream in = response.getEntity().getContent(); //Get the data in the entity
			        Scanner scanner = new Scanner(in);
			        while (scanner.hasNext()) {
			            builder.append(scanner.nextLine());
			        }
			        in.close();
			        scanner.close();
			        // Parse the JSON text into a MessageResult
					MessageResult messageResult = new Gson().fromJson(builder.toString(), MessageResult.class);
					if (messageResult == null){
						return false;
					}
			        return true;
			    }
			} catch (Exception ex) {
				// Exceptions are only printed and end in false, which leads to the retry message.
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try{
				if (success) {
					// The entity is changed only after server success, and finish then carries it
					// back to DisplayListActivity for its row.
					displayEntity.setDisplayConfirmed(true);
					displayEntity.setStatus(status);
					finish();
					parent.finish();
				} else {
					// The screen stays open after a failed update, so the user can tap pass or
					// fail again and start a new task.
					showMessage("Cập nhật trạng thái không thành công, vui lòng thử lại!");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			
		}
	}
}
