/*
 * Shows a customer and a display passed in the launching intent, loads that display's product list
 * from the server into a list view, and after a yes/no confirmation posts reward requests followed
 * by a display status update. Each step is a JSON POST to ServerPath.API_URL run in an AsyncTask
 * whose onPostExecute, on the main thread, starts the next step. pendingRewardTasks and
 * rewardTaskFailed hold back the status update until every reward request has returned.
 * hasImportProductList, set by the list fetch, decides which reward request is sent. A successful
 * update finishes the activity and returns the display entity as its result.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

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

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayGiftProductAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListProductEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RewardGiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "display_entity" extra in init and may be null, in which case no product list
     * is fetched; finish() puts it back into the result intent.
     */
    private DisplayEntities displayEntity;
    /**
     * Set from the "customer_entity" extra; its id is sent with each reward request, and its code,
     * name and address fill the header.
     */
    private CustomerEntities customer;
    /**
     * Parsed when the activity object is constructed, before onCreate runs, so a value
     * Integer.parseInt cannot read throws there rather than inside init's try block.
     */
    private int staffId = Integer.parseInt(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
    private TextView reward_gift_customer = null;
    private TextView reward_gift_address = null;
    private TextView reward_gift_display = null;
    private TextView header = null;
    private Button reward_gift_btn_save = null;
    private Button reward_gift_btn_reset = null;
    private ListView lvProduct;
    private CustomerRewarGroupTask mRewardProductGroupTask;
    private UpdateDisplayStatusTask mUpdateDisplayStatusTask;
    private ProductListTask mAuthTask = null;
    /**
     * Written by ProductListTask on its background thread and read in that task's onPostExecute;
     * it stays null until a fetch gets a reply, and finish() returns it as "list_display_entities"
     * either way.
     */
    ListProductEntities listEntities;
    private GlobalInfo info;
    /**
     * Set true by a list fetch whose 200 reply parses to null or to a list with non-null data, and
     * never set back to false here; while true, confirmReward sends one whole-list request instead
     * of one per row.
     */
    private boolean hasImportProductList = false;
    /**
     * Shared by confirmReward and the reward and status tasks: shown when a save starts, closed
     * when a reward request fails or the status update returns.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Reward tasks started by the current confirmReward run whose onPostExecute has not yet run;
     * the status update waits for this to reach 0.
     */
    private int pendingRewardTasks = 0;
    /**
     * Latched by any failed reward task in the current run, so the last task to finish can tell
     * whether to close the dialog or go on to the status update.
     */
    private boolean rewardTaskFailed = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled exactly as Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_reward_gift);
        // init needs the layout set first, since every findViewById in it looks up views in
        // mt_reward_gift.
        init();
    }

    private void init() {
        // An exception here is logged and leaves the screen partly filled; the list fetch at the
        // end runs only if nothing before it threw.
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
            // A missing key yields null, which the cast keeps; a value of another type throws
            // ClassCastException, which the catch below logs.
            displayEntity = (DisplayEntities) intent.getSerializableExtra("display_entity");
            customer = (CustomerEntities) intent.getSerializableExtra("customer_entity");

            if (customer != null) {
                reward_gift_customer.setText(customer.getShortCode() + "-" + customer.getCustomerName());

                String address = customer.getAddress();
                // Addresses of 45 characters or more are cut to their first 45: a 60-character
                // address shows characters 0 to 44, and a shorter one is shown whole.
                if (customer.getAddress() != null && customer.getAddress().length() >= 45) {
                    address = address.substring(0, 45);
                }

                reward_gift_address.setText(address);
            }

            if (displayEntity != null) {
                reward_gift_display.setText(displayEntity.getDisplay());
            }

            // Created before any save can start, because confirmReward and the task callbacks show
            // and close this dialog without creating one.
            progressDialog = new ProgressDialog(RewardGiftActivity.this);

            // Starts the asynchronous fetch; the list stays empty until the task's onPostExecute
            // sets an adapter.
            renderListView();
        } catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reward_gift_btn_save:
                // Save only asks for confirmation; confirmReward runs from the dialog's yes
                // button.
                showMessageConfirm("Bạn có chắc chắn muốn trả thưởng?");
                break;

            case R.id.reward_gift_btn_reset:
                // Reset fetches the list again and, on success, replaces the adapter with a new
                // one built from the reply.
                renderListView();
                break;

            case R.id.store_main_btn_display:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.store_main_btn_reward:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;

            default: {
                break;
            }
        }
    }

    /**
     * Reads the quantities of every product in the list's adapter, the rows scrolled out of view
     * too.
     */
    private void confirmReward() {
        try {
            // The dialog opens before any request and is closed by the task callbacks, not by this
            // method.
            Common.showProgressDialog(progressDialog, "Đang xử lý", "");
            // Both are cleared on each run so a count or failure left from an earlier save cannot
            // affect this one.
            pendingRewardTasks = 0;
            rewardTaskFailed = false;
            if (!hasImportProductList) {
                // This branch runs only while no list fetch has set hasImportProductList; a
                // ListView with no adapter yet has getCount() 0, so no task starts and the status
                // update runs directly.
                for (int i = 0; i < lvProduct.getCount(); i++) {
                    // Each row view is built fresh from the adapter with no recycled view, so the
                    // text read is whatever the adapter's getView puts into a new row for position
                    // i.
                    View v = lvProduct.getAdapter().getView(i, null, lvProduct);
                    TextView tvQuantity = (TextView) v.findViewById(R.id.reward_gift_item_quantity);
                    TextView tvProduct = (TextView) v.findViewById(R.id.reward_gift_item_product);

                    // Empty or non-numeric text becomes 0, and with the quantity > 0 check below
                    // such rows send nothing: "3" sends 3, while "", "x" and "-2" are skipped.
                    int quantity = 0;
                    try {
                        quantity = Integer.parseInt(tvQuantity.getText().toString());
                    } catch (Exception ex) {

                    }

                    String product = tvProduct.getText().toString();
                    int isClear = 0;
                    // Only the first row carries isClear = 1; all other rows send 0. If row 0
                    // has quantity 0, no request carries 1.
                    if (i == 0) {
                        isClear = 1;
                    }

                    if (quantity > 0) {
                        mRewardProductGroupTask = null;
                        mRewardProductGroupTask = new CustomerRewarGroupTask(this, staffId, customer.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), product, quantity, isClear);
                        // Counted before execute. Every onPostExecute is posted to the main
                        // thread, which is busy in this method, so no task can decrement the
                        // counter before the loop has counted all started tasks.
                        pendingRewardTasks++;
                        mRewardProductGroupTask.execute((Void) null);
                    }
                }
            } else {
                mRewardProductGroupTask = null;
                // One task with an empty product, quantity 0 and isClear 0; the task sends the
                // customer_reward_product_save body while hasImportProductList is true, and that
                // body has no field for these three values.
                mRewardProductGroupTask = new CustomerRewarGroupTask(this, staffId, customer.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), "", 0, 0);
                pendingRewardTasks++;
                mRewardProductGroupTask.execute((Void) null);
            }

            // Started once every reward task has succeeded, or here when none was started. The
            // status is 32, and the same value is set on displayEntity on success. The customer id
            // comes from displayEntity there, while the reward requests use
            // customer.getCustomerId(). If either entity is null, the exception is logged and the
            // later steps are not started.
            if (pendingRewardTasks == 0) {
                startUpdateDisplayStatus();
            }
        } catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    private void startUpdateDisplayStatus() {
        mUpdateDisplayStatusTask = null;
        // Only this request's body includes staffId.
        mUpdateDisplayStatusTask = new UpdateDisplayStatusTask(this, staffId, displayEntity.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), DisplayEntities.STATUS_REWARD_GIFTED);
        mUpdateDisplayStatusTask.execute((Void) null);
    }

    private void showMessageConfirm(String message) {
        try {
            Message msg = new Message();
            Bundle bundleMsg = new Bundle();
            // The text travels under "LOCATION_DISTANT_ERR", the same key the handler reads back.
            bundleMsg.putString("LOCATION_DISTANT_ERR", message);
            msg.setData(bundleMsg);

            // Posting to the handler shows the dialog on a later turn of the main looper rather
            // than within this call.
            handleMsgConfirm.sendMessage(msg);
        } catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper, the main thread, and the dialog is created there.
     */
    Handler handleMsgConfirm = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String message = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(RewardGiftActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only yes starts the save; No has an empty listener, so the dialog closes
                        // and nothing is sent.
                        confirmReward();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void finish() {
        // Reuses the launching intent as the result, so the caller gets its own extras back with
        // display_entity set to the current entity and list_display_entities added.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("display_entity", displayEntity);
        returnIntent.putExtra("list_display_entities", listEntities);
        // RESULT_OK is set on every finish, including Back and Up, so the caller can tell a
        // completed update from a left screen only by the entity's status.
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    private void renderListView() {
        DateUtils.now();
        // Without a display entity there is nothing to fetch, and the list keeps whatever adapter
        // it has.
        if (displayEntity == null) {
            return;
        }
        mAuthTask = null;
        mAuthTask = new ProductListTask(this, displayEntity.getCustomerId(), displayEntity.getDisplayId(), displayEntity.getDisplayLevelId(), "");
        mAuthTask.execute((Void) null);
    }

    /**
     * Represents an asynchronous product list task
     */
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {
        private final long customerId;
        private final long displayId;
        private final long displayLevelId;
        private final String cycle;
        private final Activity parent;

        /**
         * parent is only used as the adapter's context in onPostExecute.
         */
        ProductListTask(Activity parent, long customerId, long displayId, long displayLevelId, String cycle) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.displayLevelId = displayLevelId;
            this.cycle = cycle;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String strPath = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();

                // Socket and connect timeouts both use APIUtils.TIMEOUT_TIME, which
                // HttpConnectionParams reads as milliseconds.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME * 1);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME * 1);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(strPath);

                // The parameters are ordered display, level, customer: for display 7, level 2,
                // customer 15 the body is
                // {"MESSAGE":"DMS.PKG_SYNC_CHECKER2.customer_reward_product_list", "PARAMS":
                // [{"p1":"7","p2":"2","p3":"15"}]}.
                String requestBody = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.customer_reward_product_list\", \"PARAMS\": [{\"p1\":\"" + displayId
                        + "\",\"p2\":\"" + displayLevelId + "\",\"p3\":\"" + customerId
                        + "\"}]}";
                httppost.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse response = httpclient.execute(httppost);

                StringBuilder content = new StringBuilder();
                InputStream inputStream = null;
                if (response != null) {
                    // A null response or any status other than 200 falls through to return false,
                    // leaving listEntities and the adapter as they were.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        inputStream = response.getEntity().getContent();
                        // Lines are appended with no separator, so a reply spread over several
                        // lines is parsed as one joined string.
                        Scanner in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            content.append(in.nextLine());
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        in.close();
                        in = null;
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, which takes the branch below.
                        MessageResult message = gson.fromJson(content.toString(), MessageResult.class);
                        // khong co san pham
                        if (message == null) {
                            // A null reply still marks the list as imported and swaps in an empty
                            // list, but returns false, so the adapter on screen is not replaced.
                            hasImportProductList = true;
                            listEntities = new ListProductEntities();
                            return false;
                        }

                        listEntities = null;
                        listEntities = new ListProductEntities(message);
                        // An empty data list is swapped for a new ListProductEntities; the empty
                        // and non-empty cases both set the flag and return true. If getData() is
                        // null, the else-if throws, the catch prints it, and the task returns
                        // false with the flag unchanged.
                        if (listEntities != null && listEntities.getData() != null && listEntities.getData().size() == 0) {
                            hasImportProductList = true;
                            listEntities = new ListProductEntities();
                        } else if (listEntities.getData().size() > 0) {
                            hasImportProductList = true;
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
            mAuthTask = null;

            if (success) {
                // A new adapter is built on every successful fetch, so rows from the previous
                // adapter are dropped.
                ArrayGiftProductAdapter adapter = new ArrayGiftProductAdapter(parent, listEntities.getData(), hasImportProductList);

                lvProduct.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Represents an asynchronous reward group save task
     */
    public class CustomerRewarGroupTask extends AsyncTask<Void, Void, Boolean> {
        private final long customerId;
        private final long displayId;
        private final long staffId;
        private final long displayLevelId;
        private final String productGroup;
        private final int quantity;
        private final int isClear;
        private final Activity parent;

        CustomerRewarGroupTask(Activity parent, long staffId, long customerId, long displayId, long displayLevelId, String productGroup, int quantity,
                               int isClear) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.staffId = staffId;
            this.displayLevelId = displayLevelId;
            this.productGroup = productGroup;
            this.quantity = quantity;
            this.isClear = isClear;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String strPath = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME * 1);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME * 1);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(strPath);
                // For customer 15, display 7, level 2, product text "P1" and quantity 3 on row 0,
                // the body carries p1 "15", p2 "7", p3 "2", p4 "P1", p5 "3" and p6 "1".
                String requestBody = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_reward_group\", \"PARAMS\": [{\"p1\":\"" + customerId
                        + "\",\"p2\":\"" + displayId + "\",\"p3\":\"" + displayLevelId
                        + "\",\"p4\":\"" + productGroup + "\",\"p5\":\"" + quantity + "\",\"p6\":\"" + isClear + "\"}]}";

                // The flag is read on the background thread when the task runs; while set, the
                // body carries only customer, display and level under
                // customer_reward_product_save.
                if (hasImportProductList) {
                    requestBody = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.customer_reward_product_save\", \"PARAMS\": [{\"p1\":\"" + customerId
                            + "\",\"p2\":\"" + displayId + "\",\"p3\":\"" + displayLevelId
                            + "\"}]}";
                }

                httppost.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse response = httpclient.execute(httppost);

                StringBuilder content = new StringBuilder();
                InputStream inputStream = null;
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            content.append(in.nextLine());
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        in.close();
                        in = null;
                        Gson gson = new Gson();
                        MessageResult message = gson.fromJson(content.toString(), MessageResult.class);
                        // Success needs only a 200 reply that parses to a non-null MessageResult;
                        // its contents are not checked.
                        if (message == null) {
                            return false;
                        }
                        return true;
                    }
                }

            } catch (Exception e) {
                ((BaseActivity) parent).logMobile(LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(e));
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mAuthTask = null;
                // Callbacks all run on the main thread, so this decrement and the zero check never
                // interleave with another task's. With three tasks returning true, false, true,
                // the counter goes 2, 1, 0, the second sets the flag, and the third closes the
                // dialog without starting the status update.
                pendingRewardTasks--;
                if (!success) {
                    rewardTaskFailed = true;
                }
                if (pendingRewardTasks == 0) {
                    if (rewardTaskFailed) {
                        Common.FinishProgressDialog(progressDialog);
                    } else {
                        startUpdateDisplayStatus();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }


    /**
     * Represents an asynchronous display status update task
     */
    public class UpdateDisplayStatusTask extends AsyncTask<Void, Void, Boolean> {
        private final long customerId;
        private final long displayId;
        private final long staffId;
        private final long displayLevelId;
        private final int status;
        private final Activity parent;

        UpdateDisplayStatusTask(Activity parent, long staffId, long customerId, long displayId, long displayLevelId, int status) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.staffId = staffId;
            this.displayLevelId = displayLevelId;
            this.status = status;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String strPath = ServerPath.API_URL;

                HttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME * 1);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME * 1);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(strPath);

                // For staff 4, customer 15, display 7 and level 2 the body carries p1 "4", p2
                // "15", p3 "7", p4 "2", p5 the status and an empty p6.
                String requestBody = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_update_status\", \"PARAMS\": [{\"p1\":\"" + staffId
                        + "\",\"p2\":\"" + customerId + "\",\"p3\":\"" + displayId + "\",\"p4\":\""
                        + displayLevelId + "\",\"p5\":\"" + status + "\",\"p6\":\"\"}]}";
                httppost.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse response = httpclient.execute(httppost);

                StringBuilder content = new StringBuilder();
                InputStream inputStream = null;
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            content.append(in.nextLine());
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        in.close();
                        in = null;
                        Gson gson = new Gson();
                        MessageResult message = gson.fromJson(content.toString(), MessageResult.class);
                        if (message == null) {
                            return false;
                        }
                        return true;
                    }
                }

            } catch (Exception e) {
                ((BaseActivity) parent).logMobile(LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(e));
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mAuthTask = null;
                // The dialog closes whether or not the update succeeded; on failure the activity
                // stays open with the entity's status unchanged, and a new save can be tried.
                Common.FinishProgressDialog(((RewardGiftActivity) parent).progressDialog);
                if (success) {
                    // The status is set before finish() so the result intent carries the updated
                    // entity.
                    displayEntity.setStatus(DisplayEntities.STATUS_REWARD_GIFTED);

                    // finish() here is the enclosing activity's override, and parent is that same
                    // activity when the task comes from startUpdateDisplayStatus, so both calls
                    // finish this screen.
                    finish();
                    parent.finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

}
