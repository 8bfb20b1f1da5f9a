// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): what a camera binds (preview, capture); ProcessCameraProvider binds it to the app (a restricted call in the real library).
package androidx.camera.core;

import android.content.Context;

public abstract class UseCase {
    Context camera;

    public void bindToCamera(Context camera) {
        this.camera = camera;
    }
}
