/*
 * Robolectric tests of the QR scanner reached from TestActivity. Its QR button starts
 * QRScannedResultActivity for a result, and that activity opens a shadow camera once its preview
 * surface exists. Tests push NV21 frames they build themselves through the camera's preview
 * callback. They check that a decoded code finishes the scanner with RESULT_OK and fills
 * TestActivity's serial input, that a blank frame keeps the scanner open, and that the camera is
 * released on pause or when the surface is destroyed. Without the camera permission the scanner
 * asks for it and opens no camera.
 */
package com.landero.testybat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class QrScanTest {

    private TestActivity test;
    private ShadowActivity.IntentForResult scan;

    /**
     * Keeps the started intent in scan so a test can later pass the scanner's result back with
     * receiveResult. surfaceCreated is called by hand on every callback registered with the fake
     * holder, and that call is what lets the scanner open its camera here.
     */
    private ActivityController<QRScannedResultActivity> openScanner() {
        test = Link.openTest();
        test.findViewById(R.id.qr_button).performClick();
        scan = shadowOf(test).getNextStartedActivityForResult();
        ActivityController<QRScannedResultActivity> controller = Robolectric.buildActivity(QRScannedResultActivity.class, scan.intent).setup();
        QRScannedResultActivity scanner = controller.get();
        SurfaceHolder holder = scanner.previewSurface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(scanner.previewSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /**
     * One NV21 preview frame of the camera's preview size: the code (or nothing) on white.
     */
    private static byte[] frame(Camera camera, String code) throws Exception {
        // NV21 is a full-size luma plane followed by one interleaved chroma plane of half that
        // size. A 640x480 preview, for example, needs 640*480*3/2 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 is white, and chroma 128 is the neutral midpoint, so the frame has no colour.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (code != null) {
            // The matrix is height by height so that it fits the frame vertically. Dark modules
            // set luma to 0 in the top-left square, with width as the row stride, which relies on
            // width being at least height.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) nv21[y * size.width + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void aQrCodeInFrontOfTheCameraFillsTheSerialInput() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRScannedResultActivity> controller = openScanner();
        QRScannedResultActivity scanner = controller.get();
        // The camera is a private field of the camera source, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner.cameraSource, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // The frame is delivered synchronously, so the assertions straight after show that
        // decoding and finishing happen inside the preview callback.
        shadowOf(camera).invokePreviewCallback(frame(camera, "BAT-2024-0042"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Hands the scanner's result back to TestActivity, which writes the decoded text into
        // serialInput.
        shadowOf(test).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("BAT-2024-0042", test.serialInput.getText().toString());

        // Pausing the scanner both releases the camera and clears the frame processor's detector.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(scanner.cameraSource.frameProcessor.detector);
    }

    @Test
    public void aFrameWithNoCodeReturnsNothingAndTheCameraStopsWithTheSurface() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScannedResultActivity scanner = openScanner().get();
        Camera camera = ReflectionHelpers.getField(scanner.cameraSource, "camera");
        // After a blank frame, nothing finishes and scannedValue stays the empty string.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(scanner.isFinishing());
        assertEquals("", scanner.scannedValue);

        // Destroying the surface alone, without pausing the activity, releases the camera.
        for (SurfaceHolder.Callback callback : shadowOf(scanner.previewSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(scanner.previewSurface.getHolder());
        }
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutTheCameraPermissionItIsRequestedWithCode201() {
        // No camera permission is granted in this test, so the scanner requests it with code 201
        // and its camera field stays null.
        QRScannedResultActivity scanner = openScanner().get();
        assertEquals(201, shadowOf(scanner).getLastRequestedPermission().requestCode);
        assertNull(ReflectionHelpers.getField(scanner.cameraSource, "camera"));
    }
}
