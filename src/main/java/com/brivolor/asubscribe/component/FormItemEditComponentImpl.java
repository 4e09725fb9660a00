/*
 * Injects a FormItemEditActivity<FormElement>. The builder takes no inputs and creates the
 * component with a new ApplicationModule, and each inject call sets the activity's dependency from
 * LoginSessionFactory.provideDrawerDelegate using that module.
 */
package com.brivolor.asubscribe.component;

import com.brivolor.asubscribe.ActivityInjector;
import com.brivolor.asubscribe.di.ApplicationModule;
import com.brivolor.asubscribe.di.LoginSessionFactory;
import com.brivolor.asubscribe.form.FormElement;
import com.brivolor.asubscribe.form.FormItemEditActivity;

/**
 * Stands apart from DaggerAppComponent and builds its own ApplicationModule, so its drawer
 * delegates come from a different module instance.
 */
public final class FormItemEditComponentImpl implements FormItemEditComponent {
  private final ApplicationModule applicationModule;

  private FormItemEditComponentImpl(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
  }

  public static FormItemEditComponent.Builder newBuilder() {
    return new Builder();
  }

  @Override
  public void inject(FormItemEditActivity<FormElement> instance) {
    injectFormItemEditActivity(instance);
  }

  private FormItemEditActivity<FormElement> injectFormItemEditActivity(FormItemEditActivity<FormElement> instance) {
    // The factory is asked again on every injection; nothing is cached in this component.
    ActivityInjector.injectDependency(instance,
        LoginSessionFactory.provideDrawerDelegate(applicationModule));
    return instance;
  }

  private static final class Builder implements FormItemEditComponent.Builder {
    @Override
    public FormItemEditComponent build() {
      // Each build makes a fresh module, so separately built components never share one.
      return new FormItemEditComponentImpl(new ApplicationModule());
    }
  }
}
