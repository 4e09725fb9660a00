/*
 * Each call creates a separate DrawerDelegate, so activities never share one. The module itself
 * holds no state.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.DrawerDelegate;

/**
 * Provides the application-wide objects handed to the activities.
 */
public class ApplicationModule {

    /**
     * @return a new drawer delegate for one activity
     */
    public DrawerDelegate provideDrawerDelegate() {
        return new DrawerDelegate();
    }
}
