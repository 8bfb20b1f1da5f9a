/*
 * Drives one photo capture from live preview to a finished upload, then hands the image back to
 * the calling screen through setResult. The capture button shoots a JPEG that stays in memory
 * until Save writes it to the file made by getOutputMediaFile, and capturePicture then needs a
 * location reading before any network call starts. A first JSON post runs on a background task;
 * its success starts UploadMultipartRequestTask, which returns to the UI thread for
 * uploadImageHelper, which starts the multipart UploadImageTask2. The steps pass data through
 * fields rather than parameters (the static fileImage, imageUri and fileImageName, plus bitmap,
 * fos, listEntities and currentBestLocation), so each step relies on the one before it having set
 * them. The camera is released in onPause and reopened in onResume, and location updates
 * registered during capture are removed in onDestroy.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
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
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmscore.dto.entities.ListDisplayCameraEntities;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.AndroidMultiPartEntity;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.FileUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceSingleBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Captures one photo, tags it with a location fix, uploads it and returns the image to the caller.
 * The ACTIVITY_FRAGMENT extra decides which other extras are read and which path runs.
 * "OrderInfoDriver" and "OrderTypeAccept" go through UploadImageCheck. "ListAlbumUserView",
 * "NewCustomerCreate" and "DisplayListCameraView" go through UploadImageTask. Both paths end in UploadImageTask2 and
 * closeCameraActivity.
 */
public class TakePhotoActivity extends AppCompatActivity implements UploadStatusDelegate, View.OnClickListener {

  /**
   * The only type getOutputMediaFile accepts; any other value makes it return null without
   * creating a file.
   */
  public static final int MEDIA_TYPE_IMAGE = 1;
  /**
   * Bundle key under which showMessage stores every message text and from which handleMsgSingle
   * reads it, whatever the message is about.
   */
  public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
  public static final int REQUEST_TAKE_PHOTO_ACTIVITY = 105;
  /**
   * Minimum time between location updates in milliseconds, passed to requestLocationUpdates:
   * 300000 ms is five minutes.
   */
  public static final int LOCATION_REFRESH_TIME = 300000;
  static final int REQUEST_TAKE_PHOTO = 1;
  /**
   * Minimum distance in metres between location updates, passed to requestLocationUpdates together
   * with LOCATION_REFRESH_TIME.
   */
  public static final int LOCATION_REFRESH_DISTANCE = 10;

