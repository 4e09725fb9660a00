/*
 * Gives HeaderInterceptor the context and auth header source, and overrides the app name it uses
 * with the application's label from the manifest.
 */
package com.brivolor.asubscribe.api;

import android.content.Context;

import com.brivolor.common.api.HeaderInterceptor;
import com.brivolor.common.network.AuthHeaderSource;

/**
 * Adds the device and app headers, and the OAuth bearer header when signed in, to Atom API requests.
 */
public class OAuthRequestInterceptor extends HeaderInterceptor {

    private final Context appContext;

    public OAuthRequestInterceptor(Context context, AuthHeaderSource authHeaderSource) {
        super(context, authHeaderSource);
        // The context is kept so the label can be resolved on every call.
        this.appContext = context;
    }

    /**
     * @return the application label from the manifest
     */
    @Override
    protected String getAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }
}
