package app.viewmodel;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.function.UnaryFunction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the saved-state handles of a screen, by key. INITIALIZER is the default initializer.
 */
public final class SavedStateHandlesViewModel extends ViewModel {
    public static final UnaryFunction<CreationExtras, SavedStateHandlesViewModel> INITIALIZER = extras -> new SavedStateHandlesViewModel();

    public final Map<String, SavedStateHandle> handles = new LinkedHashMap<>();
}
