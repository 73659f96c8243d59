package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Puts the view model's assisted factory into the map that HiltViewModelFactory reads. The key is
 * the view model's canonical class name, which is what the factory looks up.
 */
@Module
@InstallIn(ActivityRetainedComponent.class)
@OriginatingElement(
    topLevelClass = EditVisibleSignatureViewModel.class
)
public interface EditVisibleSignatureViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(EditVisibleSignatureViewModel_AssistedFactory factory);
}
