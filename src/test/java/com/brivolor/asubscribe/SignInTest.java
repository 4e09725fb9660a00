package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    }

    @Test
    public void cancelledSignInShowsTheMessageAndStaysOnLogin() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver driver = new AppDriver();

        driver.openBrowser(login);
        driver.returnFromBrowser(null);

        TextView snackbar = login.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(login.get().getString(R.string.login_flow_cancelled), snackbar.getText().toString());
        assertFalse(login.get().isFinishing());
        assertTrue(login.get().findViewById(R.id.action_login).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(((SubscribeApplication) AppContext.getInstance()).hasAccessToken());
    }
}
