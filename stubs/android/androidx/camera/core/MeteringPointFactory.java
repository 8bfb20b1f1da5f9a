// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): maps view points to sensor points (no sensor here).
package androidx.camera.core;

public class MeteringPointFactory {
}
