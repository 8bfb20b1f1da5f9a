/*
 * Lets a staff member pay out the gift reward for one customer display, then marks that display as
 * gifted on the server. init reads the display and customer passed in the intent, fills the header
 * and starts ProductListTask, which fetches the gift product list and fills the list view.
 * Confirming a save runs one CustomerRewarGroupTask per rewarded row, or a single whole-list save
 * when a product list was loaded. When the last of these completes, UpdateDisplayStatusTask runs.
 * Its success closes the screen, and the overridden finish hands the updated display back to the
 * caller.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayGiftProductAdapter;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListProductEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.Common;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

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

public class RewardGiftActivity extends  BaseActivity implements View.OnClickListener {


    private DisplayEntities displayEntity;
    private GlobalInfo info;
    /**
     * Parsed from the stored staff id when the activity instance is created. A non-numeric stored
     * value would throw before onCreate runs.
     */
    private int staffId= Integer.parseInt(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
    private TextView reward_gift_customer = null;
    private TextView reward_gift_address = null;
    private TextView reward_gift_display = null;
    private TextView header = null;
    private Button reward_gift_btn_save = null;
    private Button reward_gift_btn_reset = null;
    private CustomerRewarGroupTask mRewardProductGroupTask;
    private ProductListTask mAuthTask = null;
    /**
     * Filled only by ProductListTask and returned to the caller by finish under
     * "list_display_entities".
     */
    ListProductEntities listEntities;
    private ListView lvProduct;
    /**
     * Decides which server message a save uses and whether confirmReward walks the rows.
     * ProductListTask sets it to true on an empty, unparseable or non-empty result, and nothing
     * here sets it back to false.
     */
    private boolean hasImportProductList = false;
    private ProgressDialog progressDialog = null;
    private CustomerByUserEntities customer;
    private UpdateDisplayStatusTask mUpdateDisplayStatusTask;
    /**
     * Counts reward requests still running in one save; rewardSaveFailed records whether any of
     * them returned false. confirmReward resets both before each save.
     */
    private int pendingRewardCount = 0;
    private boolean rewardSaveFailed = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow behaves like Back, which ends in the overridden finish.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_gift);
        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Wires the two buttons, shows the customer and display taken from the intent extras, and
     * starts the product list load. Any exception is logged, leaving the screen partly filled.
     */
    private void init() {
        try {


            reward_gift_customer = (TextView) findViewById(R.id.reward_gift_customer);

            reward_gift_address = (TextView) findViewById(R.id.reward_gift_address);
            reward_gift_display = (TextView) findViewById(R.id.reward_gift_display);
            reward_gift_btn_save = (Button) findViewById(R.id.reward_gift_btn_save);
            reward_gift_btn_reset = (Button) findViewById(R.id.reward_gift_btn_reset);
            lvProduct = (ListView) findViewById(R.id.lvGiftProduct);
            reward_gift_btn_save.setOnClickListener(this);
            reward_gift_btn_reset.setOnClickListener(this);

            Intent intent = getIntent();
            displayEntity = (DisplayEntities) intent.getSerializableExtra("display_entity");



            customer = (CustomerByUserEntities) intent.getSerializableExtra("customer_entity");

            if(customer != null) {
                reward_gift_customer.setText(customer.getShortCode()+"-"+customer.getCustomerName());
                String address = customer.getAddress();
               // Addresses of 45 characters or more are cut to the first 45. A 60-character
               // address shows characters 0 to 44, and a 45-character one shows unchanged.
               if( customer.getAddress()!= null && customer.getAddress().length()>=45)
                address = customer.getAddress().substring(0, 45);
                reward_gift_address.setText(address);
            }
            if (displayEntity != null) {
                reward_gift_display.setText(displayEntity.getDisplay());
            }

            // The same dialog is shown by confirmReward and dismissed by the save path or by
            // UpdateDisplayStatusTask.
            progressDialog = new ProgressDialog(this);
            renderListView();
        }
        catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }

    }



    /**
     * init registers only the save and reset buttons, so in this screen only those two cases fire.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_main_btn_reward:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.store_main_btn_display:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.reward_gift_btn_save:
                  // Routed through the handler so the yes/no dialog is built in handleMessage.
                  // Only "yes" starts confirmReward.
                  showMessageConfirm("Bạn có chắc chắn muốn trả thưởng?");
                break;
            case R.id.reward_gift_btn_reset:
                // Reset reloads the list from the server, dropping unsaved row edits.
                renderListView();
                break;
        }
    }
/**
 * Starts all reward requests for one save and counts them in pendingRewardCount. This runs on the
 * main thread, and each task's onPostExecute is posted back to that thread. So every increment
 * happens before the first onRewardGroupDone can decrement the count.
 */
