/*
 * Dagger Android injector subcomponent for AboutActivity, with a nested factory type that creates
 * it.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.AboutActivity;

import dagger.android.AndroidInjector;

public abstract class AboutActivityBindings {

    public interface AboutActivitySubcomponent extends AndroidInjector<AboutActivity> {
        interface AboutActivitySubcomponentBuilder
            extends AndroidInjector.Factory<AboutActivity> {
        }
    }
}
