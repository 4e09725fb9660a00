/*
 * Adds device, OS and app identification headers to every outgoing Retrofit request. It also adds
 * one auth header when a source is given and that source returns a value. Subclasses supply only
 * the app name.
 */
package com.brivolor.common.api;

import android.content.Context;
import android.os.Build;

import com.brivolor.common.Version;
import com.brivolor.common.network.AuthHeaderSource;

import retrofit.RequestInterceptor;

public abstract class HeaderInterceptor implements RequestInterceptor {
    protected static final String TAG = HeaderInterceptor.class.getSimpleName();

    Context context;
    private AuthHeaderSource headerProvider;

    /**
     * Read once when the class loads, since these Build values are fixed for the device.
     */
    static final String osVersion = Build.VERSION.RELEASE;
    static final String manufacturer = android.os.Build.MANUFACTURER;
    static final String deviceModel = android.os.Build.MODEL;

    public HeaderInterceptor(Context context, AuthHeaderSource authHeaderProvider) {
        this.context = context;
        this.headerProvider = authHeaderProvider;
    }

    @Override
    public void intercept(RequestFacade request) {

        request.addHeader("X-OS-Name", "Android");
        request.addHeader("X-OS-Version", osVersion);
        request.addHeader("X-Device-Manufacturer", manufacturer);
        request.addHeader("X-Device-Name", deviceModel);
        request.addHeader("X-App-Name", getAppName());
        request.addHeader("X-App-Version", Version.getVersionName(context));

        // the auth header source is optional
        if (headerProvider != null) {
        final kotlin.Pair<String, String> header = headerProvider.getAuthHeader();
            // A missing pair or a null value skips the auth header, so the request goes out
            // without one.
            if (header != null && header.getSecond() != null) {
                request.addHeader(header.getFirst(), header.getSecond());
            }
        }
    }

    protected abstract String getAppName();
}
