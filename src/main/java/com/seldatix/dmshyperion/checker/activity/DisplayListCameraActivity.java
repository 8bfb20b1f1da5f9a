/*
 * Runs one display check at a customer: it takes a configured number of photos, uploads each one,
 * and lets the checker mark the display as passed or failed. On start, init reads the display, its
 * list position and the customer from the launching intent. capturePicture then requires a
 * location fix within a set distance of the customer before it opens the camera. onActivityResult
 * passes the photo to FileUtil, queues it with the upload service and runs UploadImageTask, whose
 * result raises imageIndex and shows the next-photo button, while the upload callbacks load the
 * server's image into the view. The pass and fail buttons lead through a confirm dialog to
 * UpdateDisplayStatusTask, and finish returns the display entity and its position to the caller,
 * with currentBestLocation shared by the distance check, the photo and the metadata post.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListUrlEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.Constants;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.FileUtil;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadServiceSingleBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Serves as the click listener for the three buttons and as the status delegate for the multipart
 * upload started in onActivityResult.
 */
public class DisplayListCameraActivity extends BaseActivity implements View.OnClickListener, UploadStatusDelegate {
    public static final String CUSTOMER_NAME = "customer_name";
    public static final String CUSTOMER_ID = "customer_id";
    /**
     * Customer whose stored latitude and longitude, held as strings, set the reference point for
     * the distance check; it is also passed on to the reward screen after a pass.
     */
    private CustomerByUserEntities customer;
    /**
     * Display being checked, read from the intent extra display_entity; its status and confirmed
     * flag change here, and it is sent back to the caller in finish.
     */
    private DisplayEntities displayEntity;
    /**
     * Position of the display in the caller's list, echoed back in the result; -1 when the intent
     * has no such extra.
     */
    private int entityPosition;
    private TextView header = null;
    private TextView display_camera_image_text = null;
    private EditText display_camera_reason = null;
    private Button display_camera_btn_next = null;
    private Button display_camera_btn_success = null;
    private Button display_camera_btn_fail = null;
    private ImageView display_camera_image = null;
    /**
     * Reports events only for the upload whose id is set in onActivityResult and forwards them to
     * this activity's UploadStatusDelegate methods; it is registered only between onResume and
     * onPause.
     */
    private UploadServiceSingleBroadcastReceiver uploadReceiver;
    /**
     * Reply from the last successful UploadImageTask; it is written on a background thread and
     * read on the main thread by the upload callbacks, and volatile makes that write visible
     * across threads.
     */
    volatile ListUrlEntities listUrlEntities;

    private GlobalInfo info;
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * 1-based number of the photo to take next; UploadImageTask raises it after each successful
     * metadata post.
     */
    private int imageIndex = 1;
    /**
     * Number of photos per display, read once when the activity object is created.
     */
    private int maxImageIndex = GlobalInfo.getImageCountAfterLogin(GlobalInfo.getContext());
    private Uri imageUri;

