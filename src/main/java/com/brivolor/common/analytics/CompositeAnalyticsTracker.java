/*
 * Hands analytics calls on to its named providers, but only after initialize() has run and login
 * is required; until then every call is dropped, not queued. Page views and the user id go to each
 * provider unchanged. start, trackEvent and trackOrientation build named events with parameter
 * maps and send them to all providers through logToAll. logEvent sends one prebuilt event to a
 * single provider, looked up by name.
 */
package com.brivolor.common.analytics;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracker that hands every call on to the providers registered with it by name, while enabled.
 */
public class CompositeAnalyticsTracker implements AnalyticsTracker {
    /**
     * The LinkedHashMap keeps providers in registration order. Adding a name a second time
     * replaces its provider but keeps the name's original position.
     */
    private final Map<String, AnalyticsProvider> providers = new LinkedHashMap<>();
    private boolean initialized;
    /**
     * Both flags start out false, so nothing is tracked until the app sets both of them.
     */
    private boolean loginRequired;

    public CompositeAnalyticsTracker addProvider(String name, AnalyticsProvider provider) {
        providers.put(name, provider);
        return this;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /**
     * Enabled once initialized and only where login is required, the same flag that turns Firebase
     * collection and crash reporting on; development builds track nothing.
     */
    public boolean isEnabled() {
        return initialized && loginRequired;
    }

    /**
     * The iterator walks the map itself, so calling its remove() unregisters that provider.
     */
    public Iterator<AnalyticsProvider> providerIterator() {
        return providers.values().iterator();
    }

    @Override
    public void start() {
        logToAll("app_open", new HashMap<String, Object>());
    }

    @Override
    public void setUserId(String userId) {
        if (isEnabled()) {
            for (AnalyticsProvider provider : providers.values()) {
                provider.setUserId(userId);
            }
        }
    }

    @Override
    public void trackPageView(Activity activity, String screenName) {
        if (isEnabled()) {
            for (AnalyticsProvider provider : providers.values()) {
                provider.trackPageView(activity, screenName);
            }
        }
    }

    @Override
    public void trackEvent(Activity activity, String eventName) {
        Map<String, Object> params = new HashMap<>();
        // Only the activity's simple class name is sent, for example "AboutActivity".
        params.put("screen_class", activity.getClass().getSimpleName());
        logToAll(eventName, params);
    }

    @Override
    public void trackOrientation(String orientationName, String analyticsName) {
        Map<String, Object> params = new HashMap<>();
        params.put("orientation", orientationName);
        params.put("screen_name", analyticsName);
        logToAll("screen_orientation", params);
    }

    /**
     * An unknown provider name drops the event.
     */
    @Override
    public void logEvent(String providerName, Map<String, Object> event) {
        AnalyticsProvider provider = providers.get(providerName);
        if (isEnabled() && provider != null) {
            // The copy keeps the caller's map unchanged when the name entry is removed. For
            // example, {event_name=api_request, method=GET} reaches the provider as "api_request"
            // with {method=GET}. A map without the name key is sent under the name "null".
            Map<String, Object> params = new HashMap<>(event);
            Object eventName = params.remove(AnalyticsEvents.EVENT_NAME);
            provider.logEvent(String.valueOf(eventName), params);
        }
    }

    /**
     * Every provider is handed the same params map in turn.
     */
    private void logToAll(String eventName, Map<String, Object> params) {
        if (isEnabled()) {
            for (AnalyticsProvider provider : providers.values()) {
                provider.logEvent(eventName, params);
            }
        }
    }
}
