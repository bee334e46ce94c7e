/*
 * Lets the user pick a Bluetooth device and returns its address to the caller as this activity's
 * result. onCreate fills one list with bonded devices and registers DiscoveryReceiver, which adds
 * unbonded devices found during discovery to a second list and adds a placeholder row when
 * discovery ends with none. Both lists share DeviceItemClickListener, which takes the address from
 * the tapped row's "name\naddress" text, sets RESULT_OK with it and finishes. On Android 12 and
 * later, a missing BLUETOOTH_CONNECT or BLUETOOTH_SCAN permission makes a step request that
 * permission and stop instead of going on.
 */
package com.landero.testybat;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Set;

import app.bluetest.ui.DiscoverMenuItemListener;

public class DeviceListActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * One listener instance serves both lists, so a tap in either list returns an address the same
     * way.
     */
    public final DeviceItemClickListener itemClickListener =  new DeviceItemClickListener();
    public ActivityResultLauncher<String> permissionLauncher;
    /**
     * One receiver handles both the device-found and the discovery-finished broadcasts, and
     * onReceive branches on the action.
     */
    public DiscoveryReceiver discoveryReceiver = new DiscoveryReceiver();

    public BluetoothAdapter bluetoothAdapter;

    /**
     * This adapter is a field, unlike the paired adapter, because DiscoveryReceiver adds rows to
     * it after onCreate returns.
     */
    public ArrayAdapter<String> newDevicesAdapter;
    public ListView pairedDevicesList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // The result starts as RESULT_CANCELED, so leaving without tapping a row reports no
        // device. Only a row tap replaces it.
        setResult(Activity.RESULT_CANCELED);

        setTitle(R.string.select_device);

        // Rows in both adapters use the device_name layout, and the click listener casts each row
        // view to a TextView.
        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name);

        pairedDevicesList = findViewById(R.id.paired_devices);
        pairedDevicesList.setAdapter(pairedDevicesAdapter);
        pairedDevicesList.setOnItemClickListener(itemClickListener);

        ListView newDevicesList = findViewById(R.id.new_devices);
        newDevicesList.setAdapter(newDevicesAdapter);

        newDevicesList.setOnItemClickListener(itemClickListener);

        // The receiver is registered before any permission check can return early, so onDestroy
        // can always unregister it.
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        registerReceiver(discoveryReceiver, intentFilter);

        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(discoveryReceiver, intentFilter);

        // onDestroy checks this for null before it cancels discovery.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ActivityResultContracts.RequestPermission rc = new ActivityResultContracts.RequestPermission();
        // The launcher is registered in onCreate because a result launcher has to be registered
        // before the activity is started. The empty callback means a grant starts no further work
        // here.
        permissionLauncher = registerForActivityResult(rc, granted -> { });

        boolean bluetoothPermissionNeeded =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED;

        // On Android 12 and later getBondedDevices requires BLUETOOTH_CONNECT, so without it
        // onCreate stops and the paired list stays empty.
        if (bluetoothPermissionNeeded) {
            permissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
            return;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // The paired-devices heading is shown only when at least one bonded device exists.
        if (pairedDevices.size() > 0) {

            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

            for (BluetoothDevice device : pairedDevices) {

                // Each row holds the name and the address joined by a newline. The click listener
                // relies on this to find the address.
                String deviceName = device.getName() + "\n" + device.getAddress();

                pairedDevicesAdapter.add(deviceName);
            }
        } else {
            // The placeholder text has no newline, so the click listener ignores a tap on it.
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDevicesAdapter.add(noDevices);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (bluetoothAdapter != null) {

            boolean scanPermissionNeeded =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                                    != PackageManager.PERMISSION_GRANTED;

            // Without BLUETOOTH_SCAN no discovery was started, so there is none to cancel.
            if (!scanPermissionNeeded) {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        // The receiver is unregistered every time, to match its registration in onCreate, which
        // always happens.
        unregisterReceiver(discoveryReceiver);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.scan_device, menu);

        MenuItem item = menu.findItem(R.id.action_scan);

        // Clicks on the scan menu item go to a listener that is given this activity.
        DiscoverMenuItemListener itemListener = new DiscoverMenuItemListener(this);

        item.setOnMenuItemClickListener(itemListener);

        return true;
    }

    @Override
    public final void finish() {
        super.finish();
        // This runs after super.finish so that the slide animation applies to leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Without BLUETOOTH_SCAN on Android 12 and later, a tap only requests the permission
            // and is then dropped, so the user has to tap again after granting it.
            boolean scanPermissionNeeded =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.BLUETOOTH_SCAN)
                                    != PackageManager.PERMISSION_GRANTED;

            if (scanPermissionNeeded) {
                permissionLauncher.launch(Manifest.permission.BLUETOOTH_SCAN);
                return;
            }

            // Any running discovery is stopped before the activity returns a result.
            bluetoothAdapter.cancelDiscovery();

            String info = ((TextView) view).getText().toString();

            // A placeholder row has no address line and returns nothing.
            if (info.indexOf('\n') < 0) {
                return;
            }

            // The MAC address is the last 17 characters of the item text
            String address = info.substring(info.length() - 17);

            // An address written as six two-digit pairs joined by five colons is 12 + 5 = 17
            // characters, which is what the substring above takes.
            Intent intent = new Intent();

            // The address goes back to the caller under the extra key device_address.
            intent.putExtra("device_address", address);

            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    public class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            int SDKVersion = Build.VERSION.SDK_INT;

            // ACTION_FOUND arrives once for each discovered device and carries the device in
            // EXTRA_DEVICE.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (SDKVersion >= Build.VERSION_CODES.S
                        && ContextCompat.checkSelfPermission(
                        DeviceListActivity.this,
                        Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Reading a device name on Android 12 and later needs BLUETOOTH_CONNECT.
                    // Without it, this found device is skipped and the permission is requested
                    // with request code 31.
                    ActivityCompat.requestPermissions(
                            DeviceListActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            31);
                    return;
                }

                // Bonded devices already appear in the paired list, so only unbonded devices are
                // added here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                    newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());

                    newDevicesAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                // The title goes back to the select-device text when discovery ends.
                setTitle(R.string.select_device);

                // Only an empty result gets the none_found placeholder, and the click listener
                // ignores that row because it has no newline.
                if (newDevicesAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    newDevicesAdapter.add(noDevices);
                }
            }
        }
    }
}
