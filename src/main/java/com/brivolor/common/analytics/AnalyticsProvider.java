/*
 * One analytics backend. CompositeAnalyticsTracker calls these methods only while it is enabled,
 * and passes event parameters as a map.
 */
package com.brivolor.common.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * An analytics service that CompositeAnalyticsTracker hands its calls on to.
 */
public interface AnalyticsProvider {
    void setUserId(String userId);

    void trackPageView(Activity activity, String screenName);

    void logEvent(String eventName, Map<String, Object> params);
}