    private long customerId;
    File fileImage = null;
    String fileImageName = null;
    ListDisplayEntities listEntities;
    /**
     * Parsed when the activity object is created; a stored staff id that is not a number makes
     * Long.parseLong throw, and the activity cannot be built.
     */
    long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));

    private UploadImageTask mAuthTask = null;
    public static boolean isCheckin = false;
    private String customerName;
    private UpdateDisplayStatusTask mUpdateDisplayStatusTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before init so that the receiver exists when onResume registers it.
        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
        setContentView(R.layout.checker_display_camera);

        // init also starts the first capture, so the camera opens as soon as the screen is
        // created.
        init();
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {

    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // Even on a failed upload, the view shows the first URL from the last server reply, if
        // there is one; the alert icon appears when that URL cannot be loaded, and both caches are
        // skipped so a file replaced under the same URL is fetched again.
        if (this.listUrlEntities != null && this.listUrlEntities.getData().size() > 0) {
            Picasso.get().load(this.listUrlEntities.getData().get(0).getFullUrl())
                    .error(R.drawable.alert_icon)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(display_camera_image);
        }


    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // The image shown comes from listUrlEntities, which UploadImageTask sets from its server
        // reply; while that is still null or empty, the fallback image and a failure toast appear
        // instead, even though the file upload itself completed.
        if (listUrlEntities != null && listUrlEntities.getData().size() > 0) {
            Picasso.get().load(this.listUrlEntities.getData().get(0).getFullUrl())
                    .error(R.drawable.alert_icon)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(display_camera_image);
            Toast.makeText(this, "Lưu hình chụp "+imageIndex+" thành công ", Toast.LENGTH_LONG).show();
        } else {
            Picasso.get().load("http://images.example:8580/webresources/ios/xzcxzcsdasre.jpg")
                    .error(R.drawable.alert_icon)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(display_camera_image);

            Toast.makeText(this, "Chụp hình chưa thành công. Bạn hãy kiểm tra lại theo hướng dẫn chụp hình trưng bày và thử lại.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }

    /**
     * Khởi tạo dữ liệu ban đầu
     *
     */
    private void init() {
        // init can run again from the retry button of the distance dialog; it then rebinds the
        // same views and listeners, reads the intent again and starts a new capture.
        try {
            this.display_camera_image_text = (TextView) this.findViewById(R.id.display_camera_image_text);
            this.display_camera_reason = (EditText) this.findViewById(R.id.display_camera_reason);
            this.display_camera_btn_next = (Button) this.findViewById(R.id.display_camera_btn_next);
            this.display_camera_image = (ImageView)this.findViewById(R.id.display_camera_image);

            this.display_camera_btn_next.setOnClickListener(this);

            this.display_camera_btn_success = (Button) this.findViewById(R.id.display_camera_btn_success);
            this.display_camera_btn_fail = (Button) this.findViewById(R.id.display_camera_btn_fail);
            this.display_camera_btn_success.setOnClickListener(this);
            this.display_camera_btn_fail.setOnClickListener(this);

            // Must be set before capturePicture, because getLastBestLocation reads it.
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Intent intent =  getIntent();
            this.displayEntity = (DisplayEntities) intent.getSerializableExtra("display_entity");
            this.entityPosition = intent.getIntExtra("display_entity_position", -1);
            this.customer = (CustomerByUserEntities) intent.getSerializableExtra("customer_entity");


            // Cập nhật UI
            if (this.displayEntity != null) {
                // For a display named X with imageIndex 1, the label reads "X Hình 1".
                this.display_camera_image_text.setText(displayEntity.getDisplay() + " Hình " + this.imageIndex);
            }

            capturePicture();
        } catch (Exception e) {
            // Any failure here is logged through BaseActivity, and the screen stays open without
            // starting the camera.
            this.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));

            e.printStackTrace();
        }
    }

    /**
     * Best fix known so far; getLastBestLocation, the location listener and makeUseOfNewLocation
     * set it, and it stays null until one of them finds a fix.
     */
    private Location currentBestLocation = null;
    private void capturePicture() {
        // Each attempt reads the last known fixes again, and a later result overwrites an earlier
        // one, so the last attempt decides; a thrown exception only skips that attempt.
        try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception ex) {

        } try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception ex) {

        } try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception ex) {

        } try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception ex) {

        }
        try {
            // With no fix at all, the user is told, and the activity closes and returns the
            // unchanged entity through finish.
            if (this.currentBestLocation == null)
            {

                this.showMessage("Không lấy được vị trí");
                this.finish();
                return ;
            }
            // This Location only carries the customer's coordinates for distanceTo; a lat or lng
            // that is not a number throws, and the catch below logs it.
            Location lo = new Location("");
            lo.setLatitude(Double.parseDouble(this.customer.getLat()));
            lo.setLongitude(Double.parseDouble(this.customer.getLng()));
            float distance = this.currentBestLocation.distanceTo(lo);
            // The allowed radius grows with the fix's reported accuracy: if the limit were 100 m
            // and the accuracy 20 m, a fix 130 m away is rejected and one 110 m away passes.
            if ((distance > Constants.LOCATION_DISTANCE_STORE + this.currentBestLocation.getAccuracy()))
            {
                Message msg = new Message();

                // Tạo bundle và truyền dữ liệu vào bundle
                Bundle bundle = new Bundle();
                bundle.putString("LOCATION_DISTANT_ERR", "Check vị trí "+distance+"m, Quá "+Constants.LOCATION_DISTANCE_STORE+"m, vui lòng thử lại");

                // Đặt bundle vào message
                msg.setData(bundle);
                // handleMsg offers a retry that reruns init, or closes the activity.
                handleMsg.sendMessage(msg);
            }
            else
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ) {

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                this.fileImageName = this.displayEntity.getCustomerId() + "_" + this.displayEntity.getDisplayId() + "_" + timeStamp + ".jpg";
                // createImageFile sets fileImageName again in the same format, so its value is the
                // one used later for the upload and the gallery copy; the method returns null
                // after logging if the file cannot be made.
                fileImage = createImageFile();
                // Above KitKat the camera app gets a content URI from the FileProvider under this
                // authority; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                {
                    imageUri = FileProvider.getUriForFile(this, "com.seldatix.dmshyperion", fileImage);
                }
                else
                {
                    imageUri = Uri.fromFile(fileImage);
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                //cap intent voi uri tren
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The camera writes the full-size photo to imageUri, and the result arrives in
                // onActivityResult under REQUEST_TAKE_PHOTO.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
            else
            {
                Toast.makeText(getApplication(), "Camera không được hỗ trợ", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            this.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));

            e.printStackTrace();
        }
    }

    private File createImageFile() {
        File imagePath = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            this.fileImageName = this.displayEntity.getCustomerId() + "_" + this.displayEntity.getDisplayId() + "_" + timeStamp + ".jpg";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // File.createTempFile puts generated characters between this prefix and the suffix,
            // which keeps each file name unique in the app's external Pictures directory.
            imagePath = File.createTempFile(
                    fileImageName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (Exception ex) {
            this.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
        }
        return imagePath;
    }

    @Override
    public void onClick(View v) {
        // Pass and fail only open a confirmation dialog; the status changes only if the user
        // accepts it.
        switch (v.getId()) {
            case R.id.display_camera_btn_success: {
                this.showMessageConfirm( DisplayEntities.STATUS_DISPLAY_PASS,"Bạn có chắc chắn muốn chấm đạt trưng bày?");
            }
            break;

            case R.id.display_camera_btn_fail: {
                this.showMessageConfirm( DisplayEntities.STATUS_DISPLAY_FAIL, "Bạn có chắc chắn muốn chấm không đạt trưng bày?");
            }
            break;
            case R.id.display_camera_btn_next: {
                // UploadImageTask has already raised imageIndex, so this names the photo about to
                // be taken.
                this.display_camera_image_text.setText( "Hình "+this.imageIndex);
                // The button stays hidden until the next successful metadata post shows it again,
                // so one press starts one capture.
                this.display_camera_btn_next.setVisibility(View.GONE);
                // Example with three photos: after the second success imageIndex is 3 and a
                // capture starts; after the third success, UploadImageTask has already finished
                // the activity.
                if (imageIndex <= this.maxImageIndex)
                {
                    this.capturePicture();
                }
            }
        }
    }

    /**
     * Phương thức cập nhật status của trưng bày
     *
     * @param status Trạng thái sau cập nhật
     */
    private void confirmDisplay(int status) {
        try {
            String reason = this.display_camera_reason.getText() != null ? display_camera_reason.getText().toString() : "";
            // A fail needs a reason that is not blank, so a reason of only spaces is refused; a
            // pass goes through with any reason, including an empty one.
            if (status == DisplayEntities.STATUS_DISPLAY_FAIL && reason != null && reason.trim().length() == 0)
            {
                this.showMessage("Chưa nhập lý do không đạt!");
                return;
            }
            // The entity is marked before the server call, so finish returns it as confirmed with
            // the new status whatever UpdateDisplayStatusTask reports.
            displayEntity.setDisplayConfirmed(true);
            displayEntity.setStatus(status);
            this.mUpdateDisplayStatusTask = new UpdateDisplayStatusTask(this, this.staffId, this.displayEntity.getCustomerId(), this.displayEntity.getDisplayId(), this.displayEntity.getDisplayLevelId(), status, reason);
            this.mUpdateDisplayStatusTask.execute((Void) null);
        } catch (Exception e) {
            this.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));

            e.printStackTrace();
        }

    }

    /**
     * Shows the text stored under LOCATION_DISTANT_ERR, the key every message in this class uses,
     * in a yes/no dialog; yes submits a pass, and no only closes the dialog.
     */
    Handler handleMsgConfirmPass = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //cap nhat data trong day
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String name = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListCameraActivity.this);
                builder.setMessage(name);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        confirmDisplay(DisplayEntities.STATUS_DISPLAY_PASS);
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Same dialog as handleMsgConfirmPass, but yes submits a fail, which confirmDisplay refuses
     * while the reason field is blank.
     */
    Handler handleMsgConfirmFail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //cap nhat data trong day
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String name = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListCameraActivity.this);
                builder.setMessage(name);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        confirmDisplay(DisplayEntities.STATUS_DISPLAY_FAIL);
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Shows the message with a single OK button that only closes the dialog.
     */
    Handler handleMsgSingle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //cap nhat data trong day
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String name = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListCameraActivity.this);
                builder.setMessage(name);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Dialog for the distance check: yes shows a retry toast and reruns init, which reads the
     * location again and may open the camera; no closes the activity through finish.
     */
    Handler handleMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //cap nhat data trong day
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String name = bundle.getString("LOCATION_DISTANT_ERR");
                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayListCameraActivity.this);
                builder.setMessage(name);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Toast.makeText(DisplayListCameraActivity.this, "Thử lại", Toast.LENGTH_LONG).show();
                        init();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Puts the text in a Message and posts it to the handler for the requested status; any status
     * other than pass goes to the fail dialog.
     */
    private void showMessageConfirm(int status, String message)
    {
        try {
            Message msg = new Message();

            // Tạo bundle và truyền dữ liệu vào bundle
            Bundle bundle = new Bundle();
            bundle.putString("LOCATION_DISTANT_ERR", message);
            // Đặt bundle vào message
            msg.setData(bundle);
            if (DisplayEntities.STATUS_DISPLAY_PASS == status)
            {
                handleMsgConfirmPass.sendMessage(msg);
            }
            else{
                handleMsgConfirmFail.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the text to handleMsgSingle, so the dialog appears after the current call returns
     * rather than during it.
     */
    private void showMessage(String message)
    {
        try {
            Message msg = new Message();

            // Tạo bundle và truyền dữ liệu vào bundle
            Bundle bundle = new Bundle();
            bundle.putString("LOCATION_DISTANT_ERR", message);
            // Đặt bundle vào message
            msg.setData(bundle);
            handleMsgSingle.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void finish() {
        // Reuses the launching intent as the result, so the caller receives the display entity,
        // with any status or confirmed flag set here, and its list position under RESULT_OK.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("display_entity", displayEntity);
        returnIntent.putExtra("display_entity_position", entityPosition);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is visible; upload events that arrive while paused do
        // not reach the delegate methods.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the updates registered by getLastBestLocation, so the listener no longer receives
        // fixes for this activity.
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code is ignored; a new photo then starts only
        // through the next-photo button, if it is shown.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                // Without a fix, the photo and the coordinates passed along are 0,0.
                double lat=0;
                double lng=0;
                if (this.currentBestLocation != null)
                {
                    lat = this.currentBestLocation.getLatitude();
                    lng = this.currentBestLocation.getLongitude();
                }
                // Passes the photo file, its URI, the coordinates and the display to FileUtil
                // before the file is queued for upload.
                FileUtil.buildImageWithText(this, this.imageUri,  this.fileImage, lat, lng, this.displayEntity );
                String uploadPath = this.fileImage.getAbsolutePath();
                // The random id ties this upload to uploadReceiver, which then reports only this
                // upload's events.
                final String uploadId = UUID.randomUUID().toString();
                uploadReceiver.setUploadID(uploadId);

                MultipartUploadRequest mipart = new MultipartUploadRequest(this, uploadId, "http://upload.example:8680/thsams/web/index.php?r=api%2Fuploadimagefilechecker");
                // The file goes in the part named upfile, with fileImageName as the name field;
                // the service retries up to two times and deletes the local file after a
                // successful upload.
                mipart.addFileToUpload(uploadPath, "upfile")
                        .addParameter("name", this.fileImageName)
                        .setNotificationConfig(new UploadNotificationConfig())
                        .setMaxRetries(2)
                        .setAutoDeleteFilesAfterSuccessfulUpload(true)
                        .startUpload();

                // Posts the photo's metadata apart from the file upload; the two run at the same
                // time, and the screen moves on when this task succeeds.
                this.mAuthTask = new UploadImageTask(this,
                        this.staffId,
                        this.displayEntity.getCustomerId(),
                        this.displayEntity.getDisplayLevelId(),
                        this.fileImageName
                );
                this.mAuthTask.execute((Void) null);

                FileUtil.copyImageAndMakeVisibleInGallery(this.fileImageName, this.fileImage, this);

            } catch (Exception ex) {
                this.logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
                ex.printStackTrace();
            }
        }
    }


    /**
     * Posts one JSON message describing the photo to the API and, on a reply that parses, stores
     * it in listUrlEntities; onPostExecute then moves on to the next photo or ends the screen.
     */
    public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final long customerId;
        private final long displayId;
        private final String fileName;
        private final Activity parent;
        UploadImageTask(Activity parent, long staffId, long customerId, long displayId, String fileName) {
            this.parent = parent;
            this.staffId = staffId;
            this.customerId = customerId;
            this.displayId = displayId;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request and refreshes currentBestLocation with
            // the newest fix that isBetterLocation accepts.
            Location latest = getLastBestLocation();
            if (latest != null) DisplayListCameraActivity.this.makeUseOfNewLocation(latest);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://api.example:4580//webresources/ios");
                // Coordinates are sent as strings, with 0 when no fix is known.
                String lat="0";
                String lng="0";
                if (DisplayListCameraActivity.this.currentBestLocation != null)
                {
                    lat = StringUtil.toString(Double.valueOf(DisplayListCameraActivity.this.currentBestLocation.getLatitude()));
                    lng = StringUtil.toString(Double.valueOf(DisplayListCameraActivity.this.currentBestLocation.getLongitude()));
                }
                // Values are placed straight into the JSON text; p6 is the fixed value 4, and p7
                // is the current time from DateUtils.nowVN.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + this.staffId
                        + "\",\"p2\":\"" + this.customerId + "\",\"p3\":\"" + this.displayId + "\",\"p4\":\"" + lat
                        + "\",\"p5\":\"" + lng + "\",\"p6\":\"4\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\""
                        + this.fileName + "\"}]}";
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));
                httppost.setEntity(se);
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    // Only a 200 reply is read; any other status, a null response or an exception
                    // yields false.
                    if (statusCode == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner sc = new Scanner(content);
                        // Lines are joined without separators, and Gson then parses the whole
                        // text.
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }
                        content.close();
                        sc.close();
                        Gson gson = new Gson();
                        MessageResult message = gson.fromJson(builder.toString(), MessageResult.class);
                        // Gson returns null for an empty body, so an empty reply counts as a
                        // failure.
                        if (message == null) {
                            return false;
                        }
                        // Written from the background thread; the upload callbacks read it on the
                        // main thread.
                        DisplayListCameraActivity.this.listUrlEntities = new ListUrlEntities(message);
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                ((BaseActivity)this.parent).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            try
            {
                DisplayListCameraActivity.this.mAuthTask = null;
                if (success)
                {
                    DisplayListCameraActivity.this.display_camera_btn_next.setVisibility(View.VISIBLE);
                    // The label still uses the old index and so names the photo just accepted; the
                    // index is raised right after.
                    DisplayListCameraActivity.this.display_camera_image_text.setText( DisplayListCameraActivity.this.displayEntity.getDisplay() +" Hình "+ DisplayListCameraActivity.this.imageIndex);

                    DisplayListCameraActivity.this.imageIndex++;
                    // Example with maxImageIndex 3: the third success raises imageIndex to 4, the
                    // display is marked as done with photos, and finish returns it to the caller.
                    if (DisplayListCameraActivity.this.imageIndex > DisplayListCameraActivity.this.maxImageIndex)
                    {
                        DisplayListCameraActivity.this.displayEntity.setStatus(DisplayEntities.STATUS_DISPLAY_DONE_CAMERA);
                        this.parent.finish();
                    }
                }

            }
            catch (Exception e)
            {
                ((BaseActivity)this.parent).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));

                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            DisplayListCameraActivity.this.mAuthTask = null;
        }
    }

    /**
     * Posts the pass or fail decision with the reason and, on success, closes this screen, opening
     * the reward screen first after a pass.
     */
    public class UpdateDisplayStatusTask extends AsyncTask<Void, Void, Boolean> {

        private final long staffId;
        private final long customerId;
        private final long displayId;
        private final long displayLevelId;
        private final int status;
        private final String reason;
        private final Activity parent;
        UpdateDisplayStatusTask(Activity parent, long staffId, long customerId, long displayId, long displayLevelId, int status, String reason) {
            this.customerId = customerId;
            this.displayId = displayId;
            this.staffId = staffId;
            this.displayLevelId = displayLevelId;
            this.status = status;
            this.parent = parent;
            this.reason = reason;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://api.example:4580//webresources/ios");

                // The reason is typed by the user, so it is written as an escaped JSON string
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_update_status\", \"PARAMS\": [{\"p1\":\""
                        + this.staffId + "\",\"p2\":\"" + this.customerId + "\",\"p3\":\"" + this.displayId + "\",\"p4\":\""
                        + this.displayLevelId + "\",\"p5\":\"" + this.status + "\",\"p6\":" + new Gson().toJson(this.reason) + "}]}";
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));
                httppost.setEntity(se);
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null)
                {
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    if (statusCode == 200)
                    {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner sc = new Scanner(content);
                        while(sc.hasNext())
                        {
                            builder.append(sc.nextLine());
                        }
                        content.close();
                        sc.close();
                        Gson gson = new Gson();
                        MessageResult message = gson.fromJson(builder.toString(), MessageResult.class);
                        // Any reply that parses counts as success; its content is not checked.
                        if (message == null) return false;
                        return true;
                    }
                }
                return false;
            }
            catch (Exception e)
            {
                ((BaseActivity)this.parent).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            try
            {
                // On failure nothing is shown, and the screen stays open with the entity already
                // marked in confirmDisplay.
                if (success)
                {
                    if (DisplayEntities.STATUS_DISPLAY_PASS == this.status)
                    {
                        // The reward screen receives the entity, customer and position that this
                        // screen received, with the status now set.
                        Intent intent = new Intent(this.parent , RewardGiftActivity.class);
                        intent.putExtra("display_entity", DisplayListCameraActivity.this.displayEntity);
                        intent.putExtra("customer_entity", DisplayListCameraActivity.this.customer);
                        intent.putExtra("display_entity_position", DisplayListCameraActivity.this.entityPosition);

                        this.parent.startActivity(intent);
                    }
                    // finish sets the result that the caller reads.
                    DisplayListCameraActivity.this.finish();
                    this.parent.finish();
                }

            }
            catch (Exception e)
            {
                ((BaseActivity)this.parent).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    private void renderListView() {
        String now = DateUtils.now();

    }
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//If the storage permission has been granted
            //...then do nothing...
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            //If the user has denied the permission previously your code will come to this block
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * Handles only the storage request code and checks only the first grant result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        //Checking the request code of our request
        if(requestCode == STORAGE_PERMISSION_CODE){
            //If permission is granted
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //Displaying a toast
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(this,"Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
    public LocationManager mLocationManager;
    /**
     * Registered in getLastBestLocation; each fix goes through makeUseOfNewLocation, which keeps
     * it only when isBetterLocation prefers it over currentBestLocation.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
                DisplayListCameraActivity.this.makeUseOfNewLocation(location);
            if (DisplayListCameraActivity.this.currentBestLocation == null) { // for compare location
                DisplayListCameraActivity.this.currentBestLocation = location;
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

    /**
     * Returns the newer of the last known GPS and network fixes and also registers the listener
     * for updates from the best provider chosen with default criteria, whether that provider is
     * enabled or not.
     */
    private Location getLastBestLocation() {
        Location locationGPS = null;
        Location locationNet = null;
        long GPSLocationTime = 0;
        try
        {
            // Needs either fine or coarse location permission; with neither granted, it shows a
            // toast and returns null, which capturePicture treats as no fix.
            if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
            {
                Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
                return null;
            }
            locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            String provider = mLocationManager.getBestProvider(new Criteria(), false);
            // Called on every lookup; Android replaces an earlier registration of the same
            // listener rather than adding a second one.
            mLocationManager.requestLocationUpdates(provider, Constants.LOCATION_REFRESH_TIME, Constants.LOCATION_REFRESH_DISTANCE, mLocationListener);


            if(locationGPS != null)
            {
                GPSLocationTime = locationGPS.getTime();
            }

            long NetLocationTime = 0;

            if(locationNet != null)
            {
                NetLocationTime = locationNet.getTime();
            }

            // A missing fix counts as time 0. Example: GPS at 5000 and network at 4000 gives the
            // GPS fix; equal times or no GPS fix give the network fix, which may be null.
            if ( 0 < GPSLocationTime - NetLocationTime )
            {
                return locationGPS;
            }
            else
            {
                return locationNet;
            }
        }
        catch(Exception e)
        {
            logMobile( LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e) );
            // Fall back to the network location if it was already read
            return locationNet;
        }
    }


    /**
     * Kiểm tra hai provider có cùng tên hay không
     */
    private boolean isSameProvider(final String name1, final String name2) {
        // Two null names count as the same provider.
        if (name1 == null)
        {
            return name2 == null;
        }
        return name1.equals(name2);
    }

    /**
     * Decides whether newLocation should replace oldLocation, preferring newer and more accurate
     * fixes; any exception leaves the answer false.
     */
    protected boolean isBetterLocation(final Location newLocation, final Location oldLocation)
    {
        boolean retVal = false;
        try
        {
            if (oldLocation == null)
            {
                retVal = true;
            }
            else
            {
                // Location.getTime is in milliseconds, so fixes more than 10 ms apart count as
                // significantly newer or older.
                final int significantTimeDelta = 10;
                final long timeDelta = newLocation.getTime() - oldLocation.getTime();
                final boolean isSignificantlyNewer = timeDelta > significantTimeDelta;
                final boolean isSignificantlyOlder = timeDelta < -significantTimeDelta;
                final boolean isNewer = timeDelta > 0;
                // Example: a fix 50 ms newer always wins and one 50 ms older always loses; within
                // 10 ms, accuracy and provider decide.
                if (isSignificantlyNewer)
                {
                    retVal = true;
                }
                else
                {
                    if (isSignificantlyOlder)
                    {
                        retVal = false;
                    }
                    else
                    {
                        // getAccuracy is a radius in metres, so a positive delta means the new fix
                        // is less accurate; the cast drops the fraction, so 12.9 minus 12.2
                        // becomes 0.
                        final int accuracyDelta = (int) (newLocation.getAccuracy() - oldLocation.getAccuracy());
                        final boolean isLessAccurate = accuracyDelta > 0;
                        final boolean isMoreAccurate = accuracyDelta < 0;
                        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                        final boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), oldLocation.getProvider());

                        if (isMoreAccurate)
                        {
                            retVal = true;
                        }
                        else
                        {
                            // Example within the 10 ms window: a newer fix with equal accuracy
                            // wins, a newer fix 150 m less accurate wins only from the same
                            // provider, and one 250 m less accurate loses.
                            if (isNewer && !isLessAccurate)
                            {
                                retVal = true;
                            }
                            else
                            {
                                if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
                                {
                                    retVal = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            logMobile( LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e) );
        }
        return retVal;
    }

    /**
     * Replaces currentBestLocation only when isBetterLocation prefers the new fix; with no current
     * fix, any fix is taken.
     */
    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, this.currentBestLocation)) {
            this.currentBestLocation = location;
        }
    }
}
