/*
 * Runs the splash screen: it shows the app version, greets the user once, then after a delay
 * checks a set of runtime permissions and opens TestActivity when all of them are granted. A Timer
 * task posts openTestActivity to the main thread after 1 s, or after 5 s on the first start, which
 * is recorded as the firstStart flag in the prefs file. Missing permissions are requested through
 * EasyPermissions with request code 123. Results come back through onRequestPermissionsResult, and
 * the @AfterPermissionGranted(123) annotation makes EasyPermissions call openTestActivity again
 * once every permission is granted. A permanent denial opens the app settings screen, and
 * returning from that screen runs the check again.
 */
package com.landero.testybat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bluetest.ui.DismissDialogListener;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The timer is created in onCreate and cancelled in onDestroy, and it holds a single one-shot
     * task.
     */
    public Timer timer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        timer = new Timer();

        final TextView version = findViewById(R.id.version);
        version.setText("TestyBat Version : 6.9");

        // This is the delay in milliseconds before the permission check. It stays at 1000 unless
        // this is the first start.
        int time = 1000;

        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);

        // A missing key reads as true, so a fresh install counts as a first start.
        boolean firstStart = preferences.getBoolean("firstStart", true);

        if (firstStart) {

            // The first start waits 5000 ms, which leaves time for the thank-you dialog.
            time = 5000;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            alertBuilder.setTitle("Thank You");
            alertBuilder.setMessage(
                    "Thank you for choosing TestyBat battery testing application.!!");
            alertBuilder.setPositiveButton("ok", new DismissDialogListener());

            alertBuilder.create().show();

            preferences = getSharedPreferences("prefs", MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean("firstStart", false);

            // apply stores the flag in memory at once and writes it to disk in the background, so
            // later starts skip the dialog.
            editor.apply();
        }

        // The task runs on the Timer's own thread and hands the permission check to the main
        // thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public final void run() {
                runOnUiThread(() -> launchTestActivity(MainActivity.this));
            }
        };

        // This is a one-shot schedule, and the task does not repeat.
        timer.schedule(timerTask, time);
    }

    /**
     * The timer task reaches the private method through this static entry point.
     */
    public static void launchTestActivity(MainActivity activity) {
        activity.openTestActivity();
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A splash left before the delay ends opens nothing.
        timer.cancel();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // EasyPermissions passes the result to onPermissionsGranted or onPermissionsDenied. When
        // request code 123 comes back with every permission granted, it also calls
        // openTestActivity through the annotation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * This is left empty because a full grant of request 123 already reaches openTestActivity
     * through the annotation.
     */
    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * If the rationale is no longer shown for any permission in perms, this shows a settings
     * dialog. The dialog is launched for result with DEFAULT_SETTINGS_REQ_CODE, which
     * onActivityResult checks.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {

        PermissionHelper<? extends Activity> helper = PermissionHelper.newInstance(this);

        // All four values start as null, so each isEmpty check below is true and every label comes
        // from string resources. For example, a null rationale becomes rationale_ask_again.
        String rationale = null;
        String title = null;
        String posText = null;
        String negText = null;

        boolean neverAskAnyAgain = false;
        for (String perm : perms) {
            // After a denial, false here means the system will no longer show the prompt for that
            // permission, so only the settings screen can grant it.
            if (!helper.shouldShowRequestPermissionRationale(perm)) {
                neverAskAnyAgain = true;
                break;
            }
        }

        if (neverAskAnyAgain) {
            if (TextUtils.isEmpty(rationale)) {
                rationale = getString(R.string.rationale_ask_again);
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_settings_dialog);
            }
            if (TextUtils.isEmpty(posText)) {
                posText = getString(android.R.string.ok);
            }
            if (TextUtils.isEmpty(negText)) {
                negText = getString(android.R.string.cancel);
            }

            AppSettingsDialog settingsDialog = new AppSettingsDialog.Builder(this)
                    .setRationale(rationale).setTitle(title).setPositiveButton(posText)
                    .setNegativeButton(negText).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build();

            // Open the app settings screen through the holder activity
            Intent intent = AppSettingsDialogHolderActivity.createShowDialogIntent(this, settingsDialog);
            // This request code matches the check in onActivityResult, which runs openTestActivity
            // again on return.
            startActivityForResult(intent, AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE);
        }
    }

    /**
     * This runs on the main thread: from the timer task, from onActivityResult, and from
     * EasyPermissions after request 123 is fully granted.
     */
    @AfterPermissionGranted(123)
    private void openTestActivity() {
        // Multiple perms.

        int SDKVersion = Build.VERSION.SDK_INT;

        // The permission set depends on the API level. Android 13 and later drops storage and
        // legacy Bluetooth. Android 12 adds scan, connect and BLUETOOTH. Older versions ask for
        // camera, storage and location only.
        String[] perms = SDKVersion >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                } : SDKVersion >= Build.VERSION_CODES.S ?
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH
                } : new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };

        // When every permission in the set is granted, TestActivity opens and no request is made.
        if (EasyPermissions.hasPermissions(this, perms)) {

            Intent intent = new Intent(MainActivity.this, TestActivity.class);
            startActivity(intent);

        } else {

            // The helper wraps this activity as the host for both the rationale dialog and the
            // request.
            PermissionHelper<? extends Activity> wrapper = PermissionHelper.newInstance(this);

            String positive = wrapper.getContext().getString(android.R.string.ok);
            String negative = wrapper.getContext().getString(android.R.string.cancel);

            // Each library call gets a copy of perms, so perms itself stays unchanged.
            String[] permissions = perms.clone();
            // This repeats the check on the same set. If it passes, a result that marks every
            // permission as granted is built and handed to EasyPermissions under code 123, as if
            // the system had answered. For the five-permission set on Android 13, grantResults
            // holds five PERMISSION_GRANTED entries.
            if (EasyPermissions.hasPermissions(wrapper.getContext(), permissions.clone())) {
                // Already granted: report every permission as granted
                Object host = wrapper.getHost();
                String[] grantedPerms = permissions.clone();
                int[] grantResults = new int[grantedPerms.length];
                for (int i = 0; i < grantedPerms.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                EasyPermissions.onRequestPermissionsResult(123, grantedPerms, grantResults, host);
            } else {

                // This text is shown before the request when any permission in the set needs a
                // rationale.
                String rationale = "We need permissions to store and read PDF reports to and " +
                        "from phone storage";

                AtomicBoolean showRationale = new AtomicBoolean(false);

                String[] whichPerms = permissions.clone();

                // One permission that needs a rationale is enough to show it first. Otherwise the
                // permissions are requested directly.
                for (String perm : whichPerms) {
                    if (wrapper.shouldShowRequestPermissionRationale(perm)) {
                        showRationale.set(true);
                        break;
                    }
                }

                if (showRationale.get()) {
                    // Request code 123 ties the eventual result to the annotated method.
                    wrapper.showRequestPermissionRationale(
                            rationale,
                            positive,
                            negative,
                            -1,
                            123,
                            whichPerms
                    );
                } else {
                    // The answer to the system prompt returns through onRequestPermissionsResult
                    // with code 123.
                    wrapper.directRequestPermissions(123, whichPerms);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the settings screen that onPermissionsDenied opened reruns the
        // permission check.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            openTestActivity();
        }
    }


    @Override
    public final void onRestart() {
        // onRestart runs when the user comes back to this stopped splash screen, for instance from
        // TestActivity, and the screen closes instead of showing again.
        super.onRestart();
        finish();
    }
}
