package app.bluetest.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.landero.testybat.QRScannedResultActivity;

import app.vision.Detector;
import app.vision.barcode.Barcode;

/**
 * Barcode processor bound to the scanning activity. The first barcode found goes back to the
 * caller in the "QRScannedResult" extra, and the scanner closes.
 */
public final class QrScanCallback implements Detector.Processor<Barcode> {

    public final QRScannedResultActivity activity;

    public QrScanCallback(QRScannedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveDetections(SparseArray<Barcode> detectedItems) {
        if (detectedItems.size() == 0 || activity.isFinishing()) return;
        activity.scannedValue = detectedItems.valueAt(0).rawValue;
        Intent data = new Intent();
        data.putExtra("QRScannedResult", activity.scannedValue);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
