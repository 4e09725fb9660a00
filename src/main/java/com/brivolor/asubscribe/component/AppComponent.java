package com.brivolor.asubscribe.component;

import com.brivolor.asubscribe.SubscribeApplication;

import javax.inject.Singleton;

/**
 * Centralized component with bindings for application wide DI.
 */

@Singleton
public interface AppComponent {

    /**
     * build() fails unless application() was called first.
     */
    interface Builder {
        Builder application(SubscribeApplication application);
        AppComponent build();
    }

    void inject(SubscribeApplication instance);
}
