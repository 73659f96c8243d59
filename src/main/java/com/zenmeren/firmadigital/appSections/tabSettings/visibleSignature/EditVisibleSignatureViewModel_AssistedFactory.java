package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.zenmeren.firmadigital.domain.repository.VisibleSignatureRepository;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds EditVisibleSignatureViewModel with the injected arguments plus the SavedStateHandle that
 * the view model factory supplies. The providers are read on each create, so every view model
 * gets its own repository.
 */
public final class EditVisibleSignatureViewModel_AssistedFactory implements ViewModelAssistedFactory<EditVisibleSignatureViewModel> {
  private final Provider<VisibleSignatureRepository> visibleSignatureRepository;

  private final Provider<Context> context;

  @Inject
  EditVisibleSignatureViewModel_AssistedFactory(
      Provider<VisibleSignatureRepository> visibleSignatureRepository,
      @ApplicationContext Provider<Context> context) {
    this.visibleSignatureRepository = visibleSignatureRepository;
    this.context = context;
  }

  @Override
  @NonNull
  public EditVisibleSignatureViewModel create(SavedStateHandle arg0) {
    return new EditVisibleSignatureViewModel(visibleSignatureRepository.get(), context.get(), arg0);
  }
}
