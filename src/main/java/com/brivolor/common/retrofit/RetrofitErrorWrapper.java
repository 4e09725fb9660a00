/*
 * Wraps a Retrofit error so it can travel as a NetworkMarker, with the original error readable
 * through the getter.
 */
package com.brivolor.common.retrofit;

import com.brivolor.common.network.NetworkMarker;

import retrofit.RetrofitError;

/**
 * Custom retrofit error wrapper.
 */
public class RetrofitErrorWrapper implements NetworkMarker {
    private final RetrofitError retrofitError;

    public RetrofitErrorWrapper(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() { return retrofitError; }
}
