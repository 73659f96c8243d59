package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zenmeren.firmadigital.custom.base.FDBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the @AndroidEntryPoint activity EditVisibleSignatureActivity. The activity component is created
 * lazily, once per activity instance, under the lock below.
 */
public abstract class Hilt_EditVisibleSignatureActivity extends FDBaseActivity implements GeneratedComponentManager<Object> {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  Hilt_EditVisibleSignatureActivity() {
    super();
  }

  /**
   * Injection happens before super.onCreate, so a restored fragment or a view model created
   * during the superclass's onCreate already finds its dependencies.
   */
  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    inject();
    super.onCreate(savedInstanceState);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // Safe only because EditVisibleSignatureActivity is the one class extending this one.
    ((EditVisibleSignatureActivity_GeneratedInjector) generatedComponent()).injectEditVisibleSignatureActivity(UnsafeCasts.<EditVisibleSignatureActivity>unsafeCast(this));
  }

  /**
   * The factory bound by the activity component (the view model factory of androidx.hilt) wins;
   * without one the activity's own default factory is used.
   */
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }
}
