/*
 * Checks what three server answers do to the session: a 401 for revoked tokens, a kill-switch
 * answer and an expired access token. Each test signs in through AppDriver and picks the first
 * list. It then changes the stored tokens or the server's behaviour and clicks the list button so
 * the app calls the server. The kill switch is server state shared by the class, so switchOn()
 * turns it off after every test. assertSessionCleared() treats a signed-out session as no access
 * token and -1 for both the user and the list.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivolor.asubscribe.di.AuthModule;
import com.brivolor.common.AppContext;
import com.brivolor.common.oauth2.BrivoLorAuthState;
import com.brivolor.stubs.StubServer;

import net.openid.appauth.AuthState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What an API call's answer does to the signed-in session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Shared by all tests, which change its kill switch and token expiry.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.server();
    }

    @After
    public void switchOn() {
        // Turned off after each test so a failed kill-switch test can't leave later tests switched
        // off.
        server.setKillSwitch(false);
    }

    @Test
    public void revokedSessionAnsweredWith401GoesToLogin() throws Exception {
        AddSubscriberActivity main = signedInWithAList();
        // the server no longer knows the session's tokens
        BrivoLorAuthState state = AuthModule.provideAuthStateRepository().getCurrentState();
        AuthState auth = state.getAppAuthAuthState();
        // Both the access and the refresh token are replaced, so neither the call nor a token
        // refresh can succeed and the 401 has to end the session.
        state.setAppAuthAuthState(AuthState.jsonDeserialize(auth.jsonSerializeString()
                .replace(auth.getAccessToken(), "revoked").replace(auth.getRefreshToken(), "revoked")));

        main.findViewById(R.id.chooseListButton).performClick();

        AppDriver.launchNext(LoginActivity.class);
        // Going to login finishes the main screen and clears the stored session.
        assertTrue(main.isFinishing());
        assertSessionCleared();
    }

    @Test
    public void killSwitchShowsItsDialogAndOkSignsOut() throws Exception {
        AddSubscriberActivity main = signedInWithAList();
        server.setKillSwitch(true);

        main.findViewById(R.id.chooseListButton).performClick();

        AppDriver.waitFor("the kill-switch dialog", () -> main.getSupportFragmentManager().findFragmentByTag("KillswitchDialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("KillswitchDialog")).requireDialog();
        assertEquals(main.getString(R.string.killswitch_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("This app has been switched off.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is shown the session still holds its token; only OK signs out.
        assertTrue(((SubscribeApplication) AppContext.getInstance()).hasAccessToken());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.launchNext(LoginActivity.class);
        assertSessionCleared();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallSucceeds() throws Exception {
        AddSubscriberActivity main = signedInWithAList();
        String expired = AuthModule.provideAuthStateRepository().getCurrentState().getAppAuthAuthState().getAccessToken();
        // The server now rejects the current access token, so the list call has to obtain a new
        // one first.
        server.expireAccessTokens();

        main.findViewById(R.id.chooseListButton).performClick();

        // The wait ends once the repository holds a different access token; the retried list call
        // then fills the selector with both server lists.
        AppDriver.waitFor("a refreshed token", () -> !expired.equals(
                AuthModule.provideAuthStateRepository().getCurrentState().getAppAuthAuthState().getAccessToken()));
        assertEquals(2, AppDriver.listSelector(main).getCount());
        assertTrue(((SubscribeApplication) AppContext.getInstance()).hasAccessToken());
    }

    private static AddSubscriberActivity signedInWithAList() throws Exception {
        AddSubscriberActivity main = new AppDriver().signIn().get();
        // Picks the first row, which the server gives id 101, so later calls have a current list.
        shadowOf(AppDriver.listSelector(main)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101L, main.getApp().getCurrentList());
        return main;
    }

    private static void assertSessionCleared() {
        SubscribeApplication app = AppContext.getInstance();
        assertFalse(app.hasAccessToken());
        // -1 marks both no signed-in user and no chosen list.
        assertEquals(-1L, app.getCurrentUserId());
        assertEquals(-1L, app.getCurrentList());
    }
}
