package com.seldatix.dmshyperion.dmscore.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.image.LoadImageTask;

import java.io.ByteArrayOutputStream;

/**
 * Xu ly anh: mau tu tai nguyen, thu nho anh, nen JPEG, hien anh tu url / file.
 */
public class ImageUtil {
	private static final int JPEG_QUALITY = 90;

	public static int getColor(int colorId) {
		return GlobalInfo.getInstance().getAppContext().getResources().getColor(colorId);
	}

	/**
	 * Cau hinh hien anh mac dinh cua bo tai anh: luu cache bo nho va dia.
	 */
	public static DisplayImageOptions getImageDisplayOptionDefault() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Thu nho anh de canh dai nhat khong qua maxSize, giu ty le.
	 */
	public static Bitmap resizeImageWithOrignal(Bitmap bitmap, int maxSize) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxSize && h <= maxSize) {
			return bitmap;
		}
		float scale = (float) maxSize / Math.max(w, h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
	}

	/**
	 * Anh thu nho vua khung maxWidth x maxHeight, nen JPEG.
	 */
	public static byte[] getByteArrayOfBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return out.toByteArray();
	}

	/**
	 * Anh trong file, thu nho vua khung maxWidth x maxHeight, nen JPEG.
	 */
	public static byte[] getByteArrayOfImage(String fileName, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return getByteArrayOfBitmap(BitmapFactory.decodeFile(fileName, options), maxWidth, maxHeight);
	}

	/**
	 * Hien anh tu url (tai o luong nen) hoac tu file tren may.
	 */
	public static void loadImage(String url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		if (!url.startsWith("http")) {
			Bitmap bitmap = BitmapFactory.decodeFile(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		new LoadImageTask(new LoadImageTask.Listener() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onError() {
			}
		}).execute(url);
	}

	public static void getImageFromURL(String url, Activity activity, ImageView imageView) {
		loadImage(url, imageView);
	}
}
