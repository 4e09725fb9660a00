package com.brivolor.common.api.retrofit;

import android.util.Log;

import com.brivolor.common.AppContext;
import com.brivolor.common.logging.AwLogger;
import com.brivolor.common.network.ApiCallback;
import com.brivolor.common.network.model.ApiError;
import com.brivolor.common.network.model.ApiErrorContainer;
import com.brivolor.common.retrofit.R;
import com.brivolor.common.retrofit.RetrofitErrorWrapper;
import com.brivolor.common.retrofit.RetrofitResponseWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import java.net.HttpURLConnection;

/**
 * Callback that provides common network/api error handling.
 *
 * @param <T> The return type expected by the callback
 * @param <E> A descendant of {@link ApiError} used to parse error response bodies
 */
@Deprecated
public abstract class BaseCallback<T, E extends ApiError>
        implements ApiCallback<T, RetrofitResponseWrapper<T>, RetrofitErrorWrapper>, Callback<T> {

    /**
     * Instance field so subclasses can replace the log tag.
     */
    protected String TAG = BaseCallback.class.getSimpleName();

    protected static final String RESPONSE_SOURCE_HEADER = "OkHttp-Response-Source";
    /**
     * A response whose source header equals this value is treated as served from cache and routed
     * to hitCache.
     */
    protected static final String CACHED_RESPONSE_HEADER_VALUE = "CONDITIONAL_CACHE 304";

    private final ApiErrorContainer<E> errorContainer;

    /**
     * Once set, success and failure return without doing anything; nothing resets it.
     */
    private boolean canceled = false;

    /**
     * Creates and initializes a {@link BaseCallback} capable of handling network/api errors.
     * @param errorContainer an required error container to use for the generic type, <E>, to
     *                       parse error responses into model representations.
     */
    public BaseCallback(ApiErrorContainer<E> errorContainer) {
        this.errorContainer = errorContainer;
    }

    /**
     * A null wrapper is forwarded as null data and a null response, which counts as not cached.
     */
    @Override
    public void success(final RetrofitResponseWrapper<T> responseWrapper) {
        if (responseWrapper == null) {
            success(null, null);
        } else {
            success(responseWrapper.getData(), responseWrapper.getResponse());
        }
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    @Deprecated
    public void success(final T t, final Response response) {
        if (canceled) {
            return;
        }

        if (responseCameFromCache(response)) {
            hitCache(t);
        } else {
            success(t);
        }
    }

    @Override
    @Deprecated
    public final void failure(final RetrofitError retrofitError) {
        if (canceled) {
            return;
        }

        // Cleanup runs before any message or session change, for every kind of failure.
        failureCleanup();

        // Network errors are checked first, then errors carrying a response; anything else is
        // logged and shown as unknown.
        if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            handleNetworkError();
        } else if(retrofitError.getResponse() != null){
            handleErrorResponse(retrofitError);
        } else {
            AwLogger.logException(TAG, "Unknown Network error occurred", retrofitError);
            handleUnknownError();
        }
    }

    /**
     * Only HTTP 401 counts. It clears the stored session first, then notifies the application.
     */
    protected boolean handleAuthenticationError(final int responseCode) {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppContext application = AppContext.getInstance();
            application.clearSession();
            application.onSessionCleared();
            return true;
        }

        return false;
    }

    /**
     * Handle errors returned from server
     */
    protected void handleErrorResponse(final RetrofitError retrofitError) {
        final int responseCode = retrofitError.getResponse().getStatus();

        // A parse failure is logged and leaves error null, so handleDeadlyErrors and error() must
        // accept a null E.
        E error = null;
        try {
            error = parseError(retrofitError);
        } catch (RuntimeException parseException) {
            AwLogger.logException(TAG, "Unable to convert error response.", parseException);
        }

        if (error == null) {
            AwLogger.log(Log.ERROR, TAG, "ApiError returned is null");
        } else {
            AwLogger.log(Log.ERROR, TAG,
                    "ApiError occurred, status: " + responseCode + ", message: " + error.getMessage()
                            + ", exception: " + error.getException()
            );
        }

        // Deadly errors take precedence. Otherwise error() gets a chance, and the generic message
        // shows only when both decline.
        if (!handleDeadlyErrors(responseCode, error)) {
            if (!error(responseCode, error)) {
                showErrorDialog(R.string.error_unknown);
            }
        }
    }

    private E parseError(RetrofitError retrofitError) {
        return errorContainer.from(retrofitError);
    }

    /**
     * Checks for authentication errors.
     *
     * @param responseCode HTTP status code from server
     * @param error ApiError parsed from response
     * @return true if the error was handled
     */
    protected boolean handleDeadlyErrors(int responseCode, E error) {
        return handleAuthenticationError(responseCode);
    }

    /**
     * Only the first header with the source name is checked; a null response counts as not cached.
     */
    protected boolean responseCameFromCache(final Response response) {
        if (response != null) {
            for (Header header : response.getHeaders()) {
                if (RESPONSE_SOURCE_HEADER.equals(header.getName())) {
                    return CACHED_RESPONSE_HEADER_VALUE.equals(
                        header.getValue()
                    );
                }
            }
        }

        return false;
    }

    /**
     * Called when the response came from the cache.
     *
     * @param modelObject the model object that was loaded from cache
     */
    @Override
    public abstract void hitCache(T modelObject);

    /**
     * With a connection reported, the failure is shown as a network error; without one, as no
     * connection.
     */
    protected void handleNetworkError() {
        AppContext application = AppContext.getInstance();

        final boolean isConnected = application.getApiClient().isNetworkAvailable(application);
        if (isConnected) {
            showErrorDialog(R.string.error_network);
        } else {
            showNetworkUnavailableDialog();
        }
    }

    @Deprecated
    public void showNetworkUnavailableDialog() {
        showErrorDialog(R.string.error_no_connection);
    }

    protected void handleUnknownError() {
        showErrorDialog(R.string.error_unknown);
    }

    /**
     * Meant to handle any failure cleanup.
     */
    public abstract void failureCleanup();

    @Deprecated
    protected void showErrorDialog(final int resourceId) {
        AppContext.getInstance().showErrorMessage(resourceId);
    }

    /**
     * Gives the callback a chance to handle an error response.
     *
     * @return true if the error was handled
     */
    public boolean error(final int responseCode, final E apiError) {
        return false;
    }

    @Override
    public void failure(RetrofitErrorWrapper retrofitErrorWrapper) {
        // Routes through the Retrofit failure path so cancellation and cleanup apply the same way.
        failure(retrofitErrorWrapper.getRetrofitError());
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
