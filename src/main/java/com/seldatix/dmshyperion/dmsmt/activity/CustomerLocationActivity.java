/*
 * Lets the user save the phone's last known position as a store's coordinates. The store entity
 * comes in through the StoreMainActivity.CUSTOMER_ENTITY extra. onCreate reads a cached GPS fix,
 * or a network fix if there is none, and shows it. Pressing the update button posts those
 * coordinates, the shop id and the staff id from a background task. On success the task writes the
 * new coordinates into the same entity, returns it with RESULT_OK and closes the screen. On
 * failure it shows a message and the screen stays open.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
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
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Cập nhật vị trí cửa hàng (customer_entity) bằng vị trí hiện tại của máy; trả về customer_entity với tọa độ mới.
 */
public class CustomerLocationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be present in the intent; onCreate dereferences it straight away.
     */
    private CustomerEntities customer;
    /**
     * Stays null if the permission is missing or neither provider has a cached fix; onClick
     * refuses to send in that case.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_customer_location);
        customer = (CustomerEntities) getIntent().getSerializableExtra(StoreMainActivity.CUSTOMER_ENTITY);
        ((TextView) findViewById(R.id.tvCustomer)).setText(customer.getShortCode() + " - " + customer.getCustomerName());
        ((TextView) findViewById(R.id.tvAddress)).setText(customer.getAddress());
        // No new fix is requested; only positions already cached by the system are used.
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // A missing location permission ends up here and leaves location null.
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvCurrentLocation)).setText(location == null ? "Không lấy được vị trí"
                : location.getLatitude() + ", " + location.getLongitude());
        findViewById(R.id.btnUpdateLocation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (location == null) {
            Toast.makeText(this, "Không lấy được vị trí", Toast.LENGTH_SHORT).show();
            return;
        }
        // The coordinates are turned into strings here, and the task keeps those strings, so the
        // values stored on success are exactly the ones that were sent.
        new UpdateLocationTask(StringUtil.toString(location.getLatitude()), StringUtil.toString(location.getLongitude())).execute();
    }

    /**
     * Gửi tọa độ mới của cửa hàng (PKG_SYNC_IOS4.update_location_customer2); thành công thì trả kết quả và đóng.
     */
    private class UpdateLocationTask extends AsyncTask<Void, Void, Boolean> {
        private final String lat;
        private final String lng;

        UpdateLocationTask(String lat, String lng) {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpPost post = new HttpPost(ServerPath.API_URL);
                // The JSON is built by hand. Only p7, the address, goes through JSONObject.quote,
                // which escapes it and adds the quotes. The other values are put between literal
                // quotes as they are, and p5 is always an empty string.
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.update_location_customer2\", \"PARAMS\": [{\"p1\":\""
                        + GlobalInfo.getshopidfafterlogin(CustomerLocationActivity.this) + "\",\"p2\":\""
                        + GlobalInfo.getstaffidafterlogin(CustomerLocationActivity.this) + "\",\"p3\":\"" + lat
                        + "\",\"p4\":\"" + lng + "\",\"p5\":\"\",\"p6\":\"" + customer.getCustomerId() + "\",\"p7\":"
                        + JSONObject.quote(StringUtil.toString(customer.getAddress())) + "}]}";
                post.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse response = new DefaultHttpClient(params).execute(post);
                // A null response or any status other than 200 falls through to return false.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream in = response.getEntity().getContent();
                    Scanner scanner = new Scanner(in);
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined with no separator between them, which is fine for JSON that
                    // does not need newlines.
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    scanner.close();
                    // Success means only that the body parsed into a non-null MessageResult; what
                    // the reply contains is not checked.
                    return new Gson().fromJson(builder.toString(), MessageResult.class) != null;
                }
            } catch (Exception e) {
                // Any network or parsing exception is logged and the task reports failure.
                logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // The entity is changed in place before it goes into the result intent, so the
                // caller gets the new coordinates.
                customer.setLat(lat);
                customer.setLng(lng);
                Intent data = new Intent().putExtra(StoreMainActivity.CUSTOMER_ENTITY, customer);
                setResult(RESULT_OK, data);
                finish();
            } else {
                Toast.makeText(CustomerLocationActivity.this, "Cập nhật vị trí không thành công", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
