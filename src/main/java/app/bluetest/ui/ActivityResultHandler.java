package app.bluetest.ui;

import android.bluetooth.BluetoothDevice;
import android.os.BaseBundle;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.landero.testybat.TestActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;
import java.util.UUID;

/**
 * Shared callback for two launchers. requestType 0 finishes a test report; other values handle the
 * device picker result.
 */
public final class ActivityResultHandler implements ActivityResultCallback {

    public final int requestType;
    public final TestActivity activity;

    public ActivityResultHandler(TestActivity activity, int requestType) {
        this.requestType = requestType;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (requestType) {
            case 0:
                TestActivity activity = this.activity;
                ActivityResult result = (ActivityResult) obj;
                UUID uuid = TestActivity.SPP_UUID;
                // The report is written from the current state before the four validity flags are
                // reset.
                activity.writeTextReport();
                activity.capacityValid = false;
                activity.cutOffValid = false;
                activity.loadValid = false;
                activity.ageValid = false;
                return;
            default:
                TestActivity activity2 = this.activity;
                ActivityResult result2 = (ActivityResult) obj;
                UUID uuid2 = TestActivity.SPP_UUID;
                activity2.getClass();
                // Any value other than -1 returns without connecting.
                if (result2.getResultCode() == -1) {
                    BaseBundle extras = result2.getData().getExtras();
                    // Missing extras fail here with NullPointerException.
                    Objects.requireNonNull(extras);
                    String address = extras.getString("device_address");
                    // getRemoteDevice throws IllegalArgumentException unless the address is a
                    // valid Bluetooth hardware address.
                    BluetoothDevice remoteDevice = activity2.bluetoothAdapter.getRemoteDevice(address);
                    // Reading the device name needs BLUETOOTH_CONNECT only from API 31. Without it
                    // the permission is requested and nothing is connected.
                    if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(activity2, "android.permission.BLUETOOTH_CONNECT") == 0) {
                        activity2.deviceName = remoteDevice.getName();
                        activity2.bluetoothService.connect(remoteDevice, TestActivity.SPP_UUID);
                        return;
                    }
                    ActivityCompat.requestPermissions(activity2, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 31);
                }
                return;
        }
    }
}
