package com.brivolor.common.network.model;

import com.google.gson.reflect.TypeToken;

import retrofit.RetrofitError;

public abstract class ApiErrorContainer<E extends ApiError> {

    private E error;

    public ApiErrorContainer() {

    }

    public ApiErrorContainer(E error) {
        this.error = error;
    }

    public E getError() {
        return error;
    }

    /**
     * Pull an ApiError out of a Retrofit error.
     *
     * @param retrofitError Retrofit error to parse
     * @return ApiError of the specified type.
     */
    public E from(RetrofitError retrofitError) {
        // E is erased at runtime, so the subclass token tells getBodyAs which container type to
        // deserialize the error body into.
        TypeToken<? extends ApiErrorContainer<E>> token = getErrorContainerTypeToken();
        ApiErrorContainer<E> errorContainer = (ApiErrorContainer<E>) retrofitError.getBodyAs(token.getType());
        // An error without a body (e.g. an empty 5xx) has no container to read.
        return errorContainer == null ? null : errorContainer.getError();
    }

    protected abstract TypeToken<? extends ApiErrorContainer<E>> getErrorContainerTypeToken();
}
