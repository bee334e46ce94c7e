package app.command;

import android.view.View;

/**
 * Dismisses a view; false when the view may not be dismissed.
 */
public interface DismissCallback {
    boolean dismiss(View view);
}
