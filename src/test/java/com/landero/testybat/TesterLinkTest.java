/*
 * Drives TestActivity and DeviceListActivity under Robolectric against TesterStandIn, which
 * answers over the shadowed Bluetooth socket on its own thread. Tests push status lines or click
 * views, then wait for the main thread with Link.await or a looper idle before asserting on views,
 * fields, toasts and the lines the tester received. The helpers stage, scan, found and select each
 * pair an action with that wait, because broadcasts, spinner selections and socket data arrive
 * asynchronously. ShadowToast and ShadowDialog report only the latest toast or dialog, so each
 * check must follow the action that produced it.
 */
package com.landero.testybat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.TesterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TesterLinkTest {

    @Test
    public void connectShowsTheTesterAndADisconnectResetsTheScreen() throws Exception {
        TestActivity activity = Link.openTest();
        Link.connect(activity);

        assertEquals("Connected to Tester", activity.titleView.getText().toString());
        assertEquals(activity.getString(R.string.idle), activity.subtitleView.getText().toString());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());

        // sendBroadcast only queues delivery on the main looper, so the idle below is what runs
        // the activity's receiver.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Link.ADDRESS)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notconnected), activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.connectButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
    }

    @Test
    public void aLostOrRefusedLinkSaysSoAndReturnsToNotConnected() throws Exception {
        TestActivity activity = Link.openTest();
        // close interrupts the tester's reader thread right after connecting; await polls until
        // the lost-connection toast shows.
        Link.connect(activity).close();
        Link.await(() -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.notconnected), activity.subtitleView.getText().toString());

        // The link closed the socket, so the tester no longer answers.
        Link.pickTester(activity);
        // A second attempt after the loss is expected to fail with its own toast and leave the
        // screen not connected.
        Link.await(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.notconnected), activity.subtitleView.getText().toString());
    }

    @Test
    public void pickingADeviceWithoutTheConnectPermissionAsksForIt() {
        // With the adapter enabled, connect goes straight to the device picker, unlike the last
        // test, where it offers the settings dialog instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.connectButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's answer is faked with a "device_address" extra. Nothing was granted in this
        // test, so the activity must ask for BLUETOOTH_CONNECT before connecting.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("device_address", Link.ADDRESS));
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deviceListWithNothingPairedAndNothingFound() {
        Link.grantBluetooth();
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity list = controller.get();
        // With nothing paired, the list's only row is the none_paired text. Clicking it must
        // neither finish the activity nor set a result, and RESULT_CANCELED is the default result
        // code.
        assertEquals(list.getString(R.string.none_paired), list.pairedDevicesList.getAdapter().getItem(0));
        shadowOf(list.pairedDevicesList).performItemClick(0);
        assertFalse(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        scan(list);
        assertTrue(list.bluetoothAdapter.isDiscovering());
        assertEquals(View.GONE, list.pairedDevicesList.getVisibility());
        // Discovery ends with no ACTION_FOUND sent, so the placeholder none_found is the single
        // row.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.newDevicesAdapter.getCount());
        assertEquals(list.getString(R.string.none_found), list.newDevicesAdapter.getItem(0));

        // Closed without the scan permission, it still lets go of its receiver and asks nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // Destroying with BLUETOOTH_SCAN denied must still unregister the ACTION_FOUND receiver
        // and must not request any permission.
        controller.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        assertEquals(null, shadowOf(list).getLastRequestedPermission());
    }

    @Test
    public void scanClearsTheListAndListsFoundUnbondedDevices() {
        Link.grantBluetooth();
        BluetoothDevice paired = Link.pairTester();
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Rows read as the name, a newline, then the address.
        assertEquals("Tester\n" + Link.ADDRESS, list.pairedDevicesList.getAdapter().getItem(0));
        // This entry must be cleared when the scan starts.
        list.newDevicesAdapter.add("stale");

        scan(list);
        assertEquals(0, list.newDevicesAdapter.getCount());
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("Other");
        found(list, paired);
        // The bonded tester is reported as found too. Only the unbonded "Other" is expected as a
        // row, so the count is 1.
        found(list, other);
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.newDevicesAdapter.getCount());
        assertEquals("Other\n66:77:88:99:AA:BB", list.newDevicesAdapter.getItem(0));
    }

    /**
     * The test has no action bar, so a PopupMenu anchored to the list supplies a Menu for
     * onCreateOptionsMenu to fill. performIdentifierAction then fires the action_scan item.
     */
    private static void scan(DeviceListActivity list) {
        PopupMenu popup = new PopupMenu(list, list.pairedDevicesList);
        list.onCreateOptionsMenu(popup.getMenu());
        popup.getMenu().performIdentifierAction(R.id.action_scan, 0);
    }

    private static void found(DeviceListActivity list, BluetoothDevice device) {
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachStageSetsTheButtonsInputsAndCard() throws Exception {
        TestActivity activity = Link.openTest();
        TesterStandIn tester = Link.connect(activity);
        assertTrue(activity.capacityInput.isEnabled());

        // Indexed by result minus 1 for results 1 to 7; for example, result 4 expects orange,
        // retest and ic_notok.
        int[] colors = {R.color.green, R.color.yellow, R.color.rgbRed, R.color.orange, R.color.green, R.color.orange, R.color.rgbRed};
        int[] texts = {R.string.good, R.string.average, R.string.bad, R.string.retest, R.string.backup, R.string.halt, R.string.badcell};
        int[] icons = {R.drawable.ic_battery_good, R.drawable.ic_battery_average, R.drawable.ic_battery_bad,
                R.drawable.ic_notok, R.drawable.ic_ok, R.drawable.ic_notok, R.drawable.ic_notok};
        // Each pass sends stage 3, while the test is running, and checks that stop is shown and
        // capacity is locked. It then sends stage 5 with the result and checks that save is shown
        // and the serial is editable.
        for (int result = 1; result <= 7; result++) {
            stage(activity, tester, 3, 0);
            assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
            assertFalse(activity.capacityInput.isEnabled());
            stage(activity, tester, 5, result);
            assertEquals(View.VISIBLE, activity.saveButton.getVisibility());
            assertTrue(activity.serialInput.isEnabled());
            assertCard(activity, colors[result - 1], texts[result - 1], icons[result - 1]);
        }
        // These values come from TesterStandIn's status line: start 12.80 V, end 10.50 V, and its
        // default capacity setting "003", since no start line was sent. The readings are 1280 -
        // 7*i, so index 31 is 1063.
        assertEquals("10.50", activity.endVoltageView.getText().toString());
        assertEquals("12.80", activity.startVoltageView.getText().toString());
        assertEquals("003", activity.capacityInput.getText().toString());
        assertEquals(1280 - 7 * 31, activity.voltageReadings[31]);

        // After the loop, stage 6 with result 6 still offers save. Stage 7 brings start back.
        // Stage 8 hides both start and connect.
        stage(activity, tester, 6, 6);
        assertCard(activity, R.color.orange, R.string.halt, R.drawable.ic_notok);
        assertEquals(View.VISIBLE, activity.saveButton.getVisibility());
        stage(activity, tester, 7, 0);
        assertCard(activity, R.color.orange, R.string.incorrect, R.drawable.ic_notok);
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        stage(activity, tester, 8, 0);
        assertCard(activity, R.color.orange, R.string.overheat, R.drawable.ic_alert);
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.connectButton.getVisibility());
    }

    private static void stage(TestActivity activity, TesterStandIn tester, int stage, int result) throws Exception {
        tester.send(tester.status(stage, result));
        // Waits until the activity shows the sent stage and dataReceived is false again, the state
        // this test takes to mean the line has been handled.
        Link.await(() -> activity.testStage == stage && !activity.dataReceived);
    }

    private static void assertCard(TestActivity activity, int color, int text, int icon) {
        assertEquals(activity.getColor(color), activity.statusCard.getCardBackgroundColor().getDefaultColor());
        assertEquals(activity.getString(text), activity.subtitleView.getText().toString());
        // Robolectric's drawable shadow records the resource id the icon was created from, so the
        // icon can be compared by id.
        assertEquals(icon, shadowOf(activity.iconView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void testTypeRowsAndSelectionSetLoadCutOffAndUnit() throws Exception {
        TestActivity activity = Link.openTest();
        SpinnerAdapter adapter = activity.spinnerToUse.getAdapter();
        // Builds position 2's row straight from the adapter with no recycled view, to check its
        // name and image.
        View row = adapter.getView(2, null, activity.spinnerToUse);
        assertEquals("Backup (CW)", ((TextView) row.findViewById(R.id.test_name)).getText().toString());
        assertEquals(R.drawable.t2, shadowOf(((ImageView) row.findViewById(R.id.test_image)).getDrawable()).getCreatedFromResId());

        // The fields are set directly so that a selection can be seen copying them into the
        // inputs; "40.0" and "10.5" below are their float renderings.
        activity.loadValue = 40f;
        activity.cutOffValue = 10.5f;
        select(activity, 2);
        assertTrue(activity.loadInput.isEnabled());
        assertEquals(activity.getString(R.string.unitwatt), activity.loadUnitView.getText().toString());
        select(activity, 1);
        assertFalse(activity.loadInput.isEnabled());
        assertEquals("40.0", activity.loadInput.getText().toString());
        assertEquals("10.5", activity.cutOffInput.getText().toString());
        assertEquals(activity.getString(R.string.unitamps), activity.loadUnitView.getText().toString());
        assertTrue(activity.loadValid && activity.cutOffValid);
        // Position 0 blanks the load and marks it invalid, whereas position 1 keeps the load but
        // disables its input.
        select(activity, 0);
        assertEquals("", activity.loadInput.getText().toString());
        assertFalse(activity.loadValid);

        select(activity, 2);
        activity.loadInput.setText("500");
        // IME_ACTION_NEXT triggers validation; 500 W is outside position 2's 20 to 400 W range.
        activity.loadInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("20 to 400 watts", activity.loadInput.getError().toString());
        activity.capacityInput.setText("100");
        activity.capacityInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(activity.capacityValid);
        activity.cutOffInput.setText("12");
        activity.cutOffInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(activity.cutOffValid);
    }

    private static void select(TestActivity activity, int position) {
        activity.spinnerToUse.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSendsTheSettingsOnlyWhenInRangeAndStopHaltsTheTest() throws Exception {
        TestActivity activity = Link.openTest();
        TesterStandIn tester = Link.connect(activity);

        // Position 3 with load 1, an empty cut-off, capacity 300 and no age: all four are out of
        // range, so the toast shows and nothing is sent.
        select(activity, 3);
        activity.loadInput.setText("1");
        activity.cutOffInput.setText("");
        activity.capacityInput.setText("300");
        activity.startButton.performClick();
        assertEquals("Some test parameters are not within range", ShadowToast.getTextOfLatestToast());
        assertEquals("3 to 450 Amps", activity.loadInput.getError().toString());
        assertEquals("9.5 to 11.5V", activity.cutOffInput.getError().toString());
        assertEquals("2 to 240 Ah", activity.capacityInput.getError().toString());
        assertEquals("0 to 84 Months", activity.ageInput.getError().toString());
        // Gives the tester thread time to record any line before checking that none arrived.
        Thread.sleep(50);
        assertTrue(tester.received.isEmpty());

        activity.findViewById(R.id.radioButton2).performClick();
        assertEquals(2, activity.batteryTypeCode);
        activity.findViewById(R.id.radioButton).performClick();
        assertEquals(1, activity.batteryTypeCode);
        activity.findViewById(R.id.radioButton2).performClick();
        Link.runTest(activity);
        // The fields follow TesterStandIn's settings order: type 4, load 000010, cut-off 10.5,
        // battery type 2 from radioButton2, capacity 100, age 06. Then come brand and model, 10
        // characters each, a 20-character serial and user, six gravity fields, and "#".
        assertEquals("*,2,4,000010,10.5,2,100,06,ABC       ----------,SN1                 ,--------------------,----,----,----,----,----,----,#",
                tester.received.get(0));
        assertEquals("ABC       ", activity.brandInput.getText().toString());
        activity.brandInput.setText("ABCDEFGHIJKL");
        activity.modelInput.setText("XYZ");
        activity.collectInputs();
        // collectInputs cuts the brand to 10 characters ("ABCDEFGHIJ") and pads "XYZ" with spaces
        // to 10, giving 20 in all.
        assertEquals("ABCDEFGHIJXYZ       ", activity.brandPadded + activity.modelPadded);
        // The tester's default result 1 arrives with stage 5 and maps to good.
        assertEquals(activity.getString(R.string.good), activity.subtitleView.getText().toString());

        // Stop sends a "*,4," line, and the tester answers stage 6 with result 6, which shows
        // halt.
        activity.StopTest(activity.stopButton);
        Link.await(() -> activity.testStage == 6);
        assertTrue(tester.received.get(1).startsWith("*,4,4,"));
        assertEquals(activity.getString(R.string.halt), activity.subtitleView.getText().toString());
    }

    @Test
    public void aSmallCapacityTheTesterRejectsCanBeStartedAgain() throws Exception {
        TestActivity activity = Link.openTest();
        TesterStandIn tester = Link.connect(activity);
        Link.runTest(activity, 3, "450", "SMALL", "2");
        assertEquals("2.5", activity.capacityInput.getText().toString());
        // Stage 7 shows start again. Pressing it sends a second start line, which carries type 3,
        // load 0450.0, cut-off 10.5, battery type 1 and the shown capacity 2.5. The await is
        // needed because the tester thread adds lines to received asynchronously.
        stage(activity, tester, 7, 0);
        activity.StartTest(activity.startButton);
        Link.await(() -> tester.received.size() == 2);
        assertTrue(tester.received.get(1).startsWith("*,2,3,0450.0,10.5,1,2.5,"));
    }

    @Test
    public void connectWithBluetoothOffAndNoPermissionOffersTheSettings() {
        // The adapter is left off and nothing is granted, so connect opens an AlertDialog instead
        // of the picker.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.connectButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the Bluetooth settings and dismisses the dialog.
        // getNextStartedActivity consumes that intent, so the null below means the negative button
        // started nothing.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        activity.connectButton.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
