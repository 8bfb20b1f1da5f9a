// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): binds use cases to a lifecycle; a bound ImageCapture can take pictures.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private final Context context;
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Each call makes a new provider whose future is already done, unlike CameraX, which
        // shares one provider per process.
        final ProcessCameraProvider provider = new ProcessCameraProvider(context);
        return new ListenableFuture<ProcessCameraProvider>() {
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public ProcessCameraProvider get() {
                return provider;
            }

            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.bindToCamera(null);
        }
        bound.clear();
    }

    /**
     * The lifecycle and lens are ignored here, so use cases stay bound until unbindAll.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.bindToCamera(context);
            bound.add(useCase);
        }
    }
}
