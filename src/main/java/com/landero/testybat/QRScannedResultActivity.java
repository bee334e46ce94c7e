/*
 * Shows a live camera preview and scans barcodes from it. onResume builds a BarcodeDetector, a
 * CameraSource that asks for 1920x1080 with autofocus, a FrameProcessor bound to that detector,
 * and a surface callback for the preview, then installs QrScanCallback as the detector's
 * processor. onPause undoes this: it removes the callback, stops the camera and releases the
 * detector.
 */
package com.landero.testybat;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.bluetest.ui.CameraSurfaceCallback;
import app.bluetest.ui.QrScanCallback;
import app.vision.CameraSource;
import app.vision.Detector;
import app.vision.barcode.BarcodeDetector;

public class QRScannedResultActivity extends androidx.appcompat.app.AppCompatActivity {

    public BarcodeDetector mDetector;
    public String scannedValue = "";
    public CameraSource cameraSource;
    public SurfaceView previewSurface;
    public SurfaceHolder.Callback surfaceCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Scan Serial No. QR/Barcode");

        setContentView(R.layout.activity_qrscanned_result);

        // Only the view is looked up here, because the camera objects follow the resume and pause
        // cycle.
        previewSurface = findViewById(R.id.surfaceView);
    }

    /**
     * The detector, camera source and surface callback are made anew on every resume, and
     * onPause tears them down.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // The detector reads every barcode format.
        mDetector = new BarcodeDetector();

        CameraSource.FrameProcessor processor = null;

        cameraSource = new CameraSource();
        cameraSource.context = this;
        cameraSource.requestedWidth = 1920;
        cameraSource.requestedHeight = 1080;
        cameraSource.autoFocus = true;

        processor = cameraSource.new FrameProcessor(mDetector);
        cameraSource.frameProcessor = processor;

        surfaceCallback = new CameraSurfaceCallback(this);

        // The callback is added on every resume and removed in onPause, so callbacks do not pile
        // up on the holder.
        previewSurface.getHolder().addCallback(surfaceCallback);

        BarcodeDetector detector = mDetector;
        QrScanCallback scanCallback = new QrScanCallback(this);
        // The processor is assigned while this code holds the detector's processorLock.
        synchronized (detector.processorLock) {
            detector.processor = scanCallback;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        previewSurface.getHolder().removeCallback(surfaceCallback);

        // After release() runs, the frame processor's detector is set to null, so a repeated pause
        // skips that step.
        synchronized (cameraSource.cameraLock) {
            cameraSource.stop();
            CameraSource.FrameProcessor cameraSourceProcessor = cameraSource.frameProcessor;
            Detector<?> processor = cameraSourceProcessor.detector;
            if (processor != null) {
                processor.release();
                cameraSourceProcessor.detector = null;
            }
        }
    }
}
