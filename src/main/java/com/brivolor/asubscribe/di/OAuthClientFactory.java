/*
 * A Dagger factory for an AuthStateRepository taken from the static
 * AuthModule.provideAuthStateRepository. It needs no module instance.
 */
package com.brivolor.asubscribe.di;

import com.brivolor.common.oauth2.AuthStateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OAuthClientFactory implements Factory {
    @Override
    public Object get() {
        return getAuthStateRepository();
    }

    public AuthStateRepository getAuthStateRepository() {
        return provideAuthStateRepository();
    }

    /**
     * A null result from AuthModule causes a failure here instead of being returned.
     */
    public static AuthStateRepository provideAuthStateRepository() {
        return Preconditions.checkNotNull(
            AuthModule.provideAuthStateRepository(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private static final OAuthClientFactory INSTANCE = new OAuthClientFactory();
}
