/*
 * Shows the current day's album of images for one customer, lets a staff member add a photo only
 * when the device is close enough to the customer's stored position, and lets them remove images.
 * init reads the customer from the launching intent, binds the views and starts CustomerAlbumTask,
 * which posts a JSON message built by buildApiMessage and fills the grid through
 * OrderListImageAdapter. The photo button checks the per-customer image limit and permissions,
 * then capturePicture compares the device fix with the customer's coordinates and launches the
 * camera. onActivityResult starts a multipart file upload and UploadImageOrderTask, which records
 * the image with the API and reloads the album after a delay. Deleting asks for confirmation
 * through a Handler and runs InactiveImageOrderTask, which also reloads the album; all tasks share
 * the activity's fields, and currentBestLocation is fed both by getLastBestLocation and by the
 * registered LocationListener.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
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
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCustomer = null;
    private TextView tvAddress = null;
    private TextView tvCreateDate = null;
    private ListView lvListAlbum = null;
    private Button btnTakePhoto = null;
    private ImageView ivImage = null;
    private GridView gridView = null;
    private LinearLayout llImageContainer = null;
    LinearLayout.LayoutParams layoutParams = null;
    /**
     * Customer fields come from intent extras in init and stay as strings; the numeric ones are
     * parsed at each use. imageUrlSend is the address opened by the full-screen viewer, set either
     * by a tapped grid item or by the latest capture. mediaItemIdSend holds the item picked by a
     * row's delete button until the confirmation dialog is answered.
     */
    private String customerIdData, shortCodeData, customerNameData, addressData, imageUrlSend = "", createDateSend = "", mediaItemIdSend = "", customerLatData, customerLngData, noOrderData, minNoOrderData, distanceOrderData;
    private OrderListImageAdapter orderListImageAdapter;
    private ProgressDialog progressDialog;
    public static boolean isCheckin;
    /**
     * Written by CustomerAlbumTask on its worker thread and read on the main thread in its
     * onPostExecute and by the photo button's limit check. It stays null until the first album
     * load succeeds. Until then the limit check throws, the catch in onClick swallows it, and the
     * button does nothing.
     */
    ListCustomerAlbumImageEntities listCustomerAlbumImageEntities = null;

    /**
     * Shows any text stored under "LOCATION_DISTANT_ERR" with a single OK button. showMessage uses
     * this key for non-location messages too. A message that arrives after the screen was left (a
     * late server reply) shows nothing.
     */
    Handler handleMsgSingle = new Handler() {
        public void handleMessage(Message m) {
            super.handleMessage(m);
            Bundle b = m.getData();
            if (b == null || isFinishing()) return;
            String msg = b.getString("LOCATION_DISTANT_ERR");
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(OrderListActivity.this);
            builder.setMessage(msg);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.create().show();
        }
    };

    /**
     * Offers a retry after a failed distance check. "yes" shows a toast and reruns init, which
     * re-reads the extras, rebinds the views and reloads the album. "No" closes the screen.
     */
    Handler handleMsg = new Handler() {
        public void handleMessage(Message m) {
            super.handleMessage(m);
            Bundle b = m.getData();
            if (b == null) return;
            String msg = b.getString("LOCATION_DISTANT_ERR");
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(OrderListActivity.this);
            builder.setMessage(msg);
            builder.setPositiveButton("yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(OrderListActivity.this, "Thử lại", Toast.LENGTH_LONG).show();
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

    };
    /**
     * Confirms a deletion. Yes starts InactiveImageOrderTask with the current mediaItemIdSend,
     * read at the moment Yes is pressed, not when the dialog opened. No only closes the dialog.
     */
    Handler handleMsgDeleteImage = new Handler() {
        public void handleMessage(Message m) {
            super.handleMessage(m);
            Bundle b = m.getData();
            if (b == null) return;
            String msg = b.getString("DELETE_IMAGE");
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(OrderListActivity.this);
            builder.setMessage(msg);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mInactiveImageOrderTask = new InactiveImageOrderTask(OrderListActivity.this, mediaItemIdSend, staffId);
                            mInactiveImageOrderTask.execute((Void) null);

                        }
                    });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }

    };

    /**
     * Temp file that the camera writes to. It is created in capturePicture, read in
     * onActivityResult, and copied to the gallery after the upload is recorded, so it must not be
     * replaced between capture and upload.
     */
    File fileImage = null;
    private CustomerAlbumTask mCustomerAlbumTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_order_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    @Override
    protected void onDestroy() {
        // getLastBestLocation registers mLocationListener each time it runs. Because the same
        // listener instance is used for every registration, this one removal stops all of its
        // updates.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    /**
     * Can run more than once, because the retry dialog calls it again. Each run creates a new
     * ProgressDialog, re-attaches the click listeners and starts another album load. Any
     * exception, such as a missing view, is logged through logMobile and leaves the screen partly
     * set up.
     */
    private void init() {
        try {
            Intent intent = getIntent();
            customerIdData = intent.getStringExtra("CUSTOMER_ID");
            shortCodeData = intent.getStringExtra("SHORT_CODE");
            customerNameData = intent.getStringExtra("CUSTOMER_NAME");
            addressData = intent.getStringExtra("ADDRESS");
            customerLatData = intent.getStringExtra("LAT");
            customerLngData = intent.getStringExtra("LNG");
            noOrderData = intent.getStringExtra("NO_ORDER");
            minNoOrderData = intent.getStringExtra("MIN_NO_ORDER");
            distanceOrderData = intent.getStringExtra("DISTANCE_ORDER");
            progressDialog = new ProgressDialog(this);
            tvCustomer = (TextView) findViewById(R.id.tvCustomer);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            tvCreateDate = (TextView) findViewById(R.id.tvCreateDate);
            lvListAlbum = (ListView) findViewById(R.id.lvListAlbum);
            ivImage = (ImageView) findViewById(R.id.ivImage);
            gridView = (GridView) findViewById(R.id.gvAlbum);
            layoutParams = new LinearLayout.LayoutParams(300, 300);
            btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
            btnTakePhoto.setOnClickListener(this);
            ivImage.setOnClickListener(this);
            // Must be assigned before capturePicture or UploadImageOrderTask call
            // getLastBestLocation; both dereference it.
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            tvCustomer.setText(shortCodeData + " - " + customerNameData);
            tvAddress.setText(addressData);
            renderCustomerAlbum();
        } catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    try {
                        // This dialog stays up across the whole upload. It is dismissed either in
                        // the catch blocks below, by UploadImageOrderTask on failure, or by
                        // CustomerAlbumTask.onPostExecute when the delayed reload finishes.
                        progressDialog.setMessage("Đang xử lý ...");
                        progressDialog.show();
                        // Uses the server-side name fileImageName, not the local temp file path.
                        // Tapping the preview therefore opens the uploaded copy through a fixed
                        // media base address.
                        imageUrlSend = "http://media.example/app/image/" + fileImageName;
                        // Without a known fix, 0 and 0 are passed to the image builder instead of
                        // a position.
                        double latCurrent = 0;
                        double lngCurrent = 0;
                        if (currentBestLocation != null) {
                            latCurrent = currentBestLocation.getLatitude();
                            lngCurrent = currentBestLocation.getLongitude();
                        }
                        Bitmap bitmap = FileUtil.buildImageWithText(OrderListActivity.this, imageUri, fileImage, latCurrent, lngCurrent, null);

                        ivImage.setImageBitmap(bitmap);
                        String filePath = fileImage.getAbsolutePath();
                        try {
                            String uploadId = UUID.randomUUID().toString();
                            // The file travels through the upload service as form field "upfile",
                            // named fileImageName, with up to 2 retries. UploadImageOrderTask
                            // starts right away and does not wait for that upload to finish.
                            new MultipartUploadRequest(this, uploadId, Constants.UPLOAD_URL)
                                    .addFileToUpload(filePath, "upfile").addParameter("name", fileImageName)
                                    .setNotificationConfig(new UploadNotificationConfig()).setMaxRetries(2).startUpload();
                            // Long.parseLong throws on a missing or non-numeric customer id. The
                            // catch below then dismisses the dialog and toasts the exception text.
                            // displayId is passed as 0.
                            mUploadImageOrderTask = new UploadImageOrderTask(OrderListActivity.this, staffId, Long.parseLong(customerIdData), 0, fileImageName);
                            mUploadImageOrderTask.execute((Void) null);
                        } catch (Exception exc) {
                            progressDialog.dismiss();
                            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        ex.printStackTrace();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The no-argument Handler fields are created while the activity is constructed on the main
     * thread, so they are bound to the main looper. That lets showMessage be called from any
     * thread.
     */
    private void showMessage(String msg) {
        try {
            Message m = new Message();
            Bundle b = new Bundle();
            b.putString("LOCATION_DISTANT_ERR", msg);
            m.setData(b);
            handleMsgSingle.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    String fileImageName = null;
    /**
     * fileImageName takes the form "JPEG_yyyyMMdd_HHmmss.jpg" in the default locale.
     * createTempFile puts a random number between that prefix and the ".jpg" suffix, so the file
     * on disk has a longer name than the one sent to the server. Two captures within the same
     * second share the same fileImageName.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        fileImageName = imageFileName;
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;

    }
    /**
     * Parsed once, when the activity instance is constructed. A non-numeric stored staff id throws
     * at that point.
     */
    long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
    /**
     * Each of the four attempts replaces currentBestLocation with the newer of the GPS and network
     * last-known fixes, or null when location permission is missing. This can overwrite a fix the
     * listener had delivered. Exceptions from the attempts are ignored.
     */
    private void capturePicture() {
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
        }try {
            currentBestLocation = getLastBestLocation();
        } catch (Exception ex) {
        }
        // Three outcomes: no fix gives a message, a customer without coordinates gives a message,
        // otherwise the distance is checked. A null LAT or LNG extra makes equals throw, and the
        // outer catch only prints the exception.
        try {
            if (currentBestLocation == null) {
                showMessage("Không lấy được vị trí");
            } else if (!customerLatData.equals("") && !customerLngData.equals("")) {
                Location storeLoc = new Location("");
                storeLoc.setLatitude(Double.parseDouble(customerLatData));
                storeLoc.setLongitude(Double.parseDouble(customerLngData));
                float distanceM = currentBestLocation.distanceTo(storeLoc);
                if (distanceOrderData.equals(""))
                    distanceOrderData = "0";
                // The allowed radius is the configured distance plus the fix's own accuracy. With
                // DISTANCE_ORDER "100" and accuracy 20 m, a distance of 130 m exceeds 120 m and
                // shows the retry dialog, while 115 m goes on to the camera. An empty distance
                // allows only the accuracy margin.
                if (distanceM > Float.parseFloat(distanceOrderData) + currentBestLocation.getAccuracy()) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("LOCATION_DISTANT_ERR", "Check vị trí " + distanceM + "m, Quá " + distanceOrderData + "m, vui lòng thử lại");
                    m.setData(b);
                    handleMsg.sendMessage(m);
                } else {
                    if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        fileImage = createImageFile();
                        // Above KITKAT the camera app receives a content URI from FileProvider
                        // under this authority. Older versions receive a plain file URI.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            imageUri = FileProvider.getUriForFile(this, "com.seldatix.dmshyperion", fileImage);
                        } else {
                            imageUri = Uri.fromFile(fileImage);
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // The result arrives in onActivityResult under REQUEST_TAKE_PHOTO.
                        // fileImage, fileImageName and imageUri must keep their values until then.
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                    } else {
                        Toast.makeText(getApplication(), "Camera không được hỗ trợ", Toast.LENGTH_LONG).show();
                    }
                }

            } else
                showMessage("Cửa hàng chưa có vị trí");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnTakePhoto:
                try{
                    // NO_ORDER caps the number of images per customer for the day. For example,
                    // with "3" and three images already loaded, the message is shown and no
                    // capture starts. A null or non-numeric NO_ORDER throws, and the catch below
                    // swallows it.
                    if(Integer.parseInt(noOrderData) <= listCustomerAlbumImageEntities.getData().size())
                        showMessage("Số lượng hình đơn hàng vượt quá quy định");
                    else {
                        // Permissions are requested one at a time, all with request code 0.
                        // Nothing in this method resumes the capture after a grant, so the user
                        // taps the button again.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        } else {
                            capturePicture();
                        }
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                break;
            case R.id.ivImage:
                // Opens the viewer only after a preview has been set, either by a grid tap or by a
                // capture. The viewer is launched with the same request code as the camera.
                if (ivImage.getDrawable() != null) {
                    Intent intent = new Intent(this, PhotoViewImageActivity.class);
                    intent.putExtra("IMAGE_URL", imageUrlSend);
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
                break;

        }
    }

    /**
     * Builds one grid cell per album entity, entirely in code. getItem returns the position rather
     * than the entity, so callers index listEntities themselves.
     */
    private class OrderListImageAdapter extends BaseAdapter {
        private Context context;
        private List<CustomerAlbumImageEntities> listEntities;

        public OrderListImageAdapter(Context context, List<CustomerAlbumImageEntities> listEntities) {
            this.context = context;
            this.listEntities = listEntities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (listEntities == null) {
                return 0;
            }
            return listEntities.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ConstraintLayout constraintLayoutRoot;
            // Rows are built only when no recycled view is passed in. A recycled row gets the new
            // position's image and index.
            if (view == null) {
                constraintLayoutRoot = new ConstraintLayout(context);
                // The root needs a non-default id because the constraint sets below connect
                // children to constraintLayoutRoot.getId().
                constraintLayoutRoot.setId(R.id.tvExpiryDate);
                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintSet constraintSetImageView = new ConstraintSet();
                ConstraintSet constraintSetButton = new ConstraintSet();
                constraintLayoutRoot.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 250));

                // Image view SET UP
                ImageView imageView = new ImageView(context);
                // This reuses the id of the activity's preview view. Lookups in this method are
                // scoped to the row, so findViewById below finds the row's own image.
                imageView.setId(R.id.ivImage);
                imageView.setLayoutParams(new ConstraintLayout.LayoutParams(200, 200));
                String abs = listEntities.get(i).getIMAGE_URL();
                // The click reads the position from the view tag at click time, so a recycled cell
                // acts on the item it currently shows. It loads the full image into the preview
                // and sets imageUrlSend and the date label.
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        int pos = (Integer) view.getTag();
                        imageUrlSend = listEntities.get(pos).getIMAGE_URL();
                        createDateSend = listEntities.get(pos).getCREATE_DATE();
                        Picasso.get().load(listEntities.get(pos).getIMAGE_URL())
                                .error(R.drawable.alert_icon)
                                .into(ivImage);
                        tvCreateDate.setText(createDateSend);
                    }
                });
                constraintLayoutRoot.addView(imageView);
                // Each ConstraintSet is cloned from the layout after its child is added, so
                // applyTo keeps the constraints already applied to earlier children.
                constraintSetImageView.clone(constraintLayoutRoot);
                constraintSetImageView.connect(imageView.getId(), ConstraintSet.BOTTOM, constraintLayoutRoot.getId(), ConstraintSet.BOTTOM, 5);
                constraintSetImageView.connect(imageView.getId(), ConstraintSet.END, constraintLayoutRoot.getId(), ConstraintSet.END, 5);
                constraintSetImageView.connect(imageView.getId(), ConstraintSet.START, constraintLayoutRoot.getId(), ConstraintSet.START, 5);
                constraintSetImageView.connect(imageView.getId(), ConstraintSet.TOP, constraintLayoutRoot.getId(), ConstraintSet.TOP, 5);
                constraintSetImageView.applyTo(constraintLayoutRoot);
                // ... Finished set up image view

                // Button Delete SET UP
                ImageButton btnDelete = new ImageButton(context);
                btnDelete.setId(R.id.btnDelete);
                btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                btnDelete.setImageResource(R.drawable.ic_remove_circle_red_20dp);
                final TypedValue value = new TypedValue ();
                // When the attribute resolves to a resource, it is used as the background
                // drawable. Otherwise value.data is treated as a colour.
                OrderListActivity.this.getTheme ().resolveAttribute (android.R.attr.selectableItemBackground, value, true);
                if (value.resourceId != 0) {
                    btnDelete.setBackgroundResource (value.resourceId);
                } else {
                    btnDelete.setBackgroundColor (value.data);
                }

                btnDelete.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Only the id is stored at this point; the deletion uses whatever
                        // mediaItemIdSend holds when Yes is pressed. Tapping another delete button
                        // before answering changes which image is removed.
                        mediaItemIdSend = listEntities.get((Integer) view.getTag()).getMEDIA_ITEM_ID();
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("DELETE_IMAGE", "Bạn có muốn xóa hình ảnh này?");
                        m.setData(b);
                        handleMsgDeleteImage.sendMessage(m);
                    }
                });
                constraintLayoutRoot.addView(btnDelete);
                constraintSetButton.clone(constraintLayoutRoot);
                constraintSetButton.connect(btnDelete.getId(), ConstraintSet.BOTTOM, imageView.getId(), ConstraintSet.TOP, 5);
                constraintSetButton.connect(btnDelete.getId(), ConstraintSet.END, imageView.getId(), ConstraintSet.END, 5);
                constraintSetButton.connect(btnDelete.getId(), ConstraintSet.START, imageView.getId(), ConstraintSet.END, 5);
                constraintSetButton.connect(btnDelete.getId(), ConstraintSet.TOP, imageView.getId(), ConstraintSet.TOP, 5);
                constraintSetButton.applyTo(constraintLayoutRoot);
                // ... Finished set up button delete

            } else {
                constraintLayoutRoot = (ConstraintLayout) view;
            }
            ImageView imageView = (ImageView) constraintLayoutRoot.findViewById(R.id.ivImage);
            // Tags are set on both new and recycled cells, which is what the click listeners rely
            // on to find their item.
            imageView.setTag(i);
            constraintLayoutRoot.findViewById(R.id.btnDelete).setTag(i);
            // Both caches are bypassed, so each thumbnail is fetched again whenever a row is
            // shown. A failed load shows the alert icon.
            Picasso.get().load(listEntities.get(i).getIMAGE_URL())
                    .error(R.drawable.alert_icon)
                    .resize(100, 100)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imageView);
            return constraintLayoutRoot;
        }
    }

    private static String buildApiMessage(String procedure, String... values) {
        JsonObject paramObject = new JsonObject();
        for (int k = 0; k < values.length; k++) {
            paramObject.addProperty("p" + (k + 1), String.valueOf(values[k]));
        }
        JsonArray paramArray = new JsonArray();
        paramArray.add(paramObject);
        JsonObject message = new JsonObject();
        message.addProperty("MESSAGE", procedure);
        message.add("PARAMS", paramArray);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(message);
    }

    /**
     * Passes today's date, formatted dd/MM/yyyy, as both the start and end of the range, so only
     * images from the current day are listed. Calling this while a load is running starts a second
     * task and overwrites mCustomerAlbumTask.
     */
    private void renderCustomerAlbum() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDay = formatter.format(new Date());
        mCustomerAlbumTask = new CustomerAlbumTask(this, currentDay, currentDay);
        mCustomerAlbumTask.execute((Void) null);
    }

    /**
     * Loads the album in the background and applies it on the main thread. It is also the step
     * that closes the progress dialog after an upload.
     */
    public class CustomerAlbumTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity parent;
        private final String fromDate;
        private final String toDate;

        CustomerAlbumTask(Activity parent, String fromDate, String toDate) {
            this.parent = parent;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String API_URL = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost(API_URL);


                // The parameters map positionally to p1..p6: customer id, from date, to date, then
                // three fixed values.
                String strMessage = buildApiMessage("DMS.pkg_mt_api.rpt_customer_album_image", customerIdData, fromDate, toDate, "9", "0", "0");
                request.setEntity(new ByteArrayEntity(strMessage.getBytes("UTF-8")));
                HttpResponse response = client.execute(request);
                StringBuilder masterData = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream is = response.getEntity().getContent();
                        Scanner scanner = new Scanner(is);
                        // Response lines are joined without separators, which leaves the JSON
                        // intact but would merge words across line breaks inside string values.
                        while (scanner.hasNext()) {
                            masterData.append(scanner.nextLine());
                        }
                        is.close();
                        scanner.close();
                        MessageResult messageResultOrder = new Gson().fromJson(masterData.toString(), MessageResult.class);
                        // Any non-null parsed body counts as success. Its contents are checked
                        // later, when onPostExecute reads getData.
                        if (messageResultOrder == null)
                            return false;

                        listCustomerAlbumImageEntities = new ListCustomerAlbumImageEntities(messageResultOrder);

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mCustomerAlbumTask = null;
            // The progress dialog shown after capture is closed here when an album reload
            // finishes.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (success) {
                try {
                    // An empty result hides the grid, and UploadImageOrderTask makes it visible
                    // again. A failed load leaves the grid and its adapter as they were.
                    if(listCustomerAlbumImageEntities.getData().size() == 0)
                        gridView.setVisibility(View.GONE);
                    else {
                        gridView.setAdapter(new OrderListImageAdapter(OrderListActivity.this, listCustomerAlbumImageEntities.getData()));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCustomerAlbumTask = null;
        }
    }


    /**
     * Records a captured file with the API, together with the current fix. On success it shows the
     * server's create date and triggers an album reload.
     */
    public class UploadImageOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity parent;
        private final long staffId;
        private final long customerId;
        private final long displayId;
        private final String fileName;

        UploadImageOrderTask(Activity parent, long staffId, long customerId, long displayId, String fileName) {
            this.parent = parent;
            this.staffId = staffId;
            this.customerId = customerId;
            this.displayId = displayId;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String API_URL = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost(API_URL);
                // Runs on the worker thread. A missing fix is sent as "0" and "0".
                currentBestLocation = getLastBestLocation();
                String mLat = "0";
                String mLon = "0";
                if (currentBestLocation != null) {
                    mLat = StringUtil.toString(currentBestLocation.getLatitude());
                    mLon = StringUtil.toString(currentBestLocation.getLongitude());
                }
                Location storeLoc = new Location("");
                storeLoc.setLatitude(Double.parseDouble(customerLatData));
                storeLoc.setLongitude(Double.parseDouble(customerLngData));

                // The parameters map positionally to p1..p8: staff id, customer id, "0", latitude,
                // longitude, "9", DateUtils.nowVN() as text, and the server file name.
                String strMessage = buildApiMessage("DMS.pkg_mt_api.upload_image", String.valueOf(staffId), String.valueOf(customerId), "0", mLat, mLon, "9", String.valueOf(DateUtils.nowVN()), fileName);

                request.setEntity(new ByteArrayEntity(strMessage.getBytes("UTF-8")));

                HttpResponse response = client.execute(request);
                StringBuilder masterData = new StringBuilder();

                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream is = response.getEntity().getContent();
                        Scanner scanner = new Scanner(is);

                        while (scanner.hasNext()) {
                            masterData.append(scanner.nextLine());
                        }
                        is.close();
                        scanner.close();
                        MessageResult messageResult = new Gson().fromJson(masterData.toString(), MessageResult.class);
                        if (messageResult == null)
                            return false;
                        // Stores the returned CREATE_DATE in createDateParse, which onPostExecute
                        // then shows.
                        parseCreateDateImage(messageResult);

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            // The 1500 ms delay defers the album reload. That reload's onPostExecute is what
            // dismisses the progress dialog on success. The failure paths dismiss it directly.
            mUploadImageOrderTask = null;
            if (success) {
                try {
                    tvCreateDate.setText(createDateParse);
                    gridView.setVisibility(View.VISIBLE);
                    FileUtil.copyImageAndMakeVisibleInGallery(fileImageName, fileImage, this.parent);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            renderCustomerAlbum();
                        }
                    }, 1500);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            mUploadImageOrderTask = null;
        }
    }

    String createDateParse = "";

    /**
     * Each row overwrites createDateParse, so the last row's CREATE_DATE wins; with two rows, row
     * index 1 is kept. Null or empty data leaves the previous value in place.
     */
    public void parseCreateDateImage(MessageResult messageResult) {
        List<DataResult> lstDataResults = messageResult.getData();
        if (lstDataResults == null || (lstDataResults != null && lstDataResults.size() == 0)) {
            return;
        } else {
            DataResult dataResult = lstDataResults.get(0);
            List<List<Object>> listOrder = dataResult.getResultData();
            if (listOrder == null || (listOrder != null && listOrder.size() == 0)) {
                return;
            } else {
                for (int i = 0; i < listOrder.size(); i++) {
                    createDateParse = dataResult.getValByColName(i, "CREATE_DATE");
                }
            }
        }
    }

    private UploadImageOrderTask mUploadImageOrderTask = null;

    /**
     * Two null providers count as the same provider.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    private Location currentBestLocation = null;

    /**
     * Time differences are in milliseconds, so a fix just over 10 ms newer already counts as
     * significantly newer and wins. Within ±10 ms, accuracy decides, with the difference truncated
     * to int. For example, 30 m against 50 m gives -20, which is more accurate and returns true.
     * 300 m against 50 m gives 250, which is significantly less accurate and returns false.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 10;
        boolean isSignificantlyOlder = timeDelta < -10;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isSameProvider) {
            return true;
        }
        return false;
    }

    //GPS
    public  LocationManager mLocationManager;


    /**
     * Callbacks arrive on the main looper, which getLastBestLocation passes when registering.
     * capturePicture can later overwrite the fix kept here.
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
     * Replaces currentBestLocation only when isBetterLocation prefers the new fix. A null current
     * value is always replaced.
     */
    void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
        }
    }

    /**
     * Returns null after a toast when neither fine nor coarse location permission is granted.
     * Otherwise it compares the last-known GPS and network fixes by time. For example, GPS at 1000
     * and network at 900 returns GPS. A tie, or a missing GPS fix, returns the network fix, which
     * may itself be null. Every call also re-registers for updates from the best provider.
     */
    private Location getLastBestLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
            return null;
        }
        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Updates are delivered on the main thread, as this is also called from a background task
        Criteria criteria = new Criteria();
        // With false, getBestProvider may pick a provider that is currently disabled.
        String provider = mLocationManager.getBestProvider(criteria, false);
        mLocationManager.requestLocationUpdates(provider, Constants.LOCATION_REFRESH_TIME, Constants.LOCATION_REFRESH_DISTANCE, mLocationListener, Looper.getMainLooper());

        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
            Log.d("locationGPS", "locationGPS");

        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
            Log.d("locationNet", "locationNet");
        }

        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }
    }

    /**
     * Asks the API to mark one image inactive. Success means only that the reply parsed to a
     * non-null object; its contents are not inspected.
     */
    public class InactiveImageOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity parent;
        private final String mediaItemId;
        private final long staffId;

        InactiveImageOrderTask(Activity parent, String mediaItemId, long staffId) {
            this.parent = parent;
            this.mediaItemId = mediaItemId;
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String API_URL = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost(API_URL);

                String strMessage = buildApiMessage("DMS.pkg_mt_api.image_inactive", mediaItemId, String.valueOf(staffId));

                request.setEntity(new ByteArrayEntity(strMessage.getBytes("UTF-8")));
                HttpResponse response = client.execute(request);
                StringBuilder masterData = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream is = response.getEntity().getContent();
                        Scanner scanner = new Scanner(is);
                        while (scanner.hasNext()) {
                            masterData.append(scanner.nextLine());
                        }
                        is.close();
                        scanner.close();
                        MessageResult messageResultOrder = new Gson().fromJson(masterData.toString(), MessageResult.class);
                        if (messageResultOrder == null)
                            return false;

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On success it confirms, clears the preview and its date, and reloads the album so
            // the grid and the photo limit check reflect the removal.
            mInactiveImageOrderTask = null;
            if (success) {
                try {
                    showMessage("Xóa hình ảnh thành công");
                    ivImage.setImageResource(0);
                    tvCreateDate.setText("");
                    renderCustomerAlbum();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mInactiveImageOrderTask = null;
        }
    }

    private InactiveImageOrderTask mInactiveImageOrderTask = null;
    String mCurrentPhotoPath;
    /**
     * Shared by the camera launch and the full-screen viewer launch, so both results arrive in the
     * same case of onActivityResult.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Set in capturePicture. It is handed to the camera as the output location and later to
     * FileUtil.buildImageWithText.
     */
    Uri imageUri;
}
