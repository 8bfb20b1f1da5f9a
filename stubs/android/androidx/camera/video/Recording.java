// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): a video recording in progress (unused by the code beyond its type).
package androidx.camera.video;

public class Recording {
}
