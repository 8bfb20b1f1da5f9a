/*
 * Stamps visit details onto a photo and saves it as a JPEG, and also provides file helpers for
 * copying, gallery publishing, extension checks and opening files in another app. A caller first
 * stores the text fields with getDataWriteToImage into the shared static dataImage. It then calls
 * one of the three build methods, which loads the bitmap from a content URI, makes it drawable
 * through convertToMutable, draws a wrapped text block at the bottom and writes the result to the
 * given file. If the build runs before the fields are set, the drawn text reads "null".
 * copyImageAndMakeVisibleInGallery then relies on copyFile and a media-scan broadcast to publish
 * the result.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.webkit.MimeTypeMap;

import com.jaredrummler.android.device.DeviceName;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 *util cho viec xu ly cac file
 */
public class FileUtil {
    /**
     * Public name for the app's preference file; getDeviceNameCustom opens a file named by the
     * literal text "PREFERENCES_NAME" rather than by this constant's value.
     */
    public static final String PREFERENCES_NAME = "AMSTHS_PRE";
    public static final int KB_IN_BYTE = 1024;
    /**
     * One holder shared by all callers: getDataWriteToImage overwrites it and the build methods
     * read it, so its values persist from one photo to the next until they are replaced.
     */
    private static DataImage dataImage = new DataImage();

