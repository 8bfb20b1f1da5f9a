/*
 * Stamps text onto camera photos and copies files. The three buildImageWithText variants load the
 * image at a content Uri into a mutable ARGB_8888 copy. They draw white, shadowed lines from the
 * top-left: shop code, the location string GlobalUtil.getLocationName returns for the coordinates,
 * display name, level code and a pass/fail result. They then draw a timestamp and the device name
 * near the bottom and save the image as JPEG to the given file. copyImageAndMakeVisibleInGallery
 * copies that file under DCIM/Checker through copyFile and asks the media scanner to index it,
 * while copyFileOrDirectory recurses over a tree with copyFile and convertToMutable rebuilds a
 * bitmap through a memory-mapped temp file.
 */
package com.seldatix.dmshyperion.checker.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.BaseActivity;
import com.seldatix.dmshyperion.checker.activity.TakePhotoActivity;
import com.seldatix.dmshyperion.checker.entities.AuditEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

	/**
	 * Returns the stamped bitmap, which is also written to fileImage as a JPEG at quality 50. act
	 * must be a BaseActivity, because every debug log casts it. If anything throws, the error is
	 * logged and the method returns what it has: null when loading failed, or a bitmap holding
	 * only the lines drawn before the failure, with fileImage possibly unwritten.
	 */
	public static Bitmap buildImageWithText(Activity act, Uri imageUri, File fileImage, double latitude, double longtitude,DisplayEntities displayEntities)
	{
		Bitmap bitmap = null;
		try{
			// getBitmap may hand back an immutable bitmap; copy with the mutable flag gives a
			// fresh ARGB_8888 bitmap that a Canvas can draw on.
			bitmap = MediaStore.Images.Media.getBitmap(act.getContentResolver(), imageUri).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setColor(Color.WHITE);
			paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
			float scale = act.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.checker_image);
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "scale2=" + StringUtil.toString(scale));
			float fontSize = 2 * scale;
			paint.setTextSize(fontSize);

			// These overrides change only the paint's text size, not fontSize, so line spacing
			// stays 2 * scale even when 80 or 20 px glyphs are drawn. The S8 test matches the name
			// as returned, the J5 test its upper-cased form, and if both match the J5 size wins.
			if(GlobalInfo.getDeviceName(act).indexOf("GALAXY S8") >= 0){
				paint.setTextSize(80);
			}
			if(GlobalInfo.getDeviceName(act).toUpperCase().indexOf("GALAXY J5") >= 0){
				paint.setTextSize(20);
			}
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "textsize=" + StringUtil.toString(paint.getTextSize()));
			paint.setStrokeWidth(50.0f);
			Rect textRect = new Rect();
			// locationStr must be non-null, since its length is read below before any drawing
			// happens.
			String locationStr = GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longtitude);
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "locationStr=" +  StringUtil.toString(locationStr));
			float spe = act.getApplicationContext().getResources().getDisplayMetrics().density;
			paint.getTextBounds(locationStr, 0, locationStr.length(), textRect);
			if(locationStr.split(";").length > 0){
				paint.getTextBounds(locationStr.split(";")[0], 0, locationStr.split(";")[0].length(), textRect);
			}else{
				paint.getTextBounds(locationStr, 0, locationStr.length(), textRect);
			}

			float y = 100 + fontSize;
			if(displayEntities != null){
				// The header line is drawn only when both codes are non-null; otherwise the
				// location lines start at the first baseline.
				if(displayEntities.getShopCode() != null && displayEntities.getShortCode() != null) {
					canvas.drawText(displayEntities.getShopCode() + "_" + displayEntities.getShortCode() + " " + displayEntities.getCustomerName(), 100, y, paint);
					y += fontSize;
				}
			}
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "y=" + StringUtil.toString(y));
			// Each ';'-separated piece becomes its own line, so "A;B" gives two lines at
			// consecutive baselines; String.split drops trailing empty pieces.
			for(String str : locationStr.split(";")){
				canvas.drawText(str, 100, y, paint);
				y += fontSize;
			}
			if(displayEntities != null){
				if(displayEntities.getDisplayName() != null) {
					String str = "Tên CT: " + displayEntities.getDisplayName();
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
				if(displayEntities.getDisplayLevelCode() != null) {
					String str = "Loại TB: " + displayEntities.getDisplayLevelCode();
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
				// The result line appears only for statuses at or above STATUS_DISPLAY_PASS. It
				// reads "Không đạt" only when the status equals STATUS_DISPLAY_FAIL and "Đạt" for
				// every other qualifying status.
				if(displayEntities.getStatus() >= DisplayEntities.STATUS_DISPLAY_PASS) {
					String str = "KQ: Đạt";
					if(displayEntities.getStatus() == DisplayEntities.STATUS_DISPLAY_FAIL)
						str = "KQ: Không đạt";
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
			}
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "y=" + StringUtil.toString(y));
			// The new Canvas wraps the same bitmap, so the top block already drawn stays in place.
			canvas = new Canvas(bitmap);
			Rect textRect2 = new Rect();
			String strtime = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy HH:mm:ss");
			// The footer is anchored to the bitmap height: for height 3000 and fontSize 30 the
			// timestamp baseline is 2940 and the device name, drawn next, is at 2970.
			float y2 = bitmap.getHeight() - 2 * fontSize;
			paint.getTextBounds(strtime, 0, strtime.length(), textRect2);
			canvas.drawText(strtime, 100, y2, paint);
			y2 += fontSize;
			String deviceName = GlobalInfo.getDeviceName(act);

			if(bitmap != null){
				((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "width=" + StringUtil.toString(bitmap.getWidth()));
				((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "height=" + StringUtil.toString(bitmap.getHeight()));
			}
			paint.getTextBounds(deviceName, 0, deviceName.length(), textRect2);
			canvas.drawText(deviceName, 100, y2, paint);

			FileOutputStream out = new FileOutputStream(fileImage);
			// compress leaves the in-memory bitmap unchanged; only the file receives the
			// quality-50 JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		}catch (Exception e){
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(e));
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Same stamping as buildImageWithText, but it takes a TakePhotoActivity, logs nothing and only
	 * prints the stack trace on failure. The result line ends its block, so y is not advanced
	 * after it.
	 */
	public static Bitmap buildImageWithTextCustom(TakePhotoActivity act, Uri imageUri, File fileImage, double latitude, double longtitude,DisplayEntities displayEntities)
	{
		Bitmap bitmap = null;
		try{
			bitmap = MediaStore.Images.Media.getBitmap(act.getContentResolver(), imageUri).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setColor(Color.WHITE);
			paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
			float scale = act.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.checker_image);
			float fontSize = 2 * scale;
			paint.setTextSize(fontSize);
			if(GlobalInfo.getDeviceName(act).indexOf("GALAXY S8") >= 0){
				paint.setTextSize(80);
			}
			if(GlobalInfo.getDeviceName(act).toUpperCase().indexOf("GALAXY J5") >= 0){
				paint.setTextSize(20);
			}
			paint.setStrokeWidth(50.0f);
			Rect textRect = new Rect();
			String locationStr = GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longtitude);
			float spe = act.getApplicationContext().getResources().getDisplayMetrics().density;
			paint.getTextBounds(locationStr, 0, locationStr.length(), textRect);
			if(locationStr.split(";").length > 0){
				paint.getTextBounds(locationStr.split(";")[0], 0, locationStr.split(";")[0].length(), textRect);
			}else{
				paint.getTextBounds(locationStr, 0, locationStr.length(), textRect);
			}

			float y = 100 + fontSize;
			if(displayEntities != null){
				if(displayEntities.getShopCode() != null && displayEntities.getShortCode() != null) {
					canvas.drawText(displayEntities.getShopCode() + "_" + displayEntities.getShortCode() + " " + displayEntities.getCustomerName(), 100, y, paint);
					y += fontSize;
				}
			}
			for(String str : locationStr.split(";")){
				canvas.drawText(str, 100, y, paint);
				y += fontSize;
			}
			if(displayEntities != null){
				if(displayEntities.getDisplayName() != null) {
					String str = "Tên CT: " + displayEntities.getDisplayName();
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
				if(displayEntities.getDisplayLevelCode() != null) {
					String str = "Loại TB: " + displayEntities.getDisplayLevelCode();
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
				if(displayEntities.getStatus() >= DisplayEntities.STATUS_DISPLAY_PASS) {
					String str = "KQ: Đạt";
					if(displayEntities.getStatus() == DisplayEntities.STATUS_DISPLAY_FAIL)
						str = "KQ: Không đạt";
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
				}
			}

			canvas = new Canvas(bitmap);
			Rect textRect2 = new Rect();
			String strtime = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy HH:mm:ss");
			float y2 = bitmap.getHeight() - 2 * fontSize;
			paint.getTextBounds(strtime, 0, strtime.length(), textRect2);
			canvas.drawText(strtime, 100, y2, paint);
			y2 += fontSize;
			String deviceName = GlobalInfo.getDeviceName(act);

			paint.getTextBounds(deviceName, 0, deviceName.length(), textRect2);
			canvas.drawText(deviceName, 100, y2, paint);
			FileOutputStream out = new FileOutputStream(fileImage);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		}catch (Exception e){
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Same layout as buildImageWithText for an AuditEntities, whose status is a string parsed to
	 * int; act must again be a BaseActivity for the logging casts.
	 */
	public static Bitmap buildImageWithTextNew(Activity act, Uri imageUri, File fileImage, double latitude, double longtitude,AuditEntities displayEntities)
	{
		Bitmap bitmap = null;
		try{
			bitmap = MediaStore.Images.Media.getBitmap(act.getContentResolver(), imageUri).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setColor(Color.WHITE);
			paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
			float scale = act.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.checker_image);
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "scale2=" + StringUtil.toString(scale));
			float fontSize = 2 * scale;
			paint.setTextSize(fontSize);

			if(GlobalInfo.getDeviceName(act).indexOf("GALAXY S8") >= 0){
				paint.setTextSize(80);
			}
			if(GlobalInfo.getDeviceName(act).toUpperCase().indexOf("GALAXY J5") >= 0){
				paint.setTextSize(20);
			}
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "textsize=" + StringUtil.toString(paint.getTextSize()));
			paint.setStrokeWidth(50.0f);
			Rect textRect = new Rect();
			String locationStr = GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longtitude);
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "locationStr=" +  StringUtil.toString(locationStr));
			float spe = act.getApplicationContext().getResources().getDisplayMetrics().density;
			paint.getTextBounds(locationStr, 0, locationStr.length(), textRect);
			if(locationStr.split(";").length > 0){
				paint.getTextBounds(locationStr.split(";")[0], 0, locationStr.split(";")[0].length(), textRect);
			}else{
				paint.getTextBounds(locationStr, 0, locationStr.length(), textRect);
			}

			float y = 100 + fontSize;
			if(displayEntities != null){
				if(displayEntities.getShopCode() != null && displayEntities.getShortCode() != null) {
					canvas.drawText(displayEntities.getShopCode() + "_" + displayEntities.getShortCode() + " " + displayEntities.getCustomerName(), 100, y, paint);
					y += fontSize;
				}
			}
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "y=" + StringUtil.toString(y));
			for(String str : locationStr.split(";")){
				canvas.drawText(str, 100, y, paint);
				y += fontSize;
			}
			if(displayEntities != null){
				if(displayEntities.getDisplayName() != null) {
					String str = "Tên CT: " + displayEntities.getDisplayName();
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
				if(displayEntities.getDisplayLevelCode() != null) {
					String str = "Loại TB: " + displayEntities.getDisplayLevelCode();
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
				// The result line appears for parsed statuses of 22 or more, with 23 selecting
				// "Không đạt". A non-numeric or null status makes parseInt throw, so control jumps
				// to the catch, the footer is not drawn and fileImage is not written.
				if(Integer.parseInt(displayEntities.getStatus()) >= 22) {
					String str = "KQ: Đạt";
					if(Integer.parseInt(displayEntities.getStatus()) == 23)
						str = "KQ: Không đạt";
					paint.getTextBounds(str, 0, str.length(), textRect);
					canvas.drawText(str, 100, y, paint);
					y += fontSize;
				}
			}
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "y=" + StringUtil.toString(y));
			canvas = new Canvas(bitmap);
			Rect textRect2 = new Rect();
			String strtime = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy HH:mm:ss");
			float y2 = bitmap.getHeight() - 2 * fontSize;
			paint.getTextBounds(strtime, 0, strtime.length(), textRect2);
			canvas.drawText(strtime, 100, y2, paint);
			y2 += fontSize;
			String deviceName = GlobalInfo.getDeviceName(act);

			if(bitmap != null){
				((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "width=" + StringUtil.toString(bitmap.getWidth()));
				((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "height=" + StringUtil.toString(bitmap.getHeight()));
			}
			paint.getTextBounds(deviceName, 0, deviceName.length(), textRect2);
			canvas.drawText(deviceName, 100, y2, paint);

			FileOutputStream out = new FileOutputStream(fileImage);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		}catch (Exception e){
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(e));
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Copies fileImage to DCIM/Checker/<fileImageName> in public storage, with copyFile creating
	 * the folder, then broadcasts so the gallery lists it. Failures are logged through act, which
	 * must be a BaseActivity.
	 */
	public static void copyImageAndMakeVisibleInGallery(String fileImageName, File fileImage, Activity act){
		try{
			File fileNew = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Checker/"+fileImageName);
			copyFile(fileImage, fileNew);
			// From KitKat on, a scan request for just the new file is broadcast. On older
			// releases, a media-mounted broadcast for the external storage root asks for the whole
			// volume to be rescanned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(fileNew);
				mediaScanIntent.setData(contentUri);
				act.sendBroadcast(mediaScanIntent);
			} else {
				act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		}catch (Exception e){
			((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_EXCEPTION,StringUtil.getExceptionMessage(e));
			e.printStackTrace();
		}
	}

	/**
	 * Copies srcDir into dstDir under its own name: src /a/b with dstDir /c yields /c/b, and child
	 * /a/b/x recurses as ("/a/b/x", "/c/b") to produce /c/b/x. An empty directory creates nothing,
	 * since only copyFile makes folders. Each call catches its own errors, so one failing child
	 * does not stop its siblings.
	 */
	public static void copyFileOrDirectory(String srcDir, String dstDir) {

		try {
			File src = new File(srcDir);
			File dst = new File(dstDir, src.getName());

			if (src.isDirectory()) {

				// File.list returns null when src cannot be listed, and files.length then throws
				// into the catch.
				String files[] = src.list();
				int filesLength = files.length;
				for (int i = 0; i < filesLength; i++) {
					String src1 = (new File(src, files[i]).getPath());
					String dst1 = dst.getPath();
					copyFileOrDirectory(src1, dst1);

				}
			} else {
				copyFile(src, dst);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates missing parent folders and the destination, then copies all of src over it. Opening
	 * a FileOutputStream truncates an existing dst, so the result replaces its old contents
	 * instead of appending. IOExceptions propagate to the caller, and both channels are closed in
	 * finally, which also closes their streams.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		if(!dst.getParentFile().exists())
			dst.getParentFile().mkdirs();
		if(!dst.exists())
			dst.createNewFile();
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try{
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies from position 0 for the full source size measured at the start of the call.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}finally
		{
			if(inChannel != null)
				inChannel.close();
			if(outChannel != null)
				outChannel.close();
		}
	}
	// Copies the pixels through a memory-mapped temp file into a new, mutable bitmap
	public static Bitmap convertToMutable(Bitmap imgIn) {
		try {
			// The temp file uses a fixed name in the external storage root and is deleted once the
			// pixels are read back.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			int width = imgIn.getWidth();
			int height = imgIn.getHeight();
			Bitmap.Config type = imgIn.getConfig();
			FileChannel channel = randomAccessFile.getChannel();
			// The mapping must hold the whole pixel buffer, rowBytes times height: a 100 px wide
			// ARGB_8888 image has 400 bytes per row, so 50 rows need 20000 bytes. Mapping
			// READ_WRITE grows the file to that size.
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
			imgIn.copyPixelsToBuffer(map);
			// imgIn is recycled here, so the caller must not use the bitmap it passed in after
			// this call. Freeing it before createBitmap avoids holding both copies in memory at
			// once.
			imgIn.recycle();
			System.gc();
			// createBitmap with width, height and config returns a new mutable bitmap of the same
			// shape.
			imgIn = Bitmap.createBitmap(width, height, type);
			// copyPixelsToBuffer left the position at the end of the data, so it is rewound to let
			// copyPixelsFromBuffer read from the start.
			map.position(0);
			imgIn.copyPixelsFromBuffer(map);
			channel.close();
			randomAccessFile.close();
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgIn;
	}
}
