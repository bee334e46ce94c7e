/*
 * Pairs a view model class with a function that builds it from creation extras. The constructor
 * always installs SavedStateHandlesViewModel.INITIALIZER as that function, whatever class is
 * passed in.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.function.UnaryFunction;

public final class ViewModelInitializer<T extends ViewModel> {

    public final Class<T> viewModelClass;

    public final UnaryFunction<CreationExtras, T> initializer;

    public ViewModelInitializer(Class viewModelClass) {
        UnaryFunction<CreationExtras, SavedStateHandlesViewModel> defaultInitializer = SavedStateHandlesViewModel.INITIALIZER;
        this.viewModelClass = viewModelClass;
        this.initializer = (UnaryFunction<CreationExtras, T>) (UnaryFunction) defaultInitializer;
    }
}
