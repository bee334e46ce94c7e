/*
 * Builds view models from a fixed list of initializers matched by class. The create that takes
 * only a class always throws, so callers must use the overload that takes extras. That overload
 * checks every initializer against the requested class, returns what the match built, and throws
 * IllegalArgumentException when nothing usable was built.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.checks.Checks;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    public final ViewModelInitializer<?>[] initializers;

    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        Checks.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }


    public final ViewModel create(Class modelClass, MutableCreationExtras extras) {
        ViewModel viewModel = null;
        // The loop does not stop at a match. The last matching initializer decides, and if what it
        // builds is not a ViewModel, the result is null and the method throws below.
        for (ViewModelInitializer initializer : this.initializers) {
            if (Checks.areEqual(initializer.viewModelClass, modelClass)) {
                Object created = initializer.initializer.invoke(extras);
                if (created instanceof ViewModel) {
                    viewModel = (ViewModel) created;
                } else {
                    viewModel = null;
                }
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
