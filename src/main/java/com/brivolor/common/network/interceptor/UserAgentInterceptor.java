/*
 * OkHttp interceptor that replaces each outgoing request's User-Agent header with one built from
 * the app label, version name and code, the request's own User-Agent and the Android SDK level.
 * The string is built on the first request and reused for all later ones.
 */
package com.brivolor.common.network.interceptor;

import android.content.Context;
import android.os.Build;

import com.brivolor.common.Version;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

    private final Context context;
    private String userAgent;

    public UserAgentInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request requestAddUseragent = request.newBuilder()
                .header("User-Agent", buildUserAgent(request))
                .build();

        return chain.proceed(requestAddUseragent);
    }

    private String buildUserAgent(Request request) {
        // Only the first request's header goes into the cached string. For example, label App,
        // version 1.2, code 12, original header ua and SDK 30 give "App/1.2 (ua; code 12)
        // Android/30". A missing original header appears as the text null.
        if(userAgent == null) {
            String originalUserAgent = request.header("User-Agent");
            userAgent = context.getString(context.getApplicationInfo().labelRes) + "/" + Version.getVersionName(context) +
                    " (" + originalUserAgent + "; code " + Version.getVersionCode(context) + ") " +
                    "Android/" + Build.VERSION.SDK_INT;
        }
        return userAgent;
    }
}
