/*
 * Builds the application's injection graph by hand. newBuilder takes the application, build
 * creates one ApplicationModule, and initialize fills one provider per activity type, each handing
 * out a new subcomponent builder on every get. inject(SubscribeApplication) gives the application
 * a DispatchingAndroidInjector backed by a class-to-provider map. When an activity is injected
 * through it, its class selects a provider, the builder's create wraps the activity in a
 * subcomponent, and that subcomponent's inject sets the dependency. The single applicationModule
 * field is the state every drawer-delegate injection shares, and the application must be injected
 * before activities can be dispatched.
 */
package com.brivolor.asubscribe.component;

import android.app.Activity;

import com.brivolor.asubscribe.AboutActivity;
import com.brivolor.asubscribe.ActivityInjector;
import com.brivolor.asubscribe.AddSubscriberActivity;
import com.brivolor.asubscribe.ApplicationInjector;
import com.brivolor.asubscribe.LoginActivity;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.di.AboutActivityBindings.AboutActivitySubcomponent;
import com.brivolor.asubscribe.di.AboutActivityBindings.AboutActivitySubcomponent.AboutActivitySubcomponentBuilder;
import com.brivolor.asubscribe.di.AddSubscriberActivityBindings.AddSubscriberActivitySubcomponent;
import com.brivolor.asubscribe.di.AddSubscriberActivityBindings.AddSubscriberActivitySubcomponent.AddSubscriberActivitySubcomponentBuilder;
import com.brivolor.asubscribe.di.AppAuthActivityBindings.AppAuthActivitySubcomponent;
import com.brivolor.asubscribe.di.AppAuthActivityBindings.AppAuthActivitySubcomponent.AppAuthActivitySubcomponentBuilder;
import com.brivolor.asubscribe.di.ApplicationModule;
import com.brivolor.asubscribe.di.LoginActivityBindings.LoginActivitySubcomponent;
import com.brivolor.asubscribe.di.LoginActivityBindings.LoginActivitySubcomponent.LoginActivitySubcomponentBuilder;
import com.brivolor.asubscribe.di.LoginSessionFactory;
import com.brivolor.asubscribe.di.OAuthClientFactory;
import com.brivolor.asubscribe.di.Phone2GalleryActivityBindings.Phone2GalleryActivitySubcomponent;
import com.brivolor.asubscribe.di.Phone2GalleryActivityBindings.Phone2GalleryActivitySubcomponent.Phone2GalleryActivitySubcomponentBuilder;
import com.brivolor.asubscribe.phone2gallery.Phone2GalleryActivity;
import com.brivolor.common.oauth2.AppAuthActivity;
import com.brivolor.common.oauth2.AppAuthHelper;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

/**
 * Wires the application and five activity subcomponents. Each activity except AppAuthActivity gets
 * a value from LoginSessionFactory.provideDrawerDelegate at every injection.
 */
