package com.brivolor.common.api;

/**
 * Wrapper for the data returned from an api Request.
 * @param <T> the shape/schema of the object retured from the api.
 */
@Deprecated
public interface ApiResponse<T> {
    T getData();
}
