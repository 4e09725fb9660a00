/*
 * Lets code hand an AuthStateRepository to an AppAuthActivity by writing its authRepository field
 * directly.
 */
package com.brivolor.common.oauth2;

public final class AppAuthHelper {

    public static void setAuthState(AppAuthActivity activity, AuthStateRepository authRepository) {
        activity.authRepository = authRepository;
    }
}
