package app.bluetest.ui;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.landero.testybat.ViewPdfActivity;

/**
 * Result of the printer's device list: a picked device is connected, anything else is ignored.
 */
public final class ConnectCallback implements ActivityResultCallback<ActivityResult> {

    public final ViewPdfActivity activity;

    public ConnectCallback(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.connectToDevice(result.getData());
        }
    }
}
