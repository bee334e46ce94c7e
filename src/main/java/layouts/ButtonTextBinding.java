package layouts;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of a layout holding a button and a text view, looked up once when the layout is inflated.
 * Only the button is read later.
 */
public final class ButtonTextBinding {
    public final Button button;

    public ButtonTextBinding(ConstraintLayout root, Button button, TextView text, int kind) {
        this.button = button;
    }
}
