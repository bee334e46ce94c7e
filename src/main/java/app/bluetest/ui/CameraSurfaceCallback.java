/*
 * Ties the QR activity's camera source to the life of its preview surface. When the surface is
 * created, the camera starts drawing into the preview holder if CAMERA is granted; otherwise
 * CAMERA is requested with code 201. When the surface is destroyed, the camera stops, and size
 * changes are ignored.
 */
package app.bluetest.ui;

import android.content.pm.PackageManager;
import android.view.SurfaceHolder;

import com.landero.testybat.QRScannedResultActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

public final class CameraSurfaceCallback implements SurfaceHolder.Callback {

    public final QRScannedResultActivity activity;

    public CameraSurfaceCallback(QRScannedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                QRScannedResultActivity qrActivity = this.activity;
                // The holder passed to start comes from previewSurface, not from the holder
                // argument of this callback.
                qrActivity.cameraSource.start(qrActivity.previewSurface.getHolder());
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CAMERA"}, 201);
            }
        } catch (IOException e) {
            // An IOException from start is only printed, and the callback returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.activity.cameraSource.stop();
    }
}
