// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): one frame given to an analyzer.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();

    void close();
}
