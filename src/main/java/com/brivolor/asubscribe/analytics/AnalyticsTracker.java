/*
 * Composite analytics tracker that, only while enabled, forwards each page view to every
 * registered provider in turn and then logs an info breadcrumb naming the screen; when disabled
 * nothing is sent or logged.
 */
package com.brivolor.asubscribe.analytics;

import android.app.Activity;
import android.util.Log;

import com.brivolor.common.analytics.AnalyticsProvider;
import com.brivolor.common.analytics.CompositeAnalyticsTracker;
import com.brivolor.common.logging.AwLogger;

import java.util.Iterator;

public class AnalyticsTracker extends CompositeAnalyticsTracker {

    @Override
    public void trackPageView(Activity activity, String screenName) {

        if (isEnabled()) {

            for (Iterator<AnalyticsProvider> tracker = providerIterator(); tracker.hasNext(); ) {
                tracker.next().trackPageView(activity, screenName);
            }

            AwLogger.log(Log.INFO, "BREADCRUMB", "Page viewed: " + screenName);
        }

    }

}
