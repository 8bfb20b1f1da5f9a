/*
 * Sends one captured photo in three steps. doInBackground copies the content Uri into a file in
 * the app's external files directory, queues a multipart upload of that file, and then posts a
 * JSON call to proc that records the photo against the staff member, customer, display,
 * coordinates, image type, current time and file name. The same generated file name is sent both
 * as the upload's "name" field and as p8, which ties the uploaded file to its record. Subclasses
 * receive the outcome in onDone, which AsyncTask calls on the main thread.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.UUID;

/**
 * Gửi một ảnh vừa chụp (Uri của CameraXActivity): chép ảnh vào file, đưa file lên Constants.UPLOAD_URL (multipart
 * "upfile", "name") rồi ghi nhận ảnh bằng proc upload_image (nhân viên, cửa hàng, chương trình, tọa độ,
 * loại ảnh, thời điểm, tên file). Kết quả báo qua onDone trên luồng chính.
 */
public abstract class PhotoUploadTask extends AsyncTask<Void, Void, Boolean> {
    private final BaseActivity activity;
    private final Uri photo;
    private final String staffId;
    private final long customerId;
    private final long displayId;
    private final String lat;
    private final String lng;
    private final int imageType;
    /**
     * Stored procedure name written into the JSON MESSAGE field of the registering call.
     */
    private final String proc;

    /**
     * proc: DMS.PKG_SYNC_CHECKER.upload_image (màn hình trưng bày, trả thưởng) hoặc DMS.pkg_mt_api.upload_image (MT).
     */
    public PhotoUploadTask(BaseActivity activity, String proc, Uri photo, String staffId, long customerId, long displayId,
                           String lat, String lng, int imageType) {
        this.activity = activity;
        this.proc = proc;
        this.photo = photo;
        this.staffId = staffId;
        this.customerId = customerId;
        this.displayId = displayId;
        this.lat = lat;
        this.lng = lng;
        this.imageType = imageType;
    }

    /**
     * Called on the main thread with the result of doInBackground.
     */
    protected abstract void onDone(boolean success);

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // For staffId "7" and customerId 42 the name is "7_42_<millis>.jpg". The millisecond
            // timestamp keeps repeated photos of the same customer apart.
            String fileName = staffId + "_" + customerId + "_" + System.currentTimeMillis() + ".jpg";
            File file = new File(activity.getExternalFilesDir(null), fileName);
            // try-with-resources closes both streams, so the file is complete before the upload is
            // queued below.
            try (InputStream in = activity.getContentResolver().openInputStream(photo); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            // startUpload hands the transfer to the upload service and returns without waiting,
            // with up to two retries. The success reported by this task covers only the
            // registering call below, not the file transfer.
            new MultipartUploadRequest(activity, UUID.randomUUID().toString(), Constants.UPLOAD_URL)
                    .addFileToUpload(file.getAbsolutePath(), "upfile").addParameter("name", fileName)
                    .setNotificationConfig(new UploadNotificationConfig()).setMaxRetries(2).startUpload();

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
            HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
            HttpPost post = new HttpPost(ServerPath.API_URL);
            String message = "{\"MESSAGE\":\"" + proc + "\", \"PARAMS\": [{\"p1\":\"" + staffId
                    + "\",\"p2\":\"" + customerId + "\",\"p3\":\"" + displayId + "\",\"p4\":\"" + lat + "\",\"p5\":\"" + lng
                    + "\",\"p6\":\"" + imageType + "\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\"" + fileName + "\"}]}";
            post.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
            HttpResponse response = new DefaultHttpClient(params).execute(post);
            // Success requires HTTP 200 and a body that Gson parses to a non-null MessageResult;
            // the content of the result is not checked.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Scanner scanner = new Scanner(response.getEntity().getContent());
                StringBuilder builder = new StringBuilder();
                while (scanner.hasNext()) {
                    builder.append(scanner.nextLine());
                }
                scanner.close();
                return new Gson().fromJson(builder.toString(), MessageResult.class) != null;
            }
        } catch (Exception e) {
            // Any exception, from the copy, the queueing or the request, is logged through the
            // activity and reported as false.
            activity.logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onDone(success);
    }
}
