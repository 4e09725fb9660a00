/*
 * Dagger Android injector subcomponent for AddSubscriberActivity, with a nested factory type that
 * creates that injector.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.AddSubscriberActivity;

import dagger.android.AndroidInjector;

public abstract class AddSubscriberActivityBindings {

    public interface AddSubscriberActivitySubcomponent extends AndroidInjector<AddSubscriberActivity> {
        interface AddSubscriberActivitySubcomponentBuilder
            extends AndroidInjector.Factory<AddSubscriberActivity> {
        }
    }
}
