package com.brivolor.common.retrofit;

import com.brivolor.common.api.ApiResponse;

import retrofit.client.Response;

/**
 * Retrofit wrapper holding the parsed data together with the raw response.
 */
public class RetrofitResponseWrapper<T> implements ApiResponse<T> {
    private final T data;
    /**
     * The raw response is kept next to the parsed data so callers can still read its status and
     * headers.
     */
    private final Response response;

    public RetrofitResponseWrapper(T data, Response response) {
        super();

        this.data = data;
        this.response = response;
    }

    public Response getResponse() { return response; }

    @Override
    public T getData() {
        return data;
    }
}
