// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): the live picture (none here).
package androidx.camera.core;

public class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }
}
