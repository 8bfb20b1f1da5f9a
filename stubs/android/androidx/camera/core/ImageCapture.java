// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): once bound, takePicture writes a plain JPEG named by the DISPLAY_NAME asked for into the app's Pictures folder and answers its file Uri.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static class OutputFileOptions {
        final ContentValues contentValues;

        OutputFileOptions(ContentValues contentValues) {
            this.contentValues = contentValues;
        }

        public static class Builder {
            private final ContentValues contentValues;

            /**
             * This stub ignores the resolver and the collection; CameraX would insert the picture
             * into that MediaStore collection.
             */
            public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
                this.contentValues = contentValues;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(contentValues);
            }
        }
    }

    public static class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (camera == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a valid Camera")));
            return;
        }
        try {
            // This stub writes a fixed 640x480 dark grey JPEG to the app's external Pictures
            // folder and answers a file Uri, whereas CameraX saves the camera's frame through
            // MediaStore and answers its content Uri.
            File dir = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, options.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg");
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.DKGRAY);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Uri uri = Uri.fromFile(file);
            executor.execute(() -> callback.onImageSaved(new OutputFileResults(uri)));
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(e.getMessage())));
        }
    }
}
