// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): a failed capture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
