/*
 * Draws text overlays onto camera photos and saves them as JPEG files. It also copies files and
 * directory trees, and publishes a copied photo to the device gallery. Every build method first
 * passes its source bitmap through convertToMutable, because a Canvas can only draw onto a mutable
 * bitmap, and that call recycles the source on its normal path. The static dataImage holder is
 * shared state: getDataWriteToImage fills it, and both buildImageWithTextCustom overloads read it.
 * So that setter must run first, or those captions show the text "null".
 * copyImageAndMakeVisibleInGallery relies on copyFile and then asks the media scanner to index the
 * copy.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

import android.app.Activity;
import android.content.Intent;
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

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.BaseActivity;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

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
     * Overwrites the single shared holder, so the values stay in effect for every later caption
     * until the next call replaces them.
     */
    public static void getDataWriteToImage(String address, String storeCode, String storeName, String username, String fullname, String createDate){
        dataImage.address = address;
        dataImage.storeCode = storeCode;
        dataImage.storeName = storeName;
        dataImage.username = username;
        dataImage.fullname = fullname;
        dataImage.createDate = createDate;
    }
    /**
     * Created once when the class loads, so every field is null until getDataWriteToImage runs.
     */
    private static DataImage dataImage = new DataImage();
    public static class DataImage
    {
        public String address;
        public String storeCode;
        public String storeName;
        public String username;
        public String fullname;
        public String createDate;
    }

    /**
     * Decodes the image at uriImage, makes a mutable copy, draws the location and display lines at
     * the top and the time and device name at the bottom, and writes the result to fileImage as
     * JPEG. act must be a BaseActivity, because every log call casts it. Returns null if decoding
     * fails.
     */
    public static Bitmap buildImageWithText(Activity act, Uri uriImage, File fileImage, double latitude, double longitude, DisplayEntities display) {
        // Stays null if decoding throws. If a later step fails, the partly drawn bitmap is still
        // returned, and fileImage may not have been written.
        Bitmap rotateBitmap = null;
        try
        {

            Bitmap preImage = MediaStore.Images.Media.getBitmap(act.getContentResolver(), uriImage);

            // On its normal path, convertToMutable recycles preImage, so only rotateBitmap may be
            // used from here on.
            rotateBitmap = FileUtil.convertToMutable(preImage, act);
            Canvas canvas = new Canvas(rotateBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // text shadow
            paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
            // This pixel size drives both text size and spacing. For example, a scale of 20 gives
            // 40 px text and a 140 px step between location lines.
            float scale = act.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.checker_image);
            ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "scale2=" + StringUtil.toString(scale));
            paint.setTextSize(scale * 2);
            // This match is case-sensitive, while the next check upper-cases the name first. If
            // both matched, the later size of 20 would win.
            if (GlobalInfo.getDeviceName(act).indexOf("GALAXY S8") >= 0) {
                paint.setTextSize(80);
            }
            if (GlobalInfo.getDeviceName(act).toUpperCase().indexOf("GALAXY J5") >= 0) {
                paint.setTextSize(20);
            }
            ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "textsize=" + StringUtil.toString(paint.getTextSize()));
            paint.setStrokeWidth(50);

            Rect boundsText = new Rect();

            // The location text may hold several lines separated by ";", and each line is drawn
            // separately below.
            String cameraStr = GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longitude);
            ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "locationStr=" + StringUtil.toString(cameraStr));

            final float scal = act.getApplicationContext().getResources().getDisplayMetrics().density;
            paint.getTextBounds(cameraStr, 0, cameraStr.length(), boundsText);
            String[] listInfor = cameraStr.split(";");
            if(listInfor.length > 0) {
                paint.getTextBounds(listInfor[0], 0, listInfor[0].length(), boundsText);
            } else {
                paint.getTextBounds(cameraStr, 0, cameraStr.length(), boundsText);
            }
            // The first baseline sits 100 + 2·scale from the top. With scale 20, the location
            // lines land at y = 140, 280, 420 and so on.
            float y = 100 + scale * 2;
            ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "y=" + StringUtil.toString(y));
            for (String line : cameraStr.split(";")) {
                canvas.drawText(line, 100, y, paint);
                y += 100 + scale * 2;
            }
            // Display lines advance by only 2·scale, so they sit more tightly than the location
            // lines. The first one starts at the y left after the last location line.
            if (display != null) {
                if (display.getDisplayName() != null) {
                    String line = "Tên CT: " + display.getDisplayName();
                    paint.getTextBounds(line, 0, line.length(), boundsText);
                    canvas.drawText(line, 100, y, paint);
                    y += scale * 2;
                }
                if (display.getDisplayLevelCode() != null) {
                    String line = "Loại TB: " + display.getDisplayLevelCode();
                    paint.getTextBounds(line, 0, line.length(), boundsText);
                    canvas.drawText(line, 100, y, paint);
                    y += scale * 2;
                }
                // Statuses below 22 add no result line. Status 23 gets the second label, and 22 or
                // any other value above it gets the first label.
                if (display.getStatus() >= 22) {
                    String line = "KQ: " + "Đạt";
                    if (display.getStatus() == 23) {
                        line = "KQ: " + "Không đạt";
                    }
                    paint.getTextBounds(line, 0, line.length(), boundsText);
                    canvas.drawText(line, 100, y, paint);
                    y += scale * 2;
                }
            }
            ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "y=" + StringUtil.toString(y));
            // The time and device name are anchored to the bottom edge. With a height of 3000 and
            // scale 20, their baselines are at 2920 and 2960.
            Canvas canvas1 = new Canvas(rotateBitmap);
            Rect boundsTextRight = new Rect();
            // This is the current clock time, not dataImage.createDate.
            String createDateStr = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy HH:mm:ss");
            paint.getTextBounds(createDateStr, 0, createDateStr.length(), boundsTextRight);
            canvas1.drawText(createDateStr, 100, rotateBitmap.getHeight() - 4 * scale, paint);
            String deviceName = GlobalInfo.getDeviceName(act);

            if(rotateBitmap != null) {
                ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "width=" + StringUtil.toString(rotateBitmap.getWidth()));
                ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_DEBUG, "height=" + StringUtil.toString(rotateBitmap.getHeight()));
            }
            paint.getTextBounds(deviceName, 0, deviceName.length(), boundsTextRight);
            canvas1.drawText(deviceName, 100, rotateBitmap.getHeight() - 2 * scale, paint);

            // Replaces any existing content of fileImage with a JPEG at quality 50.
            FileOutputStream out = new FileOutputStream(fileImage);
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        }catch (Exception e)
        {
            ((BaseActivity)act).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
        return rotateBitmap;
    }

    /**
     * Decodes the photo from uriImage, makes it mutable, and then draws a centred, wrapped caption
     * built from dataImage near the top. Returns null if decoding fails.
     */
    public static Bitmap buildImageWithTextCustom(Activity act, Uri uriImage, File fileImage, double latitude, double longitude)
    {
        Bitmap rotateBitmap = null;
        try
        {
            Bitmap preImage = MediaStore.Images.Media.getBitmap(act.getContentResolver(), uriImage);
            rotateBitmap = FileUtil.convertToMutable(preImage, act);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotateBm = Bitmap.createScaledBitmap(rotateBitmap, rotateBitmap.getWidth(), rotateBitmap.getHeight(), true);
            rotateBm = Bitmap.createBitmap(rotateBm, 0, 0, rotateBm.getWidth(), rotateBm.getHeight(), matrix, true);
            Canvas canvas = new Canvas(rotateBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // text shadow
            paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
            paint.setTextSize(150);
            paint.setStrokeWidth(50);
            Rect boundsText = new Rect();
            final float scal = act.getApplicationContext().getResources().getDisplayMetrics().density;
            paint.getTextBounds("", 0, "".length(), boundsText);
            if ("".split(";").length > 0)
            {
                paint.getTextBounds("".split(";")[0], 0, "".split(";")[0].length(), boundsText);
            }
            else
            {
                paint.getTextBounds("", 0, "".length(), boundsText);
            }
            float x = (rotateBitmap.getWidth() - boundsText.width()) / 12;
            float y = 100;
            for (String line : "".split(";"))
            {
                canvas.drawText(line, x * scal, y * scal, paint);
                y += 100;
            }
            Canvas canvas1 = new Canvas(rotateBitmap);
            // Unlike buildImageWithText, this uses the no-argument device name lookup.
            String deviceName = GlobalInfo.getDeviceName();
            GlobalUtil.getLocationName(act.getApplicationContext(), latitude, longitude);
            String storeAddressStr = dataImage.address;
            String storeCodeStr = dataImage.storeCode;
            String storeNameStr = dataImage.storeName;
            String salerNameStr =  dataImage.username;
            String fullNameStr =  dataImage.fullname;
            String otherInfo = dataImage.createDate;
            // Four lines joined with "\n": store name, username, device name and
            // dataImage.createDate. Any null field appears as "null".
            String content = "Tên siêu thị: " + storeNameStr + "\nUsername: " + salerNameStr + "\n" + deviceName + "\n" + otherInfo;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE );
            textPaint.setAntiAlias(true);
            textPaint.setShadowLayer(95f, 20f, 20f, Color.BLACK);
            int textSize = 40;
            // Size 40 is multiplied by screen density. At density 3 the text is 120 px.
            textPaint.setTextSize(((int)(textSize* scal)));
            // The wrap width is the bitmap width minus 16·density. For a 1080 px wide photo at
            // density 3, that is 1080 − 48 = 1032 px.
            int width = canvas1.getWidth() -((int) (16* scal)) ;
            StaticLayout textCaption = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_CENTER,1.2f, 0.0f, false);
            int heightText = textCaption.getHeight();
            // Canvas width equals bitmap width, so this offset is exactly 16·density (48 px at
            // density 3). The block is pushed right by that full margin.
            int canvasWidth = rotateBitmap.getWidth() - width;
            // Places the block a tenth of the way into the free vertical space. With a height of
            // 1920 and a 500 px caption, the block starts at y = 142.
            int canvasHeight = (rotateBitmap.getHeight() - heightText)/10;
            // save and restore keep the translation from affecting anything drawn on canvas1
            // afterwards.
            canvas1.save();
            canvas1.translate(canvasWidth, canvasHeight);
            textCaption.draw(canvas1);
            canvas1.restore();

            FileOutputStream out = new FileOutputStream(fileImage);
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return rotateBitmap;
    }

    /**
     * Same as the Uri overload, but it takes an already decoded bitmap. That bitmap is recycled
     * when convertToMutable succeeds, so the caller must not use it again.
     */
    public static Bitmap buildImageWithTextCustom(Activity act, Bitmap preImage, File fileImage, double latitude, double longitude)
    {
        Bitmap rotateBitmap = null;
        try
        {
            rotateBitmap = FileUtil.convertToMutable(preImage, act);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotateBm = Bitmap.createScaledBitmap(rotateBitmap, rotateBitmap.getWidth(), rotateBitmap.getHeight(), true);
            rotateBm = Bitmap.createBitmap(rotateBm, 0, 0, rotateBm.getWidth(), rotateBm.getHeight(), matrix, true);
            Canvas canvas = new Canvas(rotateBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // text shadow
            paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
            paint.setTextSize(150);
            paint.setStrokeWidth(50);
            Rect boundsText = new Rect();
            final float scal = act.getApplicationContext().getResources().getDisplayMetrics().density;
            paint.getTextBounds("", 0, "".length(), boundsText);
            if ("".split(";").length > 0)
            {
                paint.getTextBounds("".split(";")[0], 0, "".split(";")[0].length(), boundsText);
            }
            else
            {
                paint.getTextBounds("", 0, "".length(), boundsText);
            }
            float x = (rotateBitmap.getWidth() - boundsText.width()) / 12;
            float y = 100;
            for (String line : "".split(";"))
            {
                canvas.drawText(line, x * scal, y * scal, paint);
                y += 100;
            }
            Canvas canvas1 = new Canvas(rotateBitmap);
            String deviceName = GlobalInfo.getDeviceName();
            String salerNameStr = dataImage.username;
            String fullNameStr =  dataImage.fullname;
            String otherInfo = dataImage.createDate;
            // Unlike the Uri overload, the first caption line takes dataImage.fullname.
            String content = "Tên siêu thị: " + fullNameStr + "\nUsername: " + salerNameStr + "\n" + deviceName + "\n" + otherInfo;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE );
            textPaint.setAntiAlias(true);
            textPaint.setShadowLayer(95f, 20f, 20f, Color.BLACK);
            // Smaller than the Uri overload's 40, so at density 3 the text is 90 px.
            int textSize = 30;
            textPaint.setTextSize(((int)(textSize* scal)));
            int width = canvas1.getWidth() -((int) (16* scal)) ;
            StaticLayout textCaption = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_CENTER,1.2f, 0.0f, false);
            int heightText = textCaption.getHeight();
            int canvasWidth = rotateBitmap.getWidth() - width;
            int canvasHeight = (rotateBitmap.getHeight() - heightText) / 10;
            canvas1.save();
            canvas1.translate(canvasWidth, canvasHeight);
            textCaption.draw(canvas1);
            canvas1.restore();
            FileOutputStream out = new FileOutputStream(fileImage);
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return rotateBitmap;
    }

    /**
     * Copies fileImage to DCIM/DMS MT/fileImageName in shared external storage. It then broadcasts
     * a request so the gallery picks up the copy. Any failure is logged through the activity cast
     * to BaseActivity.
     */
    public static void copyImageAndMakeVisibleInGallery(String fileImageName, File fileImage, Activity act) {
        try
        {
            File destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                    + "/DMS MT/" + fileImageName);
            copyFile(fileImage, destination);
            // From KitKat on, only the single new file is scanned. Older versions instead
            // broadcast a media-mounted event for the whole external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Tell the media scanner about the new file so that it is immediately available to the user.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(destination));
                act.sendBroadcast(mediaScanIntent);
            }
            else
            {
                act.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri
                        .parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }
        }
        catch (Exception e)
        {
            ((BaseActivity) act).logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }
    /**
     * copy tat ca file va folder trong source sang thu muc destination (de quy)
     * @param srcDir
     * @param dstDir
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {

        // Any exception is caught inside the recursive call where it occurs. A failing entry
        // therefore skips only its own subtree, and the remaining siblings are still copied.
        try {
            File src = new File(srcDir);
            // The copy keeps the source's own name under dstDir. Copying /a/b into /c yields /c/b.
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                // list() returns null for an unreadable directory, and the loop then throws into
                // the catch below.
                String files[] = src.list();
                for (String file : files) {
                    String src1 = (new File(src, file).getPath());
                    // Passing the mirrored directory as the new destination recreates the tree.
                    // For example, /a/b/x.jpg goes to /c/b/x.jpg. An empty source directory
                    // produces nothing, because only copyFile creates directories.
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
     * Copies the whole byte content of sourceFile into destFile, creating missing parent
     * directories first. Failures reach the caller as IOException. destFile must have a parent
     * path, or getParentFile returns null and the first check throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            // Opening the output stream truncates an existing destFile, so old content never
            // survives past the new length.
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Produces a mutable bitmap with the same size and config by staging the pixels in a
     * memory-mapped temp file. The input is freed before the new bitmap is allocated, so the input
     * and the copy never need to be in memory at once. On the normal path the input is recycled
     * and the returned bitmap is a different object.
     */
    public static Bitmap convertToMutable(Bitmap imgIn, Activity act) {
        try {
            //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            File file = null;
            
            // From Android Q on, the temp file is placed in app-specific external storage. Older
            // versions use the shared Pictures directory, which needs the storage permission noted
            // below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            file = new File(act.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "temp");
            }
            else{
                file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "temp");
            }
            //Open an RandomAccessFile
            //Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
            //into AndroidManifest.xml file
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            // The size and config are read before recycling, because the new bitmap must match
            // them exactly for the pixel bytes to load back correctly.
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            //Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping covers exactly the pixel bytes. A 4000×3000 ARGB_8888 image has 16000
            // row bytes, so it maps 48,000,000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again. Probably the memory will be available.
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer left the position at the end. Without the rewind,
            // copyPixelsFromBuffer would find no bytes remaining and throw.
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
            e.printStackTrace();
        }

        // After an IOException, the returned bitmap is whatever imgIn held when the failure
        // occurred.
        return imgIn;
    }
}
