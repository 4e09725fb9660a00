package com.brivolor.asubscribe;

/**
 * Writes the protected field directly, so it must stay in BaseActivity's package.
 */
public final class ActivityInjector {
    // Sets the injected drawer delegate of the activity.
    public static void injectDependency(BaseActivity target, DrawerDelegate drawerDelegate) {
        target.drawerDelegate = drawerDelegate;
    }
}
