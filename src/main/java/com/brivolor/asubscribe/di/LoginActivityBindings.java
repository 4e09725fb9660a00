/*
 * Dagger Android injector subcomponent for LoginActivity, with a nested factory type that creates
 * it.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.LoginActivity;

import dagger.android.AndroidInjector;

public abstract class LoginActivityBindings {

    public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
        interface LoginActivitySubcomponentBuilder
            extends AndroidInjector.Factory<LoginActivity> {
        }
    }
}
