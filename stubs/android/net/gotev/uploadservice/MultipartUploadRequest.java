// Stand-in for net.gotev:uploadservice (not served by Maven Central): POSTs the files and parameters as multipart/form-data in the background, then reports to the registered receiver on the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends the request on a plain thread that the main looper starts, not from the library's
 * background service. It reports one onProgress before sending and one onCompleted or onError
 * after, where the library reports progress as bytes go out. Each file is read whole into memory,
 * and onCancelled is never called.
 */
public class MultipartUploadRequest {
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> files = new ArrayList<>();
    private final List<String[]> parameters = new ArrayList<>();
    private int maxRetries;
    private boolean autoDelete;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        files.add(new String[]{parameterName, path});
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    /**
     * The config is ignored here, so no upload notification is shown, unlike the library, which
     * shows one built from it.
     */
    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) {
        this.autoDelete = autoDelete;
        return this;
    }

    public String startUpload() {
        final Handler main = new Handler(Looper.getMainLooper());
        final UploadInfo info = new UploadInfo(uploadId);
        Thread upload = new Thread(() -> {
            main.post(() -> UploadServiceSingleBroadcastReceiver.deliver(info, null, null, true));
            ServerResponse response = null;
            Exception error = null;
            for (int attempt = 0; attempt <= maxRetries; attempt++) {
                try {
                    response = post();
                    error = null;
                    if (response.httpCode / 100 == 2) {
                        if (autoDelete) {
                            files.forEach(f -> new File(f[1]).delete());
                        }
                        break;
                    }
                } catch (Exception e) {
                    error = e;
                }
            }
            final ServerResponse r = response;
            final Exception e = error;
            main.post(() -> UploadServiceSingleBroadcastReceiver.deliver(info, r, e, false));
        }, "upload-" + uploadId);
        // As the library's service, the upload starts once the caller's main-thread step is done,
        // so the caller may still use the file (e.g. copy it) before it is sent and auto-deleted.
        main.post(upload::start);
        return uploadId;
    }

    private ServerResponse post() throws Exception {
        String boundary = "-------" + UUID.randomUUID();
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (String[] p : parameters) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
                        + p[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (String[] f : files) {
                File file = new File(f[1]);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in != null) {
                in.readAllBytes();
            }
        } finally {
            conn.disconnect();
        }
        return new ServerResponse(code);
    }
}
