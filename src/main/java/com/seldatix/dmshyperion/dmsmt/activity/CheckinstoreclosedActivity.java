/*
 * Runs a store check-in that records a closed store. On start it gets storage, camera and write
 * permissions, then compares the device's best location fix with the customer's stored coordinates
 * and, if the device is close enough, has the camera write a photo into a new file. When the photo
 * comes back, it is passed with the coordinates to FileUtil and queued for multipart upload, and
 * an upload_image record is posted to the API. A successful post triggers a customer_visit post,
 * whose success marks the customer closed and finishes, returning the customer entity to the
 * caller. currentBestLocation is shared by the listener, capturePicture and the background tasks,
 * and createImageFile must run before onActivityResult reads fileImage, fileImageName and
 * imageUri.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The starting intent must supply the "customer_entity" and "display_entity" extras; customer is
 * dereferenced for coordinates and ids, and displayEntity for the check-in button's display id.
 */
public class CheckinstoreclosedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    public static final String CUSTOMER_NAME = "customer_name";
    public static final String CUSTOMER_ID = "customer_id";
    private String customerName;
    private long customerId;

    private CustomerEntities customer;
    private DisplayEntities displayEntity;
    private EditText display_list_distributor = null;
    private EditText display_list_customer = null;
    private EditText display_list_address = null;
    private EditText display_list_amount = null;
    private TextView header = null;
    private DisplayListTask mAuthTask = null;
    private GlobalInfo info;
    private ListView lvDisplay;
    private EditText editText;
    private ImageView checkin_image;
    private Button checkin_btn_save;
    /**
     * Filled only by DisplayListTask after a parseable customer_by_user response.
     */
    ListDisplayEntities listEntities;
    private Button buttonChoose;
    private Button buttonUpload;
    private int PICK_IMAGE_REQUEST = 1;
    private Uri filePath;
    private Bitmap bitmap;
    /**
     * Set together with fileImageName by createImageFile just before the camera starts, then read
     * by onActivityResult and by UploadImageCheckinTask.onPostExecute; fileImageName stays null
     * until a photo file has been created.
     */
    File fileImage = null;
    private UploadImageCheckinTask mAuthTask1 = null;
    String fileImageName = null;
    /**
     * Parsed when the activity object is constructed, before onCreate runs; Long.parseLong throws
     * NumberFormatException if the stored staff id is not a decimal number, so the activity cannot
     * be created.
     */
    long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
    /**
     * Once a visit task has been assigned here, UploadImageCheckinTask skips starting another;
     * nothing in this class sets it back to null.
     */
    private CheckinListTask mAuthTask2 = null;
    public static boolean isCheckin = false;
    /**
     * Has the same value as PICK_IMAGE_REQUEST; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The storage request is issued first and the camera chain second; any exception here is
        // only printed, so the activity stays open with whatever was set up before the failure.
        try {
            setContentView(R.layout.mt_checkin);
            requestStoragePermission();
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            imageView = findViewById(R.id.imageView);
            final Intent intent = getIntent();
            customer = (CustomerEntities) intent.getSerializableExtra("customer_entity");
            displayEntity = (DisplayEntities) intent.getSerializableExtra("display_entity");
            // With camera and write already granted, this captures right away; otherwise the
            // capture resumes from onRequestPermissionsResult once the code 0 grants arrive.
            requestCameraOrCapture(true);
            init();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // mLocationManager can still be null if onCreate threw before assigning it.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {

     // Reuses the launching intent as the result, so the caller gets RESULT_OK with the current
     // customer on every finish path: the location failure, the dialog's No button, and a
     // successful visit post, where isClose has been set.
     Intent intent = getIntent();
        intent.putExtra("customer_entity", customer);
        setResult(RESULT_OK, intent);
        super.finish();

    }
    // taoj file anh
    private String getTempFileString() {
        // Builds a folder on shared external storage named after the app label and returns a path
        // for a file named from the current millisecond count plus ".jpg". The mkdir result is not
        // checked, so the path is returned even if the folder could not be made.
        File file = new File(Environment.getExternalStorageDirectory(), getString(getApplicationInfo().labelRes));
        if (!file.exists()){
            file.mkdir();
        }

        return new File(file, "" + System.currentTimeMillis() + ".jpg")
                .getPath();
    }

    public static String sFilePath;
    public static File CurrentFile = null;
    public static Uri CurrentUri = null;

    public void setsFilePath(String sfilepath) {
        CurrentFile = null;
        sFilePath = sfilepath;
        CurrentUri = null;

        if (!sfilepath.equalsIgnoreCase("")) {
            CurrentFile = new File(sFilePath);
            CurrentUri = Uri.fromFile(CurrentFile);
        }
    }

    /**
     * Obtained in onCreate and reassigned by the background tasks; onDestroy uses it to unregister
     * mLocationListener, which getLastBestLocation registers on each call.
     */
    public LocationManager mLocationManager;

    private void capturePicture() {

        try {
            // Each of these four reads re-queries the last known fixes and re-registers the
            // listener. An exception in one is swallowed, so the later reads and the checks below
            // still run, and the last read that did not throw decides currentBestLocation.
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
        try
        {
            currentBestLocation = getLastBestLocation();
        }catch (Exception ex)
        {

        }
        try
        {



            // Without any fix the distance check cannot run, so a toast is shown and the activity
            // finishes, returning the customer unchanged.
            if (currentBestLocation == null) {
                Toast.makeText(getApplication(), "Không lấy được vị trí", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Non-numeric or null customer coordinates throw here; the exception is caught below
            // and only printed, so no camera starts. The check that follows allows the store
            // radius constant plus the fix's accuracy radius: with a limit of 100 m and an
            // accuracy of 30 m, a fix 120 m away passes and one 140 m away raises the error
            // dialog.
            Location location_place_temp = new Location("");
            location_place_temp.setLatitude(Double.parseDouble(customer.getLat()));
            location_place_temp.setLongitude(Double.parseDouble(customer.getLng()));


            //check vị trí
            if (currentBestLocation.distanceTo(location_place_temp) > Constants.LOCATION_DISTANCE_STORE+ currentBestLocation.getAccuracy()) {
                //show modal
                Message ms = new Message();
                // The error goes through handleMsg, which builds the dialog; the key
                // LOCATION_DISTANT_ERR must match the one handleMsg reads.
                Bundle dataBundle = new Bundle();
                dataBundle.putString("LOCATION_DISTANT_ERR", "check vị trí Quá " + Constants.LOCATION_DISTANCE_STORE + "m, vui lòng thử lại");
                ms.setData(dataBundle);
                handleMsg.sendMessage(ms);
            } else {
                // On a device without a camera only a toast is shown, and the activity stays open.
                if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent cameraIntent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //create a file to write bitmap data
                    fileImage=createImageFile();
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion > Build.VERSION_CODES.KITKAT) {
                        imageUri = FileProvider.getUriForFile(this, "com.seldatix.dmshyperion", fileImage);
                    } else {
                        imageUri = Uri.fromFile(fileImage);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The camera writes the full image to imageUri. onActivityResult works from
                    // fileImage rather than from the returned intent.
                    startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
                } else {
                    Toast.makeText(getApplication(), "Camera không được hỗ trợ", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Uri imageUri;
    /**
     * Looks up the DATA column for the Uri through managedQuery and returns the first row's value.
     * The activity manages the cursor's lifecycle. A null cursor throws, and so does an empty
     * result, because getString runs even when moveToFirst fails.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // Get the file from URI and return the physical path
    public String getPath(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //xin quyen
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * The rationale result is ignored. The permission is requested with STORAGE_PERMISSION_CODE,
     * which onRequestPermissionsResult handles.
     */
    private void requestStoragePermission() {
        //If the permission is already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //checking if the user is denied the permission previously
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Displaying a toast
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
            // A code 0 request made while this one was pending was cancelled, so it is made again.
            requestCameraOrCapture(false);
        } else if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Continues the chain after a code 0 grant. For example, once CAMERA is granted,
            // requestCameraOrCapture finds WRITE_EXTERNAL_STORAGE missing and asks for it with
            // code 0; after that grant it starts capturePicture. A denial with code 0 ends the
            // chain without a capture.
            requestCameraOrCapture(true);
        }
    }

    /**
     * Asks for the first missing of the camera and write permissions, with request code 0; with
     * both granted, capture starts the camera.
     */
    private void requestCameraOrCapture(boolean capture) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else if (capture) {
            capturePicture();
        }
    }

    /**
     * Only looks up checkin_image; a failed lookup is printed and leaves the field null.
     */
    private void init() {
        try {
            checkin_image = findViewById(R.id.checkin_image);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.store_main_btn_checkin:
                // Starts the image record and the visit post together without waiting for either.
                // Status 31 is set only on the local display entity object, and fileImageName is
                // still null if no photo file was created.
                this.displayEntity.setStatus(31);
                mAuthTask1 = new UploadImageCheckinTask(this, staffId,  customer.getCustomerId(), this.displayEntity.getDisplayId(), fileImageName);
                mAuthTask1.execute((Void) null);

                mAuthTask2= new CheckinListTask(this, staffId,  customer.getCustomerId());
                mAuthTask2.execute((Void) null);

                break;

            // The three remaining buttons each open AboutUsActivity.
            case R.id.store_main_btn_display:
                Intent t = new Intent(this, AboutUsActivity.class);
                this.startActivity(t);
                break;
            case R.id.store_main_btn_checkout:
                Intent t_out = new Intent(this, AboutUsActivity.class);
                this.startActivity(t_out);
                break;
            case R.id.store_main_btn_reward:

                Intent t_reward = new Intent(this, AboutUsActivity.class);
                this.startActivity(t_reward);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
{
    super.onActivityResult(requestCode,resultCode,data);

    // Only a successful camera result is handled. A cancelled capture leaves the empty file made
    // by createTempFile in place and the activity open.
    if (requestCode == REQUEST_TAKE_PHOTO) {
        if (resultCode == RESULT_OK) {
            try {
                // Coordinates default to 0 when no fix is held, and the same values go to FileUtil
                // together with the photo.
                double latatude=0;
                double longtitude=0;

                if(currentBestLocation!=null)
                {
                    latatude = currentBestLocation.getLatitude();
                    longtitude = currentBestLocation.getLongitude();
                }
FileUtil.buildImageWithText(this, imageUri,fileImage, latatude, longtitude,null);
// upload file
                String imgPath = fileImage.getAbsolutePath();
                try {
                    // A fresh UUID gives each upload its own id in the upload service. The file
                    // goes under the form field "upfile", with fileImageName as "name", and is
                    // retried at most twice. startUpload hands the job to the library's service
                    // and returns, so the record below is posted without waiting for the transfer.
                    final String uploadId = UUID.randomUUID().toString();
                    new MultipartUploadRequest(this, uploadId, Constants.UPLOAD_URL)
                            .addFileToUpload(imgPath, "upfile") //Adding file
                            .addParameter("name",  fileImageName) //Adding text parameter to the request
                            .setNotificationConfig(new UploadNotificationConfig())
                            .setMaxRetries(2)
                            .startUpload(); //Starting the upload
                    //gửi check hành động đã chup hình
                    mAuthTask1 = new UploadImageCheckinTask(this, staffId,  customer.getCustomerId(), 38L, fileImageName);
                    // This record uses the fixed display id 38 rather than displayEntity's id, and
                    // its success in onPostExecute starts the visit post. An exception while
                    // building the upload is shown as a toast and skips this record.
                    mAuthTask1.execute((Void) null);
                }catch (Exception exc){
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
     * Uses the app's own external pictures directory. File.createTempFile inserts random digits
     * between prefix and suffix, so the file on disk is named like JPEG_<stamp>.jpg<digits>.jpg.
     * fileImageName, which is what the server receives, keeps only the prefix part.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        fileImageName = imageFileName;
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

 private void renderListView() {
    DateUtils.now();
 }

/**
 * Written on the main thread by the listener and capturePicture, and on worker threads by the two
 * check-in tasks; it holds whichever fix was stored last.
 */
private Location currentBestLocation = null;

/**
 * Returns null, after a toast, when neither fine nor coarse location is granted. Otherwise it
 * reads the last known GPS and network fixes, registers mLocationListener for the best provider
 * (getBestProvider with false may pick a disabled one), and returns the more recent fix. Updates
 * are delivered on the main looper even when this is called from a worker thread.
 */
private Location getLastBestLocation() {

    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();

        return null;
    }
    Location net_loc = null, gps_loc = null, finalLoc = null;
    gps_loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    net_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);



    String provider = mLocationManager.getBestProvider(new Criteria(), false);
    mLocationManager.requestLocationUpdates(provider, Constants.LOCATION_REFRESH_TIME, Constants.LOCATION_REFRESH_DISTANCE, mLocationListener, Looper.getMainLooper());

    // A missing fix counts as time 0. For example, GPS at time 5000 and network at 3000 gives 2000
    // > 0, so GPS wins. Equal times, or no GPS fix at all, fall to the network fix, which may
    // itself be null.
    long GPSLocationTime = 0;
    if (null != gps_loc) {
        GPSLocationTime = gps_loc.getTime();
    }

    long NetLocationTime = 0;

    if (null != net_loc) {
        NetLocationTime = net_loc.getTime();
    }

    // prefer the more recent of the GPS and network fixes
    if (0 < GPSLocationTime - NetLocationTime) {
        finalLoc = gps_loc;
    } else {
        finalLoc = net_loc;
    }

    return finalLoc;
}

/**
 * Null-safe equality: two nulls count as the same provider, while a single null does not.
 */
private boolean isSameProvider(String provider1, String provider2) {
    if (provider1 == null) {
        return provider2 == null;
    }
    return provider1.equals(provider2);
}

/**
 * Decides in order: no old fix, then time difference, then accuracy, then whether both fixes come
 * from the same provider.
 */
protected boolean isBetterLocation(Location location, Location oldLocation) {
    if (oldLocation == null) {
        // A new location is always better than no location
        return true;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - oldLocation.getTime();
    // Location times are in milliseconds, so "significantly" here means more than 10 ms apart: a
    // fix 11 ms newer wins outright, and one 11 ms older loses outright.
    boolean isSignificantlyNewer = timeDelta > 10L;
    boolean isSignificantlyOlder = timeDelta < -10L;
    boolean isNewer = timeDelta > 0;


    if (isSignificantlyNewer) {
        // The new fix is significantly newer, use it
        return true;
    } else if (isSignificantlyOlder) {
        // The new fix is significantly older, it must be worse
        return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() - oldLocation.getAccuracy());
    // Accuracy is a radius, so a larger value is worse, and the cast to int truncates, so a 0.5 m
    // difference counts as equal. For example, a fix 5 ms newer with 50 m worse accuracy is
    // accepted only from the same provider; with 250 m worse accuracy it exceeds the 200 m limit
    // and is rejected.
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = isSameProvider(location.getProvider(), oldLocation.getProvider());

    // Determine location quality using a combination of timeliness and accuracy
    if (isMoreAccurate) {
        return true;
    } else if (isNewer && !isLessAccurate) {
        return true;
    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
        return true;
    }
    return false;
}

/**
 * Replaces currentBestLocation only when isBetterLocation accepts the new fix.
 */
void makeUseOfNewLocation(Location location) {
    if (isBetterLocation(location, currentBestLocation)) {
        currentBestLocation = location;
    }
}

/**
 * Registered by getLastBestLocation and removed in onDestroy; every incoming fix passes through
 * makeUseOfNewLocation.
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
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
};

/**
 * Created with the no-argument Handler constructor while the activity object is built, so it is
 * bound to the main thread's looper and can show the dialog that capturePicture requests.
 */
Handler handleMsg = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);

        Bundle datBundle = msg.getData();
        if (datBundle != null) {
            String err = datBundle.getString("LOCATION_DISTANT_ERR");

            //bật hộp thoại check
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckinstoreclosedActivity.this);
            // "yes" only shows a toast and lets the dialog close, leaving the activity open with
            // no new capture started; "No" finishes, returning the customer through finish().
            builder.setMessage(err);
            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                Toast.makeText(CheckinstoreclosedActivity.this, "Thử lại", Toast.LENGTH_LONG).show();
                return;
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                finish();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
};



/**
 * Posts a customer_by_user query with the customer id and, on a parseable response, replaces the
 * outer listEntities. Both completion callbacks clear mAuthTask.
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
                //http.post
                String link = ServerPath.API_URL;
                DefaultHttpClient client = new DefaultHttpClient();

                HttpPost postRequest = new HttpPost(link);

                // Each task's request is a JSON envelope that names a server procedure in MESSAGE
                // and passes positional values p1, p2 and so on in PARAMS, built by string
                // concatenation.
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_by_user\", \"PARAMS\": [{\"p1\":\"" + this.customerId + "\"}]}";

                HttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutMs = APIUtils.TIMEOUT_TIME;

                // The read timeout and the connect timeout both use APIUtils.TIMEOUT_TIME, and the
                // client is then rebuilt with these parameters, replacing the one created above.
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutMs);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMs);

                client = new DefaultHttpClient(httpParameters);

                ByteArrayEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                postRequest.setEntity(entity);

                HttpResponse response = client.execute(postRequest);

                StringBuilder responseString = new StringBuilder();

                // Only HTTP 200 is read; any other status, a thrown IOException or a timeout falls
                // through to return false.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);

                    // nextLine drops line breaks, so a multi-line body is joined into one string
                    // before Gson parses it.
                    while (scanner.hasNext()) {
                        String str = scanner.nextLine();
                        responseString.append(str);
                    }

                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which counts as failure; a body that is
                    // not valid JSON throws and is caught below.
                    MessageResult msg = gson.fromJson(responseString.toString(), MessageResult.class);

                    if (null == msg) {
                        return false;
                    }
                     listEntities = new ListDisplayEntities(msg);

                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Posts the upload_image record; on success it copies the photo into the gallery and may start
     * the visit post.
     */
    public class UploadImageCheckinTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final long customerId;
        private final long displayId;
        private final String fileName;

        private final Activity parent;

        UploadImageCheckinTask(Activity parant, long staffId, long customerId, long displayId, String fileName) {
            this.parent = parant;
            this.staffId = staffId;
            this.customerId = customerId;
            this.displayId = displayId;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                //http.post
                String link = ServerPath.API_URL;
                DefaultHttpClient client = new DefaultHttpClient();

                HttpPost postRequest = new HttpPost(link);

                // GPS Location
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Refreshes the location on the worker thread, overwriting the shared
                // currentBestLocation, with null when location permission is missing.
                currentBestLocation = getLastBestLocation();



                String lat = "0", lng = "0";
                if (currentBestLocation != null) {

                    lat = StringUtil.toString(currentBestLocation.getLatitude());
                    lng = StringUtil.toString(currentBestLocation.getLongitude());
                }

                // p1 is the staff id, p2 the customer, p3 the display, p4 and p5 the latitude and
                // longitude ("0" without a fix), p6 a fixed "0", p7 DateUtils.nowVN() and p8 the
                // file name; a null fileName is concatenated as the text "null".
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + this.staffId + "\",\"p2\":\"" + this.customerId + "\",\"p3\":\"" + this.displayId + "\",\"p4\":\"" + lat + "\",\"p5\":\"" + lng + "\",\"p6\":\"0\",\"p7\":\"" + DateUtils.nowVN()  +"\",\"p8\":\"" + this.fileName +"\"}]}";

                HttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutMs = APIUtils.TIMEOUT_TIME;

                HttpConnectionParams.setSoTimeout(httpParameters, timeoutMs);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMs);

                client = new DefaultHttpClient(httpParameters);

                ByteArrayEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                postRequest.setEntity(entity);

                HttpResponse response = client.execute(postRequest);

                StringBuilder responseString = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);

                    while (scanner.hasNext()) {
                        String str = scanner.nextLine();
                        responseString.append(str);
                    }

                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(responseString.toString(), MessageResult.class);


                    // Success means HTTP 200 and a non-null parsed MessageResult; the result's
                    // contents are not inspected.
                    if (null == msg) {
                        return false;
                    }

                    return true;

                } 

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                mAuthTask = null;
                if (success) {
                    // On success the photo is copied into the gallery, and then the visit is
                    // posted unless it has already been sent.
                    FileUtil.copyImageAndMakeVisibleInGallery(fileImageName, fileImage, parent);
//gọi lại check
                    if (mAuthTask2 == null) {
                        // This task's own staffId and customerId are passed on, so the visit is
                        // posted for the same staff member and customer as the image record.
                        mAuthTask2 = new CheckinListTask(parent, staffId, customerId);
                        mAuthTask2.execute((Void) null);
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
     * Posts the customer_visit record and, on success, marks the customer closed and finishes the
     * activity.
     */
    public class CheckinListTask extends AsyncTask<Void, Void, Boolean> {
        private final long staffId;
        private final long customerId;
        private final Activity parent;

        CheckinListTask(Activity parant, long staffId, long customerId) {
            this.parent = parant;
            this.staffId = staffId;
            this.customerId = customerId;

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                //http.post
                String link = ServerPath.API_URL;
                DefaultHttpClient client = new DefaultHttpClient();

                HttpPost postRequest = new HttpPost(link);

                // GPS Location

                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Does the same fresh location read as UploadImageCheckinTask, which also
                // overwrites the shared field.
                currentBestLocation = getLastBestLocation();

                String lat = "0", lng = "0";
                if (currentBestLocation != null) {

                    lat = StringUtil.toString(currentBestLocation.getLatitude());
                    lng = StringUtil.toString(currentBestLocation.getLongitude());
                }

                // One timestamp is taken and sent as both p8 and p9, so the two values are always
                // identical.
                String now = DateUtils.nowVN();
                // p3 and p4 carry the coordinates, or "0" without a fix; p5, p6 and p7 are fixed
                // values sent with every visit.
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_visit\",\"PARAMS\":[{\"p1\":\"" + this.staffId + "\",\"p2\":\"" + this.customerId + "\",\"p3\":\"" + lat + "\",\"p4\":\"" + lng + "\",\"p5\":\"100\",\"p6\":\"1\",\"p7\":\"2\",\"p8\":\"" + now + "\",\"p9\":\"" + now + "\"}]}";

                HttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutMs = APIUtils.TIMEOUT_TIME;

                HttpConnectionParams.setSoTimeout(httpParameters, timeoutMs);
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMs);


                client = new DefaultHttpClient(httpParameters);
                ByteArrayEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                postRequest.setEntity(entity);

                HttpResponse response = client.execute(postRequest);

                StringBuilder responseString = new StringBuilder();

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);

                    while (scanner.hasNext()) {
                        String str = scanner.nextLine();
                        responseString.append(str);
                    }

                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult msg = gson.fromJson(responseString.toString(), MessageResult.class);


                    if (null == msg) {
                        return false;
                    }

                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // Only success closes the screen: it shows a toast, sets isClose on the shared
            // customer object, and finish() then returns that object to the caller. On failure the
            // activity stays open and no message is shown.
            if (success) {
                Toast.makeText(parent, "Store đóng cửa", Toast.LENGTH_SHORT).show();
                if (customer != null) {
                    customer.isClose=true;
                }
                finish();
            }

        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

}
