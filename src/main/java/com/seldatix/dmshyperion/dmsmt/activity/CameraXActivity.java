/*
 * Camera screen that shows a live preview, lets the user switch between the back and front lens,
 * and saves one JPEG to MediaStore, then returns its content URI to the caller as the activity
 * result and closes. The camera starts only after the permission check: onCreate starts the back
 * camera at once if every permission is granted, and otherwise requests them and lets
 * onRequestPermissionsResult start the camera or close the screen. Each startCamera call unbinds
 * everything and binds a new Preview and ImageCapture to this activity's lifecycle, and takePhoto
 * uses whichever ImageCapture was bound last.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraXActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    /**
     * Null until the camera provider is ready and startCamera has bound a capture; until then a
     * tap on the capture button does nothing.
     */
    private ImageCapture imageCapture = null;
    private PreviewView viewFinder;
    private SurfaceView viewFinder1;
    private ExecutorService cameraExecutor;
    private VideoCapture<Recorder> videoCapture = null;
    private Recording recording = null;
    private Button btnCapture;
    private Button btnFlipCamera;
    private Button btnBack;

    /**
     * Tracks which lens is bound, so each tap of the flip button switches to the other lens.
     */
    private boolean isBackLen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camerax_custom);
        Toast.makeText(this, "Máy ảnh sẵn sàng", Toast.LENGTH_LONG).show();
        // The back lens is always used first, both here and after permissions are granted.
        if (allPermissionsGranted()) {
            startCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, Configuration.REQUIRED_PERMISSIONS, Configuration.REQUEST_CODE_PERMISSIONS);
        }

        btnCapture = findViewById(R.id.image_capture_button);
        btnFlipCamera = findViewById(R.id.image_flip_camera);
        btnBack = findViewById(R.id.image_back_button);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Common.showAlertDialog(CameraXActivity.this, "Bạn muốn thoát camera?", "Thông báo", "Xác nhận", "Hủy", "", new MyListener() {
                    @Override
                    public void functionPositive() {

                    }

                    // Only the negative callback closes the screen; the other two leave the camera
                    // open.
                    @Override
                    public void functionNegative() {
                        finish();
                    }

                    @Override
                    public void functionNeutral() {

                    }
                });
            }
        });

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        btnFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each flip rebinds the camera through startCamera, which replaces imageCapture
                // with a new instance.
                if (isBackLen) {
                    isBackLen = false;
                    startCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
                } else {
                    isBackLen = true;
                    startCamera(CameraSelector.DEFAULT_BACK_CAMERA);
                }
            }
        });

        // These are assigned after startCamera is called above, which still works: the provider
        // listener is posted to the main thread, so it runs only after onCreate returns.
        viewFinder = findViewById(R.id.viewFinder);
        cameraExecutor = Executors.newSingleThreadExecutor();

    }

    private void takePhoto() {
        if (imageCapture != null) {

            // Names go down to the millisecond, so a name repeats only if two shots fall in the
            // same millisecond; a fixed locale keeps the digits and separators the same on every
            // device.
            String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.SIMPLIFIED_CHINESE).format(System.currentTimeMillis());
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from API 29, the first level above P, so older devices use
            // the default image location.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image");
            }

            ImageCapture.OutputFileOptions outputOptions =
                    new ImageCapture.OutputFileOptions.Builder(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).build();
            // Callbacks run on the main thread, so the Toast, setResult and finish calls inside
            // them happen on the UI thread.
            imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    String msg = "Lưu hình ảnh" + outputFileResults.getSavedUri();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    Log.d(Configuration.TAG, msg);

                    // The caller gets the saved URI as the result intent's data, and the screen
                    // closes after the first photo is saved.
                    Uri contentUri = outputFileResults.getSavedUri();
                    Intent mediaScanIntent = new Intent();
                    mediaScanIntent.setData(contentUri);
                    setResult(RESULT_OK, mediaScanIntent);
                    finish();

                }

                @Override
                public void onError(@NonNull ImageCaptureException error) {
                    // On failure the error is only logged and the screen stays open, so the user
                    // can try again.
                    Log.e(Configuration.TAG, "Photo capture failed: " + error.getMessage());
                }
            });
        }

    }

    private void startCamera(CameraSelector statusCamera) {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor once the provider future completes; get does not
        // block at that point.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                MeteringPointFactory factory = viewFinder.getMeteringPointFactory();
                Preview preview = new Preview.Builder()
                        .build();

                imageCapture = new ImageCapture.Builder().build();

                ImageAnalysis imageAnalyzer =
                        new ImageAnalysis.Builder()
                                .build();
                imageAnalyzer.setAnalyzer(cameraExecutor, new MyAnalyzer());

                // Releasing the previous bindings first lets a lens switch bind new Preview and
                // ImageCapture instances without clashing with the old ones.
                cameraProvider.unbindAll();

                preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                // Tying the camera to this activity's lifecycle makes it stop and close with the
                // activity.
                cameraProvider.bindToLifecycle(this, statusCamera, preview, imageCapture);

            } catch (Exception e) {
                // Any binding failure is only logged, which leaves the preview blank and
                // imageCapture possibly unbound.
                Log.e(Configuration.TAG, "error！" + e);
            }
        }, ContextCompat.getMainExecutor(this));

    }

    private boolean allPermissionsGranted() {
        // Returns false at the first permission that is not granted, so every listed permission
        // must be held.
        for (String permission : Configuration.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored; a denial of any permission closes the
        // screen.
        if (requestCode == Configuration.REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            } else {
                Toast.makeText(this, "error！", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the single-thread executor created in onCreate.
        cameraExecutor.shutdown();
    }

    /**
     * These TextureView callbacks do nothing; the preview is drawn through the PreviewView's
     * surface provider.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private static class MyAnalyzer implements ImageAnalysis.Analyzer {

        @Override
        public void analyze(@NonNull ImageProxy image) {
            Log.d(Configuration.TAG, "Image's stamp is " + Objects.requireNonNull(image.getImage()).getTimestamp());
            image.close();
        }
    }


    static class Configuration {
        public static final String TAG = "CameraxBasic";
        public static final String FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";
        public static final int REQUEST_CODE_PERMISSIONS = 10;
        public static final int REQUEST_AUDIO_CODE_PERMISSIONS = 12;
        /**
         * Chosen once, when the class loads: on API 28 and lower, storage write permission is also
         * required, and on newer versions only camera and audio are required.
         */
        public static final String[] REQUIRED_PERMISSIONS =
                android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P ?
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        } :
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO
                        };


    }
}