@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Read by every inner subcomponent when it asks LoginSessionFactory for a drawer delegate, so
   * all activities injected through this component use the same module instance.
   */
  private final ApplicationModule applicationModule;

  /**
   * These five providers are assigned once in initialize and read by getActivityInjectors.
   */
  private Provider<AddSubscriberActivitySubcomponentBuilder>
      addSubscriberActivitySubcomponentBuilderProvider;

  private Provider<LoginActivitySubcomponentBuilder> loginActivitySubcomponentBuilderProvider;

  private Provider<Phone2GalleryActivitySubcomponentBuilder>
      phone2GalleryActivitySubcomponentBuilderProvider;

  private Provider<AboutActivitySubcomponentBuilder> aboutActivitySubcomponentBuilderProvider;

  private Provider<AppAuthActivitySubcomponentBuilder> appAuthActivitySubcomponentBuilderProvider;

  /**
   * The module is stored before initialize runs; the providers created there only read it later,
   * when an activity is injected.
   */
  private DaggerAppComponent(ApplicationModule applicationModuleParam,
      SubscribeApplication applicationParam) {
    this.applicationModule = applicationModuleParam;
    initialize(applicationModuleParam, applicationParam);
  }

  /**
   * The builder starts with no application; build fails until one is set.
   */
  public static AppComponent.Builder newBuilder() {
    return new Builder();
  }

  /**
   * Rebuilt on each call as a five-entry map keyed by activity class. The raw Provider casts let
   * the builder-typed providers go into a map of Provider<AndroidInjector.Factory<?>>; generics
   * are erased, so nothing is checked at runtime here.
   */
  @SuppressWarnings("rawtypes")
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getActivityInjectors() {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(5).put(AddSubscriberActivity.class,
        (Provider) addSubscriberActivitySubcomponentBuilderProvider).put(LoginActivity.class,
        (Provider) loginActivitySubcomponentBuilderProvider).put(Phone2GalleryActivity.class,
        (Provider) phone2GalleryActivitySubcomponentBuilderProvider).put(AboutActivity.class,
        (Provider) aboutActivitySubcomponentBuilderProvider).put(AppAuthActivity.class,
        (Provider) appAuthActivitySubcomponentBuilderProvider).build();
  }

  private DispatchingAndroidInjector<Activity> getActivityInjector() {
    // The empty second map supplies no string-keyed injectors, so only the five class keys above
    // can be resolved; any other activity class finds no entry.
    return DispatchingAndroidInjector_Factory.newInstance(getActivityInjectors(), Collections.emptyMap());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final SubscribeApplication applicationParam) {
    // None of the providers caches: each get returns a new builder, and because the builders are
    // inner classes they reach the outer applicationModule.
    this.addSubscriberActivitySubcomponentBuilderProvider =
        new Provider<AddSubscriberActivitySubcomponentBuilder>() {
          @Override public AddSubscriberActivitySubcomponentBuilder get() {
            return new AddSubscriberSubcomponentBuilder();
          }
        };
    this.loginActivitySubcomponentBuilderProvider =
        new Provider<LoginActivitySubcomponentBuilder>() {
          @Override public LoginActivitySubcomponentBuilder get() {
            return new LoginSubcomponentBuilder();
          }
        };
    this.phone2GalleryActivitySubcomponentBuilderProvider =
        new Provider<Phone2GalleryActivitySubcomponentBuilder>() {
          @Override public Phone2GalleryActivitySubcomponentBuilder get() {
            return new Phone2GallerySubcomponentBuilder();
          }
        };
    this.aboutActivitySubcomponentBuilderProvider =
        new Provider<AboutActivitySubcomponentBuilder>() {
          @Override public AboutActivitySubcomponentBuilder get() {
            return new AboutSubcomponentBuilder();
          }
        };
    this.appAuthActivitySubcomponentBuilderProvider =
        new Provider<AppAuthActivitySubcomponentBuilder>() {
          @Override public AppAuthActivitySubcomponentBuilder get() {
            return new AppAuthSubcomponentBuilder();
          }
        };
  }

  /**
   * Delegates to the private helper, which returns the instance; the return value is dropped here.
   */
  @Override
  public void inject(SubscribeApplication instance) {
    injectSubscribeApplication(instance);
  }

  private SubscribeApplication injectSubscribeApplication(SubscribeApplication instance) {
    // A new dispatching injector, with a freshly built map, is made each time the application is
    // injected.
    ApplicationInjector.injectActivityInjector(instance, getActivityInjector());
    return instance;
  }

  /**
   * Needs application set before build; nothing else is configurable.
   */
  private static final class Builder implements AppComponent.Builder {
    private SubscribeApplication application;

    @Override
    public Builder application(SubscribeApplication application) {
      // A null application throws NullPointerException here rather than at build time.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if application() was never called.
      Preconditions.checkBuilderRequirement(application, SubscribeApplication.class);
      // Every build makes its own ApplicationModule, so components from separate builds share no
      // module.
      return new DaggerAppComponent(new ApplicationModule(), application);
    }
  }

  private final class AddSubscriberSubcomponentBuilder implements AddSubscriberActivitySubcomponentBuilder {
    @Override
    public AddSubscriberActivitySubcomponent create(AddSubscriberActivity activity) {
      // A null activity throws NullPointerException before a subcomponent is made.
      Preconditions.checkNotNull(activity);
      return new AddSubscriberSubcomponentImpl(activity);
    }
  }

  private final class AddSubscriberSubcomponentImpl implements AddSubscriberActivitySubcomponent {
    /**
     * The activity is accepted but not kept; inject receives the instance to fill.
     */
    private AddSubscriberSubcomponentImpl(AddSubscriberActivity activity) {
    }

    @Override
    public void inject(AddSubscriberActivity instance) {
      injectAddSubscriberActivity(instance);
    }

    private AddSubscriberActivity injectAddSubscriberActivity(AddSubscriberActivity instance) {
      // provideDrawerDelegate is called on every injection with the shared module; whatever it
      // returns is not cached here.
      ActivityInjector.injectDependency(instance,
          LoginSessionFactory.provideDrawerDelegate(applicationModule));
      return instance;
    }
  }

  private final class LoginSubcomponentBuilder implements LoginActivitySubcomponentBuilder {
    @Override
    public LoginActivitySubcomponent create(LoginActivity activity) {
      // Same null check and subcomponent creation as the other builders.
      Preconditions.checkNotNull(activity);
      return new LoginSubcomponentImpl(activity);
    }
  }

  private final class LoginSubcomponentImpl implements LoginActivitySubcomponent {
    private LoginSubcomponentImpl(LoginActivity activity) {
    }

    @Override
    public void inject(LoginActivity instance) {
      injectLoginActivity(instance);
    }

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      // Like the other drawer-delegate subcomponents, each LoginActivity injection asks the
      // factory again.
      ActivityInjector.injectDependency(instance,
          LoginSessionFactory.provideDrawerDelegate(applicationModule));
      return instance;
    }
  }

  private final class Phone2GallerySubcomponentBuilder implements Phone2GalleryActivitySubcomponentBuilder {
    @Override
    public Phone2GalleryActivitySubcomponent create(Phone2GalleryActivity activity) {
      Preconditions.checkNotNull(activity);
      return new Phone2GallerySubcomponentImpl(activity);
    }
  }

  private final class Phone2GallerySubcomponentImpl implements Phone2GalleryActivitySubcomponent {
    private Phone2GallerySubcomponentImpl(Phone2GalleryActivity activity) {
    }

    @Override
    public void inject(Phone2GalleryActivity instance) {
      injectPhone2GalleryActivity(instance);
    }

    private Phone2GalleryActivity injectPhone2GalleryActivity(Phone2GalleryActivity instance) {
      // Each Phone2GalleryActivity injection makes its own call to provideDrawerDelegate with the
      // shared module.
      ActivityInjector.injectDependency(instance,
          LoginSessionFactory.provideDrawerDelegate(applicationModule));
      return instance;
    }
  }

  private final class AboutSubcomponentBuilder implements AboutActivitySubcomponentBuilder {
    @Override
    public AboutActivitySubcomponent create(AboutActivity activity) {
      Preconditions.checkNotNull(activity);
      return new AboutSubcomponentImpl(activity);
    }
  }

  private final class AboutSubcomponentImpl implements AboutActivitySubcomponent {
    private AboutSubcomponentImpl(AboutActivity activity) {
    }

    @Override
    public void inject(AboutActivity instance) {
      injectAboutActivity(instance);
    }

    private AboutActivity injectAboutActivity(AboutActivity instance) {
      // AboutActivity is injected the same way, from the same applicationModule.
      ActivityInjector.injectDependency(instance,
          LoginSessionFactory.provideDrawerDelegate(applicationModule));
      return instance;
    }
  }

  private final class AppAuthSubcomponentBuilder implements AppAuthActivitySubcomponentBuilder {
    @Override
    public AppAuthActivitySubcomponent create(AppAuthActivity activity) {
      Preconditions.checkNotNull(activity);
      return new AppAuthSubcomponentImpl(activity);
    }
  }

  private final class AppAuthSubcomponentImpl implements AppAuthActivitySubcomponent {
    /**
     * Unlike the other four, this subcomponent never touches applicationModule; its dependency
     * comes from OAuthClientFactory alone.
     */
    private AppAuthSubcomponentImpl(AppAuthActivity activity) {
    }

    @Override
    public void inject(AppAuthActivity instance) {
      injectAppAuthActivity(instance);
    }

    private AppAuthActivity injectAppAuthActivity(AppAuthActivity instance) {
      // This activity receives the auth state repository instead of a drawer delegate.
      AppAuthHelper.setAuthState(instance, OAuthClientFactory.provideAuthStateRepository());
      return instance;
    }
  }
}
