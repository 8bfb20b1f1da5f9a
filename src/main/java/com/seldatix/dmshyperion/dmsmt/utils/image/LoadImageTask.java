/*
 * Downloads and decodes one image from the first URL passed to execute. A decoded bitmap goes to
 * onImageLoaded, and any failure goes to onError.
 */
package com.seldatix.dmshyperion.dmsmt.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Tải ảnh từ URL ở nền, báo kết quả cho listener trên luồng chính.
 */
public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    public interface Listener {
        void onImageLoaded(Bitmap bitmap);

        void onError();
    }

    private final Listener listener;

    public LoadImageTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read, and the stream closes on every path. A failed download or
        // undecodable data yields null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Null covers both exceptions and data that is not an image, and onError receives no
        // detail telling them apart.
        if (bitmap != null) {
            listener.onImageLoaded(bitmap);
        } else {
            listener.onError();
        }
    }
}
