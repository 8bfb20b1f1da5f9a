/*
 * Lets a staff member exchange a customer's accumulated points for a gift, and shows the staff
 * member's gift-exchange history. The customer id and phone number arrive as the "Pid" and "DTDD"
 * intent extras. init wires the views, sets both date fields to today, posts the customer id to
 * load the customer and default gift, and loads the unfiltered history. Tapping the gift name
 * opens ListGiftForChangeActivity, and its result replaces the gift to exchange. Save posts a JSON
 * order built from that gift and the quantity field. Each request's success callback sets shared
 * fields that its uiEnd callback then reads.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayAdapterListViewChangeGift;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APICallBack;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.items.ChangeGiftItem;
import com.seldatix.dmshyperion.checker.items.GiftItem;
import com.seldatix.dmshyperion.checker.utils.Common;
import com.seldatix.dmshyperion.checker.utils.MyListener;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single click listener serves every clickable view, and onClick dispatches on the view id.
 */
public class ChangeGiftActivity extends Activity implements android.view.View.OnClickListener {

	private TextView txt_header 					= null;
	private ImageButton btn_back 					= null;
	private TextView txt_listgift 					= null;
	private TextView txt_name_customer 				= null;
	private TextView txt_phone 						= null;
	private TextView txt_point 						= null;
	
	private TextView txt_from_date 					= null;
	private TextView txt_to_date 					= null;
	private Button btn_save 						= null;
	private Button btn_search_history 				= null;
	
	/**
	 * Customer id from the "Pid" extra. It defaults to 0 when the extra is absent, and init then
	 * shows an error dialog that closes the screen.
	 */
	private int i_Pid 								= 0;
	private int product_id 							= 0;
	
	private ProgressDialog progressDialog 			= null;
	/**
	 * Written in the success callback of loadInfoChangeGift and read in its uiEnd. It starts
	 * false, so a failed request or a parse exception leads to the "Don't gift to change!" dialog.
	 */
	private boolean bl_search_success 				= false;
	private String phone_number 					= "";
	private GiftItem giftItem 						= new GiftItem();
	/**
	 * Gift used by Save. It stays null until loadInfoForDisplay or onActivityResult sets it. With
	 * null, the builder's exception is caught and Save shows "Error data!".
	 */
	private GiftItem giftItem_forchange 			= null;
	private EditText edt_number 					= null;
	
	private ListView lv_changeGift 					= null;
	
	private boolean bl_change_gift_success 			= false;
	
