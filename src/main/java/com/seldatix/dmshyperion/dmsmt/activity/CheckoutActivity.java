/*
 * Sets up a checkout screen from the mt_checkout layout and maps the action-bar home button to
 * back navigation. Each of the four store buttons handled in onClick opens AboutUsActivity.
 * DisplayListTask, an AsyncTask, posts a JSON message for one customer to ServerPath.API_URL on a
 * background thread. It turns the reply into a MessageResult with Gson and stores it as a
 * ListDisplayEntities in the activity's listEntities field. The task sets mAuthTask to null when
 * it finishes or is cancelled.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/*
 * Function: Insert checkout for products.
 */

public class CheckoutActivity extends BaseActivity implements View.OnClickListener {

    public static final String CUSTOMER_ID = "customer_id";
    public static final String CUSTOMER_NAME = "customer_name";

    private long customerId;
    private String customerName;

    private EditText display_list_distributor = null;
    private EditText display_list_customer = null;
    private EditText display_list_address = null;
    private EditText display_list_amount = null;

    /**
     * Assigned on the background thread in doInBackground when a reply parses.
     */
    ListDisplayEntities listEntities;

    private ListView lvDisplay;

    private TextView header = null;
    private GlobalInfo info;
    /**
     * Set to null by the task in both onPostExecute and onCancelled.
     */
    private DisplayListTask mAuthTask = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the action-bar up button; here it acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mt_checkout);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.store_main_btn_checkin:
                this.startActivity(new Intent(CheckoutActivity.this, AboutUsActivity.class));
                break;

            case R.id.store_main_btn_display:
                this.startActivity(new Intent(CheckoutActivity.this, AboutUsActivity.class));
                break;

            case R.id.store_main_btn_reward:
                this.startActivity(new Intent(CheckoutActivity.this, AboutUsActivity.class));
                break;

            case R.id.store_main_btn_checkout:
                this.startActivity(new Intent(CheckoutActivity.this, AboutUsActivity.class));
                break;

            default:
        }
    }

    /************************************************************************/
    /* PRIVATES
     /************************************************************************/
    private void renderListView() {

        DateUtils.now();
    }

    private void init() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Loads the display entities for a customer from the server.
     */
    public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

        private final long customerId;
        private final long displayId;
        private final String cycle;

        /**
         * customerId is the only constructor argument placed in the request body; displayId and
         * cycle are stored as fields.
         */
        DisplayListTask(long customerId, long displayId, String cycle) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.cycle = cycle;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String urlPath = ServerPath.API_URL;

                // Json Send Server, method post
                // Add parameter
                BasicHttpParams httpParams = new BasicHttpParams();
                // The socket read timeout and the connect timeout both use APIUtils.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpRequest = new HttpPost(urlPath);
                StringBuilder stringBuilder = new StringBuilder();
                // For customerId 42 the body is {"MESSAGE":"DMS.PKG_SYNC_IOS.customer_by_user",
                // "PARAMS": [{"p1":"42"}]}, with the id inserted as a quoted string.
                String temp_json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_by_user\", \"PARAMS\": [{\"p1\":\"" + customerId + "\"}]}";
                httpRequest.setEntity(new ByteArrayEntity(temp_json.getBytes("UTF-8"))); //add the JSON file

                HttpResponse response = httpClient.execute(httpRequest);

                String result = "";

                if (null != response) {

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();

                        Scanner scanner = new Scanner(inputStream);

                        // nextLine drops line breaks, so a multi-line reply is joined into one
                        // string before Gson parses it.
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }

                        inputStream.close();
                        scanner.close();

                        result = stringBuilder.toString();

                        // Convert to object
                        Gson gson = new Gson();
                        MessageResult messageResult = gson.fromJson(result, MessageResult.class);
                        if (null != messageResult) {
                            // This assignment happens on the worker thread, before onPostExecute
                            // runs on the UI thread.
                            listEntities = new ListDisplayEntities(messageResult);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The success value is not inspected; the loaded data is reachable only through
            // listEntities.
            mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }
}
