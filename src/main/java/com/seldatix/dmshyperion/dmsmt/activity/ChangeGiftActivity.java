/*
 * Runs a customer gift-redemption screen. It reads a customer id and phone number from the
 * launching Intent and fetches that customer's redeemable gift and point total. The user can pick
 * another gift through ListGiftForChangeActivity, then post a change-gift order built from the
 * current gift and an entered quantity. A history of gifts sent by the logged-in staff member
 * loads on start, after each successful change, and on demand for a chosen date range. Each server
 * call passes APIUtils an APICallBack whose success method parses JSON into activity fields
 * (flags, giftItem, listChangeGiftHistory) that its uiEnd method then reads to update the views.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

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
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListViewChangeGift;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APICallBack;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.items.ChangeGiftItem;
import com.seldatix.dmshyperion.dmsmt.items.GiftItem;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Function: Activity for change gift for customer.
 */

public class ChangeGiftActivity extends Activity implements View.OnClickListener{
    private TextView txt_header = null;
    private ImageButton btn_back = null;
    private TextView txt_listgift = null;
    private TextView txt_name_customer = null;
    private TextView txt_phone = null;
    private TextView txt_point = null;
    private TextView txt_from_date = null;
    private TextView txt_to_date = null;
    private Button btn_save = null;
    private Button btn_search_history = null;

    private int i_Pid = 0;
    private int product_id = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Written by the info request's success handler and read in its uiEnd; a success status with
     * an absent or empty "data" array leaves it false, so that case also shows the failure alert.
     */
    private boolean bl_search_success = false;
    private String phone_number = "";
    private GiftItem giftItem = new GiftItem();
    /**
     * Gift sent by the save request; stays null until the info request shows a gift or the user
     * picks one.
     */
    private GiftItem giftItem_forchange = null;
    private EditText edt_number = null;

