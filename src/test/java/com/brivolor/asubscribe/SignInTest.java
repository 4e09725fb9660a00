/*
 * Signs in from LoginActivity through AppDriver, which opens the browser request and hands back
 * its answer, and checks the success path and three failures. A success leaves an access token and
 * user id 1 from the server's account and logs a login event. Each failure must keep the login
 * screen open with its own snackbar message, start no other activity and leave no access token.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.TextView;

import com.brivolor.common.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Signing in from the login screen through the browser and the sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.server();
    }

    @Test
    public void signInLandsOnMainScreenWithTheServersAccount() throws Exception {
        new AppDriver().signIn();

        SubscribeApplication app = AppContext.getInstance();
        assertTrue(app.hasAccessToken());
        assertEquals(1L, app.getCurrentUserId());
        assertTrue("the sign-in was logged", AppDriver.logged("event login .*"));
    }

    @Test
    public void cancelledSignInShowsTheMessageAndStaysOnLogin() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver driver = new AppDriver();

        driver.openBrowser(login);
        // Returning with no URI is how a closed browser reaches the login screen.
        driver.returnFromBrowser(null);
        assertStaysOnLoginShowing(login, R.string.login_flow_cancelled);
    }

    @Test
    public void signInFailingAtTheAuthorizationStepShowsTheFailureAndStaysOnLogin() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver driver = new AppDriver();

        Uri request = driver.openBrowser(login);
        // The error goes to the request's own redirect_uri and repeats its state, so it counts as
        // an answer to this request that failed at authorization.
        driver.returnFromBrowser(Uri.parse(request.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("error", "server_error")
                .appendQueryParameter("state", request.getQueryParameter("state")).build());
        assertStaysOnLoginShowing(login, R.string.login_flow_failure);
    }

    @Test
    public void accountWithoutEntriesShowsTheFailureAndStaysOnLogin() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver driver = new AppDriver();
        // The server's account answer carries no entries, so sign-in fails after authorization;
        // the finally block restores entries for the other tests.
        AppDriver.server().setAccountEntries(false);
        try {
            driver.returnFromBrowser(AppDriver.authorize(driver.openBrowser(login)));
            // The account call ends off the test thread; the login button being shown again marks
            // its end.
            AppDriver.waitFor("the account answer", () -> login.get().findViewById(R.id.action_login).isShown());
        } finally {
            AppDriver.server().setAccountEntries(true);
        }
        assertStaysOnLoginShowing(login, R.string.oauth2_login_failure);
    }

    private static void assertStaysOnLoginShowing(ActivityController<LoginActivity> login, int message) {
        TextView snackbar = login.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(login.get().getString(message), snackbar.getText().toString());
        assertFalse(login.get().isFinishing());
        assertTrue(login.get().findViewById(R.id.action_login).isShown());
        // No started activity is pending, so the app never left the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(((SubscribeApplication) AppContext.getInstance()).hasAccessToken());
    }
}
