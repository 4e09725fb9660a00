/*
 * Builds analytics events as plain maps that carry their name under "event_name".
 * CompositeAnalyticsTracker.logEvent removes that key again and sends the rest as parameters.
 */
package com.brivolor.common.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the event maps passed to {@link AnalyticsTracker#logEvent(String, Map)}.
 */
public class AnalyticsEvents {
    static final String EVENT_NAME = "event_name";

    /**
     * Returns a new mutable map holding only the event name; callers add the event's parameters.
     */
    public static Map<String, Object> createEvent(String eventName) {
        Map<String, Object> event = new HashMap<>();
        event.put(EVENT_NAME, eventName);
        return event;
    }
}
