/*
 * Shows a report screen for the logged-in staff member: it loads that member's shops into the
 * spNPP spinner, then fetches report rows and lists them under a header in lvStore. init starts
 * ShopByUserTask, which posts a JSON message carrying the staff id, parses the reply with Gson
 * into listShopByUserEntities, fills the spinner and requests the report for the selected shop
 * through renderChamTrungBayTrucTiep. Later spinner picks go through the same method, which starts
 * a fresh ChamTrungBayTrucTiepTask whose result replaces listBaoCaoKetQuaChamTrungBayEntities and
 * the list adapter. Both tasks write these list fields on a background thread and read them on the
 * UI thread in onPostExecute, so the fields hold usable data only after the matching task
 * succeeds. A location listener keeps currentBestLocation, which is handed to the report adapter.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayAdapterListShopByUser;
import com.seldatix.dmshyperion.checker.adapter.BaoCaoKetQuaChamTrungBayAdapter;
import com.seldatix.dmshyperion.checker.entities.ListBaoCaoKetQuaChamTrungBayEntities;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BaoCaoKetQuaChamTrungBayActivity extends BaseActivity implements View.OnClickListener {


    private View rootView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ProgressDialog progressDialog = null;
    private Spinner spNPP = null;
    private Spinner spStoreGroup = null;
    private Spinner spRoute = null;
    private EditText etSearch = null;
    private String routeData = "";
    private boolean isFirstLoad = true;
    ListView lvStore = null;

    /**
     * Stays null until ShopByUserTask succeeds, and the spinner listener relies on that null to
     * ignore selections made before the shop list has arrived.
     */
    ListShopByUserEntities listShopByUserEntities = null;
    ListCustomerByUserEntities listCustomerByUserEntities = null;

    /**
     * Replaced as a whole by each successful ChamTrungBayTrucTiepTask, so the adapter always
     * receives the most recently parsed report.
     */
    ListBaoCaoKetQuaChamTrungBayEntities listBaoCaoKetQuaChamTrungBayEntities = null;
    public LocationManager mLocationManager;
    /**
     * Null until the listener accepts a fix; whatever value it holds when a report finishes
     * loading is passed to the report adapter, so it may still be null then.
     */
    public Location currentBestLocation = null;
    /**
     * Each new fix goes through isBetterLocation before it can replace currentBestLocation, so a
     * fix that is older or less accurate does not overwrite a better one.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checker_bao_cao_ket_qua_cham_trung_bay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }


    /**
     * Every step runs inside one try block, so if any step throws, every later step is skipped;
     * for example, a failed staff-id parse means neither the shop task nor the spinner listener is
     * set up.
     */
    private void init() {
        try {
            progressDialog = new ProgressDialog(GlobalInfo.getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            lvStore = findViewById(R.id.lvListStore);
            spNPP = findViewById(R.id.spNPP);
            mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            // The stored staff id is a string and is parsed to a long here; a non-numeric value
            // throws NumberFormatException, which the catch below logs.
            mShopByUserTask = new ShopByUserTask(this, Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext())));
            mShopByUserTask.execute((Void) null);

            spNPP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (listShopByUserEntities != null) {
                        // The spinner adapter is built from this same data list, so a spinner
                        // position indexes directly into getData().
                        renderChamTrungBayTrucTiep(listShopByUserEntities.getData().get(spNPP.getSelectedItemPosition()).getShopId());

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception e) {
            logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }


    /**
     * Compares provider names with null on either side: two nulls count as the same provider, and
     * one null against a name counts as different.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Decides whether a new fix should replace the current one, first by age and then by accuracy.
     * With no current fix the answer is always yes.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // Khởi tạo địa điểm nếu không tồn tại.
            return true;
        }
        // Location times are in milliseconds, so "significantly" newer or older here means more
        // than 10 ms apart. For example, a fix 50 ms newer is accepted whatever its accuracy, and
        // one 50 ms older is always rejected.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 10L;
        boolean isSignificantlyOlder = timeDelta < -10L;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // getAccuracy is a radius in metres, so a positive delta means the new fix is worse. The
        // int cast truncates, so a difference of 0.6 m becomes 0 and counts as neither more nor
        // less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(
                location.getProvider(),
                currentBestLocation.getProvider()
        );
        // Within the 10 ms window the branches are checked in order. Example: the new fix is 5 ms
        // newer at 30 m, the current one is at 20 m, and both come from the same provider. The
        // delta is 10, so the new fix is less accurate but within the 200 m limit, and the third
        // branch accepts it. If it came from another provider, the method would return false.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
        }
    }

    private Location getLastBestLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
            return null;
        }
        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }
        long NetLocationTime = 0;
        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }
        String bestProvider = mLocationManager.getBestProvider(new Criteria(), false);
        mLocationManager.requestLocationUpdates(bestProvider, 1000, 1, mLocationListener);
        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Each call starts a new task and overwrites mAuthTask without stopping a task already
     * running, so each finished task sets its own adapter in the order the tasks complete.
     */
    private void renderChamTrungBayTrucTiep(String storeid) {
        mAuthTask = new ChamTrungBayTrucTiepTask(this, Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext())), storeid);
        mAuthTask.execute((Void) null);
    }

    // Lấy báo cáo kết quả chấm trưng bày cho nhân viên đăng nhập
    public class ChamTrungBayTrucTiepTask extends AsyncTask<Void, Void, Boolean> {
        private final String shopid;
        private final long staffId;
        private final Activity parent;
        private ProgressDialog dialog;

        /**
         * The dialog was created in the constructor with the parent activity, so it can be shown
         * here on the UI thread before the request starts.
         */
        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.show();
        }

        ChamTrungBayTrucTiepTask(Activity parent, long staffId, String shopid) {
            this.staffId = staffId;
            this.shopid = shopid;
            this.parent = parent;
            dialog = new ProgressDialog(parent);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns true only when an HTTP 200 reply parses to a non-null MessageResult. Any
            // other status, an empty body or any exception gives false, and the list is left as it
            // was.
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost("http://api.example:4580//webresources/ios");
                DateUtils.nowVN();
                String json = "";
                // staffId is a long, so the concatenation inserts only digits and needs no JSON
                // escaping; it is sent as a quoted string value of p1.
                json += "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER3.rpt_checker_npp\",\"PARAMS\":[{\"p1\":\"" + staffId + "\"}]}";
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(byteArrayEntity);
                HttpResponse httpResponse = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        Scanner s = new Scanner(inputStream);
                        // Lines are joined with no separator, which is harmless for JSON because
                        // line breaks between tokens are only whitespace.
                        while (s.hasNext()) {
                            builder.append(s.nextLine());
                        }
                        inputStream.close();
                        s.close();
                        Gson gson = new Gson();
                        MessageResult messageResult = gson.fromJson(builder.toString(), MessageResult.class);
                        // Gson returns null for an empty body, so this check turns an empty 200
                        // reply into a failure.
                        if (messageResult == null) {
                            return false;
                        }
                        listBaoCaoKetQuaChamTrungBayEntities = new ListBaoCaoKetQuaChamTrungBayEntities(messageResult);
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
            // Clearing the reference on completion marks that no report task is in flight.
            mAuthTask = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success) {
                final View header = parent.getLayoutInflater().inflate(R.layout.checker_layout_bao_cao_ket_qua_cham_trung_bay_header, null);
                // A new header view is inflated on every load but added only once, so repeated
                // reports do not stack headers. Adding it before setAdapter also keeps to older
                // ListView versions, which require headers before an adapter is set.
                if (lvStore.getHeaderViewsCount() == 0) {
                    lvStore.addHeaderView(header);
                }
                // The adapter receives the location held at this moment; later fixes do not reach
                // an adapter that has already been created.
                lvStore.setAdapter(new BaoCaoKetQuaChamTrungBayAdapter(BaoCaoKetQuaChamTrungBayActivity.this, listBaoCaoKetQuaChamTrungBayEntities.getData(), currentBestLocation));
            }
        }

        @Override
        protected void onCancelled() {
            // On cancellation only the reference is cleared; no adapter is set.
            mAuthTask = null;
        }
    }


    private ChamTrungBayTrucTiepTask mAuthTask = null;
    private ShopByUserTask mShopByUserTask = null;

    /**
     * Loads the shops for the logged-in staff member and seeds the first report once the spinner
     * has data.
     */
    public class ShopByUserTask extends AsyncTask<Void, Void, Boolean> {
        private final long staffId;
        private final Activity parent;

        ShopByUserTask(Activity parent, long staffId) {
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost("http://api.example:4580//webresources/ios");
                DateUtils.nowVN();
                String json = "";
                // This is the same endpoint and request format as the report task; only the
                // MESSAGE name differs, which selects the shop list.
                json += "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER3.shop_by_user\",\"PARAMS\":[{\"p1\":\"" + staffId + "\"}]}";
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(byteArrayEntity);
                HttpResponse httpResponse = client.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        Scanner s = new Scanner(inputStream);
                        while (s.hasNext()) {
                            builder.append(s.nextLine());
                        }
                        inputStream.close();
                        s.close();
                        Gson gson = new Gson();
                        MessageResult messageResult = gson.fromJson(builder.toString(), MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        }
                        // Assigned on the background thread before true is returned, so
                        // onPostExecute and the spinner listener see a filled value.
                        listShopByUserEntities = new ListShopByUserEntities(messageResult);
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
            mShopByUserTask = null;
            if (success) {
                // Setting the adapter puts the spinner on its first row when the list is
                // non-empty.
                ArrayAdapterListShopByUser adapterList = new ArrayAdapterListShopByUser(parent, listShopByUserEntities.getData());
                spNPP.setAdapter(adapterList);
                // Danh sách rỗng thì không có dòng nào được chọn
                if (listShopByUserEntities != null && spNPP.getSelectedItemPosition() >= 0) {
                    // Requests the report for the row the spinner shows after its adapter is set,
                    // so the screen fills without waiting for the user to pick a shop.
                    renderChamTrungBayTrucTiep(listShopByUserEntities.getData().get(spNPP.getSelectedItemPosition()).getShopId());

                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the reference here matches onPostExecute, so a cancelled load leaves no
            // task recorded.
            mShopByUserTask = null;
        }
    }

}
