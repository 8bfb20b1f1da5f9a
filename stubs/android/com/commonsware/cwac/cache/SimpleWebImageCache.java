// Stand-in for cwac-cache's SimpleWebImageCache (the library is not served on Maven Central): loads images from their urls in the background and keeps them in memory (up to maxSize).
package com.commonsware.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleWebImageCache<B extends ThumbnailBus, M extends ThumbnailMessage> {
    private final Map<String, Bitmap> images;

    public SimpleWebImageCache(File cacheRoot, CacheBase.DiskCachePolicy policy, final int maxSize, B bus) {
        this.images = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > maxSize;
            }
        };
    }

    /** The power-of-two sample size that keeps the image in the file at least width x height. */
    public static int computeSampleSizeFromFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /** Shows the image of url in the view now if it is cached, else once it is loaded (if the view still shows that url). */
    public void handleImageView(final ImageView view, final String url) {
        Bitmap cached;
        synchronized (images) {
            cached = images.get(url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    if (!url.startsWith("http")) {
                        return BitmapFactory.decodeFile(url);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                synchronized (images) {
                    images.put(url, bitmap);
                }
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
