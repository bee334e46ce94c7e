package app.bluetest.ui;

import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.landero.testybat.DeviceListActivity;
import com.landero.testybat.R;

import androidx.core.content.ContextCompat;

/**
 * Menu action that switches the list into scanning mode and starts Bluetooth discovery.
 */
public final class DiscoverMenuItemListener implements MenuItem.OnMenuItemClickListener {

    public final DeviceListActivity activity;

    public DiscoverMenuItemListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        DeviceListActivity activity = this.activity;
        int resultCode = DeviceListActivity.DEFAULT_RESULT_CODE;
        activity.getClass();
        Log.d("DeviceListActivity", "doDiscovery()");
        // 8 is View.GONE, so the paired list and its header are hidden during the scan.
        activity.pairedDevicesList.setVisibility(8);
        activity.findViewById(R.id.title_paired_devices).setVisibility(8);
        activity.setTitle(R.string.scanning);
        activity.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // Results from the previous scan are cleared before a new one starts.
        activity.newDevicesAdapter.clear();
        // BLUETOOTH_SCAN is a runtime permission only from API 31; older versions skip the check.
        // 0 means granted.
        if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") == 0) {
            if (activity.bluetoothAdapter.isDiscovering()) {
                // A running discovery is cancelled first, so startDiscovery begins a fresh scan.
                activity.bluetoothAdapter.cancelDiscovery();
            }
            activity.bluetoothAdapter.startDiscovery();
        } else {
            // Without the permission, this only requests it and does not start discovery.
            activity.permissionLauncher.launch("android.permission.BLUETOOTH_SCAN");
        }
        return true;
    }
}
