// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): video capture (unused by the code beyond its type).
package androidx.camera.video;

import androidx.camera.core.UseCase;

public class VideoCapture<T> extends UseCase {
}
