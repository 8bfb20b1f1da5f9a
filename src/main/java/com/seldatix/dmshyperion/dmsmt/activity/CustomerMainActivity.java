/*
 * Lists the stores of one shop for the signed-in staff member and opens the store screen for a
 * chosen store. The shop entity comes in through the "shop_entity" extra, and onCreate starts a
 * background task at once. The task posts the shop id and staff id, parses the reply and stores it
 * in listCustomer. onPostExecute reads listCustomer only when the task reported success, and then
 * fills the list view. showStoreMainActivity passes the chosen store both as separate text extras
 * and as the whole entity.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayStoreAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ShopEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.util.Scanner;

/**
 * Cửa hàng của nhân viên thuộc nhà phân phối shop_entity; chạm một cửa hàng mở màn hình ghé thăm StoreMainActivity.
 */
public class CustomerMainActivity extends BaseActivity {
    /**
     * Must be present in the intent; onCreate reads its code and name straight away.
     */
    private ShopEntities shop;
    /**
     * Written on the background thread and read in onPostExecute only after a successful load.
     */
    private ListCustomerEntities listCustomer;
    private ListView lvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_customer_main);
        shop = (ShopEntities) getIntent().getSerializableExtra("shop_entity");
        ((TextView) findViewById(R.id.tvShop)).setText(shop.getSHOP_CODE() + " - " + shop.getSHOP_NAME());
        lvStore = findViewById(R.id.lvStore);
        new CustomerListTask().execute();
    }

    /**
     * Each field is also sent as its own extra, beside the full entity, so the store screen can
     * read whichever form it needs; the customer id is sent as a string.
     */
    public void showStoreMainActivity(CustomerEntities customer) {
        Intent intent = new Intent(this, StoreMainActivity.class);
        intent.putExtra("CUSTOMER_ID", StringUtil.toString(customer.getCustomerId()));
        intent.putExtra("SHORT_CODE", customer.getShortCode());
        intent.putExtra("CUSTOMER_NAME", customer.getCustomerName());
        intent.putExtra("ADDRESS", customer.getAddress());
        intent.putExtra("LAT", customer.getLat());
        intent.putExtra("LNG", customer.getLng());
        intent.putExtra(StoreMainActivity.CUSTOMER_ENTITY, customer);
        startActivity(intent);
    }

    /**
     * Cửa hàng của nhân viên trong nhà phân phối (pkg_mt_api.customer_by_shop).
     */
    private class CustomerListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpPost post = new HttpPost(ServerPath.API_URL);
                // The JSON is built by hand; the shop id and staff id are put between quotes
                // without escaping.
                String message = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_by_shop\",\"PARAMS\":[{\"p1\":\"" + shop.getSHOP_ID()
                        + "\",\"p2\":\"" + GlobalInfo.getstaffidafterlogin(CustomerMainActivity.this) + "\"}]}";
                post.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse response = new DefaultHttpClient(params).execute(post);
                // A null response or a status other than 200 skips parsing and returns false.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Scanner scanner = new Scanner(response.getEntity().getContent());
                    StringBuilder builder = new StringBuilder();
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    scanner.close();
                    // The list is built only from a non-null parse; an empty result set still
                    // counts as success.
                    MessageResult result = new Gson().fromJson(builder.toString(), MessageResult.class);
                    if (result != null) {
                        listCustomer = new ListCustomerEntities(result);
                        return true;
                    }
                }
            } catch (Exception e) {
                logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            }
            // Exceptions and bad responses end here; onPostExecute then leaves the list empty and
            // shows no message.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // A new adapter is set on each successful load, replacing anything shown before.
                lvStore.setAdapter(new ArrayStoreAdapter(CustomerMainActivity.this, listCustomer.getData()));
            }
        }
    }
}
