/*
 * Robolectric tests of the splash screen, the profile screen, the two navigation fragments and the
 * keyboard content callback. The splash shows a thanks dialog only on the first start. After a
 * timer it opens TestActivity if every permission in PERMS is granted, and otherwise requests them
 * with code 123. If the denial is permanent, it starts the app-settings dialog holder with code
 * 16061 and checks again when that returns. The profile screen reads and writes the same "prefs"
 * preferences that TestActivity reads.
 */
package com.landero.testybat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.bluetest.ui.TestActivityCallback;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashProfileTest {

    /**
     * The five permissions the splash requests, in the order it requests them. The denial tests
     * pass one result per entry, in this same order.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * The preference file that both the splash and the profile screen use.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /**
     * Waits for the splash timer; returns what the splash started or asked for.
     */
    private static void awaitTimer(MainActivity splash) throws InterruptedException {
        // Ends once the splash has started an activity, requested permissions, or added any
        // fragment.
        Link.await(() -> shadowOf(splash).peekNextStartedActivity() != null
                || shadowOf(splash).getLastRequestedPermission() != null
                || splash.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void splashThanksOnceThenOpensTheTestScreenWithEveryPermission() throws Exception {
        // Everything is granted before the splash is built, so the timer path ends by opening
        // TestActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("TestyBat Version : 6.9", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // firstStart is cleared while the thanks dialog shows, so a second launch skips the
        // dialog.
        assertFalse(prefs().getBoolean("firstStart", true));
        awaitTimer(splash);
        assertEquals(TestActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog is still the first one, so the second launch showed no new thanks
        // dialog.
        assertEquals(thanks, ShadowDialog.getLatestDialog());
        // The timer's thread only posts the check; the main thread starts the screen.
        long end = System.currentTimeMillis() + 10000;
        // Each pass checks that nothing has started before idling. This shows TestActivity starts
        // only when the main looper runs the check that the timer thread posted.
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            assertNull(shadowOf(again).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(again).peekNextStartedActivity() == null);
    }

    @Test
    public void deniedWithRationaleShowsItAndAsksNoSettings() throws Exception {
        // Marking the first start as done skips the thanks dialog, so the latest dialog is the
        // rationale.
        prefs().edit().putBoolean("firstStart", false).commit();
        for (String perm : PERMS) {
            // With the rationale flag set for every permission, the request shows the explanation
            // dialog first.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTimer(splash);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("We need permissions to store and read PDF reports to and from phone storage",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());

        // Five denials while a rationale may still be shown start nothing: neither TestActivity
        // nor the app settings.
        splash.onRequestPermissionsResult(123, PERMS, new int[]{-1, -1, -1, -1, -1});
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deniedForGoodOpensTheAppSettingsAndChecksAgainOnReturn() throws Exception {
        // No permission is granted, so when the timer fires the splash requests all five with code
        // 123.
        prefs().edit().putBoolean("firstStart", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = controller.get();
        awaitTimer(splash);
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // Without a rationale flag, the denial counts as permanent, and the splash starts the
        // app-settings dialog holder for result with code 16061.
        splash.onRequestPermissionsResult(123, PERMS, new int[]{-1, -1, -1, -1, -1});
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(16061, settings.requestCode);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Returning with 16061 once the permissions are granted rechecks them and opens
        // TestActivity. The splash is finishing after it comes back from stop.
        splash.onActivityResult(16061, 0, null);
        assertEquals(TestActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().restart();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void profileLoadsAndSavesTheUserSettings() {
        // Values stored before creation fill the inputs. The save below keeps city and overwrites
        // name, mobile and takephoto.
        prefs().edit().putString("city", "Pune").putBoolean("takephoto", true).commit();
        UserSettingActivity profile = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("Pune", profile.cityEditText.getText().toString());
        assertTrue(profile.takePhotoCheckBox.isChecked());

        profile.nameEditText.setText("Asha");
        profile.mobileEditText.setText("98200");
        profile.takePhotoCheckBox.setChecked(false);
        profile.findViewById(R.id.save_button).performClick();
        assertEquals("User settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", prefs().getString("name", null));
        assertEquals("98200", prefs().getString("mobile", null));
        assertEquals("Pune", prefs().getString("city", null));
        assertFalse(prefs().getBoolean("takephoto", true));
    }

    @Test
    public void theFragmentButtonsNavigateEachWay() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavHostFragment nav = NavHostFragment.create(R.navigation.nav_graph);
        // commitNow attaches the host at once, so the graph's start destination, FirstFragment, is
        // current straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, nav).setPrimaryNavigationFragment(nav).commitNow();
        NavController controller = nav.getNavController();
        assertEquals(R.id.FirstFragment, controller.getCurrentDestination().getId());

        FirstFragment first = (FirstFragment) nav.getChildFragmentManager().getPrimaryNavigationFragment();
        first.binding.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.SecondFragment, controller.getCurrentDestination().getId());
        // FirstFragment's binding is null once navigation has destroyed its view.
        assertNull(first.binding);

        SecondFragment second = (SecondFragment) nav.getChildFragmentManager().getPrimaryNavigationFragment();
        // SecondFragment's button navigates back to FirstFragment.
        second.binding.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.FirstFragment, controller.getCurrentDestination().getId());
    }

    @Test
    public void keyboardContentGoesToTheViewAndReportsWhetherItWasTaken() {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        List<ContentInfoCompat> received = new ArrayList<>();
        // The listener takes image payloads by returning null and returns any other payload
        // unchanged, which marks it as not taken. Every payload is recorded either way.
        ViewCompat.setOnReceiveContentListener(view, new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            return payload.getClip().getDescription().hasMimeType("image/*") ? null : payload;
        });
        Uri content = Uri.parse("content://keyboard/sticker.png");
        Uri link = Uri.parse("https://example.org/sticker");
        TestActivityCallback callback = new TestActivityCallback(view, 2);

        // An image commit reaches the listener as an input-method payload carrying the content URI
        // and the link URI. onCommitContent returns true because the listener consumed it.
        assertTrue(callback.onCommitContent(new InputContentInfoCompat(content,
                new ClipDescription("sticker", new String[]{"image/png"}), link), 0, null));
        assertEquals(content, received.get(0).getClip().getItemAt(0).getUri());
        assertEquals(link, received.get(0).getLinkUri());
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, received.get(0).getSource());

        // A text/plain commit is not taken, so onCommitContent returns false.
        assertFalse(callback.onCommitContent(new InputContentInfoCompat(content,
                new ClipDescription("note", new String[]{"text/plain"}), null), 0, null));
    }
}
