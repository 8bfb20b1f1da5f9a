/*
 * Downloads and decodes one image off the main thread and reports the result to the listener on
 * the main thread. The URL is the first execute argument. Any failure, or a stream that does not
 * decode, yields null, which onPostExecute turns into onError.
 */
package com.seldatix.dmshyperion.dmscore.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.seldatix.dmshyperion.dmscore.util.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tai hinh tu url, tra ket qua ve Listener.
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
	protected Bitmap doInBackground(String... args) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs after the stream is closed, whether decoding succeeded or threw.
				conn.disconnect();
			}
		} catch (Exception e) {
			MyLog.w("LoadImageTask", args[0] + " " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			listener.onImageLoaded(bitmap);
		} else {
			listener.onError();
		}
	}
}
