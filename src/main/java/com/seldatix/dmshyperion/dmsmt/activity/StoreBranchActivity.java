/*
 * Records a staff member's check-in and check-out times for the shop and staff ids read from
 * GlobalInfo, saves a daily note chosen from a server-supplied list, and captures up to two photos
 * that are registered and then uploaded. Every server exchange is an inner AsyncTask: it posts a
 * JSON body with a MESSAGE and PARAMS to ServerPath.API_URL, parses the reply with Gson into
 * MessageResult, and copies columns from the first DataResult into activity fields during
 * doInBackground, then updates views in onPostExecute. onCreate starts the note-choice and
 * image-list loads, and init starts the note-and-times load, so these fields fill in as replies
 * arrive. A photo passes through capturePicture, onActivityResult, UploadImageOrderTask to
 * register the file name, UploadImageTask2 to send the bytes, and GetListImageOrderTask to refresh
 * the image list that caps captures at two.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.AndroidMultiPartEntity;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.ListNoteWorkEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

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

/**
 * Acts as the click listener for the row layouts bound in init, and onClick routes each tap by
 * view id; the inner task classes read and write this instance's fields and views directly.
 */
public class StoreBranchActivity extends BaseActivity implements View.OnClickListener {

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
    public static final String LIST_DISPLAY_ENTITIES = "list_display_entities";
    public static final String CUSTOMER_ENTITY = "customer_entity";
    public static final String SHOP_ENTITY = "shop_entity";
    public static boolean isCheckin = false;
    private ImageView imgCache = null;
    private ProgressDialog progressDialog = null;
    private TextView header = null;
    private LinearLayout llCheckin = null;
    private LinearLayout llDisplay = null;
    private LinearLayout llOrder = null;
    private LinearLayout llCheckout = null;
    private TextView tvCheckinTime = null;
    private TextView tvCheckoutTime = null;
    private TextView tvDate = null;
    private TextView tvNote = null;
    private LinearLayout llNote = null;
    /**
     * Parsed when the activity object is constructed, before onCreate runs. A stored value that is
     * not a decimal long makes Long.parseLong throw NumberFormatException, and the activity cannot
     * be created. Most requests below send this id as p1.
     */
    private long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
    /**
     * Parsed the same way from GlobalInfo. Several requests send it twice: UpdateNote, ViewNote
     * and ApiValid as p2 and p3, UploadImageOrderTask as p1 and p2, and GetListImageOrderTask as
     * p1 and p8. createImageFile also puts it at the start of photo file names.
     */
    private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
    /**
     * Set by CheckinTimeTask in doInBackground from the CHECKIN_TIME column. Its onPostExecute
     * treats an empty value as a failed check-in even when the HTTP request succeeded.
     */
    private String checkinTimeCheck = "";
    /**
     * Checkout counterpart of checkinTimeCheck, written by CheckoutTimeTask from the CHECKOUT_TIME
     * column and tested for emptiness in its onPostExecute.
     */
    private String checkoutTimeCheck = "";
    public static ListNoteWorkEntities listNoteWorkEntities;
    ArrayList<String> mArrViewNoteWork = new ArrayList<>();
    /**
     * Image URLs for the current date, replaced as a whole by each successful
     * GetListImageOrderTask. onClick refuses a new capture once the list holds two or more
     * entries, and GetListImageOrderTask.onPostExecute shows at most the first two.
     */
    ArrayList<String> mArrListImage = new ArrayList<>();
    /**
     * note, note_type, checkin_time and checkout_time hold the values from the last row ViewNote
     * read. Its onPostExecute displays all of them except note_type.
     */
    private String note = "";
    private String note_type = "";
    private String checkin_time = "";
    private String checkout_time = "";
    /**
     * Note choices, one VALNAME per reply row, built by ListNoteBranch or ApiValid. It stays null
     * until one of them succeeds. showDialogFilter gives it to the spinner adapter, and UpdateNote
     * sends the entry at the spinner's selected position, so the spinner order and the array order
     * must match.
     */
    String[] mArrNote;
    /**
     * Initial spinner selection in showDialogFilter. Nothing in this class reassigns it, so the
     * popup always opens on the first note choice.
     */
    int indexNote = 0;
    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private final static int STORAGE_PERMISSION_CODE = 123;
    private String fileImageName = "";
    private ListView lvDisplay;
    /**
     * Request code for the CameraXActivity path. onActivityResult tells it apart from
     * Constants.REQUEST_TAKE_PHOTO_ACTIVITY, used by the system camera path, because the two paths
     * deliver the image differently.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Static, so every instance of this activity in the process shares the pending capture's URI
     * and file. capturePicture sets them before launching a camera, and onActivityResult reads or
     * replaces them. UploadImageOrderTask.onPostExecute reads fileImage, and UploadImageTask2
     * writes into it.
     */
    public static Uri imageUri;
    public static File fileImage;
    /**
     * The captured image, taken from imgCache's drawable in onActivityResult. UploadImageTask2
     * recompresses it to produce both the stored file and the uploaded bytes, and
     * UploadImageOrderTask shows it again on success.
     */
    private Bitmap bitmap;
    private ImageView img1;
    private ImageView img2;
    LinearLayout layoutParent;
    Spinner spNote;
    /**
     * Absolute path of the most recent file made by createImageFile.
     */
    String mCurrentPhotoPath;
    /**
     * Most recently started registration task. Its onPostExecute and onCancelled clear the field.
     */
    private UploadImageOrderTask mUploadImageOrderTask;
    private GetListImageOrderTask mGetListImageOrderTask;
    private ListNoteBranch mApiValid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_store_branch);

        this.setTitle("Checkin chi nhánh");
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home and is
        // routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These two loads start before init binds the views, although their onPostExecute touches
        // llNote, img1 and img2. AsyncTask delivers onPostExecute on the main thread, so it cannot
        // run until onCreate has returned and init has assigned those fields.
        getApiListNoteBranch();
        getListImageOrderTask();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the views and click listeners, requests storage permission, then loads the current
     * note and times. Any exception is printed and swallowed, so a failure part way through leaves
     * every field after it null, and later code using those fields will throw.
     */
    private void init() {
        try {
            progressDialog = new ProgressDialog(this);

            llCheckin = findViewById(R.id.llCheckin);
            llCheckin.setOnClickListener(this);

            llDisplay = findViewById(R.id.llDisplay);
            llDisplay.setOnClickListener(this);

            llNote = findViewById(R.id.llNote);
            llNote.setOnClickListener(this);

            llOrder = findViewById(R.id.llOrder);
            llOrder.setOnClickListener(this);

            llCheckout = findViewById(R.id.llCheckout);
            llCheckout.setOnClickListener(this);

            lvDisplay = findViewById(R.id.lvDisplay1);
            imgCache = findViewById(R.id.imgCache);
            requestStoragePermission();
            layoutParent = findViewById(R.id.llAllLayout);
            header = findViewById(R.id.store_main_header);
            tvCheckinTime = findViewById(R.id.tvCheckinTime);
            tvCheckoutTime = findViewById(R.id.tvCheckoutTime);
            tvDate = findViewById(R.id.tvDate);
            tvNote = findViewById(R.id.tvNote);
            img1 = findViewById(R.id.image_1);
            img2 = findViewById(R.id.image_2);

            // isFirst true makes ViewNote fill the views without the alert that a non-first load
            // shows. Only the reload after UpdateNote asks for a non-first load.
            getApiViewNote(true);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The explicit finish() goes through the override below, so leaving by back or by the up arrow
     * returns RESULT_OK with the launching intent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Opens the note popup sized from the display: width minus 100 and height minus 600 pixels, so
     * a 1080 by 2340 screen gives 980 by 1740. The spinner is refilled from mArrNote each time.
     * Save starts UpdateNote and dismisses the popup at once. UpdateNote then reads the selection
     * from this popup's spinner, which spNote still references after the dismissal.
     */
    private void showDialogFilter(){
        LayoutInflater inflater =
                getLayoutInflater();
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.dialog_note_branch_mt,
                null);
        layout.setBackgroundResource(R.drawable.boder_dialog_note);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        final PopupWindow popupWindow = new PopupWindow(layout, width-100, height-600, true);
        LinearLayout popupView = layout.findViewById(R.id.popupFilter);
        // Must run before the adapter is set. It points spNote at this popup's spinner and
        // replaces any spinner left from an earlier popup.
        initPopup(layout);
        SpinnerAdapter dataAdapter = new SpinnerAdapter(StoreBranchActivity.this, R.layout.simple_spinner_item, mArrNote);
        spNote.setAdapter(dataAdapter);
        spNote.setSelection(indexNote);
        Button btnFilter = layout.findViewById(R.id.btnSave);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApiUpdateNote();
                popupWindow.dismiss();
            }
        });
        Button btnCancel = layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Show centered over the main layout
        popupWindow.showAtLocation(layoutParent, Gravity.CENTER,
                0, 0);
        popupWindow.setFocusable(true);

    }
    private void initPopup(View view){
        spNote = view.findViewById(R.id.spNote);
    }

    /**
     * Every exit reports RESULT_OK and hands back the intent that started this activity. The
     * caller therefore cannot tell a back press from any other finish.
     */
    @Override
    public void finish() {
        Intent data = getIntent();

        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Requests READ_EXTERNAL_STORAGE only when it is not yet granted. The request is asynchronous,
     * so init keeps binding views while the system dialog is up.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * Handles the two capture paths. Each one needs RESULT_OK, loads the image into imgCache so
     * its BitmapDrawable yields bitmap, shows progressDialog, opens and closes a FileOutputStream
     * on fileImage, and then starts UploadImageOrderTask with the file name. An exception before
     * the task starts is swallowed, such as null result data on the first path. If that happens
     * after show(), progressDialog stays up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            try {
                // CameraXActivity returns the image as the result intent's data URI. fileImage is
                // then created fresh by createImageFile, so the name that gets registered and
                // uploaded belongs to a new empty file, not to the URI's file.
                imageUri = data.getData();
                imgCache.setImageURI(imageUri);
                // setImageURI loads the drawable before returning, so getDrawable already holds
                // the image. A drawable that is not a BitmapDrawable throws ClassCastException,
                // and the outer catch ends the handling.
                bitmap = ((BitmapDrawable) imgCache.getDrawable()).getBitmap();

                progressDialog.setMessage("Đang xử lý ...");
                progressDialog.show();

                if (data.getData() != null) {
                    fileImage = createImageFile();
                    // Opening and closing the stream leaves fileImage empty. UploadImageTask2
                    // later writes its bytes from bitmap.
                    FileOutputStream fileOutputStream = new FileOutputStream(fileImage);
                    fileOutputStream.close();
                }

                try {
                    // staffId also fills the displayId slot here. The task's onPostExecute starts
                    // UploadImageTask2, so the name is always registered before the bytes are
                    // sent.
                    mUploadImageOrderTask = new UploadImageOrderTask(this, staffId, staffId, fileImage.getName());
                    mUploadImageOrderTask.execute((Void) null);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == Constants.REQUEST_TAKE_PHOTO_ACTIVITY) {
            if (resultCode != RESULT_OK) {
                return;
            }
            try {
                // The system camera wrote into the file behind imageUri, which capturePicture set
                // before launch. The bitmap is read here before the stream below truncates
                // fileImage to zero bytes, and UploadImageTask2 later rewrites the file from that
                // bitmap.
                imgCache.setImageURI(imageUri);
                bitmap = ((BitmapDrawable) imgCache.getDrawable()).getBitmap();
                progressDialog.setMessage("Đang xử lý ...");
                progressDialog.show();
                FileOutputStream fileOutputStream = new FileOutputStream(fileImage);
                fileOutputStream.close();

                try {
                    mUploadImageOrderTask = new UploadImageOrderTask(this, staffId, staffId, fileImage.getName());
                    mUploadImageOrderTask.execute((Void) null);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only the home item is handled. Every other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Routes taps from the rows registered in init by their view ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llCheckin:
                checkinTime();
                break;
            case R.id.llDisplay:
                // The cap uses the list from the last successful GetListImageOrderTask. A photo
                // just uploaded counts only after the refresh that UploadImageTask2 starts. With
                // two or more URLs, an alert appears instead of the camera.
                if (mArrListImage.size() >=2){
                    // All three listener callbacks are empty, so closing the alert has no further
                    // effect. The same holds for the other alerts in this class.
                    Common.showAlertDialog(this, "Bạn đã chụp đủ số lượng ảnh", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {

                        }

                        @Override
                        public void functionNegative() {

                        }

                        @Override
                        public void functionNeutral() {

                        }
                    });
                } else {
                    capturePicture();
                }
                break;
            case R.id.llNote:
                showDialogFilter();
                break;
            case R.id.llCheckout:
                checkoutTime();
                break;

        }
    }
    /**
     * Chooses a capture path by API level. Above Q (API 29) it opens CameraXActivity and expects
     * the image URI back. At Q or below it creates the target file first and lets the camera app
     * write into it. For example, API 30 takes the first path with REQUEST_TAKE_PHOTO, and API 29
     * takes the second with Constants.REQUEST_TAKE_PHOTO_ACTIVITY. Exceptions, including a failed
     * file creation, are printed, and no camera starts.
     */
    private void capturePicture() {
        try {
            // Without the camera feature, the device gets a toast and no capture.
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    startActivityForResult(new Intent(this, CameraXActivity.class), REQUEST_TAKE_PHOTO);
                } else {
                    fileImage = createImageFile();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        // Above KITKAT a FileProvider content URI is passed. Its authority string
                        // must match a provider declared in the manifest, or getUriForFile throws.
                        // Older levels use a plain file URI.
                        imageUri = FileProvider.getUriForFile(this, "com.seldatix.dmshyperion", fileImage);
                    } else {
                        imageUri = Uri.fromFile(fileImage);
                    }
                    Toast.makeText(this, imageUri.toString(), Toast.LENGTH_SHORT).show();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, Constants.REQUEST_TAKE_PHOTO_ACTIVITY);
                }


            } else {
                Toast.makeText(getApplication(), "Camera không được hỗ trợ", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the prefix from staffId, a literal 0, JPEG_ and a timestamp to the second; for staff
     * 42 it starts 42_0_JPEG_. File.createTempFile adds random digits before .jpg, so two captures
     * in the same second still get different files. When getExternalFilesDir returns null,
     * createTempFile falls back to the default temporary directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        fileImageName = staffId + "_" + 0 + "_" + "JPEG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                fileImageName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    private CheckinTimeTask mCheckinTimeTask = null;
    private CheckoutTimeTask mCheckoutTimeTask = null;
    private ListNoteBranch mListNoteBranch = null;
    private UpdateNote mUpdateNote = null;
    private ViewNote mViewNote = null;

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once.
     * The other starter methods below follow the same rule.
     */
    private void checkinTime() {
        mCheckinTimeTask = new CheckinTimeTask(this, shopId, staffId);
        mCheckinTimeTask.execute((Void) null);
    }

    private void checkoutTime() {
        mCheckoutTimeTask = new CheckoutTimeTask(this, shopId, staffId);
        mCheckoutTimeTask.execute((Void) null);
    }

    /**
     * Runs at startup to fill mArrNote. The note row is enabled only when this succeeds.
     */
    private void getApiListNoteBranch() {
        mListNoteBranch = new ListNoteBranch(this, shopId, staffId);
        mListNoteBranch.execute((Void) null);
    }

    /**
     * Called from the popup's Save button. The task reads the spinner selection itself.
     */
    private void getApiUpdateNote() {
        mUpdateNote = new UpdateNote(this, shopId, staffId);
        mUpdateNote.execute((Void) null);
    }

    /**
     * isFirst controls whether ViewNote shows an alert after filling the views. It is true from
     * init and after check-in and check-out, and false after UpdateNote.
     */
    private void getApiViewNote(boolean isFirst) {
        mViewNote = new ViewNote(this, shopId, staffId, isFirst);
        mViewNote.execute((Void) null);
    }
    /**
     * Called from onCreate and after each successful byte upload.
     */
    private void getListImageOrderTask(){
        mGetListImageOrderTask = new GetListImageOrderTask(this, shopId, staffId);
        mGetListImageOrderTask.execute((Void) null);
    }
    /**
     * Starts the same ListNoteBranch request as getApiListNoteBranch and stores the task in the
     * same field.
     */
    private void getApiValid(){
        mListNoteBranch = new ListNoteBranch(this, shopId, staffId);
        mListNoteBranch.execute((Void) null);
    }
    /**
     * Posts staff_checkin_time for this shop and staff. The steps here recur in every API task
     * below. It builds a client with APIUtils.TIMEOUT_TIME as both the connect and the read
     * timeout, posts UTF-8 JSON, and accepts only HTTP 200. It then joins the reply lines, parses
     * them with Gson, and requires a non-null MessageResult with a non-empty first DataResult.
     * Every other case returns false.
     */
    public class CheckinTimeTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final Activity parent;

        CheckinTimeTask(Activity context, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                // For shop 7 and staff 42 this yields
                // {"MESSAGE":"DMS.pkg_mt_api.staff_checkin_time","PARAMS":[{"p1":"7","p2":"42"}]}.
                // Both values are longs, so the concatenated text needs no escaping.
                String jsonMT = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_checkin_time\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonMT.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    // A non-200 status skips parsing and falls through to return false.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        // Lines are joined without separators, which leaves JSON whitespace
                        // between tokens harmless. The loop stops at the last line that holds any
                        // non-whitespace.
                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        // Gson returns null for an empty body, and the next check turns that into
                        // false.
                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        List<DataResult> data = mr.getData();

                        // Only the first DataResult is read; any further result sets are ignored.
                        if (data == null || (data != null && data.size() == 0))
                            return false;

                        DataResult dr = data.get(0);

                        List<List<Object>> listData = dr.getResultData();

                        if (listData == null || (listData != null && listData.size() == 0))
                            return false;

                        // Scans every row and keeps the last non-empty CHECKIN_TIME, so rows
                        // "08:01" and "" leave "08:01". If every row is empty, the field keeps its
                        // earlier value.
                        for (int i = 0; i < listData.size(); i++) {
                            if (!dr.getValByColName(i, "CHECKIN_TIME").isEmpty()) {
                                // Written on the background thread. AsyncTask makes writes made in
                                // doInBackground visible to onPostExecute on the main thread.
                                checkinTimeCheck = dr.getValByColName(i, "CHECKIN_TIME");
                            }
                        }

                        return true;
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return false;
        }

        /**
         * There are three outcomes. A successful request with a non-empty checkinTimeCheck gives
         * the success-path alert and a reload. A successful request without a time gives the
         * failure alert, and so does a failed request.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            mCheckoutTimeTask = null;

            if (isSuccess) {
                if (!checkinTimeCheck.isEmpty()) {
                    Common.showAlertDialog(StoreBranchActivity.this, "Checkin thành công", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                        }
                        @Override
                        public void functionNegative() {
                        }
                        @Override
                        public void functionNeutral() {
                        }
                    });

                    // Reloads the times and note so tvCheckinTime shows the server's value.
                    // Passing true keeps ViewNote from adding a second alert.
                    getApiViewNote(true);
                } else {
                    Common.showAlertDialog(StoreBranchActivity.this, "Checkin thất bại", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                        }
                        @Override
                        public void functionNegative() {
                        }
                        @Override
                        public void functionNeutral() {
                        }
                    });
                }
            } else {
                Common.showAlertDialog(StoreBranchActivity.this, "Checkin thất bại", "Thông báo", "", "", "OK", new MyListener() {
                    @Override
                    public void functionPositive() {
                    }
                    @Override
                    public void functionNegative() {
                    }
                    @Override
                    public void functionNeutral() {
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            mCheckoutTimeTask = null;
        }
    }

    /**
     * Same request and parsing as CheckinTimeTask, but for staff_checkout_time and the
     * CHECKOUT_TIME column, with the result kept in checkoutTimeCheck.
     */
    public class CheckoutTimeTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final Activity parent;

        CheckoutTimeTask(Activity context, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String jsonMT = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_checkout_time\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonMT.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        List<DataResult> data = mr.getData();

                        if (data == null || (data != null && data.size() == 0))
                            return false;

                        DataResult dr = data.get(0);

                        List<List<Object>> listData = dr.getResultData();

                        if (listData == null || (listData != null && listData.size() == 0))
                            return false;

                        // The last non-empty CHECKOUT_TIME wins, as in the check-in loop.
                        for (int i = 0; i < listData.size(); i++) {
                            if (!dr.getValByColName(i, "CHECKOUT_TIME").isEmpty()) {
                                checkoutTimeCheck = dr.getValByColName(i, "CHECKOUT_TIME");
                            }
                        }

                        return true;
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return false;
        }

        /**
         * Mirrors the check-in outcomes: the reload through ViewNote(true) follows only when a
         * checkout time came back.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            mCheckoutTimeTask = null;

            if (isSuccess) {
                if (!checkoutTimeCheck.isEmpty()) {
                    Common.showAlertDialog(StoreBranchActivity.this, "Checkout thành công", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                        }
                        @Override
                        public void functionNegative() {
                        }
                        @Override
                        public void functionNeutral() {
                        }
                    });

                    getApiViewNote(true);
                } else {
                    Common.showAlertDialog(StoreBranchActivity.this, "Checkout thất bại", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                        }

                        @Override
                        public void functionNegative() {
                        }

                        @Override
                        public void functionNeutral() {
                        }
                    });
                }
            } else {
                Common.showAlertDialog(StoreBranchActivity.this, "Checkout thất bại", "Thông báo", "", "", "OK", new MyListener() {
                    @Override
                    public void functionPositive() {
                    }

                    @Override
                    public void functionNegative() {
                    }

                    @Override
                    public void functionNeutral() {
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            mCheckoutTimeTask = null;
        }
    }

    /**
     * Fetches the popup's note choices with ap_param_list and a fixed p3 value, then fills
     * mArrNote with one VALNAME per row in reply order.
     */
    public class ListNoteBranch extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private ProgressDialog progressDialog;
        private final Activity parent;

        ListNoteBranch(Activity context, long shopId, long staffId) {
            progressDialog = new ProgressDialog(context);
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String jsonMT = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"MT_GHICHU_CHINHANH\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonMT.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        List<DataResult> data = mr.getData();

                        if (data == null || (data != null && data.size() == 0))
                            return false;

                        DataResult dr = data.get(0);

                        List<List<Object>> listData = dr.getResultData();

                        if (listData == null || (listData != null && listData.size() == 0))
                            return false;

                        // The array is sized to the row count and replaced as a whole, so a second
                        // run drops the choices from the first. An empty reply returns false
                        // earlier and leaves the old array in place.
                        mArrNote = new String[listData.size()];
                        for (int i = 0; i < listData.size(); i++) {
                            mArrNote[i] = dr.getValByColName(i, "VALNAME");
                        }
                        return true;
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return false;
        }

        /**
         * Enables the note row and makes it fully opaque only once choices exist. On failure the
         * row keeps whatever enabled state and alpha it had.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {

            if (isSuccess) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                llNote.setEnabled(true);
                llNote.setAlpha(1.0f);
            }
        }

        @Override
        protected void onCancelled() {
            
        }
    }

    /**
     * Saves the chosen note with customer_note_upd for the current date. Success needs only HTTP
     * 200 and a parseable body; the reply's data rows are not examined.
     */
    public class UpdateNote extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final Activity parent;

        UpdateNote(Activity context, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String currentDate = DateUtils.getCurrentDate();
                // Reads the spinner on the background thread. The position maps into mArrNote
                // because the adapter was built from that array, so position 2 sends mArrNote[2].
                // A null mArrNote throws here, and the catch makes the task return false.
                String content = mArrNote[spNote.getSelectedItemPosition()];
                // p3 repeats staffId, p4 is the date read just above, p5 is a fixed literal, and
                // p6 carries the note text as chosen.
                String jsonMT = "{\"MESSAGE\":\"DMS.PKG_MT_API.customer_note_upd\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + currentDate + "\",\"p5\":\"chinhanh\",\"p6\":\"" + content + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonMT.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content1 = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content1);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content1.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        return true;
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return false;
        }

        /**
         * A successful save triggers ViewNote(false), which refreshes the views and shows its
         * alert. A failed save shows nothing.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            if (isSuccess) {
                getApiViewNote(false);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads the current note and the check-in and check-out times with customer_note_list, then
     * shows them. isFirst only decides whether an alert follows a successful load.
     */
    public class ViewNote extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private boolean isFirst = false;
        private final Activity parent;

        ViewNote(Activity context, long shopId, long staffId, boolean isFirst) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.isFirst = isFirst;
            this.parent = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String currentDate = DateUtils.getCurrentDate();
                // p3 repeats staffId, and p4 is the current date from DateUtils.getCurrentDate.
                String jsonMT = "{\"MESSAGE\":\"DMS.PKG_MT_API.customer_note_list\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + currentDate + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonMT.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content1 = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content1);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content1.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        List<DataResult> data = mr.getData();

                        if (data == null || (data != null && data.size() == 0))
                            return false;

                        DataResult dr = data.get(0);

                        List<List<Object>> listData = dr.getResultData();

                        if (listData == null || (listData != null && listData.size() == 0))
                            return false;

                        // Each row overwrites note, note_type, checkin_time and checkout_time, so
                        // with two rows the second row's values are shown.
                        mArrViewNoteWork = new ArrayList<>();
                        for (int i = 0; i < listData.size(); i++) {
                            note = dr.getValByColName(i, "NOTE");
                            note_type = dr.getValByColName(i, "NOTE_TYPE");
                            // The times come from CHECKIN_TIME_NPP and CHECKOUT_TIME_NPP, which
                            // are different columns from the ones CheckinTimeTask and
                            // CheckoutTimeTask test.
                            checkin_time = dr.getValByColName(i, "CHECKIN_TIME_NPP");
                            checkout_time = dr.getValByColName(i, "CHECKOUT_TIME_NPP");
                        }
                        return true;
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return false;
        }

        /**
         * On failure the TextViews keep their previous text. tvDate is set from
         * DateUtils.getCurrentDate again at this point, not from the value the request sent.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            if (isSuccess) {
                tvCheckinTime.setText(checkin_time);
                tvCheckoutTime.setText(checkout_time);
                tvNote.setText(note);
                tvDate.setText(DateUtils.getCurrentDate());
                if (isFirst) {
                    isFirst = false;
                } else {
                    Common.showAlertDialog(StoreBranchActivity.this, "Cập nhật ghi chú thành công.", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                        }

                        @Override
                        public void functionNegative() {
                        }

                        @Override
                        public void functionNeutral() {
                        }
                    });
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Posts customer_function_status with staffId as both p2 and p3. Like ListNoteBranch, it fills
     * mArrNote from VALNAME and enables the note row on success.
     */
    public class ApiValid extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private ProgressDialog progressDialog;
        private final Activity parent;

        ApiValid(Activity context, long shopId, long staffId) {
            progressDialog = new ProgressDialog(context);
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String jsonIdle = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_function_status\",\"PARAMS\":[{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonIdle.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        List<DataResult> data = mr.getData();

                        if (data == null || (data != null && data.size() == 0))
                            return false;

                        DataResult dr = data.get(0);

                        List<List<Object>> listData = dr.getResultData();

                        if (listData == null || (listData != null && listData.size() == 0))
                            return false;

                        // Replaces mArrNote with this reply's VALNAME values, in row order.
                        mArrNote = new String[listData.size()];
                        for (int i = 0; i < listData.size(); i++) {
                            String notename = dr.getValByColName(i, "VALNAME");

                            mArrNote[i] = notename;
                        }

                        return true;
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            if (isSuccess) {
                if (progressDialog != null){
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                llNote.setEnabled(true);
                llNote.setAlpha(1.0f);
            }
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * First step of a photo upload. It registers the file name with upload_image, sending staffId
     * as p1 and p2, fixed values for p3 through p6, the value of DateUtils.nowVN as p7, and
     * fileName as p8.
     */
    public class UploadImageOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity parent;
        private final long staffId;
        private final long displayId;
        private final String fileName;

        UploadImageOrderTask(Activity context, long staffId, long displayId, String fileName) {
            this.parent = context;
            this.staffId = staffId;
            this.displayId = displayId;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String jsonIdle = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"65\",\"p4\":\"-1\",\"p5\":\"-1\",\"p6\":\"0\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\"" + fileName + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonIdle.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        // Success needs only HTTP 200 and a parseable body.
                        return true;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return false;
        }

        /**
         * On success it shows bitmap again and passes fileImage's path and name, with
         * ServerPath.UPLOAD_URL, to UploadImageTask2, which dismisses the dialog when it ends. On
         * failure it dismisses progressDialog here and shows a toast. progressDialog is the
         * activity's field, because this class declares none of its own.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            try {
                mUploadImageOrderTask = null;
                if (isSuccess) {
                    imgCache.setImageBitmap(bitmap);
                    String fileUpload = fileImage.getAbsolutePath();
                    String fileName = fileImage.getName();
                    UploadImageTask2 uploadImageTask2 = new UploadImageTask2(this.parent, fileUpload, fileName, ServerPath.UPLOAD_URL);
                    uploadImageTask2.execute((Void) null);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(StoreBranchActivity.this, "Chụp hình thất bại.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            mUploadImageOrderTask = null;
        }
    }

    /**
     * Second step of a photo upload. It sends the image as a multipart POST to urlUpload. The
     * bytes come from bitmap rather than from the fileUpload path, and the same bytes overwrite
     * fileImage before sending. It returns true only for HTTP 200.
     */
    public class UploadImageTask2 extends AsyncTask<Void, Void, Boolean> {
        private final File fileUpload;
        private final String urlUpload;
        private final String fileName;
        private final Activity parent;

        UploadImageTask2(Activity context, String fileUpload, String fileName, String urlUpload) {
            parent = context;
            this.fileUpload = new File(fileUpload);
            this.urlUpload = urlUpload;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (this.fileUpload == null)
                return null;

            HttpParams params1 = new BasicHttpParams();
            // 30 * 1000 milliseconds is 30 seconds for both the read and the connect timeout,
            // separate from APIUtils.TIMEOUT_TIME.
            HttpConnectionParams.setSoTimeout(params1, 30 * 1000);
            HttpConnectionParams.setConnectionTimeout(params1, 30 * 1000);
            params1.setParameter("name", this.fileName);

            HttpClient httpClient = new DefaultHttpClient(params1);
            String url = this.urlUpload;
            String imgUrl = "";

            try {
                HttpPost httpPost = new HttpPost(url);

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });

                // Recompress the captured bitmap, overwrite the local file and upload the same bytes
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality runs from 0 to 100, where lower values give smaller, lossier files.
                // toByteArray returns a new copy on each call, so the file and the request body
                // receive equal copies of the same bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                FileOutputStream fo = new FileOutputStream(fileImage);
                fo.write(bos.toByteArray());
                fo.close();
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bos.toByteArray());
                // The image goes in part upfile, typed image/jpeg and named fileName. The same
                // name is repeated in the text part called name.
                InputStreamBody isb = new InputStreamBody(byteInputStream, "image/jpeg", this.fileName);
                entity.addPart("upfile", isb);
                StringBody fname = new StringBody(this.fileName);
                entity.addPart("name", fname);
                httpPost.setEntity(entity);

                // Only the status code decides the result: a non-200 code or any exception gives
                // false.
                HttpResponse response = httpClient.execute(httpPost);
                response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    return true;
                } else {
                    imgUrl = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception ex) {
                imgUrl = ex.getMessage();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            try {
                if (isSuccess) {
                    // Reloading the list updates mArrListImage, which onClick checks to cap photos
                    // at two. progressDialog, shown in onActivityResult, is dismissed on both
                    // paths.
                    getListImageOrderTask();
                    progressDialog.dismiss();
                    Common.showAlertDialog(StoreBranchActivity.this, "Chụp hình thành công.", "Thông báo", "", "", "OK", new MyListener() {
                        @Override
                        public void functionPositive() {
                        }

                        @Override
                        public void functionNegative() {
                        }

                        @Override
                        public void functionNeutral() {
                        }
                    });
                } else {
                    // A failed upload leaves the image list unchanged, so the two-photo cap still
                    // counts only the earlier images.
                    progressDialog.dismiss();
                    Toast.makeText(StoreBranchActivity.this, "Chụp hình thất bại.", Toast.LENGTH_SHORT).show();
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
     * Loads image URLs for the current date with rpt_customer_album_image2. It sends staffId as p1
     * and p8, the same date as p2 and p3, zeros as p4 and p5, and shopId as p7. p6 is 65, the same
     * value UploadImageOrderTask sends as p3.
     */
    public class GetListImageOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity parent;
        private final long shopId;
        private final long staffId;


        GetListImageOrderTask(Activity context, long shopId, long staffId) {
            this.parent = context;
            this.shopId = shopId;
            this.staffId = staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String strUrl = ServerPath.API_URL;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParams, APIUtils.TIMEOUT_TIME);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpPost httpPost = new HttpPost(strUrl);
                String now = DateUtils.getCurrentDate();

                String jsonIdle = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_customer_album_image2\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"" + now + "\",\"p3\":\"" + now + "\",\"p4\":\"0\",\"p5\":\"0\",\"p6\":\"65\",\"p7\":\"" + shopId + "\",\"p8\":\"" + staffId + "\"}]}";
                httpPost.setEntity(new ByteArrayEntity(jsonIdle.getBytes("UTF-8")));

                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder strResponse = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);

                        while (scanner.hasNext()) {
                            strResponse.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();

                        MessageResult mr = new Gson().fromJson(strResponse.toString(), MessageResult.class);
                        if (mr == null)
                            return false;

                        List<DataResult> data = mr.getData();

                        if (data == null || (data != null && data.size() == 0))
                            return false;

                        DataResult dr = data.get(0);

                        List<List<Object>> listData = dr.getResultData();

                        if (listData == null || (listData != null && listData.size() == 0))
                            return false;
                        // A fresh list replaces mArrListImage only when the reply has rows. An
                        // empty or failed reply keeps the previous list, which starts out empty.
                        mArrListImage = new ArrayList<>();
                        for (int i = 0; i < listData.size(); i++) {
                            String path = dr.getValByColName(i, "IMAGE_URL");
                            mArrListImage.add(path);
                        }

                        return true;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return false;
        }

        /**
         * Shows the first URL in img1, and the second in img2 when there are two or more; further
         * URLs are not shown. Picasso loads asynchronously, so the images appear after this method
         * returns. This class only ever makes the two views visible and never hides them.
         */
        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            try {
                if (isSuccess) {
                    if (mArrListImage.size()==1) {
                        img1.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(mArrListImage.get(0))
                                .into(img1);
                    } else if (mArrListImage.size()>=2){
                        img1.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(mArrListImage.get(0))
                                .into(img1);
                        img2.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(mArrListImage.get(1))
                                .into(img2);
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            mUploadImageOrderTask = null;
        }
    }

}
