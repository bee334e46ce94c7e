package bindings;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of a layout whose only kept view is a button.
 */
public final class ButtonBinding {
    public final Button button;

    public ButtonBinding(ConstraintLayout root, Button button) {
        this.button = button;
    }
}
