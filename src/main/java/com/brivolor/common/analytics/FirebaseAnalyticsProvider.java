/*
 * Passes AnalyticsProvider calls on to Firebase Analytics. The user id and the current screen go
 * through unchanged, while an event's parameter map is first turned into a Bundle.
 */
package com.brivolor.common.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Hands analytics calls on to Firebase Analytics.
 */
public class FirebaseAnalyticsProvider implements AnalyticsProvider {
    /**
     * The name the app registers this provider under and sends events to.
     */
    public static final String NAME = "Firebase";

    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsProvider(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void setUserId(String userId) {
        firebaseAnalytics.setUserId(userId);
    }

    @Override
    public void trackPageView(Activity activity, String screenName) {
        // The null third argument leaves the screen class override unset.
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params) {
        firebaseAnalytics.logEvent(eventName, toBundle(params));
    }

    /**
     * Firebase takes long, double and String parameters: whole numbers go in as long, other
     * numbers as double, anything else as its string form.
     */
    private static Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            // Integer types are widened to long, so a status code of 404 becomes 404L. Float,
            // Double and any other Number go to putDouble below.
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                bundle.putLong(param.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(param.getKey(), ((Number) value).doubleValue());
            } else {
                // Strings pass through unchanged. Any other object, Boolean and null included, is
                // stored as its String.valueOf text, such as "true" or "null".
                bundle.putString(param.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
