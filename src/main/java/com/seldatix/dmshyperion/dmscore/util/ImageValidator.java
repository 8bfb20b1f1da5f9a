/*
 * Checks that the image file at filePath exists, is non-empty and has a header that BitmapFactory
 * can read as positive dimensions, without decoding any pixels into memory.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.io.File;

/**
 * Kiem tra anh vua chup tai filePath: file ton tai va doc duoc thanh anh.
 */
public class ImageValidator {
	protected GlobalBaseActivity context;
	protected String filePath;
	protected int maxDimension;
	protected Bitmap bitmapData;

	public ImageValidator(GlobalBaseActivity context, String filePath, int maxDimension) {
		this.context = context;
		this.filePath = filePath;
		this.maxDimension = maxDimension;
	}

	public boolean execute() {
		File file = new File(filePath);
		if (!file.exists() || file.length() == 0) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight; an unreadable
		// file leaves them non-positive, so false is returned.
		BitmapFactory.decodeFile(filePath, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}
}
