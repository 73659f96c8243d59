package com.zenmeren.firmadigital.application;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ApplicationComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Implemented by ApplicationC. The application has no injected fields, so the call only runs the
 * members injector Dagger writes for it.
 */
@OriginatingElement(
    topLevelClass = FirmaDigitalApplication.class
)
@GeneratedEntryPoint
@InstallIn(ApplicationComponent.class)
public interface FirmaDigitalApplication_GeneratedInjector {
  void injectFirmaDigitalApplication(FirmaDigitalApplication firmaDigitalApplication);
}
