package app.bluetest.ui;

import android.content.DialogInterface;

import com.landero.testybat.MainActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = MainActivity.DEFAULT_VALUE;
        // Closes the dialog whichever button was pressed.
        dialog.dismiss();
    }
}
