/*
 * Adds a numeric status code to the base exception and message, which Gson fills from the
 * status_code key. The constants name exception values that callers can compare against.
 */
package com.brivolor.voyager.api.entity;

import com.brivolor.common.network.model.ApiError;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing a voyager error.
 *
 */
public class VoyagerError extends ApiError {
    public static final String LOGIN_ERROR = "LoginError";
    public static final String USER_NOT_VERIFIED_ERROR = "UserNotVerifiedError";

    @SerializedName("status_code")
    private int statusCode;

    public VoyagerError(int statusCode, String exception, String message) {
        super(exception, message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