private void confirmReward(){
    try {
        Common.showProgressDialog(progressDialog, "Đang xử lý", "");
        pendingRewardCount = 0;
        rewardSaveFailed = false;


            // Without a loaded product list, each row is read and sent as its own product group
            // and quantity.
            if(!hasImportProductList) {
                for (int i = 0; i < lvProduct.getCount(); i++) {
                    // Builds a fresh row view from the adapter instead of reading the on-screen
                    // child. The values therefore come from what the adapter puts into a new row.
                    View itemLayout = lvProduct.getAdapter().getView(i, null, lvProduct);
                    TextView reward_gift_item_quantity = (TextView) itemLayout.findViewById(R.id.reward_gift_item_quantity);
                    TextView reward_gift_item_product = (TextView) itemLayout.findViewById(R.id.reward_gift_item_product);
                    // A blank or non-numeric quantity stays 0, so that row is skipped.
                    int quantity = 0;
                    try {
                        quantity = Integer.parseInt(reward_gift_item_quantity.getText().toString());
                    } catch (Exception ex) {

                    }
                    String productGroup = reward_gift_item_product.getText().toString();
                    // Only the row at position 0 sends p6 as 1. The others send 0.
                    int isClear = 0;
                    if (i == 0)
                        isClear = 1;
                    // Example: quantities 3, 0 and 2 start two tasks and leave pendingRewardCount
                    // at 2.
                    if (quantity > 0) {
                        pendingRewardCount++;
                        mRewardProductGroupTask = new CustomerRewarGroupTask(this, staffId, customer.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), productGroup, quantity, isClear);
                        mRewardProductGroupTask.execute((Void) null);
                    }
                }
            }
            else
            {
                // With a loaded list, a single request is sent. Its empty group and zero quantity
                // go unused, because the task switches to the whole-list save message.
                int isClear = 0;
                pendingRewardCount++;
                mRewardProductGroupTask = new CustomerRewarGroupTask(this,staffId, customer.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), "", 0, isClear);
                mRewardProductGroupTask.execute((Void) null);
            }

        // No row had a positive quantity, so nothing was sent and no callback will close the
        // dialog.
        if (pendingRewardCount == 0)
            Common.FinishProgressDialog(progressDialog);

    }
    catch (Exception ex) {
        logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
        ex.printStackTrace();
    }
}
    /**
     * Called once per finished reward request. Only the call that takes the count to 0 continues.
     * With two requests, the first call leaves 1 and returns, and the second reaches 0. A single
     * failure anywhere stops the status update and shows the retry toast instead.
     */
    private void onRewardGroupDone(boolean success) {
        if (!success)
            rewardSaveFailed = true;
        if (--pendingRewardCount > 0)
            return;
        if (rewardSaveFailed) {
            Common.FinishProgressDialog(progressDialog);
            Toast.makeText(this, "Trả thưởng không thành công, vui lòng thử lại!", Toast.LENGTH_LONG).show();
            return;
        }
        // All reward requests succeeded, so the display is moved to STATUS_REWARD_GIFTED. The
        // customer id comes from displayEntity, not from the customer extra.
        mUpdateDisplayStatusTask = new UpdateDisplayStatusTask(this, staffId,  displayEntity.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), DisplayEntities.STATUS_REWARD_GIFTED);
        mUpdateDisplayStatusTask.execute((Void) null);
    }
    /**
     * Shows a yes/no confirmation whose text arrives in the bundle under "LOCATION_DISTANT_ERR".
     * With no bundle, nothing is shown.
     */
    Handler handleMsgConfirm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bnd = msg.getData();
            if (bnd != null) {
                String LOCATION_DISTANT_ERR = bnd.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(RewardGiftActivity.this);
                builder.setMessage(LOCATION_DISTANT_ERR);
                builder.setPositiveButton("yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                confirmReward();
                            }
                        });

                // Declining closes the dialog and sends nothing.
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        }
    };
    /**
     * Wraps the text in a Message and posts it to handleMsgConfirm, which builds the dialog.
     */
    private void showMessageConfirm( String locationDistantError) {
        try {
            Message msg = new Message();
            Bundle bnd = new Bundle();
            bnd.putString("LOCATION_DISTANT_ERR",  locationDistantError);

            msg.setData(bnd);
            handleMsgConfirm.sendMessage(msg);
        }
        catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }
    /**
     * Every exit, including Back without saving, returns RESULT_OK with the current display entity
     * and loaded list. The caller thereby sees the status set by UpdateDisplayStatusTask.
     */
    public void finish() {

        Intent i = getIntent();
        i.putExtra("display_entity", displayEntity);
        i.putExtra("list_display_entities", listEntities);
        setResult(RESULT_OK, i);





        super.finish();

    }
    private void renderListView() {



        DateUtils.now();
        // Without a display from the intent there is nothing to ask for, so the list stays empty.
        if(displayEntity == null)
            return;

        mAuthTask = new ProductListTask(this, displayEntity.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), "");
        mAuthTask.execute((Void) null);


    }

    /**
     * Fetches the gift products for a display level of a customer in the background. On the main
     * thread it then installs them in lvProduct, together with the hasImportProductList flag.
     */
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {





        private final long customerId;
        private final long displayId;
        private final long displayLevelId;
        private final String cycle;
        private  Activity parent;



        ProductListTask(Activity parent, long customerId, long displayId, long displayLevelId, String cycle) {

            this.customerId = customerId;
            this.displayId = displayId;
            this.displayLevelId =displayLevelId;
            this.cycle =cycle;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://dms-server.example:4580//webresources/ios");
                // The parameters go out in display, level, customer order as quoted strings. For
                // example, display 12, level 3 and customer 45 give "p1":"12","p2":"3","p3":"45".
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.customer_reward_product_list\", \"PARAMS\": [" +
                        "{\"p1\":\"" +displayId+"\",\"p2\":\""+displayLevelId+"\",\"p3\":\""+customerId+"\"}" +
                        "]}";
                ByteArrayEntity entityReq = new ByteArrayEntity(data.getBytes("UTF-8"));

                httppost.setEntity(entityReq);
                StringBuilder builder = new StringBuilder();
                HttpResponse response = httpclient.execute(httppost);

                // Only an HTTP 200 body is read. Any other status falls through to return false,
                // leaving the current list untouched.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        // Lines are joined without separators, which is harmless for a JSON body.
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    String dataResult = builder.toString();
                    MessageResult r = new Gson().fromJson(dataResult, MessageResult.class);
                    // Gson returns null for an empty body. That case still flags an imported list
                    // with empty data but reports failure, so no adapter is set.
                    if (r == null)
                    {
                        hasImportProductList = true;
                        listEntities = new ListProductEntities();
                        return false;
                    }
                    else
                    {
                        listEntities = new ListProductEntities(r);
                        // An empty data list is replaced by a fresh ListProductEntities, and the
                        // flag is set.
                        if(listEntities != null && listEntities.getData()!= null && listEntities.getData().size()==0 )
                        {
                            hasImportProductList = true;
                            listEntities = new ListProductEntities();
                        }
                        else
                        {
                            if(listEntities.getData().size() > 0)
                            {
                                hasImportProductList = true;
                            }
                        }
                        return true;
                    }
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            // On failure the previous adapter, if any, stays in place.
            if (success) {

                    lvProduct.setAdapter(new ArrayGiftProductAdapter((parent), listEntities.getData(), hasImportProductList));

                }

        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
    /**
     * Sends one reward request. It is either a single product group with its quantity and clear
     * flag, or, once a product list has been loaded, the save of the whole list. Success means an
     * HTTP 200 whose body parses to a non-null MessageResult. The result's contents are not
     * checked.
     */
    public class CustomerRewarGroupTask extends AsyncTask<Void, Void, Boolean> {



        private final String customerId;
        private final long displayId;
        private final long displayLevelId;
        private final String productGroup;
        private final int quantity;
        private final int isClear;
        private  Activity parent;
        private final long staffId;


        /**
         * Turns a value into a quoted, escaped JSON string, so ids and group names cannot break
         * the request body. For example, A"B becomes "A\"B". A null becomes the string "null" in
         * quotes.
         */
        private String jsonString(String value) {
            return new JsonPrimitive(String.valueOf(value)).toString();
        }

        CustomerRewarGroupTask(Activity parent,long staffId, String customerId, long displayId, long displayLevelId, String productGroup, int quantity,  int isClear) {

            this.customerId = customerId;
            this.displayId = displayId;
            this.staffId = staffId;
            this.displayLevelId =displayLevelId;
            this.productGroup =productGroup;
            this.quantity = quantity;
            this.isClear = isClear;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://dms-server.example:4580//webresources/ios");
                // Customer id and product group go through jsonString. The numbers are embedded
                // directly as quoted strings.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_reward_group\", \"PARAMS\": [" +
                        "{\"p1\":" +jsonString(customerId)+",\"p2\":\""+displayId+"\",\"p3\":\""+displayLevelId+"\",\"p4\":"+jsonString(productGroup)+",\"p5\":\""+quantity+"\",\"p6\":\""+isClear+"\"}" +
                        "]}";

                // An imported product list is saved as a whole instead of per product group
                if(hasImportProductList)
                {
                    data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.customer_reward_product_save\", \"PARAMS\": [" +
                            "{\"p1\":" +jsonString(customerId)+",\"p2\":\""+displayId+"\",\"p3\":\""+displayLevelId+"\"}" +
                            "]}";

                }
                ByteArrayEntity entityReq = new ByteArrayEntity(data.getBytes("UTF-8"));

                httppost.setEntity(entityReq);
                StringBuilder builder = new StringBuilder();
                HttpResponse response = httpclient.execute(httppost);

                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    String dataResult = builder.toString();
                    MessageResult r = new Gson().fromJson(dataResult, MessageResult.class);
                    // An empty response body parses to null and counts as a failed save.
                    if (r == null)
                    {
                        return false;
                    }
                    else
                    {

                        return true;
                    }
                }

            }
            catch (Exception ex) {
                ((BaseActivity)parent).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mAuthTask = null;
                // Every outcome, including an exception caught in doInBackground, reports to
                // onRewardGroupDone so that pendingRewardCount still reaches 0.
                onRewardGroupDone(success);


            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
    /**
     * Posts the new status for the display, sending staff, customer, display, level and status as
     * p1 to p5 and an empty p6. On success it stores the status locally and closes the screen;
     * otherwise it shows the retry toast.
     */
    public class UpdateDisplayStatusTask extends AsyncTask<Void, Void, Boolean> {



        private final long customerId;
        private final long displayId;
        private final long displayLevelId;
        private final int status;
        private  Activity parent;
        private final long staffId;


        UpdateDisplayStatusTask(Activity parent, long staffId, long customerId, long displayId, long displayLevelId, int status) {

            this.customerId = customerId;
            this.displayId = displayId;
            this.staffId=  staffId;
            this.displayLevelId =displayLevelId;
            this.status = status;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://dms-server.example:4580//webresources/ios");
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_update_status\", \"PARAMS\": [" +
                        "{\"p1\":\"" +staffId+"\",\"p2\":\""+customerId+"\",\"p3\":\""+displayId+"\",\"p4\":\""+displayLevelId+"\",\"p5\":\""+status+"\",\"p6\":\"\"}" +
                        "]}";


                ByteArrayEntity entityReq = new ByteArrayEntity(data.getBytes("UTF-8"));

                httppost.setEntity(entityReq);
                StringBuilder builder = new StringBuilder();
                HttpResponse response = httpclient.execute(httppost);

                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    String dataResult = builder.toString();
                    MessageResult r = new Gson().fromJson(dataResult, MessageResult.class);
                    if (r == null)
                    {
                        return false;
                    }
                    else
                    {

                        return true;
                    }
                }

            }
            catch (Exception ex) {
                ((BaseActivity)parent).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mAuthTask = null;
                // Setting the status before finishing lets the overridden finish return the gifted
                // display to the caller.
                if (success) {

                    displayEntity.setStatus(DisplayEntities.STATUS_REWARD_GIFTED);
                    Common.FinishProgressDialog(( (RewardGiftActivity)parent).progressDialog);
                    RewardGiftActivity.this.finish();
                    parent.finish();
                }
                else {
                    // The screen stays open after a failed update, so a new confirmation can send
                    // the rewards again.
                    Common.FinishProgressDialog(( (RewardGiftActivity)parent).progressDialog);
                    Toast.makeText(parent, "Trả thưởng không thành công, vui lòng thử lại!", Toast.LENGTH_LONG).show();
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }


}
