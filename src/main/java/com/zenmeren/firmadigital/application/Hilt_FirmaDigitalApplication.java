package com.zenmeren.firmadigital.application;

import androidx.annotation.CallSuper;

import com.zenmeren.commons.BaseApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the @HiltAndroidApp application. It owns the application component, which is
 * built on first use and then kept for the life of the process.
 */
public abstract class Hilt_FirmaDigitalApplication extends BaseApplication implements GeneratedComponentManager<Object> {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The application itself is the context that ApplicationContextModule hands out.
      return DaggerFirmaDigitalApplication_HiltComponents_ApplicationC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_FirmaDigitalApplication.this))
          .build();
    }
  });

  protected final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Injects before the subclass's onCreate body runs, because the subclass calls super first.
   */
  @CallSuper
  @Override
  public void onCreate() {
    // Safe only because FirmaDigitalApplication is the one class extending this one.
    ((FirmaDigitalApplication_GeneratedInjector) generatedComponent()).injectFirmaDigitalApplication(UnsafeCasts.<FirmaDigitalApplication>unsafeCast(this));
    super.onCreate();
  }
}
