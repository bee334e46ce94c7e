package com.landero.testybat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.w_2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bluetest.ui.DismissDialogListener;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/**
 * Splash screen that waits, then checks permissions and opens TestActivity once they are all
 * granted.
 */
public class MainActivity extends androidx.appcompat.app.c_2 implements w4.c_2.a_2 {

    public static final int DEFAULT_VALUE;
    public Timer timer;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        timer = new Timer();

        final TextView version = findViewById(R.id.version);
        version.setText("TestyBat Version : 6.9");

        // Delay in milliseconds before the permission check: 1000 normally, and 5000 on the first
        // start while the welcome dialog is shown.
        int time = 1000;

        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);

        boolean firstStart = preferences.getBoolean("firstStart", true);

        if (firstStart) {

            time = 5000;

            androidx.appcompat.app.b_2.a_2 alertBuilder = new androidx.appcompat.app.b_2.a_2(this);

            AlertController.b_2 controller = alertBuilder.a;
            controller.d = "Thank You";
            controller.f =
                    "Thank you for choosing TestyBat battery testing application.!!";
            controller.g = "ok";
            controller.h = new DismissDialogListener();

            alertBuilder.a().show();

            // firstStart is cleared right after the dialog is shown, so the dialog appears only
            // while these preferences have no false value. apply saves to disk in the background.
            preferences = getSharedPreferences("prefs", MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean("firstStart", false);

            editor.apply();
        }

        // The task runs on the Timer's own thread, not on the main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public final void run() {
                launchTestActivity(MainActivity.this);
            }
        };

        timer.schedule(timerTask, time);
    }

    public static void launchTestActivity(MainActivity activity) {
        activity.openTestActivity();
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission results are passed on together with this activity.
        w4.c_2.b(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void c() {

    }

    /**
     * If helper.d returns false for any permission in perms, this shows a settings dialog. The
     * dialog is launched for result with code 16061, which onActivityResult checks.
     */
    @Override
    public final void h(List<String> perms) {

        x4.d<? extends Activity> helper = x4.d.c(this);

        // Every text starts as null, so each one below falls back to its default string resource.
        String rationale = null;
        String title = null;
        String posText = null;
        String negText = null;

        boolean neverAskAnyAgain = false;
        for (String perm : perms) {
            if (!helper.d(perm)) {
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

            w4.b_2 settingsDialog = new w4.b_2(
                    this, rationale, title, posText, negText, 16061);

            // Open the app settings screen through the holder activity
            Context context = settingsDialog.k;
            Intent intent = new Intent(context, AppSettingsDialogHolderActivity.class);
            intent.putExtra("extra_app_settings", settingsDialog);

            Object host = settingsDialog.j;
            // The intent is started from whichever host the dialog holds: an activity directly, or
            // a fragment through its fragment manager.
            if (host instanceof Activity) {
                ((Activity) host).startActivityForResult(intent, settingsDialog.h);
            } else if (host instanceof o_2) {
                o_2 fragment = (o_2) host;
                int requestCode = settingsDialog.h;
                if (fragment.v_2 == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                b0_2 fragmentManager = fragment.i();
                if (fragmentManager.z != null) {
                    b0_2.k_2 launchedInfo = new b0_2.k_2(requestCode, fragment.g);
                    fragmentManager.C.addLast(launchedInfo);
                    fragmentManager.z.D(intent);
                } else {
                    w_2 fragmentHost = fragmentManager.t;
                    // On this fallback path only a request code of -1 is accepted; any other code
                    // throws.
                    if (requestCode != -1) {
                        throw new IllegalStateException("Starting activity with a requestCode requires a FragmentActivity host");
                    }
                    Context hostContext = fragmentHost.d;
                    Object staticRef = z.a_2.a;
                    z.a_2.a_3.b(hostContext, intent, null);
                }
            }
        }
    }

    /**
     * Uses request code 123, the same code passed to every permission request below.
     */
    @w4.a_2(123)
    private void openTestActivity() {
        // Multiple perms.

        int SDKVersion = Build.VERSION.SDK_INT;

        // The permission set depends on the API level. Android 13 and later drops storage, connect
        // and legacy Bluetooth. Android 12 adds scan, connect and BLUETOOTH. Older versions ask
        // for camera, storage and location only.
        String[] perms = SDKVersion >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN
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

        // If every permission is already granted, TestActivity opens directly. Otherwise a request
        // is made under code 123.
        if (w4.c_2.a(this, perms)) {

            Intent intent = new Intent(MainActivity.this, TestActivity.class);
            startActivity(intent);

        } else {

            x4.d<? extends Activity> wrapper = x4.d.c(this);

            String positive = wrapper.b().getString(android.R.string.ok);
            String negative = wrapper.b().getString(android.R.string.cancel);

            String[] permissions = perms.clone();
            if (w4.c_2.a(wrapper.b(), permissions.clone())) {
                // Already granted: report every permission as granted
                Object host = wrapper.a;
                String[] grantedPerms = permissions.clone();
                // Each result is set to 0, which is PackageManager.PERMISSION_GRANTED.
                int[] grantResults = new int[grantedPerms.length];
                for (int i = 0; i < grantedPerms.length; i++) {
                    grantResults[i] = 0;
                }
                w4.c_2.b(123, grantedPerms, grantResults, host);
            } else {

                String rationale = "We need permissions to store and read PDF reports to and " +
                        "from phone storage";

                AtomicBoolean showRationale = new AtomicBoolean(false);

                String[] whichPerms = permissions.clone();

                // One permission for which wrapper.d is true is enough to send the rationale
                // through wrapper.e. Otherwise wrapper.a is called with no rationale.
                for (String perm : whichPerms) {
                    if (wrapper.d(perm)) {
                        showRationale.set(true);
                        break;
                    }
                }

                if (showRationale.get()) {
                    wrapper.e(
                            rationale,
                            positive,
                            negative,
                            -1,
                            123,
                            whichPerms
                    );
                } else {
                    wrapper.a(123, whichPerms);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 16061 is the code used for the settings dialog in h. Coming back from that screen reruns
        // the permission check.
        if (requestCode == 16061) {
            openTestActivity();
        }
    }


    @Override
    public final void onRestart() {
        super.onRestart();
        // A restart happens when the user returns after the activity was stopped. Finishing here
        // means the splash is never shown a second time.
        finish();
    }
}
