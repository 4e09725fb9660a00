package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance-id service: hands out one random token for this install
 * instead of registering with the cloud.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * New on every process start; the real token persists across app restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
