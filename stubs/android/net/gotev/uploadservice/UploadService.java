// Stand-in for net.gotev:uploadservice (not served by Maven Central): only the namespace setting the code assigns.
package net.gotev.uploadservice;

public final class UploadService {
    public static String NAMESPACE = "net.gotev";

    private UploadService() {
    }
}
