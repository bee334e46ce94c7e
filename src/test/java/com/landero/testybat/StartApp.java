/*
 * Captures the app's first two screens under Robolectric. save idles the main looper, draws the
 * window's decor view into a bitmap of the same size, and writes it as a PNG. start captures the
 * splash, answers the permission request the splash makes, then builds the activity from the
 * intent the splash started and captures that screen too.
 */
package com.landero.testybat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app: launches MainActivity, grants the permissions it asks
 * for as a user would, lets the splash timer fire, starts the TestActivity it asked for, and saves
 * both screens under target/screens/. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(splash, "splash.png");

        String[] perms = null;
        // Polls for up to 15 s in 50 ms steps. Each pass idles the main looper so the activity's
        // posted work and timers run, and the loop stops at the first recorded permission request.
        // If none comes, perms stays null and perms.length below throws NullPointerException.
        for (long end = System.currentTimeMillis() + 15000; perms == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            perms = shadowOf(splash).getLastRequestedPermission() == null ? null
                    : shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        }
        shadowOf(splash.getApplication()).grantPermissions(perms);
        // new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so each
        // requested permission is reported as granted, agreeing with the grant just made.
        splash.onRequestPermissionsResult(123, perms, new int[perms.length]);

        // Robolectric records the started intent instead of launching it, so the next activity is
        // built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity test = Robolectric.buildActivity(TestActivity.class, next).setup().get();
        save(test, "test.png");
        System.out.println("Started " + next.getComponent().getClassName() + "; screens in target/screens/");
    }

    static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi (2x), so the screen is 720 by 1280
        // pixels; a view of zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
