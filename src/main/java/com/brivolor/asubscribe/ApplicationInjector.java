package com.brivolor.asubscribe;

import android.app.Activity;

/**
 * Writes the package-private field directly, so it must stay in this package.
 */
public final class ApplicationInjector {
    // Sets the injected activity injector of the application.
    public static void injectActivityInjector(SubscribeApplication application, dagger.android.DispatchingAndroidInjector<Activity> activityInjector) {
        application.activityInjector = activityInjector;
    }
}
