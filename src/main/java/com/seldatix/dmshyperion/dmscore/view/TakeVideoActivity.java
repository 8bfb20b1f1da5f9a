/*
 * Records a short clip from the front camera soon after the screen opens, then reports it to the
 * server and uploads the file. onCreate schedules each step on the main looper: recording starts
 * at 1 s, stops at 5 s, and at 6 s UploadImageTask posts a JSON message with staff, position and
 * file name. Only when that call returns HTTP 200 with a parseable body does
 * UploadMultipartRequestTask start the multipart upload of the recorded file, whose progress,
 * errors and completion come back through the UploadStatusDelegate callbacks. The camera, recorder
 * and video file are fields shared by these steps and are released on pause, destroy, surface loss
 * or any uncaught exception.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.order.DisplayListActivity;

import java.io.File;
import java.io.IOException;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TakeVideoActivity extends Activity implements SurfaceHolder.Callback, UploadStatusDelegate {

    /**
     * Posts the clip's metadata on a worker thread and, on the UI thread, chains to the file
     * upload when the post succeeded.
     */
    public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {
        private final TakeVideoActivity parent;
        private final long staffId;
        private final long customerId;
        private final long displayId;
        private final String fileName;
        private final double lat;
        private final double lng;
        private final int objectType;

        UploadImageTask(TakeVideoActivity parent, long staffId, long customerId, long displayId, String path, double lat, double lng, int objectType) {
            this.parent = parent;
            this.staffId = staffId;
            this.customerId = customerId;
            this.displayId = displayId;
            this.fileName = path;
            this.lat = lat;
            this.lng = lng;
            this.objectType = objectType;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlPath = ServerPath.API_URL;
                HttpParams my_httpParams = new BasicHttpParams();
                // Read and connect timeouts both use DisplayListActivity.TIMEOUT_TIME, which
                // HttpConnectionParams treats as milliseconds.
                HttpConnectionParams.setSoTimeout(my_httpParams, DisplayListActivity.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(my_httpParams, DisplayListActivity.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
                HttpPost httpPost = new HttpPost(urlPath);

                // Every value is written as a quoted string, so a staffId of 42 becomes "p1":"42";
                // p8 is the name set in prepareVideoRecorder, not the path of the file on disk.
                String query = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\"" + staffId;
                query += "\",\"p2\":\"" + customerId;
                query += "\",\"p3\":\"" + displayId;
                query += "\",\"p4\":\"" + lat;
                query += "\",\"p5\":\"" + lng;
                query += "\",\"p6\":\"" + objectType;
                query += "\",\"p7\":\"" + DateUtils.nowVN();
                query += "\",\"p8\":\"" + fileName;
                query += "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(query.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder sb = new StringBuilder();
                // A null response or any status other than 200 counts as failure; the body is read
                // line by line and joined without separators, which keeps JSON intact.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner s = new Scanner(inputStream);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    inputStream.close();
                    s.close();
                    Gson jsonObj = new Gson();
                    // Success only means Gson produced an object; its fields are not inspected,
                    // and an empty body parses to null and counts as failure.
                    MessageResult successRs = jsonObj.fromJson(sb.toString(), MessageResult.class);
                    if (successRs != null)
                        return true;
                    else
                        return false;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                // Any exception, including a timeout, becomes a false result instead of reaching
                // the caller.
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // On false nothing more happens here: no message is shown and the activity stays
                // open, because onCompleted is never reached.
                if (success) {
                    // Stored in the outer field so the task's onCancelled can clear it.
                    uploadMultipartRequestTask = new UploadMultipartRequestTask(parent);
                    uploadMultipartRequestTask.execute((Void) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Hands the multipart upload over to the UI thread and does no network work itself.
     */
    public class UploadMultipartRequestTask extends AsyncTask<Void, Void, Boolean> {
        private final TakeVideoActivity parent;

        UploadMultipartRequestTask(TakeVideoActivity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // the upload request is started from the UI thread
            TakeVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadImageHelper();
                }
            });
            // Returns as soon as the runnable is queued, before the upload has started; the result
            // is unused because onPostExecute is empty.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }

        @Override
        protected void onCancelled() {
            uploadMultipartRequestTask = null;
        }
    }

    private int mCameraContainerWidth = 0;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Camera mCamera = null;
    MediaRecorder mRecorder;
    /**
     * True between mRecorder.start() and stopRecording(); surfaceDestroyed uses it to stop a
     * recording that is still running.
     */
    private boolean mIsRecording = false;
    private File fileVideo;
    private int mPreviewWidth;
    private int mPreviewHeight;
    String activityFragment = "";

    /**
     * Set in prepareVideoRecorder and read later by both the metadata post and the multipart
     * "name" parameter.
     */
    static String fileVideoName;
    private ProgressDialog progressDialog;
    private UploadImageTask uploadImageTask = null;
    private UploadMultipartRequestTask uploadMultipartRequestTask;
    private UploadServiceSingleBroadcastReceiver uploadReceiver;
    String urlVideoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver only forwards events once registered, which happens in onResume.
        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
        setContentView(R.layout.activity_camera);
        // Replaces the default handler for every thread in the process; it frees the recorder and
        // camera and does not pass the throwable on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                releaseMediaRecorder();
                releaseCamera();
            }
        });

        progressDialog = new ProgressDialog(TakeVideoActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss the dialog; only onCompleted closes it.
        progressDialog.setCancelable(false);

        // Read by onCompleted to decide whether to return RESULT_OK.
        activityFragment = getIntent().getStringExtra("ACTIVITY_FRAGMENT");

        // The surface callbacks dereference mCamera, so they depend on a front camera having been
        // opened here.
        mCamera = getCamera();

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCameraContainerWidth = mSurfaceView.getLayoutParams().width;


        // record a short clip, stop it after 4 seconds and upload it after 5 seconds
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {

                if (prepareVideoRecorder()) {
                    mRecorder.start();
                    Toast.makeText(getApplicationContext(), "Đang ghi hình", Toast.LENGTH_SHORT)
                            .show();
                    mIsRecording = true;

                    // Counted from the start of recording, so the stop runs 4 s after start, about
                    // 5 s after onCreate.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            stopRecording();
                        }
                    }, 4000);

                    // Posted together with the stop, so this runs 1 s after the recording is
                    // stopped, about 6 s after onCreate.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            MediaItemDTO mediaItem = new MediaItemDTO();
                            mediaItem.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
                            mediaItem.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
                            mediaItem.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
                            // customerId comes from mediaItem.objectId, which is never set here;
                            // the display id is 0 and the object type is 2.
                            uploadImageTask = new UploadImageTask(TakeVideoActivity.this, mediaItem.staffId, mediaItem.objectId, 0, fileVideoName, mediaItem.lat, mediaItem.lng, 2);
                            uploadImageTask.execute((Void) null);
                        }
                    }, 5000);
                } else {
                    // Any recorder that failed in prepare was already released and nulled, so this
                    // call does nothing in that case.
                    releaseMediaRecorder();
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so upload callbacks only arrive while the
        // activity is in the foreground.
        uploadReceiver.register(this);
    }

    @Override
    public void onProgress(Context context, final UploadInfo uploadInfo) {
        // Runs on every progress event; showing a dialog that is already visible leaves it as it
        // is.
        progressDialog.setMessage("Đang xử lý ...");
        progressDialog.show();
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, final Exception exception) {
        // Only a toast is shown; the activity stays open.
        Toast.makeText(this, "Có lỗi xảy ra khi upload video", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Intent intent = new Intent();
        // Both named callers get RESULT_OK; for any other value no result is set, so the caller
        // receives RESULT_CANCELED, and the activity still finishes.
        if (activityFragment.equals("SupervisorTakeAttendanceView")) {
            setResult(RESULT_OK, intent);
        } else if (activityFragment.equals("SupervisorAfterLoginFragment")) {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

    }

    /**
     * stop() throws a RuntimeException when no valid data was recorded; the finally block releases
     * the recorder either way.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
        // mRecorder is already null here, so this does nothing and the explicit lock below is what
        // relocks the camera for this process.
        releaseMediaRecorder();
        mCamera.lock();
        Toast.makeText(this, "Hoàn tất ghi hình", Toast.LENGTH_SHORT)
                .show();
        mIsRecording = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * Tries each front-facing camera in index order and keeps the first one that opens; returns
     * null when none can be opened.
     */
    private Camera getCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    // Also stores the camera in mCamera, besides returning it to onCreate.
                    return mCamera = Camera.open(i);
                } catch (RuntimeException e) {
                    // try the next front camera
                }
            }
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
        // Frees the hardware on pause so other apps can use the camera.
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * MediaRecorder needs the camera unlocked before setCamera, the sources set before setProfile,
     * and the output file and preview set before prepare; this method keeps that order.
     */
    private boolean prepareVideoRecorder() {
        mRecorder = new MediaRecorder();
        mCamera.unlock();

        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setProfile(CamcorderProfile.get(1, CamcorderProfile.QUALITY_480P));

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File fileDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // For staff id 42 this gives "42_yyyyMMdd_HHmmss.mp4" with the current time filled in.
        fileVideoName = GlobalInfo.getInstance().getProfile().getUserData().getStaffId() + "_" + timeStamp + ".mp4";
        try {
            // createTempFile appends random digits and ".mp4" to the name, so fileVideo holds the
            // real path used for recording and upload.
            fileVideo = File.createTempFile(fileVideoName, ".mp4", fileDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mRecorder.setOutputFile(this.fileVideo.getAbsolutePath());
        mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

        // On failure the recorder is released here, so the caller only has to check the return
        // value.
        try {
            mRecorder.prepare();
        } catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(),
                    "exception: " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),
                    "exception: " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Resets and frees the recorder, then relocks the camera so this process can use it again;
     * once mRecorder is null, further calls do nothing.
     */
    private void releaseMediaRecorder() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            mCamera.lock();
        }
    }

    /**
     * Calling this again does nothing once mCamera is null.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.Parameters param = mCamera.getParameters();
        // The recording hint lets the camera set its preview up for video capture.
        param.setRecordingHint(true);
        mCamera.setParameters(param);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mPreviewHeight = mCamera.getParameters().getPreviewSize().height;
        mPreviewWidth = mCamera.getParameters().getPreviewSize().width;

        // The preview is stopped before the display is reattached and restarted after, because a
        // size change gives the preview a new surface.
        mCamera.stopPreview();
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A recording still in progress is stopped first so the file is finalized before the
        // camera is released.
        if (mIsRecording) {
            stopRecording();
        }
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * A random UUID is bound to the single-upload receiver so only this upload's events reach the
     * delegate; the file is sent as part "upfile" with a "name" field and up to 2 retries, and
     * setup errors are only printed.
     */
    protected void uploadImageHelper() {
        try {
            String absolutePath = fileVideo.getAbsolutePath();

            final String uploadID = UUID.randomUUID().toString();
            uploadReceiver.setUploadID(uploadID);
            new MultipartUploadRequest(this, uploadID, ServerPath.UPLOAD_URL)
                    .addFileToUpload(absolutePath, "upfile")
                    .addParameter("name", fileVideoName)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
