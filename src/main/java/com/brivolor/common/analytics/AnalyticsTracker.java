/*
 * What the app reports to analytics. CompositeAnalyticsTracker implements it by handing calls to
 * named providers. Of these methods, only logEvent targets a single provider, chosen by name; the
 * others go to every provider.
 */
package com.brivolor.common.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * What the app reports to analytics: page views, events, the user id and screen orientation.
 */
public interface AnalyticsTracker {
    void start();

    void setUserId(String userId);

    void trackPageView(Activity activity, String screenName);

    void trackEvent(Activity activity, String eventName);

    void trackOrientation(String orientationName, String analyticsName);

    /**
     * Sends an event made with {@link AnalyticsEvents#createEvent(String)} to the provider
     * registered under providerName, e.g. "Firebase".
     */
    void logEvent(String providerName, Map<String, Object> event);
}
