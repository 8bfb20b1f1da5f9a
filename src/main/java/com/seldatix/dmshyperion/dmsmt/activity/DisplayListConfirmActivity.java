/*
 * Screen where a user marks one display entity, received from the launching intent, as passed or
 * failed. Each button opens a yes/no dialog, and that dialog is shown by posting a message to a
 * Handler. Choosing yes runs confirmDisplay, which checks the reason text. It then starts
 * UpdateDisplayStatusTask, which posts the new status to the API on a background thread. On
 * success the task updates the entity and closes the screen, and finish returns the entity and its
 * list position to the caller.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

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
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DisplayListConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys for the customer; this class itself reads only "display_entity" and
	 * "display_entity_position".
	 */
	public static final String CUSTOMER_NAME = "customer_name";
	public static final String CUSTOMER_ID = "customer_id";
	private long customerId;
	private String customerName;
	private DisplayEntities displayEntity;
	private int entityPosition;
	private UpdateDisplayStatusTask mUpdateDisplayStatusTask;
	private GlobalInfo info;
	ListDisplayEntities listEntities;
	private ListView lvDisplay;
	private EditText display_list_distributor = null;
	private EditText display_list_customer = null;
	private EditText display_list_address = null;
	private EditText display_list_amount = null;
	private TextView header = null;
	private EditText display_confirm_reason = null;
	private Button display_confirm_btn_success = null;
	private Button display_confirm_btn_fail = null;
	/**
	 * Parsed once, when the activity object is constructed, from the staff id stored at login;
	 * every status update sends this value as p1.
	 */
	private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_display_list_confirm);
		init();
	}

	private void init() {
		try {
			display_confirm_btn_success = (Button) findViewById(R.id.display_confirm_btn_success);
			display_confirm_btn_fail = (Button) findViewById(R.id.display_confirm_btn_fail);
			display_confirm_reason = (EditText) findViewById(R.id.display_confirm_reason);
			display_confirm_btn_success.setOnClickListener(this);
			display_confirm_btn_fail.setOnClickListener(this);
			
			// The entity and its position are read here and are handed back unchanged by finish
			// unless the update task succeeds first.
			Intent intent = getIntent();
			displayEntity = (DisplayEntities) intent
					.getSerializableExtra("display_entity");
			// Defaults to -1 when the caller sent no position, and that -1 is then returned in the
			// result.
			entityPosition = intent.getIntExtra("display_entity_position", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both confirm buttons only open a dialog; the network call waits until the user chooses yes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.display_confirm_btn_success:
			showMessageConfirm(DisplayEntities.STATUS_DISPLAY_PASS, "Bạn có chắc chắn muốn chấm đạt trưng bày?");
			break;
		case R.id.display_confirm_btn_fail:
			showMessageConfirm(DisplayEntities.STATUS_DISPLAY_FAIL, "Bạn có chắc chắn muốn chấm không đạt trưng bày?");
			break;
		// These two ids both open AboutUsActivity.
		case R.id.store_main_btn_display:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.store_main_btn_reward:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		}
	}

	/**
	 * Builds the request from the entity's customer, display and level ids plus the typed reason.
	 * A reason is required only for a fail status, so a pass may go out with an empty reason.
	 */
	private void confirmDisplay(int disStatus) {
		try{
			boolean cancel = false;
			String description = "";
			if(display_confirm_reason.getText()!=null){
				description =  display_confirm_reason.getText().toString();
			}
			if (disStatus == DisplayEntities.STATUS_DISPLAY_FAIL) {
				// Blank-only input counts as missing: "   " trims to length 0, so a fail with that
				// reason shows the warning and no task starts.
				if(description!=null && description.trim().length()==0){
					// Kiem tra co nhap ly do khong dat khong
					showMessage("Chưa nhập lý do không đạt!");
					cancel = true;
				}
			}
			if(!cancel){
				// Passes this activity as parent, and the task's onPostExecute finishes that
				// parent after a success.
				mUpdateDisplayStatusTask = new UpdateDisplayStatusTask(
						this,staffId,displayEntity.getCustomerId(),displayEntity.getDisplayId(),displayEntity.getDisplayLevelId() ,
						disStatus,description);
				mUpdateDisplayStatusTask.execute((Void) null);
			}
		}catch(Exception ex){
			logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}

	/**
	 * Created with no Looper, so it binds to the thread that builds the activity, the UI thread,
	 * and the dialog is shown there.
	 */
	Handler handleMsgSingle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Get message from bundle
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// Reads the same bundle key that showMessage and showMessageConfirm write.
				String message = bundle.getString("LOCATION_DISTANT_ERR");
				// Display dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						DisplayListConfirmActivity.this);
				dialog.setMessage(message);
				dialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = dialog.create();
				alert.show();
			}
		}
	};
	
	/**
	 * Posts the text instead of showing a dialog directly, so the dialog appears on the handler's
	 * thread.
	 */
	private void showMessage(String mess) {
		try {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("LOCATION_DISTANT_ERR", mess);
			msg.setData(bundle);
			handleMsgSingle.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Yes re-enters confirmDisplay with the pass status; No only closes the dialog.
	 */
	Handler handleMsgConfirmPass = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Get message from bundle
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String message = bundle.getString("LOCATION_DISTANT_ERR");
				// Display dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						DisplayListConfirmActivity.this);
				dialog.setMessage(message);
				dialog.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {
							// if user click Yes
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								confirmDisplay(DisplayEntities.STATUS_DISPLAY_PASS);
							}
						});
				dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
				AlertDialog alert = dialog.create();
				alert.show();
			}
		}
	};
	
	/**
	 * Same as the pass handler, but yes sends the fail status, which confirmDisplay rejects when
	 * the reason is blank.
	 */
	Handler handleMsgConfirmFail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Get message from bundle
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String message = bundle.getString("LOCATION_DISTANT_ERR");
				// Display dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						DisplayListConfirmActivity.this);
				dialog.setMessage(message);
				dialog.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {
							// if user click Yes
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								confirmDisplay(DisplayEntities.STATUS_DISPLAY_FAIL);
							}
						});
				dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
				AlertDialog alert = dialog.create();
				alert.show();
			}
		}
	};

	/**
	 * Any idx other than the pass status goes to the fail dialog.
	 */
	private void showMessageConfirm(int idx, String mess) {
		try {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("LOCATION_DISTANT_ERR", mess);
			msg.setData(bundle);
			if (DisplayEntities.STATUS_DISPLAY_PASS == idx)
				handleMsgConfirmPass.sendMessage(msg);
			else {
				handleMsgConfirmFail.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Always sets RESULT_OK, including on back press, so the caller gets the entity and position
	 * whether or not the status changed.
	 */
	@Override
	public void finish() {
		// Reuses the launching intent, which still carries the original extras, and overwrites the
		// two entries the caller reads back.
		Intent data = getIntent();
		data.putExtra("display_entity", displayEntity);
		data.putExtra("display_entity_position", entityPosition);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	private void renderListView() {
		DateUtils.now();
	}

	/**
	 * Runs one status update. The fields are copied in at construction so the background thread
	 * does not read the activity's views.
	 */
	public class UpdateDisplayStatusTask extends AsyncTask<Void, Void, Boolean> {
		private final long customerId;
		private final long displayId;
		private final long staffId;
		private final long displayLevelId;
		private final int status;
		private final String reason;
		private final Activity parent;

		UpdateDisplayStatusTask(Activity parent,long staffId, long customerId, long displayId,
				long displayLevelId, int status, String reason) {
			this.customerId = customerId;
			this.displayId = displayId;
			this.staffId = staffId;
			this.displayLevelId = displayLevelId;
			this.status = status;
			this.parent = parent;
			this.reason = reason;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				// Each call builds a new client, with the same value used for both the connect
				// timeout and the read timeout; a timeout throws and ends in false.
				String url = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(url);

				// The reason is free user text, so it is JSON-escaped
				String params2 = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_update_status\", "
						+ "\"PARAMS\": [{\"p1\":\""
						+ staffId
						+ "\",\"p2\":\""
						+ customerId
						+ "\",\"p3\":\""
						+ displayId
						+ "\",\"p4\":\""
						+ displayLevelId
						+ "\",\"p5\":\""
						+ status
						+ "\",\"p6\":"
						+ new Gson().toJson(reason) + "}]}";

				// The JSON is sent as UTF-8 bytes so the non-ASCII characters in the reason are
				// kept.
				request.setEntity(new ByteArrayEntity(params2
						.getBytes("UTF-8")));

				HttpResponse response = client.execute(request);

				StringBuilder stringbuilder = new StringBuilder();
				// Any status other than 200 skips parsing and returns false.
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = response.getEntity().getContent();
					Scanner s = new Scanner(in);
					// Lines are joined without separators, so a body split over lines is parsed as
					// one string.
					while (s.hasNext()) {
						String line = s.nextLine();
						stringbuilder.append(line);
					}
					in.close();
					s.close();
					Gson gson = new Gson();
					MessageResult result = gson.fromJson(
							stringbuilder.toString(), MessageResult.class);
					// Success only requires that the body parse to a MessageResult; its contents
					// are not checked, and an empty body parses to null and gives false.
					if (result != null) {
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Reached on a non-200 response, a null parse result or any exception.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// On false nothing happens and the screen stays open, so the user can try again.
				if (success) {
					// The entity is updated before finish so that the result intent carries the
					// new confirmed flag and status.
					displayEntity.setDisplayConfirmed(true);
					displayEntity.setStatus(status);
					DisplayListConfirmActivity.this.finish();
					parent.finish();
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
