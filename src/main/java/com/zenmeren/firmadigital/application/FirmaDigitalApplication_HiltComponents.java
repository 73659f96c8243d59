/*
 * Declares the application's Dagger component tree. ApplicationC is the singleton-scoped root.
 * ServiceC and ActivityRetainedC hang off it, ActivityC hangs off ActivityRetainedC, FragmentC and
 * ViewC hang off ActivityC, and ViewWithFragmentC hangs off FragmentC. A parent can create a child
 * only because it installs a small module that names the child in `subcomponents` and binds the
 * child's Builder to Hilt's matching builder interface. The entry-point interfaces each parent
 * implements let Hilt's component managers fetch those builders at runtime. Bindings installed in
 * a parent are visible to all of its descendants, so moving a module between levels changes both
 * which classes can inject its bindings and how long the resulting objects live.
 */
package com.zenmeren.firmadigital.application;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureActivity_GeneratedInjector;
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel_HiltModule;
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.VisualizeVisibleSignatureActivity_GeneratedInjector;
import com.zenmeren.firmadigital.di.CacheDataRepositoryModule;
import com.zenmeren.firmadigital.di.RepositoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ApplicationComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class FirmaDigitalApplication_HiltComponents {
  /**
   * The class only holds nested types, so the private constructor keeps it from being
   * instantiated.
   */
  private FirmaDigitalApplication_HiltComponents() {  }

  /**
   * Root component. Its singleton scope ties each singleton binding to one ApplicationC instance.
   * It injects the application through FirmaDigitalApplication_GeneratedInjector and exposes
   * builders for the retained and service children through the two entry-point interfaces.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class ApplicationC implements FirmaDigitalApplication_GeneratedInjector,
      ApplicationComponent,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      GeneratedComponent {
  }

  /**
   * Installs no modules of its own, so a service sees only what the root provides.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Extending ServiceComponentBuilder is what lets ServiceCBuilderModule bind this Builder to
     * the Hilt type.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installs the edit-visible-signature view model module at this level, so its bindings are
   * shared by every ActivityC created under one retained component. ActivityCBuilderModule makes
   * those ActivityC children creatable.
   */
  @Subcomponent(
      modules = {
          EditVisibleSignatureViewModel_HiltModule.class,
          ActivityCBuilderModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The repository and cache modules are installed per activity component, so each activity gets
   * its own set of their unscoped bindings. The two injector interfaces are what allow
   * EditVisibleSignatureActivity and VisualizeVisibleSignatureActivity to receive injection.
   */
  @Subcomponent(
      modules = {
          CacheDataRepositoryModule.class,
          ViewModelFactoryModules.ActivityModule.class,
          DefaultViewModelFactories.ActivityModule.class,
          RepositoryModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements EditVisibleSignatureActivity_GeneratedInjector,
      VisualizeVisibleSignatureActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installs the fragment view-model factory modules and ViewWithFragmentCBuilderModule, which
   * makes fragment-bound views creatable beneath a fragment.
   */
  @Subcomponent(
      modules = {
          ViewModelFactoryModules.FragmentModule.class,
          DefaultViewModelFactories.FragmentModule.class,
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of FragmentC, so views created here can also reach fragment-level bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, for views that have no fragment and so see only activity-level and higher
   * bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each builder module repeats one pattern: name the child in `subcomponents`, then alias its
   * Builder to the Hilt builder type that the parent's entry point returns.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC. Without it, ActivityComponentBuilderEntryPoint would have no
   * ActivityComponentBuilder to return.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }
}
