// Stand-in for net.gotev:uploadservice (not served by Maven Central): what a status callback is about; the code reads nothing of it.
package net.gotev.uploadservice;

public class UploadInfo {
    final String uploadId;

    UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }
}
