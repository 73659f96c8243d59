// Stand-in for androidx.hilt 1.0.0-alpha's ViewModelAssistedFactory (not served here): builds one
// view model from its injected arguments and the SavedStateHandle given at creation.
package androidx.hilt.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {
    @NonNull
    T create(@NonNull SavedStateHandle handle);
}
