/*
 * Downloads an image on a background thread and decodes it to a Bitmap. The result is handed to
 * the Listener on the main thread through onPostExecute. A null result, whether from an exception
 * or from undecodable data, is reported as onError.
 */
package com.seldatix.dmshyperion.checker.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tai hinh tu url, tra ket qua ve Listener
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
			// Only the first argument is read as the URL; any further arguments are ignored.
			HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
			// try-with-resources closes the stream, and the finally block disconnects even when
			// decoding throws.
			try (InputStream in = conn.getInputStream()) {
				// decodeStream returns null for data that is not a decodable image, and that null
				// also ends in onError.
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Exceptions in doInBackground are caught and turned into null, so every failure reaches
		// this branch.
		if (bitmap != null) {
			listener.onImageLoaded(bitmap);
		} else {
			listener.onError();
		}
	}
}
