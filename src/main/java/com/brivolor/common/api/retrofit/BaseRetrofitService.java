package com.brivolor.common.api.retrofit;

import android.os.AsyncTask;
import android.util.Log;

import com.brivolor.common.AppContext;
import com.brivolor.common.Version;
import com.brivolor.common.analytics.RequestProfiler;
import com.brivolor.common.api.HeaderInterceptor;
import com.brivolor.common.logging.AwLogger;
import com.brivolor.common.network.BaseNetworkService;
import com.brivolor.common.network.EnvironmentSpec;
import com.brivolor.common.util.EmptyUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.converter.Converter;

/**
 * A {@link retrofit.Callback} based implementation of the {@link com.brivolor.common.network.NetworkService}.
 */
@Deprecated
public abstract class BaseRetrofitService<E extends EnvironmentSpec> extends BaseNetworkService<E> {
    private static final String TAG = BaseRetrofitService.class.getSimpleName();
    /**
     * Constant value for the common size of a 10mb OkHTTP cache
     */
    protected static final long TEN_MB_CACHE = 10485760L;
    /**
     * Override set connect timeout
     */
    protected long connectTimeout = 0;

    @Deprecated
    protected final AppContext application;

    public BaseRetrofitService(AppContext application) {
        this.application = application;
    }

    @Override
    public abstract void logout();

    /**
     * Gets configured OkHTTP client with HTTP caching
     *
     * @return a new {@link OkHttpClient} with HTTP caching
     */
    protected OkHttpClient createCachingHttpClient() {
        // A zero or negative connectTimeout keeps OkHttp's defaults. A positive value is used in
        // milliseconds for connect, read and write alike.
        final OkHttpClient httpClient = new OkHttpClient();

        if (connectTimeout > 0) {
            httpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            httpClient.setReadTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            httpClient.setWriteTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }

        // the UUID ensures each cache will be individual
        final File cacheDir = EmptyUtils.getCacheOrFilesDir(this.application);
        // Each client gets a new random directory, so clients never share a cache. The limit is
        // TEN_MB_CACHE: 10 * 1024 * 1024 = 10485760 bytes.
        final File uniqueDir = new File(cacheDir.getPath(),
                UUID.randomUUID().toString()
        );

        final Cache cache = new Cache(uniqueDir, TEN_MB_CACHE);

        httpClient.setCache(cache);

        return httpClient;
    }

    /**
     * Checks for availability of the network. If the device has no connection,
     * the callback is cleaned up and a <i>"no connectivity detected"</i> message
     * is shown.
     *
     * @param callback Callback to invoke the correct error display in
     * @return true if the call should be made
     */
    protected boolean shouldMakeAPICall(BaseCallback callback) {
        // With no network, the callback is cleaned up and shown the no-connection message. An
        // IllegalStateException from that message is logged, and false is still returned.
        boolean shouldMakeCall = true;
        if (!this.isNetworkAvailable(application)) {
            callback.failureCleanup();
            try {
                callback.showNetworkUnavailableDialog();
            } catch (IllegalStateException e) {
                AwLogger.log(Log.DEBUG, TAG, e.getMessage());
            }
            shouldMakeCall = false;
        }

        return shouldMakeCall;
    }

    /**
     * Creates a RestAdapter for the App to use
     *
     * @return a new RestAdapter for this project
     */
    protected RestAdapter createRestAdapter() {
        OkHttpClient client = createCachingHttpClient();

        // Full logging writes headers and bodies, tokens included, so only development builds get it.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(getServerUrl())
                .setLogLevel(application.isLoggedIn() && Version.isDevelopmentBuild(application)
                        ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(getRequestInterceptor())
                .setExecutors(getHTTPExecutor(), getCallbackExecutor())
                .setProfiler(new RequestProfiler(application));

        // configure runs before the client is wrapped in OkClient, so its changes apply to every
        // request.
        if (client != null) {
            configure(client);
            builder.setClient(new OkClient(client));
        }

        // Null keeps Retrofit's default converter.
        Converter customConverter = getCustomConverter();
        if (customConverter != null) {
            builder.setConverter(customConverter);
        }

        return builder.build();
    }

    @Deprecated
    public abstract String getServerUrl();

    /**
     * Configures the raw http client before it is converted to a RestAdapter's client
     *
     * @param client The client to configure.
     */
    protected void configure(final OkHttpClient client) {
    }

    protected abstract HeaderInterceptor getRequestInterceptor();

    /**
     * Use this Executor as the Executor that dispatches callbacks
     */
    protected Executor getCallbackExecutor() {
        // Callbacks are delivered on the main thread by default.
        return new MainThreadExecutor();
    }


    /**
     * Use this Executor as the Executor that performs network IO.
     *
     * @return an executor to be used
     */
    protected Executor getHTTPExecutor() {
        // Use the same pool the AsyncTask does
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /** Provide a mechanism to specify what JSON Converter to use. */
    protected Converter getCustomConverter() {
        return null;
    }
}
