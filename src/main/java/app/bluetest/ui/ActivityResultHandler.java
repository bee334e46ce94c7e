/*
 * Handles the result of an activity started from the test screen, with the action picked by the
 * requestType given at construction. Type 0 writes the text report and then clears four validity
 * flags on the activity. Any other type treats the result as a picked device: it reads the
 * "device_address" extra, looks the device up on the activity's Bluetooth adapter, stores its name
 * and connects through the activity's Bluetooth service with the SPP UUID, or requests
 * BLUETOOTH_CONNECT instead.
 */
package app.bluetest.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.landero.testybat.TestActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    public final int requestType;
    public final TestActivity activity;

    public ActivityResultHandler(TestActivity activity, int requestType) {
        this.requestType = requestType;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (requestType) {
            case 0:
                activity.writeTextReport();
                // These four flags are cleared whatever the result code, because case 0 never
                // reads it.
                activity.capacityValid = false;
                activity.cutOffValid = false;
                activity.loadValid = false;
                activity.ageValid = false;
                return;
            default:
                // Any result other than RESULT_OK returns without connecting.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    BaseBundle extras = result.getData().getExtras();
                    // requireNonNull throws NullPointerException here when the returned intent
                    // carries no extras bundle, before getString is reached.
                    Objects.requireNonNull(extras);
                    String address = extras.getString("device_address");
                    BluetoothDevice remoteDevice = activity.bluetoothAdapter.getRemoteDevice(address);
                    // Reading the device name needs BLUETOOTH_CONNECT only from API 31. Without it
                    // the permission is requested and nothing is connected.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        activity.deviceName = remoteDevice.getName();
                        activity.bluetoothService.connect(remoteDevice, TestActivity.SPP_UUID);
                        return;
                    }
                    // Request code 31 marks this request in the activity's permission callback.
                    // The remote device is a local variable, so this handler does not keep it for
                    // a later connect.
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 31);
                }
                return;
        }
    }
}
