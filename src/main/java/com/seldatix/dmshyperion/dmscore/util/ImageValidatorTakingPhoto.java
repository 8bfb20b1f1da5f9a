/*
 * Rewrites the photo at filePath as a JPEG at quality 95, reducing it when either side exceeds 600
 * pixels, and then runs the parent's execute. If setDataIntent supplied an intent, its "data"
 * bitmap extra is written. Otherwise the existing file is decoded with subsampling and overwritten
 * in place. The intent is cleared only after a non-null bitmap has been handled, so a later
 * execute reads from the file instead. Failures are logged or ignored, and the parent's execute
 * still runs.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageValidatorTakingPhoto extends ImageValidator {

	public ImageValidatorTakingPhoto(GlobalBaseActivity context,
			String filePath, int maxDimensionAvatar) {
		super(context, filePath, maxDimensionAvatar);
	}

	/**
	 * Camera result intent; when it is null, execute re-encodes the file already at filePath.
	 */
	Intent data;

	public void setDataIntent(Intent data) {
		this.data = data;
	}

	@Override
	public boolean execute() {

		// nếu có data trả về thì xử lý
		if (data != null) {
			// Bitmap carried in the "data" extra; if it is absent, nothing is written and data is
			// not cleared.
			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			if (thumbnail != null) {
				FileOutputStream fOut = null;
				try {
					int w = thumbnail.getWidth();
					int h = thumbnail.getHeight();

					MyLog.e("DevUser1", " file truoc khi nen anh " + new File(filePath).length());

					// Opening the stream truncates filePath, so the old contents are replaced by
					// the re-encoded bitmap.
					fOut = new FileOutputStream(filePath);
					// Scale down images larger than 600 on either side
					if (w > 0 && h > 0 && (w > 600 || h > 600)) {
						// For example, an 800x600 bitmap takes this branch because w > 600, while
						// a 600x600 bitmap is compressed unchanged.
						Bitmap resized = ImageUtil.resizeImageWithOrignal(thumbnail, 600);
						resized.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
						resized.recycle();
					} else {
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
					}
					MyLog.e("DevUser1", " file sau khi nen anh " + new File(filePath).length());
				} catch (FileNotFoundException exception) {
					// the output file could not be opened; nothing is written
				} finally {
					try {
						// Close the file output stream.
						if (fOut != null)
							fOut.close();
						if (thumbnail != null) {
							// Destroy the original bitmap.
							thumbnail.recycle();
						}
						data = null;
					} catch (IOException e) {
						// ignored
					}
				}
			}
		} else {
			// không có data trả về thì load từ files lên
			Bitmap bitmap = null;
			FileOutputStream fOut = null;
			try {

				File file = new File(filePath);
				MyLog.e("DevUser1", " file truoc khi nen anh " + file.length());

				// Calculate inSampleSize
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Decoding is subsampled by the factor computed for a 600x600 target to limit
				// memory use; any side still above 600 is reduced by the resize below.
				options.inSampleSize = SimpleWebImageCache
						.computeSampleSizeFromFile(file, 600, 600);

				bitmap = BitmapFactory.decodeFile(filePath, options);

				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				// This is opened only after decoding because opening truncates filePath, which is
				// also the source being read.
				fOut = new FileOutputStream(filePath);

				// Scale down images larger than 600 on either side
				if (w > 0 && h > 0 && (w > 600 || h > 600)) {
					Bitmap resized = ImageUtil.resizeImageWithOrignal(bitmap, 600);
					resized.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
					resized.recycle();
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
				}

				MyLog.e("DevUser1", " file sau khi nen anh " + file.length());

			} catch (FileNotFoundException e) {
				MyLog.e("validate image", "FileNotFoundException", e);
			} catch (OutOfMemoryError e) {
				// When memory runs out, a collection is requested and the user is shown the
				// out-of-memory message.
				System.gc();
				if (bitmapData != null && bitmapData.isRecycled()) {
					bitmapData.recycle();
					bitmapData = null;
				}
				context.showDialog(StringUtil.getString(R.string.ERROR_OUT_MEMORY));
			} catch (Exception e) {
				MyLog.e("validate image", "Exception", e);
			} finally {
				try {
					// Close the file output stream.
					if (fOut != null)
						fOut.close();
					if (bitmap != null)
						bitmap.recycle();
				} catch (IOException e) {
					// ignored
				}
			}
		}

		// The parent's execute runs whether or not re-encoding succeeded.
		return super.execute();
	}

}
