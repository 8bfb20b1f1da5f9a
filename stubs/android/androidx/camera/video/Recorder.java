// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): video recording output (unused by the code beyond its type).
package androidx.camera.video;

public class Recorder {
}
