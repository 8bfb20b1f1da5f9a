// Stand-in for androidx.camera (not served by Maven Central; the camera is a device): frame analysis; a plain stand-in has no frames, so the analyzer is never called.
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
    }
}