    private ListView lv_changeGift = null;
    /**
     * Written by the save request's success handler; a JSON parse error leaves the previous value
     * in place.
     */
    private boolean bl_change_gift_success = false;
    /**
     * Backing list for the history ListView; it is cleared and refilled only when a history
     * response has success status and a "data" key.
     */
    private ArrayList<ChangeGiftItem> listChangeGiftHistory = new ArrayList<>();
    private GlobalInfo globalInfo = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mt_activity_change_gift);
        init();
    }

    private void init(){
        txt_header = (TextView) findViewById(R.id.txt_title_header);
        txt_header.setText(R.string.changegift_changegift);
        btn_save = (Button) findViewById(R.id.changegift_btn_save);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        txt_listgift = (TextView) findViewById(R.id.changegift_txt_gift);
        txt_name_customer = (TextView) findViewById(R.id.changegift_txt_name);
        txt_phone = (TextView) findViewById(R.id.changegift_txt_phone_number);
        txt_point = (TextView) findViewById(R.id.changegift_txt_point_accumulation);
        edt_number = (EditText) findViewById(R.id.changegift_edt_number);
        txt_from_date = (TextView) findViewById(R.id.changegift_txt_from_date);
        txt_to_date = (TextView) findViewById(R.id.changegift_txt_to_date);
        btn_search_history = (Button) findViewById(R.id.changegift_btn_search_history);

        // Both date fields start at today in dd/MM/yyyy, the same pattern
        // handleSearchHistoryChangeGift parses back.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        txt_from_date.setText(simpleDateFormat.format(c.getTime()));
        txt_to_date.setText(simpleDateFormat.format(c.getTime()));
        txt_to_date.setOnClickListener(this);
        txt_from_date.setOnClickListener(this);
        btn_search_history.setOnClickListener(this);
        globalInfo = (GlobalInfo) getApplicationContext();
        lv_changeGift = (ListView) findViewById(R.id.changegift_lv_history_change_gift);
        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        // A missing "Pid" extra yields 0, which takes the error branch below; that alert's OK
        // action closes the activity.
        i_Pid = intent.getIntExtra("Pid", 0);
        phone_number = intent.getStringExtra("DTDD");
        if(i_Pid > 0){
            loadInfoChangeGift();
        }else{
            Common.showAlertDialog(this, "Error load info member. Please try again!", "Fail", "", "", "OK", new MyListener() {
                @Override
                public void functionPositive() {
                    ChangeGiftActivity.this.finish();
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

        // Loads the whole history with no date filter, because passing 0 for both bounds makes
        // loadListChangeGiftFromServer omit from_date and to_date; this runs whatever i_Pid is.
        loadListChangeGiftFromServer(StringUtil.toString(Long.valueOf(globalInfo.getStaffId())), 0, 0);
    }

    /**
     * Posts the customer id as "id" and keeps only the first element of the returned "data" array
     * as the gift to display.
     */
    private void loadInfoChangeGift() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", i_Pid + "");
        String url = "http://dms.server.example:8680/thsams/web/index.php?r=api%2Fviewlistproductspromo";
        APIUtils.LoadJSON(this, hashMap, url, new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "", "");
            }

            @Override
            public void success(String result, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-success status clears the flag; a parse exception is caught
                    // and leaves the flag as it was.
                    if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.RESULTAPI_SUCCESS){
                        if(jsonObject.has("data")){
                            JSONArray arr = jsonObject.getJSONArray("data");
                            if(arr.length() > 0){
                                bl_search_success = true;
                                giftItem = new GiftItem();
                                giftItem.partJSON(arr.getJSONObject(0));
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
            public void uiEnd() {
                // Shows the gift when the first record was parsed; otherwise the alert's OK action
                // closes the activity because there is nothing to redeem.
                if(bl_search_success){
                    loadInfoForDisplay(giftItem);
                }else{
                    Common.showAlertDialog(ChangeGiftActivity.this, "Don't gift to change!", "Fail", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                            ChangeGiftActivity.this.finish();
                        }

                        @Override
                        public void functionNegative() {

                        }

                        @Override
                        public void functionNeutral() {

                        }
                    });
                }

                Common.FinishProgressDialog(progressDialog);
            }

            @Override
            public void fail(String fail) {

            }
        });
    }

    /**
     * Fills the name, points and gift name from the item, and the phone from the Intent rather
     * than the response; it also makes this item the one the save button sends.
     */
    private void loadInfoForDisplay(GiftItem item){
        txt_name_customer.setText(item.getStr_customer_name());
        txt_point.setText(item.getDou_totalpoint() + "");
        txt_phone.setText(phone_number);
        txt_listgift.setText(item.getStr_gift_name());
        this.giftItem_forchange = item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Request code 1 here is the one onActivityResult checks before accepting the picked
            // gift.
            case R.id.changegift_txt_gift:
                Intent intent = new Intent(this, ListGiftForChangeActivity.class);
                intent.putExtra("customer_id", i_Pid);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.changegift_btn_save:
                handleChangeGiftAction();
                break;
            case R.id.changegift_btn_search_history:
                handleSearchHistoryChangeGift();
                break;
            case R.id.changegift_txt_from_date:
                // Each picker opens on today's date, not on the date the field currently shows.
                Calendar c = Calendar.getInstance();
                showDatePickerDialog(c, true);
                break;
            case R.id.changegift_txt_to_date:
                c = Calendar.getInstance();
                showDatePickerDialog(c, false);
                break;
        }// end switch
    }

    /**
     * Only the dd/MM/yyyy text is written back, so the 00:00:00 and 23:59:59 times set below are
     * dropped; handleSearchHistoryChangeGift re-applies them when it parses the fields.
     */
    private void showDatePickerDialog(Calendar c, final boolean bl_from) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                if(bl_from){
                    // set for from
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    txt_from_date.setText(sdf.format(calendar.getTime()));
                }else{
                    // set for to
                    calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    txt_to_date.setText(sdf.format(calendar.getTime()));
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Converts the two date fields into a range of Unix seconds covering whole days, from 00:00:00
     * of the start day to 23:59:59 of the end day in the device time zone. If both fields show the
     * same day without a clock change, t_end is t_start + 86399.
     */
    private void handleSearchHistoryChangeGift(){
        String from = txt_from_date.getText().toString();
        String to = txt_to_date.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date1 = Calendar.getInstance().getTime();
        Date date2 = Calendar.getInstance().getTime();
        try{
            date1 = sdf.parse(from);
            date2 = sdf.parse(to);
        }catch (Exception e){
            Toast.makeText(this, "Error Date!", Toast.LENGTH_LONG).show();
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        // Dividing by 1000 turns milliseconds into seconds, the unit sent as from_date and
        // to_date.
        long t_start = c1.getTimeInMillis() / 1000;
        c1 = Calendar.getInstance();
        c1.setTime(date2);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.SECOND, 59);
        long t_end = c1.getTimeInMillis() / 1000;

        // A range whose start is not before its end is dropped inside
        // loadListChangeGiftFromServer, so that request returns the unfiltered history.
        loadListChangeGiftFromServer(StringUtil.toString(Long.valueOf(globalInfo.getStaffId())), t_start, t_end);
    }

    /**
     * Checks the quantity first because getInformationForChangeGift parses the same text again,
     * and a failure there would be caught and leave the JSON without "cart_list". An empty field
     * or text such as 2.5 stops here with a toast.
     */
    private void handleChangeGiftAction() {
        try {
            Integer.parseInt(edt_number.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid quantity!", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("data", getInformationForChangeGift(giftItem_forchange));
        String url = "http://dms.server.example:8680/thsams/web/index.php?r=api%2Fchangegift";
        APIUtils.LoadJSON(this, hashMap, url, new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "", "");
            }

            @Override
            public void success(String result, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.RESULTAPI_SUCCESS){
                        // The success status alone marks the change as done; the contents of
                        // "data" do not affect the flag.
                        bl_change_gift_success = true;
                        if(jsonObject.has("data")){
                            JSONArray arr = jsonObject.getJSONArray("data");
                            if(arr.length() > 0){
                                arr.getJSONObject(0);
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
            public void uiEnd() {
                Common.FinishProgressDialog(progressDialog);

                // On success the history reloads unfiltered; the listener's positive action closes
                // the activity, and its other two actions do nothing.
                if(bl_change_gift_success){
                    loadListChangeGiftFromServer(StringUtil.toString(Long.valueOf(globalInfo.getStaffId())), 0, 0);
                    Common.showAlertDialog(ChangeGiftActivity.this, "Success change gift!", "Success", "", "Continue", "End", new MyListener() {
                        @Override
                        public void functionPositive() {
                            ChangeGiftActivity.this.finish();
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

            @Override
            public void fail(String fail) {

            }
        });
    }

    /**
     * Builds the order body as a JSON string. It takes the customer id and point total from the
     * given item and the user id from GlobalInfo, adds fixed order and price fields, and puts a
     * one-entry "cart_list" holding the gift's product id, point cost, name and quantity. A null
     * item throws inside the try, so only the fields put before it are returned.
     */
    private String getInformationForChangeGift(GiftItem item) {
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("id_order_status", "1");
            paramsJSON.put("id_store", "23");
            paramsJSON.put("idcustomer", item.getI_Pid() + "");
            paramsJSON.put("userid", StringUtil.toString(Long.valueOf(globalInfo.getStaffId())));
            paramsJSON.put("point", item.getDou_totalpoint() + "");
            paramsJSON.put("id_order_type", "1");
            paramsJSON.put("total_price", "12345678");
            paramsJSON.put("total_price_tax", "12345678");
            paramsJSON.put("grand_total", "12345678");

            JSONArray arr = new JSONArray();
            JSONObject item2 = new JSONObject();
            item2.put("id_product", item.getI_product_id());
            item2.put("point", item.getDou_point_to_product() + "");
            item2.put("id_product_feature", "");
            item2.put("id", "p1");
            item2.put("id_customization_group", "");
            item2.put("id_customization", "");
            item2.put("customization_name", "");
            item2.put("name", item.getStr_gift_name());
            // Quantity goes in as a JSON number, while most other values here are strings.
            item2.put("quantity", Integer.parseInt(edt_number.getText().toString()));
            item2.put("price_tax", 38000);
            item2.put("price", 38000);
            item2.put("tax", 0);
            item2.put("product_note", "");
            arr.put(item2);
            paramsJSON.put("cart_list", arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsJSON.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only results for request code 1 with RESULT_OK. The picked GiftItem replaces
        // giftItem_forchange, so the next save takes customer id, points and product from it,
        // while the name and point labels still show the first loaded item.
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                GiftItem item = (GiftItem) data.getSerializableExtra("gift_item");
                txt_listgift.setText(item.getStr_gift_name());
                this.giftItem_forchange = item;
            }
        }
    }

    /**
     * Sends a GET to the index with the route given as the "r" parameter. Date bounds are added
     * only when both are non-zero and start < end, so init's (0, 0) call and any reversed range
     * fetch the user's whole history.
     */
    private void loadListChangeGiftFromServer(String user_id, long t_start, long t_end) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("r", "api%2Fviewgiftsent");
        hashMap.put("id_user", user_id);
        if(t_start != 0 && t_end != 0 && t_start < t_end){
            hashMap.put("from_date", t_start + "");
            hashMap.put("to_date", t_end + "");
        }
        String url = "http://dms.server.example:8680/thsams/web/index.php";
        APIUtils.LoadJSONGet(this, hashMap, null, url, new APICallBack() {
            @Override
            public void uiStart() {
                Common.showProgressDialog(progressDialog, "", "");
            }

            @Override
            public void success(String result, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.RESULTAPI_SUCCESS){
                        if(jsonObject.has("data")){
                            // Clearing happens only inside the success-with-data branch, so a
                            // failed or malformed response keeps the previous rows, and uiEnd
                            // re-binds them.
                            listChangeGiftHistory.clear();
                            JSONArray arr = jsonObject.getJSONArray("data");
                            if(arr.length() > 0){
                                for(int i=0; i<arr.length(); i++){
                                    JSONObject item = arr.getJSONObject(i);
                                    ChangeGiftItem changeGiftItem = new ChangeGiftItem();
                                    changeGiftItem.partJSON(item);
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
            public void uiEnd() {
                Common.FinishProgressDialog(progressDialog);
                // Rebuilds the adapter from the current list after every history response,
                // whatever its outcome.
                setAdapterForHistoryChangeGift();
            }

            @Override
            public void fail(String fail) {

            }
        });
    }

    private void setAdapterForHistoryChangeGift() {
        ArrayAdapterListViewChangeGift arrayAdapter = new ArrayAdapterListViewChangeGift(this, listChangeGiftHistory);
        lv_changeGift.setAdapter(arrayAdapter);
    }
}
