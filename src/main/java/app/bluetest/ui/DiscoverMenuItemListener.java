/*
 * Starts a Bluetooth device scan from a menu item on the device list screen. It hides the paired
 * list and its header, shows the new-devices header and empties the new-devices adapter. Then it
 * starts discovery, or asks for BLUETOOTH_SCAN through the activity's permission launcher when
 * that permission is missing on API 31 and up.
 */
package app.bluetest.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.landero.testybat.DeviceListActivity;
import com.landero.testybat.R;

import androidx.core.content.ContextCompat;

public final class DiscoverMenuItemListener implements MenuItem.OnMenuItemClickListener {

    public final DeviceListActivity activity;

    public DiscoverMenuItemListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Log.d("DeviceListActivity", "doDiscovery()");
        // The paired list and its header are hidden during the scan.
        activity.pairedDevicesList.setVisibility(View.GONE);
        activity.findViewById(R.id.title_paired_devices).setVisibility(View.GONE);
        activity.setTitle(R.string.scanning);
        activity.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // The adapter is emptied before the scan, so devices from an earlier scan are not shown
        // with the new ones.
        activity.newDevicesAdapter.clear();
        // BLUETOOTH_SCAN is a runtime permission only from API 31; older versions skip the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
            // A discovery that is already running is cancelled first, so startDiscovery begins a
            // new scan.
            if (activity.bluetoothAdapter.isDiscovering()) {
                activity.bluetoothAdapter.cancelDiscovery();
            }
            activity.bluetoothAdapter.startDiscovery();
        } else {
            // Discovery is not started on this path; what follows a grant is up to the launcher's
            // callback in the activity.
            activity.permissionLauncher.launch("android.permission.BLUETOOTH_SCAN");
        }
        // Returning true marks the menu click as handled.
        return true;
    }
}
