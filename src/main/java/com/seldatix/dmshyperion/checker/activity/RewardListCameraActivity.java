/*
 * Lets the user photograph a customer's display after checking that the device is near that
 * customer, and returns the display entity to the caller. On creation it reads the display and
 * customer from the launching intent and takes a last known location. If that fix lies within
 * Constants.LOCATION_DISTANCE_STORE plus the fix's accuracy of the customer's coordinates, it
 * opens the camera, which writes into a new file. When the camera returns OK, the photo is
 * processed by FileUtil and queued for multipart upload, and an AsyncTask posts a JSON record of
 * the picture. When that post succeeds the activity finishes. currentBestLocation is shared by the
 * location listener, the capture step and the upload task, which keeps its own copy from when it
 * is built.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.Button;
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
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.Constants;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.FileUtil;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RewardListCameraActivity extends BaseActivity implements View.OnClickListener {
	public static final String CUSTOMER_NAME = "customer_name";
	public static final String CUSTOMER_ID = "customer_id";
	/**
	 * Request code checked in onActivityResult; a result with this code replaces displayEntity
	 * with the one returned and finishes.
	 */
	public static final int REQUEST_REWARD_GIFT = 50;
	private TextView display_list_distributor = null;
	private TextView display_list_customer = null;
	private TextView display_list_address = null;
	private TextView display_list_amount = null;
	private Button reward_camera_btn_save = null;
	private ImageView reward_camera_image = null;
	private TextView header = null;
	private GlobalInfo info;
	private CustomerByUserEntities customer;
	ListDisplayEntities listEntities;
	private ListView lvDisplay;
	private long customerId;
	private String customerName;
	String mCurrentPhotoPath;
	private Uri imageUri;
	public LocationManager mLocationManager;
	private DisplayEntities displayEntity;
	private UploadImageTask mAuthTask = null;
	File fileImage = null;
	String fileImageName = null;
	/**
	 * Parsed when the activity object is constructed, before onCreate runs; a stored value that is
	 * not a number throws NumberFormatException at that point.
	 */
	long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo
			.getContext()));
	/**
	 * Static, so it is shared by every instance; in this class only the location listener reads
	 * it, after it has already updated the location.
	 */
	public static boolean isCheckin = false;
	/**
	 * Shows the text stored under the LOCATION_DISTANT_ERR key in a dialog whose only button just
	 * closes it; showMessage feeds this handler.
	 */
	Handler handleMsgSingle = new Handler() {

		@Override
		public void handleMessage(Message inputMessage) {
			super.handleMessage(inputMessage);
			Bundle bundle = inputMessage.getData();
			if (bundle == null) {
				return;
			}
			String errMsg = bundle.getString("LOCATION_DISTANT_ERR");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					RewardListCameraActivity.this);
			builder.setMessage(errMsg);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.create().show();
			return;
		}
	};
	private ProgressDialog progressDialog = null;
	// Shows the distance error and lets the user retry or leave
	Handler handleMsg = new Handler() {

		@Override
		public void handleMessage(Message inputMessage) {
			super.handleMessage(inputMessage);
			Bundle bundle = inputMessage.getData();
			if (bundle == null) {
				return;
			}
			String errMsg = bundle.getString("LOCATION_DISTANT_ERR");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					RewardListCameraActivity.this);
			builder.setMessage(errMsg);
			builder.setPositiveButton("yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(RewardListCameraActivity.this,
									"Thử lại", Toast.LENGTH_LONG).show();
							// Retrying reruns init, which binds the views again, rereads the
							// intent extras and calls capturePicture, so the location is fetched
							// and the distance is checked again.
							init();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Goes through the finish override below, so the caller still gets
							// RESULT_OK with the current display entity.
							finish();
						}
					});

			builder.create().show();
			return;
		}
	};
	/**
	 * Request code shared by both camera launchers and matched in onActivityResult.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	private static final int STORAGE_PERMISSION_CODE = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_camera);
		init();

	}

	/**
	 * The order matters: mLocationManager must be set before capturePicture, because
	 * getLastBestLocation dereferences it, and displayEntity and customer must be read first,
	 * because the distance check and createImageFile use them. Any exception is logged and not
	 * rethrown, so the screen stays open without a camera.
	 */
	private void init() {
		try {
			reward_camera_btn_save = (Button) findViewById(R.id.reward_camera_btn_save);
			reward_camera_image = (ImageView) findViewById(R.id.reward_camera_image);
			reward_camera_btn_save.setOnClickListener(this);
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			Intent intent = getIntent();

			displayEntity = (DisplayEntities) intent
					.getSerializableExtra("display_entity");
			customer = (CustomerByUserEntities) intent
					.getSerializableExtra("customer_entity");
			progressDialog = new ProgressDialog(this);

			capturePicture();
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																				// log
																				// lỗi
			ex.printStackTrace();
		}
	}

	/**
	 * Only the save button gets this listener in init. Marking the display as gifted does not
	 * close the screen; the new status reaches the caller only when finish runs later.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.store_main_btn_checkout:
				startActivity(new Intent(RewardListCameraActivity.this,
						AboutUsActivity.class));
				break;
			case R.id.store_main_btn_display:
				startActivity(new Intent(RewardListCameraActivity.this,
						AboutUsActivity.class));
				break;
			case R.id.store_main_btn_reward:
				startActivity(new Intent(RewardListCameraActivity.this,
						AboutUsActivity.class));
				break;

			case R.id.reward_camera_btn_save:
				displayEntity.setStatus(DisplayEntities.STATUS_REWARD_GIFTED); // cap nhat trung bay
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the current displayEntity, which may be null if the extra was missing, into the
	 * launching intent. It reports RESULT_OK on every path that ends here, including a failed
	 * location lookup.
	 */
	@Override
	public void finish() {
		Intent intent = getIntent();
		intent.putExtra("display_entity", displayEntity);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Each getLastBestLocation call swallows its own exceptions, and each assignment overwrites
	 * the previous one, so the fourth result is the one checked. Every call also registers
	 * mLocationListener for updates.
	 */
	private void capturePicture() {
		try {
			currentBestLocation = getLastBestLocation();
		} catch (Exception e) {
		}
		;
		try {
			currentBestLocation = getLastBestLocation();
		} catch (Exception e) {
		}
		;
		try {
			currentBestLocation = getLastBestLocation();
		} catch (Exception e) {
		}
		;
		try {
			currentBestLocation = getLastBestLocation();
		} catch (Exception e) {
		}
		;

		try {
			// The dialog is posted through the handler while finish runs right away, so the screen
			// closes whatever the user does with the message.
			if (currentBestLocation == null) {
				showMessage("Không lấy được vị trí");
				finish();
				return;
			}
			// location check
			Location location = new Location("");
			// The customer's coordinates are stored as strings; a null customer or a value that
			// does not parse throws here, and the catch below only logs it.
			location.setLatitude(Double.parseDouble(customer.getLat()));
			location.setLongitude(Double.parseDouble(customer.getLng()));

			float distance = currentBestLocation.distanceTo(location);

			// The allowed radius grows with the fix's uncertainty. For a constant of C metres and
			// an accuracy of 25 m, a distance of C+20 passes and C+30 is rejected.
			if (distance > Constants.LOCATION_DISTANCE_STORE
					+ currentBestLocation.getAccuracy()) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String mess = "Check vị trí " + (distance) + "m, Quá "
						+ Constants.LOCATION_DISTANCE_STORE + "m, vui lòng thử lại";
				bundle.putString("LOCATION_DISTANT_ERR", mess);
				msg.setData(bundle);
				// handleMsg offers to retry or leave; returning here means the camera is not
				// started.
				handleMsg.sendMessage(msg);
				return;
			}

			if (getApplicationContext().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				// createImageFile also sets fileImageName, which later becomes the upload name and
				// the logged file name.
				fileImage = createImageFile();
				// The authority must match the FileProvider declared for the app, and the file's
				// folder must be one of its configured paths. Otherwise getUriForFile throws
				// IllegalArgumentException, which the catch below logs.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					// newer versions need a content uri from the FileProvider
					imageUri = FileProvider.getUriForFile(this,
							"com.seldatix.dmshyperion",
							fileImage);
				} else {
					imageUri = Uri.fromFile(fileImage);
				}
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to imageUri, so
				// onActivityResult uses fileImage and never reads the photo from the result
				// intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
			} else {
				// No camera on this device
				Toast.makeText(getApplication(), "Camera không được hỗ trợ",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																				// log
																				// lỗi
			ex.printStackTrace();
		}
	}

	/**
	 * Goes through handleMsgSingle so the dialog is shown from the message loop; it reuses the
	 * distance-error key because that handler reads no other key.
	 */
	private void showMessage(String str) {
		try {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("LOCATION_DISTANT_ERR", str);
			msg.setData(bundle);
			handleMsgSingle.sendMessage(msg);
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																				// log
																				// lỗi
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			try {
				// If the returning activity sent no intent, data is null, and the cast line throws
				// into the catch below, which only logs it.
				if (requestCode == REQUEST_REWARD_GIFT) {
					displayEntity = (DisplayEntities) data
							.getSerializableExtra("display_entity");
					finish();
				}

				if (requestCode == REQUEST_TAKE_PHOTO
						&& resultCode == Activity.RESULT_OK) {

					// Without a fix, the image processing gets 0.0 for both coordinates.
					double latitude = 0.0;
					double longitude = 0.0;
					if(currentBestLocation != null){
						latitude = currentBestLocation.getLatitude();
						longitude = currentBestLocation.getLongitude();
					}
					// Runs before the upload and the gallery copy, which both read fileImage
					// afterwards.
					FileUtil.buildImageWithText(this, this.imageUri,
							fileImage, latitude,
							longitude, displayEntity);
					// Upload image
					String filePath = fileImage.getAbsolutePath();
					// The random id names this upload in the upload service. The service deletes
					// the file after a successful upload and retries at most twice. startUpload
					// returns immediately, so the log task below does not wait for the upload.
					String uploadId = UUID.randomUUID().toString();
					new MultipartUploadRequest(
							this,
							uploadId,
							"http://images.example:8680/thsams/web/index.php?r=api%2Fuploadimagefilechecker")
							.addFileToUpload(filePath, "upfile")
							.addParameter("name", this.fileImageName)
							.setNotificationConfig(
									new UploadNotificationConfig())
							.setAutoDeleteFilesAfterSuccessfulUpload(true)
							.setMaxRetries(2).startUpload();

					// Insert Log
					this.mAuthTask = new UploadImageTask(this, staffId,
							displayEntity.getCustomerId(), displayEntity.getDisplayLevelId(), fileImageName);
					this.mAuthTask.execute((Void) null);
					FileUtil.copyImageAndMakeVisibleInGallery(
							this.fileImageName, fileImage, this);
					fileImage = null;
				}

			} catch (Exception ex) {
				logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																					// log
																					// lỗi
				ex.printStackTrace();
			}
		} finally {

		}
	}

	/**
	 * Builds a name such as customerId 12 and displayId 34 giving "12_34_<timestamp>.jpg".
	 * createTempFile uses that name as a prefix, then adds random digits and ".jpg", so the name
	 * on disk is longer than fileImageName. On failure it logs the error and returns null.
	 */
	private File createImageFile() throws IOException {
		File image = null;
		try {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());

			this.fileImageName = this.displayEntity.getCustomerId() + "_"
					+ this.displayEntity.getDisplayId() + "_" + timeStamp
					+ ".jpg";
			// When external storage is unavailable this can be null, and createTempFile then uses
			// the default temporary folder.
			File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			image = File.createTempFile(this.fileImageName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);

			mCurrentPhotoPath = image.getAbsolutePath();
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																				// log
																				// lỗi
		}
		return image;
	}

	private void takePic() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String root = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.toString();
		imageUri = Uri.fromFile(new File(root, "/photo_" + timeStamp + ".png"));
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * Returns the file path column of the first row; if the query finds no rows, moveToFirst fails
	 * and getString throws.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = managedQuery(contentUri,
				new String[] { Images.Media.DATA }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onPause() {
		// Releases the image shown in the view while the screen is in the background.
		reward_camera_image.setImageURI(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the listener that getLastBestLocation registered, so location updates stop when
		// the screen is destroyed.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}

	private void renderListView() {
		DateUtils.now();

	}

	/**
	 * Returns at once if read access is already granted; otherwise the answer arrives in
	 * onRequestPermissionsResult with code 123.
	 */
	private void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			return;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {

		}
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				STORAGE_PERMISSION_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == STORAGE_PERMISSION_CODE) {
			// An empty result array, which happens when the request is interrupted, falls to the
			// denied message.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this,
						"Permission granted now you can read the storage",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(this, "Oops you just denied the permission",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns null without reading any provider when neither fine nor coarse location permission
	 * is granted. Otherwise it compares the last GPS and network fixes by time and registers for
	 * updates from the best provider, which may be a disabled provider because enabledOnly is
	 * false.
	 */
	private Location getLastBestLocation() {
		Location locationGPS = null;
		Location locationNet = null;

		try {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat
							.checkSelfPermission(
									this,
									Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION,
						Toast.LENGTH_SHORT).show();
				return null;
			}

			locationGPS = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			long GPSLocationTime = 0;
			if (null != locationGPS) {
				GPSLocationTime = locationGPS.getTime();
			}
			locationNet = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Criteria criteria = new Criteria();
			String bestProvider = mLocationManager.getBestProvider(criteria,
					false);
			mLocationManager.requestLocationUpdates(bestProvider,
					Constants.LOCATION_REFRESH_TIME, Constants.LOCATION_REFRESH_DISTANCE,
					mLocationListener);
			long NetLocationTime = 0;

			if (null != locationNet) {
				NetLocationTime = locationNet.getTime();
			}

			// A missing fix counts as time 0. With no GPS fix and a network fix at time T, 0 - T
			// is negative, so the network fix is returned. Equal times also pick the network fix,
			// and with neither fix the result is null.
			if (0 < GPSLocationTime - NetLocationTime) {
				return locationGPS;
			} else {
				return locationNet;
			}
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																				// log
																				// lỗi
		}
		// Reached only after an exception, returning the network fix if it was read before the
		// failure.
		return locationNet;
	}

	/**
	 * Equality that allows null: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Accuracy threshold in metres for isBetterLocation.
	 */
	private static final int TWO_HUNDRED = 200;
	private Location currentBestLocation = null;

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		try {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Location times are in milliseconds, so these thresholds mean 10 ms; a delta of 11
			// counts as significantly newer.
			boolean isSignificantlyNewer = timeDelta > 10;
			boolean isSignificantlyOlder = timeDelta < -10;
			boolean isNewer = timeDelta > 0;

			// If the new location is significantly newer, use it
			if (isSignificantlyNewer) {
				return true;
				// If the new location is significantly older, it must be worse
			} else if (isSignificantlyOlder) {
				return false;
			}

			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > TWO_HUNDRED;

			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness and
			// accuracy
			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return true;
			}
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																				// log
																				// lỗi
		}
		return false;
	}

	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location) {
			// Replaces currentBestLocation only when isBetterLocation prefers the new fix.
			makeUseOfNewLocation(location);
			if (currentBestLocation == null) {
				currentBestLocation = location;
			}
			if (isCheckin) {
				return;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};

	void makeUseOfNewLocation(Location location) {
		if (isBetterLocation(location, currentBestLocation)) {
			currentBestLocation = location;
		}
	}

	/**
	 * Inner class, so onPostExecute can clear the outer mAuthTask, read fileImage and finish the
	 * activity.
	 */
	public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

		private final String fileName;
		private final Activity parent;
		private final long staffId;
		private final long displayId;
		private final long customerId;
		/**
		 * Field initializer, so it is read when the task is constructed on the main thread and not
		 * in the background.
		 */
		private final Location location = currentBestLocation;

		UploadImageTask(Activity parent, long staffId, long customerId,
				long displayId, String fileName) {
			this.parent = parent;
			;
			this.staffId = staffId;
			this.customerId = customerId;
			this.displayId = displayId;
			this.fileName = fileName;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The same APIUtils.TIMEOUT_TIME applies to connecting and to waiting for data.
				HttpParams httpParameters = new BasicHttpParams();
				// Set the socket and connection timeouts in milliseconds.
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				int timeoutConnection = APIUtils.TIMEOUT_TIME;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(
						"http://api.example:4580//webresources/ios");
				Location currentBestLocation = this.location;

				String lat = "0";
				String lng = "0";

				if (currentBestLocation != null) {
					lat = StringUtil.toString(currentBestLocation.getLatitude());
					lng = StringUtil.toString(currentBestLocation
							.getLongitude());
				}

				// build request body
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\""
						+ this.staffId
						+ "\",\"p2\":\""
						+ this.customerId
						+ "\",\"p3\":\""
						+ this.displayId
						+ "\",\"p4\":\""
						+ lat
						+ "\",\"p5\":\""
						+ lng
						+ "\",\"p6\":\"4\",\"p7\":\""
						+ DateUtils.nowVN()
						+ "\",\"p8\":\""
						+ this.fileName + "\"}]}";
				ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));
				httpPost.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				// Only status 200 is parsed; every other status, a failure or an exception ends in
				// false.
				if (httpResponse != null) {
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						InputStream is = httpResponse.getEntity().getContent();
						Scanner scan = new Scanner(is);
						// The lines are joined without separators, which is harmless for JSON that
						// spans several lines.
						while (scan.hasNext())
							builder.append(scan.nextLine());
						is.close();
						scan.close();

						Gson gson = new Gson();
						MessageResult message = gson.fromJson(
								builder.toString(),
								MessageResult.class);
						// Gson returns null for an empty body, so an empty 200 reply counts as
						// failure; any reply that parses counts as success.
						if (message != null) {
							return true;
						} else {
							return false;
						}
					}
				}

			} catch (Exception ex) {
				logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));// Ghi
																					// log
																					// lỗi
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				mAuthTask = null;

				// The file is deleted only if fileImage is still set at this point;
				// onActivityResult clears it right after starting this task.
				if (success) {
					try {
						// Delete file after upload success
						if (fileImage != null)
							fileImage.delete();
					} catch (Exception ex) {
					}
					finish();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			// Clears the reference so the activity no longer points to a cancelled task.
			mAuthTask = null;
		}
	}
}
