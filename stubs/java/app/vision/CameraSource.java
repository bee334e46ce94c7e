/*
 * Stand-in for Google Mobile Vision's CameraSource (not served): runs the camera preview
 * (android.hardware.Camera) on a surface and passes each preview frame to a detector.
 */
package app.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CameraSource {

    public final Object cameraLock = new Object();
    public Context context;
    public int requestedWidth;
    public int requestedHeight;
    public boolean autoFocus;
    public FrameProcessor frameProcessor;
    private Camera camera;
    private Camera.Size previewSize;

    /**
     * Hands preview frames to its detector until the detector is taken away.
     */
    public final class FrameProcessor implements Camera.PreviewCallback {
        public Detector<?> detector;

        public FrameProcessor(Detector<?> detector) {
            this.detector = detector;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            Detector<?> current = detector;
            // Detection runs right here, on the preview callback thread. Mobile Vision's
            // CameraSource instead passes the newest frame to its own processing thread and skips
            // frames that arrive while it is busy.
            if (current != null && data != null) current.receiveFrame(data, previewSize.width, previewSize.height);
        }
    }

    /**
     * Opens the back camera at the preview size nearest the requested one and starts the preview.
     */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) return;
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                        < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                    best = size;
                }
            }
            if (best != null) parameters.setPreviewSize(best.width, best.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(frameProcessor);
            camera.startPreview();
        }
    }

    public void stop() {
        synchronized (cameraLock) {
            if (camera == null) return;
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
