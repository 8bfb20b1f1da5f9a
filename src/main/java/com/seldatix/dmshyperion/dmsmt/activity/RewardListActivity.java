/*
 * Shows one customer's header details and a list of display/reward rows loaded from the server,
 * and opens a camera or gift screen for a chosen row. onCreate calls init, which reads the
 * customer from the intent, fills the header views and starts DisplayListTask. The task posts a
 * JSON message carrying the staff and customer ids, parses the reply into the shared listEntities
 * field, and onPostExecute binds it to the ListView. The row screens get the row and its position,
 * and onActivityResult writes the returned row back into listEntities at that position and rebinds
 * the list.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayRewardAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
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

public class RewardListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The pending list-loading task; the task itself sets this back to null when it completes or
     * is cancelled.
     */
    private DisplayListTask mAuthTask = null;
    /**
     * Filled by DisplayListTask on its background thread and read on the UI thread only after
     * onPostExecute, so it stays null until the first load succeeds.
     */
    ListDisplayEntities listEntities;
    private ListView lvDisplay;

    /**
     * Request codes that onActivityResult uses to tell camera results from gift results.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GIFT = 2;
    public static final String CUSTOMER_ID = "customer_id";
    public static final String CUSTOMER_NAME = "customer_name";
    private long customerId;
    private String customerName;
    private CustomerEntities customer;

    private TextView reward_list_distributor = null;
    private TextView reward_list_customer = null;
    private TextView reward_list_address = null;
    private TextView reward_list_amount = null;
    private TextView header =null;

    private GlobalInfo info;
    /**
     * Evaluated when the activity object is constructed, before onCreate, so a non-numeric stored
     * staff id throws NumberFormatException at construction.
     */
    private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_reward_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    private void init() {
        try {

            reward_list_distributor= (TextView) findViewById(R.id.reward_list_distributor);
            reward_list_customer = (TextView) findViewById(R.id.reward_list_customer);
            reward_list_amount = (TextView) findViewById(R.id.reward_list_amount);
            reward_list_address = (TextView) findViewById(R.id.reward_list_address);
            lvDisplay = (ListView) findViewById(R.id.lvReward);

            // Get data from intent
            customer = (CustomerEntities)getIntent().getSerializableExtra("customer_entity");
            // Without the customer extra the header stays blank, and renderListView then throws on
            // the null customer; the catch below logs that and no list is loaded.
            if(customer != null){
                reward_list_distributor.setText(customer.getShopName());
                reward_list_customer.setText(customer.getShortCode()+"-"+customer.getCustomerName());
                String address=customer.getAddress();
                // Caps the shown address at 45 characters: a 60-character address shows its first
                // 45, and one of exactly 45 is unchanged.
                if(customer.getAddress()!=null && customer.getAddress().length()>=45){
                     address = address.substring(0,45);
                }
                reward_list_address.setText(address);
                if(customer.getAmountMonth()!=null){
                    reward_list_amount.setText(""+StringUtil.formatDoubleString(customer.getAmountMonth().toString()));
                }
            }

            // Must run after the customer is read, because the request needs its id.
            renderListView();

        } catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four handled button ids opens AboutUsActivity; any other id does nothing.
        switch (v.getId()) {
            case R.id.store_main_btn_reward:
                Intent inReward = new Intent(RewardListActivity.this, AboutUsActivity.class);
                startActivity(inReward);
                break;
            case R.id.store_main_btn_checkin:
                Intent inCheckin = new Intent(RewardListActivity.this, AboutUsActivity.class);
                startActivity(inCheckin);
                break;
            case R.id.store_main_btn_checkout:
                Intent inCheckout = new Intent(RewardListActivity.this, AboutUsActivity.class);
                startActivity(inCheckout);
                break;
            case R.id.store_main_btn_display:
                Intent inDisplay = new Intent(RewardListActivity.this, AboutUsActivity.class);
                startActivity(inDisplay);
                break;
            default:
                break;
        }
    }

    public void showCameraActivity(int rowPos) {
        try {
            // An out-of-range rowPos makes get throw IndexOutOfBoundsException, which the catch
            // logs instead of crashing.
            if (listEntities != null && listEntities.getData()!=null && listEntities.getData().get(rowPos) != null) {

                // Only rows whose status is below STATUS_REWARD_DONE_CAMERA open the camera;
                // tapping a row at or past that status does nothing.
                if(listEntities.getData().get(rowPos).getStatus()<DisplayEntities.STATUS_REWARD_DONE_CAMERA){
                    Intent inCamera = new Intent(RewardListActivity.this, RewardListCameraActivity.class);
                    inCamera.putExtra("display_entity", listEntities.getData().get(rowPos));

                    // The position travels with the row so the result can be written back to the
                    // same slot in onActivityResult.
                    inCamera.putExtra("display_entity_position", rowPos);

                    inCamera.putExtra("customer_entity", customer);

                    startActivityForResult(inCamera, REQUEST_CAMERA);
                }
            }
        } catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    public void showGiftActivity(int rowPos) {
        try {
            // Unlike the camera path, the gift screen opens whatever the row's status.
            if (listEntities != null && listEntities.getData()!=null && listEntities.getData().get(rowPos) != null) {
                Intent inGift = new Intent(RewardListActivity.this, RewardGiftActivity.class);
                inGift.putExtra("display_entity", listEntities.getData().get(rowPos));
                inGift.putExtra("customer_entity", customer);
                inGift.putExtra("display_entity_position", rowPos);
                startActivityForResult(inGift, REQUEST_GIFT);
            }
        } catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent is read without a null check; a RESULT_OK with no intent
                    // throws, and the catch logs it.
                    DisplayEntities dis = (DisplayEntities) data.getSerializableExtra("display_entity");
                    // A missing position defaults to -1, which skips the write-back below.
                    int rowPos = data.getIntExtra("display_entity_position", -1);

                    if (rowPos >= 0 && dis != null) {
                        listEntities.getData().set(rowPos, dis);
                        // A new adapter is built over the updated list so the changed row is
                        // redrawn.
                        lvDisplay.setAdapter(new ArrayRewardAdapter(this, listEntities.getData()));
                    }
                    // Runs even when no row was replaced, so the screen closes as soon as
                    // isCheckAllReward reports true.
                    if(listEntities.isCheckAllReward()){
                        finish();
                    }
                }
            }

            if (requestCode == REQUEST_GIFT) {
                if (resultCode == Activity.RESULT_OK) {
                    DisplayEntities dis = (DisplayEntities) data.getSerializableExtra("display_entity");
                    int rowPos = data.getIntExtra("display_entity_position", -1);

                    // Same write-back as the camera branch, but a gift result never closes the
                    // screen.
                    if (rowPos >= 0 && dis != null) {
                        listEntities.getData().set(rowPos, dis);
                        lvDisplay.setAdapter(new ArrayRewardAdapter(this, listEntities.getData()));
                    }
                }
            }
        } catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    private void renderListView() {

        DateUtils.now();
        mAuthTask = new DisplayListTask(RewardListActivity.this, staffId,
                customer.getCustomerId());
        // Runs asynchronously; the list appears only when onPostExecute binds it.
        mAuthTask.execute((Void) null);
    }

    /**
     * Display list
     * */
    public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Copies of the ids taken at construction, separate from the activity's own fields.
         */
        private final long customerId;
        private final long staffId;
        /**
         * Used for logging from the background thread and as the adapter's context.
         */
        private final RewardListActivity parent;

        DisplayListTask(RewardListActivity parent, long staffId,
                        long customerId) {
            this.staffId = staffId;
            this.customerId = customerId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String url = ServerPath.API_URL;
                // Set timeout
                BasicHttpParams httpParameters = new BasicHttpParams();
                // The same APIUtils.TIMEOUT_TIME is used for both connecting and waiting on reads.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                // Built by string concatenation; the ids are numbers, so no escaping is needed.
                // With staffId 12 and customerId 345 the params part is [{"p1":"12","p2":"345"}].
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_list\",\"PARAMS\":[{\"p1\":\""
                        + staffId + "\",\"p2\":\"" + customerId + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));

                // Execute HTTP Post Request
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();

                // Any status other than 200 falls through to return false, leaving listEntities as
                // it was.
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    InputStream in = response.getEntity().getContent();

                    Scanner scan = new Scanner(in);

                    // Lines are joined with no separator, which leaves JSON unchanged in meaning,
                    // since the line breaks between JSON tokens are only whitespace.
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }

                    in.close();
                    scan.close();

                    // Gson returns null for an empty body, which the check below treats as a
                    // failure.
                    MessageResult result = (new Gson()).fromJson(
                            builder.toString(), MessageResult.class);

                    if (result == null) { // error
                        return false;
                    }
                    // Written on the background thread; AsyncTask makes it visible to
                    // onPostExecute on the UI thread.
                    listEntities = new ListDisplayEntities(result);
                    return true;
                }

            } catch (Exception e) {
                // Exceptions from the network, the stream or JSON parsing all end here and yield
                // false.
                parent.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // On failure nothing is bound and nothing is retried, so the list stays empty until
            // the activity is recreated.
            if (success) {
                lvDisplay.setAdapter(new ArrayRewardAdapter(parent,
                        listEntities.getData()));
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the pending-task reference; no UI is updated on cancel.
            mAuthTask = null;
        }
    }

}
