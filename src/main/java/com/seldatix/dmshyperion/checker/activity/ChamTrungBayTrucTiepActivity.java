/*
 * Shows the shops linked to the staff id from GlobalInfo in a spinner and, for the chosen shop, a
 * list of customers fetched from the server along with the device's location. onCreate starts
 * ShopByUserTask, whose result fills spNPP. Four things start ChamTrungBayTrucTiepTask with the
 * selected shop id and the text in etKhachHang: picking a shop, tapping the search icon, returning
 * to the screen, or a successful shop load. Both tasks post a JSON message over HTTP on a worker
 * thread and store the parsed result in activity fields, which onPostExecute then reads on the UI
 * thread. Location comes from the last known GPS or network fix and from a listener that
 * getLastBestLocation registers and onPause removes; the fix at hand is passed to the customer
 * list adapter.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayAdapterListShopByUser;
import com.seldatix.dmshyperion.checker.adapter.ChamTrungBayTrucTiepAdapter;
import com.seldatix.dmshyperion.checker.entities.ListCustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.ListShopByUserEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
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

public class ChamTrungBayTrucTiepActivity extends BaseActivity implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View rootView = null;
    private ProgressDialog progressDialog = null;
    private Spinner spNPP = null;
    private Spinner spStoreGroup = null;
    private Spinner spRoute = null;
    private EditText etSearch = null;
    private EditText etKhachHang = null;
    private ImageView ivTimKiem = null;
    private String routeData = "";
    private boolean isFirstLoad = true;
    ListView lvStore = null;
    /**
     * Written by ShopByUserTask on its worker thread and null until the first successful load, so
     * every caller checks it before indexing getData() by the spinner position.
     */
    ListShopByUserEntities listShopByUserEntities = null;
    /**
     * Written by ChamTrungBayTrucTiepTask; once non-null, onResume treats a customer list as shown
     * and refreshes the location.
     */
    ListCustomerByUserEntities listCustomerByUserEntities = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checker_danh_sach_cham_trung_bay_truc_tiep);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init() {
        try {
            progressDialog = new ProgressDialog(GlobalInfo.getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            lvStore = (ListView) findViewById(R.id.lvListStore);
            spNPP = (Spinner) findViewById(R.id.spNPP);
            etKhachHang = (EditText) findViewById(R.id.etKhachHang);
            ivTimKiem = (ImageView) findViewById(R.id.ivTimKiem);
            ivTimKiem.setOnClickListener(this);
            // Assigned here because getLastBestLocation and onPause both use it.
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A non-numeric staff id throws NumberFormatException, which the catch below logs,
            // skipping the rest of init including the spinner listener.
            mShopByUserTask = new ShopByUserTask(this, Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext())));
            mShopByUserTask.execute((Void) null);
            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected position indexes getData() directly, which works because the
                    // spinner adapter is built from that same list.
                    if (listShopByUserEntities != null) {
                        renderChamTrungBayTrucTiep(listShopByUserEntities.getData().get(spNPP.getSelectedItemPosition()).getShopId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    public LocationManager mLocationManager;
    /**
     * Replaced wholesale by getLastBestLocation in onResume and after customers load, and improved
     * between those calls by the listener.
     */
    public Location currentBestLocation = null;

    /**
     * Every fix reported here goes through isBetterLocation before it can replace
     * currentBestLocation.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            makeUseOfNewLocation(location);
            if (currentBestLocation == null) {
                currentBestLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Null-safe comparison of provider names: two nulls are equal, a null and a name are not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * A clear time gap decides first; otherwise accuracy decides, then freshness combined with
     * accuracy and provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        // Location times are in milliseconds, so only a gap beyond 10 ms decides on its own; fixes
        // within ±10 ms fall through to the accuracy checks.
        long SIGNIFICANT_TIME_DELTA = 10;
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DELTA;
        boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DELTA;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in metres, so a positive delta means the new fix is worse; the int
        // cast drops fractions, so 20.4 m against 20.0 m gives 0 and counts as equal.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());
        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // For example, a fix 5 ms newer with 30 m against 20 m gives delta 10, within 200, so
            // it is accepted only when both come from the same provider.
            return true;
        }
        // Reached when no rule applies, such as that same fix arriving from a different provider.
        return false;
    }

    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
        }
    }

    /**
     * Without either location permission this shows a toast and returns null without registering
     * the listener.
     */
    private Location getLastBestLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
            return null;
        }
        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        String provider = mLocationManager.getBestProvider(new Criteria(), false);
        // Starts listener updates with a minimum interval of 1000 ms and a minimum distance of 1
        // m, on the provider getBestProvider picks.
        mLocationManager.requestLocationUpdates(provider, 1000, 1, mLocationListener);

        // A missing fix counts as time 0, so the other provider's fix wins the comparison below.
        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        // GPS at 5000 against network at 4000 gives 1000 > 0, so GPS is returned; equal times or
        // no GPS fix return the network fix, which is null when neither exists.
        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }
    }

    /**
     * Latest customer-list task; cleared when it finishes or is cancelled.
     */
    private ChamTrungBayTrucTiepTask mAuthTask = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTimKiem:
                // Searches again with the current etKhachHang text for the selected shop; does
                // nothing until shops have loaded.
                if (listShopByUserEntities != null && spNPP.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    renderChamTrungBayTrucTiep(listShopByUserEntities.getData().get(spNPP.getSelectedItemPosition()).getShopId());
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the customer list for the selected shop each time the activity comes back from
        // the stopped state.
        if (listShopByUserEntities != null && spNPP.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            renderChamTrungBayTrucTiep(listShopByUserEntities.getData().get(spNPP.getSelectedItemPosition()).getShopId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the listener registered by getLastBestLocation so no fixes arrive while paused.
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the fix and re-registers updates only once a customer list exists; any
        // exception leaves the previous location in place.
        if (listCustomerByUserEntities != null) {
            try {
                currentBestLocation = getLastBestLocation();
            } catch (Exception ex) {
            }
        }
    }

    private ShopByUserTask mShopByUserTask = null;

    /**
     * An AsyncTask runs only once, so each call builds a new task, parsing the staff id from
     * GlobalInfo again.
     */
    private void renderChamTrungBayTrucTiep(String shopId) {
        mAuthTask = new ChamTrungBayTrucTiepTask(this, Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext())), shopId);
        mAuthTask.execute((Void) null);
    }

    /**
     * Loads the shops for one staff id and fills spNPP, which then starts the first customer load.
     */
    public class ShopByUserTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final Activity parent;

        ShopByUserTask(Activity activity, long staffid) {
            this.staffId = staffid;
            this.parent = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost("http://api.example:4580//webresources/ios");
                DateUtils.nowVN();

                // The staff id is sent as p1, quoted as a JSON string.
                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER3.shop_by_user\",\"PARAMS\":[{\"p1\":\"" + staffId
                        + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(str.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                // Blocks the worker thread; connection and read each time out after
                // APIUtils.TIMEOUT_TIME.
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    // A null response, any status other than 200, an exception or a null parse
                    // result returns false and leaves listShopByUserEntities as it was.
                    if (statusCode == 200) {
                        InputStream stream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(stream);
                        // The body's lines are joined with no separator between them.
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        stream.close();
                        scanner.close();
                        Gson gson = new Gson();

                        MessageResult messageResult = gson.fromJson(builder.toString(), MessageResult.class);
                        if (messageResult == null) return false;
                        // Set on the worker thread; onPostExecute reads it afterwards on the UI
                        // thread.
                        listShopByUserEntities = new ListShopByUserEntities(messageResult);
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
            mShopByUserTask = null;
            if (success) {
                ArrayAdapterListShopByUser adapterList = new ArrayAdapterListShopByUser(parent, listShopByUserEntities.getData());
                spNPP.setAdapter(adapterList);
                // With a non-empty list, setAdapter selects position 0, so the first shop's
                // customers load at once; an empty list leaves INVALID_POSITION and skips the
                // load.
                if (listShopByUserEntities != null && spNPP.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    renderChamTrungBayTrucTiep(listShopByUserEntities.getData().get(spNPP.getSelectedItemPosition()).getShopId());
                }
            }
        }

        @Override
        protected void onCancelled() {
            mShopByUserTask = null;
        }
    }

    /**
     * Fetches the customers of one shop, filtered by the search text, and shows them in lvStore,
     * with a progress dialog while the request runs.
     */
    public class ChamTrungBayTrucTiepTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final String shopid;
        private final Activity parent;
        private ProgressDialog dialog;

        ChamTrungBayTrucTiepTask(Activity activity, long staffid, String shopId) {
            this.staffId = staffid;
            this.shopid = shopId;
            this.parent = activity;
            // The dialog is tied to the activity passed in and is built here on the UI thread,
            // before execute is called.
            dialog = new ProgressDialog(parent);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost("http://api.example:4580//webresources/ios");
                DateUtils.nowVN();
                // The search text is written as an escaped JSON string literal
                String str = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER3.customer_by_user2\",\"PARAMS\":[{\"p1\":\"" + staffId
                        + "\",\"p2\":\"" + shopid + "\",\"p3\":"
                        + new Gson().toJson(etKhachHang.getText().toString()) + "}]}";
                // p1 carries the staff id, p2 the shop id and p3 the search text.
                ByteArrayEntity entity = new ByteArrayEntity(str.getBytes("UTF-8"));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    // If this fails, any earlier listCustomerByUserEntities stays, so onResume
                    // still treats a list as loaded.
                    if (statusCode == 200) {
                        InputStream stream = response.getEntity().getContent();
                        Scanner scanner = new Scanner(stream);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        stream.close();
                        scanner.close();
                        Gson gson = new Gson();

                        MessageResult messageResult = gson.fromJson(builder.toString(), MessageResult.class);
                        if (messageResult == null) return false;
                        listCustomerByUserEntities = new ListCustomerByUserEntities(messageResult);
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
            // The dialog is dismissed before the success check, so it also closes when the request
            // fails.
            if (dialog.isShowing()) dialog.dismiss();
            if (success) {
                // Each call re-reads the last known fixes and registers the listener again; the
                // adapter receives the last result, and an exception keeps the value already held.
                try {
                    currentBestLocation = getLastBestLocation();
                } catch (Exception ex) {
                }
                try {
                    currentBestLocation = getLastBestLocation();
                } catch (Exception ex) {
                }
                try {
                    currentBestLocation = getLastBestLocation();
                } catch (Exception ex) {
                }
                try {
                    currentBestLocation = getLastBestLocation();
                } catch (Exception ex) {
                }
                LayoutInflater inflaterHeader = parent.getLayoutInflater();
                View viewHeader = inflaterHeader.inflate(R.layout.checker_layout_danh_sach_cham_trung_bay_truc_tiep_header, null);
                // The header is added only once, so repeated searches keep the first header and
                // drop this newly inflated view.
                if (lvStore.getHeaderViewsCount() == 0) {
                    lvStore.addHeaderView(viewHeader);
                }
                // The adapter receives the fix as it is now, possibly null; later listener updates
                // reassign currentBestLocation but do not change the object already passed here.
                ChamTrungBayTrucTiepAdapter adapter = new ChamTrungBayTrucTiepAdapter(ChamTrungBayTrucTiepActivity.this, listCustomerByUserEntities.getData(), currentBestLocation);
                lvStore.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

}
