/*
 * Profiles Retrofit requests. Nothing is prepared before a call. After each call it writes one
 * info log line and builds an "api_request" event, which is sent through the app's analytics
 * tracker to the provider registered as Firebase.
 */
package com.brivolor.common.analytics;

import android.util.Log;

import com.brivolor.common.AppContext;
import com.brivolor.common.logging.AwLogger;

import java.util.Map;

import retrofit.Profiler;

/**
 * Records each API request's method, path, status and time taken in the log and as an analytics
 * event.
 */
public class RequestProfiler implements Profiler<Void> {
    private static final String TAG = RequestProfiler.class.getSimpleName();

    private final AppContext application;

    public RequestProfiler(AppContext application) {
        this.application = application;
    }

    /**
     * Retrofit measures the elapsed time itself, so nothing is carried over to afterCall.
     */
    @Override
    public Void beforeCall() {
        return null;
    }

    @Override
    public void afterCall(RequestInformation requestInfo, long elapsedTime, int statusCode, Void beforeCallData) {
        // Produces a line such as "GET /lists -> 200 in 35 ms".
        AwLogger.log(Log.INFO, TAG, requestInfo.getMethod() + " " + requestInfo.getRelativePath()
                + " -> " + statusCode + " in " + elapsedTime + " ms");

        Map<String, Object> event = AnalyticsEvents.createEvent("api_request");
        event.put("method", requestInfo.getMethod());
        event.put("path", requestInfo.getRelativePath());
        // The status code is boxed as an Integer and the elapsed time as a Long, and the Firebase
        // provider turns both into long parameters.
        event.put("status_code", statusCode);
        event.put("elapsed_ms", elapsedTime);
        application.getAnalyticsTracker().logEvent(FirebaseAnalyticsProvider.NAME, event);
    }
}
