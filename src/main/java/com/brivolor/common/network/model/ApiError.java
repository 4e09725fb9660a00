/*
 * The server's error body: the name of the exception raised there and its message. Both are fixed
 * at construction and read through getters.
 */
package com.brivolor.common.network.model;

/**
 * Error body returned by the API: the name of the server-side exception and a readable message.
 */
public class ApiError {
    private String exception;
    private String message;

    public ApiError(String exception, String message) {
        this.exception = exception;
        this.message = message;
    }

    public String getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }
}
