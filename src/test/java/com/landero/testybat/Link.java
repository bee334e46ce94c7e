/*
 * Test helpers that walk TestActivity through the steps a user takes, inside Robolectric: grant
 * the Bluetooth permissions, pair a shadow remote device, build the activity, tap Connect, and
 * choose the first paired row in DeviceListActivity. connect and runTest rely on a TesterStandIn
 * given the shared ADDRESS. Each helper waits by polling activity fields with await, which idles
 * the main looper so that posted work runs. Tests call openTest, then connect, then runTest,
 * because each wait expects the stage that the step before it reached.
 */
package com.landero.testybat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import host.TesterStandIn;

/**
 * What a user does to reach the tester: grant Bluetooth, open the test screen, Connect, pick the
 * paired tester.
 */
final class Link {

    static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Polls every 5 ms and idles the main looper before each check so that callbacks posted from
     * other threads run. It fails with "timed out" once 10000 ms have passed. The first idle lets
     * a condition that is already true return without sleeping.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Grants both permissions to the Robolectric application, so the activity's Bluetooth
     * permission checks pass.
     */
    static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * The shadow adapter reports exactly one bonded device, named "Tester" at ADDRESS, so the
     * device list's row 0 is always this device.
     */
    static BluetoothDevice pairTester() {
        BluetoothDevice tester = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(tester).setName("Tester");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(tester));
        return tester;
    }

    /**
     * Permissions and pairing are set before the activity is built, because setup() runs the
     * activity's create, start and resume steps, and these may already read them.
     */
    static TestActivity openTest() {
        grantBluetooth();
        pairTester();
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /**
     * Connect, then the first row of the device list; waits for the tester's stage 1.
     */
    static TesterStandIn connect(TestActivity activity) throws Exception {
        TesterStandIn tester = new TesterStandIn(ADDRESS);
        pickTester(activity);
        await(() -> activity.testStage == 1);
        return tester;
    }

    /**
     * Captures the intent that Connect started for a result, runs DeviceListActivity with it,
     * clicks row 0, and hands that activity's result code and intent back to TestActivity the way
     * the system would.
     */
    static void pickTester(TestActivity activity) {
        activity.connectButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        shadowOf(paired).performItemClick(0);
        shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * A capacity test (type 4) at 10 A, started and run to its result.
     */
    static void runTest(TestActivity activity) throws InterruptedException {
        runTest(activity, 4, "10", "SN1");
    }

    /**
     * A test of the type at the load on a 100 Ah battery, started and run to its result.
     */
    static void runTest(TestActivity activity, int type, String load, String serial) throws InterruptedException {
        runTest(activity, type, load, serial, "100");
    }

    static void runTest(TestActivity activity, int type, String load, String serial, String capacity) throws InterruptedException {
        // Idling after setSelection lets the spinner's selection callback, posted to the main
        // looper, run before the inputs are filled.
        activity.spinnerToUse.setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        activity.loadInput.setText(load);
        activity.cutOffInput.setText("10.5");
        activity.capacityInput.setText(capacity);
        activity.ageInput.setText("6");
        activity.brandInput.setText("ABC");
        activity.serialInput.setText(serial);
        // The wait below compares this String by reference, so it ends only once a new message
        // object has been stored, even if the new message has the same text.
        String before = activity.savedStatusMessage;
        activity.StartTest(activity.startButton);
        await(() -> activity.testStage == 5 && !activity.dataReceived && activity.savedStatusMessage != before);
    }
}
