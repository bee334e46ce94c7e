package com.landero.testybat;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import k2.f2_2;
import k2.v3_2;

import app.bluetest.ui.CameraSurfaceCallback;
import app.bluetest.ui.QrScanCallback;

/**
 * Shows a camera preview on previewSurface and feeds frames to a detector whose callback is a
 * QrScanCallback.
 */
public class QRScannedResultActivity extends androidx.appcompat.app.c_2 {

    public q2.b_2 mDetector;
    public String scannedValue = "";
    public p2.a_2 cameraSource;
    public SurfaceView previewSurface;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Scan Serial No. QR/Barcode");

        setContentView(R.layout.activity_qrscanned_result);

        previewSurface = findViewById(R.id.surfaceView);
    }

    /**
     * The detector and camera source are rebuilt on every resume, and onPause tears them down.
     */
    @Override
    public final void onResume() {
        super.onResume();

        f2_2 options = new f2_2();

        options.c = 0;

        v3_2 mGraphicFactory = new v3_2(this, options);

        mDetector = new q2.b_2(mGraphicFactory);

        p2.a_2.a_3 processor = null;

        cameraSource = new p2.a_2();
        cameraSource.a = this;
        cameraSource.f = 1920;
        cameraSource.g = 1080;
        cameraSource.h = true;

        processor = cameraSource.new a_3(mDetector);
        cameraSource.k = processor;

        SurfaceHolder.Callback callback = new CameraSurfaceCallback(this);

        previewSurface.getHolder().addCallback(callback);

        p2.b_2 detector = mDetector;
        QrScanCallback scanCallback = new QrScanCallback(this);
        synchronized (detector.a) {
            detector.b = scanCallback;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // After d() runs, the processor's c is set to null, so a repeated pause skips that step.
        synchronized (cameraSource.b) {
            cameraSource.b();
            p2.a_2.a_3 cameraSourceProcessor = cameraSource.k;
            p2.b_2 processor = cameraSourceProcessor.c;
            if (processor != null) {
                processor.d();
                cameraSourceProcessor.c = null;
            }
        }
    }
}
