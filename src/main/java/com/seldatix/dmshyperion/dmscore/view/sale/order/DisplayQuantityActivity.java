/*
 * A screen where the user enters a quantity for each product group of one customer's display entry
 * and sends the quantities to the server. onCreate reads the display entry, the customer and the
 * list position from the launching Intent. ProductListTask then fetches the group list and binds
 * it to the ListView through ArrayDisplayQuantityAdapter. Pressing save posts a message to
 * handleMsgConfirm, whose yes button runs checkQuantity; that starts one CustomerRewarGroupTask
 * per row with a positive quantity. The task for the last filled row closes the screen when it
 * succeeds. Every close passes through the overridden finish, which hands the display entry and
 * position back to the caller.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmscore.dto.entities.ListProductEntities;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DisplayQuantityActivity extends AppCompatActivity implements View.OnClickListener {
    // Value for chạy sự kiện cập nhật display list
    private DisplayEntities displayEntity;
    /**
     * Supplies the customer id, which is parsed to a long for each row that is sent. A non-numeric
     * id throws inside checkQuantity's try block and ends the loop at the first filled row.
     */
    private CustomerListItem customer;
    /**
     * Stays -1 when the caller did not pass a position, and is returned unchanged in finish.
     */
    private int entityPosition;
    /**
     * Read from the GlobalInfo profile while the instance is built, before onCreate runs, so the
     * profile must already be loaded when this activity starts.
     */
    private int staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

    // Header and other
    private TextView display_quantity_customer = null;
    private TextView display_quantity_address = null;
    private TextView display_quantity_display = null;
    private TextView header = null;
    private Button display_quantity_btn_save = null;
    private Button display_quantity_btn_reset = null;
    private ListView lvProduct;
    /**
     * Written by ProductListTask on its background thread and read in its onPostExecute on the UI
     * thread once the request has succeeded.
     */
    ListProductEntities listEntities;
    
    // Background tasks
    private ProductListTask mAuthTask = null;
    /**
     * Replaced for every row that checkQuantity sends, so only the most recently started task
     * stays referenced here.
     */
    private CustomerRewarGroupTask mRewardProductGroupTask;
    private UpdateDisplayStatusTask mUpdateDisplayStatusTask;

    // Dialog for save confirmation
    Handler handleMsgConfirm = new Handler() {
        // Confirmation text arrives under the "LOCATION_DISTANT_ERR" key, because
        // showMessageConfirm stores it there. "yes" runs checkQuantity; "No" just lets the dialog
        // close, so nothing is sent and the screen stays open.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String message = bundle.getString("LOCATION_DISTANT_ERR");

                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayQuantityActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkQuantity();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    // Render Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since init looks up the button and list by id.
        setContentView(R.layout.display_quantity);
        init();
    }

    // Add Action Back Button to header
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Init class
    private void init() {
        try {
            // Only the save button is looked up and wired here; the reset button field is not
            // assigned in this class.
            display_quantity_btn_save = (Button) findViewById(R.id.display_quantity_btn_save);
            lvProduct = (ListView) findViewById(R.id.lvBrandProduct);
            // Set event for button
            display_quantity_btn_save.setOnClickListener(this);

            // Get data from the calling activity
            Intent intent = getIntent();
            // A missing extra gives null here, and later uses of it in checkQuantity throw inside
            // that method's try block.
            displayEntity = (DisplayEntities)intent.getSerializableExtra("display_entity");
            customer = (CustomerListItem) intent.getSerializableExtra("customer_entity");
            entityPosition = intent.getIntExtra("display_entity_position", -1);

            // Load product list
            renderListView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Event for button click
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.display_quantity_btn_save) {
            // The Vietnamese text asks the user to confirm saving; the dialog is built when the
            // handler processes the message.
            showMessageConfirm("Bạn có chắc chắn muốn lưu?");
        }
    }

    /**
     * Returns the live row view for positions on screen, so text the user typed is read from it.
     * Positions off screen are rebuilt by the adapter with no recycled view. Example: first
     * visible 3 with 5 children gives last 7; pos 5 maps to child 2, and pos 9 goes to the
     * adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Child views only cover the visible window, so the last visible position is the first
        // plus the child count minus one.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    // Check and do some action by button click
    private void checkQuantity() {
        // Walks every row in order and starts a request for each one with a quantity above zero.
        // On the platform's default serial AsyncTask executor, these requests run one after
        // another in row order. Example with quantities "", "2", "abc", "5": row 1 is sent with
        // clear 1 and end 0, and row 3 with clear 0 and end 1.
        int quantity;
        String productGroup;
        boolean isClear;
        boolean isEndBrand;
        int haveValue = 0;

        try{

            // Set once the user confirms, even when no row has a quantity and the screen simply
            // closes.
            GlobalInfo.getInstance().isTakePhotoDisplay = true;

            for(int i = 0; i < lvProduct.getCount(); i++) {
                // Get ListView's Item
                View v = getViewByPosition(i, lvProduct);
                // Passes the located view back to the adapter as the recycled view; the result's
                // tag is expected to be the adapter's ViewHolder.
                View itemView = lvProduct.getAdapter().getView(i, v, lvProduct);
                // get hidden holder
                ArrayDisplayQuantityAdapter.ViewHolder holder = (ArrayDisplayQuantityAdapter.ViewHolder) itemView.getTag();
                // get TextView Display name from holder
                TextView tvDisplay = holder.tvDisplay;
                // get EditText Quantity from holder
                EditText etQuantity = holder.etQuantity;

                try {
                    // Blank or non-numeric input counts as 0, and negative numbers fail the check
                    // below, so such rows are never sent.
                    quantity = Integer.parseInt(etQuantity.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    quantity = 0;
                }

                productGroup = tvDisplay.getText().toString();
                // The clear flag is 1 only on the first row that is sent, whatever its position in
                // the list, so stored quantities are cleared once before the new ones are added.
                isClear = haveValue == 0;

                if (quantity > 0) {
                    // count if have value
                    haveValue++;

                    // Rescans the rows after this one. The end flag lands on the last row with a
                    // positive quantity, and only that task closes the screen.
                    isEndBrand = isEndBrandInput(i);
                    // send quantity
                    mRewardProductGroupTask = new CustomerRewarGroupTask(
                            DisplayQuantityActivity.this,
                            staffId,
                            Long.parseLong(customer.aCustomer.getCustomerId()),
                            displayEntity.getDisplayId(),
                            displayEntity.getDisplayLevelId(),
                            productGroup,
                            quantity,
                            isClear ? 1 : 0,
                            isEndBrand ? 1 : 0
                    );

                    // run task
                    mRewardProductGroupTask.execute((Void) null);
                }
            }

            // if no quantity was entered then finish activity
            if (haveValue == 0) {
                // With nothing to send, finish runs at once and returns the display entry to the
                // caller.
                DisplayQuantityActivity.this.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Check is end brand
    private boolean isEndBrandInput(int indexCurrent) {
        // Returns true when no row after indexCurrent has a positive quantity. For the last row
        // the loop does not run, so the result is true.
        int quantity;

        for(int i = indexCurrent + 1; i < lvProduct.getCount(); i++) {
            // Get ListView's Item
            View v = getViewByPosition(i, lvProduct);
            View itemView = lvProduct.getAdapter().getView(i, v, lvProduct);
            // get hidden holder
            ArrayDisplayQuantityAdapter.ViewHolder holder = (ArrayDisplayQuantityAdapter.ViewHolder) itemView.getTag();
            // get TextView Display name from holder
            TextView tvDisplay = holder.tvDisplay;
            // get EditText Quantity from holder
            EditText etQuantity = holder.etQuantity;

            quantity = 0;

            try {
                quantity = Integer.parseInt(etQuantity.getText().toString());
            } catch (Exception ex) {
                quantity = 0;
            }

            // A single later filled row is enough to decide, so the scan stops there.
            if(quantity > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Wraps the text in a Bundle and hands it to handleMsgConfirm, which builds and shows the
     * dialog when the message is handled.
     */
    private void showMessageConfirm(String message) {
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("LOCATION_DISTANT_ERR", message);
            msg.setData(bundle);
            handleMsgConfirm.sendMessage(msg);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // handler back
    @Override
    public void finish() {
        // put data to intent
        Intent intent = getIntent();
        // Back navigation, the empty save and successful task replies all pass through here. The
        // launching Intent is reused with these extras overwritten, and RESULT_OK is set in every
        // case.
        intent.putExtra("display_entity", displayEntity);
        intent.putExtra("display_entity_position", entityPosition);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    // get data and render listview
    private void renderListView() {
        // Get product list
        mAuthTask = new ProductListTask(this, Long.parseLong("0"), Long.parseLong("0"), "");
        // The zero ids and empty cycle are stored by the task but not written into its request
        // body.
        mAuthTask.execute((Void) null);
    }

    // Get product list e.g: sữa, bột giặt,...
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Kept from the constructor; doInBackground posts a fixed body that does not include them.
         */
        private final long customerId;
        private final long displayId;
        private final String cycle;
        private final Activity parent;

        ProductListTask(Activity parent, long customerId, long displayId, String cycle) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.cycle = cycle;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Succeeds only on HTTP 200 with a body that Gson parses to a non-null result. Any
            // other status, a null response or an exception returns false.
            try {
                String url = ServerPath.API_URL;
                int timeoutConnection = DisplayListActivity.TIMEOUT_TIME;
                //Set connection timeout
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The brand_list request sends one empty parameter object, so the list does not
                // depend on the customer or display.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.brand_list\", \"PARAMS\": [{}]}";
                httpPost.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream input = response.getEntity().getContent();
                        Scanner sc = new Scanner(input);
                        // Lines are joined without separators, which leaves valid JSON unchanged,
                        // since a newline there can only be whitespace.
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        input.close();
                        sc.close();

                        // Gson returns null for an empty body, which the check below turns into
                        // failure.
                        MessageResult messageResult = new Gson().fromJson(
                                builder.toString(), MessageResult.class);

                        if (messageResult == null) {
                            return false;
                        }

                        // The parsed result is converted into the list data that onPostExecute
                        // hands to the adapter.
                        listEntities = new ListProductEntities(messageResult);

                        return true;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure no adapter is set, so the list shows no rows and the user gets no
            // message.
            mAuthTask = null;
            if (success) {
                lvProduct.setAdapter(new ArrayDisplayQuantityAdapter(parent, listEntities.getData()));
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Results from any activity started from here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    // Update Reward product e.g: sữa, bột giặt,...
    public class CustomerRewarGroupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These values are fixed per row when the task is created, so later edits to the row do
         * not change a request that has already started.
         */
        private final long customerId;
        private final long displayId;
        private final long staffId;
        private final long displayLevelId;
        private final String productGroup;
        private final int quantity;
        private final int isClear;
        private final int isFinish;
        private final Activity parent;

        /**
         * isClear and isFinish arrive as 0 or 1 from checkQuantity's boolean flags.
         */
        CustomerRewarGroupTask(Activity parent, long staffId, long customerId, long displayId, long displayLevelId,
                               String productGroup, int quantity, int isClear, int isFinish) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.staffId = staffId;
            this.displayLevelId = displayLevelId;
            this.productGroup = productGroup;
            this.quantity = quantity;
            this.isClear = isClear;
            this.isFinish = isFinish;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                String url = ServerPath.API_URL;
                int timeoutConnection = DisplayListActivity.TIMEOUT_TIME;
                //Set connection timeout
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // Body fields are p1 customer, p2 display, p3 level, p4 group, p5 quantity and p6
                // clear flag, with the numbers written as quoted strings. staffId and isFinish are
                // not part of the body; isFinish only steers onPostExecute.
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_reward_group\", \"PARAMS\": [{";
                data += "\"p1\":\"" + customerId + "\"";
                data += ",\"p2\":\"" + displayId + "\"";
                data += ",\"p3\":\"" + displayLevelId + "\"";
                // product group is free text, so encode it as a JSON string
                data += ",\"p4\":" + new Gson().toJson(productGroup);
                // Example: quantity 5 and isClear 1 end the body with ,"p5":"5","p6":"1"}]}.
                data += ",\"p5\":\"" + quantity + "\"";
                data += ",\"p6\":\"" + isClear + "\"";
                data += "}]}";

                httpPost.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream input = response.getEntity().getContent();
                        Scanner sc = new Scanner(input);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        input.close();
                        sc.close();

                        MessageResult messageResult = new Gson().fromJson(
                                builder.toString(), MessageResult.class);

                        // Success means HTTP 200 and a parseable reply; the fields inside
                        // MessageResult are not examined.
                        if (messageResult == null) {
                            return false;
                        }

                        return true;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // Only the end-flag task closes the screen. If that request fails, the screen
                // stays open while the other rows may already be stored. In checkQuantity's call,
                // parent is this same activity, so both finish calls reach the override.
                mAuthTask = null;
                if (success) {
                    if (isFinish == 1) {
                        DisplayQuantityActivity.this.finish();
                        parent.finish();
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    // Update display status
    public class UpdateDisplayStatusTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Posts a status update for one customer display and closes the screen on success; its
         * constructor takes the same ids as the reward task plus a status value.
         */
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
        protected Boolean doInBackground(Void... arg0) {
            try {
                String url = ServerPath.API_URL;
                int timeoutConnection = DisplayListActivity.TIMEOUT_TIME;
                //Set connection timeout
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_update_status\", \"PARAMS\": [{";

                // Field order differs from the reward request: here p1 is the staff id and the
                // customer moves to p2.
                data += "\"p1\":\"" + staffId + "\"";
                data += ",\"p2\":\"" + customerId + "\"";
                data += ",\"p3\":\"" + displayId + "\"";
                data += ",\"p4\":\"" + displayLevelId + "\"";
                data += ",\"p5\":\"" + status + "\"";
                // p6 is always sent as an empty string.
                data += ",\"p6\":\"" + "" + "\"";

                data += "}]}";

                httpPost.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream input = response.getEntity().getContent();
                        Scanner sc = new Scanner(input);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        input.close();
                        sc.close();

                        MessageResult messageResult = new Gson().fromJson(
                                builder.toString(), MessageResult.class);

                        if (messageResult == null) {
                            return false;
                        }

                        return true;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // On success the screen closes through the overridden finish; on failure it stays
                // open without a message.
                mAuthTask = null;
                if (success) {
                    DisplayQuantityActivity.this.finish();
                    parent.finish();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation only clears the list-task reference and closes nothing.
            mAuthTask = null;
        }
    }
}