  /**
   * Written by the location listener and overwritten by capturePicture; uploadImageHelper reads
   * its coordinates for the image stamp and uses 0, 0 when it is null.
   */
  private Location currentBestLocation = null;
  private UploadMultipartRequestTask uploadMultipartRequestTask;
  private UploadImageTask uploadImageTask = null;
  private UploadImageCheck mUploadImageCheck;
  String urlImageData;
  private Camera mCamera;
  private TakePhotoPreview mPreview;
  public LocationManager mLocationManager;
  /**
   * Written from the background threads of UploadImageCheck and UploadImageTask, read on the UI
   * thread by uploadImageHelper, which uses only element 0 and only for DisplayListCameraView.
   */
  ListDisplayCameraEntities listEntities;
  private Button btnSwitch, btnSave, btnDelete;
  public boolean isFrontCamera = false;
  /**
   * Static, so the file outlives this instance; set in the picture callback and read by
   * uploadImageHelper, UploadImageTask2 and the result intents.
   */
  static File fileImage;
  /**
   * Also static; assigned inside getOutputMediaFileUri and again from its return value in the
   * picture callback, then placed as data in every result intent.
   */
  private static Uri imageUri;
  /**
   * Set as a side effect of getOutputMediaFile, not from the file created there; it becomes the
   * name sent to the server and differs from the on-disk name.
   */
  static String fileImageName;
  /**
   * Filled by uploadImageHelper and compressed by UploadImageTask2, so the upload task must start
   * only after uploadImageHelper has assigned it, as it does at the end of that method.
   */
  Bitmap bitmap = null;
  /**
   * Shared by the Save handler and UploadImageTask2, which both open it on fileImage, write and
   * close it.
   */
  FileOutputStream fos = null;
  /**
   * Replaced in onCreate by the ACTIVITY_FRAGMENT extra; every later branch compares against it by
   * calling equals on it, so the caller must always supply that extra.
   */
  String activityFragment = "";
  String customerIdCreated = "";
  CustomerDTO customerDTO;
  private DisplayEntities displayEntity;
  private String order_number;
  private String barcode;
  private ProgressDialog progressDialog;
  private UploadServiceSingleBroadcastReceiver uploadReceiver;
  /**
   * Created during construction on the main thread, so this Handler turns each showMessage text
   * into an alert on the UI thread even when showMessage is called from elsewhere; the OK button
   * only closes the dialog.
   */
  Handler handleMsgSingle = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Bundle b = msg.getData();
      if (b != null) {
        String notificationMsg = b.getString(LOCATION_DISTANT_ERR);
        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(TakePhotoActivity.this);
        alertDialogBuilder.setMessage(notificationMsg);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {

          }
        });
        // show it
        alertDialogBuilder.create().show();
      }
    }

  };
  /**
   * Registered in getLastBestLocation and removed in onDestroy; each new reading goes through
   * isBetterLocation before replacing currentBestLocation.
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
  /**
   * Receives the JPEG bytes from takePicture; nothing is written to disk until Save is pressed,
   * because the bytes are held by the Save listener created here.
   */
  private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
      // The file must be created before the URI, because getOutputMediaFileUri builds the URI from
      // the static fileImage set on this line.
      fileImage = getOutputMediaFile(MEDIA_TYPE_IMAGE);
      imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
      if (fileImage == null) {
        showMessage("Chụp hình không thành công");
        return;
      }
      // Swaps the capture controls for Save and Delete, so only one picture can be taken per
      // screen.
      btnSwitch.setVisibility(View.GONE);
      findViewById(R.id.button_capture).setVisibility(View.GONE);
      btnSave.setVisibility(View.VISIBLE);
      btnDelete.setVisibility(View.VISIBLE);
      btnDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Delete ends the screen with RESULT_CANCELED and no intent, so the caller receives no
          // image.
          setResult(RESULT_CANCELED, null);
          finish();
        }
      });

      btnSave.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // The file is written and closed before capturePicture runs, because later steps read
            // the image back from disk through imageUri.
            fos = new FileOutputStream(fileImage);
            fos.write(data);
            fos.close();
            capturePicture();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }

        }
      });

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receiver gets this activity as its delegate; it is registered in onResume and
    // unregistered in onPause so callbacks only arrive while the screen is active.
    uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
    setContentView(R.layout.take_photo);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    init();

    // get info from intent
    Intent intent = getIntent();
    // Reads the source screen name; the branches below read only the extras that source sends, and
    // other values read none.
    activityFragment = intent.getStringExtra("ACTIVITY_FRAGMENT");
    if (activityFragment.equals("ListAlbumUserView")) {
      customerDTO = (CustomerDTO) intent.getSerializableExtra("PHOTO_CUSTOMER");
    } else if (activityFragment.equals("NewCustomerCreate")) {
      customerIdCreated = intent.getStringExtra("CUSTOMER_ID_CREATED");
    } else if (activityFragment.equals("DisplayListCameraView")) {
      displayEntity = (DisplayEntities) intent.getSerializableExtra("DISPLAY_ENTITY");
    } else if (activityFragment.equals("OrderInfoDriver") || activityFragment.equals("OrderTypeAccept")) {
      barcode = intent.getStringExtra("BAR_CODE");
      order_number = intent.getStringExtra("ordernumber");
    }
    // The dialog cannot be dismissed by the user; it is shown from onProgress and dismissed in
    // onCompleted and closeCameraActivity.
    progressDialog = new ProgressDialog(this);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
    // Create an instance of Camera
    mCamera = getCameraInstance();

    // Create our Preview view and set it as the content of our activity.
    mPreview = new TakePhotoPreview(this, mCamera);
    FrameLayout preview = findViewById(R.id.camera_preview);
    preview.addView(mPreview);

    // Add a listener to the Capture button
    Button captureButton = findViewById(R.id.button_capture);
    captureButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The picture size is set to 1920x1080 and the focus to auto only when the open camera
            // supports them, because Camera.setParameters throws a RuntimeException for a value
            // the device does not support. mCamera is null if getCameraInstance could not open a camera.
            Camera.Parameters params = mCamera.getParameters();
            for (Camera.Size size : params.getSupportedPictureSizes()) {
              if (size.width == 1920 && size.height == 1080) {
                params.setPictureSize(1920, 1080);
                break;
              }
            }
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
              params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(params);
            // Only the JPEG callback is given; shutter and raw callbacks are null. The preview
            // stays on the captured frame while the user picks Save or Delete.
            mCamera.takePicture(null, null, mPicture);
          }
        }
    );
  }

  /**
   * Save and Delete start hidden and are shown by the picture callback once a picture exists.
   */
  private void init() {
    btnSwitch = findViewById(R.id.button_switch_camera);
    btnSwitch.setOnClickListener(this);
    // for preview
    btnSave = findViewById(R.id.button_save);
    btnDelete = findViewById(R.id.button_delete);
    btnSave.setVisibility(View.GONE);
    btnDelete.setVisibility(View.GONE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered on every resume to pair with the unregister in onPause.
    uploadReceiver.register(this);
    // onPause releases the camera and nulls mCamera, so coming back reopens the camera chosen by
    // isFrontCamera and rebuilds the preview view around the new Camera object.
    if (mCamera == null) {
      mCamera = openSelectedCamera();
      FrameLayout preview = findViewById(R.id.camera_preview);
      preview.removeView(mPreview);
      mPreview = new TakePhotoPreview(this, mCamera);
      preview.addView(mPreview);
    }
  }

  @Override
  public void onProgress(Context context, UploadInfo uploadInfo) {
    // Each progress callback sets the message and shows the dialog; calling show on an already
    // visible dialog keeps it open.
    progressDialog.setMessage("Đang xử lý ...");
    progressDialog.show();
  }

  @Override
  public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
    showMessage("Có lỗi xảy ra khi upload hình ảnh!");
  }

  @Override
  public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
    // ListAlbumUserView gets no result from this method, while the other listed sources get the
    // image URI; all sources finish the screen.
    if(progressDialog.isShowing()) progressDialog.dismiss();
    if (!activityFragment.equals("ListAlbumUserView")) {
      if (activityFragment.equals("NewCustomerCreate")) {
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        setResult(RESULT_OK, returnIntent);
      }else if (activityFragment.equals("DisplayListCameraView")) {
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        setResult(RESULT_OK, returnIntent);
      } else if (activityFragment.equals("OrderInfoDriver") || activityFragment.equals("OrderTypeAccept")) {
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        returnIntent.putExtra("filename", fileImage);
        setResult(RESULT_OK, returnIntent);
      }
    }
    finish();
  }

  @Override
  public void onCancelled(Context context, UploadInfo uploadInfo) {

  }

  @Override protected void onPause() {
    super.onPause();
    // The receiver is unregistered before the camera is released so no upload callback reaches a
    // paused screen.
    uploadReceiver.unregister(this);
    // when on Pause, release camera in order to be used from other applications
    releaseCamera();
  }

  @Override protected void onDestroy() {
    // Stops the updates requested in getLastBestLocation; mLocationManager is null when no capture
    // reached capturePicture.
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(mLocationListener);
    }
    super.onDestroy();
  }

  /**
   * Works from any thread because it only posts a Message; the text is shown later by
   * handleMsgSingle.
   */
  private void showMessage(String disMessage) {
    try {
      Message myMsg = new Message();
      Bundle b = new Bundle();
      b.putString(LOCATION_DISTANT_ERR, disMessage);
      myMsg.setData(b);
      handleMsgSingle.sendMessage(myMsg);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Compares provider names, with two null names counted as equal.
   */
  private boolean isSameProvider(String provider1, String provider2) {
    if (provider1 == null) {
      return provider2 == null;
    }
    return provider1.equals(provider2);
  }

  /**
   * Decides whether a new reading replaces the current one, first by timestamp and then by
   * accuracy. Location.getTime is in milliseconds, so the time thresholds here are 10 ms.
   */
  protected boolean isBetterLocation(Location location, Location currentBestLocation) {

    if (currentBestLocation == null) {
      // A new location is always better than no location
      return true;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    // Example: a reading 20 ms newer returns true at once whatever its accuracy; one 20 ms older
    // returns false.
    boolean isSignificantlyNewer = timeDelta > 10;
    boolean isSignificantlyOlder = timeDelta < -10;
    boolean isNewer = timeDelta > 0;

    // A significantly newer location is taken as better
    if (isSignificantlyNewer) {
      return true;
      // A significantly older location is taken as worse
    } else if (isSignificantlyOlder) {
      return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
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
      return true;
    }
    return false;
  }

  /**
   * Used by the location listener; keeps the current reading unless isBetterLocation prefers the
   * new one.
   */
  void makeUseOfNewLocation(Location location) {
    if (isBetterLocation(location, this.currentBestLocation)) {
      currentBestLocation = location;
    }
  }

  /**
   * Returns null with a toast when neither fine nor coarse location permission is granted.
   * Otherwise it reads the last known GPS and network readings, registers mLocationListener on the
   * best provider, and returns the newer of the two readings.
   */
  private Location getLastBestLocation() {
    Location locationGPS = null;
    double GPSLocationTime = 0;
    Location locationNet = null;
    double NetLocationTime = 0;

    try {
      if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
        Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
        return null;
      }
      locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

      locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      String bestProvider;

      Criteria criteria = new Criteria();
      // Passing false lets getBestProvider return a provider even when it is disabled.
      bestProvider = mLocationManager.getBestProvider(criteria, false);
      mLocationManager.requestLocationUpdates(bestProvider, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
      if (locationGPS != null) {
        GPSLocationTime = locationGPS.getTime();
      }

      if (locationNet != null) {
        NetLocationTime = locationNet.getTime();
      }

      // GPS wins only when strictly newer; on equal times the network reading is returned. An
      // absent reading counts as time 0, so GPS alone wins when its time is above 0, and with both
      // absent the result is null.
      long diff = 0;
      if (GPSLocationTime - NetLocationTime > diff) {
        return locationGPS;
      } else {
        return locationNet;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Requires the photo to be on disk. It looks up a location, then starts one of two upload chains
   * or shows a message; any exception is only printed, leaving the screen on Save and Delete.
   */
  private void capturePicture() {
    try {
      // The manager is fetched here, so onDestroy can only remove updates once a capture has
      // reached this point.
      mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      try {
        // The lookup runs four times in a row and each result replaces the previous one, so only
        // the fourth call decides currentBestLocation.
        currentBestLocation = getLastBestLocation();
      } catch (Exception ex3) {
      }
      try {
        currentBestLocation = getLastBestLocation();
      } catch (Exception ex3) {

      }
      try {
        currentBestLocation = getLastBestLocation();
      } catch (Exception ex3) {

      }
      try {
        currentBestLocation = getLastBestLocation();
      } catch (Exception ex3) {

      }
      // Without a location nothing is uploaded; the user sees the message and can press Save
      // again.
      if (currentBestLocation == null) {
        showMessage("Không lấy được vị trí");
      } else {
        // OrderInfoDriver and OrderTypeAccept post order_number, barcode and the file name. The
        // other sources post the media record built below.
        if(activityFragment.equals("OrderInfoDriver") || activityFragment.equals("OrderTypeAccept")){
          getApiUploadImageCheck();
        }else{
          // set upload image info
          MediaItemDTO mediaDto = new MediaItemDTO();
          if (activityFragment.equals("ListAlbumUserView")) {
            // Long.parseLong throws NumberFormatException on a non-numeric id, which the outer
            // catch only prints, so no upload starts.
            mediaDto.objectId = Long.parseLong(customerDTO.getCustomerId());
            mediaDto.displayProgrameId = Long.parseLong("0");
          } else if (activityFragment.equals("NewCustomerCreate")) {
            mediaDto.objectId = Long.parseLong(customerIdCreated);
            mediaDto.displayProgrameId = Long.parseLong("1");
          } else if (activityFragment.equals("DisplayListCameraView")) {
            mediaDto.objectId = displayEntity.getCustomerId();
            mediaDto.displayProgrameId = displayEntity.getDisplayLevelId();
          }
          // The JSON record takes its coordinates from the stored profile GPS info, while the
          // image stamp in uploadImageHelper uses currentBestLocation.
          mediaDto.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
          mediaDto.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
          mediaDto.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

          // Display photos are sent as object type 4 and all other sources as 0.
          int objectType = 0;
          if (activityFragment.equals("DisplayListCameraView")) {
            objectType = 4;
          }

          // The record's objectId is passed as the task's customerId argument and the file name
          // sent is fileImageName, not the on-disk name.
          uploadImageTask = new UploadImageTask(this, mediaDto.staffId,
              mediaDto.objectId, mediaDto.displayProgrameId, fileImageName, mediaDto.lat, mediaDto.lng, objectType);
          uploadImageTask.execute((Void) null);
        }
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on the UI thread through UploadMultipartRequestTask. It loads the saved photo into the
   * shared bitmap field, stamps text and coordinates on it for DisplayListCameraView, and then
   * starts UploadImageTask2 on the same file.
   */
  protected void uploadImageHelper(String path) {
    try {
      bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
      // Coordinates default to 0, 0 when currentBestLocation is null.
      double lat = 0;
      double lng = 0;
      if (currentBestLocation != null) {
        lat = currentBestLocation.getLatitude();
        lng = currentBestLocation.getLongitude();
      }
      // Reads element 0 of listEntities, which the preceding JSON task filled from the server
      // reply.
      if (activityFragment.equals("DisplayListCameraView")) {
        // add text image
        FileUtil.getDataWriteToImage(listEntities.getData().get(0).customerCode,
            listEntities.getData().get(0).getCustomerName(),
            listEntities.getData().get(0).getCustomerAddress(),
            listEntities.getData().get(0).shopCode,
            listEntities.getData().get(0).shopName,
            listEntities.getData().get(0).staffCode,
            listEntities.getData().get(0).staffName,
            listEntities.getData().get(0).displayType,
            listEntities.getData().get(0).createDate);
        bitmap = FileUtil.buildImageWithTextCustom(this, TakePhotoActivity.imageUri, TakePhotoActivity.fileImage,
            lat, lng);
      }

      // The absolute path of fileImage is passed, so UploadImageTask2 uploads the same file it
      // rewrites.
      String filename = fileImage.getAbsolutePath();
      UploadImageTask2 taskUpload = new UploadImageTask2(this, filename, TakePhotoActivity.fileImageName, ServerPath.UPLOAD_URL);
      taskUpload.execute((Void) null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Posts the order check for OrderInfoDriver and OrderTypeAccept. Only an HTTP 200 whose body
   * parses to a MessageResult counts as success. On success the parsed list is kept in listEntities and the
   * multipart step starts. On failure nothing further runs and the activity stays open without a
   * message.
   */
  public class UploadImageCheck extends AsyncTask<Void, Void, Boolean> {

    private final TakePhotoActivity parent;
    private final String order_number;
    private final String barcode;
    private final String filename;

    /**
     * filename is the name sent as p4, which is fileImageName as passed by getApiUploadImageCheck.
     */
    UploadImageCheck(TakePhotoActivity parent, String order_number, String barcode, String filename) {
      this.parent = parent;
      this.order_number = order_number;
      this.barcode = barcode;
      this.filename = filename;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {

        String url = com.seldatix.dmshyperion.dmscore.global.ServerPath.API_URL;
        HttpParams httpParams = new BasicHttpParams();
        // Both socket and connection timeouts use the same value from DisplayListActivity.
        HttpConnectionParams.setSoTimeout(httpParams, DisplayListActivity.TIMEOUT_TIME);
        HttpConnectionParams.setConnectionTimeout(httpParams, DisplayListActivity.TIMEOUT_TIME);
        HttpClient mHttpClient = new DefaultHttpClient(httpParams);
        HttpPost mHttpPost = new HttpPost(url);
        String userName = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
        // Values are inserted between quotes as they are, so each must be free of quote and
        // backslash characters for the body to remain valid JSON.
        String jsonStr = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image_pkg\", "
            + "\"PARAMS\": [{\"p1\":\"" + order_number + "\","
            + "\"p2\":\"" + barcode + "\","
            + "\"p3\":\"" + userName + "\", "
            + "\"p4\":\"" + filename + "\""
            + "}]}";
        // Encoded as UTF-8 so non-ASCII user names reach the server intact.
        ByteArrayEntity se = new ByteArrayEntity(jsonStr.getBytes(HTTP.UTF_8));
        mHttpPost.setEntity(se);
        HttpResponse localHttpResponse = mHttpClient.execute(mHttpPost);
        String responseString = "";
        StringBuilder responseData = new StringBuilder();
        // Only an HTTP 200 response has its body read; any other status returns false.
        if (localHttpResponse != null && localHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          HttpEntity entity = localHttpResponse.getEntity();
          InputStream content = entity.getContent();
          Scanner in = new Scanner(content);

          // Lines are joined without separators, which Gson tolerates since line breaks between
          // JSON tokens are only whitespace.
          while (in.hasNext()) {
            responseString = in.nextLine();
            responseData.append(responseString);
          }
          content.close();
          in.close();

          Gson gson = new Gson();
          MessageResult msgResultAPI = gson.fromJson(responseData.toString(), MessageResult.class);
          // Gson returns null for an empty body, which counts as failure here.
          if (msgResultAPI == null) return false;
          listEntities = new ListDisplayCameraEntities(msgResultAPI);

          return true;
        } else {
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      try {
        if (success) {
          // The multipart step is started from onPostExecute, on the UI thread, and only after
          // success.
          uploadMultipartRequestTask = new UploadMultipartRequestTask(parent);
          uploadMultipartRequestTask.execute((Void) null);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    @Override
    protected void onCancelled() {

    }
  }

  /**
   * Posts the media record for ListAlbumUserView, NewCustomerCreate and DisplayListCameraView as
   * JSON to API_URL. Its success handling matches UploadImageCheck: a 200 whose body parses
   * replaces listEntities and starts UploadMultipartRequestTask, while any failure stops the chain
   * without a message.
   */
  public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

    private final TakePhotoActivity parent;
    private final long staffId;
    private final long customerId;
    private final long displayId;
    private final String fileName;
    private final double lat;
    private final double lng;
    private final int objectType;

    /**
     * lat and lng come from the stored profile GPS info, and objectType is 4 for display photos
     * and 0 otherwise, as set in capturePicture.
     */
    UploadImageTask(TakePhotoActivity parent, long staffId, long customerId, long displayId, String fileName, double lat, double lng, int objectType) {
      this.parent = parent;
      this.staffId = staffId;
      this.customerId = customerId;
      this.displayId = displayId;
      this.fileName = fileName;
      this.lat = lat;
      this.lng = lng;
      this.objectType = objectType;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        String url = com.seldatix.dmshyperion.dmscore.global.ServerPath.API_URL;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(httpParams, DisplayListActivity.TIMEOUT_TIME);
        HttpConnectionParams.setConnectionTimeout(httpParams, DisplayListActivity.TIMEOUT_TIME);
        HttpClient mHttpClient = new DefaultHttpClient(httpParams);
        HttpPost mHttpPost = new HttpPost(url);
        // p1 to p8 carry staff, object, display programme, latitude, longitude, object type, the
        // current time from DateUtils.nowVN and the file name, in that order.
        String jsonStr = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", "
            + "\"PARAMS\": [{\"p1\":\"" + staffId + "\","
            + "\"p2\":\"" + customerId + "\","
            + "\"p3\":\"" + displayId + "\","
            + "\"p4\":\"" + lat + "\","
            + "\"p5\":\"" + lng + "\","
            + "\"p6\":\"" + objectType + "\","
            + "\"p7\":\"" + DateUtils.nowVN() + "\","
            + "\"p8\":\"" + fileName + "\""
            + "}]}";
        ByteArrayEntity se = new ByteArrayEntity(jsonStr.getBytes(HTTP.UTF_8));
        mHttpPost.setEntity(se);
        HttpResponse localHttpResponse = mHttpClient.execute(mHttpPost);
        String responseString = "";
        StringBuilder responseData = new StringBuilder();
        if (localHttpResponse != null && localHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          HttpEntity entity = localHttpResponse.getEntity();
          InputStream content = entity.getContent();
          Scanner in = new Scanner(content);

          while (in.hasNext()) {
            responseString = in.nextLine();
            responseData.append(responseString);
          }
          content.close();
          in.close();

          Gson gson = new Gson();
          MessageResult msgResultAPI = gson.fromJson(responseData.toString(), MessageResult.class);
          if (msgResultAPI == null) return false;
          // Replaces listEntities, which uploadImageHelper reads for the text stamp of display
          // photos.
          listEntities = new ListDisplayCameraEntities(msgResultAPI);

          return true;
        } else {
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      try {
        if (success) {
          uploadMultipartRequestTask = new UploadMultipartRequestTask(parent);
          uploadMultipartRequestTask.execute((Void) null);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    }

    @Override
    protected void onCancelled() {

    }
  }

  /**
   * Recompresses the shared bitmap, rewrites the local file with the result and posts the same
   * bytes as a multipart form to the given URL; an HTTP 200 closes the screen through
   * closeCameraActivity.
   */
  public class UploadImageTask2 extends AsyncTask<Void, Void, Boolean> {

    private final File fileUpload;
    private final String urlUpload;
    private final String fileName;
    private final Activity parent;

    /**
     * filename is the absolute path that becomes the uploaded File; fileName is the name sent to
     * the server.
     */
    UploadImageTask2(Activity parent,String filename, String fileName, String serveUrl) {
      this.parent = parent;
      this.fileUpload = new File(filename);
      this.urlUpload = serveUrl;
      this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      if (fileUpload == null) { return null; }
      HttpParams httpParams = new BasicHttpParams();
      // Fixed 30-second socket and connection timeouts, independent of
      // DisplayListActivity.TIMEOUT_TIME.
      HttpConnectionParams.setSoTimeout(httpParams, 30000);
      HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
      // The name is set both as an HTTP parameter here and as the "name" form part below.
      httpParams.setParameter("name", this.fileName);
      HttpClient httpClient = new DefaultHttpClient(httpParams);

      String responseString = null;
      String urlUpload = this.urlUpload;
      try {
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

          @Override
          public void transferred(long num) {

          }
        });

        File sourceFile = fileUpload;
        // recompress the image and overwrite the local file with it
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 40; the file rewritten is fileImage, the same file as fileUpload, so the
        // image URI returned to the caller points at this recompressed, and for display photos
        // stamped, version.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        fos = new FileOutputStream(fileImage);
        fos.write(baos.toByteArray());
        fos.close();

        // The upload reads the compressed bytes from memory rather than from the file just
        // written.
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        // Adding file data to http body
        entity.addPart("upfile", new InputStreamBody(is, "image/jpeg", fileName));
        entity.addPart("name", new StringBody(fileName));

        long totalSize = sourceFile.length();

        // Making server call
        HttpPost httppost = new HttpPost(urlUpload);
        httppost.setEntity(entity);
        HttpResponse response = httpClient.execute(httppost);
        HttpEntity r_entity = response.getEntity();

        int statusCode = response.getStatusLine().getStatusCode();
        // Only status 200 counts as success; any other status or exception returns false.
        if (statusCode == 200) {
          return true;

        } else {
          responseString = "Error occurred! Http Status Code: "
              + statusCode;
        }
      } catch (Exception e) {
        responseString = e.getMessage();
      }
      return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      try {
        // On failure the screen stays open with no message shown.
        if (success) {
          closeCameraActivity();
        }
      }catch (Exception ex) {
        ex.printStackTrace();
      }

    }

    @Override
    protected void onCancelled() {

    }
  }

  /**
   * Returns the image both as a URI and as the File in the "filename" extra. Sources not listed get
   * no result set here, so the caller sees the default RESULT_CANCELED.
   */
  public void closeCameraActivity() {
    try{
      // Dismissed before finishing so the dialog is not left attached to a finishing activity.
      if(progressDialog.isShowing()) progressDialog.dismiss();
      if (activityFragment.equals("ListAlbumUserView")) {
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        returnIntent.putExtra("filename", fileImage);
        setResult(RESULT_OK, returnIntent);
        finish();
      } else if (activityFragment.equals("NewCustomerCreate")) {
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        returnIntent.putExtra("filename", fileImage);
        setResult(RESULT_OK, returnIntent);
      } else if (activityFragment.equals("DisplayListCameraView")) {
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        returnIntent.putExtra("filename", fileImage);
        setResult(RESULT_OK, returnIntent);
      }else if(activityFragment.equals("checkincheckout")){
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        returnIntent.putExtra("filename", fileImage);
        setResult(RESULT_OK, returnIntent);
      }else if(activityFragment.equals("OrderInfoDriver") || activityFragment.equals("OrderTypeAccept")){
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        returnIntent.putExtra("filename", fileImage);
        setResult(RESULT_OK, returnIntent);
      }
      finish();
    }catch (Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Handles only the switch button: flips isFrontCamera, releases the current camera before
   * opening the other one, and rebuilds the preview view around the new Camera object.
   */
  @Override
  public void onClick(View v) {
    if (v == btnSwitch) {
      if (isFrontCamera)
        isFrontCamera = false;
      else
        isFrontCamera = true;
      releaseCamera();
      mCamera = openSelectedCamera();
      FrameLayout preview = findViewById(R.id.camera_preview);
      preview.removeView(mPreview);
      mPreview = new TakePhotoPreview(this, mCamera);
      preview.addView(mPreview);
    }
  }

  private void getApiUploadImageCheck() {
    // fileImageName is read at call time, after the picture callback has set it.
    mUploadImageCheck = new UploadImageCheck(this, order_number, barcode, fileImageName);
    mUploadImageCheck.execute((Void) null);
  }

  /**
   * Only moves uploadImageHelper onto the UI thread: doInBackground posts it and returns true at
   * once, so the bitmap is loaded on the main thread and the network work happens in
   * UploadImageTask2.
   */
  public class UploadMultipartRequestTask extends AsyncTask<Void, Void, Boolean> {

    private final TakePhotoActivity parent;

    UploadMultipartRequestTask(TakePhotoActivity parent) {
      this.parent = parent;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {

          uploadImageHelper(urlImageData);
        }
      });
      return true;
    }

    @Override
    protected void onCancelled() {
      // Clears the field so a cancelled task is not kept referenced.
      uploadMultipartRequestTask = null;
    }

    @Override
    protected void onPostExecute(final Boolean success) {

    }
  }

  /**
   * FEATURE_CAMERA_ANY is true for a camera facing any direction.
   */
  private boolean checkCameraHardware(Context context) {
    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
      // this device has a camera
      return true;
    } else {
      // no camera on this device
      return false;
    }
  }

  /**
   * Nulls mCamera after release so onResume and onClick know to reopen; with mCamera already null
   * it does nothing.
   */
  private void releaseCamera(){
    if (mCamera != null) {
      mCamera.release();        // release the camera for other applications
      mCamera = null;
    }
  }

  /** A safe way to get an instance of the Camera object. */
  public static Camera getCameraInstance(){
    Camera c = null;
    try {
      c = Camera.open(); // attempt to get a Camera instance
    }
    catch (Exception e){
      // Camera is not available (in use or does not exist)
    }
    return c; // returns null if camera is unavailable
  }

  /**
   * With isFrontCamera set, opens the first front-facing camera by scanning camera ids and returns
   * null if that open fails. If no front camera exists, it falls back to the default back camera
   * while isFrontCamera stays true.
   */
  private Camera openSelectedCamera() {
    if (isFrontCamera) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          try {
            return Camera.open(i);
          } catch (Exception e) {
            return null;
          }
        }
      }
    }
    return getCameraInstance();
  }

  /**
   * Scales so the longer side becomes maxSize and keeps the aspect ratio; the height must be
   * non-zero. Example: 1920x1080 with maxSize 800 gives ratio 1.777, width 800 and height 450;
   * 1080x1920 gives height 800 and width 450; a square image takes the else branch and becomes
   * maxSize by maxSize.
   */
  public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
    int width = image.getWidth();
    int height = image.getHeight();
    float bitmapRatio = (float)width / (float) height;
    if (bitmapRatio > 1) {
      width = maxSize;
      height = (int) (width / bitmapRatio);
    } else {
      height = maxSize;
      width = (int) (height * bitmapRatio);
    }
    return Bitmap.createScaledBitmap(image, width, height, true);
  }

  /**
   * On API 23 and above the URI is a content URI from the app's FileProvider authority; on API 22
   * and below it is a plain file URI. Both also overwrite the static imageUri.
   */
  private Uri getOutputMediaFileUri(int typeImage) {
    if (Build.VERSION.SDK_INT > 22) {
      imageUri = FileProvider.getUriForFile(
          this, "com.seldatix.dmshyperion", fileImage);
    }else {
      imageUri = Uri.fromFile(fileImage);
    }
    return imageUri;
  }

  /**
   * Creates the photo file in the app-specific external Pictures folder, creating the folder first
   * and returning null if that fails.
   */
  private File getOutputMediaFile(int type){
    File mediaStorageDir = getExternalFilesDir( Environment.DIRECTORY_PICTURES );

    // Create the storage directory if it does not exist
    if (! mediaStorageDir.exists()){
      if (! mediaStorageDir.mkdirs()){
        return null;
      }
    }

    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    // The server name is the staff id, an underscore, a seconds-resolution timestamp and ".jpg",
    // so two captures in the same second share this name.
    fileImageName = GlobalInfo.getInstance().getProfile().getUserData().getStaffId()+"_"+ timeStamp + ".jpg";
    File mediaFile = null;
    if (type == MEDIA_TYPE_IMAGE){
      try {
        // createTempFile adds random digits and the suffix after the prefix, so the file on disk
        // ends in ".jpg", digits, ".jpg" and differs from fileImageName; each call still gets a
        // distinct file.
        mediaFile = File.createTempFile(fileImageName, ".jpg", mediaStorageDir);
      } catch (java.io.IOException e) {
        e.printStackTrace();
      }
    } else {
      return null;
    }

    return mediaFile;
  }
}
