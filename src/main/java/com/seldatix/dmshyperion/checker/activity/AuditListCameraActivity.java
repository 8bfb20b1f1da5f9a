/*
 * Walks the user through photographing one display for one customer, one photo per round. onCreate
 * reads the display, its list position and the customer from the intent, then starts the first
 * round at once. capturePicture checks the last known location against the store's coordinates,
 * creates a file and opens the camera app. onActivityResult shows the built image, queues the file
 * upload and starts UploadImageTask to record the photo. Each confirmed photo raises imageIndex,
 * and once it passes maxImageIndex photosDone runs. The protected hooks and maxImageIndex let a
 * subclass change the title, the id sent and how the run ends.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.AuditEntities;
import com.seldatix.dmshyperion.checker.entities.CustomerAuditByUserEntities;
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
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Chup hinh audit trung bay: du so hinh (imageCount) thi trung bay sang trang thai 21 (da chup).
 */
public class AuditListCameraActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; any other code, or a result other than RESULT_OK,
	 * is ignored.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	protected AuditEntities displayEntity;
	protected CustomerAuditByUserEntities customer;
	private int entityPosition;
	private TextView display_camera_image_text;
	private ImageView display_camera_image;
	private Button display_camera_btn_next;
	/**
	 * 1-based number of the photo being taken. It is used in the title and only raised after the
	 * server confirms the record, so a failed round retakes the same number.
	 */
	protected int imageIndex = 1;
	/**
	 * Total photos required, read once when the instance is built. This initializer runs before a
	 * subclass instance initializer, so a subclass can overwrite it. With 3, photos 1, 2 and 3 are
	 * taken; after the third success imageIndex becomes 4 > 3 and photosDone runs.
	 */
	protected int maxImageIndex = GlobalInfo.getImageCountAfterLogin(GlobalInfo.getContext());
	/**
	 * Parsed when the instance is built; Long.parseLong throws on null or non-numeric text, so the
	 * activity cannot be created without a numeric staff id.
	 */
	private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
	/**
	 * File, name and content URI are set in capturePicture and read in onActivityResult, so they
	 * must hold until the camera app returns.
	 */
	private File fileImage;
	private String fileImageName;
	private Uri imageUri;
	/**
	 * Fix taken before the camera opens. It is reused for the image built after capture and for
	 * the coordinates that UploadImageTask sends, so both report where the distance check passed.
	 */
	private Location currentBestLocation;
	private UploadImageTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_audit_camera);
		display_camera_image_text = (TextView) findViewById(R.id.display_camera_image_text);
		display_camera_image = (ImageView) findViewById(R.id.display_camera_image);
		display_camera_btn_next = (Button) findViewById(R.id.display_camera_btn_next);
		display_camera_btn_next.setOnClickListener(this);
		Intent intent = getIntent();
		displayEntity = (AuditEntities) intent.getSerializableExtra(AuditListActivity.DISPLAY_ENTITY);
		// Defaults to -1 when the extra is missing; finish sends it back unchanged so the caller
		// can find the row.
		entityPosition = intent.getIntExtra(AuditListActivity.DISPLAY_ENTITY_POSITION, -1);
		customer = (CustomerAuditByUserEntities) intent.getSerializableExtra(AuditListActivity.CUSTOMER_ENTITY);
		// The first round starts without waiting for the button.
		capturePicture();
	}

	/** Tieu de hinh dang chup */
	protected String photoTitle() {
		// For the second photo this gives the display name followed by " Hình 2".
		return displayEntity.getDisplayName() + " Hình " + imageIndex;
	}

	/** Ma trung bay gui kem hinh */
	protected String photoDisplayId() {
		return displayEntity.getDisplayLevelId();
	}

	/** Da chup du hinh */
	protected void photosDone() {
		// Status "21" marks the display as photographed; finish puts the changed entity into the
		// result intent.
		displayEntity.setStatus("21");
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.display_camera_btn_next) {
			// Hidden while a round is in progress; onPostExecute shows it again.
			display_camera_btn_next.setVisibility(View.GONE);
			capturePicture();
		}
	}

	private void capturePicture() {
		try {
			display_camera_image_text.setText(photoTitle());
			currentBestLocation = getLastBestLocation();
			// With no fix the screen closes at once; finish still returns RESULT_OK with the
			// entity unchanged.
			if (currentBestLocation == null) {
				Toast.makeText(this, "Không lấy được vị trí", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Store position built from the customer's lat/lng strings. parseDouble throws on
			// empty or non-numeric text, which the catch below logs, leaving the screen open
			// without a camera.
			Location store = new Location("");
			store.setLatitude(Double.parseDouble(customer.getLat()));
			store.setLongitude(Double.parseDouble(customer.getLng()));
			float distance = currentBestLocation.distanceTo(store);
			// The allowed distance grows by the fix's reported accuracy. If the limit were 50 m
			// and accuracy 30 m, 75 m would pass and 85 m would be refused.
			if (distance > Constants.LOCATION_DISTANCE_STORE + currentBestLocation.getAccuracy()) {
				new AlertDialog.Builder(this)
						.setMessage("Check vị trí " + distance + "m, Quá " + Constants.LOCATION_DISTANCE_STORE + "m, vui lòng thử lại")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create().show();
				return;
			}
			// Without a camera the method returns and the screen stays open.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				Toast.makeText(getApplication(), "Camera không được hỗ trợ", Toast.LENGTH_LONG).show();
				return;
			}
			// Pattern: customerId_displayId_yyyyMMdd_HHmmss.jpg. This is the name sent with the
			// upload and the record. createTempFile adds a random part and another ".jpg" to the
			// name on disk, so the local file name differs.
			fileImageName = customer.getCustomerId() + "_" + photoDisplayId() + "_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
			fileImage = File.createTempFile(fileImageName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			// getUriForFile needs an authority that matches a FileProvider declared for the app
			// and a directory covered by its paths, or it throws.
			imageUri = FileProvider.getUriForFile(this, "com.seldatix.dmshyperion", fileImage);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image into the file, so the result is
			// read from fileImage and imageUri rather than from the returned intent.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (Exception e) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture ends the round here: nothing is built, uploaded or recorded.
		if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK) {
			return;
		}
		try {
			Bitmap bitmap = FileUtil.buildImageWithTextNew(this, imageUri, fileImage,
					currentBestLocation.getLatitude(), currentBestLocation.getLongitude(), displayEntity);
			display_camera_image.setImageBitmap(bitmap);
			// Queued in the upload service with field "upfile", the name as a parameter, a
			// notification and up to 2 retries. The call does not wait for the upload, so the
			// record below is sent whether or not the file has arrived.
			new MultipartUploadRequest(this, UUID.randomUUID().toString(), "http://upload.example:8680/thsams/web/index.php?r=api%2Fuploadimagefilechecker")
					.addFileToUpload(fileImage.getAbsolutePath(), "upfile")
					.addParameter("name", fileImageName)
					.setNotificationConfig(new UploadNotificationConfig())
					.setMaxRetries(2)
					.startUpload();
			// Records the photo against staff, customer and display id; its result decides whether
			// the round counts.
			mAuthTask = new UploadImageTask(this, staffId, customer.getCustomerId(), photoDisplayId(), fileImageName);
			mAuthTask.execute((Void) null);
		} catch (Exception ex) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
			ex.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Reuses the launching intent as the result and always reports RESULT_OK, including after
		// early exits. The caller tells outcomes apart by the returned entity.
		Intent intent = getIntent();
		intent.putExtra(AuditListActivity.DISPLAY_ENTITY, displayEntity);
		intent.putExtra(AuditListActivity.DISPLAY_ENTITY_POSITION, entityPosition);
		intent.putExtra(AuditListActivity.CUSTOMER_ENTITY, customer);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private Location getLastBestLocation() {
		// Needs either fine or coarse location permission; with neither it shows a toast and
		// returns null.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
			return null;
		}
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// A missing fix counts as time 0. GPS is chosen only when its time is strictly later. For
		// example, GPS 1000 vs network 900 gives GPS, equal times give network, and both missing
		// give null.
		long GPSLocationTime = locationGPS != null ? locationGPS.getTime() : 0;
		long NetLocationTime = locationNet != null ? locationNet.getTime() : 0;
		return 0 < GPSLocationTime - NetLocationTime ? locationGPS : locationNet;
	}

	/**
	 * Ghi nhan hinh da chup len server (PKG_SYNC_CHECKER.upload_image)
	 */
	public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Runs its HTTP call off the main thread. parent is used for logging, and the outer
		 * currentBestLocation supplies p4 and p5.
		 */
		private final Activity parent;
		private final long staffId;
		private final String customerId;
		private final String displayId;
		private final String fileName;

		UploadImageTask(Activity parent, long staffId, String customerId, String displayId, String fileName) {
			this.parent = parent;
			this.staffId = staffId;
			this.customerId = customerId;
			this.displayId = displayId;
			this.fileName = fileName;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost("http://api.example:4580//webresources/ios");
				// Values go between quotes as-is. p6 is the fixed "4" and p7 comes from
				// DateUtils.nowVN().
				String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + staffId
						+ "\",\"p2\":\"" + customerId + "\",\"p3\":\"" + displayId + "\",\"p4\":\"" + currentBestLocation.getLatitude()
						+ "\",\"p5\":\"" + currentBestLocation.getLongitude() + "\",\"p6\":\"4\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\""
						+ fileName + "\"}]}";
				httppost.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
				HttpResponse response = httpclient.execute(httppost);
				// Only HTTP 200 counts. The body lines are joined without separators, and success
				// means Gson produced a non-null MessageResult; its fields are not checked.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					StringBuilder builder = new StringBuilder();
					Scanner sc = new Scanner(content);
					while (sc.hasNext()) {
						builder.append(sc.nextLine());
					}
					content.close();
					sc.close();
					return new Gson().fromJson(builder.toString(), MessageResult.class) != null;
				}
			} catch (Exception e) {
				((BaseActivity) parent).logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On failure the toast appears and the next button returns, so the same imageIndex can
			// be retried; the local file is kept.
			mAuthTask = null;
			if (!success) {
				Toast.makeText(parent, "Chụp hình chưa thành công, vui lòng thử lại", Toast.LENGTH_LONG).show();
				display_camera_btn_next.setVisibility(View.VISIBLE);
				return;
			}
			if (fileImage != null) {
				// The local file is removed only after the record succeeds.
				fileImage.delete();
			}
			imageIndex++;
			// Past the last photo photosDone ends the run; otherwise the button offers the next
			// round.
			if (imageIndex > maxImageIndex) {
				photosDone();
			} else {
				display_camera_btn_next.setVisibility(View.VISIBLE);
			}
		}
	}
}