    @SuppressWarnings("deprecation")
    public static String getDeviceName(Context appCtx) {
        try {
            // Looks up the device info twice and joins the upper-cased manufacturer and market
            // name with a space; any exception, such as a null field, yields an empty string
            // instead.
            return DeviceName.getDeviceInfo(appCtx).manufacturer.toUpperCase() + " " + DeviceName.getDeviceInfo(appCtx).marketName.toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceNameCustom(Context context) {
        // Returns the stored "device_name", or an empty string when the key was never written;
        // null is returned only if no preferences object is obtained.
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE);
        if (prefs != null) {
            String deviceName = prefs.getString("device_name", "");
            return deviceName;
        }
        return null;
    }

    /**
     * Luu thong tin se ghi len anh
     */
    public static void getDataWriteToImage(String customerCode, String customerName, String address, String shopCode, String shopName, String staffCode, String staffName, String displayType, String createDate) {
        // Every field is overwritten on each call. The address is stored, but none of the build
        // methods draws it, and shop code and name are drawn only by the supervisor variant.
        dataImage.customerCode = customerCode;
        dataImage.customerName = customerName;
        dataImage.address = address;
        dataImage.shopName = shopName;
        dataImage.shopCode = shopCode;
        dataImage.staffCode = staffCode;
        dataImage.staffName = staffName;
        dataImage.displayType = displayType;
        dataImage.createDate = createDate;
    }

    public static Bitmap buildImageWithText(Activity act, Uri uri, File file, double latitude, double longitude) {
        Bitmap myBitmap = null;
        try {
            FileOutputStream output;
            // The decoded bitmap can be immutable, and a Canvas cannot draw on an immutable
            // bitmap, so it is replaced by the mutable copy from convertToMutable before any
            // Canvas is created.
            myBitmap = MediaStore.Images.Media.getBitmap(act.getContentResolver(), uri);
            myBitmap = convertToMutable(myBitmap);
            Canvas canvas = new Canvas(myBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
            paint.setTextSize(150.0f);
            paint.setStrokeWidth(50.0f);
            Rect rectBounds = new Rect();

            // Screen density multiplies every drawing position and size below, so the stamp scales
            // with the device rather than with the photo's resolution.
            float scale = act.getApplicationContext().getResources().getDisplayMetrics().density;
            paint.getTextBounds("", 0, 0, rectBounds);
            String[] lines = "".split(";");
            if (lines.length > 0) {
                paint.getTextBounds(lines[0], 0, lines[0].length(), rectBounds);
            } else {
                paint.getTextBounds("", 0, 0, rectBounds);
            }

            int x = (myBitmap.getWidth() - rectBounds.width()) / 12;
            int y = 100;
            // Draws each ';'-separated piece 100 units below the previous one, with both
            // coordinates multiplied by density.
            for (String tex : lines) {
                canvas.drawText(tex, x * scale, y * scale, paint);
                y = y + 100;
            }

            Canvas c = new Canvas(myBitmap);
            Rect textRect = new Rect();
            String tmpDeviceModel = getDeviceNameCustom(act);
            int x1 = (myBitmap.getWidth() - rectBounds.width()) / 20;
            int y1 = myBitmap.getHeight();
            int y2 = myBitmap.getHeight();

            // First stamped line: customer code, customer name and a place name that
            // GlobalUtil.getLocationName derives from the coordinates.
            String customerName = dataImage.customerCode + " - " + dataImage.customerName + " - " + GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longitude);
            String shopName = dataImage.shopCode + " - " + dataImage.shopName;
            String staffName = dataImage.staffCode + " - " + dataImage.staffName;
            String disPlay = dataImage.displayType;
            String createDate = dataImage.createDate;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setShadowLayer(95f, 20f, 20f, Color.BLACK);
            int textSize = 50;
            // Text size is 50 units times density, for example 100 px at density 2.0.
            textPaint.setTextSize((int) (textSize * scale));
            // Wrap width leaves a 16-unit margin; a 3000 px wide photo at density 2.0 gives 3000 -
            // 32 = 2968 px.
            int maxWidth = canvas.getWidth() - (int) (16 * scale);
            // A blank line separates the customer line from the staff line; the shop line built
            // above is not part of the text.
            String text = customerName + "\n\n" + staffName + "\n" + disPlay + "\n" + createDate;
            // StaticLayout breaks the text at newlines and wraps long lines to maxWidth, using a
            // line-spacing multiplier of 1 and no extra spacing.
            StaticLayout myStaticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            int textHeight = myStaticLayout.getHeight();
            // Since maxWidth is the width minus the margin, stringX equals that margin, for
            // example 32 px. stringY places the last text line flush with the photo's bottom edge.
            int stringX = (myBitmap.getWidth() - maxWidth);
            int stringY = (myBitmap.getHeight() - textHeight);
            // Save, translate and restore let the layout draw from its own origin without leaving
            // the offset on the canvas.
            c.save();
            c.translate(stringX, stringY);
            myStaticLayout.draw(c);
            c.restore();
            output = new FileOutputStream(file);
            // Re-encodes at JPEG quality 50 and overwrites the target file; the returned bitmap
            // keeps full quality in memory.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
            output.flush();
            output.close();

        } catch (Exception e) {
            // Any failure is only printed. The method then returns whatever myBitmap holds: null
            // if loading failed, or a partly stamped bitmap.
            e.printStackTrace();
        }
        return myBitmap;

    }

    /**
     * Same stamping as buildImageWithText, but the photo is first rotated 90 degrees and the text
     * is drawn at size 20 instead of 50.
     */
    public static Bitmap buildImageWithTextCustom(Activity act, Uri uri, File file, double latitude, double longitude) {
        Bitmap myBitmap = null;
        try {

            FileOutputStream output;
            myBitmap = MediaStore.Images.Media.getBitmap(act.getContentResolver(), uri);
            myBitmap = convertToMutable(myBitmap);
            // Requests a filtered bitmap at the same width and height, so no resizing happens
            // here.
            Bitmap bMapScaled = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap
                    .getHeight(), true);
            Matrix matrix = new Matrix();
            // A 90-degree rotation swaps the dimensions, so a 4000x3000 photo becomes 3000x4000
            // and all later widths and heights come from the rotated bitmap.
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bMapScaled, 0, 0, bMapScaled.getWidth(), bMapScaled.getHeight(), matrix, true);

            Bitmap mutableBitmap = rotatedBitmap;
            Canvas canvas = new Canvas(mutableBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
            paint.setTextSize(150.0f);
            paint.setStrokeWidth(50.0f);
            Rect rectBounds = new Rect();

            float scale = act.getApplicationContext().getResources().getDisplayMetrics().density;
            paint.getTextBounds("", 0, 0, rectBounds);
            String[] lines = "".split(";");
            if (lines.length > 0) {
                paint.getTextBounds(lines[0], 0, lines[0].length(), rectBounds);
            } else {
                paint.getTextBounds("", 0, 0, rectBounds);
            }

            int x = (mutableBitmap.getWidth() - rectBounds.width()) / 12;
            int y = 100;
            for (String tex : lines) {
                canvas.drawText(tex, x * scale, y * scale, paint);
                y = y + 100;
            }

            Canvas c = new Canvas(mutableBitmap);
            Rect textRect = new Rect();
            String tmpDeviceModel = getDeviceNameCustom(act);
            int x1 = (mutableBitmap.getWidth() - rectBounds.width()) / 20;
            int y1 = mutableBitmap.getHeight();
            int y2 = mutableBitmap.getHeight();
            String customerName = dataImage.customerCode + " - " + dataImage.customerName + " - " + GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longitude);
            String shopName = dataImage.shopCode + " - " + dataImage.shopName;
            String staffName = dataImage.staffCode + " - " + dataImage.staffName;
            String disPlay = dataImage.displayType;
            String createDate = dataImage.createDate;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setShadowLayer(95f, 20f, 20f, Color.BLACK);
            // Smaller text than the other variants; at density 2.0 this is 40 px.
            int textSize = 20;
            textPaint.setTextSize((int) (textSize * scale));
            int maxWidth = canvas.getWidth() - (int) (16 * scale);
            String text = customerName + "\n\n" + staffName + "\n" + disPlay + "\n" + createDate;
            StaticLayout myStaticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            int textHeight = myStaticLayout.getHeight();
            int stringX = (mutableBitmap.getWidth() - maxWidth);
            int stringY = (mutableBitmap.getHeight() - textHeight);
            c.save();
            c.translate(stringX, stringY);
            myStaticLayout.draw(c);
            c.restore();
            output = new FileOutputStream(file);
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
            output.flush();
            output.close();
            // On success the rotated, stamped bitmap is returned. After a failure the fallback
            // below returns the unrotated myBitmap, or null.
            return mutableBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;

    }

