/*
 * Menu item handler that stops the activity's printer if one exists, then opens the device list
 * screen with a slide-in transition.
 */
package app.bluetest.ui;

import android.content.Intent;
import android.view.MenuItem;

import com.landero.testybat.DeviceListActivity;
import com.landero.testybat.R;
import com.landero.testybat.ViewPdfActivity;

public final class DeviceListMenuListener implements MenuItem.OnMenuItemClickListener {
    public final ViewPdfActivity activity;

    public DeviceListMenuListener(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (activity.printer != null) activity.printer.stop();
        Intent intent = new Intent(activity, DeviceListActivity.class);
        // Launching through connectLauncher sends the device list's result to the callback that
        // launcher was registered with, not to this listener.
        activity.connectLauncher.launch(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return true;
    }
}
