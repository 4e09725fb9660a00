/*
 * Holds one AuthStateRepository for the whole process behind a static instance. initialize must
 * run first: until then the getters return null, and clear throws NullPointerException. The three
 * getters all return the same field. Calling initialize again replaces the repository with a newly
 * loaded one.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.common.AppContext;
import com.brivolor.common.oauth2.AuthStateRepository;

/**
 * Holds the one AuthStateRepository of the process, persisted through the application.
 */
public class AuthModule {

    private static final AuthModule INSTANCE = new AuthModule();

    private AuthStateRepository authStateRepository;

    public static AuthModule getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the repository over the application's store and loads the persisted auth state.
     */
    public void initialize() {
        SubscribeApplication application = AppContext.getInstance();
        // Builds the repository on the application from AppContext, then loads the stored state
        // before any getter hands it out.
        authStateRepository = new AuthStateRepository(application);
        authStateRepository.load();
    }

    /**
     * Resets the current auth state and persists the reset.
     */
    public void clear() {
        authStateRepository.reset();
    }

    public AuthStateRepository getAuthStateManager() {
        return authStateRepository;
    }

    public static AuthStateRepository provideAuthStateRepository() {
        return INSTANCE.authStateRepository;
    }

    public static AuthStateRepository getAuthStateStore() {
        return INSTANCE.authStateRepository;
    }
}
