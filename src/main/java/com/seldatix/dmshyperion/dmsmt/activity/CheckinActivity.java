/*
 * Runs a store check-in. On start it asks for the storage, camera and write permissions, reads the
 * newer of the last GPS or network fix, and compares that fix with the customer coordinates passed
 * in the intent. If the phone is within range, it opens the camera; the returned photo is stamped
 * with the position, sent as a multipart upload, and recorded with an upload_image JSON message.
 * When that message succeeds, a customer_visit message is posted, and its success closes the
 * activity. A missing or distant fix is reported through two main-thread Handlers, and one of them
 * can rerun init. The location listener and the background tasks all write the shared
 * currentBestLocation, while createImageFile sets fileImage and fileImageName, which the photo
 * result and upload steps read later.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.FileUtil;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckinActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;

    private Button buttonChoose;
    private Button buttonUpload;
    private EditText editText;
    private Bitmap bitmap;
    private EditText display_list_distributor = null;
    private EditText display_list_customer = null;
    private EditText display_list_address = null;
    private EditText display_list_amount = null;
    private TextView header = null;
    private ListView lvDisplay;
    private GlobalInfo info;

    ListDisplayEntities listEntities;
    private CustomerEntities customer;
    private DisplayEntities displayEntity;
    private Button checkin_btn_save;
    private long customerId;
    private String customerName;

    private Uri filePath;

    private int PICK_IMAGE_REQUEST = 1;

    public static boolean isCheckin;


    /**
     * Static, so every instance of the activity shares it; setsFilePath sets it together with
     * CurrentUri and sFilePath.
     */
    public static File CurrentFile;
    public static Uri CurrentUri;
    public static String sFilePath;
    private ImageView checkin_image;


    /**
     * Created with the no-argument Handler constructor during activity construction, so it is
     * bound to the main looper. It shows the text stored under LOCATION_DISTANT_ERR with an OK
     * button that only dismisses the dialog. showMessage uses it for messages where the user has
     * nothing to choose.
     */
    Handler handleMsgSingle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String err = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckinActivity.this);
                builder.setMessage(err);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    /**
     * Used when the fix is too far from the store. It reads the same LOCATION_DISTANT_ERR key as
     * handleMsgSingle. Answering "No" closes the activity, and the check-in is abandoned.
     */
    Handler handleMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String err = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckinActivity.this);
                builder.setMessage(err);
                // retry the check-in from the start
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Toast.makeText(CheckinActivity.this, "Thử lại", Toast.LENGTH_LONG).show();
                        // init resets the layout and runs the permission chain again, so if
                        // permissions are already granted it measures the distance again through
                        // capturePicture.
                        init();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a path of the form <external storage>/<app label>/<current millis>.jpg. It creates
     * the label directory on first use, but not the file itself.
     */
    private String getTempFileString() {

        File file = new File(Environment.getExternalStorageDirectory(), getString(getApplicationInfo().labelRes));

        if (!file.exists())
            file.mkdir();

        return new File(file, Long.toString(System.currentTimeMillis()) + ".jpg").getPath();
    }

    /**
     * sFilePath1 must not be null. An empty string leaves CurrentFile and CurrentUri null; any
     * other value points both at that path.
     */
    public void setsFilePath(String sFilePath1) {
        sFilePath = sFilePath1;
        CurrentFile = null;
        CurrentUri = null;
        if (!sFilePath1.equalsIgnoreCase("")) {
            CurrentFile = new File(sFilePath);
            CurrentUri = Uri.fromFile(CurrentFile);
        }

    }


    private void capturePicture() {
        // Each attempt overwrites currentBestLocation only when it returns normally; a throwing
        // attempt keeps the previous value. Each successful attempt also registers
        // mLocationListener again for updates.
        try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception e) {
        }
        try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception e) {
        }
        try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception e) {
        }
        try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception e) {
        }

        // Without any fix the visit can't be compared with the store, so a message is posted and
        // the activity finishes.
        try {
            if (currentBestLocation == null) {
                showMessage("Không lấy được vị trí");
                finish();
                return;
            }
            Location loc = new Location("");

            // The customer coordinates arrive as strings. A value that isn't numeric throws here,
            // the outer catch prints the trace, and no photo is taken.
            loc.setLatitude(Double.parseDouble(customer.getLat()));
            loc.setLongitude(Double.parseDouble(customer.getLng()));

            float distanceInMeters = currentBestLocation.distanceTo(loc);

            // The allowed radius grows with the fix's reported accuracy. With an accuracy of 20 m,
            // a fix counts as in range up to LOCATION_DISTANCE_STORE + 20 metres from the store;
            // one metre more sends the retry dialog instead of opening the camera.
            if (distanceInMeters > (Constants.LOCATION_DISTANCE_STORE + currentBestLocation.getAccuracy())) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("LOCATION_DISTANT_ERR", "Check vị trí " + distanceInMeters + "m, Quá " + Constants.LOCATION_DISTANCE_STORE + "m, vui lòng thử lại");
                msg.setData(bundle);
                handleMsg.sendMessage(msg);
            } else {


                if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                    // createImageFile also sets fileImageName and mCurrentPhotoPath, which the
                    // result handler and the upload tasks read later.
                    fileImage = createImageFile();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        // Platforms after KitKat get a content URI from FileProvider, whose
                        // authority string must match a provider declared for the app. Older ones
                        // receive a plain file URI.
                        imageUri = FileProvider.getUriForFile(this, "com.seldatix.dmshyperion", fileImage);
                    } else {
                        imageUri = Uri.fromFile(fileImage);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The result arrives in onActivityResult under REQUEST_TAKE_PHOTO, and the
                    // camera writes the image into fileImage through EXTRA_OUTPUT.
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                } else
                    Toast.makeText(getApplication(), "Camera không được hỗ trợ", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the text to handleMsgSingle instead of building a dialog here, so it can be called
     * from code that runs off the main thread.
     */
    private void showMessage(String mess) {
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("LOCATION_DISTANT_ERR", mess);
            msg.setData(bundle);
            handleMsgSingle.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses managedQuery, so the activity manages the cursor's lifetime. The cursor is not closed
     * here, unlike in getPath.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public static final String CUSTOMER_ID = "customer_id";
    public static final String CUSTOMER_NAME = "customer_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    /**
     * Reads the DATA column of the first row. Any failure is printed, and the method returns the
     * empty string; the cursor is closed in every case.
     */
    public String getPath(Uri uri) {
        String path = "";
        Cursor cursor = null;

        try {
            String[] projection = {MediaStore.Images.Media.DATA};

            cursor = this.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != cursor)
                cursor.close();
        }
        return path;
    }


    private static final int STORAGE_PERMISSION_CODE = 123;


    /**
     * Returns right away when read access is already granted. Otherwise it requests read access
     * with code 123, and onRequestPermissionsResult handles the answer.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * Asks for one missing permission at a time, camera first and then write-storage, both with
     * code 0. Each grant comes back through onRequestPermissionsResult, which calls this again.
     * The capture only starts when both permissions are granted and capture is true.
     */
    private void requestCameraOrCapture(boolean capture) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        else if (capture)
            capturePicture();
    }

    /**
     * Handles the storage request and the camera and write-storage requests from init (code 0).
     * Each result asks for the next missing permission; a granted code 0 may start capturePicture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE)  {
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
            requestCameraOrCapture(false);
        } else if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                requestCameraOrCapture(true);
        }
    }

    /**
     * The steps run in a fixed order. setContentView must come before the findViewById calls.
     * mLocationManager and customer must be set before requestCameraOrCapture, because
     * capturePicture may run immediately and uses both.
     */
    private void init() {


        try {
            setContentView(R.layout.mt_checkin);
            requestStoragePermission();
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            checkin_image = (ImageView) findViewById(R.id.checkin_image);
            imageView = (ImageView) findViewById(R.id.imageView);


            Intent intent = getIntent();
            // Both extras are read by key. If they are missing, the fields stay null, and the
            // later distance and upload steps throw, where their catch blocks swallow the error.
            customer = (CustomerEntities) intent.getSerializableExtra("customer_entity");
            displayEntity = (DisplayEntities) intent.getSerializableExtra("display_entity");

            requestCameraOrCapture(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The check-in button starts the image record and the visit record at the same time. When the
     * image record succeeds, UploadImageCheckinTask posts the visit only if none was started.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_main_btn_checkin: {
                displayEntity.setStatus(31);

                // fileImageName stays null until createImageFile has run, so a tap before any
                // photo sends a null file name.
                mAuthTask1 = new UploadImageCheckinTask(this, staffId, customer.getCustomerId(), displayEntity.getDisplayId(), fileImageName);
                mAuthTask1.execute((Void) null);

                // Because mAuthTask2 is set here, the image task's onPostExecute sees it as
                // non-null and doesn't post a second visit.
                mAuthTask2 = new CheckinListTask(this, staffId, customer.getCustomerId());
                mAuthTask2.execute((Void) null);
                break;
            }
            case R.id.store_main_btn_checkout:
                Intent checkoutActivity = new Intent(this, AboutUsActivity.class);
                startActivity(checkoutActivity);
                break;
            case R.id.store_main_btn_display:
                Intent displayActivity = new Intent(this, AboutUsActivity.class);
                startActivity(displayActivity);
                break;
            case R.id.store_main_btn_reward:
                Intent rewardActivity = new Intent(this, AboutUsActivity.class);
                startActivity(rewardActivity);
                break;
        }
    }


    Uri imageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {


                        double lat = 0;
                        double lng = 0;

                        if (currentBestLocation != null) {
                            lat = currentBestLocation.getLatitude();
                            lng = currentBestLocation.getLongitude();
                        }
                        // If no fix exists, the stamp uses latitude 0 and longitude 0. The same
                        // bitmap is shown in checkin_image.
                        Bitmap bitmap = FileUtil.buildImageWithText(this, imageUri, fileImage, lat, lng, null);
                        checkin_image.setImageBitmap(bitmap);

                        String source = fileImage.getAbsolutePath();

                        try {

                            String uploadId = UUID.randomUUID().toString();
                            // The file travels in the multipart field "upfile", with the generated
                            // fileImageName as the "name" parameter. The request is retried at
                            // most twice under a random upload id.
                            new MultipartUploadRequest(CheckinActivity.this, uploadId, Constants.UPLOAD_URL)
                                    .addFileToUpload(source, "upfile") //Adding file
                                    .addParameter("name", fileImageName) //Adding text parameter to the request
                                    .setNotificationConfig(new UploadNotificationConfig())
                                    .setMaxRetries(2)
                                    .startUpload(); //Starting the upload
                            // Records the image with display id 38 rather than an id from
                            // displayEntity. When this succeeds, onPostExecute starts the visit
                            // task if none exists yet.
                            mAuthTask1 = new UploadImageCheckinTask(CheckinActivity.this, staffId, customer.getCustomerId(), 38, fileImageName);
                            mAuthTask1.execute((Void) null);

                        } catch (Exception exc) {
                            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);

        }
    }


    String mCurrentPhotoPath;

    /**
     * File.createTempFile adds generated characters between the prefix and ".jpg". The file on
     * disk is therefore named differently from fileImageName, which is the name sent to the
     * server.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        fileImageName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                fileImageName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    private void renderListView() {
        DateUtils.now();
    }


    private Location currentBestLocation = null;

    /**
     * Without fine or coarse location permission, it shows a toast and returns null. Otherwise it
     * reads both cached fixes and registers mLocationListener on the provider chosen by
     * getBestProvider, with callbacks on the main looper. Only the cached fixes are returned;
     * later updates reach currentBestLocation through the listener.
     */
    private Location getLastBestLocation() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();

            return null;
        }

        String LOCATION_PROVIDER = LocationManager.GPS_PROVIDER;

        Location locationGPS = null;
        locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        Criteria criteria = new Criteria();
        LOCATION_PROVIDER = mLocationManager.getBestProvider(criteria, false);


        // Register the listener with the Location Manager to receive location updates

        mLocationManager.requestLocationUpdates(LOCATION_PROVIDER, Constants.LOCATION_REFRESH_TIME, Constants.LOCATION_REFRESH_DISTANCE, mLocationListener, Looper.getMainLooper());


        long GPSLocationTime = 0;
        if (locationGPS != null) {
            GPSLocationTime = locationGPS.getTime();

            Log.d("locationGPS", "locationGPS");
        }

        long NetLocationTime = 0;

        if (locationNet != null) {
            NetLocationTime = locationNet.getTime();
            Log.d("locationNet", "locationNet");
        }

        // prefer whichever last known fix is newer
        return 0 < GPSLocationTime - NetLocationTime ? locationGPS : locationNet;

    }

    /**
     * Two null providers count as the same provider; a null and a non-null provider count as
     * different.
     */
    private boolean isSameProvider(String provider1, String provider2) {

        if (provider1 == null) {
            return provider2 == null;
        }

        return provider1.equals(provider2);

    }

    /**
     * Location times are in milliseconds, so the "significant" window is only 10 ms either way. A
     * fix 5 ms newer with an accuracy of 30 m against 20 m has a delta of 10, which is less
     * accurate but not over 200. It is accepted only when both fixes come from the same provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {

        if (currentBestLocation == null) {
            return true;

        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > 10L;
        final boolean isSignificantlyOlder = timeDelta < -10L;

        final boolean isNewer = timeDelta > 0L;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates toward zero. A fix 0.7 m worse gives 0, counts as neither more nor
        // less accurate, and then being newer is enough to accept it.
        int accurancyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accurancyDelta > 0;
        boolean isMoreAccurate = accurancyDelta < 0;
        boolean isSignificantlyLessAccurate = accurancyDelta > 200;

        final boolean isFormSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFormSameProvider) {
            return true;
        }
        return false;
    }

    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;

        }
    }

    /**
     * Receives updates registered by getLastBestLocation on the main looper and replaces
     * currentBestLocation only when isBetterLocation accepts the new fix. onDestroy unregisters
     * it.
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
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    public LocationManager mLocationManager;

    /**
     * Posts the customer_visit message. p3 and p4 hold the current fix, or "0" when there is none;
     * p5 to p7 are fixed values; p8 and p9 both carry the same timestamp. On success it shows a
     * toast and finishes the activity.
     */
    public class CheckinListTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final long customerId;
        private final Activity parent;

        CheckinListTask(Activity parent, long staffId, long customerId) {
            this.staffId = staffId;
            this.customerId = customerId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String apiUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(apiUrl);
                // Runs on the background thread and overwrites the activity's shared
                // currentBestLocation with the newest last-known fix.
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                currentBestLocation = getLastBestLocation();
                String strLat = "0";
                String strLng = "0";
                if (currentBestLocation != null) {
                    strLat = StringUtil.toString(currentBestLocation.getLatitude());
                    strLng = StringUtil.toString(currentBestLocation.getLongitude());
                }
                String now = DateUtils.nowVN();
                String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_visit\"," +
                        "\"PARAMS\":" +
                        "[" +
                        "{" +
                        "\"p1\":\"" + staffId + "\"" +
                        ",\"p2\":\"" + customerId + "\"" +
                        ",\"p3\":\"" + strLat + "\"" +
                        ",\"p4\":\"" + strLng + "\"" +
                        ",\"p5\":\"100\"" +
                        ",\"p6\":\"1\"" +
                        ",\"p7\":\"0\"" +
                        ",\"p8\":\"" + now + "\"" +
                        ",\"p9\":\"" + now + "\"" +
                        "}" +
                        "]" +
                        "}";


                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httppost.setEntity(byteArrayEntity);

                HttpResponse response = httpclient.execute(httppost);

                InputStream inputStream = null;
                Scanner in;
                StringBuilder str = new StringBuilder();

                // The call counts as a success only on HTTP 200 with a body that Gson parses into
                // a non-null MessageResult. An empty body makes Gson return null. Any other status
                // or any exception gives false.
                if (response != null){
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        inputStream = httpEntity.getContent();
                        in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            // nextLine drops line breaks, so a multi-line body is joined into one
                            // string before parsing.
                            str.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                        Gson gson = new Gson();
                        MessageResult result = gson.fromJson(str.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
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
                Toast.makeText(parent, "Checkin thành công ", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    private CheckinListTask mAuthTask2 = null;

    /**
     * Posts the upload_image message. p3 and p6 are fixed values, p4 and p5 hold the current fix
     * or "0", and p8 holds the file name given to the constructor.
     */
    public class UploadImageCheckinTask extends AsyncTask<Void, Void, Boolean> {
        private final long staffId;
        private final long customerId;
        private final long displayId;
        private final String fileName;
        private final Activity parent;


        UploadImageCheckinTask(Activity parent, long staffId, long customerId, long displayId, String fileName) {
            this.parent = parent;
            this.staffId = staffId;
            this.customerId = customerId;
            this.displayId = displayId;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            try {
                String apiUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(apiUrl);
                currentBestLocation = getLastBestLocation();
                String strLat = "0";
                String strLng = "0";
                if (currentBestLocation != null) {
                    strLat = StringUtil.toString(currentBestLocation.getLatitude());
                    strLng = StringUtil.toString(currentBestLocation.getLongitude());
                }

                Location locEnd = new Location("");
                // Parses the customer coordinates, so customer must be non-null with numeric lat
                // and lng. Otherwise the catch block turns the failure into false.
                locEnd.setLatitude(Double.parseDouble(customer.getLat()));
                locEnd.setLongitude(Double.parseDouble(customer.getLng()));
                String now = DateUtils.nowVN();
                String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [" +
                        "{\"p1\":\"" + staffId + "\"" +
                        ",\"p2\":\"" + customerId + "\"" +
                        ",\"p3\":\"0\"" +
                        ",\"p4\":\"" + strLat + "\"" +
                        ",\"p5\":\"" + strLng + "\"" +
                        ",\"p6\":\"2\"" +
                        ",\"p7\":\"" + now + "\"" +
                        ",\"p8\":\"" + fileName + "\"" +
                        "}" +
                        "]" +
                        "}";

                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httppost.setEntity(byteArrayEntity);

                HttpResponse response = httpclient.execute(httppost);
                InputStream inputStream = null;
                Scanner in;
                StringBuilder str = new StringBuilder();

                if (response != null){
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        inputStream = httpEntity.getContent();
                        in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            str.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                        Gson gson = new Gson();
                        MessageResult result = gson.fromJson(str.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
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
            try {
                mAuthTask = null;

                if (success) {
                    // Copies the activity's current fileImage and fileImageName into the gallery,
                    // not the fileName held by this task.
                    FileUtil.copyImageAndMakeVisibleInGallery(fileImageName, fileImage, parent);
                    //---- update checkin. ----
                    if (mAuthTask2 == null) {
                        mAuthTask2 = new CheckinListTask(parent, staffId, customerId);
                        mAuthTask2.execute((Void) null);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    private UploadImageCheckinTask mAuthTask1 = null;
    File fileImage = null;


    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Initialised when the activity is constructed. The stored staff id must be a decimal number,
     * or Long.parseLong throws and the activity can't be created.
     */
    long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));

    String fileImageName = null;

    /**
     * Posts customer_by_user with only customerId as p1. On success it fills listEntities from the
     * parsed result, and that is its only effect on the activity besides clearing mAuthTask.
     */
    public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

        private final long customerId;
        private final long displayId;
        private final String cycle;

        DisplayListTask(long customerId, long displayId, String cycle) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.cycle = cycle;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String apiUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(apiUrl);

                String jsonString = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_by_user\", \"PARAMS\": [" +
                        "{\"p1\":\"" + customerId + "\"" +
                        "}" +
                        "]" +
                        "}";

                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httppost.setEntity(byteArrayEntity);

                HttpResponse response = httpclient.execute(httppost);
                InputStream inputStream = null;
                Scanner in;
                StringBuilder str = new StringBuilder();

                if (response != null){
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        inputStream = httpEntity.getContent();
                        in = new Scanner(inputStream);
                        while (in.hasNext()) {
                            str.append(in.nextLine());
                        }
                        inputStream.close();
                        in.close();
                        Gson gson = new Gson();
                        MessageResult result = gson.fromJson(str.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        listEntities = new ListDisplayEntities(result);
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
            success.booleanValue();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    private DisplayListTask mAuthTask = null;

}
