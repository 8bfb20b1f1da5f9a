// Stand-in for net.gotev:uploadservice (not served by Maven Central): while registered, hands the status of one upload id to its delegate.
package net.gotev.uploadservice;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServiceSingleBroadcastReceiver {
    static final List<UploadServiceSingleBroadcastReceiver> REGISTERED = new CopyOnWriteArrayList<>();

    private final UploadStatusDelegate delegate;
    private String uploadId;
    private Context context;

    public UploadServiceSingleBroadcastReceiver(UploadStatusDelegate delegate) {
        this.delegate = delegate;
    }

    public void setUploadID(String uploadId) {
        this.uploadId = uploadId;
    }

    public void register(Context context) {
        this.context = context;
        REGISTERED.add(this);
    }

    public void unregister(Context context) {
        REGISTERED.remove(this);
    }

    /** Runs on the main thread; a status of another upload is not this receiver's. */
    static void deliver(UploadInfo info, ServerResponse response, Exception error, boolean progress) {
        for (UploadServiceSingleBroadcastReceiver r : REGISTERED) {
            if (r.uploadId == null || !r.uploadId.equals(info.uploadId)) {
                continue;
            }
            if (progress) {
                r.delegate.onProgress(r.context, info);
            } else if (error == null && response.httpCode / 100 == 2) {
                r.delegate.onCompleted(r.context, info, response);
            } else {
                r.delegate.onError(r.context, info, response, error);
            }
        }
    }
}
