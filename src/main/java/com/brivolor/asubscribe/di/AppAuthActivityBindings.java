/*
 * Dagger Android injector subcomponent for AppAuthActivity, with a nested factory type that
 * creates it.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.common.oauth2.AppAuthActivity;

import dagger.android.AndroidInjector;

public abstract class AppAuthActivityBindings {

    public interface AppAuthActivitySubcomponent extends AndroidInjector<AppAuthActivity> {
        interface AppAuthActivitySubcomponentBuilder
            extends AndroidInjector.Factory<AppAuthActivity> {
        }
    }
}
