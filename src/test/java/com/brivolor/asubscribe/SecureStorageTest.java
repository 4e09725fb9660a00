/*
 * Checks that AuthStateRepository writes the OAuth state to the default shared preferences under
 * oauth2_auth_state without the endpoint host or identity in plain text. A new repository on the
 * same app must read that state back, and after reset() it keeps the identity but loses the
 * AppAuth service configuration. The first repository comes from AuthModule and saves; the later
 * ones are built directly so that they only see what storage holds.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.brivolor.asubscribe.di.AuthModule;
import com.brivolor.common.oauth2.AuthStateRepository;
import com.brivolor.common.oauth2.BrivoLorAuthState;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OAuth state is kept encrypted by the application and read back from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void authStateIsStoredEncryptedAndReadBackByANewRepository() {
        AuthStateRepository repository = AuthModule.provideAuthStateRepository();
        BrivoLorAuthState saved = repository.getCurrentState();
        saved.setAppAuthAuthState(new AuthState(new AuthorizationServiceConfiguration(
                Uri.parse("https://auth.test/authorize"), Uri.parse("https://auth.test/token"))));
        repository.save();

        String stored = prefs.getString("oauth2_auth_state", null);
        assertNotNull(stored);
        // Neither the endpoint host nor the identity may appear in the stored string, so it can't
        // be the state's plain JSON; the string itself is the failure message.
        assertFalse(stored, stored.contains("auth.test") || stored.contains(saved.getIdentity().toString()));

        // A fresh repository has nothing in memory, so load() has to rebuild the state from the
        // stored preference.
        AuthStateRepository reloaded = new AuthStateRepository(app);
        reloaded.load();
        assertEquals(saved.getIdentity(), reloaded.getCurrentState().getIdentity());
        assertEquals(Uri.parse("https://auth.test/token"),
                reloaded.getCurrentState().getAppAuthAuthState().getAuthorizationServiceConfiguration().tokenEndpoint);

        // reset() replaces what is stored: the next load still finds the same identity but an
        // AppAuth state with no service configuration.
        reloaded.reset();
        AuthStateRepository afterReset = new AuthStateRepository(app);
        afterReset.load();
        assertEquals(saved.getIdentity(), afterReset.getCurrentState().getIdentity());
        assertNull(afterReset.getCurrentState().getAppAuthAuthState().getAuthorizationServiceConfiguration());
    }
}