    /**
     * Same flow as buildImageWithText, but with shop details in the first line and without the
     * display-type line.
     */
    public static Bitmap buildImageWithTextSupervisor(Activity act, Uri uri, File file, double latitude, double longitude) {
        Bitmap myBitmap = null;
        try {
            FileOutputStream output;
            myBitmap = MediaStore.Images.Media.getBitmap(act.getContentResolver(), uri);
            myBitmap = convertToMutable(myBitmap);
            Canvas canvas = new Canvas(myBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
            paint.setTextSize(150.0f);
            paint.setStrokeWidth(50.0f);
            Rect rectBounds = new Rect();

            float scale = act.getApplicationContext().getResources().getDisplayMetrics().density;
            paint.getTextBounds("", 0, 0, rectBounds);
            String[] lines = "".split(";");
            if (lines.length > 0) {
                paint.getTextBounds(lines[0], 0, lines[0].length(), rectBounds);
            } else {
                paint.getTextBounds("", 0, 0, rectBounds);
            }

            int x = (myBitmap.getWidth() - rectBounds.width()) / 12;
            int y = 100;
            for (String tex : lines) {
                canvas.drawText(tex, x * scale, y * scale, paint);
                y = y + 100;
            }
            Canvas c = new Canvas(myBitmap);
            Rect textRect = new Rect();
            String tmpDeviceModel = getDeviceNameCustom(act);
            int x1 = (myBitmap.getWidth() - rectBounds.width()) / 20;
            int y1 = myBitmap.getHeight();
            int y2 = myBitmap.getHeight();
            // The first line uses shop code and name where the other variants use the customer.
            String customerName = dataImage.shopCode + " - " + dataImage.shopName + " - " + GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longitude);
            String shopName = dataImage.shopCode + " - " + dataImage.shopName;
            String staffName = dataImage.staffCode + " - " + dataImage.staffName;
            String disPlay = dataImage.displayType;
            String createDate = dataImage.createDate;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setShadowLayer(95f, 20f, 20f, Color.BLACK);
            int textSize = 50;
            textPaint.setTextSize((int) (textSize * scale));
            int maxWidth = canvas.getWidth() - (int) (16 * scale);
            // Staff line and creation date only; the display type is left out here.
            String text = customerName + "\n\n" + staffName + "\n" + createDate;
            StaticLayout myStaticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            int textHeight = myStaticLayout.getHeight();
            int stringX = (myBitmap.getWidth() - maxWidth);
            int stringY = (myBitmap.getHeight() - textHeight);
            c.save();
            c.translate(stringX, stringY);
            myStaticLayout.draw(c);
            c.restore();
            output = new FileOutputStream(file);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * Copy anh vao thu muc DCIM va cap nhat thu vien anh
     */
    public static void copyImageAndMakeVisibleInGallery(String fileImageName, File fileImage, Activity act) {
        try {
            // Target is the public DCIM "DMS Demo" folder under the given file name; copyFile
            // creates that folder when it is missing.
            File lastImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/DMS Demo/" + fileImageName);
            FileUtil.copyFile(fileImage, lastImage);
            // From API 22 on, only the copied file is scanned. Older versions broadcast a
            // media-mounted event for the whole external storage root so the gallery rescans it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(lastImage);
                mediaScanIntent.setData(contentUri);
                act.sendBroadcast(mediaScanIntent);
            } else {
                act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            // Copy and broadcast failures are only printed; the caller receives no signal.
            e.printStackTrace();
        }
    }

    /**
     * Copy File or dirrectory
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            // The destination keeps the source's own name, so copying "/a/pics" into "/b" produces
            // "/b/pics".
            File dst = new File(dstDir, src.getName());
            if (src.isDirectory()) {
                // Recurses with each child and the new directory path as the next destination, so
                // "/a/pics/x.jpg" lands at "/b/pics/x.jpg". An empty directory has no children and
                // creates nothing, and an unreadable one makes list() return null, which ends up
                // in the catch below.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);
                }
            } else {
                // Plain files go through copyFile, which also creates any missing parent folders.
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copy File
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Parent folders are created first. A destination given without a parent path makes
        // getParentFile return null and throw here.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        // An existing destination is not removed; opening the FileOutputStream below truncates it,
        // so the old content is overwritten.
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies the whole source, from position 0 up to its current size, into the
            // destination channel.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed in finally, even when the transfer throws; the exception
            // still reaches the caller.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Convert to Mutable Bitmap
     *
     * @param imgIn
     * @return Bitmap
     */
    @SuppressWarnings("unused")
    public static Bitmap convertToMutable(Bitmap imgIn) {
        // Makes a mutable copy without holding two full bitmaps in memory. Pixels go into a
        // memory-mapped temp file, the original is recycled, and a new bitmap of the same size and
        // config is refilled from that file.
        try {
            //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

            //Open an RandomAccessFile
            //Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
            //into AndroidManifest.xml file
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            // The mapping is rowBytes times height; a 4000x3000 ARGB_8888 bitmap has 16000 row
            // bytes, so it maps 48,000,000 bytes.
            int height = imgIn.getHeight();
            // Reusing the source config keeps the pixel layout identical to what was written into
            // the buffer.
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // Mapping READ_WRITE grows the temp file to the mapped size, so the whole pixel buffer
            // fits in it.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            // Only a hint to free the recycled pixels before the new bitmap is allocated.
            System.gc();

            //Create a new bitmap to load the bitmap again.
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer moved the buffer position to its end, so it must be rewound
            // before the pixels are read back.
            map.position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temp file
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The temp file could not be opened and imgIn is still intact, so copy it in memory.
            imgIn = imgIn.copy(imgIn.getConfig(), true);

        } catch (IOException e) {
            // Other I/O errors are printed, and imgIn is returned in whatever state it was in when
            // the error occurred.
            e.printStackTrace();
        }

        return imgIn;

    }

    /**
     * Lay hau co cua 1 file
     *
     * @param file
     * @return String
     */
    public static String getFileExtension(File file) {

        // Returns the text after the last dot: "a.tar.gz" gives "gz" and ".hidden" gives "hidden".
        // A name with no dot, or a null file, gives an empty string.
        String ext = "";
        if (file != null) {
            String str = file.getName();
            int i = str.lastIndexOf(".");
            if (i >= 0) {
                ext = str.substring(i + 1);
            }
        }
        return ext;
    }

    /**
     * <p>
     * check file co phai la file cho phep upload
     * </p>
     *
     * @param file
     * @return boolean
     */
    public static boolean isValidateUploadAttach(File file) {
        // Derives the extension and applies the whitelist check below, so a file without a dot is
        // judged by its empty extension.
        String ext = getFileExtension(file);
        return isValidateUploadAttach(ext);
    }

    /**
     * <p>
     * kiem tra xem ext co duoc phep upload
     * </p>
     *
     * @param ext
     * @return boolean
     */
    public static boolean isValidateUploadAttach(String ext) {
        boolean res = false;
        String[] whiteList = GlobalInfo.getInstance().getWhiteListUploadAttach();
        // A missing or empty whitelist allows everything. This check runs before the extension
        // test, so even an empty extension passes in that case.
        if (whiteList == null || whiteList.length == 0) {
            return true;
        }
        // With a non-empty whitelist, a null or empty extension is rejected.
        if (StringUtil.isNullOrEmpty(ext)) {
            return res;
        }

        for (String str : whiteList) {
            // Case-insensitive exact match, so "JPG" matches a whitelist entry "jpg" but "jpeg"
            // does not.
            if (ext.toLowerCase().equals(str.toLowerCase())) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * mo file bang default activity
     *
     * @param currentActivity
     * @param file
     */
    public static void viewFile(GlobalBaseActivity currentActivity, File file) {
        // The label is built before the existence check; getFileExtension returns an empty string
        // for null, so a null file still produces a label.
        String tag = StringUtil.getString(R.string.TEXT_VIEW_FILE) + " " + FileUtil.getFileExtension(file).toUpperCase();
        // A null or missing file shows a dialog and sends a server log whose trace comes from a
        // fresh Throwable, marking where the call was made.
        if (file == null || !file.exists()) {
            currentActivity.showDialog(StringUtil.getString(R.string.TEXT_START_ACTIVITY_FAIL, tag));
            //ghi log
            ServerLogger.sendLog(tag + " not exists ", VNMTraceUnexceptionLog.getReportFromThrowable(new Throwable()), 0);
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is looked up from the extension; when none is known, only the URI is
            // set and the type is left empty.
            String type = mime.getMimeTypeFromExtension(FileUtil.getFileExtension(file));
            if (type == null) {
                intent.setData(Uri.fromFile(file));
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // Starts the viewer as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // When no installed app handles the intent, an ActivityNotFoundException leads to
                // a "not found" dialog and log entry; any other failure gets the generic
                // start-failure message.
                GlobalUtil.startActivityOtherApp(currentActivity, intent);
            } catch (ActivityNotFoundException e) {
                currentActivity.showDialog(StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, tag));
                //ghi log
                ServerLogger.sendLog(tag + " not found activity " + e.getMessage(), 0);
            } catch (Exception e) {
                currentActivity.showDialog(String.format(StringUtil.getString(R.string.TEXT_START_ACTIVITY_FAIL), tag));
                //ghi log
                ServerLogger.sendLog(tag + " fail " + e.getMessage(), 0);
            }
        }
    }

    /**
     * Plain holder for the stamped text. Its fields stay null until getDataWriteToImage assigns
     * them.
     */
    public static class DataImage {
        public String customerCode;
        public String customerName;
        public String address;
        public String shopName;
        public String shopCode;
        public String staffCode;
        public String staffName;
        public String displayType;
        public String createDate;
    }
}
