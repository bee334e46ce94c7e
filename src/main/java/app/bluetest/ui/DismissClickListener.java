/*
 * Dialog button handler that only dismisses the dialog, for any button.
 */
package app.bluetest.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
