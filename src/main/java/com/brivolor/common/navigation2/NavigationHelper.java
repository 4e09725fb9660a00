package com.brivolor.common.navigation2;

import com.brivolor.common.AppContext;

/**
 * Utility class that decides, based on the application's state, whether a
 * {@link NavigationTarget} navigates forward or backward.
 */
public class NavigationHelper {

    /**
     * If the user is logged in, tracks the user id; then starts the tracker of the app.
     *
     * @param app app whose state is checked
     */
    public void handleApp(AppContext app) {
        // The user id is tracked only when logged in, but the analytics tracker is started in
        // either case.
        if (app.isLoggedIn()) {
            app.trackUserId();
        }
        app.getAnalyticsTracker().start();
    }

    /**
     * Handle the app navigation. If the user is logged in, then move forward. Otherwise move back.
     *
     * @param target thing to go forward/backwards
     */
    public void handleNavigation(NavigationTarget target) {
        // Login state alone picks the direction; the target supplies the app that is checked.
        if (target.getApp().isLoggedIn()) {
            target.navigateForward();
        } else {
            target.navigateBack();
        }
    }
}
