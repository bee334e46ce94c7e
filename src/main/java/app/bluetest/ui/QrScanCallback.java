package app.bluetest.ui;

import com.landero.testybat.QRScannedResultActivity;

import app.vision.Detector;
import app.vision.barcode.Barcode;

/**
 * Barcode processor bound to the scanning activity.
 */
public final class QrScanCallback implements Detector.Processor<Barcode> {

    public final QRScannedResultActivity activity;

    public QrScanCallback(QRScannedResultActivity activity) {
        this.activity = activity;
    }
}