	/**
	 * One list instance is cleared and refilled by loadListChangeGiftFromServer, then handed to a
	 * new adapter after each load.
	 */
	private ArrayList<ChangeGiftItem> listChangeGiftHistory = new ArrayList<ChangeGiftItem>();
	private GlobalInfo globalInfo					= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_activity_change_gift);
		
		init();
	}
	
	private void init(){
		txt_header 			= (TextView) findViewById(R.id.txt_title_header);
		txt_header.setText(R.string.changegift_changegift);
		
		btn_save 			= (Button) findViewById(R.id.changegift_btn_save);
		btn_back 			= (ImageButton) findViewById(R.id.btn_back);
		txt_listgift 		= (TextView) findViewById(R.id.changegift_txt_gift);
		txt_name_customer 	= (TextView) findViewById(R.id.changegift_txt_name);
		txt_phone 			= (TextView) findViewById(R.id.changegift_txt_phone_number);
		txt_point 			= (TextView) findViewById(R.id.changegift_txt_point_accumulation);
		edt_number 			= (EditText) findViewById(R.id.changegift_edt_number);
		
		txt_from_date 		= (TextView) findViewById(R.id.changegift_txt_from_date);
		txt_to_date 		= (TextView) findViewById(R.id.changegift_txt_to_date);
		
		btn_search_history  = (Button)findViewById(R.id.changegift_btn_search_history);
		
		Calendar calendar = Calendar.getInstance();
		// The same dd/MM/yyyy pattern is used to parse these fields in
		// handleSearchHistoryChangeGift, so both places must keep the same format.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		txt_from_date.setText(simpleDateFormat.format(calendar.getTime()));
		txt_to_date.setText(simpleDateFormat.format(calendar.getTime()));
		
		txt_to_date.setOnClickListener(this);
		txt_from_date.setOnClickListener(this);		
		btn_search_history.setOnClickListener(this);
		
		globalInfo 			= (GlobalInfo)getApplicationContext();
		lv_changeGift 		= (ListView)findViewById(R.id.changegift_lv_history_change_gift);
		
		progressDialog 		= new ProgressDialog(ChangeGiftActivity.this);
		Intent intent 		= getIntent();
		i_Pid 				= intent.getIntExtra("Pid", 0);
		phone_number 		= intent.getStringExtra("DTDD");
		
		// When the id is missing, OK finishes the activity. The history load below still starts in
		// both cases.
		if(i_Pid > 0){
			loadInfoChangeGift();
		}else{
			Common.showAlertDialog(ChangeGiftActivity.this, "Error load info member. Please try again!", "Fail", "", "", "OK", new MyListener() {
				
				@Override
				public void functionPositive() {
					finish();
				}
				
				@Override
				public void functionNegative() {
					
				}
				
				@Override
				public void functionNeutral() {
					
				}
			});
		}
		
		btn_save.setOnClickListener(this);
		txt_listgift.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// Passing 0 for both dates makes loadListChangeGiftFromServer leave out the date filter,
		// so all history for this staff id is requested.
		loadListChangeGiftFromServer(StringUtil.toString(globalInfo.getStaffId()), 0, 0);
	}
	
	private void loadInfoChangeGift(){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The id is sent as a decimal string, e.g. 57 becomes "57".
		hashMap.put("id", i_Pid+"");
		
		APIUtils.LoadJSON(ChangeGiftActivity.this, hashMap, "http://dms.example:8680/thsams/web/index.php?r=api%2Fviewlistproductspromo", new APICallBack() {
			
			@Override
			public void uiStart() {
				Common.showProgressDialog(progressDialog, "", "");
			}
			
			@Override
			public void success(String response, int id) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// If status is absent or not 1, the flag becomes false. If status is 1 but
					// data is missing or empty, the flag keeps its prior value.
					if(jsonObject.has("status") && jsonObject.getInt("status") == 1){
						if(jsonObject.has("data")){
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if(jsonArray.length() > 0){
								bl_search_success = true;
								giftItem = new GiftItem();
								// Only the first element of data is used, and any further elements
								// are ignored.
								giftItem.partJSON(jsonArray.getJSONObject(0));
							}
						}
					}else{
						bl_search_success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(String error) {
			}
			
			@Override
			public void uiEnd() {
				if(bl_search_success){
					// Fills the customer fields and makes the loaded gift the default choice for
					// Save.
					loadInfoForDisplay(giftItem);
				}else{
					Common.showAlertDialog(ChangeGiftActivity.this, "Don't gift to change!", "Fail", "", "", "OK", new MyListener() {
						
						@Override
						public void functionPositive() {
							finish();
						}
						
						@Override
						public void functionNegative() {
							
						}
						
						@Override
						public void functionNeutral() {
							
						}
					});
				}
				
				// The progress dialog is closed after the result dialog is queued, so it runs on
				// both branches.
				Common.FinishProgressDialog(progressDialog);
			}
		});
	}
	
	private void loadInfoForDisplay(GiftItem gift){
		txt_name_customer.setText(gift.getStr_customer_name());
		txt_point.setText(gift.getDou_totalpoint()+"");
		txt_phone.setText(phone_number);
		txt_listgift.setText(gift.getStr_gift_name());
		// This default selection is what Save sends unless another gift is picked in
		// ListGiftForChangeActivity.
		giftItem_forchange = gift;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.changegift_txt_gift:{
			Intent intent = new Intent(ChangeGiftActivity.this, ListGiftForChangeActivity.class);
			intent.putExtra("customer_id", i_Pid);
			// Request code 1 is the value onActivityResult checks before reading the "gift_item"
			// extra.
			startActivityForResult(intent, 1);
			}
			break;
		case R.id.changegift_btn_search_history:{
			handleSearchHistoryChangeGift();
			}
			break;
		case R.id.changegift_btn_save:{
			handleChangeGiftAction();
			}
			break;
		case R.id.changegift_txt_from_date:{
			// The picker always opens on today's date, not on the date already shown in the field.
			showDatePickerDialog(Calendar.getInstance(), true);
			}
			break;
		case R.id.changegift_txt_to_date:{
			showDatePickerDialog(Calendar.getInstance(), false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * from picks the start of the day and to picks the end, but only the dd/MM/yyyy text is
	 * stored. handleSearchHistoryChangeGift re-applies the times when it parses the fields.
	 */
	private void showDatePickerDialog(Calendar calendar, final boolean from){
		
		new DatePickerDialog(ChangeGiftActivity.this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				
				if(from){
					// monthOfYear is zero-based, as Calendar.set expects, so January arrives as 0.
					calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
					txt_from_date.setText(simpleDateFormat.format(calendar.getTime()));
				}else{
					calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
					txt_to_date.setText(simpleDateFormat.format(calendar.getTime()));
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void handleSearchHistoryChangeGift(){
		String str_from_date = txt_from_date.getText().toString();
		String str_to_date 	 = txt_to_date.getText().toString();
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Both dates default to now. If parsing fails, a toast is shown but the search still runs
		// with whichever dates were parsed, plus now for the rest.
		Date date_from = Calendar.getInstance().getTime();
		Date date_to = Calendar.getInstance().getTime();
		
		Calendar calendar = Calendar.getInstance();
		
		try {
			date_from = simpleDateFormat.parse(str_from_date);
			date_to = simpleDateFormat.parse(str_to_date);
		} catch (Exception e) {
			Toast.makeText(ChangeGiftActivity.this, "Error Date!", Toast.LENGTH_LONG).show();
		}
		
		calendar.setTime(date_from);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Local midnight of the from day, divided by 1000 to turn milliseconds into epoch seconds.
		long from_date = calendar.getTimeInMillis()/1000;
		
		calendar.setTime(date_to);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		// For a from and to on the same day, to_date exceeds from_date by 86399 seconds, so the
		// date filter is still sent.
		long to_date = calendar.getTimeInMillis()/1000;
		
		loadListChangeGiftFromServer(StringUtil.toString(globalInfo.getStaffId()), from_date, to_date);
	}
	
	private void handleChangeGiftAction(){
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String data = getInformationForChangeGift(giftItem_forchange);
		if(data == null){
			Toast.makeText(ChangeGiftActivity.this, "Error data!", Toast.LENGTH_LONG).show();
			return;
		}
		hashMap.put("data", data);
		// Reset before each request so a result from an earlier Save cannot carry over into this
		// uiEnd.
		bl_change_gift_success = false;
		
		APIUtils.LoadJSON(ChangeGiftActivity.this, hashMap, "http://dms.example:8680/thsams/web/index.php?r=api%2Fchangegift", new APICallBack() {
			
			@Override
			public void uiStart() {
				Common.showProgressDialog(progressDialog, "", "");
			}
			
			@Override
			public void success(String response, int id) {
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.has("status") && jsonObject.getInt("status") == 1){
						bl_change_gift_success = true;
						if(jsonObject.has("data")){
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if(jsonArray.length() > 0){
								jsonArray.getJSONObject(0);
							}
						}
					}else{
						bl_change_gift_success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(String error) {
				
			}
			
			@Override
			public void uiEnd() {
				Common.FinishProgressDialog(progressDialog);
				// On success the history is reloaded without a date filter and a result dialog is
				// shown. Its listener finishes the activity only through functionPositive. When
				// the flag is false, only the progress dialog is closed.
				if(bl_change_gift_success){
					loadListChangeGiftFromServer(StringUtil.toString(globalInfo.getStaffId()), 0, 0);
					Common.showAlertDialog(ChangeGiftActivity.this, "Success change gift!", "Success", "", "Continue", "End", new MyListener() {
						
						@Override
						public void functionPositive() {
							finish();
						}
						
						@Override
						public void functionNegative() {
							
						}
						
						@Override
						public void functionNeutral() {
							
						}
					});
				}
			}
		});
	}
	
	/**
	 * Builds the change-gift request body as a JSON string. The customer id and points come from
	 * the gift, and the user id comes from the global staff id. Any exception, including a null
	 * gift or a quantity that is empty or not an integer, is caught and returns null.
	 */
	private String getInformationForChangeGift(GiftItem giftItem){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id_order_status", "1");
			jsonObject.put("id_store", "23");
			jsonObject.put("idcustomer", giftItem.getI_Pid()+"");
			jsonObject.put("userid", StringUtil.toString(globalInfo.getStaffId()));
			jsonObject.put("point", giftItem.getDou_totalpoint()+"");
			jsonObject.put("id_order_type", "1");
			jsonObject.put("total_price", "12345678");
			jsonObject.put("total_price_tax", "12345678");
			jsonObject.put("grand_total", "12345678");
			
			JSONArray jsonArray = new JSONArray();
			JSONObject order = new JSONObject();
			
			order.put("id_product", giftItem.getI_product_id());
			order.put("point", giftItem.getDou_point_to_product()+"");
			order.put("id_product_feature", "");
			order.put("id", "p1");
			order.put("id_customization_group", "");
			order.put("id_customization", "");
			order.put("customization_name", "");
			order.put("name", giftItem.getStr_gift_name());
			// Parsed with Integer.parseInt, so "3" becomes 3, while "" or "3.5" throws and makes
			// the method return null.
			order.put("quantity", Integer.parseInt(edt_number.getText().toString()));
			order.put("price_tax", 38000);
			order.put("price", 38000);
			order.put("tax", 0);
			order.put("product_note", "");
			
			// The cart always holds exactly one line, the selected gift.
			jsonArray.put(order);
			
			jsonObject.put("cart_list", jsonArray);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_OK, such as a cancelled picker, leaves the earlier
		// gift selection in place.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				GiftItem giftItem  		= (GiftItem)data.getSerializableExtra("gift_item");
				txt_listgift.setText(giftItem.getStr_gift_name());
				giftItem_forchange = giftItem;
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void loadListChangeGiftFromServer(String user_id, long from_date, long to_date){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("r", "api%2Fviewgiftsent");
		hashMap.put("id_user", user_id);
		
		if(from_date != 0 && to_date != 0){
			if(from_date < to_date){
				hashMap.put("from_date", from_date+"");
				hashMap.put("to_date", to_date+"");
			}
		}
		
		APIUtils.LoadJSONGet(ChangeGiftActivity.this, hashMap, null,
				"http://dms.example:8680/thsams/web/index.php",
				new APICallBack() {

					@Override
					public void uiStart() {
						Common.showProgressDialog(progressDialog, "", "");
					}

					@Override
					public void success(String response, int id) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("status")
									&& jsonObject.getInt("status") == 1) {
								if(jsonObject.has("data")){
									// The list is cleared only when status is 1 and data is
									// present. Otherwise the previous entries stay and are shown
									// again in uiEnd.
									listChangeGiftHistory.clear();
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									if(jsonArray.length() > 0){
										for(int i = 0; i < jsonArray.length(); i++){
											JSONObject element = jsonArray.getJSONObject(i);
											ChangeGiftItem changeGiftItem = new ChangeGiftItem();
											changeGiftItem.partJSON(element);
											listChangeGiftHistory.add(changeGiftItem);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String error) {

					}

					@Override
					public void uiEnd() {
						Common.FinishProgressDialog(progressDialog);
						// Runs after every request, including failures, so the list view always
						// reflects the current contents of listChangeGiftHistory.
						setAdapterForHistoryChangeGift();
					}
				});
	}
	
	private void setAdapterForHistoryChangeGift(){
		ArrayAdapterListViewChangeGift arrayAdapterListViewChangeGift 
			= new ArrayAdapterListViewChangeGift(ChangeGiftActivity.this, listChangeGiftHistory);
		lv_changeGift.setAdapter(arrayAdapterListViewChangeGift);
	}
}
