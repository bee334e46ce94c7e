/*
 * Dialog button handler that opens the system Bluetooth settings screen from the given
 * TestActivity and then dismisses the dialog.
 */
package app.bluetest.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.landero.testybat.TestActivity;

public final class BluetoothSettingsClickListener implements DialogInterface.OnClickListener {
    public final TestActivity activity;

    public BluetoothSettingsClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
        // The dialog is closed whichever button fired, since which is ignored.
        dialog.dismiss();
    }
}
