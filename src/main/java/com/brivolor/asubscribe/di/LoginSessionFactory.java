/*
 * A Dagger factory that yields a DrawerDelegate from the ApplicationModule passed to its
 * constructor. Both get() and getDrawerDelegate() go through the static provideDrawerDelegate.
 * That method fails instead of returning null.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.DrawerDelegate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginSessionFactory implements Factory {
    /**
     * Handed to provideDrawerDelegate by get().
     */
    private ApplicationModule module;

    public LoginSessionFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return getDrawerDelegate();
    }

    public DrawerDelegate getDrawerDelegate() {
        return provideDrawerDelegate(module);
    }

    /**
     * Throws with the given message if the module returns null.
     */
    public static DrawerDelegate provideDrawerDelegate(ApplicationModule instance) {
        return Preconditions.checkNotNull(
            instance.provideDrawerDelegate(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
